/*
 * Lists the rooms of the stored clicker library as fetched from the server, shows each room's
 * occupancy, and sends a tapped room either to LC.WifiProcess or to a Bluetooth beacon scan
 * screen. onCreate reads launch parameters from a URI or from extras, may save library settings
 * and log in, then calls ReadRooms, whose AsyncTask fills roomJsonArray and binds a
 * ListViewAdapter over it. A row tap copies that row's values into the param_* fields. The
 * permission check, Bluetooth check, BeaconProcess and the dialog listeners all read those fields
 * later. refreshFlag lets a reload start only after the previous fetch has finished.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the reload and home frames. It also implements OnScrollListener,
 * but no scroll listener is registered in onCreate.
 */
public class ClickerRooms extends Activity implements AbsListView.OnScrollListener, View.OnClickListener{
	
	SharedPreference share = new SharedPreference();
	LCCommon LC = new LCCommon();
	
	private FrameLayout homeBtn;
	private FrameLayout refreshBtn;
	    
	/**
	 * The same list instance is handed to every ListViewAdapter, so clearing it in onClick also
	 * empties the rows the adapter shows.
	 */
	private ArrayList<HashMap<String,Object>> roomJsonArray;
	private ListView listview;
	private ListViewAdapter mAdapter;

	private String strSearchPoint="";
    private String strGateConfirm="";
    private String groupCode="";
    private String beaconID="";
    private String beaconCheck="";
    private String beaconPass="";
    /**
     * Set to 0 when a reload starts and to 1 when onPostExecute finishes, whether it succeeds or
     * fails. The reload button acts only while it is 1.
     */
    int refreshFlag = 0;
    
    String struserid = "";
    String struserpassword = "";
	String strLibraryCode = "";

	/**
	 * True when launched with URI data, or with extras that lack "searchpoint". When true,
	 * onResume does not redirect to ClickerMain.
	 */
	boolean schemeCall = false;

	/**
	 * The param_* fields hold the most recently tapped row. Every later Wi-Fi or beacon step reads
	 * them instead of taking arguments.
	 */
	private String param_id="";
	private String param_title="";
	private String param_ipList="";
	private String param_beaconGruop="";
	private NewClickerDialog ShowAlert;
    BluetoothAdapter btAdapter;
    /**
     * Set by BluetoothPermissionCheck and onRequestPermissionsResult. BluetoothConnectCheck falls
     * back to LC.WifiProcess while it is false.
     */
    boolean btPermission = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
				
		LC.MenuSetting(this);
		
		// Adds this activity to the list shared through ClickerMain.actList, and points
		// LC.actLists at that same list.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		struserid = LC.GetUserRead(this, "userid");
	    struserpassword = LC.GetUserRead(this, "userpassword");
		strLibraryCode = LC.GetClickerUserRead(this, "id");

		TextView roomTv = (TextView) findViewById(R.id.adminRoomTitle);
		// The title text depends on the library code already stored, before any new code from this
		// launch is saved below.
		if(strLibraryCode.equals("yeungnam")){
			roomTv.setText("열람실/자료실 선택");
		}else{
			roomTv.setText(LC.getLocaleStringResource(R.string.roomList, ClickerRooms.this));
		}

		String id = "";
		String pw = "";
		String code = "";
		String libraryName = "";
		String url = "";
		String gubun = "";

		Bundle extras = getIntent().getExtras();
		Uri responseUri = getIntent().getData();

