/*
 * Shows a web page whose address and display options come from the fragment arguments, then
 * returns to account details for the account, currency and tab it was opened from. The view is set
 * up in onCreateView after loadArguments, and the page loads in onResume. Back first walks the
 * WebView history; when there is none, or the WebView could not be built, it calls navigateBack3.
 * A failed WebView build leaves webViewAvailable false and shows the empty layout.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import app.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;

public class WebRulesFragment2 extends BaseFragment {

	private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;
    private String url = null;

    /**
     * account, currency and tabNum are only carried through so navigateBack3 can reopen the same
     * account details tab.
     */
    private DrvCurrency currency;
    private DrvAccount account;
    private int tabNum;

    WebView webView;
    
    private ProgressBar progressBar;
    
    /**
     * Cleared in the catch block along with nulling webView; onResume and navigateBack check it
     * before using webView.
     */
    private boolean webViewAvailable = true;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Replaced by the empty layout if construction fails, so this method never returns null.
		 View view = null;
		try{
			view = inflater.inflate(R.layout.f_web_rules, container, false);
			FrameLayout sideMenuButton = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);
			actionBarFrame = (FrameLayout) view.findViewById(R.id.actionBarFrame);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			// The action-bar button skips the web history and always returns to account details.
			sideMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View view) {
                    navigateBack3();
                }
            });
			// Must run before showActionBar is read below, or the action bar would always follow
			// the field's initial value.
			loadArguments();
			webView = (WebView) view.findViewById(R.id.webView);
			
			webView.setBackgroundColor(getEstActivity().getResources().getColor(R.color.color_transparent));
			WebSettings settings = webView.getSettings();
			// Clearing the cache here and using LOAD_NO_CACHE below makes each load fetch the page
			// fresh.
			webView.clearCache(true);
			webView.setWebViewClient(new WebRulesClient());
			
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setDomStorageEnabled(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			if (showActionBar) actionBarFrame.setVisibility(View.VISIBLE);
			else actionBarFrame.setVisibility(View.GONE);
			
			// Hidden by whichever comes first: progress 100 in the chrome client (GONE) or
			// onPageFinished (INVISIBLE).
			progressBar.setVisibility(View.VISIBLE);
			webView.setWebChromeClient(new WebChromeClient() {
		           public void onProgressChanged(WebView view, int progress) {
		              if(progress == 100 && progressBar.getVisibility() == View.VISIBLE)
		                  progressBar.setVisibility(View.GONE);
		           }
		       });
		} catch (AndroidRuntimeException exception) {
            // Any failure falls back to the empty layout. A missing-provider failure also shows
            // a toast.
            webViewAvailable = false;
            webView = null;
            if (exception.getMessage() != null && exception.getMessage().toLowerCase(Locale.ROOT).contains("webview")) {
            	Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
            }
            view = inflater.inflate(R.layout.f_web_rules_empty, container, false);
        }
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (webViewAvailable) {
			if (url == null) {
				Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
				// With nothing loaded, canGoBack is false, so this ends in navigateBack3.
				navigateBack();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * Without arguments, url stays null and account and currency stay null, and these are passed
	 * as they are to showAccountDetails. A missing tabNum key gives tab 0.
	 */
	private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) return;

        url = args.getString("url");
        showActionBar = args.getBoolean("showActionBar", true);
        sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
        account = args.getParcelable("account");
        currency = args.getParcelable("currency");
        tabNum = args.getInt("tabNum", 0);
    }

	@Override
	public boolean hasTopBar() {
		return true;
	}

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new WebRulesFragment2();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return sideMenuAllowed;
    }

    @Override
    public void unlockOrientation() {
        // Fixes the screen to portrait despite the method name.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	public void navigateBack() {
		// The flag is checked first so a null webView is never used.
		if (!webViewAvailable || !webView.canGoBack()) {
			navigateBack3();
		} else {
			webView.goBack();
		}
	}

    private void navigateBack3() {
        hideSearchPanel();
        getEstActivity().showAccountDetails(account, currency, tabNum, TransitionType.Previous);
    }

	private class WebRulesClient extends WebViewClient {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
