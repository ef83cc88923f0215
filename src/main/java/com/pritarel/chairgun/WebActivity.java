package com.pritarel.chairgun;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.web);
		WebView wv = (WebView) findViewById(R.id.webView);
		int percent = 95;
		// Scaled like HelpActivity: 95 × screen size / 450, width in portrait, height in landscape.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			wv.setInitialScale(percent * Global.screenWidth / 450);
		else
			wv.setInitialScale(percent * Global.screenHeight / 450);
		wv.loadUrl("http://www.norvale.example/");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

}
