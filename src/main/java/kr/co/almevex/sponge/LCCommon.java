/*
 * Shared helper for the app's activities. It sets layouts and edge-to-edge padding, stores and
 * reads library and user settings in SharedPreferences, and builds server request URLs from
 * templates with "%@n" placeholders. It also runs seat extension and Wi-Fi confirmation requests,
 * and offers toast, dialog, permission, locale, version and beacon-parsing utilities. Several
 * methods first store their Activity in the shared field act, and the AsyncTask subclasses read
 * that field when they run. So the activity passed in most recently is the one those tasks report
 * to and may finish. Library settings live in the "ClickerUser" preferences file and user data in
 * "AlmevexUser".
 */
package kr.co.almevex.sponge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class LCCommon {
	
	/**
	 * Holds the most recently built dialog from ClickerConfirmDialog, ClickerFinishDialog or the
	 * seat extension result. Each new dialog replaces it, and the seat extension OK button cancels
	 * whatever it holds at click time.
	 */
	NewClickerDialog ShowAlert;
	/**
	 * Screen codes passed to ClickerWebView as the "searchpoint" extra; WifiProcess and GoIdCard
	 * send the reading room and ID card codes. They are mutable instance fields, so each LCCommon
	 * instance carries its own copy.
	 */
	public String ClickerTypeReadingRoom 		= "1";
	public String ClickerTypeMediaRoom 			= "2";
	public String ClickerTypeStudyRoom 			= "3";
	public String ClickerTypeLockerRoom 		= "4";
	public String ClickerTypeCarrel 			= "5";
	public String ClickerTypeMyClicker 			= "6";
	public String ClickerTypeMyLibraryHome 		= "7";
	public String ClickerTypeMySeatInformation  = "8";
	public String ClickerTypeMyProfile 			= "9"; 
	public String ClickerTypePcVersion			= "10";
	public String ClickerTypeBookDetail			= "11";
	public String ClickerTypeReadingShare 		= "12";
	public String ClickerTypeReadingRenewal		= "13";
	public String ClickerTypeReadingCancel		= "14";
	public String ClickerTypeReadingNFC			= "15";
	public String ClickerTypeReadingQrcode		= "16";
	public String ClickerTypeReadingIdcard		= "17";
	public String ClickerTypeAttendance			= "18";
	public String ClickerTypeConfirmStation		= "19";
	public String ClickerTypeSchedule		    = "20";
	public String ClickerTypeBooking		    = "21";
	public String ClickerTypeMobileMoney		= "22";
	public String ClickerTypeReadingRoomList	= "23";
	public String ClickerTypeFAQ				= "24";
	public String ClickerTypeSeatExtend			= "25";
	public String ClickerTypeTimeTable			= "26";
	public String ClickerTypePracticeRoom		= "27"; 
	public String ClickerTypeDiscussionRoom		= "28";
	public String ClickerTypeStudyroomDetail	= "29";
	public String ClickerTypeVRTablet			= "30";
	public String ClickerTypeVideo				= "31";
	public String ClickerTypeEquipment			= "32";
	public String ClickerTypeCinemaZone			= "33";
	public String ClickerTypeKitStudyRoom		= "34";
	public String ClickerTypeKitSmartCube		= "35";
	public String ClickerTypeKitStudyRoom2		= "36";
	public String ClickerTypeFavoriteSeat		= "37";
	public String ClickerTypeBeforeSeat		    = "38";
	public String ClickerTypeGoBeacon			= "39";
	
	/**
	 * Set by MenuSetting, DoSeatExtend, DoClickerWifiAction, DoWifiConfirmMenu and
	 * GetClickerToken. DoSeatExtend_AsyncTask and DoClickerWifiAction_AsyncTask read it for
	 * downloads, toasts, dialogs and finish(). A later call that reassigns it before a task
	 * completes therefore sends that task's output to the newer activity.
	 */
	public Activity act = null;
	/**
	 * Activities closed by Exit; this class never removes entries from the list.
	 */
	public ArrayList<Activity> actLists = new ArrayList<Activity>();
	
	//액티비티 레이아웃 및 엣지투엣지 세팅하는 메쏘드
	public void MenuSetting(Activity toChangeAct) { 
		// Picks the activity's layout from its class name and sets up edge-to-edge insets, so it
		// must run before the activity looks up its own views. It also records the activity in
		// act.
		act = toChangeAct;  
		
        //엣투엣지 설정
		WindowCompat.setDecorFitsSystemWindows(toChangeAct.getWindow(), false);
		
		// getLocalClassName gives the class name relative to the app package, lowercased here so
		// "ClickerMain" matches "clickermain". A class in a subpackage keeps its dotted prefix and
		// matches no branch, and any unmatched name leaves the content view unchanged.
		String AfterChangeAct = getDataConvertLower(toChangeAct.getLocalClassName().toString());
		if (AfterChangeAct.equals("adminnfcuidsave"))
			toChangeAct.setContentView(R.layout.nfctaguidsave);  
		else if (AfterChangeAct.equals("adminrooms") || AfterChangeAct.equals("adminroomseatlist")) 
			toChangeAct.setContentView(R.layout.rooms);
		else if (AfterChangeAct.equals("beaconcheck") || AfterChangeAct.equals("beacontest") || AfterChangeAct.equals("beaconblecheck") || AfterChangeAct.equals("beaconblecheck"))
			toChangeAct.setContentView(R.layout.beacon);  
		else if (AfterChangeAct.equals("wifiscan") || AfterChangeAct.equals("seatlistblescan")) //wifi(ble)좌석검색
			toChangeAct.setContentView(R.layout.empty);
		else if (AfterChangeAct.equals("clickeradmin")) //관리자
			toChangeAct.setContentView(R.layout.clickeradminmain);
		else if (AfterChangeAct.equals("clickerfaqpage")) //faq
			toChangeAct.setContentView(R.layout.faq_webview);
		else if (AfterChangeAct.equals("clickerlanguage")) 
			toChangeAct.setContentView(R.layout.language);
		else if (AfterChangeAct.equals("clickerlibraryusers"))
			toChangeAct.setContentView(R.layout.libraryusers); 			
		else if (AfterChangeAct.equals("clickermain"))
			toChangeAct.setContentView(R.layout.clickermain);
		else if (AfterChangeAct.equals("clickernfc") || AfterChangeAct.equals("clickernfcread"))
			toChangeAct.setContentView(R.layout.nfc); 
		else if (AfterChangeAct.equals("clickerqrread"))
			toChangeAct.setContentView(R.layout.qrcode);
		else if (AfterChangeAct.equals("clickerrooms"))
			toChangeAct.setContentView(R.layout.rooms);
		else if (AfterChangeAct.equals("clickerstartbg")) //더미액티비티
			toChangeAct.setContentView(R.layout.startbg);
		else if (AfterChangeAct.equals("clickerwebview") || AfterChangeAct.equals("librarywebview") || AfterChangeAct.equals("mobilekcpwebview")) 
			toChangeAct.setContentView(R.layout.webviews);	
		else if (AfterChangeAct.equals("helpactivity"))
			toChangeAct.setContentView(R.layout.help);
		else if (AfterChangeAct.equals("imagezoom"))
			toChangeAct.setContentView(R.layout.image_zoom);
		else if (AfterChangeAct.equals("libraryapplist"))
			toChangeAct.setContentView(R.layout.library_app);
		else if (AfterChangeAct.equals("mobile_kcp"))
			toChangeAct.setContentView(R.layout.mobilepayment);
		else if (AfterChangeAct.equals("mypushlist"))
			toChangeAct.setContentView(R.layout.mypushlist);
		else if (AfterChangeAct.equals("clickerspacelist"))
			toChangeAct.setContentView(R.layout.simplelistview);	
		else if (AfterChangeAct.equals("privateinfoagree")) {
			// The consent layout depends on the stored library id from the "ClickerUser"
			// preferences. Two ids get their own layouts, and every other id, including an empty
			// one, gets the default.
			if (GetClickerUserRead(toChangeAct, "id").equals("baul"))
				toChangeAct.setContentView(R.layout.infoagreebaul);
			else if (GetClickerUserRead(toChangeAct, "id").equals("bugs"))
					toChangeAct.setContentView(R.layout.infoagreebugs);
			else toChangeAct.setContentView(R.layout.infoagree);
		}
		
        //엣지투엣지 레이아웃 변경
		ViewCompat.setOnApplyWindowInsetsListener(act.findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
		    @Override
		    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
		    	// Because setDecorFitsSystemWindows(false) lets content draw behind the status and
		    	// navigation bars, the root content view is padded by exactly the system bar
		    	// insets on each side. The padding is recomputed whenever new insets arrive, for
		    	// example on rotation.
		    	v.setPadding(
		                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
		                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
		                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
		                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
		        );

		        // Returning the insets unconsumed lets child views still receive them.
		        return windowInsets;
		    }
		});
	}
	
	/**
	 * Lowercases each char with Character.toLowerCase, so the result has the same length as the
	 * input; a null input throws.
	 */
	public String getDataConvertLower(String data){ //소문자로 변환
		char[] tempCharArray = data.toCharArray();
	     for(int i = 0; i < data.length(); i++){
	        tempCharArray[i] = Character.toLowerCase(data.charAt(i));
	     }
	     return String.valueOf(tempCharArray);
	}
	
	/**
	 * Reads the library settings saved by SetClickerUserSave. FindKey "id", "url" or "title"
	 * returns the stored id, base service URL or library title; any other key, or a value never
	 * saved, yields "".
	 */
	public String GetClickerUserRead(Activity act, String FindKey) { // 클리커 아이디와 클리커 서비스 주소 읽기		
		String ResultStr = "";
		SharedPreferences LocalFile = act.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE); // 기저장 설정값 읽어오기
		String SaveId = LocalFile.getString("id", "");
		String SaveUrl = LocalFile.getString("clickerurl", "");
		String SaveTitle = LocalFile.getString("clickerlibrarytitle", "");
	
		if (FindKey.equals("id"))
			ResultStr = SaveId;
		else if (FindKey.equals("url"))
			ResultStr = SaveUrl;
		else if (FindKey.equals("title"))
			ResultStr = SaveTitle;
		return ResultStr;
	}
	
	// 외부 호출(스킴)로 받은 도서관 코드와 주소가 도서관 목록에 있는 것인지 확인
	public boolean IsClickerLibrary(final Activity act, final String id, final String clickerurl) {
		// A one-element array lets the anonymous Runnable set the result, since captured locals
		// must be effectively final.
		final boolean[] found = { false };
		// The list is downloaded on a new thread, but the join below blocks the caller until it
		// finishes, so the method is synchronous for its caller.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				JSONObject json_data = JSONmethod.downloadUrl(((AlmevexGlobal) act.getApplicationContext()).g_clicker_librarysevice_user_list, act);
				// A null download, or a response without the "_Model_LibraryService_Clicker"
				// array, leaves found false.
				JSONArray libraries = json_data == null ? null : json_data.optJSONArray("_Model_LibraryService_Clicker");
				for (int i = 0; libraries != null && i < libraries.length(); i++) {
					JSONObject library = libraries.optJSONObject(i);
					// The library id and the service URL must match on the same entry; a matching
					// id with a different URL does not count.
					if (library != null && id.equals(library.optString("l_id")) && clickerurl.equals(library.optString("l_clicker_url"))) found[0] = true;
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// If the wait is interrupted, the method returns whatever the worker has set so far,
			// which is false unless a match was already found.
			e.printStackTrace();
		}
		return found[0];
	}

	/**
	 * Writes the three library keys read by GetClickerUserRead. commit writes synchronously, so a
	 * read right after this call sees the new values.
	 */
	public void SetClickerUserSave(Activity act, String id, String clickerurl, String clickertitle) { // 클리커 아이디와 클리커 서비스 주소 저장		
		SharedPreferences LocalFile = act.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE); // 기저장 설정값 읽어오기
		SharedPreferences.Editor editor = LocalFile.edit();
		editor.putString("id", id);
		editor.putString("clickerurl", clickerurl);
		editor.putString("clickerlibrarytitle", clickertitle);	
		editor.commit();
	}
	
	
	/**
	 * Stores the logged-in user's fields in the "AlmevexUser" preferences, each under a fixed key.
	 * GetUserRead and GetContextUserRead read back only some of them, so the phone number,
	 * department and account URL are written but returned by neither reader.
	 */
	public void LocalFileSave(
			Activity act,
			String UserId, 
			String UserPassword,
			String UserName,
			String UserPhoneNumber,
			String UserBarcodeNumber,
			String UserDepart,
			String UserDepartName,
			String UserAccountUrl,
			String UserSystemLevel,
			String UserSystemStatusCode,
			String UserPassportStateCode,
			String UserLevel,
			String UserStatus,
			String UserLibraryID,
			String UserAdmin,
			String UserInfoAgree) 
	{			
		SharedPreferences LocalFile = act.getSharedPreferences("AlmevexUser", Context.MODE_PRIVATE); //로컬파일 저장		
		
		SharedPreferences.Editor editor = LocalFile.edit(); 
	    editor.putString("userid", UserId);
	    editor.putString("userpassword", UserPassword);
	    editor.putString("username", UserName);
	    editor.putString("userphonenumber", UserPhoneNumber);	  	
	    editor.putString("userbarcodenumber", UserBarcodeNumber);
	    editor.putString("userdepart", UserDepart);
	    editor.putString("userdepartname", UserDepartName);	  
	    editor.putString("useraccounturl", UserAccountUrl);	
	    editor.putString("usersystemlevel", UserSystemLevel);
	    editor.putString("usersystemstatuscode", UserSystemStatusCode);    
	    editor.putString("userpassportstatecode", UserPassportStateCode);
	    editor.putString("userlevel", UserLevel);
	    editor.putString("userstatus", UserStatus);
	    // Keys are case-sensitive, so readers must use "userLibraryID" and "userInfoAgree" with
	    // exactly this casing.
	    editor.putString("userLibraryID", UserLibraryID);
	    editor.putString("useradmin", UserAdmin);
	    editor.putString("userInfoAgree", UserInfoAgree);
	    
		editor.commit(); 
	}

	
	/**
	 * Returns one stored user field by key; an unknown key returns "".
	 */
	public String GetUserRead(Activity act, String FindKey) {	
	  	LoginDBAdapter LoginDb = new LoginDBAdapter(act);
	  	String ResultStr = "";
	  	
		SharedPreferences LocalFile = act.getSharedPreferences("AlmevexUser", Context.MODE_PRIVATE); //로컬파일 읽어오기		
		String Username = LocalFile.getString("username", "");		
  		String Userid = LocalFile.getString("userid", "");
  		String Userpassword = LocalFile.getString("userpassword", "");
  		String Userbarcodenumber= LocalFile.getString("userbarcodenumber", "");
  		String Userpassportstatecode = LocalFile.getString("userpassportstatecode", "");
  		String Userlevel = LocalFile.getString("userlevel", "");
  		String Userstatus= LocalFile.getString("userstatus", "");   		
  		String UserLibraryID= LocalFile.getString("userLibraryID", "");
  		String Useradmin= LocalFile.getString("useradmin", "");
  		String UserInfoAgree = LocalFile.getString("userInfoAgree", "");
  		
  		if(FindKey.equals("username"))//사용자이름
  			ResultStr = Username;
		else if(FindKey.equals("userid")) { //사용자아이디
			// The id and password are looked up in the login database first. The preference value
			// is used only when the database returns null or "".
			ResultStr = LoginDb.SelectLoginData("l_user_id");
			if (isNullOrWhiteSpace(ResultStr))
				ResultStr = Userid;
		} else if(FindKey.equals("userpassword")) {//사용자비밀번호
			ResultStr = LoginDb.SelectLoginData("l_user_pw");
			if (isNullOrWhiteSpace(ResultStr))
				ResultStr = Userpassword;
		} else if(FindKey.equals("userbarcodenumber"))//사용자바코드번호
			ResultStr = Userbarcodenumber;
  		else if(FindKey.equals("userpassportstatecode"))//사용자여권상태코드
  			ResultStr = Userpassportstatecode;
		else if(FindKey.equals("userlevel"))//사용자레벨코드
			ResultStr = Userlevel;
		else if(FindKey.equals("userstatus"))//사용자상태
			ResultStr =  Userstatus;
		else if(FindKey.equals("userLibraryID"))//도서관ID
			ResultStr = UserLibraryID;
  		else if(FindKey.equals("useradmin"))//관리자권한
			ResultStr = Useradmin;
  		else if(FindKey.equals("userInfoAgree"))//개인정보 동의
			ResultStr = UserInfoAgree;
  		return ResultStr;
	}
	
	/**
	 * Context-based variant of GetUserRead that reads only the preferences, never the login
	 * database. Its id and password can therefore differ from GetUserRead when the database holds
	 * other values.
	 */
	public String GetContextUserRead(Context ct, String FindKey) {	 
	  	String ResultStr = "";
	  	
		SharedPreferences LocalFile = ct.getSharedPreferences("AlmevexUser", Context.MODE_PRIVATE); //로컬파일 읽어오기		
		String Username = LocalFile.getString("username", "");		
  		String Userid = LocalFile.getString("userid", "");
  		String Userpassword = LocalFile.getString("userpassword", "");
  		String Userbarcodenumber= LocalFile.getString("userbarcodenumber", ""); 		
  		String Userlevel = LocalFile.getString("userlevel", "");
  		String Userstatus= LocalFile.getString("userstatus", "");   		
  		String UserLibraryID= LocalFile.getString("userLibraryID", "");
  		String Useradmin= LocalFile.getString("useradmin", "");
  		// LocalFileSave writes neither "userLoanCheck" nor "userSsoId", so after that save alone
  		// both read as "".
  		String UserLoanCheck= LocalFile.getString("userLoanCheck", "");
  		String UserSsoId= LocalFile.getString("userSsoId", "");
  		
  		if(FindKey.equals("username"))//사용자이름
  			ResultStr = Username;
		else if(FindKey.equals("userid")) //사용자아이디
			ResultStr = Userid;			
		else if(FindKey.equals("userpassword"))//사용자비밀번호
			ResultStr = Userpassword;	
		else if(FindKey.equals("userbarcodenumber"))//사용자바코드번호
			ResultStr = Userbarcodenumber; 
		else if(FindKey.equals("userlevel"))//사용자레벨코드
			ResultStr = Userlevel;
		else if(FindKey.equals("userstatus"))//사용자상태
			ResultStr =  Userstatus;
		else if(FindKey.equals("userLibraryID"))//도서관ID
			ResultStr = UserLibraryID;
  		else if(FindKey.equals("useradmin"))//관리자권한
			ResultStr = Useradmin;
  		else if(FindKey.equals("userLoanCheck"))//대출체크(WV버전)
			ResultStr = UserLoanCheck;
  		else if(FindKey.equals("userSsoId"))//ssoid 
			ResultStr = UserSsoId;
  		
  		return ResultStr;
	}
	
	
	
	/**
	 * Saves the uid in its own "ClickerUserUid" preferences file, separate from the user and
	 * library settings, with a synchronous commit.
	 */
	public void ClickerUserUidSave(Activity act, String uid) { 
		SharedPreferences LocalFile = act.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE); //로컬파일 저장
		SharedPreferences.Editor editor = LocalFile.edit();	    
	    editor.putString("clickeruid", uid);		    
		editor.commit(); 
	}
	
	
	/**
	 * URL-encodes with UTF-8 form encoding, so a space becomes "+" and "&" becomes "%26". If
	 * encoding throws, for example on null input, the error is logged and "" is returned.
	 */
	public static String TxtEncodeer(String str){ //웹전송용 텍스트 인코딩
		String result = "";
		try {
		    result = URLEncoder.encode(str, "utf-8");
		}
		catch (Exception e) {
		    Log.d("TxtEncodeer:", e.getMessage());
		}	      
		return result;
	}

	/**
	 * Returns true only when there is an active network whose state is CONNECTED; a network still
	 * CONNECTING, or no network at all, gives false.
	 */
	public boolean GetNetworkInfo(Activity act) { //네트웍 정보
		NetworkInfo.State wifiInfo = NetworkInfo.State.DISCONNECTED;

		ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
	   
		if (cm != null) { 
			if (cm.getActiveNetworkInfo() != null) {
				 wifiInfo = cm.getActiveNetworkInfo().getState();
				 if (wifiInfo != null) {
					if(wifiInfo == NetworkInfo.State.CONNECTED){
						return true;
					} else return false;					
				 } else return false;
			}else return false;
		}else  return false;
	}
	
	/**
	 * Builds the seat extension request and sends it with DoSeatExtend_AsyncTask; the result
	 * dialog appears later on act, which this call sets.
	 */
	public void DoSeatExtend(Activity toextendact, String SeatName, String CheckoutDuration) { //좌석연장		
		act = toextendact;
		String WifiAddress = "";
		// With the MAC flag on, the access point BSSID is sent as the Wi-Fi value. Otherwise the
		// SSID is sent with its surrounding quote marks removed, or "" when Wi-Fi is not
		// connected.
		if(((AlmevexGlobal) act.getApplication()).Return_Wifi_Mac_Address.equals("true")) 
			WifiAddress = GetWifiMacAddress(toextendact); 
		else {
			if (CheckWifiConnection(toextendact)) {
				NetInfo NfInfo = new NetInfo(toextendact);
			    String wifiSSID = NfInfo.getWiFiSSID();
			    WifiAddress = wifiSSID.replaceAll("\"", "");
			} else WifiAddress = "";
		}
	    
	    String SecureToken = "";
	    // The token request is a blocking network call on the caller's thread and is made only
	    // when the token flag is "true".
	    if(((AlmevexGlobal) act.getApplication()).Flag_Token_Secure.equals("true")) {
	    	SecureToken = GetClickerToken(toextendact);
	    }
		
		// Placeholders are replaced literally. %@1 is the seat name, %@2 the user id after
		// GetSpongeEncryptString, and %@3 the password after GetSpongeEncryptString and then URL
		// encoding. %@4 is the Wi-Fi value chosen above, %@5 the duration, %@6 always the BSSID
		// (or "" off Wi-Fi), and %@7 the token or "".
		String btnurl = GetClickerUserRead(toextendact, "url")+((AlmevexGlobal) act.getApplication()).g_clicker_seat_extend; 
		btnurl = btnurl.replace("%@1", SeatName)  
				.replace("%@2", GetSpongeEncryptString(GetUserRead(toextendact, "userid")))
				.replace("%@3", TxtEncodeer(GetSpongeEncryptString(GetUserRead(toextendact, "userpassword"))))  //userpassword
				.replace("%@4", WifiAddress) 
				.replace("%@5", CheckoutDuration) 
				.replace("%@6", GetWifiMacAddress(toextendact)) 
				.replace("%@7", SecureToken);
		new DoSeatExtend_AsyncTask().execute(btnurl);
	}
		
	/**
	 * Returns the Wi-Fi IPv4 address in dotted form, or "" when Wi-Fi is not connected.
	 */
	public String WifiIpAddress(Activity act) { 
	    String WifiIp = "";
	    if ( CheckWifiConnection(act) ) {
			WifiManager wifiManager = (WifiManager)act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			WifiIp = intToIP(ipAddress);
		}
	    return WifiIp;
	}
	
	/**
	 * Returns the connected access point's BSSID, or "" when Wi-Fi is not connected or the BSSID
	 * is null.
	 */
	public String GetWifiMacAddress(Activity act) { 
	    String WMacAddress = "";
	    if ( CheckWifiConnection(act) ) {
			WifiManager wifiManager = (WifiManager)act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getBSSID() != null) WMacAddress = wifiInfo.getBSSID();
		}  
	    return WMacAddress;
	}
	
	public String intToIP(int i) {
		return ( i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}
	
	
	public boolean IsValidIpRange(Activity act, String start_ip_range, String MyAddress) {
		boolean ResultAdd = false; 
		if (CheckWifiConnection(act)) {
			if(!start_ip_range.equals("")) {
				String[] alinetocken = start_ip_range.split(",");  

				boolean InRangeBool[] = new boolean[alinetocken.length];
				for(int j = 0; j < alinetocken.length; j++) {
					// Spaces around the commas are trimmed, so " 192.168.0.*" still splits into
					// clean parts.
					alinetocken[j] = alinetocken[j].trim();
				}
				String[] ipposinfos = null; //추약한 아이피 블럭을 작은블럭으로 분렬
				int ipaddlen=0;  
				
				String ipadds[] = MyAddress.split("\\."); 
				for(int i = 0; i < alinetocken.length; i++) {
					// Each pattern starts as a match and is cleared at the first address part it
					// rejects. The loop runs over the address's part count, so a pattern needs at
					// least that many parts.
					InRangeBool[i] = true; ipposinfos = alinetocken[i].split("\\."); ipaddlen = ipadds.length; //아이피 구간수 만큼 루핑
					for(int curranet=0; curranet < ipaddlen; curranet++) {
						if (!IsIncludeIp(ipposinfos[curranet].trim(), ipadds[curranet].trim())) {							
							InRangeBool[i] = false;	break;					
						} 
					} 
				} 
				// Stops at the first pattern that matched.
				for(int n=0; n < alinetocken.length; n++) {
					if(InRangeBool[n]) {
						ResultAdd = true; break;
					}
				}
			} else ResultAdd = false;
		}
		else ResultAdd = false;
		return ResultAdd;
	} 
 
	/**
	 * True only when Wi-Fi is both available and connected or connecting, so a Wi-Fi link still
	 * being set up already counts.
	 */
	public boolean CheckWifiConnection(Activity act){ //와이파이 연결여부 검사
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean isWiFiAvail = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
	    boolean isWiFiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	    
	    if(isWiFiAvail && isWiFiConn ) return true;
	    else return false;
	}
	
	/**
	 * Compares one address part with one pattern part. "*" matches anything, an equal string
	 * matches, and "a-b" matches when the part lies in the inclusive range a..b, so "1-50" accepts
	 * "1", "20" and "50" but not "51". Any other pattern, or a range with a non-numeric end, gives
	 * false.
	 */
	public boolean IsIncludeIp(String ip_range_pos, String ip_add_pos) {
		 if(ip_range_pos.equals("*")) return true;
		 else if(ip_range_pos.equals(ip_add_pos)) return true;
		 else {
				if(ip_range_pos.indexOf("-") > -1) { //값이 - 표시를 포함하고 있을때
					 String[] fromto =  ip_range_pos.split("-"); boolean FromisNum = tryParseInt(fromto[0].trim()); boolean ToisNum = tryParseInt(fromto[1].trim());
					 if(FromisNum && ToisNum) { //범위가 숫자형인것
					 	// The ends are compared as numbers, not strings, so "9" falls inside
					 	// "1-50".
					 	if((Short.parseShort(fromto[0].trim()) <= Short.parseShort(ip_add_pos.trim())) &&  
					 		(Short.parseShort(fromto[1].trim()) >= Short.parseShort(ip_add_pos.trim()))) return true;
					 	else return false;
					 } else return false;
				} else return false;	 
	     }
	}
	 
	/**
	 * True when the value parses as an int, including one with a leading sign; both range ends are
	 * checked this way before they are parsed.
	 */
	boolean tryParseInt(String value) {  //숫자 형식이면
	     try {  
	         Integer.parseInt(value);   
	         return true;    
	     } 
	     catch (NumberFormatException e) {   
	         return false;
	     }
	}
	
	/**
	 * Sends the Wi-Fi action for an equipment code through DoClickerWifiAction_AsyncTask. Unlike
	 * DoSeatExtend, the id and password skip GetSpongeEncryptString, and only the password is
	 * URL-encoded.
	 */
	public void DoClickerWifiAction(Activity toconfirmact, String eqCode) { //인증후 웹액션
		String NowLang = new SharedPreference().getSharedPreference(toconfirmact, "lancode");
		act = toconfirmact; 
		String btnurl = GetClickerUserRead(toconfirmact, "url")+((AlmevexGlobal) act.getApplication()).GROUPCODE_WIFI_ACTION;
		btnurl = btnurl.replace("%@1", eqCode)
					   .replace("%@2", GetUserRead(toconfirmact, "userid"))
					   .replace("%@3", TxtEncodeer(GetUserRead(toconfirmact, "userpassword")));
		// The language flag is "true" only for a stored language code of "en"; any other or
		// missing code sends "false".
		if (!isNullOrWhiteSpace(NowLang) && NowLang.equals("en")) btnurl = btnurl + "&Eng=" + "true";
		else  btnurl = btnurl + "&Eng=" + "false"; 
		new DoClickerWifiAction_AsyncTask().execute(btnurl);
	}
	
	/**
	 * Checks the device address against ipRange, confirms a match with a toast and an optional
	 * server action, then opens the reading room web view.
	 */
	public void WifiProcess(Activity wifiact, String ActionLocal, String ipRange, String EqCode, String LocalName, String LocalCode, String LocalBeaconID) {
		String WifiMacAddress = "";
		// With the MAC flag on, the BSSID is compared with the range; otherwise the Wi-Fi IP
		// address is.
		if(((AlmevexGlobal) wifiact.getApplication()).Return_Wifi_Mac_Address.equals("true")) { //맥어드레스 리턴 설정일때
			WifiMacAddress = GetWifiMacAddress(wifiact); //내 맥어드레스
		}
		else { //IP체크
			WifiMacAddress = WifiIpAddress(wifiact);
		} 
		
			boolean IsComfirm = false;
			if(!ipRange.equals("")) IsComfirm = IsValidIpRange(wifiact, ipRange, WifiMacAddress); else IsComfirm = false;	
			
			if(IsComfirm) { 
				clickerToast(wifiact, getLocaleStringResource(R.string.complete_confirm_wifi,  wifiact));
				// The server action runs only when ActionLocal is "1" and the range matched.
				if(ActionLocal.equals("1")) DoClickerWifiAction(wifiact, EqCode); //웹에서 액션처리		
			}
			  
			// The web view opens whether or not the Wi-Fi check passed. FLAG_ACTIVITY_NO_HISTORY
			// keeps it off the back stack once the user leaves it.
			Intent intent = new Intent(wifiact, ClickerWebView.class);
			intent.putExtra("searchpoint",ClickerTypeReadingRoom);
			intent.putExtra("customtitle", LocalName);
			intent.putExtra("id", LocalCode);
			intent.putExtra("beaconid", LocalBeaconID);   
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
			wifiact.startActivity(intent); 
	}
		 
	/**
	 * Runs the automatic Wi-Fi confirmation and returns the message to show. The server request
	 * runs on the caller's thread, so the call blocks until the server answers.
	 */
	public String DoWifiConfirmMenu(Activity toconfirmact, String EqCode) { //검색시 자동인증 처리		
		String NowLang = new SharedPreference().getSharedPreference(toconfirmact, "lancode");
		String Wifi_Confirm_Message = "";
		act = toconfirmact;  
		String myPhoneNumber = GetUsimRead(toconfirmact, "phoneNumber");  
	    String androidIdGet = "";
	    // The device is identified by its phone number when readable and otherwise by ANDROID_ID.
	    // The chosen value goes through GetSpongeEncryptString before it enters the URL.
	    if(isNullOrWhiteSpace(myPhoneNumber)) {
	    	androidIdGet = GetUsimRead(toconfirmact, "androidId");
	    } else androidIdGet = myPhoneNumber;
	    
	    androidIdGet = GetSpongeEncryptString(androidIdGet); 
	    
	    NetInfo NfInfo = new NetInfo(toconfirmact);
		String wifiSSID = NfInfo.getWiFiSSID();
		String Ssid = wifiSSID.replaceAll("\"", "");
		 
		String WifiMacAddress = GetWifiMacAddress(toconfirmact);
		// Without a BSSID no request is sent; the returned text asks the user to turn on Wi-Fi and
		// location and to allow the location permission.
		if (isNullOrWhiteSpace(WifiMacAddress)) {
			Wifi_Confirm_Message = "연결한 와이파이 정보를 확인할 수 없습니다.\n아래 항목을 확인해보시기 바랍니다.\n1. 와이파이 연결 및 위치서비스를 켭니다.\n2. 핸드폰 환경설정 - Clicker 애플리케이션 상세정보 - 권한 - 위치 항목을 모두 허용해주시기 바랍니다.";
		} else if(WifiMacAddress.equals("02:00:00:00:00:00") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			Wifi_Confirm_Message = "연결한 와이파이 정보를 확인할 수 없습니다.\n1. 위치서비스를 켭니다.\n2. 핸드폰 환경설정 - Clicker 애플리케이션 상세정보 - 권한 - 위치 허용 및 정확한 위치 사용 옵션을 켜주시기 바랍니다."; 
		} else {
		    String SecureToken = "";
		    if(((AlmevexGlobal) act.getApplication()).Flag_Token_Secure.equals("true")) {
		    	SecureToken = GetClickerToken(toconfirmact);
		    }
		    
			String btnurl = GetClickerUserRead(toconfirmact, "url")+((AlmevexGlobal) act.getApplication()).Wifi_Confirm_Menu_Action; 
			btnurl = btnurl.replace("%@1", GetUserRead(toconfirmact, "userid")) //userid
					.replace("%@2", TxtEncodeer(GetUserRead(toconfirmact, "userpassword"))) //userpassword
					.replace("%@3", "android") //devicetype						 
					.replace("%@4", androidIdGet) //devicetoken or namespaceid
					.replace("%@5", Ssid)
					.replace("%@6", WifiMacAddress)
					.replace("%@7", SecureToken);
			
			if (!isNullOrWhiteSpace(NowLang) && NowLang.equals("en")) btnurl = btnurl + "&Eng=" + "true";
			else  btnurl = btnurl + "&Eng=" + "false";
		  
			JSONObject JsonItem;
			try {  
				JsonItem = JSONmethod.downloadUrl(btnurl, toconfirmact); 
				if (JsonItem != null) {
					String GetResult = JsonItem.get("l_communication_status").toString(); 
					// Status "0" means success and returns the localized completion text. Any
					// other status returns the server's message with "<br />" turned into line
					// breaks, and a null response leaves the message "".
					if(GetResult.equals("0")) { 
						Wifi_Confirm_Message = getLocaleStringResource(R.string.seat_wifi_confirm_complete,  toconfirmact);  
					} else Wifi_Confirm_Message = JsonItem.get("l_communication_message").toString().replace("<br />", System.getProperty("line.separator"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network failures and missing response keys both end here and return the
				// localized network request text.
				Wifi_Confirm_Message = getLocaleStringResource(R.string.request_network_conn, toconfirmact);
			}	  
		}  

		return Wifi_Confirm_Message;
	}
	
	/**
	 * Requests an API token for the stored user and device identifier. It returns the token after
	 * GetSpongeEncryptString, or "" on a null response or any error, and the request blocks the
	 * calling thread.
	 */
	public String GetClickerToken(Activity toapiact) { //API 토큰값 얻기
		String Token = ""; String myPhoneNumber = GetUsimRead(toapiact, "phoneNumber");  
	    String androidIdGet = "";
	    if(isNullOrWhiteSpace(myPhoneNumber)) {
	    	androidIdGet = GetUsimRead(toapiact, "androidId");
	    } else androidIdGet = myPhoneNumber;	    
		act = toapiact;   
		String btnurl = GetClickerUserRead(toapiact, "url")+((AlmevexGlobal) act.getApplication()).Get_Clicker_Token_URL; 
		// Only the user id is URL-encoded; the phone number or ANDROID_ID goes into %@2 as read.
		btnurl = btnurl.replace("%@1", TxtEncodeer(GetUserRead(toapiact, "userid"))) 
			.replace("%@2", androidIdGet);  
		JSONObject JsonItem;
		try {  
			JsonItem = JSONmethod.downloadUrl(btnurl, toapiact); 
			if (JsonItem != null) {
				Token = JsonItem.getString("l_token"); 
				Token = GetSpongeEncryptString(Token); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	  
		return Token; 
	}
	
	/**
	 * Returns this app's versionName; if the package is not found, the exception text is returned
	 * in its place.
	 */
	public String GetMyPhoneVersion(Activity toGetphoneact) {
		String result = "";
		
		 try {
		        PackageInfo info = toGetphoneact.getPackageManager().getPackageInfo(toGetphoneact.getPackageName(), PackageManager.GET_META_DATA);
		        result = info.versionName;
		    } catch(PackageManager.NameNotFoundException e) {
		        result = e.toString();
		    }
	
		return result;
	}	
	
	/**
	 * Returns the phone number for FindKey "phoneNumber" or ANDROID_ID for "androidId"; any other
	 * key returns "".
	 */
	public String GetUsimRead(Activity act, String FindKey) {	
	    String resultString = "";
	   	String myPhoneNumber = "";
	   	String androidIdGet = "";
	   	try {
	   		TelephonyManager tpm = ((TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE));
	   		// Reading the line number needs phone permission. A SecurityException skips the rest
	   		// of the block and leaves both values "".
	   		myPhoneNumber = tpm.getLine1Number();
	   		if (myPhoneNumber != null) { //휴대폰 번호가 있으면
	   			if (myPhoneNumber.length() != 0) {
	   				// Keeps the last 10 characters and prefixes "0", so any number of at least 10
	   				// characters becomes 11 characters. Shorter numbers are kept whole and still
	   				// get the "0".
	   				myPhoneNumber = myPhoneNumber.substring(Math.max(0, myPhoneNumber.length() - 10), myPhoneNumber.length()); //뒤에 10자리만 잘라오기
	   				myPhoneNumber = "0" + myPhoneNumber; //0 붙이기
	   			} else androidIdGet = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
	   		} else {
	   			myPhoneNumber = "";
	   			// ANDROID_ID is read only when there is no phone number, so "androidId" returns ""
	   			// on a device that reports one. Callers here ask for it only after "phoneNumber"
	   			// came back empty.
	   			androidIdGet = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
	   		}
		} catch(SecurityException e) {
		     e.printStackTrace();
		}
	   
		if(FindKey.equals("phoneNumber")) resultString =  myPhoneNumber; //전화번호
		else  if(FindKey.equals("androidId")) resultString =  androidIdGet; //안드로이드 고유아이디
	    return resultString;
	}
	 
	
	/**
	 * Shows a one-button dialog that just closes. Nothing is shown while the activity is
	 * finishing, since its window can no longer host a dialog.
	 */
	public void ClickerConfirmDialog(final Activity act, String DialogMessage) { //클리커 샹태 알림
    	if (!act.isFinishing()) {
	    	NewClickerDialog.Builder builder = new NewClickerDialog.Builder(act);
	    	builder.setTitle(DialogMessage)
	         .setPositiveButton(getLocaleStringResource(R.string.confirm, act),  new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 dialog.cancel();	       
	             }
	         });   
	    	ShowAlert = builder.create();
	         ShowAlert.show();
    	}
	}	
	
	/**
	 * Same dialog as ClickerConfirmDialog, but its button also finishes the activity.
	 */
	public void ClickerFinishDialog(final Activity act, String DialogMessage) { //클리커 샹태 알림
    	if (!act.isFinishing()) {
	    	NewClickerDialog.Builder builder = new NewClickerDialog.Builder(act);
	    	builder.setTitle(DialogMessage)
	         .setPositiveButton(getLocaleStringResource(R.string.confirm, act),  new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 dialog.cancel();	       
	            	 act.finish();
	             }
	         });   
	    	ShowAlert = builder.create();
	         ShowAlert.show();
    	}
	}
	
	
	/**
	 * Switches normal ringer mode to vibrate and buzzes for one second; silent and vibrate modes
	 * are left as they are.
	 */
	public void SoundChange(Activity act, String btnsoundurl) { //벨소리 모드를 진동으로 전환
		AudioManager audio = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE); 
	    	Vibrator vibrator = (Vibrator)act.getSystemService(act.VIBRATOR_SERVICE);	    	
	    	int SilentMode = audio.getRingerMode();
	    	 
	       switch (SilentMode) {
	           case AudioManager.RINGER_MODE_NORMAL:
	        	   audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	        	   vibrator.vibrate(1000);
	        	   break; 
	           case AudioManager.RINGER_MODE_SILENT:
	               break;
	           case AudioManager.RINGER_MODE_VIBRATE:
	        	   break;		                	 
	           default:
		}
	}
	
	 
    /**
     * Applies the language to both the activity and the application resources, so strings loaded
     * through either context use it. The configuration is changed in place without recreating the
     * activity, so views already inflated keep their text.
     */
    public void setLocale(Activity act, String lang) {
    	 
        Resources rs = act.getResources();
        Configuration config = rs.getConfiguration();  
        Locale locale = new Locale(lang); 
        config.setLocale(locale);
        rs.updateConfiguration(config,rs.getDisplayMetrics());
        
        Resources rs2 = act.getApplicationContext().getResources();
        Configuration config2 = rs2.getConfiguration();  
        config2.setLocale(locale);
        rs2.updateConfiguration(config2,rs2.getDisplayMetrics());
    } 
    
    /**
     * Loads one string in the language stored under "lancode" without changing the app's
     * configuration. A copy of the current configuration gets the locale, and a temporary context
     * resolves the resource. Unknown or empty codes fall back to Korean, and each code is used as
     * the language tag as given, such as "cn" or "jp".
     */
    public String getLocaleStringResource(int resourceId, Context context)
    {
    	String CurrLang = "";
    	CurrLang = new SharedPreference().getSharedPreference(context, "lancode");
    	Locale requestedLocale = null;
    	if(CurrLang.equals("en")) requestedLocale = new Locale("en"); //영어
    	else  if(CurrLang.equals("cn")) requestedLocale = new Locale("cn"); //중국
    	else  if(CurrLang.equals("jp")) requestedLocale = new Locale("jp"); //일본 
    	else  if(CurrLang.equals("de")) requestedLocale = new Locale("de"); //독일
    	else  if(CurrLang.equals("fr")) requestedLocale = new Locale("fr"); //프랑스
    	else  if(CurrLang.equals("il")) requestedLocale = new Locale("il"); //이탈리아
    	else  if(CurrLang.equals("ru")) requestedLocale = new Locale("ru"); //러시아
    	else  if(CurrLang.equals("th")) requestedLocale = new Locale("th"); //태국어
    	else  if(CurrLang.equals("vi")) requestedLocale = new Locale("vi"); //베트남
    	else  if(CurrLang.equals("uz")) requestedLocale = new Locale("uz"); //우즈베키스탄
    	else requestedLocale = new Locale("ko"); //기본한글

    	Configuration conf = new Configuration(context.getResources().getConfiguration());
    	conf.setLocale(requestedLocale);

    	Context localizedContext = context.createConfigurationContext(conf);

    	return localizedContext.getText(resourceId).toString();
    }
    
    /**
     * Reads this package's store listing page with Jsoup on the calling thread. It returns an
     * eight-digit yyyyMMdd string, or "00000000" when the page cannot be read or parsed.
     */
    public String GetAndroidVersion(Activity toGetphoneversionact ) {  //마켓에 등록된 안드로이드 앱의 버전 정보 얻기  JSOUP 사용한다.
    	String AndroidVersion = "00000000";
    	Document doc = null; 
    	try {
			doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + toGetphoneversionact.getPackageName()).get();
			if (doc != null) {
				// The text of elements marked itemprop="description" has its dots removed. When
				// that text is empty, the date shown in elements of a fixed CSS class is parsed
				// from the English "MMM d, yyyy" form and reformatted as yyyyMMdd.
				Elements newVersionText = doc.getElementsByAttributeValue("itemprop", "description");
				String New_Version = newVersionText.text().trim().replace(".", "");
				if (New_Version == null || isNullOrWhiteSpace(New_Version)) {
					Elements Now_Version = doc.getElementsByClass("xg1aie");
					String dateObject = Now_Version.text();
					if (Now_Version != null) {
						LocalDate parseDate = LocalDate.parse(dateObject, DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH));
						String converterdata = parseDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
						New_Version = converterdata;
					}
				} else {
					// Otherwise eight characters are taken from the first "20" in the text. If
					// there is no "20", substring throws and the catch keeps "00000000".
					New_Version = New_Version.substring(New_Version.indexOf("20"), New_Version.indexOf("20") + 8);
				}
				AndroidVersion = New_Version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
     
        return AndroidVersion;
    } 
    
    /**
     * Marker strings wrapped around each GetSpongeEncryptString result. IsSpongeEncrypted
     * recognizes encoded text by the start marker, and GetSpongeDecryptString strips both markers
     * before decoding.
     */
    public static String SpongeEncryptIdStart = "AiZdoAGnNMyVmibRH";
    public static String SpongeEncryptIdStop = "HvEDbxxKwrtyHTJLbxzu";
    /**
     * Reverses the input and follows each character with filler taken at a random offset from
     * EncryptString: three characters after even positions, two after odd ones. The result is
     * wrapped in the start and stop markers. Example: "ab" reverses to "ba", giving "b", three
     * filler characters, "a" and two filler characters between the markers. Output differs between
     * calls, and null or "" gives just the two markers.
     */
    public String GetSpongeEncryptString(String EncryptData) { // 스폰지용 아이디 암호화
    	String RtnDataStr = "";
    	String OriEncryptData = EncryptData;
    	int TwoRandom = 0;
    	int a = 0;
    	int apos = 0;
    	String EncryptString = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
    	
		if (OriEncryptData == null) OriEncryptData = "";
		if (OriEncryptData.length() > 0) {
	    	EncryptData = reverseString(OriEncryptData);
	    	  
	    	int StringLength = EncryptData.length();
	    	for (a=0; a<StringLength; a++) {
	    		apos = a + 1;
	    		RtnDataStr = RtnDataStr + EncryptData.substring(a, apos);
	    		
	    		// Math.random() * 50 + 1 truncates to 1..50, and an offset of 50 plus three
	    		// characters stays inside EncryptString.
	    		TwoRandom = (int)(Math.random()*50D+1D); //1~50 랜덤숫자 
	    						    		
	    		if (a % 2 != 0 ) RtnDataStr = RtnDataStr + EncryptString.substring(TwoRandom, TwoRandom + 2);
	    		else RtnDataStr = RtnDataStr + EncryptString.substring(TwoRandom, TwoRandom + 3);
	    	}
    	}
    	RtnDataStr = SpongeEncryptIdStart + RtnDataStr + SpongeEncryptIdStop;
    	return RtnDataStr;  
    }  

    /**
     * Undoes GetSpongeEncryptString. After the markers are removed, it keeps the first character
     * and drops it with three filler characters on even steps and two on odd steps, then reverses
     * the kept characters. For the "ab" example it keeps "b", then "a", and returns "ab". Input
     * without the start marker, including "", is returned unchanged, and null becomes "".
     */
    public String GetSpongeDecryptString(String DecryptKey) {
    	String sAString = "";
		if(DecryptKey==null) DecryptKey = "";
		if(DecryptKey.length() > 0) {
			if(IsSpongeEncrypted(DecryptKey)) {
				DecryptKey = DecryptKey.replace(SpongeEncryptIdStart, "");
				DecryptKey = DecryptKey.replace(SpongeEncryptIdStop, "");
		  		int a= 0;
		  		sAString="" ; 
		  		
		  		// At most 100 characters are recovered, so a longer encoded input yields only the
		  		// last 100 characters of its original text.
		  		while(a< 100 && DecryptKey!=null && DecryptKey.length() > 0){
		  			sAString=sAString + DecryptKey.substring(0, 1) ;
					if (a % 2 != 0) 
						DecryptKey = DecryptKey.substring(3);
					else 
						DecryptKey = DecryptKey.substring(4);
					a= a+ 1;
		  		}
		  		DecryptKey = reverseString(sAString);
			} 
		} 		
		return DecryptKey;
	}
	
	/**
	 * True only when the text starts with the start marker; a marker found later in the text does
	 * not count.
	 */
	private static  boolean IsSpongeEncrypted(String CipherData) {
		if(CipherData==null) return false;
		if(CipherData.length()<0) return false;
		if(CipherData.indexOf(SpongeEncryptIdStart)==0) return true;
		return false;
	}
	
	/**
	 * Reverses the chars with StringBuffer; null input throws.
	 */
	public static String reverseString(String source){  //문자열 뒤집기
	    return new StringBuffer(source).reverse().toString();
	}
	
	/**
	 * Compares the store date code from GetAndroidVersion with this app's versionName with dots
	 * removed, both parsed as ints. It offers an update dialog when the installed value is smaller
	 * and skips the check when the store read failed. Both values must be all digits, or parseInt
	 * throws.
	 */
	public void AndroidVersionCheck(final Activity act) {
		 
		String AndroidVersionCode = GetAndroidVersion(act);
		String PhoneVersionCode = "";               
		  
		if (!AndroidVersionCode.equals("00000000")) {
			PhoneVersionCode = GetMyPhoneVersion(act); 
	
			int AndroidVersionNumber = Integer.parseInt(AndroidVersionCode);
			int PhoneVersionNumber = Integer.parseInt(PhoneVersionCode.replace(".", ""));
	
			if (PhoneVersionNumber < AndroidVersionNumber) {
				NewClickerDialog.Builder builder = new NewClickerDialog.Builder(act);
				builder.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?").setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						act.startActivity(intent);
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Downloads the seat extension result in the background and shows it in a dialog on act. act
	 * is read when the task runs, not when the task is created.
	 */
	public class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject>{
		JSONObject jsonobject = null; 
		
		@Override
		protected JSONObject doInBackground(String... params) {
			try { 
				// Any download error is logged and leaves the result null, which onPostExecute
				// treats as a failure.
				jsonobject = JSONmethod.downloadUrl(params[0], act);  
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}	
			 
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if(result != null) {
					// A response without "l_communication_status" shows nothing.
					if (!result.isNull("l_communication_status")) {
						// Status "0" shows a fixed success text. Otherwise the server message is
						// shown with both "<br />" forms turned into newlines and closing span
						// tags removed.
						String l_ExtendResult = result.getString("l_communication_status").equals("0") ? "연장되었습니다." : 
										result.getString("l_communication_message").replace("<br />", "\n")
										.replace("<br/>", "\n").replace("</span>", "");
				    	NewClickerDialog.Builder builder = new NewClickerDialog.Builder(act);
				    	builder.setTitle(l_ExtendResult)
				         .setPositiveButton(act.getString(R.string.check),  new DialogInterface.OnClickListener() { //확인
				             public void onClick(DialogInterface dialog, int which) {
				            	 // Cancels the dialog held in ShowAlert, which is this one unless
				            	 // another dialog was stored after it. The main screen stays open,
				            	 // and any other activity is finished.
				            	 ShowAlert.cancel();
			            		if (!act.getLocalClassName().toLowerCase().contains("clickermain"))
			            			act.finish();
				             }
				         });   
				    	ShowAlert = builder.create();
				         ShowAlert.show();
					}
				} else {
					// A null response means the request failed; the user is told to restart and
					// the activity is closed.
					clickerToast(act, act.getString(R.string.try_again_app)); //앱을 다시 실행해 주시기 바랍니다.
					act.finish();
				}
			} catch (Exception e) {
				clickerToast(act, act.getString(R.string.try_again_app)); //앱을 다시 실행해 주시기 바랍니다.
				act.finish(); 
	        } 
		}
	} 
	
	
	/**
	 * Returns the 14-digit timestamp from GetNowTime, an underscore, and 20 characters cut from a
	 * fixed string at a random offset of 1..30.
	 */
	public String GetSkyDateTimeRandom() { //시간정보 + 랜덤 문자열 반환
		String seCurrDate = GetNowTime();    	
		int TwoRandom = (int)(Math.random()*30D+1D); //1~30 랜덤숫자
		String RandString = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
		String random_string = RandString.substring(TwoRandom, TwoRandom + 20);
		seCurrDate = seCurrDate + "_" + random_string;
		return seCurrDate;
	}
	
	public String GetNowTime() { //현재 시간정보 반환
		long mNow = System.currentTimeMillis();
		Date mReDate = new Date(mNow);
		// Uses the default locale and time zone; the 14-digit output sorts in time order as plain
		// text.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return mFormat.format(mReDate);
	}
	
	/**
	 * Formats the current time with a caller-supplied SimpleDateFormat pattern; an invalid pattern
	 * throws IllegalArgumentException.
	 */
	public String GetToday(String dateformat) { //시간정보 반환
		long nowtime = System.currentTimeMillis();
		Date datetime = new Date(nowtime);
		SimpleDateFormat format = new SimpleDateFormat(dateformat);
		return format.format(datetime);
	}
	
	/**
	 * Parses a 14-digit yyyyMMddHHmmss string. On a parse failure the calendar keeps the current
	 * time, so bad input yields now rather than an error.
	 */
	public static Calendar CalendarFromString(String Datetime) 
	{ 
		Calendar pCalendar = Calendar.getInstance(); 
		try { 
			pCalendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(Datetime)); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} catch (java.text.ParseException e) { 
			e.printStackTrace();
		} 
		return pCalendar; 
	}
	
	/**
	 * Returns a string that starts with a space and holds the app version, two fixed tags and the
	 * current timestamp after GetSpongeEncryptString. Returns "" if the package lookup fails.
	 */
	public String SetUserAgent(Activity toagentact) {
		String currvision = "";
		try {
			currvision = toagentact.getPackageManager().getPackageInfo(toagentact.getPackageName(),0).versionName;    	
		
			long mNow = System.currentTimeMillis();
			Date mReDate = new Date(mNow);
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String androidAgent = " spongeapp" + currvision + " spongeandroid ";
			androidAgent = androidAgent + GetSpongeEncryptString(mFormat.format(mReDate));
			return androidAgent;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		return "";
	}
	
	/**
	 * True only when the telephony service reports no phone radio (PHONE_TYPE_NONE); GSM, CDMA,
	 * SIP and unknown types all count as phones.
	 */
	public boolean TabletCheck(Activity act) {
		boolean TabOrPhone = false;
		TelephonyManager tpm = ((TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE));
		switch (tpm.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_NONE:
			TabOrPhone = true;
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			TabOrPhone = false;
			break; 
		case TelephonyManager.PHONE_TYPE_CDMA:
			TabOrPhone = false;
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			TabOrPhone = false;
			break;
		default:
			TabOrPhone = false;
			break;
		} 
    	return TabOrPhone; //폰이아닌것
	}
	
	 
	/**
	 * Sends the Wi-Fi action request in the background. When the server answers with task
	 * "wificonfirm", its message is shown as a toast on act.
	 */
	private class DoClickerWifiAction_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;  
			
		@Override
		protected JSONObject doInBackground(String... params) {
			try { 
				jsonobject = JSONmethod.downloadUrl(params[0], act);  
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}	
	
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if(result != null) { 
					// A response without "l_communication_task" throws JSONException, which is
					// printed, and nothing is shown.
					if (result.getString("l_communication_task").equals("wificonfirm")) {
						String l_Confirm_Result = result.getString("l_communication_message");
						clickerToast(act, l_Confirm_Result);
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
	        } 
		} 
	}
	
	/**
	 * Finishes each activity in actLists without removing any, so a second call calls finish() on
	 * the same activities again.
	 */
	public void Exit() { //액티비티 끝내기
		for(int i = 0; i < actLists.size(); i++) {
			actLists.get(i).finish();
		}
	}
	
	/**
	 * True only for null or ""; a string of spaces counts as non-empty.
	 */
	public boolean isNullOrWhiteSpace(String str) { //문자열 확인
		return (str == null || str.equals("")) ? true : false;
	}
	
	/**
	 * Shows the message in the custom_toast layout at the bottom centre for the short duration;
	 * the layout is inflated with no parent because the toast hosts it.
	 */
	public void clickerToast(Activity toastAct, String message) {
		Context context = toastAct.getApplicationContext();
		View layout = toastAct.getLayoutInflater().inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.strtoast);
		text.setText(message);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Same as clickerToast but with the long duration.
	 */
	public void clickerLongToast(Activity toastAct, String message) {
		Context context = toastAct.getApplicationContext();
		View layout = toastAct.getLayoutInflater().inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.strtoast);
		text.setText(message);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	Intent CheckPackage(Activity CheckAppActivity, final String packagename, String AppName) { //설치된 앱이면 실행, 아니면 마켓 이동
		PackageManager pm = CheckAppActivity.getPackageManager();
		List<ApplicationInfo> packages;
		Intent intent;
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
		for (ApplicationInfo packageInfo : packages) {
			if (packagename.equals(packageInfo.packageName)) {
				intent = new Intent(pm.getLaunchIntentForPackage(packageInfo.packageName));
				return intent;
			}
		} 
		return intent;
	}

	/**
	 * True only when the package, trimmed of spaces, is installed and enabled; an unknown package
	 * gives false.
	 */
	public boolean isInstalledApp(Activity CheckAppActivity, String packageName) {//앱설치 체크
		boolean EnableApp = false;
		PackageManager pm = CheckAppActivity.getPackageManager();
		
		try {
			PackageInfo info = pm.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
			EnableApp = info.applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			EnableApp = false;
		}
		
		return EnableApp;
	}
	
	/**
	 * Turns both HTML line-break forms into newlines. It also removes the literal four-character
	 * text backslash, r, backslash, n, not real carriage returns.
	 */
	public String ReplaceEnterKey(String GetText) {
		String ChangeString = GetText;

		ChangeString = ChangeString.replace("<br />", "\n");
		ChangeString = ChangeString.replace("<br/>", "\n");
		ChangeString = ChangeString.replace("\\r\\n", "");

		return ChangeString;
	}
	
	
	/**
	 * When bytes 5 to 8 of the advertisement hold a fixed four-byte header, bytes 9 to 24 are
	 * written as uppercase hex in 8-4-4-4-12 groups. Any other record returns "", and the record
	 * must be at least 25 bytes long.
	 */
	public String getUUID( byte[ ] scanRecord ) {
		String UUID  = "";
		if ( scanRecord[5] == (byte)0x4c && scanRecord[6] == (byte)0x00 &&
			 scanRecord[7] == (byte)0x02 && scanRecord[8] == (byte)0x15 ) {
			UUID += IntToHex2( scanRecord[9] & 0xff ); // UUID 값을 matching 부분
			UUID += IntToHex2( scanRecord[10] & 0xff );
			UUID += IntToHex2( scanRecord[11] & 0xff );
			UUID += IntToHex2( scanRecord[12] & 0xff );
			UUID += "-";
			UUID += IntToHex2( scanRecord[13] & 0xff );
			UUID += IntToHex2( scanRecord[14] & 0xff );
			UUID += "-";
			UUID += IntToHex2( scanRecord[15] & 0xff );
			UUID += IntToHex2( scanRecord[16] & 0xff );
			UUID += "-";
			UUID += IntToHex2( scanRecord[17] & 0xff );
			UUID += IntToHex2( scanRecord[18] & 0xff );
			UUID += "-";
			UUID += IntToHex2( scanRecord[19] & 0xff );
			UUID += IntToHex2( scanRecord[20] & 0xff );
			UUID += IntToHex2( scanRecord[21] & 0xff );
			UUID += IntToHex2( scanRecord[22] & 0xff );
			UUID += IntToHex2( scanRecord[23] & 0xff );
			UUID += IntToHex2( scanRecord[24] & 0xff );
		}

		return UUID;
	}
	
	/**
	 * Reads a big-endian 16-bit value from bytes 25 and 26, so 0x01 then 0x02 gives 258; the
	 * record needs at least 27 bytes.
	 */
	public String getMajor(byte[ ] scanRecord) {
		return String.valueOf( (scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff) );
	}
	
	/**
	 * Same reading from bytes 27 and 28, so the record needs at least 29 bytes.
	 */
	public String getMinor(byte[ ] scanRecord) {
		return String.valueOf( (scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff) );
	}
	
    
    /**
     * Two uppercase hex digits for a value in 0..255, so 10 gives "0A" and 255 gives "FF"; higher
     * bits are ignored.
     */
    private String IntToHex2(int Value) {
        char HEX2[] = {
                Character.forDigit((Value >> 4) & 0x0F, 16),
                Character.forDigit(Value & 0x0f, 16)};
        String Hex2Str = new String(HEX2);
        return Hex2Str.toUpperCase();
    }
    

	/**
	 * Checks READ_PHONE_NUMBERS on API levels above Q, that is R and later, and READ_PHONE_STATE
	 * on older versions.
	 */
	public Boolean IsAllowedPhonePermission(Activity act) { //접근권한 체크
		Boolean isAllowedPermission = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
	        	isAllowedPermission = true;
	        } else isAllowedPermission = false;
		}
		else {
			if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
	        	isAllowedPermission = true;
	        } else isAllowedPermission = false;
		}
		return isAllowedPermission;
	}

	/**
	 * Returns "ok" when the permissions needed for the running version are granted, otherwise a
	 * comma-separated list of permission names to request. Android S and above needs Bluetooth
	 * scan, Bluetooth connect and fine location; Q and R need fine location; older versions need
	 * coarse location.
	 */
	public String IsAllowedLocationPermission(Activity act) { //접근권한 체크
		String isAllowedPermission = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (act.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_DENIED &&
					act.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_DENIED &&
					act.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
				isAllowedPermission = "ok";
			} else isAllowedPermission = Manifest.permission.BLUETOOTH_SCAN + "," +
					Manifest.permission.BLUETOOTH_CONNECT + "," +
					Manifest.permission.ACCESS_FINE_LOCATION;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (act.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
				isAllowedPermission = "ok";
			} else isAllowedPermission = Manifest.permission.ACCESS_FINE_LOCATION;
		} else {
			if (act.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
				isAllowedPermission = "ok";
			} else isAllowedPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
		}
		return isAllowedPermission;
	}

	/**
	 * Opens this app's system details screen, where permissions can be changed;
	 * FLAG_ACTIVITY_NEW_TASK starts it as its own task.
	 */
	public void GoAppSettingView (Activity app_info) {
		Intent PushSetActIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + app_info.getPackageName()));
		PushSetActIntent.addCategory(Intent.CATEGORY_DEFAULT);
		PushSetActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app_info.startActivity(PushSetActIntent);
	}

	/**
	 * Starts ClickerMain with no flags and without finishing the current activity, so the main
	 * screen is stacked on top.
	 */
	public void GoMain(Activity act) {
		Intent intent = new Intent(act, ClickerMain.class);
		act.startActivity(intent);   
	}

	/**
	 * Opens the ID card: an external app when the configuration asks for one, otherwise a native
	 * or web card chosen by the stored library id and, for two ids, by user level.
	 */
	public void GoIdCard(Activity toreadact, boolean IsSmartUseID, String IsCheckExternalApp, String CheckExternalApp, String CustomIdName, String idcardurltype) { 
		String EtenalApp = "kr.ac.jbu.mobileid"; //외부 학생증앱
		
		if ("true".equals(IsCheckExternalApp)) {
			// CheckPackage launches the app if it is installed and otherwise opens its store page.
			toreadact.startActivity(CheckPackage(toreadact, CheckExternalApp, "모바일 학생증")); 
		} else { 
			// For these two library ids, only the two user levels checked below get the in-app
			// card; every other level is sent to a fixed external app.
			if (GetClickerUserRead(toreadact, "id").equals("joongbu") || GetClickerUserRead(toreadact, "id").equals("julis")) {		
				if (GetUserRead(toreadact, "userlevel").equals("91") || GetUserRead(toreadact, "userlevel").equals("96")) { //학생또는 조교일때만				
					if (IsSmartUseID) {
						Intent serviceIntent = new Intent(toreadact, NativeIDcard.class); 
						serviceIntent.putExtra("idcardType", idcardurltype); 
						serviceIntent.putExtra("customtitle", CustomIdName);	
						toreadact.startActivity(serviceIntent);			
					} else {
						Intent intent = new Intent(toreadact, ClickerWebView.class);
						intent.putExtra("searchpoint",ClickerTypeReadingIdcard);
						intent.putExtra("customtitle",CustomIdName);  
						toreadact.startActivity(intent);
					} 
				}
				else toreadact.startActivity(CheckPackage(toreadact, EtenalApp, "예시대학교 학생증")); 			
			} 
			else {
				if (IsSmartUseID) {
					Intent serviceIntent;
					// The native card class depends on the library id, and unlisted ids use
					// NativeIDcard.
					if (GetClickerUserRead(toreadact, "id").equals("bul"))
						serviceIntent = new Intent(toreadact, NativeIDcard_Bul.class); 
					else if (GetClickerUserRead(toreadact, "id").equals("unist"))
						serviceIntent = new Intent(toreadact, NativeIDcard.class); 
					else if (GetClickerUserRead(toreadact, "id").equals("kit"))
						serviceIntent = new Intent(toreadact, NativeIDcard_Kit.class); 
					else
						serviceIntent = new Intent(toreadact, NativeIDcard.class); 
					serviceIntent.putExtra("idcardType", idcardurltype); 
					serviceIntent.putExtra("customtitle", CustomIdName);	
					toreadact.startActivity(serviceIntent);			
				} else {
					Intent intent = new Intent(toreadact, ClickerWebView.class);
					intent.putExtra("searchpoint",ClickerTypeReadingIdcard);
					intent.putExtra("customtitle",CustomIdName); 
					toreadact.startActivity(intent);
				} 
			}  	
		}  
	}  

	/**
	 * Fetches the library's client configuration and opens the ID card through the task below; it
	 * does nothing when no library id is stored.
	 */
	public void ReadIdcardConfig(Activity toreadidcardact) {
		if (!isNullOrWhiteSpace(GetClickerUserRead(toreadidcardact, "id"))) {
			String UrlAppClientConfigFile = GetClickerUserRead(toreadidcardact, "url") + ((AlmevexGlobal) toreadidcardact.getApplicationContext()).g_clicker_client_configuration;

			ReadIdcardConfig_AsyncTask ReadIdcardConfig = new ReadIdcardConfig_AsyncTask();
			// callActivity must be set before execute, since doInBackground and onPostExecute both
			// read it.
			ReadIdcardConfig.callActivity = toreadidcardact;
			
			ReadIdcardConfig.execute(UrlAppClientConfigFile);    
		}
	}

	/**
	 * Reads the ID card settings from the configuration JSON. It then either opens the card with
	 * GoIdCard or shows a long toast saying the feature is off for this library.
	 */
	public class ReadIdcardConfig_AsyncTask extends AsyncTask<String, Integer, JSONObject>{
		JSONObject jsonobject = null; 
		Activity callActivity = null;
		
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				jsonobject = JSONmethod.downloadUrl(params[0], callActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// A null response does nothing and shows no message.
			if(result != null) { 
				String l_clicker_flag_string_id_card = "false";
				boolean g_clicker_l_flag_smartid_native_app = false;
				String g_clicker_l_id_card_type = "type1";
				String l_clicker_flag_string_id_card_external_app = "false";
				String l_clicker_id_card_external_app_android = "";
				String l_clicker_custom_id_card_name= "스마트 열람증";
				
				try {
					// Parsing stops at the first missing required key, and every later field keeps
					// its default. A missing "g_clicker_l_flag_id_card" leaves the flag "false",
					// so the feature-off toast is shown.
					l_clicker_flag_string_id_card = result.getString("g_clicker_l_flag_id_card");
					if(!result.isNull("g_clicker_l_flag_smartid_native_app")) {
						// The native-app flag and card type are read together, so a configuration
						// with the flag but no type fails here and keeps the later defaults.
						g_clicker_l_flag_smartid_native_app = result.getBoolean("g_clicker_l_flag_smartid_native_app"); 
						g_clicker_l_id_card_type = result.getString("g_clicker_l_id_card_type"); 
					}					
					l_clicker_custom_id_card_name = result.get("g_clicker_l_constant_id_card").toString(); 
					
					if(!result.isNull("g_clicker_l_flag_external_id_card")) {//외부앱사용
						l_clicker_flag_string_id_card_external_app = result.getString("g_clicker_l_flag_external_id_card");
					}
					
					if(!result.isNull("g_clicker_l_id_card_external_android_app"))
						l_clicker_id_card_external_app_android = result.getString("g_clicker_l_id_card_external_android_app");//android pakage name
				} catch (JSONException e) { 
					e.printStackTrace();
				}
				
				// Only the exact string "true" opens the card; any other value shows the toast
				// with the library title and card name.
				if (l_clicker_flag_string_id_card.equals("true")) GoIdCard(callActivity,
																			g_clicker_l_flag_smartid_native_app, 
																			l_clicker_flag_string_id_card_external_app, 
																			l_clicker_id_card_external_app_android, 
																			l_clicker_custom_id_card_name,
																			g_clicker_l_id_card_type);
				else clickerLongToast(callActivity, GetClickerUserRead(callActivity, "title") + "은(는) " +  l_clicker_custom_id_card_name + "기능을 사용하지 않습니다.");
			} 
		} 
	}

}
