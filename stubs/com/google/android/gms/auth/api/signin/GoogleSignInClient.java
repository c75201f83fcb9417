package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the sign-in client: silent sign-in succeeds only with an account already signed in
 * on this device; the sign-in intent carries the account chosen back in its result.
 */
public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount;
		return account != null ? Task.success(account) : Task.<GoogleSignInAccount>failure();
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}
}
