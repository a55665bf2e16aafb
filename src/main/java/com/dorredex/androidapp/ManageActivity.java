/*
 * Shows the manage web page in a WebActivity screen whose right title button reloads it. While the
 * screen is resumed, it listens for "com.dorredex.refresh" broadcasts. One tagged
 * ShowTabActivity.MANAGE walks the web view back through its whole history. The receiver is
 * registered in onResume and unregistered in onPause, so the two calls must stay paired.
 */
package com.dorredex.androidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.solrelor.ImageUtil.Log;

public class ManageActivity extends WebActivity {

    private RefreshReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getTitleView().setText("管理");
        getTitleRight().setVisibility(View.VISIBLE);
        getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWebView().reload();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.v("ManageActivity", "onResume");
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.dorredex.refresh");
        // A fresh receiver is made on each resume, and onPause unregisters that same instance.
        receiver = new RefreshReceiver();
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this relies on onResume
        // having run first.
        this.unregisterReceiver(receiver);
    }


    @Override
    protected String sourcesUrl() {
        return "http://m.tunehub.example/user/manage";
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");
            if (ShowTabActivity.MANAGE.equals(tag)) {
                // Steps back until no history is left, which leaves the first page loaded in this
                // web view on screen.
                while (getWebView().canGoBack()) {
                    getWebView().goBack();
                }
            } else {
                // Broadcasts with any other tag, or with no tag, are ignored.
                return;
            }
        }
    }

    @Override
    public boolean alwaysShowLeftBtn() {
        return false;
    }

    @Override
    public boolean needGoback() {
        return true;
    }
}
