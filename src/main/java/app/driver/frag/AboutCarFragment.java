/*
 * Shows the driver's cars on one screen: a photo pager for the selected car, its model, colour,
 * year and plate, a row of feature icons, and a grid of all cars plus a cell for adding one.
 * onCreateView binds the views, builds both adapters from the user's car list and selects a car.
 * selectCar asks the auth client for the car's details and, on the UI thread, updates the shared
 * selection index, the pager, the grid highlight, the labels and the plate. showRegnum draws the
 * plate, formatting the number with applyNumberMask and choosing one of three layouts. Notifier
 * caches are set up in onCreate and cleared on each pause, and the adapters are refreshed on the
 * resume that follows.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import est.auth.PhotoType;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarRegnumMask;
import est.auth.callbacks.CarBrandListCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.requests.CarRequest;
import est.driver.ESTApp;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import est.driver.items.CarGridAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.ImageLoader;
import est.gui.controls.CirclePointer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class AboutCarFragment extends BaseFragment {

    /**
     * Index into cars of the car on show. It is set only when a selectCar load completes, and the
     * edit button and editCar read it. CarSelection.selectedCarIndex holds the same value outside
     * this instance.
     */
    private int currentCarIndex;

    ViewPager viewPager;

    TextView carModelView;

    TextView carInfoView;

    TextView carNumberMainPartView;

    TextView regionCodeView;

    TextView languageCodeView;

    ImageView numberFlagView;

    ImageView wiFiIcon;

    ImageView baggageIcon;

    ImageView tableMeetIcon;

    ImageView airConditionerIcon;

    ImageView autoChairIcon;

    ImageView animalIcon;

    ImageView smokingIcon;

    ImageView silentDriverIcon;

    ImageView noBrandingIcon;

    ImageView emptyRusNumberIcon;

    FrameLayout customNumberFrame;

    FrameLayout customNumberRusFrame;

    TextView maskedNumberView;

    LinearLayout editCarButton;

    GridView carsGrid;

    CarImageAdapter carImageAdapter;

    LinePageIndicator pageIndicator;

    CarGridAdapter carsAdapter;

    CirclePointer circlePointer;

    /**
     * Replaced in onCreateView by the user's car list. The grid adapter, both click handlers,
     * getCurrentCarId and selectCar all read this field.
     */
    private List<DriverCar> cars = new ArrayList<DriverCar>();

    /**
     * Stock pictures, one per pager page. Their count fixes the pager at four pages, and each one
     * is the fallback for the page at its index when the car has no photo of that kind.
     */
    int[] carImages = {R.drawable.drivercard_car_image_1, R.drawable.drivercard_car_image_2, R.drawable.drivercard_car_image_3, R.drawable.drivercard_car_image_4};

    public static AboutCarFragment newInstance2() {
        AboutCarFragment carFragment = new AboutCarFragment();

        return carFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caches set up here are cleared in onPause. The null check covers only this call;
        // onPause and the image adapter call getNotifier without one.
        if (ESTApp.instance.getNotifier() != null) {
            ESTApp.instance.getNotifier().initCaches();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_drivercard_about_car, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        carModelView = (TextView) rootView.findViewById(R.id.tvCarModel);

        carInfoView = (TextView) rootView.findViewById(R.id.tvCarInfo);

        carNumberMainPartView = (TextView) rootView.findViewById(R.id.tvCarNumberMainPart);

        regionCodeView = (TextView) rootView.findViewById(R.id.tvRegionCode);

        languageCodeView = (TextView) rootView.findViewById(R.id.tvLanguageCode);

        numberFlagView = (ImageView) rootView.findViewById(R.id.ivNumberFlag);

        wiFiIcon = (ImageView) rootView.findViewById(R.id.ivWiFi);

        baggageIcon = (ImageView) rootView.findViewById(R.id.ivBaggage);

        tableMeetIcon = (ImageView) rootView.findViewById(R.id.ivTableMeet);

        airConditionerIcon = (ImageView) rootView.findViewById(R.id.ivAirConditioner);

        autoChairIcon = (ImageView) rootView.findViewById(R.id.ivAutoChair);

        animalIcon = (ImageView) rootView.findViewById(R.id.ivAnimal);

        smokingIcon = (ImageView) rootView.findViewById(R.id.ivSmoking);

        silentDriverIcon = (ImageView) rootView.findViewById(R.id.ivSilentDriver);

        noBrandingIcon = (ImageView) rootView.findViewById(R.id.ivNoBranding);

        circlePointer = (CirclePointer) rootView.findViewById(R.id.circlePointer);

        carsGrid = (GridView) rootView.findViewById(R.id.gvCars);

        editCarButton = (LinearLayout) rootView.findViewById(R.id.llEditCarButton);

        emptyRusNumberIcon = (ImageView) rootView.findViewById(R.id.ivCarNumberEmptyRus);

        customNumberFrame = (FrameLayout) rootView.findViewById(R.id.frameCustomNumber);

        customNumberRusFrame = (FrameLayout) rootView.findViewById(R.id.frameCustomNumberRus);

        maskedNumberView  = (TextView) rootView.findViewById(R.id.tvCarMaskedNumber);

        // The typefaces come from the activity's font provider. The light and regular faces style
        // the labels, and the thin face is handed to the grid adapter.
        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        Typeface italic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);

        Typeface wingdings = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        Typeface fontThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        carModelView.setTypeface(fontLight);
        carInfoView.setTypeface(fontLight);
        carNumberMainPartView.setTypeface(fontLight);
        regionCodeView.setTypeface(fontRegular);
        languageCodeView.setTypeface(fontRegular);
        maskedNumberView.setTypeface(fontLight);

        // Must be loaded before the adapters are built and before getCurrentCarId runs, since both
        // read cars.
        cars = getUser().carList.getCars();

        circlePointer.setActivity(getActivity());

        carImageAdapter = new CarImageAdapter(getEstActivity(), carImages);
        viewPager.setAdapter(carImageAdapter);

        pageIndicator = (LinePageIndicator) rootView.findViewById(R.id.linePageIndicator);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.color_est_orange));
        pageIndicator.setLineWidth((float) (pageIndicator.getLineWidth() * 2.2));
        pageIndicator.setViewPager(viewPager);

        // Id of the car whose plate matches the driver's current status. It is passed to the grid
        // adapter and is null when no car matches.
        Long currentCarId = getCurrentCarId();

        carsAdapter = new CarGridAdapter(this.getEstActivity(), this.cars, this.carImages, fontThin, currentCarId);

        // One column per car plus one for the add cell, capped at five. For example, 2 cars give 3
        // columns and a width of 3 × 67 dp, while 7 cars give 5 columns and 335 dp.
        int gridWidth = (cars.size()+1) > 5 ? 5 : cars.size() + 1;
        carsGrid.setNumColumns(gridWidth);
        int cellWidth = getEstActivity().dpToPx(67.0F);
        ViewGroup.LayoutParams params = carsGrid.getLayoutParams();
        params.width = cellWidth * gridWidth;
        carsGrid.setLayoutParams(params);
        carsGrid.setAdapter(carsAdapter);
        // A click on the cell already selected does nothing unless the list is empty. Position
        // cars.size(), the cell after the last car, starts addCar, and any other position selects
        // that car. Without a connected organization controller, only a toast is shown.
        carsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (position != CarSelection.selectedCarIndex || cars.size() == 0) {
                    if (ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected()) {
                        if (cars.size() != position && cars.get(position) != null) {
                            selectCar(position);
                        } else {
                            addCar();
                        }
                    } else {
                        Toast.makeText(getContext(), "Автомобили станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Edits the shown car when currentCarIndex points at one, and adds a car otherwise. With
        // an empty list, currentCarIndex 0 equals the size 0, so the button adds a car.
        editCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cars.size() != currentCarIndex && cars.get(currentCarIndex) != null) {
                    editCar();
                } else {
                    addCar();
                }
            }
        });

        // A shared index of -1 means nothing has been chosen yet, so the last car is chosen. With
        // an empty list that index is -1, and selectCar shows the empty plate. Otherwise the
        // earlier selection is restored.
        if (CarSelection.selectedCarIndex == -1) {
            selectCar(cars.size()-1);
        } else {
            selectCar(CarSelection.selectedCarIndex);
        }

        // The pointer animation runs only when there are no cars and a connected organization
        // controller would allow adding one.
        if (cars.size() == 0 && ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected()) {
            circlePointer.setVisibility(View.VISIBLE);
            circlePointer.start();
        } else {
            circlePointer.setVisibility(View.INVISIBLE);
            circlePointer.stop();
        }

        return rootView;
    }

    /**
     * Compares the regnum from the driver's status with each car's regnum after stripping
     * non-alphanumerics from both, so "A 123 BC" matches "A123BC". The loop does not stop at a
     * match, so when two cars match, the last one's id is returned. Returns null when the app, the
     * user or the status is missing.
     */
    private Long getCurrentCarId() {
        String userNumber = ESTApp.instance != null && ESTApp.instance.user != null && ESTApp.instance.user.driverState.getStatus() != null ?
                ESTApp.instance.user.driverState.getStatus().getCarRegnum() : null;
        Long currentCarId = null;
        if (userNumber != null) {
            userNumber = TextUtils2.stripNonAlphanumeric(userNumber);
            for (DriverCar car : cars) {
                if (userNumber.equals(TextUtils2.stripNonAlphanumeric(car.getRegnum()))) {
                    currentCarId = car.getId();
                }
            }
        }
        return currentCarId;
    }

    /**
     * Creates a blank car and hands it, together with the brand list loaded by the auth client, to
     * the activity's brand selection screen. This needs a connected organization controller;
     * without one, only a toast is shown.
     */
    private void addCar() {
        if (ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected()) {
            final DriverCar newCar = new DriverCar();
            // a car the server hasn't given an id yet: the editor adds it rather than updates it
            newCar.setId(0);
            ESTApp.instance.authClient.loadCarBrands(new CarBrandListCallback() {
                @Override
                public void onStart() {
                    Toast.makeText(getEstActivity(), "onGetCarBrandListFailure", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoaded(ArrayList<CarBrand> carBrandList) {
                    getEstActivity().showBrandSelect(carBrandList, newCar, null, TransitionType.Standard);
                }
            }, true);
        } else {
            Toast.makeText(getContext(), "Автомобили станут доступны при подключении к организации", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void unlockOrientation() {
        // Requests portrait orientation for the activity.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Set in onPause, so that onResume refreshes the adapters only when coming back from a pause
     * and not on the first resume after creation.
     */
    private boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Clears the notifier caches set up in onCreate. The resume that follows notifies both
        // adapters again.
        ESTApp.instance.getNotifier().clearCaches();
    }

    @Override
    public void onResume() {
        if (paused) {
            refreshAdapters();
            paused = false;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pointer is released on every stop, while start is called only from onCreateView.
        circlePointer.release();
    }

    /**
     * The null checks cover calls made before onCreateView has built the adapters.
     */
    public void refreshAdapters() {
        if (carImageAdapter != null) {
            carImageAdapter.notifyDataSetChanged();
        }
        if (carsAdapter != null) {
            carsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list, an index past the end or a null entry shows the empty plate and returns
     * without touching either selection index. Otherwise the car's stored brand, model, model
     * line, mask, colour, year and regnum are sent to the auth client.
     */
    private void selectCar(final int index) {
        if (cars.size() == 0 || cars.size() <= index || cars.get(index) == null) {
            showRegnum((CarRegnumMask) null, (String) null);
            return;
        }
        final DriverCar car = cars.get(index);

        CarRequest carRequest = new CarRequest();
        carRequest.setBrandId(car.getBrandId());
        carRequest.setModelId(car.getModelId());
        carRequest.setModelLineId(car.getModelLineId());
        carRequest.setRegnumMask(car.getRegnumMask());
        carRequest.setColorId(car.getColorId());
        carRequest.setManufactureYear((int) car.getManufactureYear());
        carRequest.setRegnum(car.getRegnum());
        // The selection indices, pager, grid highlight and labels change only inside onLoaded, and
        // the work is posted through runOnUi because it touches views.
        ESTApp.instance.authClient.loadCarInfo(carRequest, new CarInfoCallback() {
            @Override
            public void onLoaded(final CarInfo carInfo) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        CarSelection.selectedCarIndex = index;
                        currentCarIndex = index;

                        // The indicator is reset and rebound, and the adapter is set on the pager
                        // again after setCar. Setting the adapter makes the ViewPager drop its
                        // pages and build new ones for the new car, starting at page 0.
                        pageIndicator.notifyDataSetChanged();
                        pageIndicator.setViewPager(viewPager);
                        pageIndicator.setCurrentItem(0);

                        carImageAdapter.setCar(car);
                        viewPager.setAdapter(carImageAdapter);

                        carsAdapter.setSelectedPosition(index);

                        // Each selection picks the icon visibilities anew, and nothing from
                        // carInfo or car feeds into them.
                        randomizeFeatures();

                        // A missing brand, model line or colour becomes an empty string, so a
                        // label can read " " or begin with a space, as in " 2015 г.".
                        String carBrandEngName = carInfo.getBrand() != null ? carInfo.getBrand().getBrandEnglishName() : "";
                        String carModelEngName = carInfo.getModelLine() != null ? carInfo.getModelLine().getModelLineName() : "";
                        String color = carInfo.getColor() != null ? carInfo.getColor().getColorName() : "";
                        carModelView.setText(carBrandEngName + " " + carModelEngName);
                        carInfoView.setText(color + " " + car.getManufactureYear() + " г.");
                        // The plate is updated only when both the mask and the plate number came
                        // back. Otherwise the plate views keep whatever the previous selection
                        // showed.
                        if (carInfo.getRegnumMask() != null && carInfo.getPlateNumber() != null) {
                            showRegnum(carInfo.getRegnumMask(), carInfo.getPlateNumber());
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches between three frames. With no mask, the empty plate icon is shown. For mask ids in
     * getSpecialNumberCarIds whose masked number has a '[' after its first character, a split
     * plate with region code and flag is shown. Every other case gets a single masked line.
     */
    private void showRegnum(CarRegnumMask carRegnumMask, String regnum) {
        if (carRegnumMask == null) {
            if (emptyRusNumberIcon != null) {
                emptyRusNumberIcon.setVisibility(View.VISIBLE);
            }
            if (customNumberRusFrame != null) {
                customNumberRusFrame.setVisibility(View.INVISIBLE);
            }
            if (customNumberFrame != null) {
                customNumberFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            HashSet<Long> specs = getSpecialNumberCarIds();
            String maskedRegnum = applyNumberMask(regnum, carRegnumMask.getMask());
            // The region code follows '[' in the masked number
            int separator = maskedRegnum.indexOf('[');
            // separator > 0 requires a '[' that is not the first character. A special mask without
            // one falls through to the single-line layout.
            if (specs.contains(carRegnumMask.getRegnumMaskId().longValue()) && separator > 0) {
                // The main part ends just before the '[' and drops one space in front of it.
                // "A123BC [77]" has '[' at 7, so the cut is at 6, giving "A123BC", and the region
                // "77" runs from 8 up to, but not including, the last character. "A123BC[77]" cuts
                // at 6 and gives the same main part.
                int endIdx = separator - 1;
                if (endIdx <= 0 || maskedRegnum.charAt(endIdx) != ' ') {
                    endIdx = separator;
                }
                String regionNumber = maskedRegnum.substring(0, endIdx);
                String regionCode = maskedRegnum.substring(separator + 1, maskedRegnum.length() - 1);
                carNumberMainPartView.setText(regionNumber);
                regionCodeView.setText(regionCode);

                // Country id 398 gets the KAZ label and flag, and every other country id gets RUS.
                if (carRegnumMask.getCountryId() == 398) {
                    languageCodeView.setText("KAZ");
                    numberFlagView.setBackgroundResource(R.drawable.flag_kaz);
                } else {
                    languageCodeView.setText("RUS");
                    numberFlagView.setBackgroundResource(R.drawable.flag_russ);
                }

                if (emptyRusNumberIcon != null) {
                    emptyRusNumberIcon.setVisibility(View.INVISIBLE);
                }
                if (customNumberRusFrame != null) {
                    customNumberRusFrame.setVisibility(View.VISIBLE);
                }
                if (customNumberFrame != null) {
                    customNumberFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                // The number is stripped of non-alphanumerics and masked again, so the mask alone
                // decides the separators. The split layout above masks the number as given.
                regnum = TextUtils2.stripNonAlphanumeric(regnum);
                maskedRegnum = applyNumberMask(regnum, carRegnumMask.getMask());

                maskedNumberView.setText(maskedRegnum);
                if (emptyRusNumberIcon != null) {
                    emptyRusNumberIcon.setVisibility(View.INVISIBLE);
                }
                if (customNumberRusFrame != null) {
                    customNumberRusFrame.setVisibility(View.INVISIBLE);
                }
                if (customNumberFrame != null) {
                    customNumberFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Regnum mask ids shown on the plate with a separate region code
    private HashSet<Long> getSpecialNumberCarIds() {
        // A new set is built on every call, and membership is tested with the mask id widened to
        // long.
        HashSet<Long> result = new HashSet<Long>();
        result.add( 1L);
        result.add( 2L);
        result.add( 3L);
        result.add( 4L);
        result.add(10L);
        result.add(228067855L);
        result.add(228067774L);
        return result;
    }

    // Fills the mask's '0' and 'L' placeholders with regnum characters; the rest of
    // the mask is appended only if it contains no unfilled placeholders.
    private String applyNumberMask(String regnum, String mask) {
        // before holds the filled-in part. after collects the mask characters left once regnum
        // runs out, keeping '0' as is and showing 'L' as 'X'.
        StringBuilder after = new StringBuilder();
        StringBuilder before = new StringBuilder();
        int regnumPos = 0, maskPos = 0;
        boolean fillRightMask = true;
        // regnumPos never passes maskPos, so the loop runs once per mask character. For example,
        // regnum "A123BC77" with mask "L000LL [00]" gives "A123BC [77]". Regnum characters beyond
        // the mask's placeholders are dropped.
        while (maskPos < mask.length() && regnumPos < mask.length()) {
            char mc = mask.charAt(maskPos);
            if (regnumPos >= regnum.length()) {
                if (mc == '0' || mc == 'L') {
                    fillRightMask = false;
                    if (mc == '0') {
                        after.append("0");
                    } else if (mc == 'L') {
                        after.append("X");
                    }
                } else {
                    after.append(mc);
                }
            } else {
                if (mc == '0' || mc == 'L') {
                    before.append(regnum.charAt(regnumPos++));
                } else {
                    before.append(mc);
                }
            }
            maskPos++;
        }
        // For example, regnum "A12" with mask "L000 [00]" meets a '0' after running out, so the
        // rest of the mask is dropped and "A12" is returned. A leftover tail made only of
        // literals, such as "]", is kept.
        if (fillRightMask) {
            before.append(after);
        }
        return before.toString();
    }

    /**
     * Opens the car editor for the car at currentCarIndex, or shows a toast when there are no
     * cars.
     */
    public void editCar() {
        if (cars != null && cars.size() > 0) {
            getEstActivity().showNewCarEdit(cars.get(currentCarIndex), TransitionType.Standard);
        } else {
            Toast.makeText(getContext(), "Have no auto", Toast.LENGTH_SHORT).show();
        }
    }

    // Feature icons are shown at random
    public void randomizeFeatures() {
        // A new Random is used per call, so each of the nine icons is shown or hidden
        // independently with even odds.
        Random random = new Random();

        setWiFiVisible(random.nextBoolean());
        setBaggageVisible(random.nextBoolean());
        setTableMeetVisible(random.nextBoolean());
        setAirConditionerVisible(random.nextBoolean());
        setAutoChairVisible(random.nextBoolean());
        setAnimalVisible(random.nextBoolean());
        setSmokingVisible(random.nextBoolean());
        setSilentDriverVisible(random.nextBoolean());
        setNoBrandingVisible(random.nextBoolean());

    }

    /**
     * Hidden icons use GONE rather than INVISIBLE, so they take no space and the remaining icons
     * close up. The setters below follow the same pattern.
     */
    void setWiFiVisible(boolean visible) {
        if (visible) {
            wiFiIcon.setVisibility(View.VISIBLE);
        } else {
            wiFiIcon.setVisibility(View.GONE);
        }
    }

    void setBaggageVisible(boolean visible) {
        if (visible) {
            baggageIcon.setVisibility(View.VISIBLE);
        } else {
            baggageIcon.setVisibility(View.GONE);
        }
    }

    void setTableMeetVisible(boolean visible) {
        if (visible) {
            tableMeetIcon.setVisibility(View.VISIBLE);
        } else {
            tableMeetIcon.setVisibility(View.GONE);
        }
    }

    void setAirConditionerVisible(boolean visible) {
        if (visible) {
            airConditionerIcon.setVisibility(View.VISIBLE);
        } else {
            airConditionerIcon.setVisibility(View.GONE);
        }
    }

    void setAutoChairVisible(boolean visible) {
        if (visible) {
            autoChairIcon.setVisibility(View.VISIBLE);
        } else {
            autoChairIcon.setVisibility(View.GONE);
        }
    }

    void setAnimalVisible(boolean visible) {
        if (visible) {
            animalIcon.setVisibility(View.VISIBLE);
        } else {
            animalIcon.setVisibility(View.GONE);
        }
    }

    void setSmokingVisible(boolean visible) {
        if (visible) {
            smokingIcon.setVisibility(View.VISIBLE);
        } else {
            smokingIcon.setVisibility(View.GONE);
        }
    }

    void setSilentDriverVisible(boolean visible) {
        if (visible) {
            silentDriverIcon.setVisibility(View.VISIBLE);
        } else {
            silentDriverIcon.setVisibility(View.GONE);
        }
    }

    void setNoBrandingVisible(boolean visible) {
        if (visible) {
            noBrandingIcon.setVisibility(View.VISIBLE);
        } else {
            noBrandingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    /**
     * Supplies the pager's pages. With no car set, each page shows the stock picture at its index.
     * After setCar, each page tries the car's photo of one kind.
     */
    public class CarImageAdapter extends PagerAdapter {

        Context context;

        private int[] imageResIds;

        private DriverCar car = null;

        private ArrayList<PhotoType> availableLayers = new ArrayList<PhotoType>();

        public CarImageAdapter(Context context, int[] imageResIds) {
            this.context = context;
            this.imageResIds = imageResIds;
        }

        @Override
        public int getCount() {
            // Always imageResIds.length, which is four for carImages, whatever photos the car has.
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identities is
            // enough.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The cast requires context to be an Activity; the fragment passes getEstActivity().
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View imageLayout = inflater.inflate(R.layout.image_slider_item, container, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
            if (car != null) {
                // Pages map to photo kinds: 0 front-left, 1 back-right, 2 back seat, 3 front seat.
                // A photo is loaded through the notifier when the car has that photo or its tag,
                // or the notifier already holds it. Otherwise, and when a load fails, the stock
                // picture for the same position is shown; page 0 sets that picture directly, and
                // the other pages go through loadResourceImage.
                switch (position) {
                    case 0:
                        if (car.getFrontLeftPhoto() != null || car.getFrontLeftPhotoTag() != null || ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontLeft, car))
                        {
                            ESTApp.instance.getNotifier().loadCarImage(imageView, PhotoType.CarFrontLeft, null, car, new ImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onFailure() {
                                    ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                                }
                            });
                        } else {
                            imageView.setImageResource(carImages[position]);
                        }
                        break;
                    case 1:
                        if (car.getBackRightPhoto() != null || car.getBackRightPhotoTag() != null ||  ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackRight, car))
                        {
                            ESTApp.instance.getNotifier().loadCarImage(imageView, PhotoType.CarBackRight, null, car, new ImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onFailure() {
                                    ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                        }
                        break;
                    case 2:
                        if (car.getBackSeatPhoto() != null || car.getBackSeatPhotoTag() != null ||  ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackSeat, car))
                        {
                            ESTApp.instance.getNotifier().loadCarImage(imageView, PhotoType.CarBackSeat, null, car, new ImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onFailure() {
                                    ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                        }
                        break;
                    case 3:
                        if (car.getFrontSeatPhoto() != null || car.getFrontSeatPhotoTag() != null ||  ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontSeat, car))
                        {
                            ESTApp.instance.getNotifier().loadCarImage(imageView, PhotoType.CarFrontSeat, null, car, new ImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("CarImageAdapter instantiateItem onReady");
                                }

                                @Override
                                public void onFailure() {
                                    ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                                }
                            });
                        } else {
                            ESTApp.instance.getNotifier().loadResourceImage(carImages[position], imageView);
                        }
                        break;
                }
            } else {
                imageView.setImageResource(carImages[position]);
            }
            ((ViewPager) container).addView(imageLayout);
            return imageLayout;
        }

        /**
         * Removes the view that instantiateItem added and returned as the page key.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Stores the car that instantiateItem reads and rebuilds availableLayers with the photo
         * kinds the car has, in page order. notifyDataSetChanged alone keeps existing pages,
         * because the default getItemPosition reports them unchanged; this is why selectCar also
         * sets the adapter on the pager again.
         */
        public void setCar(DriverCar car) {
            this.car = car;

            availableLayers.clear();
            if (car != null) {
                if (car.getFrontLeftPhoto() != null || car.getFrontLeftPhotoTag() != null || ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontLeft, car)) {
                    availableLayers.add(PhotoType.CarFrontLeft);
                }
                if (car.getBackRightPhoto() != null || car.getBackRightPhotoTag() != null || ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackRight, car)) {
                    availableLayers.add(PhotoType.CarBackRight);
                }

                if (car.getBackSeatPhoto() != null || car.getBackSeatPhotoTag() != null || ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackSeat, car)) {
                    availableLayers.add(PhotoType.CarBackSeat);
                }

                if (car.getFrontSeatPhoto() != null || car.getFrontSeatPhotoTag() != null || ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontSeat, car)) {
                    availableLayers.add(PhotoType.CarFrontSeat);
                }
            }

            notifyDataSetChanged();
        }

    }

}
