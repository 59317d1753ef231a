/*
 * Robolectric base class for the app's tests. Before each test it starts a SeatServer, points the
 * application's library-list URL at it, empties ClickerMain.actList and gives the emulated phone
 * an Android id plus NFC and Bluetooth LE features; after each test it stops the server. Helpers
 * build state in the order a test needs: useLibrary stores the library choice, launch builds and
 * resumes an activity, and logIn runs the app's Login and then polls with waitFor until a user id
 * is stored. The other helpers read dialogs, toasts, views and started intents through Robolectric
 * shadows.
 */
package kr.co.almevex.sponge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import seatserver.SeatServer;

/** Starts the seat-server stand-in for each test and points the app at it. */
public abstract class AppTestBase {
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server and no
     * server state carries over.
     */
    protected SeatServer server;
    protected AlmevexGlobal app;
    /**
     * Used to read stored user fields and localized strings in the same way the app does.
     */
    protected LCCommon LC = new LCCommon();

    @Before
    public void startServer() throws Exception {
        server = SeatServer.start();
        app = (AlmevexGlobal) RuntimeEnvironment.getApplication();
        app.g_clicker_librarysevice_user_list = server.libraryListUrl();
        // actList is static, so its entries can outlive one test in the same JVM; clearing it
        // gives every test an empty list.
        ClickerMain.actList.clear();
        // the phone has an Android id, NFC and Bluetooth LE
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The library chosen and the first-run screens done, as after an earlier start of the app. */
    protected void useLibrary(String id, String title) {
        // Stores the library id, its URL on the server and its title in the "ClickerUser" file;
        // commit() writes synchronously, so an activity launched right after reads these values.
        app.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE).edit().putString("id", id)
                .putString("clickerurl", server.libraryUrl(id)).putString("clickerlibrarytitle", title).commit();
        // These two keys go through the app's SharedPreference helper rather than the
        // "ClickerUser" file written above.
        new SharedPreference().putSharedPreference(app, "firstExe", "ok");
        new SharedPreference().putSharedPreference(app, "helpCheck", "close");
    }

    /** The main screen of a library with this user logged in. */
    protected ClickerMain loggedInMain(String library, String title, String id, String pw) {
        // useLibrary runs first so the preferences are in place before setup() creates and resumes
        // the activity.
        useLibrary(library, title);
        ClickerMain main = launch(ClickerMain.class);
        logIn(main, id, pw);
        return main;
    }

    /** Logs in through the app's own Login, as the main screen does. */
    protected void logIn(Activity act, String id, String pw) {
        new Login().UserLogin(act, id, pw, "library", "pushno", "false");
        // Login completes in the background, so this polls until LCCommon reports a non-empty
        // "userid"; if none appears within waitFor's ten seconds, the test fails with an
        // AssertionError.
        waitFor(() -> !LC.GetUserRead(act, "userid").equals(""));
    }

    /** The phone joins a Wi-Fi network with this SSID, address and access point. */
    protected void connectWifi(String ssid, String ip, String bssid) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected Wi-Fi info is registered both as the TYPE_WIFI entry and as the
        // active network, so code asking either way sees a connected Wi-Fi link.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // A literal IP is parsed without a lookup; a host name would be resolved and could throw
        // UnknownHostException, which this method declares.
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() runs create, start, post-create, resume and visible; idle() then runs whatever
        // those callbacks posted to the main looper before the activity is returned.
        controller.setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        // The default intent names only the activity class and carries no extras.
        return launch(cls, new Intent(app, cls));
    }

    protected static void idle() {
        // Runs only the tasks due at the current paused clock; advance instead moves the clock
        // forward and runs the tasks that fall due, which is how tests fire timers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Example: advance(300000) moves the looper clock five minutes, and a task posted with a
        // 300000 ms delay runs during this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background tasks reach the stand-in). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses real wall-clock time rather than the paused looper clock, because
        // background threads progress in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first drains the main looper so callbacks posted by background work can
            // run, then checks; a condition that holds on the third round returns after about 40
            // ms of sleep.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent nextStarted(Activity act) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started intents and return null once none remain.
        return shadowOf(act).getNextStartedActivity();
    }

    /** The title of the NewClickerDialog shown last, or null. */
    protected static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog still counts as the latest one, so isShowing is checked to return
        // null instead of stale text.
        if (dialog == null || !dialog.isShowing()) return null;
        // Only dialogs whose layout has sb_dialog_title_text yield text; any other dialog gives
        // null.
        TextView title = dialog.findViewById(R.id.sb_dialog_title_text);
        return title == null ? null : title.getText().toString();
    }

    protected static void clickDialogButton(int id) {
        // Expects a shown dialog that contains this button; idle() then runs what the click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The text of the app's own toast (LC.clickerToast) shown last. */
    protected static String toastText() {
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        // Expects a toast built with a custom view that contains R.id.strtoast.
        return ((TextView) view.findViewById(R.id.strtoast)).getText().toString();
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    protected static String loadedUrl(Activity web) {
        // Returns the last URL passed to the shadowed WebView's loadUrl; no page is actually
        // loaded.
        return shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
