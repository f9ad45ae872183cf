/*
 * Click listener that closes the given WebViewFragment by calling its closeScreen.
 */
package app.driver.frag;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
	final WebViewFragment fragment;

	NavigationClickListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.closeScreen();
	}
}
