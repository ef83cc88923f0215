package com.pritarel.chairgun;

/** The privacy policy, shown like the help page, from an asset page of its own. */
public class PPActivity extends HelpActivity {

	@Override
	String page() {
		return "file:///android_asset/privacy.html";
	}
}
