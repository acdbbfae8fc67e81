/*
 * Plays the video at the "video_url" extra in a VideoView with standard media controls and hides a
 * progress bar once playback is under way. initialization starts playback only when
 * ConnectionDetector reports a connection; otherwise it shows the alert and the bar stays visible.
 * The back arrow returns through onBackPressed.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.crashlytics.android.Crashlytics;

public class NewsVideoPlayActivity extends Activity {

	VideoView video_view;
	String video_url;
	ConnectionDetector mConnectionDetector;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_video);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Video Player");
		initialization();
	}

	private void initialization() {
		mConnectionDetector = new ConnectionDetector(NewsVideoPlayActivity.this);
		video_url = getIntent().getStringExtra("video_url");
		video_view = (VideoView) findViewById(R.id.video_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		if (mConnectionDetector.isConnectingToInternet()) {
			show_video();

		} else {
			mConnectionDetector.show_alert();
		}
	}

	private void show_video() {
		try {

			MediaController media_Controller = new MediaController(NewsVideoPlayActivity.this);
			video_view.setMediaController(media_Controller);
			// VideoView prepares asynchronously, and start() before preparation only records that
			// playback should begin once ready.
			video_view.setVideoPath(video_url);
			video_view.start();

			// Set after start, but preparation is asynchronous, so the listener is in place before
			// onPrepared is called.
			video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Below API 17, rendering-start info is not reported, so the bar hides when
					// preparation ends. From API 17 on, the info listener below hides it at the
					// first frame.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						progressBar.setVisibility(View.GONE);
					}
				}
			});


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { // Check if rendering started
							progressBar.setVisibility(View.GONE);
						}
						// Returning false marks the event as not handled.
						return false;
					}
				});
			}
		} catch (Exception e) {
			// Setup failures are logged to Crashlytics; the bar then stays visible.
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
