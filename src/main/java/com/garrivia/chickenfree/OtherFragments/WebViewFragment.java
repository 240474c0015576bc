/*
 * Fragment that loads the "url" argument into a JavaScript-enabled WebView and optionally sets the
 * activity title. The cookingmode flag is read in onViewCreated and then drives onResume and
 * onPause. These add and clear the keep-screen-on window flag, so it applies only while this
 * fragment is in the foreground.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import tasty.egg.recipes.offline.R;

/**
 * Shows the page in the "url" argument (cooking mode, report, converter, terms, privacy, deeplinks).
 * "title" is the screen's title; "cookingmode" true keeps the screen on while this screen shows.
 */
public class WebViewFragment extends Fragment {
    boolean cookingMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Missing arguments are treated as an empty bundle, so every key falls back to its
        // default: no title change, no page load and cooking mode off.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        cookingMode = args.getBoolean("cookingmode", false);
        if (args.getString("title") != null) {
            requireActivity().setTitle(args.getString("title"));
        }
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (args.getString("url") != null) {
            webView.loadUrl(args.getString("url"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // cookingMode is set in onViewCreated, which runs before the first onResume.
        if (cookingMode) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag on pause stops it from staying on the activity's window after the user
        // leaves this screen.
        if (cookingMode) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
