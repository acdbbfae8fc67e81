/*
 * Shows one portal page in a WebView that is the whole layout. The address and title both come
 * from the arguments that SideMenuActivity.displayMenuItem sets, so both keys must be present
 * before the fragment is shown.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.util.Constant;

/**
 * One of the community's web portals: loads the address passed as Constant.BUNDLE_LINKURL, and
 * keeps the pages it leads to in this screen, under the title passed as Constant.BUNDLE_TITLE.
 */
public class WebPortalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.web_portal, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(Constant.BUNDLE_LINKURL));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back whenever this screen returns to the front.
        getActivity().setTitle(getArguments().getString(Constant.BUNDLE_TITLE));
    }
}
