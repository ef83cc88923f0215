package com.pritarel.chairgun;

/** The maker's web page, shown like the help page. */
public class WebActivity extends HelpActivity {

	@Override
	int layout() {
		return R.layout.web;
	}

	@Override
	String page() {
		return "http://www.norvale.example/";
	}
}
