/*
 * Reads NFC tags while this screen is in front and turns what it reads into a request URL shown in
 * a text field. onCreate builds a pending intent that sends tag intents back to this same
 * activity, plus an NDEF filter for any MIME type, and also handles a tag id and text passed in as
 * extras. onResume handles a tag intent that launched the activity and then enables foreground
 * dispatch; onPause disables it, so dispatch runs only between those two calls. Each tag path
 * hex-encodes the tag id and passes it, with the first record of the first NDEF message, to
 * setNoteBody.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.Charset;

public class ClickerNFC extends Activity {
	private static final String TAG = "CHECK!!";

	NfcAdapter mNfcAdapter;
	EditText mNote;
	TextView nfcTitle;
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mNdefExchangeFilters;
	IntentFilter[] mWriteTagFilters;
	private boolean mResumed = false;
	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
	
		FrameLayout homeBtnFrame = (FrameLayout) findViewById(R.id.homeBtnFrame);
		homeBtnFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		nfcTitle = (TextView) findViewById(R.id.nfcTitle);
		nfcTitle.setText("Clicker NFC");
		Button buttonWrite = (Button) findViewById(R.id.buttonWrite);
		buttonWrite.setVisibility(View.GONE);
		CheckBox check_read = (CheckBox) findViewById(R.id.checkBoxNfcReadonly);
		check_read.setVisibility(View.GONE);
		mNote = ((EditText) findViewById(R.id.note));

		// Handle all of our received NFC intents in this activity.
		// Foreground dispatch fills the tag extras into this intent, so it must be mutable.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		// Intent filters for reading a note from a tag or exchanging over p2p.
		IntentFilter ndefDetected = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndefDetected.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		mNdefExchangeFilters = new IntentFilter[] { ndefDetected };

		// Intent filters for writing to a tag
		IntentFilter discoveryWrite = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { discoveryWrite };

		Intent intent = getIntent();
		// When the starting intent carries a "struid" extra, the note is built from the passed id
		// and text instead of from a tag.
		if (intent.getStringExtra("struid") != null) {
			String uid = intent.getStringExtra("struid");

			String tagdata = intent.getStringExtra("strtagdata");
			LC.clickerToast(this, "TagUID : " + uid);
			setNoteBody(uid, tagdata);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// NFC ndef is detected when activity is resumed from an intent filter
		// above
		mResumed = true;
		if (NfcAdapter.ACTION_NDEF_DISCOVERED
				.equals(getIntent().getAction())) {
			Parcelable tag = getIntent().getParcelableExtra(
					NfcAdapter.EXTRA_TAG);
			String uid = ByteArrayToHexString(((Tag) tag).getId());
			NdefMessage[] msgs = getNdefMessages(getIntent());
			// Only the first record of the first message is read; when a tag has no NDEF messages,
			// getNdefMessages substitutes one empty unknown record, so the payload becomes an
			// empty string.
			NdefRecord[] records = msgs[0].getRecords();
			String str = new String(records[0].getPayload());
			setNoteBody(uid, str);
			// Setting intent here prevents being able to restart with the same
			// intent.
			setIntent(new Intent());
		}
		enableNdefExchangeMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// NDEF exchange mode
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Called when the single-top pending intent redelivers a tag while this activity is on
		// top; setIntent is not called, so getIntent keeps returning the older intent.
		String uid = ByteArrayToHexString(((Tag) tag).getId());
		NdefMessage[] msgs = getNdefMessages(intent);
		NdefRecord[] records = msgs[0].getRecords();
		String str = new String(records[0].getPayload());
		setNoteBody(uid, str);

	}

	/**
	 * Each byte is masked with 0xff to avoid sign extension, then its high and low nibbles index
	 * the table. Example: byte 0xA1 (-95) gives 161, so 161>>4 = 10 gives "A" and 161&15 = 1 gives
	 * "1"; an empty array gives "".
	 */
	private String ByteArrayToHexString(byte[] inarray) {
		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
				"B", "C", "D", "E", "F" };
		String out = "";

		for (j = 0; j < inarray.length; ++j) {
			in = inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		return out;
	}

	/**
	 * When both the stored user id and password are non-empty, the raw tag text is replaced by a
	 * URL. Text containing "room" uses the "/Clicker/" path and any other text uses
	 * "/Clicker/NFC/". Without stored credentials the raw text is shown as-is.
	 */
	private void setNoteBody(String uid, String str) {
		String userid = LC.GetUserRead(ClickerNFC.this, "userid");
		String userpw = LC.GetUserRead(ClickerNFC.this, "userpassword");
		String url = LC.GetClickerUserRead(ClickerNFC.this, "url");
		if(!userid.equals("")&&!userpw.equals("")){
			String postURL = null;
			// The tag text is percent-encoded before it goes into the query, so "room 1" becomes
			// "room%201".
			String roomNumber = Uri.encode(str);
			if(str.indexOf("room")>-1){
				postURL = url
						+ "/Clicker/Userid="
						+ userid
						+ "&UserPw="
						+ LCCommon.TxtEncodeer(userpw)
						+ "&RoomNumber="
						+ roomNumber
						+ "&TagUID="
						+ uid;
			}else{
				postURL = url
						+ "/Clicker/NFC/Userid="
						+ userid
						+ "&UserPw="
						+ LCCommon.TxtEncodeer(userpw)
						+ "&RoomNumber="
						+ roomNumber
						+ "&TagUID="
						+ uid;
			}
			str = postURL;
		}
		
		Editable note = mNote.getText();
		note.clear();
		note.append(str);
	}

	/**
	 * Packs the note text as US-ASCII bytes into one MIME record typed with the app's own type
	 * string.
	 */
	private NdefMessage getNoteAsNdef() {
		byte[] textBytes = mNote.getText().toString()
				.getBytes(Charset.forName("US-ASCII"));
		NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				"application/kr.co.almevex.sponge".getBytes(Charset
						.forName("US-ASCII")), new byte[0], textBytes);
		return new NdefMessage(new NdefRecord[] { textRecord });
	}

	/**
	 * For tag or NDEF actions it returns the carried messages, or one placeholder record when
	 * there are none; for any other action it finishes the activity and returns null.
	 */
	private NdefMessage[] getNdefMessages(Intent intent) {
		// Parse the intent
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
		} else {
			finish();
		}
		return msgs;
	}

	/**
	 * Passing null tech lists means only the NDEF filters decide which tags are sent here; the
	 * call is made from onResume because dispatch needs the activity in the foreground.
	 */
	private void enableNdefExchangeMode() {
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
				mNdefExchangeFilters, null);
	}

}
