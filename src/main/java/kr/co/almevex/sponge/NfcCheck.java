/*
 * Checks whether the activity was started by an NDEF, tag or tech NFC intent and returns false if
 * not. Otherwise it sends the tag's uid and first NDEF record to ClickerNFC, clears the activity's
 * intent, finishes the activity and returns true.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

// NFC 태그로 실행되었는지 확인하고, 태그로 실행되었으면 ClickerNFC 로 이동
public class NfcCheck {
	private Activity act;

	public NfcCheck(Activity act) {
		this.act = act;
	}

	public boolean NFCPageRead() {
		Intent intent = act.getIntent();
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) return false;

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String uid = "";
		if (tag != null) {
			// Uid bytes become upper-case hex, two digits each; for example, bytes 0x04, 0x5F give
			// "045F".
			for (byte b : tag.getId()) uid += String.format("%02X", b & 0xff);
		}
		String tagData = "";
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs != null && rawMsgs.length > 0) {
			NdefMessage msg = (NdefMessage) rawMsgs[0];
			// Only the first record of the first message is read, decoded with the platform
			// default charset.
			tagData = new String(msg.getRecords()[0].getPayload());
		}

		Intent nfcIntent = new Intent(act, ClickerNFC.class);
		nfcIntent.putExtra("struid", uid);
		nfcIntent.putExtra("strtagdata", tagData);
		act.startActivity(nfcIntent);
		// An empty intent stops a later check on this activity from seeing the NFC action again.
		act.setIntent(new Intent());
		act.finish();
		return true;
	}
}
