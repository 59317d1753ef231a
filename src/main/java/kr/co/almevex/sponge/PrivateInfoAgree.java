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
	boolean agreeFlag = true;	
	LCCommon LC = new LCCommon();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			 @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                // find the radiobutton by returned id
	                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);

	                if(radioButton.isChecked()){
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
		});
	}
	
	private void UserInfoAgreeCheck(String check) {
		HttpClient httpclient; 
		HttpEntity httpEntity = null;
		HttpResponse httpResponse = null;
		InputStream inputStream = null;
		String result_stream = null;
		JSONObject jsonObjRecv = null;
		String checkString = "";
		
		String cUrl = LC.GetClickerUserRead(PrivateInfoAgree.this, "url");
		String url = cUrl+"/Account/MobileInfoAgree?struserid="+ LC.GetUserRead(this,"userid") +"&strcheck="+check;		
		
		httpclient = new DefaultHttpClient(); 
		HttpGet httpget = new HttpGet(url);    
		 
		try {    
		        httpResponse = httpclient.execute(httpget);    
		        httpEntity = httpResponse.getEntity();    
		        
		        if(httpEntity != null){    
		            inputStream = httpEntity.getContent();     
		            result_stream = convertStreamToString(inputStream);    
		           
		            jsonObjRecv = new JSONObject(result_stream);    
		            inputStream.close();
		            checkString = jsonObjRecv.getString("success");		            
		        }else{     
		        	checkString = "false";
		        }
		        
		        if(checkString.equals("false")){
		        	LC.LocalFileSave(this, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		        	new LoginDBAdapter(this).DeleteLoginData();
		        	LC.clickerLongToast(this, LC.getLocaleStringResource(R.string.info_not_agree, this));
		        }else{
		        	LC.clickerLongToast(this, LC.getLocaleStringResource(R.string.info_agree, this));
		        }		        
		        
		        Intent intent = new Intent(PrivateInfoAgree.this, ClickerMain.class);
				startActivity(intent);
		} catch (Exception e) {
		         e.printStackTrace();
		}		
	}

	/**
	  *
	  * Server 전문응답을 받으면
	  * JSON포멧이며 , String을 JSONObject로 만들기 위해
	  * String형태로 변형하는 method
	  */  
	 private static String convertStreamToString(InputStream is) {
	    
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
