/*
 * Drives a screen that creates or edits a driver's car: brand, model line, model, color, year,
 * registration country, plate number, four photos and extra services. Each picker, photo or
 * service tap hands the current driverCar and carInfo to another screen through the activity.
 * onResume reloads both from the fragment arguments and refills the form with fillForm, so carInfo
 * is the shared state that every watcher, picker and save path reads and writes. The plate field
 * is reformatted on each edit against the country's regnum masks, and that step also sets
 * numberComplete. saveCar runs from the save button or the leave dialog, checks the form, then
 * updates an existing car or adds a new one.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.PhotoType;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Country;
import est.auth.requests.CarRequest;
import est.auth.callbacks.CarBrandListCallback;
import est.auth.callbacks.CarColorListCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CarModelLineListCallback;
import est.auth.callbacks.CarModelListCallback;
import est.auth.callbacks.CountryListCallback;
import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import est.driver.items.SocialNetworkAdapter2;
import est.driver.json.CommandResult;
import est.driver.json.DriverCar;
import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.PreImeEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CarEditFragment extends BaseFragment {
    ScrollView scrollView;

    LinearLayout rootLayout;
    FrameLayout actionBarFrame2;

    FrameLayout saveButtonFrame;

    TextView actionBarTitle;

    FrameLayout modelFrame;
    FrameLayout yearFrame;
    FrameLayout brandFrame;
    FrameLayout modificationFrame;
    FrameLayout colorFrame;
    FrameLayout countryFrame;
    FrameLayout numberFrame;
    FrameLayout coverNumberFrame;

    TextView modelText;
    TextView brandText;
    TextView modificationText;
    TextView colorText;
    TextView countryText;
    PreImeEditText numberEdit;
    TextView numberMaskText;

    TextView yearText;

    View dividerModel;
    View dividerYear;
    View dividerBrand;
    View dividerModification;
    View dividerColor;
    View dividerNumber;


    LinearLayout photoFrontLeftLayout;
    LinearLayout photoBackSeatsLayout;
    LinearLayout photoBackRightLayout;
    LinearLayout photoFrontSeatsLayout;

    ImageView carLeftFrontImage;
    ImageView carBackSeatsImage;
    ImageView carBackRightImage;
    ImageView carFrontSeatsImage;

    TextView carLeftFrontLabel;
    TextView carRightBackLabel;
    TextView carBackSeatsLabel;
    TextView carFrontSeatsLabel;

    GridView servicesGrid;

    /**
     * Car being edited, read from the "driverCar" argument by readDriverCar. A non-zero id means
     * it already exists on the server, so saveCar updates it instead of adding a new one.
     */
    private DriverCar driverCar;
    /**
     * Working copy of the car's properties that every picker, watcher and save path reads and
     * writes. loadCarInfo replaces it on each resume, either from the "carInfo" argument, from a
     * server lookup, or with a fresh CarInfo.
     */
    private CarInfo carInfo;

    /**
     * True only when the last formatNumber or formatWithMask call filled every '0' and 'L'
     * placeholder of the mask. saveCar and isFormValid refuse to go on while it is false.
     */
    boolean numberComplete = false;
    /**
     * Year value that fillForm loaded. readFormIntoCar writes the year back to carInfo only when
     * the field differs from it.
     */
    private Integer lastYear = null;
    /**
     * Plate number that fillForm loaded, with non-alphanumerics stripped. It plays the same
     * comparison role as lastYear.
     */
    private String lastNumber = null;
    /**
     * Mask whose filter and placeholder layout last accepted the typed plate. readFormIntoCar
     * stores it in carInfo together with a changed number.
     */
    private CarRegnumMask regnumMask = null;


    /**
     * Guards the formatting watcher so that fillForm, which runs on every resume, does not stack a
     * second copy on numberEdit.
     */
    private boolean numberFilterAdded = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and every view below is
        // looked up from it.
        View v = inflater.inflate(R.layout.f_drivercard_about_car_edit, container, false);


        // ========================= SCROLL VIEW ===================================

        scrollView = (ScrollView) v.findViewById(R.id.scrollView);

        // =========================================================================

        actionBarTitle = (TextView) v.findViewById(R.id.actionBarTitle);

        actionBarFrame2 = (FrameLayout) v.findViewById(R.id.actionBarFrame);

        saveButtonFrame = (FrameLayout) v.findViewById(R.id.actionbarSaveButton);

        rootLayout = (LinearLayout) v.findViewById(R.id.root);


        // container layouts

        modelFrame = (FrameLayout) v.findViewById(R.id.frameModel);
        yearFrame = (FrameLayout) v.findViewById(R.id.frameYear);
        brandFrame = (FrameLayout) v.findViewById(R.id.frameBrand);
        modificationFrame = (FrameLayout) v.findViewById(R.id.frameModification);
        colorFrame = (FrameLayout) v.findViewById(R.id.frameColor);
        countryFrame = (FrameLayout) v.findViewById(R.id.frameCountry);
        numberFrame = (FrameLayout) v.findViewById(R.id.frameNumber);
        coverNumberFrame = (FrameLayout) v.findViewById(R.id.frameCoverNumber);

        // car property text views

        modelText = (TextView) v.findViewById(R.id.tvModel);
        brandText = (TextView) v.findViewById(R.id.tvBrand);
        modificationText = (TextView) v.findViewById(R.id.tvModification);
        colorText = (TextView) v.findViewById(R.id.tvColor);
        countryText = (TextView) v.findViewById(R.id.tvCountry);
        numberEdit = (PreImeEditText) v.findViewById(R.id.tvNumber);
        numberMaskText = (TextView) v.findViewById(R.id.tvNumberMask);

        yearText = (TextView) v.findViewById(R.id.etYear);

        // dividers
        dividerModel = v.findViewById(R.id.dividerModel);
        dividerYear = v.findViewById(R.id.dividerYear);
        dividerBrand = v.findViewById(R.id.dividerBrand);
        dividerModification = v.findViewById(R.id.dividerModification);
        dividerColor = v.findViewById(R.id.dividerColor);
        dividerNumber = v.findViewById(R.id.dividerNumber);


        // photos
        carLeftFrontLabel = (TextView) v.findViewById(R.id.tvCarLeftFront);
        carRightBackLabel = (TextView) v.findViewById(R.id.tvCarRightBack);
        carBackSeatsLabel = (TextView) v.findViewById(R.id.tvCarBackSeats);
        carFrontSeatsLabel = (TextView) v.findViewById(R.id.tvCarFrontSeats);


        photoFrontLeftLayout = (LinearLayout) v.findViewById(R.id.llPhotoFrontLeft);
        photoBackSeatsLayout = (LinearLayout) v.findViewById(R.id.llPhotoBackSeats);
        photoBackRightLayout = (LinearLayout) v.findViewById(R.id.llPhotoBackRight);
        photoFrontSeatsLayout = (LinearLayout) v.findViewById(R.id.llPhotoFrontSeats);

        carLeftFrontImage = (ImageView) v.findViewById(R.id.ivCarLeftFront);
        carBackSeatsImage = (ImageView) v.findViewById(R.id.ivCarBackSeats);
        carBackRightImage = (ImageView) v.findViewById(R.id.ivCarBackRight);
        carFrontSeatsImage = (ImageView) v.findViewById(R.id.ivCarFrontSeats);


        servicesGrid = (GridView) v.findViewById(R.id.gvAdditionalServices);

        scrollView.setVerticalScrollBarEnabled(false);


        // Only the light and regular faces are applied below.
        Typeface typefaceRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface typefaceLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface typefaceItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface typefaceWingdings = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        actionBarTitle.setTypeface(typefaceLight);

        modelText.setTypeface(typefaceLight);
        brandText.setTypeface(typefaceLight);
        modificationText.setTypeface(typefaceLight);
        colorText.setTypeface(typefaceLight);
        countryText.setTypeface(typefaceLight);
        numberEdit.setTypeface(typefaceLight);
        numberMaskText.setTypeface(typefaceLight);

        yearText.setTypeface(typefaceLight);

        carLeftFrontLabel.setTypeface(typefaceRegular);
        carRightBackLabel.setTypeface(typefaceRegular);
        carBackSeatsLabel.setTypeface(typefaceRegular);
        carFrontSeatsLabel.setTypeface(typefaceRegular);


        // Grows the bottom padding of the model text while it has content; numberEdit also gets
        // numberMaskText as a label so the hint overlay moves with it.
        addPaddingWatcherPair( modelText, null );

        installActionModeCallback(brandText);
        installActionModeCallback(modificationText);
        installActionModeCallback(colorText);
        installActionModeCallback(countryText);

        addPaddingWatcherPair(numberEdit, numberMaskText);

        installActionModeCallback(yearText);


        // Year taps leave the form as it is and open the year screen with the current driverCar
        // and carInfo.
        View.OnClickListener yearFocus = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchPanel();
                getEstActivity().showCarYear(driverCar, carInfo, TransitionType.Standard);
            }
        };

        // This listener on yearFrame is replaced further down by one that does not hide the search
        // panel; yearText keeps this one.
        yearFrame.setOnClickListener(yearFocus);
        yearText.setOnClickListener(yearFocus);


        // While carInfo has no regnum masks, no plate can be formatted, so a tap goes to country
        // selection first. Once masks exist, the tap only focuses the field and opens the
        // keyboard. The tap does nothing before carInfo is loaded.
        View.OnClickListener numberFocus = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carInfo == null) {
                    return;
                }
                if (carInfo.getRegnumMasks() == null) {
                    hideSearchPanel();
                    // Typed year and number go into carInfo before it is handed to the country
                    // screen.
                    readFormIntoCar();
                    ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                        @Override
                        public void onStart() {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getEstActivity(), "onGetCountryListFailure", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onLoaded(ArrayList<Country> countries) {
                            getEstActivity().showRegistrationStep(countries, CountrySelectFragment2.ScreenType.CAR,
                                    driverCar, carInfo, null, null, TransitionType.Next);
                        }

                    });
                } else {
                    focusAndShowKeyboard(numberEdit);
                }
            }
        };

        numberFrame.setOnClickListener(numberFocus);
        coverNumberFrame.setOnClickListener(numberFocus);
        numberEdit.setOnClickListener(numberFocus);

        // registerView is called each time the plate field gains focus, not when it loses it.
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    registerView(numberEdit);
                }
            }
        });

        // Search, Done or a hardware Enter press only hides the search panel and is consumed. Any
        // other action returns false so the default handling still runs.
        numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((i == EditorInfo.IME_ACTION_SEARCH)
                        || (i == EditorInfo.IME_ACTION_DONE)
                        || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideSearchPanel();
                    return true;
                }
                return false;
            }
        });


        // When the UI controller reports onHidden, the soft keyboard is closed; the other
        // callbacks do nothing.
        ESTApp.instance.uiController.addListener(new GuiCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onShowStep(int i) {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onHideStep(int i) {

            }

            @Override
            public void onHidden() {
                hideKeyboard();
            }
        });

        // The grid shows the options from the user's addressList. Tapping any item opens the same
        // add-services screen and ignores the position. With a null list the grid is removed from
        // the layout.
        ArrayList<ServiceOption> serviceOptions = getUser().addressList.getAddresses();
        if (serviceOptions != null) {
            SocialNetworkAdapter2 arrayAdapter = new SocialNetworkAdapter2(getEstActivity(), serviceOptions);
            servicesGrid.setAdapter(arrayAdapter);
            servicesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    readFormIntoCar();
                    getEstActivity().showAddServices(driverCar, carInfo, TransitionType.NoAnimation);
                }
            });
        } else {
            servicesGrid.setVisibility(View.GONE);
        }


        // The save button starts invisible (see the end of this method), and the watchers show it
        // once carInfo reports changes.
        saveButtonFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                saveCar();
            }
        });

        yearFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showCarYear(driverCar, carInfo, TransitionType.Standard);
            }
        });

    /*
     *   MODEL PICKING CLICKS
     */

        brandFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                showBrandPicker();
            }
        });

        // The model line list is filtered by brand, so without a brand the user is sent to brand
        // selection first.
        modelFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                if (carInfo == null) {
                    return;
                }
                if (carInfo.getBrand() != null) {
                    showModelLinePicker();
                } else {
                    showBrandPicker();
                }
            }
        });

        // Models are filtered by model line, so both a brand and a model line must be set before
        // the model list opens; otherwise brand selection opens.
        modificationFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                if (carInfo == null) {
                    return;
                }
                if (carInfo.getBrand() == null || carInfo.getModelLine() == null) {
                    showBrandPicker();
                } else {

                    if (carInfo.getModelLine() != null) {
                        showModelPicker();
                    } else {
                        showModelLinePicker();
                    }
                }
            }
        });

        colorFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                // The color screen opens only for a non-empty list; an empty or null list shows a
                // toast instead. The true flag is passed to the client unchanged.
                ESTApp.instance.authClient.loadCarColors(new CarColorListCallback() {
                    @Override
                    public void onStart() {
                        Toast.makeText(getEstActivity(), "onGetCarColorListFailure", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoaded(ArrayList<CarColor> colors) {
                        if (colors != null && colors.size() > 0) {
                            readFormIntoCar();
                            getEstActivity().showColorSelect(colors, driverCar, carInfo, TransitionType.Standard);
                        } else {
                            Toast.makeText(getEstActivity(), "have no colors", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, true);
            }

        });

        // Unlike the plate tap, this always opens country selection, whether or not masks are
        // known.
        countryFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                    @Override
                    public void onStart() {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getEstActivity(), "onGetCountryListFailure", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onLoaded(ArrayList<Country> countries) {
                        getEstActivity().showRegistrationStep(countries, CountrySelectFragment2.ScreenType.CAR, driverCar, carInfo, null, null, TransitionType.Next);
                    }
                });
            }
        });


        // A tap on empty space in the form hides the search panel.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });


        // PHOTOS CLICK HANDLERS

        photoFrontLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                readFormIntoCar();
                getEstActivity().showCarPhotoCamera(PhotoType.CarFrontLeft, driverCar, carInfo, TransitionType.Next);
            }
        });

        photoBackRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                readFormIntoCar();
                getEstActivity().showCarPhotoCamera(PhotoType.CarBackRight, driverCar, carInfo, TransitionType.Next);
            }
        });


        photoBackSeatsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                readFormIntoCar();
                getEstActivity().showCarPhotoCamera(PhotoType.CarBackSeat, driverCar, carInfo, TransitionType.Next);
            }
        });

        photoFrontSeatsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                readFormIntoCar();
                getEstActivity().showCarPhotoCamera(PhotoType.CarFrontSeat, driverCar, carInfo, TransitionType.Next);
            }
        });

        // driverCar has to be read here because onResume, which also reads it, runs after this
        // view is built and the images need it now.
        readDriverCar();
        if (driverCar != null) {
            ESTApp.instance.getNotifier().loadCarImage(carLeftFrontImage,PhotoType.CarFrontLeft,null,driverCar,null);
            ESTApp.instance.getNotifier().loadCarImage(carBackRightImage,PhotoType.CarBackRight,null,driverCar,null);
            ESTApp.instance.getNotifier().loadCarImage(carFrontSeatsImage,PhotoType.CarFrontSeat,null,driverCar,null);
            ESTApp.instance.getNotifier().loadCarImage(carBackSeatsImage,PhotoType.CarBackSeat,null,driverCar,null);
        }

        // The field watchers are installed after the other listeners, so they run after the
        // padding watchers on the same views.
        addFieldWatchers();
        setSaveButtonVisible(false);

        return v;
    }

    /**
     * Checks run in a fixed order, and the first failure shows its own toast: model line and
     * model, then a complete plate, then a year that is present and within range. carInfo must be
     * non-null here. After the checks, an unchanged car just navigates back. A changed one is sent
     * with updateCar when driverCar has a non-zero id, or with addCar when driverCar exists
     * without an id.
     */
    private void saveCar() {
        if (carInfo.getModelLine() != null && carInfo.getModel() != null) {
            if (numberComplete) {
                // Copies the current year and plate text into carInfo so that the checks below see
                // what is on screen.
                readFormIntoCar();

                // Date.getYear counts from 1900, so adding 1900 gives the calendar year. The
                // accepted range is 1900 up to next year, so in year Y the values 1900 through Y+1
                // pass.
                int todayYear1900 = new Date().getYear();
                int todayYear = todayYear1900 + 1900;
                int maxYear = todayYear + 1;

                // The year is stored in carInfo under the regionCode accessors (see the year
                // watcher and readFormIntoCar).
                if (carInfo.getRegionCode() == null) {
                    Toast.makeText(getEstActivity(), "Необходимо указать год выпуска автомобиля", Toast.LENGTH_SHORT).show();
                } else if (carInfo.getRegionCode() < 1900 || carInfo.getRegionCode() > maxYear) {
                    Toast.makeText(getEstActivity(), "Некорректный год выпуска автомобиля", Toast.LENGTH_SHORT).show();
                } else {

                    if (carInfo.hasChanges()) {
                        showProgress();

                        if (driverCar != null && driverCar.getId() != 0) {
                            getApiClient().updateCar(driverCar, carInfo, new ResponseCallback() {
                                @Override
                                public void onResponse(CommandResult result) {
                                    hideProgress();

                                    // The driverCar passed to updateCar is stored locally before
                                    // the card list is shown.
                                    ESTApp.instance.getNotifier().storeCar(driverCar);


                                    getEstActivity().showDriverCardsWithFlag(1, true, TransitionType.Back);

                                }

                                @Override
                                public void onFailure() {
                                    hideProgress();
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getEstActivity(), "update-car, error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        } else {
                            if (driverCar != null) {
                                // A new car has no id of its own yet. After a successful add, the
                                // id is taken from the user's driver record, when that record
                                // holds one, and the car is then stored locally.
                                getApiClient().addCar(carInfo, new ResponseCallback() {
                                    @Override
                                    public void onResponse(CommandResult result) {
                                        hideProgress();

                                        if(ESTApp.instance.user != null
                                                && ESTApp.instance.user.driver != null
                                                && ESTApp.instance.user.driver.getCarId() != null){

                                            driverCar.setId(ESTApp.instance.user.driver.getCarId());

                                            ESTApp.instance.getNotifier().storeCar(driverCar);
                                        }

                                        getEstActivity().showDriverCardsScreen(1, -1, TransitionType.Back);

                                        // Asks the navigator to refresh its state after the list
                                        // screen is requested.
                                        if (ESTApp.instance != null && ESTApp.instance.navigator != null) {
                                            ESTApp.instance.navigator.refreshState();
                                        }

                                    }

                                    @Override
                                    public void onFailure() {
                                        hideProgress();
                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getEstActivity(), "update-car, error", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    } else {
                        getEstActivity().showDriverCardsWithFlag(1, true, TransitionType.Back);
                    }
                }

            } else {
                Toast.makeText(getEstActivity(), "Необходимо указать номер автомобиля", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getEstActivity(), "Выберите модель автомобиля", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the same checks as saveCar without any toast and returns false on the first failure. It
     * still calls readFormIntoCar, so checking also pushes the on-screen year and plate into
     * carInfo. carInfo must be non-null.
     */
    private boolean isFormValid() {
        boolean result = true;

        CarModelLine modelLine = carInfo.getModelLine();

        if (modelLine != null && carInfo.getModel() != null) {
            if (numberComplete) {
                readFormIntoCar();

                int todayYear1900 = new Date().getYear();
                int todayYear = todayYear1900 + 1900;
                int maxYear = todayYear + 1;

                if (carInfo.getRegionCode() == null) {
                    result = false;
                } else if (carInfo.getRegionCode() < 1900 || carInfo.getRegionCode() > maxYear) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the action bar, so the bar layout
     * does not shift when the button appears.
     */
    private void setSaveButtonVisible(boolean visible) {
        if (visible) {
            saveButtonFrame.setVisibility(View.VISIBLE);
        } else {
            saveButtonFrame.setVisibility(View.INVISIBLE);
        }
    }

    private void addFieldWatchers() {


        // Every plate edit, including the ones the formatting watcher makes, stores the stripped
        // plate in carInfo and refreshes the save button. For example, "A 123 BC" is stored as
        // "A123BC".
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                String t = s.toString();

                t = TextUtils2.stripNonAlphanumeric(t);

                carInfo.setPlateNumber(t);

                setSaveButtonVisible(carInfo.hasChanges());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        // Every year edit, including fillForm's setText, parses the text into carInfo, with empty
        // text becoming null. The text must be digits that fit an int, or Integer.parseInt throws
        // NumberFormatException.
        yearText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Integer year;

                String text = s.toString();

                if (text.length() > 0) {
                    year = Integer.parseInt(s.toString());
                } else {
                    year = null;
                }

                carInfo.setRegionCode(year);

                setSaveButtonVisible(carInfo.hasChanges());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


    }

    /**
     * Copies the year and plate fields into carInfo, but only values that differ from the ones
     * fillForm loaded, so an untouched field leaves carInfo as loaded. An empty year or plate is
     * never written, so clearing a field does not clear carInfo here. A plate is stored together
     * with the mask that last matched it. yearText must hold an int or be empty, or parsing
     * throws.
     */
    private void readFormIntoCar() {
        Integer year;
        String yearText2 = yearText.getText().toString();
        if (yearText2.equals("")) {
            year = null;
        } else {
            year = Integer.parseInt(yearText2);
        }

        String number = numberEdit.getText().toString();

        number = TextUtils2.stripNonAlphanumeric(number);

        if (year != null && !year.equals(lastYear)) {
            carInfo.setRegionCode(year);
        }

        if (!number.equals("") && !number.equals(lastNumber)) {
            carInfo.setPlateNumber(number);
            carInfo.setRegnumMask(regnumMask);
        }
    }

    /**
     * Each resume rebuilds carInfo from the arguments and refills the form. This is how values
     * chosen on another screen show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        readDriverCar();
        loadCarInfo();

    }


    /**
     * Loads the brand list and opens brand selection with the current form copied into carInfo.
     * The true flag is passed through to the client unchanged.
     */
    private void showBrandPicker() {
        ESTApp.instance.authClient.loadCarBrands(new CarBrandListCallback() {
            @Override
            public void onStart() {
                Toast.makeText(getEstActivity(), "onGetCarBrandListFailure", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaded(ArrayList<CarBrand> brands) {
                readFormIntoCar();
                getEstActivity().showBrandSelect(brands, driverCar, carInfo, TransitionType.Standard);
            }
        }, true);
    }


    /**
     * Keeps only the model lines whose brand id equals the chosen brand's. For example, for brand
     * id 5 with lines of brands 5, 7 and 5, two lines are shown. carInfo.getBrand() must be
     * non-null, which the click handlers check first. An empty result shows a toast instead of
     * opening the list.
     */
    private void showModelLinePicker() {
        ESTApp.instance.authClient.loadCarModelLines(new CarModelLineListCallback() {
            @Override
            public void onStart() {
                Toast.makeText(getEstActivity(), "onGetCarModelLineListFailure", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaded(ArrayList<CarModelLine> modelLines) {
                ArrayList<CarModelLine> modelLines2 = new ArrayList<CarModelLine>();

                for (CarModelLine modelLine : modelLines) {
                    if (modelLine.getBrandId().equals(carInfo.getBrand().getBrandId())) {
                        modelLines2.add(modelLine);
                    }
                }

                if (modelLines2.size() > 0) {
                    readFormIntoCar();
                    getEstActivity().showCarModelLines(modelLines2, driverCar, carInfo, TransitionType.Standard);
                } else {
                    Toast.makeText(getEstActivity(), "no modelLines for this brand", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /**
     * Works the same way as showModelLinePicker, one level down: models are kept by model line id,
     * so carInfo.getModelLine() must be non-null.
     */
    private void showModelPicker() {
        ESTApp.instance.authClient.loadCarModels(new CarModelListCallback() {
            @Override
            public void onStart() {
                Toast.makeText(getEstActivity(), "onGetCarModelListFailure", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaded(ArrayList<CarModel> models) {

                ArrayList<CarModel> models2 = new ArrayList<CarModel>();

                for (CarModel model : models) {
                    if (model.getModelLineId().equals(carInfo.getModelLine().getModelLineId())) {
                        models2.add(model);
                    }
                }

                if (models2.size() > 0) {
                    readFormIntoCar();
                    getEstActivity().showModelSelect(models2, driverCar, carInfo, TransitionType.Standard);
                } else {
                    Toast.makeText(getEstActivity(), "no models for this modelLines", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /**
     * Leaves driverCar unchanged when the fragment has no arguments.
     */
    private void readDriverCar() {
        Bundle args = getArguments();

        if (args != null) {
            driverCar = args.getParcelable("driverCar");
        }
    }

    /**
     * Picks its source in order: a "carInfo" argument first, then a server lookup for a car with a
     * non-zero id, then an empty CarInfo. Each branch assigns the carInfo field before fillForm
     * runs, so the watchers that fillForm's setText calls trigger always find a non-null carInfo.
     */
    private void loadCarInfo() {
        carInfo = null;

        Bundle args = getArguments();

        if (args != null) {
            carInfo = args.getParcelable("carInfo");
        }

        if (carInfo != null) {
            fillForm(carInfo);

        } else if (driverCar != null && driverCar.getId() != 0) {

            // The lookup request is built from driverCar's stored ids, plate, year and mask. The
            // year is cast to int for the request.
            CarRequest request = new CarRequest();
            request.setBrandId(driverCar.getBrandId());
            request.setModelLineId(driverCar.getModelLineId());
            request.setModelId(driverCar.getModelId());
            request.setColorId(driverCar.getColorId());
            request.setRegnum(driverCar.getRegnum());
            request.setManufactureYear((int) driverCar.getManufactureYear());
            request.setRegnumMask(driverCar.getRegnumMask());

            ESTApp.instance.authClient.loadCarInfo(request, new CarInfoCallback() {
                @Override
                public void onLoaded(final CarInfo carInfo) {
                    // The field is assigned on the callback's thread, but filling the views is
                    // posted to the UI thread.
                    CarEditFragment.this.carInfo = carInfo;

                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            fillForm(carInfo);
                            setSaveButtonVisible(carInfo.hasChanges());
                        }
                    });
                }
            });
            // the save button follows the loaded info, once it has come
            return;
        } else {
            carInfo = new CarInfo();
            fillForm(carInfo);
        }

        setSaveButtonVisible(carInfo.hasChanges());
    }


    /**
     * Writes carInfo2 into the views and records lastYear and lastNumber for readFormIntoCar's
     * change test. Missing brand, line, model or color becomes empty text. With regnum masks, it
     * compiles each mask's filter and installs the plate formatting watcher once; without masks,
     * it shows coverNumberFrame.
     */
    private void fillForm(CarInfo carInfo2) {
        String brandName;
        String modelLineName;
        String modelName;
        String colorName;
        String year;

        lastYear = carInfo2.getRegionCode();
        lastNumber = carInfo2.getPlateNumber() != null ? TextUtils2.stripNonAlphanumeric(carInfo2.getPlateNumber()) : null;

        if (carInfo2.getBrand() != null) {
            brandName = carInfo2.getBrand().getBrandEnglishName();
        } else {
            brandName = "";
        }

        if (carInfo2.getModelLine() != null) {
            modelLineName = carInfo2.getModelLine().getModelLineName();
        } else {
            modelLineName = "";
        }

        if (carInfo2.getColor() != null) {
            colorName = carInfo2.getColor().getShortName();
        } else {
            colorName = "";
        }

        if (carInfo2.getModel() != null) {
            modelName = carInfo2.getModel().getModelName();
        } else {
            modelName = "";
        }

        if (carInfo2.getRegionCode() != null) {
            year = carInfo2.getRegionCode() + "";
        } else {
            year = "";
        }

        {
            // A stored plate is shown in its mask layout. For example, plate "A12BC" with mask
            // "L00LL" fills all five placeholders and is shown as "A12BC".
            if (carInfo2.getRegnumMask() != null && carInfo2.getPlateNumber() != null) {
                // clean the plate number and apply the mask
                String number = carInfo2.getPlateNumber();

                String mask = carInfo2.getRegnumMask().getMask();
                String number2 = formatNumber(TextUtils2.stripNonAlphanumeric(number), mask);

                numberEdit.setText(number2);

            }

            if (carInfo2.getRegnumMask() != null) {
                setCountryName(carInfo2.getRegnumMask().getCountryId());
            }
        }


        // The first mask's country names the registration country. Every mask's filter is compiled
        // in list order, and a filter that fails to compile is skipped.
        if (carInfo2.getRegnumMasks() != null) {

            if (carInfo2.getRegnumMasks().size() > 0) {
                CarRegnumMask carRegnumMask = carInfo2.getRegnumMasks().get(0);
                setCountryName(carRegnumMask.getCountryId());
            }

            final ArrayList<Pattern> patterns = new ArrayList<>();
            for (final CarRegnumMask mask : carInfo2.getRegnumMasks()) {
                Pattern pattern = null;

                try {
                    pattern = Pattern.compile(mask.getFilter());
                    patterns.add(pattern);
                } catch (PatternSyntaxException e) {
                    System.out.println("PatternSyntaxException regex createCar");
                }
            }


            // AllCaps uppercases typed letters before the watchers see them. This replaces any
            // filters set earlier on the field.
            numberEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            // the formatting watcher is added only once
            if (!numberFilterAdded) {
                numberFilterAdded = true;
                numberEdit.addTextChangedListener(new TextWatcher() {

                    // Set before this watcher calls setText itself. The nested afterTextChanged
                    // that the setText triggers then only clears the flag and returns, instead of
                    // reformatting again.
                    boolean isUpdating = false;
                    // Text before the current edit, restored when the new text matches no mask.
                    String previousText = "";
                    // Index of the first unfilled placeholder, taken from the last formatWithMask
                    // call and used to place the caret.
                    Integer caretPosition = null;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        previousText = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }


                    @Override
                    public void afterTextChanged(Editable s) {
                        // For each mask in turn, the stripped text is tried in four variants:
                        // uppercase, lowercase, and both cases after latinToCyrillic. The first
                        // mask that accepts a variant and agrees with it placeholder by
                        // placeholder wins: the field is rewritten in that mask's layout, the hint
                        // is updated, and the method returns. If no mask wins, the edit is undone.
                        if (!isUpdating) {
                            String t = s.toString();

                            t = TextUtils2.stripNonAlphanumeric(t);


                            for (Pattern pattern : patterns) {
                                String val = t.toUpperCase();
                                String val2 = t.toLowerCase();
                                String val3 = toCyrillicLetters(t.toUpperCase());
                                String val4 = val3.toLowerCase();

                                Matcher matcher = pattern.matcher(val);
                                Matcher matcher2 = pattern.matcher(val2);
                                Matcher matcher3 = pattern.matcher(val3);
                                Matcher matcher4 = pattern.matcher(val4);

                                boolean condition = matcher.matches();
                                boolean condition2 = matcher2.matches();
                                boolean condition3 = matcher3.matches();
                                boolean condition4 = matcher4.matches();

                                // The pattern's position in patterns is used as the index into
                                // getRegnumMasks to find its mask.
                                int index = patterns.indexOf(pattern);
                                CarRegnumMask mask = carInfo2.getRegnumMasks().get(index);

                                // The placeholder check uses the stripped text in its typed form,
                                // not the variant that matched the regex.
                                boolean condition5 = isCompatible(t, mask.getMask());

                                // the variant of the text that matched the pattern
                                String matched = t;
                                if (condition) {
                                    matched = val;
                                } else if (condition2) {
                                    matched = val2;
                                } else if (condition3) {
                                    matched = val3;
                                } else if (condition4) {
                                    matched = val4;
                                }

                                if (condition5 && (condition || condition2 || condition3 || condition4)) {

                                    regnumMask = mask;


                                    isUpdating = true;
                                    caretPosition = null;
                                    numberComplete = false;

                                    // Called twice on the same input: without showAll for the
                                    // field text and with showAll for the hint. Both calls reset
                                    // caretPosition and numberComplete to the same values. For
                                    // example, "A12" with mask "L000LL" gives "A12" in the field
                                    // and "A120XX" as the hint.
                                    String result = formatWithMask(matched, regnumMask.getMask(), false);
                                    String hint = formatWithMask(matched, regnumMask.getMask(), true);

                                    numberMaskText.setText(hint.toUpperCase());
                                    // The hint is hidden while fewer than two characters have been
                                    // typed.
                                    if (matched.length() < 2) {
                                        numberMaskText.setVisibility(View.INVISIBLE);
                                    } else {
                                        numberMaskText.setVisibility(View.VISIBLE);
                                    }

                                    numberEdit.setText(result);

                                    if (caretPosition != null) {
                                        numberEdit.setSelection(caretPosition);
                                    } else {
                                        numberEdit.setSelection(result.length());
                                    }


                                    return;
                                }


                            }

                            // Restores the text from before the rejected edit and puts the caret
                            // one character before its end, or at caretPosition when a previous
                            // format left one. When previousText is empty the index is -1, and the
                            // catch keeps the resulting exception from escaping the watcher.
                            isUpdating = true;
                            numberEdit.setText(previousText);

                            try {
                                if (caretPosition != null) {
                                    numberEdit.setSelection(caretPosition);
                                } else {
                                    numberEdit.setSelection(previousText.length() - 1);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                System.out.println("IndexOutOfBoundsException FDriverCardAboutCarCreate");
                            }

                        } else {
                            isUpdating = false;
                        }


                    }

                    // Walks the typed text against the mask with only its '0' and 'L' placeholders
                    // kept. A letter facing '0' or a digit facing 'L' fails, and so does text
                    // longer than the placeholders or a null argument. For example, "A1" against
                    // "L000LL" passes, while "1A" fails at the first character.
                    private boolean isCompatible(String plateNumber, String mask) {
                        boolean result = true;


                        if (plateNumber != null && mask != null) {
                            String mask2 = keepPlaceholders(mask);
                            if (mask2.length() < plateNumber.length()) {
                                result = false;
                            } else {

                                for (int i = 0; i < plateNumber.length(); i += 1) {
                                    char charInString = plateNumber.charAt(i);
                                    char charInMask = mask2.charAt(i);
                                    if (Character.isLetter(charInString) && Character.isDigit(charInMask)) {
                                        result = false;
                                    } else if (Character.isDigit(charInString) && Character.isLetter(charInMask)) {
                                        result = false;
                                    }
                                }
                            }
                        } else {
                            result = false;
                        }

                        return result;

                    }

                    // Drops every mask character except 'L' and '0', so "L 000 LL" becomes
                    // "L000LL".
                    private String keepPlaceholders(String s) {
                        StringBuilder builder = new StringBuilder();

                        for (int i = 0; i < s.length(); i += 1) {
                            char c = s.charAt(i);

                            if (c == 'L' || c == '0') {
                                builder.append(c);
                            }
                        }

                        return builder.toString();
                    }


                    // Runs latinToCyrillic over each character and keeps the length unchanged.
                    private String toCyrillicLetters(String s) {
                        StringBuilder builder = new StringBuilder();

                        for (int i = 0; i < s.length(); i += 1) {
                            char eng = s.charAt(i);
                            char result = latinToCyrillic(eng);
                            builder.append(result);
                        }

                        return builder.toString();
                    }

                    /**
                     * Puts the text into the mask's placeholders ('0' for a digit, 'L' for a letter).
                     *
                     * @param text String to format.
                     * @param mask Mask of format.
                     * @param showAll Whether to append the unfilled rest of the mask even if the number is incomplete.
                     * @return Formatted string; the unfilled rest of the mask is appended only when no placeholder
                     * is left empty or showAll is set.
                     */
                    private String formatWithMask(String text, String mask, boolean showAll) {

                        StringBuilder sb = new StringBuilder();
                        StringBuilder sbMask = new StringBuilder();

                        int i = 0; //index for mask
                        int j = 0; //index for text

                        caretPosition = null;
                        boolean allNumber = true;
                        numberComplete = true;

                        // Goes through the mask once. While text remains, each placeholder takes
                        // the next text character and each other mask character is copied. After
                        // the text runs out, the first free position becomes caretPosition, and
                        // the rest of the mask goes to sbMask, with '0' kept and 'L' shown as 'X'.
                        // For example, "A1" with mask "L 000" gives "A 1", caret 3 and sbMask
                        // "00".
                        while (i < mask.length() && j < mask.length()) {
                            char maskChar = mask.charAt(i);

                            if (j < text.length()) {
                                boolean j1 = maskChar == '0' || maskChar == 'L';
                                if (j1) {
                                    sb.append(text.charAt(j));
                                    j = j + 1;
                                } else {
                                    sb.append(maskChar);
                                }
                            } else {
                                if (caretPosition == null) {
                                    caretPosition = sb.length();
                                }

                                if (maskChar == '0' || maskChar == 'L') {
                                    numberComplete = false;
                                    if (maskChar == '0') {
                                        sbMask.append("0");
                                    } else if (maskChar == 'L') {
                                        sbMask.append("X");
                                    }
                                    allNumber = false;
                                } else {
                                    sbMask.append(maskChar);
                                }
                            }

                            i = i + 1;

                        }

                        // The remaining mask is appended only when nothing in it is a placeholder
                        // or when showAll is set. For example, "A1" with "L 000" stays "A 1", and
                        // with showAll it becomes "A 100".
                        if (allNumber || showAll) {
                            sb.append(sbMask);
                        }

                        return sb.toString();
                    }

                    // Replaces only the twelve Latin capitals listed with the characters in the
                    // switch; every other character, lowercase included, is returned unchanged.
                    private char latinToCyrillic(char eng) {
                        char result = eng;
                        switch (eng) {
                            case 'A':
                                result = '\u0410';
                                break;
                            case 'B':
                                result = '\u0412';
                                break;
                            case 'C':
                                result = '\u0421';
                                break;
                            case 'E':
                                result = '\u0415';
                                break;
                            case 'H':
                                result = '\u041d';
                                break;
                            case 'K':
                                result = '\u041a';
                                break;
                            case 'M':
                                result = '\u041c';
                                break;
                            case 'O':
                                result = '\u041e';
                                break;
                            case 'P':
                                result = '\u0420';
                                break;
                            case 'T':
                                result = '\u0422';
                                break;
                            case 'X':
                                result = '\u0425';
                                break;
                            case 'Y':
                                result = '\u0423';
                                break;
                        }
                        return result;
                    }


                });

            }
        } else {
            // With no masks the plate cannot be formatted, so the cover frame is shown; its tap
            // leads to country selection.
            coverNumberFrame.setVisibility(View.VISIBLE);
        }

        brandText.setText(brandName);
        // modelText shows the model line and modificationText shows the model.
        modelText.setText(modelLineName);
        modificationText.setText(modelName);
        brandText.setText(brandName);
        colorText.setText(colorName);

        yearText.setText(year);

        // The confirmed flag is consumed here so the keyboard opens only once. Focus is posted so
        // it runs after the text set above is in place, and the caret then goes to the end of the
        // plate.
        if (carInfo2.isConfirmed()) {
            carInfo2.setConfirmed(false);
            numberEdit.post(new Runnable() {
                @Override
                public void run() {
                    focusAndShowKeyboard(numberEdit);
                    numberEdit.setSelection(numberEdit.getText().length());
                }
            });
        }

    }

    /**
     * Loads the country list and writes the name of every country whose id equals countryId. If no
     * id matches, countryText stays as it was.
     */
    private void setCountryName(final long countryId) {
        ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
            @Override
            public void onStart() {
                System.out.println("setCountryName " + countryId + " onGetCountryListFailure");
            }

            @Override
            public void onLoaded(ArrayList<Country> countries) {
                for (Country country : countries) {
                    if (country.getCountryId() == countryId) {
                        countryText.setText(country.getCountryName());
                    }
                }
            }
        });
    }

    /**
     * Same mask walk as formatWithMask, without caret tracking or showAll. It sets numberComplete:
     * for example, "A1" with mask "L00" returns "A1" and leaves numberComplete false, while "A12"
     * returns "A12" and sets it true.
     */
    private String formatNumber(String s, String mask) {
        StringBuilder builder = new StringBuilder();

        numberComplete = true;

        StringBuilder maskBuilder = new StringBuilder();

        int index = 0;
        int index2 = 0;

        boolean allNumber = true;

        while (index < mask.length() && index2 < mask.length()) {
            char c = mask.charAt(index);

            if (index2 < s.length()) {

                if (c == '0' || c == 'L') {
                    char c2 = s.charAt(index2);
                    builder.append(c2);
                    index2 += 1;
                } else {
                    builder.append(c);
                }

            } else {
                if (c == '0' || c == 'L') {
                    numberComplete = false;
                    if (c == '0') {
                        maskBuilder.append("0");
                    } else if (c == 'L') {
                        maskBuilder.append("X");
                    }
                    allNumber = false;
                } else {
                    maskBuilder.append(c);
                }
            }

            index += 1;
        }

        if (allNumber) {
            builder.append(maskBuilder);
        }

        return builder.toString();
    }

    /**
     * Only delegates to addPaddingWatcherPair without a label.
     */
    private void installActionModeCallback(TextView tv) {
        addPaddingWatcherPair(tv, null);
    }

    /**
     * Installs a change listener that enlarges the bottom padding of the text view and of its label
     * while the text is not empty and restores it when the text is empty.
     *
     * @param edit text view to watch
     * @param label optional label that gets the same padding
     */
    private void addPaddingWatcherPair(final TextView edit, final TextView label) {

        edit.addTextChangedListener(new TextWatcher() {
            // Captured once, when the watcher is added, so later padding changes never move the
            // base. With text present it becomes bottomPad * 8 / 3 in integer math; for example,
            // 12 becomes 32. Empty text restores 12.
            int bottomPad = edit.getPaddingBottom();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    if (label != null) {
                        // The label takes its left, top and right padding from edit, not from its
                        // own values.
                        label.setPadding(edit.getPaddingLeft(), edit.getPaddingTop(), edit.getPaddingRight(), bottomPad);
                    }
                    edit.setPadding(edit.getPaddingLeft(), edit.getPaddingTop(), edit.getPaddingRight(), bottomPad);
                } else {
                    if (label != null) {
                        label.setPadding(edit.getPaddingLeft(), edit.getPaddingTop(), edit.getPaddingRight(), bottomPad * 8 / 3);
                    }
                    edit.setPadding(edit.getPaddingLeft(), edit.getPaddingTop(), edit.getPaddingRight(), bottomPad * 8 / 3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public BaseFragment newInstance() {
        return new CarEditFragment();
    }

    @Override
    public void unlockOrientation() {
        // Requests portrait orientation for the hosting activity.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back asks whether to save only when carInfo is loaded, the form passes isFormValid and there
     * are changes. Otherwise it clears the car's photos and returns to the card list. isFormValid
     * runs before hasChanges and copies the form into carInfo, so on-screen edits count as
     * changes. driverCar must be non-null on the direct-leave path.
     */
    @Override
    public void navigateBack() {

        hideSearchPanel();

        if (carInfo != null && isFormValid() && carInfo.hasChanges()) {
            showSaveDialog();
        } else {
            driverCar.clearPhotos();
            getEstActivity().showDriverCardsWithFlag(1, true, TransitionType.Back);
        }

    }

    /**
     * "Yes" runs saveCar with its checks and toasts. "No" drops the photos and leaves just as the
     * direct back path does. The neutral button has no listener, so it only closes the dialog.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(getEstActivity())
                .setMessage("Сохранить изменения?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCar();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        driverCar.clearPhotos();
                        getEstActivity().showDriverCardsWithFlag(1, true, TransitionType.Back);
                    }
                })
                .setNeutralButton("Остаться", null)
                .create()
                .show();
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
    public boolean hasTopBar() {
        return true;


    }

    @Override
    public void applyActionBarPadding() {

        // The shift is the action bar height scaled by getOrientationFactor, cast to int. When the
        // product truncates to zero, the layout params are left alone.
        int actionBarHeight = getActionBarHeight();

        int heightSub = (int) (actionBarHeight * getOrientationFactor());

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionBarFrame2.getLayoutParams();
        if (heightSub != 0) {

            // The shift is added to the current top margin rather than assigned, so each call
            // moves the frame down by heightSub again.
            lp.topMargin += heightSub;
            actionBarFrame2.setLayoutParams(lp);
        }
    }
}
