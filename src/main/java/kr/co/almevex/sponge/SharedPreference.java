/*
 * Wraps the private AlmevexSetting preferences file for string values. putSharedPreference uses
 * commit, so the value is written before it returns.
 */
package kr.co.almevex.sponge;

import android.content.Context;
import android.content.SharedPreferences;

// 앱 설정값 저장소 (값이 없으면 "" 반환)
public class SharedPreference {
	static final String PREF_NAME = "AlmevexSetting";

	public void putSharedPreference(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getSharedPreference(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
}
