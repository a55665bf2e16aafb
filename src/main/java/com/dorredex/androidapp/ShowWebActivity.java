/*
 * Shows a web page whose address comes from the launching intent's url extra, under a fixed title
 * and with the left title button visible. The URL constants end in id= so that an id can be
 * appended to them.
 */
package com.dorredex.androidapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ShowWebActivity extends WebActivity {
public static final String URL_VOTE="http://m.musicsite.example/music/vote.aspx?id=";
public static final String URL_SHARE="http://m.musicsite.example/music/Share.aspx?id=";
public static final String URL_COMMENT="http://m.musicsite.example/music/Comment.aspx?id=";
public static final String URL="url";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleView().setText("演出网");
		Intent intent=getIntent();
		if(intent!=null){
			String url=intent.getStringExtra(URL);
			// The intent is checked for null, but the extra is not; a missing url extra passes
			// null to loadUrl.
			getWebView().loadUrl(url);
		}
		getTitleLeft().setVisibility(View.VISIBLE);
	}
	@Override
	protected String sourcesUrl() {
		return  "http://m.musicsite.example";
	}
	@Override
	public boolean alwaysShowLeftBtn() {
		return true;
	}
	@Override
	public boolean needGoback() {
		return true;
	}

}
