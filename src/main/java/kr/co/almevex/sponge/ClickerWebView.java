/*
 * Builds one web address from the launch data and stored settings, then shows it in an in-app
 * WebView. onCreate calls ViewConnect, which reads deep-link query parameters or, failing that,
 * intent extras, and may save library settings and log in with the incoming credentials. It then
 * picks a branch on localStringSearchPoint that sets the title and strLoadUrl, and passes the
 * address to doWebViewLoadRead unless the network check fails. doWebViewLoadRead configures the
 * WebView, sends non-web link schemes to other apps and drives the progress bar. The reload button
 * repeats the stored strLoadUrl, and the lifecycle methods pause timers, clear the cache directory
 * and may restart ClickerMain.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Implements View.OnClickListener so the reload and home frames share one onClick handler, which
 * tells them apart by view id.
 */
public class ClickerWebView extends Activity implements View.OnClickListener {

	/**
	 * Used for the "helpCheck", "onlyOne" and "lancode" preference keys.
	 */
	SharedPreference prefs = new SharedPreference();
	LCCommon LC = new LCCommon();
	Dialog dialog;

	/**
	 * Assigned only inside doWebViewLoadRead, which does not run when the network check fails, so
	 * the lifecycle and key methods check it for null first.
	 */
	private WebView wv;
	FrameLayout btnresearch;
	FrameLayout homeBtn;
	/**
	 * Its progress follows the chrome client, and it is shown when a page starts and hidden when
	 * it finishes.
	 */
	private ProgressBar progressBar;
	TextView webviewTitle;

	/**
	 * Selects the branch in ViewConnect, the zoom settings and the special back and home handling.
	 * If it stays empty, no branch matches and strLoadUrl stays "".
	 */
	private String localStringSearchPoint = "";
	private String localStringViewTitle = "";
	private String localStringClickerObjectId = "";
	private String localStringBeacon = "";
	/**
	 * Appended verbatim as a query pair, so it already carries the "culture=" key.
	 */
	private String localStringClickerCulture = "culture=ko-KR";
	private String localStringNfcTagUid = "";
	//QRCODE
	private String localStringQRcodeUid = "";
	private String localStringMobileApiCode = "";

	/**
	 * Kept as a field so the reload button can load the same address again.
	 */
	private String strLoadUrl = "";
	/**
	 * May be replaced by the incoming id and password after a scheme login, and every branch below
	 * uses these fields for its credential parameters.
	 */
	private String struserid = "";
	private String struserpassword = "";

	private final Handler handler = new Handler();

	/**
	 * Together these two markers cut the part between "scheme=" and ";end;" out of an intent:
	 * link.
	 */
	public static final String INTENT_PROTOCOL_START = "scheme=";
	public static final String INTENT_PROTOCOL_END = ";end;";
	public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

