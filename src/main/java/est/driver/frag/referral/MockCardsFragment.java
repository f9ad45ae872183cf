/*
 * Shows a placeholder payments screen with a stub image, a link to a web page about paying by
 * terminal, and a button toward payment methods. Account, currency and card lists plus a
 * previousScreen code come from the arguments and are only passed along. The terminal link
 * forwards them to the web screen, and navigateBack uses previousScreen to choose where to return.
 * The main button uses the signed-in driver's own accounts and currencies when they exist and
 * falls back to navigateBack otherwise.
 */
package est.driver.frag.referral;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Responses.CreditCard;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class MockCardsFragment extends BaseFragment {
    /**
     * The lists start empty so the fragment works without arguments; readArguments replaces them,
     * and Bundle returns null for any key that is absent.
     */
    private ArrayList<DrvAccount> accounts = new ArrayList<>();
    private ArrayList<DrvCurrency> currencies = new ArrayList<>();
    private ArrayList<CreditCard> creditCards = new ArrayList<>();
    /**
     * 0 returns to the cabinet, 1 to credit cards and 2 to payment methods; any other value makes
     * navigateBack only hide the search panel.
     */
    private int previousScreen;
    private String imageStub = "stub-creditcards";
    /**
     * Static flag shared by all instances; when true the mock panel's visibility is left as the
     * layout sets it.
     */
    public static boolean mockHidden = false;

    FrameLayout payTerminalLayout, mockButtonLayout;
    TextView terminalText, mockButtonText;

    public MockCardsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_mock_cards, container, false);
        // Arguments have to be read before setupViews, because its listeners use the lists and
        // previousScreen.
        readArguments();
        setupViews(view);

        return view;
    }

    private void readArguments() {
        Bundle crdArgs = getArguments();
        if (crdArgs != null) {
            accounts        = crdArgs.getParcelableArrayList("accounts");
            currencies      = crdArgs.getParcelableArrayList("currencies");
            creditCards     = crdArgs.getParcelableArrayList("creditCards");
            // Defaults to 0, the cabinet, when the key is missing.
            previousScreen  = crdArgs.getInt("previousScreen", 0);
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment newInstance() {
        return new SosFragment();
    }

    public boolean shouldSaveState() {
        return false;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();

        switch (previousScreen) {
            case 0:
                getEstActivity().showCabinet(TransitionType.Previous);
                break;
            case 1:
                getEstActivity().showCreditCardsThen(TransitionType.Previous, true);
                break;
            case 2:
                // Only this destination needs the lists, which is why they are kept from the
                // arguments.
                getEstActivity().showPaymentMethods(accounts, currencies, creditCards, TransitionType.Previous);
                break;
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    private void setupViews(View view) {
        TextView mockText1 = (TextView) view.findViewById(R.id.mockText1);

        ImageView ivMockCards = (ImageView) view.findViewById(R.id.ivMock);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, imageStub), ivMockCards);

        FrameLayout mockRootLayout  = (FrameLayout) view.findViewById(R.id.mockRoot);
        mockButtonLayout = (FrameLayout) view.findViewById(R.id.mockButton);
        mockButtonText = (TextView) view.findViewById(R.id.mockButtonText);
        terminalText = (TextView) view.findViewById(R.id.tvPayTerminal);
        payTerminalLayout = (FrameLayout) view.findViewById(R.id.flPayTerminal);

        Typeface lightFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface thinFont  = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mockText1.setTypeface(thinFont);
        terminalText.setTypeface(thinFont);
        mockButtonText.setTypeface(lightFont);

        payTerminalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes previousScreen and the lists on, so the web screen can route back the
                // same way.
                getEstActivity().showWebAccounts("https://news.example/post/665/?nh",
                        previousScreen,
                        accounts,
                        currencies,
                        creditCards,
                        TransitionType.Next
                );
            }
        });

        mockButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step of the chain to the driver data is null-checked; a missing user, state
                // or data goes back instead.
                if (ESTApp.instance != null && ESTApp.instance.user != null) {
                    if (ESTApp.instance.user.driverState != null && ESTApp.instance.user.driverState.driverData != null) {
                        ArrayList<DrvAccount> drvAccounts = ESTApp.instance.user.driverState.driverData.getAccounts();
                        ArrayList<DrvCurrency> drvCurrencies = ESTApp.instance.user.driverState.driverData.getCurrencies();

                        // Only a non-empty account list opens payment methods, with the driver's
                        // own accounts and currencies but the cards from the arguments; a null or
                        // empty list does nothing.
                        if (drvAccounts != null && drvAccounts.size() > 0) {
                            if (drvAccounts.size() > 0) {
                                getEstActivity().showPaymentMethods(drvAccounts, drvCurrencies, creditCards, TransitionType.Previous);
                            } else {
                                navigateBack();
                            }
                        }
                    } else {
                        navigateBack();
                    }
                } else {
                    navigateBack();
                }
            }
        });

        if (!mockHidden) {
            mockRootLayout.setVisibility(View.VISIBLE);
        }
    }
}
