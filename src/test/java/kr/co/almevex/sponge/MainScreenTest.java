/*
 * Robolectric tests for ClickerMain. They cover login through the form and the push question,
 * logout clearing both the preferences and the LoginDBAdapter database, input checks, the menu
 * grid built from the library configuration, the screen each menu key opens, cell reuse in
 * GridAdapter and ImageAdapter, and the held-seat panel with extension. openMain waits until the
 * RecyclerView has an adapter before a test drives the screen by clicks or MenuClick and reads
 * started intents with nextStarted.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in and out, the menu, the user's seat. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private ClickerMain openMain() {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ClickerMain main = launch(ClickerMain.class);
        // The grid's adapter is set only after the library configuration arrives, so its presence
        // means the menu is ready.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.clickerRecycleView)).getAdapter() != null);
        return main;
    }

    private void typeLogin(ClickerMain main, String id, String pw) {
        ((EditText) main.findViewById(R.id.edit_id)).setText(id);
        ((EditText) main.findViewById(R.id.edit_pw)).setText(pw);
        // Sets both fields and then clicks, the same path a user takes.
        main.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void logInAsksForPushThenLogOutClearsBothStores() throws Exception {
        ClickerMain main = openMain();
        typeLogin(main, "user01", "pass01");
        waitFor(() -> dialogText() != null);
        // A successful login asks about push; choosing the second button stores push as "false".
        assertEquals(LC.getLocaleStringResource(R.string.push_setting_msg, main), dialogText());
        assertEquals("홍길동", LC.GetUserRead(main, "username"));
        // Login also writes the user to the LoginDBAdapter database under l_user_id.
        assertEquals("user01", new LoginDBAdapter(main).SelectLoginData("l_user_id"));

        clickDialogButton(R.id.sb_dialog_button2);
        assertEquals("false", new SharedPreference().getSharedPreference(main, "push"));
        // onResume is called directly so the screen reloads the user's seat after login.
        main.onResume();
        waitFor(() -> main.findViewById(R.id.linearlayoutseat).getVisibility() == View.VISIBLE);
        assertEquals("홍길동", text(main, R.id.loginText));

        main.findViewById(R.id.logoutBtnFrame).performClick();
        assertEquals("", LC.GetUserRead(main, "userid"));
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
        // Logout empties both stores and shows the login form again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreAskedFor() throws Exception {
        ClickerMain main = openMain();
        typeLogin(main, "", "pass01");
        // Checked without waitFor: an empty field shows its dialog synchronously on the click.
        assertEquals(LC.getLocaleStringResource(R.string.request_input_id, main), dialogText());
        typeLogin(main, "user01", "");
        assertEquals(LC.getLocaleStringResource(R.string.request_input_pw, main), dialogText());

        typeLogin(main, "user01", "wrong");
        // A wrong password shows the server's message, and no user id is stored.
        waitFor(() -> dialogText() != null && dialogText().startsWith("아이디 또는 비밀번호가"));
        assertEquals("", LC.GetUserRead(main, "userid"));
    }

    @Test
    public void menuIsBuiltFromTheLibraryConfiguration() throws Exception {
        ClickerMain main = openMain();
        RecyclerView grid = main.findViewById(R.id.clickerRecycleView);
        // The library configuration yields 29 menu entries.
        assertEquals(29, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only laid-out positions, so the grid is measured
        // and laid out at 800x800 first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        assertEquals("좌석배치도", ((android.widget.TextView) holder.itemView.findViewById(R.id.grid_item_title)).getText().toString());
        holder.itemView.findViewById(R.id.grid_item_image).performClick();
        assertEquals(ClickerRooms.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        ClickerMain main = openMain();
        // Each row gives a menu key, the activity it must start, and the expected "searchpoint"
        // extra, or null where none is checked.
        String[][] routes = {
                {"seat_true", ClickerRooms.class.getName(), LC.ClickerTypeReadingRoom},
                {"media_true", ClickerWebView.class.getName(), LC.ClickerTypeMediaRoom},
                {"locker_true", ClickerWebView.class.getName(), LC.ClickerTypeLockerRoom},
                {"faq_true", ClickerWebView.class.getName(), LC.ClickerTypeFAQ},
                {"timetable_true", ClickerWebView.class.getName(), LC.ClickerTypeTimeTable},
                {"practiceroom_true", ClickerSpaceList.class.getName(), null},
                {"nfc_true", ClickerNFCRead.class.getName(), null},
                {"qrcode_true", ScanQR.class.getName(), null},
                {"mobile_money_true", Mobile_KCP.class.getName(), null},
                {"push_true", MyPushList.class.getName(), null},
                {"ebook_true", LibraryAppList.class.getName(), null},
                {"app_singin_true", AppRequestCancleManage.class.getName(), null}};
        for (String[] route : routes) {
            main.MenuClick(route[0], "제목");
            Intent started = nextStarted(main);
            // The menu key is the assertion message, so a failure names its row.
            assertEquals(route[0], route[1], started.getComponent().getClassName());
            if (route[2] != null) assertEquals(route[0], route[2], started.getStringExtra("searchpoint"));
        }
        main.MenuClick("homepage_true", "홈페이지");
        assertEquals("http://library.almevex.example/", nextStarted(main).getDataString());
        main.MenuClick("idcard_true", "모바일 이용증");
        // The ID card screen starts only after background work, so it is polled with peek.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NativeIDcard.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void reusedMenuCellsShowTheirOwnEntry() {
        Activity act = launch(ClickerLanguage.class);
        // The third array holds badges: "3" shows the badge and "" hides it; binding the same
        // holder twice proves the second bind clears the first bind's badge.
        GridAdapter grid = new GridAdapter(act, new String[]{"schedule_true", "seat_true"}, new String[]{"일정", "좌석배치도"}, new String[]{"3", ""});
        GridAdapter.ViewHolder holder = grid.onCreateViewHolder(new FrameLayout(act), 0);
        grid.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.iconBadge.getVisibility());
        grid.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.iconBadge.getVisibility());

        // With enterRow naming nfc_true, position 0 shows nfc_true while position 1 still shows
        // media_true, and a cell reused as convertView takes its new position's key.
        new SharedPreference().putSharedPreference(act, "enterRow", "nfc_true");
        String[] keys = {"seat_true", "media_true", "locker_true", "faq_true", "nfc_true"};
        ImageAdapter cells = new ImageAdapter(act, keys, new String[]{"좌석배치도", "미디어", "사물함", "FAQ", "NFC"}, new String[5]);
        View first = cells.getView(0, null, new FrameLayout(act));
        assertEquals("nfc_true", text(first, R.id.grid_item_title_gone));
        assertEquals("NFC", text(first, R.id.grid_item_title));
        View reused = cells.getView(1, first, new FrameLayout(act));
        assertEquals("media_true", text(reused, R.id.grid_item_title_gone));
    }

    @Test
    public void heldSeatIsShownAndExtended() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        main.onResume();
        waitFor(() -> main.findViewById(R.id.linearlayoutseat).getVisibility() == View.VISIBLE);
        // The server's held seat for this user appears as room and seat number.
        assertEquals("제1열람실 1번", text(main, R.id.txtseatname));

        main.findViewById(R.id.seatBtn).performClick();
        Intent detail = nextStarted(main);
        assertEquals(ClickerWebView.class.getName(), detail.getComponent().getClassName());
        // The seat button opens ClickerWebView with the seat id "R1-1".
        assertEquals("R1-1", detail.getStringExtra("id"));

        main.findViewById(R.id.seatExtend).performClick();
        waitFor(() -> "연장되었습니다.".equals(dialogText()));
        // An extension reaches the server, whose record counts one extension.
        assertEquals(1, server.user("almevex", "user01").optInt("extended"));
    }

    @Test
    public void seatInABeaconRoomGoesThroughTheBeaconScan() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user02", "pass02");
        main.onResume();
        waitFor(() -> main.findViewById(R.id.linearlayoutseat).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.seatExtend).performClick();
        Intent extend = nextStarted(main);
        // For this user's seat, extending starts SeatListBleScan with the SeatExtend search point
        // instead of extending at once.
        assertEquals(SeatListBleScan.class.getName(), extend.getComponent().getClassName());
        assertEquals(LC.ClickerTypeSeatExtend, extend.getStringExtra("searchpoint"));
    }
}
