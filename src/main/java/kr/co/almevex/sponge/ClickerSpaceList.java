/*
 * Gets a list of rooms from the server, shows their names, and opens the chosen room in
 * ClickerWebView. onCreate calls GetSpaceList, which starts GetSpaceList_AsyncTask on a URL built
 * from the application's GLOBAL_CLICKER_URL. The task downloads the JSON in the background. Its
 * onPostExecute runs on the UI thread, adds one map per "_SpaceList" entry to arrayList, and
 * attaches a ListViewAdapter over that same list. A click reads the id and name back from the
 * row's TextViews, so the hidden id view carries each row's key.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickerSpaceList extends Activity {

	LCCommon LC = new LCCommon();

	private ListViewAdapter mAdapter;
	/**
	 * The task's onPostExecute fills this list and the adapter holds the same object, so rows come
	 * straight from it.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(ClickerSpaceList.this);
		
		ClickerMain.actList.add(ClickerSpaceList.this);
		LC.actLists = ClickerMain.actList;

		listview = (ListView) findViewById(R.id.Listview);
		arrayList = new ArrayList<HashMap<String, Object>>();

		// The download is asynchronous and its results are handled on the UI thread later, so
		// attaching the click listener after this call is fine.
		GetSpaceList();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The id comes from a TextView that getView set but hid; it is read here from the
				// clicked row.
				TextView plistId = (TextView) view.findViewById(R.id.listId);

				TextView plistname = (TextView) view
						.findViewById(R.id.listname);

				String uid = plistId.getText().toString();
				String uname = plistname.getText().toString();

				Intent intent = new Intent(ClickerSpaceList.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.ClickerTypePracticeRoom);
				intent.putExtra("id", uid);
				intent.putExtra("customtitle", uname);
				startActivity(intent);
			}
		});
		
		
		Button homeBtn = (Button)findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent titleIntent = getIntent();
		// 해당 intent 가져오기
		String myString = titleIntent.getStringExtra("title");
		// 해당 intent에스 값 가져오기
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(myString);
	}

	private void GetSpaceList() {
		String applicationcode = "";
		applicationcode = ((AlmevexGlobal) getApplication()).GLOBAL_CLICKER_URL
				+ "/Clicker/getSpaceRoomList";
		String[] urls = { applicationcode };
		GetSpaceList_AsyncTask backgroundTask = new GetSpaceList_AsyncTask();
		backgroundTask.execute(urls);
	}

	/**
	 * Any download exception is only logged and yields null. onPostExecute then shows the
	 * network-connection dialog.
	 */
	private class GetSpaceList_AsyncTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Stays null when the download throws, and onPostExecute treats that null as a network
		 * failure.
		 */
		JSONObject jsonobject = null;

		protected JSONObject doInBackground(String... urls) {
			try {
				JSONmethod jMetohd = new JSONmethod();
				jsonobject = jMetohd.downloadUrl(urls[0], ClickerSpaceList.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					// A missing "_SpaceList" key, or an entry without l_id, l_room_name or
					// l_order, throws JSONException. The adapter is then never attached, and the
					// dialog is shown instead. Entries added before the failing one stay in
					// arrayList.
					JSONArray jsonarray = result.getJSONArray("_SpaceList");
					if (jsonarray != null) {
						for (int i = 0; i < jsonarray.length(); i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							JSONObject jsonobject = jsonarray.getJSONObject(i);

							item.put("l_id", jsonobject.getString("l_id"));
							item.put("l_room_name", jsonobject.getString("l_room_name"));
							item.put("l_order", jsonobject.getString("l_order"));

							arrayList.add(item);
						}

					}

					// 리스트뷰에 아답터달기
					mAdapter = new ListViewAdapter(ClickerSpaceList.this, arrayList);
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);

				} catch (JSONException e) {
					LC.ClickerConfirmDialog(ClickerSpaceList.this, LC.getLocaleStringResource(R.string.request_network_conn, ClickerSpaceList.this));
				}
			} else {
				LC.ClickerConfirmDialog(ClickerSpaceList.this, LC.getLocaleStringResource(R.string.request_network_conn, ClickerSpaceList.this));
			}
		}
	}

	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context c,
				List<HashMap<String, Object>> data) {
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}
		
		public Object getItem(int position) {
			// Returns the position, not the row map; callers that need the data read mData through
			// getView.
			return position;
		}
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.listview_item, parent,
					false);
			TextView plistId = (TextView) view.findViewById(R.id.listId);

			TextView plistname = (TextView) view.findViewById(R.id.listname);
		
			// The id view is hidden but its text is still set, because the click handler reads the
			// room id from it.
			plistId.setVisibility(View.GONE);
			plistname.setVisibility(View.VISIBLE);

			plistId.setText((String) mData.get(position).get("l_id"));
			plistname.setText((String) mData.get(position).get("l_room_name"));
			return view;
		}
	}
	private ListView listview;
}
