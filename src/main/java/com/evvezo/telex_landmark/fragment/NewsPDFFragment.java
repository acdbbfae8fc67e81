/*
 * Obtains and opens a PDF whose URL arrives in the pdf_url argument. The file name is taken from
 * the URL, and an existing local copy is opened at once. Otherwise the system DownloadManager
 * saves the file into the public Downloads directory, provided the storage permission is granted.
 * downloadId links startDownload to the onEvent receiver, which is registered only while resumed
 * and, on success, opens the file named in preferences; showPDF hands the file to an external
 * viewer and pops this fragment off the back stack on every path.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.evvezo.telex_landmark.util.MarshMallowPermission;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;

import java.io.File;
import java.util.List;

public class NewsPDFFragment extends Fragment {
    String pdf_url = "", pdf_file_path = "";
    ProgressDialog dialog;
    ConnectionDetector mConnectionDetector;

    private DownloadManager mgr = null;
    /**
     * -1 means no download is under way here. startDownload sets it to the enqueue id and the
     * receiver resets it, so each completion is handled only once.
     */
    private long downloadId = -1;

    private MarshMallowPermission permission;

    String filename = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news_pdf, container, false);

        permission = new MarshMallowPermission(getActivity());
        // On API 23 and later without the grant, this asks for it; the result callback below then
        // starts the download.
        checkMarshMallowPermission();

        pdf_url = getArguments().getString("pdf_url");
        mConnectionDetector = new ConnectionDetector(getActivity());

        dialog = new ProgressDialog(getActivity());
        // Cancelling the dialog only shows a toast; the enqueued download is not removed.
        dialog.setCancelable(true);
        dialog.setMessage("Downloading PDF...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(getActivity(), "Download cancelled!", Toast.LENGTH_LONG).show();
            }
        });

        Log.e("pdf_url: ", pdf_url);

        filename = Utilities.getFileNameFromFilePath(pdf_url);
        Log.i("pdf_name", filename);

        // if file not exist, download it
        if (!Utilities.isFileExist(filename)) {
            if (mConnectionDetector.isConnectingToInternet()) {
                // Without permission nothing downloads until the grant callback below starts it.
                if (permission.checkPermissionForWriteAndReadExternalStorage()) {
                    startDownload(pdf_url, filename);
                }
            } else {
                mConnectionDetector.show_alert();
            }
        } else {
            // File already exists, show it
            showPDF(Utilities.getFilePathFromFileName(filename));
            dialog.dismiss();
        }

        return rootView;
    }

    private void checkMarshMallowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permission.checkPermissionForWriteAndReadExternalStorage()) {
            permission.requestPermissionForWriteAndReadExternalStorage();
        }
    }

    /**
     * Only the storage request code is handled. A grant starts the download with the URL and name
     * read in onCreateView; a denial shows a toast and nothing opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MarshMallowPermission.WriteAndReadExternalStorage_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(pdf_url, filename);
                } else {
                    Toast.makeText(getActivity(), "Please allow Write External Storage permission to view PDF file.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Enqueues the download with the system DownloadManager, saving to the public Downloads
     * directory under filename. The file name is also recorded in preferences because the receiver
     * reads it from there, not from this fragment.
     */
    private void startDownload(String url, String filename) {
        try {

            mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Utilities.convertURL(url));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            downloadId = mgr.enqueue(request);

            dialog.show();

            new Store_pref(getActivity()).setLastDownloadedFileName(filename);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles DownloadManager broadcasts for the download started here. A successful result opens
     * the file; any other status reports failure and closes the dialog.
     */
    private BroadcastReceiver onEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            String action = intent.getAction();
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A tap on the download's notification, or the end of a download not under way here,
            // changes nothing.
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) || downloadId == -1 || id != downloadId) {
                return;
            }
            // Reset before the status check, so a repeated broadcast for the same id is ignored.
            downloadId = -1;
            if (Utilities.getDownloadStatus(mgr, id) == DownloadManager.STATUS_SUCCESSFUL) {

                Toast.makeText(ctxt,"Download Complete.",Toast.LENGTH_LONG).show();

                try {
                    dialog.dismiss();

                    // The name was written by startDownload. If it is null or empty, the dialog
                    // closes and nothing opens.
                    String pdf_file_name = new Store_pref(getActivity()).getLastDownloadedFileName();
                    if (pdf_file_name != null && !pdf_file_name.isEmpty()) {
                        showPDF(Utilities.getFilePathFromFileName(pdf_file_name));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ctxt, "Download failed.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is active only between onResume and onPause, so a download that ended
        // while paused is taken up here.
        getActivity().registerReceiver(onEvent, intentFilter);
        Utilities.takeUpEndedDownload(getActivity(), onEvent, mgr, downloadId);
    }

    @Override
    public void onPause() {
        try {
            // Unregistering throws when the receiver is not registered, and the catch absorbs
            // that.
            getActivity().unregisterReceiver(onEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Opens the file in an external PDF viewer, then pops this fragment whether or not a viewer
     * was found.
     */
    private void showPDF(File PdfFile) {
        try {
            String path = Utilities.convertToSpace(PdfFile.getAbsolutePath());
            File file = new File(path);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri pdfUri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".provider", file);
                intent.setDataAndType(pdfUri, "application/pdf");
                grantAllUriPermissions(getActivity(), intent, pdfUri);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            }

            // setFlags replaces the flags set above and leaves only NO_HISTORY. On N and later,
            // the viewer's access therefore comes from the grants made in grantAllUriPermissions.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

            getFragmentManager().popBackStack();

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No PDF viewer available in your phone!", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something Wrong. Please Try Again!", Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Grants read and write on the Uri to each app found by querying with the intent's data and
     * type. If nothing matches, no grant is made.
     */
    private void grantAllUriPermissions(Context context, Intent intent, Uri uri){
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
