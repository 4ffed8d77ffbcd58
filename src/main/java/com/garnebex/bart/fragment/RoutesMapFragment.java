package com.garnebex.bart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the route map asset named by the "routes.args.asset" argument in a zoomable web view.
 */
public class RoutesMapFragment extends SuperFragment {

	public static final String ARG_ASSET = "routes.args.asset";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl("file:///android_asset/" + getArguments().getString(ARG_ASSET));
		return webView;
	}
}
