/*
 * Lets the user pick the app language from eleven tappable rows and marks the saved choice with a
 * check image. On creation the activity joins the activity list shared with ClickerMain and routes
 * every row and the home frame to one click handler. It then reads the "lancode" preference to
 * decide which single check to show. A tap stores the chosen code under "lancode", applies it
 * through LCCommon.setLocale and hands control to LCCommon.GoMain; the home frame only finishes
 * the activity.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickerLanguage extends Activity implements View.OnClickListener{
	SharedPreference share = new SharedPreference();
	LCCommon LC = new LCCommon();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		// The activity is appended to ClickerMain.actList and that same list object is handed to
		// LC, so both hold one shared list.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
			
		
		LinearLayout koreanLayout = (LinearLayout) findViewById(R.id.koreanLayout);
		LinearLayout englishLayout = (LinearLayout) findViewById(R.id.englishLayout);
		LinearLayout japaneseLayout = (LinearLayout) findViewById(R.id.japaneseLayout);
		LinearLayout chineseLayout = (LinearLayout) findViewById(R.id.chineseLayout);
		LinearLayout germanLayout = (LinearLayout) findViewById(R.id.germanLayout);
		LinearLayout franceLayout = (LinearLayout) findViewById(R.id.franceLayout);
		LinearLayout ilLayout = (LinearLayout) findViewById(R.id.ilLayout);
		LinearLayout rusiaLayout = (LinearLayout) findViewById(R.id.rusiaLayout);
		LinearLayout thaiLayout = (LinearLayout) findViewById(R.id.thaiLayout);
		LinearLayout vietnamLayout = (LinearLayout) findViewById(R.id.vietnamLayout);
		LinearLayout uzbekLayout = (LinearLayout) findViewById(R.id.uzbekLayout);
		koreanLayout.setOnClickListener(this);
		englishLayout.setOnClickListener(this);
		japaneseLayout.setOnClickListener(this);
		chineseLayout.setOnClickListener(this);
		germanLayout.setOnClickListener(this);
		franceLayout.setOnClickListener(this);
		ilLayout.setOnClickListener(this);
		rusiaLayout.setOnClickListener(this);
		thaiLayout.setOnClickListener(this);
		vietnamLayout.setOnClickListener(this);
		uzbekLayout.setOnClickListener(this);
		
		FrameLayout homeBtnFrame = (FrameLayout) findViewById(R.id.homeBtnFrame);
		homeBtnFrame.setOnClickListener(this);
		
		ImageView kr = (ImageView) findViewById(R.id.check_kr);
		ImageView en = (ImageView) findViewById(R.id.check_en);
		ImageView jp = (ImageView) findViewById(R.id.check_jp);
		ImageView cn = (ImageView) findViewById(R.id.check_cn);
		ImageView de = (ImageView) findViewById(R.id.check_de);
		ImageView fr = (ImageView) findViewById(R.id.check_fr);
		ImageView il = (ImageView) findViewById(R.id.check_il);
		ImageView ru = (ImageView) findViewById(R.id.check_ru);
		ImageView th = (ImageView) findViewById(R.id.check_th);
		ImageView vi = (ImageView) findViewById(R.id.check_vi);
		ImageView uz = (ImageView) findViewById(R.id.check_uz);
		// Only the ten codes tested below pick a non-Korean check; any other stored value, "ko"
		// included, falls through to the final else and shows the Korean check.
		String lan = share.getSharedPreference(ClickerLanguage.this, "lancode");
		if(lan.equals("en")){
			en.setVisibility(View.VISIBLE);
		}else if(lan.equals("ja")){
			jp.setVisibility(View.VISIBLE);
		}else if(lan.equals("zh")){
			cn.setVisibility(View.VISIBLE);
		}else if(lan.equals("de")){
			de.setVisibility(View.VISIBLE);
		}else if(lan.equals("fr")){
			fr.setVisibility(View.VISIBLE);
		}else if(lan.equals("iw")){
			il.setVisibility(View.VISIBLE);
		}else if(lan.equals("ru")){
			ru.setVisibility(View.VISIBLE);
		}else if(lan.equals("th")){
			th.setVisibility(View.VISIBLE);
		}else if(lan.equals("vi")){
			vi.setVisibility(View.VISIBLE);
		}else if(lan.equals("uz")){
			uz.setVisibility(View.VISIBLE);
		}else{
			kr.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Each row maps to the same code that onCreate tests, so the row tapped here is the one
		// checked next time; the Hebrew row uses "iw".
		switch (v.getId()) {
		// 한국어
		case R.id.koreanLayout:
			LanguageSetup("ko");
			break;
		case R.id.englishLayout:
			LanguageSetup("en");
			break;
		case R.id.japaneseLayout:
			LanguageSetup("ja");
			break;
		case R.id.chineseLayout:
			LanguageSetup("zh");
			break;
		case R.id.germanLayout:
			LanguageSetup("de");
			break;
		case R.id.franceLayout:
			LanguageSetup("fr");
			break;
		case R.id.ilLayout:
			LanguageSetup("iw");
			break;
		case R.id.rusiaLayout:
			LanguageSetup("ru");
			break;
		case R.id.thaiLayout:
			LanguageSetup("th");
			break;
		case R.id.vietnamLayout:
			LanguageSetup("vi");
			break;
		case R.id.uzbekLayout:
			LanguageSetup("uz");
			break;
		case R.id.homeBtnFrame:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Order matters: the code is saved before the locale is applied and GoMain runs, so a later
	 * onCreate of this screen reads the new code and checks the matching row.
	 */
	public void LanguageSetup(String lang){
		share.putSharedPreference(ClickerLanguage.this, "lancode", lang);
		LC.setLocale(ClickerLanguage.this, lang);
		LC.GoMain(ClickerLanguage.this);
	}
}
