/*
 * Shows a driver license taken from the fragment arguments in an editable form, and sends the
 * edited copy through the auth client. onCreateView binds the views and listeners, then runs
 * loadLicense, populateForm and saveOriginal in that order. The form is filled from the license, a
 * Snapshot of the loaded values is taken, and only then are text watchers attached, so filling the
 * form does not count as an edit. Each text edit, date pick or category toggle reruns hasChanges
 * against the snapshot to show or hide the save button. Saving and the back action both lead to
 * the driver cards screen; the back action first asks what to do with unsaved edits.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverLicense;
import est.auth.callbacks.ConfirmCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.Category;
import est.driver.items.CategoryAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the form state: the loaded license, two calendars with flags that tell whether each date
 * is set, the category list shared with the grid adapter, and the snapshot used to detect changes.
 */
public class LicenseFragment extends BaseFragment {

    ScrollView scrollView;
    FrameLayout actionBarFrame3, saveButtonFrame, seriesFrame, numberFrame, issuerFrame, startDateFrame,
        endDateFrame;
    TextView actionBarTitle, startDateEmpty, startDateText, endDateEmpty, endDateText;
    PreImeEditText seriesEdit, numberEdit, issuerEdit;

    LinearLayout root;

    View seriesDivider, numberDivider, issuerDivider, startDateDivider, endDateDivider;

    /**
     * Parcelable license read from the arguments. It is also the object that save fills in and
     * sends, so edits are written onto it.
     */
    DriverLicense license;
    /**
     * Created in populateForm at the current time, so they always hold a value. For that reason
     * hasStartDate and hasEndDate record whether a date was actually loaded or picked.
     */
    Calendar startCalendar, endCalendar;
    private boolean hasStartDate = false;
    private boolean hasEndDate = false;

    CategoryAdapter adapter;
    GridView categoriesGrid;
    /**
     * Shared by reference with the CategoryAdapter, which is built over this same list.
     * populateForm appends six entries (A, B, C, D, E, X) in that order, and the grid positions
     * follow it.
     */
    public List<Category> categories = new ArrayList<>();

