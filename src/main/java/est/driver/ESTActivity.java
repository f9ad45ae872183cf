/*
 * Hosts the driver app's screens in one activity. Most show* methods create a BaseFragment, pack
 * their inputs into an arguments Bundle and pass it to showFragment. showFragment places the
 * screen in the main container or, while a pop-up is up, in the overlay container above it; the
 * transaction runs on the UI thread, and a failed one is parked in pendingFragment for onResume
 * and onResumeFragments to retry. The activity also draws a progress cover, an in-layout message
 * box, a nested menu built from MenuItem2 trees, and the order-offer block, whose buttons send
 * accept and reject requests over the organization connection. State is shared mostly through
 * ESTApp.instance (user, navigator, authClient, organizationController), and handleMessage passes
 * numbered messages to the visible fragment before acting on a few codes itself. The view lookups
 * in onCreate must run before any of these members touch their fields.
 */
package est.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.e;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.PhotoType;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.callbacks.ProgressValueCallback;
import est.driver.model.Order;
import app.driver.common.DialogManager;
import app.driver.common.DriverConnection;
import app.driver.common.FrameLayoutEx;
import app.driver.common.HeaderTextView;
import app.driver.common.ResponseCallback;
import app.driver.common.RotatedTextView;
import app.driver.common.SideMenuDrawer;
import app.driver.common.CallController;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import app.driver.frag.AboutMeFragment;
import app.driver.frag.AboutPagerFragment;
import app.driver.frag.AccountChecksFragment;
import app.driver.frag.AccountDetailsPagerFragment;
import app.driver.frag.AddEmailFragment;
import app.driver.frag.AddServicesFragment;
import app.driver.frag.AreaListFragment;
import app.driver.frag.AvatarCameraFragment;
import est.driver.frag.BaseFragment;
import app.driver.frag.BrandSelectFragment;
import app.driver.frag.CabinetFragment;
import app.driver.frag.CacheDownloadFragment;
import app.driver.frag.CalculatorFragment;
import app.driver.frag.CameraEditFragment;
import app.driver.frag.CarEditFragment;
import app.driver.frag.CarListFragment;
import app.driver.frag.CarModelLineFragment;
import app.driver.frag.CarPhotoCameraFragment;
import app.driver.frag.CarPhotoEditFragment;
import app.driver.frag.CarYearFragment;
import app.driver.frag.CashListFragment;
import app.driver.frag.CheckCorrectFragment;
import app.driver.frag.CheckFragment;
import app.driver.frag.CheckFragment2;
import app.driver.frag.CitySelectFragment;
import app.driver.frag.ColorSelectFragment;
import app.driver.frag.ConnectionErrorFragment;
import app.driver.frag.CountryCodeFragment;
import app.driver.frag.CountrySelectFragment;
import est.driver.frag.referral.CurrentOrderFragment;
import app.driver.frag.DriverCardPagerFragment;
import app.driver.frag.EmailLoginFragment;
import app.driver.frag.EnterConfirmFragment;
import app.driver.frag.EnterPhoneFragment;
import app.driver.frag.EnterRefCodeFragment;
import app.driver.frag.EnterServerFragment;
import app.driver.frag.ExitFragment;
import app.driver.frag.ExternalNavigationPointFragment;
import app.driver.frag.FTaxometr;
import app.driver.frag.FeedbackFragment;
import app.driver.frag.LegacyLanguageFragment;
import app.driver.frag.LetterSentFragment;
import app.driver.frag.LicenseFragment;
import app.driver.frag.LoginPasswordFragment;
import app.driver.frag.LogoutFragment;
import app.driver.frag.NavigatorSelectFragment;
import app.driver.frag.MapFragment;
import app.driver.frag.MapViewFragment;
import app.driver.frag.MapViewFragmentAlt;
import app.driver.frag.ModelSelectFragment;
import app.driver.frag.OrderQueueFragment;
import app.driver.frag.OrderSliderFragment;
import app.driver.frag.OrderViewFragment;
import app.driver.frag.OrganizationSelectFragment;
import app.driver.frag.ParkingSelectFragment;
import app.driver.frag.PassportEditFragment;
import app.driver.frag.PaymentFragment;
import app.driver.frag.PaymentMethodsFragment;
import app.driver.frag.PaymentResultFragment;
import app.driver.frag.PhoneAddFragment;
import app.driver.frag.PhoneConfirmFragment;
import app.driver.frag.PinCodePagerFragment;
import app.driver.frag.PinEntryFragment;
import app.driver.frag.PopupFragment;
import app.driver.frag.RateListFragment;
import app.driver.frag.RecoveryBySmsChangeFragment;
import app.driver.frag.RecoveryBySmsFragment;
import app.driver.frag.RecoverySmsCodeFragment;
import app.driver.frag.RecoverySmsSendFragment;
import app.driver.frag.ReferralCodeSliderFragment;
import app.driver.frag.ReferralEmptyFragment;
import app.driver.frag.ReferralNetFragment;
import app.driver.frag.ReferralQrFragment;
import app.driver.frag.RegistrationPasswordFragment;
import app.driver.frag.CountrySelectFragment2;
import app.driver.frag.RocketFragment;
import app.driver.frag.SetPincodeFragment;
import app.driver.frag.SettingsPagerFragment;
import app.driver.frag.ShiftListFragment;
import app.driver.frag.ShiftViewFragment;
import app.driver.frag.SixLevelFragment;
import app.driver.frag.SoundPickerFragment;
import app.driver.frag.StartFragment;
import app.driver.frag.StatusSelectFragment;
import app.driver.frag.SupportFragment;
import app.driver.frag.TarifEditFragment;
import app.driver.frag.TarifListFragment;
import app.driver.frag.TutorialFragment;
import app.driver.frag.ViewOrderFragment;
import app.driver.frag.WaitingForCallFragment;
import app.driver.frag.WebAccountsFragment;
import app.driver.frag.WebRulesFragment;
import app.driver.frag.WebRulesFragment2;
import app.driver.frag.WebViewFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import app.driver.frag.YoutubeBackground1Fragment;
import app.driver.frag.YoutubeBackground2Fragment;
import est.driver.frag.promo.businesscard.BusinessCardFragment;
import est.driver.frag.promo.businesscard.BusinessCardsFragment;
import est.driver.frag.promo.businesscard.CardRecipient;
import est.driver.frag.promo.landings.LandingContentFragment;
import est.driver.frag.promo.landings.LandingSliderFragment;
import est.driver.frag.promo.landings.LandingsFragment;
import est.driver.frag.referral.DummyCashAccountFragment;
import est.driver.frag.referral.DummyClientsFragment;
import est.driver.frag.referral.DummyDriversFragment;
import est.driver.frag.referral.DummyReferralFragment;
import est.driver.frag.referral.MockCardsFragment;
import est.driver.frag.referral.PreOrdersFragment;
import est.driver.frag.referral.ReferralOrdersFragment;
import est.driver.frag.referral.ShiftFragment;
import est.driver.frag.referral.SosFragment;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.items.promo.LandingContentStore;
import est.driver.json.BlankRequest;
import est.driver.json.CommandResult;
import est.driver.json.CommitDriverRequest;
import est.driver.json.DeviceServerRequest;
import est.driver.json.DriverCar;
import est.driver.json.DriverCostConfig;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.json.LogoffRequest;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetOptionRequest;
import est.driver.json.SetParkingRequest;
import est.driver.json.Shift;
import est.driver.json.offer.OrderOfferAccept;
import est.driver.json.offer.OrderOfferReject;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.user.OrderSnapshot;
import est.driver.utils.FontProvider;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.driver.utils.externalNavigation.NavigationAddress;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Класс активити
 * Строится на двух фрагментах - principal и overlay
 * Проверяет их состояние на onResume, чтобы убедиться, что они не уничтожены
 * Кроме того, в нем отрисовывается плавающий верхний контейнер с окном ожидания и боковое меню
 */
public final class ESTActivity extends FragmentActivity {

    /**
     * Root container handed to ESTApp.initComponents during onCreate and exposed through
     * getRootFrame.
     */
    FrameLayout rootFrame;

    /**
     * Builds the screen in an order the later steps rely on. The app object learns of this
     * activity, the layout is inflated and the view fields are looked up. App components and the
     * map are then initialised and the side menu is sized. Finally either the start screen is
     * shown or the restored fragment is reattached. The navigator status listener registered last
     * keeps routing on status values for the rest of the activity's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        e.a(this);
        // Screens with both sides under 480 pixels are locked to portrait. For example, 240x320 is
        // locked, while 320x480 is not, because its height of 480 is not under 480.
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        if(heightPixels < 480 && widthPixels < 480) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The app object receives this activity before super.onCreate, where the fragment manager
        // restores any saved fragments, so the activity is registered before any restored fragment
        // is created.
        ESTApp.instance.attachActivity(this);
        super.onCreate(savedInstanceState);
        // While this activity has focus, the hardware volume keys change the alarm stream volume.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        setContentView(R.layout.est_main);
        // These three calls touch views or build the gesture detector, so they must follow
        // setContentView; dispatchTouchEvent passes every touch to the detector from
        // setupGestures, so it has to exist before the first touch arrives.
        applyNightMode();
        applyBackground();
        setupGestures();
        ((FrameLayoutEx) findViewById(R.id.flTop)).setSizeListener(new FrameLayoutEx.SizeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                ESTActivity.this.saveScreenSize(w, h);
            }
        });
        // hideMenu, showMessage and showOrderOffer use the fields looked up here without checking
        // them for null, so these lookups must stay ahead of the hideMenu call and of any
        // navigation below.
        menuFrame = (FrameLayout) findViewById(R.id.flMenu);
        menuList = (LinearLayout) findViewById(R.id.llMenuList);
        rootFrame = (FrameLayout) findViewById(R.id.root_view);
        aboveFrame = (FrameLayout) findViewById(R.id.flAboveFrame);
        underPopUpFrame = (FrameLayout) findViewById(R.id.flUnderPopUpFrame);
        orderOfferPlace = (FrameLayout) findViewById(R.id.flOOPlace);
        messageFrame = (FrameLayout) findViewById(R.id.flMessage);
        messageHeader = (TextView) findViewById(R.id.tvMessageHeader);
        messageBody = (TextView) findViewById(R.id.tvMessageBody);
        messageButton1 = (TextView) findViewById(R.id.tvMButton1);
        messageButton2 = (TextView) findViewById(R.id.tvMButton2);
        // An empty click listener makes the message frame clickable, so taps on its background are
        // consumed instead of reaching the screens beneath it.
        messageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        // Components receive the root frame first; the map controller is initialised only after
        // them.
        ESTApp.instance.initComponents(this, rootFrame);
        ESTApp.instance.mapController.init();
        // The menu frame gets the same empty listener, so taps outside the menu items are
        // swallowed rather than passed through.
        menuFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        // The activity starts with the menu hidden and its item list empty.
        hideMenu();
        // The side menu and its invisible drawer share one width. In landscape it comes from the
        // side_menu_width dimension. In portrait it is the display width minus 50dp; for example,
        // a 1080-pixel-wide display at density 3 gives 1080 - 150 = 930 pixels.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        ScrollView sideMenu = (ScrollView) findViewById(R.id.sideMenu);
        FrameLayout invisibleDrawer = (FrameLayout) findViewById(R.id.sideMenuInvisibleDrawer);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideMenu.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.side_menu_width);
            invisibleDrawer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.side_menu_width);
        } else {
            sideMenu.getLayoutParams().width = point.x - dpToPx(50.0F);
            invisibleDrawer.getLayoutParams().width = point.x - dpToPx(50.0F);
        }
        // No retry is pending at creation; showFragmentNow and showPopUpFragment set this again
        // only when a transaction throws.
        pendingFragment = null;
        // A fresh launch shows the start screen without animation. Fragments are retained across
        // recreation (setRetainInstance), so on recreation the instance found by tag is rebound to
        // this activity and the current user.
        if(savedInstanceState == null) {
            showStart(TransitionType.NoAnimation);
        } else {
            // Both the main and the overlay transactions use the tag "frag", so this lookup
            // returns whichever tagged fragment the manager finds.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("frag");
            if(currentFragment != null) {
                currentFragment.attachHost(this, ESTApp.instance.user);
            }
            // onSaveInstanceState writes initTime into the saved state, and here it is compared
            // with the value now in the prefs. A mismatch sends the user to the cabinet; this
            // includes a saved state without the key (-1) compared against prefs without it (0).
            // On a match, a restored PopupFragment is not shown again as a main screen; its
            // backTarget is shown without animation instead.
            if(savedInstanceState.getLong("initTime", -1L) != ESTApp.instance.getPrefs().getLong("initTime", 0L)) {
                showCabinet(TransitionType.Standard);
            } else if(currentFragment instanceof PopupFragment) {
                showFragment(currentFragment.backTarget, TransitionType.NoAnimation);
            }
        }
        // Navigator status values drive two things. Value 0 resets connection and user through
        // resetDrawers and then routes: a pin-code pager on page 1 runs again, any other pager or
        // any saved profile leads to the profile login, and otherwise the cabinet opens unless it
        // is already current. Value 1 arms a one-shot flag, and the next value of 3 or more trims
        // the notifier disk cache and refreshes the session, then disarms the flag. For example,
        // 1, 2, 3 refreshes once at 3, while 3 alone does nothing.
        ESTApp.instance.navigator.setStatusListener(new ProgressValueCallback() {
            // Armed by value 1 and cleared when the refresh runs, so each 1 is followed by at most
            // one refresh.
            private boolean pending = false;

            @Override
            public void onProgress(int value) {
                if(value != 0) {
                    if(value == 1) {
                        pending = true;
                    }
                } else {
                    ESTActivity.this.resetDrawers();
                    if(ESTActivity.this.currentFragment instanceof PinCodePagerFragment) {
                        PinCodePagerFragment pager = (PinCodePagerFragment) ESTActivity.this.currentFragment;
                        if(pager.getCurrentPage() == 1) {
                            pager.run();
                        } else {
                            ESTActivity.this.showProfileLogin(TransitionType.Back);
                        }
                    } else if(ESTApp.instance.authClient.getProfiles().size() > 0) {
                        ESTActivity.this.showProfileLogin(TransitionType.Back);
                    } else if(!(ESTActivity.this.currentFragment instanceof CabinetFragment)) {
                        ESTActivity.this.showCabinet(TransitionType.Back);
                    }
                }
                // Checked after the routing above; 0 and 1 are both below 3, so a refresh can only
                // happen on a later, separate call.
                if(pending && value >= 3) {
                    pending = false;
                    // The null checks cover a user or queue that was already reset. The queue is
                    // flushed only when it has entries, before the session is refreshed.
                    if(ESTApp.instance != null && ESTApp.instance.getNotifier() != null) {
                        ESTApp.instance.getNotifier().trimDiskCache();
                    }
                    ESTApp.instance.authClient.refreshSession();
                }
            }
        });
    }

    public View getRootFrame() {
        return rootFrame;
    }

    /**
     * Set when a swipe has fired and cleared on ACTION_UP in dispatchTouchEvent. onScroll repeats
     * throughout one drag, and without this flag the swipe would fire many times.
     */
    private boolean swipeHandled = false;

    /**
     * Tears the session down in a fixed order. Retry counters are reset first. A logoff is sent
     * only while the organization connection reports that it is connected, and the connection is
     * reset after that send. The user state is reset last, and only when a user exists.
     */
    public void resetDrawers() {
        ESTApp app = ESTApp.instance;
        if(app != null) {
            app.resetRetries();
        }
        DriverConnection connection = app != null ? app.organizationController : null;
        if(connection != null && connection.isConnected()) {
            connection.sendCommand(new LogoffRequest(0), null);
        }
        if(connection != null) {
            connection.reset();
        }
        if(ESTApp.instance.user != null) {
            ESTApp.instance.user.reset();
        }
    }

