/*
 * Lists library apps and links fetched from the server and opens the chosen one. onCreate starts
 * ActivityReadAppList, whose worker thread runs ReadAppList and ReturnReadAppList to fill mylist.
 * The worker then messages the main-thread handler, which attaches a ListViewAdapter over that
 * same list and installs the click listener. A click reads the row's text fields and runs doPost
 * on another thread, which reports the use to the server and then launches an app or a browser
 * link with user values filled in. libraryUrl, set by ReadAppList, is the base for the list
 * request, the row images and the relative launch links.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryAppList extends Activity {
	private ListView listview;
	private ArrayList<HashMap<String, Object>> mylist;
	private ListViewAdapter mAdapter;
	LCCommon LC = new LCCommon();

	/**
	 * Number of entries kept by ReturnReadAppList, incremented with each mylist.add.
	 */
	int count = 0;
	/**
	 * Server base URL; it stays empty until the worker thread runs ReadAppList, and getView and
	 * doPost read it afterwards.
	 */
	String libraryUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		Intent intent = getIntent();
		TextView webviewTitle = (TextView) findViewById(R.id.webviewTitle);
		webviewTitle.setText(intent.getStringExtra("title"));

		FrameLayout homeBtnFrame = (FrameLayout) findViewById(R.id.homeBtnFrame);
		homeBtnFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview = (ListView) findViewById(R.id.libraryAppList);
		mylist = new ArrayList<HashMap<String, Object>>();

		ActivityReadAppList();
	}

	// Read Data to Take Thread
	private void ActivityReadAppList() {
		// The loading dialog shown here is hidden only in the handler, after the worker thread has
		// finished filling mylist.
		CDialog.showLoading(LibraryAppList.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ReadAppList();
				// The message is sent after ReadAppList returns, so the handler sees the finished
				// list and builds the adapter on the main thread, where views may be touched.
				handler.sendEmptyMessage(0);
			}
		};

		// Create and start thread
		Thread readAppListThread = new Thread(runnable);
		readAppListThread.start();
	}
	
	/**
	 * Created as a field, so it binds to the looper of the main thread that constructs the
	 * activity; handleMessage ignores the message contents.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CDialog.hideLoading(LibraryAppList.this);
			mAdapter = new ListViewAdapter(LibraryAppList.this, mylist);
			mAdapter.notifyDataSetChanged();
			listview.setAdapter(mAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					TextView id_text = null;
					TextView type_text;
					TextView title_text;
					TextView link_text;
					TextView schemaConn;
					String strid = "";
					String strtype = "";
					String strtitle = "";
					String strlink = "";
					String strSchema = "";
					// The values come from the clicked row's TextViews, which getView filled from
					// the same map keys, not from mylist directly.
					if (listview.getCount() > 0) {
						id_text = (TextView) v.findViewById(R.id.appId);
						title_text = (TextView) v.findViewById(R.id.appTitle);
						type_text = (TextView) v.findViewById(R.id.appType);
						link_text = (TextView) v.findViewById(R.id.appLink);
						schemaConn = (TextView) v.findViewById(R.id.appSchemaInfo);
						strid = id_text.getText().toString();
						strtitle = title_text.getText().toString();
						strtype = type_text.getText().toString();
						strlink = link_text.getText().toString();
						strSchema = schemaConn.getText().toString();
						// An empty link shows an invalid-URL toast and launches nothing.
						if (strlink.length() != 0) {
							// 이용 횟수 전송은 네트워크 작업이므로 별도 스레드에서 처리
							final String[] pick = { strtitle, strid, strtype, strlink, strSchema };
							new Thread(new Runnable() {
								public void run() {
									doPost(pick[0], pick[1], pick[2], pick[3], pick[4]);
								}
							}).start();
						} else {
							LC.clickerToast(LibraryAppList.this, LC.getLocaleStringResource(R.string.invalid_url, LibraryAppList.this));
						}
					}
				}
			});
		}
	};
	
	private void ReadAppList() {
		libraryUrl = LC.GetClickerUserRead(LibraryAppList.this, "url");
		// One stored id replaces the base URL with a fixed host.
		if (LC.GetClickerUserRead(LibraryAppList.this, "id").equals("mokwon")) {
			libraryUrl = "http://library-a.example";
		}

		// Send URL & Parsing
		String URL = libraryUrl + ((AlmevexGlobal) getApplication()).g_library_app_list;
		// The list path from the application object is appended to the base, and parsing continues
		// on this same worker thread.
		ReturnReadAppList(URL);
	}

	// applist returns Parsing Method
	private void ReturnReadAppList(String URL) {
		JSONmethod jsonparser = new JSONmethod();
		JSONObject jObjects;

		try {
			jObjects = jsonparser.downloadUrl(URL, LibraryAppList.this);
			if (jObjects != null) {
				// The response must hold the array under this key; the fallback error object from
				// downloadUrl lacks it, so getJSONArray throws and the catch below leaves the list
				// empty.
				JSONArray jArray = jObjects.getJSONArray("_Model_lg_sponge_library_app");
				JSONObject jsonData = null;

				for (int i = 0; i < jArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					jsonData = jArray.getJSONObject(i);
					boolean useFlag = jsonData.getBoolean("l_flag_use");

					// Entries whose l_flag_use is false are skipped and not counted.
					if (useFlag == true) {
						map.put("id", jsonData.getString("l_id"));
						map.put("title", jsonData.getString("l_title"));
						map.put("note", jsonData.getString("l_note"));
						map.put("imageurl", jsonData.getString("l_image"));
						map.put("type", jsonData.getString("l_type_app"));
						// 1: App, 2: Link
						if (jsonData.getString("l_type_app").equals("1")) {
							// App entries take the tablet or phone link depending on TabletCheck,
							// plus the package namespace that doPost later uses as a launch
							// schema.
							if (LC.TabletCheck(LibraryAppList.this)) { // 타블릿
								map.put("link", jsonData.getString("l_link_android_tablet"));
							} else { // 스마트폰
								map.put("link", jsonData.getString("l_link_android"));
							}
							map.put("appSchema", jsonData.getString("l_namespace_android"));
						} else if (jsonData.getString("l_type_app").equals("2")) {
							map.put("link", jsonData.getString("l_link_url"));
							// doPost reads the schema only for type "1", so link entries get an
							// empty one.
							map.put("appSchema", "");
						}
						// A missing key in any entry throws out of the loop, so the entries before
						// it stay in mylist and the rest are dropped.
						mylist.add(map);
						count++;
					}
				}
			} else {
				LC.ClickerConfirmDialog(this, LC.getLocaleStringResource(R.string.no_app, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 라이브러리 APP 게시판
	 */
	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData;

		public ListViewAdapter(Context c, List<HashMap<String, Object>> d) {
			ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
			// The adapter keeps the caller's list reference rather than a copy, so it shows mylist
			// exactly as ReturnReadAppList filled it.
			this.mData = d;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the map; the click listener does not use
			// getItem.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final class ViewHolder {
				public ImageView appImg;
				public TextView id;
				public TextView title;
				public TextView note;
				public TextView type;
				public TextView link;
				public TextView appSchemaConn;
			}

			View v = convertView;
			ViewHolder holder = null;
			LayoutInflater mInflater = getLayoutInflater();
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null, and a reused view gets its holder back from the tag.
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.library_app_listview, null);
				holder.id = (TextView) v.findViewById(R.id.appId);
				holder.type = (TextView) v.findViewById(R.id.appType);
				holder.title = (TextView) v.findViewById(R.id.appTitle);
				holder.note = (TextView) v.findViewById(R.id.appNote);
				holder.link = (TextView) v.findViewById(R.id.appLink);
				holder.appSchemaConn = (TextView) v.findViewById(R.id.appSchemaInfo);
				holder.appImg = (ImageView) v.findViewById(R.id.appImg);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.id.setText(mData.get(position).get("id").toString());
			holder.type.setText(mData.get(position).get("type").toString());
			holder.title.setText(mData.get(position).get("title").toString());
			holder.note.setText(mData.get(position).get("note").toString());

			// link and appSchema are written into row TextViews so the click listener can read
			// them back.
			holder.link.setText(mData.get(position).get("link").toString());
			holder.appSchemaConn.setText(mData.get(position).get("appSchema").toString());
			try {
				// Image paths are taken as relative to libraryUrl; a failed load shows the admin
				// drawable.
				String urlString = libraryUrl + mData.get(position).get("imageurl");

				Glide.with(LibraryAppList.this).load(urlString).error(R.drawable.admin).into(holder.appImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	public void doPost(String strtitle, String strid, String strtype, String strlink, String strSchemaInfo) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// The use is reported first: the entry id is posted as a UTF-8 multipart field to the
			// count-update endpoint, and nothing is launched unless the response has an entity.
			HttpPost httppost = new HttpPost(libraryUrl + "/sponge/GetUserAppsCountUpdate");

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("strid", new StringBody(strid, Charset.forName("UTF-8")));
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				if (strtype.equals("1")) {
					// An installed app with a usable schema, meaning not blank and not the literal
					// "null", opens through that schema with @1 and @2 replaced by the stored user
					// id and password; otherwise CheckPackage supplies the intent.
					if (LC.isInstalledApp(this, strlink) && !LC.isNullOrWhiteSpace(strSchemaInfo) && !strSchemaInfo.equals("null")) { // 설치된 App일 경우
						String return_link = strSchemaInfo.replace("@1", LC.GetUserRead(this, "userid"));
						return_link = return_link.replace("@2", LC.GetUserRead(this, "userpassword"));
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_link));
						startActivity(intent);
					} else {
						// App
						startActivity(LC.CheckPackage(this, strlink, strtitle));
					}
				} else {

					String userLibraryId = LC.GetUserRead(LibraryAppList.this, "userLibraryID");
					String userstatus = LC.GetUserRead(LibraryAppList.this, "userstatus");

					// Link
					if (strlink.contains("http")) {
						Intent intent;
						// Specific entry ids decide how credentials are attached: @1 and @2
						// replaced by the library id and user name, a coalition.asp query with the
						// library id and status, or a DirectLogon URL whose returnUrl is a fixed
						// certification path.
						if (strid.equals("20150329135750579") || strid.equals("20180115132304929")) {
							String return_link = strlink.replace("@1", userLibraryId);
							return_link = return_link.replace("@2", LC.GetUserRead(LibraryAppList.this, "username"));
							// Link
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_link));
						} else if (strid.equals("20150316115004694") || strid.equals("20200827113255947")) { // 연합
							String return_link = strlink + "/coalition.asp?param_1=" + userLibraryId + "&grade=" + userstatus;
							// Link
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_link));
						} else if (strid.equals("20160801105917157")) {
							String proxyUrl = libraryUrl + Uri.encode("/Users/certification.ashx?l_type=1&l_vender=amorexam");
							String return_link = libraryUrl + "/Account/DirectLogon" + "?UserId=" + LC.GetSpongeEncryptString(userLibraryId) + "&UserPass=" + LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUserRead(LibraryAppList.this, "userpassword"))) + "&returnUrl=" + proxyUrl + "&mobile=true";
							// Link
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_link));
						} else if (strlink.contains("certification") || strlink.contains("proxy")) {
							// Any other link mentioning certification or proxy is URL-encoded and
							// wrapped as the DirectLogon returnUrl, with the user id encrypted and
							// the password encrypted and then encoded.
							String proxyUrl = Uri.encode(strlink);
							String return_link = libraryUrl + "/Account/DirectLogon" + "?UserId=" + LC.GetSpongeEncryptString(userLibraryId) + "&UserPass=" + LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUserRead(LibraryAppList.this, "userpassword"))) + "&returnUrl=" + proxyUrl + "&mobile=true";
							// Link
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_link));
						} else {
							// Link
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strlink));
						}
						startActivity(intent);
					} else {
						// Link
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(libraryUrl + "/" + strlink)));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, in the post or in startActivity, is only printed, and nothing further
			// is launched.
			e.printStackTrace();
		}
	}
}
