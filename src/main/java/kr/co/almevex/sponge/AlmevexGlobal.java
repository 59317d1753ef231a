/*
 * Application subclass that holds app-wide shared state. It keeps server URL path templates with
 * %@n placeholders, which callers fill by string replacement and append to a base address, as the
 * login flow does with g_clicker_my_information. It also keeps mutable flags such as
 * g_user_login_parameter_encrypt that other classes read through the application context. At
 * startup it stores itself in a static reference, initializes the ThreeTen date-time library and
 * registers a lifecycle listener. That listener counts started activities and keeps mAppStatus
 * current, and getAppStatus and isForeground report that value.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Other classes reach these public fields by casting the application context to this type, as
 * Login does, so those casts only succeed while this class is the running Application; its fields
 * then act as process-wide values that any caller can change.
 */
public class AlmevexGlobal extends Application {
    // ----------------------------------------------------
    // NOTE : insert clickerserver address
    // ----------------------------------------------------
    public String GLOBAL_CLICKER_URL = "";

    // ----------------------------------------------------
    // NOTE : IDCARD 최근 리로드 시간보관
    // ---------------------------------------------------
    public int GLOBAL_IDCARD_RELOAD_TIME = 0;

    // ----------------------------------------------------
    // NOTE : 통합클리커 도서관 목록
    // ---------------------------------------------------
    public String g_clicker_librarysevice_user_list = "http://www.seat-service.example/clicker/GetClickerLibraryLists";

    // ----------------------------------------------------
    // NOTE : 클라이언트 클리커정보
    // ---------------------------------------------------
    public String g_clicker_my_information = "/Clicker/GetMyInformation?userid=%@1&userpass=%@2&l_gubun=%@3&login=%@4&differentapp=%@5&uid=%@6";

    // ----------------------------------------------------
    // NOTE : 전송
    // ---------------------------------------------------
    public String g_clicker_release_reading_seat = "/Clicker/UserSeatActionMobile/%@1?userid=%@2&userpass=%@3&Beacon=%@4&devicename=android&Guid=%@5&Wifi=%@6&WifiMac=%@7&Token=%@8&RequestDateTime=%@9";

    // ----------------------------------------------------
    // NOTE : 자리취소
    // ---------------------------------------------------
    public String g_clicker_release_reading_cancel = "/Clicker/ReleaseReadingSeat?SeatId=%@1&userid=%@2&userpass=%@3&devicename=android";

    // ----------------------------------------------------
    // NOTE : 자리연장
    // ---------------------------------------------------
    public String g_clicker_seat_extend = "/Clicker/ExtendReadingSeat?strId=%@1&strUserId=%@2&strUserPass=%@3&strDeviceName=android&strKiosk=false&Wifi=%@4&Scanner=&Beacon=%@5&WifiMac=%@6&Token=%@7";

    // ----------------------------------------------------
    // NOTE : 스터디크룸 취소
    // ---------------------------------------------------
    public String g_clicker_studyroom_cancel = "/Clicker/GroupRoomUserCancelFromMobile?TransactionId=@1&UserId=@2&UserPass=@3";

    // ----------------------------------------------------
    // NOTE : 스터디룸 연장
    // ---------------------------------------------------
    public String g_clicker_studyroom_extend = "/Clicker/SetStudyRoomBookTimeExtendFromMobile?TransactionId=@1&UserId=@2&UserPass=@3";

    // ----------------------------------------------------
    // NOTE : 클리커 시간표 자동등록 받기
    // ---------------------------------------------------
    public String g_clicker_timetable = "/Clicker/TimeTableMobile?UserId=%@1&UserPass=%@2&DeviceName=android&culture=&Guid=%@3&PhoneType=android";

    // ----------------------------------------------------
    // NOTE : 열람실 요약 정보
    // ---------------------------------------------------
    public String g_clicker_get_reading_room_brief_information = "/Clicker/GetClickerReadingRooms";

    // ----------------------------------------------------
    // NOTE : 클라이언트 정보
    // ---------------------------------------------------
    public String g_clicker_client_configuration = "/Clicker/GetClickerClientLibraryInformation";

    // ----------------------------------------------------
    // NOTE : 좌석정보
    // ---------------------------------------------------
    public String g_clicker_get_seat_room_save = "/Clicker/GetOrderedSeatObjects/%@1";

    // ----------------------------------------------------
    // NOTE : 좌석정보 station좌석
    // ---------------------------------------------------
    public String g_clicker_get_clickerstation = "/Clicker/GetClickerStations";

    // ----------------------------------------------------
    // NOTE : 좌석정보 UID저장
    // ---------------------------------------------------
    public String g_clicker_get_seat_room_nfcuid_save = "/Rfid/SetClickerUid/%@1?Uid=%@2";

    // ----------------------------------------------------
    // NOTE : 좌석정보 QRcode좌석
    // ---------------------------------------------------
    public String g_clicker_get_seat_room_qrcode_save = "/Rfid/SetClickerQr/%@1?Qr=%@2";

    // ----------------------------------------------------
    // NOTE : IDCARD 인증 정보 요청
    // ---------------------------------------------------
    public String GLOBAL_IDCARD_INFORMATION = "/account/RequestClickerSmartCardInformation?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=android";

    // ----------------------------------------------------
    // NOTE : IDCARD 인증 요청
    // ---------------------------------------------------
    public String GLOBAL_IDCARD_REQUEST = "/account/RequestClickerAppSignin?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=android";

