/*
 * Shows a web page whose address, action-bar visibility, side-menu permission and return screen
 * come from the fragment arguments. onCreateView reads the arguments, then builds and configures
 * the WebView, and onResume loads the address. Back first steps through the WebView's own history
 * and only then leaves for the screen chosen by previousScreen. If building the view throws
 * AndroidRuntimeException, webViewAvailable is cleared and the empty layout is shown. After that,
 * onResume and navigateBack never touch the null webView.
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

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.Locale;

public class WebAccountsFragment extends BaseFragment {

	/**
	 * Stays false only when there are no arguments at all; loadArguments defaults it to true when
	 * arguments exist but lack the key.
	 */
	private boolean showActionBar = false;
    private boolean sideMenuAllowed = false;
    private String url = null;
    private ArrayList<DrvAccount> accounts = new ArrayList<>();
    private ArrayList<DrvCurrency> currencies = new ArrayList<>();
    private ArrayList<CreditCard> creditCards = new ArrayList<>();
    /**
     * Picks the return screen in navigateBack4: 0 is the cabinet, 1 is credit cards, and 2 is
     * payment methods. Any other value only hides the search panel.
     */
    private int previousScreen;

    WebView webView;
    
    private ProgressBar progressBar;
    
    /**
     * Cleared in the catch block together with nulling webView, so every later use of webView
     * checks this flag first.
     */
    private boolean webViewAvailable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Replaced by the empty layout if construction fails, so this method never returns null.
		 View view = null;
		try {
			view = inflater.inflate(R.layout.f_web_rules, container, false);
			// The side-menu button goes straight to navigateBack4, skipping the WebView history
			// that navigateBack would step through.
			FrameLayout sideMenuButton = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);
			actionBarFrame = (FrameLayout) view.findViewById(R.id.actionBarFrame);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			sideMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View view) {
                    navigateBack4();
                }
            });
			// Must run before showActionBar is read below, or the action bar would always follow
			// the field's initial value.
			loadArguments();
			webView = (WebView) view.findViewById(R.id.webView);
			
			webView.setBackgroundColor(getEstActivity().getResources().getColor(R.color.color_transparent));
			WebSettings settings = webView.getSettings();
			// Together with LOAD_NO_CACHE below, each load fetches the page fresh rather than from
			// a stored copy.
			webView.clearCache(true);
			webView.setWebViewClient(new WebAccountsClient());
			
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setDomStorageEnabled(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// Hardware layers are used from API 19 (KitKat) up and software layers below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			if (showActionBar) actionBarFrame.setVisibility(View.VISIBLE);
			else actionBarFrame.setVisibility(View.GONE);
			
			// The bar stays visible until the first of two events hides it: progress reaching 100
			// in the chrome client, or onPageFinished in WebAccountsClient.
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
            // Lower-casing with Locale.ROOT makes the check independent of the device language, so
            // a message containing "WebView" in any case matches.
            if (exception.getMessage() != null && exception.getMessage().toLowerCase(Locale.ROOT).contains("webview")) {
            	Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
            }
            view = inflater.inflate(R.layout.f_web_rules_empty, container, false);
        }
		return view;
	}
	@Override
	public void onResume() {
		// The page is reloaded from url on every resume, so returning to this fragment restarts at
		// the first page.
		super.onResume();
		if (webViewAvailable) {
			if (url == null) {
				Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
				// Nothing has been loaded at this point, so canGoBack is false and navigateBack
				// goes on to navigateBack4.
				navigateBack();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * With no arguments every field keeps its initial value, so url stays null and onResume leaves
	 * the screen. When a list key is absent, getParcelableArrayList returns null, which replaces
	 * the empty list.
	 */
	private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) return;

        url = args.getString("url");
        showActionBar = args.getBoolean("showActionBar", true);
        sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
        accounts = args.getParcelableArrayList("accounts");
        currencies = args.getParcelableArrayList("currencies");
        creditCards = args.getParcelableArrayList("creditCards");
        previousScreen = args.getInt("previousScreen", 0);
    }

	@Override
	public boolean hasTopBar() {
		return true;
	}

    @Override
    public BaseFragment createInstance() {
        // Only newInstance builds a fresh fragment; this variant returns nothing.
        return null;
    }
    @Override
    public BaseFragment newInstance() {
        return new WebAccountsFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return sideMenuAllowed;
    }

    @Override
    public void unlockOrientation() {
        // Despite the method name, the orientation is fixed to portrait rather than released.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	public void navigateBack() {
		// The flag is tested first, so when it is false the null webView is never dereferenced.
		if (!webViewAvailable || !webView.canGoBack()) {
			navigateBack4();
		} else {
			webView.goBack();
		}
	}

    private void navigateBack4() {
        hideSearchPanel();
        switch (previousScreen) {
            case 0:
                getEstActivity().showCabinet(TransitionType.Back);
                break;
            case 1:
                getEstActivity().showCreditCardsThen(TransitionType.Back, true);
                break;
            case 2:
                // Each link from ESTApp.instance down to driverData is checked. If any link is
                // missing, an error is shown and no navigation happens.
                if (ESTApp.instance != null && ESTApp.instance.user != null && ESTApp.instance.user.driverState != null && ESTApp.instance.user.driverState.driverData != null) {
                    final ArrayList<DrvAccount> accounts = ESTApp.instance.user.driverState.driverData.getAccounts();
                    final ArrayList<DrvCurrency> currencies = ESTApp.instance.user.driverState.driverData.getCurrencies();

                    // With empty accounts or currencies, it returns to the previous screen.
                    if (accounts != null && accounts.size() > 0 && currencies != null && currencies.size() > 0) {
                        // The card load is asynchronous. On success it shows payment methods using
                        // the driverData accounts and currencies read above, not this fragment's
                        // argument lists.
                        ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                            @Override
                            public void onLoaded(ArrayList<CreditCard> response) {
                                getEstActivity().showPaymentMethods(accounts, currencies, response, TransitionType.Back);
                            }

                            @Override
                            public void onError(APIError error) {
                                showApiErrorWithText("Не удалось получить кредитные карты", error);
                                // Even after the error message, the fragment still returns to
                                // backTarget so the user is not left here.
                                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
                            }
                        });
                    } else {
                        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
                    }
                } else showErrorMessage("Необходимо подключение к организации");
                break;
        }
    }

	private class WebAccountsClient extends WebViewClient {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Uses INVISIBLE here, while the chrome client uses GONE; whichever runs first hides
			// the bar and the other then skips it.
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
