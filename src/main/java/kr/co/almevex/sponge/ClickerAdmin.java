/*
 * Admin menu. Three buttons open AdminRooms for reading rooms, media rooms or lockers, passing
 * that room type as searchpoint. The station button opens AdminRoomSeatList with the station type
 * passed as roomid instead. Any other registered click closes the menu.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// 관리자 메뉴: 열람실/멀티미디어실/사물함 좌석, 스테이션 태그 등록
public class ClickerAdmin extends Activity implements View.OnClickListener {

	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		// Joins the static list that ClickerMain holds and hands it to this screen's LCCommon.
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		findViewById(R.id.readingroomTab).setOnClickListener(this);
		findViewById(R.id.btnadminmenu4).setOnClickListener(this);
		findViewById(R.id.btnadminmenu8).setOnClickListener(this);
		findViewById(R.id.btnadminmenu9).setOnClickListener(this);
		findViewById(R.id.homeBtnFrame).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built up front for the three room types; the station case replaces it with a seat-list
		// intent.
		Intent intent = new Intent(this, AdminRooms.class);
		switch (v.getId()) {
			case R.id.readingroomTab:
				intent.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
				break;
			case R.id.btnadminmenu4:
				intent.putExtra("searchpoint", LC.ClickerTypeMediaRoom);
				break;
			case R.id.btnadminmenu8:
				intent.putExtra("searchpoint", LC.ClickerTypeLockerRoom);
				break;
			case R.id.btnadminmenu9:
				intent = new Intent(this, AdminRoomSeatList.class);
				intent.putExtra("roomid", LC.ClickerTypeConfirmStation);
				break;
			// Of the registered views only homeBtnFrame reaches here, so home finishes the menu
			// without starting anything.
			default:
				finish();
				return;
		}
		startActivity(intent);
	}
}
