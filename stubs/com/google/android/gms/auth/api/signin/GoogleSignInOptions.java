package com.google.android.gms.auth.api.signin;

/** Stand-in for the sign-in options; only the games sign-in set is used. */
public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
