/*
 * Logs a user into the server and stores the returned account data on the device. UserLogin fills
 * the g_clicker_my_information template with the credentials, encoded one of three ways, plus
 * login flags and an encrypted device identifier. It then runs UserLogin_AsyncTask on the stored
 * base URL and shows a loading dialog. The task fetches the JSON reply off the main thread.
 * onPostExecute then either saves the user to the login database and local file or shows the
 * server's error, and hides the dialog at the end.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Login{
	String UserLibraryID = ""; 
	String pushCheck = ""; 
	String differentAppFlag = "";
	String aeskey= "AES_KEY_PLACEHOLDER_0123456789AB";
	public Activity LoginActivity;

	LCCommon LC = new LCCommon();
	PushMsgCheck pushMsg = new PushMsgCheck();
	SharedPreference share = new SharedPreference();

	public void UserLogin(Activity act,String strID ,final String strPassword, String loginFlag, String pushFlag, String differentAppFlag){
		this.LoginActivity		= act;
		this.UserLibraryID	= strID;
		this.pushCheck = pushFlag;
		this.differentAppFlag = differentAppFlag;
		String url = LC.GetClickerUserRead(act, "url");
		String userPhone = LC.GetUsimRead(LoginActivity, "phoneNumber");
		// Falls back to the Android ID, so %@6 still gets a device identifier when no phone number
		// can be read.
		if(userPhone == null || userPhone.equals("")){
			userPhone = LC.GetUsimRead(LoginActivity, "androidId");
		}


		String url2;
		url2 = ((AlmevexGlobal)LoginActivity.getApplicationContext()).g_clicker_my_information;
		// AES with aeskey when the global flag is on, falling back to GetSpongeEncryptString if
		// AES throws; otherwise GetSpongeEncryptString when the "loginEncrypt" preference is
		// "yes"; otherwise the raw values. In every branch '&' in the password becomes the
		// full-width '＆' before encoding.
		if(((AlmevexGlobal) LoginActivity.getApplication()).g_user_login_parameter_encrypt == true){
			try {
				url2	= url2.replace("%@1", LCCommon.TxtEncodeer(AES256Cipher.AES_Encode(strID, aeskey)));
				url2	= url2.replace("%@2", LCCommon.TxtEncodeer(AES256Cipher.AES_Encode(strPassword.replace("&", "＆"), aeskey)));
			} catch (Exception e) {
				e.printStackTrace();
				// 에러가 발생하면 오래된 정책으로 변경한다.
				url2	= url2.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strPassword.replace("&", "＆"))));
			}
		}else{
			if(share.getSharedPreference(LoginActivity, "loginEncrypt").equals("yes")){
				url2	= url2.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID))).replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strPassword.replace("&", "＆"))));
			}else{
				url2	= url2.replace("%@1", LCCommon.TxtEncodeer(strID)).replace("%@2", LCCommon.TxtEncodeer(strPassword.replace("&", "＆")));
			}
		}
		// These values are inserted without TxtEncodeer, and String.replace throws
		// NullPointerException if loginFlag or differentAppFlag is null.
		url2 = url2.replace("%@3", loginFlag).replace("%@4", "true").replace("%@5", differentAppFlag).replace("%@6",  LC.GetSpongeEncryptString(userPhone));

		// strID and strPassword must be set before execute, because onPostExecute uses the typed
		// credentials when building what it stores.
		UserLogin_AsyncTask task = new UserLogin_AsyncTask();
		task.strID=strID;
		task.strPassword=strPassword;
		task.execute(url + url2);
		// Hidden again at the end of onPostExecute, whatever the reply.
		CDialog.showLoading(LoginActivity);
	}
	private class  UserLogin_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;
		String strID;
		String strPassword;
		@Override
		protected JSONObject doInBackground(String... urls) {
			try {
				JSONmethod c = new JSONmethod();
				// Any exception is only logged; the task then returns null and onPostExecute just
				// hides the dialog, showing no message.
				jsonobject = c.downloadUrl(urls[0], LoginActivity);
			} catch (Exception e) {
				Log.d("Background Task",e.toString());    
			}
			return jsonobject;
		}
		protected void onPostExecute(JSONObject result) {
			if(result != null) {
				try	{

					// "0" marks success; any other status shows the server's message, or the
					// generic failure text if that message is blank.
					if(result.getString("l_communication_status").equals("0")){
						String l_username = result.getString("l_clicker_user_name");
						//로그인시 암호화 비드를 전달 받으면 그것을 사용하여
						String l_userid = "";

						String l_password = "";



						// For these three library IDs the typed ID and password are stored
						// unchanged, whatever the server returned.
						if(LC.GetClickerUserRead(LoginActivity,"id").equals("cwul") || LC.GetClickerUserRead(LoginActivity,"id").equals("cwuicn") || LC.GetClickerUserRead(LoginActivity,"id").equals("unist")){
							l_userid		= strID;
							l_password		= strPassword;
						}else{
							if(!result.isNull("l_clicker_user_id")){
								// The server's ID is AES-encoded; the password is the AES-encoded
								// typed password if the server's is blank, else the server's
								// value. If encoding the ID fails, the ID is empty and the
								// server's password is kept.
								if(((AlmevexGlobal) LoginActivity.getApplication()).g_user_login_parameter_encrypt == true){
									boolean idEncoded;
									try {
										l_userid = AES256Cipher.AES_Encode(result.getString("l_clicker_user_id"), aeskey);
										idEncoded = true;
									} catch (Exception e) {
										e.printStackTrace();
										l_userid = "";
										idEncoded = false;
									}

									if (idEncoded) {
										try {
											if((LC.isNullOrWhiteSpace(result.getString("l_clicker_user_password")))){
												l_password		= AES256Cipher.AES_Encode(strPassword, aeskey);
											}else{
												l_password		= result.getString("l_clicker_user_password");
											}
										} catch (Exception e) {
											e.printStackTrace();
											// If the password key is missing, this getString
											// throws JSONException again, and the outer catch
											// shows the generic login failure.
											l_password		= result.getString("l_clicker_user_password");
										}
									} else {
										// ID 암호화에 실패하면 서버 비밀번호를 그대로 사용
										l_password		= result.getString("l_clicker_user_password");
									}
								}else{
									l_userid = result.get("l_clicker_user_id").toString();
									l_password	= strPassword;
								}
							}else{
								l_userid = "";
								l_password	= "";
							}
						}

						String l_phone = "";
						if(!result.isNull("l_clicker_user_phone")){
							l_phone = result.getString("l_clicker_user_phone");
						}

						String l_barcode = "";
						if(!result.isNull("l_clicker_user_barcode")){
							l_barcode = result.getString("l_clicker_user_barcode");
						}
						// Passport state defaults to "2" when omitted; the other optional fields
						// default to empty strings.
						String l_state = "2";
						if(!result.isNull("g_clicker_user_passport_state")){
							l_state = result.getString("g_clicker_user_passport_state");
						}

						String l_level = "";
						if(!result.isNull("l_clicker_user_level")){
							l_level = result.getString("l_clicker_user_level");
						}

						String l_status = "";
						if(!result.isNull("l_user_status")){
							l_status = result.getString("l_user_status");
						}

						String Admin = "";
						if(!result.isNull("g_is_clicker_admin")){
							Admin = result.get("g_is_clicker_admin").toString();
						}
						
						//개인정보 동의 여부
						String age = "";
						if(!result.isNull("l_clicker_user_info_agree")){
							age = result.get("l_clicker_user_info_agree").toString();
						}

						//AutoLogin
						LoginDBAdapter autoLogin = new LoginDBAdapter(LoginActivity);
						// Adds a new row on each successful login; earlier rows are not removed
						// here.
						autoLogin.InsertLoginData(l_userid,l_password);

						// Must run before the toast, which reads the user name back from the data
						// saved here.
						LC.LocalFileSave(LoginActivity,l_userid.trim(),l_password.trim(),l_username,l_phone,l_barcode,"","","","","",l_state,l_level,l_status,UserLibraryID,Admin,age);
						LC.clickerToast(LoginActivity, "["+LC.GetUserRead(LoginActivity, "username")+"]님 로그인에 성공하였습니다.");
						if (pushCheck.equals("pushyes")) {
							pushMsg.PushCheck(LoginActivity,"new");
						}

					}else{
						String serverMsg = result.getString("l_communication_message");
						if(LC.isNullOrWhiteSpace(serverMsg)){
							LC.ClickerConfirmDialog(LoginActivity, LC.getLocaleStringResource(R.string.login_fail_msg, LoginActivity));
						}else{
							serverMsg = serverMsg.replace("<br/>", "");
							serverMsg = serverMsg.replace("<br />", "");
							LC.ClickerConfirmDialog(LoginActivity, serverMsg);
						}
					}
				}catch(JSONException e)	{
						Log.e("log_tag", "Error parsing data "+e.toString());
						LC.ClickerConfirmDialog(LoginActivity, LC.getLocaleStringResource(R.string.login_fail_msg, LoginActivity));
					}
				}
			CDialog.hideLoading(LoginActivity);
			}
		}
}
