/*
 * Edits a passport record handed to the fragment in its arguments. onCreateView binds the views
 * and wires the listeners, then runs readArguments, fillFields and createSnapshot in that order.
 * The snapshot holds the original values, normalised, and a shared text watcher compares the live
 * inputs against it through hasChanges to show or hide the save button. savePassport turns empty
 * inputs into nulls and folds the corps and building inputs into one building value tagged by
 * addressType. It then submits the record through the auth client. navigateBack leaves at once
 * when nothing changed and otherwise asks whether to save.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Passport;
import est.auth.callbacks.ReportCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PassportEditFragment extends BaseFragment {

    ScrollView scrollView;
    TextView actionBarTitle;

    FrameLayout saveButtonFrame;
    FrameLayout actionBarFrame;
    LinearLayout rootLayout;
    FrameLayout seriesFrame, numberFrame, issuerFrame, dateFrame, issuerCodeFrame, cityFrame, streetFrame, houseFrame, flatFrame, corpsFrame, buildingFrame;

    PreImeEditText seriesInput, numberInput, issuerInput;
    TextView dateEmptyText, dateText;
    PreImeEditText issuerCodeInput, cityInput, streetInput, houseInput, flatInput, corpsInput, buildingInput;
    TextView houseHint, flatHint, corpsHint, buildingHint;

    View seriesDivider, numberDivider, issuerDivider, dateDivider, issuerCodeDivider, cityDivider, streetDivider, houseDivider, flatDivider, corpsDivider, buildingDivider;

    /**
     * Becomes true only after a date is parsed from the record or picked in the dialog; until then
     * the calendar's value is not treated as an issue date.
     */
    private boolean dateSelected = false;

    /**
     * Record read from the "passport" argument. It is mutated in place by savePassport before
     * being submitted.
     */
    Passport passport;
    /**
     * Created in fillFields only when a passport is present. It holds the issue date shown in
     * dateText, or the current moment when the record has no date, so the picker opens on today.
     */
    Calendar calendar;

    /**
     * Original values captured once in createSnapshot; hasChanges compares the inputs against it
     * on every text change.
     */
    private PassportSnapshot snapshot;

    /**
     * Copy of the record's values at load time, with null text fields stored as "" so that an
     * empty input compares equal to an absent value; addressType and building are kept raw.
     */
    private class PassportSnapshot{
        public String series;
        public String number;
        public String issuer;
        public String issueDate;
        public String issuerCode;
        public String city;
        public String street;
        public String house;
        public String flat;
        public Long addressType;
        public String building;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Every field, frame, hint and divider below is looked up in this one inflated layout, so
        // each id must exist in it.
        View v = inflater.inflate(R.layout.f_drivercard_documents_passport, container, false);

        scrollView = v.findViewById(R.id.scrollView);
        actionBarTitle = v.findViewById(R.id.actionBarTitle);
        actionBarFrame = v.findViewById(R.id.actionBarFrame);
        saveButtonFrame = v.findViewById(R.id.actionbarSaveButton);
        rootLayout = v.findViewById(R.id.root);

        seriesFrame = v.findViewById(R.id.frameSeries);
        numberFrame = v.findViewById(R.id.frameNumber);
        issuerFrame = v.findViewById(R.id.frameIssuer);
        dateFrame = v.findViewById(R.id.frameDate);
        issuerCodeFrame = v.findViewById(R.id.frameIssuerCode);
        cityFrame = v.findViewById(R.id.frameAddressCity);
        streetFrame = v.findViewById(R.id.frameAddressStreet);
        houseFrame = v.findViewById(R.id.frameAddressHouse);
        flatFrame = v.findViewById(R.id.frameAddressFlat);
        corpsFrame = v.findViewById(R.id.frameAddressCorps);
        buildingFrame = v.findViewById(R.id.frameAddressBuilding);

        seriesInput = v.findViewById(R.id.etSeries);
        numberInput = v.findViewById(R.id.etNumber);
        issuerInput = v.findViewById(R.id.etIssuer);
        dateEmptyText = v.findViewById(R.id.tvDateEmpty);
        dateText = v.findViewById(R.id.tvDate);
        issuerCodeInput = v.findViewById(R.id.etIssuerCode);
        cityInput = v.findViewById(R.id.etAddressCity);
        streetInput = v.findViewById(R.id.etAddressStreet);
        houseInput = v.findViewById(R.id.etAddressHouse);
        flatInput = v.findViewById(R.id.etAddressFlat);
        corpsInput = v.findViewById(R.id.etAddressCorps);
        buildingInput = v.findViewById(R.id.etAddressBuilding);

        houseHint = v.findViewById(R.id.tvHouseHint);
        flatHint = v.findViewById(R.id.tvFlatHint);
        corpsHint = v.findViewById(R.id.tvCorpsHint);
        buildingHint = v.findViewById(R.id.tvBuildingHint);

        seriesDivider = v.findViewById(R.id.dividerSeries);
        numberDivider = v.findViewById(R.id.dividerNumber);
        issuerDivider = v.findViewById(R.id.dividerIssuer);
        dateDivider = v.findViewById(R.id.dividerDate);
        issuerCodeDivider = v.findViewById(R.id.dividerIssuerCode);
        cityDivider = v.findViewById(R.id.dividerAddressCity);
        streetDivider = v.findViewById(R.id.dividerAddressStreet);
        houseDivider = v.findViewById(R.id.dividerAddressHouse);
        flatDivider = v.findViewById(R.id.dividerAddressFlat);
        corpsDivider = v.findViewById(R.id.dividerAddressCorps);
        buildingDivider = v.findViewById(R.id.dividerAddressBuilding);

        scrollView.setVerticalScrollBarEnabled(false);

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        // Only the light face is applied; every input, hint and the title use it.
        Typeface light = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);



        actionBarTitle.setTypeface(light);
        seriesInput.setTypeface(light);
        numberInput.setTypeface(light);
        issuerInput.setTypeface(light);
        dateEmptyText.setTypeface(light);
        dateText.setTypeface(light);
        issuerCodeInput.setTypeface(light);
        cityInput.setTypeface(light);
        streetInput.setTypeface(light);
        houseInput.setTypeface(light);
        flatInput.setTypeface(light);
        corpsInput.setTypeface(light);
        buildingInput.setTypeface(light);

        houseHint.setTypeface(light);
        flatHint.setTypeface(light);
        corpsHint.setTypeface(light);
        buildingHint.setTypeface(light);

        // When the UI controller reports the hidden state, the soft keyboard is also hidden so it
        // does not stay open over this screen.
        ESTApp.instance.uiController.addCallback(new GuiCallback() {
            @Override
            public void onHidden() {
                hideKeyboard();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShowStep(int height) {

            }

            @Override
            public void onHideStep(int height) {

            }
        });

        // Each text field follows this pattern: tapping its frame or the field itself focuses it
        // and shows the keyboard, and gaining focus passes the field to registerView.
        View.OnClickListener seriesFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) seriesInput);
            }
        };

        seriesFrame.setOnClickListener(seriesFrameClick);

        seriesInput.setOnClickListener(seriesFrameClick);
        seriesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(seriesInput);
                }
            }
        });

        View.OnClickListener numberFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) numberInput);
            }
        };

        numberFrame.setOnClickListener(numberFrameClick);

        numberInput.setOnClickListener(numberFrameClick);
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(numberInput);
                }
            }
        });

        View.OnClickListener issuerFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) issuerInput);
            }
        };

        issuerFrame.setOnClickListener(issuerFrameClick);

        issuerInput.setOnClickListener(issuerFrameClick);
        issuerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(issuerInput);
                }
            }
        });

        // The date row has no text input; tapping it opens the date picker instead of the
        // keyboard.
        dateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        View.OnClickListener issuerCodeFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) issuerCodeInput);
            }
        };

        issuerCodeFrame.setOnClickListener(issuerCodeFrameClick);

        issuerCodeInput.setOnClickListener(issuerCodeFrameClick);
        issuerCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(issuerCodeInput);
                }
            }
        });

        View.OnClickListener cityFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) cityInput);
            }
        };

        cityFrame.setOnClickListener(cityFrameClick);

        cityInput.setOnClickListener(cityFrameClick);
        cityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(cityInput);
                }
            }
        });

        View.OnClickListener streetFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) streetInput);
            }
        };

        streetFrame.setOnClickListener(streetFrameClick);

        streetInput.setOnClickListener(streetFrameClick);
        streetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(streetInput);
                }
            }
        });

        View.OnClickListener houseFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) houseInput);
            }
        };

        houseFrame.setOnClickListener(houseFrameClick);

        houseInput.setOnClickListener(houseFrameClick);
        houseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(houseInput);
                }
            }
        });

        View.OnClickListener flatFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) flatInput);
            }
        };

        flatFrame.setOnClickListener(flatFrameClick);

        flatInput.setOnClickListener(flatFrameClick);
        flatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(flatInput);
                }
            }
        });

        View.OnClickListener corpsFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) corpsInput);
            }
        };

        corpsFrame.setOnClickListener(corpsFrameClick);

        corpsInput.setOnClickListener(corpsFrameClick);
        corpsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(corpsInput);
                }
            }
        });

        View.OnClickListener buildingFrameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) buildingInput);
            }
        };

        buildingFrame.setOnClickListener(buildingFrameClick);

        buildingInput.setOnClickListener(buildingFrameClick);
        buildingInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    registerView(buildingInput);
                }
            }
        });

        // Saving first hides the search panel, then validates and submits; savePassport may return
        // early on invalid input without leaving the screen.
        saveButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                savePassport();
            }
        });


        // Tapping empty space on the root layout only hides the search panel.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });

        // Order matters: fillFields needs the record from readArguments, and createSnapshot
        // attaches the text watchers only after the fields are filled, so the setText calls during
        // filling do not toggle the save button.
        readArguments();

        fillFields();

        createSnapshot();

        // The button starts hidden because the filled fields equal the snapshot; it appears only
        // once a watcher sees a difference.
        setSaveButtonVisible(false);

        return v;
    }

    /**
     * Reads the raw inputs, resolves corps and building into one building value, replaces each
     * empty text with null, writes all values into the record and submits it. Inputs are not
     * trimmed here, unlike in hasChanges.
     */
    private void savePassport(){
        String series = seriesInput.getText().toString();
        String number = numberInput.getText().toString();
        String issuer = issuerInput.getText().toString();
        String issuerCode = issuerCodeInput.getText().toString();
        String city = cityInput.getText().toString();
        String street = streetInput.getText().toString();
        String house = houseInput.getText().toString();
        String flat = flatInput.getText().toString();

        // The calendar is always formatted, but the result is used only when dateSelected is true;
        // otherwise the issue date is sent as null.
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(date);

        String corps = corpsInput.getText().toString();
        String building = buildingInput.getText().toString();

        Long addressType = null;

        // 1 - corps, 2 - building; only one of them may be filled in
        if(!corps.equals("") && building.equals("")){
            // For example corps "2" with building empty gives addressType 1 and building "2";
            // corps empty with building "5" gives addressType 2 and building "5".
            addressType = 1L;
            building = corps;
        }
        else if(corps.equals("") && !building.equals("")){
            addressType = 2L;
        }
        else if(!corps.equals("") && !building.equals("")){
            // Both filled is rejected with a toast before showProgress runs, so no progress
            // indicator needs hiding on this path.
            Toast.makeText(getEstActivity(), "Необходимо указать либо корпус, либо строение.", Toast.LENGTH_SHORT).show();
            return;
        }
        else{
            addressType = null;
            building = null;
        }

        // Progress is hidden again in either callback branch below.
        showProgress();

        // Empty inputs become null, so a cleared field is sent as absent rather than as an empty
        // string.
        if(series.equals("")){
            series = null;
        }

        if(number.equals("")){
            number = null;
        }

        if(issuer.equals("")){
            issuer = null;
        }

        if(issuerCode.equals("")){
            issuerCode = null;
        }

        if(city.equals("")){
            city = null;
        }

        if(street.equals("")){
            street = null;
        }

        if(house.equals("")){
            house = null;
        }

        if(flat.equals("")){
            flat = null;
        }

        passport.setSeries(series);
        passport.setNumber(number);
        passport.setIssuer(issuer);
        passport.setIssuerCode(issuerCode);

        if(dateSelected) {
            passport.setIssueDate(dateStr);
        }
        else {
            passport.setIssueDate(null);
        }
        passport.setCity(city);
        passport.setStreet(street);
        passport.setHouse(house);
        passport.setFlat(flat);
        passport.setAddressType(addressType);
        passport.setBuilding(building);

        // The onStart branch hides progress, returns to the driver cards screen and refreshes the
        // navigator state when the app and navigator exist; the error branch hides progress and
        // shows the API error, leaving the user on this screen with the edits intact.
        ESTApp.instance.authClient.submitPassport(passport, new ReportCallback() {
            @Override
            public void onStart() {
                hideProgress();
                getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);
                if(ESTApp.instance != null && ESTApp.instance.navigator != null) {
                    ESTApp.instance.navigator.refreshState();
                }
            }

            @Override
            public void onError(APIError apiError) {
                hideProgress();
                showApiError(apiError);
            }
        });
    }

    /**
     * Resets the record first, so a missing bundle or a bundle without the "passport" key leaves
     * it null.
     */
    private void readArguments(){

        passport = null;

        Bundle args = getArguments();

        if(args != null) {
            passport = args.getParcelable("passport");
        }
    }

    /**
     * Copies the record into the inputs and sets up the calendar; does nothing when there is no
     * record. Null values leave their inputs as laid out.
     */
    private void fillFields(){
        if(passport != null) {
            calendar = Calendar.getInstance();
            String series;
            String number;
            String issuer;
            String issueDate;
            String issuerCode;
            String city;
            String street;
            String house;
            String flat;
            String corps = null;
            String building = null;

            // A missing addressType is read as 0, which matches neither branch below, so the
            // stored building value is shown in neither input.
            Long addressType = passport.getAddressType() != null ? passport.getAddressType() : 0L;

            series = passport.getSeries();
            number = passport.getNumber();
            issuer = passport.getIssuer();
            issueDate = passport.getIssueDate();
            issuerCode = passport.getIssuerCode();
            city = passport.getCity();
            street = passport.getStreet();
            house = passport.getHouse();
            flat = passport.getFlat();

            // addressType 1 shows the stored building value in the corps input and 2 shows it in
            // the building input; this reverses the folding done in savePassport.
            if(addressType == 1L)
                corps = passport.getBuilding();

            if(addressType == 2L)
                building = passport.getBuilding();

            // The issue date is expected as yyyy-MM-dd text, the same pattern savePassport and
            // hasChanges produce.
            if (issueDate != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                try {
                    date = new Date();
                    date = format.parse(issueDate);
                    // clear() zeroes every calendar field, including time of day, so only the
                    // parsed year, month and day remain.
                    calendar.clear();
                    // Date.getYear counts from 1900, hence the offset; getMonth is zero-based like
                    // Calendar.MONTH, so it passes through unchanged.
                    calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
                    dateSelected = true;
                    updateDateText();
                    dateText.setVisibility(View.VISIBLE);
                    dateEmptyText.setVisibility(View.INVISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                dateSelected = false;
                dateText.setVisibility(View.INVISIBLE);
                dateEmptyText.setVisibility(View.VISIBLE);
            }

            // Null values skip setText, so the inputs keep their layout content.
            if (series != null) {
                seriesInput.setText(series);
            }


            if (number != null) {
                numberInput.setText(number);
            }

            if (issuer != null) {
                issuerInput.setText(issuer);
            }

            if(issuerCode != null){
                issuerCodeInput.setText(issuerCode);
            }

            if(city != null){
                cityInput.setText(city);
            }

            if(street != null){
                streetInput.setText(street);
            }

            if(house != null){
                houseInput.setText(house);
            }

            if(flat != null){
                flatInput.setText(flat);
            }

            if(corps != null){
                corpsInput.setText(corps);
            }

            if(building != null){
                buildingInput.setText(building);
            }

        }
    }

    /**
     * Reads the record directly, so it must run after readArguments found one. It ends by
     * attaching the text watchers, which start change tracking.
     */
    private void createSnapshot(){
        snapshot = new PassportSnapshot();
        // Nulls become "" to match trimmed empty inputs; for example a record with no series and
        // an empty series field compare equal.
        snapshot.series = passport.getSeries() != null ? passport.getSeries() : "";
        snapshot.number = passport.getNumber() != null ? passport.getNumber() : "";
        snapshot.issuer = passport.getIssuer() != null ? passport.getIssuer() : "";
        snapshot.issuerCode = passport.getIssuerCode() != null ? passport.getIssuerCode() : "";
        snapshot.city = passport.getCity() != null ? passport.getCity() : "";
        snapshot.street = passport.getStreet() != null ? passport.getStreet() : "";
        snapshot.house = passport.getHouse() != null ? passport.getHouse() : "";
        snapshot.flat = passport.getFlat() != null ? passport.getFlat() : "";
        snapshot.issueDate = passport.getIssueDate() != null ? passport.getIssueDate() : "";
        // Kept raw, without the "" default, because hasChanges compares them against null when
        // neither corps nor building is filled.
        snapshot.addressType = passport.getAddressType();
        snapshot.building = passport.getBuilding();
        addTextWatchers();
    }

    /**
     * Returns true when any trimmed input, the selected date or the corps/building pair differs
     * from the snapshot. The date counts as "" until one is selected, so a record without a date
     * and an untouched picker compare equal.
     */
    private boolean hasChanges(){
        String series = seriesInput.getText().toString().trim();
        String number = numberInput.getText().toString().trim();
        String issuer = issuerInput.getText().toString().trim();
        String issuerCode = issuerCodeInput.getText().toString().trim();
        String city = cityInput.getText().toString().trim();
        String street = streetInput.getText().toString().trim();
        String house = houseInput.getText().toString().trim();
        String flat = flatInput.getText().toString().trim();
        String corps = corpsInput.getText().toString().trim();
        String building = buildingInput.getText().toString().trim();

        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting with yyyy-MM-dd reproduces the stored text after fillFields parses it, so an
        // untouched loaded date is not reported as a change.
        String dateStr = dateSelected ? sdf.format(date) : "";

        Long addressType = null;

        // Same folding as in savePassport, except that both inputs filled falls into the last
        // branch and compares like both empty, since no toast is raised here.
        if(!corps.equals("") && building.equals("")){
            addressType = 1L;
            building = corps;
        }
        else if(corps.equals("") && !building.equals("")){
            addressType = 2L;
        }
        else{
            addressType = null;
            building = null;
        }

        // With a resolved pair, both type and value must match the snapshot; otherwise the
        // snapshot must have neither. For example corps "3" against a snapshot of type 1 and
        // building "3" is equal.
        boolean addressTypeEquals = (addressType != null && building != null)

            ? (addressType.equals(snapshot.addressType) && building.equals(snapshot.building))

            : snapshot.addressType == null && snapshot.building == null;

        return !(series.equals(snapshot.series) &&
                number.trim().equals(snapshot.number) &&
                issuer.trim().equals(snapshot.issuer) &&
                issuerCode.trim().equals(snapshot.issuerCode) &&
                dateStr.trim().equals(snapshot.issueDate) &&
                city.trim().equals(snapshot.city) &&
                street.trim().equals(snapshot.street) &&
                house.trim().equals(snapshot.house) &&
                flat.trim().equals(snapshot.flat) &&
                addressTypeEquals);

    }

    /**
     * One watcher instance serves all the inputs and the date text; any edit re-runs the full
     * comparison.
     */
    private void addTextWatchers(){
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSaveButtonVisible(hasChanges());
            }
        };

        seriesInput.addTextChangedListener(textWatcher);
        numberInput.addTextChangedListener(textWatcher);
        issuerInput.addTextChangedListener(textWatcher);
        // dateText is watched because updateDateText rewrites it after a pick, which is how date
        // changes reach hasChanges.
        dateText.addTextChangedListener(textWatcher);
        issuerCodeInput.addTextChangedListener(textWatcher);
        cityInput.addTextChangedListener(textWatcher);
        streetInput.addTextChangedListener(textWatcher);
        houseInput.addTextChangedListener(textWatcher);
        flatInput.addTextChangedListener(textWatcher);
        corpsInput.addTextChangedListener(textWatcher);
        buildingInput.addTextChangedListener(textWatcher);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the action bar, so the layout does
     * not shift when it toggles.
     */
    private void setSaveButtonVisible(boolean visible) {
        if(visible) {
            saveButtonFrame.setVisibility(View.VISIBLE);
        }
        else{
            saveButtonFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens on the calendar's current year, month and day, so it needs fillFields to have created
     * the calendar.
     */
    public void showDatePicker(View v) {
        DatePickerDialog datePicker =
                new DatePickerDialog(getEstActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Keeps the soft keyboard hidden while the dialog is shown.
                getEstActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        datePicker.show();
    }

    /**
     * Only year, month and day are replaced, so the calendar's time of day is left as it was.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Set before updateDateText, because that call triggers the text watcher and
            // hasChanges must already see a selected date.
            dateSelected = true;
            dateText.setVisibility(View.VISIBLE);
            dateEmptyText.setVisibility(View.INVISIBLE);
            updateDateText();
        }
    };

    /**
     * Shows the date with the year, in the device locale's format; the watched text view is what
     * signals a date change.
     */
    private void updateDateText() {
        dateText.setText(DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }

    /**
     * Returns a fresh, argument-less instance; the record arrives only through arguments set by
     * the caller.
     */
    @Override
    public BaseFragment newInstance() {
        return new PassportEditFragment();
    }

    /**
     * Despite the name, it requests portrait orientation.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Leaves straight away when nothing differs from the snapshot; otherwise asks whether to save
     * first.
     */
    @Override
    public void navigateBack() {
        hideSearchPanel();
        if(!hasChanges()) {
            getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);
        }
        else{
            showSaveDialog();
        }
    }

    private void showSaveDialog(){
        // "Yes" saves, and navigation happens only in the submit callback. "No" returns to the
        // driver cards and drops the edits. The neutral button has no listener, so it only closes
        // the dialog and stays on the form.
        AlertDialog alertDialog = new AlertDialog.Builder(getEstActivity())
                .setMessage("Сохранить изменения?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        savePassport();
                    }
                }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);
                    }
                }).setNeutralButton("Остаться", null)
                .create();
        alertDialog.show();
    }

    /**
     * The action bar height is scaled by the orientation factor and added to the current top
     * margin, not replacing it. A zero result leaves the layout params untouched.
     */
    @Override
    public void applyActionBarPadding() {
        int padding = (int) (getActionBarHeight() * getOrientationFactor());
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) actionBarFrame.getLayoutParams();
        if(padding != 0){
            marginParams.topMargin += padding;
            actionBarFrame.setLayoutParams(marginParams);
        }
    }

    /**
     * Reports that this screen has a top bar.
     */
    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * The side menu is disabled on this screen.
     */
    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    /**
     * Returns null; callers that need an instance get one from newInstance.
     */
    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