		// URI data takes priority. The extras branch runs only when there is no "searchpoint"
		// extra, so ordinary in-app launches that pass searchpoint skip both branches. Both
		// branches read the same keys, and "key" goes into strSearchPoint.
		if(responseUri != null){
			schemeCall = true;
			if(responseUri.getQueryParameter("id") != null) {
				id = responseUri.getQueryParameter("id");
			}

			if(responseUri.getQueryParameter("pw")!=null) {
				pw = responseUri.getQueryParameter("pw");
			}

			if(responseUri.getQueryParameter("gubun")!=null){
				gubun = responseUri.getQueryParameter("gubun");
			}

			if(responseUri.getQueryParameter("code")!=null){
				code = responseUri.getQueryParameter("code");
			}

			if(responseUri.getQueryParameter("url")!=null){
				url = responseUri.getQueryParameter("url");
			}

			if(responseUri.getQueryParameter("libraryname")!=null){
				libraryName = responseUri.getQueryParameter("libraryname");
			}

			if(responseUri.getQueryParameter("key")!=null){
				strSearchPoint=responseUri.getQueryParameter("key");
			}
		}else if(extras != null && extras.getString("searchpoint") == null){
			schemeCall = true;
			if(extras.getString("id") != null){
				id = extras.getString("id");
			}

			if(extras.getString("pw") != null){
				pw = extras.getString("pw");
			}

			if(extras.getString("gubun") != null){
				gubun = extras.getString("gubun");
			}

			if(extras.getString("code")!=null){
				code = extras.getString("code");
			}

			if(extras.getString("url")!=null){
				url = extras.getString("url");
			}

			if(extras.getString("libraryname")!=null){
				libraryName = extras.getString("libraryname");
			}

			if(extras.getString("key")!=null){
				strSearchPoint=extras.getString("key");
			}
		}

		if(schemeCall) {
			// Maps the external key value "clickertypereadingroom" to the
			// LC.ClickerTypeReadingRoom constant that onPostExecute compares against.
			if(strSearchPoint.equals("clickertypereadingroom")){
				strSearchPoint=LC.ClickerTypeReadingRoom;
			}

			// Two built-in codes are saved with fixed settings. Any other code is saved only when
			// code, url and library name are all non-empty and LC.IsClickerLibrary accepts the
			// code and url.
			if(code.equals("yeungnam")){
				LC.SetClickerUserSave(ClickerRooms.this, code, "http://library-a.example", "Sample Library A");
			}else if(code.equals("keimyung")){
				LC.SetClickerUserSave(ClickerRooms.this, code, "http://library-b.example", "Sample Library B");
			}else if(!code.equals("") && !url.equals("") && !libraryName.equals("") && LC.IsClickerLibrary(this, code, url)){
				LC.SetClickerUserSave(ClickerRooms.this, code, url, libraryName);
			}

			// Logs in again only when the incoming id differs from the stored user id. The help
			// preferences are reset first. The stored login data is deleted only when both id and
			// pw are non-empty.
			if(!struserid.equals(id)) {
				share.putSharedPreference(this, "helpCheck", "close");
				share.putSharedPreference(this, "onlyOne", "no");
				Login login = new Login();
				if(code.equals("yeungnam")) {
					pw = "PASSWORD_PLACEHOLDER";
				}
				if(!id.equals("") && !pw.equals("")) {
					new LoginDBAdapter(this).DeleteLoginData();
					login.UserLogin(this, id.trim(), pw.trim(), gubun, "pushno", "true");
				}
			}
		}

		// Runs after the block above, so an explicit "searchpoint" extra overrides any "key" value
		// read from the URI.
		Intent intent = getIntent();
		if(intent != null){
			if(intent.getStringExtra("searchpoint") != null){
				strSearchPoint = intent.getStringExtra("searchpoint");
			}
			if(intent.getStringExtra("gateconfirm") != null){
				strGateConfirm = intent.getStringExtra("gateconfirm");
			}
			if(intent.getStringExtra("groupcode") != null){
				groupCode = intent.getStringExtra("groupcode");
			}
			if(intent.getStringExtra("beaconid") != null){
				beaconID = intent.getStringExtra("beaconid");
			}
			if(intent.getStringExtra("beaconYN") != null){
				beaconCheck = intent.getStringExtra("beaconYN");
			}
			if(intent.getStringExtra("pass") != null){
				beaconPass = intent.getStringExtra("pass");
			}
		}
		refreshBtn = (FrameLayout) findViewById(R.id.reloadBtnFrame);
		refreshBtn.setOnClickListener(this);
		
