/*
 * Runs a screen where a driver types a six-character code into six single-character boxes and
 * sends it to the auth client once the sixth box is filled. Each box's text watcher moves focus
 * one box forward, a shared Backspace key listener moves it back, and currentBoxNum records which
 * box is active throughout. The connect button offers a second path through inviteDriverDefault.
 * Once the code or the invite is accepted, the fragment either loads the organizations, saves the
 * first one and opens the cabinet, or opens the organizations flow, depending on the
 * "wentFromOrganizationList" argument. Tapping the city row loads countries and opens country
 * selection.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ConnectCallback;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.callbacks.SelectCallback;
import est.driver.ESTApp;
import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.CommandResult;
import est.driver.json.LogoffRequest;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

/**
 * Shown with a top bar and with the side menu disabled; each box is built from four views that
 * share a number suffix.
 */
public class EnterRefCodeFragment extends BaseFragment {

    TextView enterPromoCodeLabel;
    TextView orLabel;
    TextView connectEstLabel;
    TextView cityText;
    LinearLayout selectCityLayout;
    FrameLayout connectEstButton;

    /**
     * Outer frame of each code box; its background is switched between an orange and a gray
     * drawable to show the active box.
     */
    FrameLayout promoCodeLayout1;
    FrameLayout promoCodeLayout2;
    FrameLayout promoCodeLayout3;
    FrameLayout promoCodeLayout4;
    FrameLayout promoCodeLayout5;
    FrameLayout promoCodeLayout6;

    /**
     * Oval image inside each box, shown only while that box is gray (not selected and empty).
     */
    ImageView promoCodeOval1;
    ImageView promoCodeOval2;
    ImageView promoCodeOval3;
    ImageView promoCodeOval4;
    ImageView promoCodeOval5;
    ImageView promoCodeOval6;

    /**
     * Single-character input fields; together they form the code that getPromoCode reads, in order
     * from box 1 to box 6.
     */
    EditText promoCodeText1;
    EditText promoCodeText2;
    EditText promoCodeText3;
    EditText promoCodeText4;
    EditText promoCodeText5;
    EditText promoCodeText6;

    /**
     * Overlay views that share the box click listener with the frames, so a tap anywhere on a box
     * opens the keyboard.
     */
    View promoCodeCover1;
    View promoCodeCover2;
    View promoCodeCover3;
    View promoCodeCover4;
    View promoCodeCover5;
    View promoCodeCover6;

