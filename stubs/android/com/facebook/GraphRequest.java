// Stand-in for Facebook's GraphRequest: newMeRequest(...), setParameters(Bundle), executeAsync() as LoginFragmentActivity
// calls them. The "me" request answers, on the main thread, with the signed-in account that login.LoginManager holds
// ({"id":..,"name":..,"email":..}), or with an {"error":..} object when the token is not the signed-in one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object;
				try {
					JSONObject account = LoginManager.getAccount();
					if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()
							&& account != null && account.getString("id").equals(accessToken.getUserId())) {
						object = new JSONObject(account.toString());
					} else {
						object = new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token."));
					}
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				callback.onCompleted(object, new GraphResponse(object));
			}
		});
	}
}
