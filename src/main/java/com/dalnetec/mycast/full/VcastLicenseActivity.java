/*
 * Shows a message for a licence check result code that arrives as the "result" extra and is kept
 * in saved state across recreation. Codes 0 and 1 leave the message empty, the listed codes each
 * pick a specific string resource, and any other code falls back to the redownload message.
 */
package com.dalnetec.mycast.full;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class VcastLicenseActivity extends Activity {

	private static String logTag = "vzwChecker";
	private int resultCode = -1;

	@Override
	public void onBackPressed() {
		//prohibit cancelling dialog
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		if(savedInstanceState != null)
		{
			// Saved state takes precedence over the intent; a missing extra gives -1, which
			// reaches the default branch.
			resultCode = savedInstanceState.getInt("result");
		} else
		{
			resultCode = getIntent().getIntExtra("result", -1);
		}
		
		Log.e(logTag, "VcastLicenseActivity got: " + resultCode);
		
		setContentView(R.layout.vzw_dialog);
		TextView msg = (TextView)findViewById(R.id.vzw_message);
		String str = "";
		switch(resultCode)
		{
		case 0:
			break;
		case 1:
			break;
		case 50:
		case 52:
			str = getResources().getString(R.string.vcast_error_validation_failed);
			break;
		case 51:
			str = getResources().getString(R.string.vcast_error_notfound);
			break;
		case 100:
			str = getResources().getString(R.string.vcast_error_client_missing);
			break;
		case 101:
		case 102:
		case 106:
			str = getResources().getString(R.string.vcast_error_redownload);
			break;
		case 107:
			str = getResources().getString(R.string.vcast_error_connection);
			break;
		default:
			str = getResources().getString(R.string.vcast_error_redownload);
			break;
		}
		
		msg.setText(str);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("result", resultCode);
		super.onSaveInstanceState(outState);
	}
	
}
