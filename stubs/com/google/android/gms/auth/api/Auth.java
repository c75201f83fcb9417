package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** Stand-in for Google's Auth entry point: only the sign-in API. */
public class Auth {

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