    /**
     * Swipes are detected in dispatchTouchEvent before views see the touch; this override only
     * delegates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Fragment in the main container. It is null after a failed transaction, and
     * getVisibleFragment then falls back to pendingFragment.
     */
    BaseFragment currentFragment = null;
    FrameLayout aboveFrame, underPopUpFrame;
    public int sideDirection = 0;

    /**
     * Функция отображения фрагмента (без стека!)
     * @param fr фрагмент
     */
    public synchronized void showFragment(final BaseFragment fr, TransitionType tType) {
        // While a pop-up is up, Next and Previous become the pop-up types, so the new screen
        // replaces the overlay and the pop-up stays. Standard, Back and NoAnimation instead close
        // the overlay and show the screen in the main container. For example, Next with a pop-up
        // open calls showPopUpFragment with the Standard slide.
        if(popUpShowing) {
            if(tType == TransitionType.Next) {
                tType = TransitionType.PopUpStandard;
            }
            if(tType == TransitionType.Previous) {
                tType = TransitionType.PopUpBack;
            }
            switch(tType) {
                case Standard:
                    popUpShowing = false;
                    hideAboveFragment();
                    showFragmentNow(fr, TransitionType.Standard);
                    break;
                case Back:
                    popUpShowing = false;
                    hideAboveFragment();
                    showFragmentNow(fr, TransitionType.Back);
                    break;
                case PopUpStandard:
                    showPopUpFragment(fr, TransitionType.Standard);
                    break;
                case PopUpBack:
                    showPopUpFragment(fr, TransitionType.Back);
                    break;
                case NoAnimation:
                    popUpShowing = false;
                    hideAboveFragment();
                    showFragmentNow(fr, TransitionType.NoAnimation);
                    break;
                default:
                    break;
            }
        } else {
            // With no pop-up, Next and Previous become Standard and Back. Either pop-up type opens
            // a new overlay with the PopUpStandard roll animation and marks the pop-up as showing.
            // Types outside these cases reach the default branch and show nothing.
            if(tType == TransitionType.Next) {
                tType = TransitionType.Standard;
            }
            if(tType == TransitionType.Previous) {
                tType = TransitionType.Back;
            }
            switch(tType) {
                case Standard:
                    showFragmentNow(fr, TransitionType.Standard);
                    break;
                case Back:
                    showFragmentNow(fr, TransitionType.Back);
                    break;
                case PopUpStandard:
                    popUpShowing = true;
                    showPopUpFragment(fr, TransitionType.PopUpStandard);
                    break;
                case PopUpBack:
                    popUpShowing = true;
                    showPopUpFragment(fr, TransitionType.PopUpStandard);
                    break;
                case NoAnimation:
                    showFragmentNow(fr, TransitionType.NoAnimation);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread, and at once when the caller is already there. The menu is closed, and
     * the fragment is bound to this activity and the user and made currentFragment before the
     * transaction, so currentFragment already points to it when beforeShow runs.
     * commitAllowingStateLoss lets a commit made after onSaveInstanceState go through instead of
     * throwing. If any step throws, the fragment is kept in pendingFragment and currentFragment is
     * cleared, so the resume callbacks can retry it.
     */
    synchronized void showFragmentNow(final BaseFragment fr, final TransitionType trType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ESTActivity.this.hideMenu();
                    fr.attachHost(ESTActivity.this, ESTApp.instance.user);
                    ESTActivity.this.currentFragment = fr;
                    FragmentTransaction ft = ESTActivity.this.getSupportFragmentManager().beginTransaction();
                    // With primitive graphics no custom animation is set. Otherwise Standard and
                    // Back use opposite slide animations, and other types switch without
                    // animation.
                    if(!GraphicSettings.isPrimitiveGraphic()) {
                        switch(trType) {
                            case Standard:
                                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case Back:
                                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                                break;
                            default:
                                break;
                        }
                    }

                    // Retained so that the same instance survives recreation and can be found
                    // again by tag in onCreate.
                    ESTActivity.this.currentFragment.setRetainInstance(true);
                    fr.beforeShow();
                    ft.replace(R.id.flESTMain, ESTActivity.this.currentFragment, "frag");
                    ft.commitAllowingStateLoss();
                    // A successful commit clears any earlier pending fragment, even a different
                    // one.
                    ESTActivity.this.pendingFragment = null;
                } catch(Exception ex) {
                    ESTActivity.this.pendingFragment = fr;
                    ESTActivity.this.currentFragment = null;
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    /**
     * Fragment shown in the overlay container above the main screen; it is removed by
     * hideAboveFragment.
     */
    BaseFragment aboveFragment = null;
    /**
     * Fragment whose transaction threw. It is retried on resume without animation, and
     * getVisibleFragment reports it while currentFragment is null.
     */
    BaseFragment pendingFragment = null;
    /**
     * Chooses the routing in showFragment, and decides in onKeyDown whether back goes to the
     * overlay fragment. It is set when an overlay opens. It is cleared 500 ms after
     * hideAboveFragment, or at once when showFragment replaces the overlay with a main screen.
     */
    private boolean popUpShowing = false;

    /**
     * Changes only the routing flag; no fragment or view is touched.
     */
    public void setPopUpShowing(boolean popUpShowing) {
        this.popUpShowing = popUpShowing;
    }

    /**
     * Puts the fragment into the overlay container while the main fragment stays underneath, and
     * makes the frame under the overlay visible. Standard and Back slide as in showFragmentNow,
     * and PopUpStandard rolls in. On failure the fragment is parked in pendingFragment. The retry
     * later uses showFragment with NoAnimation, which under either routing lands it in the main
     * container.
     */
    synchronized void showPopUpFragment(final BaseFragment fr, final TransitionType type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fr.attachHost(ESTActivity.this, ESTApp.instance.user);
                    FragmentTransaction ft = ESTActivity.this.getSupportFragmentManager().beginTransaction();
                    ESTActivity.this.aboveFragment = fr;
                    ESTActivity.this.aboveFragment.setRetainInstance(true);
                    if(!GraphicSettings.isPrimitiveGraphic()) {
                        switch(type) {
                            case Standard:
                                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case Back:
                                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                                break;
                            case PopUpStandard:
                                ft.setCustomAnimations(R.anim.roll2back, R.anim.no_animation);
                                break;
                            default:
                                break;
                        }
                    }
                    ESTActivity.this.underPopUpFrame.setVisibility(View.VISIBLE);
                    fr.beforeShow();
                    ft.replace(R.id.flAboveFrame, ESTActivity.this.aboveFragment, "frag");
                    ft.commitAllowingStateLoss();
                    ESTActivity.this.pendingFragment = null;
                } catch(Exception ex) {
                    ESTActivity.this.pendingFragment = fr;
                    ESTActivity.this.aboveFragment = null;
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    /**
     * Removes the overlay fragment with the roll-out animation, then after 500 ms hides the frame
     * beneath it and clears popUpShowing. The delayed step runs on a Timer thread and posts back
     * to the UI thread, since views may only change there. This uses commit rather than
     * commitAllowingStateLoss, so a call made after state is saved throws, and the exception is
     * only logged.
     */
    public synchronized void hideAboveFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction ft = ESTActivity.this.getSupportFragmentManager().beginTransaction();
                    if(!GraphicSettings.isPrimitiveGraphic()) {
                        ft.setCustomAnimations(R.anim.no_animation2, R.anim.roll1);
                    }
                    ft.remove(ESTActivity.this.aboveFragment);
                    ft.commit();
                    Timer tm = new Timer();
                    tm.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            ESTActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ESTActivity.this.underPopUpFrame.setVisibility(View.GONE);
                                    ESTActivity.this.popUpShowing = false;
                                }
                            });
                        }
                    }, 500);
                } catch(Exception ex) {
                    Log.e("anddr", "showCurrentFragment exception", ex);
                }
            }
        });
    }

    public void showStart(TransitionType type) {
        showFragment(new StartFragment(), type);
    }

    /**
     * Menu indices passed to selectMenuItem in this file: 0 cabinet, 1 referral, 2 settings, 3
     * about, -1 cash account and payment methods, -2 clients, -3 drivers, -4 cards. The screen is
     * queued before the item is selected, so the highlight changes even if the transaction later
     * fails.
     */
    public void showCabinet(TransitionType type) {
        CabinetFragment fr = new CabinetFragment();
        showFragment(fr, type);
        ESTApp.instance.navigator.selectMenuItem(0);
    }

    public void showDummyCashAccount(TransitionType type) {
        showFragment(new DummyCashAccountFragment(), type);
        ESTApp.instance.navigator.selectMenuItem(-1);
    }

    public void showDummyClients(TransitionType type) {
        showFragment(new DummyClientsFragment(), type);
        ESTApp.instance.navigator.selectMenuItem(-2);
    }

    public void showDummyReferral(TransitionType type) {
        showFragment(new DummyReferralFragment(), type);
        ESTApp.instance.navigator.selectMenuItem(1);
    }

    public void showDummyDrivers(TransitionType type) {
        showFragment(new DummyDriversFragment(), type);
        ESTApp.instance.navigator.selectMenuItem(-3);
    }

    /**
     * Back at this level opens the exit screen rather than leaving the activity.
     */
    public void goBack() {
        showExit(TransitionType.Back);
    }

    public void showExit(TransitionType type) {
        showFragment(new ExitFragment(), type);
    }

    public void showEnterServer(TransitionType type) {
        showFragment(new EnterServerFragment(), type);
    }

    /**
     * The pager reads its starting tab from "tabNum".
     */
    public void showSettingsPager(int tabNum, TransitionType type) {
        BaseFragment bf = new SettingsPagerFragment();
        Bundle args = new Bundle();
        args.putInt("tabNum", tabNum);
        bf.setArguments(args);
        showFragment(bf, type);
        ESTApp.instance.navigator.selectMenuItem(2);
    }

    /**
     * The order-offer block is hidden before the about pager opens; it comes back on the next
     * showOrderOffer call, such as the one in onResume.
     */
    public void showAboutPager(int tabNum, TransitionType type) {
        if(orderOfferPlace != null) {
            orderOfferPlace.setVisibility(View.GONE);
        }
        BaseFragment bf = new AboutPagerFragment();
        Bundle args = new Bundle();
        args.putInt("tabNum", tabNum);
        bf.setArguments(args);
        showFragment(bf, type);
        ESTApp.instance.navigator.selectMenuItem(3);
    }

    /**
     * The selected account and currency travel as parcelables under "account" and "currency", next
     * to the starting tab.
     */
    public void showAccountDetails(DrvAccount selectedAccount, DrvCurrency selectedCurrency, int tabNum, TransitionType type) {
        BaseFragment bf = new AccountDetailsPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("account", selectedAccount);
        args.putParcelable("currency", selectedCurrency);
        args.putInt("tabNum", tabNum);
        bf.setArguments(args);
        showFragment(bf, type);
    }

    /**
     * Opens the cards pager with start mode 0.
     */
    public void showDriverCards(int tabNum, TransitionType tType) {
        showDriverCardsWithFlag(tabNum, false, tType);
    }

    /**
     * Maps the flag onto the pager's start mode: true gives 1 and false gives 0. Mode -1 can be
     * reached only by calling showDriverCardsScreen directly.
     */
    public void showDriverCardsWithFlag(int tabNum, boolean wentFromCreditCards, TransitionType tType) {
        showDriverCardsScreen(tabNum, wentFromCreditCards ? 1 : 0, tType);
    }

    /**
     * A logged-in user goes straight to the cards pager on its first tab. Otherwise the about-me
     * screen is reached through showCreditCardsFetch, always without animation whatever tType
     * says, and the cards menu item is selected anyway.
     */
    public void showProfileLoginOrCards(TransitionType tType) {
        if(ESTApp.instance.authClient.isLoggedIn()) {
            showDriverCards(0, tType);
        } else {
            showCreditCardsFetch(TransitionType.NoAnimation, true, false);
            ESTApp.instance.navigator.selectMenuItem(-4);
        }
    }

    /**
     * Requires an auth status of at least 3; below that only a toast appears and no screen opens.
     * For example, showDriverCardsWithFlag(2, true, type) sets start mode 1 and opens tab 2.
     */
    public void showDriverCardsScreen(int tabNum, int startMode, TransitionType tType) {
        if(ESTApp.instance.authClient.getAuthStatus() >= 3) {
            // The static start mode is written only for -1, 0 or 1. Any other value leaves the
            // previous value in place, and it persists across instances.
            if(startMode == -1 || startMode == 0 || startMode == 1) {
                DriverCardPagerFragment.startMode = startMode;
            }
            BaseFragment fragment = new DriverCardPagerFragment();
            Bundle args = new Bundle();
            args.putInt("tabNum", tabNum);
            fragment.setArguments(args);
            showFragment(fragment, tType);
            ESTApp.instance.navigator.selectMenuItem(-4);
        } else {
            Toast.makeText(this, "You shall not pass!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same fetch as showCreditCardsFetch, with wentFromCabinet false.
     */
    public void showCreditCardsThen(TransitionType tType, boolean isReturning) {
        showCreditCardsFetch(tType, false, isReturning);
    }

    /**
     * Loads the cards first and then opens the about-me screen. On error it opens with an empty
     * list, so the screen appears in both cases. Navigation can happen inside the callback
     * whatever thread it runs on, because showFragment posts its work to the UI thread.
     */
    public void showCreditCardsFetch(final TransitionType tType, final boolean wentFromCabinet, final boolean isReturning) {
        ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
            @Override
            public void onLoaded(ArrayList<CreditCard> creditCards) {
                showAboutMe(tType, creditCards, wentFromCabinet, isReturning);
            }

            @Override
            public void onError(APIError errorJSON) {
                ArrayList<CreditCard> creditCards = new ArrayList<>();
                showAboutMe(tType, creditCards, wentFromCabinet, isReturning);
            }
        });
    }

    /**
     * When called from showCreditCardsFetch, creditCards is a list, possibly empty, and never
     * null.
     */
    public void showAboutMe(TransitionType tType, ArrayList<CreditCard> creditCards, boolean wentFromCabinet, boolean isReturning) {
        BaseFragment fragment = new AboutMeFragment();
        Bundle args = new Bundle();
        args.putBoolean("wentFromCabinet", wentFromCabinet);
        args.putParcelableArrayList("creditCards", creditCards);
        args.putBoolean("isReturning", isReturning);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * The bitmap travels inside the arguments Bundle together with the two flags.
     */
    public void showCameraEdit(Bitmap img, boolean wentFromCabinet, boolean isReturning, TransitionType tType) {
        BaseFragment fragment = new CameraEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("image", img);
        args.putBoolean("wentFromCabinet", wentFromCabinet);
        args.putBoolean("isReturning", isReturning);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * carInfo is optional; when it is null the key is left out instead of being stored as null.
     */
    public void showCarPhotoEdit(Bitmap img, PhotoType photoType, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new CarPhotoEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("image", img);
        args.putSerializable("imageType", photoType);
        args.putParcelable("driverCar", driverCar);
        if(carInfo != null) {
            args.putParcelable("carInfo", carInfo);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showImageChooser(boolean wentFromCabinet, boolean isReturning, TransitionType tType) {
        BaseFragment fragment = new AvatarCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("wentFromCabinet", wentFromCabinet);
        args.putBoolean("isReturning", isReturning);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showCarPhotoCamera(PhotoType photoType, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new CarPhotoCameraFragment();
        Bundle args = new Bundle();
        args.putSerializable("imageType", photoType);
        args.putParcelable("driverCar", driverCar);
        if(carInfo != null) {
            args.putParcelable("carInfo", carInfo);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * A new car has no CarInfo, so showCarEdit leaves the carInfo key out.
     */
    public void showNewCarEdit(DriverCar driverCar, TransitionType tType) {
        showCarEdit(driverCar, null, tType);
    }

    public void showCarEdit(DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new CarEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("driverCar", driverCar);
        if(carInfo != null) {
            args.putParcelable("carInfo", carInfo);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showPassportEdit(Passport passport, TransitionType tType) {
        BaseFragment fragment = new PassportEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("passport", passport);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    public void showLicenseEdit(DriverLicense driverLicense, TransitionType tType) {
        BaseFragment fragment = new LicenseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverLicense", driverLicense);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    /**
     * Unlike showCarEdit, the car-selection steps store carInfo even when it is null, so the key
     * is always present.
     */
    public void showBrandSelect(ArrayList<CarBrand> brands, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new BrandSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("carBrands", brands);
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showCarYear(DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new CarYearFragment();
        Bundle args = new Bundle();
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showCarModelLines(ArrayList<CarModelLine> carModelLines, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new CarModelLineFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("carModelLines", carModelLines);
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showModelSelect(ArrayList<CarModel> carModels, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new ModelSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("carModels", carModels);
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showColorSelect(ArrayList<CarColor> carColors, DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new ColorSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("carColors", carColors);
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showRateList(TransitionType tType) {
        RateListFragment rf = new RateListFragment();
        showFragment(rf, tType);
    }

    public void showAddServices(DriverCar driverCar, CarInfo carInfo, TransitionType tType) {
        BaseFragment fragment = new AddServicesFragment();
        Bundle args = new Bundle();
        args.putParcelable("driverCar", driverCar);
        args.putParcelable("carInfo", carInfo);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showStatusSelect(TransitionType tType) {
        StatusSelectFragment ssf = new StatusSelectFragment();
        showFragment(ssf, tType);
    }

    public void showAreaList(int back, TransitionType tType) {
        BaseFragment fragment = new AreaListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("back", back);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    public void showWebRules(String url, int previousScreen, TransitionType tType) {
        BaseFragment fragment = new WebRulesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("previousScreen", previousScreen);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    public void showWebAccounts(String url, int previousScreen, ArrayList<DrvAccount> acs, ArrayList<DrvCurrency> curs, ArrayList<CreditCard> drvCards, TransitionType tType) {
        BaseFragment fragment = new WebAccountsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelableArrayList("accounts", acs);
        bundle.putParcelableArrayList("currencies", curs);
        bundle.putParcelableArrayList("creditCards", drvCards);
        bundle.putInt("previousScreen", previousScreen);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    /**
     * Card pages use WebRulesFragment2 and receive the selected account, the currency and the tab.
     */
    public void showWebCards(String url, DrvAccount selectedAccount, DrvCurrency selectedCurrency, int tabNum, TransitionType tType) {
        BaseFragment fragment = new WebRulesFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("account", selectedAccount);
        bundle.putParcelable("currency", selectedCurrency);
        bundle.putInt("tabNum", tabNum);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    /**
     * Below API level 16 the web view screen does not open; a toast with a fixed message is shown
     * instead.
     */
    public void showWebView(String url, int previousScreen, TransitionType tType) {
        if (Build.VERSION.SDK_INT >= 16) {
            BaseFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("previousScreen", previousScreen);
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            showFragment(fragment, tType);
        } else {
            Toast toast = Toast.makeText(this, "Добавление карты через приложение не доступно для вашей версии Android", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The organization id goes under "id", and the return marker under "back".
     */
    public void showParkingSelect(long orgID, int back, TransitionType tType) {
        ParkingSelectFragment fragment = new ParkingSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", orgID);
        bundle.putInt("back", back);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    /**
     * The profile and the call entry are passed as Serializable rather than parcelable.
     */
    public void showPinEntry(CallController.CallEntry sign, DeviceServerRequest profile, TransitionType tType) {
        BaseFragment fragment = new PinEntryFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        args.putSerializable("sign", sign);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * backTarget is read from currentFragment before showFragment replaces it, so it names the
     * screen that opened this one.
     */
    public void showPhoneAdd(Country resultCountry, TransitionType tType) {
        BaseFragment fragment = new PhoneAddFragment();
        fragment.backTarget = currentFragment;
        Bundle args = new Bundle();
        args.putParcelable("resultCountry", resultCountry);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * As in showPhoneAdd, the opening screen is recorded as backTarget before navigation.
     */
    public void showAddEmail(int previousScreen, TransitionType tType) {
        BaseFragment fragment = new AddEmailFragment();
        fragment.backTarget = currentFragment;
        Bundle args = new Bundle();
        args.putInt("previousScreen", previousScreen);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Passes a null country list, which is stored as null under "countryList".
     */
    public void showCountryListScreen(int previousScreen, TransitionType tType) {
        showCountryList(null, previousScreen, tType);
    }

    /**
     * Opens SetPincodeFragment with the given country list and previousScreen.
     */
    public void showCountryList(ArrayList<Country> countryList, int previousScreen, TransitionType tType) {
        BaseFragment fragment = new SetPincodeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("countryList", countryList);
        args.putInt("previousScreen", previousScreen);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Picks the saved profile whose user id equals the last stored profile id. If several match,
     * the last one wins; with no match or no profiles, null is passed. For example, profiles with
     * ids 7 and 9 and a stored id of 9 pass the second profile to the pin-code pager.
     */
    public void showProfileLogin(TransitionType tType) {
        ArrayList<UserProfile> profileList = ESTApp.instance.authClient.getProfiles();
        int listSize = profileList.size();
        UserProfile profileForRestoration = null;
        if(listSize > 0) {
            long idFromPrefs = ESTApp.instance.getLastUserProfileId();
            for(UserProfile userProfile : profileList) {
                if(userProfile.getUserId() == idFromPrefs) {
                    profileForRestoration = userProfile;
                }
            }
        }
        showPinCodePager(profileForRestoration, tType);
    }

    /**
     * A null previousUserProfile is stored as null under its key.
     */
    public void showPinCodePager(UserProfile previousUserProfile, TransitionType tType) {
        BaseFragment fragment = new PinCodePagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("previousUserProfile", previousUserProfile);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * phoneWithoutCode is optional and left out when null.
     */
    public void showPhoneConfirm(Country country, String phoneWithoutCode, TransitionType tType) {
        PhoneConfirmFragment fragment = new PhoneConfirmFragment();
        Bundle args = new Bundle();
        args.putParcelable("resultCountry", country);
        if(phoneWithoutCode != null) {
            args.putString("phoneWithoutCode", phoneWithoutCode);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Either or both of the profile and the person-find result may be absent; each key is written
     * only when its value is non-null.
     */
    public void showLetterSent(UserProfile userProfile, PersonFind personFind, TransitionType tType, int previousScreen) {
        LetterSentFragment fragment = new LetterSentFragment();
        Bundle args = new Bundle();
        args.putInt("previousScreen", previousScreen);
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(personFind != null) {
            args.putParcelable("personFind", personFind);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showWaitingForCall(String phoneToConfirm, String confirmationPhone, TransitionType type) {
        WaitingForCallFragment fragment = new WaitingForCallFragment();
        Bundle args = new Bundle();
        args.putString("phoneToConfirm", phoneToConfirm);
        args.putString("confirmationPhone", confirmationPhone);
        fragment.setArguments(args);
        showFragment(fragment, type);
    }

    /**
     * Reached from settings with no profile, and defaults to email mode with no phone and no
     * country.
     */
    public void showEmailLoginFromSettings(Boolean wentFromSettings, TransitionType tType) {
        UserProfile passedProfile = null;
        showEmailLoginForProfile(passedProfile, wentFromSettings, tType);
    }

    public void showEmailLoginForProfile(UserProfile userProfile, Boolean wentFromSettings, TransitionType tType) {
        final boolean modeIsPhone = false;
        Country resultCountry = null;
        String phoneWithoutCode = null;
        showEmailLogin(userProfile, wentFromSettings, modeIsPhone, phoneWithoutCode, resultCountry, tType);
    }

    /**
     * wentFromSettings must be non-null, because putBoolean unboxes it. The other optional values
     * are left out when null.
     */
    public void showEmailLogin(UserProfile userProfile, Boolean wentFromSettings, boolean modeIsPhone, String phoneWithoutCode, Country resultCountry, TransitionType tType) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(resultCountry != null) {
            args.putParcelable("resultCountry", resultCountry);
        }
        args.putBoolean("modeIsPhone", modeIsPhone);
        if(phoneWithoutCode != null) {
            args.putString("phoneWithoutCode", phoneWithoutCode);
        }
        args.putBoolean("wentFromSettings", wentFromSettings);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showLoginPassword(PersonFind personFind, boolean wentFromSettings, TransitionType tType) {
        LoginPasswordFragment fragment = new LoginPasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("personFind", personFind);
        args.putBoolean("wentFromSettings", wentFromSettings);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Always uses Next, which showFragment turns into Standard, or into PopUpStandard while a
     * pop-up is up.
     */
    public void showPasswordRegistration(String login, String password, Long userId, boolean isPhone, boolean wentFromLoginPassword) {
        final TransitionType tType = TransitionType.Next;
        BaseFragment fragment = RegistrationPasswordFragment.newInstance(login, password, userId, isPhone, wentFromLoginPassword);
        showFragment(fragment, tType);
    }

    /**
     * The four recovery screens share this pattern: the profile and the person-find result are
     * each optional and written only when present.
     */
    public void showRecoveryBySms(UserProfile userProfile, PersonFind personFind, TransitionType tType) {
        RecoveryBySmsFragment fragment = new RecoveryBySmsFragment();
        Bundle args = new Bundle();
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(personFind != null) {
            args.putParcelable("personFind", personFind);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showRecoverySmsSend(UserProfile userProfile, PersonFind personFind, TransitionType tType) {
        RecoverySmsSendFragment fragment = new RecoverySmsSendFragment();
        Bundle args = new Bundle();
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(personFind != null) {
            args.putParcelable("personFind", personFind);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showRecoverySmsCode(UserProfile userProfile, PersonFind personFind, TransitionType tType) {
        RecoverySmsCodeFragment fragment = new RecoverySmsCodeFragment();
        Bundle args = new Bundle();
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(personFind != null) {
            args.putParcelable("personFind", personFind);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * The recovery token is stored under the key "code".
     */
    public void showRecoverySmsChange(String userToken, UserProfile userProfile, PersonFind personFind, TransitionType tType) {
        RecoveryBySmsChangeFragment fragment = new RecoveryBySmsChangeFragment();
        Bundle args = new Bundle();
        args.putString("code", userToken);
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(personFind != null) {
            args.putParcelable("personFind", personFind);
        }
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Results are passed on to the fragment found under this literal tag, if there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        if(f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The order offer is hidden before the video screen opens, and the flag is stored for the
     * screen under "lastScreenIsReferral".
     */
    public void showYoutubeBackground1(boolean lastScreenIsReferral, TransitionType tType) {
        if(orderOfferPlace != null) {
            orderOfferPlace.setVisibility(View.GONE);
        }
        BaseFragment fragment = new YoutubeBackground1Fragment();
        Bundle args = new Bundle();
        args.putBoolean("lastScreenIsReferral", lastScreenIsReferral);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showYoutubeBackground2(boolean lastScreenIsReferral, TransitionType tType) {
        if(orderOfferPlace != null) {
            orderOfferPlace.setVisibility(View.GONE);
        }
        BaseFragment fragment = new YoutubeBackground2Fragment();
        Bundle args = new Bundle();
        args.putBoolean("lastScreenIsReferral", lastScreenIsReferral);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * The videos are considered only when the referral flag is set and isYoutubeVideoNeeded is
     * true. Two flags in the "youtubeVideoStatus" prefs pick the first video not yet shown; this
     * method reads them but never writes them. For example, video1WasShown true and video2WasShown
     * false opens the second video, and both true opens the referral screen.
     */
    public void showYoutubeOrNext(boolean referral, int tabNum, TransitionType tType) {
        boolean youtubeNeeded = isYoutubeVideoNeeded();
        if (referral && youtubeNeeded) {
            SharedPreferences prefs = this.getSharedPreferences("youtubeVideoStatus", Context.MODE_PRIVATE);
            boolean video1WasShown = prefs.getBoolean("video1WasShown", false);
            boolean video2WasShown = prefs.getBoolean("video2WasShown", false);
            if(!video1WasShown) {
                showYoutubeBackground1(true, tType);
            } else if(!video2WasShown) {
                showYoutubeBackground2(true, tType);
            } else {
                showReferral(tabNum, tType);
            }
        } else {
            showReferral(tabNum, tType);
        }
    }

    /**
     * Needs both the referral code and its URL from the current driver. If either is null or
     * empty, only a toast is shown and no screen opens. loadPromoItem runs before navigation so
     * that getPromoItem serves a store built from the same code.
     */
    private void showReferral(int tabNum, TransitionType tType) {
        BaseFragment frag = new ReferralNetFragment();
        Driver driver = ESTApp.instance.user;
        String refcodeURL = "";
        String refcode = "";
        if (driver != null) {
            if (driver.refcodeUrl != null && driver.refcode != null) {
                refcodeURL = driver.refcodeUrl;
                refcode = driver.refcode;
            }
        }
        if (refcodeURL.equals("") || refcode.equals("")) {
            int toastTime = Toast.LENGTH_LONG;
            Context context = this;
            String warning = "Не удается получить реферальный код";
            Toast toast = Toast.makeText(context, warning, toastTime);
            toast.show();
        } else {
            Bundle args = new Bundle();
            args.putString("refcodeURL", refcodeURL);
            args.putString("refcode", refcode);
            args.putInt("tabNum", tabNum);
            frag.setArguments(args);

            loadPromoItem();

            showFragment(frag, tType);
            ESTApp.instance.navigator.selectMenuItem(1);
        }
    }

    /**
     * Builds the promo store from the driver's referral code and sets its sequence number to the
     * profile id, unless that id is 0. With no code, promoItem keeps whatever it held before.
     */
    private void loadPromoItem() {
        String refcodeURL = "";
        String refcode = "";
        Driver driver = ESTApp.instance.user;
        if(driver != null) {
            if(driver.refcodeUrl != null && driver.refcode != null) {
                refcodeURL = driver.refcodeUrl;
                refcode = driver.refcode;
            }
        }
        if(!refcodeURL.equals("") && !refcode.equals("")) {
            promoItem = new LandingContentStore(refcode);
            Long sequenceNumber = ESTApp.instance.getAuthClient().getProfileId();
            if(!sequenceNumber.equals(0L)) {
                promoItem.setSequenceNumber(sequenceNumber.longValue());
            }
        }
    }
    /**
     * Cached promo store, filled by showReferral or lazily by getPromoItem.
     */
    private LandingContentStore promoItem;
    /**
     * Loads the store on first use; it still returns null when the driver has no referral code.
     */
    public LandingContentStore getPromoItem() {
        if (promoItem == null) {
            loadPromoItem();
        }
        return promoItem;
    }

    public void showPromoCards(String category, String groupName, TransitionType transitionType) {
        BaseFragment fragment = BusinessCardsFragment.create(category, groupName);
        showFragment(fragment, transitionType);
    }

    public void showBusinessCard(String category, String groupName, CardRecipient recipient, TransitionType transitionType) {
        BaseFragment fragment = BusinessCardFragment.newInstance(category, groupName, recipient);
        showFragment(fragment, transitionType);
    }

    public void showLandings(TransitionType tType) {
        BaseFragment landingsFragment = new LandingsFragment();
        showFragment(landingsFragment, tType);
    }

    public void showLandingContent(int num, TransitionType tType) {
        BaseFragment landingContentFragment = LandingContentFragment.newInstance(num);
        showFragment(landingContentFragment, tType);
    }

    public void showEnterRefCodeFromList(TransitionType tType) {
        showEnterRefCode(false, tType);
    }

    public void showEnterRefCode(boolean wentFromOrganizationList, TransitionType transitionType) {
        BaseFragment fragment = new EnterRefCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wentFromOrganizationList", wentFromOrganizationList);
        fragment.setArguments(bundle);
        showFragment(fragment, transitionType);
    }

    public void showLandingSlider(int num, int curItem, TransitionType tType) {
        BaseFragment fragment = LandingSliderFragment.newInstance(num, curItem);
        showFragment(fragment, tType);
    }

    public void showRocket(TransitionType tType) {
        BaseFragment fragment = new RocketFragment();
        showFragment(fragment, tType);
    }

    /**
     * totalCommission travels as a float next to the list of checks.
     */
    public void showAccountChecks(ArrayList<CheckDetails> checks, float totalCommission, DrvAccount selectedAccount, DrvCurrency selectedCurrency, TransitionType tType) {
        BaseFragment frag = new AccountChecksFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("checks", checks);
        args.putFloat("totalCommission", totalCommission);
        args.putParcelable("account", selectedAccount);
        args.putParcelable("currency", selectedCurrency);
        frag.setArguments(args);
        showFragment(frag, tType);
    }

    public void showMockCards(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, int previousScreen, TransitionType tType) {
        BaseFragment frag = new MockCardsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("accounts", accounts);
        args.putParcelableArrayList("currencies", currencies);
        args.putParcelableArrayList("creditCards", creditCards);
        args.putInt("previousScreen", previousScreen);
        frag.setArguments(args);
        showFragment(frag, tType);
    }

    /**
     * When coming from the splash screen and isYoutubeVideoNeeded is true, the first video opens
     * instead of the SOS screen. It always uses Next with the referral flag false, and it does not
     * check the shown-video flags that showYoutubeOrNext reads.
     */
    public void showSos(boolean fromSplash, TransitionType tType) {
        boolean youtubeNeeded = isYoutubeVideoNeeded();
        if (fromSplash && youtubeNeeded) {
            showYoutubeBackground1(false, TransitionType.Next);
        } else {
            BaseFragment frag = new SosFragment();
            showFragment(frag, tType);
        }
    }

    /**
     * Passes no card position, so the key is absent rather than 0.
     */
    public void showPayment(DrvAccount account, DrvCurrency currency, ArrayList<CreditCard> creditCards, TransitionType transitionType) {
        Integer currentCardPosition = null;
        showCardPaymentAt(account, currency, creditCards, currentCardPosition, transitionType);
    }

    public void showCardPaymentAt(DrvAccount account, DrvCurrency currency, ArrayList<CreditCard> creditCards, Integer currentCardPosition, TransitionType transitionType) {
        BaseFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putParcelable("currency", currency);
        args.putParcelableArrayList("creditCards", creditCards);
        if(currentCardPosition != null) {
            args.putInt("currentCardPosition", currentCardPosition);
        }
        fragment.setArguments(args);
        showFragment(fragment, transitionType);
    }

    /**
     * The sum is a float. The card position is optional, as in showCardPaymentAt.
     */
    public void showPaymentResult(DrvAccount account, DrvCurrency currency, float sum, Integer currentCardPosition, boolean paymentWasSuccessful, TransitionType transitionType) {
        BaseFragment fragment = new PaymentResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putParcelable("currency", currency);
        args.putFloat("sum", sum);
        if(currentCardPosition != null) {
            args.putInt("currentCardPosition", currentCardPosition);
        }
        args.putBoolean("paymentWasSuccessful", paymentWasSuccessful);
        fragment.setArguments(args);
        showFragment(fragment, transitionType);
    }

    public void showReferralQr(String url, String partnerLink, String title, TransitionType transitionType) {
        BaseFragment fragment = ReferralQrFragment.newInstance(url, partnerLink, title);
        showFragment(fragment, transitionType);
    }

    /**
     * With every optional value null, hasWentFromSettingsFlag becomes false.
     */
    public void showCountryCodeList(ArrayList<Country> countryList, int nextFragmentCode, TransitionType tType) {
        showCountryCode(countryList, null, null, null, nextFragmentCode, tType);
    }

    /**
     * A Bundle cannot hold a null boolean, so hasWentFromSettingsFlag records whether
     * wentFromSettings was given at all. userProfile is first put only when non-null and then put
     * again unconditionally, so the key exists in every case and holds null when no profile is
     * given.
     */
    public void showCountryCode(ArrayList<Country> countryList, UserProfile userProfile, Boolean wentFromSettings, String phoneWithoutCode, int nextFragmentCode, TransitionType tType) {
        CountryCodeFragment fragment = new CountryCodeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("countryList", countryList);
        if(userProfile != null) {
            args.putParcelable("userProfile", userProfile);
        }
        if(wentFromSettings != null) {
            args.putBoolean("hasWentFromSettingsFlag", true);
            args.putBoolean("wentFromSettings", wentFromSettings);
        } else {
            args.putBoolean("hasWentFromSettingsFlag", false);
        }
        args.putParcelable("userProfile", userProfile);
        if(phoneWithoutCode != null) {
            args.putString("phoneWithoutCode", phoneWithoutCode);
        }
        args.putInt("fragmentCode", nextFragmentCode);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * Uses fixed fragment codes, previous 1 and next 0; the organization flow uses 1 and 1
     * instead.
     */
    public void showCountrySelect(ArrayList<Country> countryList, TransitionType tType) {
        int prevFragmentCode = 1;
        int nextFragmentCode = 0;
        showCountrySelectFlow(countryList, prevFragmentCode, nextFragmentCode, tType);
    }

    public void showCountrySelectFlow(ArrayList<Country> countryList, int prevFragmentCode, int nextFragmentCode, TransitionType tType) {
        CountrySelectFragment fragment = new CountrySelectFragment();
        Bundle args = new Bundle();
        args.putInt("nextFragmentCode", nextFragmentCode);
        args.putInt("prevFragmentCode", prevFragmentCode);
        args.putParcelableArrayList("countryList", countryList);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    /**
     * The step type goes in as its integer code. carInfo, passport and license are optional, while
     * driverCar is always stored.
     */
    public void showRegistrationStep(ArrayList<Country> countryList, CountrySelectFragment2.ScreenType stepType, DriverCar driverCar, CarInfo carInfo, Passport passport, DriverLicense driverLicense, TransitionType tType) {
        CountrySelectFragment2 frag = new CountrySelectFragment2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("countryList", countryList);
        args.putInt("screenType", stepType.getCode());
        args.putParcelable("driverCar", driverCar);
        if(carInfo != null) {
            args.putParcelable("carInfo", carInfo);
        }
        if(passport != null) {
            args.putParcelable("passport", passport);
        }
        if(driverLicense != null) {
            args.putParcelable("driverLicense", driverLicense);
        }
        frag.setArguments(args);
        showFragment(frag, tType);
    }

    public void showCitySelect(ArrayList<City> cityList, int prevFragmentCode, int nextFragmentCode, TransitionType tType) {
        CitySelectFragment fragment = new CitySelectFragment();
        Bundle args = new Bundle();
        args.putInt("nextFragmentCode", nextFragmentCode);
        args.putInt("prevFragmentCode", prevFragmentCode);
        args.putParcelableArrayList("cityList", cityList);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showSupport(TransitionType transitionType) {
        BaseFragment fragment = new SupportFragment();
        showFragment(fragment, transitionType);
    }

    public void showLogout(final TransitionType transitionType) {
        BaseFragment fragment = new LogoutFragment();
        showFragment(fragment, transitionType);
    }

    /**
     * A null list makes showOrganizationSelection fetch organizations or countries itself.
     */
    public void showOrganizationsFlow(TransitionType transitionType) {
        ArrayList<Organization> organizationList = null;
        boolean useSavedOption = false;
        boolean openSideMenuAfterSelection = false;
        showOrganizationSelection(organizationList, useSavedOption, openSideMenuAfterSelection, transitionType);
    }

    /**
     * With a list given: an empty list leads to referral-code entry for a logged-in user and to
     * the about-me flow otherwise. Exactly one organization is chosen at once, the cabinet opens
     * and the drawer opens 800 ms later. More than one goes through selectOrganizationIfPreferred.
     * With no list, a present profile loads organizations and applies the same rules in onLoaded;
     * without a profile, the country list is loaded and country selection opens with codes 1 and
     * 1.
     */
    public void showOrganizationSelection(final ArrayList<Organization> optionalOrganizations, final boolean useSavedOption, final boolean openSideMenuAfterSelection, final TransitionType transitionType) {
        if(optionalOrganizations != null) {
            if(optionalOrganizations.size() == 0) {
                if(ESTApp.instance.getAuthClient().isLoggedIn()) {
                    showEnterRefCodeFromList(transitionType);
                } else {
                    showCreditCardsFetch(TransitionType.Next, true, false);
                }
            } else if(optionalOrganizations.size() == 1) {
                ESTApp.instance.chooseOrganization(optionalOrganizations.get(0));
                showCabinet(TransitionType.Next);
                ESTApp.instance.navigator.openDrawerAfter(800);
            } else {
                selectOrganizationIfPreferred(useSavedOption, optionalOrganizations, false, openSideMenuAfterSelection, transitionType);
            }
        } else {
            if(ESTApp.instance.authClient.getProfile() != null) {
                OrganizationsUpdateCallback organizationsUpdateCallback = new OrganizationsUpdateCallback() {
                    @Override
                    public void onLoaded(ArrayList<Organization> organizationList) {
                        if(organizationList.size() == 0) {
                            if(ESTApp.instance.getAuthClient().isLoggedIn()) {
                                showEnterRefCodeFromList(transitionType);
                            } else {
                                showCreditCardsFetch(TransitionType.Next, true, false);
                            }
                        } else if(organizationList.size() == 1) {
                            ESTApp.instance.chooseOrganization(organizationList.get(0));
                            showCabinet(TransitionType.Next);
                            ESTApp.instance.navigator.openDrawerAfter(800);
                        } else {
                            selectOrganizationIfPreferred(useSavedOption, organizationList, false, openSideMenuAfterSelection, transitionType);
                        }
                    }

                    // Updated lists skip the size checks and go straight to preferred selection,
                    // so even a single organization passes through the list logic here.
                    @Override
                    public void onUpdated(ArrayList<Organization> organizationList) {
                        selectOrganizationIfPreferred(useSavedOption, organizationList, false, openSideMenuAfterSelection, transitionType);
                    }

                    // onStart shows the same fixed error text as onError; onError also adds a
                    // toast.
                    @Override
                    public void onStart() {
                        ESTActivity.this.showApiError("Выбранный город не поддерживается");
                    }

                    @Override
                    public void onError(APIError errorJSON) {
                        ESTActivity.this.showApiError("Выбранный город не поддерживается");
                        Toast.makeText(getBaseContext(), "Ошибка получения организаций", Toast.LENGTH_LONG).show();
                    }
                };
                ESTApp.instance.authClient.loadOrganizations(organizationsUpdateCallback);
            } else {
                CountryListCallback countryListCallback = new CountryListCallback() {
                    @Override
                    public void onLoaded(ArrayList<Country> countryList) {
                        int prevFragmentCode = 1;
                        int nextFragmentCode = 1;
                        showCountrySelectFlow(countryList, prevFragmentCode, nextFragmentCode, TransitionType.Standard);
                    }

                    @Override
                    public void onStart() {
                        Toast.makeText(getBaseContext(), "Ошибка получения списка стран", Toast.LENGTH_LONG).show();
                    }
                };
                ESTApp.instance.authClient.loadCountries(countryListCallback);
            }
        }
    }

    /**
     * Looks for a saved preferred organization only when useSavedOption is set and a profile
     * exists. If the list holds an organization with that id, it is chosen, the cabinet opens and
     * the drawer opens 800 ms later. A missing city, a missing preference or no match falls back
     * to the full list. For example, a preference of 42 with organizations 17 and 42 chooses 42
     * without showing the list.
     */
    public void selectOrganizationIfPreferred(boolean useSavedOption, final ArrayList<Organization> organizationList, final boolean wentFromSettings, final boolean openSideMenuAfterSelection, final TransitionType transitionType) {
        if(useSavedOption && ESTApp.instance.authClient.getProfile() != null) {
            // The choice is saved under the main city id (ESTApp.selectOrganization) and read so.
            City city = ESTApp.instance.authClient.getCity();
            Long orgIdPreferable = city == null ? null : ESTApp.instance.getPreferredOrganization(city.getMainCityId());
            if(orgIdPreferable != null) {
                Organization organizationToShow = null;
                for(Organization org : organizationList) {
                    if(org.getId() == orgIdPreferable.longValue()) {
                        organizationToShow = org;
                    }
                }
                if(organizationToShow != null) {
                    ESTApp.instance.chooseOrganization(organizationToShow);
                    showCabinet(TransitionType.Next);
                    ESTApp.instance.navigator.openDrawerAfter(800);
                } else {
                    openOrganizationList(organizationList, wentFromSettings, openSideMenuAfterSelection, transitionType);
                }
            } else {
                openOrganizationList(organizationList, wentFromSettings, openSideMenuAfterSelection, transitionType);
            }
        } else {
            openOrganizationList(organizationList, wentFromSettings, openSideMenuAfterSelection, transitionType);
        }
    }

    public void openOrganizationList(ArrayList<Organization> organizationList, boolean wentFromSettings, boolean openSideMenuAfterSelection, TransitionType transitionType) {
        OrganizationSelectFragment fragment = new OrganizationSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("openSideMenuAfterSelection", openSideMenuAfterSelection);
        bundle.putBoolean("wentFromSettings", wentFromSettings);
        bundle.putParcelableArrayList("organizations", organizationList);
        fragment.setArguments(bundle);
        showFragment(fragment, transitionType);
    }

    public void showExternalNavigators(ArrayList<ExternalNavigator> navigators, TransitionType tType) {
        NavigatorSelectFragment fragment = new NavigatorSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("navigators", navigators);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showNavigationPoints(ArrayList<NavigationAddress> addresses, int previousScreen, TransitionType tType) {
        ExternalNavigationPointFragment fragment = new ExternalNavigationPointFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("addresses", addresses);
        args.putInt("previousScreen", previousScreen);
        fragment.setArguments(args);
        showFragment(fragment, tType);
    }

    public void showOrderSlider(int lType, TransitionType tType) {
        BaseFragment fragment = new OrderSliderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lType", lType);
        fragment.setArguments(bundle);
        showFragment(fragment, tType);
    }

    public void showTutorial(TransitionType tType) {
        BaseFragment fr = new TutorialFragment();
        showFragment(fr, tType);
    }

    /**
     * A null order is ignored. A driver-cost state of 0 opens OrderViewFragment and any other
     * value opens ViewOrderFragment. Both receive the mode under "closeAlways", the order as a
     * Serializable and the given backTarget.
     */
    public void showOrder(OrderRequest order, BaseFragment parentBackTarget, int activityMode, TransitionType tType) {
        if(order == null) {
            return;
        }
        if(order.getDriverCostState() == 0) {
            BaseFragment fr = new OrderViewFragment();
            Bundle bund = new Bundle();
            bund.putInt("closeAlways", activityMode);
            bund.putSerializable("order", order);
            fr.backTarget = parentBackTarget;
            fr.setArguments(bund);
            showFragment(fr, tType);
        } else {
            BaseFragment fr = new ViewOrderFragment();
            Bundle bund = new Bundle();
            bund.putInt("closeAlways", activityMode);
            bund.putSerializable("order", order);
            fr.backTarget = parentBackTarget;
            fr.setArguments(bund);
            showFragment(fr, tType);
        }
    }

    /**
     * Both work-order steps receive an empty Bundle, so getArguments is non-null in them.
     */
    public void showWorkOrderStep1(TransitionType tType) {
        BaseFragment fr = new WorkOrderStep1Fragment();
        Bundle bund = new Bundle();
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showWorkOrderStep2(TransitionType tType) {
        BaseFragment fr = new WorkOrderStep2Fragment();
        Bundle bund = new Bundle();
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showConnectionErrorScreen(TransitionType tType, boolean wentFromSplash) {
        ConnectionErrorFragment fr = new ConnectionErrorFragment();
        Bundle bund = new Bundle();
        bund.putBoolean("wentFromSplash", wentFromSplash);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showTaxometer(int activityMode, TransitionType tType) {
        BaseFragment fr = new FTaxometr();
        Bundle bund = new Bundle();
        bund.putInt("activityMode", activityMode);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    /**
     * The second order is optional and left out when null; CheckFragment and CheckFragment2
     * receive the same keys.
     */
    public void showCheckFragment2(Order result, Order result2, int activityMode, boolean quickShow, TransitionType tType) {
        BaseFragment fr = new CheckFragment2();
        Bundle bund = new Bundle();
        bund.putSerializable("result", result);
        if(result2 != null) {
            bund.putSerializable("result2", result2);
        }
        bund.putInt("activityMode", activityMode);
        bund.putBoolean("quickShow", quickShow);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showCheckFragment(Order result, Order result2, int activityMode, boolean quickShow, TransitionType tType) {
        BaseFragment fr = new CheckFragment();
        Bundle bund = new Bundle();
        bund.putSerializable("result", result);
        if(result2 != null) {
            bund.putSerializable("result2", result2);
        }
        bund.putInt("activityMode", activityMode);
        bund.putBoolean("quickShow", quickShow);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showCheckCorrect(Order result, int activityMode, TransitionType tType) {
        BaseFragment fr = new CheckCorrectFragment();
        Bundle bund = new Bundle();
        bund.putSerializable("result", result);
        bund.putInt("activityMode", activityMode);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showCalculator(Order result, Order result2, int activityMode, TransitionType tType) {
        BaseFragment fr = new CalculatorFragment();
        Bundle bund = new Bundle();
        bund.putSerializable("result", result);
        if(result2 != null) {
            bund.putSerializable("result2", result2);
        }
        bund.putInt("activityMode", activityMode);
        fr.setArguments(bund);
        showFragment(fr, tType);
    }

    public void showTarifList(boolean wentFromSettings, TransitionType tType) {
        TarifListFragment f = new TarifListFragment();
        Bundle args = new Bundle();
        args.putBoolean("wentFromSettings", wentFromSettings);
        f.setArguments(args);
        showFragment(f, tType);
    }

    /**
     * The tariff index goes under "n".
     */
    public void showTarifEdit(int n, TransitionType tType) {
        BaseFragment f = new TarifEditFragment();
        Bundle args = new Bundle();
        args.putInt("n", n);
        f.setArguments(args);
        showFragment(f, tType);
    }

    public void showShiftList(TransitionType tType) {
        BaseFragment f = new ShiftListFragment();
        showFragment(f, tType);
    }

    /**
     * The opening screen becomes backTarget before navigation, as in showPhoneAdd.
     */
    public void showShiftView(Shift shift, TransitionType tType) {
        BaseFragment f = new ShiftViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("shift", shift);
        f.setArguments(args);
        f.backTarget = currentFragment;
        showFragment(f, tType);
    }

    /**
     * No account is preselected, so "currentAccount" is left out.
     */
    public void showPaymentMethods(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, TransitionType transitionType) {
        DrvAccount selectedAccount = null;
        showPaymentMethodsFor(accounts, currencies, creditCards, selectedAccount, transitionType);
    }

    /**
     * Selects menu item -1 after the screen has been queued.
     */
    public void showPaymentMethodsFor(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, DrvAccount selectedAccount, TransitionType transitionType) {
        BaseFragment fragment = new PaymentMethodsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("accounts", accounts);
        args.putParcelableArrayList("currencies", currencies);
        args.putParcelableArrayList("creditCards", creditCards);
        if(selectedAccount != null) {
            args.putParcelable("currentAccount", selectedAccount);
        }
        fragment.setArguments(args);
        showFragment(fragment, transitionType);
        ESTApp.instance.navigator.selectMenuItem(-1);
    }

    /**
     * The menu item is selected before the screen is queued: -3 for driver referrals and -2
     * otherwise.
     */
    public void showSixLevelScreen(boolean isDriverReferrals, TransitionType tType) {
        if(isDriverReferrals) {
            ESTApp.instance.navigator.selectMenuItem(-3);
        } else {
            ESTApp.instance.navigator.selectMenuItem(-2);
        }
        showFragment(SixLevelFragment.newInstance(isDriverReferrals), tType);
    }

    public void showMapViewAlt(TransitionType tType) {
        BaseFragment fragment = new MapViewFragmentAlt();
        showFragment(fragment, tType);
    }

    public void showSoundPicker(int selectSoundScreenType, TransitionType tType) {
        SoundPickerFragment f = new SoundPickerFragment();
        Bundle args = new Bundle();
        args.putInt("selectSoundScreenType", selectSoundScreenType);
        f.setArguments(args);
        showFragment(f, tType);
    }

    @Deprecated
    public void showFeedback(BaseFragment parentBackTarget, TransitionType tType) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.backTarget = parentBackTarget;
        showFragment(fragment, tType);
    }

    /**
     * The cash list keeps its opener in previousFragment rather than in backTarget.
     */
    public void showCashList(BaseFragment parentBackTarget, TransitionType tType) {
        CashListFragment cFragment = new CashListFragment();
        cFragment.previousFragment = parentBackTarget;
        showFragment(cFragment, tType);
    }

    public void showMapView(TransitionType tType) {
        MapViewFragment mFragment = new MapViewFragment();
        showFragment(mFragment, tType);
    }

    /**
     * The cache screen has two entry points: a file name here, or a bounding box of latitude and
     * longitude floats in showCacheDownloadRegion.
     */
    public void showCacheDownload(String fileName, TransitionType tType) {
        BaseFragment f = new CacheDownloadFragment();
        Bundle args = new Bundle();
        args.putString("fileName", fileName);
        f.setArguments(args);
        showFragment(f, tType);
    }

    public void showCacheDownloadRegion(float minLat, float maxLat, float minLon, float maxLon, TransitionType tType) {
        BaseFragment f = new CacheDownloadFragment();
        Bundle args = new Bundle();
        args.putFloat("minLat", minLat);
        args.putFloat("maxLat", maxLat);
        args.putFloat("minLon", minLon);
        args.putFloat("maxLon", maxLon);
        f.setArguments(args);
        showFragment(f, tType);
    }

    public void showEnterPhone(TransitionType tType) {
        EnterPhoneFragment epf = new EnterPhoneFragment();
        showFragment(epf, tType);
    }

    public void showEnterConfirm(String phone, TransitionType tType) {
        BaseFragment fragment = new EnterConfirmFragment();
        Bundle bund = new Bundle();
        bund.putString("phone", phone);
        fragment.setArguments(bund);
        showFragment(fragment, tType);
    }

    /**
     * The operation and the two parameters go in as plain values, and previousFragment becomes
     * backTarget.
     */
    public void showCarList(int operation, long param1, String param2, BaseFragment previousFragment, TransitionType tType) {
        BaseFragment fr = new CarListFragment();
        Bundle bund = new Bundle();
        bund.putInt("operation", operation);
        bund.putLong("param1", param1);
        bund.putString("param2", param2);
        fr.setArguments(bund);
        fr.backTarget = previousFragment;
        showFragment(fr, tType);
    }

    public void showMapFragment(BaseFragment previousFragment, TransitionType tType) {
        MapFragment mFragment = new MapFragment();
        mFragment.backTarget = previousFragment;
        showFragment(mFragment, tType);
    }

    /**
     * Returns the negation of the boolean from that library call, so the video screens are used
     * only when the call reports false.
     */
    private boolean isYoutubeVideoNeeded() {
        boolean doesVersionSupportYoutube = com.google.android.youtube.player.a_2.a(getBaseContext()).a();
        return !doesVersionSupportYoutube;
    }

    /**
     * The language screen inherits the back target of the current screen. With no current screen
     * the lookup throws, and the back target is null.
     */
    @Deprecated
    public void showReturn(TransitionType tType) {
        LegacyLanguageFragment fragment = new LegacyLanguageFragment();
        try {
            fragment.backTarget = currentFragment.backTarget;
        } catch(Exception ex) {
            fragment.backTarget = null;
        }
        showFragment(fragment, tType);
    }

    @Override
    public void onDestroy() {
        Log.w("onDestroy", "onDestroy");
        e.b(ESTActivity.this);
        super.onDestroy();
    }

    /**
     * Reads the night-mode flag from the "params" prefs and shows or hides the cover. The null
     * check lets this run on a layout without the cover. The brightness menu items call it after
     * saving the flag.
     */
    public void applyNightMode() {
        boolean isNightMode = getSharedPreferences("params", MODE_PRIVATE).getBoolean("nightmode", false);
        FrameLayout nightCover = (FrameLayout) findViewById(R.id.flNightCover);
        if(nightCover != null) {
            nightCover.setVisibility(isNightMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the tiled drawable for full graphics and a flat colour for primitive graphics. The
     * graphics menu items call this after switching the setting.
     */
    public void applyBackground() {
        View view = findViewById(R.id.flTop);
        if(view != null) {
            if(!GraphicSettings.isPrimitiveGraphic()) {
                view.setBackgroundResource(R.drawable.bg_tiled);
            } else {
                view.setBackgroundColor(0xFF1F242B);
            }
        }
    }

    /**
     * A horizontal drag counts as a swipe once it covers a third of the window width, or a sixth
     * when the window is wider than tall. Its vertical drift must stay under a fifth of the
     * height, and the side drawer must be closed. For example, on 1080x1920 the limits are 360 and
     * 384 pixels, so 400 right with 100 down fires a right swipe. A right swipe presses the
     * message box's second button when the box is visible.
     */
    void handleSwipe(MotionEvent e1, MotionEvent e2) {
        float fromX = e1.getRawX();
        float toX = e2.getRawX();
        float fromY = e1.getRawY();
        float toY = e2.getRawY();
        int pixels = getWindow().getDecorView().getWidth() / 3;
        int height = getWindow().getDecorView().getHeight();
        if(getWindow().getDecorView().getWidth() > height) {
            pixels = getWindow().getDecorView().getWidth() / 6;
        }
        int heightThreshold = height / 5;
        int changeY = (int) (toY - fromY);
        if(changeY < 0) {
            changeY = -changeY;
        }
        if(changeY < heightThreshold && ESTApp.instance.navigator.drawerClosed) {
            if(toX - fromX > pixels) {
                if(!swipeHandled) {
                    swipeHandled = true;
                    try {
                        if(isMessageVisible()) {
                            clickMessageButton2();
                        } else {
                            if(currentFragment != null) {
                                currentFragment.onSwipeRight();
                            }
                        }
                    } catch(Exception ex) {
                    }
                }
            }
            if(fromX - toX > pixels) {
                if(!swipeHandled) {
                    swipeHandled = true;
                    if(currentFragment != null) {
                        currentFragment.onSwipeLeft();
                    }
                }
            }
        }
    }
    private GestureDetector gestureDetector;
    /**
     * ACTION_UP clears the one-swipe flag before the detector sees the event. Every event then
     * still goes through normal dispatch, so views receive the same touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            swipeHandled = false;
        }
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    /**
     * Only onScroll is handled, and it returns true for every scroll. The null check skips scroll
     * calls that arrive without both events.
     */
    private void setupGestures() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(e1 != null && e2 != null) {
                    handleSwipe(e1, e2);
                }
                return true;
            }
        });
    }

    public boolean isBackHandled() {
        return true;
    }
    /**
     * True for 3500 ms after the first back press handled by exitOnDoubleBack.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler();
    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };
    /**
     * The first call shows the exit toast and opens a 3500 ms window. A second call inside that
     * window cancels the pending reset and finishes the activity. For example, calls at 0 s and 2
     * s finish the activity, while calls at 0 s and 4 s show the toast again.
     */
    public void exitOnDoubleBack() {
        if(exitPending) {
            exitPending = false;
            exitHandler.removeCallbacks(exitResetTask);
            finish();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.main_exit_message), Toast.LENGTH_LONG);
            toast.show();
            exitPending = true;
            exitHandler.postDelayed(exitResetTask, 3500);
        }
    }
    /**
     * Back is always consumed. Checks run in order: a visible progress cover blocks it, an open
     * menu closes, a visible message box presses its second button, an open pop-up handles it, an
     * open drawer closes, and otherwise the current screen navigates back. A NullPointerException
     * from a missing fragment or drawer is caught. The menu key toggles the custom menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isProgressVisible()) {
                return true;
            }
            if(isMenuVisible()) {
                hideMenu();
                return true;
            }
            if(isMessageVisible()) {
                clickMessageButton2();
                return true;
            }
            try {
                SideMenuDrawer drawer = ESTApp.instance.navigator.drawer;
                if(popUpShowing) {
                    aboveFragment.navigateBack();
                } else {
                    if(drawer.isDrawerOpen(0x03)) {
                        drawer.closeDrawer(0x03);
                    } else {
                        currentFragment.navigateBack();
                    }
                }
            } catch(NullPointerException npe) {
                e.a(ESTActivity.this, npe);
            }
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if(isMenuVisible()) {
                hideMenu();
            } else {
                showSideMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These static flags live on the fragment classes and outlive this activity, so finish clears
     * them before the app shuts down.
     */
    public void resetStaticFlags() {
        OrderQueueFragment.isActive = false;
        CurrentOrderFragment.orderHidden = false;
        SosFragment.isActive = false;
        ReferralEmptyFragment.isStubShown = false;
        ShiftFragment.isActive = false;
        ReferralOrdersFragment.isActive = false;
        PreOrdersFragment.isActive = false;
    }

    /**
     * Posts to the UI thread, so callbacks running on any thread can call it.
     */
    public void showConnectionError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ESTActivity.this, getString(R.string.da_connectionerror), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ESTActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When a default message is given, an error text starting with "ORA-" is replaced by it. If
     * the dialog cannot be shown, the same text falls back to a long toast, and a failure there is
     * caught too.
     */
    public void showCommandResultError(final CommandResult result, final String defaultMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String msg = result.getErrorMessage();
                if(defaultMessage != null) {
                    if(msg.startsWith("ORA-")) {
                        msg = defaultMessage;
                    }
                }
                try {
                    DialogManager.show(-2, R.string.error, msg, android.R.string.ok, null);
                } catch (Exception ex) {
                    e.a(ESTActivity.this, ex);
                    try {
                        Toast.makeText(ESTActivity.this, getString(R.string.error) + ". " + msg, Toast.LENGTH_LONG).show();
                    } catch (Exception ex2) {
                        e.a(ESTActivity.this, ex2);
                    }
                }
            }
        });
    }

    /**
     * Shows the promo as a pop-up once per activity instance, to users with auth status 6 or more.
     * promoShown is not persisted, so a new activity instance can show it again.
     */
    public void maybeShowPromo() {
        boolean userIsEligibleForPromo = ESTApp.instance.getAuthClient().getAuthStatus() >= 6;
        if(userIsEligibleForPromo && !isPromoShown()) {
            BaseFragment fr = ReferralCodeSliderFragment.create();
            showFragment(fr, TransitionType.PopUpStandard);
            setPromoShown(true);
        }
    }

    private boolean promoShown;

    public boolean isPromoShown() {
        return promoShown;
    }
    public void setPromoShown(boolean promoShown) {
        this.promoShown = promoShown;
    }

    /**
     * Code 18 first pushes the current order's tariff to the GPS reporter. Every message then goes
     * to the visible fragment, which may be the pending one; with no fragment, nothing else
     * happens. Codes 8 and 9 act only when the fragment's content mode includes mask 1 or mask 2:
     * a mode of 3 reacts to both, and 2 only to 9. Codes 23 to 25 redraw the order offer on the UI
     * thread, and 26 resets the user's confirmation state.
     */
    public synchronized void handleMessage(final Message msg) {

        if(msg.what == 18) {
            OrderRequest order = ESTApp.instance.user.orderQueue.current;
            // The tariff is pushed only for an order whose driver-cost state is 1 and that has
            // cost totals, and only while the GPS reporter exists.
            if(order != null && order.getDriverCostState() == 1) {
                DriverCostConfig config = order.getDriverCostTotals();
                if (config != null && ESTApp.instance.gpsReporter != null) {
                    ESTApp.instance.gpsReporter.setTariff(config, order.getServiceTotals(), order.getTotalCost());
                }
            }
        }

        BaseFragment fragment = getVisibleFragment();
        if(fragment == null) {
            return;
        }
        // Exceptions from the fragment's handler are swallowed so the code-specific handling below
        // still runs.
        try {
            fragment.onMessageReceived(msg);
        } catch(Exception ex) {

        }
        if(msg.what == 8) {
            if((fragment.getContentMode() & 1) == 1) {
                checkCarCategory();
            }
        } else if(msg.what == 9) {
            if((fragment.getContentMode() & 2) == 2) {
                checkOrderState();
            }
        } else if(msg.what == 23) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrderOffer();
                }});
        } else if(msg.what == 24) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrderOfferState(2);
                }});
        } else if(msg.what == 25) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrderOfferState(0);
                }});
        } else if(msg.what == 26) {
            ESTApp.instance.user.confirmation.reset();
        }
    }

    /**
     * Views of the order-offer block. They stay null until showOrderOffer first runs, and each
     * call rebinds all of them to a freshly inflated block.
     */
    HeaderTextView orderOfferAdrFrom, orderOfferDopSumm, orderOfferDopSummLeft, orderOfferDopSummRight, orderOfferDopDist, orderOfferDopDistKm;
    TextView orderOfferAdrFromEx, orderOfferAdrTo, orderOfferLeftClock, orderOfferRightClock, orderOfferAdrFromEx2;
    ImageView orderOfferSignTrade, orderOfferSeparator, orderOfferDopDistIcon;
    RotatedTextView orderOfferSignZagorodRotated, orderOfferSignTradeRotated, orderOfferSignBeznalRotated;
    FrameLayout orderOfferPlace, orderOfferFrame, orderOfferOrderFrame, orderOfferSign2Frame, orderOfferSign3Frame, orderOfferCenterButtonFrame, orderOfferButtonsFrame;
    TextView orderOfferSign1Text, orderOfferSign2Text, orderOfferLeftButtonText, orderOfferLeftCornerText, orderOfferRightButtonText, orderOfferRightCornerText, orderOfferCenterButtonText;
    ImageView orderOfferLeftButtonImage, orderOfferLeftCornerImage, orderOfferRightButtonImage, orderOfferRightCornerImage;
    LinearLayout orderOfferDopInfo, orderOfferWarning;
    HeaderTextView orderOfferWarningHeader;
    View orderOfferClockView, orderOfferSignsView;

    /**
     * Clears the static flags and sends a logoff whenever a connection object exists. The
     * application then finishes its own parts, and only after that does the activity finish.
     */
    @Override
    public void finish() {
        resetStaticFlags();
        DriverConnection connection = ESTApp.instance.organizationController;
        if(connection != null) {
            connection.sendCommand(new LogoffRequest(0), null);
        }
        ((ESTApp) getApplication()).finishApp();
        super.finish();
    }

    /**
     * Opens the screen for the current order's status: 2 or 4 opens step 1, 3 or 7 opens step 2,
     * and any other status opens the taximeter in mode 1 without animation. Nothing happens
     * without a current order or a status.
     */
    public void checkCarCategory() {
        OrderRequest currentOrder = ESTApp.instance.user.orderQueue.current;
        if(currentOrder == null) {
            return;
        }
        if (currentOrder.getStatusCode() == null) {
            return;
        }
        Integer state = currentOrder.getStatusCode();
        int status = Values.unboxInt(state);
        switch(status) {
            case 2:
            case 4:
                showWorkOrderStep1(TransitionType.Standard);
                break;
            case 3:
            case 7:
                showWorkOrderStep2(TransitionType.Standard);
                break;
            default:
                showTaxometer(1, TransitionType.NoAnimation);
                break;
        }
    }

    /**
     * Runs only when there is no current order. After the GPS reporter is reset, a connection
     * state of -2 returns to the cabinet. Otherwise the area group found for the driver's start
     * time decides: type 1 opens the cabinet, and every other case opens car selection, including
     * a start time of 0 or no group.
     */
    public void checkOrderState() {
        Driver driver = ESTApp.instance.user;
        if(driver.orderQueue.current != null) {
            return;
        }
        ESTApp.instance.gpsReporter.reset(true);

        if(driver.driverState.getConnectionState() == -2) {
            showCabinet(TransitionType.Standard);
            return;
        }

        long ID = driver.driverState.getStartTime();
        ReferenceAreaRequest NextArea = driver.tariffCache.findGroup(ID);
        if(ID != 0 && NextArea != null) {
            if(NextArea.getType() == 1) {
                showCabinet(TransitionType.Standard);
            } else if(NextArea.getType() == 2) {
                showCarSelection();
            } else {
                showCarSelection();
            }
        } else {
            showCarSelection();
        }
    }

    /**
     * Needs a driver and an organization connection; with no parking id only a short toast
     * appears. With connection state -2 and more than one order, the car list opens with operation
     * 0. Otherwise a parking request is sent with the progress cover up. A failure reply whose
     * message exactly equals the fixed no-cars text offers a dialog that opens the cards pager on
     * tab 1. Other failures show the error, and success opens the cabinet.
     */
    public void showCarSelection() {
        Driver driver = ESTApp.instance.user;
        if(driver == null)
            return;
        DriverConnection connection = ESTApp.instance.organizationController;
        if(connection == null)
            return;

        int state = ESTApp.instance.user.driverState.getConnectionState();

        Long orgID = connection.getRandomParkingId();

        if(orgID == null) {
            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        } else {
            if(state == -2 && driver.orderList.getOrders().size() > 1) {
                showCarList(0, orgID.longValue(), "", null, TransitionType.Standard);
            } else {
                SetParkingRequest command = new SetParkingRequest(orgID);
                ESTActivity.this.showProgress();
                connection.sendCommand(command, new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult result) {
                        ESTActivity.this.hideProgress();
                        if (result.getOk() == 0) {
                            String errorMessage = result.getErrorMessage();
                            final String noCarsMessage = "Нет доступных машин";
                            if (errorMessage.equals(noCarsMessage)) {
                                String title = "";
                                String message = "У вас не добавлен автомобиль";
                                String yesText = "Добавить";
                                View.OnClickListener yesListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ESTActivity.this.showDriverCards(1, TransitionType.Standard);
                                    }
                                };
                                DialogManager.show(0, title, message, yesText, yesListener);
                            } else {
                                ESTActivity.this.showCommandResultError(result, null);
                            }
                        } else {
                            // On success the cabinet opens only when another screen is current.
                            if (!(ESTActivity.this.currentFragment instanceof CabinetFragment)) {
                                ESTActivity.this.showCabinet(TransitionType.Standard);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        ESTActivity.this.hideProgress();
                        ESTActivity.this.showConnectionError();
                    }
                });
            }
        }
    }

    /**
     * A fragment whose transaction failed is retried without animation, and since this runs on the
     * UI thread the retry happens at once. The app's task runner then shows its next item. A
     * progress text left over from before the pause is shown again, and the order-offer block is
     * rebuilt from the current snapshot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(pendingFragment != null) {
            showFragment(pendingFragment, TransitionType.NoAnimation);
        }
        ESTApp.instance.taskRunner.showNext();
        restoreProgress();
        showOrderOffer();
    }

    /**
     * A second chance for a pending fragment. When the retry in onResume succeeded,
     * pendingFragment is already null here.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(pendingFragment != null) {
            showFragment(pendingFragment, TransitionType.NoAnimation);
        }
    }

    /**
     * The message box is hidden on pause, so a message and its listeners do not survive into the
     * next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideMessage();
    }

    /**
     * Sends a settings option rather than touching the progress cover. The digit string is parsed
     * as a base-10 integer, and a non-number throws. The value is saved as the filter value and
     * sent with option id 1022. The connection is used without a null check; the filter entries
     * that call this are built only while the connection is up. Failures show a connection error,
     * and replies are ignored.
     */
    public void showProgressText(final String pedantNumber) {
        final SetOptionRequest options = new SetOptionRequest(1022L, pedantNumber);
        int numberOfStars = Integer.parseInt(pedantNumber, 10);
        ESTApp.instance.profileStore.saveFilter(numberOfStars);
        DriverConnection connection = ESTApp.instance.organizationController;
        connection.sendCommand(options, new ResponseCallback() {
            @Override
            public void onFailure() {
                showConnectionError();
            }

            @Override
            public void onResponse(CommandResult result) {}
        });
    }

    /**
     * Sets the currency by its index and tells the current screen. Any exception, including one
     * from a missing current screen, is caught.
     */
    public void selectCurrency(int curencyId) {
        try {
            ESTApp.instance.user.setCurrency(curencyId);
            BaseFragment fragment = currentFragment;
            fragment.onCurrencyChanged();
        } catch(Exception ex) {
            e.a(ESTActivity.this, ex);
        }
    }

    /**
     * A null fragment falls back to the cabinet with the Back animation, ignoring tType.
     */
    public void showFragmentOrBack(BaseFragment fragment, TransitionType tType) {
        if(fragment != null) {
            showFragment(fragment, tType);
        } else {
            showCabinet(TransitionType.Back);
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Message handling uses this, so a screen whose transaction failed still receives messages.
     */
    public BaseFragment getVisibleFragment() {
        return currentFragment == null ? pendingFragment : currentFragment;
    }

    /**
     * The map is laid out again, and then the current screen is replaced without animation by a
     * fresh instance from createInstance. A null result keeps the current screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ESTApp.instance.mapController.relayout();
        if(currentFragment == null) {
            return;
        }
        BaseFragment newFragment = currentFragment.createInstance();
        if(newFragment != null) {
            showFragment(newFragment, TransitionType.NoAnimation);
        }
    }

    /**
     * forcedFlag keeps an order from prompting twice: the method returns at once when it is set,
     * and the look button sets it before opening the order in mode 1 with the current screen's
     * backTarget. The second button has no text and an empty listener. A missing pickup address
     * throws inside the try and is caught.
     */
    public void showOrderConfirm(final OrderRequest order) {
        if(order.forcedFlag) {
            return;
        }
        ESTApp.instance.setSessionState(1);
        try {
            String heading = ESTApp.instance.getString(R.string.ahtung);
            String message = getString(R.string.a_conf_order) + " \"" + order.getPickupAddress().getTitle() + "\"";
            String yesText = getString(R.string.a_look);
            View.OnClickListener yesListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    order.forcedFlag = true;
                    showOrder(order, currentFragment != null ? currentFragment.backTarget : null, 1, TransitionType.Standard);
                }
            };
            String noText = null;
            View.OnClickListener noListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            DialogManager.show(-1, heading, message, yesText, yesListener, noText, noListener);
        } catch(Exception ex) {
            e.a(ESTActivity.this, ex);
        }
    }

    /**
     * The progress cover stays up until the reply arrives. A failed command shows its error. For
     * every reply, success or not, an open order view or car list navigates back.
     */
    public void commitDriver(final String number, final long id) {
        final CommitDriverRequest data = new CommitDriverRequest(number, id);
        showProgress();
        DriverConnection connection = ESTApp.instance.organizationController;
        connection.sendCommand(data, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(CommandResult result) {
                hideProgress();
                if(result.getOk() == 0) {
                    showCommandResultError(result, null);
                }
                try {
                    // This check runs after both successful and failed replies.
                    if((currentFragment instanceof OrderViewFragment || currentFragment instanceof ViewOrderFragment || currentFragment instanceof CarListFragment)) {
                        currentFragment.navigateBack();
                    }
                } catch(Exception ex) {
                    e.a(ESTActivity.this, ex);
                }
            }
        });
    }

    /**
     * setProgressText changes views directly, so this must be called on the UI thread.
     */
    public void showProgress() {
        String pText = "" + getText(R.string.enter_progress);
        setProgressText(pText);
    }

    /**
     * Kept until hideProgress, so onResume can show the same text again through restoreProgress.
     */
    private String progressText;

    public void setProgressText(String progressText) {
        this.progressText = progressText;
        View pView = findViewById(R.id.flProgress);
        pView.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tvProgressText);
        tv.setText(progressText);
    }

    public void restoreProgress() {
        if(this.progressText != null) {
            setProgressText(progressText);
        }
    }

    /**
     * The text is cleared at once and the view is hidden on the UI thread, so this can be called
     * from network callbacks.
     */
    public void hideProgress() {
        progressText = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View pView = findViewById(R.id.flProgress);
                    pView.setVisibility(View.GONE);
                } catch(Exception ex) {
                    e.a(ESTActivity.this, ex);
                }
            }
        });
    }

    /**
     * onKeyDown uses this to block back while the cover is up.
     */
    public boolean isProgressVisible() {
        View progressFrame = findViewById(R.id.flProgress);
        if(progressFrame.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts with the display density and truncates; for example, 50dp at density 2.625 is
     * 131.25, returned as 131.
     */
    public int dpToPx(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Stores the prefs' initTime, so that onCreate can tell on recreation whether the value has
     * changed since.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("anddr", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putLong("initTime", ESTApp.instance.getPrefs().getLong("initTime", 0));
    }

    FrameLayout menuFrame;
    LinearLayout menuList;
    FrameLayout messageFrame;
    TextView messageHeader, messageBody, messageButton1, messageButton2;

    boolean isMenuVisible() {
        boolean menuVisible = menuFrame.getVisibility() == View.VISIBLE;
        return menuVisible;
    }

    /**
     * Removes the items as well as hiding the frame, so the next showMenuItems starts from an
     * empty list.
     */
    public void hideMenu() {
        menuList.removeAllViews();
        menuFrame.setVisibility(View.GONE);
    }

    /**
     * Builds a tree under a placeholder root: about, the shift list, and a settings node with
     * filter, graphics, currency, brightness and language. The filter entries appear only while
     * connected and with a driver state. The current screen may then add its own entries through
     * onAttachContext; a failure there is caught and the menu still opens. Nothing is built
     * without a driver.
     */
    void showSideMenu() {
        Driver driver = ESTApp.instance.user;
        if(driver == null) {
            return;
        }
        try {
            MenuItem2 root = new MenuItem2(null, 0, null);
            root.add(getString(R.string.menu_about), R.drawable.m_about, new MenuItem2.Action() {
                @Override
                public void perform() {
                    String versionText = getString(R.string.menu_version) + ESTApp.instance.getAppVersionName();
                    DialogManager.show(0, R.string.menu_progname, versionText, android.R.string.ok, null);
                }
            });
            root.add(getString(R.string.actionbar_title_shiftlist), 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    showShiftList(TransitionType.Standard);
                }
            });
            final MenuItem2 settings = root.add(getString(R.string.menu_settings), R.drawable.m_settings, null);
            if (ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected() && driver.driverState != null) {
                MenuItem2 filter = settings.add(getString(R.string.menu_filter), R.drawable.m_filter, null);
                // The check icon marks the driver's current priority, 1 or 0; any other value
                // marks neither entry.
                final int filterValue = driver.driverState.getPriority();
                filter.add(getString(R.string.menu_on), filterValue == 1 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                    @Override
                    public void perform() {
                        ESTActivity.this.showProgressText("1");
                    }
                });
                filter.add(getString(R.string.menu_off), filterValue == 0 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                    @Override
                    public void perform() {
                        ESTActivity.this.showProgressText("0");
                    }
                });
            }

            final MenuItem2 graphics = settings.add(getString(R.string.menu_graphics), R.drawable.m_graphics, null);
            // Both graphics choices save the setting and redraw the background at once.
            final boolean pg = GraphicSettings.isPrimitiveGraphic();
            graphics.add(getString(R.string.menu_gr_super), !pg ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    GraphicSettings.setPrimitiveGraphic(false);
                    applyBackground();
                }
            });
            graphics.add(getString(R.string.menu_gr_normal), pg ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    GraphicSettings.setPrimitiveGraphic(true);
                    applyBackground();
                }
            });

            MenuItem2 currency = settings.add(getString(R.string.menu_currency), R.drawable.m_currency, null);
            // Currency indices 0 to 4 each get a label, and a check when they match the driver's
            // current code. The last two labels come from code points through TextUtils2.
            int cur = driver.getCurrencyCode();
            currency.add("\u0420", cur == 0 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    selectCurrency(0);
                }
            });
            currency.add("€", cur == 1 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    selectCurrency(1);
                }
            });
            currency.add("$", cur == 2 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    selectCurrency(2);
                }
            });
            currency.add(TextUtils2.codePointToString(8376), cur == 3 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    selectCurrency(3);
                }
            });
            currency.add(TextUtils2.codePointToString(8372), cur == 4 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    selectCurrency(4);
                }
            });

            // commit writes the flag synchronously, and applyNightMode then reads it back from the
            // same prefs.
            final SharedPreferences prefs = getSharedPreferences("params", MODE_PRIVATE);
            boolean isNightMode = prefs.getBoolean("nightmode", false);
            MenuItem2 brightness = settings.add(getString(R.string.menu_brightness), R.drawable.m_brightness, null);
            brightness.add(getString(R.string.menu_day), !isNightMode ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    prefs.edit().putBoolean("nightmode", false).commit();
                    ESTActivity.this.applyNightMode();
                }
            });
            brightness.add(getString(R.string.menu_night), isNightMode ? R.drawable.m_check : 0, new MenuItem2.Action() {
                @Override
                public void perform() {
                    prefs.edit().putBoolean("nightmode", true).commit();
                    ESTActivity.this.applyNightMode();
                }
            });

            // The language entry opens the legacy language screen through showReturn.
            settings.add(getString(R.string.menu_lang), R.drawable.m_sellang, new MenuItem2.Action() {
                @Override
                public void perform() {
                    showReturn(TransitionType.Standard);
                }
            });

            try {
                currentFragment.onAttachContext(ESTActivity.this, root);
            } catch(Exception ex) {
                e.a(ESTActivity.this, ex);
            }
            showMenuItems(root.children);
        } catch(Exception ex) {
            e.a(ESTApp.instance, ex);
        }
    }

    /**
     * Replaces the menu with a flat list. The first item gets the top background, the last gets
     * the bottom one and the rest get the middle one; a single item gets the top one. Tapping an
     * item with children replaces the list with those children. Tapping a leaf closes the menu
     * first and then runs its action, catching any failure.
     */
    public void showMenuItems(ArrayList<MenuItem2> items) {
        try {
            hideMenu();
            LayoutInflater inflater = ESTActivity.this.getLayoutInflater();
            ViewGroup.LayoutParams params;
            View view;
            ImageView iv;
            TextView tv;
            int i = 0;
            for(final MenuItem2 item : items) {
                view = inflater.inflate(R.layout.item_menu, menuList, false);
                menuList.addView(view);
                // Separators go right after each item except the last, so three items give item,
                // separator, item, separator, item.
                if(i < items.size() - 1) {
                    iv = new ImageView(ESTActivity.this);
                    iv.setImageResource(R.drawable.separator);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iv.setLayoutParams(params);
                    menuList.addView(iv);
                }
                tv = (TextView) view.findViewById(R.id.tvMenuText);
                tv.setText(item.text);

                iv = (ImageView) view.findViewById(R.id.ivMenuIcon);
                if(item.icon > 0) {
                    iv.setImageResource(item.icon);
                } else {
                    iv.setImageBitmap(null);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A node whose child list exists opens it even when that list is empty.
                        if(item.children != null) {
                            showMenuItem(item);
                        } else {
                            hideMenu();
                            if(item.action != null) {
                                try {
                                    item.action.perform();
                                } catch(Exception ex) {
                                    e.a(ESTActivity.this, ex);
                                }
                            }
                        }
                    }});

                if(i == 0) {
                    view.setBackgroundResource(R.drawable.context_menu_top);
                } else if(i == items.size() - 1) {
                    view.setBackgroundResource(R.drawable.context_menu_bottom);
                } else {
                    view.setBackgroundResource(R.drawable.context_menu_middle);
                }

                i++;
            }
            menuFrame.setVisibility(View.VISIBLE);
        } catch(Exception ex) {
            e.a(ESTApp.instance, ex);
        }
    }

    /**
     * Opening a submenu replaces the current level with the node's children.
     */
    void showMenuItem(MenuItem2 menuItem2) {
        showMenuItems(menuItem2.children);
    }

    /**
     * Fills the in-layout message box on the UI thread. The first button is always shown. The
     * second is hidden when its text is null, and it has no listener when its listener is null.
     * Each button hides the box before calling its listener.
     */
    public void showMessage(final String title, final String text, final String button1Text, final View.OnClickListener button1Listener, final String button2Text, final View.OnClickListener button2Listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageHeader.setText(title);
                messageBody.setText(text);
                messageButton1.setText(button1Text);
                messageButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMessage();
                        if(button1Listener != null) {
                            button1Listener.onClick(v);
                        }
                    }

                });
                if(button2Text != null) {
                    messageButton2.setText(button2Text);
                    messageButton2.setVisibility(View.VISIBLE);
                } else {
                    messageButton2.setVisibility(View.GONE);
                }
                if(button2Listener != null) {
                    messageButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMessage();
                            button2Listener.onClick(v);
                        }
                    });
                } else {
                    messageButton2.setOnClickListener(null);
                }
                messageFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    public void hideMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageFrame.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The null check covers calls made before onCreate has found the frame.
     */
    public boolean isMessageVisible() {
        if(messageFrame != null && messageFrame.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used by the back key and by right swipes; clicking a second button that has no listener does
     * nothing.
     */
    public void clickMessageButton2() {
        messageButton2.performClick();
    }

    /**
     * The order offer, the overlay that covers the screens; SideMenuController keeps the status bar
     * backdrop while it is active.
     */
    public OrderSnapshot getOverlayState() {
        return ESTApp.instance.user.orderSnapshot;
    }

    /**
     * Hides the whole placeholder; showOrderOffer makes it visible again.
     */
    public void hideOrderOffer() {
        if(orderOfferPlace != null) {
            orderOfferPlace.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the block from scratch on every call. The placeholder is emptied, a new block is
     * inflated and every order-offer field is rebound to it, then the block is filled from the
     * user's order snapshot. With an inactive snapshot or no order, the inner frame is hidden
     * while the placeholder stays visible. The left and right buttons are rebound to cancel and
     * accept each time, undoing what cancelOrderOffer set. The countdown starts at the end.
     */
    void showOrderOffer() {
        orderOfferPlace.removeAllViews();
        orderOfferPlace.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.block_oo, orderOfferPlace, false);

        orderOfferPlace.addView(frame);

        orderOfferFrame = (FrameLayout) frame.findViewById(R.id.flOrderOffer);
        orderOfferAdrFrom = (HeaderTextView) frame.findViewById(R.id.htvOOAdrFrom);
        orderOfferAdrFromEx = (TextView) frame.findViewById(R.id.tvOOAdrFromEx);
        orderOfferDopInfo = (LinearLayout) frame.findViewById(R.id.llOODopInfo);
        orderOfferDopSumm = (HeaderTextView) frame.findViewById(R.id.htvOODopSumm);
        orderOfferDopSummLeft = (HeaderTextView) frame.findViewById(R.id.htvOODopSummLeft);
        orderOfferDopSummRight = (HeaderTextView) frame.findViewById(R.id.htvOODopSummRight);
        orderOfferDopDist = (HeaderTextView) frame.findViewById(R.id.htvOODopDist);
        orderOfferDopDistKm = (HeaderTextView) frame.findViewById(R.id.htvOODopDistKm);
        orderOfferDopDistIcon = (ImageView) frame.findViewById(R.id.ivOODopDist);
        orderOfferSignTrade = (ImageView) frame.findViewById(R.id.ivOOSignTrade);
        orderOfferSignCountry = (ImageView) frame.findViewById(R.id.ivOOSignZagorod);
        orderOfferSignCashless = (ImageView) frame.findViewById(R.id.ivOOSignBeznal);
        orderOfferAdrTo = (TextView) frame.findViewById(R.id.tvOOAdrTo);

        orderOfferSeparator = (ImageView) frame.findViewById(R.id.ivOOSeparator);
        orderOfferAdrFromEx2 = (TextView) frame.findViewById(R.id.tvOOAdrFromEx2);
        orderOfferLeftClock = (TextView) frame.findViewById(R.id.tvOOLeftClock);
        orderOfferRightClock = (TextView) frame.findViewById(R.id.tvOORightClock);
        orderOfferOrderFrame = (FrameLayout) frame.findViewById(R.id.flOOOrder);
        orderOfferWarning = (LinearLayout) frame.findViewById(R.id.llOOWarning);
        orderOfferSign1Frame = (FrameLayout) frame.findViewById(R.id.flOOSign1);
        orderOfferSign2Frame = (FrameLayout) frame.findViewById(R.id.flOOSign2);
        orderOfferSign1Text = (TextView) frame.findViewById(R.id.tvOOSign1);
        orderOfferSign2Text = (TextView) frame.findViewById(R.id.tvOOSign2);
        orderOfferSign3Frame = (FrameLayout) frame.findViewById(R.id.flOOSign3);
        orderOfferLeftButtonImage = (ImageView) frame.findViewById(R.id.ivOOLeftButtonImage);
        orderOfferLeftButtonText = (TextView) frame.findViewById(R.id.tvOOLeftButtonText);
        orderOfferLeftCornerImage = (ImageView) frame.findViewById(R.id.ivOOLeftCornerImage);
        orderOfferLeftCornerText = (TextView) frame.findViewById(R.id.tvOOLeftCornerText);
        orderOfferRightButtonImage = (ImageView) frame.findViewById(R.id.ivOORightButtonImage);
        orderOfferRightButtonText = (TextView) frame.findViewById(R.id.tvOORightButtonText);
        orderOfferRightCornerImage = (ImageView) frame.findViewById(R.id.ivOORightCornerImage);
        orderOfferRightCornerText = (TextView) frame.findViewById(R.id.tvOORightCornerText);
        orderOfferCenterButtonFrame = (FrameLayout) frame.findViewById(R.id.flOOCenterButton);
        orderOfferCenterButtonText = (TextView) frame.findViewById(R.id.tvOOCenterButton);
        orderOfferButtonsFrame = (FrameLayout) frame.findViewById(R.id.flOOButtons);
        orderOfferClockView = frame.findViewById(R.id.rlOOClock);
        orderOfferSignsView = frame.findViewById(R.id.flOOSigns);
        orderOfferWarningHeader = (HeaderTextView) frame.findViewById(R.id.htvOOWarning);

        // This lookup searches the activity's view tree, not only the freshly inflated block.
        findViewById(R.id.flOOCenterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderOfferFrame.setVisibility(View.GONE);
            }
        });

        orderOfferSignZagorodRotated = (RotatedTextView) frame.findViewById(R.id.rtvOOSignZagorod);
        orderOfferSignTradeRotated = (RotatedTextView) frame.findViewById(R.id.rtvOOSignTrade);
        orderOfferSignBeznalRotated = (RotatedTextView) frame.findViewById(R.id.rtvOOSignBeznal);

        orderOfferSignZagorodRotated.setRotat(45);
        orderOfferSignTradeRotated.setRotat(45);
        orderOfferSignBeznalRotated.setRotat(45);
        try {
            Driver driver = ESTApp.instance.user;
            OrderSnapshot snapshot = driver.orderSnapshot;
            if(!snapshot.isActive()) {
                orderOfferFrame.setVisibility(View.GONE);
                return;
            }

            final OrderRequest order = snapshot.order;
            if(order == null) {
                orderOfferFrame.setVisibility(View.GONE);
                return;
            }
            // An active offer with an order sets the session state to 1 each time it is drawn.
            ESTApp.instance.setSessionState(1);
            orderOfferFrame.setVisibility(View.VISIBLE);
            PdaAddress ad = order.getPickupAddress();
            if(ad != null) {
                orderOfferAdrFrom.setText(Values.nullToEmpty(ad.getTitle()));
                orderOfferAdrFromEx.setText(Values.nullToEmpty(ad.getText()));
            } else {
                orderOfferAdrFrom.setText("");
                orderOfferAdrFromEx.setText("");
            }
            String txt = order.getInfo();
            // The extra info line is shown only when it is non-empty.
            if(txt == null || txt.length() == 0) {
                orderOfferAdrFromEx2.setVisibility(View.GONE);
                orderOfferAdrFromEx2.setText("");
            } else {
                orderOfferAdrFromEx2.setVisibility(View.VISIBLE);
                orderOfferAdrFromEx2.setText(Values.nullToEmpty(txt));
            }
            // Destinations are joined with commas. Each one contributes its title, plus its text
            // in brackets when that text is longer than one character; null entries are skipped.
            // For example, A with text "Gate 2", a null, and B with text "x" give "A (Gate 2), B".
            // The separator shows only when the result is non-empty.
            PdaAddress[] pds = order.getDestinations();
            String resAdr = "";
            if(pds != null) {
                boolean flag = false;
                for(PdaAddress a : pds) {
                    if(a != null) {
                        if(flag) {
                            resAdr += ", ";
                        }
                        String cap = a.getTitle();
                        if(cap != null) {
                            resAdr += cap;
                        }
                        cap = a.getText();
                        if(cap != null && cap.length() > 1) {
                            resAdr += " (" + cap + ")";
                        }
                        flag = true;
                    }
                }
            }

            orderOfferAdrTo.setText(resAdr);
            orderOfferSeparator.setVisibility(resAdr.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            long curTime = driver.driverState.getStartTime();
            driver.tariffCache.findGroup(curTime);

            Integer rating = order.getStarRating();
            if(rating != null) {
                rating.intValue();
            }
            // Order flag 32 and the include-limit state each control a pair of signs, one straight
            // and one rotated.
            orderOfferSignCountry.setVisibility(order.hasFlag(32L) ? View.VISIBLE : View.GONE);
            orderOfferSignCashless.setVisibility(order.hasIncludeLimit() ? View.VISIBLE : View.GONE);

            orderOfferSignZagorodRotated.setVisibility(order.hasFlag(32L) ? View.VISIBLE : View.GONE);
            orderOfferSignBeznalRotated.setVisibility(order.hasIncludeLimit() ? View.VISIBLE : View.GONE);

            // When getOsId() is 5, a fixed ribbon image is shown without its rotated label.
            // Otherwise a trade order shows the other ribbon with its label, and an order with no
            // trade hides both.
            if (order.getOsId() == 5) {
                orderOfferSignTrade.setVisibility(View.VISIBLE);
                orderOfferSignTrade.setImageResource(R.drawable.lenta_yandex2);
                orderOfferSignTradeRotated.setVisibility(View.GONE);
            } else if(order.hasTrade()) {
                orderOfferSignTrade.setVisibility(View.VISIBLE);
                orderOfferSignTrade.setImageResource(R.drawable.lenta_trade2_empty);
                orderOfferSignTradeRotated.setVisibility(View.VISIBLE);
            } else {
                orderOfferSignTrade.setVisibility(View.GONE);
                orderOfferSignTradeRotated.setVisibility(View.GONE);
            }

            // With an include limit the sum is ignored. The extra-info row is hidden when both
            // distance and sum are null or 0. The distance is shown with one decimal, truncated:
            // 2345 becomes 2345 / 100 = 23 in integer division, then 2.3.
            Integer dist = order.getDistanceToDriver();
            Float summ = order.hasIncludeLimit() ? null : order.getMoneySum();

            if((dist == null || dist == 0) && (summ == null || summ == 0)) {
                orderOfferDopInfo.setVisibility(View.GONE);
            } else {
                orderOfferDopInfo.setVisibility(View.VISIBLE);
                if (dist != null && dist != 0) {
                    orderOfferDopDist.setVisibility(View.VISIBLE);
                    orderOfferDopDistKm.setVisibility(View.VISIBLE);
                    orderOfferDopDistIcon.setVisibility(View.VISIBLE);
                    float px = dist / 100 / 10f;
                    orderOfferDopDist.setText(Float.toString(px));
                } else {
                    orderOfferDopDist.setVisibility(View.GONE);
                    orderOfferDopDistKm.setVisibility(View.GONE);
                    orderOfferDopDistIcon.setVisibility(View.GONE);
                }

                if (summ != null && summ != 0) {
                    orderOfferDopSumm.setVisibility(View.VISIBLE);
                    orderOfferDopSumm.setText(Values.formatFloat(summ));
                    Currency cur = driver.getCurrency();
                    orderOfferDopSummLeft.setText(cur.getSymbol());
                    orderOfferDopSummRight.setText(cur.getSymbol());
                    // The currency symbol goes left when symbolAfterAmount is 0 and right when it
                    // is 1; any other value hides both.
                    orderOfferDopSummLeft.setVisibility(cur.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
                    orderOfferDopSummRight.setVisibility(cur.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
                } else {
                    orderOfferDopSumm.setVisibility(View.GONE);
                    orderOfferDopSummLeft.setVisibility(View.GONE);
                    orderOfferDopSummRight.setVisibility(View.GONE);
                }
            }

            orderOfferWarning.setVisibility(View.GONE);
            orderOfferOrderFrame.setVisibility(View.VISIBLE);

            // The penalty corner appears only when penalties are on and the cancel penalty is
            // nonzero.
            if (snapshot.penaltyMode == 0 || snapshot.cancelPenalty == 0) {
                orderOfferLeftCornerImage.setVisibility(View.GONE);
                orderOfferLeftCornerText.setVisibility(View.GONE);
            } else {
                orderOfferLeftCornerImage.setVisibility(View.VISIBLE);
                orderOfferLeftCornerText.setVisibility(View.VISIBLE);
                orderOfferLeftCornerImage.setImageResource(R.drawable.corner_red);
                orderOfferLeftCornerText.setText("-" + snapshot.cancelPenalty);
            }

            orderOfferLeftButtonImage.setImageResource(R.drawable.red_cross);
            orderOfferLeftClock.setVisibility(View.GONE);
            orderOfferLeftButtonText.setText(getString(R.string.oo_cancel_order));

            orderOfferRightButtonImage.setVisibility(View.GONE);
            orderOfferRightClock.setVisibility(View.VISIBLE);
            orderOfferRightButtonText.setText(getString(R.string.oo_accept_order));

            // A nonzero accept bonus is shown in the right corner with a plus sign.
            if (snapshot.acceptBonus == 0) {
                orderOfferRightCornerImage.setVisibility(View.GONE);
                orderOfferRightCornerText.setVisibility(View.GONE);
            } else {
                orderOfferRightCornerImage.setVisibility(View.VISIBLE);
                orderOfferRightCornerText.setVisibility(View.VISIBLE);
                orderOfferRightCornerImage.setImageResource(R.drawable.corner_green);
                orderOfferRightCornerText.setText("+" + (snapshot.acceptBonus));
            }

            orderOfferCenterButtonFrame.setVisibility(View.GONE);
            orderOfferButtonsFrame.setVisibility(View.VISIBLE);

            findViewById(R.id.flOORightButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOrderOffer();
                }
            });

            findViewById(R.id.flOOLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderOffer();
                }
            });

        } catch(Exception ex) {
            e.a(ESTActivity.this, ex);
        }

        // Starts the one-second countdown; each call to showOrderOffer starts its own chain.
        updateOrderOfferClock();
    }

    /**
     * Without a connection, the callback's onFailure runs at once on the caller's thread and
     * nothing is sent.
     */
    public void sendRequest(BlankRequest request, ResponseCallback callback) {
        DriverConnection connection = ESTApp.instance.organizationController;
        if(connection == null) {
            callback.onFailure();
            return;
        }
        connection.sendCommand(request, callback);
    }

    /**
     * Sends an accept request for the snapshot's order with the progress cover up. A rejected
     * request shows its error in a dialog. An accepted one clears the snapshot label and hides the
     * offer frame on the UI thread. An inactive snapshot does nothing, and a missing order only
     * hides the frame.
     */
    void acceptOrderOffer() {
        final OrderSnapshot snapshot = ESTApp.instance.user.orderSnapshot;
        if(!snapshot.isActive()) {
            return;
        }
        final OrderRequest order = snapshot.order;
        if(order == null) {
            orderOfferFrame.setVisibility(View.GONE);
            return;
        }
        final OrderOfferAccept request = new OrderOfferAccept(order.getServiceId());
        showProgress();
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(CommandResult result) {
                hideProgress();
                if(result.getOk() == 0) {
                    View.OnClickListener okClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    };
                    DialogManager.show(-3, R.string.error, result.getErrorMessage(), android.R.string.ok, okClickListener);
                } else {
                    snapshot.setLabel((String) null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderOfferFrame.setVisibility(View.GONE);
                        }});
                }
            }});
    }

    /**
     * With penalties off, the offer is rejected at once. Otherwise the block switches to a
     * warning. The left button becomes back, showing the clock and the accept bonus in its corner.
     * The right button becomes cancel, showing the cancel penalty. Back rebuilds the offer through
     * showOrderOffer, and cancel calls confirmOrderOffer.
     */
    void cancelOrderOffer() {
        final OrderSnapshot snapshot = ESTApp.instance.user.orderSnapshot;

        if(snapshot.penaltyMode == 0) {
            confirmOrderOffer();
            return;
        }

        orderOfferOrderFrame.setVisibility(View.GONE);
        orderOfferWarning.setVisibility(View.VISIBLE);
        orderOfferSignsView.setVisibility(View.VISIBLE);
        orderOfferClockView.setVisibility(View.GONE);
        orderOfferLeftButtonImage.setImageResource(R.drawable.back_arrow_green);
        orderOfferLeftClock.setVisibility(View.VISIBLE);
        orderOfferLeftButtonText.setText(getString(R.string.oo_back));

        if(snapshot.acceptBonus == 0) {
            orderOfferLeftCornerImage.setVisibility(View.GONE);
            orderOfferLeftCornerText.setVisibility(View.GONE);
        } else {
            orderOfferLeftCornerImage.setVisibility(View.VISIBLE);
            orderOfferLeftCornerText.setVisibility(View.VISIBLE);
            orderOfferLeftCornerImage.setImageResource(R.drawable.corner_green);
            orderOfferLeftCornerText.setText("+" + snapshot.acceptBonus);
        }

        orderOfferRightButtonImage.setVisibility(View.VISIBLE);
        orderOfferRightButtonImage.setImageResource(R.drawable.red_cross);

        orderOfferRightClock.setVisibility(View.GONE);
        orderOfferRightButtonText.setText(getString(R.string.oo_cancel_order));

        if(snapshot.cancelPenalty == 0) {
            orderOfferRightCornerImage.setVisibility(View.GONE);
            orderOfferRightCornerText.setVisibility(View.GONE);
        } else {
            orderOfferRightCornerImage.setVisibility(View.VISIBLE);
            orderOfferRightCornerText.setVisibility(View.VISIBLE);
            orderOfferRightCornerImage.setImageResource(R.drawable.corner_red);
            orderOfferRightCornerText.setText("-" + snapshot.cancelPenalty);
        }

        if(snapshot.ratingPenalty == 0) {
            orderOfferSign2Frame.setVisibility(View.GONE);
        } else {
            orderOfferSign2Frame.setVisibility(View.VISIBLE);
            // The rating penalty is cast to int, which truncates; for example, 1.7 shows as "-1".
            orderOfferSign2Text.setText("-" + (int) snapshot.ratingPenalty);
        }

        if(snapshot.cancelPenalty == 0) {
            orderOfferSign1Frame.setVisibility(View.GONE);
        } else {
            orderOfferSign1Frame.setVisibility(View.VISIBLE);
            orderOfferSign1Text.setText("-" + snapshot.cancelPenalty);
        }

        orderOfferSign3Frame.setVisibility(View.GONE);

        orderOfferWarningHeader.setText(getString(R.string.oo_warning));

        findViewById(R.id.flOORightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrderOffer();
            }
        });

        findViewById(R.id.flOOLeftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderOffer();
            }
        });
    }

    /**
     * Hides the frame before anything else, then sends a reject request for the snapshot's order.
     * The label is cleared before the request goes out, so it stays cleared even when the request
     * fails. On success with penalties on, the penalty state is shown.
     */
    void confirmOrderOffer() {
        orderOfferFrame.setVisibility(View.GONE);
        final OrderSnapshot snapshot = ESTApp.instance.user.orderSnapshot;

        if(!snapshot.isActive()) {
            return;
        }
        final OrderRequest order = snapshot.order;
        if(order == null) {
            orderOfferFrame.setVisibility(View.GONE);
            return;
        }
        final OrderOfferReject request = new OrderOfferReject(order.getServiceId());
        showProgress();
        snapshot.setLabel((String) null);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                showConnectionError();
            }

            @Override
            public void onResponse(CommandResult result) {
                hideProgress();
                if(result.getOk() == 0) {
                    View.OnClickListener okClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    };
                    DialogManager.show(-3, R.string.error, result.getErrorMessage(), android.R.string.ok, okClickListener);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(snapshot.penaltyMode != 0) {
                                showOrderOfferState(1);
                            }
                        }

                    });
                }
            }});
    }

    FrameLayout orderOfferSign1Frame;

    /**
     * The remaining time is the snapshot's expiry minus the driver state's elapsed time, in whole
     * seconds, floored at 0 and shown as mm:ss. For example, 125400 ms gives 125 s, shown as
     * "02:05". Only the last two digits of the minutes are kept, so 100 minutes shows "00:00". The
     * method reschedules itself every second on the calling thread's looper.
     */
    void updateOrderOfferClock() {
        try {
            Driver driver = ESTApp.instance.user;
            if(!driver.orderSnapshot.isActive()) {
                return;
            }

            long curTime = driver.driverState.getElapsedTime();
            // The cast applies to the millisecond difference before the division, so 999 ms left
            // gives 0 seconds and a negative difference is floored to 0.
            int delta = (int) (driver.orderSnapshot.expireTime - curTime) / 1000;
            if(delta < 0) {
                delta = 0;
            }

            int mins = (delta / 60);
            int secs = (delta % 60);

            String timeStr = "" + (mins / 10 % 10) + (mins % 10) + ":" + (secs / 10) + (secs % 10);
            orderOfferLeftClock.setText(timeStr);
            orderOfferRightClock.setText(timeStr);

            // When the time reaches 0 the chain ends; a later showOrderOffer starts a new one.
            if(delta != 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateOrderOfferClock();
                    }
                }, 1000);
            }
        } catch(Exception ex) {
            e.a(ESTActivity.this, ex);
        }
    }

    ImageView orderOfferSignCountry;

    ImageView orderOfferSignCashless;

    /**
     * Replaces the offer with a status panel and the centre button, whose tap listener from
     * showOrderOffer hides the frame. State 2 shows the timeout text with the clock. State 0 shows
     * the second timeout text with sign 3, and state 1 shows the penalty text. Any other value
     * hides the frame.
     */
    void showOrderOfferState(int state) {
        OrderSnapshot snapshot = ESTApp.instance.user.orderSnapshot;

        // The label is cleared whatever the state.
        snapshot.setLabel((String) null);

        orderOfferFrame.setVisibility(View.VISIBLE);
        orderOfferCenterButtonFrame.setVisibility(View.VISIBLE);
        orderOfferButtonsFrame.setVisibility(View.GONE);
        orderOfferOrderFrame.setVisibility(View.GONE);
        orderOfferWarning.setVisibility(View.VISIBLE);
        if(state == 2) {
            orderOfferSignsView.setVisibility(View.GONE);
            orderOfferClockView.setVisibility(View.VISIBLE);
            orderOfferWarningHeader.setText(getString(R.string.oo_timeout));
        } else {
            orderOfferSignsView.setVisibility(View.VISIBLE);
            orderOfferClockView.setVisibility(View.GONE);

            // For states other than 2, a penalty sign appears only when penalties are on and its
            // amount is nonzero; penaltyMode 0 hides both signs whatever the amounts.
            if(snapshot.ratingPenalty == 0 || snapshot.penaltyMode == 0) {
                orderOfferSign2Frame.setVisibility(View.GONE);
            } else {
                orderOfferSign2Frame.setVisibility(View.VISIBLE);
                orderOfferSign2Text.setText("-" + (int) snapshot.ratingPenalty);
            }

            if(snapshot.cancelPenalty == 0 || snapshot.penaltyMode == 0) {
                orderOfferSign1Frame.setVisibility(View.GONE);
            } else {
                orderOfferSign1Frame.setVisibility(View.VISIBLE);
                orderOfferSign1Text.setText("-" + snapshot.cancelPenalty);
            }

            if(state == 0) {
                orderOfferWarningHeader.setText(getString(R.string.oo_timeout2));
                orderOfferSign3Frame.setVisibility(View.VISIBLE);
            } else if(state == 1) {
                orderOfferWarningHeader.setText(getString(R.string.oo_penalty));
                orderOfferSign3Frame.setVisibility(View.GONE);
            } else if(state == 2) {
                orderOfferWarningHeader.setText(getString(R.string.oo_timeout));
            } else {
                orderOfferFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both checks run again inside the runnable because the app instance or its reporter can
     * change before the posted code runs. The two overloads below follow the same pattern.
     */
    public void showApiError(final String apiError) {
        if(ESTApp.instance == null) {
            return;
        }
        if(ESTApp.instance.errorReporter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ESTApp.instance == null) {
                    return;
                }
                if(ESTApp.instance.errorReporter == null) {
                    return;
                }
                ESTApp.instance.errorReporter.show(apiError);
            }
        });
    }

    public void showApiError(final APIError apiError) {
        if(ESTApp.instance == null) {
            return;
        }
        if(ESTApp.instance.errorReporter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ESTApp.instance == null) {
                    return;
                }
                if(ESTApp.instance.errorReporter == null) {
                    return;
                }
                ESTApp.instance.errorReporter.show(apiError);
            }
        });
    }

    public void showApiErrorWithText(final String errorText, final APIError apiError) {
        if(ESTApp.instance == null) {
            return;
        }
        if(ESTApp.instance.errorReporter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ESTApp.instance == null) {
                    return;
                }
                if(ESTApp.instance.errorReporter == null) {
                    return;
                }
                ESTApp.instance.errorReporter.show(errorText, apiError);
            }
        });
    }

    @Override
    protected void onStart() {
        com.google.analytics.tracking.android.l.a((Context) this).a(this);
        super.onStart();
    }

    /**
     * Once the activity stops, the soft keyboard is set to stay hidden, and the app's UI
     * controller is hidden if it is visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(ESTApp.instance != null) {
            if(ESTApp.instance.uiController != null && ESTApp.instance.uiController.isVisible()) {
                ESTApp.instance.uiController.hide();
            }
        }
        com.google.analytics.tracking.android.l.a((Context) this).b(this);
    }

    /**
     * Records the first nonzero size seen per orientation in the "screenPref" prefs, under
     * "Lw"/"Lh" or "Pw"/"Ph"; later sizes for that orientation are ignored. The orientation comes
     * from the landscape boolean resource, not from the measured sides.
     */
    void saveScreenSize(int w, int h) {
        if(w == 0 || h == 0)
            return;

        String orientationLetter = "";
        if(getResources().getBoolean(R.bool.landscape)) {
            orientationLetter = "L";
        } else {
            orientationLetter = "P";
        }

        SharedPreferences pref = getSharedPreferences("screenPref", MODE_PRIVATE);
        if(pref.contains(orientationLetter + "w")) {
            return;
        }

        pref.edit().putInt(orientationLetter + "w", w).putInt(orientationLetter + "h", h).commit();
    }

    /**
     * Created from the app's assets on first request and reused afterwards.
     */
    private FontProvider assetsCache;

    public FontProvider getFontProvider() {
        if(assetsCache == null) {
            assetsCache = FontProvider.create(getAssets());
        }
        return assetsCache;
    }

}
