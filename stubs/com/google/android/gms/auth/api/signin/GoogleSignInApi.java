package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for the sign-in API: reads the account name that the sign-in screen put in its result
 * under EXTRA_ACCOUNT; that account becomes the device's signed-in one.
 */
public class GoogleSignInApi {

	public static final String EXTRA_ACCOUNT = "authAccount";

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
		if (name == null)
			return new GoogleSignInResult(null);
		GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(name);
		return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount);
	}
}