		homeBtn = (FrameLayout) findViewById(R.id.homeBtnFrame);
		homeBtn.setOnClickListener(this);
		
        listview = (ListView) findViewById(R.id.roomList);
        roomJsonArray = new ArrayList<HashMap<String,Object>>();
        
        // With no network, the finish dialog is shown and ReadRooms is skipped. refreshFlag then
        // stays 0, and the reload button does nothing.
        if(LC.GetNetworkInfo(ClickerRooms.this) == false){
        	LC.ClickerFinishDialog(ClickerRooms.this, LC.getLocaleStringResource(R.string.request_network_conn, ClickerRooms.this));
		}else{
			ReadRooms();
		}

		// Reads the row's values back from its TextViews, which getView fills, instead of from the
		// adapter's data.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
    		public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
        		TextView param_id_txt = (TextView)view.findViewById(R.id.item_room_id);
        		TextView param_title_txt = (TextView)view.findViewById(R.id.item_room_name);
        		TextView param_beaconGruop_txt = (TextView)view.findViewById(R.id.item_group_code);
        		TextView param_ipList_txt = (TextView)view.findViewById(R.id.item_ip_list);
				TextView param_beaconValidation_txt = (TextView)view.findViewById(R.id.item_beacon_validation);

        		String param_beaconValidation = param_beaconValidation_txt.getText().toString();
        		
				param_id = param_id_txt.getText().toString().trim();
				param_title = param_title_txt.getText().toString().trim();
				param_ipList = param_ipList_txt.getText().toString().trim();
				param_beaconGruop = param_beaconGruop_txt.getText().toString().trim();
				
