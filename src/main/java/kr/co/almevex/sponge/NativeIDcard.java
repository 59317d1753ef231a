/*
 * Shows a user's library ID card and keeps its QR code current. At start it may log in from a deep
 * link or external extras, then picks a layout by card type and library code. It fetches the
 * account record in ReadIDcardData_AsyncTask, which runs under a 10-second watchdog, and fills the
 * name, ID, department, a QR code or Code 39 barcode, a logo and a profile photo. For cards other
 * than type6, the updateQR runnable then re-fetches through ReCallQRcode every reloadTime ms until
 * home, back or onDestroy removes it. Tapping the photo leads through a permission check, an album
 * pick and a crop to saveBitmap and a worker-thread doFileUpload.
 */
package kr.co.almevex.sponge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cancel, reload, home, profile photo and QR views, and onClick
 * tells them apart by view id.
 */
public class NativeIDcard extends Activity implements View.OnClickListener{

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; both an album pick
     * and a camera shot lead to a crop, whose result comes back as CROP_FROM_CAMERA.
     */
    private static final int PICK_FROM_CAMERA = 2;
    private static final int PICK_FROM_ALBUM = 3;
    private static final int CROP_FROM_CAMERA = 4;

    LinearLayout allLayout;
    ImageView profileImg;
    ImageView qrImg;
    TextView title;
    TextView topTitle;

    /**
     * Image URI shared across the photo steps: set by doTakePhotoAction or by the album result,
     * handed to the crop intent, and deleted as a file path after the crop result.
     */
    private Uri mImageCaptureUri;
    private Bitmap photo;
    /**
     * Both are set by saveBitmap: imagePath is the PNG posted by doFileUpload and deleted after a
     * non-empty server reply, and newLocalImagePath is the kept copy recorded under the newProfile
     * preference.
     */
    private File imagePath;
    private File newLocalImagePath;

    /**
     * ShowAlert holds the network-error dialog so its button handler can cancel it; profileAlert
     * holds the photo-source dialog, shown either at once or after the storage permission is
     * granted.
     */
    NewClickerDialog ShowAlert;
    NewClickerDialog profileAlert;

    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();

    /**
     * Main-thread handler that carries the repeating updateQR callback; posting and removing must
     * use this same instance, or removeCallbacks would not find the callback.
     */
    private Handler mHandler = new Handler();

    /**
     * QRId holds the payload of the code now drawn and is passed to ImageZoom on tap; idcardTYPE
     * picks the layout and barcode kind and idcardTitle the top title, and SchemeCheck and the
     * launch extras may override both defaults.
     */
    String QRId = "";
    String idcardTYPE = "type1";
    String idcardTitle = "스마트 열람증";
    String clickerUserID = "";
    String clickerUserPW = "";
    String LibraryCode = "";
    /**
     * Refresh interval in milliseconds, fixed in onCreate before any refresh is scheduled.
     */
    int reloadTime = 0;

    /**
     * schemeCall is true when the screen is launched from a data URI or external extras, which
     * makes the home button open the main screen instead of only finishing; bitmapFlag is set to 1
     * once a refreshed record arrives.
     */
    boolean schemeCall = false;
    int bitmapFlag = 0;

    /**
     * A second SharedPreference helper, used by SchemeCheck; prefs serves the rest of the class.
     */
    SharedPreference share = new SharedPreference();
    // <!------------ DEFINE FINALS & MEMBER VARIABLES --------------!>
    private static final int BLACK = 0xff000000;
    /**
     * Opaque ARGB white for unset modules; BLACK above marks set modules when encodeAsBitmap turns
     * a BitMatrix into pixels.
     */
    private static final int WHITE = 0xFFFFFFFF;

    // <!------------- AUTO-UPDATE RUNNABLE AS ANONYMOUS CLASS ------------!>
	// USE THE RUNNABLE_INTERFACE FOR ANONYMOUS
	private Runnable updateQR = new Runnable()
	{
		// Each run fetches a fresh record and re-posts itself, so the refresh repeats every
		// reloadTime ms until removeCallbacks is called from the home button, the back key or
		// onDestroy.
		@Override
		public void run()
		{
            ReCallQRcode();
            // Re-posting right after the request starts keeps one callback queued; the next
            // request goes out whether or not the previous one has answered.
            mHandler.postDelayed(updateQR, reloadTime);
		}
	};

