/*
 * Splash screen that plays a slide animation and then opens either the main screen or the help
 * screen. helpPageCheck is read from preferences in onCreate. In onResume, on API 10 and up,
 * NfcCheck.NFCPageRead is asked first and the splash runs only when it returns false. MainPageRead
 * slides the image in, then after one second slides the image and the text out. When leftOut ends,
 * pushAnimationListener starts ClickerMain if the stored "helpCheck" value is "close", or
 * HelpActivity for any other value, and then finishes this activity.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ClickerStartBg extends Activity {

	SharedPreference prefs = new SharedPreference();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(ClickerStartBg.this);
				
		ClickerMain.actList.add(ClickerStartBg.this);
		LC.actLists = ClickerMain.actList;
		
		// The legacy string field Build.VERSION.SDK is parsed to an int. The field keeps its
		// default of 14 only until this line runs.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		clickerImg = (ImageView)findViewById(R.id.clickerLight);
        
		startTxtLayout = (LinearLayout)findViewById(R.id.txtLayout);
		startBgLayout = (RelativeLayout)findViewById(R.id.startBgLayout);
		
		leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		leftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		rightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		rightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		
		// With fillAfter, the slid-out views stay at their end position instead of jumping back
		// before the next screen opens.
		leftOut.setFillAfter(true);
		rightOut.setFillAfter(true);
		// Only leftOut has a listener, so the move to the next screen is driven by the slide-out
		// alone.
		leftOut.setAnimationListener(new pushAnimationListener());
		
		helpPageCheck = prefs.getSharedPreference(ClickerStartBg.this, "helpCheck");		
	}
	public class pushAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Any value other than "close", including the "" default, leads to the help screen.
			if(helpPageCheck.equals("close")){ 
				Intent intent = new Intent(ClickerStartBg.this, ClickerMain.class);
				startActivity(intent);
				finish();
			}else{
			    Intent intent = new Intent(ClickerStartBg.this, HelpActivity.class);
		        startActivity(intent);
		        finish();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	 @Override
	    protected void onResume() {
		 	super.onResume();
		 	
		 	if(sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
		 		
		 		NfcCheck nfCheck = new NfcCheck(ClickerStartBg.this);
		 		
		 		// NFC를 사용하지 않는 경우에만 해당
		 		if(!nfCheck.NFCPageRead()) {
			 		MainPageRead();
		 		}
		 	}else {
		 		MainPageRead();
		 	}
	 }
	 
	private void MainPageRead () {
		clickerImg.startAnimation(leftIn);
		 
		// mHandler was created on the main thread, so this runnable runs there 1000 ms after the
		// slide-in starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickerImg.startAnimation(leftOut);
				startTxtLayout.startAnimation(leftOut);
			}
		 }, 1000);
	 }

	 
	 /**
	  * Both turning-off and off count as not connected; any other adapter state counts as
	  * connected. The result goes to the application's BluetoothConnection flag.
	  */
	 private void OriginBluetoochConnectionCheck() {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				((AlmevexGlobal)getApplicationContext()).BluetoothConnection = false;
			}else {
				((AlmevexGlobal)getApplicationContext()).BluetoothConnection = true;
			}
	 }
	 
	 /**
	  * The result of LC.CheckWifiConnection is stored in the application's WifiConnection flag.
	  */
	 private void OriginWifiConnectionCheck() {
			((AlmevexGlobal)getApplication()).WifiConnection = LC.CheckWifiConnection(ClickerStartBg.this);
	 }
	 
	LCCommon LC = new LCCommon();
	Handler mHandler =  new Handler();
	
	private int sdkVersion = 14;
		
	ImageView clickerImg;
	LinearLayout startTxtLayout;
	RelativeLayout startBgLayout;
	
	String helpPageCheck = "";
	
	Animation leftIn; 
	Animation leftOut;
	Animation rightIn;
	Animation rightOut;
}
