/*
 * Registers or suspends this device's ID card with the server. Both operations build a URL from a
 * template in AlmevexGlobal. They replace %@1, %@2 and %@3 with the user id, password and device
 * uid, then add an Eng language flag. IDcardRequest downloads and handles the JSON on the caller's
 * thread. StopIDcard hands the download to an AsyncTask and handles the reply in onPostExecute on
 * the UI thread. Both public methods set callActivity, which the inner task reads later.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestIDcard {
	
	public Activity callActivity;
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	
	public void IDcardRequest(Activity activity) {  
		callActivity = activity;
		
		String user_id, user_password, url ;
		user_id = LC.GetUserRead(callActivity, "userid");
		user_password = LC.GetUserRead(callActivity, "userpassword");
		
		url = LC.GetClickerUserRead(callActivity, "url") + ((AlmevexGlobal)activity.getApplicationContext()).GLOBAL_IDCARD_REQUEST;
		
		// When this flag is true, the trimmed id and password are only URL-encoded. When it is
		// false, they first pass through GetSpongeEncryptString.
		if(((AlmevexGlobal)callActivity.getApplication()).g_user_login_parameter_encrypt) {
			url = url.replace("%@1", LCCommon.TxtEncodeer(user_id.trim()));
			url = url.replace("%@2", LCCommon.TxtEncodeer(user_password.trim()));
		} else {
			url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(user_id)));
			url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(user_password)));
		}

		//URL 에 UID 추가
		String uid = "";
		// Prefers the stored phone number and falls back to androidId only when the phone number
		// is an empty string.
		if(!LC.GetUsimRead(callActivity, "phoneNumber").equals("")) {
			uid = LC.GetUsimRead(callActivity, "phoneNumber");
		} else {
			uid = LC.GetUsimRead(callActivity, "androidId");
		}
		// The uid always goes through both GetSpongeEncryptString and TxtEncodeer, whatever the
		// flag says.
		url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(uid)));

		// Eng is true only when "lancode" is exactly "en"; a null, blank or other value gives
		// false. The "&" assumes the template already carries a query string.
		if(LC.isNullOrWhiteSpace(prefs.getSharedPreference(callActivity, "lancode")) || !prefs.getSharedPreference(callActivity, "lancode").equals("en")) {
			url = url + "&Eng=false";	
		} else {
			url = url + "&Eng=true";
		}

		try {
			JSONObject json = null;

			// Blocks the caller's thread until the download finishes.
			json = JSONmethod.downloadUrl(url,callActivity);

			if (json != null) {
				// On "ok", the server's uid is saved through ClickerUserUidSave, while the locally
				// chosen uid is stored under "UID".
				if (json.get("almevexAccountLogon").toString().equals("ok")) {
					String uidResult = json.getString("almevexAccountPhoneUid");
					// These values are discarded, but a missing key still throws and ends in the
					// RuntimeException below.
					json.getString("almevexAccountPhoneValid");
					json.getString("almevexAccountErrorMessage");

					//uid 값 저장
					LC.ClickerUserUidSave(callActivity, uidResult);
					prefs.putSharedPreference(callActivity, "UID", uid);

					LC.clickerLongToast(callActivity, LC.getLocaleStringResource(R.string.success_register_app, callActivity));

					LC.GoMain(callActivity);
				} else if(!json.get("almevexAccountErrorMessage").toString().equals("null")) {
					LC.ClickerConfirmDialog(callActivity, LC.getLocaleStringResource(R.string.another_register_app_guide, callActivity));

					Intent intent = new Intent(callActivity, AppRequestCancleManage.class);
					intent.putExtra("request","재등록취소");
					callActivity.startActivity(intent);
				}
				else {
					LC.ClickerConfirmDialog(callActivity, LC.getLocaleStringResource(R.string.try_again_app, callActivity));
				}
			} else {
				// A null reply is only logged; the user sees no message.
				Log.e("requestIDcard", "json == null");
			}	
		} catch (JSONException e) {
			// Parse errors are rethrown unchecked to the caller.
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Any download exception is logged and turns into a null result, which onPostExecute reports
	 * as a network problem.
	 */
	private class StopIDcard_AsyncTask extends AsyncTask<String ,Integer,JSONObject> {
		
		JSONObject jsonobject = null;
	    
	    @Override
	    protected JSONObject doInBackground(String ... params) {  
	        try {  
	            jsonobject = JSONmethod.downloadUrl(params[0], callActivity);  
	        } catch (Exception e) {  
	            Log.d("Background Task", e.toString());  
	        }  
	        return jsonobject;  
	    }  
	   
	    @Override
	    protected void onPostExecute(JSONObject result) {
	    	
	    	String error= null;
	    	
	    	if (result != null) {
	    		try {
					error = result.getString("almevexAccountErrorMessage");
					final String message_success = "0";		//1일경우 성공, 0일경우 실패(에러메세지 값이 들어옴) 

					// When the success value equals the string "0", the server's error text is
					// shown as the dialog title. Any other value is handled as a successful
					// suspension.
					if(result.get("almevexAccountSuccess").equals(message_success)) {
						NewClickerDialog.Builder builder = new NewClickerDialog.Builder(callActivity);
						builder.setTitle(error)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

						builder.create().show();						
					}
					else {

						//uid 값 저장 (UID값 초기화)
						LC.ClickerUserUidSave(callActivity, "");
						// Suspension clears both the saved server uid and the local "UID"
						// preference.
						prefs.putSharedPreference(callActivity, "UID", "");

                        LC.clickerLongToast(callActivity, LC.getLocaleStringResource(R.string.success_suspension_app, callActivity));
						
						Intent intent = new Intent(callActivity, ClickerMain.class);
						callActivity.startActivity(intent);

						// Cleared only after ClickerMain has been started.
						prefs.putSharedPreference(callActivity, "newProfile", "");
						
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data "+e.toString());
					LC.ClickerConfirmDialog(callActivity, LC.getLocaleStringResource(R.string.request_network_conn, callActivity));
				}
	    		
	    	} else {
	    		LC.ClickerConfirmDialog(callActivity, LC.getLocaleStringResource(R.string.request_network_conn, callActivity));
	    	}
	    }
	}
	
	/**
	 * Builds the URL like IDcardRequest, except the id and password are not trimmed. Also, the
	 * phone-number uid is inserted exactly as GetSpongeEncryptString returns it, while the
	 * androidId uid is also passed through TxtEncodeer.
	 */
	public void StopIDcard(Activity activity) {
		
		callActivity = activity;
		
		String user_id, user_password, url ;
		user_id = LC.GetUserRead(callActivity, "userid");
		user_password = LC.GetUserRead(callActivity, "userpassword");

		url = LC.GetClickerUserRead(callActivity, "url") + ((AlmevexGlobal)callActivity.getApplication()).GLOBAL_IDCARD_STOP;
		
		if(((AlmevexGlobal)callActivity.getApplication()).g_user_login_parameter_encrypt) {
			url = url.replace("%@1", LCCommon.TxtEncodeer(user_id));
			url = url.replace("%@2", LCCommon.TxtEncodeer(user_password));
		} else {
			url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(user_id)));
			url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(user_password)));
		}

		String uid = "";
		if(!LC.GetUsimRead(callActivity, "phoneNumber").equals("")) {
			uid = LC.GetUsimRead(callActivity, "phoneNumber");
			uid = LC.GetSpongeEncryptString(uid);

			//url 에 uid 추가
			url = url.replace("%@3", uid);
		} else {
			uid = LC.GetUsimRead(callActivity, "androidId");
			uid = LC.GetSpongeEncryptString(uid);

			//url 에 uid 추가
			url = url.replace("%@3", LCCommon.TxtEncodeer(uid));
		}

		if(LC.isNullOrWhiteSpace(prefs.getSharedPreference(callActivity, "lancode")) || !prefs.getSharedPreference(callActivity, "lancode").equals("en")) {
			url = url + "&Eng=false";
		} else {
			url = url + "&Eng=true";
		}

		// Returns at once; the outcome is handled later in onPostExecute.
		new StopIDcard_AsyncTask().execute(url);
	}
}
