/*
 * Collects an international phone number for registration: the user picks a country, which sets
 * the dial-code prefix, and then types the remaining digits on an on-screen keypad. The country
 * index is shared by three things: the dialCodes array, the switch that draws the flag and name,
 * and the "defaultCountry" preference, which restores the last choice the next time the view is
 * created. Pressing OK joins an encoded "+", the prefix and the typed digits, then requests a
 * registration URL. On an "ok" status it opens the confirmation screen with that number; otherwise
 * it shows the server error or a "no server" toast.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.DialogManager;
import app.driver.common.PhoneTextView;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import est.driver.plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ввод номера телефона
 */
@Deprecated
public class EnterPhoneFragment extends BaseFragment {
    /**
     * Holds the dial-code prefix and the typed digits; submitPhone reads its prefix, digits and
     * digitCount directly.
     */
    PhoneTextView phoneField;
    ImageView flagImage;
    TextView countryName;

    /**
     * The flag button opens countryList, and choosing a country closes it again.
     */
    FrameLayout flagButton;
    FrameLayout countryList;

    /**
     * These indices must match both the positions in dialCodes and the case numbers in
     * updateCountryView; for example belarusIndex 2 selects dial code 375 and case 2.
     */
    final int russiaIndex = 0;
    final int kazakhstanIndex = 1;
    final int belarusIndex = 2;
    final int ukraineIndex = 3;
    final int usaIndex = 4;
    final int portugalIndex = 5;
    final int kyrgyzstanIndex = 6;
    final int mongoliaIndex = 7;
    final int georgiaIndex = 8;
    final int estoniaIndex = 9;
    final int moldovaIndex = 10;
    final int uzbekistanIndex = 11;
    final int armeniaIndex = 12;
    final int czechIndex = 13;
    final int myanmarIndex = 14;
    final int ukIndex = 15;
    final int turkmenistanIndex = 16;
    final int tajikistanIndex = 17;
    final int azerbaijanIndex = 18;

