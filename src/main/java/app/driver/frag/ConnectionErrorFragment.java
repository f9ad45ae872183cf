/*
 * Shows a connection-error screen whose reconnect button acts differently when the wentFromSplash
 * argument is true. From the splash screen it reloads the country list through the auth client and
 * opens the start screen when the list arrives. Otherwise it reopens the current auth profile and,
 * by the callback it gets, goes to the cabinet, the profile login or the country selection. The
 * screen has a top bar, no side menu, and back returns to the activity's previous screen.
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
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import app.driver.common.TransitionType;

import java.util.ArrayList;

public class ConnectionErrorFragment extends BaseFragment {

    TextView reconnectView;
    TextView messageView;
    FrameLayout reconnectButton;

    /**
     * False when the fragment has no arguments or the key is absent, which selects the
     * profile-switch path.
     */
    private boolean wentFromSplash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_connection_error, container, false);
        messageView = (TextView) view.findViewById(R.id.tvMessage);
        reconnectView = (TextView) view.findViewById(R.id.tvReconnect);
        reconnectButton = (FrameLayout) view.findViewById(R.id.reconnectButton);
        Typeface pfsquaresansproregular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface pfsquaresansprolight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        // Only the light and regular faces are applied: light for the message and regular for the
        // reconnect label.
        messageView.setTypeface(pfsquaresansprolight);
        reconnectView.setTypeface(pfsquaresansproregular);

        Bundle extras = getArguments();
        if (extras != null) {
            wentFromSplash = extras.getBoolean("wentFromSplash", false);
        }

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wentFromSplash) {
                    // The loaded countries are not used. Their arrival only opens the start
                    // screen.
                    ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                        @Override
                        public void onLoaded(ArrayList<Country> countries) {
                            getEstActivity().showStart(TransitionType.Standard);
                        }

                        // onStart shows a long toast with a fixed message, and the screen stays
                        // until the countries load.
                        @Override
                        public void onStart() {
                            Toast.makeText(getEstActivity(), "Ошибка подключения", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    // The profile whose session failed to open is opened again. Start, finish
                    // and loaded organisations lead to retryConnection. Only loaded countries
                    // open the country selection, and only errors stay on this screen.
                    ESTApp.instance.authClient.switchProfile(ESTApp.instance.authClient.getProfile(), false, new CountriesOrganizationsCallback() {
                        @Override
                        public void onError(final APIError result) {
                            showApiError(result);
                        }

                        @Override
                        public void onStart() {
                            retryConnection();
                        }

                        @Override
                        public void onFinish() {
                            retryConnection();
                        }

                        @Override
                        public void onCountriesLoaded(final ArrayList<Country> countries) {
                            ESTApp.instance.setOldAuthSystemDisabled(true);
                            getEstActivity().showCountrySelect(countries, TransitionType.Standard);
                        }

                        @Override
                        public void onFailure(final APIError result) {
                            showApiError(result);
                        }

                        @Override
                        public void onOrganizationsLoaded(final ArrayList<Organization> organizations) {
                            retryConnection();
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Turns the old auth system off, then opens the cabinet for a logged-in client or the profile
     * login otherwise. Several callbacks can call it, so it may open a screen more than once.
     */
    private void retryConnection() {
        ESTApp.instance.setOldAuthSystemDisabled(true);
        if(ESTApp.instance.authClient.isLoggedIn()) {
            getEstActivity().showCabinet(TransitionType.Standard);
        }
        else {
            getEstActivity().showProfileLogin(TransitionType.Standard);
        }
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    /**
     * Returns null instead of a copy of this fragment.
     */
    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new ConnectionErrorFragment();
    }

    @Override
    public void navigateBack() {
        getEstActivity().goBack();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }
}