    /**
     * Order matters here: the stored credentials are read before SchemeCheck, which compares
     * against them and may replace them, and the library code is read after it, since SchemeCheck
     * may save a new library; the fetch starts last, once every view is bound.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Lifts StrictMode thread checks for the main thread, so disk and network calls made there
        // are not reported or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A global interval above zero is in seconds, e.g. 30 becomes 30000 ms; zero means no
        // global setting, which leaves 5000 ms for one library code and 300000 ms (five minutes)
        // for the rest, judged by the library stored before SchemeCheck runs.
        if (((AlmevexGlobal)this.getApplication()).GLOBAL_IDCARD_RELOAD_TIME == 0){
            if (LC.GetClickerUserRead(this,"id").equals("ulsan")){
                reloadTime = 5000;
            }else {
                reloadTime = 300000;
            }
        }else{
            reloadTime = (((AlmevexGlobal)this.getApplication()).GLOBAL_IDCARD_RELOAD_TIME*1000);
        }

        clickerUserID = LC.GetUserRead(this, "userid");
        clickerUserPW = LC.GetUserRead(this, "userpassword");

        // Runs before the extras below are read, so in-app idcardType and customtitle extras win
        // over any type or title it sets.
        SchemeCheck();

        Intent intent = getIntent();
        if(intent != null){
            if(intent.getStringExtra("idcardType")!=null){
                idcardTYPE = intent.getStringExtra("idcardType");
            }
            if(intent.getStringExtra("customtitle")!=null) {
                idcardTitle = intent.getStringExtra("customtitle");
            }
        }

        // Read after SchemeCheck, so a library saved from a deep link is the one that drives the
        // layout and feature choices below.
        LibraryCode = LC.GetClickerUserRead(this,"id");

        // Lets content draw behind the system bars; the insets listener below adds padding back so
        // the views stay clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // One library code always gets its own layout whatever the type; otherwise idcardTYPE
        // picks among type1 to type6, with a library-specific variant for type1. Any other type
        // value sets no content view, so the findViewById calls below find nothing.
        if (LibraryCode.equals("wonkwang")){
            setContentView(R.layout.native_idcard_wonkwang);
        }else {
            if (idcardTYPE.equals("type1")){
                if (LibraryCode.equals("yeungnam")){
                    setContentView(R.layout.yeungnam_idcard);
                }else{
                    setContentView(R.layout.native_idcard_1);
                }
            }else if(idcardTYPE.equals("type2")){
                setContentView(R.layout.native_idcard_2);
            }else if(idcardTYPE.equals("type3")){
                setContentView(R.layout.native_idcard_3);
            }else if(idcardTYPE.equals("type4")){
                setContentView(R.layout.native_idcard_4);
            }else if(idcardTYPE.equals("type5")){
                setContentView(R.layout.native_idcard_5);
            }else if(idcardTYPE.equals("type6")){
                setContentView(R.layout.native_idcard_6);
            }
        }

        // <!----------- ADD ACTIVITY TO ACTIVITY LIST --------------!>
        ClickerMain.actList.add(this);
        // Registers this activity in the shared list and gives LC the same list instance.
        LC.actLists = ClickerMain.actList;

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                // Reads system bar insets on every inset pass, e.g. a 24 px status bar and a 48 px
                // navigation bar become top and bottom padding of 24 and 48.
                int top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                // Apply the system bar insets as padding to the view on all sides
                view.setPadding(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left, top,
                        windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right, bottom);

                // Return the insets unchanged
                return windowInsets;
            }
        });

		WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full brightness applies to this window only and ends when the window goes away.
        params.screenBrightness = 1.0f;
		getWindow().setAttributes(params);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); /*prevent screen capture & grab*/

        allLayout = (LinearLayout)findViewById(R.id.allLayout);
        // Card content stays hidden until the server confirms a valid account in
        // ReadIDcardData_AsyncTask.
        allLayout.setVisibility(View.GONE);
		profileImg = (ImageView)findViewById(R.id.profileImg);
		qrImg = (ImageView)findViewById(R.id.profileQRImg);
		title = (TextView)findViewById(R.id.title);
        topTitle = (TextView)findViewById(R.id.topTitle);

        // A Korean or unset language uses the custom title; any other language uses the localized
        // idcard string and ignores the custom title.
        if (prefs.getSharedPreference(this, "lancode").equals("ko")||prefs.getSharedPreference(this, "lancode").equals("")){
            topTitle.setText(idcardTitle);
        }else{
            topTitle.setText(R.string.idcard);
        }

        // One library shows no top title at all, overriding the choice above.
        if (LibraryCode.equals("keimyung")){
            topTitle.setText("");
        }

        TextView txt = (TextView) findViewById(R.id.warningTxt);
        // The span helper needs the phrase to be present in the text, so it is called only after
        // contains finds it.
        if (txt.getText().toString().contains("위(변)조")){
            setTextViewColorPartial(txt, txt.getText().toString(), "위(변)조", Color.rgb(255,0,0));
        }

        Button btnCall = (Button)findViewById(R.id.cancleBtn);
        btnCall.setOnClickListener(this);

		FrameLayout homeBtn = (FrameLayout) findViewById(R.id.homeBtnFrame);
        homeBtn.setOnClickListener(this);


        FrameLayout reloadBtn = (FrameLayout) findViewById(R.id.reloadBtnFrame);
        reloadBtn.setOnClickListener(this);

        // The guide text is shown only for one library code and hidden for all others.
        TextView idcard_guide = (TextView) findViewById(R.id.idcard_guide);

        if (LibraryCode.equals("kit")){
            idcard_guide.setVisibility(View.VISIBLE);
            idcard_guide.setText(LC.getLocaleStringResource(R.string.idcard_guide_kit, this));
        }else{
            idcard_guide.setVisibility(View.GONE);
        }

