/*
 * Fetches whether the signed-in user's device is linked for an ID card, then shows either a
 * request screen or a cancel screen. onCreate loads the stored user id and password, and
 * ReadIDcardData builds the lookup URL by filling the placeholders "%@1", "%@2" and "%@3" and
 * adding a language flag. An AsyncTask downloads the JSON, and onPostExecute picks the layout from
 * "almevexAccountPhoneUid", wires the buttons and hides the loading dialog on each path. No
 * content view is set until that response, so the button fields stay null until then. onClick
 * hands requesting and stopping to RequestIDcard.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRequestCancleManage extends Activity implements View.OnClickListener{
    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();

    private FrameLayout homeBtn;
    private CheckBox agreeCheckBox;
    private Button requestBtn;
    private Button cancleBtn;

    String clickerUserID = "";
    String clickerUserPW = "";
    String registeredUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        // Both values must be loaded before ReadIDcardData, which substitutes them into the URL.
        clickerUserID = LC.GetUserRead(AppRequestCancleManage.this, "userid");
        clickerUserPW = LC.GetUserRead(AppRequestCancleManage.this, "userpassword");

        ReadIDcardData();
    }

    private void ReadIDcardData() {
        if (!isFinishing()) {
            // The loading dialog is skipped if the activity is already finishing; onPostExecute
            // hides it on every branch.
            CDialog.showLoading(AppRequestCancleManage.this);
        }
        String readUrl = LC.GetClickerUserRead(AppRequestCancleManage.this, "url");
        readUrl += ((AlmevexGlobal)getApplication()).GLOBAL_IDCARD_INFORMATION;

        // Input Parameter 확인
        if (((AlmevexGlobal)getApplication()).g_user_login_parameter_encrypt) {
            // When g_user_login_parameter_encrypt is true, the credentials go through TxtEncodeer
            // only; otherwise GetSpongeEncryptString is applied first and TxtEncodeer second.
            readUrl = readUrl.replace("%@1", LC.TxtEncodeer(clickerUserID));
            readUrl = readUrl.replace("%@2", LC.TxtEncodeer(clickerUserPW));
        } else{
            readUrl = readUrl.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
            readUrl = readUrl.replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
        }

        // 모바일인경우 폰 번호로 검색한다.
        if(!LC.GetUsimRead(AppRequestCancleManage.this, "phoneNumber").equals("")){
            // A stored phone number goes through GetSpongeEncryptString alone, while the androidId
            // fallback goes through both GetSpongeEncryptString and TxtEncodeer.
            readUrl = readUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(AppRequestCancleManage.this, "phoneNumber")));
        } else {
            readUrl = readUrl.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(AppRequestCancleManage.this, "androidId"))));
        }

        // 언어팩 기본값은 한글이다.
        if (LC.isNullOrWhiteSpace(prefs.getSharedPreference(AppRequestCancleManage.this,"lancode")) || !prefs.getSharedPreference(AppRequestCancleManage.this, "lancode").equals("en")) {
            // 한글 언어팩
            readUrl += "&Eng=false";
        } else {
            // 영문(미국) 언어팩
            readUrl += "&Eng=true";
        }

        // "Eng=true" was appended only when lancode is exactly "en"; empty or any other code gives
        // "Eng=false". The download runs in doInBackground, off the UI thread.
        new ReadIDcardData_AsyncTask().execute(readUrl);
    }

    // 사용자 연동 정보 조회
    private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Stays null when the download throws, and onPostExecute then shows the network-failure
         * dialog.
         */
        JSONObject jsonobject = null;

        protected JSONObject doInBackground(String... aurl) {
            try {
                JSONmethod jSon = new JSONmethod();
                jsonobject = jSon.downloadUrl(aurl[0], AppRequestCancleManage.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        protected void onPostExecute(JSONObject result) {
            if(result != null) {
                try{
                    // The value "1" means the account was found; if this key or the phone uid key
                    // is absent, get throws JSONException and the catch shows the network dialog.
                    if(result.get("almevexAccountSuccess").toString().equals("1")) {
                        // 화면을 전체화면으로 설정
                        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

                        // clientID
                        String clientID = LC.GetClickerUserRead(AppRequestCancleManage.this, "id");

                        // An empty phone uid means no device is linked yet, so the request layout
                        // with the agreement checkbox is shown; otherwise the cancel layout is
                        // shown and the uid is kept.
                        if(result.get("almevexAccountPhoneUid").equals("")) {
                            setContentView(R.layout.app_use_request);

                            agreeCheckBox = findViewById(R.id.sendCheckBox);

                            requestBtn = (Button) findViewById(R.id.sendBtn);
                            requestBtn.setOnClickListener(AppRequestCancleManage.this);

                            TextView textview;
                            // One particular client id selects an alternate notice view; every
                            // other client uses the default notice.
                            if(clientID.equals("wonkwang")) {
                                textview = (TextView) findViewById(R.id.requestNoticeWku);
                            } else {
                                textview = (TextView) findViewById(R.id.requestNotice);
                            }
                            textview.setVisibility(View.VISIBLE);
                        } else {
                            setContentView(R.layout.app_use_cancle);

                            cancleBtn = (Button) findViewById(R.id.cancleBtn);
                            cancleBtn.setOnClickListener(AppRequestCancleManage.this);

                            TextView textview;
                            if(clientID.equals("wonkwang")) {
                                textview = (TextView) findViewById(R.id.cancelNoticeWku);
                            } else {
                                textview = (TextView) findViewById(R.id.cancelNotice);
                            }
                            textview.setVisibility(View.VISIBLE);

                            // The stop guide is highlighted in red only when lancode is blank or
                            // "ko".
                            if(LC.isNullOrWhiteSpace(prefs.getSharedPreference(AppRequestCancleManage.this,"lancode")) || prefs.getSharedPreference(AppRequestCancleManage.this, "lancode").equals("ko")) {
                                // Looks up the localized app_stop_guide text and colors its first
                                // occurrence inside the notice.
                                setTextViewColorPartial(textview, textview.getText().toString(), LC.getLocaleStringResource(R.string.app_stop_guide, AppRequestCancleManage.this), Color.rgb(255,0,0));
                            }

                            registeredUID = result.getString("almevexAccountPhoneUid");
                        }

                        // Drawing was set to go behind the system bars above, so the content view
                        // is padded by the system bar insets on left, top, right and bottom.
                        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                                // 시스템 바 영역만큼 여백 설정
                                int topPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                                int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                                v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, topPadding, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, bottomPadding);
                                return insets;
                            }
                        });

                        // Both layouts are expected to contain homeBtnFrame, since it is looked up
                        // after either branch.
                        homeBtn = (FrameLayout) findViewById(R.id.homeBtnFrame);
                        homeBtn.setOnClickListener(AppRequestCancleManage.this);
                    } else {
                        LC.ClickerFinishDialog(AppRequestCancleManage.this,LC.getLocaleStringResource(R.string.no_user_info, AppRequestCancleManage.this));
                    }
                    CDialog.hideLoading(AppRequestCancleManage.this);
                } catch (JSONException e) {
                    CDialog.hideLoading(AppRequestCancleManage.this);
                    LC.ClickerFinishDialog(AppRequestCancleManage.this, LC.getLocaleStringResource(R.string.request_network_conn, AppRequestCancleManage.this));
                }
            } else {
                CDialog.hideLoading(AppRequestCancleManage.this);
                LC.ClickerFinishDialog(AppRequestCancleManage.this, LC.getLocaleStringResource(R.string.request_network_conn, AppRequestCancleManage.this));
            }
        }
    }

    /**
     * Colors only the first occurrence of subtext, so subtext must occur in fulltext. For fulltext
     * "abc stop def" and subtext "stop", indexOf gives 4 and the span covers positions 4 to 8.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color){
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        // The cast works because the text was just set with BufferType.SPANNABLE.
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        RequestIDcard rqstIDcard = new RequestIDcard();

        // Only views registered with this listener reach here; sendBtn and cancleBtn exist only in
        // their own layout.
        switch (v.getId()) {
            case R.id.sendBtn:  // 연동
                String joinPhoneNumberUid = "";

                // 모바일인경우 폰 번호로 검색한다.
                if(!LC.GetUsimRead(AppRequestCancleManage.this, "phoneNumber").equals("")){
                    joinPhoneNumberUid = LC.GetSpongeEncryptString(LC.GetUsimRead(AppRequestCancleManage.this, "phoneNumber"));
                } else {
                    joinPhoneNumberUid = LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(AppRequestCancleManage.this, "androidId")));
                }

                // The request is sent only when the agreement box is checked; otherwise a confirm
                // dialog asks the user to check it.
                if (agreeCheckBox.isChecked()) {
                    rqstIDcard.IDcardRequest(AppRequestCancleManage.this);
                } else {
                    LC.ClickerConfirmDialog(this, LC.getLocaleStringResource(R.string.request_register_checkbox, AppRequestCancleManage.this));
                }
                break;
            case R.id.cancleBtn:
                // Stopping is handed to RequestIDcard with no further check here.
                rqstIDcard.StopIDcard(AppRequestCancleManage.this);
                break;
            case R.id.homeBtnFrame:
                LC.GoMain(AppRequestCancleManage.this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always routes to the main screen through LC.GoMain before the default key
                // handling runs.
                LC.GoMain(AppRequestCancleManage.this);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
