/*
 * Shows a static HTML about page from the app's assets in a WebView, sizing its initial zoom from
 * the screen dimension across the current orientation and fading in and out when opened and
 * closed.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity {

    //---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //set up animation on return
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        
        //set the view
        setContentView(R.layout.help);

        //set scale of webView
		WebView mWebView = (WebView) findViewById(R.id.webView);
        // The scale is a percentage taken from the width in portrait and from the height in
        // landscape; with integer maths a 1080-pixel width gives 1080*95/450 = 228%.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
        	mWebView.setInitialScale(Global.screenWidth*95/450);
        else
        	mWebView.setInitialScale(Global.screenHeight*95/450);

		//load html page
        mWebView.loadUrl("file:///android_asset/chairgun_about.html");
    }
	//---------------------------------------------------------------------------------------
   
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
		// The fade runs after super.onBackPressed(), so it applies to the return to the previous
		// screen.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		this.finish();		
	}
	//---------------------------------------------------------------------------------------
}
