/*
 * First-run screen that shows a permission guide in a dialog and then goes on to the main screen.
 * Tapping OK saves "firstExe" as "ok" and goes straight to ClickerMain if
 * LC.IsAllowedPhonePermission says phone permission is already given. Otherwise it asks for
 * READ_PHONE_NUMBERS above Android Q, or READ_PHONE_STATE on Q and below.
 * onRequestPermissionsResult then calls LC.GoMain on a grant, or shows a denial dialog and
 * finishes on a refusal.
 */
package kr.co.almevex.sponge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class FirstPermissionPopup extends Activity {
	
	LCCommon LC =  new LCCommon();
	SharedPreference share =  new SharedPreference();
	
	/**
	 * Sent with the request and checked in onRequestPermissionsResult, so results for other
	 * request codes are ignored.
	 */
	int PERMISSION_REQUEST_CODE= 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	     
	     ClickerMain.actList.add(FirstPermissionPopup.this);
			LC.actLists = ClickerMain.actList;
	     
	     View deleteView = View.inflate(this, R.layout.permission_guide, null);
	     // show() runs before setContentView, so the guide layout replaces the dialog's default
	     // content. The background color has alpha 0, which makes the window background fully
	     // transparent.
	     AlertDialog dlg = new AlertDialog.Builder(this).show();
	     dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
	     dlg.setContentView(deleteView);

	     TextView okTextView = (TextView)deleteView.findViewById(R.id.okTextview);
	     okTextView.setOnClickListener(new View.OnClickListener() {
	    	 @Override
				public void onClick(View v) {
	    		 // The flag is saved before the permission check, so it is stored whether or not
	    		 // the permission is later granted.
	    		 share.putSharedPreference(FirstPermissionPopup.this, "firstExe", "ok");
	    		 
	    		 if (LC.IsAllowedPhonePermission(FirstPermissionPopup.this)) {
	    			 	Intent intent = new Intent(FirstPermissionPopup.this, ClickerMain.class);
						startActivity(intent);
	    		 } else {
	    			 // SDK_INT > Q means API 30 and above.
	    			 if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
	    				 requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, PERMISSION_REQUEST_CODE);
	    			 } else {
	    				 requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
	    			 }
	    		 }
	    	 }
	     });
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as with a cancelled request, counts as a refusal.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	LC.GoMain(FirstPermissionPopup.this);
            } else {
            	LC.ClickerConfirmDialog(FirstPermissionPopup.this, LC.getLocaleStringResource(R.string.not_allow_permission, FirstPermissionPopup.this));
                finish();
            }
        }
    }
}
