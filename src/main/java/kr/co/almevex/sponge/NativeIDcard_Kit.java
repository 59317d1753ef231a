/*
 * Shows a library ID card screen. It fetches the card holder's data and a one-time token from a
 * server, draws that token as a QR code (or the user ID as a CODE_39 barcode) with ZXing, and
 * re-requests the token each time a countdown ends. onCreate reads the stored credentials.
 * SchemeCheck may then replace them from a URI or intent extras, and ReadIDcardData sends the
 * first request, handled by ReadIDcardData_AsyncTask, which fills the views and starts qrTimer.
 * Each timer end calls ReCallQRcode, whose task redraws the code and starts a fresh timer only
 * when the server reports success. A side path lets the user pick an album image, crop it, save it
 * locally and upload it, sharing mImageCaptureUri and imagePath between those steps.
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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
 * One onClick switch serves every clickable view by its id. The profile image and QR image only
 * get this listener after a successful card load, so their cases cannot fire before then.
 */
public class NativeIDcard_Kit extends Activity implements View.OnClickListener{
   LCCommon LC = new LCCommon();
   SharedPreference prefs = new SharedPreference();
   private Handler mHandler = new Handler();

   LinearLayout allLayout;
   ImageView profileImg, qrImg;
   TextView countdownTxt, title, topTitle;

   /**
    * Defaults used when neither the intent extras nor a scheme call supply a type or title. The
    * type "type6" switches the code image from QR to CODE_39 unless the library code is
    * "wonkwang".
    */
   String QRId = "", idcardTYPE ="type1",idcardTitle = "스마트 열람증";
   private Bitmap photo;
   NewClickerDialog ShowAlert,profileAlert;
   String clickerUserID = "", clickerUserPW = "";
   String LibraryCode = "";
   /**
    * Countdown length in milliseconds for each QR token. It is set once in onCreate and reused by
    * every timer both tasks create.
    */
   int reloadTime = 0;
   /**
    * Set by SchemeCheck when the screen was opened from a URI or from extras without "idcardType".
    * It decides whether the home button goes to the main screen or just finishes.
    */
   boolean schemeCall = false;
   int bitmapFlag = 0;
   CountDownTimer qrTimer; // QR코드 갱신 타이머 (화면 종료시 취소)
   SharedPreference share = new SharedPreference();

