/*
 * Shows a web page given by the "url" argument and watches its navigations for an "orderId" query
 * parameter. Every navigation goes through handleRedirect, by way of RedirectWebViewClient or, on
 * API 16 to 19, an InterceptingWebViewClient subclass. URLs without the parameter are loaded in
 * place, and a URL with one calls finishCardBinding. Success, failure, the close button and a back
 * press with no web history all end in proceedAfterCards, which reloads credit cards and opens a
 * screen chosen by previousScreen. onCreateView reads the arguments before using them, and
 * onResume loads the URL.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import est.auth.callbacks.PollCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.tls.InterceptingWebViewClient;

import java.util.ArrayList;

public class WebViewFragment extends BaseFragment {

	WebView webView;
	private ProgressBar progressBar;
	/**
	 * False only when there are no arguments at all. With arguments, readArguments defaults it to
	 * true.
	 */
	private boolean showActionBar = false;
	private boolean isSideMenuAllowed = false;
	/**
	 * Stays null when no "url" is passed, and onResume then shows a toast and navigates back
	 * instead of loading.
	 */
	private String url = null;
	private int previousScreen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.f_web_rules, container, false);
		FrameLayout closeButton = (FrameLayout) res.findViewById(R.id.sideMenuActionBarButton);
		actionBarFrame = (FrameLayout) res.findViewById(R.id.actionBarFrame);
		progressBar = (ProgressBar) res.findViewById(R.id.progressBar);
		closeButton.setOnClickListener(new NavigationClickListener(this));
		// Must run before showActionBar is checked further down, or the action bar visibility
		// would use the field defaults.
		readArguments();

		webView = (WebView) res.findViewById(R.id.webView);
		webView.setBackgroundColor(getEstActivity().getResources().getColor(R.color.color_transparent));
		// Together with LOAD_NO_CACHE below, each load of the page is fetched again from the
		// network.
		webView.clearCache(true);

		// On API 16 to 19, the intercepting client's own handling runs first and handleRedirect is
		// then called. Both branches return true, so the only loading that happens is what
		// handleRedirect does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
			Build.VERSION.SDK_INT <= 19)
		{
			webView.setWebViewClient(new InterceptingWebViewClient(getEstActivity(), webView) {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					super.shouldOverrideUrlLoading(view, url);
					handleRedirect(view, url);
					return true;
				}
			});

		}
		else
			webView.setWebViewClient(new RedirectWebViewClient(this));

		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Hardware layer on API 19 and above, software layer below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if (showActionBar)
			actionBarFrame.setVisibility(View.VISIBLE);
		else
			actionBarFrame.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Hidden once loading reports 100. PageWebViewClient.onPageFinished also hides it
				// when RedirectWebViewClient is in use.
				if (progress == 100 && progressBar.getVisibility() == ProgressBar.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		return res;
	}

	void handleRedirect(WebView view, String url) {
		Uri uri = Uri.parse(url);

		System.out.println("ADD CARD TRY REDIRECT TO " + url);
		String orderId = uri.getQueryParameter("orderId");
		if (orderId == null || orderId.equals("")) {
			System.out.println("ADD CARD HAVE NO ORDER_ID");
			view.loadUrl(url);
		} else {
			System.out.println("ADD CARD REDIRECTING TO " + url);
			ESTApp.instance.authClient.finishCardBinding(orderId, new PollCallback() {
				@Override
				public void onStart() {
					Toast.makeText(getEstActivity(), "Карта успешно добавлена", Toast.LENGTH_SHORT).show();
					proceedAfterCards();
				}

				@Override
				public void onError(APIError error) {
					Toast.makeText(getEstActivity(), "Ошибка при привязке карты" +
							error.getStatusDescription(), Toast.LENGTH_SHORT).show();
					proceedAfterCards();
				}
			});
		}
	}

	/**
	 * 0 reloads cards and opens the cabinet. 1 reloads cards and opens the card list. 2 needs
	 * driver accounts and currencies and then opens payment methods with the freshly loaded cards.
	 * A failed card load shows a toast and goes to backTarget. Any other value does nothing.
	 */
	private void proceedAfterCards() {
		switch (previousScreen) {
			case 0:
				ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
					@Override
					public void onLoaded(ArrayList<CreditCard> creditCards) {
						getEstActivity().showCabinet(TransitionType.Back);
					}

					@Override
					public void onError(APIError error) {
						Toast.makeText(getEstActivity(), "Не удалось получить кредитные карты" + error.getStatusDescription(),
								Toast.LENGTH_SHORT)
								.show();
						getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
					}
				});
				break;

			case 1:
				ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
					@Override
					public void onLoaded(ArrayList<CreditCard> creditCards) {
						getEstActivity().showCreditCardsThen(TransitionType.Back, true);
					}

					@Override
					public void onError(APIError error) {
						Toast.makeText(getEstActivity(), "Не удалось получить кредитные карты" + error.getStatusDescription(),
								Toast.LENGTH_SHORT)
								.show();
						getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
					}
				});
				break;

			case 2:
				// Without driver data, only a toast is shown and the page stays open.
				if (ESTApp.instance == null || ESTApp.instance.user == null
						|| ESTApp.instance.user.driverState == null ||
						ESTApp.instance.user.driverState.driverData == null) {
					Toast.makeText(getEstActivity(), "Необходимо подключение к организации",
							Toast.LENGTH_SHORT)
							.show();

					return;
				}

				// Declared final so the card callback below can capture both lists.
				final ArrayList firstList = ESTApp.instance.user.driverState.driverData.getAccounts();
				final ArrayList secondList = ESTApp.instance.user.driverState.driverData.getCurrencies();

				// If either services list is null or empty, it returns to the previous screen.
				if (firstList == null || firstList.size() <= 0 || secondList == null || secondList.size() <= 0) {
					getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
					return;
				}

				ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
					@Override
					public void onLoaded(ArrayList<CreditCard> creditCards) {
						getEstActivity().showPaymentMethods(firstList, secondList, creditCards, TransitionType.Back);
					}

					@Override
					public void onError(APIError error) {
						Toast.makeText(getEstActivity(), "Не удалось получить кредитные карты" +
								error.getStatusDescription(), Toast.LENGTH_SHORT)
								.show();
						getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
					}
				});
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen loads the URL again from the start.
		if (url == null) {
			Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
			navigateBack();
		}
		else
			webView.loadUrl(url);
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			url = args.getString("url");
			showActionBar = args.getBoolean("showActionBar", true);
			isSideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
			previousScreen = args.getInt("previousScreen", 0);
		}
	}

	@Override
	public BaseFragment newInstance() {
		return new WebViewFragment();
	}

	@Override
	public boolean isSideMenuEnabled() {
		return isSideMenuAllowed;
	}

	@Override
	public void unlockOrientation() {
		getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void navigateBack() {
		// Steps back through the page history first and only leaves the screen when there is none.
		if(webView.canGoBack())
			webView.goBack();
		else
			closeScreen();
	}

	/**
	 * Also called from NavigationClickListener, so the close button and the end of web history
	 * share this route.
	 */
	final void closeScreen() {
		hideSearchPanel();

		proceedAfterCards();
	}

	@Override
	public boolean hasTopBar() {
		return true;
	}

	@Override
	public BaseFragment createInstance() {
		return null;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing fragment, which is why
	 * RedirectWebViewClient calls fragment.super().
	 */
	class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// INVISIBLE keeps the bar's space in the layout, unlike the GONE used by the chrome
			// client.
			if (progressBar.getVisibility() == ProgressBar.VISIBLE)
				progressBar.setVisibility(ProgressBar.INVISIBLE);
		}
	}
}
