// Stand-in for Facebook's FacebookCallback: how a sign-in ends (LoginFragmentActivity implements it).
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
