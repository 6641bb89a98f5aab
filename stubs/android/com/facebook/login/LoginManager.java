// Stand-in for Facebook's LoginManager (sign-in with Facebook needs Facebook's servers, not reachable here):
// getInstance(), logInWithReadPermissions(...), registerCallback(...), logOut() as LoginFragmentActivity and
// LogoutAsyncTask call them. It signs nobody in by itself: a sign-in ends in onCancel (on the main thread, where the
// real flow returns through onActivityResult) unless a test has first set the Facebook account with setAccount(...),
// which then becomes the signed-in account handed back through onSuccess (and GraphRequest's "me" request).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private static JSONObject account;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/** Sets the Facebook account the next sign-ins end with (test use). */
	public static synchronized void setAccount(String id, String name, String email) {
		try {
			account = new JSONObject().put("id", id).put("name", name).put("email", email);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The account set with setAccount, null if none. */
	public static synchronized JSONObject getAccount() {
		return account;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) return;
				JSONObject signedIn = getAccount();
				if (signedIn == null) {
					callback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(signedIn.optString("id"));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