    /**
     * Set from the "wentFromOrganizationList" argument; decides whether success opens the cabinet
     * or the organizations flow, and where navigateBack goes.
     */
    private boolean cameFromOrganizationList = false;
    private boolean boxFocusPending = false;
    /**
     * Active box number, from 1 to 6, or 0 before any box is selected; onResume, resetBoxes and
     * the click listener all depend on this range.
     */
    private int currentBoxNum = 0; // 0 - no selection

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.f_enter_refcode, container, false);
        this.enterPromoCodeLabel = (TextView) contentView.findViewById(R.id.tvEnterPromocode);
        this.orLabel = (TextView) contentView.findViewById(R.id.tvOr);
        this.connectEstLabel = (TextView) contentView.findViewById(R.id.tvConnectEST);
        this.cityText = (TextView) contentView.findViewById(R.id.tvCityText);
        this.selectCityLayout = (LinearLayout) contentView.findViewById(R.id.flSelectCity);
        this.connectEstButton = (FrameLayout) contentView.findViewById(R.id.connectESTButton);
        this.promoCodeLayout1 = (FrameLayout) contentView.findViewById(R.id.flPromoCode1);
        this.promoCodeLayout2 = (FrameLayout) contentView.findViewById(R.id.flPromoCode2);
        this.promoCodeLayout3 = (FrameLayout) contentView.findViewById(R.id.flPromoCode3);
        this.promoCodeLayout4 = (FrameLayout) contentView.findViewById(R.id.flPromoCode4);
        this.promoCodeLayout5 = (FrameLayout) contentView.findViewById(R.id.flPromoCode5);
        this.promoCodeLayout6 = (FrameLayout) contentView.findViewById(R.id.flPromoCode6);
        this.promoCodeOval1 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval1);
        this.promoCodeOval2 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval2);
        this.promoCodeOval3 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval3);
        this.promoCodeOval4 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval4);
        this.promoCodeOval5 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval5);
        this.promoCodeOval6 = (ImageView) contentView.findViewById(R.id.ivPromoCodeOval6);
        this.promoCodeText1 = (EditText) contentView.findViewById(R.id.etPromoCodeText1);
        this.promoCodeText2 = (EditText) contentView.findViewById(R.id.etPromoCodeText2);
        this.promoCodeText3 = (EditText) contentView.findViewById(R.id.etPromoCodeText3);
        this.promoCodeText4 = (EditText) contentView.findViewById(R.id.etPromoCodeText4);
        this.promoCodeText5 = (EditText) contentView.findViewById(R.id.etPromoCodeText5);
        this.promoCodeText6 = (EditText) contentView.findViewById(R.id.etPromoCodeText6);

        this.promoCodeCover1 = contentView.findViewById(R.id.vPromoCodeCover1);
        this.promoCodeCover2 = contentView.findViewById(R.id.vPromoCodeCover2);
        this.promoCodeCover3 = contentView.findViewById(R.id.vPromoCodeCover3);
        this.promoCodeCover4 = contentView.findViewById(R.id.vPromoCodeCover4);
        this.promoCodeCover5 = contentView.findViewById(R.id.vPromoCodeCover5);
        this.promoCodeCover6 = contentView.findViewById(R.id.vPromoCodeCover6);

        TextView titleTextView = (TextView) contentView.findViewById(R.id.actionBarTitle);
        FrameLayout actionBarBackButtonLayout = (FrameLayout) contentView.findViewById(R.id.ivBackButton);

        actionBarBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        this.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface lightFont = this.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface thinFont = this.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        this.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        this.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        enterPromoCodeLabel.setTypeface(lightFont);
        orLabel.setTypeface(lightFont);
        connectEstLabel.setTypeface(thinFont);

        promoCodeText1.setTypeface(lightFont);
        promoCodeText2.setTypeface(lightFont);
        promoCodeText3.setTypeface(lightFont);
        promoCodeText4.setTypeface(lightFont);
        promoCodeText5.setTypeface(lightFont);
        promoCodeText6.setTypeface(lightFont);
        cityText.setTypeface(lightFont);

        // Arguments are optional; when none are passed, the flag stays false.
        Bundle passedOrganizationListInfoBundle = this.getArguments();

        if (passedOrganizationListInfoBundle != null) {
            this.cameFromOrganizationList = passedOrganizationListInfoBundle.getBoolean("wentFromOrganizationList", false);
        }

        // The connect button is only offered when the auth client currently holds no
        // organizations; INVISIBLE keeps its layout space so the rest of the screen does not
        // shift.
        final boolean organizationsEnabled = ESTApp.instance.authClient.getOrganizations().size() != 0;

        if (organizationsEnabled) {
            setConnectButtonVisible(false);
        } else {
            setConnectButtonVisible(true);
        }

        connectEstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument to inviteDriverDefault is null; the callback below decides
                // where the screen goes next.
                ESTApp.instance.getAuthClient().inviteDriverDefault(null, new ConnectCallback() {
                    @Override
                    public void onStart() {

                        hideSearchPanel();

                        // Outside the organization-list flow, the organizations are reloaded and
                        // the first one is saved before showing the cabinet; inside it, the user
                        // returns to the organizations flow.
                        if (!cameFromOrganizationList) {
                            getEstApp().getAuthClient().loadOrganizations(new OrganizationsUpdateCallback() {
                                @Override
                                public void onLoaded(ArrayList<Organization> organizations) {

                                    // An empty list saves nothing, but the cabinet is still shown.
                                    if (organizations.size() > 0) {
                                        saveOrganization(organizations.get(0));
                                    }
                                    getEstActivity().showCabinet(TransitionType.Next);
                                }

                                @Override
                                public void onUpdated(ArrayList<Organization> organizations) {

                                    if (organizations.size() > 0) {
                                        saveOrganization(organizations.get(0));
                                    }
                                    getEstActivity().showCabinet(TransitionType.Next);
                                }

                                @Override
                                public void onStart() {
                                    showErrorMessage("Текущий город не поддерживается");
                                }

                                @Override
                                public void onError(APIError error) {
                                    showErrorMessage("Не удалось получить список организаций");
                                }
                            });
                        } else {
                            getEstActivity().showOrganizationsFlow(TransitionType.Next);
                        }
                    }

                    @Override
                    public void onError(APIError apiError) {

                        // On onError the API error is shown and the organizations flow is still
                        // opened; onFailure below only shows the error and leaves the user on this
                        // screen.
                        hideSearchPanel();

                        showApiError(apiError);
                        getEstActivity().showOrganizationsFlow(TransitionType.Next);
                    }

                    @Override
                    public void onFailure(APIError apiError) {

                        showApiError(apiError);
                    }
                });
            }
        });

        selectCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the click and the loaded callback hide the search panel before the country
                // selection flow opens.
                hideSearchPanel();

                ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                    @Override
                    public void onStart() {
                        Toast.makeText(getEstActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoaded(ArrayList<Country> countries) {

                        hideSearchPanel();

                        // The first numeric argument depends on cameFromOrganizationList, so
                        // country selection can tell the two entry paths apart.
                        getEstActivity().showCountrySelectFlow(countries, cameFromOrganizationList ? 4 : 3, 2, TransitionType.Standard);
                    }
                });
            }
        });

        // Builds a single filter array from box 1's filters plus AllCaps, so typed letters become
        // uppercase.
        InputFilter[] filters = promoCodeText1.getFilters();    // существующие фильтры
        InputFilter[] filters2 = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, filters2, 0, filters.length);  // копируем существующие фильтры
        filters2[filters.length] = new InputFilter.AllCaps();   // добавляем новый фильтр в конец
        promoCodeText1.setFilters(filters2);
        // Every box gets this same array, so boxes 2 to 6 take on box 1's filters in place of any
        // they had before.
        promoCodeText2.setFilters(filters2);
        promoCodeText3.setFilters(filters2);
        promoCodeText4.setFilters(filters2);
        promoCodeText5.setFilters(filters2);
        promoCodeText6.setFilters(filters2);

        // обработчик событий для BACKSPACE с клавиатуры (удаление значения в поле)
        View.OnKeyListener onBackSpaceKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Backspace moves the selection back; other Backspace
                // events are consumed by returning true, so one press does not move it twice.
                if (keyCode == KeyEvent.KEYCODE_DEL) {  // на кнопку Backspace
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Clears the current box and selects the previous one; in box 1 nothing
                    // changes.
                    changeCurrentBox(false);
                }
                // Returning false lets the EditText also handle the key itself, including other
                // keys.
                return false;
            }
        };

        // One listener instance is shared by all six boxes, since it only works on currentBoxNum
        // and not on the view it receives.
        promoCodeText1.setOnKeyListener(onBackSpaceKeyListener);
        promoCodeText2.setOnKeyListener(onBackSpaceKeyListener);
        promoCodeText3.setOnKeyListener(onBackSpaceKeyListener);
        promoCodeText4.setOnKeyListener(onBackSpaceKeyListener);
        promoCodeText5.setOnKeyListener(onBackSpaceKeyListener);
        promoCodeText6.setOnKeyListener(onBackSpaceKeyListener);

        // Each box holds at most one character; any longer text is cut back to this length.
        final int maxLength = 1;    // в поле можно вводить только одно значение

        promoCodeText1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting or fast typing can leave more than one character; setText keeps only the
                // first, and that setText fires this watcher again with the shortened text.
                if (s.length() > maxLength) {   // если длина значения в поле больше допустипой
                    promoCodeText1.setText(s.subSequence(0, maxLength));    // удаляем лишние значения
                }
                // Once the box holds exactly one character, focus moves to box 2 and
                // changeCurrentBox(true) moves the counter forward, for example from 1 to 2, which
                // clears and highlights box 2.
                if (s.length() == maxLength) {  // если длина поля достигла максимального значения (1)
                            promoCodeText2.requestFocus();  // переход на следующий editText
                            changeCurrentBox(true);
                }
            }
        });

        // Boxes 2 to 5 repeat box 1's logic, each passing focus to the box after it.
        promoCodeText2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    promoCodeText2.setText(s.subSequence(0, maxLength));
                }
                if (s.length() == maxLength) {
                            promoCodeText3.requestFocus();
                            changeCurrentBox(true);
                }
            }
        });

        promoCodeText3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    promoCodeText3.setText(s.subSequence(0, maxLength));
                }
                if (s.length() == maxLength) {
                            promoCodeText4.requestFocus();
                            changeCurrentBox(true);
                }
            }
        });

        promoCodeText4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    promoCodeText4.setText(s.subSequence(0, maxLength));
                }
                if (s.length() == maxLength) {
                        promoCodeText5.requestFocus();
                        changeCurrentBox(true);
                }
            }
        });

        promoCodeText5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    promoCodeText5.setText(s.subSequence(0, maxLength));
                }
                if (s.length() == maxLength) {
                        promoCodeText6.requestFocus();
                        changeCurrentBox(true);
                }
            }
        });

        // Box 6 has no next box; filling it calls changeCurrentBox(true) while currentBoxNum is 6,
        // which submits the code.
        promoCodeText6.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    promoCodeText6.setText(s.subSequence(0, maxLength));
                }
                if (s.length() == maxLength) {
                     changeCurrentBox(true);
                }
            }
        });

        // A tap on any box focuses the currently active box, not the one tapped, so the user
        // cannot skip ahead; while currentBoxNum is 0 a tap does nothing.
        View.OnClickListener boxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (currentBoxNum) {
                    case 1:
                        focusAndShowKeyboard(promoCodeText1);
                        break;
                    case 2:
                        focusAndShowKeyboard(promoCodeText2);
                        break;
                    case 3:
                        focusAndShowKeyboard(promoCodeText3);
                        break;
                    case 4:
                        focusAndShowKeyboard(promoCodeText4);
                        break;
                    case 5:
                        focusAndShowKeyboard(promoCodeText5);
                        break;
                    case 6:
                        focusAndShowKeyboard(promoCodeText6);
                        break;
                }
            }
        };

        // Both the frame and the cover of each box receive the same listener.
        promoCodeLayout1.setOnClickListener(boxClickListener);
        promoCodeCover1.setOnClickListener(boxClickListener);
        promoCodeLayout2.setOnClickListener(boxClickListener);
        promoCodeCover2.setOnClickListener(boxClickListener);
        promoCodeLayout3.setOnClickListener(boxClickListener);
        promoCodeCover3.setOnClickListener(boxClickListener);
        promoCodeLayout4.setOnClickListener(boxClickListener);
        promoCodeCover4.setOnClickListener(boxClickListener);
        promoCodeLayout5.setOnClickListener(boxClickListener);
        promoCodeCover5.setOnClickListener(boxClickListener);
        promoCodeLayout6.setOnClickListener(boxClickListener);
        promoCodeCover6.setOnClickListener(boxClickListener);

        City curCity = null;

        // The app instance and auth client are checked for null before the current city is read;
        // if there is no city, the label keeps its layout text.
        if (ESTApp.instance != null && ESTApp.instance.getAuthClient() != null) {
            curCity = ESTApp.instance.getAuthClient().getCity();
        }

        if (curCity != null)
            cityText.setText(curCity.getCityName().toUpperCase());

        return contentView;
    }

    /**
     * Shows or hides the connect button together with the label between it and the code boxes, so
     * that label is never left alone.
     */
    private void setConnectButtonVisible(boolean visible) {
        if (visible) {
            this.connectEstButton.setVisibility(View.VISIBLE);
            this.orLabel.setVisibility(View.VISIBLE);
        } else {
            this.connectEstButton.setVisibility(View.INVISIBLE);
            this.orLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the given organization the current one; a null organization is ignored.
     */
    private void saveOrganization(final Organization organization) {

        if (organization != null) {

            // An organization with an address list first logs off the organization connection;
            // without an app instance or controller this branch does nothing, while an
            // organization without addresses goes straight to selectOrganization.
            if(organization.getAddresses() != null) {
                final DriverConnection connection = ESTApp.instance != null ? ESTApp.instance.organizationController : null;
                if (connection != null) {
                    // log off the current connection before switching to the new organization
                    connection.sendCommand(new LogoffRequest(0), new ResponseCallback() {
                        @Override
                        public void onResponse(CommandResult result) {
                            finishSave();
                        }

                        @Override
                        public void onFailure() {
                            finishSave();
                        }

                        // Runs after the logoff command both on a response and on a failure, so
                        // the switch happens even if logoff fails: the connection and the user are
                        // reset before the new organization is assigned and selected.
                        private void finishSave() {
                            connection.reset();
                            ESTApp.instance.user.reset();
                            ESTApp.instance.user.organization = organization;
                            ESTApp.instance.selectOrganization(organization);
                        }
                    });
                }

            } else {
                selectOrganization(organization);
            }
        }
    }

    /**
     * The leading empty string turns the Editable values into a String; empty boxes add nothing,
     * so with all six filled the result has six characters, such as "AB12CD".
     */
    public String getPromoCode() {
        return "" + promoCodeText1.getText() +
                promoCodeText2.getText() +
                promoCodeText3.getText() +
                promoCodeText4.getText() +
                promoCodeText5.getText() +
                promoCodeText6.getText();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first display no box is selected yet, so box 1 is selected after a 200 ms delay; when
        // the fragment resumes with a box already active, nothing changes.
        if (currentBoxNum == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeCurrentBox(true);
                }
            }, 200);
        }
    }

    /**
     * Moves the selection one box forward or back and keeps currentBoxNum in step with what is
     * shown on screen.
     */
    private void changeCurrentBox(boolean isForward) {

        System.out.println("changeCurrentBoxNum");

        // Forward from n selects box n+1 (cleared and highlighted), then currentBoxNum becomes
        // n+1; from 6 the code is submitted instead and the counter stays at 6.
        if (isForward) {    // если переход на вперед
            switch (currentBoxNum) {
                case 0:
                    setBoxState(1, "", true);
                    break;
                case 1:
                    setBoxState(2, "", true);
                    break;
                case 2:
                    setBoxState(3, "", true);
                    break;
                case 3:
                    setBoxState(4, "", true);
                    break;
                case 4:
                    setBoxState(5, "", true);
                    break;
                case 5:
                    setBoxState(6, "", true);
                    break;
                case 6:
                    applyPromoCode(getPromoCode());
                    break;
            }
            // The cap of 6 keeps the counter in range, so each later forward call from box 6
            // submits the code again.
            if (currentBoxNum < 6)
                currentBoxNum++;
        } else {    // если переход назад

            // Back from n clears and grays box n, then clears and selects box n-1; for example, at
            // 3 box 3 goes gray, box 2 becomes empty and orange, and the counter drops to 2.
            switch (currentBoxNum) {
                case 2:
                    setBoxState(2, "", false);
                    setBoxState(1, "", true);
                    break;
                case 3:
                    setBoxState(3, "", false);
                    setBoxState(2, "", true);
                    break;
                case 4:
                    setBoxState(4, "", false);
                    setBoxState(3, "", true);
                    break;
                case 5:
                    setBoxState(5, "", false);
                    setBoxState(4, "", true);
                    break;
                case 6:
                    setBoxState(6, "", false);
                    setBoxState(5, "", true);
                    break;
            }
            // The floor of 1 means Backspace in box 1 never returns the counter to 0.
            if (currentBoxNum > 1)
                currentBoxNum--;
        }
        System.out.println("currentBoxNum= " + currentBoxNum);
    }

    /**
     * Sends the six-character code to useRefcode; the callbacks either move on to the next screen
     * or reset the boxes for another attempt.
     */
    private void applyPromoCode(final String promoCode) {

        hideSearchPanel();

        ESTApp.instance.getAuthClient().useRefcode(promoCode, new SelectCallback() {
            @Override
            public void onStart() {
                hideSearchPanel();

                Toast.makeText(getContext(), "Промокод успешно применен", Toast.LENGTH_LONG).show();

                // The same branch as the connect button: reload organizations and save the first,
                // or return to the organizations flow.
                if (!cameFromOrganizationList) {
                    getEstApp().getAuthClient().loadOrganizations(new OrganizationsUpdateCallback() {
                        @Override
                        public void onLoaded(ArrayList<Organization> organizations) {

                            if (organizations.size() > 0) {
                                saveOrganization(organizations.get(0));
                            }
                            getEstActivity().showCabinet(TransitionType.Next);
                        }

                        @Override
                        public void onUpdated(ArrayList<Organization> organizations) {

                            if (organizations.size() > 0) {
                                saveOrganization(organizations.get(0));
                            }
                            getEstActivity().showCabinet(TransitionType.Next);
                        }

                        @Override
                        public void onStart() {
                            showErrorMessage("Текущий город не поддерживается");
                        }

                        @Override
                        public void onError(APIError error) {
                            showErrorMessage("Не удалось получить список организаций");
                        }
                    });
                } else {
                    getEstActivity().showOrganizationsFlow(TransitionType.Next);
                }
            }

            // onFinish repeats the onStart handling step by step.
            @Override
            public void onFinish() {
                hideSearchPanel();

                Toast.makeText(getContext(), "Промокод успешно применен", Toast.LENGTH_LONG).show();

                if (!cameFromOrganizationList) {
                    getEstApp().getAuthClient().loadOrganizations(new OrganizationsUpdateCallback() {
                        @Override
                        public void onLoaded(ArrayList<Organization> organizations) {

                            if (organizations.size() > 0) {
                                saveOrganization(organizations.get(0));
                            }
                            getEstActivity().showCabinet(TransitionType.Next);
                        }

                        @Override
                        public void onUpdated(ArrayList<Organization> organizations) {

                            if (organizations.size() > 0) {
                                saveOrganization(organizations.get(0));
                            }
                            getEstActivity().showCabinet(TransitionType.Next);
                        }

                        @Override
                        public void onStart() {
                            showErrorMessage("Текущий город не поддерживается");
                        }

                        @Override
                        public void onError(APIError error) {
                            showErrorMessage("Не удалось получить список организаций");
                        }
                    });
                } else {
                    getEstActivity().showOrganizationsFlow(TransitionType.Next);
                }
            }

            @Override
            public void onError(APIError error) {

                hideSearchPanel();
                showErrorMessage("Промокод успешно применен");
                getEstActivity().showCabinet(TransitionType.Next);
            }

            // On failure the error is shown, all boxes are cleared, and input restarts at box 1.
            @Override
            public void onFailure(APIError error) {

                showApiError(error);

                // resetBoxes sets the counter to 0, so the forward call that follows selects box 1
                // again and sets the counter to 1, matching the screen.
                resetBoxes();
                changeCurrentBox(true);

            }
        });
    }

    /**
     * Clears all six boxes and leaves box 1 highlighted and focused; callers must follow with
     * changeCurrentBox(true) to bring the counter back to 1.
     */
    private void resetBoxes() {

        currentBoxNum = 0;

        setBoxView(promoCodeLayout1, promoCodeOval1, promoCodeText1, "", true);
        setBoxView(promoCodeLayout2, promoCodeOval2, promoCodeText2, "", false);
        setBoxView(promoCodeLayout3, promoCodeOval3, promoCodeText3, "", false);
        setBoxView(promoCodeLayout4, promoCodeOval4, promoCodeText4, "", false);
        setBoxView(promoCodeLayout5, promoCodeOval5, promoCodeText5, "", false);
        setBoxView(promoCodeLayout6, promoCodeOval6, promoCodeText6, "", false);
    }

    /**
     * Maps a box number to its four views; a number outside 1 to 6 changes no view.
     */
    private void setBoxState(int boxNum, String value, boolean isSelected) {
        boxFocusPending = !isSelected;

        switch (boxNum) {
            case 1:
                setBoxView(promoCodeLayout1, promoCodeOval1, promoCodeText1, value, isSelected);
                break;
            case 2:
                setBoxView(promoCodeLayout2, promoCodeOval2, promoCodeText2, value, isSelected);
                break;
            case 3:
                setBoxView(promoCodeLayout3, promoCodeOval3, promoCodeText3, value, isSelected);
                break;
            case 4:
                setBoxView(promoCodeLayout4, promoCodeOval4, promoCodeText4, value, isSelected);
                break;
            case 5:
                setBoxView(promoCodeLayout5, promoCodeOval5, promoCodeText5, value, isSelected);
                break;
            case 6:
                setBoxView(promoCodeLayout6, promoCodeOval6, promoCodeText6, value, isSelected);
                break;
        }
    }

    /**
     * Styles one box: a box that is selected or holds text is orange with its oval hidden, any
     * other box is gray with the oval shown.
     */
    private void setBoxView(FrameLayout boxLayout, ImageView oval, EditText box, String value, boolean isSelected) {

        if (isSelected || value.length() > 0) {
            boxLayout.setBackgroundResource(R.drawable.enter_refcode_orange);
            oval.setVisibility(View.INVISIBLE);
        } else {
            boxLayout.setBackgroundResource(R.drawable.enter_refcode_gray);
            oval.setVisibility(View.VISIBLE);
        }

        // Setting the text fires the box's watcher; with the empty value passed by every caller
        // here, the length is 0 and the watcher does not move focus.
        box.setText(value);

        // Only the selected box takes focus and gets the keyboard, so after a back step the
        // earlier box keeps focus.
        if (isSelected) {
            box.requestFocus();
            focusAndShowKeyboard(box);
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    /**
     * Returns a fresh fragment with no arguments, so cameFromOrganizationList starts out false.
     */
    @Override
    public BaseFragment newInstance() {
        return new EnterRefCodeFragment();
    }

    /**
     * Back goes to the organization selection list when the screen was opened from it, otherwise
     * straight to the cabinet.
     */
    @Override
    public void navigateBack() {

        hideSearchPanel();

        if (this.cameFromOrganizationList) {

            // The organization list is reloaded so the selection screen shows current data; loaded
            // and updated results both open it with a back transition.
            ESTApp.instance.authClient.loadOrganizations(new OrganizationsUpdateCallback() {
                @Override
                public void onLoaded(ArrayList<Organization> organizations) {
                    getEstActivity().showOrganizationSelection(organizations, true, false, TransitionType.Back);
                }

                @Override
                public void onUpdated(ArrayList<Organization> organizations) {
                    getEstActivity().showOrganizationSelection(organizations, true, false, TransitionType.Back);
                }

                // The onStart and onError callbacks show the cabinet instead, posted through
                // runOnUi so the screen change runs on the UI thread.
                @Override
                public void onStart() {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            getEstActivity().showCabinet(TransitionType.Back);
                        }
                    });

                }

                @Override
                public void onError(APIError error) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            getEstActivity().showCabinet(TransitionType.Back);
                        }
                    });
                }
            });
        } else {
            // Outside the organization-list flow no data is loaded before showing the cabinet.
            this.getEstActivity().showCabinet(TransitionType.Back);
        }
    }
}
