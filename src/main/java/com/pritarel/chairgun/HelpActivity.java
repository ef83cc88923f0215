/*
 * Shows a bundled HTML help page in a WebView, scaled to the screen. layout() and page() supply
 * the layout and address and can be overridden.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(layout());
		WebView wv = (WebView) findViewById(R.id.webView);
		int percent = 95;
		// The scale is 95% of the width in portrait, or of the height in landscape, divided by
		// 450; a width of 900 gives 190.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			wv.setInitialScale(percent * Global.screenWidth / 450);
		else
			wv.setInitialScale(percent * Global.screenHeight / 450);
		wv.loadUrl(page());
	}

	// The layout and page shown: PPActivity and WebActivity show their own.
	int layout() {
		return R.layout.help;
	}

	String page() {
		return "file:///android_asset/chairgun_help.html";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

}
