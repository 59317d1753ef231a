/*
 * Downloads a list of library entries from a configured URL, shows them in a searchable list, and
 * saves the tapped entry as the active clicker endpoint. LibrarySearch shows a non-cancelable
 * progress dialog, queues a TIME_OUT message ten seconds ahead and fills mylist on a background
 * thread. When the download returns, message 0 reaches the handler, which builds the adapter and
 * attaches the search box. The adapter shows mylist directly and keeps its own copy as the source
 * for filtering, while keyword holds the typed text so rows can colour the match. Tapping a row
 * stores the entry, clears local login data and finishes.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickerLibraryUsers extends Activity {
	/**
	 * Message code for the ten-second timer, kept apart from the 0 sent when loading completes.
	 */
	static public int TIME_OUT = 1001; 
	private ArrayList<HashMap<String, Object>> mylist;
	private ListView listview;
	private ListViewAdapter adapter;
	private EditText editsearch;
	/**
	 * Last text typed in the search box, read by getView; while it is empty titles are shown
	 * without highlighting.
	 */
	String keyword = "";
	LCCommon LC = new LCCommon();
	ProgressDialog dialog;
	SharedPreference share = new SharedPreference();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);	
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		mylist = new ArrayList<HashMap<String,Object>>();
		listview = (ListView) findViewById(android.R.id.list);
		editsearch = (EditText) findViewById(R.id.search);
		
		FrameLayout homeBtnFrame = (FrameLayout) findViewById(R.id.homeBtnFrame);
		homeBtnFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LibrarySearch();
	}
	public void LibrarySearch(){
		dialog = new ProgressDialog(this);
		dialog.setMessage(LC.getLocaleStringResource(R.string.loading_agency_list, ClickerLibraryUsers.this));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		// Both this delayed message and the completion message go to the same handler; either
		// dismisses the dialog, but only message 0 builds and shows the list.
		handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// If this throws, sendEmptyMessage(0) is skipped, so the list is never shown
					// and only the timeout closes the dialog.
					GetClickerUserLists();
					handler.sendEmptyMessage(0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs on the main thread, where
	 * touching views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// TIME_OUT 메시지를 받았을때
			if (msg.what == TIME_OUT) {
				dialog.dismiss();
			} else {
				// 목록을 받으면 ProgressDialog를 닫고 리스트를 표시한다.
				dialog.dismiss();
				// The adapter receives mylist itself, not a copy, so later filtering clears and
				// refills mylist.
				adapter = new ListViewAdapter(ClickerLibraryUsers.this, mylist);
				adapter.notifyDataSetChanged();
				listview.setAdapter(adapter);
				// The search listener is attached only once data has arrived, so filter never runs
				// before the adapter exists.
				editsearch.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						keyword = s.toString();
						adapter.filter(s.toString());
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
					}
				});
			}
		}
	};
	/**
	 * Each element of the "_Model_LibraryService_Clicker" array becomes a map with title, id and
	 * URL strings. A null response leaves mylist empty; an exception part-way keeps the entries
	 * added before it.
	 */
	private void GetClickerUserLists(){	
		JSONObject json_data = JSONmethod.downloadUrl(((AlmevexGlobal)getApplicationContext()).g_clicker_librarysevice_user_list, ClickerLibraryUsers.this);
		if (json_data != null) {
			try {
				JSONArray member_info = json_data.getJSONArray("_Model_LibraryService_Clicker");
				// JSONArray 사이즈 만큼 반복하면서 HashMap에 담아준다.
				for (int i = 0; i < member_info.length(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject datainfo = member_info.getJSONObject(i);		
					item.put("l_clicker_library_title",datainfo.getString("l_clicker_library_title"));
					item.put("l_id",datainfo.getString("l_id"));
					item.put("l_clicker_url",datainfo.getString("l_clicker_url"));
					
					mylist.add(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * mData is the caller's list and is what the rows display; filterList is a snapshot taken at
	 * construction and is the source that filter copies from.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		private ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context c, List<HashMap<String, Object>> list) {
			mData = list;
			filterList.addAll(list);
		}

		public int getCount() {
			return this.mData.size();
		}

		/**
		 * Returns the position, not the row's map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public class ViewHolder {
			TextView id;
			TextView name;
			TextView url;
		}
		
		public View getView(final int position,View convertView,ViewGroup parent){
			ViewHolder holder;
			
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				holder = new ViewHolder();				
				convertView = inflater.inflate(R.layout.libraryusers_listview, null);
				holder.id = (TextView) convertView.findViewById(R.id.item_id);
				holder.name = (TextView) convertView.findViewById(R.id.item_libraryname);
				holder.url = (TextView) convertView.findViewById(R.id.item_url);
					
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id.setText(mData.get(position).get("l_id").toString());		
			// filter keeps only titles that contain keyword with the same case-sensitive match, so
			// indexOf finds it in every shown row. Example: title "Central Library" and keyword
			// "Lib" give start 8, so characters 8 to 11 turn red.
			if (keyword.length() != 0) {
				int strart = mData.get(position).get("l_clicker_library_title").toString().indexOf(keyword);
				
				Spannable span = new SpannableStringBuilder(mData.get(position).get("l_clicker_library_title").toString());
				span.setSpan(new ForegroundColorSpan(Color.RED), strart, strart + keyword.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.name.setText(span);
			} else {
				holder.name.setText(mData.get(position).get("l_clicker_library_title").toString());		
			}		
			holder.url.setText(mData.get(position).get("l_clicker_url").toString());		
				
				
			// The listener captures this row's position and reads mData when tapped, so it uses
			// whatever entry sits at that position at tap time.
			convertView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					LC.SetClickerUserSave(ClickerLibraryUsers.this, mData.get(position).get("l_id").toString(), mData.get(position).get("l_clicker_url").toString(), mData.get(position).get("l_clicker_library_title").toString());
					((AlmevexGlobal)getApplicationContext()).GLOBAL_CLICKER_URL = mData.get(position).get("l_clicker_url").toString();
					// The selected entry is saved and set as the global clicker URL before the
					// local user file is blanked and the login rows deleted, which leaves the app
					// signed out for the new endpoint.
					LC.LocalFileSave(ClickerLibraryUsers.this, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
					LoginDBAdapter logindb = new LoginDBAdapter(ClickerLibraryUsers.this);
					logindb.DeleteLoginData();
					((AlmevexGlobal)getApplication()).AppSingInCheck = false;
					share.putSharedPreference(ClickerLibraryUsers.this, "msgDialog", "hidden");
					String onlyone = share.getSharedPreference(ClickerLibraryUsers.this, "onlyOne");
					// With "onlyOne" set to "yes", the result is set, this screen finishes and a
					// fresh ClickerMain is started; otherwise the result is only returned to the
					// caller.
					if (onlyone.equals("yes")) {
						Intent intent = new Intent(ClickerLibraryUsers.this, ClickerMain.class);
						intent.putExtra("returndata", "titlename");
						setResult(RESULT_OK, intent);	
						finish();
						startActivity(intent);
					}else{
						Intent intent = new Intent(ClickerLibraryUsers.this, ClickerMain.class);
						intent.putExtra("returndata", "titlename");
						setResult(RESULT_OK, intent);	
						finish();
					
					}
				}
			});	
			return convertView;
		}
		  /**
		   * Clears mData, which is the activity's mylist, then refills it from filterList. Empty
		   * text restores every entry; for example, text "Lib" over titles "A Library" and "B
		   * Center" keeps only the first.
		   */
		  public void filter(String charText) {
          mData.clear();
          if (charText.length() == 0) {
        	  mData.addAll(filterList);
          	} 
          	else 
          	{
          		for (int i = 0; i< filterList.size(); i++){
          		     if (filterList.get(i).get("l_clicker_library_title").toString().contains(charText) ) {
          		    	mData.add(filterList.get(i));
          		      
          		 }
          
          		}
          }
          notifyDataSetChanged();
		}
	}	

}
