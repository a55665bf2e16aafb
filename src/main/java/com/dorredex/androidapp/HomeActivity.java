/*
 * Home web screen that loads a remote start page, or a bundled no-network page plus a dialog when
 * neither Wi-Fi nor internet is connected. On creation it also opens the player if playback is
 * running, and the title bar's right button reloads the page. While resumed it listens for a
 * refresh broadcast. One tagged for the home tab steps the WebView back to the first page of its
 * history.
 */
package com.dorredex.androidapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrelor.ImageUtil.Log;
import com.dorredex.androidapp.utils.NetworkUtils;

public class HomeActivity extends WebActivity{
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("HomeActivity","onCreate");
		if(ShowApplication.getInstance().isPlaying()){
			startActivity(new Intent(this,PlayActivity.class));
		}
		getTitleView().setText("演出网");
		getTitleRight().setVisibility(View.VISIBLE);
		getTitleRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWebView().reload();
			}
		});
	}
	
	
	private RefreshReceiver receiver;
	
	@Override
	protected void onResume() {
		Log.v("HomeActivity","onResume");
		super.onResume();
		IntentFilter filter=new IntentFilter("com.dorredex.refresh");
		// A new receiver is created on each resume and unregistered in onPause, so each
		// registration pairs with one visible period.
		receiver=new RefreshReceiver();
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected String sourcesUrl() {
		return getUrlCache("http://m.events-portal.example");
	}
	
	@Override
	public boolean alwaysShowLeftBtn() {
		return false;
	}
	
	@Override
	public boolean needGoback() {
		return true;
	}
	
	
	public String getUrlCache(String url) {
		
		// Only when both checks fail is the URL swapped for the asset page and the dialog built
		// with its three buttons. With either connection the given URL is returned unchanged.
		if (!NetworkUtils.isConnectWifi(HomeActivity.this)
				&& !NetworkUtils.isConnectInternet(HomeActivity.this)) {
			url = "file:///android_asset/NoNetwork.htm";
			dialog = new Dialog(HomeActivity.this);
			dialog.setContentView(R.layout.isnetiswifi);
			dialog.findViewById(R.id.net_wifi).setOnClickListener(isnetclick);
			dialog.findViewById(R.id.net_Retry).setOnClickListener(isnetclick);
			dialog.findViewById(R.id.net_return).setOnClickListener(isnetclick);
			dialog.setTitle("无网络连接");
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.alpha = 0.9f;
			dialog.show();
			
		}
		return url;
	}
	
	private View.OnClickListener isnetclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.net_wifi:
				// SDK levels above 10 open the general settings screen, and older levels open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent( Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(  Settings.ACTION_WIRELESS_SETTINGS));
				}
				break;
			case R.id.net_Retry:
				dialog.hide();
				HomeActivity.this.onCreate(null);
				break;
			case R.id.net_return:
				dialog.hide();
				break;
			default:
				break;
			}
		}
	};

    class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String tag=intent.getStringExtra("tag");
			if(ShowTabActivity.HOME.equals(tag)){
				// Goes back one entry at a time until the WebView has no earlier history left.
				while(getWebView().canGoBack()){
					getWebView().goBack();
				}
			}
		}
    	
    }
    
}
