/*
 * Covers the web-backed screens without any site: Robolectric's WebView shadow records loaded
 * URLs, reloads and history, so tests check which page each screen loads, what its title buttons
 * do, and how a refresh broadcast (action com.dorredex.refresh with a tab tag) returns a screen to
 * its first page. Tab switching, offline handling, the comment cookie and the about page are
 * covered too.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorredex.androidapp.utils.Utils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Test
	public void bottomButtonsSwitchTabsAndRetapRefreshes() {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		// Starting on DOWN makes the first clicks real switches, which send no refresh; clicking
		// the tab already shown sends one refresh broadcast tagged with that tab.
		tab.setCurrentTabByTag(ShowTabActivity.DOWN);
		tab.findViewById(R.id.tab_playlist).performClick();
		assertEquals(ShowTabActivity.PLAYLIST, tab.getTabHost().getCurrentTabTag());
		tab.findViewById(R.id.tab_manage).performClick();
		assertEquals(ShowTabActivity.MANAGE, tab.getTabHost().getCurrentTabTag());
		assertTrue(refreshes().isEmpty());
		tab.findViewById(R.id.tab_manage).performClick();
		assertEquals(1, refreshes().size());
		assertEquals(ShowTabActivity.MANAGE, refreshes().get(0).getStringExtra("tag"));
	}

	@Test
	public void homeLoadsItsPageAndReloads() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		WebView web = home.getWebView();
		assertEquals("http://m.events-portal.example", shadowOf(web).getLastLoadedUrl());
		// The right title button reloads the current page; assertRefreshGoesBack then checks that
		// the screen reacts to a refresh for its own tag.
		home.getTitleRight().performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertRefreshGoesBack(home, ShowTabActivity.HOME);
	}

	@Test
	public void homeWithoutNetworkShowsOfflinePageAndRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network infos are kept so they can be restored; with no active network and
		// no wifi, the screen loads the bundled offline page and shows a dialog.
		NetworkInfo active = cm.getActiveNetworkInfo();
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("file:///android_asset/NoNetwork.htm", shadowOf(home.getWebView()).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The wifi button opens system settings; after the network is restored, retry loads the
		// home page again.
		dialog.findViewById(R.id.net_wifi).performClick();
		assertEquals(android.provider.Settings.ACTION_SETTINGS,
				shadowOf(home).getNextStartedActivity().getAction());
		shadowOf(cm).setActiveNetworkInfo(active);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		dialog.findViewById(R.id.net_Retry).performClick();
		assertEquals("http://m.events-portal.example", shadowOf(home.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void manageLoadsReloadsAndRefreshes() {
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		assertEquals("http://m.tunehub.example/user/manage", shadowOf(manage.getWebView()).getLastLoadedUrl());
		manage.getTitleRight().performClick();
		assertEquals(1, shadowOf(manage.getWebView()).getReloadInvocations());
		assertRefreshGoesBack(manage, ShowTabActivity.MANAGE);
	}

	@Test
	public void searchLoadsReloadsAndRefreshes() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("http://m.musicsite.example/search", shadowOf(search.getWebView()).getLastLoadedUrl());
		search.getTitleRight().performClick();
		assertEquals(1, shadowOf(search.getWebView()).getReloadInvocations());
		assertRefreshGoesBack(search, ShowTabActivity.SEARCH);
	}

	@Test
	public void webPageShowsGivenUrlAndLeftButtonGoesBackThenCloses() {
		HomeActivity from = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// openWithShowWeb starts ShowWebActivity with the address as an extra, so the started
		// intent is used to build the activity.
		Utils.openWithShowWeb(from, "http://m.musicsite.example/user/1");
		Intent intent = shadowOf(from).getNextStartedActivity();
		ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, intent).setup().get();
		assertEquals("http://m.musicsite.example/user/1", shadowOf(web.getWebView()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getTitleLeft().getVisibility());
		// With two history entries the left button goes back one page; once there is nothing left
		// to go back to, the same button finishes the activity.
		shadowOf(web.getWebView()).pushEntryToHistory("http://m.musicsite.example");
		shadowOf(web.getWebView()).pushEntryToHistory("http://m.musicsite.example/user/1");
		web.getTitleLeft().performClick();
		assertEquals("http://m.musicsite.example", web.getWebView().getUrl());
		assertFalse(web.isFinishing());
		web.getTitleLeft().performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void commentPageClosesOnLeftButtonAndKeepsTheSiteCookie() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra(ShowWebActivity.URL, "http://m.tunehub.example/music/Comment.aspx?id=5");
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		assertEquals("http://m.tunehub.example/music/Comment.aspx?id=5",
				shadowOf(comment.getWebView()).getLastLoadedUrl());
		// A cookie is set for the site, then a finished page load and the idle let the activity
		// save it under the cookieid preference.
		CookieManager.getInstance().setCookie("http://m.tunehub.example", "user=42");
		shadowOf(comment.getWebView()).performSuccessfulPageLoadClientCallbacks();
		comment.getWebView().loadUrl("http://m.tunehub.example/music/Comment.aspx?id=5");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("user=42", WebActivity.getPreference(comment, "cookieid"));
		comment.getTitleLeft().performClick();
		assertTrue(comment.isFinishing());
	}

	@Test
	public void aboutFromOptionsMenuShowsBundledPageAndCloses() throws Exception {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		// Menu item 1 starts AboutActivity, built here from the started intent; reading a first
		// byte above zero shows the bundled page exists and is not empty.
		shadowOf(tab).clickMenuItem(1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		WebView web = (WebView) about.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/about.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(about.getAssets().open("about.htm").read() > 0);
		about.findViewById(R.id.title_bar_left).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Fills the history with the first page and one more so that going back is possible; a refresh
	 * for the screen's tag, once the looper delivers it, must clear that history and leave the
	 * first page showing.
	 */
	private static void assertRefreshGoesBack(WebActivity screen, String tag) {
		String first = shadowOf(screen.getWebView()).getLastLoadedUrl();
		shadowOf(screen.getWebView()).pushEntryToHistory(first);
		shadowOf(screen.getWebView()).pushEntryToHistory("http://m.musicsite.example/next");
		assertTrue(screen.getWebView().canGoBack());
		screen.sendBroadcast(new Intent("com.dorredex.refresh").putExtra("tag", tag));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.getWebView().canGoBack());
		assertEquals(first, screen.getWebView().getUrl());
	}

	/**
	 * Collects the refresh broadcasts sent so far and ignores any other broadcasts.
	 */
	private static List<Intent> refreshes() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.dorredex.refresh".equals(i.getAction())).collect(Collectors.toList());
	}
}
