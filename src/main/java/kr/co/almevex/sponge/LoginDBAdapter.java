/*
 * Stores login credentials in a single SQLite table, mylogindata; the constructor opens it for
 * writing at once, so onCreate builds the table on first use.
 */
package kr.co.almevex.sponge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDBAdapter extends SQLiteOpenHelper
{
    public static final int VERSION = 1;

    SQLiteDatabase db;

    public static final String DROP_MYLOGINDATA_TABLE_QUERY = "DROP TABLE IF EXISTS mylogindata ";

    // create sqlite table
    public static final String CREATE_MYLOGINDATA_TABLE_QUERY =

                    "CREATE TABLE mylogindata (" +
                            "l_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "l_user_id TEXT, " +
                            "l_user_pw TEXT" +
                        ");";

    public LoginDBAdapter(Context context) {
        super(context, "mylogindata", null, VERSION);
        db = getWritableDatabase(); // DB Load
    }

    @Override
    public void onCreate(SQLiteDatabase db) {	// table create auto
        db.execSQL(CREATE_MYLOGINDATA_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and recreates it, discarding every stored login.
        db.execSQL(DROP_MYLOGINDATA_TABLE_QUERY);
        onCreate(db);
    }

    // 로그인 정보 추가
    public boolean InsertLoginData(String userId, String userPw) {
        ContentValues cv = new ContentValues();
        cv.put("l_user_id",userId);
        cv.put("l_user_pw",userPw);
        return db.insert("mylogindata", null,cv) != -1;
    }

    // 로그인 정보 조회
    public String SelectLoginData(String parameter) {
        // parameter is used as the column name, e.g. "l_user_id"; the result is that column from
        // the first row returned (no ORDER BY), or "" when the table is empty.
        String query = "select "+parameter+" from mylogindata";
        Cursor cursor =  db.rawQuery(query,null);
        String result = "";
        if (cursor.moveToFirst()){
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    // 로그인 정보 삭제
    public boolean DeleteLoginData() {
        // AUTOINCREMENT ids start at 1, so this removes every row; it returns true only if at
        // least one was deleted.
        return db.delete("mylogindata", "l_id >0", null) > 0;
    }

    // DB 닫기
    public void dbClose() {
        db.close();
        super.close();
    }
}
