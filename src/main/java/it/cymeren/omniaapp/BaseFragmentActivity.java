/*
 * Base activity that tracks whether the app went to the background. onStop sets isAppWentToBg
 * unless the window still counted as focused, and onResume clears it. A back press followed by
 * focus loss is treated as still focused, so leaving with back is not counted as backgrounding. It
 * also calls RestartManager before super.onCreate and reports activate and deactivate to the
 * Facebook AppEventsLogger in onResume and onPause.
 */
package it.cymeren.omniaapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import it.cymeren.utility.Log;
import it.cymeren.utility.RestartManager;

public class BaseFragmentActivity extends ActionBarActivity {

	private static final String tag = BaseFragmentActivity.class.getName();
	
	private boolean isAppWentToBg = false;
	
	private boolean isWindowFocused = false;
	
	private boolean isBackPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it sees the saved state before any fragment restoration.
		RestartManager.restartApplication(this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		Log.d(tag,"[onStart] isAppWentToBg " + isAppWentToBg);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		applicationDidEnterBackground();
	}
	
	@Override
	public void onBackPressed() {
		isBackPressed = true;
        super.onBackPressed();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        // For example, back pressed and then focus false: isWindowFocused ends true and the flag
        // resets, so the following onStop leaves isAppWentToBg false.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		com.facebook.appevents.AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applicationWillEnterForeground();
		com.facebook.appevents.AppEventsLogger.activateApp(this);
	}
	
	private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
        	isAppWentToBg = false;
        } 
    }
 
    /**
     * Only ever sets the flag; clearing it is left to applicationWillEnterForeground.
     */
    private void applicationDidEnterBackground() {
        if (!isWindowFocused) {
            isAppWentToBg = true;
        } 
    }

	public boolean isAppWentToBg() {
		return isAppWentToBg;
	}

	public void setAppWentToBg(boolean isAppWentToBg) {
		this.isAppWentToBg = isAppWentToBg;
	}

	public boolean isWindowFocused() {
		return isWindowFocused;
	}

	public void setWindowFocused(boolean isWindowFocused) {
		this.isWindowFocused = isWindowFocused;
	}

	public boolean isBackPressed() {
		return isBackPressed;
	}

	public void setBackPressed(boolean isBackPressed) {
		this.isBackPressed = isBackPressed;
	}
    
}