   /**
    * Cancelling the timer keeps onFinish from calling ReCallQRcode, and then touching views, after
    * the activity is gone. The loading dialog is hidden so it does not outlive this activity.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (qrTimer != null) qrTimer.cancel();
      if (CDialog.isShowingDialog()) {
         CDialog.hideLoading(NativeIDcard_Kit.this);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Relaxes the thread policy so that disk or network work done on the UI thread, such as
      // saveBitmap's writes from onActivityResult, is not flagged.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);

      // GLOBAL_IDCARD_RELOAD_TIME is in seconds and 0 means unset. For example, 30 gives 30000 ms.
      // When it is unset, library id "ulsan" gets 5000 ms and every other library gets 300000 ms
      // (five minutes).
      if(((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_RELOAD_TIME == 0)
      {
         if(LC.GetClickerUserRead(this, "id").equals("ulsan"))
            reloadTime = 5000;
         else
            reloadTime = 5*60*1000;
      }
      else
         reloadTime = ((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_RELOAD_TIME*1000;

      clickerUserID = LC.GetUserRead(this, "userid");
      clickerUserPW = LC.GetUserRead(this, "userpassword");

      SchemeCheck();

      Intent recvintent = getIntent();
      if(recvintent != null){
         if(recvintent.getStringExtra("idcardType") != null)
            idcardTYPE = recvintent.getStringExtra("idcardType");

         if(recvintent.getStringExtra("customtitle") != null)
            idcardTitle = recvintent.getStringExtra("customtitle");
      }

      LibraryCode = LC.GetClickerUserRead(this, "id");

      // Draws edge to edge. The insets listener below pads the content view by the system-bar
      // sizes so the card is not hidden under the status or navigation bar.
      WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
      setContentView(R.layout.kit_idcard);
      ClickerMain.actList.add(NativeIDcard_Kit.this);
      LC.actLists = ClickerMain.actList;

      ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
         @NonNull
         @Override
         public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, statusBarHeight, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, navigationBarHeight);

            return insets;
         }
      });

      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      // Forces full screen brightness for this window, which helps a scanner read the code off the
      // display.
      layoutParams.screenBrightness=1.0f;
      getWindow().setAttributes(layoutParams);

      allLayout = findViewById(R.id.allLayout);
      profileImg = findViewById(R.id.profileImg);
      qrImg = findViewById(R.id.profileQRImg);
      countdownTxt = findViewById(R.id.countdown);
      title = findViewById(R.id.title);

      topTitle = findViewById(R.id.topTitle);
      // A non-empty language code other than "ko" shows the localized R.string.idcard. Korean or
      // an unset code shows idcardTitle, which may come from extras or a scheme.
      if(!prefs.getSharedPreference(this, "lancode").equals("ko") && !prefs.getSharedPreference(this, "lancode").equals("")){
         topTitle.setText(R.string.idcard);
      }
      else{
         topTitle.setText(idcardTitle);
      }
      // Kept hidden until ReadIDcardData_AsyncTask confirms a registered, valid phone and makes it
      // visible.
      allLayout.setVisibility(View.GONE);

      TextView warningTxt = findViewById(R.id.warningTxt);
      // The contains check guards setTextViewColorPartial, which needs the substring to be
      // present.
      if(warningTxt.getText().toString().contains("위(변)조")){
         setTextViewColorPartial(warningTxt, warningTxt.getText().toString(), "위(변)조", Color.rgb(255, 0, 0));
      }

      Button cancleBtn = findViewById(R.id.cancleBtn);
      FrameLayout homeBtn = findViewById(R.id.homeBtnFrame);
      FrameLayout reloadBtn = findViewById(R.id.reloadBtnFrame);

      cancleBtn.setOnClickListener(this);
      homeBtn.setOnClickListener(this);
      reloadBtn.setOnClickListener(this);

      TextView guideTxt = findViewById(R.id.idcard_guide);

      // The guide text is shown only for library code "kit".
      if(LibraryCode.equals("kit")){
         guideTxt.setVisibility(View.VISIBLE);
         guideTxt.setText(LC.getLocaleStringResource(R.string.idcard_guide_kit, this));
      }
      else{
         guideTxt.setVisibility(View.GONE);
      }
      // 로그인 정보가 있을 때만 실행하도록
      if(!clickerUserID.equals("") && !clickerUserPW.equals(""))
         ReadIDcardData();
      else
         LC.ClickerFinishDialog(this, LC.getLocaleStringResource(R.string.request_login, this));
   }

   /**
    * Sets the text with a SPANNABLE buffer so getText can be cast to Spannable, then colors only
    * the first match. For example, with subtext at index 4 and length 5 the span covers 4 to 9. If
    * subtext is absent, indexOf returns -1 and setSpan would get a negative start, so callers must
    * check first.
    */
   public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
      view.setText(fulltext, TextView.BufferType.SPANNABLE);
      Spannable str = (Spannable) view.getText();
      int i = fulltext.indexOf(subtext);
      str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
   }

   // 열람증 1회용 쿠폰(토큰) 받아오는 부분
   private void ReadIDcardData() {
       try {
           if (LC.GetNetworkInfo(NativeIDcard_Kit.this)) {
               CDialog.showLoading(NativeIDcard_Kit.this);
               String requestUrl = LC.GetClickerUserRead(NativeIDcard_Kit.this, "url") +
                               ((AlmevexGlobal) NativeIDcard_Kit.this.getApplication()).GLOBAL_IDCARD_INFORMATION;

               // With g_user_login_parameter_encrypt set, ID and password only go through
               // TxtEncodeer. Otherwise they pass through GetSpongeEncryptString first and are
               // then encoded.
               if (((AlmevexGlobal) getApplication()).g_user_login_parameter_encrypt) {
                    requestUrl = requestUrl.replace("%@1", LC.TxtEncodeer(clickerUserID)).replace("%@2", LC.TxtEncodeer(clickerUserPW));
               } else {
                    requestUrl = requestUrl.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
               }

               if (!LC.GetUsimRead(this, "phoneNumber").equals("")) {
                    // 폰번호가 있으면 폰번호로 데이터 암호화
                    requestUrl = requestUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard_Kit.this, "phoneNumber")));
               } else {
                    // 폰번호가 없으면 안드로이드아이디로 데이터 암호화
                    requestUrl = requestUrl.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard_Kit.this, "androidId"))));
               }

               ReadIDcardData_AsyncTask readdata_AsyncTask = new ReadIDcardData_AsyncTask();
               readdata_AsyncTask.execute(requestUrl);

               // Ten-second watchdog. If the network is gone, or the task is still pending or
               // running by then, the task is cancelled so onPostExecute will not run, and the
               // network dialog is shown, which finishes the screen on confirm.
               new Handler().postDelayed(new Runnable() {
                   public void run() {
                       if (!LC.GetNetworkInfo(NativeIDcard_Kit.this) || (readdata_AsyncTask.getStatus() == AsyncTask.Status.RUNNING) || (readdata_AsyncTask.getStatus() == AsyncTask.Status.PENDING)) {
                           readdata_AsyncTask.cancel(true);
                           NetworkNotConnect();
                       }
                   }

               }, 10000);
           }
           else {
              NetworkNotConnect();
           }

       }
       catch(Exception e)
       {
           LC.ClickerFinishDialog(this, LC.getLocaleStringResource(R.string.try_again_app, this));
       }
   }

   // 열람증 1회용 쿠폰(토큰) 재발급
   private void ReCallQRcode() {
      String requestUrl = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;

      // 처음 요청(ReadIDcardData)과 같은 방식으로 아이디와 비밀번호를 전달
      if (((AlmevexGlobal) getApplication()).g_user_login_parameter_encrypt)
         requestUrl = requestUrl.replace("%@1", LC.TxtEncodeer(clickerUserID)).replace("%@2", LC.TxtEncodeer(clickerUserPW));
      else
         requestUrl = requestUrl.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID))).replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));

      if (!LC.GetUsimRead(this, "phoneNumber").equals(""))
         requestUrl = requestUrl.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(this, "phoneNumber")));
      else
         requestUrl = requestUrl.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this, "androidId"))));

      ReCallQRcode_AsyncTask Asynctask = new ReCallQRcode_AsyncTask();
      Asynctask.execute(requestUrl);
   }

   /**
    * Thin UTF-8 helpers around UTF8_CHARSET. As an instance field that field is initialized at
    * construction, so its position below these methods does not matter.
    */
   String decodeUTF8(byte[] bytes) { return new String(bytes, UTF8_CHARSET); }
   byte[] encodeUTF8(String contents) { return contents.getBytes(UTF8_CHARSET); }

   private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

   /**
    * Returns null for null contents or when ZXing fails to encode, and callers pass that null
    * straight to setImageBitmap. The bitmap takes the matrix's own width and height and is filled
    * row by row: pixel (x, y) goes to index y*width + x. A 300x300 result fills 90000 ints.
    */
   Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
      if (contents == null)  return null;

      Map<EncodeHintType, Object> hints = null;
      // A null encoding leaves hints null, so ZXing encodes with no character-set hint.
      String encoding = guessAppropriateEncoding(contents);

      if(encoding != null) {
         hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
         hints.put(EncodeHintType.CHARACTER_SET, encoding);
      }

      BitMatrix result;
      MultiFormatWriter writer = new MultiFormatWriter();

      try {
         result = writer.encode(contents, format, img_width, img_height, hints);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      int width = result.getWidth();
      int height = result.getHeight();
      int[] pixels = new int[width * height];

      for (int y = 0; y < height; y++) {
         int offset = y * width;

         for (int x = 0; x < width; x++)
            pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
      }

      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

      return bitmap;
   }

   /**
    * Fully opaque ARGB colors used for set and unset matrix cells.
    */
   private static final int WHITE = 0xFFFFFFFF;
   private static final int BLACK = 0xFF000000;

   /**
    * Returns "UTF-8" as soon as any character is above 0xFF, otherwise null. "A123" gives null,
    * while a Hangul name gives "UTF-8".
    */
   private static String guessAppropriateEncoding(CharSequence contents) {
      for (int i = 0; i < contents.length(); i++) {
         if (contents.charAt(i) > 0xFF) { return "UTF-8"; }
      }

      return null;
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
         case R.id.profileImg : {
            ShowProfileAlert();
            break;
         }
         case R.id.profileQRImg : {
            // Opens a zoomed view with the current token and type. QRId changes with each refresh,
            // so the zoom shows whichever value was current at the click.
            Intent intent = new Intent(this, ImageZoom.class);
            intent.putExtra("barcodeID", QRId);
            intent.putExtra("idcardTYPE", idcardTYPE);
            startActivity(intent);
            break;
         }
         case R.id.cancleBtn : {
            // Stopping the card is allowed only when the stored phone number equals the stored
            // phone UID. Otherwise a dialog reports that the app info differs.
            String phoneNumber = LC.GetUserRead(this, "userphonenumber");
            String phoneUid = LC.GetUserRead(this, "userPhoneUID");

            if(phoneNumber.equals(phoneUid)){
               RequestIDcard idReq = new RequestIDcard();
               idReq.StopIDcard(NativeIDcard_Kit.this);
            }
            else
               LC.ClickerConfirmDialog(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.different_app_info, this));
            break;
         }
         case R.id.homeBtnFrame : {
            // A screen opened by scheme or extras goes to the main screen through GoMain, while an
            // in-app launch just finishes.
            if(schemeCall)
               LC.GoMain(NativeIDcard_Kit.this);
            else
              finish();
            break;
         }
         case R.id.reloadBtnFrame : {
            // Restarts this screen so the whole load runs again. Passing "idcardType" keeps
            // SchemeCheck from treating the new launch as a scheme call, since that check requires
            // the extra to be absent.
            Intent refresh = new Intent(NativeIDcard_Kit.this, NativeIDcard_Kit.class);
            refresh.putExtra("idcardType", idcardTYPE);
            refresh.putExtra("customtitle", idcardTitle);
            startActivity(refresh);
            finish();
            break;
         }
      }
   }

   /**
    * Request codes tying each startActivityForResult call to its case in onActivityResult.
    */
   private static final int PICK_FROM_CAMERA = 2;
   private static final int CROP_FROM_CAMERA = 4;
   private static final int PICK_FROM_ALBUM = 3;
   /**
    * Shared between the photo or album step and the crop step. The crop intent reads it, and after
    * cropping its path is used to delete the temporary file.
    */
   private Uri mImageCaptureUri;
   /**
    * imagePath is set by saveBitmap and read by doFileUpload on a worker thread. newLocalImagePath
    * is the copy recorded in preferences.
    */
   private File imagePath, newLocalImagePath;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode != RESULT_OK) return; // 사진 선택이나 촬영을 취소한 경우

      switch(requestCode)
      {
         case PICK_FROM_ALBUM:
         {
            // 이후의 처리가 카메라와 같으므로 일단  break없이 진행합니다.
            if(data != null){
               try {
                  mImageCaptureUri = data.getData();
                  // Its returned path is not used. If its query fails, the catch sends the user to
                  // the main screen.
                  getPath(mImageCaptureUri);
               }
               catch (Exception e) {
                  LC.GoMain(NativeIDcard_Kit.this);
               }
            }
         }
         case PICK_FROM_CAMERA:
         {
            // 이미지를 가져온 이후의 리사이즈할 이미지 크기를 결정합니다.
            // 이후에 이미지 크롭 어플리케이션을 호출하게 됩니다.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(mImageCaptureUri, "image/*");

            // CROP할 이미지를 350*350 크기로 저장
            intent.putExtra("outputX", 350); // CROP한 이미지의 x축 크기
            intent.putExtra("outputY", 350); // CROP한 이미지의 y축 크기
            intent.putExtra("aspectX", 1); // CROP 박스의 X축 비율
            intent.putExtra("aspectY", 1); // CROP 박스의 Y축 비율
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CROP_FROM_CAMERA); // CROP_FROM_CAMERA case문 이동
            break;
         }
         case CROP_FROM_CAMERA:
         {
            // A crop result with no intent leaves the profile unchanged.
            if(data == null)  return;

            try {
               Bundle extars = data.getExtras();

               if (extars != null) {
                  // The bitmap is saved before the upload thread starts because doFileUpload sends
                  // the file saveBitmap just wrote to imagePath.
                  photo = extars.getParcelable("data");

                  saveBitmap(photo);
                  profileImg.setImageBitmap(photo);
               }

               // 프로필사진 업로드는 네트워크 작업이므로 별도 스레드에서 처리
               new Thread(new Runnable() {
                  public void run() {
                     doFileUpload();
                  }
               }).start();

               // 임시로 사용한 파일을 삭제합니다.
               File f = new File(mImageCaptureUri.getPath());

               if (f.exists())  f.delete();
            }
            catch (Exception e) {
               LC.GoMain(NativeIDcard_Kit.this);
            }

            break;
         }
      }
   }

   // 카메라에서 이미지 가져오기
   private void doTakePhotoAction(){
      final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      // 임시로 사용할 파일의 경로를 생성
      String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".almevex";

      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
         mImageCaptureUri = FileProvider.getUriForFile(this,"kr.co.almevex.sponge.fileprovider", new File(Environment.getExternalStorageDirectory(), url));

         // 인식 가능한 모든 카메라 앱 퍼미션 부여
         List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

         for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
         }
      }
      else
         mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));

      intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

      startActivityForResult(intent, PICK_FROM_CAMERA);
   }

   // 앨범에서 이미지 가져오기
   private void doTakeAlbumAction()
   {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
      startActivityForResult(intent, PICK_FROM_ALBUM);
   }

   /**
    * Writes the same bitmap as PNG twice: a ".png" file that doFileUpload sends and deletes, and a
    * ".sponge" file that is kept. Each name comes from a separate GetSkyDateTimeRandom call, so
    * the two base names may differ.
    */
   public void saveBitmap(Bitmap bitmap) {
      imagePath = new File(Environment.getExternalStorageDirectory() + "/android/data/kr.co.almevex.sponge/sponge/profile/profile_" + LC.GetSkyDateTimeRandom() + ".png");
      newLocalImagePath = new File(Environment.getExternalStorageDirectory() + "/android/data/kr.co.almevex.sponge/sponge/profile/profile_" + LC.GetSkyDateTimeRandom() + ".sponge");
      File profileDir = imagePath.getParentFile();

      if(profileDir != null){
         // Creates the profile folder and any missing parents before the first write.
         profileDir.mkdirs();
      }

      FileOutputStream out = null;
      FileOutputStream out2 = null;
      try {
         out = new FileOutputStream(imagePath);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
         out.flush();
         out.close();

         out2 = new FileOutputStream(newLocalImagePath);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out2);
         out2.flush();
         out2.close();

         // Preferences rotate only after both writes succeed. "oldProfile" takes the previous
         // "newProfile" path and "newProfile" takes the new file, so doFileUpload can delete the
         // image this one replaces.
         prefs.putSharedPreference(NativeIDcard_Kit.this, "oldProfile", prefs.getSharedPreference(NativeIDcard_Kit.this, "newProfile"));
         prefs.putSharedPreference(NativeIDcard_Kit.this, "newProfile", newLocalImagePath.getAbsolutePath());
      }
      catch (FileNotFoundException e) {
         Log.e("FileNotFoundException", e.getMessage());
      }
      catch (IOException e) {
         Log.e("IOException", e.getMessage());
      }
   }

   /**
    * Queries the DATA column for the URI and reads the first row. A null cursor or empty result
    * throws, which onActivityResult catches.
    */
   public String getPath(Uri uri) {
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = managedQuery(uri, projection, null, null, null);
      startManagingCursor(cursor);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();

      return cursor.getString(column_index);
   }

   /**
    * Runs on a worker thread started from onActivityResult. It sends a multipart POST to the base
    * URL plus "/Account/ClickerProfileUpload/" with the file as "l_file_upload" and the ID and
    * password as UTF-8 string parts, then cleans up local files. Any exception is only printed, so
    * the UI is not told about failures.
    */
   public void doFileUpload() {
      try{
         HttpClient httpClient = new DefaultHttpClient();
         HttpPost httpPost = new HttpPost(LC.GetClickerUserRead(this, "url") + "/Account/ClickerProfileUpload/");
         FileBody bin = new FileBody(imagePath);

         if(imagePath == null) {
            LC.clickerToast(NativeIDcard_Kit.this, "변경할 프로필사진을 선택해주세요");
         }

         MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

         reqEntity.addPart("l_file_upload", bin);
         reqEntity.addPart("id", new StringBody(clickerUserID, Charset.forName("UTF-8")));

         // For the account ID "admin_account", the password part is a fixed value passed through
         // GetSpongeEncryptString instead of the stored password.
         if(LC.GetUserRead(this,"userid").equals("admin_account"))
            reqEntity.addPart("pw", new StringBody(LC.GetSpongeEncryptString("ADMIN_PASSWORD_PLACEHOLDER"), Charset.forName("UTF-8")));
         else
            reqEntity.addPart("pw", new StringBody(clickerUserPW, Charset.forName("UTF-8")));

         httpPost.setEntity(reqEntity);

         HttpResponse response = httpClient.execute(httpPost);
         HttpEntity resEntity = response.getEntity();

         String serverResponse = "";

         if (resEntity != null) {
            serverResponse = EntityUtils.toString(resEntity);
         }

         // A non-empty server reply is taken as success, and the uploaded ".png" copy is then
         // removed.
         if(!serverResponse.equals("") && !imagePath.equals("")){
            // 파일 업로드 성공 후 저장해놨던 이미지 삭제 시도
            File dstDir = new File(imagePath.getAbsolutePath());

            if(dstDir.exists())
               dstDir.delete();
         }

         // Deletes the profile file that the latest saveBitmap replaced, using the path it moved
         // into "oldProfile".
         if(prefs.getSharedPreference(NativeIDcard_Kit.this, "oldProfile") != null){
            // 이전 프로필 이미지 삭제 시도
            File oldFile = new File(prefs.getSharedPreference(NativeIDcard_Kit.this, "oldProfile"));

            if(oldFile.exists())
               oldFile.delete();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // 프로필 이미지 클릭이벤트 처리하는 부분
   public void ShowProfileAlert(){
      DialogInterface.OnClickListener cameraListener =  new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which){
            // 카메라 촬영
            doTakePhotoAction();
         }
      };
      DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which){
            doTakeAlbumAction();
            // 앨범에서 가져오기
         }
      };
      DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();
         }
      };

      NewClickerDialog.Builder profileBuilder = new NewClickerDialog.Builder(NativeIDcard_Kit.this);

      profileBuilder.SetCenterText(true).setTitle("사진선택")
              .setNegativeButton("취소", cancelListener)
              .setPositiveButton("앨범선택", albumListener);

      profileAlert = profileBuilder.create();
      // Blurs the screen behind the dialog.
      profileAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

      if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
         requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
      else
         profileAlert.show();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 1000:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
               profileAlert.show();
            }
            else
               LC.ClickerConfirmDialog(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.request_all_permission, this));

            break;
      }
   }

   /**
    * Refresh task. Success "1" replaces QRId, redraws the QR code and starts a new countdown. A
    * null result or any other success value leaves the screen as it was and starts no timer.
    */
   private class ReCallQRcode_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
      JSONObject jsonobject = null;

      private ReCallQRcode_AsyncTask(){}

      protected JSONObject doInBackground(String... urls) {
         try {
            JSONmethod jParser = new JSONmethod();
            jsonobject = jParser.downloadUrl(urls[0], NativeIDcard_Kit.this);
         }
         catch (Exception e) {
            Log.d("Background Task", e.toString());
         }

         return jsonobject;
      }

      protected void onPostExecute(JSONObject result) {
         try {
            if(result != null) {
               String success = result.get("almevexAccountSuccess").toString();

               if (success.equals("1")) {
                  // Marks that the code image now comes from a refresh.
                  bitmapFlag = 1;
                  QRId = result.get("almevexAccountUseridQr").toString();

                  try {
                     Bitmap qrcodeImg = encodeAsBitmap(QRId, BarcodeFormat.QR_CODE, 300, 300);
                     qrImg.setImageBitmap(qrcodeImg);

                     // The old timer has already finished when this runs, so reassigning qrTimer
                     // leaves only this one for onDestroy to cancel.
                     qrTimer = new CountDownTimer(reloadTime,1000){
                        @Override
                        public void onFinish() {
                           ReCallQRcode();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                           // Formats the remaining time as two-digit minutes and seconds. 299500
                           // ms gives min 4 and sec 59, so "04:59". Minutes wrap at 60, so a
                           // one-hour reload time starts at "00:00".
                           NumberFormat f = new DecimalFormat("00");
                           long hour = (millisUntilFinished / 3600000) % 24;
                           long min = (millisUntilFinished / 60000) % 60;
                           long sec = (millisUntilFinished / 1000) % 60;
                           countdownTxt.setText(f.format(min) + ":" + f.format(sec));
                        }
                     }.start();
                  }
                  catch(WriterException we){
                     we.printStackTrace();
                     LC.clickerToast(NativeIDcard_Kit.this,LC.getLocaleStringResource(R.string.qr_generation_error, NativeIDcard_Kit.this));
                  }
               }
            }
         }
         catch (JSONException error) {
            Log.e("log_tag", "ReadData_Error parsing data " + error.toString());
         }
      }

      protected void onCancelled() { super.onCancelled(); }
   }

   /**
    * First-load task. The decision tree in onPostExecute either closes the screen with a message,
    * sends the user to registration, or shows the card and starts the refresh countdown.
    */
   private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
      JSONObject jsonobject = null;

      private ReadIDcardData_AsyncTask(){}

      protected JSONObject doInBackground(String... urls) {
         try {
            JSONmethod jParser = new JSONmethod();
            jsonobject = jParser.downloadUrl(urls[0], NativeIDcard_Kit.this);
         }
         catch (Exception e) {
            Log.d("Background Task", e.toString());
         }

         return jsonobject;
      }

      @Override
      protected void onPostExecute(JSONObject result) {
         if(result != null) {
            try {
               // 반환받은 1회용 토큰으로 QR코드 만드는 부분
               if (result.get("almevexAccountSuccess").toString().equals("1")) {
                  // For library "kit", a non-blank status code of "2" closes the screen with a
                  // message saying the user's graduated status blocks the card.
                  if(LibraryCode.equals("kit") && (!LC.isNullOrWhiteSpace(result.getString("almevexAccountStatuscode"))) && (result.getString("almevexAccountStatuscode").equals("2"))){
                     LC.ClickerFinishDialog(NativeIDcard_Kit.this, "해당 이용자는 졸업 상태이므로" + idcardTitle + "를 이용할 수 없습니다.");
                  }
                  else {
                     String uid = result.get("almevexAccountPhoneUid").toString();
                     // The phone UID is stored even when empty, before it is checked.
                     prefs.putSharedPreference(NativeIDcard_Kit.this, "UID", uid);

                     // An empty UID shows a guide toast and opens AppRequestCancleManage. This
                     // screen stays open underneath.
                     if (result.get("almevexAccountPhoneUid").equals("")) {
                        LC.clickerToast(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.not_register_app_guide, NativeIDcard_Kit.this));
                        Intent intent = new Intent(NativeIDcard_Kit.this, AppRequestCancleManage.class);
                        startActivity(intent);
                     } else {
                        // A registered but invalid phone ("0") closes the screen.
                        if (result.get("almevexAccountPhoneValid").equals("0")) {
                           LC.ClickerFinishDialog(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.not_register_app, NativeIDcard_Kit.this));
                           CDialog.hideLoading(NativeIDcard_Kit.this);
                        } else {
                           allLayout.setVisibility(View.VISIBLE);
                           TextView idCardID = findViewById(R.id.idcard_ID);
                           TextView idCardName = findViewById(R.id.idcard_name);
                           TextView idCardMajor = findViewById(R.id.idcard_department);

                           idCardName.setText(result.getString("almevexAccountName"));
                           idCardID.setText(result.getString("almevexAccountUserid"));
                           idCardMajor.setText(result.getString("almevexAccountDepart"));

                           qrImg.setOnClickListener(NativeIDcard_Kit.this);
                           QRId = result.getString("almevexAccountUseridQr");

                           // Library "wonkwang" always gets a QR code, and other libraries get one
                           // unless the type is "type6". The logo is loaded through Glide only
                           // while the activity is alive, since Glide.with rejects a destroyed
                           // activity.
                           if (LibraryCode.equals("wonkwang") || !idcardTYPE.equals("type6")) {
                              Bitmap qrcodeImg = encodeAsBitmap(QRId, BarcodeFormat.QR_CODE, 300, 300);
                              qrImg.setImageBitmap(qrcodeImg);

                              if (!isDestroyed() && !isFinishing()) {
                                 String imgUrl = LC.GetClickerUserRead(NativeIDcard_Kit.this, "url") + "/Clicker/users/" + LC.GetClickerUserRead(NativeIDcard_Kit.this, "id") + "/clicker_user_logo.png";
                                 ImageView idcardLogo = findViewById(R.id.idcardLogoImg);
                                 Glide.with(NativeIDcard_Kit.this).load(imgUrl).into(idcardLogo);
                              }
                           } else {
                              if (idcardTYPE.equals("type6")) {
                                 // Code 39's basic set has no lowercase letters, so the user ID is
                                 // uppercased first: "ab12" becomes "AB12". The wider 800x300 size
                                 // suits a linear barcode.
                                 QRId = result.get("almevexAccountUserid").toString();
                                 QRId = QRId.toUpperCase();

                                 Bitmap qrcodeImg = encodeAsBitmap(QRId, BarcodeFormat.CODE_39, 800, 300);
                                 qrImg.setImageBitmap(qrcodeImg);
                              }
                           }

                           // These library codes hide the camera button and never attach a
                           // listener to profileImg, so the photo flow cannot start there.
                           if (LibraryCode.equals("yeungnam") || LibraryCode.equals("keimyung") || LibraryCode.equals("baul") || LibraryCode.equals("bugs") || LibraryCode.equals("bul") || LibraryCode.equals("wonkwang")) {
                              // 프로필 설정할 수 없는 대학
                              ImageView cameraBtn = findViewById(R.id.cameraBtn);
                              cameraBtn.setVisibility(View.GONE);
                           } else {
                              // 프로필 설정할 수 있는 학교일때 서버에서 프로필 설정 불가능 상태 파악
                              if (!result.isNull("almevexAccountPhotoNotClick")) {
                                 if (result.getBoolean("almevexAccountPhotoNotClick")) {
                                    ImageView cameraBtn = findViewById(R.id.cameraBtn);
                                    cameraBtn.setVisibility(View.GONE);
                                 } else
                                    profileImg.setOnClickListener(NativeIDcard_Kit.this);
                              } else {
                                 // 서버에서 설정 불가능 상태를 보내지 않으면 프로필 설정 허용
                                 profileImg.setOnClickListener(NativeIDcard_Kit.this);
                              }
                           }

                           // There are three URL forms. "yeungnam" appends imgNo directly to the
                           // base URL. Four libraries use imgNo as a full URL. Others use base +
                           // "/profileupload/" + imgNo. A blank imgNo keeps the layout's default
                           // image.
                           String imgNo = result.getString("almevexAccountProfileimage");
                           String dataUrl = "";

                           if (!LC.isNullOrWhiteSpace(imgNo)) {
                              if (LibraryCode.equals("yeungnam")) {
                                 dataUrl += LC.GetClickerUserRead(NativeIDcard_Kit.this, "url") + imgNo;
                              } else if (LibraryCode.equals("wonkwang") || LibraryCode.equals("ulsan") || LibraryCode.equals("stul") || LibraryCode.equals("gyeongsang"))
                                 dataUrl += imgNo;
                              else
                                 dataUrl += LC.GetClickerUserRead(NativeIDcard_Kit.this, "url") + "/profileupload/" + imgNo;

                              new LogBitmap().execute(dataUrl);
                           }

                           // The first countdown starts only once the card is shown. Its onFinish
                           // starts the ReCallQRcode cycle.
                           qrTimer = new CountDownTimer(reloadTime, 1000) {
                              @Override
                              public void onFinish() {
                                 ReCallQRcode();
                              }

                              @Override
                              public void onTick(long millisUntilFinished) {
                                 NumberFormat f = new DecimalFormat("00");
                                 long hour = (millisUntilFinished / 3600000) % 24;
                                 long min = (millisUntilFinished / 60000) % 60;
                                 long sec = (millisUntilFinished / 1000) % 60;
                                 countdownTxt.setText(f.format(min) + ":" + f.format(sec));
                              }
                           }.start();
                        }
                     }
                  }
               }
               else {
                  LC.ClickerFinishDialog(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard_Kit.this));
               }
            }
            catch (WriterException we) {
               LC.clickerToast(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.qr_generation_error, NativeIDcard_Kit.this));
            }
            catch (JSONException e) {
               LC.ClickerFinishDialog(NativeIDcard_Kit.this, LC.getLocaleStringResource(R.string.no_user_info, NativeIDcard_Kit.this));
            }
         }

         // Runs on every path. A null result therefore only dismisses the loading dialog and
         // leaves allLayout hidden.
         if(CDialog.isShowingDialog())
            CDialog.hideLoading(NativeIDcard_Kit.this);
      }
   }

   // 네트워크 연결이 안될때 안내 다이얼로그 표시 후 종료
   public void NetworkNotConnect(){
      if((NativeIDcard_Kit.this).isFinishing() == false){
         NewClickerDialog.Builder builder = new NewClickerDialog.Builder(NativeIDcard_Kit.this);

         builder.setTitle(LC.getLocaleStringResource(R.string.request_network_conn, this))
                 .setPositiveButton(LC.getLocaleStringResource(R.string.confirm, this), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       ShowAlert.cancel();
                       finish();
                    }
                 });

         ShowAlert = builder.create();
         ShowAlert.show();
      }
   }

   // 이미지 URL로 읽어오는 AsyncTask Class
   private class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
      Bitmap bitmap = null;

      @Override
      protected Bitmap doInBackground(String... strings) {
         HttpClient httpclient = new DefaultHttpClient();
         HttpParams params = httpclient.getParams();

         HttpConnectionParams.setConnectionTimeout(params, 5000);
         HttpConnectionParams.setSoTimeout(params, 5000);
         try {
            URL urlcon = new URL(strings[0]);
            HttpGet httpget = new HttpGet(urlcon.toURI());
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();

            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();
            bitmap = BitmapFactory.decodeStream(is);
         }
         catch (Exception e) {}

         // Shuts down the connection manager on both the success and failure paths.
         httpclient.getConnectionManager().shutdown();

         return bitmap;
      }

      @Override
      protected void onPostExecute(Bitmap result) {
         try {
            // 프로필 이미지 있을때
            profileImg.setImageBitmap(result);
         } catch (Exception e) {
            Log.e("log_image", e.toString());
         }
      }
   }

   // 스킴연동 사용를 위한 부분
   private void SchemeCheck(){
      String code = "";
      String id = "";
      String pw = "";
      String gubun = "";
      String url = "";
      String libraryName = "";
      Bundle extras = getIntent().getExtras();

      Uri uri = getIntent().getData();

      // 스킴 사용을 통한 호출
      if(uri != null){
         schemeCall = true;

         if(uri.getQueryParameter("id") != null)
            id = uri.getQueryParameter("id");

         if(uri.getQueryParameter("pw") != null)
            pw = uri.getQueryParameter("pw");

         if(uri.getQueryParameter("gubun") != null)
            gubun = uri.getQueryParameter("gubun");

         if(uri.getQueryParameter("code") != null)
            code = uri.getQueryParameter("code");

         if(uri.getQueryParameter("url") != null)
            url = uri.getQueryParameter("url");

         if(uri.getQueryParameter("libraryname") != null)
            libraryName = uri.getQueryParameter("libraryname");

         if(uri.getQueryParameter("type") != null)
            idcardTYPE = uri.getQueryParameter("type");

         if(uri.getQueryParameter("title") != null)
            idcardTitle = uri.getQueryParameter("title");

      } else if(extras != null && extras.getString("idcardType") == null){ // 인텐트 extras를 통한 호출 (앱 안의 열람증 호출 제외)
         schemeCall = true;

         if(extras.getString("id") != null)
            id = extras.getString("id");

         if(extras.getString("pw") != null)
            pw = extras.getString("pw");

         if(extras.getString("gubun") != null)
            gubun = extras.getString("gubun");

         if(extras.getString("code") != null)
            code = extras.getString("code");

         if(extras.getString("url") != null)
            url = extras.getString("url");

         if(extras.getString("libraryname") != null)
            libraryName = extras.getString("libraryname");

         if(extras.getString("type") != null)
            idcardTYPE = extras.getString("type");

         if(extras.getString("title") != null)
            idcardTitle = extras.getString("title");

      }

      if(schemeCall){
         // Two library codes are saved with fixed base URLs and names. Any other code is saved
         // only when code, URL and name are all non-empty and IsClickerLibrary accepts the code
         // and URL.
         if(code.equals("yeungnam")){
            LC.SetClickerUserSave(NativeIDcard_Kit.this, code, "http://library-a.example","Sample Library A");
         }
         else if(code.equals("keimyung")){
            LC.SetClickerUserSave(NativeIDcard_Kit.this, code, "http://library-b.example","Sample Library B");
         }
         else if(!code.equals("") && !url.equals("") && !libraryName.equals("") && LC.IsClickerLibrary(this, code, url)){
            LC.SetClickerUserSave(NativeIDcard_Kit.this, code, url, libraryName);
         }

         // A passed ID that differs from the stored one starts a fresh login. Help and one-time
         // preference flags are reset, the saved login rows are deleted, and UserLogin runs with
         // the trimmed values. The in-memory credentials are then replaced so ReadIDcardData uses
         // them. Blank ID or password skips the login but still resets the flags.
         if(!clickerUserID.equals(id)) {
            // 스킴으로 전달된 로그인 데이터가 현재 사용자와 다른 경우 다시 로그인
            share.putSharedPreference(this, "helpCheck", "close");
            share.putSharedPreference(this, "onlyOne", "no");
            Login loginTask = new Login();

            // 특정 기관은 고정된 비밀번호 값으로 로그인
            if(code.equals("yeungnam"))
               pw = "LOGIN_PASSWORD_PLACEHOLDER";
            if (!id.equals("") && !pw.equals("")) {
               LoginDBAdapter dbAdapter = new LoginDBAdapter(NativeIDcard_Kit.this);

               dbAdapter.DeleteLoginData();

               loginTask.UserLogin(this, id.trim(), pw.trim(), gubun, "pushno", "true");
               clickerUserID = id;
               clickerUserPW = pw;
            }
         }
      }
   }

}
