/*
 * Shows an ID code full-screen: the code text arrives as an intent extra, is drawn into a bitmap
 * by encodeAsBitmap and set on the ImageView. For QR codes, a Handler runnable calls ReCallQRcode
 * at intervals. ReCallQRcode builds a request URL from stored credentials and runs
 * ReCallQRcode_AsyncTask, whose onPostExecute swaps in a new QR bitmap when the server reports
 * success. The runnable posts itself again after each run, so onDestroy must remove it to end the
 * cycle. The window is set to full brightness and marked secure before the code is shown.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageZoom extends Activity {

	/**
	 * Delay in milliseconds between QR reissues; onCreate sets it before the first postDelayed,
	 * and each reschedule reuses it.
	 */
	int reloadTime = 0;
	String url;
	String idcardType;
	ImageView img;
	Bitmap bitmap = null;
	Handler barcodeHandler = new Handler();
	LCCommon LC = new LCCommon();
	// QR Code Text Color
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		img = (ImageView) findViewById(R.id.zoomImg);

		// QR ID 카드 재발행시간 설정
		if (((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_RELOAD_TIME == 0) {
			// 울산은 5초에 한번씩 재발행 처리 지원
			if (LC.GetClickerUserRead(this, "id").equals("ulsan")) {
				// A zero global interval falls back to a per-id default: 5000 ms for this id and
				// 300000 ms for every other id.
				reloadTime = 5000;
			} else {
				reloadTime = 300000; //5분
			}
		} else {
			// A nonzero global interval is in seconds, so 30 becomes 30000 ms.
			reloadTime = ((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_RELOAD_TIME * 1000;
		}

		Intent intent = getIntent();
		url = intent.getStringExtra("barcodeID");
		idcardType = intent.getStringExtra("idcardTYPE");

		// Set Phone Displayed Screen(화면 밝기 설정)
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// 1 is the top of the 0 to 1 brightness range and overrides the system setting for this
		// window only.
		layoutParams.screenBrightness = 1;
        getWindow().setAttributes(layoutParams);
		// Prevent Screen Capture for Security(android secure : 화면 캡춰 방지)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		// Wonkwang Use QRCode
		if (this.LC.GetClickerUserRead(this, "id").equals("wonkwang")) {
			try {
				// This id gets a refreshing QR code whatever idcardTYPE says, so the type6 branch
				// below never applies to it.
				bitmap = encodeAsBitmap(url, BarcodeFormat.QR_CODE, 300, 300);
				img.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
				LC.clickerToast(this, "QR코드를 생성하는데 오류가 발생하였습니다. 다시 시도하시기 바랍니다.");
			}
			barcodeHandler.postDelayed(updateQR, reloadTime);

		} else if (idcardType.equals("type6")) { // Barcode
			// The CODE_39 barcode is drawn wide at 800 x 300, hence landscape; this branch
			// schedules no reissue, so the code stays fixed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 가로 모드 고정
			if (idcardType.equals("type6")) {
				try {
					bitmap = encodeAsBitmap(url, BarcodeFormat.CODE_39, 800, 300);
					img.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
					LC.clickerToast(this, "QR코드를 생성하는데 오류가 발생하였습니다. 다시 시도하시기 바랍니다.");
				}
			}
		} else {
			try {
				bitmap = encodeAsBitmap(url, BarcodeFormat.QR_CODE, 300, 300);
				img.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
				LC.clickerToast(this, "QR코드를 생성하는데 오류가 발생하였습니다. 다시 시도하시기 바랍니다.");
			}
			barcodeHandler.postDelayed(updateQR, reloadTime);
		}
	}

	/**
	 * Each run reissues the code and then posts itself again, repeating every reloadTime ms until
	 * onDestroy removes it.
	 */
	private Runnable updateQR = new Runnable() {

		@Override
		public void run() {
			ReCallQRcode();
			barcodeHandler.postDelayed(this, reloadTime);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the self-posting runnable would keep sending requests after the screen has
		// closed.
		barcodeHandler.removeCallbacks(updateQR); // 화면 종료시 QR 코드 재발행 중지
	}

	// QR 코드 재발행하는 부분
	private void ReCallQRcode() {
		String URL = "";
		// The server path template carries the %@1, %@2 and %@3 placeholders, which are filled
		// with the encrypted user id, password and device identifier.
		URL = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;
		URL = URL.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUserRead(this, "userid"))));
		URL = URL.replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUserRead(this, "userpassword"))));
		// A stored phone number is preferred; an empty one falls back to the Android ID, and of
		// the two %@3 branches only that one also passes the value through TxtEncodeer.
		if (!LC.GetUsimRead(ImageZoom.this, "phoneNumber").equals("")) {
			URL = URL.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(ImageZoom.this, "phoneNumber")));
		} else {
			URL = URL.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(ImageZoom.this, "androidId"))));
		}

		// QR 코드 재발행 Thread
		new ReCallQRcode_AsyncTask().execute(URL);
	}

	/**
	 * QR 코드 재발행 Thread
	 */
	// Create Async Task
	private class ReCallQRcode_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject result = null;

		@Override
		protected JSONObject doInBackground(String... url) {
			try {
				JSONmethod parser = new JSONmethod(); // JSON Method

				// Runs off the UI thread; any exception is logged and null is returned, which
				// onPostExecute ignores.
				result = parser.downloadUrl(url[0], ImageZoom.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null) {
					String SUCCESS_TAG = "almevexAccountSuccess";
					// A body without the success key, such as the fallback error object from
					// downloadUrl, throws JSONException, which is caught below and leaves the
					// current bitmap on screen.
					String pagecheck = result.get(SUCCESS_TAG).toString();
					// 1:Success
					if (pagecheck.equals("1")) {
						// Only the value "1" replaces the image; any other value leaves the
						// previous code displayed.
						try {
							String userIDqr = "";
							userIDqr = result.get("almevexAccountUseridQr").toString();
							bitmap = encodeAsBitmap(userIDqr, BarcodeFormat.QR_CODE, 300, 300);
							img.setImageBitmap(bitmap);
						} catch (WriterException e) {
							e.printStackTrace();
							LC.clickerToast(ImageZoom.this, "QR코드를 생성하는데 오류가 발생하였습니다. 다시 시도하시기 바랍니다.");
						}
					}
				}
			} catch (JSONException e) {
				Log.e("log_tag", "ReadData_Error parsing data " + e.toString());
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
		// Returns null for null contents and for a format the writer rejects with
		// IllegalArgumentException; other encoding failures propagate as WriterException to the
		// callers, which show a toast.
		final int WHITE = 0xFFFFFFFF;
		final int BLACK = 0xFF000000;
		String contentsToEncode = contents;
		if (contentsToEncode == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		// A character-set hint is passed only when guessAppropriateEncoding finds a character
		// above 0xFF; otherwise hints stays null and the writer uses its default.
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contentsToEncode, format, desiredWidth, desiredHeight, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		// Pixels are filled row by row at index y * width + x, matching setPixels with stride
		// width; a 300 x 300 matrix gives 90000 entries.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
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
	 * Returns "UTF-8" at the first character above 0xFF, for example any Hangul text, and null
	 * when every character fits in one byte, for example "A12".
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

}
