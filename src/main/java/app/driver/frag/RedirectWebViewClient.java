/*
 * WebView client that passes every navigation to the fragment's handleRedirect and returns true,
 * so the WebView itself does not load it.
 */
package app.driver.frag;

import android.webkit.WebView;

class RedirectWebViewClient extends WebViewFragment.PageWebViewClient {

	final WebViewFragment fragment;

	RedirectWebViewClient(WebViewFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		fragment.handleRedirect(view, url);
		return true;
	}
}
