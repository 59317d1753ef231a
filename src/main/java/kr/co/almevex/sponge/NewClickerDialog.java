/*
 * Builds the app's notice dialog from the newclickerdialog layout. The Builder collects a title, a
 * centring flag and up to two button labels with listeners. create then fills the title and binds
 * each button. The dialog is not cancellable by back or an outside touch, so with both labels null
 * it can only be dismissed in code.
 */
package kr.co.almevex.sponge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// 클리커 알림 다이얼로그 (layout newclickerdialog)
public class NewClickerDialog extends Dialog {

	public NewClickerDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private boolean centerText = false;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder SetCenterText(boolean center) {
			this.centerText = center;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Builder values are read here, so setters called after create don't affect a dialog
		 * already made.
		 */
		public NewClickerDialog create() {
			final NewClickerDialog dialog = new NewClickerDialog(context);
			dialog.setContentView(R.layout.newclickerdialog);
			dialog.setCancelable(false);

			TextView titleText = (TextView) dialog.findViewById(R.id.sb_dialog_title_text);
			titleText.setText(title);
			if (centerText) titleText.setGravity(Gravity.CENTER);

			bindButton(dialog, (Button) dialog.findViewById(R.id.sb_dialog_button1), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) dialog.findViewById(R.id.sb_dialog_button2), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * A null label hides the button; an empty string still shows a blank button.
		 */
		private void bindButton(final NewClickerDialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs first and receives the dialog plus BUTTON_POSITIVE or
					// BUTTON_NEGATIVE. The dialog then closes even with no listener, unless the
					// listener already dismissed it.
					if (listener != null) listener.onClick(dialog, which);
					if (dialog.isShowing()) dialog.dismiss();
				}
			});
		}
	}
}
