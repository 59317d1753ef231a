/*
 * Drives one full start of the app under Robolectric, outside a test runner. main runs the single
 * @Test method through JUnitCore, prints any failure traces and exits with status 0 or 1. run
 * starts a local SeatServer and points the app's library-list address at it before any screen
 * opens. It then builds each screen from the intent the previous one started, read with
 * shadowOf(...).getNextStartedActivity(), and idles the main looper after every step. waitFor
 * polls for content that arrives asynchronously. show records each step's visible texts and a PNG.
 */
package kr.co.almevex.sponge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import seatserver.SeatServer;

/**
 * Starts the app with Robolectric as its host: the seat-server stand-in, then ClickerStartBg,
 * followed through the splash, the help pages, the first-run permission, the library choice,
 * ClickerMain and a login. Prints what each screen shows and saves a PNG of it in target/screens.
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=kr.co.almevex.sponge.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // This is set before runClasses so that the Robolectric runner it creates sees it; false
        // stops Robolectric from using preinstrumented Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The JVM ends with 0 on success and 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SeatServer server = SeatServer.start();
        AlmevexGlobal app = (AlmevexGlobal) RuntimeEnvironment.getApplication();
        // This must happen before the first launch so that the library list the app fetches later
        // comes from the server's seed data.
        app.g_clicker_librarysevice_user_list = server.libraryListUrl();

        // With a null intent, launch builds an explicit intent for the class.
        Activity splash = launch(ClickerStartBg.class, null);
        show(splash, "splash");
        // Moving the paused main looper 3000 ms lets the splash's delayed hand-off run; next is
        // then HelpActivity's intent.
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();

        HelpActivity help = (HelpActivity) launch(HelpActivity.class, next);
        ViewPager pager = help.findViewById(R.id.pager);
        // Writes one capture per page, named help1, help2 and so on (1-based).
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle(0);
            show(help, "help" + (page + 1));
        }
        help.findViewById(R.id.btnCloseBtn).performClick();

        ClickerMain main = (ClickerMain) launch(ClickerMain.class, shadowOf(help).getNextStartedActivity());
        // The permission popup is the activity that ClickerMain starts first.
        Activity permission = launch(FirstPermissionPopup.class, shadowOf(main).getNextStartedActivity());
        show(permission, "permission");
        // The permission is granted on the application shadow before OK is clicked, so permission
        // checks made after the click report it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.okTextview)).performClick();
        // Each screen is built on its own, so main is never paused or resumed by them. Calling
        // onResume by hand makes it run its resume logic again after each step.
        main.onResume();

        Activity libraries = launch(ClickerLibraryUsers.class, shadowOf(main).getNextStartedActivity());
        ListView list = libraries.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test polls until at least one row exists before
        // capturing or clicking.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        show(libraries, "libraries");
        // getView with a null convertView builds a fresh row for item 0, and clicking it picks the
        // first library in the list.
        list.getAdapter().getView(0, null, list).performClick();
        main.onResume();
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.clickerRecycleView)).getAdapter() != null);
        show(main, "main");

        ((EditText) main.findViewById(R.id.edit_id)).setText("user01");
        ((EditText) main.findViewById(R.id.edit_pw)).setText("pass01");
        main.findViewById(R.id.loginBtn).performClick();
        // Login shows a dialog, and the test waits until it has sb_dialog_button2, which is
        // clicked two lines below.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sb_dialog_button2) != null);
        show(main, "push-question");
        ShadowDialog.getLatestDialog().findViewById(R.id.sb_dialog_button2).performClick();
        main.onResume();
        // The seat layout becoming visible is taken as the sign that login has finished.
        waitFor(() -> main.findViewById(R.id.linearlayoutseat).getVisibility() == View.VISIBLE);
        show(main, "main-logged-in");
        // This is reached only when every step above succeeded.
        server.stop();
    }

    private static Activity launch(Class<? extends Activity> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        Activity act = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
        idle(0);
        return act;
    }

    private static void idle(long millis) {
        // idleFor runs main-looper tasks due within the window and advances the paused clock; with
        // 0 it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep each, about 10 s of wall time. On timeout it
        // returns without error and the caller goes on with whatever state there is.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(20);
        }
    }

    /** Prints the visible texts of the screen (and of a dialog over it) and saves it as a PNG. */
    private static void show(Activity act, String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so the dialog's root is
        // used only while it is still showing.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : act.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(act.getWindow().getDecorView(), texts);
        // The activity's texts always come first; the dialog's texts follow " | dialog:" only when
        // a showing dialog was found.
        if (root != act.getWindow().getDecorView()) collect(root, texts.append(" | dialog:"));
        System.out.println("[" + name + "] " + act.getClass().getSimpleName() + ":" + texts);

        View view = act.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a window not yet laid out reports;
        // Math.max keeps both at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Only the activity's window is drawn, so a dialog over it appears in the printed texts
        // but not in the PNG.
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The same name overwrites the PNG from an earlier run.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their texts are collected too, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
