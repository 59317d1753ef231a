/*
 * Shows a library's smart ID card, whose QR code is re-fetched on a timer. onCreate first runs
 * SchemeAppCheck, which may take credentials from launch extras or a data URI and log in with
 * them. It then runs UIInit, which falls back to the stored login only for values still empty.
 * ReadIDcardData fills a server URL template and starts ReadIDcardData_AsyncTask, with a 10-second
 * watchdog. On success, the task's onPostExecute fills in the user info, images and QR bitmap and
 * starts qrTimer, whose finish calls ReadIDcardData again. The schemeCall flag set by
 * SchemeAppCheck changes how onResume and the home button behave.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class NativeIDcard_Bul extends Activity implements View.OnClickListener {

    /**
     * Kept in a field so that the dialog's own button listener can cancel it.
     */
    NewClickerDialog ShowAlert;

    LinearLayout allLayout;
    ImageView qrImg;
    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();
    /**
     * Encoded into the QR bitmap and passed to ImageZoom as "barcodeID"; it stays empty until the
     * first successful fetch.
     */
    String QRId = ""; // QR Image ID

    String idcardTitle = "스마트 열람증"; // 전달받은 타이틀
    String clickerUserID = ""; // 클리커 유저 아이디
    String clickerUserPW = ""; // 클리커 유저 비밀번호
    /**
     * A new timer is created after each successful fetch, once the previous one has been
     * cancelled.
     */
    CountDownTimer qrTimer; // QR코드 갱신 타이머 (화면 종료시 취소)
    /**
     * Value in milliseconds, set in UIInit.
     */
    int reloadTime = 0; // 갱신 시간 설정
    /**
     * True when the screen was opened from outside the app's own ID card flow; it skips the
     * foreground redirect in onResume and makes the home button go to the main screen.
     */
    boolean schemeCall = false;

    SharedPreference share = new SharedPreference();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 네트워크 정책 설정
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Content is drawn under the system bars; the insets listener below adds the matching
        // padding back.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        setContentView(R.layout.bul_idcard);
        // ACTIVITY 관리를 위한 ACTIVITY Add
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        // 시스템 바 영역만큼 패딩 적용
        View mainView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Padding on each side equals the system-bar inset on that side, so nothing sits
                // under the status or navigation bar; the insets are returned unconsumed.
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottomHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

                v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, statusBarHeight,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, bottomHeight);
                return insets;
            }
        });
        // 화면의 밝기 최대로 조절
        WindowManager.LayoutParams params= getWindow().getAttributes();
        // 1.0f is full brightness and applies only while this window is shown.
        params.screenBrightness = 1.0f;
        getWindow().setAttributes(params);
        // 화면 녹화  차단
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // 스키마 호출 nullcheck
        SchemeAppCheck();
        // 스마트 열람증 화면 UI 초기화
        UIInit();
        // 로그인 데이터가 없을경우
        if (clickerUserID.equals("") || clickerUserPW.equals("")) {
            LC.ClickerFinishDialog(this, LC.getLocaleStringResource(R.string.request_login, NativeIDcard_Bul.this));
        }
        // 로그인 데이터가 있는 경우
        else {
            ReadIDcardData();
        }
    }
    protected void onResume() {
        super.onResume();
        // 앱이 백그라운드에서 돌아온 경우 메인 화면으로 이동
        if(!schemeCall){
            // Scheme launches skip this check; otherwise, a return from the background restarts
            // ClickerMain as a new task and clears this one.
            if (((AlmevexGlobal) NativeIDcard_Bul.this.getApplication()).get(this)
                    .getAppStatus() == AlmevexGlobal.AppStatus.RETURNED_TO_FOREGROUND) {
                Intent intent = new Intent(this, ClickerMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
    // UI 초기화 시작
    public void UIInit(){
        // 로그인 아이디/비밀번호 할당
        // 스킴으로 전달되어 로그인한 아이디/비밀번호는 그대로 둔다
        if(clickerUserID.equals("")) clickerUserID = LC.GetUserRead(NativeIDcard_Bul.this,"userid");
        if(clickerUserPW.equals("")) clickerUserPW = LC.GetUserRead(NativeIDcard_Bul.this, "userpassword");
        // 갱신 시간 설정
        if(((AlmevexGlobal)NativeIDcard_Bul.this.getApplication()).GLOBAL_IDCARD_RELOAD_TIME == 0){
            reloadTime = 300000;
        }else{
            reloadTime = ((AlmevexGlobal)NativeIDcard_Bul.this.getApplication()).GLOBAL_IDCARD_RELOAD_TIME * 1000;
        }
        // 설정 타이틀 값 설정
        Intent idcardIntent = getIntent();
        // A "customtitle" extra overrides the title, and only in-app launches pass it, so a title
        // taken from a scheme launch is kept.
        if(idcardIntent != null){
            if(idcardIntent.getStringExtra("customtitle") != null){
                idcardTitle = idcardIntent.getStringExtra("customtitle");
            }
        }
        // 전체 레이아웃
        allLayout = (LinearLayout)findViewById(R.id.allLayout);
        // This stays hidden until a successful response makes it visible.
        allLayout.setVisibility(View.GONE);
        // QR 코드
        qrImg = (ImageView)findViewById(R.id.profileQRImg);
        qrImg.setOnClickListener(this);
        // 상단 타이틀
        TextView title = (TextView)NativeIDcard_Bul.this.findViewById(R.id.title);
        TextView topTitle= (TextView)NativeIDcard_Bul.this.findViewById(R.id.topTitle);
        // 스마트 열람증 타이틀
        if(prefs.getSharedPreference(this,"lancode").equals("ko")
                || prefs.getSharedPreference(this, "lancode").equals("")  ){
            topTitle.setText(idcardTitle);
        }else{
            topTitle.setText(R.string.idcard);
        }
        // 취소버튼
        Button cancleBtn = (Button)findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(this);
        // 화면 이동 버튼
        FrameLayout homeBtnFrame = (FrameLayout)findViewById(R.id.homeBtnFrame);
        homeBtnFrame.setOnClickListener(this);
        // 새로고침 버튼
        FrameLayout reloadBtnFrame = (FrameLayout)findViewById(R.id.reloadBtnFrame);
        reloadBtnFrame.setOnClickListener(this);
    }
    // 앱스키마 호출 체크
    public void SchemeAppCheck(){
        String userid ="", userpw = "", gubun = "", code = "", apphtmlurl = "", libraryname ="";
        Bundle extras = getIntent().getExtras();
        Uri bookUri = getIntent().getData();
        // Extras without "customtitle" count as a scheme launch; launches from inside the app and
        // ReStartIDcard both set "customtitle" and so skip this branch.
        if(extras != null && extras.getString("customtitle") == null) { // 앱 안의 열람증 호출과 재시작 제외
            schemeCall = true;
            // 전달받은 파라미터 읽기
            if (extras.getString("id") != null) {
                userid = extras.getString("id");
            }
            if (extras.getString("pw") != null) {
                userpw = extras.getString("pw");
            }
            if (extras.getString("gubun") != null) {
                gubun = extras.getString("gubun");
            }
            if (extras.getString("code") != null) {
                code = extras.getString("code");
            }
            if (extras.getString("url") != null) {
                apphtmlurl = extras.getString("url");
            }
            if (extras.getString("libraryname") != null) {
                libraryname = extras.getString("libraryname");
            }
            if (extras.getString("title") != null) {
                idcardTitle = extras.getString("title");
            }
        }
        else if(bookUri != null){
            schemeCall = true;
            // 전달받은 파라미터 읽기
            if (bookUri.getQueryParameter("id") != null) {
                userid = bookUri.getQueryParameter("id");
            }
            if (bookUri.getQueryParameter("pw") != null) {
                userpw = bookUri.getQueryParameter("pw");
            }
            if (bookUri.getQueryParameter("gubun") != null) {
                gubun = bookUri.getQueryParameter("gubun");
            }
            if (bookUri.getQueryParameter("code") != null) {
                code = bookUri.getQueryParameter("code");
            }
            if (bookUri.getQueryParameter("url") != null) {
                apphtmlurl = bookUri.getQueryParameter("url");
            }
            if (bookUri.getQueryParameter("libraryname") != null) {
                libraryname = bookUri.getQueryParameter("libraryname");
            }
            if (bookUri.getQueryParameter("title") != null) {
                idcardTitle = bookUri.getQueryParameter("title");
            }
        }
        if(schemeCall){
            // 코드, 주소정보, 도서관명이 모두 전달되고 도서관 목록에 있는 경우 저장
            if( !"".equals(code) && !"".equals(apphtmlurl) && !"".equals(libraryname) && LC.IsClickerLibrary(this, code, apphtmlurl) ){
                LC.SetClickerUserSave( this, code, apphtmlurl, libraryname);
            }
            // 요청하는 유저의 아이디와 저장된 유저의 아이디가 틀린경우
            if(!LC.GetUserRead(this, "userid").equals(userid)){
                share.putSharedPreference(NativeIDcard_Bul.this, "helpCheck", "close");
                share.putSharedPreference(NativeIDcard_Bul.this, "onlyOne", "no");
                Login login = new Login();
                // 내부 데이터의 Login DB 삭제
                if(!userid.equals("") && !userpw.equals("")){
                    LoginDBAdapter logindb = new LoginDBAdapter(this);
                    logindb.DeleteLoginData();
                    login.UserLogin(this, userid.trim(), userpw.trim(), gubun, "pushno", "true");
                    clickerUserID = userid;
                    clickerUserPW = userpw;
                }
            }
        }
    }

    // 스마트열람증 내용 셋팅
    private void ReadIDcardData(){
        try{
            // When offline, no request is started and the network dialog is shown at once.
            if(LC.GetNetworkInfo(NativeIDcard_Bul.this)==true){
                CDialog.showLoading(this);
                // The URL template comes from GLOBAL_IDCARD_INFORMATION and is appended to the
                // stored server url; %@1, %@2 and %@3 are then replaced with the ID, the password
                // and a device identifier.
                String encodeIDTXT = ((AlmevexGlobal) this.getApplication()).GLOBAL_IDCARD_INFORMATION;
                String readURL = LC.GetClickerUserRead(NativeIDcard_Bul.this,"url");
                readURL = readURL + encodeIDTXT;
                //암호화 사용 할 경우
                if (((AlmevexGlobal) this.getApplication()).g_user_login_parameter_encrypt) {
                    readURL = readURL.replace("%@1", LCCommon.TxtEncodeer(clickerUserID));
                    readURL = readURL.replace("%@2", LCCommon.TxtEncodeer(clickerUserPW));
                } else {
                    readURL = readURL.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
                    readURL = readURL.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
                }
                //휴대폰 UID 값을 이용하는 구문 사용시 입력되는 영역
                if(!LC.GetUsimRead(NativeIDcard_Bul.this,"phoneNumber").equals("")){
                    // 폰번호가 있는 경우 폰번호 사용
                    readURL = readURL.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard_Bul.this, "phoneNumber") ));
                }else{
                    // 폰번호가 없는 경우 androidId 사용
                    readURL = readURL.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard_Bul.this, "androidId") )));
                }
                String[] idcardStrings = {readURL};
                ReadIDcardData_AsyncTask readIDcardData_AsyncTask = new ReadIDcardData_AsyncTask();
                readIDcardData_AsyncTask.execute(idcardStrings);
                // 10초 동안 반응이 없는 경우
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if(LC.GetNetworkInfo(NativeIDcard_Bul.this) == false || readIDcardData_AsyncTask.getStatus() == AsyncTask.Status.RUNNING || readIDcardData_AsyncTask.getStatus() == AsyncTask.Status.PENDING){
                            readIDcardData_AsyncTask.cancel(true);
                            NetworkNotConnect();
                        }
                    }
                }, 10000);
            }else{
                NetworkNotConnect();
            }
        }catch(Exception e){
            ReStartIDcard();
        }
    }

    private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject=null;
        protected JSONObject doInBackground(String... urls) {
            try{
                // A failed download is only logged, and the null result leads onPostExecute to
                // NetworkNotConnect.
                jsonobject = JSONmethod.downloadUrl(urls[0],NativeIDcard_Bul.this);
            }catch(Exception e){
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }
        @Override
        protected void onPostExecute(JSONObject output) {
            if(output != null){

                try {
                    // getString throws if either key is missing, which reaches the catch below and
                    // closes the screen through the finish dialog.
                    String almevexAccountSuccess  = output.getString("almevexAccountSuccess");
                    String almevexAccountProfileimage = output.getString("almevexAccountProfileimage");
                    // 데어터가 1일 경우
                    if(almevexAccountSuccess.equals("1")){
                        // UID 보관
                        prefs.putSharedPreference(NativeIDcard_Bul.this,"UID", output.get("almevexAccountPhoneUid").toString());
                        // 유저폰의 번호가 없는 경우
                        if(output.get("almevexAccountPhoneUid").equals("")){
                            LC.clickerToast(NativeIDcard_Bul.this, LC.getLocaleStringResource(R.string.not_register_app_guide, NativeIDcard_Bul.this));
                            Intent appRequest = new Intent(NativeIDcard_Bul.this, AppRequestCancleManage.class);
                            startActivity(appRequest);
                        }
                        // 등록된 폰의 번호가 일치하지 않은 경우
                        else if(output.get("almevexAccountPhoneValid").equals("0")){
                            LC.ClickerFinishDialog(NativeIDcard_Bul.this, LC.getLocaleStringResource(R.string.not_register_app, NativeIDcard_Bul.this));
                            CDialog.hideLoading(NativeIDcard_Bul.this);
                        }
                        // 특별한 이상 없을경우(성공적으로 적용된 경우)
                        else{
                            // 성공이 되었을 경우 레이아웃 보이기
                            allLayout.setVisibility(View.VISIBLE);
                            // 상단 로고 이미지 셋팅
                            ImageView idcardLogoImg = (ImageView)findViewById(R.id.idcardLogoImg);
                            Glide.with(NativeIDcard_Bul.this).load(LC.GetClickerUserRead(NativeIDcard_Bul.this,"url") + "/Clicker/users/bul/clicker_user_logo_for_app.png").into(idcardLogoImg);
                            // 사용자 정보 셋팅
                            String userInfo = output.getString("almevexAccountName")+"("+output.getString("almevexAccountUserid")+")";
                            if(!LC.isNullOrWhiteSpace(output.getString("almevexAccountDepartName"))){
                                userInfo += "\n\n"+output.getString("almevexAccountDepartName");
                            }
                            if(!LC.isNullOrWhiteSpace(output.getString("almevexAccountStatusName")) && !output.getString("almevexAccountStatusName").equals("null")){
                                userInfo += "\n\n"+output.getString("almevexAccountStatusName");
                            }
                            TextView userInfoText = (TextView)findViewById(R.id.userInfoText);
                            userInfoText.setText(userInfo);
                            // 프로필 이미지 셋팅
                            if( !LC.isNullOrWhiteSpace(almevexAccountProfileimage)){
                                String url = LC.GetClickerUserRead(NativeIDcard_Bul.this,"url") + "/profileupload/"+ almevexAccountProfileimage;
                                ImageView profileImg = (ImageView)findViewById(R.id.profileImg);
                                Glide.with(NativeIDcard_Bul.this).load(url).into(profileImg);
                            }
                            // QR Image 셋팅
                            QRId = output.get("almevexAccountUseridQr").toString();
                            Bitmap bitmap = null;
                            BarcodeEncoder encoder = new BarcodeEncoder();
                            // The QR bitmap is a 400 by 400 pixel encoding of QRId.
                            bitmap = encoder.encodeBitmap(QRId, BarcodeFormat.QR_CODE,  400, 400);
                            qrImg.setImageBitmap(bitmap);
                            // 회원번호 셋팅
                            TextView qrText = (TextView)findViewById(R.id.qrText);
                            qrText.setText(output.getString("almevexAccountUserid"));
                            // 카운트 다운 셋팅
                            final TextView countdownTxt = (TextView)findViewById(R.id.countdown);
                            // The old timer is cancelled so that two timers never both trigger a
                            // re-fetch.
                            if (qrTimer != null) qrTimer.cancel();
                            // The timer ticks every 1000 ms; for example, 125000 ms left gives
                            // minute 2 and second 5, shown as "02:05".
                            qrTimer = new CountDownTimer(reloadTime, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    NumberFormat f = new DecimalFormat("00");
                                    long minute = (millisUntilFinished / (60 * 1000)) % 60;
                                    long second = (millisUntilFinished / 1000) % 60;
                                    countdownTxt.setText(f.format(minute) + ":" + f.format(second));
                                }
                                // When the countdown ends it fetches again, and a successful fetch
                                // starts a new countdown, so the cycle continues while the screen
                                // is open.
                                public void onFinish() {
                                    ReadIDcardData();
                                }
                            }.start();
                        }
                    }
                    // 데이터가 1이 아닌경우
                    else {
                        LC.clickerToast(NativeIDcard_Bul.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard_Bul.this));
                        finish();
                    }

                } catch (Exception e) {
                    LC.ClickerFinishDialog(NativeIDcard_Bul.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard_Bul.this));
                }
            } else {
                NetworkNotConnect();
            }
            // The loading indicator is hidden on every path, including errors.
            CDialog.hideLoading(NativeIDcard_Bul.this);
        }
    }
    public void onClick(View v) {
        switch (v.getId()) {
            // 클릭: 이전화면
            case R.id.homeBtnFrame:
                // A scheme launch goes to the main screen through GoMain, while an in-app launch
                // simply closes.
                if(schemeCall){
                    LC.GoMain(this);
                }else{
                    finish();
                }
                break;
            case R.id.profileQRImg:
                // QR Code Click -> Show Zoom QR Code
                Intent intentQR = new Intent(this, ImageZoom.class);
                intentQR.putExtra("barcodeID",QRId);
                intentQR.putExtra("idcardTYPE","type1");
                startActivity(intentQR);
                break;
            case R.id.cancleBtn:
                // The stop request is sent only when the stored "userphonenumber" equals
                // "userPhoneUID"; otherwise a dialog is shown.
                String appUID = LC.GetUserRead(this,"userphonenumber");
                String dbUID = LC.GetUserRead(this,"userPhoneUID");
                if(appUID.equals(dbUID)){
                    // 스마트 열람증 사용 중지 요청
                    new RequestIDcard().StopIDcard(this);
                }else{
                    LC.ClickerConfirmDialog(this, LC.getLocaleStringResource(R.string.different_app_info, NativeIDcard_Bul.this));
                }
                break;
            case R.id.reloadBtnFrame:
                // A manual reload also restarts the countdown when it succeeds.
                ReadIDcardData();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's callbacks, including a re-fetch from onFinish, after the
        // activity is gone.
        if (qrTimer != null) qrTimer.cancel();
    }
    // 스마트 열람증 화면을 새로 시작한다.
    public void ReStartIDcard(){
        // The "customtitle" extra and the absence of a data URI make SchemeAppCheck treat the
        // restart as an in-app launch, so the scheme login is not repeated.
        Intent startIDcardActivity = new Intent(NativeIDcard_Bul.this, NativeIDcard_Bul.class);
        startIDcardActivity.putExtra("customtitle",idcardTitle);
        startActivity(startIDcardActivity);
        finish();
    }
    // DeviceBackbutton onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished, and the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    public void NetworkNotConnect(){
        // No dialog is built once the activity is finishing.
        if (!isFinishing()) {
            // 대화 상자 불러오기
            NewClickerDialog.Builder ShowAlertDialog = new NewClickerDialog.Builder(NativeIDcard_Bul.this);
            ShowAlertDialog.setTitle(LC.getLocaleStringResource(R.string.request_network_conn, NativeIDcard_Bul.this))
                    .setPositiveButton(LC.getLocaleStringResource(R.string.confirm, this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The stored dialog is closed before the activity finishes.
                                    ShowAlert.cancel();
                                    finish();
                                }
                            });
            ShowAlert = ShowAlertDialog.create();
            ShowAlert.show();
        }
    }
}
