/*
 * Plays the video at the URL given in the "url" intent extra inside a VideoView, with a
 * MediaController anchored to it for playback controls. Playback starts as soon as the activity is
 * created.
 */
package it.cymeren.omniaapp;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import it.cymeren.utility.Log;

/**
 * Riproduce il video dell'URL passato nell'extra "url".
 */
public class VideoViewActivity extends BaseFragmentActivity {

	private static final String tag = VideoViewActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);

		String url = getIntent().getStringExtra("url");
		Log.d(tag, "[onCreate] Avvio video: " + url);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
	}
}