    /**
     * Values as loaded, taken once in saveOriginal and never updated afterwards, so hasChanges
     * always compares against the state at load time.
     */
    private Snapshot original;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_drivercard_documents_license, container, false);

        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        actionBarTitle = (TextView) v.findViewById(R.id.actionBarTitle);

        actionBarFrame3 = (FrameLayout) v.findViewById(R.id.actionBarFrame);
        saveButtonFrame = (FrameLayout) v.findViewById(R.id.actionbarSaveButton);

        root = (LinearLayout) v.findViewById(R.id.root);

        seriesFrame = (FrameLayout) v.findViewById(R.id.frameSeries);
        numberFrame = (FrameLayout) v.findViewById(R.id.frameNumber);
        issuerFrame = (FrameLayout) v.findViewById(R.id.frameIssuer);
        startDateFrame = (FrameLayout) v.findViewById(R.id.frameStartDate);
        endDateFrame = (FrameLayout) v.findViewById(R.id.frameEndDate);

        seriesEdit = (PreImeEditText) v.findViewById(R.id.etSeries);
        numberEdit = (PreImeEditText) v.findViewById(R.id.etNumber);
        issuerEdit = (PreImeEditText) v.findViewById(R.id.etIssuer);
        startDateEmpty = (TextView) v.findViewById(R.id.tvStartDateEmpty);
        startDateText = (TextView) v.findViewById(R.id.tvStartDate);
        endDateEmpty = (TextView) v.findViewById(R.id.tvEndDateEmpty);
        endDateText = (TextView) v.findViewById(R.id.tvEndDate);

        seriesDivider = v.findViewById(R.id.dividerSeries);
        numberDivider = v.findViewById(R.id.dividerNumber);
        issuerDivider = v.findViewById(R.id.dividerIssuer);
        startDateDivider = v.findViewById(R.id.dividerStartDate);
        endDateDivider = v.findViewById(R.id.dividerEndDate);

        categoriesGrid = (GridView) v.findViewById(R.id.gvLicenseCategories);

        scrollView.setVerticalScrollBarEnabled(false);

        Typeface regularFont = getEstActivity().getFontProvider()
                .getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface lightFont = getEstActivity().getFontProvider()
                .getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface italicFont = getEstActivity().getFontProvider()
                .getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface iconFont = getEstActivity().getFontProvider()
                .getTypeface(FontProvider.FontFace.Wingdings2);

        actionBarTitle.setTypeface(lightFont);

        seriesEdit.setTypeface(lightFont);
        numberEdit.setTypeface(lightFont);
        issuerEdit.setTypeface(lightFont);
        startDateEmpty.setTypeface(lightFont);
        startDateText.setTypeface(lightFont);
        endDateEmpty.setTypeface(lightFont);
        endDateText.setTypeface(lightFont);

        // Registers with the app-wide UI controller. Of its callbacks only onHidden does anything:
        // it closes the soft keyboard.
        ESTApp.instance.uiController.setListener(new GuiCallback() {
            @Override
            public void onShowStep(int i) {

            }

            @Override
            public void onHideStep(int i) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onHidden() {
                hideKeyboard();
            }
        });

        // Tapping a field's frame or the field itself moves focus to that field and opens the
        // keyboard. The number and issuer fields repeat this pattern, each with its own new
        // listener.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) seriesEdit);
            }
        };

        seriesFrame.setOnClickListener(clickListener);
        seriesEdit.setOnClickListener(clickListener);
        // When a field gains focus it is passed to registerView from the base fragment.
        seriesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) registerView(seriesEdit);
            }
        });

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) numberEdit);
            }
        };

        numberFrame.setOnClickListener(clickListener);
        numberEdit.setOnClickListener(clickListener);
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) registerView(numberEdit);
            }
        });

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard((EditText) issuerEdit);
            }
        };

        issuerFrame.setOnClickListener(clickListener);
        issuerEdit.setOnClickListener(clickListener);
        issuerEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) registerView(issuerEdit);
            }
        });

        // The date rows are not editable text; tapping their frames opens a date picker instead.
        startDateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePicker(view);
            }
        });

        endDateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker(view);
            }
        });

        // Closes the search panel before saving, as the root tap handler does below.
        saveButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                save();
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });

        // Built over the categories list while it is still empty. populateForm fills the list
        // later and calls notifyDataSetChanged.
        adapter = new CategoryAdapter(getEstActivity(), categories, lightFont);
        categoriesGrid.setAdapter(adapter);

        categoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only the first four categories can be toggled
                if (position < 4) {

                    // Flips the selection in place on the shared list, refreshes the grid, and
                    // reruns the change check itself, since no text watcher sees category toggles.
                    Category category = categories.get(position);
                    category.setSelected(!category.isSelected());

                    adapter.notifyDataSetChanged();

                    setSaveVisible(hasChanges());
                }
            }
        });

        // Order matters here. populateForm needs the license, and saveOriginal must come after
        // populateForm so that the text watchers it adds are not fired by setText while the form
        // is filled. The save button starts hidden.
        loadLicense();
        populateForm();
        saveOriginal();
        setSaveVisible(false);

        return v;
    }

    /**
     * Writes the trimmed field values, the picked dates and the selected categories onto the
     * loaded license, then sends it with addDriverLicense. The progress indicator stays up until
     * one of the callback branches runs.
     */
    private void save() {
        showProgress();
        String series = seriesEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().trim();
        String issuer = issuerEdit.getText().toString().trim();

        // Both calendars are formatted every time, but a date is written to the license only when
        // its flag is set. An unset date therefore leaves the license's own value in place.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date sDate = startCalendar.getTime();
        Date eDate = endCalendar.getTime();

        String startDate = format.format(sDate);
        String endDate = format.format(eDate);

        // Categories are stored as the selected names joined with no separator, in list order. For
        // example, selecting A and C gives AC.
        StringBuilder sb = new StringBuilder();
        for (Category category : categories) {
            if (category.isSelected()) sb.append(category.getName());
        }

        String ctgores = sb.length() > 0 ? sb.toString() : "";

        license.setSeries(series);
        license.setNumber(number);
        license.setIssuer(issuer);

        if (hasStartDate) license.setStartDate(startDate);
        if (hasEndDate) license.setEndDate(endDate);

        license.setCategories(ctgores);

        // The onStart branch closes the progress, returns to the driver cards screen with flag 2
        // and a Back transition, and refreshes the navigator when both the app instance and the
        // navigator exist. onError shows the API error and leaves the form open.
        ESTApp.instance.authClient.addDriverLicense(license, new ConfirmCallback() {
            @Override
            public void onStart() {
                hideProgress();
                getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);

                if(ESTApp.instance != null && ESTApp.instance.navigator != null) {
                    ESTApp.instance.navigator.refreshState();
                }
            }

            @Override
            public void onError(APIError error) {
                hideProgress();
                showApiError(error);
            }
        });
    }

    /**
     * Takes the license from the driverLicense parcelable argument; when there are no arguments it
     * stays null.
     */
    private void loadLicense() {

        license = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            license = arguments.getParcelable("driverLicense");
        }
    }

    /**
     * Does nothing when no license was loaded. Otherwise it creates both calendars, then fills the
     * dates, the text fields and the category list.
     */
    private void populateForm() {

        if (license != null) {

            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();

            String serie = license.getSeries();
            String number = license.getNumber();
            String issuer = license.getIssuer();
            String startDate = license.getStartDate();
            String endDate = license.getEndDate();

            // Dates are stored as yyyy-MM-dd
            if (startDate != null) {

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date date = new Date();

                    date = sf.parse(startDate);

                    // clear resets the time-of-day fields that getInstance set to the current
                    // time, so the calendar holds the start of the parsed day. Date.getYear counts
                    // from 1900, hence the added 1900, and getMonth is zero-based like
                    // Calendar.MONTH.
                    startCalendar.clear();
                    startCalendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());

                    hasStartDate = true;

                    updateStartDateLabel();

                    startDateText.setVisibility(View.VISIBLE);
                    startDateEmpty.setVisibility(View.INVISIBLE);

                } catch (ParseException e) {
                    // A string that does not parse leaves hasStartDate false, the calendar at the
                    // current time and the label visibility unchanged.
                    e.printStackTrace();
                }

            } else {
                hasStartDate = false;

                startDateText.setVisibility(View.INVISIBLE);
                startDateEmpty.setVisibility(View.VISIBLE);
            }

            if (endDate != null) {

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date date = new Date();

                    date = sf.parse(endDate);

                    endCalendar.clear();
                    // Same steps as for the start date: clear the time fields, then rebuild the
                    // year from its 1900 offset.
                    endCalendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());

                    hasEndDate = true;

                    updateEndDateLabel();

                    endDateText.setVisibility(View.VISIBLE);
                    endDateEmpty.setVisibility(View.INVISIBLE);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                hasEndDate = false;

                endDateText.setVisibility(View.INVISIBLE);
                endDateEmpty.setVisibility(View.VISIBLE);
            }

            if (serie != null) {
                seriesEdit.setText(serie);
            }

            if (number != null) {
                numberEdit.setText(number);
            }

            if (issuer != null) {
                issuerEdit.setText(issuer);
            }

            String categoriesString = license.getCategories();

            // A missing category string means no category starts selected.
            if(categoriesString == null) {
                categoriesString = "";
            }

            // Selection uses substring tests, so a stored value of AC selects A and C; any other
            // letters in the string are ignored.
            Category page1 = new Category("A", categoriesString.contains("A"));
            Category page2 = new Category("B", categoriesString.contains("B"));
            Category page3 = new Category("C", categoriesString.contains("C"));
            Category page4 = new Category("D", categoriesString.contains("D"));

            // E and X always start unselected. They sit at positions 4 and 5, so they cannot be
            // toggled in the grid.
            Category page5 = new Category("E", false);
            Category page6 = new Category("X", false);

            categories.add(page1);
            categories.add(page2);
            categories.add(page3);
            categories.add(page4);

            categories.add(page5);
            categories.add(page6);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so the values go in unchanged. The
     * label update that follows fires the text watcher, which runs the change check.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, day);

            hasStartDate = true;

            startDateText.setVisibility(View.VISIBLE);
            startDateEmpty.setVisibility(View.INVISIBLE);

            updateStartDateLabel();
        }
    };

    /**
     * Opens at the date the calendar holds, which is the current day when no start date was
     * loaded.
     */
    public void showStartDatePicker(View view) {

        DatePickerDialog dialog = new DatePickerDialog(getEstActivity(), startDateListener, startCalendar
                .get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
            startCalendar.get(Calendar.DAY_OF_MONTH));

        // Once the dialog shows, the activity window's soft input mode is set to always hidden, so
        // the keyboard stays closed over the picker.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getEstActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        dialog.show();
    }

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, day);

            hasEndDate = true;

            endDateText.setVisibility(View.VISIBLE);
            endDateEmpty.setVisibility(View.INVISIBLE);

            updateEndDateLabel();
        }
    };

    /**
     * Records the license's values with null turned into empty strings, matching how hasChanges
     * reports empty fields and unset dates. Only after that does it attach the text watchers.
     */
    private void saveOriginal() {

        original = new Snapshot();

        original.series = license.getSeries() != null ? license.getSeries() : "";
        original.number = license.getNumber() != null ? license.getNumber() : "";
        original.issuer = license.getIssuer() != null ? license.getIssuer() : "";

        original.startDate = license.getStartDate() != null ? license.getStartDate() : "";
        original.endDate = license.getEndDate() != null ? license.getEndDate() : "";

        original.categories = license.getCategories() != null ? license.getCategories() : "";

        addTextWatchers();
    }

    /**
     * Rebuilds each value the way save does, with unset dates as empty strings, and returns true
     * if any one differs from the snapshot. Categories compare as the joined string, so letter
     * order counts.
     */
    private boolean hasChanges() {

        StringBuilder sb = new StringBuilder();
        for (Category category : categories) {
            if (category.isSelected()) sb.append(category.getName());
        }

        String categories = sb.length() > 0 ? sb.toString() : "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date sDate = startCalendar.getTime();
        Date eDate = endCalendar.getTime();

        String startDate = hasStartDate ? format.format(sDate) : "";
        String endDate = hasEndDate ? format.format(eDate) : "";

        String series = seriesEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().trim();
        String issuer = issuerEdit.getText().toString().trim();

        boolean hasChanges = !((series.equals(original.series))
            && (number.trim().equals(original.number))
            && (issuer.trim().equals(original.issuer))
            && (startDate.trim().equals(original.startDate))
            && (endDate.trim().equals(original.endDate))
            && (categories.equals(original.categories)));

        return hasChanges;
    }

    /**
     * One shared watcher sits on the three text fields and the two date labels and reruns the
     * change check after every edit. This also catches date picks, which only change the label
     * text.
     */
    private void addTextWatchers() {

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                setSaveVisible(hasChanges());
            }
        };

        seriesEdit.addTextChangedListener(watcher);
        numberEdit.addTextChangedListener(watcher);
        issuerEdit.addTextChangedListener(watcher);
        startDateText.addTextChangedListener(watcher);
        endDateText.addTextChangedListener(watcher);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the action bar.
     */
    private void setSaveVisible(boolean visible) {
        if (visible) saveButtonFrame.setVisibility(View.VISIBLE);
        else saveButtonFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats the calendar's time as a localized date with the year, for display only; the stored
     * value uses yyyy-MM-dd instead.
     */
    private void updateStartDateLabel() {
        String dateString = DateUtils.formatDateTime(getContext(), startCalendar.getTimeInMillis(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        startDateText.setText(dateString);
    }

    public void showEndDatePicker(View view) {

        DatePickerDialog dialog = new DatePickerDialog(getEstActivity(), endDateListener, endCalendar
                .get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
            endCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getEstActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        dialog.show();
    }

    private void updateEndDateLabel() {
        String dateString = DateUtils.formatDateTime(getContext(), endCalendar.getTimeInMillis(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        endDateText.setText(dateString);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment newInstance() {
        return new LicenseFragment();
    }

    /**
     * Requests portrait orientation for the host activity.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Closes the search panel, then either asks about unsaved edits or returns straight to the
     * driver cards screen with the same flag and transition used after a save.
     */
    @Override
    public void navigateBack() {

        hideSearchPanel();

        if (hasChanges()) {

            showDiscardDialog();

        } else {
            getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);
        }
    }

    /**
     * The positive button runs save, which goes through the same callbacks as the save button. The
     * negative button leaves without saving. The neutral button has no listener, so it only closes
     * the dialog and stays on the form.
     */
    private void showDiscardDialog() {

        new AlertDialog.Builder(getEstActivity())
            .setMessage("Сохранить изменения?")
            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    save();
                }
            })
            .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    getEstActivity().showDriverCardsWithFlag(2, true, TransitionType.Back);
                }
            })
            .setNeutralButton("Остаться", null)
            .create()
            .show();
    }

    @Override
    public void applyActionBarPadding() {

        // Example: an action bar offset of 120 pixels in landscape (factor 0.7) gives 84 pixels.
        int statusBarPadding = (int) (getActionBarHeight() * getOrientationFactor());

        // The computed offset is added onto the top margin the layout already has; a zero offset
        // skips setting the layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarFrame3.getLayoutParams();

        if (statusBarPadding != 0) {
            params.topMargin += statusBarPadding;
            actionBarFrame3.setLayoutParams(params);
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Plain holder for the loaded values, compared field by field in hasChanges.
     */
    private class Snapshot {
        public String series;
        public String number;
        public String issuer;
        public String startDate;
        public String endDate;
        public String categories;
    }
}
