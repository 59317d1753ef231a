/*
 * Loads the signed-in user's push message history from the server and shows it as a list. onCreate
 * registers the activity in ClickerMain.actList and checks connectivity, then ReadMyPushMessage
 * builds the request URL from the stored server url and user ID. ReadMyPushMessage_AsyncTask
 * downloads the JSON off the main thread, turns each entry into a row map in mylist, and hands
 * that list to ListViewAdapter, which draws each row. If the device is offline, or the response is
 * missing or malformed, a dialog is shown instead of the list.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushList extends Activity {
    LCCommon LC = new LCCommon();
    /**
     * Rows shown in the list, each a map with the keys l_date, l_title and l_message; the adapter
     * reads this same list object.
     */
    private ArrayList<HashMap<String, Object>> mylist;
    private ListViewAdapter mAdapter;
    private ListView listview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        // The same shared list object is handed to LC, so both refer to every activity registered
        // so far.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
        listview = (ListView)findViewById(android.R.id.list);
        mylist = new ArrayList<HashMap<String, Object>>();

        FrameLayout homeBtnFrame = (FrameLayout)findViewById(R.id.homeBtnFrame);
        homeBtnFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 인터넷에 연결되어 있지 않으면
        if (!GetNetworkInfo()) {
            LC.ClickerFinishDialog(MyPushList.this, LC.getLocaleStringResource(R.string.request_network_conn, MyPushList.this));
        }
        // 인터넷 연결
        else {
            ReadMyPushMessage();
        }
    }
    // 내 푸쉬 목록 가져오기 AsyncTask
    private void ReadMyPushMessage(){
        //  jsonparsing의 string을 설정하고 데이터를 읽어옴
        String clickerUserID = LC.GetUserRead(this,"userid");
        // 저장된 아이디가 암호화되어 있으면 복호화
        String loginEncrypt = (new SharedPreference()).getSharedPreference(this, "loginEncrypt");
        // The stored ID is used as-is unless the "loginEncrypt" preference is exactly "yes", in
        // which case it is decrypted before it goes into the URL.
        if(loginEncrypt.equals("yes")){
            clickerUserID = LC.GetSpongeDecryptString(clickerUserID);
        }
        // The URL is the stored server url plus the service path plus the URL-encoded user ID; it
        // is wrapped in a one-element array because doInBackground reads only urls[0].
        String[] jsonStrings = {LC.GetClickerUserRead(this,"url")+"/PushService/GetMyPushMessage?Userid="+ LCCommon.TxtEncodeer(clickerUserID)};
        new ReadMyPushMessage_AsyncTask().execute(jsonStrings);
    }
    private class ReadMyPushMessage_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject=null;
        /**
         * Any download failure is only logged, and null is returned, so onPostExecute falls
         * through to the "no messages" dialog.
         */
        protected JSONObject doInBackground(String... urls) {
            try{
                jsonobject = JSONmethod.downloadUrl(urls[0],MyPushList.this);
            }catch(Exception e){
                Log.d("Background Task", e.toString());

            }
            return jsonobject;
        }
        @Override
        protected void onPostExecute(JSONObject output) {
            if(output!=null){
                try {
                    // getJSONArray throws if "_MyPushData" is absent or is not an array, which
                    // reaches the catch and its dialog; an empty array yields an empty list and no
                    // dialog.
                    JSONArray posts = output.getJSONArray("_MyPushData");
                    if(posts!=null){
                        for (int i = 0; i < posts.length(); i++) {
                            HashMap<String,Object> map = new HashMap<>();
                            JSONObject post = posts.getJSONObject(i);
                            // The date shown is the first 16 characters of PushStringId with every
                            // "시" replaced by a colon.
                            map.put("l_date",post.getString("PushStringId").substring(0,16).replace("시",":"));
                            map.put("l_title",post.getString("PushStringTitle"));
                            map.put("l_message",post.getString("PushStringMessage"));
                            mylist.add(map);
                        }
                        // The adapter is built only after all rows are added and keeps a reference
                        // to mylist itself, not a copy.
                        mAdapter = new ListViewAdapter(MyPushList.this,mylist);
                        // Notifies the attached observers that the underlying data has been changed
                        // and any View reflecting the data set should refresh itself.
                        mAdapter.notifyDataSetChanged();
                        listview.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    LC.ClickerConfirmDialog(MyPushList.this, LC.getLocaleStringResource(R.string.no_msg_list, MyPushList.this));

                }
            } else {
                LC.ClickerConfirmDialog(MyPushList.this, LC.getLocaleStringResource(R.string.no_msg_list, MyPushList.this));
            }
        }
    }
    // APP 네트워크 Connected Status Check Function
    public boolean GetNetworkInfo() {
        NetworkInfo.State network = NetworkInfo.State.DISCONNECTED;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The method returns true only when a ConnectivityManager exists, an active network exists
        // and its state is CONNECTED; every other case returns false.
        if (conMan != null && conMan.getActiveNetworkInfo() != null
                && conMan.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    // MyList listview custom list Adapter
    public class ListViewAdapter extends BaseAdapter {
        private List<HashMap<String,Object>> mData = new ArrayList<HashMap<String,Object>>();
        public ListViewAdapter(Context mc, List<HashMap<String, Object>> arrayList) {
            mData = arrayList;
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
        // 항목마다 새 뷰를 생성함
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh row and fills it from the map
            // at that position.
            View v = getLayoutInflater().inflate(R.layout.pushmsglistview, parent, false);
            TextView text_pushDate = (TextView)v.findViewById(R.id.text_pushDate);
            TextView text_pushTitle = (TextView)v.findViewById(R.id.text_pushtitle);
            TextView text_pushMessage = (TextView)v.findViewById(R.id.text_pushmessage);
            text_pushDate.setText((String) mData.get(position).get("l_date"));
            text_pushTitle.setText((String) mData.get(position).get("l_title"));
            text_pushMessage.setText((String) mData.get(position).get("l_message"));
            return v;
        }
    }
}