    // ----------------------------------------------------
    // NOTE : IDCARD 인증 취소 요청
    // ---------------------------------------------------
    public String GLOBAL_IDCARD_STOP = "/account/RequestClickerAppSignout?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=android";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery App List
    // ---------------------------------------------------
    public String g_library_app_list = "/Sponge/GetUserApps";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Beacon Index
    // ---------------------------------------------------
    public String GLOBAL_BEACON_JSONURL = "/Beacon/DoClickerBeaconAction?Uid=%@1&Mac=%@2&UserId=%@3&UserPass=%@4&Name=%@5&Major=%@6&Minor=%@7&Rssi=%@8&Wifi=%@9&WifiMac=%@w&Token=%@t";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Wifi Index
    // ---------------------------------------------------
    public String GROUPCODE_WIFI_ACTION = "/Beacon/DoClickerWifiAction?GroupCode=%@1&UserId=%@2&UserPass=%@3";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Wifi Mac Address Flag
    // ---------------------------------------------------
    public String Return_Wifi_Mac_Address = "false";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Wifi Confirm Action
    // ---------------------------------------------------
    public String Wifi_Confirm_Menu_Action = "/Clicker/WiFiAction?UserId=%@1&UserPass=%@2&DeviceName=%@3&Guid=%@4&Wifi=%@5&WifiMac=%@6&Token=%@7";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Wifi Confirm Token
    // ---------------------------------------------------
    public String Flag_Token_Secure = "false";

    // ----------------------------------------------------
    // NOTE : Clicker-Libery Wifi Confirm Token Url
    // ---------------------------------------------------
    public String Get_Clicker_Token_URL = "/Clicker/GetClickerToken?UserId=%@1&Guid=%@2";

    // ----------------------------------------------------
    // NOTE : Clicker Push Popup Save Date Check
    // ---------------------------------------------------
    public String MainPopUpCheckDate = "";

    // ----------------------------------------------------
    // NOTE : LIBRARY LOGIN PARAMETER ENCRYPT FLAG
    // ---------------------------------------------------
    public boolean g_user_login_parameter_encrypt = false;

    // ----------------------------------------------------
    // NOTE : 어플 설치 후 첫 실행 체크
    // ---------------------------------------------------
    public boolean AppFirstRun  = true ;


    // ----------------------------------------------------
    // NOTE : 어플 로그인 체크
    // ---------------------------------------------------
    public boolean AppSingInCheck  = false ;

    // ----------------------------------------------------
    // NOTE : BleutoothConnection data save
    // ---------------------------------------------------
    public boolean BluetoothConnection = false;

    // ----------------------------------------------------
    // NOTE : WifiConnection data save
    // ---------------------------------------------------
    public boolean WifiConnection = false;

    // ----------------------------------------------------
    // NOTE : 좌석 정보
    // ---------------------------------------------------
    public ArrayList<HashMap<String,Object>> SeatSections = new ArrayList<HashMap<String, Object>>();


    /**
     * Set in onCreate, so getAppContext returns null if it is called before the Application's
     * onCreate has run.
     */
    private static Application _instance;

    /**
     * Returns the handle typed as plain Application, so callers that need the fields above must
     * still cast it.
     */
    public static Application getAppContext() {
        return _instance;
    }

    @Override
    public void onCreate() {
        // The listener is registered here, before any activity of the app starts, so its counter
        // begins at zero in step with the real number of started activities.
        super.onCreate();
        // 어플리케이션 생명주기 추적
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        _instance = this;
        // The ThreeTen backport must load its time-zone data once before its zone-aware classes
        // are used; doing it in onCreate puts it ahead of any activity code.
        AndroidThreeTen.init(this);

    }

    /**
     * Ignores this and returns the application behind the given context, so an instance is already
     * needed to call it; the cast throws ClassCastException if that application is not this class.
     */
    public AlmevexGlobal get(Context context) {
        return (AlmevexGlobal) context.getApplicationContext();
    }

    /**
     * Declaration order matters: isForeground compares ordinals and treats everything after
     * BACKGROUND as foreground, so BACKGROUND must stay first.
     */
    public enum AppStatus {
        BACKGROUND,            // 백그라운드
        RETURNED_TO_FOREGROUND, // foreground 돌아온
        FOREGROUND             // foreground
    }

    // 어플리케이션 생명주기 추적하기 위해 하위 class
    public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Count of activities between onActivityStarted and onActivityStopped; the platform
         * delivers these callbacks on the main thread.
         */
        private int running = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment tests the old count: going from 0 to 1 means nothing was started
            // before, so the state becomes RETURNED_TO_FOREGROUND.
            if (running++ == 0) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                // The old count was at least 1 here, so the new one is at least 2 and this branch
                // runs on every start while another activity is already started, e.g. A opens B
                // and B starts before A stops.
                mAppStatus = AppStatus.FOREGROUND;
            }

        }
        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement tests the new count, so only the stop that leaves nothing started sets
            // BACKGROUND. Trace: start A (0→1, RETURNED_TO_FOREGROUND), start B (1→2, FOREGROUND),
            // stop A (2→1, unchanged), stop B (1→0, BACKGROUND).
            if (--running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
            }
        }
    }

    // Application State 체크 함수
    public AppStatus getAppStatus() {
        // Before any activity has started this is FOREGROUND, the field's initial value.
        return mAppStatus;
    }
    // 생멍주기 기본 상태값
    private AppStatus mAppStatus = AppStatus.FOREGROUND;

    public boolean isForeground() {
        // True for RETURNED_TO_FOREGROUND (ordinal 1) and FOREGROUND (ordinal 2), false only for
        // BACKGROUND (ordinal 0); use getAppStatus to tell a fresh return apart.
        return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
    }
}
