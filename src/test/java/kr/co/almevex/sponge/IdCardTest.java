/*
 * Robolectric tests for the ID card screens (NativeIDcard and its _Bul and _Kit variants), the QR
 * zoom, profile photo upload and the phone registration screen, all run against the SeatServer
 * from AppTestBase. Tests reach a card through the main menu (the card helper) or through
 * LC.ReadIdcardConfig and LC.GoIdCard, then check the screen's fields, its QRId and the server's
 * record for the user. Server records are edited directly through server.user(...) to make a phone
 * registered, foreign or refused. QR renewal is driven by advancing the looper clock and polling
 * until the code changes, and closedScreensAskNoMore counts the server's card requests to show
 * that destroyed screens stop asking.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/** ID card, QR zoom, profile photo, phone registration. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest extends AppTestBase {

    private AppRequestCancleManage registrationScreen() {
        AppRequestCancleManage manage = launch(AppRequestCancleManage.class);
        // findViewById finds homeBtnFrame only once the screen's layout is in place, so this waits
        // for the content to be set.
        waitFor(() -> manage.findViewById(R.id.homeBtnFrame) != null);
        return manage;
    }

    /** The main screen with user01 logged in on a phone that is registered for the card. */
    private ClickerMain registeredUserMain() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        // Set after login so that the server's phoneUid equals the Android id AppTestBase put in
        // Settings.Secure, which makes this phone count as registered.
        server.user("almevex", "user01").put("phoneUid", "a1b2c3d4");
        return main;
    }

    private NativeIDcard card(ClickerMain main) {
        main.MenuClick("idcard_true", "모바일 이용증");
        // A one-element array lets the lambda store the match, because locals used in a lambda
        // must be effectively final.
        Intent[] found = {null};
        waitFor(() -> {
            Intent started = nextStarted(main);
            // Started intents are drained until one targets NativeIDcard, since the card may start
            // only after background work and other screens can be started first.
            if (started != null && NativeIDcard.class.getName().equals(started.getComponent().getClassName())) found[0] = started;
            return found[0] != null;
        });
        Intent intent = found[0];
        // The "idcard_true" menu key must pass card type "type1".
        assertEquals("type1", intent.getStringExtra("idcardType"));
        NativeIDcard card = launch(NativeIDcard.class, intent);
        // Waits until CDialog stops showing, so the card's request has finished before the test
        // reads it.
        waitFor(() -> !CDialog.isShowingDialog());
        return card;
    }

    @Test
    public void registrationWithAShortLineNumberTellsWhenTheServerFails() {
        loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        // With phone-state permissions granted and a seven-digit line number "1234567", the app
        // stores "01234567", that is, with a leading 0 added.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("1234567");
        // After login, clickerurl is switched to the "closed" library, so the registration request
        // fails with the network error dialog, and the progress dialog must be gone afterwards.
        app.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE).edit().putString("clickerurl", server.libraryUrl("closed")).commit();
        AppRequestCancleManage manage = launch(AppRequestCancleManage.class);
        assertEquals("01234567", LC.GetUsimRead(manage, "phoneNumber"));
        waitFor(() -> LC.getLocaleStringResource(R.string.request_network_conn, manage).equals(dialogText()));
        assertFalse(CDialog.isShowingDialog());
    }

    @Test
    public void unregisteredPhoneIsRegisteredThenTheCardShowsAndRenewsItsQr() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        NativeIDcard first = card(main);
        // With no phone registered, the first card screen starts the registration screen instead.
        assertEquals(AppRequestCancleManage.class.getName(), nextStarted(first).getComponent().getClassName());

        AppRequestCancleManage manage = registrationScreen();
        manage.findViewById(R.id.sendBtn).performClick();
        // Sending without the consent checkbox only shows a dialog asking for it; nothing reaches
        // the server.
        assertEquals(LC.getLocaleStringResource(R.string.request_register_checkbox, manage), dialogText());
        ((CheckBox) manage.findViewById(R.id.sendCheckBox)).setChecked(true);
        manage.findViewById(R.id.sendBtn).performClick();
        // After a checked send, both the server record and the local "UID" preference hold the
        // Android id.
        assertEquals("a1b2c3d4", server.user("almevex", "user01").optString("phoneUid"));
        assertEquals("a1b2c3d4", new SharedPreference().getSharedPreference(manage, "UID"));

        NativeIDcard card = card(main);
        assertEquals("홍길동", text(card, R.id.idcard_name));
        assertEquals("user01", text(card, R.id.idcard_ID));
        // The QR id starts with the user's number followed by "-".
        assertTrue(card.QRId.startsWith("B20260001-"));
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.profileQRImg)).getDrawable()).getBitmap());
        String firstQr = card.QRId;
        // Moves the looper clock five minutes; the card must then show a different QRId, which
        // waitFor polls for.
        advance(300000);
        waitFor(() -> !card.QRId.equals(firstQr));
    }

    @Test
    public void qrTapOpensTheZoomWhichRenewsTheCode() throws Exception {
        ClickerMain main = registeredUserMain();
        NativeIDcard card = card(main);
        card.findViewById(R.id.profileQRImg).performClick();
        Intent zoomIntent = nextStarted(card);
        // The zoom screen receives the card's current code as the "barcodeID" extra.
        assertEquals(card.QRId, zoomIntent.getStringExtra("barcodeID"));
        ImageZoom zoom = launch(ImageZoom.class, zoomIntent);
        ImageView image = zoom.findViewById(R.id.zoomImg);
        Bitmap drawn = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotNull(drawn);
        advance(300000);
        // Compared by identity: a redrawn code installs a new Bitmap object.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != drawn);
    }

    @Test
    public void profilePhotoIsPickedCroppedSavedAndUploaded() throws Exception {
        ClickerMain main = registeredUserMain();
        NativeIDcard card = card(main);
        card.findViewById(R.id.profileImg).performClick();
        // Tapping the photo first requests WRITE_EXTERNAL_STORAGE; the test grants it and calls
        // onRequestPermissionsResult directly with request code 1000 and result 0, which is
        // PERMISSION_GRANTED.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // The first dialog button leads to the album pick, an ACTION_PICK intent.
        clickDialogButton(R.id.sb_dialog_button1);
        Intent album = nextStarted(card);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // leaving the album without a pick crops nothing
        shadowOf(card).receiveResult(album, Activity.RESULT_CANCELED, null);
        // Drains every started intent to show that no crop intent follows the cancelled pick.
        for (Intent next = nextStarted(card); next != null; next = nextStarted(card)) {
            assertNotEquals("com.android.camera.action.CROP", next.getAction());
        }

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The RoboCursor answers a query on the picked URI with one DATA row holding a file path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/photo.jpg"}});
        shadowOf(app.getContentResolver()).setCursor(picked, cursor);
        shadowOf(card).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(card);
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // A 350x350 bitmap returned in the "data" extra acts as the cropped photo; it must be
        // saved under "newProfile" and uploaded under a name starting with "user01_".
        Bitmap photo = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertFalse(new SharedPreference().getSharedPreference(card, "newProfile").isEmpty());
        waitFor(() -> server.user("almevex", "user01").optString("profileImage").startsWith("user01_"));
        String uploaded = server.user("almevex", "user01").optString("profileImage");
        // Fetches the uploaded file from the library's /profileupload/ path to prove it has
        // content.
        try (InputStream in = new URL(server.libraryUrl("almevex") + "/profileupload/" + uploaded).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void registeredPhoneCancelsItsRegistration() throws Exception {
        ClickerMain main = registeredUserMain();
        AppRequestCancleManage manage = registrationScreen();
        manage.findViewById(R.id.cancleBtn).performClick();
        // Cancelling clears phoneUid on the server first; the local UID and the following screen
        // arrive later, so both conditions are polled together.
        waitFor(() -> server.user("almevex", "user01").optString("phoneUid").isEmpty());
        waitFor(() -> "".equals(new SharedPreference().getSharedPreference(manage, "UID")) && shadowOf(manage).peekNextStartedActivity() != null);
        // After cancelling, the registration screen goes back to ClickerMain.
        assertEquals(ClickerMain.class.getName(), nextStarted(manage).getComponent().getClassName());
    }

    @Test
    public void koreanUserGetsKoreanAnswersFromRegistration() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        // With "lancode" set to "ko" and a phoneUid that belongs to another phone, cancelling must
        // show the server's Korean message and leave the server record unchanged.
        new SharedPreference().putSharedPreference(app, "lancode", "ko");
        server.user("almevex", "user01").put("phoneUid", "other-phone");
        AppRequestCancleManage manage = registrationScreen();
        manage.findViewById(R.id.cancleBtn).performClick();
        waitFor(() -> "이 기기로 등록된 정보가 없습니다.".equals(dialogText()));
        assertNotEquals("", server.user("almevex", "user01").optString("phoneUid"));
    }

    @Test
    public void libraryWithoutTheCardSaysSo() throws Exception {
        ClickerMain main = loggedInMain("sample", "샘플 시립도서관", "citizen", "citypw");
        LC.ReadIdcardConfig(main);
        // The toast appears only after a request, so a partial match is polled first and then the
        // full text is checked: the library title followed by a fixed sentence.
        waitFor(() -> toastText() != null && toastText().contains("기능을 사용하지 않습니다."));
        assertEquals("샘플 시립도서관은(는) 모바일 회원증기능을 사용하지 않습니다.", toastText());
    }

    @Test
    public void otherLibrariesCardScreensShowTheAccount() throws Exception {
        ClickerMain bulMain = loggedInMain("bul", "예시 불교도서관", "monk", "monkpw");
        LC.ReadIdcardConfig(bulMain);
        // ReadIdcardConfig starts the card screen after a request, so the test polls with peek,
        // which leaves the intent in place for nextStarted.
        waitFor(() -> shadowOf(bulMain).peekNextStartedActivity() != null);
        NativeIDcard_Bul bul = launch(NativeIDcard_Bul.class, nextStarted(bulMain));
        waitFor(() -> text(bul, R.id.userInfoText).startsWith("박정진(monk)"));
        // Each library's QR id starts with that account's number prefix.
        assertTrue(bul.QRId.startsWith("M0001-"));
        // Logging out before the next login keeps the two accounts apart.
        bulMain.findViewById(R.id.logoutBtnFrame).performClick();

        ClickerMain kitMain = loggedInMain("kit", "예시 공대도서관", "engineer", "engpw");
        LC.ReadIdcardConfig(kitMain);
        waitFor(() -> shadowOf(kitMain).peekNextStartedActivity() != null);
        NativeIDcard_Kit kit = launch(NativeIDcard_Kit.class, nextStarted(kitMain));
        waitFor(() -> "최공학".equals(text(kit, R.id.idcard_name)));
        assertTrue(kit.QRId.startsWith("K0001-"));
    }

    @Test
    public void graduatedKitUserIsRefusedAndALockedPhotoCannotBeChanged() throws Exception {
        ClickerMain kitMain = loggedInMain("kit", "예시 공대도서관", "graduate", "gradpw");
        LC.ReadIdcardConfig(kitMain);
        waitFor(() -> shadowOf(kitMain).peekNextStartedActivity() != null);
        NativeIDcard_Kit kit = launch(NativeIDcard_Kit.class, nextStarted(kitMain));
        // A graduated account gets a refusal dialog, the whole card layout is hidden, and the
        // first button closes the screen.
        waitFor(() -> "해당 이용자는 졸업 상태이므로모바일 학생증를 이용할 수 없습니다.".equals(dialogText()));
        assertEquals(android.view.View.GONE, kit.findViewById(R.id.allLayout).getVisibility());
        clickDialogButton(R.id.sb_dialog_button1);
        assertTrue(kit.isFinishing());
        kitMain.findViewById(R.id.logoutBtnFrame).performClick();

        NativeIDcard card = card(loggedInMain("almevex", "알메벡스 중앙도서관", "user03", "pass03"));
        assertEquals("이사진", text(card, R.id.idcard_name));
        // user03's photo is locked: the camera button is gone, and tapping the photo requests no
        // permission.
        assertEquals(android.view.View.GONE, card.findViewById(R.id.cameraBtn).getVisibility());
        card.findViewById(R.id.profileImg).performClick();
        assertEquals(null, shadowOf(card).getLastRequestedPermission());
    }

    /** Closes the screens, lets the renewal time pass, and checks that the server was not asked again. */
    private void closedScreensAskNoMore(ActivityController<?>... screens) throws Exception {
        // Each screen is paused, stopped and destroyed in that order, as when a user closes it.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        int asked = server.cardRequests();
        // Ten minutes is two 300000 ms renewal periods; the 500 ms real sleep gives background
        // requests time to reach the server before the count is compared.
        advance(600000);
        Thread.sleep(500);
        idle();
        assertEquals(asked, server.cardRequests());
    }

    @Test
    public void closedCardScreensStopRenewingTheQr() throws Exception {
        ClickerMain main = registeredUserMain();
        // The screen is built directly with the extras the menu would pass, so its controller can
        // later be destroyed.
        ActivityController<NativeIDcard> card = Robolectric.buildActivity(NativeIDcard.class,
                new Intent(app, NativeIDcard.class).putExtra("idcardType", "type1").putExtra("customtitle", "모바일 이용증")).setup();
        waitFor(() -> card.get().QRId.length() > 0);
        ActivityController<ImageZoom> zoom = Robolectric.buildActivity(ImageZoom.class,
                new Intent(app, ImageZoom.class).putExtra("barcodeID", card.get().QRId).putExtra("idcardTYPE", "type1")).setup();
        // The zoom is closed before the card that opened it.
        closedScreensAskNoMore(zoom, card);
        main.findViewById(R.id.logoutBtnFrame).performClick();

        main = loggedInMain("kit", "예시 공대도서관", "engineer", "engpw");
        ActivityController<NativeIDcard_Kit> kit = Robolectric.buildActivity(NativeIDcard_Kit.class,
                new Intent(app, NativeIDcard_Kit.class).putExtra("idcardType", "type1").putExtra("customtitle", "모바일 학생증")).setup();
        waitFor(() -> kit.get().QRId.length() > 0);
        closedScreensAskNoMore(kit);
        main.findViewById(R.id.logoutBtnFrame).performClick();

        loggedInMain("bul", "예시 불교도서관", "monk", "monkpw");
        ActivityController<NativeIDcard_Bul> bul = Robolectric.buildActivity(NativeIDcard_Bul.class,
                new Intent(app, NativeIDcard_Bul.class).putExtra("customtitle", "스마트 열람증")).setup();
        waitFor(() -> bul.get().QRId.length() > 0);
        bul.get().findViewById(R.id.reloadBtnFrame).performClick();
        // Waits for the reload's dialog to close so that no request is still in flight when
        // counting starts.
        waitFor(() -> !CDialog.isShowingDialog());
        closedScreensAskNoMore(bul);
    }

    @Test
    public void cardScreensOnFailuresAndTheirLibrarysRules() throws Exception {
        useLibrary("ulsan", "예시 울산도서관");
        // Under the "ulsan" library, NativeIDcard and NativeIDcard_Kit both use a reloadTime of
        // 5000, checked without logging in.
        assertEquals(5000, launch(NativeIDcard.class).reloadTime);
        assertEquals(5000, launch(NativeIDcard_Kit.class).reloadTime);

        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        app.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE).edit().putString("clickerurl", server.libraryUrl("closed")).commit();
        NativeIDcard card = launch(NativeIDcard.class, new Intent(app, NativeIDcard.class).putExtra("idcardType", "type1"));
        // With clickerurl pointing at the "closed" library, the card shows the network error
        // dialog.
        waitFor(() -> LC.getLocaleStringResource(R.string.request_network_conn, card).equals(dialogText()));
        main.findViewById(R.id.logoutBtnFrame).performClick();

        // the logged-in user named by the caller is not logged in again; a refused account closes the card once
        loggedInMain("bul", "예시 불교도서관", "monk", "monkpw");
        new SharedPreference().putSharedPreference(app, "onlyOne", "yes");
        launch(NativeIDcard_Bul.class, new Intent(app, NativeIDcard_Bul.class).putExtra("id", "monk").putExtra("pw", "monkpw"));
        assertEquals("yes", new SharedPreference().getSharedPreference(app, "onlyOne"));
        // After the server password changes, the stored login is refused: the no_user_info dialog
        // shows and no other screen is started.
        server.user("bul", "monk").put("password", "changed");
        NativeIDcard_Bul bul = launch(NativeIDcard_Bul.class, new Intent(app, NativeIDcard_Bul.class).putExtra("customtitle", "스마트 열람증"));
        waitFor(() -> LC.getLocaleStringResource(R.string.no_user_info, bul).equals(dialogText()));
        assertEquals(null, nextStarted(bul));
    }

    @Test
    public void cardScreenIsChosenByLibrary() throws Exception {
        // ClickerLanguage serves only as a host activity whose started intents can be read.
        Activity act = launch(ClickerLanguage.class);
        useLibrary("bul", "예시 불교도서관");
        // GoIdCard picks the screen from the stored library: "bul" leads to NativeIDcard_Bul,
        // "kit" to NativeIDcard_Kit, and "unist" to NativeIDcard.
        LC.GoIdCard(act, true, "false", "", "카드", "type1");
        assertEquals(NativeIDcard_Bul.class.getName(), nextStarted(act).getComponent().getClassName());
        useLibrary("kit", "예시 공대도서관");
        LC.GoIdCard(act, true, "false", "", "카드", "type1");
        assertEquals(NativeIDcard_Kit.class.getName(), nextStarted(act).getComponent().getClassName());
        useLibrary("unist", "예시 과기원도서관");
        LC.GoIdCard(act, true, "false", "", "카드", "type1");
        assertEquals(NativeIDcard.class.getName(), nextStarted(act).getComponent().getClassName());
        // Passing false instead sends the reading-idcard search point.
        LC.GoIdCard(act, false, "false", "", "카드", "type1");
        assertEquals(LC.ClickerTypeReadingIdcard, nextStarted(act).getStringExtra("searchpoint"));
        // With "true" and a package name, GoIdCard opens that package's market details URI.
        LC.GoIdCard(act, true, "true", "kr.example.card", "카드", "type1");
        assertEquals("market://details?id=kr.example.card", nextStarted(act).getDataString());
    }
}
