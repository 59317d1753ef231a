/*
 * Lists the rooms of one kind and lets an admin open a room's seat list. onCreate reads the
 * "searchpoint" extra, then ReadRooms downloads a JSON object on the calling thread, takes the
 * array whose key matches that kind, and copies each entry's fields into a map in mylist.
 * ListViewAdapter draws rows from that same list, showing only id and name. Tapping a row reads
 * the id back from the row's text view and starts AdminRoomSeatList with it as "roomid".
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminRooms extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    LCCommon LC = new LCCommon();
    private String strSearchPoint = "";
    private ListView listview;
    private ArrayList<HashMap<String,Object>> mylist;
    private ListViewAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this);

        // Adds this screen to the shared ClickerMain list, and LC.actLists is pointed at that same
        // list object rather than a copy.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        // Title Setting
        TextView tvTitle = (TextView)findViewById(R.id.adminRoomTitle);
        tvTitle.setText("\uac01 \uc2e4\ubcc4 \uac04\ub7b5\uc815\ubcf4");

        Intent intent = getIntent();
        // ReadRooms calls equals on this value outside any try, so the extra must be present
        // before ReadRooms runs.
        strSearchPoint = intent.getStringExtra("searchpoint");

        this.listview = (ListView)findViewById(R.id.roomList);
        this.mylist = new ArrayList<HashMap<String, Object>>();

        // Runs before the click listener is set, so the adapter already exists when taps can
        // arrive.
        ReadRooms();

        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The id comes from the tapped row's own text view, which getView filled from the
                // entry's "l_id".
                TextView strID = v.findViewById(R.id.item_room_id);
                String tmpID = strID.getText().toString();

                Intent seatListIntent = new Intent(AdminRooms.this, AdminRoomSeatList.class);
                seatListIntent.putExtra("roomid", tmpID);
                startActivity(seatListIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    // 방정보 가져오기
    private void ReadRooms() {
        String readUrl = LC.GetClickerUserRead(AdminRooms.this, "url");

        // Only the reading-room kind takes its URL suffix from AlmevexGlobal; every other kind,
        // including media and locker rooms, uses the fixed path below.
        if (strSearchPoint.equals(LC.ClickerTypeReadingRoom)) {
            readUrl += ((AlmevexGlobal)getApplicationContext()).g_clicker_get_reading_room_brief_information;
        } else {
            readUrl += "/Clicker/GetClickerClientLibraryInformation";
        }

        JSONObject jObject;
        JSONArray jArray = null;
        try {
            JSONmethod jSon = new JSONmethod();
            jObject = jSon.downloadUrl(readUrl, AdminRooms.this);

            if (jObject != null) {
                // The array key depends on the kind; for a kind matching none of the three, jArray
                // stays null, no rows are added, and an empty adapter is still set.
                if (strSearchPoint.equals(LC.ClickerTypeReadingRoom)) {
                    jArray = jObject.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
                } else if (strSearchPoint.equals(LC.ClickerTypeMediaRoom)) {
                    jArray = jObject.getJSONArray("_Model_lg_clicker_media_room_brief_list");
                }else if (strSearchPoint.equals(LC.ClickerTypeLockerRoom)) {
                    jArray = jObject.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
                }

                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        // Every key is read with getString, so one missing field throws here; the
                        // return then leaves the method before any adapter is set, and entries
                        // added so far stay in mylist unshown.
                        try {
                            JSONObject obj = jArray.getJSONObject(i);

                            item.put("l_id", obj.getString("l_id"));
                            item.put("l_room_name", obj.getString("l_room_name"));

                            item.put("l_order", obj.getString("l_order"));
                            item.put("l_count", obj.getString("l_count"));

                            item.put("l_occupied", obj.getString("l_occupied"));
                            item.put("l_open_mode", obj.getString("l_open_mode"));
                            item.put("l_absent", obj.getString("l_absent"));
                            item.put("l_percentage", obj.getString("l_percentage"));
                            item.put("l_class", obj.getString("l_class"));
                            item.put("l_location_note", obj.getString("l_location_note"));
                            item.put("l_tooltip", obj.getString("l_tooltip"));

                            item.put("l_percentage_integer", obj.getString("l_percentage_integer"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        mylist.add(item);
                    }
                }

                // The adapter holds mylist itself, so rows reflect whatever that list contains.
                mAdapter = new ListViewAdapter(this, mylist);
                mAdapter.notifyDataSetChanged();

                this.listview.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("tag", "onScrollStateChanged");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public class ListViewAdapter extends BaseAdapter {
        private  List<HashMap<String, Object>> mData;

        //생성자
        public ListViewAdapter(Context c, List<HashMap<String, Object>> d) {
            ArrayList<TextView> list = new ArrayList<TextView>();

            mData = d;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from roomlistviews4.
            View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);

            TextView strID = view.findViewById(R.id.item_room_id);
            TextView strName = view.findViewById(R.id.item_room_name);

            TextView strCount = view.findViewById(R.id.item_room_count);
            TextView strOccupied = view.findViewById(R.id.item_occupied);

            ProgressBar progCtrl = view.findViewById(R.id.item_progressbar);

            // Text size is five times the screen density; at density 2.0 that is 10, which
            // setTextSize applies in scaled pixels.
            float fontPixelSize = getResources().getDisplayMetrics().density;
            fontPixelSize = fontPixelSize * 5f;

            strID.setTextSize(fontPixelSize);
            strName.setTextSize(fontPixelSize);

            strID.setText((String) mData.get(position).get("l_id"));
            strName.setText((String) mData.get(position).get("l_room_name"));

            // Count, occupancy and progress views are hidden, so only id and name appear even
            // though the other fields are stored in each map.
            progCtrl.setVisibility(View.GONE);
            strCount.setVisibility(View.GONE);
            strOccupied.setVisibility(View.GONE);

            return view;
        }
    }

    /**
     * Returns true only when an active network exists and its state is CONNECTED; a missing
     * ConnectivityManager or no active network gives false.
     */
    public boolean GetNetworkInfo() {
        NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if( cm == null || cm.getActiveNetworkInfo() == null ) {
            return false;
        }

        if (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }
}