				// If beaconPass is "yes", the row goes straight to LC.WifiProcess. Otherwise the
				// beacon path is taken only for a logged-in user on a row whose validation flag is
				// exactly "true" and whose beacon group is non-empty.
				if(beaconPass.equals("yes")){
					LC.WifiProcess(ClickerRooms.this, strGateConfirm ,param_ipList,param_beaconGruop,param_title,param_id,beaconID);
				}else{
					if(struserid.equals("") || (!param_beaconValidation.equals("true")) || param_beaconGruop.equals("")){
						LC.WifiProcess(ClickerRooms.this, strGateConfirm, param_ipList,param_beaconGruop,param_title,param_id,beaconID);
					}else{
						BluetoothPermissionCheck();
					}
				}
			}
        });
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Applies only to launches that are not scheme calls. When the app status reports a return
		// to the foreground, ClickerMain is started in a cleared task.
		if(!schemeCall){
			if (((AlmevexGlobal)this.getApplication()).get(ClickerRooms.this).getAppStatus() == AlmevexGlobal.AppStatus.RETURNED_TO_FOREGROUND) {
				Intent actIntent = new Intent(ClickerRooms.this, ClickerMain.class);
				actIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(actIntent);
			}
		}
	}

	/**
	 * Builds the request from the stored library url plus the global endpoint path. When groupCode
	 * is non-empty, "?groupcode=" is appended with its raw value; for example, "A1" gives
	 * "...?groupcode=A1".
	 */
	private void ReadRooms() {
		String url = LC.GetClickerUserRead(ClickerRooms.this,"url") + ((AlmevexGlobal)getApplicationContext()).g_clicker_get_reading_room_brief_information;
		
    	if(groupCode != null){
    		if(!groupCode.equals("")){
    			url += "?groupcode=" + groupCode;
    		}
    	}

		new ReadRooms_AsyncTask().execute(url);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
		// Logs once the last item is visible. For example, with 20 items, 8 visible and first
		// visible 12, 12 >= 20 - 8 holds. The totalItemCount check keeps an empty list from
		// matching.
		if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0) {
			Log.i("tag","test ReSearch Ok");
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){

	}

	/**
	 * Removes every run of digits with an optional leading sign and reports whether nothing is
	 * left. For example, "42" and "-7" give true, and "4.2" leaves "." and gives false.
	 */
	public boolean isNumeric(String s) {  
	    String pattern= "[+-]?\\d+";  
	    return s.replaceAll(pattern, "").equals("");  
	}
	
	/**
	 * Wraps the shared room list. getItem returns the position, not the room map.
	 */
	public class ListViewAdapter extends BaseAdapter {
	      private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	 
	      public ListViewAdapter(Context c, List<HashMap<String, Object>> result) {
	          mData = result;
	      }
	 
	      public int getCount() {
	          return mData.size();
	      }

	      public Object getItem(int position) {
	          return position;
	      }

	      public long getItemId(int position) {
	          return position;
	      }

	      public View getView(int position, View convertView, ViewGroup parent) {
	          // Inflates a fresh row on every call instead of reusing convertView.
	          View rowView = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);
		        
		        TextView txtId = (TextView) rowView.findViewById(R.id.item_room_id);
		        TextView txtName = (TextView) rowView.findViewById(R.id.item_room_name);
		        TextView txtCount = (TextView) rowView.findViewById(R.id.item_room_count);
		        TextView txtOccupied = (TextView) rowView.findViewById(R.id.item_occupied);
		        TextView txtRoomstatus = (TextView) rowView.findViewById(R.id.item_room_status);
		        TextView txtGroupCode = (TextView) rowView.findViewById(R.id.item_group_code);
		        TextView txtIpList = (TextView) rowView.findViewById(R.id.item_ip_list);
				TextView txtBeaconValidation = (TextView) rowView.findViewById(R.id.item_beacon_validation);
		        ProgressBar pb = (ProgressBar)rowView.findViewById(R.id.item_progressbar);

				int pb_percentage = 0;
				
				if(isNumeric((String)mData.get(position).get("l_percentage_integer"))){
					pb_percentage = Integer.parseInt((String)mData.get(position).get("l_percentage_integer"));
				}
				
				// Picks the bar colour from the integer percentage. Above 79 uses bg3, 50 to 79
				// uses bg2, and the rest use bg1. For example, 80 gives bg3, 50 gives bg2 and 49
				// gives bg1.
				if(pb_percentage > 79){
					pb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
		        }else if(pb_percentage > 49){
		        	pb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
		        }else{
		        	pb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
		        }
				
				pb.setProgress(pb_percentage);
				
				txtId.setText((String)mData.get(position).get("l_id"));
				txtName.setText((String)mData.get(position).get("l_room_name"));
				txtCount.setText((String) mData.get(position).get("l_count"));
				txtOccupied.setText((String) mData.get(position).get("l_occupied"));
				
				// When the open mode differs from the operating value, it is shown as the status.
				// It gets dark red text and a grey row background only if it contains either of
				// the two listed labels.
				if(!(mData.get(position).get("l_open_mode").toString().equals("운영중"))){
					if(mData.get(position).get("l_open_mode").toString().contains("휴실중") || mData.get(position).get("l_open_mode").toString().contains("정비중")){
						txtRoomstatus.setVisibility(View.VISIBLE);
						txtRoomstatus.setText(mData.get(position).get("l_open_mode").toString());
						txtRoomstatus.setTextColor(Color.rgb(0xA5, 0x00, 0x00));
						
						rowView.setBackgroundColor(Color.rgb(0xf7, 0xf8, 0xf9));
					}else{
						txtRoomstatus.setVisibility(View.VISIBLE);
						txtRoomstatus.setText(mData.get(position).get("l_open_mode").toString());
					}
				}
				else{
					// A room in operation shows "Full" when its count is above 0 and l_absent is
					// exactly "0". Otherwise the status view is hidden.
					if(Integer.parseInt(mData.get(position).get("l_count").toString()) > 0 && mData.get(position).get("l_absent").toString().equals("0")){
						txtRoomstatus.setVisibility(View.VISIBLE);
						txtRoomstatus.setText("Full");
						txtRoomstatus.setTextColor(Color.rgb(0xFF, 0x00, 0x12));
					}else{
						txtRoomstatus.setVisibility(View.GONE);
					}
				}
				
				// These three views carry data that the item click listener reads back. The JSON
				// parsing fills them with "" when the keys are absent.
				txtGroupCode.setText((String)mData.get(position).get("l_group_code"));
				txtIpList.setText((String)mData.get(position).get("l_ip_group_permit"));
				txtBeaconValidation.setText((String)mData.get(position).get("l_flag_beacon_validation"));
				
	          return rowView;
	      }
	}
	
	/**
	 * Downloads the room JSON off the main thread. Any exception is logged and leaves jsonobject
	 * null, which onPostExecute reports with a toast.
	 */
	private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

	    @Override
	    protected JSONObject doInBackground (String... address) {
	        try {
				jsonobject = JSONmethod.downloadUrl(address[0], ClickerRooms.this);
	        } catch (Exception e) {
	            // Log the exception
	            Log.d("Background Task", e.toString());
	        }
	        return jsonobject;
	    }
	    @Override
	    protected void onPostExecute (JSONObject object) {
	    	if(object != null){
	    		try{
	    			int i =0;
					
					JSONArray jArray = null;
					
					// Chooses the JSON array by the room type in strSearchPoint. Any other value
					// leaves jArray null, so an empty list is bound.
					if(strSearchPoint.equals(LC.ClickerTypeReadingRoom)){
						jArray = object.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
					}else if(strSearchPoint.equals(LC.ClickerTypeMediaRoom)){
						jArray = object.getJSONArray("_Model_lg_clicker_media_room_brief_list");
					}else if(strSearchPoint.equals(LC.ClickerTypeLockerRoom)){
						jArray = object.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
					}

					if(jArray != null) {
						// The required keys use getString, so a missing one throws JSONException
						// and goes to the toast branch. Rooms parsed before the failure stay in
						// roomJsonArray.
						for (i = 0; i < jArray.length(); i++) {
							HashMap<String, Object> arrJson = new HashMap<String, Object>();
							JSONObject code_Obj = jArray.getJSONObject(i);
							arrJson.put("l_id", code_Obj.getString("l_id"));
							arrJson.put("l_room_name", code_Obj.getString("l_room_name"));
							arrJson.put("l_order", code_Obj.getString("l_order"));
							arrJson.put("l_count", code_Obj.getString("l_count"));
							arrJson.put("l_occupied", code_Obj.getString("l_occupied"));
							arrJson.put("l_open_mode", code_Obj.getString("l_open_mode"));
							arrJson.put("l_absent", code_Obj.getString("l_absent"));
							arrJson.put("l_percentage", code_Obj.getString("l_percentage"));
							arrJson.put("l_class", code_Obj.getString("l_class"));
							arrJson.put("l_location_note", code_Obj.getString("l_location_note"));
							arrJson.put("l_tooltip", code_Obj.getString("l_tooltip"));
							arrJson.put("l_percentage_integer", code_Obj.getString("l_percentage_integer"));
							// The three optional keys fall back to "" when opt finds no value. The
							// IP list is also trimmed.
							if (code_Obj.opt("l_group_code") != null) {
								arrJson.put("l_group_code", code_Obj.getString("l_group_code"));
							} else {
								arrJson.put("l_group_code", "");
							}
							if (code_Obj.opt("l_ip_group_permit") != null) {
								arrJson.put("l_ip_group_permit", code_Obj.getString("l_ip_group_permit").trim());
							} else {
								arrJson.put("l_ip_group_permit", "");
							}
							if (code_Obj.opt("l_flag_beacon_validation") != null) {
								arrJson.put("l_flag_beacon_validation", code_Obj.getString("l_flag_beacon_validation"));
							} else {
								arrJson.put("l_flag_beacon_validation", "");
							}

							// Appends to the shared list. Because a reload clears the list first,
							// it holds only the latest fetch.
							roomJsonArray.add(arrJson);
						}
					}

					// Creates a new adapter over the same list on each fetch.
					mAdapter = new ListViewAdapter(ClickerRooms.this, roomJsonArray);
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);

					refreshFlag = 1;

	    		} catch (JSONException e) {
	    			LC.clickerToast(ClickerRooms.this,ClickerRooms.this.getString(R.string.try_again_app));
	    			refreshFlag = 1;
	    		}
	    		
		    } else {
	    		LC.clickerToast(ClickerRooms.this,ClickerRooms.this.getString(R.string.try_again_app));
	    		refreshFlag = 1;
		    }
	    }
	}
	
    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.reloadBtnFrame:
				// Ignores taps while a fetch is in flight. Clearing the list and notifying the old
				// adapter removes the stale rows before the new request starts.
				if(refreshFlag == 1){
		        	roomJsonArray.clear();
		        	if (mAdapter != null) mAdapter.notifyDataSetChanged();
		        	
		        	ReadRooms();
					
					refreshFlag = 0;
		        }
				
				break;
			case R.id.homeBtnFrame:
				this.finish();
				
				break;
		}
	}

    /**
     * Needs btPermission. Without it, the tapped room goes to LC.WifiProcess. When the adapter is
     * off or turning off, a dialog offers to enable it or skip. Otherwise BeaconProcess runs at
     * once. A SecurityException shows a retry toast.
     */
    public void BluetoothConnectCheck() {
    	try{
    		if(btPermission) {
				btAdapter = BluetoothAdapter.getDefaultAdapter();

				if (btAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					ShowAlert = new NewClickerDialog.Builder(this)
							.setTitle(getString(R.string.request_beacon_conn))
							.setPositiveButton(getString(R.string.check), new BluetoothEnableClickListener())
							.setNegativeButton(getString(R.string.close), new BluetoothSkipClickListener())
							.create();
					ShowAlert.show();
				} else {
					BeaconProcess();
				}
			}else{
				LC.WifiProcess(ClickerRooms.this, strGateConfirm, param_ipList, param_beaconGruop, param_title, param_id, beaconID);
			}
    	}catch(SecurityException se){
    		LC.clickerToast(this,"다시 실행해보시기 바랍니다."); 
		}
	}

    // 버튼을 눌렀을 때의 행동을 설정합니다.
    private class BluetoothEnableClickListener implements DialogInterface.OnClickListener {
	    /**
	     * Calls enable and then BeaconProcess without waiting for the adapter state to change. The
	     * scan screen itself starts only after BeaconProcess's 1500 ms delay.
	     */
	    public void onClick(DialogInterface dialog, int which) {
		    btAdapter.enable();
		    BeaconProcess();
	    }
	}

    // 버튼을 눌렀을 때의 행동을 설정합니다.
    private class BluetoothSkipClickListener implements DialogInterface.OnClickListener {
        /**
         * Skipping Bluetooth sends the tapped room to LC.WifiProcess and dismisses the dialog.
         */
        public void onClick(DialogInterface dialog, int which) {
        	
       	 LC.WifiProcess(ClickerRooms.this, strGateConfirm, param_ipList,param_beaconGruop,param_title,param_id,beaconID);
         ShowAlert.cancel();
        }
   }
    
    /**
     * On Android 9 and above, the GPS provider must be enabled. If it is not, a dialog whose
     * confirm button falls back to LC.WifiProcess is shown, and the scan is not started.
     */
    public void BeaconProcess() {
    	
    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				ShowAlert = new NewClickerDialog.Builder(this)
						.setTitle("안드로이드 파이(9.0) 버전 이상은 위치서비스를 활성화한 후에 비콘 스캔이 가능합니다.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LC.WifiProcess(ClickerRooms.this, strGateConfirm, param_ipList, param_beaconGruop, param_title, param_id, beaconID);
							}
						})
						.create();
				ShowAlert.show();
				return;
			}
		}
    	// After 1500 ms, opens SeatListBleScan with the tapped room's fields.
    	// FLAG_ACTIVITY_NO_HISTORY keeps the scan screen out of the back stack.
    	new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	Intent intent = new Intent(ClickerRooms.this, SeatListBleScan.class); 
	    		// Always passes the reading-room type, whatever strSearchPoint holds.
	    		intent.putExtra("searchpoint",LC.ClickerTypeReadingRoom);
	    		intent.putExtra("title",param_title);
	    		intent.putExtra("id",param_id);
	    		intent.putExtra("beacongroup",param_beaconGruop);
	    		intent.putExtra("gateconfirm",strGateConfirm);
	    		intent.putExtra("iplist",param_ipList);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		startActivity(intent);
	        }
    	}, 1500);
    }

	/**
	 * LC.IsAllowedLocationPermission returns "ok" or a comma-separated list of missing
	 * permissions. That list is split and requested with code 1000, and the result arrives in
	 * onRequestPermissionsResult.
	 */
	public void BluetoothPermissionCheck(){
		String lastPermissions = LC.IsAllowedLocationPermission(this);
		if(lastPermissions.equals("ok")){
			btPermission = true;
			BluetoothConnectCheck();
		}else{
			btPermission = false;
			String[] allowPermissions = lastPermissions.split(",");
			requestPermissions(allowPermissions, 1000);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == 1000){
			boolean isTotalPermissionResult = true;
			String notAllowPermissions = "";
			String msg="";
			// Joins the denied permission names with commas. For example, if fine location and
			// Bluetooth scan are both denied, notAllowPermissions gets both names, and msg below
			// names both groups separated by ", ".
			for(int i=0; i<grantResults.length; i++){
				if(grantResults[i] == PackageManager.PERMISSION_DENIED){
					if(!LC.isNullOrWhiteSpace(notAllowPermissions)){
						notAllowPermissions+=",";
					}
					notAllowPermissions += permissions[i].toString();
					isTotalPermissionResult = false;
				}
			}
			// Acts only when the first requested permission name contains "location" or
			// "bluetooth". Any other request code or permission set is ignored.
			if (permissions.length > 0 && (permissions[0].toLowerCase().contains("location") || permissions[0].toLowerCase().contains("bluetooth"))) {
				if (isTotalPermissionResult) {
					btPermission = true;
					BluetoothConnectCheck();
				} else {
					btPermission = false;
					if(notAllowPermissions.toLowerCase().contains("location")){
						msg += "위치";
					}
					if (notAllowPermissions.toLowerCase().contains("bluetooth")) {
						if(!LC.isNullOrWhiteSpace(msg))
							msg=msg.concat(", ");
						msg+= "근처 기기";
					}
					// The dialog is built only while the activity is not finishing. Its close
					// button calls BluetoothConnectCheck, which with btPermission false falls back
					// to LC.WifiProcess.
					if(!isFinishing()) {
						// The settings path in the message includes the library title stored under
						// "title".
						msg += " 권한을 허용하지 않아 비콘을 스캔할 수 없습니다.\n"
								+ "휴대폰 설정 → 애플리케이션 관리 → "
								+ LC.GetClickerUserRead(this, "title")
								+ " → 권한 → 해당 항목을 허용해주시기 바랍니다.";

						ShowAlert = new NewClickerDialog.Builder(this)
								.setTitle(msg)
								.setPositiveButton("설정으로 이동", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LC.GoAppSettingView(ClickerRooms.this);
									}
								})
								.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										BluetoothConnectCheck();
										dialog.cancel();
									}
								})
								.create();
						ShowAlert.show();
					}
				}
			}
		}
	}

}
