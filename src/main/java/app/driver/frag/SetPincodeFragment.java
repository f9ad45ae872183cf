/*
 * Reuses the PIN entry layout with the user picker hidden and the eye key invisible. Digit keys
 * append to pin and fill the four boxes in order, and the delete key clears the last one. The
 * fourth digit stores pin as the current profile's confirmation code, persists all profiles and
 * calls goOn. Back calls goOn without storing anything.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Country;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;

/**
 * Sets the signed-in profile's PIN: its confirmation code, which EnterPincodeFragment asks for at
 * the next start, saved with the profiles. Then goes on to the country list it was handed, or
 * back where it was opened from (previousScreen 3: the settings' profiles tab).
 */
public class SetPincodeFragment extends BaseFragment {

    /**
     * The order matters: keys[i] must be the key for digit i, because the loop below passes its
     * index as the digit.
     */
    private static final int[] keys = {R.id.flKey0, R.id.flKey1, R.id.flKey2, R.id.flKey3, R.id.flKey4,
            R.id.flKey5, R.id.flKey6, R.id.flKey7, R.id.flKey8, R.id.flKey9};

    /**
     * Four boxes, and their count sets the PIN length: enterDigit finishes when pin.length()
     * reaches digits.length.
     */
    private TextView[] digits;
    /**
     * Its length is always the number of filled boxes, which is also the index of the next empty
     * box.
     */
    private String pin = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_enter_pincode, container, false);
        view.findViewById(R.id.selectUserFrame).setVisibility(View.GONE);
        view.findViewById(R.id.flKeyEye).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tvDriverName)).setText(ESTApp.instance.authClient.getProfile().getFullName());
        digits = new TextView[] {(TextView) view.findViewById(R.id.tvConfirmationCode1), (TextView) view.findViewById(R.id.tvConfirmationCode2),
                (TextView) view.findViewById(R.id.tvConfirmationCode3), (TextView) view.findViewById(R.id.tvConfirmationCode4)};
        for (int i = 0; i < keys.length; i++) {
            // The loop index is copied into a final local so that each anonymous listener keeps
            // its own digit.
            final int digit = i;
            view.findViewById(keys[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterDigit(digit);
                }
            });
        }
        view.findViewById(R.id.flKeyDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty pin the delete key does nothing. With "37", pin becomes "3" and box
                // 1, the one just emptied, is cleared.
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    digits[pin.length()].setText("");
                }
            }
        });
        return view;
    }

    private void enterDigit(int digit) {
        // Once all boxes are full, further digits are ignored.
        if (pin.length() >= digits.length) {
            return;
        }
        // The box is filled before the digit is appended, because pin.length() is still the index
        // of the next empty box. With "12", digit 5 goes into box 2 and pin becomes "125".
        digits[pin.length()].setText(String.valueOf(digit));
        pin += digit;
        if (pin.length() == digits.length) {
            UserProfile profile = ESTApp.instance.authClient.getProfile();
            profile.setConfirmationCode(pin);
            // The code is written to the stored profiles, not only set on the profile in memory.
            ESTApp.instance.authClient.saveProfiles();
            goOn();
        }
    }

    private void goOn() {
        // The arguments must be set. A country list takes priority over previousScreen.
        ArrayList<Country> countries = getArguments().getParcelableArrayList("countryList");
        // A missing key reads as 0 from the Bundle, which leads to the cabinet unless a country
        // list was given.
        int previousScreen = getArguments().getInt("previousScreen");
        if (countries != null) {
            // previousScreen is passed on, with 0 as the third argument.
            getEstActivity().showCountrySelectFlow(countries, previousScreen, 0, TransitionType.Next);
        } else if (previousScreen == 3) {
            // Returns to the settings pager on tab 3, with a back transition.
            getEstActivity().showSettingsPager(3, TransitionType.Back);
        } else {
            getEstActivity().showCabinet(TransitionType.Standard);
        }
    }

    /**
     * Leaves without setting a PIN, the way setting one goes on.
     */
    @Override
    public void navigateBack() {
        goOn();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new SetPincodeFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