    /**
     * The current country index, starting at Russia; onCreateView replaces it with the stored
     * preference.
     */
    int selectedCountry = russiaIndex;
    /**
     * There are nineteen entries, one per index 0 to 18; for example index 3 gives 380 and index
     * 14 gives 95. Indices 0 and 1 both give 7.
     */
    final int[] dialCodes = new int[]{7, 7, 375, 380, 1, 351, 996, 976, 995, 372, 373, 998, 374, 420, 95, 44, 993, 992, 994};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_enter_phone, container, false);
        phoneField = (PhoneTextView)view.findViewById(R.id.tvEditPhone);

        // Each digit key appends its own value to the phone field after the prefix.
        view.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(1);
            }
        });
        view.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(2);
            }
        });
        view.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(3);
            }
        });
        view.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(4);
            }
        });
        view.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(5);
            }
        });
        view.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(6);
            }
        });
        view.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(7);
            }
        });
        view.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(8);
            }
        });
        view.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(9);
            }
        });
        view.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(0);
            }
        });


        // The twelfth keypad cell is backspace; its icon is set to the delete drawable below.
        view.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });

        // OK builds the full number and starts registration without any length check.
        view.findViewById(R.id.flNumpadOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });

        view.findViewById(R.id.flNumpadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        ((ImageView) view.findViewById(R.id.numpad_image12)).setBackgroundResource(R.drawable.delete);

        // Tapping the flag only shows the country list; the list is hidden again in selectCountry.
        flagButton = (FrameLayout)view.findViewById(R.id.flFlagButton);
        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryList.setVisibility(View.VISIBLE);
            }
        });
        // countryList is assigned after the flag listener is attached; this is fine because the
        // listener reads the field only when clicked.
        countryList = (FrameLayout)view.findViewById(R.id.flListCountries);
        // Each row passes its named index to selectCountry, which updates the prefix, flag and
        // stored default together.
        view.findViewById(R.id.flRus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(russiaIndex);
            }
        });
        view.findViewById(R.id.flKaz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(kazakhstanIndex);
            }
        });
        view.findViewById(R.id.flBel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(belarusIndex);
            }
        });
        view.findViewById(R.id.flUkr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(ukraineIndex);
            }
        });
        view.findViewById(R.id.flUsa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(usaIndex);
            }
        });
        view.findViewById(R.id.flPort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(portugalIndex);
            }
        });
        view.findViewById(R.id.flKyr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(kyrgyzstanIndex);
            }
        });
        view.findViewById(R.id.flMon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(mongoliaIndex);
            }
        });
        view.findViewById(R.id.flGeo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(georgiaIndex);
            }
        });
        view.findViewById(R.id.flEst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(estoniaIndex);
            }
        });
        view.findViewById(R.id.flMol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(moldovaIndex);
            }
        });
        view.findViewById(R.id.flUzb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(uzbekistanIndex);
            }
        });
        view.findViewById(R.id.flArm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(armeniaIndex);
            }
        });
        view.findViewById(R.id.flCze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(czechIndex);
            }
        });
        view.findViewById(R.id.flMya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(myanmarIndex);
            }
        });
        view.findViewById(R.id.flGbr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(ukIndex);
            }
        });
        view.findViewById(R.id.flTkm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(turkmenistanIndex);
            }
        });
        view.findViewById(R.id.flTjk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(tajikistanIndex);
            }
        });
        view.findViewById(R.id.flAze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(azerbaijanIndex);
            }
        });

        flagImage = (ImageView)view.findViewById(R.id.ivCS);
        countryName = (TextView)view.findViewById(R.id.tvCS);

        // Restores the last selected country, defaulting to 0 (Russia). The value indexes
        // dialCodes directly, so it must be between 0 and 18.
        selectedCountry = getPreferences().getInt("defaultCountry", 0);

        // The prefix is set here as well as in selectCountry, so a restored country shows its code
        // before any row is tapped.
        phoneField.setPrefix(""+dialCodes[selectedCountry]);
        updateCountryView();

        return view;


    }

    /**
     * Applies a country choice: it sets the prefix from dialCodes, hides the list, records the
     * index, redraws the flag and name, and saves the choice.
     */
    void selectCountry(int index) {
        String tt = "" + dialCodes[index];
        phoneField.setPrefix(tt);
        countryList.setVisibility(View.GONE);
        // The index must be stored before updateCountryView, because that method switches on the
        // field rather than taking a parameter.
        selectedCountry = index;
        updateCountryView();

        // commit writes synchronously, so the choice is saved by the time the method returns.
        getPreferences().edit().putInt("defaultCountry", selectedCountry).commit();

    }

    /**
     * Shows the flag drawable and native-language name for selectedCountry; an index outside 0 to
     * 18 leaves both views unchanged.
     */
    void updateCountryView() {
        // The case labels are literal numbers that mirror the index constants above; adding a
        // country means extending the constants, dialCodes and this switch together.
        switch(selectedCountry) {
            case 0:
                flagImage.setImageResource(R.drawable.flag_russ);
                countryName.setText("Россия");
                break;
            case 1:
                flagImage.setImageResource(R.drawable.flag_kaz);
                countryName.setText("Казахстан");
                break;
            case 2:
                flagImage.setImageResource(R.drawable.flag_bel);
                countryName.setText("Белоруссия");
                break;
            case 3:
                flagImage.setImageResource(R.drawable.flag_ukr);
                countryName.setText("Украина");
                break;
            case 4:
                flagImage.setImageResource(R.drawable.flag_usa);
                countryName.setText("USA");
                break;
            case 5:
                flagImage.setImageResource(R.drawable.flag_port);
                countryName.setText("Portugal");
                break;
            case 6:
                flagImage.setImageResource(R.drawable.flag_kyr);
                countryName.setText("Кыргызстан");
                break;
            case 7:
                flagImage.setImageResource(R.drawable.flag_mon);
                countryName.setText("Монголын");
                break;
            case 8:
                flagImage.setImageResource(R.drawable.flag_geo);
                countryName.setText("საქართველოსა");
                break;
            case 9:
                flagImage.setImageResource(R.drawable.flag_est);
                countryName.setText("Eesti");
                break;
            case 10:
                flagImage.setImageResource(R.drawable.flag_mol);
                countryName.setText("Moldova");
                break;
            case 11:
                flagImage.setImageResource(R.drawable.flag_uzb);
                countryName.setText("Ўзбекистон");
                break;
            case 12:
                flagImage.setImageResource(R.drawable.flag_arm);
                countryName.setText("Հայաստան");
                break;
            case 13:
                flagImage.setImageResource(R.drawable.flag_cze);
                countryName.setText("Česká republika");
                break;
            case 14:
                flagImage.setImageResource(R.drawable.flag_mya);
                countryName.setText("Myanmar");
                break;
            case 15:
                flagImage.setImageResource(R.drawable.flag_gbr);
                countryName.setText("United Kingdom");
                break;
            case 16:
                flagImage.setImageResource(R.drawable.flag_turkm);
                countryName.setText("Türkmenistan");
                break;
            case 17:
                flagImage.setImageResource(R.drawable.flag_tjk);
                countryName.setText("Тоҷикистон");
                break;
            case 18:
                flagImage.setImageResource(R.drawable.flag_aze);
                countryName.setText("Azərbaycan");
                break;


        }
    }

    /**
     * Adding and removing digits is handled entirely by PhoneTextView.
     */
    void enterDigit(int digit) {
        phoneField.appendDigit(digit);
    }

    void deleteDigit() {
        phoneField.removeDigit();
    }

    /**
     * Builds the number as it is sent in the URL; for example prefix "375" with digits
     * 2,9,1,2,3,4,5,6,7 gives "%2B375291234567".
     */
    void submitPhone() {
        // "%2B" is the URL-encoded form of "+", so the number can go straight into the query
        // string.
        String phone = "%2B" + phoneField.prefix;
        // Only the first digitCount entries of digits are used; any slots beyond that are ignored.
        for(int i = 0; i <phoneField.digitCount; ++i)
            phone += phoneField.digits[i];

        registerPhone(phone);
    }

    /**
     * Sends the number to the registration URL and, on success, moves to code confirmation; the
     * reply is handled asynchronously in the callback.
     */
    void registerPhone(String phone) {
        showMessage(getEstActivity().getString(R.string.enter_http_begin));
        // A final copy lets the callback pass the same encoded number on to the confirmation
        // screen.
        final String fphone = phone;
        // The number is appended directly after "id="; it is already encoded by submitPhone.
        String str = est.driver.utils.DriverProperties.getInstance(getActivity()).localUrl("https://auth.dispatch.example/pda/?id=")+phone;
        Log.w("anddr", "RegHTTP url=" + str);
        TextUtils2.fetchText(str, new TextUtils2.StringCallback() {
            @Override
            public void onResult(String result) {
                Log.w("anddr", "HTTP Response '"+ result+"'");
                // Progress is dismissed before any checks, so it closes on every outcome.
                hideProgress();
                if (result == null) {
                    TextUtils2.showToast(getEstActivity(),getEstActivity().getString(R.string.enter_http_noserver));
                    return;
                }
                try {
                    JSONObject j = new JSONObject(result);
                    // An "ok" status opens the confirmation screen with the "%2B"-prefixed number
                    // and the standard transition.
                    if (j.getString("status").equals("ok"))
                        getEstActivity().showEnterConfirm(fphone, TransitionType.Standard);
                    else {
                        // Any other status shows the text of the first entry in "errors"; a
                        // missing or empty array falls through to the JSONException branch.
                        DialogManager.show(0,
                                R.string.error,
                                j.getJSONArray("errors").getJSONObject(0).getString("text"),
                                android.R.string.ok, null);

                    }
                }
                catch (JSONException ex) {
                    // Malformed JSON or missing keys produce the same toast as no reply at all.
                    TextUtils2.showToast(getEstActivity(),getEstActivity().getString(R.string.enter_http_noserver));
                }
            }
        });
    }

    @Override
    public void navigateBack() {

        // Returns to backTarget with the back transition; Cancel and any external back navigation
        // both end here.
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        // Reuses the base class copy mechanism.
        return copyInstance();

    }

    @Override
    public BaseFragment newInstance() {
        // Returns a fresh instance; the country is restored from preferences when its view is
        // created.
        BaseFragment frag = new EnterPhoneFragment();

        return frag;
    }

    /**
     * No setup is needed when attached to a menu item.
     */
    @Override
    public void onAttachContext(Context ctx, est.driver.items.MenuAdapter2.MenuItem2 item) {

    }
}
