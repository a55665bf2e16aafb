/*
 * Web screen from ShowWebActivity that turns off go-back handling.
 */
package com.dorredex.androidapp;

public class CommentActivity extends ShowWebActivity {

	@Override
	public boolean needGoback() {
		return false;
	}

}
