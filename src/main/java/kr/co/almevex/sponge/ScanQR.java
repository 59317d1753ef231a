/*
 * Starts a ZXing scan as soon as it is created and handles the result in onActivityResult. Without
 * a roomid extra, the scanned text opens the QR seat web view with the caller's customtitle, and
 * the screen closes. With a roomid, it builds the QR save URL and QrSave_AsyncTask sends it. A
 * dialog then reports the outcome, and its button finishes the screen. A cancelled or empty scan
 * finishes at once.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

// QR코드 스캔: roomid 가 있으면 좌석 QR코드 저장(관리자), 없으면 QR 좌석 화면
public class ScanQR extends Activity {

	LCCommon LC = new LCCommon();
	/**
	 * Stays empty unless the launching intent carries roomid, and that alone selects the save
	 * path.
	 */
	String strRoomid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		if (getIntent().getStringExtra("roomid") != null) strRoomid = getIntent().getStringExtra("roomid");

		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setPrompt(LC.getLocaleStringResource(R.string.recognizeQR, this));
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult gives null for request codes other than the scanner's, which are
		// treated like a cancel.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result == null || result.getContents() == null) {
			finish();
			return;
		}
		if (strRoomid.equals("")) {
			Intent intent = new Intent(this, ClickerWebView.class);
			intent.putExtra("searchpoint", LC.ClickerTypeReadingQrcode);
			intent.putExtra("qrcodeuid", result.getContents());
			intent.putExtra("customtitle", getIntent().getStringExtra("customtitle"));
			startActivity(intent);
			finish();
		} else {
			String url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplicationContext()).g_clicker_get_seat_room_qrcode_save;
			// %@1 takes the room id as given and %@2 the encoded scan text.
			url = url.replace("%@1", strRoomid).replace("%@2", LCCommon.TxtEncodeer(result.getContents()));
			new QrSave_AsyncTask().execute(url);
		}
	}

	private class QrSave_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return JSONmethod.downloadUrl(params[0], ScanQR.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Success requires success to be exactly "true"; a null reply gets the error message.
			String message = result != null && result.optString("success").equals("true") ? "QR코드 동기화 작업이 잘되었습니다." : "에러 발생함 다시 동기화 작업 하세요.";
			new NewClickerDialog.Builder(ScanQR.this).setTitle(message)
					.setPositiveButton(LC.getLocaleStringResource(R.string.confirm, ScanQR.this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}
	}
}
