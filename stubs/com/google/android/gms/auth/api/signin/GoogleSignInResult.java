package com.google.android.gms.auth.api.signin;

/** Stand-in for the result of a sign-in: the account, or none when it failed. */
public class GoogleSignInResult {

	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
