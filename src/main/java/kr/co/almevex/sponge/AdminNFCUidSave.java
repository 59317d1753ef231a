/*
 * Lets an admin link an NFC tag to one seat and send the tag's ID to the server. While the
 * activity is in the foreground, onResume routes tag-discovered intents here and turns on write
 * mode. onNewIntent then writes a fixed two-record NDEF message to the tag through writeTag. If
 * that returns true, it converts the tag's hardware ID to hex and passes it, with the room id from
 * the launching intent, to NfcUidSave. NfcUidSave fills a URL template and runs
 * NfcUidSave_AsyncTask, whose onPostExecute shows a success or retry dialog. Devices without NFC
 * can only use the QR button, which opens ScanQR with the same room id.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminNFCUidSave extends Activity {

    NfcAdapter mNfcAdapter;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mNdefExchangeFilters;
    IntentFilter[] mWriteTagFilters;
	EditText mNote;

	/**
	 * Only enableTagWriteMode sets this to true, and onNewIntent writes a tag only while it is
	 * true.
	 */
	private boolean mWriteMode = false;
	boolean TagReadOnly = false;
    private AlertDialog ad;

    Button butQrcode;

	/**
	 * Stays empty unless the activity was started with a "roomid" extra; both the QR screen and
	 * the save URL receive this value.
	 */
	String strRoomid = "";

	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		LC.MenuSetting(this);

		ClickerMain.actList.add(this);

		LC.actLists = ClickerMain.actList;

		mNote    = (EditText) findViewById(R.id.note);
		mNote.setVisibility(View.GONE);

		TextView AdminRoomNumber = (TextView) findViewById(R.id.text_item_room_number);
		butQrcode = (Button) findViewById(R.id.butQr);
		butQrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminNFCUidSave.this, ScanQR.class);
				intent.putExtra("roomid", strRoomid);
				startActivity(intent);
			}
		});

		// Handle all of our received NFC intents in this activity.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		// Intent filters for reading a note from a tag or exchanging over p2p.
		IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		// The MIME type here is a constant; a parse failure is swallowed and the filter is still
		// registered without a data type.
		try {
			ndefDetected.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) { }
		mNdefExchangeFilters = new IntentFilter[] { ndefDetected };

		// Intent filters for writing to a tag
		mWriteTagFilters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};


		// 화면 호출시 데이터 받기
		Intent intent = getIntent();
		if(intent.getStringExtra("roomid") != null){
			strRoomid = intent.getStringExtra("roomid");
			AdminRoomNumber.setText(intent.getStringExtra("roomnumber")+"번 자리 동기화");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// If we were started by an NFC event, clear it so it is not handled again.
		Intent intent = getIntent();	
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			setIntent(new Intent());
		}		
		// 엑티비티가 시작될때마다 (NFC가 없는 기기는 QR코드 동기화만 가능)
		if (mNfcAdapter == null) return;
		// enableTagWriteMode immediately calls enableForegroundDispatch again with the
		// TAG_DISCOVERED filters, and it is that mode which onNewIntent acts on.
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
		enableTagWriteMode()	;

	}

	@Override 
	protected void onPause() {		
		super.onPause();
		// 엑티비티가 멈출때마다
		if (mNfcAdapter != null) mNfcAdapter.disableForegroundDispatch(this);		
	
	}

    @Override
    protected void onNewIntent(Intent intent) {
        boolean result = false;		        

        // Any other action, or write mode being off, leaves result false, so no ID is read and
        // nothing is sent.
        if (mWriteMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag detectedTag  = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            result   = writeTag(getNoteAsNdef(), detectedTag);
        }		

        // result is true after a successful write, and also after a failed write when the tag
        // already held a record whose type contains the app package string (see writeTag).
        if(result){
			// 해당 ID의 READ 정보 얻기
			Tag intent_nfc_uid_receive  = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			// For an ID of bytes {0x04, 0xA1} this gives "04A1"; an empty ID gives "", which the
			// check below rejects.
			String intent_nfc_uid = ByteArrayToHexString(intent_nfc_uid_receive.getId());
			if(intent_nfc_uid != null && !intent_nfc_uid.equals("")){
				NfcUidSave(strRoomid, intent_nfc_uid);
			}
        }

    }

    private void NfcUidSave(String strRoomid, String strNfcUid){
		String url      = LC.GetClickerUserRead(
				AdminNFCUidSave.this,
				"url"
		);
		url += ((AlmevexGlobal) getApplicationContext()).g_clicker_get_seat_room_nfcuid_save;
		url = url.replace("%@1", strRoomid);
		url = url.replace("%@2", strNfcUid);

		new NfcUidSave_AsyncTask().execute(url);
    }

    private String ByteArrayToHexString(byte [] inarray) {
        int i, j, in;
        String [] hex = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        String out= "";

        // Masking with 0xff turns signed bytes into 0 to 255, so byte -1 becomes 255 and prints as
        // "FF". Each byte gives two uppercase digits, high nibble first.
        for(j = 0; j < inarray.length ; ++j){
            in = (int) inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }

    /**
     * Builds a MIME-media record carrying an ASCII payload and an external-type record carrying
     * the package name, both with empty IDs. writeTag checks the serialized size of this message
     * against the tag's capacity.
     */
    private NdefMessage getNoteAsNdef() {
    	String strApplicationPackage = "android.com:pkg";
		String strApplicationID = "AlmeVex Tag Write";
        byte[] applicationIDBytes = strApplicationID.getBytes(Charset.forName("US-ASCII"));
        
        byte[] packageTypeBytes = strApplicationPackage.getBytes();
        String strApplicationType = "application/kr.co.almevex.sponge";
        byte[] typeBytes         = strApplicationType.getBytes(Charset.forName("US-ASCII"));
        
        NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, typeBytes, new byte[0], applicationIDBytes);
        NdefRecord appRecord  = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, packageTypeBytes, new byte[0], "kr.co.almevex.sponge".getBytes());
        
        return new NdefMessage(new NdefRecord[] {
                mimeRecord, appRecord
        });
    }
    
	/**
	 * Reached only from onResume after the null-adapter check, so mNfcAdapter is non-null here.
	 */
	private void enableTagWriteMode() {
		
        mWriteMode = true;
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mWriteTagFilters = new IntentFilter[] { tagDetected };
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
    }
   
    /**
     * Writes an NdefMessage to a NFC tag.
     */
	boolean writeTag(NdefMessage message, Tag tag) {
		// This is the serialized message length that is compared with ndef.getMaxSize() below.
		int size = message.toByteArray().length;
		boolean SpongeAppExist = false;
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                // The cached message is scanned before connecting. If any record type contains the
                // package string, SpongeAppExist becomes true, and every failure path below
                // returns that flag instead of false.
                NdefMessage tagNdefMessage = ndef.getCachedNdefMessage();
                if(tagNdefMessage != null) {
                	NdefRecord[] record = tagNdefMessage.getRecords();
                	String[] stringType = new String[record.length];                	
                	for(int i = 0; i < record.length; i++) {                		
                		stringType[i] = new String(record[i].getType());
                		if(stringType[i].indexOf("kr.co.almevex.sponge") >= 0) {

                			SpongeAppExist = true;
                		}
                	}
                }                

                ndef.connect();

                if (!ndef.isWritable()) {
                	toast("Tag가 읽기 전용 입니다.");
                    return SpongeAppExist;
                }

                if (ndef.getMaxSize() < size) {
                	toast("Tag 용량이  " + ndef.getMaxSize() + " bytes이고 저장하려고 하는 사이즈는 " + size + " bytes 입니다.");
                    return SpongeAppExist;
                }        

            	ndef.writeNdefMessage(message);
            	return true;
            } else {
                // Tags without NDEF support but formattable to NDEF are formatted with the
                // message. formatReadOnly leaves the tag permanently read-only.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        format.formatReadOnly(message);
                        return true;                    
                    } catch (IOException e) {
                    	toast("태그 Format Error 사용못함.");                                        	
                        return SpongeAppExist;
                    }
                } else {
                	toast("Tag doesn't support NDEF.");
                    return SpongeAppExist;
                }
            }
        } catch (Exception e) {
        	toast(e.getMessage() + "태그 입력에 실패함. 다시 시도해주세요.");
        	return SpongeAppExist;
        }
    }
	
	private void toast(String strMsg) {
		LC.clickerToast(AdminNFCUidSave.this, strMsg);
	    
    }
	
	/**
	 * Downloads the save URL's JSON off the UI thread and reports the outcome in a dialog on the
	 * UI thread.
	 */
	private class NfcUidSave_AsyncTask extends AsyncTask<String, Integer, JSONObject>{

		JSONObject jsonobject = null;
		
		
		@Override
		protected JSONObject doInBackground(String... jsonUrls) {
			try {
				JSONmethod JSONReturn = new JSONmethod();
				jsonobject = JSONReturn.downloadUrl(jsonUrls[0], AdminNFCUidSave.this);										

			} catch (Exception e) {

				Log.d("Background Task", e.toString());
			}

			// Returns null when the download threw an exception.
			return jsonobject;
		}
		
		
		

		@Override
		protected void onPostExecute(JSONObject jsonReturn) {
			String success = "false";
			// A null result shows the error message.
			if (jsonReturn == null) jsonReturn = new JSONObject();
			if (jsonReturn != null) {				
				
				try {
					// For an empty object, or for one without "success", get throws JSONException
					// and success stays "false". Only a value whose toString is exactly "true"
					// counts as success, whether it is a string or a boolean.
					success = jsonReturn.get("success").toString();
				} catch (JSONException e) {
					Log.e("log_libraryurl", "Error parsing data " + e.toString());
				}
				
				String strMessage = "";
				if(success.equals("true")){
					strMessage = "NFC TAG 동기화 작업이 잘되었습니다.";
				} else {
					strMessage = "에러 발생함 다시 동기화 작업 하세요.";
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AdminNFCUidSave.this);
				builder.setTitle("동기화 작업").setMessage(strMessage).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ad.cancel();

					}
				}); 
				// The dialog is stored in the field so that the close button's listener can cancel
				// it.
				ad = builder.create();
				ad.show();

				
				
			}
		}
	}
}
