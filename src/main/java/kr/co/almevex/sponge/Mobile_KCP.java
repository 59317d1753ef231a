/*
 * Menu screen for the mobile payment features. Six layout rows each open MobileKCPWebview with the
 * mobile-money search point, the title this screen received, and an API code (102, 103, 106, 107,
 * 108 or 110) that the web view turns into a URL and a page title. Back opens ClickerMain, and the
 * home button finishes this activity.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Mobile_KCP extends Activity implements View.OnTouchListener, View.OnClickListener {
	
	LCCommon LC = new LCCommon();
	private String StringViewTitle = "";
	Button homeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(Mobile_KCP.this);
		// Registers this activity in ClickerMain's shared list and gives LC the same list
		// reference.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		homeBtn   = (Button)findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(Mobile_KCP.this);
		
		Intent intent = getIntent();
		// Passed on unchanged to every MobileKCPWebview launch, whose Back handler hands it back
		// here.
		StringViewTitle = intent.getStringExtra("customtitle");
		
		LinearLayout layoutmobilepayment = (LinearLayout)findViewById(R.id.layoutmobilepayment); //모바일 인증번호 로그인
		LinearLayout layoutmobilestore 	 = (LinearLayout)findViewById(R.id.layoutmobilestore); //가맹점
		LinearLayout layoutmobilepasswordchange 		 = (LinearLayout)findViewById(R.id.layoutmobilepasswordchange); //비밀번호 재설정
		LinearLayout layoutmobiledelete 		 = (LinearLayout)findViewById(R.id.layoutmobiledelete); //서비스 해지 
		LinearLayout layoutmobilepay 		 = (LinearLayout)findViewById(R.id.layoutmobilepay); //거래내역 
		LinearLayout checkCardLayout 		 = (LinearLayout)findViewById(R.id.checkCardLayout); //직불카드 등록/수정 		
		
		checkCardLayout.setOnTouchListener(this);
		layoutmobilepayment.setOnTouchListener(this);
		layoutmobilestore.setOnTouchListener(this);
		layoutmobilepasswordchange.setOnTouchListener(this);
		layoutmobiledelete.setOnTouchListener(this);
		layoutmobilepay.setOnTouchListener(this);
		
		
	}

	/**
	 * Each row id maps to one API code, and the matching row fills and starts the intent.
	 * Returning false leaves the touch unconsumed.
	 */
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		Intent intent	= new Intent(Mobile_KCP.this, MobileKCPWebview.class);

		if(v.getId() == R.id.layoutmobilepayment) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "102");
			startActivity(intent);
		}
		if(v.getId() == R.id.layoutmobilestore) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "103");
			startActivity(intent);
		}
		if(v.getId() == R.id.layoutmobilepasswordchange) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "106");
			startActivity(intent);
		}
		if(v.getId() == R.id.layoutmobiledelete) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "107");
			startActivity(intent);
		}
		if(v.getId() == R.id.layoutmobilepay) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "108");
			startActivity(intent);
		}
		if(v.getId() == R.id.checkCardLayout) {
			intent.putExtra("searchpoint",LC.ClickerTypeMobileMoney);
			intent.putExtra("customtitle",StringViewTitle);
			intent.putExtra("mobileapicode", "110");
			startActivity(intent);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back starts ClickerMain and still passes the key on to the default handling.
			Intent intent = new Intent(Mobile_KCP.this, ClickerMain.class);
			startActivity(intent);
		}return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeBtn) {			
			finish();
		}
	}
}
