/*
 * Opens the system share chooser with the subject and text from the launching intent. When the
 * chooser returns under this activity's own request code, it reports an AD_SHARE event using the
 * app key, ad id and session token read in onCreate. The activity finishes after any result, so it
 * lives for one share only.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlevex.task.AppInstallReporter;

public class LorleVexShareActivity extends Activity {
	private String sessionToken;
	private String appKey;
	private String adId;
	private int requestCode = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked, so a share that was backed out of is reported as well.
		if (requestCode == this.requestCode) {
			new AppInstallReporter(getApplicationContext()).execute(new String[] { "AD_SHARE", appKey, adId,
					sessionToken });
		}
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String subject = intent.getStringExtra("subject");
		String text = intent.getStringExtra("text");
		appKey = intent.getStringExtra("app_key");
		adId = intent.getStringExtra("ad_id");
		sessionToken = intent.getStringExtra("session_token");
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		startActivityForResult(Intent.createChooser(share, "Share via"), requestCode);
	}
}
