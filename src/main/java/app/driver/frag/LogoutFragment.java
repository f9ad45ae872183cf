/*
 * Shows a logout screen with two buttons, which call logout with false or true. logout resets
 * navigation first and then passes the flag to the auth client; on success it only prints a line
 * to standard output, and an error is shown through the base fragment. Going back opens the
 * settings pager.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.callbacks.LogoutCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class LogoutFragment extends BaseFragment {

    TextView messageText;
    TextView logoutText;
    TextView logoutAllText;
    FrameLayout logoutButton;
    FrameLayout logoutAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Инфлейтим view из xml файла с вёрсткой
        View v = inflater.inflate(R.layout.f_logout, parent, false);
        messageText = (TextView) v.findViewById(R.id.tvMessage);
        logoutText = (TextView) v.findViewById(R.id.tvLogout);
        logoutAllText = (TextView) v.findViewById(R.id.tvLogoutAll);
        logoutButton = (FrameLayout) v.findViewById(R.id.logoutButton);
        logoutAllButton = (FrameLayout) v.findViewById(R.id.logoutButtonAll);

        Typeface pfBold = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface pfLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface pfItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface wingdings2 = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        Typeface pfThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        // All three texts get the thin face.
        messageText.setTypeface(pfThin);
        logoutText.setTypeface(pfThin);
        logoutAllText.setTypeface(pfThin);

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plain button passes false and the "all" button passes true; the flag reaches
                // the auth client unchanged.
                logout(false);
            }
        });
        logoutAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout(true);
            }
        });
        return v;
    }

    private void logout(boolean logoutFromAll) {
        // Navigation is reset before the request is sent, so this happens even if the logout then
        // fails.
        resetNavigation();
        ESTApp.instance.authClient.logout(logoutFromAll, new LogoutCallback() {

            @Override
            public void onSuccess() {
                // A successful logout only prints to standard output; this callback does not
                // change the screen.
                System.out.println("onLogoutSuccess");
            }

            @Override
            public void onError(APIError error) {
                // Errors reported by the auth client go to the base fragment's error display.
                showApiError(error);
            }
        });
    }

    @Override
    public BaseFragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    public void navigateBack() {
        // Back opens the settings pager at page index 1 with a back transition.
        getEstActivity().showSettingsPager(1, TransitionType.Back);
    }

    @Override
    public boolean isSideMenuEnabled() {
        // The side menu stays off on this screen, while the top bar is shown.
        return false;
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