	/**
	 * Set when the activity is launched with a data URI or with any extras bundle. When set,
	 * onResume skips the foreground restart and the home button opens ClickerMain instead of
	 * finishing.
	 */
	boolean schemeCall = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Does all the parsing, URL building and loading in one pass during creation.
		ViewConnect();
	}

	public void ViewConnect()
	{
		LC.MenuSetting(this);
		// Adds this activity to the list shared through ClickerMain.actList, and LC.actLists is
		// pointed at that same list object.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		// Starting credentials are what LC.GetUserRead returns for these keys, and a scheme login
		// further down can overwrite them.
		struserid = LC.GetUserRead(this, "userid");
		struserpassword = LC.GetUserRead(this, "userpassword");

		// The data URI is checked first. The extras bundle is read only when there is no URI, even
		// if both are present.
		Bundle bundle = getIntent().getExtras();
		Uri params = getIntent().getData();

		String strDeviceSibrarianId = "";
		String strDeviceSibrarianPw = "";
		String strClickerObjectCode = "";
		String strClickerUrl = "";
		String strClickerCode = "";
		String strClickerLibraryName = "";

		// Each parameter is copied only when present, so a missing one leaves its local at "".
		if(params != null)
		{
			schemeCall = true;

			if(params.getQueryParameter("id") != null){
				strDeviceSibrarianId = params.getQueryParameter("id");
			}

			if(params.getQueryParameter("pw") != null){
				strDeviceSibrarianPw = params.getQueryParameter("pw");
			}

			if(params.getQueryParameter("gubun") != null){
				strClickerObjectCode = params.getQueryParameter("gubun");
			}

			if(params.getQueryParameter("code") != null){
				strClickerCode = params.getQueryParameter("code");
			}

			if(params.getQueryParameter("url") != null){
				strClickerUrl = params.getQueryParameter("url");
			}

			if(params.getQueryParameter("libraryname") != null){
				strClickerLibraryName = params.getQueryParameter("libraryname");
			}

			// The comparison ignores case: "clickeridcard" and "studyroom" map to the LC type
			// constants, and any other value becomes the search point unchanged, so later branch
			// tests are exact and case-sensitive. Example: "StudyRoom" maps to
			// LC.ClickerTypeStudyRoom.
			if(params.getQueryParameter("type") != null){
				String strClickerType = params.getQueryParameter("type");
				if (strClickerType.toLowerCase().equals("clickeridcard"))
				{
					localStringSearchPoint = LC.ClickerTypeReadingIdcard;
				}
				else if (strClickerType.toLowerCase().toString().equals("studyroom"))
				{
					localStringSearchPoint = LC.ClickerTypeStudyRoom;
				}
				else
				{
					localStringSearchPoint = strClickerType;
				}
			} // type

			if(params.getQueryParameter("title") != null){
				localStringViewTitle = params.getQueryParameter("title");
			}
		}
		else if (bundle != null)
		{
			// Any extras at all make the bundle non-null, so an in-app launch that passes only
			// searchpoint also sets schemeCall here.
			schemeCall = true;

			// The same keys as the URI branch, read from the extras.
			if(bundle.getString("id") != null){
				strDeviceSibrarianId = bundle.getString("id");
			}

			if(bundle.getString("pw") != null){
				strDeviceSibrarianPw = bundle.getString("pw");
			}

			if(bundle.getString("gubun") != null){
				strClickerObjectCode = bundle.getString("gubun");
			}

			if(bundle.getString("code") != null){
				strClickerCode = bundle.getString("code");
			}

			if(bundle.getString("url") != null){
				strClickerUrl = bundle.getString("url");
			}

			if(bundle.getString("libraryname") != null){
				strClickerLibraryName = bundle.getString("libraryname");
			}

			if(bundle.getString("type") != null){
				String strClickerType = bundle.getString("type");
				if (strClickerType.toLowerCase().equals("clickeridcard"))
				{
					localStringSearchPoint = LC.ClickerTypeReadingIdcard;
				}
				else if (strClickerType.toLowerCase().toString().equals("studyroom"))
				{
					localStringSearchPoint = LC.ClickerTypeStudyRoom;
				}
				else
				{
					localStringSearchPoint = strClickerType;
				}
			} // type

			if(bundle.getString("title") != null){
				localStringViewTitle = bundle.getString("title");
			}
		}  // bundle

		if (schemeCall == true)
		{
			// Two fixed codes save a fixed address and library name. Any other code is saved only
			// when code, url and library name are all non-empty and LC.IsClickerLibrary returns
			// true for the code and url.
			if (strClickerCode.equals("yeungnam"))
			{
				LC.SetClickerUserSave(ClickerWebView.this, strClickerCode, "http://library-a.example", "Example Library");
			}
			else if(strClickerCode.equals("keimyung"))
			{
				LC.SetClickerUserSave(ClickerWebView.this, strClickerCode, "http://library-b.example", "Sample Library");
			}
			else
			{
				if (!strClickerCode.equals("") && !strClickerUrl.equals("") && !strClickerLibraryName.equals("") && LC.IsClickerLibrary(this, strClickerCode, strClickerUrl)) {
					LC.SetClickerUserSave(ClickerWebView.this, strClickerCode, strClickerUrl, strClickerLibraryName);
				}
			}

			// Runs whenever the incoming id differs from the stored one, including an empty
			// incoming id. In that case the two preferences are still reset, but the login below
			// is skipped because the id is empty.
			if (!struserid.equals(strDeviceSibrarianId))
			{
				prefs.putSharedPreference(ClickerWebView.this, "helpCheck", "close");
				prefs.putSharedPreference(ClickerWebView.this, "onlyOne", "no");
				Login login = new Login();
				String strClickerPassword = "";
				// One fixed code uses a fixed password, and every other code uses the pw
				// parameter.
				if (strClickerCode.equals("yeungnam"))
				{
					strClickerPassword = "PLACEHOLDER_PASSWORD";
				}
				else
				{
					strClickerPassword = strDeviceSibrarianPw;
				}

				// Login data is deleted before UserLogin runs, and the local credentials are then
				// taken from the incoming values rather than read back from storage.
				if (!strDeviceSibrarianId.equals("") && !strClickerPassword.equals("")) {
					LoginDBAdapter login_Db = new LoginDBAdapter(ClickerWebView.this);
					login_Db.DeleteLoginData();
					login.UserLogin(ClickerWebView.this, strDeviceSibrarianId.trim(), strClickerPassword.trim(), strClickerObjectCode, "pushno", "true");

					struserid = strDeviceSibrarianId;
					struserpassword = strClickerPassword;
				}
			} // userid
		} // schemeCall


		// These extras are read after the URI or bundle parsing, so "searchpoint" overrides a
		// mapped "type" and "customtitle" overrides "title".
		Intent intent = getIntent();

		if (intent != null) {
			if (intent.getStringExtra("searchpoint") != null) {
				localStringSearchPoint = intent.getStringExtra("searchpoint");
			}

			if (intent.getStringExtra("customtitle") != null) {
				localStringViewTitle = intent.getStringExtra("customtitle");
			}
			
			// The "id" extra is read again here as the object id, while the bundle branch above
			// already used the same key as the device login id.
			if (intent.getStringExtra("id") != null) {
				localStringClickerObjectId = intent.getStringExtra("id");
			}
			
			if (intent.getStringExtra("beaconid") != null) {
				localStringBeacon = intent.getStringExtra("beaconid");
			}
			
			if (intent.getStringExtra("nfctaguid") != null) {
				localStringNfcTagUid = intent.getStringExtra("nfctaguid");
			}
			
			if (intent.getStringExtra("qrcodeuid") != null) {
				localStringQRcodeUid = intent.getStringExtra("qrcodeuid");
			}
			
			if (intent.getStringExtra("mobileapicode") != null) {
				localStringMobileApiCode = intent.getStringExtra("mobileapicode");
			}
		}

		String clickerId = LC.GetUserRead(ClickerWebView.this, "username");
		String clickerLoginID = LC.GetUserRead(ClickerWebView.this, "userbarcodenumber");
        String strClickerLevel = LC.GetUserRead(ClickerWebView.this, "userlevel");
				
		// Base address prefixed to nearly every branch URL below.
		String clickerUrl = LC.GetClickerUserRead(ClickerWebView.this, "url");
		
		// Falls back to the "androidId" value when "phoneNumber" is null or empty. The result is
		// passed through LC.GetSpongeEncryptString as the Guid parameter in most branches.
		String strPhoneNumber = LC.GetUsimRead(ClickerWebView.this, "phoneNumber");
		if (strPhoneNumber == null || strPhoneNumber.equals(""))
		{
			strPhoneNumber = LC.GetUsimRead(ClickerWebView.this, "androidId");
		}
		
		String strWiFi = "";
				
		// When this application flag is "true", strWiFi is the MAC value. Otherwise it is the
		// SSID, taken only when LC.CheckWifiConnection is true, with its quotes removed: an SSID
		// reported as "Lib" (with quotes) becomes Lib.
		if (((AlmevexGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")){
			strWiFi = LC.GetWifiMacAddress(ClickerWebView.this);
		}
		else
		{			
			NetInfo netInfo = null;
			if (LC.CheckWifiConnection(ClickerWebView.this)) {				
				netInfo = new NetInfo(this);	
				strWiFi = netInfo.getWiFiSSID().replaceAll("\"", "");				
			}
		}

		
		String strToken = "";
		// Unless the flag is "true" the token stays "", so branches still send an empty "&Token=".
		if (((AlmevexGlobal) getApplication()).Flag_Token_Secure.equals("true")){
			strToken = LC.GetClickerToken(this);		
		}
		
		String strlancode = prefs.getSharedPreference(ClickerWebView.this, "lancode");
		// An unset or blank language code is treated as Korean.
		if (LC.isNullOrWhiteSpace(strlancode)) strlancode = "ko";
		
		// Looked up before the branches because every branch sets webviewTitle.
		btnresearch = (FrameLayout) findViewById(R.id.reloadBtnFrame);
		homeBtn = (FrameLayout) findViewById(R.id.homeBtnFrame);
		webviewTitle = (TextView) findViewById(R.id.webviewTitle);
		progressBar = (ProgressBar) findViewById(R.id.pro);		
		
		// Tested in order with exact equals and the first match wins. No match leaves strLoadUrl
		// "" and the title unset.
		if (localStringSearchPoint.equals(LC.ClickerTypeMediaRoom))
		{
			// The Korean setting shows the passed title, and any other language uses a localized
			// string resource instead.
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.multi, ClickerWebView.this));
			}

			// Credentials are appended only when both are non-empty, and here they are encoded
			// without the encrypt step.
			strLoadUrl = clickerUrl+"/Clicker/UserMediaSeatMobile/"+localStringClickerObjectId+"?devicename=android&"+localStringClickerCulture+"&Guid="+LC.GetSpongeEncryptString(strPhoneNumber);		
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userid="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
			if(!LC.isNullOrWhiteSpace(strlancode) && strlancode.equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeStudyRoom))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.study, ClickerWebView.this));
			}

			// Unlike the media room, the credentials are encrypted with LC.GetSpongeEncryptString
			// before encoding.
			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber);
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserid))+"&UserPass="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserpassword));
			if(!LC.isNullOrWhiteSpace(strlancode) && strlancode.equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeEquipment))
		{
			webviewTitle.setText(localStringViewTitle);
			// The equipment and VR tablet branches build the same address and differ only in which
			// type constant selects them.
			strLoadUrl = clickerUrl+"/Clicker/UserPublicObjectsMobile/"+"?clickertype=7";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeVRTablet))
		{
			webviewTitle.setText(localStringViewTitle);
			strLoadUrl = clickerUrl+"/Clicker/UserPublicObjectsMobile/"+"?clickertype=7";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeKitStudyRoom))
		{
			// Newlines are stripped from the title in the three branches that use a fixed GroupId.
			webviewTitle.setText(localStringViewTitle.replace("\n",""));
			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&GroupId=20211223093838664";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeKitStudyRoom2))
		{
			webviewTitle.setText(localStringViewTitle.replace("\n",""));
			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&GroupId=20220919164253990";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeKitSmartCube))
		{
			webviewTitle.setText(localStringViewTitle.replace("\n",""));
			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&GroupId=20220411131805901";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeCinemaZone))
		{
			webviewTitle.setText(localStringViewTitle);
			if (localStringBeacon == null) localStringBeacon = "";
			// Uses a fixed object id in the path instead of localStringClickerObjectId. The WiFi
			// value, MAC, beacon, token and LC.GetNowTime timestamp are all passed along.
			strLoadUrl = clickerUrl+"/Clicker/UserSeatMobile/"+"20200824135713950?devicename=android&"+localStringClickerCulture
					+"&Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WiFi="+strWiFi+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this)+"&Beacon="+localStringBeacon
					+"&Token="+strToken+"&RequestDateTime="+LC.GetNowTime();		
			if(!struserid.equals("") && !struserpassword.equals(""))
				strLoadUrl += "&userid="
						+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserid))
						+"&userpass="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserpassword));
			// Reads the stored "lancode" directly rather than the defaulted strlancode, so only a
			// stored "en" gives Eng=true.
			if( prefs.getSharedPreference(ClickerWebView.this,"lancode").equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}	
		else if (localStringSearchPoint.equals(LC.ClickerTypeStudyroomDetail))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.study, ClickerWebView.this));
			}

			strLoadUrl = clickerUrl+strClickerUrl;
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeDiscussionRoom))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.discussion, ClickerWebView.this));
			}

			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&GroupId=20180220153559262";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}		
		else if (localStringSearchPoint.equals(LC.ClickerTypeVideo))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.dhu_video, ClickerWebView.this));
			}

			strLoadUrl = clickerUrl+"/Clicker/userroommobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&GroupId=20190212160735327";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypePracticeRoom))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.practiceroom, ClickerWebView.this));
			}

			// The object id extra is passed as the spacesection parameter.
			strLoadUrl = clickerUrl+"/Clicker/UserPracticeRoomActionMobile?Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&spacesection="+localStringClickerObjectId;
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(struserid)+"&UserPass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeReadingRoom) || localStringSearchPoint.equals(LC.ClickerTypeReadingRoomList))
		{
			// The reading room and its list variant share this address, but only
			// ClickerTypeReadingRoom turns on zoom in doWebViewLoadRead.
			webviewTitle.setText(localStringViewTitle);
			// 좌석 정보
			if (localStringBeacon == null) localStringBeacon = "";
			strLoadUrl = clickerUrl+"/Clicker/UserSeatMobile/"+localStringClickerObjectId+"?devicename=android&"+localStringClickerCulture
					+"&Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WiFi="+strWiFi+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this)+"&Beacon="+localStringBeacon
					+"&Token="+strToken+"&RequestDateTime="+LC.GetNowTime();
			if(!struserid.equals("") && !struserpassword.equals(""))
				strLoadUrl += "&UserId="
						+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserid))
						+"&UserPass="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserpassword));
			if( prefs.getSharedPreference(ClickerWebView.this,"lancode").equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}		
		else if (localStringSearchPoint.equals(LC.ClickerTypeLockerRoom))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.locker, ClickerWebView.this));
			}

			// The credential keys in this branch are lower-case "userid"/"userpass", unlike the
			// "UserId"/"UserPass" used elsewhere.
			strLoadUrl = clickerUrl+"/Clicker/UserLockersMobile/?devicename=android&"+localStringClickerCulture+"&Guid="+LC.GetSpongeEncryptString(strPhoneNumber);		
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userid="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeCarrel))
		{			
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.carrel, ClickerWebView.this));
			}

			if (localStringBeacon == null) localStringBeacon = "";			
			// Sends the WiFi value, MAC and beacon like the reading room, but no token or
			// timestamp.
			strLoadUrl = clickerUrl+"/Clicker/CarrelsStandByMobile/"+localStringClickerObjectId+"?devicename=android&"+localStringClickerCulture+"&Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WiFi="+strWiFi+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this)+"&Beacon="+localStringBeacon;
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userid="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeReadingIdcard))
		{
			// FLAG_SECURE keeps this window out of screenshots and non-secure displays, and the
			// brightness is raised to the maximum (1f) for this window only.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); 
						
			WindowManager.LayoutParams params2 = getWindow().getAttributes(); 
			params2.screenBrightness = 1f; 
			getWindow().setAttributes(params2); 
			
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.idcard, ClickerWebView.this));
			}
			
			// When the stored library id equals "gntech", a fixed external page is loaded with the
			// barcode number and name unencoded. Otherwise the library's own mobilebarcode page is
			// used.
			if (LC.GetClickerUserRead(this, "id").equals("gntech"))
			{
				strLoadUrl = "http://idcard.example/barcode/barcode.html?id="+clickerLoginID+"&name="+clickerId;
			}
			else
			{
				strLoadUrl = clickerUrl+"/mobilebarcode?id="+LCCommon.TxtEncodeer(struserid)+"&name="+clickerId+"&strUserLevel="+strClickerLevel;
			}			
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeMyClicker))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.myclicker, ClickerWebView.this));
			}

			// The culture is hard-coded here rather than taken from localStringClickerCulture.
			strLoadUrl = clickerUrl+"/Clicker/myclickermobile?devicename=android&culture=ko-KR";
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&UserId="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserid))+"&UserPass="+LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserpassword));
			if(!LC.isNullOrWhiteSpace(strlancode) && strlancode.equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeSchedule))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.schedule, ClickerWebView.this));
			}

			strLoadUrl = clickerUrl+"/Clicker/ScheduleMobile/?devicename=android&"+"Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this);
			// WiFi is added only when WifiManager reports WiFi enabled. strWiFi can still be "" if
			// WiFi is on but LC.CheckWifiConnection was false.
			if (((WifiManager) (getApplicationContext().getSystemService(Context.WIFI_SERVICE))).isWifiEnabled()) {
				strLoadUrl += "&WiFi="+strWiFi;
			}
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeAttendance))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				// Passes the resource id directly to setText instead of going through
				// getLocaleStringResource.
				webviewTitle.setText(R.string.lecture);
			}								
			
			strLoadUrl = clickerUrl+"/Clicker/LecturesofMineMobile/?devicename=android&"+"Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this);
			if (((WifiManager) (getApplicationContext().getSystemService(Context.WIFI_SERVICE))).isWifiEnabled()) {
				strLoadUrl += "&WiFi="+strWiFi;
			}
			
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);			
		}		
		else if (localStringSearchPoint.equals(LC.ClickerTypeBooking))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(R.string.booking);
			}								
					
			strLoadUrl = clickerUrl+"/Clicker/MobileBooking/?devicename=android&"+"Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this);
			if (((WifiManager) (getApplicationContext().getSystemService(Context.WIFI_SERVICE))).isWifiEnabled()) {
				strLoadUrl += "&WiFi="+strWiFi;
			}

			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
		}				
		else if (localStringSearchPoint.equals(LC.ClickerTypeReadingNFC))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.nfc, ClickerWebView.this));
			}

			// The NFC tag uid becomes a path segment of the search address.
			strLoadUrl = clickerUrl+"/Rfid/Search/"+localStringNfcTagUid+"?devicename=android&Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WiFi="+strWiFi+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this);
			if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeReadingQrcode))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.qr, ClickerWebView.this));
			}			
					
			// The visit-registration link is matched ignoring case and must share the library
			// host. The encoded user id is appended with no separator, so the QR text must already
			// end where that value belongs.
			if (localStringQRcodeUid.toLowerCase().contains("clicker/doaddvisituser") && isSameHost(localStringQRcodeUid, clickerUrl))
			{
				strLoadUrl = localStringQRcodeUid+LCCommon.TxtEncodeer(struserid);		
			}
			else if (localStringQRcodeUid.contains("http://") || localStringQRcodeUid.contains("https://"))
			{
				strLoadUrl = localStringQRcodeUid;
				if(!struserid.equals("") && !struserpassword.equals("") && isSameHost(localStringQRcodeUid, clickerUrl))
				{
					strLoadUrl += "?userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
				}
			}
			else
			{			
				// Text that is not a URL is treated as a QR uid and placed in the search path.
				strLoadUrl = clickerUrl+"/Rfid/SearchQR/"+localStringQRcodeUid+"?devicename=android&Guid="+LC.GetSpongeEncryptString(strPhoneNumber)+"&WiFi="+strWiFi+"&WifiMac="+LC.GetWifiMacAddress(ClickerWebView.this);
				if(!struserid.equals("") && !struserpassword.equals("")) strLoadUrl += "&userId="+LCCommon.TxtEncodeer(struserid)+"&userpass="+LCCommon.TxtEncodeer(struserpassword);
			}				
		}					
		else if (localStringSearchPoint.equals(LC.ClickerTypeMySeatInformation))
		{
			webviewTitle.setText(LC.getLocaleStringResource(R.string.seatDetail, ClickerWebView.this));

			if (localStringBeacon == null) localStringBeacon = "";
			// Fills the application's template placeholders %@1 to %@9 in order. Before encryption
			// the password's "&" becomes a full-width "＆", for example "a&b" becomes "a＆b".
			strLoadUrl = clickerUrl+ (((AlmevexGlobal) getApplicationContext()).g_clicker_release_reading_seat)
					.replace("%@1", localStringClickerObjectId)
					.replace("%@2", LC.GetSpongeEncryptString(struserid))
					.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(struserpassword.replace("&", "＆"))))
					.replace("%@4", localStringBeacon)
					.replace("%@5", LC.GetSpongeEncryptString(strPhoneNumber))
					.replace("%@6", strWiFi)
					.replace("%@7", LC.GetWifiMacAddress(ClickerWebView.this))
					.replace("%@8", strToken)
					.replace("%@9", LC.GetNowTime());

			if (!LC.isNullOrWhiteSpace(strlancode) && strlancode.equals("en")) strLoadUrl += "&Eng=true";
			else strLoadUrl += "&Eng=false";
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeFAQ))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(R.string.faq);
			}

			strLoadUrl = clickerUrl+"/Clicker/HtmlBoardMobile/Read/clickerhelp";
		}
		else if (localStringSearchPoint.equals(LC.ClickerTypeTimeTable))
		{
			if (strlancode.equals("ko"))
			{
				webviewTitle.setText(localStringViewTitle);
			}
			else
			{
				webviewTitle.setText(LC.getLocaleStringResource(R.string.seatDetail, ClickerWebView.this));
			}

			// The placeholders are replaced after the base is joined. Here the phone number is
			// inserted raw, not encrypted.
			strLoadUrl = (clickerUrl+ ((AlmevexGlobal) getApplication()).g_clicker_timetable)
					.replace("%@1",LCCommon.TxtEncodeer(struserid)).replace("%@2",LCCommon.TxtEncodeer(struserpassword)).replace("%@3",strPhoneNumber);
		}

		homeBtn.setOnClickListener(this);
		btnresearch.setOnClickListener(this);

		// Without a network, LC.ClickerFinishDialog is shown and the WebView is never set up, so
		// wv stays null.
		if (LC.GetNetworkInfo(ClickerWebView.this) == false)
		{
			LC.ClickerFinishDialog(ClickerWebView.this, LC.getLocaleStringResource(R.string.request_network_conn, ClickerWebView.this));
		}
		else{
			doWebViewLoadRead(strLoadUrl);
		}
	}


	/**
	 * Also used by the reload button with the stored address. It looks up the WebView again,
	 * reapplies every setting and always returns true.
	 */
	public boolean doWebViewLoadRead(final String url) {

		wv = (WebView) findViewById(R.id.librarywebview);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);

		// Zoom and the wide viewport apply to the reading room only. The pinch zoom stays
		// available, but the on-screen zoom buttons are hidden.
		if (localStringSearchPoint.equals(LC.ClickerTypeReadingRoom)) {

			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setDisplayZoomControls(false);
			wv.getSettings().setUseWideViewPort(true);
		} else {
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setUseWideViewPort(false);
		}

		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv.setVerticalScrollBarEnabled(false);
		wv.getSettings().setDomStorageEnabled(true);
		// Lets https pages load http subresources.
		wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		String userAgentString = wv.getSettings().getUserAgentString();
		// The suffix returned by LC.SetUserAgent is added to the WebView's current user agent.
		wv.getSettings().setUserAgentString(userAgentString + LC.SetUserAgent(ClickerWebView.this));

		wv.loadUrl(url);
		System.gc();
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Reload is clickable only when progress reaches 100, so a tap during loading is
				// ignored.
				progressBar.setProgress(progress);

				// reload is only allowed once the page has fully loaded
				if (progressBar.getProgress() == 100) {

					btnresearch.setClickable(true);
				} else {
					btnresearch.setClickable(false);
				}
			}

				// Shows JavaScript alerts in a NewClickerDialog. Returning true tells the WebView
				// the alert is handled, and the page stays blocked until the button calls
				// result.confirm().
				@Override
                    public boolean onJsAlert(WebView view, String url,
                                                    String message, final JsResult result) {
					NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerWebView.this);
					builder.setTitle(message)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											result.confirm();
										}
									})
							.create()
							.show();

                            return true;
                    };

		});

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url) {

				// Web links load in this same view, and returning true stops the default handling.
				if (url.startsWith("http:") || url.startsWith("https:")) {

					view.loadUrl(url);

					return true; // 작동원리..(내부적으로 URL 로딩처리)

				} else if (url.startsWith("intent")) { // Android Intent 처리

					// Example: for "intent:#Intent;scheme=abc;end;" index is 15, start is 22 and
					// end is 25, so the substring is "abc". If "scheme=" is absent, index is -1
					// and start becomes 6.
					int index = url.indexOf(INTENT_PROTOCOL_START);
					final int start = index + INTENT_PROTOCOL_START.length();
					final int end = url.indexOf(INTENT_PROTOCOL_END);

					if (end < 0) {// intent 정보가 올바르지 않다.
						return false;
					}

					// The cut-out scheme value is parsed as a Uri and opened with ACTION_VIEW. If
					// that throws, the store listing for a fixed package is opened instead.
					final String packageName = url.substring(start, end);

					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(packageName)));

					} catch (Exception e) {
						// 미설치시
						Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri
								.parse(GOOGLE_PLAY_STORE_PREFIX + "com.kftc.bankpay.android"));
						startActivity(goMarket);
					}

					return true;

				} else if (url.startsWith("tel:")) {
					// handle a tel: link by opening the dialer
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);

					return true;

				} else if (url.startsWith("mailto:")) {
					// handle a mailto: link with the Mail application
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse(url));
					startActivity(intent);

					return true;

				}

				// Returning false for any other scheme leaves the load to the WebView.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished( view, url );
				progressBar.setVisibility(View.GONE);
				// Re-enables the reload frame once each page finishes.
				btnresearch.setEnabled(true);
			}
		});
		return true;
	}

	private boolean isSameHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) return false;
		String host = Uri.parse(url.trim()).getHost();
		String baseHost = Uri.parse(baseUrl.trim()).getHost();
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}

	/**
	 * A null dir starts at the app cache directory. Files are deleted and subdirectories are
	 * emptied recursively, but the directories themselves are kept. Any exception ends the walk at
	 * that point without being reported.
	 */
	private void clearApplicationCache(java.io.File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		java.io.File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// WebView.pauseTimers applies to all WebViews in the process, so it is paired with
		// resumeTimers in onResume.
		if(wv != null ) wv.pauseTimers();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if ( wv != null )
			wv.resumeTimers();

		// Only for launches without a URI or extras, when the application reports a return to the
		// foreground. The flags clear the existing task so ClickerMain starts in a fresh task.
		if(schemeCall == false && ((AlmevexGlobal) ClickerWebView.this.getApplication()).get(this).getAppStatus() == AlmevexGlobal.AppStatus.RETURNED_TO_FOREGROUND)
		{
			Intent intent = new Intent(ClickerWebView.this, ClickerMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Destroys the WebView only when the activity is finishing, so a plain trip to the
		// background keeps the page.
		if( wv != null && isFinishing() ) wv.destroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For mobile money, Back returns to Mobile_KCP with the title. CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance above this one.
		if (keyCode == KeyEvent.KEYCODE_BACK && localStringSearchPoint.equals(LC.ClickerTypeMobileMoney))
		{
			Intent intent = new Intent(ClickerWebView.this, Mobile_KCP.class);
			intent.putExtra("customtitle", localStringViewTitle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}

		// Back steps through the WebView history first and reaches the default handling only when
		// there is none.
		if(wv != null && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack() ) {
			wv.goBack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		try {
			// If wv is null, canGoBack throws and the catch falls back to the default back
			// handling.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()){
			// When Back is pressed and history exists, sends message 1 to handler and consumes the
			// key.
			handler.sendEmptyMessage(1);
			return true;
		}
		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the cache directory every time. clearCache runs a second pass only when the
		// WebView existed.
		clearApplicationCache(null);//delete cache

		if( wv != null ){
			// Child views are removed and the reference is dropped before the second cache pass.
			wv.removeAllViews();
			wv = null;

			clearCache();
			System.gc();
		}
	}

	private void clearCache() {
		// Runs only for an existing cache directory and walks it with clearSubCacheFiles.
		File cacheDir = getCacheDir();
		if (cacheDir != null && cacheDir.isDirectory()) {
			clearSubCacheFiles(cacheDir);
		}
	}

	private void clearSubCacheFiles(File file) {
		// A null or plain file ends the walk. Files are deleted and directories are entered
		// recursively, but they are not removed.
		if (file == null || file.isFile()) {
			return;
		}
		File[] childFiles = file.listFiles();
		for (File childFile : childFiles) {
			if (childFile.isFile()) {
				if (childFile.exists()) {
					childFile.delete();
				}
			} else {
				clearSubCacheFiles(childFile);
			}
		}
	}		

		
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.reloadBtnFrame)
		{
			// The reload frame is hidden while doWebViewLoadRead reruns the stored address, and it
			// is shown again when that call returns true.
			btnresearch.setVisibility(View.GONE);
			if (btnresearch.getVisibility() == View.GONE) {
				if (doWebViewLoadRead(strLoadUrl) == true) {
					btnresearch.setVisibility(View.VISIBLE);
				}
			}
		}
		else if(v.getId() == R.id.homeBtnFrame) 
		{
			// Home on mobile money returns to Mobile_KCP. Otherwise a scheme launch opens
			// ClickerMain and any other launch just finishes this activity.
			if (localStringSearchPoint.equals(LC.ClickerTypeMobileMoney))
			{
				Intent intent = new Intent(ClickerWebView.this, Mobile_KCP.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
				if (schemeCall == true) {
					Intent intent = new Intent(this, ClickerMain.class);
					startActivity(intent);
				} else {
					finish();
				}
			}
		}
	}	
	
}
