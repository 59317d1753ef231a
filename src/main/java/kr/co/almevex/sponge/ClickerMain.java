/*
 * Main screen: the chosen library's name, a grid of menus built from that library's downloaded
 * client configuration, and either a login form or, once logged in, the user's name, admin entry
 * and current seat. onResume drives the flow. It recreates the screen after a language change,
 * sends a first-run user with no library to ClickerLibraryUsers, then calls LibraryView and
 * LoginView. Each of these starts an AsyncTask whose onPostExecute fills the grid or the seat
 * panel. A grid tap goes through MenuClick, which asks WebViewType first and otherwise picks a
 * native screen.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ClickerMain extends Activity implements View.OnClickListener {

	/**
	 * Static list that this screen, ClickerAdmin, HelpActivity and ScanQR append themselves to in
	 * onCreate and then assign to their LCCommon's actLists.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();

	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();

	// 설정파일의 메뉴 키 (g_clicker_l_flag_키, g_clicker_l_constant_키) 와 GridAdapter 메뉴 타입
	static final String[][] MENU_LIST = {
		{"seat", "seat"}, {"media", "media"}, {"study", "study"}, {"equipment", "equipment"}, {"vr", "vr"},
		{"discussion", "discussion"}, {"video", "video"}, {"practiceroom", "practiceroom"}, {"locker", "locker"},
		{"carrel", "carrel"}, {"kit_study", "kit_study"}, {"kit_cube", "kit_cube"}, {"kit_study2", "kit_study2"},
		{"cinema", "cinema"}, {"myclicker", "myclicker"}, {"schedule", "schedule"}, {"attendance", "attendance"},
		{"booking", "booking"}, {"faq", "faq"}, {"timetable", "timetable"}, {"id_card", "idcard"}, {"nfc", "nfc"},
		{"qrcode", "qrcode"}, {"wifi", "wifi"}, {"mobile_money", "mobile_money"}, {"push", "push"},
		{"ebook", "ebook"}, {"app_singin", "app_singin"}, {"homepage", "homepage"}};

	/**
	 * Request code for ClickerLibraryUsers; onActivityResult refreshes only when it matches and
	 * the result is RESULT_OK.
	 */
	static final int REQUEST_LIBRARY = 1;

	RecyclerView recyclerView;
	TextView txtLibraryname;
	EditText editId;
	EditText editPw;
	RadioGroup radioGubun;
	LinearLayout loginLayout;
	FrameLayout logoutBtnFrame;
	TextView loginText;
	LinearLayout seatLayout;
	TextView txtSeatName;
	LinearLayout adminLayout;
	TextView txtVerNow;

	/**
	 * Last configuration from ReadConfig_AsyncTask. It stays null until one arrives, which is why
	 * MenuClick checks it for the seat and homepage menus.
	 */
	JSONObject clientConfig = null;
	/**
	 * Both seat fields come from MyInformation_AsyncTask. A beacon value of exactly "true" routes
	 * seat detail and extension through SeatListBleScan.
	 */
	String mySeatId = "";
	String mySeatBeacon = "";
	/**
	 * Makes onResume open the library picker at most once per activity instance, even if the user
	 * backs out without choosing.
	 */
	boolean libraryAsked = false;
	/**
	 * Language code this instance was built with; onResume compares the stored one against it.
	 */
	String createdLancode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows every kind of disk and network access on the main thread from here on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		createdLancode = share.getSharedPreference(this, "lancode");
		LC.MenuSetting(this);
		actList.add(this);
		LC.actLists = actList;

		recyclerView = (RecyclerView) findViewById(R.id.clickerRecycleView);
		// Four menu columns.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		txtLibraryname = (TextView) findViewById(R.id.txtLibraryname);
		editId = (EditText) findViewById(R.id.edit_id);
		editPw = (EditText) findViewById(R.id.edit_pw);
		radioGubun = (RadioGroup) findViewById(R.id.radioGubun);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		logoutBtnFrame = (FrameLayout) findViewById(R.id.logoutBtnFrame);
		loginText = (TextView) findViewById(R.id.loginText);
		seatLayout = (LinearLayout) findViewById(R.id.linearlayoutseat);
		txtSeatName = (TextView) findViewById(R.id.txtseatname);
		adminLayout = (LinearLayout) findViewById(R.id.adminLayout);
		txtVerNow = (TextView) findViewById(R.id.txtVerNow);
		txtVerNow.setText(LC.GetMyPhoneVersion(this));

		((Button) findViewById(R.id.loginBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.seatBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.seatExtend)).setOnClickListener(this);
		logoutBtnFrame.setOnClickListener(this);
		adminLayout.setOnClickListener(this);
		txtVerNow.setOnClickListener(this);
		findViewById(R.id.setLibraryLayout).setOnClickListener(this);
		findViewById(R.id.selectLanguageLayout).setOnClickListener(this);
		findViewById(R.id.pushSettingLayout).setOnClickListener(this);

		// 앱 재시작 후에도 저장된 도서관 주소 사용
		if (!LC.GetClickerUserRead(this, "url").equals(""))
			((AlmevexGlobal) getApplication()).GLOBAL_CLICKER_URL = LC.GetClickerUserRead(this, "url");

		// Until firstExe holds "ok", each creation opens FirstPermissionPopup on top of this
		// screen.
		if (!share.getSharedPreference(this, "firstExe").equals("ok")) {
			startActivity(new Intent(this, FirstPermissionPopup.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 언어 선택 후 돌아오면 화면의 문구를 다시 읽는다
		if (!share.getSharedPreference(this, "lancode").equals(createdLancode)) {
			// recreate rebuilds the activity so its text is read again in the new language.
			// Returning skips the refresh that the new instance does itself.
			recreate();
			return;
		}
		// Opens the picker only after first-run permissions are done, only when no library id is
		// stored, and only once per instance. The pick comes back through onActivityResult.
		if (share.getSharedPreference(this, "firstExe").equals("ok") && LC.GetClickerUserRead(this, "id").equals("") && !libraryAsked) {
			libraryAsked = true;
			startActivityForResult(new Intent(this, ClickerLibraryUsers.class), REQUEST_LIBRARY);
		}
		// Both halves are redrawn on every resume, and each starts its own download.
		LibraryView();
		LoginView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing here.
		if (requestCode == REQUEST_LIBRARY && resultCode == RESULT_OK) {
			LibraryView();
			LoginView();
		}
	}

	// 도서관 이름과 메뉴
	public void LibraryView() {
		// The title is set even with no library stored, where it reads empty. The config URL joins
		// the stored base url with the configuration path from AlmevexGlobal.
		txtLibraryname.setText(LC.GetClickerUserRead(this, "title"));
		if (!LC.GetClickerUserRead(this, "id").equals("")) {
			// The result arrives in ReadConfig_AsyncTask.onPostExecute, which builds a new grid
			// adapter each time.
			new ReadConfig_AsyncTask().execute(LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplication()).g_clicker_client_configuration);
		}
	}

	// 로그인 상태에 따른 화면
	public void LoginView() {
		// An empty stored userid means logged out.
		String userid = LC.GetUserRead(this, "userid");
		// The seat panel is hidden first and reappears only if MyInformation_AsyncTask finds a
		// seat id.
		seatLayout.setVisibility(View.GONE);
		if (userid.equals("")) {
			loginLayout.setVisibility(View.VISIBLE);
			logoutBtnFrame.setVisibility(View.GONE);
			adminLayout.setVisibility(View.GONE);
			loginText.setText(LC.getLocaleStringResource(R.string.request_login, this));
		} else {
			loginLayout.setVisibility(View.GONE);
			logoutBtnFrame.setVisibility(View.VISIBLE);
			// The admin entry shows only when useradmin is exactly the string "true".
			adminLayout.setVisibility(LC.GetUserRead(this, "useradmin").equals("true") ? View.VISIBLE : View.GONE);
			loginText.setText(LC.GetUserRead(this, "username"));

			String phone = LC.GetUsimRead(this, "phoneNumber");
			// The device identifier sent as %@6 is the phone number when one is stored, otherwise
			// the Android id.
			if (phone.equals("")) phone = LC.GetUsimRead(this, "androidId");
			// Fills the my-information template: %@1 is the encoded user id, %@2 the encoded
			// password, %@3 empty, %@4 and %@5 "false", and %@6 the encrypted identifier. Each
			// replace substitutes every occurrence of its marker.
			String url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplication()).g_clicker_my_information
					.replace("%@1", LCCommon.TxtEncodeer(userid))
					.replace("%@2", LCCommon.TxtEncodeer(LC.GetUserRead(this, "userpassword")))
					.replace("%@3", "").replace("%@4", "false").replace("%@5", "false")
					.replace("%@6", LC.GetSpongeEncryptString(phone));
			new MyInformation_AsyncTask().execute(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginBtn:
				// Both fields are trimmed, so whitespace-only input counts as empty and shows the
				// matching prompt.
				String id = editId.getText().toString().trim();
				String pw = editPw.getText().toString().trim();
				if (id.equals("")) {
					LC.ClickerConfirmDialog(this, LC.getLocaleStringResource(R.string.request_input_id, this));
				} else if (pw.equals("")) {
					LC.ClickerConfirmDialog(this, LC.getLocaleStringResource(R.string.request_input_pw, this));
				} else {
					// The second radio button sends "school"; any other choice, including none,
					// sends "library".
					String gubun = radioGubun.getCheckedRadioButtonId() == R.id.radio_gubun2 ? "school" : "library";
					new Login().UserLogin(this, id, pw, gubun, "pushyes", "false");
				}
				break;
			case R.id.logoutBtnFrame:
				// Logout clears the login database and overwrites the local user file with empty
				// values, then redraws the login state.
				new LoginDBAdapter(this).DeleteLoginData();
				LC.LocalFileSave(this, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				// Only the password box is cleared; the id stays for the next login.
				editPw.setText("");
				LoginView();
				break;
			case R.id.seatBtn:
				// Beacon seats open the BLE scan screen and others the web view, both with the
				// my-seat search type and the current seat id.
				Intent detail = new Intent(this, mySeatBeacon.equals("true") ? SeatListBleScan.class : ClickerWebView.class);
				detail.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
				detail.putExtra("id", mySeatId);
				startActivity(detail);
				break;
			case R.id.seatExtend:
				// Beacon seats extend through a scan; others call DoSeatExtend directly with an
				// empty third argument.
				if (mySeatBeacon.equals("true")) {
					Intent extend = new Intent(this, SeatListBleScan.class);
					extend.putExtra("searchpoint", LC.ClickerTypeSeatExtend);
					extend.putExtra("id", mySeatId);
					startActivity(extend);
				} else {
					LC.DoSeatExtend(this, mySeatId, "");
				}
				break;
			case R.id.setLibraryLayout:
				startActivityForResult(new Intent(this, ClickerLibraryUsers.class), REQUEST_LIBRARY);
				break;
			case R.id.selectLanguageLayout:
				startActivity(new Intent(this, ClickerLanguage.class));
				break;
			case R.id.pushSettingLayout:
				// Toggles push: a stored "true" sends "cancle", and any other value, including
				// unset, sends "add".
				new PushMsgCheck().PushCheck(this, share.getSharedPreference(this, "push").equals("true") ? "cancle" : "add");
				break;
			case R.id.adminLayout:
				startActivity(new Intent(this, ClickerAdmin.class));
				break;
			case R.id.txtVerNow:
				LC.AndroidVersionCheck(this);
				break;
		}
	}

	// 메뉴 선택
	public void MenuClick(String type, String title) {
		Intent intent = null;
		// Web menus are matched first. The else-if chain then handles types that open native
		// screens or act in place.
		String webType = WebViewType(type);
		if (webType != null) {
			intent = new Intent(this, ClickerWebView.class);
			intent.putExtra("searchpoint", webType);
			intent.putExtra("customtitle", title);
		} else if (type.equals("seat_true")) {
			intent = new Intent(this, ClickerRooms.class);
			intent.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
			// The gate-confirm value is passed only once the configuration has arrived.
			if (clientConfig != null) intent.putExtra("gateconfirm", clientConfig.optString("g_clicker_l_gate_confirm"));
		} else if (type.equals("practiceroom_true")) {
			intent = new Intent(this, ClickerSpaceList.class);
			intent.putExtra("title", title);
		} else if (type.equals("idcard_true")) {
			// The id card and wifi menus act in place, so intent stays null and nothing is started
			// after them.
			LC.ReadIdcardConfig(this);
		} else if (type.equals("nfc_true")) {
			intent = new Intent(this, ClickerNFCRead.class);
		} else if (type.equals("qrcode_true")) {
			intent = new Intent(this, ScanQR.class);
			intent.putExtra("customtitle", title);
		} else if (type.equals("wifi_true")) {
			// The wifi check result is shown as a dialog.
			LC.ClickerConfirmDialog(this, LC.DoWifiConfirmMenu(this, ""));
		} else if (type.equals("mobile_money_true")) {
			intent = new Intent(this, Mobile_KCP.class);
			intent.putExtra("customtitle", title);
		} else if (type.equals("push_true")) {
			intent = new Intent(this, MyPushList.class);
		} else if (type.equals("ebook_true")) {
			intent = new Intent(this, LibraryAppList.class);
			intent.putExtra("title", title);
		} else if (type.equals("app_singin_true")) {
			intent = new Intent(this, AppRequestCancleManage.class);
		} else if (type.equals("homepage_true") && clientConfig != null) {
			// Opens the homepage in an external viewer. Before the config loads, this type matches
			// no branch and the tap does nothing.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientConfig.optString("g_clicker_l_url_homepage")));
		}
		// Unknown types and in-place actions leave intent null, so nothing starts.
		if (intent != null) startActivity(intent);
	}

	// 웹화면으로 여는 메뉴의 검색 타입
	String WebViewType(String type) {
		// Pairs each grid type with its LCCommon search type; for example "faq_true" gives
		// ClickerTypeFAQ. Types not listed return null, and MenuClick then tries its native
		// branches.
		String[][] webTypes = {
			{"media_true", LC.ClickerTypeMediaRoom}, {"study_true", LC.ClickerTypeStudyRoom},
			{"equipment_true", LC.ClickerTypeEquipment}, {"vr_true", LC.ClickerTypeVRTablet},
			{"discussion_true", LC.ClickerTypeDiscussionRoom}, {"video_true", LC.ClickerTypeVideo},
			{"locker_true", LC.ClickerTypeLockerRoom}, {"carrel_true", LC.ClickerTypeCarrel},
			{"kit_study_true", LC.ClickerTypeKitStudyRoom}, {"kit_cube_true", LC.ClickerTypeKitSmartCube},
			{"kit_study2_true", LC.ClickerTypeKitStudyRoom2}, {"cinema_true", LC.ClickerTypeCinemaZone},
			{"myclicker_true", LC.ClickerTypeMyClicker}, {"schedule_true", LC.ClickerTypeSchedule},
			{"attendance_true", LC.ClickerTypeAttendance}, {"booking_true", LC.ClickerTypeBooking},
			{"faq_true", LC.ClickerTypeFAQ}, {"timetable_true", LC.ClickerTypeTimeTable}};
		for (String[] webType : webTypes) {
			if (webType[0].equals(type)) return webType[1];
		}
		return null;
	}

	/**
	 * Downloads the client configuration off the main thread and builds the menu grid from it on
	 * the main thread.
	 */
	private class ReadConfig_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			// A null result or a jsonerror key counts as failure in onPostExecute.
			return JSONmethod.downloadUrl(params[0], ClickerMain.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// On failure the previous grid and clientConfig stay as they were.
			if (result == null || result.has("jsonerror")) return;
			clientConfig = result;
			ArrayList<String> types = new ArrayList<String>();
			final ArrayList<String> titles = new ArrayList<String>();
			// Keeps MENU_LIST order. A menu shows only when its flag key reads exactly "true", and
			// its title comes from the matching constant key. For example,
			// g_clicker_l_flag_id_card set to "true" adds type "idcard_true", which MenuClick
			// routes to ReadIdcardConfig.
			for (String[] menu : MENU_LIST) {
				if (result.optString("g_clicker_l_flag_" + menu[0]).equals("true")) {
					types.add(menu[1] + "_true");
					titles.add(result.optString("g_clicker_l_constant_" + menu[0]));
				}
			}
			// One empty badge per shown menu keeps the three arrays the same length.
			String[] badges = new String[types.size()];
			Arrays.fill(badges, "");
			GridAdapter adapter = new GridAdapter(ClickerMain.this, types.toArray(new String[0]), titles.toArray(new String[0]), badges);
			// titles is captured so a tap's position maps back to the same label. The listener's
			// second argument is the type string that MenuClick matches.
			adapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position, String isUseable) {
					MenuClick(isUseable, titles.get(position));
				}
			});
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Fetches the logged-in user's information and shows the current seat, if any.
	 */
	private class MyInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return JSONmethod.downloadUrl(params[0], ClickerMain.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Ignores a null reply, any status other than "0", and replies that arrive after
			// logout, so a stale answer can't show a seat.
			if (result == null || !result.optString("l_communication_status").equals("0") || LC.GetUserRead(ClickerMain.this, "userid").equals("")) return;
			try {
				// An empty seat id leaves the panel hidden as LoginView set it.
				mySeatId = result.optString("l_clicker_user_seat_id");
				mySeatBeacon = result.optString("l_clicker_user_seat_beacon");
				if (!mySeatId.equals("")) {
					txtSeatName.setText(result.optString("l_clicker_user_seat_name"));
					seatLayout.setVisibility(View.VISIBLE);
				}
				// commit writes the agreement value synchronously before the check below. When the
				// stored agreement reads empty, PrivateInfoAgree opens.
				getSharedPreferences("AlmevexUser", MODE_PRIVATE).edit().putString("userInfoAgree", result.optString("l_clicker_user_info_agree")).commit();
				if (LC.GetUserRead(ClickerMain.this, "userInfoAgree").equals("")) {
					startActivity(new Intent(ClickerMain.this, PrivateInfoAgree.class));
				}
			} catch (Exception e) {
				// Errors are only logged; fields set before the failure keep their values.
				Log.d("MyInformation", e.toString());
			}
		}
	}
}
