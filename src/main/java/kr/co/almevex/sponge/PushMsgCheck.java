/*
 * Shows one of several push-notification dialogs, chosen by the msg keyword: "new", "add",
 * "cancle", or "hide" with no dialog. Each dialog button turns push on or off through PushService,
 * writes the matching shared-preference flags and then returns to the main screen. The activity is
 * kept in LoginActivity so the button listeners can use it after PushCheck returns.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.DialogInterface;

public class PushMsgCheck {	
	public Activity LoginActivity;	
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
		
	/**
	 * msg must not be null, because equals is called on it; a keyword other than the four handled
	 * does nothing.
	 */
	public void PushCheck(Activity activity, String msg) {
		this.LoginActivity = activity;						
		NewClickerDialog.Builder builder = new NewClickerDialog.Builder(activity);
				
		// "new" offers both choices. Close turns push off and sets "push" to false, and both
		// buttons set "onlyOne" to "no".
		if(msg.equals("new")){
			builder.SetCenterText(true).
			setTitle(LC.getLocaleStringResource(R.string.push_setting_msg,LoginActivity))
				.setNegativeButton(LC.getLocaleStringResource(R.string.close,LoginActivity), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						PushService(false);
						//false로 변경.
						share.putSharedPreference(LoginActivity, "push", "false");
						share.putSharedPreference(LoginActivity, "onlyOne", "no");
						LC.GoMain(LoginActivity);
					}
				}).setPositiveButton(LC.getLocaleStringResource(R.string.confirm,LoginActivity), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						PushService(true);
						share.putSharedPreference(LoginActivity, "push", "true");							
						share.putSharedPreference(LoginActivity, "onlyOne", "no");						
						// Only the confirm path also sets "msgDialog" to "hiddenNo".
						share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");						
						LC.GoMain(LoginActivity);
					}
				});
			
			builder.create().show();	
		}else if(msg.equals("add")){			
			// "add" has a single confirm button, which turns push on and sets "push" and
			// "msgDialog".
			builder.SetCenterText(true).
			setTitle("PUSH 서비스가 설정되었습니다.")
			.setPositiveButton(LC.getLocaleStringResource(R.string.confirm,LoginActivity), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					PushService(true);
					share.putSharedPreference(LoginActivity, "push", "true");
					share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");
					LC.GoMain(LoginActivity);
				}
			});
			
			builder.create().show();	
						
		}else if(msg.equals("cancle")){
			// Callers must pass this exact spelling. Confirming turns push off, sets "push" to
			// false and sets "hidden" to "no".
			builder.SetCenterText(true).
			setTitle("PUSH 서비스가 해제되었습니다.")
			.setPositiveButton(LC.getLocaleStringResource(R.string.confirm,LoginActivity), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					PushService(false);
					share.putSharedPreference(LoginActivity, "push", "false");					
					share.putSharedPreference(LoginActivity, "hidden", "no");
					LC.GoMain(LoginActivity);
				}
			});
			
			builder.create().show();	
		}else if(msg.equals("hide")){
			PushService(false);
		}			
	}
	
	/**
	 * Creates a new service object on each call and passes the on/off flag to its getToken.
	 */
	public void PushService(Boolean push) {
		MyFirebaseMessagingService firebase = new MyFirebaseMessagingService();
		firebase.getToken(push);
	}
}
