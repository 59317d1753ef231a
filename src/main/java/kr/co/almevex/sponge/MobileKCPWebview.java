/*
 * Shows a mobile-payment web page in a WebView, building its address from the intent's API code
 * plus stored server, user and phone values. onCreate reads the intent extras and the stored user
 * id. When the search point is the mobile-money type it calls MobileMoney to pick the endpoint and
 * title, then passes the URL to doWebViewLoadRead. That method configures the WebView and installs
 * clients that keep http(s) pages inside it and send intent:, tel: and mailto: links to other
 * apps. The reload button reruns the load with the saved strLoadUrl, and onDestroy destroys the
 * WebView and empties the cache directory.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MobileKCPWebview extends Activity implements View.OnClickListener {

	/**
	 * Markers for cutting a target out of an intent: URL, and the store URI prefix for its
	 * fallback; the WebView client declares local copies with the same values.
	 */
	public static final String	INTENT_PROTOCOL_START = "scheme=";
	public static final String	INTENT_PROTOCOL_END = ";end;";
	public static final String	GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

	private WebView wv;
	/**
	 * Filled from intent extras in onCreate; strLoadUrl stays empty unless the mobile-money branch
	 * runs, and it is the URL both the first load and the reload button use.
	 */
	private String localStringSearchPoint = "";
	private String localStringViewTitle = "";
	private String localStringMobileApiCode = "";	
	private String strLoadUrl = "";
	private String struserid = "";
	private String struserpassword = "";
	private Handler handler = new Handler();
	private Button btnresearch;
	private Button homeBtn;
	private ProgressBar	progressBar;
	private TextView webviewTitle;

	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	String Tag = "CHECK!";

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);
		// Registers this activity in the list held by ClickerMain and gives LC a reference to that
		// same list.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		NetInfo AP = new NetInfo(this);
		String netssid = AP.getWiFiSSID();
		netssid = netssid.replaceAll("\"", "");
		
		// Two-letter language code of the current locale; "ko" selects the hard-coded Korean
		// title, anything else the string resource.
		String localdeliNet = getResources().getConfiguration().locale
				.getLanguage();

		struserid = LC.GetUserRead(MobileKCPWebview.this, "userid");
		struserpassword = LC
				.GetUserRead(MobileKCPWebview.this, "userpassword");

		Intent intent = getIntent();
		localStringSearchPoint = intent.getStringExtra("searchpoint");
		localStringViewTitle = intent.getStringExtra("customtitle");
		localStringMobileApiCode = intent.getStringExtra("mobileapicode");
		
		btnresearch = (Button) findViewById(R.id.btnresearch);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		webviewTitle = (TextView) findViewById(R.id.webviewTitle);

		progressBar = (ProgressBar) findViewById(R.id.pro);

		if (localStringSearchPoint.equals(LC.ClickerTypeMobileMoney)) {

			if (localdeliNet.equals("ko")) {
				webviewTitle.setText(("모바일 결제"));
			} else {
				webviewTitle.setText(R.string.cyberPay);
			}

			// MobileMoney also sets webviewTitle for each of the six codes it recognises, so its
			// title replaces the one chosen just above.
			strLoadUrl = MobileMoney(localStringMobileApiCode);
		}

		homeBtn.setOnClickListener(MobileKCPWebview.this);
		btnresearch.setOnClickListener(this);

		doWebViewLoadRead(strLoadUrl);

	}

	/**
	 * Builds the page URL for one API code by joining the stored server url with a path and query.
	 * The phone number comes from TelephonyManager and the stored id is shortened to a
	 * four-character code. When the loginEncrypt preference is "yes", the /libtechapi/Test...
	 * paths are used; otherwise the /api/... paths are. Each matching branch also sets the title
	 * text.
	 */
	private String MobileMoney(String mobileapicode) {

		String getPhoneNumber = "";
		String strResultUrl = "";

		TelephonyManager mTelephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		getPhoneNumber = mTelephonyManager.getLine1Number();

		String strUrl = LC.GetClickerUserRead(this, "url");
		String	strClickerCode = LC.GetClickerUserRead(MobileKCPWebview.this, "id");
	
		if (strClickerCode != null  ) {
			try {	
			// Keeps only the first four characters when the id is longer than three, e.g.
			// "abcd1234" becomes "abcd"; shorter ids are kept whole.
			if (strClickerCode.length() > 3) {
				strClickerCode = strClickerCode.substring(0, 4);
			}		
			}catch (SecurityException e) {}
		}
		// A four-character code of "libt" is sent as "yeun" instead.
		if (strClickerCode.equals("libt") ) {
			strClickerCode = "yeun";
		}	
		
		// getLine1Number can return null; an empty string keeps startsWith from throwing and sends
		// phone_no empty.
		if (getPhoneNumber == null) {
			getPhoneNumber = "";
		}
		String oldphoneNumber = "+82";
		boolean isoldphoneNumber = getPhoneNumber.startsWith(oldphoneNumber); 
		// Converts the international prefix to the domestic form, e.g. "+821012345678" becomes
		// "01012345678".
		if (isoldphoneNumber == true) {
			getPhoneNumber = getPhoneNumber.replace("+82", "0");
		}
		
		
		
		String strConnectEncrypt = prefs.getSharedPreference(MobileKCPWebview.this, "loginEncrypt");		
		

		if (mobileapicode.equals("102")) {

			if (strConnectEncrypt.equals("yes") ) {
				strResultUrl = strUrl + "/libtechapi/TestMobileCertification?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;				
			}else {
				strResultUrl = strUrl + "/api/MobileCertification?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;	
			}		

			webviewTitle.setText(("모바일 결제"));
		}

		// The store page takes no user parameters, so only the path is appended.
		if (mobileapicode.equals("103")) {
			if (strConnectEncrypt.equals("yes") ) {
				strResultUrl = strUrl + "/libtechapi/TestMobileStore";
			}else {
				strResultUrl = strUrl + "/api/MobileStore";
			}			
			webviewTitle.setText(("가맹점"));
		}
		if (mobileapicode.equals("106")) {
			if (strConnectEncrypt.equals("yes") ) {
				strResultUrl = strUrl + "/libtechapi/TestMobilePasswordChange?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;
			}else {
				strResultUrl = strUrl + "/api/MobilePasswordChange?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;
			}			
			webviewTitle.setText(("비밀번호 재설정"));
		}
		if (mobileapicode.equals("107")) {
			if (strConnectEncrypt.equals("yes") ) {
			strResultUrl = strUrl + "/libtechapi/TestMobileDelete?" + "&school_cd="
					+ strClickerCode + "&school_no="
					+ struserid + "&phone_no=" + getPhoneNumber;
			}else {
				strResultUrl = strUrl + "/api/MobileDelete?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;
			}
			
			webviewTitle.setText(("휴대폰 결제서비스 해지"));
		}
		if (mobileapicode.equals("108")) {
			if (strConnectEncrypt.equals("yes") ) {
			strResultUrl = strUrl + "/libtechapi/TestMobilePayList?" + "&school_cd="
					+ strClickerCode + "&school_no="
					+ struserid + "&phone_no=" + getPhoneNumber;
			}else {
				strResultUrl = strUrl + "/api/MobilePayList?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;
			}
			webviewTitle.setText(("거래내역"));
		}
		// 결제수단 등록/수정
		if (mobileapicode.equals("110")) {
			if (strConnectEncrypt.equals("yes") ) {
			strResultUrl = strUrl + "/libtechapi/TestMobilePayManage?" + "&school_cd="
					+ strClickerCode + "&school_no="
					+ struserid + "&phone_no=" + getPhoneNumber;
			}else {
				strResultUrl = strUrl + "/api/MobilePayManage?" + "&school_cd="
						+ strClickerCode + "&school_no="
						+ struserid + "&phone_no=" + getPhoneNumber;
			}
			webviewTitle.setText(("직불결제 등록/수정"));
		}

		// Stays empty when the code matches none of 102, 103, 106, 107, 108 or 110.
		return strResultUrl;
	}

	/**
	 * Configures the layout's WebView, starts loading urls, and installs the chrome and view
	 * clients. Every call reapplies the settings and replaces both clients. It always returns
	 * true, which onClick relies on to show the reload button again.
	 */
	public boolean doWebViewLoadRead(String urls) {

		HttpParams htpp = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(htpp, 100000);
		wv = (WebView) findViewById(R.id.librarywebview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setUseWideViewPort(false);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached copies.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setVerticalScrollBarEnabled(false);
		wv.getSettings().setGeolocationEnabled(true);
		wv.getSettings().setGeolocationDatabasePath("/data/data/clicker");
		wv.getSettings().setDomStorageEnabled(true);
		wv.loadUrl(urls);
		Log.i(Tag, urls);

		System.gc();

		wv.setWebChromeClient(new WebChromeClient() {

			// The reload button is clickable only once progress reaches 100, so taps during a load
			// are ignored.
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progressBar.getProgress() == 100) {
					btnresearch.setClickable(true);
				} else {
					btnresearch.setClickable(false);
				}
			}

			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location access to any origin without a prompt; the false flag means the
				// grant is not retained.
				callback.invoke(origin, true, false);
			}

			// Only the alerts "EXIT_WEB" and "AGREE_OK" are confirmed without a dialog; any other
			// message returns false, so the WebView shows its default alert.
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				/* Javascript alert 오버라이드 결과 메세지 */
				if (message.compareTo("EXIT_WEB") == 0) {
					result.confirm();
					return true;
				} else if (message.compareTo("AGREE_OK") == 0) {
					result.confirm();
					return true;
				}
				return false;
			}
		});

		wv.setWebViewClient(new WebViewClient() {

			// http(s) links load in this WebView, intent: links launch another app, and tel: and
			// mailto: links open the dialer and mail apps. Any other scheme returns false, so the
			// WebView handles it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {

					view.loadUrl(url);

					return true;
				} 
				else if (url.startsWith("intent")) {
					
					final String INTENT_PROTOCOL_START = "scheme=";		 
					final String INTENT_PROTOCOL_END = ";end;";
					
					final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
						
						int start = url.indexOf(INTENT_PROTOCOL_START);
						int end = url.indexOf(INTENT_PROTOCOL_END);

						// Without the ";end;" marker the URL is not treated as an app intent and
						// is left to the WebView.
						if (end < 0)
							return false;

						String packageName = url.substring(start + INTENT_PROTOCOL_START.length(), end);						
						
						try
						{
							// Parses the whole intent: URI and clears component and selector, so
							// the target is resolved by action, data and the browsable category
							// rather than by an explicit class.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
						}catch(Exception e)
						{
							// If parsing or launching fails, the store page of one fixed payment
							// app opens, whichever app the URL named.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + "com.kftc.bankpay.android"));		 
							startActivity(intent);				
						}					
				
					return true;
				} 
				else if (url.startsWith("tel:")) {

					Intent t_intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(t_intent);
					return true;
				} else if (url.startsWith("mailto:")) {

					Intent m_intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));
					startActivity(m_intent);
					return true;
				}

				else {
					return false;
				}

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				progressBar.setVisibility(View.VISIBLE);
				Log.i(Tag, url);
				
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the bar and re-enables reload once the page finishes.
				progressBar.setVisibility(View.GONE);
				btnresearch.setEnabled(true);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Reports the failure as a toast, with the WebView's description appended to the
				// fixed message.
				LC.clickerToast(MobileKCPWebview.this, "인터넷 접속 에러" + description);

			}

		});

		return true;

	}

	/**
	 * Deletes every file under dir, recursing into subdirectories, and null means the app cache
	 * directory. The directories themselves are kept. Any exception, including one from a null
	 * listing, ends the walk without a report.
	 */
	@SuppressWarnings("deprecation")
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;
		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wv != null) {
			// pauseTimers affects every WebView in the process, so it is paired with resumeTimers
			// in onResume.
			wv.pauseTimers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wv != null) {
			wv.resumeTimers();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With the mobile-money search point, Back reopens Mobile_KCP and passes the title instead
		// of stepping through web history. CLEAR_TOP plus SINGLE_TOP reuses a Mobile_KCP already
		// on the stack and finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && localStringSearchPoint.equals(LC.ClickerTypeMobileMoney)) {
			Intent intent = new Intent(MobileKCPWebview.this, Mobile_KCP.class);
			intent.putExtra("customtitle", localStringViewTitle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;

		} else {
			// Otherwise Back steps through web history first and reaches the default handling only
			// on the first page.
			if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {

				wv.goBack();
				
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		if (wv.canGoBack() == true) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}

	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			handler.sendEmptyMessage(1);
			return true;
		}

		return false;

	}

	@Override
	protected void onDestroy() {
		// The cache walk runs before the WebView is destroyed, and clearCache walks the same
		// directory again afterwards.
		clearApplicationCache(null);
		if (wv != null) {
			wv.removeAllViews();
			wv.destroy();
			wv = null;
			clearCache();
			System.gc();
		}

		super.onDestroy();
	}

	private void clearCache() {
		File cache = getCacheDir();
		if (cache != null && cache.isDirectory()) {
			clearSubCacheFiles(cache);
		}
	}

	/**
	 * Same recursive delete as clearApplicationCache but with no catch; only files are removed.
	 */
	private void clearSubCacheFiles(File dir) {
		if (dir != null && !dir.isFile()) {
			final File[] files = dir.listFiles();
			for (File f : files) {
				if (f.isFile()) {
					if (f.exists()) {
						f.delete();
					}
				} else {
					clearSubCacheFiles(f);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the reload button, reruns doWebViewLoadRead with the saved URL, then shows the
		// button again because that method returns true. onProgressChanged keeps the button
		// unclickable until the new page reaches 100.
		if (v.getId() == R.id.btnresearch) {
			btnresearch.setVisibility(View.GONE);

			if (btnresearch.getVisibility() == View.GONE) {
				boolean loaded = doWebViewLoadRead(strLoadUrl);
				if (loaded) {

					btnresearch.setVisibility(View.VISIBLE);
				}
			}
		}else if (v.getId() == R.id.homeBtn) {			
			// Home reopens Mobile_KCP with CLEAR_TOP only; unlike Back, it neither adds SINGLE_TOP
			// nor passes the title.
			Intent intent = new Intent(MobileKCPWebview.this, Mobile_KCP.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
