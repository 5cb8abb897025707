/*
 * Returns a SHA-1 hash of an account name as the account id. At construction it reads the first
 * line of a test file; a non-empty value there is hashed instead of any device account. Otherwise
 * the AccountManager supplies accounts of the email type on an emulator or the Google type
 * elsewhere, and only the first is hashed.
 */
package com.valratro.utils.system.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.valratro.aqa.MyApplication;
import com.valratro.core.util.SimpleSha1;
import com.valratro.utils.system.AccountProvider;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * Provides SHA1 of current google account
 */
@ContextSingleton
public class GoogleAccountProviderImpl implements AccountProvider {
	private static final String GOOGLE_TYPE = "com.google";
	private static final String EMAIL_TYPE = "com.android.email";
	private static final String TEST_EMAIL_FILE = "test.email"; // in the app's own files folder

	@Inject
	Context context;

	private String testEmail;

	public GoogleAccountProviderImpl() {
		// Runs before field injection, so the application instance is used, not the injected
		// context.
		prepareTestEmail();
	}

	@Override
	public String getAccountId() {

		Ln.d("getAccountId() - start");

		Account[] accounts;
		if (TextUtils.isEmpty(testEmail)) {
			AccountManager manager = AccountManager.get(context);
			accounts = manager.getAccountsByType(MyApplication.isEmulator() ? EMAIL_TYPE : GOOGLE_TYPE);
			// No matching account yields an empty id rather than an exception.
			if (accounts.length == 0) return "";
		} else {
			Ln.d("We have test email: " + testEmail);
			accounts = new Account[] {new Account(testEmail, "TEST")};
		}

		try {
			Account account = accounts[0];
			String sha1 = SimpleSha1.Sha1(account.name);
			Ln.d("getAccountId() - stop: %s %s ", account.name, sha1);
			return sha1;
		} catch (Exception e) {
			Ln.e(e);
			throw new RuntimeException(e);
		}

	}

	private void prepareTestEmail() {
		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new FileReader(new File(MyApplication.getInstance().getFilesDir(), TEST_EMAIL_FILE))); // open
			// An empty file gives null here, which counts as empty, so device accounts are used.
			testEmail = bReader.readLine(); // and read first line
			Ln.d("Test email: " + testEmail);
		} catch (FileNotFoundException e) {
			// ignore
		} catch (IOException e) {
			Ln.e(e);
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) { /* ignore */}
			}
		}
	}
}
