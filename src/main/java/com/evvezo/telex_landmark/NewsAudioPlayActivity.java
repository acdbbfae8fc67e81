/*
 * Plays one audio file named by the "audio_url" extra, first downloading it through
 * DownloadManager when no local copy exists. onCreate requests storage permission. initialization
 * then builds the progress dialog and reads the URL, and bindview wires the views, derives the
 * local path and either starts playback or queues a download. onEvent, registered in onResume,
 * calls PlayerInit once the queued download succeeds. PlayerInit prepares mp1, and music_play
 * starts it. mUpdateTimeTask on mHandler refreshes the times and the seek bar, and the seek bar
 * listener stops and restarts it around a drag. isPlay picks play or pause on a tap, and
 * downloadId is -1 whenever no download is awaited.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.evvezo.telex_landmark.util.Constant;
import com.evvezo.telex_landmark.util.MarshMallowPermission;
import com.evvezo.telex_landmark.util.Utilities;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

public class NewsAudioPlayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    SeekBar seek_bar;
    /**
     * Set to true by a successful start in music_play, and set to false by music_pause and
     * onPause. onClick reads it to choose between play and pause.
     */
    boolean isPlay = false;
    TextView txt_current_time, txt_total_time;
    /**
     * Created while the activity is built on the main thread, so mUpdateTimeTask runs there and
     * may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Local path of the audio, built in bindview from the storage directory and the URL's file
     * name.
     */
    String audio_file_path;
    MediaPlayer mp1;
    String audio_url;
    ConnectionDetector mConnectionDetector;
    ProgressDialog dialog;
    private DownloadManager mgr;
    /**
     * Holds the id returned by enqueue. onEvent compares incoming ids against it and resets it to
     * -1 once its download ends.
     */
    private long downloadId = -1;
    ImageView image_play;
    private MarshMallowPermission permission;
    private Utilities utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_audio);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Audio News");

        permission = new MarshMallowPermission(NewsAudioPlayActivity.this);
        // The permission request is asynchronous. On a first run bindview may execute before the
        // answer, so the download starts there only if permission is already held, else on the
        // grant.
        checkMarshMallowPermission();


        initialization();
        bindview();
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

    private void initialization() {
        try {


            mConnectionDetector = new ConnectionDetector(NewsAudioPlayActivity.this);
            utils = new Utilities();


            dialog = new ProgressDialog(NewsAudioPlayActivity.this);
            // Back or a touch outside closes the dialog, and the listener only shows a toast. The
            // queued download is not removed here, so onEvent still handles its end.
            dialog.setCancelable(true);
            dialog.setMessage("Downloading Audio");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(NewsAudioPlayActivity.this, "Download Stopped ", Toast.LENGTH_LONG).show();
                }
            });

            // If the extras are missing, the exception is logged to Crashlytics and audio_url
            // stays null.
            audio_url = getIntent().getExtras().getString("audio_url");
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void bindview() {

        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        txt_current_time = (TextView) findViewById(R.id.txt_current_time);
        txt_total_time = (TextView) findViewById(R.id.txt_total_time);
        seek_bar.setOnSeekBarChangeListener(this);
        seek_bar.setProgress(0);
        // Max 100 makes progress a share of the track; a value of 25 puts the thumb a quarter of
        // the way along.
        seek_bar.setMax(100);
        image_play = (ImageView) findViewById(R.id.image_play);


        mp1 = new MediaPlayer();
        // After the track ends, onCompletion calls music_play, and start() on a completed player
        // plays from the beginning, so the track repeats.
        mp1.setOnCompletionListener(this);

        Log.e("url", audio_url);


        String audio_name = Utilities.getFileNameFromFilePath(audio_url);
        Log.i("audio_name", audio_name);
        File file = new File(Constant.FILE_STORAGE_DIRECTORY_PATH);
        Log.i("internal file path", file.getAbsolutePath());
        if (!file.exists()) { // if file not exit on directory it will create one
            file.mkdirs();
        }
        // For an audio_name of "a.mp3" this is the directory's absolute path, then File.separator,
        // then "a.mp3".
        audio_file_path = file.getAbsolutePath() + File.separator + audio_name;
        Log.e("audio_file_path", audio_file_path);

        // Only the file name is passed, so Utilities decides where to look.
        boolean file_exist = Utilities.isFileExist(audio_name);
        if (!file_exist) {
            if (mConnectionDetector.isConnectingToInternet()) {
                // The play button stays hidden until this download ends.
                image_play.setVisibility(View.INVISIBLE);
                if (permission.checkPermissionForWriteAndReadExternalStorage()) {
                    startDownload(audio_url, audio_name);
                }
            } else {
                // Nothing to play: the screen closes with the alert.
                mConnectionDetector.show_alert().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        } else {
            // The dialog was never shown on this path; dismiss just keeps its state consistent.
            dialog.dismiss();
            image_play.setVisibility(View.VISIBLE);
            PlayerInit();
        }
        // Set in every branch, so a button made visible later by onEvent already responds.
        image_play.setOnClickListener(this);

    }

    /**
     * reset returns mp1 to the idle state, so setDataSource is legal even if the player was used
     * before. prepare runs synchronously on the main thread. Any failure is printed and leaves the
     * player unprepared.
     */
    private void PlayerInit() {
        Log.i("song path", audio_file_path + " PlayerInit");
        String audio_path = Utilities.convertToSpace(audio_file_path);
        Log.e("space audio_file_path", audio_path);
        try {

            mp1.reset();
            mp1.setDataSource(audio_path);
            mp1.prepare();

            music_play();
            updateProgressBar();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used both for the first start and to resume after a pause. If start throws, isPlay stays
     * unchanged even though the icon switches to pause. A missing file only shows a toast.
     */
    private void music_play() {
        Log.i("song path", audio_file_path + " music_play");
        String audio_path = Utilities.convertToSpace(audio_file_path);
        File audioFile = new File(audio_path);

        if (audioFile.exists()) {
            try {

                mp1.start();

                image_play.setImageResource(R.drawable.pause);
                isPlay = true;
                updateProgressBar();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                image_play.setImageResource(R.drawable.pause);
            } catch (Exception e) {
                e.printStackTrace();

                Log.i("song path error", audio_file_path);
                image_play.setImageResource(R.drawable.pause);
            }
        } else {
            Toast.makeText(NewsAudioPlayActivity.this, "File is corrupted!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses, so music_play can resume from the same position with start() alone.
     */
    private void music_pause() {
        try {

            // A null player has nothing to pause, so only the icon and flag are reset.
            if (mp1 != null) {
                if (mp1.isPlaying()) {
                    mp1.pause();
                    image_play.setImageResource(R.drawable.play);
                    isPlay = false;

                }
            } else {
                image_play.setImageResource(R.drawable.play);
                isPlay = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            image_play.setImageResource(R.drawable.play);
        } catch (Exception e) {
            e.printStackTrace();
            image_play.setImageResource(R.drawable.play);
        }
    }

    /**
     * Refreshes the times and the seek bar every 100 ms. It reposts itself only after a successful
     * pass, so the first exception ends the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mp1 != null) {

                try {
                    // Both values are in milliseconds and are formatted by Utilities for the two
                    // labels.
                    long totalDuration = mp1.getDuration();
                    long currentDuration = mp1.getCurrentPosition();
                    txt_total_time.setText(utils.milliSecondsToTimer(totalDuration));
                    txt_current_time.setText(utils.milliSecondsToTimer(currentDuration));

                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    seek_bar.setProgress(progress);

                    // Reposting only after the updates succeed keeps one loop alive while the
                    // player answers.
                    mHandler.postDelayed(this, 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * reset is legal in every state, a player never prepared too, so release always runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mp1 != null) {
                // Both calls run inside one try, so a throw from reset also skips release.
                mp1.reset();
                mp1.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == image_play) {
            if (isPlay) {
                music_pause();
            } else {
                music_play();
            }
        }
    }

    /**
     * Queues the file into the public Downloads folder under audio_name and stores the id for
     * onEvent. If anything throws, the dialog is not shown, downloadId stays -1 and the play
     * button stays invisible.
     */
    private void startDownload(String audio_url, String audio_name) {
        try {
            mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // The URL passes through Utilities.convertURL before parsing.
            Uri Download_Uri = Uri.parse(Utilities.convertURL(audio_url));
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, audio_name);

            downloadId = mgr.enqueue(request);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onResume() {
        super.onResume();


        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Adding the completion action again has no extra effect. onEvent ignores notification
        // clicks.
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Registered here and unregistered in onPause, so events reach the receiver only while the
        // screen is in the foreground.
        registerReceiver(onEvent, filter);
        // A download that ended while the screen was away is taken up now.
        Utilities.takeUpEndedDownload(this, onEvent, mgr, downloadId);
    }

    private BroadcastReceiver onEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // A tap on the download's notification, or the end of a download not under way here,
            // changes nothing.
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) || downloadId == -1 || id != downloadId) {
                return;
            }
            // Reset before acting, so a second delivery of the same id, from the broadcast and
            // from takeUpEndedDownload, fails the check above and is ignored.
            downloadId = -1;
            // The completion broadcast also fires for failed downloads, so the status is read from
            // the manager.
            if (Utilities.getDownloadStatus(mgr, id) == DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, "Download Complete.", Toast.LENGTH_LONG).show();
                try {
                    dialog.dismiss();
                    image_play.setVisibility(View.VISIBLE);

                    Log.e("audio_file_path", audio_file_path);
                    PlayerInit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(context, "Download failed.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                // GONE rather than INVISIBLE, so a later permission grant does not start the
                // download again.
                image_play.setVisibility(View.GONE);

            }
        }

    };

    @Override
    public void onPause() {
        // mp1 is created in bindview during onCreate, so it exists here. Any exception, for
        // example from unregistering, is printed and super.onPause still runs.
        try {

            unregisterReceiver(onEvent);

            // A playing player is paused, and play resumes it; onDestroy releases it.
            if (mp1.isPlaying()) {
                Log.i("play ", "play dtop messaege ");
                // Stops the refresh loop while paused. music_play posts it again.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mp1.pause();
                image_play.setImageResource(R.drawable.play);
                isPlay = false;

            } else {
                Log.i("Download ", "Dowanlaod stop messaege ");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();
    }


    /**
     * Stopping the refresh loop during a drag keeps it from moving the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        String audio_path = Utilities.convertToSpace(audio_file_path);
        File audioFile = new File(audio_path);

        if (audioFile.exists()) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } else {
            Toast.makeText(NewsAudioPlayActivity.this, "File is corrupted!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        try {
            String audio_path = Utilities.convertToSpace(audio_file_path);
            File audioFile = new File(audio_path);

            if (audioFile.exists()) {
                if (mp1 != null) {
                    // Removed again in case the loop was restarted during the drag;
                    // updateProgressBar posts it again after the seek.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    int totalDuration = mp1.getDuration();
                    int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                    // forward or backward to certain seconds
                    mp1.seekTo(currentPosition);
                    updateProgressBar();
                }
            } else {
                Toast.makeText(NewsAudioPlayActivity.this, "File is corrupted!", Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException ne) {
            Toast.makeText(NewsAudioPlayActivity.this, "File is corrupted!", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Left empty: the position is applied only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    public void updateProgressBar() {
        // The first refresh runs after 100 ms. Later refreshes are scheduled by the task itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        music_play();
    }

    /**
     * Below API 23, storage permissions are granted at install, so only newer systems ask here.
     */
    private void checkMarshMallowPermission() {
        // MarshMallow Permission implementation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permission.checkPermissionForWriteAndReadExternalStorage()) {
                permission.requestPermissionForWriteAndReadExternalStorage();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only the storage request is handled. A grant starts the download that bindview left
            // waiting, with the play button hidden.
            case MarshMallowPermission.WriteAndReadExternalStorage_PERMISSION_REQUEST_CODE: {

                // grantResults is empty when the request is interrupted. Only the first result is
                // checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // INVISIBLE is set only by bindview's download branch, so it marks a download
                    // still waiting for permission. VISIBLE (file present) and GONE (failed
                    // download) skip this.
                    if (image_play.getVisibility() == View.INVISIBLE) {
                        startDownload(audio_url, Utilities.getFileNameFromFilePath(audio_url));
                    }
                } else {
                    Toast.makeText(NewsAudioPlayActivity.this, "You can not able to Play Audio file.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
