/*
 * Shows an animated waiting screen, catches NFC tags while it is in front, and passes each tag's
 * id as a hex string to a web view screen. onCreate builds the views, starts the animations and
 * adds the activity to the shared ClickerMain.actList. onResume turns on NFC foreground dispatch
 * so that tag intents come to this activity, and onPause turns it off again. Each tag arrives in
 * onNewIntent, which reads the Tag, turns its id bytes into uppercase hex with
 * ByteArrayToHexString, and hands the string to setNoteBody to open ClickerWebView.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClickerNFCRead extends Activity {

	LCCommon LC = new LCCommon();
	TextView nfcTitle;
	SharedPreference share =  new SharedPreference();
	
	/**
	 * Passed to enableForegroundDispatch as the tech list; the platform matches a tag against one
	 * inner array only when the tag supports every class named in that array.
	 */
	private final String[][] techList = new String[][]{new String[]{
	        NfcA.class.getName(),
	        NfcB.class.getName(),  
	        NfcF.class.getName(),  
	        NfcV.class.getName(),  
	        NdefFormatable.class.getName(),  
	        TagTechnology.class.getName(),
	        IsoDep.class.getName(),  
	        MifareClassic.class.getName(),  
	        MifareUltralight.class.getName(),  
	        Ndef.class.getName(),
	    }}; 
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is null on a device without NFC, and every later use checks for that.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		LC.MenuSetting(ClickerNFCRead.this);
		
		// LC.actLists is set to the same list object, not a copy, so both see activities added
		// later.
		ClickerMain.actList.add(ClickerNFCRead.this);
		LC.actLists = ClickerMain.actList;
		
		FrameLayout homeBtnFrame = (FrameLayout)findViewById(R.id.homeBtnFrame);
		homeBtnFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		nfcTitle = (TextView)findViewById(R.id.nfcTitle);
		nfcTitle.setText(R.string.nfcassignment);
		
		// 좌석배정 및 화면해제를 위한 체크버튼 제어(안보이도록)
		Button doneBtn = (Button)findViewById(R.id.buttonWrite);
		doneBtn.setVisibility(View.GONE);

		ImageView imageview = (ImageView)findViewById(R.id.imagenfc);
		
		TextView customMessageView = (TextView) findViewById(R.id.text_item_room_message);
		LinearLayout customMessageLayout = (LinearLayout) findViewById(R.id.text_item_room_message_layout);
		
		// NFC 화면에서 보여지는 클릭커BLE명찰과 메세지를 연출하기 위한 Animation 처리
		Animation anim = new AlphaAnimation(0.5f, 1.0f);
		// Opacity goes from 0.5 to 1.0 over 1000 ms and then runs back, without end. The same
		// Animation object drives both message views, so they pulse in step.
		anim.setDuration(1000); // You can manage the blinking time with this parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		customMessageView.startAnimation(anim);
		customMessageLayout.startAnimation(anim);
		
		// There is no horizontal move; the image goes from 60 px below its place to 100 px above
		// it, in absolute pixels. With REVERSE and INFINITE it bobs up and down, 1.5 s each way.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
		        Animation.ABSOLUTE, 60.0f, 
		        Animation.ABSOLUTE, -100.0f);
        animation.setDuration(1500); // 1.5 second - You can manage this time as per your need
        animation.reset();

        //Here you can manage other attributes for the animation.
        animation.setFillAfter(true);

        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        imageview.clearAnimation();
		imageview.startAnimation(animation);
	}

	protected void onResume() {
		super.onResume();
		// The PendingIntent points back at this same activity. SINGLE_TOP makes the running
		// instance get the tag through onNewIntent rather than a new copy starting. FLAG_MUTABLE
		// lets the system add the tag extras to the intent.
		PendingIntent pi = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_MUTABLE);
		
		IntentFilter ndef = new IntentFilter();
		ndef.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		ndef.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		ndef.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		
		IntentFilter[] filters = new IntentFilter[]{ ndef };

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Foreground dispatch may only be on while the activity is resumed, so it is enabled here
		// and disabled in onPause.
		if (mNfcAdapter != null) mNfcAdapter.enableForegroundDispatch(this, pi, filters, this.techList);
	}

	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null) mNfcAdapter.disableForegroundDispatch(this);
	}

	protected void onNewIntent(Intent intent) {
		LC.SoundChange(ClickerNFCRead.this, "진동");
		
		// 태그 정보가 없으면 다른 extra에서 차례로 조회
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// If EXTRA_TAG is missing, EXTRA_DATA and then EXTRA_ID are tried in turn. When all three
		// are null, tag.getId() below throws.
		if(tag == null){
			tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_DATA);
			if(tag == null){
				tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_ID);
			}
		}
		
        byte[] tagId =  tag.getId(); 
        String idinfo  = ByteArrayToHexString(tagId);
		setNoteBody(idinfo);
	}

	/**
	 * Each byte becomes two hex digits, high nibble first. The 0xff mask turns a negative byte
	 * into 0..255. For example, byte -91 gives in=165, high nibble 10 gives "A", low nibble 5
	 * gives "5", so the result is "A5". An empty array gives "".
	 */
	private String ByteArrayToHexString(byte[] inarray) { // converts byte arrays
														// to string
		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
				"B", "C", "D", "E", "F" };
		String out = "";

		for (j = 0; j < inarray.length; ++j) {
			in = (int) inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		return out;
	}

	/**
	 * The hex id goes in the "nfctaguid" extra, along with the reading-NFC search point and a
	 * fixed title. NEW_TASK together with SINGLE_TOP keeps a running web view on top from being
	 * stacked again.
	 */
	private void setNoteBody(String Body) {
		Intent intent = new Intent(ClickerNFCRead.this, ClickerWebView.class);
		intent.putExtra("searchpoint", LC.ClickerTypeReadingNFC);
		intent.putExtra("customtitle", "NFC 좌석배정");
		intent.putExtra("nfctaguid", Body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
    /**
     * Set in onCreate and again in each onResume; it stays null when the device has no NFC.
     */
    NfcAdapter mNfcAdapter;
	
}
