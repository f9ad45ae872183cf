/*
 * Shows a web page in a WebView with an optional action bar and a loading indicator, and on back
 * returns to the screen it came from. create puts the url and two flags into the arguments, and
 * onCreateView reads them and configures the WebView. If that setup throws
 * AndroidRuntimeException, the fragment marks the WebView unavailable and inflates an empty layout
 * instead. onResume loads the url on each resume, and back walks the WebView history before
 * leaving through navigateBack2. The webViewAvailable flag gates the WebView uses in onResume and
 * navigateBack, so the fallback layout never reaches the null webView.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import est.driver.plus.R;

public class WebRulesFragment extends BaseFragment {
    WebView webView;
    private ProgressBar progressBar; //индикатор загрузки страницы
    /**
     * Read from the isSideMenuAllowed argument and returned by isSideMenuEnabled.
     */
    private boolean sideMenuAllowed = false;
    private String url = null;
    /**
     * 0 returns to the cabinet, and 1 and 2 to the screens chosen in navigateBack2. create never
     * sets it, so it stays 0 unless a caller adds previousScreen to the arguments.
     */
    private int previousScreen = 0; //экран, с которого пришли
    private boolean webViewAvailable = true;
    private boolean showActionBar = false;

    /**
     * create always writes showActionBar. The true default in loadArguments only applies to
     * bundles built some other way.
     */
    public static WebRulesFragment create(String url, boolean showActionBar, boolean sideMenuAllowed) {
        WebRulesFragment instance = new WebRulesFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("showActionBar", showActionBar);
        args.putBoolean("isSideMenuAllowed", sideMenuAllowed);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View fragment = null;
        try {
            fragment = inflater.inflate(R.layout.f_web_rules, container, false);

            FrameLayout sideMenuActionBarButton =
                    (FrameLayout) fragment.findViewById(R.id.sideMenuActionBarButton);
            actionBarFrame = (FrameLayout) fragment.findViewById(R.id.actionBarFrame);
            progressBar =(ProgressBar) fragment.findViewById(R.id.progressBar);
            sideMenuActionBarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });

            // Arguments must be read here, before the settings below, because showActionBar
            // decides the action bar's visibility further down.
            loadArguments();
            webView = (WebView) fragment.findViewById(R.id.webView);
            webView.setBackgroundColor(getEstActivity().getResources().getColor(R.color.color_transparent));
            // Clearing the cache together with LOAD_NO_CACHE makes every load fetch the page again
            // instead of reusing stored copies.
            webView.clearCache(true);
            webView.setWebViewClient(new RulesWebViewClient());
            WebSettings ws = webView.getSettings();
            ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
            ws.setJavaScriptEnabled(true);
            ws.setLoadWithOverviewMode(true);
            ws.setDomStorageEnabled(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // API 19 and later draw the WebView in a hardware layer, and earlier versions use a
            // software layer.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            if (showActionBar) {
                actionBarFrame.setVisibility(View.VISIBLE);
            } else {
                actionBarFrame.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress 100 removes the bar with GONE, while onPageFinished hides it with
                    // INVISIBLE. Whichever runs first wins, because both check that the bar is
                    // still VISIBLE.
                    if (progress == 100 && progressBar.getVisibility() == ProgressBar.VISIBLE) {
                        progressBar.setVisibility(ProgressBar.GONE);

                    }
                }
            });

        } catch (AndroidRuntimeException e) {
            // Any failure falls back to the empty layout. A missing-provider failure also shows
            // a toast.
            webViewAvailable = false;
            webView = null;
            // The toast appears only when the message contains "webview" in any letter case.
            // Lower-casing in the root locale keeps the match independent of the device language.
            if (e.getMessage() != null && e.getMessage().toLowerCase(Locale.ROOT).contains("webview")) {
                Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
            }
            fragment = inflater.inflate(R.layout.f_web_rules_empty, container, false);
        }

        return fragment;
    }

    private class RulesWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link loads inside this WebView rather than in another app. Returning
            // true tells the WebView that the navigation has been handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(progressBar.getVisibility() == ProgressBar.VISIBLE)
                progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webViewAvailable) {
            if (url == null) {
                Toast.makeText(getContext(), "url == null", Toast.LENGTH_LONG).show();
                navigateBack();
            } else
                webView.loadUrl(url);
        }
    }

    //вытащить аргументы из бандла, тот, что пришел из параметра
    private void loadArguments(){
        Bundle args = getArguments();
        if (args!=null) {
            url = args.getString("url");
            // When a key is absent, showActionBar defaults to true, sideMenuAllowed to false and
            // previousScreen to 0.
            showActionBar = args.getBoolean("showActionBar", true);
            sideMenuAllowed = args.getBoolean("isSideMenuAllowed", false);
            previousScreen = args.getInt("previousScreen",0);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new WebRulesFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return sideMenuAllowed;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // While the page has history, back steps within the WebView. The fragment itself is left
        // only when there is no history or the WebView is unavailable.
        if (webViewAvailable && webView.canGoBack())
            webView.goBack();
        else
            navigateBack2();
    }

    //обработка навигации назад
    private void navigateBack2(){
        hideSearchPanel();
        // A value other than 0, 1 or 2 matches no case, so the search panel is hidden but no
        // screen is shown.
        switch (previousScreen){
            case 0: getEstActivity().showCabinet(TransitionType.Back);
                break;
            case 1: getEstActivity().showYoutubeOrNext(false, 1, TransitionType.Back);
                break;
            case 2: getEstActivity().showAboutPager(2, TransitionType.Back);
                break;
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
