/*
 * Records whether the user agrees to the personal-information terms and sends that choice to the
 * server. The radio group's listener keeps agreeFlag up to date, and the save button reads that
 * flag on a new worker thread. The worker calls UserInfoAgreeCheck, which makes a blocking GET
 * request, reads the "success" field from the JSON reply and then goes back to the UI thread. On a
 * "false" reply the stored login data is cleared. On any reply the app then moves to ClickerMain,
 * and a network failure only shows a toast.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PrivateInfoAgree extends Activity {	
	/**
	 * Starts as true, so pressing save without touching the radio group sends the "agree" code.
	 */
	boolean agreeFlag = true;	
	LCCommon LC = new LCCommon();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		// Adds this activity to the shared ClickerMain.actList, and LC then holds a reference to
		// that same list.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			 @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                // find the radiobutton by returned id
	                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);

	                // The isChecked guard ignores callbacks for a button that is not checked.
	                if(radioButton.isChecked()){
	                	// Only a button whose label exactly matches the agree text sets the flag;
	                	// any other label counts as not agreeing.
	                	if(radioButton.getText().toString().equals("동의함")){
	                		agreeFlag = true;
	                	}else{
	                		agreeFlag = false;
	                	}
	                }	                
	            }
		});	
		
		Button saveBtn = (Button)findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// 동의 여부 전송은 네트워크 작업이므로 별도 스레드에서 처리
				new Thread(new Runnable() {
					public void run() {
				// Agreeing sends "1", or "00" when the stored id equals one specific value; not
				// agreeing sends an empty check code.
				if(agreeFlag){
					String id = LC.GetClickerUserRead(PrivateInfoAgree.this, "id");
					if(id.equals("siul")){
						UserInfoAgreeCheck("00");
					}else{
						UserInfoAgreeCheck("1");
					}
				}else{					
					UserInfoAgreeCheck("");
				}
					}
				}).start();
			}
		});
	}
	
	/**
	 * Runs the request on the calling thread, so it must only be called off the UI thread, as the
	 * save button does. Its result is applied through runOnUiThread.
	 */
	private void UserInfoAgreeCheck(String check) {
		HttpClient httpclient; 
		HttpEntity httpEntity = null;
		HttpResponse httpResponse = null;
		InputStream inputStream = null;
		String result_stream = null;
		JSONObject jsonObjRecv = null;
		String checkString = "";
		
		String cUrl = LC.GetClickerUserRead(PrivateInfoAgree.this, "url");
		// The check code is appended as is, so an empty code yields "strcheck=" with no value.
		String url = cUrl+"/Account/MobileInfoAgree?struserid="+ LC.GetUserRead(this,"userid") +"&strcheck="+check;		
		
		httpclient = new DefaultHttpClient(); 
		HttpGet httpget = new HttpGet(url);    
		 
		try {    
		        httpResponse = httpclient.execute(httpget);    
		        httpEntity = httpResponse.getEntity();    
		        
		        // A reply with no body is treated the same as a "false" answer.
		        if(httpEntity != null){    
		            inputStream = httpEntity.getContent();     
		            result_stream = convertStreamToString(inputStream);    
		           
		            jsonObjRecv = new JSONObject(result_stream);    
		            inputStream.close();
		            // getString throws when "success" is missing, so the catch block shows the
		            // network toast and no navigation happens.
		            checkString = jsonObjRecv.getString("success");		            
		        }else{     
		        	checkString = "false";
		        }
		        
		        // This final copy lets the UI-thread runnable capture the result.
		        final String checked = checkString;
		        runOnUiThread(new Runnable() {
		        	public void run() {
		        // Only the exact string "false" counts as a refusal; "true" or any other value is
		        // treated as agreement.
		        if(checked.equals("false")){
		        	// Saving empty strings into every field and deleting the login database
		        	// together log the user out locally.
		        	LC.LocalFileSave(PrivateInfoAgree.this, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		        	new LoginDBAdapter(PrivateInfoAgree.this).DeleteLoginData();
		        	LC.clickerLongToast(PrivateInfoAgree.this, LC.getLocaleStringResource(R.string.info_not_agree, PrivateInfoAgree.this));
		        }else{
		        	LC.clickerLongToast(PrivateInfoAgree.this, LC.getLocaleStringResource(R.string.info_agree, PrivateInfoAgree.this));
		        }		        
		        
		        // Both branches open ClickerMain; the exception path below stays on this screen.
		        Intent intent = new Intent(PrivateInfoAgree.this, ClickerMain.class);
				startActivity(intent);
		        	}
		        });
		} catch (Exception e) {
		         e.printStackTrace();
		         runOnUiThread(new Runnable() {
		        	 public void run() {
		        		 LC.clickerToast(PrivateInfoAgree.this, LC.getLocaleStringResource(R.string.request_network_conn, PrivateInfoAgree.this));
		        	 }
		         });
		} finally {
		         // Runs on success and on failure, so the client's connections are always
		         // released.
		         httpclient.getConnectionManager().shutdown();
		}		
	}

	/**
	  *
	  * Server 전문응답을 받으면
	  * JSON포멧이며 , String을 JSONObject로 만들기 위해
	  * String형태로 변형하는 method
	  */  
	 private static String convertStreamToString(InputStream is) {
	    
	  // Uses the platform's default charset and adds "\n" after every line, including the last. On
	  // an IOException it returns whatever was read so far, and it closes the stream itself.
	  BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	  StringBuilder sb = new StringBuilder();
	 
	  String line = null;
	  try {
	   while ((line = reader.readLine()) != null) {
	    sb.append(line + "\n");
	   }
	  } catch (IOException e) {
	   e.printStackTrace();
	  } finally {
	   try {
	    is.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  return sb.toString();
	 }	
}
