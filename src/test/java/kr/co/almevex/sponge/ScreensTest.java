/*
 * Robolectric tests for the app's general screens, driven through a fake server that holds
 * libraries, users and their pages. Most tests log in through loggedInMain, launch a screen with
 * an intent that the previous screen started, and read that intent back with nextStarted. Each
 * nextStarted call consumes one started intent, so the order of calls matters. The web-screen
 * tests check only URL prefixes built from the library address and user, because the rest of a URL
 * can vary per session. Results between activities are passed by hand with receiveResult, and
 * asynchronous work is awaited with waitFor.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Library choice, language, web screens, library apps, mobile payment, consent, first run, deep links. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void libraryIsChosenFromTheListWithATypedFilter() throws Exception {
        // Marking first run as done keeps ClickerMain from opening the permission popup, so its
        // first start is the library picker.
        new SharedPreference().putSharedPreference(app, "firstExe", "ok");
        LC.LocalFileSave(launch(ClickerLanguage.class), "old", "pw", "이전", "", "", "", "", "", "", "", "", "", "", "", "", "");
        ClickerMain main = launch(ClickerMain.class);
        Intent pick = nextStarted(main);
        assertEquals(ClickerLibraryUsers.class.getName(), pick.getComponent().getClassName());

        ClickerLibraryUsers users = launch(ClickerLibraryUsers.class, pick);
        ListView list = users.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The fake server lists four libraries. Typing the filter narrows the adapter to one row
        // at once, with no wait.
        assertEquals(4, list.getAdapter().getCount());
        ((EditText) users.findViewById(R.id.search)).setText("샘플");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        CharSequence name = ((TextView) row.findViewById(R.id.item_libraryname)).getText();
        // The matched part of the library name carries an opaque red span over characters 0 to 2,
        // which is the length of the two-character filter at the start of the name.
        ForegroundColorSpan red = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals(0, ((Spanned) name).getSpanStart(red));
        assertEquals(2, ((Spanned) name).getSpanEnd(red));

        // Picking a row returns RESULT_OK, stores the library's code and URL, and leaves the saved
        // user id empty.
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertEquals("sample", LC.GetClickerUserRead(users, "id"));
        assertEquals(server.libraryUrl("sample"), app.GLOBAL_CLICKER_URL);
        assertEquals("", LC.GetUserRead(users, "userid"));
        // Robolectric does not pass results between activities, so the picker's result intent is
        // handed to main by hand; main then shows the chosen library's name.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        assertEquals("샘플 시립도서관", text(main, R.id.txtLibraryname));
    }

    @Test
    public void languageChoiceSavesTheCodeAndTheMainScreenShowsIt() throws Exception {
        useLibrary("almevex", "알메벡스 중앙도서관");
        // A controller is kept so that the same main instance can be paused, given a new intent
        // and resumed on each pass of the loop.
        ActivityController<ClickerMain> main = Robolectric.buildActivity(ClickerMain.class).setup();
        assertEquals("로그인", text(main.get(), R.id.loginBtn));
        // Each pair is a language code and the login button text expected in that language. Ending
        // with ko leaves Korean selected, and the last assertion checks the Korean check mark.
        String[][] choices = {{"en", "Log in"}, {"ko", "로그인"}};
        for (String[] choice : choices) {
            ClickerLanguage language = launch(ClickerLanguage.class);
            language.findViewById(choice[0].equals("en") ? R.id.englishLayout : R.id.koreanLayout).performClick();
            assertEquals(choice[0], new SharedPreference().getSharedPreference(app, "lancode"));
            // Choosing a language starts main again. Delivering that intent through pause,
            // newIntent and resume makes the existing main screen show the new texts, and idle
            // lets any posted work finish before the check.
            main.pause().newIntent(nextStarted(language)).resume();
            idle();
            assertEquals(choice[1], text(main.get(), R.id.loginBtn));
        }
        assertEquals(View.VISIBLE, launch(ClickerLanguage.class).findViewById(R.id.check_kr).getVisibility());
    }

    @Test
    public void webScreensBuildTheirUrlsFromUserAndLibrary() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        String base = server.libraryUrl("almevex");
        // Each row pairs a screen type with the URL prefix it must load. Only prefixes are
        // compared, because values such as the Guid follow the prefix.
        String[][] pages = {
                {LC.ClickerTypeStudyRoom, base + "/Clicker/userroommobile?Guid="},
                {LC.ClickerTypeMyClicker, base + "/Clicker/myclickermobile?devicename=android&culture=ko-KR&UserId=AiZdoAGnNMyVmibRH"},
                {LC.ClickerTypeSchedule, base + "/Clicker/ScheduleMobile/?devicename=android&Guid="},
                {LC.ClickerTypeAttendance, base + "/Clicker/LecturesofMineMobile/?devicename=android&Guid="},
                {LC.ClickerTypeBooking, base + "/Clicker/MobileBooking/?devicename=android&Guid="},
                {LC.ClickerTypeFAQ, base + "/Clicker/HtmlBoardMobile/Read/clickerhelp"},
                {LC.ClickerTypeLockerRoom, base + "/Clicker/UserLockersMobile/?devicename=android&culture=ko-KR"},
                {LC.ClickerTypeTimeTable, base + "/Clicker/TimeTableMobile?UserId=user01&UserPass=pass01"}};
        for (String[] page : pages) {
            ClickerWebView web = launch(ClickerWebView.class, new Intent(app, ClickerWebView.class)
                    .putExtra("searchpoint", page[0]).putExtra("customtitle", "화면"));
            // The message names the screen type and the actual URL, so a failure shows which
            // screen went wrong.
            assertTrue(page[0] + " " + loadedUrl(web), loadedUrl(web).startsWith(page[1]));
            assertEquals("화면", text(web, R.id.webviewTitle));
        }
        ClickerWebView seat = launch(ClickerWebView.class, new Intent(app, ClickerWebView.class)
                .putExtra("searchpoint", LC.ClickerTypeMySeatInformation).putExtra("id", "R1-1"));
        // The seat screen puts the id extra into the path before the query.
        assertTrue(loadedUrl(seat).startsWith(base + "/Clicker/UserSeatActionMobile/R1-1?userid=AiZdoAGnNMyVmibRH"));
    }

    @Test
    public void webScreenReloadsGoesHomeAndHandlesAlertsAndLinks() throws Exception {
        loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        ClickerWebView web = launch(ClickerWebView.class, new Intent(app, ClickerWebView.class)
                .putExtra("searchpoint", LC.ClickerTypeFAQ).putExtra("customtitle", "FAQ"));
        WebView view = web.findViewById(R.id.librarywebview);
        // Loading a blank page first proves that reload returns to the screen's own URL rather
        // than refreshing whatever page is current.
        view.loadUrl("about:blank");
        web.findViewById(R.id.reloadBtnFrame).performClick();
        assertTrue(loadedUrl(web).endsWith("/Clicker/HtmlBoardMobile/Read/clickerhelp"));

        boolean[] confirmed = {false};
        // The flag flips only when the page's alert is confirmed. onJsAlert returning true means
        // the app shows its own dialog in place of the WebView's.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "", "예약되었습니다.", result));
        assertEquals("예약되었습니다.", dialogText());
        clickDialogButton(R.id.sb_dialog_button1);
        assertTrue(confirmed[0]);

        // tel, mailto and intent links are each taken over instead of loaded: they start a dial
        // intent, a send-to intent, and an intent whose data string is the scheme named in the
        // link.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(web).getAction());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@almevex.example"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted(web).getAction());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=bankpay;end;"));
        assertEquals("bankpay", nextStarted(web).getDataString());

        // The home button starts main rather than only closing the web screen.
        web.findViewById(R.id.homeBtnFrame).performClick();
        assertEquals(ClickerMain.class.getName(), nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void libraryAppsListUsedEntriesAndAPickCountsAndOpensIt() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        // MenuClick takes a menu key and a title; the title becomes the header of the list screen.
        main.MenuClick("ebook_true", "도서관 앱");
        LibraryAppList apps = launch(LibraryAppList.class, nextStarted(main));
        assertEquals("도서관 앱", text(apps, R.id.webviewTitle));
        ListView list = apps.findViewById(R.id.libraryAppList);
        waitFor(() -> list.getAdapter() != null);
        // The four fake apps are used as follows: rows 0 and 1 for icons, row 0 for the use count,
        // row 1 for a store link, row 2 for a bad address and row 3 for sign-on.
        assertEquals(4, list.getAdapter().getCount());
        // rows are drawn: the first icon loads from the server, the missing second one shows the error image
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // ListView creates its child views only after measure and layout, so getChildAt would
        // return null without these two calls.
        list.layout(0, 0, 480, 800);
        ImageView[] icons = {list.getChildAt(0).findViewById(R.id.appImg), list.getChildAt(1).findViewById(R.id.appImg)};
        // Icons load asynchronously, so the test waits until both rows hold a drawable, whether
        // from the server or the error image.
        waitFor(() -> icons[0].getDrawable() != null && icons[1].getDrawable() != null);

        View link = list.getAdapter().getView(0, null, list);
        // Clicking the first entry opens its address and raises its use count on the server from 0
        // to 1.
        list.performItemClick(link, 0, 0);
        assertEquals("http://ebook.almevex.example/", opened(apps));
        assertEquals(1, server.library("almevex").getJSONArray("apps").getJSONObject(0).optInt("count"));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("market://details?id=kr.example.audiobook", opened(apps));

        // the exam site's sign-on link carries the password in the app's encrypted form, not as typed
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        String signOn = opened(apps);
        assertTrue(signOn.startsWith(server.libraryUrl("almevex") + "/Account/DirectLogon?UserId="));
        // Only the absence of the typed password is checked; the encrypted value itself is not
        // compared.
        assertFalse(signOn.contains("pass01"));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The third entry's address is rejected with the invalid-URL toast.
        assertEquals(LC.getLocaleStringResource(R.string.invalid_url, apps), toastText());
    }

    /**
     * Waits until some activity start is recorded, then consumes that intent and returns its data
     * string; later calls see only the starts that come after it.
     */
    private static String opened(Activity act) {
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        return nextStarted(act).getDataString();
    }

    @Test
    public void mobilePaymentEntriesOpenTheirPages() throws Exception {
        loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        Mobile_KCP kcp = launch(Mobile_KCP.class, new Intent(app, Mobile_KCP.class).putExtra("customtitle", "모바일 결제"));
        // entries and paths are parallel arrays: the i-th touch target must open a payment page
        // whose URL starts with the library URL plus the i-th path.
        int[] entries = {R.id.layoutmobilepayment, R.id.layoutmobilestore, R.id.layoutmobilepasswordchange,
                R.id.layoutmobiledelete, R.id.layoutmobilepay, R.id.checkCardLayout};
        String[] paths = {"/api/MobileCertification?&school_cd=alme&school_no=user01", "/api/MobileStore",
                "/api/MobilePasswordChange?", "/api/MobileDelete?", "/api/MobilePayList?", "/api/MobilePayManage?"};
        MobileKCPWebview web = null;
        for (int i = 0; i < entries.length; i++) {
            long now = SystemClock.uptimeMillis();
            // Each entry reacts to a single ACTION_DOWN. The following null check proves that one
            // touch starts exactly one page.
            kcp.findViewById(entries[i]).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            Intent page = nextStarted(kcp);
            assertEquals(MobileKCPWebview.class.getName(), page.getComponent().getClassName());
            assertEquals(null, nextStarted(kcp));
            web = launch(MobileKCPWebview.class, page);
            assertTrue(loadedUrl(web), loadedUrl(web).startsWith(server.libraryUrl("almevex") + paths[i]));
        }
        // only Back leaves a payment page; a bank-app link opens the app that it names
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Keys other than Back start nothing.
        assertEquals(null, nextStarted(web));
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns to the payment menu by starting it again.
        assertEquals(Mobile_KCP.class.getName(), nextStarted(web).getComponent().getClassName());
        WebView view = web.findViewById(R.id.librarywebview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=kftcbankpay;package=com.kftc.bankpay.android;end;");
        Intent bank = nextStarted(web);
        // The link's scheme and host become the data string, and its package field becomes the
        // target package of the started intent.
        assertEquals("kftcbankpay://pay", bank.getDataString());
        assertEquals("com.kftc.bankpay.android", bank.getPackage());

        // The mobile-money web screen also ignores keys other than Back.
        ClickerWebView money = launch(ClickerWebView.class, new Intent(app, ClickerWebView.class).putExtra("searchpoint", LC.ClickerTypeMobileMoney));
        money.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(null, nextStarted(money));
    }

    @Test
    public void privacyConsentAgreeAndDisagreeReachTheServer() throws Exception {
        // user02 starts without consent on the server, so resuming main opens the consent screen.
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user02", "pass02");
        // onResume is called directly so that main runs its consent check again after login.
        main.onResume();
        // The wait checks the class name, because the next started intent must be the consent
        // screen and not some other start.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && PrivateInfoAgree.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        PrivateInfoAgree agree = launch(PrivateInfoAgree.class, nextStarted(main));
        agree.findViewById(R.id.saveBtn).performClick();
        // Agreeing shows the agreement toast and stores "1" as the user's consent on the server.
        waitFor(() -> LC.getLocaleStringResource(R.string.info_agree, agree).equals(toastText()));
        assertEquals("1", server.user("almevex", "user02").optString("infoAgree"));

        PrivateInfoAgree disagree = launch(PrivateInfoAgree.class);
        ((RadioButton) disagree.findViewById(R.id.noAgreeRadio)).setChecked(true);
        disagree.findViewById(R.id.saveBtn).performClick();
        // The logout happens asynchronously, so the test waits for the empty user id before
        // checking the server.
        waitFor(() -> LC.GetUserRead(disagree, "userid").isEmpty());
        assertEquals("", server.user("almevex", "user02").optString("infoAgree"));
        assertEquals("", LC.GetUserRead(disagree, "userid"));
        assertEquals(ClickerMain.class.getName(), nextStarted(disagree).getComponent().getClassName());
    }

    @Test
    public void firstRunAsksThePhonePermissionThenOpensMain() throws Exception {
        // On a fresh install, main's first start is the permission popup.
        ClickerMain main = launch(ClickerMain.class);
        FirstPermissionPopup popup = launch(FirstPermissionPopup.class, nextStarted(main));
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okTextview)).performClick();
        assertEquals("ok", new SharedPreference().getSharedPreference(app, "firstExe"));
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, shadowOf(popup).getLastRequestedPermission().requestedPermissions[0]);
        // A result of 0 (PERMISSION_GRANTED) moves on to main. A result of -1 (PERMISSION_DENIED)
        // shows the not-allowed dialog and finishes the popup.
        popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{0});
        assertEquals(ClickerMain.class.getName(), nextStarted(popup).getComponent().getClassName());

        FirstPermissionPopup denied = launch(FirstPermissionPopup.class);
        denied.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{-1});
        assertEquals(LC.getLocaleStringResource(R.string.not_allow_permission, denied), dialogText());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void screenBackFromBackgroundReturnsToMain() throws Exception {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ActivityController<ClickerRooms> rooms = Robolectric.buildActivity(ClickerRooms.class,
                new Intent(app, ClickerRooms.class)).setup();
        // The start made during setup is consumed first, so the next check sees only what the
        // return from the background starts.
        nextStarted(rooms.get());
        rooms.pause().stop();
        // restart and resume after stop is the return from the background, and at that point the
        // rooms screen starts main.
        rooms.restart().resume();
        Intent back = nextStarted(rooms.get());
        assertEquals(ClickerMain.class.getName(), back.getComponent().getClassName());

        rooms.pause().stop();
        ActivityController<SeatListBleScan> scan = Robolectric.buildActivity(SeatListBleScan.class,
                new Intent(app, SeatListBleScan.class).putExtra("searchpoint", LC.ClickerTypeReadingRoom)).setup();
        scan.pause().stop();
        scan.restart().resume();
        // The intent the scan screen starts on return must carry all three flags; the mask ignores
        // any other flags set on it.
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(clear, nextStarted(scan.get()).getFlags() & clear);
    }

    @Test
    public void deepLinkSavesTheLibraryAndLogsIn() throws Exception {
        // The deep link carries the library code, address, name, credentials and the screen key.
        // Opening it saves the library and logs in, and the user's name arrives from the server
        // later, hence the wait.
        Uri link = Uri.parse("clicker://rooms?code=sample&url=" + Uri.encode(server.libraryUrl("sample"))
                + "&libraryname=" + Uri.encode("샘플 시립도서관") + "&id=citizen&pw=citypw&key=clickertypereadingroom");
        ClickerRooms rooms = launch(ClickerRooms.class, new Intent(Intent.ACTION_VIEW, link));
        assertEquals("sample", LC.GetClickerUserRead(rooms, "id"));
        waitFor(() -> "이시민".equals(LC.GetUserRead(rooms, "username")));
        ListView list = rooms.findViewById(R.id.roomList);
        // The sample library has one room, which shows once the login has finished.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        Uri card = Uri.parse("clicker://webview?code=sample&url=" + Uri.encode(server.libraryUrl("sample"))
                + "&libraryname=x&type=clickeridcard&title=card");
        ClickerWebView web = launch(ClickerWebView.class, new Intent(Intent.ACTION_VIEW, card));
        // The clickeridcard type loads the barcode page for the id that the first deep link logged
        // in with.
        assertTrue(loadedUrl(web).startsWith(server.libraryUrl("sample") + "/mobilebarcode?id=citizen"));
        assertFalse(loadedUrl(web).isEmpty());

        // a library address that the library list does not hold is not saved
        launch(ClickerRooms.class, new Intent(Intent.ACTION_VIEW, Uri.parse("clicker://rooms?code=sample&url="
                + Uri.encode("http://127.0.0.1:1/elsewhere") + "&libraryname=x&key=clickertypereadingroom")));
        // After the launch with the unknown address, the stored URL is still the sample library's.
        assertEquals(server.libraryUrl("sample"), LC.GetClickerUserRead(rooms, "url"));
    }
}
