/*
 * Shows one image from the "photo_url" extra full screen and lets the user save it to the public
 * Pictures folder. initialization loads the image with Picasso only when ConnectionDetector
 * reports a connection, and shows its alert otherwise. Picasso first fills a plain ImageView. On
 * success the bitmap is moved into the zoomable TouchImageView, which then takes the other view's
 * place on screen. The download menu item reads the TouchImageView's drawing cache, writes it
 * through saveToSdCard and createImageFile, and hands the file to the media scanner so that
 * gallery apps list it.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.evvezo.telex_landmark.util.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class FullScreenPhotoViewerActivity extends Activity {
	String photo_url;
	ProgressBar progressBar1;
	ImageView imag_phpto;
	ConnectionDetector mConnectionDetector;
	TouchImageView imag_news_phpto;

	/**
	 * Wraps the path in a file: URI and broadcasts it for a media scan. The caller passes only
	 * paths of files that were just written.
	 */
	public static void addPicToGallery(Context context, String photoPath) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(photoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_photo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Fullscreen view");

		// initialization loads the image when there is a connection.
		initialization();
	}

	private void initialization() {
		mConnectionDetector = new ConnectionDetector(FullScreenPhotoViewerActivity.this);
		// Read before bindview, which passes it to Picasso.
		photo_url = getIntent().getStringExtra("photo_url");

		imag_news_phpto = (TouchImageView) findViewById(R.id.imag_news_phpto);
		imag_phpto = (ImageView) findViewById(R.id.imag_phpto);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (mConnectionDetector.isConnectingToInternet()) {
			bindview();

		} else {
			mConnectionDetector.show_alert();
		}
	}

	private void bindview() {
		Log.e("photo_url", "" + photo_url);
		// The loading drawable shows until the request ends, and the error drawable replaces it on
		// failure. The callback then swaps views or reports the failure.
		Picasso.with(this).load(photo_url).placeholder(R.drawable.loading).error(R.drawable.noimageavailable).into(imag_phpto, new Callback() {
			@Override
			public void onSuccess() {
				progressBar1.setVisibility(View.GONE);
				// Picasso sets a BitmapDrawable on success, so the cast holds here. The bitmap is
				// shared with the TouchImageView rather than loaded twice.
				Bitmap mBitmap = ((BitmapDrawable) imag_phpto.getDrawable()).getBitmap();
				imag_phpto.setVisibility(View.GONE);
				imag_news_phpto.setVisibility(View.VISIBLE);
				imag_news_phpto.setImageBitmap(mBitmap);
			}

			@Override
			public void onError() {
				// On failure the error drawable stays in imag_phpto, and the TouchImageView is not
				// filled.
				progressBar1.setVisibility(View.GONE);
				Toast.makeText(FullScreenPhotoViewerActivity.this, "Image Loading Failed!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_download, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		int id = item.getItemId();

		if (id == R.id.action_download) {

			// The cache holds what the TouchImageView draws. If it yields null, compress throws
			// inside saveToSdCard, which catches it and returns "", so the failure toast shows.
			imag_news_phpto.setDrawingCacheEnabled(true);
			Bitmap bitmap = imag_news_phpto.getDrawingCache();
			try {
				String path = saveToSdCard(bitmap);
				// saveToSdCard returns "" on any failure, so an empty path means nothing was saved.
				if (path.length() > 0) {
					addPicToGallery(FullScreenPhotoViewerActivity.this, path);
					Toast.makeText(FullScreenPhotoViewerActivity.this, "Download Success", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FullScreenPhotoViewerActivity.this, "Download Failed!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 and returns the absolute path, or "" when anything
	 * throws; then the stream is closed and the file deleted.
	 */
	public String saveToSdCard(Bitmap bitmap) {
		File file = null;
		try {
			file = createImageFile();
			try (FileOutputStream fOut = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			}

			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			return "";
		}
	}

	/**
	 * The name starts with the current time as yyyyMMdd_HHmmss. createTempFile adds digits that
	 * keep names unique within the same second and appends ".jpeg". The folder is
	 * Pictures/<app_name>/. If mkdirs fails, createTempFile throws IOException, which saveToSdCard
	 * catches.
	 */
	public File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
		String folderName = getResources().getString(R.string.app_name);
		File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + folderName + "/");
		if (!albumF.exists()) {
			albumF.mkdirs();
		}
		return File.createTempFile(timeStamp, ".jpeg", albumF);
	}
}
