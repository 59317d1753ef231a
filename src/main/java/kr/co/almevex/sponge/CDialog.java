/*
 * Holds one loading dialog at a time in a static field. showLoading first hides any current one,
 * hideLoading dismisses and clears it, and isShowingDialog reports whether it is on screen.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.Dialog;

// 로딩 다이얼로그 (layout h_dialog)
public class CDialog {
	private static Dialog loadingDialog;

	public static void showLoading(Activity act) {
		hideLoading(act);
		if (act.isFinishing()) return;
		loadingDialog = new Dialog(act, R.style.TransDialog);
		loadingDialog.setContentView(R.layout.h_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void hideLoading(Activity act) {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss throws, so the next show starts from null.
		loadingDialog = null;
	}

	public static boolean isShowingDialog() {
		return loadingDialog != null && loadingDialog.isShowing();
	}
}
