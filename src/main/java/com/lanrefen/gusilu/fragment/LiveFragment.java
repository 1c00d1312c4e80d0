/*
 * Builds a tab that shows one web page: it inflates the layout, hands the web container, loading
 * image and no-network panel to WebViewLoader, and loads the url argument with a plain
 * WebViewClient.
 */
package com.lanrefen.gusilu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.web.WebViewLoader;

/**
 * A web tab: shows the page of its "url" argument.
 */
public class LiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        LinearLayout webLayout = (LinearLayout) view.findViewById(R.id.live_web_root);
        ImageView loadingView = (ImageView) view.findViewById(R.id.live_loading);
        LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.live_no_net);
        WebViewLoader webViewLoader = WebViewLoader.getInstance(getActivity(), webLayout, loadingView, errorLayout);
        // The fragment must be created with arguments holding "url"; without them getArguments is
        // null and this line throws.
        webViewLoader.load(getArguments().getString("url"), new WebViewClient());
        return view;
    }
}
