/*
 * Shows the help pages in a ViewPager fed by HelpPagerAdapter. CloseHelp, called from the last
 * page, stores helpCheck as "close", opens ClickerMain and finishes, so the sequence always ends
 * on the main screen.
 */
package kr.co.almevex.sponge;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

// 첫 실행 도움말 (Help1 ~ Help7), 마지막 페이지를 닫으면 다시 보이지 않음
public class HelpActivity extends FragmentActivity {

	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
	}

	public void CloseHelp() {
		share.putSharedPreference(this, "helpCheck", "close");
		startActivity(new Intent(this, ClickerMain.class));
		finish();
	}
}
