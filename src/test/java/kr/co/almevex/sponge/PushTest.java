/*
 * Robolectric tests for push handling: switching the push setting from the main screen, turning an
 * incoming Firebase messaging intent into a posted notification, and the message-box list screen.
 * The toggle test checks two things after each confirmation dialog: the fake server's stored token
 * for the user, and the saved "push" preference. receive() is the shared helper for the
 * notification tests. It builds the messaging service straight from an intent and returns the
 * first notification that the shadow NotificationManager recorded. The message-box tests log in
 * first so that the list request has an account to ask for.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push token and notifications, the message box. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    @Test
    public void pushSettingSendsTheTokenAndCancelClearsIt() {
        // The push toggle needs a signed-in user, and the server record for almevex/user01 is
        // where the uploaded token is checked.
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        main.findViewById(R.id.pushSettingLayout).performClick();
        assertEquals("PUSH 서비스가 설정되었습니다.", dialogText());
        clickDialogButton(R.id.sb_dialog_button1);
        // The token reaches the server asynchronously, so the test waits for a non-empty token
        // instead of asserting at once.
        waitFor(() -> !server.user("almevex", "user01").optString("pushToken").isEmpty());
        assertEquals("true", new SharedPreference().getSharedPreference(main, "push"));

        // A second click on the same layout switches push off, and the server's token must become
        // empty again.
        main.findViewById(R.id.pushSettingLayout).performClick();
        assertEquals("PUSH 서비스가 해제되었습니다.", dialogText());
        clickDialogButton(R.id.sb_dialog_button1);
        waitFor(() -> server.user("almevex", "user01").optString("pushToken").isEmpty());
        assertEquals("false", new SharedPreference().getSharedPreference(main, "push"));
    }

    /** The push service starts the app's messaging service with the message, as it does on a phone. */
    private Notification receive(Bundle bundle) {
        // The action and package match how the system delivers a message to the app's own service,
        // and the bundle's extras become the message. startCommand(0, 1) passes no flags and start
        // id 1.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(bundle);
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; if the service posted none, the empty list
        // throws and the test fails there.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void incomingMessageBecomesANotificationThatOpensMain() {
        Bundle bundle = new Bundle();
        // Keys with the gcm.notification. prefix make this a notification message, so the title
        // and body are read from its notification part.
        bundle.putString("gcm.notification.title", "좌석 반납 안내");
        bundle.putString("gcm.notification.body", "30분 남았습니다.");
        Notification notification = receive(bundle);
        assertEquals("좌석 반납 안내", shadowOf(notification).getContentTitle().toString());
        assertEquals("30분 남았습니다.", shadowOf(notification).getContentText().toString());
        // The content intent's saved target shows that tapping the notification opens ClickerMain.
        assertEquals(ClickerMain.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageTakesTitleAndBodyFromItsData() {
        Bundle bundle = new Bundle();
        // Plain title and body keys without the prefix make a data-only message, and the
        // notification must still show them.
        bundle.putString("title", "휴관 안내");
        bundle.putString("body", "12월 25일은 휴관합니다.");
        Notification notification = receive(bundle);
        assertEquals("휴관 안내", shadowOf(notification).getContentTitle().toString());
        assertEquals("12월 25일은 휴관합니다.", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void messageBoxListsTheUsersMessages() {
        loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        MyPushList box = launch(MyPushList.class);
        ListView list = box.findViewById(android.R.id.list);
        // The adapter is set only after the list arrives, so the test waits before counting rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-01 09:00", text(first, R.id.text_pushDate));
        assertEquals("좌석 반납 안내", text(first, R.id.text_pushtitle));
    }

    @Test
    public void messageBoxWithoutNetworkOrListSaysSo() {
        loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved first so that the second half can restore it. With no
        // network, the screen shows the connection dialog and finishes once its button is pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyPushList offline = launch(MyPushList.class);
        assertEquals(LC.getLocaleStringResource(R.string.request_network_conn, offline), dialogText());
        clickDialogButton(R.id.sb_dialog_button1);
        assertEquals(true, offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the list request fails and the
        // no-message-list dialog appears instead.
        server.stop();
        launch(MyPushList.class);
        waitFor(() -> LC.getLocaleStringResource(R.string.no_msg_list, app).equals(dialogText()));
    }
}
