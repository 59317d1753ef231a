/*
 * Shows the seats of one room, or the list of stations when the "roomid" extra equals
 * LC.ClickerTypeConfirmStation, so that an admin can pick one to link to an NFC tag. onCreate
 * shows a blocking progress dialog and starts a thread that builds the URL and launches
 * ReadRooms_AsyncTask. Its onPostExecute closes the dialog through the handler. It then parses the
 * JSON array into maps with the keys l_id, l_seat_number, l_uid and l_qr, and binds them to
 * ListViewAdapter. Each row checks its NFC and QR boxes when those values are non-empty. Its
 * button opens AdminNFCUidSave with the row's id and number.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminRoomSeatList extends Activity {

	/**
	 * Rows are only ever appended to this list; the adapter shares this same list object.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	private ProgressDialog loagindDialog;
	private ListViewAdapter mAdapter;

	private String strSearchRoomid = "";

	TextView roomTitle;

	private ListView listview;

	LCCommon LC = new LCCommon();

	/**
	 * Created when the activity is instantiated, so handleMessage runs on the main thread and can
	 * dismiss the dialog.
	 */
	Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg){
    	  loagindDialog.dismiss();
      }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		ClickerMain.actList.add(this);

		LC.actLists = ClickerMain.actList;

			roomTitle  = (TextView) findViewById(R.id.adminRoomTitle);
			roomTitle.setText("룸 좌석번호");

		LC.SoundChange(AdminRoomSeatList.this,"진동");

		Intent getIntent = getIntent();

		// This value selects both the URL template and the JSON array key used in parsing.
		strSearchRoomid = getIntent.getStringExtra("roomid");

		listview = (ListView) findViewById(R.id.roomList);
		mylist = new ArrayList<HashMap<String, Object>>();

		ActivityRoomSearch();

	}

	private void ActivityRoomSearch() {		

		// The arguments make the dialog indeterminate and not cancelable, so it stays up until the
		// handler dismisses it.
		loagindDialog = ProgressDialog.show(AdminRoomSeatList.this, "", " 잠시만 기다려주세요.", true, false);

			// 스레드를 생성하여 로딩작업 처리
			new Thread(new Runnable() {

				@Override
				public void run() {			
					// ReadRooms only starts an AsyncTask and returns; its onPostExecute closes the
					// dialog when the response arrives.
					ReadRooms();
				}

			}).start();

	}	

	// 러닝중일때 데이타 READ
	private void ReadRooms(){	
		String url      = LC.GetClickerUserRead(
								AdminRoomSeatList.this,
								"url"
						  );

		// Station mode uses the station template; any other id uses the seat template. In both
		// cases %@1 is then replaced by the id.
		url += strSearchRoomid.equals(LC.ClickerTypeConfirmStation)?((AlmevexGlobal) getApplicationContext()).g_clicker_get_clickerstation:((AlmevexGlobal) getApplicationContext()).g_clicker_get_seat_room_save;

		url = url.replace("%@1", strSearchRoomid);

		new ReadRooms_AsyncTask().execute(url);

	}

	// Network 가능여부 확인
	public boolean GetNetworkInfo(){
		NetworkInfo.State mMobile = NetworkInfo.State.DISCONNECTED;

		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return mConnectivityManager != null && mConnectivityManager.getActiveNetworkInfo() != null
				&& mConnectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED;

	}


	public class ListViewAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> mData;

		/**
		 * Keeps a reference to the caller's list rather than a copy, so later additions to mylist
		 * appear after notifyDataSetChanged.
		 */
		public ListViewAdapter(Context context, List<HashMap<String, Object>> aData) {
			super();
			mData = new ArrayList<HashMap<String, Object>>();
			mData = aData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

				// A new row is inflated on every call; convertView is not reused.
				view = getLayoutInflater().inflate(R.layout.roomlistviews5, parent, false);

				TextView txtRoomId = (TextView) view.findViewById(R.id.text_item_room_id);
				TextView txtRoomNumber = (TextView) view.findViewById(R.id.text_item_room_number);

				CheckBox checkBoxNfc = (CheckBox) view.findViewById(R.id.checkBoxNfc);
				CheckBox checkBoxQr = (CheckBox) view.findViewById(R.id.checkBoxQrcode);

				String strNfc = (String) mData.get(position).get("l_uid");
				String strQr = (String) mData.get(position).get("l_qr");

				// These fields come from getString in onPostExecute, so they hold strings; an
				// empty string means no NFC ID or QR code is stored.
				if(!strNfc.equals("")){
					checkBoxNfc.setChecked(true);
				}

				if(!strQr.equals("")){
					checkBoxQr.setChecked(true);
				}

				// The final copies are captured by the click listener for this row.
				final String StringRoomid = (String) mData.get(position).get("l_id");
				final String StringRoomNumber = (String) mData.get(position).get("l_seat_number");

				txtRoomId.setText((String) mData.get(position).get("l_id"));
				txtRoomNumber.setText(((String) mData.get(position).get("l_seat_number")) + "번 자리");

				Button butNfcUid = (Button) view.findViewById(R.id.imgNfcUid);
				butNfcUid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AdminRoomSeatList.this, AdminNFCUidSave.class);
						intent.putExtra("roomid", StringRoomid);
						intent.putExtra("roomnumber", StringRoomNumber);
						startActivity(intent);
					}
				});

				return view;
		}

	}
	
	private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject>{

		JSONObject jsonobject = null;
		
		
		@Override
		protected JSONObject doInBackground(String... jsonUrls) {
			try {
				JSONmethod JSONReturn = new JSONmethod();
				jsonobject = JSONReturn.downloadUrl(jsonUrls[0], AdminRoomSeatList.this);										

			} catch (Exception e) {

				Log.d("Background Task", e.toString());
			}

			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonReturn) {
			// The dismiss runs first, so the progress dialog closes on every outcome, including
			// null and parse failures.
			handler.sendEmptyMessage(0);
			if (jsonReturn != null) {			

				try {

					JSONArray jsonArrRoom = null;

					if(strSearchRoomid.equals(LC.ClickerTypeConfirmStation)){
						jsonArrRoom = jsonReturn.getJSONArray("_Model_clicker_station");
					} else {
						jsonArrRoom = jsonReturn.getJSONArray("_Model_lg_clicker_for_compact_object_list");
					}


					if (jsonArrRoom != null) {
											
						for (int j = 0; j < jsonArrRoom.length(); j++) {

							HashMap<String, Object> hmRooms = new HashMap<String, Object>();


							JSONObject jsonRoomReturn = jsonArrRoom.getJSONObject(j);

							hmRooms.put("l_id", jsonRoomReturn.getString("l_id"));

							// Stations supply l_room_name, which is stored under l_seat_number so
							// that the adapter can display both kinds of row the same way.
							if(strSearchRoomid.equals(LC.ClickerTypeConfirmStation)){
								hmRooms.put("l_seat_number", jsonRoomReturn.getString("l_room_name"));
							} else {
								hmRooms.put("l_seat_number", jsonRoomReturn.getString("l_seat_number"));
							}
							hmRooms.put("l_uid", jsonRoomReturn.getString("l_uid"));
							hmRooms.put("l_qr", jsonRoomReturn.getString("l_qr"));

							mylist.add(hmRooms);

						}
						
						mAdapter = new ListViewAdapter(
								AdminRoomSeatList.this,
								mylist
								);

						mAdapter.notifyDataSetChanged();
						listview.setAdapter(mAdapter);
						// An empty array still installs an empty adapter before the zero-count
						// dialog appears.
						if(jsonArrRoom.length() == 0) {
							LC.ClickerConfirmDialog(AdminRoomSeatList.this,"확인되는 룸 좌석 수가 0개입니다.");
						}
					}

				} catch (JSONException e) {
					// A missing key or field produces the same connection message as a null
					// response.
					LC.ClickerConfirmDialog(AdminRoomSeatList.this, "모바일 네트워크 및 서버 네트웍에  연결상태가 좋지 않습니다.");
				}
			} else {
				LC.ClickerConfirmDialog(AdminRoomSeatList.this, "모바일 네트워크 및 서버 네트웍에  연결상태가 좋지 않습니다.");
			}
		}

	}

}