        // Without both a stored ID and a stored password no request is made, and the finish dialog
        // asks the user to log in.
        if(clickerUserID.equals("")||clickerUserPW.equals("")) {
            LC.ClickerFinishDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.request_login, NativeIDcard.this));
        }else{
            ReadIDcardData();
        }
	}

    /**
     * Colours the first occurrence of subtext in fulltext. Setting the text as SPANNABLE lets
     * getText be cast and spanned in place; e.g. fulltext "abcXYZ" with subtext "XYZ" colours
     * indices 3 to 6. If subtext is absent, indexOf gives -1 and setSpan gets an invalid range, so
     * callers check first.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

	/*-------------------------------------------------------
	 * 1. 회원정보 불러오기
	 * -------------------------------------------------------*/
	private void ReadIDcardData() {
        // Builds the account URL from the stored server base plus the global path template,
        // filling %@1 with the user ID, %@2 with the password and %@3 with a device value. The two
        // branches differ only in encoding: with g_user_login_parameter_encrypt set, ID and
        // password are only URL-encoded by TxtEncodeer; otherwise GetSpongeEncryptString runs
        // first. The loading dialog shown here is hidden at the end of onPostExecute.
        try{

            if(LC.GetNetworkInfo(this)){

                CDialog.showLoading(NativeIDcard.this);

                if(((AlmevexGlobal)this.getApplication()).g_user_login_parameter_encrypt) {

                    String url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) this.getApplication()).GLOBAL_IDCARD_INFORMATION;
                    final ReadIDcardData_AsyncTask readdata_AsyncTask = new ReadIDcardData_AsyncTask();

                    String combinedUrl = url.replace("%@1", LCCommon.TxtEncodeer(clickerUserID)).replace("%@2", LCCommon.TxtEncodeer(clickerUserPW));

                    // %@3 prefers the stored phone number, encrypted but not passed through
                    // TxtEncodeer; with no phone number stored, the encrypted androidId is used
                    // and URL-encoded.
                    if (!LC.GetUsimRead(NativeIDcard.this, "phoneNumber").equals("")) {
                        combinedUrl = combinedUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "phoneNumber")));
                    }else{
                        combinedUrl = combinedUrl.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "androidId"))));
                    }
                    readdata_AsyncTask.execute(combinedUrl);

                    // Watchdog: after 10 seconds the task is cancelled and the network dialog
                    // shown if the network is gone or the task is still pending or running. A task
                    // that has already finished is left alone unless the network has dropped by
                    // then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!LC.GetNetworkInfo(NativeIDcard.this)) {
                                readdata_AsyncTask.cancel(true);
                                NetworkNotConnect();
                            } else if (readdata_AsyncTask.getStatus() == AsyncTask.Status.RUNNING || readdata_AsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                                readdata_AsyncTask.cancel(true);
                                NetworkNotConnect();
                            }
                        }
                    }, 10000);

                }else{

                    String url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) this.getApplication()).GLOBAL_IDCARD_INFORMATION;
                    final ReadIDcardData_AsyncTask readdata_AsyncTask = new ReadIDcardData_AsyncTask();

                    String combinedUrl = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));

                    if (!LC.GetUsimRead(NativeIDcard.this, "phoneNumber").equals("")) {
                        combinedUrl = combinedUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "phoneNumber")));
                    }else{
                        combinedUrl = combinedUrl.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "androidId"))));
                    }
                    readdata_AsyncTask.execute(combinedUrl);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!LC.GetNetworkInfo(NativeIDcard.this)) {
                                readdata_AsyncTask.cancel(true);
                                NetworkNotConnect();
                            } else if (readdata_AsyncTask.getStatus() == AsyncTask.Status.RUNNING || readdata_AsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                                readdata_AsyncTask.cancel(true);
                                NetworkNotConnect();
                            }
                        }
                    }, 10000);
                }

            }else{
                // No network at start: nothing is sent, and confirming the dialog finishes the
                // activity.
                NetworkNotConnect();
            }
        }catch(Exception e){
            // Any exception while building or starting the request ends in a finish dialog.
            LC.ClickerFinishDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.try_again_app, NativeIDcard.this));
        }
	}

    /**
     * Periodic refresh; unlike ReadIDcardData it shows no loading dialog and starts no timeout
     * watchdog, and its failures are absorbed quietly in ReCallQRcode_AsyncTask.
     */
    private void ReCallQRcode() {
        String url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal)this.getApplication()).GLOBAL_IDCARD_INFORMATION;
        ReCallQRcode_AsyncTask recallQR = new ReCallQRcode_AsyncTask();

        // Starts with the encrypted form and replaces it below when the global flag asks for plain
        // URL-encoded values, so both requests send the same form.
        String combinedUrl = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
        // 처음 요청(ReadIDcardData)과 같은 방식으로 아이디와 비밀번호를 전달
        if(((AlmevexGlobal)this.getApplication()).g_user_login_parameter_encrypt) {
            combinedUrl = url.replace("%@1", LCCommon.TxtEncodeer(clickerUserID)).replace("%@2", LCCommon.TxtEncodeer(clickerUserPW));
        }

        // The device value follows the same rule as the first request: encrypted phone number if
        // stored, else the encrypted and URL-encoded androidId.
        if (!LC.GetUsimRead(NativeIDcard.this, "phoneNumber").equals("")) {
            combinedUrl = combinedUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "phoneNumber")));
        }else{
            combinedUrl = combinedUrl.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this, "androidId"))));
        }
        recallQR.execute(combinedUrl);
    }

    // <!------------- ENCODE STRING TO UTF 8 ------------!>
	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Plain UTF-8 conversions built on the shared UTF8_CHARSET.
	 */
	String decodeUTF8(byte[] bytes) {
		return new String(bytes, UTF8_CHARSET);
	}
	byte[] encodeUTF8(String string) {
		return string.getBytes(UTF8_CHARSET);
	}

    // <!------------- RETURN BITMAP FROM QR_ENCODER ------------!>
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height)
            throws WriterException {

        // Draws contents as a barcode of the given format and size. It returns null for null
        // contents and for any encoding failure, because the writer's exceptions are caught below;
        // callers then set a null bitmap, which clears the image. Each matrix bit becomes one
        // pixel, so a 300 by 300 request fills a 90000-entry array row by row.
        if (contents == null)
            return null;

        Map<EncodeHintType, Object> hints = null;
        // Hints are passed only when some character needs UTF-8; null hints leave the writer's
        // default character set in place.
        String encoding = guessAppropriateEncoding(contents);

        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;

        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Sizes are taken from the matrix the writer returns, not from the requested width and
        // height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Row-major indexing: pixel (x, y) sits at y * width + x, e.g. (5, 2) in a 300-wide
            // matrix is index 605.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, else null. An all-ASCII ID yields
     * null, and so do Latin-1 letters up to 0xFF, while any Hangul syllable, all of which are
     * above 0xAC00, yields UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {

        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }


    /**
     * One listener serves every clickable view of this screen; the photo and QR views are
     * registered only after a successful account fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleBtn:
                // Stopping the card is allowed only when the two stored phone values match;
                // otherwise a confirm dialog reports that the app info differs.
                if(LC.GetUserRead(NativeIDcard.this,"userphonenumber").equals(LC.GetUserRead(NativeIDcard.this,"userPhoneUID"))){
                    RequestIDcard rqstIDcard = new RequestIDcard();
                    rqstIDcard.StopIDcard(NativeIDcard.this);
                }else {
                    LC.ClickerConfirmDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.different_app_info, NativeIDcard.this));
                }
                break;
            case R.id.reloadBtnFrame:
                // Reload restarts this screen with the current type and title as idcardType and
                // customtitle extras; because idcardType is present, SchemeCheck treats the new
                // launch as in-app and does not log in again.
                Intent intentR = new Intent(NativeIDcard.this, NativeIDcard.class);
                intentR.putExtra("idcardType", idcardTYPE);
                intentR.putExtra("customtitle", idcardTitle);
                startActivity(intentR);
                finish();
                break;
            case R.id.homeBtnFrame:
                // The refresh callback is removed before leaving, so no further request fires for
                // a closed screen.
                mHandler.removeCallbacks(updateQR);
                if (schemeCall){
                    LC.GoMain(NativeIDcard.this);
                }else{
                    finish();
                }
                break;
            case R.id.profileImg:    //프로필사진을 눌렀을 경우
                ShowProfileAlert();
                break;
            case R.id.profileQRImg:
                Intent qrzoom = new Intent(NativeIDcard.this, ImageZoom.class);
                qrzoom.putExtra("barcodeID", QRId);
                qrzoom.putExtra("idcardTYPE", idcardTYPE);
                startActivity(qrzoom);
                break;
        }
    }

    //사진 선택/촬영/자르기 결과 처리
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled pick or crop, returns here with no change.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return; // 사진 선택이나 촬영을 취소한 경우
        switch (requestCode) {
            case PICK_FROM_ALBUM: {

                if (data != null) {
                    try {
                        // Keeps the album URI for the crop step; getPath's return value is not
                        // used, but a failing query sends the user to the main screen.
                        mImageCaptureUri = data.getData();
                        getPath(mImageCaptureUri);
                    } catch (Exception e) {
                        LC.GoMain(NativeIDcard.this);
                    }
                }
            }
            // Reached directly after a camera shot and by fall-through from an album pick, since
            // the case above has no break, so both paths crop mImageCaptureUri. The crop asks for
            // a 1:1 image of 350 by 350 returned inline in the data extra.
            case PICK_FROM_CAMERA: {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                intent.putExtra("outputX", 350);
                intent.putExtra("outputY", 350);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, CROP_FROM_CAMERA);
                break;
            }
            case CROP_FROM_CAMERA: {
                if (data != null) {
                    try {
                        // The cropped bitmap arrives in the data extra because return-data was
                        // requested; it is saved to disk and shown before the upload starts.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            photo = extras.getParcelable("data");
                            saveBitmap(photo);
                            profileImg.setImageBitmap(photo);
                        }
                        // The upload thread reads imagePath, so saveBitmap must have run before it
                        // starts; with no extras, imagePath keeps its earlier value.
                        new Thread(new Runnable() {
                            public void run() {
                                doFileUpload(); // 프로필사진 업로드 (네트워크 작업이므로 별도 스레드)
                            }
                        }).start();

                             /*임시 파일 삭제*/
                        File f = new File(mImageCaptureUri.getPath());
                        // Deletes the captured file by the URI's path, whether or not the upload
                        // thread has finished.
                        if (f.exists()) {
                            f.delete();
                        }

                    } catch (Exception e) {
                        // Any failure while handling the crop sends the user to the main screen.
                        LC.GoMain(NativeIDcard.this);
                    }
                }
                break;
            }
        }
    }

    //앨범에서 사진 가져오기
    private void doTakeAlbumAction() {
        // Opens an image picker; its result comes back as PICK_FROM_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    //카메라로 사진 촬영
    private void doTakePhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Temporary name built from the current time in milliseconds, e.g. tmp_<millis>.almevex,
        // placed at the external storage root.
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".almevex";

        // Above Android N a content URI from the app's FileProvider is used, and each activity
        // that can handle the capture intent is granted read and write access to it; older
        // versions pass a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            String packageName = "kr.co.almevex.sponge";
            File file = new File(Environment.getExternalStorageDirectory(), url);
            mImageCaptureUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file);

            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String cameraPackageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(cameraPackageName, mImageCaptureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        else {
            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        }

        // The camera writes the full image to this URI and returns no image data, so the crop step
        // reads from mImageCaptureUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);

    }

    //프로필 이미지 local에 저장
    public void saveBitmap(Bitmap bitmap) {

        // Writes the bitmap twice as PNG under the app's profile folder in external storage: a
        // .png copy for upload and a .sponge copy kept locally. Each name calls
        // GetSkyDateTimeRandom separately, so the two names may differ. Afterwards newProfile
        // points to the kept copy and its previous value moves to oldProfile, which doFileUpload
        // deletes.
        imagePath = new File(Environment.getExternalStorageDirectory()+"/android/data/kr.co.almevex.sponge/sponge/profile/profile_" + LC.GetSkyDateTimeRandom() + ".png");
        newLocalImagePath = new File(Environment.getExternalStorageDirectory()+"/android/data/kr.co.almevex.sponge/sponge/profile/profile_" + LC.GetSkyDateTimeRandom() + ".sponge");

        // Creates the profile folder tree when needed; mkdirs returns false without failing when
        // it already exists.
        File file = imagePath.getParentFile();
        if (file != null) {
            file.mkdirs();
        }

        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            // Quality 100 is ignored for PNG, which is always lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            FileOutputStream localOut = new FileOutputStream(newLocalImagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, localOut);
            localOut.flush();
            localOut.close();

            prefs.putSharedPreference(this, "oldProfile", prefs.getSharedPreference(this, "newProfile"));
            prefs.putSharedPreference(this, "newProfile", newLocalImagePath.getAbsolutePath()); // new Image

        } catch (FileNotFoundException e) {
            // Write failures are only logged, and the preferences below are then left unchanged.
            Log.e("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
    }

    //갤러리에서 이미지 path 가져오기
    public String getPath(Uri uri) {

        // Queries the MediaStore DATA column for the URI and returns the first row's file path.
        // The cursor is handed to the activity to manage, and a URI without that column throws
        // from getColumnIndexOrThrow.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    public void doFileUpload() {

        try {

            // Sends a multipart POST with the image as l_file_upload plus id and pw fields, reads
            // the whole reply, and on a non-empty reply removes the uploaded .png. It then deletes
            // the file named by oldProfile whatever the reply was. It runs on the worker thread
            // started from the crop result, and every exception is only printed.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(LC.GetClickerUserRead(NativeIDcard.this,"url")+"/Account/ClickerProfileUpload/");
            FileBody bin = new FileBody(imagePath);

            if (imagePath == null) {
                LC.clickerToast(NativeIDcard.this, "변경할 프로필사진을 선택해주세요");
            }

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("l_file_upload", bin);
            reqEntity.addPart("id", new StringBody(clickerUserID, Charset.forName("UTF-8")));

            // For one particular stored user ID a fixed value passed through
            // GetSpongeEncryptString is sent as pw; every other user sends the stored password as
            // it is.
            if (LC.GetUserRead(NativeIDcard.this,"userid").equals("admin_account")){
                reqEntity.addPart("pw", new StringBody(LC.GetSpongeEncryptString("ADMIN_PASSWORD_PLACEHOLDER"), Charset.forName("UTF-8")));
            }else{
                reqEntity.addPart("pw", new StringBody(clickerUserPW, Charset.forName("UTF-8")));
            }

            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            String return_text = "";

            if (resEntity != null) {
                return_text = EntityUtils.toString(resEntity);
            }
            if (!return_text.equals("") && !imagePath.equals("")) {
                File oldImageFile = new File(imagePath.getAbsolutePath());
                if (oldImageFile.exists()) {
                    oldImageFile.delete();
                }
            }

            // Removes the previous kept copy recorded by saveBitmap, so only the newest local
            // profile image stays on disk.
            if (prefs.getSharedPreference(this, "oldProfile") != null) {
                File oldProfileImage = new File(prefs.getSharedPreference(this, "oldProfile"));
                if (oldProfileImage.exists()) {
                    oldProfileImage.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a centered dialog with album and cancel buttons. Without storage write permission it
     * requests it with code 1000, and the dialog is then shown from onRequestPermissionsResult
     * once granted.
     */
    public void ShowProfileAlert(){  //프로필 사진 얼럿
        DialogInterface.OnClickListener cameraListener =
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        // 카메라케이스
                        doTakePhotoAction();
                    }
                };

        DialogInterface.OnClickListener albumListener =
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        // 앨범케이스
                        doTakeAlbumAction();
                    }
                };

        DialogInterface.OnClickListener cancelListener =
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        // 취소
                        dialog.dismiss();
                    }
                };


        NewClickerDialog.Builder builder = new NewClickerDialog.Builder(this);
        builder.SetCenterText(true)
                .setTitle("사진선택")
                .setNegativeButton("취소",cancelListener)
                .setPositiveButton("앨범선택",albumListener);

        profileAlert = builder.create();
        // Blurs whatever lies behind the dialog window.
        profileAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){ //권한체크
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }else{
            profileAlert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults){
        // Only request code 1000 from ShowProfileAlert is handled; an empty grant array, which
        // comes back when the request is interrupted, counts as denied.
        if(_requestCode == 1000){
            if(_grantResults.length> 0 && _grantResults[0]== PackageManager.PERMISSION_GRANTED){
                profileAlert.show();
            }else{
                LC.ClickerConfirmDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.request_all_permission, NativeIDcard.this));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //안드로이드 뒤로가기 버튼을 눌렀을때의 이벤트 처리
        // Back stops the refresh and finishes; the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.removeCallbacks(updateQR);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows one confirm dialog whose button closes it and finishes the activity. Nothing is shown
     * while the activity is finishing, so a watchdog that fires after the user has left stays
     * silent. Each call replaces ShowAlert, so the button always cancels the latest dialog.
     */
    public void NetworkNotConnect(){
        if (!isFinishing()) {            //액티비티가 종료 중이 아닐 때만 표시

            NewClickerDialog.Builder builder = new NewClickerDialog.Builder(this);
            builder.setTitle(LC.getLocaleStringResource(R.string.request_network_conn, this))
                    .setPositiveButton(LC.getLocaleStringResource(R.string.confirm, this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            ShowAlert.cancel();
                            NativeIDcard.this.finish();
                        }
                    });

            ShowAlert = builder.create();
            ShowAlert.show();
        }
    }

    /**
     * Fetches the account record off the main thread and applies it to the views in onPostExecute.
     * doInBackground returns null on any download error, which onPostExecute treats as a network
     * failure.
     */
    private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... urls) {

            try {
                JSONmethod jsonMehtod = new JSONmethod();
                jsonobject = jsonMehtod.downloadUrl(urls[0], NativeIDcard.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            //调用postExecute  得到返回的json
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {

                if(result != null) {
                    // almevexAccountSuccess must be 1; any other value ends in the no-user-info
                    // finish dialog.
                    if (result.get("almevexAccountSuccess").toString().equals("1")) {  // json구문에 에러가 없음.


                        // For one library code, a non-blank status code of 2 blocks the card with
                        // a finish dialog that names idcardTitle.
                        if (LibraryCode.equals("kit") && !LC.isNullOrWhiteSpace(result.getString("almevexAccountStatuscode")) && result.getString("almevexAccountStatuscode").equals("2")){
                            LC.ClickerFinishDialog(NativeIDcard.this,"해당 이용자는 졸업 상태이므로"+idcardTitle+"를 이용할 수 없습니다.");
                        }else {
                            //UID를 SharedPreference에 저장
                            prefs.putSharedPreference(NativeIDcard.this, "UID", result.get("almevexAccountPhoneUid").toString());

                            // The UID is saved first, then three outcomes follow: an empty UID
                            // means no app is registered, so a toast is shown and app management
                            // opens; almevexAccountPhoneValid 0 ends in a finish dialog; anything
                            // else shows the card.
                            if (result.get("almevexAccountPhoneUid").equals("")) {     //등록된 앱 정보가 없으면 안내 후 앱 관리 화면으로 이동

                                LC.clickerToast(NativeIDcard.this, LC.getLocaleStringResource(R.string.not_register_app_guide, NativeIDcard.this));
                                Intent setting = new Intent(NativeIDcard.this, AppRequestCancleManage.class);
                                startActivity(setting);
                            } else if (result.get("almevexAccountPhoneValid").equals("0")) {   //등록된 휴대폰 정보가 유효하지 않을 때
                                LC.ClickerFinishDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.not_register_app, NativeIDcard.this));
                                CDialog.hideLoading(NativeIDcard.this);
                            } else {

                                allLayout.setVisibility(View.VISIBLE);

                                TextView id = (TextView) findViewById(R.id.idcard_ID);
                                TextView name = (TextView) findViewById(R.id.idcard_name);
                                TextView department = (TextView) findViewById(R.id.idcard_department);

                                // For one library the status name is appended in parentheses when
                                // present, e.g. name A with status B shows A(B); a blank status
                                // shows the name alone.
                                if (LibraryCode.equals("keimyung")){                                                        //사용자신분 표출

                                    String userStatusName = result.getString("almevexAccountStatusName");
                                    if (LC.isNullOrWhiteSpace(userStatusName)) {
                                        name.setText(result.getString("almevexAccountName"));
                                    }else{
                                        name.setText(result.getString("almevexAccountName")+"("+userStatusName+")");
                                    }
                                }else{
                                    name.setText(result.getString("almevexAccountName"));
                                }

                                id.setText(result.getString("almevexAccountUserid"));
                                department.setText(result.getString("almevexAccountDepart"));

                                // The level name goes to idcard_level for one library and to
                                // idcard_levelname, made visible, for two others; other layouts
                                // are not touched.
                                if (LibraryCode.equals("yeungnam")) {                                                        //사용자 등급 표출
                                    TextView level = (TextView) findViewById(R.id.idcard_level);
                                    level.setText(result.getString("almevexAccountUserlevelname"));
                                } else if (LibraryCode.equals("baul") || LibraryCode.equals("bugs")) {       //사용자 등급 표출
                                    TextView levelName = (TextView) findViewById(R.id.idcard_levelname);
                                    levelName.setText(result.getString("almevexAccountUserlevelname"));
                                    levelName.setVisibility(View.VISIBLE);
                                }

                                qrImg.setOnClickListener(NativeIDcard.this);

                                QRId = result.getString("almevexAccountUseridQr");                                    //QR코드 형식 id
                                // A 300 by 300 QR code of almevexAccountUseridQr is drawn for
                                // every type except type6, and for type6 too under one library
                                // code. Otherwise type6 draws an 800 by 300 Code 39 barcode of the
                                // user ID in upper case, since Code 39 has no lower-case letters.
                                if (LibraryCode.equals("wonkwang") || !idcardTYPE.equals("type6")){
                                    Bitmap bitmap = encodeAsBitmap(QRId, BarcodeFormat.QR_CODE, 300, 300);
                                    qrImg.setImageBitmap(bitmap);

                                    // Glide is started only while the activity is alive, since
                                    // Glide.with rejects a destroyed activity; the logo URL is
                                    // built from the server base and the stored library id.
                                    if (!isDestroyed() && !isFinishing()) {
                                        String logUrl = LC.GetClickerUserRead(NativeIDcard.this, "url") + "/Clicker/users/" + LC.GetClickerUserRead(NativeIDcard.this, "id") + "/clicker_user_logo.png";
                                        ImageView logo = (ImageView) findViewById(R.id.idcardLogoImg);
                                        Glide.with(NativeIDcard.this).load(logUrl).into(logo);
                                    }
                                }else{
                                    if (idcardTYPE.equals("type6")){
                                        QRId = result.get("almevexAccountUserid").toString().toUpperCase();
                                        Bitmap bitmap = encodeAsBitmap(QRId, BarcodeFormat.CODE_39, 800, 300);
                                        qrImg.setImageBitmap(bitmap);
                                    }
                                }

                                // For the listed library codes the camera button is always hidden
                                // and the photo stays unclickable. For the rest,
                                // almevexAccountPhotoNotClick true hides the button, while false,
                                // missing or null makes the photo clickable.
                                if (!LibraryCode.equals("yeungnam") && !LibraryCode.equals("keimyung") && !LibraryCode.equals("baul") && !LibraryCode.equals("bugs") && !LibraryCode.equals("bul") && !LibraryCode.equals("wonkwang")) {

                                    if (!result.isNull("almevexAccountPhotoNotClick")) {
                                        boolean photoNotClick = result.getBoolean("almevexAccountPhotoNotClick");

                                        if (photoNotClick) {
                                            ImageView cameraBtn = (ImageView) findViewById(R.id.cameraBtn);
                                            cameraBtn.setVisibility(View.GONE);
                                        } else {
                                            profileImg.setOnClickListener(NativeIDcard.this); //setOnClickListener 사용함으로써 이미지 버튼처리
                                        }
                                    } else {
                                        profileImg.setOnClickListener(NativeIDcard.this); //setOnClickListener 사용함으로써 이미지 버튼처리
                                    }

                                } else {
                                    ImageView cameraBtn = (ImageView) findViewById(R.id.cameraBtn);
                                    cameraBtn.setVisibility(View.GONE);
                                }


                                String profileName = result.getString("almevexAccountProfileimage");     //프로파일 이미지명을 가져옴.

                                if (!LC.isNullOrWhiteSpace(profileName)) {    //프로파일 이미지명을 가져오는게 NULL값이 아닐 경우에 실행.

                                    String profileUrl;

                                    // The profile URL takes three forms: one library prefixes the
                                    // server base directly, four libraries use the value as a full
                                    // URL, and the rest use base + /profileupload/ + name. A blank
                                    // name leaves the layout's default image.
                                    if (LibraryCode.equals("yeungnam")) {
                                        profileUrl = LC.GetClickerUserRead(NativeIDcard.this, "url") + profileName;
                                    } else if (LibraryCode.equals("wonkwang") || LibraryCode.equals("ulsan") || LibraryCode.equals("stul") || LibraryCode.equals("gyeongsang")) {
                                        profileUrl = profileName;
                                    } else {
                                        profileUrl = LC.GetClickerUserRead(NativeIDcard.this, "url") + "/profileupload/" + profileName;
                                    }
                                    new LogBitmap().execute(profileUrl);   //BitmapFactory - > Bitmap   (URL에서 이미지 불러오기)
                                }

                                // type6 cards are never refreshed, even the ones that show a QR
                                // code.
                                if (!idcardTYPE.equals("type6")){
                                    mHandler.postDelayed(updateQR, reloadTime); //reloadTime마다 QR코드를 새롭게 갱신
                                }
                            }
                        }
					}else{
						LC.ClickerFinishDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard.this));
				    }

                } else {
                    NetworkNotConnect();
                }

            } catch (WriterException e) {
                // A WriterException only shows a toast; the loading dialog is still hidden below.
                LC.clickerToast(NativeIDcard.this, LC.getLocaleStringResource(R.string.qr_generation_error, NativeIDcard.this));
            } catch (JSONException e) {
                // A missing or mistyped field ends in the no-user-info finish dialog.
                LC.ClickerFinishDialog(NativeIDcard.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard.this));
            }

            // Hides the loading dialog from ReadIDcardData on every path that reaches this point.
            if (CDialog.isShowingDialog()) {
                CDialog.hideLoading(NativeIDcard.this);
            }
        }
    }

    /**
     * Downloads the profile image and sets it on profileImg, with connect and read timeouts of 5
     * seconds each. Any error is swallowed and a null bitmap is set, which clears the image.
     */
    private class LogBitmap extends AsyncTask<String,Integer,Bitmap> {
        Bitmap bitmap = null;
        @Override
        protected Bitmap doInBackground(String... urls) {

            HttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 5000); // 5초 이상 응답없으면
            HttpConnectionParams.setSoTimeout(params, 5000);         // 5초 이상 응답없으면

            try {
                URL url = new URL(urls[0]);
                URI oURI = url.toURI();
                HttpGet request = new HttpGet( oURI );
                HttpResponse oRes = client.execute( request );
                // Buffers the whole body in memory, so decoding reads from memory and not from the
                // live connection.
                HttpEntity bufferedEntity = new BufferedHttpEntity(oRes.getEntity());
                InputStream instream = bufferedEntity.getContent();
                bitmap = BitmapFactory.decodeStream(instream);

            }catch (Exception e){ }
            // Releases the client's connections on success and failure alike.
            client.getConnectionManager().shutdown();
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                profileImg.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.e("log_image", e.toString());
            }

        }
    }

    /**
     * Same fetch as ReadIDcardData_AsyncTask, but only the QR payload is used: on success QRId and
     * the QR image are replaced. A null result, a success value other than 1 or a parse error
     * changes nothing, so the last code stays visible and the next scheduled refresh still runs.
     */
    private class ReCallQRcode_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... urls) {

            try {
                JSONmethod jsonMehtod = new JSONmethod();
                jsonobject = jsonMehtod.downloadUrl(urls[0], NativeIDcard.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if(result!=null) {
                    if (result.get("almevexAccountSuccess").toString().equals("1")) {
                        bitmapFlag = 1;
                        QRId = result.get("almevexAccountUseridQr").toString();
                        try {
                            Bitmap bitmap = encodeAsBitmap(QRId, BarcodeFormat.QR_CODE, 300, 300);    // QR코드를 재요청해서 새롭게 갱신
                            qrImg.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                            LC.clickerToast(NativeIDcard.this, LC.getLocaleStringResource(R.string.qr_generation_error, NativeIDcard.this));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("log_tag", "ReadData_Error parsing data " + e.toString());
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Takes login and library data from a data URI's query parameters or, when there is no URI,
     * from extras without idcardType, which leaves out in-app launches. Each missing parameter
     * becomes an empty string, and type and title replace their defaults only when present. Either
     * source sets schemeCall.
     */
    private void SchemeCheck() {
        Bundle extras = getIntent().getExtras();
        Uri uri = getIntent().getData();

        String setUserId = "";
        String setUserPw = "";
        String setUserGubun = "";
        String setLibraryCode = "";
        String setLibraryUrl = "";
        String setLibraryName = "";

        if (uri != null) {
            schemeCall = true;
            setUserId = (uri.getQueryParameter("id")) != null ? uri.getQueryParameter("id") : "";
            setUserPw = (uri.getQueryParameter("pw")) != null ? uri.getQueryParameter("pw") : "";
            setUserGubun = (uri.getQueryParameter("gubun")) != null ? uri.getQueryParameter("gubun") : "";
            setLibraryCode = (uri.getQueryParameter("code")) != null ? uri.getQueryParameter("code") : "";
            setLibraryUrl = (uri.getQueryParameter("url")) != null ? uri.getQueryParameter("url") : "";
            setLibraryName = (uri.getQueryParameter("libraryname")) != null ? uri.getQueryParameter("libraryname") : "";

            if (uri.getQueryParameter("type") != null){
                idcardTYPE = (uri.getQueryParameter("type"));
            }

            if (uri.getQueryParameter("title") != null){
                idcardTitle = uri.getQueryParameter("title");
            }


        } else if (extras != null && extras.getString("idcardType") == null) { // 앱 안의 열람증 호출 제외
            schemeCall = true;
            setUserId = (extras.getString("id")) != null ? extras.getString("id") : "";
            setUserPw = (extras.getString("pw")) != null ? extras.getString("pw") : "";
            setUserGubun = (extras.getString("gubun")) != null ? extras.getString("gubun") : "";
            setLibraryCode = (extras.getString("code")) != null ? extras.getString("code") : "";
            setLibraryUrl = (extras.getString("url")) != null ? extras.getString("url") : "";
            setLibraryName = (extras.getString("libraryname")) != null ? extras.getString("libraryname") : "";

            if (extras.getString("type") != null){
                idcardTYPE = (extras.getString("type"));
            }

            if (extras.getString("title") != null){
                idcardTitle = extras.getString("title");
            }

        }

        if (schemeCall == true) {

            // Two library codes are saved with fixed server URLs and names; any other code is
            // saved only when code, URL and name are all non-empty and IsClickerLibrary accepts
            // the pair.
            if (setLibraryCode.equals("yeungnam")) {
                LC.SetClickerUserSave(this, setLibraryCode, "http://library-one.example", "Sample Library One");
            } else if (setLibraryCode.equals("keimyung")) {
                LC.SetClickerUserSave(this, setLibraryCode, "http://library-two.example", "Sample Library Two");
            } else {
                if (!setLibraryCode.equals("") && !setLibraryUrl.equals("") && !setLibraryName.equals("") && LC.IsClickerLibrary(this, setLibraryCode, setLibraryUrl)) {
                    LC.SetClickerUserSave(this, setLibraryCode, setLibraryUrl, setLibraryName);
                }
            }

            // A new login happens only when the incoming ID differs from the stored one, so the
            // same ID keeps the current session. An empty incoming ID against a stored one still
            // enters here but fails the non-empty check below.
            if (!clickerUserID.equals(setUserId)) {
                // Resets two stored UI flags before switching users.
                share.putSharedPreference(NativeIDcard.this, "helpCheck", "close");
                share.putSharedPreference(NativeIDcard.this, "onlyOne", "no");

                Login LG = new Login();
                String resultPw = "";

                // One library code uses a fixed password value instead of the supplied pw.
                if(setLibraryCode.equals("yeungnam")){
                    resultPw = "LIBRARY_PASSWORD_PLACEHOLDER";
                }else{
                    resultPw = setUserPw;
                }

                if (!setUserId.equals("") && !resultPw.equals("")) {

                    // Stored login data is cleared before logging in as the new user; the two
                    // fields updated afterwards are what ReadIDcardData sends.
                    LoginDBAdapter logindb = new LoginDBAdapter(NativeIDcard.this);
                    logindb.DeleteLoginData();

                    LG.UserLogin(NativeIDcard.this, setUserId.trim(), resultPw.trim(), setUserGubun, "pushno", "true");
                    clickerUserID = setUserId;
                    clickerUserPW = resultPw;
                }
            }
        }
    }

    /**
     * Removes the pending refresh so the handler stops calling into a destroyed activity, and
     * hides a loading dialog that is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(updateQR);
        if (CDialog.isShowingDialog()){
            CDialog.hideLoading(NativeIDcard.this);
        }
    }
}
