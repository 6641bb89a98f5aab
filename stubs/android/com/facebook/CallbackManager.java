// Stand-in for Facebook's CallbackManager: Factory.create() and onActivityResult(...) as LoginFragmentActivity calls them.
// The stand-in sign-in never opens a Facebook screen, so no activity result is Facebook's: the outcome is delivered
// by login.LoginManager itself, on the main thread.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false, unlike Facebook's, which returns true for results it handles.
					return false;
				}
			};
		}
	}
}
