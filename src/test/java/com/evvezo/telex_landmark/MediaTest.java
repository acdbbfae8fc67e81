/*
 * Drives the app's photo, audio, video and PDF screens, with Backend serving the files and the
 * test itself acting as DownloadManager. setUp starts Backend, grants storage access and points
 * the app's download folder at this test's external storage, so a file fetched in one test never
 * satisfies another. The download flows need a fixed order: the screen enqueues a request, then
 * completeDownload or endDownload writes the file and broadcasts ACTION_DOWNLOAD_COMPLETE with
 * that request's id, and only then may the screen play or open it. scale and pinch read and drive
 * a TouchImageView's image matrix with synthetic two-finger touches.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvezo.telex_landmark.fragment.NewsPDFFragment;
import com.evvezo.telex_landmark.util.Constant;
import com.evvezo.telex_landmark.util.TouchImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Base address of the served media. Names stay escaped with %20 in addresses, while the files
     * the app saves are expected under the plain name with a real space.
     */
    private static final String FILES = "http://news-portal.example/files/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Granted up front so the screens download without asking; the permission test revokes
        // both again before it builds its activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a device, the public folders lie in external storage. Each test has its own
        // storage, as each start of the app computes the path anew.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The trailing separator matters, because callers append a bare file name to this path, as
        // the audio test does with "morning prayer.wav".
        Constant.FILE_STORAGE_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
    }

    /** Plays DownloadManager: fetches the last request's file to its destination and announces it. */
    private void completeDownload(int expectedRequests) throws Exception {
        // Also asserts that exactly this many requests exist, so a duplicate download fails the
        // test here.
        ShadowDownloadManager.ShadowRequest shadow = lastDownload(expectedRequests);
        File destination = new File(shadow.getDestination().getPath());
        // Files.copy fails when the parent folder is missing, so the folder is created first.
        destination.getParentFile().mkdirs();
        // The real bytes are fetched from the request's address, so the screen finds a complete
        // file at its destination; REPLACE_EXISTING overwrites a file left at that path.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        endDownload(shadow, DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * With expectedRequests 1 the count must be 1 and the shadow of request index 0 comes back;
     * any other count fails before a request is read.
     */
    private ShadowDownloadManager.ShadowRequest lastDownload(int expectedRequests) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(expectedRequests, downloads.getRequestCount());
        return Shadow.extract(downloads.getRequest(expectedRequests - 1));
    }

    /**
     * The status is set before the broadcast, so a receiver that queries the request with the id
     * in EXTRA_DOWNLOAD_ID already sees the final status.
     */
    private void endDownload(ShadowDownloadManager.ShadowRequest shadow, int status) {
        shadow.setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadow.getId()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoShowsZoomsAndIsSavedUnderPictures() throws Exception {
        Intent intent = new Intent(app, FullScreenPhotoViewerActivity.class).putExtra("photo_url", FILES + "harbour%20photo.png");
        FullScreenPhotoViewerActivity photo = Robolectric.buildActivity(FullScreenPhotoViewerActivity.class, intent).setup().get();
        TouchImageView view = photo.findViewById(R.id.imag_news_phpto);
        // The photo loads asynchronously, and the view becomes visible only once it has it; the
        // width check that follows shows the drawable is the decoded photo.
        Backend.waitFor("the photo", () -> view.getVisibility() == View.VISIBLE);
        assertEquals(320, view.getDrawable().getIntrinsicWidth());

        // The spread is threefold, 100 to 300 px, yet only a 1.5-fold growth over the fitted scale
        // is required, so a zoom that is capped or damped still passes.
        float fitted = scale(view);
        pinch(view, 100, 300);
        assertTrue(scale(view) > fitted * 1.5);

        // No wait follows the click: the saved file is expected in Pictures/Telex Landmark as soon
        // as the menu action returns, and exactly one of it.
        shadowOf(photo).clickMenuItem(R.id.action_download);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Telex Landmark").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file must be a JPEG encoding
        // whatever the format at the .png address.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /**
     * Returns the horizontal scale from the 3x3 image matrix, 1.0 meaning unscaled pixels; the
     * cast means only ImageViews may be passed.
     */
    private static float scale(View view) {
        float[] values = new float[9];
        ((android.widget.ImageView) view).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers, 100 px apart at first, spread to the given distance apart. */
    private static void pinch(View view, int from, int to) {
        // Every event shares this down time, so the view treats them as one gesture.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Both fingers stay on the line y = 240, symmetric about x = 240, so the pinch's focus
        // point never moves while the distance changes.
        int center = 240;
        for (int step = 0; step <= 10; step++) {
            // Half the current finger distance, interpolated over ten steps. For 100 to 300 at
            // step 5: (100 + 200 * 5 / 10) / 2 = 100, which puts the fingers at x 140 and 340.
            float half = (from + (to - from) * step / 10f) / 2;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = center - half;
            at[1].x = center + half;
            at[0].y = at[1].y = center;
            // Step 0 is a second finger going down, with pointer index 1 shifted into the action
            // bits. It is preceded by ACTION_DOWN with a pointer count of 1, so only the first
            // finger is in that event. Later steps are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // Moves are 20 ms apart, so the ten steps span 200 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void audioDownloadsOncePlaysPausesAndSeeks() throws Exception {
        // Where the app is expected to store the download: the storage folder plus the decoded
        // name.
        String path = Constant.FILE_STORAGE_DIRECTORY_PATH + "morning prayer.wav";
        // Lets ShadowMediaPlayer play this local path, with a duration of 90000 ms and no
        // preparation delay. 90 s is why the total time must read "1:30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Intent intent = new Intent(app, NewsAudioPlayActivity.class).putExtra("audio_url", FILES + "morning%20prayer.wav");
        ActivityController<NewsAudioPlayActivity> screen = Robolectric.buildActivity(NewsAudioPlayActivity.class, intent).setup();
        NewsAudioPlayActivity audio = screen.get();
        // As on a device, a call that the player's state forbids is an error.
        shadowOf(audio.mp1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Play stays hidden until the file has been downloaded.
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.image_play).getVisibility());

        // Playback is expected to start by itself once the one download completes, with no tap on
        // play.
        completeDownload(1);
        Backend.waitFor("playback", () -> audio.mp1.isPlaying());
        assertTrue(new File(path).length() > 0);
        Backend.waitFor("the times", () -> "1:30".equals(text(audio, R.id.txt_total_time)));

        audio.findViewById(R.id.image_play).performClick();
        assertFalse(audio.mp1.isPlaying());
        SeekBar seek = audio.findViewById(R.id.seek_bar);
        // onStopTrackingTouch is called by hand because setProgress does not end a touch. Both
        // seeks fit a bar that counts percent of the duration: 50 gives 45 s of 90 (0:45), and 20
        // gives 18 s (0:18).
        seek.setProgress(50);
        audio.onStopTrackingTouch(seek);
        Backend.waitFor("the seek", () -> "0:45".equals(text(audio, R.id.txt_current_time)));
        audio.findViewById(R.id.image_play).performClick();
        assertTrue(audio.mp1.isPlaying());

        // Away and back: the player is paused, and both the seek bar and play still work.
        screen.pause().resume();
        assertFalse(audio.mp1.isPlaying());
        seek.setProgress(20);
        audio.onStopTrackingTouch(seek);
        Backend.waitFor("the seek after a pause", () -> "0:18".equals(text(audio, R.id.txt_current_time)));
        audio.findViewById(R.id.image_play).performClick();
        assertTrue(audio.mp1.isPlaying());

        // A second screen for the same address must play at once from the stored file; the request
        // count staying 1 shows that nothing was downloaded again.
        NewsAudioPlayActivity again = Robolectric.buildActivity(NewsAudioPlayActivity.class, intent).setup().get();
        assertTrue(again.mp1.isPlaying());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names any other view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void videoStreamsFromItsAddress() {
        Intent intent = new Intent(app, NewsVideoPlayActivity.class).putExtra("video_url", FILES + "festival.mp4");
        NewsVideoPlayActivity video = Robolectric.buildActivity(NewsVideoPlayActivity.class, intent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
        // The video is not downloaded: the view gets the remote address itself and must have been
        // started.
        assertEquals(FILES + "festival.mp4", view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    @Test
    public void pdfDownloadsOnceAndOpensInAViewerThroughTheProvider() throws Exception {
        // NewsPDFFragment is a fragment, so it is hosted in the home activity's frame container.
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        openPdf(home);
        completeDownload(1);
        // The viewer is started only after the download-complete broadcast, so this waits for it
        // to appear.
        Backend.waitFor("the viewer", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        // The file reaches the viewer as a content URI under the provider's authority and its
        // downloads path, with the name still escaped.
        assertEquals("content://com.evvezo.telex_landmark.provider/downloads/annual%20report.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        // Reading through the content resolver shows that the provider serves the downloaded file;
        // "%PDF" is the PDF header.
        try (InputStream in = app.getContentResolver().openInputStream(viewer.getData())) {
            assertTrue(new String(in.readAllBytes()).startsWith("%PDF"));
        }

        // The second open finds the file already on disk: the same URI goes to the viewer, and no
        // second request is enqueued.
        openPdf(home);
        Backend.waitFor("the viewer again", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(viewer.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aPdfDownloadStartsOnceStorageIsGrantedAndAFailedOneOpensNothing() throws Exception {
        // Denied before the activity is built, so the fragment has to ask first and must not
        // enqueue anything yet.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        openPdf(home);
        // Kept, so that exactly the permissions that were asked for get granted.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Clears every started activity recorded so far, so the final assertNull sees only what
        // follows the failed download.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        shadowOf(app).grantPermissions(asked);
        // The grant is fed back to the activity by hand, because nothing answers the request here;
        // the download must then be enqueued exactly once.
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The download fails with no file written, and the broadcast still carries the request's
        // id.
        endDownload(lastDownload(1), DownloadManager.STATUS_FAILED);
        // Runs the queued main-thread work, including the toast and anything the failure could
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Adds the fragment with its PDF address, then runs the transaction at once, so its download
     * or permission request is already made when this returns.
     */
    private static void openPdf(SideMenuActivity home) {
        Bundle args = new Bundle();
        args.putString("pdf_url", FILES + "annual%20report.pdf");
        NewsPDFFragment pdf = new NewsPDFFragment();
        pdf.setArguments(args);
        home.getFragmentManager().beginTransaction().add(R.id.frame_container, pdf).addToBackStack(null).commit();
        home.getFragmentManager().executePendingTransactions();
    }
}
