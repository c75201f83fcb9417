package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google sign-in, which is not rebuilt: it keeps the account that last signed in on
 * this device and answers from it.
 */
public class GoogleSignIn {

	static GoogleSignInAccount lastSignedInAccount;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastSignedInAccount;
	}

	/** Forgets the signed-in account (tests start signed out). */
	public static void reset() {
		lastSignedInAccount = null;
	}
}
