/*
 * Provides the shared behaviour of the app's screens, which are fragments shown inside
 * ESTActivity. Each screen finds its host activity and driver through weak references first and
 * falls back to the ESTApp singleton. When its view is created, it registers a GUI callback, hooks
 * up every text field, pads the action bar and decides whether the map stays visible. On resume it
 * sets the side-menu lock. Helpers build the title and search bars, send commands through the
 * app's organization controller, and submit a parking request. A selection action-mode callback
 * and a static flag shared by all screens change the action-bar padding while text selection is
 * active.
 */
package est.driver.frag;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.DialogManager;
import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import app.driver.frag.CabinetFragment;
import est.driver.gps.storage.TripTracker;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.json.BlankRequest;
import est.driver.json.CommandResult;
import est.driver.json.SetParkingRequest;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.utils.FontProvider;
import est.gui.events.EventBuilder;
import est.gui.callbacks.GuiCallback;
import est.gui.keyboard.KeyboardListener2;
import est.gui.controls.PreImeEditText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Subclasses supply createInstance and newInstance and override the empty hooks, such as
 * hasTopBar, isSideMenuEnabled and the content height callbacks. As keyboard listener and IME back
 * listener, the fragment receives dismiss and back events from its own text fields.
 */
public abstract class BaseFragment extends Fragment implements KeyboardListener2, PreImeEditText.ImeBackListener {

    // False while a standalone selection action mode covers the action bar
    private static boolean actionModeActive = true;

    /**
     * Created lazily by setupDismissOnClick and then reused for every view passed to it, so all
     * those views share one listener.
     */
    protected View.OnClickListener clickListener;

    /**
     * Weak, so the fragment does not keep the driver alive. It is set only by attachHost, and
     * getUser falls back to ESTApp.instance.user when it is unset or cleared.
     */
    WeakReference<Driver> userRef;

    /**
     * Weak reference to the host set by attachHost; getEstActivity reads it before any fallback.
     */
    WeakReference<ESTActivity> activityRef;

    /**
     * Filled by copyInstance with the source fragment's createArguments result, which is null
     * unless a subclass overrides it.
     */
    protected Bundle pendingArgs;

    // Fragment to return to on back navigation
    public BaseFragment backTarget = null;

    /**
     * Assigned by the setup*Bar helpers from the actionBarFrame view. While it is null,
     * applyActionBarPadding does nothing, so only fragments that built one of these bars get top
     * padding.
     */
    protected FrameLayout actionBarFrame = null;

    abstract public BaseFragment createInstance();

    /** Called by ESTActivity right before the screen is shown, once its host and user are attached. */
    public void beforeShow() {
    }

    public void onBeforeLoad() {
    }

    public void onAfterLoad() {
    }

    public int getContentMode() {
        return 0;
    }

    /**
     * copyInstance calls this to get a fresh fragment of the same kind before copying state into
     * it.
     */
    abstract public BaseFragment newInstance();

    /**
     * copyInstance stores the returned Bundle in the copy's pendingArgs; the default here yields
     * null.
     */
    protected Bundle createArguments() {
        return null;
    }

    public void onAttachContext(Context context, MenuItem2 menuItem) {

    }

    /**
     * True only when the fragment is created fresh and not restored from saved state.
     */
    protected boolean isMissingState(Bundle savedInstanceState) {
        return savedInstanceState == null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses can override createEvent to add to the builder. A null result means no
        // callback is registered.
        GuiCallback guiCallback = createEvent(new EventBuilder(ESTApp.instance.uiController));
        if(guiCallback != null) {
            if(ESTApp.instance != null && ESTApp.instance.uiController != null) {
                ESTApp.instance.uiController.a(guiCallback);
            }
        }

        // Runs over the whole view tree, so nested fields at any depth get the selection callback
        // and, for PreImeEditText, this fragment as IME back listener.
        setupEditTexts(view);
        // Has an effect only if a title or search bar helper has already assigned actionBarFrame.
        applyActionBarPadding();

        // While the map is shown, it is re-shown only for fragments without a top bar, and only
        // when the side menu is closed. Fragments with a top bar hide a map that is not
        // currently shown.
        if(ESTApp.instance.mapController.isMapShown()) {
            // For a shown map: with a top bar, or with the drawer open, the map is left as is;
            // otherwise showMap runs again. For a hidden map, only a top-bar fragment calls
            // hideMap, and a fragment without a top bar leaves it hidden.
            if (this.hasTopBar() || !ESTApp.instance.navigator.drawerClosed) {

            } else {
                ESTApp.instance.mapController.showMap();
            }
        } else if (this.hasTopBar()) {
            ESTApp.instance.mapController.hideMap();
        }
    }

    public void onMessageReceived(Message message){
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onCurrencyChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, before the drawer lock is decided.
        ESTApp.instance.uiController.resumeUi();

        // A lockable fragment unlocks the drawer exactly when its side menu is enabled. A
        // non-lockable one can only unlock it and never locks it, so it keeps whatever lock the
        // previous screen left unless the menu is enabled.
        if (this.isDrawerLockable()) {
            ESTApp.instance.navigator.setDrawerUnlocked(this.isSideMenuEnabled());
        } else if (this.isSideMenuEnabled()) {
            ESTApp.instance.navigator.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public boolean hasTopBar() {
        return false;
    }

    protected boolean isDrawerLockable() {
        return true;
    }

    public boolean isSideMenuEnabled() {
        return true;
    }

    /**
     * Loads organizations through the auth client. A list of exactly one is chosen automatically.
     * A list of zero or of several, the start of loading, or an error resets the organization
     * controller instead.
     */
    public void fetchOrganizations() {
        ESTApp.instance.authClient.loadOrganizations(new OrganizationsUpdateCallback() {
            @Override
            public void onLoaded(ArrayList<Organization> orgs) {
                // For example, a list of one organization calls chooseOrganization with it, while
                // a list of two or of none resets the controller.
                if (orgs.size() == 1) {
                    selectOrganization(orgs.get(0));
                } else {
                    fallbackToOrganizations();
                }
            }

            @Override
            public void onUpdated(ArrayList<Organization> orgs) {
                if (orgs.size() == 1) {
                    selectOrganization(orgs.get(0));
                } else {
                    fallbackToOrganizations();
                }
            }

            @Override
            public void onStart() {
                // Reset happens as soon as loading begins, before any list arrives.
                fallbackToOrganizations();
            }

            @Override
            public void onError(APIError errorMessage) {
                fallbackToOrganizations();
            }

            // Guards against the controller being absent, so the callbacks never fail on a null
            // controller.
            private void fallbackToOrganizations() {
                if (ESTApp.instance.organizationController != null) {
                    ESTApp.instance.organizationController.reset();
                }
            }
        });
    }

    /**
     * Does nothing when the application singleton is not yet set.
     */
    public void selectOrganization(Organization org) {
        if (ESTApp.instance != null) {
            ESTApp.instance.chooseOrganization(org);
        }
    }

    /**
     * The default adds nothing to the builder and just builds it.
     */
    protected GuiCallback createEvent(EventBuilder event) {
        return event.build();
    }

    /**
     * A click on any registered view hides the search panel and then clears the current focus. A
     * null view only ensures the listener exists.
     */
    public void setupDismissOnClick(View view) {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSearchPanel();
                    hideKeyboard();
                }
            };
        }
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    public void hideKeyboard() {
        // Works by clearing focus from whatever view the host activity has focused; nothing
        // happens when there is no activity or no focused view.
        View view = getEstActivity() != null ? getEstActivity().getCurrentFocus() : null;
        if (view != null) {
            view.clearFocus();
        }
    }

    /**
     * Cancels every request in the app-wide queue, not only those issued by this fragment.
     */
    protected void cancelPendingLoad() {
        if(ESTApp.instance != null && ESTApp.instance.requestQueue != null) {
            ESTApp.instance.requestQueue.cancelAll();
        }
    }

    /**
     * Activity steps are skipped while no host is found; the auth client call runs independently
     * of them.
     */
    protected void resetNavigation() {
        ESTActivity activity = getEstActivity();
        if (activity != null) {
            activity.hideOrderOffer();
            activity.resetDrawers();
        }
        if(ESTApp.instance != null && ESTApp.instance.getAuthClient() != null) {
            ESTApp.instance.getAuthClient().getProfileId();
        }
    }

    /**
     * The weak reference wins while it still holds a driver; otherwise the app's current user is
     * returned, which may itself be null.
     */
    public Driver getUser() {
        if (userRef != null) {
            Driver user = userRef.get();
            if (user != null) {
                return user;
            }
        }
        return ESTApp.instance.user;
    }

    /**
     * Null arguments leave any earlier reference untouched, so a partial call updates only one of
     * the two.
     */
    public void attachHost(ESTActivity activity, Driver user) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        if (user != null) {
            userRef = new WeakReference<>(user);
        }
    }

    /**
     * Lookup order is the weak reference, then the app's activity, then getActivity(). The app's
     * activity is consulted only when attachHost never set a reference. A reference that was set
     * but is cleared goes straight to getActivity(), which is null while the fragment is detached.
     */
    public ESTActivity getEstActivity() {
        if (activityRef != null) {
            ESTActivity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        } else {
            if (ESTApp.instance != null) {
                ESTActivity activity = ESTApp.instance.getActivity();
                if (activity != null) {
                    return activity;
                }
            }
        }
        return (ESTActivity) getActivity();
    }

    /**
     * Reaches the application through whatever activity getEstActivity finds, and returns null
     * when there is none.
     */
    public ESTApp getEstApp() {
        Activity activity = getEstActivity();
        if (activity != null) {
            return (ESTApp) activity.getApplication();
        }
        return null;
    }

    /**
     * Returns the app's GPS reporter, or null without a host activity.
     */
    public TripTracker getGpsManager() {
        ESTApp app = getEstApp();
        return app != null ? app.gpsReporter : null;
    }

    public void finishActivity() {
        ESTActivity activity = getEstActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Like the other typeface getters, this expects a host activity to be found.
     */
    public Typeface getLightTypeface() {
        FontProvider fp = getEstActivity().getFontProvider();
        return fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
    }

    public Typeface getRegularTypeface() {
        FontProvider fp = getEstActivity().getFontProvider();
        return fp.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
    }

    public Typeface getThinTypeface() {
        FontProvider fp = getEstActivity().getFontProvider();
        return fp.getTypeface(FontProvider.FontFace.PFSquareSansProThin);
    }

    /**
     * The command connection is the same organization controller that fetchOrganizations resets.
     */
    public DriverConnection getApiClient() {
        ESTApp app = this.getEstApp();
        return app != null ? app.organizationController : null;
    }

    /**
     * Any exception, including a missing host activity, is swallowed, so progress calls are
     * fire-and-forget.
     */
    public void showProgress() {
        try {
            getEstActivity().showProgress();
        } catch (Exception ignored) { }
    }

    public void showMessage(String message) {
        try {
            getEstActivity().showToast(message);
        } catch (Exception ignored) { }
    }

    public void hideProgress() {
        try {
            getEstActivity().hideProgress();
        } catch (Exception ignored) { }
    }

    /**
     * The UI controller tracks the registered view; the search field is registered whenever it
     * gains focus.
     */
    protected void registerView(View view) {
        ESTApp.instance.uiController.registerView(view);
    }

    @Override
    public void hideSearchPanel() {
        ESTApp.instance.uiController.hideSearch();
    }

    public void navigateBack() {
        // backTarget is handed as is, null included, to showFragmentOrBack, so the activity
        // decides where a null target leads.
        ESTActivity activity = getEstActivity();
        // Back navigation is blocked entirely while the side menu is open. An
        // explicit backTarget takes precedence over the activity's own back stack.
        if(activity != null && ESTApp.instance.navigator.drawerClosed) {
            if (backTarget != null) {
                activity.showFragmentOrBack(backTarget, TransitionType.Back);
            } else {
                activity.showFragmentOrBack(backTarget, TransitionType.Back);
            }
        }
    }

    /**
     * Expects a host activity; there is no fallback when none is found.
     */
    protected void runOnUi(Runnable runnable) {
        getEstActivity().runOnUiThread(runnable);
    }

    /**
     * With no connection, the failure is reported synchronously on the caller's thread and nothing
     * is sent.
     */
    public void sendRequest(BlankRequest request, ResponseCallback callback) {
        DriverConnection connection = getApiClient();
        if (connection == null) {
            callback.onFailure();
            return;
        }
        connection.sendCommand(request, callback);
    }

    public void showSideMenu() {
        ESTActivity activity = getEstActivity();
        if (activity != null) {
            activity.showConnectionError();
        }
    }

    /**
     * Same as handleResponseWithTitle with a null title.
     */
    public void handleResponse(CommandResult response) {
        handleResponseWithTitle(response, null);
    }

    public void handleResponseWithTitle(CommandResult response, String title) {
        ESTActivity activity = getEstActivity();
        if (activity != null) {
            activity.showCommandResultError(response, title);
        }
    }

    /**
     * The menu position is stored as the app's session state.
     */
    public void selectMenuItem(int position) {
        ESTApp app = getEstApp();
        if (app != null) {
            app.setSessionState(position);
        }
    }

    /**
     * Only connection states -100 and 4 get past the early return; every other value, or a missing
     * user, ends the method.
     */
    public void updateStateLabel() {
        Driver user = getUser();
        if (user == null) {
            return;
        }
        int state = user.driverState.getConnectionState();
        if (state != -100 && state != 4) {
            return;
        }
        String text = " " + user.driverState.getDriverPhone();
        getView();
    }

    /**
     * Top padding is the action bar height times the orientation factor. For example, a top offset
     * of 120 in landscape gives 120 × 0.7 = 84 pixels, and 120 in portrait.
     */
    public void applyActionBarPadding() {
        if (actionBarFrame != null) {
            double height = getActionBarHeight();
            double scale = getOrientationFactor();
            actionBarFrame.setPadding(0, (int) (height * scale), 0, 0);
        }
    }

    /**
     * Landscape gives 0.7 and any other orientation 1.0. Without a context, the factor falls back
     * to 1.0.
     */
    public double getOrientationFactor() {
        Context context = getContext();
        if (context == null) {
            return 1.0;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.7 : 1.0;
    }

    /**
     * Zero only while a selection mode has cleared the flag and this fragment has no top bar. A
     * top-bar fragment always keeps the map controller's top offset.
     */
    public int getActionBarHeight() {
        return !actionModeActive && !hasTopBar() ? 0 : ESTApp.instance.mapController.topOffset;
    }

    /**
     * Null when no host activity, and so no application, is found.
     */
    protected SharedPreferences getPreferences() {
        ESTApp app = getEstApp();
        return app != null ? app.getPrefs() : null;
    }

    /**
     * The copy gets this fragment's arguments Bundle and backTarget, while pendingArgs comes from
     * this fragment's createArguments.
     */
    public BaseFragment copyInstance() {
        BaseFragment fragment = newInstance();
        fragment.pendingArgs = createArguments();
        fragment.setArguments(getArguments());
        fragment.backTarget = backTarget;
        return fragment;
    }

    /**
     * Lets the system choose the orientation again; expects a host activity.
     */
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Only a ViewGroup root is searched, so a root view that is itself an EditText is left
     * unconfigured.
     */
    public void setupEditTexts(View view) {
        if (view instanceof ViewGroup) {
            HashSet<EditText> list = collectEditTexts((ViewGroup) view);
            for (EditText editText : list) {
                installActionModeCallback(editText);
                if (editText instanceof PreImeEditText) {
                    PreImeEditText preImeEditText = (PreImeEditText) editText;
                    preImeEditText.setImeBackListener(this);
                }
            }
        }
    }

    /**
     * Depth-first walk collecting EditTexts. Any ViewGroup child is searched recursively, and the
     * set drops duplicates.
     */
    private HashSet<EditText> collectEditTexts(ViewGroup group) {
        HashSet<EditText> list = new HashSet<>();
        for (int idx = 0; idx < group.getChildCount(); idx++) {
            View child = group.getChildAt(idx);
            if (child instanceof EditText) {
                list.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                list.addAll(collectEditTexts((ViewGroup) child));
            }
        }
        return list;
    }

    /**
     * The layout must contain actionBarTitle and sideMenuActionBarButton. Here the left button
     * toggles the drawer, and a missing actionBarFrame only leaves the padding off.
     */
    public void setupTitleBar(View contView, String title) {
        TextView tv = (TextView) contView.findViewById(R.id.actionBarTitle);
        FrameLayout flButton = (FrameLayout) contView.findViewById(R.id.sideMenuActionBarButton);
        actionBarFrame = (FrameLayout) contView.findViewById(R.id.actionBarFrame);
        FontProvider fp = getEstActivity().getFontProvider();
        Typeface tf = fp.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        tv.setText(title);
        tv.setTypeface(tf);
        flButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSideMenu();
            }
        });
    }

    /**
     * Unlike setupTitleBar, the left button navigates back and may be absent from the layout.
     */
    public void setupItalicTitleBar(View contView, String title) {
        TextView title_ = (TextView) contView.findViewById(R.id.actionBarTitle);
        FrameLayout flButton = (FrameLayout) contView.findViewById(R.id.sideMenuActionBarButton);
        actionBarFrame = (FrameLayout) contView.findViewById(R.id.actionBarFrame);
        FontProvider fontProvider = getEstActivity().getFontProvider();
        final Typeface tf = fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        title_.setText(title);
        title_.setTypeface(tf);

        if (flButton != null) {
            flButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }

    /**
     * Builds a search bar: the left button navigates back, the right button clears the text, and
     * focus swaps the hint between title and subtitle along with the icons. Input is forced to
     * upper case, and the caller's watcher gets every text event after the field has been resized.
     */
    public void setupSearchBar(View contView, String title, String subtitle, final TextWatcher watcher) {
        FontProvider fp = getEstActivity().getFontProvider();
        final Typeface tf = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        actionBarFrame = (FrameLayout) contView.findViewById(R.id.actionBarFrame);
        final EditText editText = (EditText) contView.findViewById(R.id.etSearch);
        final FrameLayout searchFrame = (FrameLayout) contView.findViewById(R.id.searchFrame);
        final ImageView imageView = (ImageView) contView.findViewById(R.id.actionbarRightButton);
        final View searchDivider = contView.findViewById(R.id.searchDivider);

        FrameLayout flButton = (FrameLayout) contView.findViewById(R.id.sideMenuActionBarButton);
        FrameLayout rightButtonFrame = (FrameLayout) contView.findViewById(R.id.actionbarRightButtonFrame);
        flButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment.this.navigateBack();
            }
        });
        rightButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });

        editText.setTypeface(tf);
        editText.setHint(title);
        editText.setFilters(new InputFilter[]{ new InputFilter.AllCaps()});
        editText.addTextChangedListener(new TextWatcher() {
            // Captured once when the watcher is created, so halving never compounds. For example,
            // an original bottom padding of 20 becomes 10 while text is present and returns to 20
            // when the field is emptied.
            int bottomPadding = editText.getPaddingBottom();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field uses 16sp text and the full padding; any text switches to 25sp
                // with half the padding.
                if (s.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), bottomPadding);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), bottomPadding / 2);
                }
                // The outer watcher is optional and is called only after this resizing.
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (watcher != null) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the field is registered with the UI controller, shows the subtitle
                // hint and switches to the cross icon and pressed divider colour. Losing focus
                // restores the title hint, search icon and normal divider.
                if (hasFocus) {
                    registerView(editText);
                    editText.setHint(subtitle);
                    imageView.setBackgroundResource(R.drawable.icon_cross);
                    searchDivider.setBackgroundResource(R.color.color_registration_button_pressed);
                } else {
                    editText.setHint(title);
                    imageView.setBackgroundResource(R.drawable.icon_search);
                    searchDivider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done closes the search and returns true to consume the action. Other actions
                // return false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();
                    hideSearchPanel();

                    return true;
                }

                return false;
            }
        });

        // One listener serves both the frame and the field, so tapping anywhere in the search area
        // focuses the field.
        View.OnClickListener focus = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusAndShowKeyboard(editText);
            }
        };
        searchFrame.setOnClickListener(focus);
        editText.setOnClickListener(focus);
    }

    public void toggleSideMenu() {
        ESTApp.instance.navigator.toggleDrawer();
    }

    public void showErrorMessage(String message) {
        if (getEstActivity() != null) {
            getEstActivity().showToast(message);
        }
    }

    public void showApiError(APIError error) {
        if (getEstActivity() != null) {
            getEstActivity().showApiError(error);
        }
    }

    public void showApiErrorWithText(String text, APIError error) {
        if (getEstActivity() != null) {
            getEstActivity().showApiErrorWithText(text, error);
        }
    }

    /**
     * Back pressed while the keyboard is up closes the search panel if it is shown, and otherwise
     * navigates back.
     */
    @Override
    public void onImeBackPressed(PreImeEditText editText) {
        if (ESTApp.instance.uiController.isSearchShown()) {
            ESTApp.instance.uiController.hideSearch();
        } else {
            navigateBack();
        }
    }

    /**
     * Sends a parking request for a parking id taken from the connection. With no id, a short
     * toast is shown. In connection state -2 with more than one order, the car list opens instead
     * of a request being sent. Otherwise, progress is shown until the response arrives.
     */
    protected void submitOrder() {

        final Driver user = ESTApp.instance.user;
        if (user == null) {
            return;
        }
        // Read from the app's user, the same object checked for null just above.
        int orderState = ESTApp.instance.user.driverState.getConnectionState();
        Long parkingId = getApiClient().getRandomParkingId();
        if (parkingId == null) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        } else {
            if (orderState == -2 && user.orderList.getOrders().size() > 1) {
                getEstActivity().showCarList(0, parkingId, "", null, TransitionType.Standard);
            } else {
                final SetParkingRequest request = new SetParkingRequest(parkingId);
                showProgress();
                getApiClient().sendCommand(request, new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult response) {
                        hideProgress();
                        // An ok value of 0 is treated as a rejected command.
                        if (response.getOk() == 0) {
                            // Only this exact server message opens the dialog whose button shows
                            // the driver cards screen; every other rejection goes to
                            // handleResponse. A null error message here would throw.
                            if (response.getErrorMessage().equals("Нет доступных машин")) {
                                DialogManager.show(
                                        0, "",
                                        "У вас не добавлен автомобиль",
                                        "Добавить",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getEstActivity().showDriverCards(1, TransitionType.Standard);
                                            }
                                        });
                            } else {
                                BaseFragment.this.handleResponse(response);
                            }
                        } else {
                            // On success, location tracking stops first, and every screen except
                            // CabinetFragment then moves to backTarget.
                            if (ESTApp.instance != null) {
                                if (ESTApp.instance.locationTracker != null) {
                                    ESTApp.instance.locationTracker.stop(ESTApp.instance);
                                }
                            }
                            if (!(BaseFragment.this instanceof CabinetFragment)) {
                                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Standard);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Progress is hidden before the connection error, mirroring the response
                        // path.
                        hideProgress();
                        getEstActivity().showConnectionError();
                    }
                });
            }
        }
    }

    /**
     * One callback per fragment, created on first use and shared by all of its text fields.
     */
    ActionMode.Callback selectionCallback = null;

    private void installActionModeCallback(TextView textView) {
        // Custom selection callbacks exist only from API level 11, so older platforms keep the
        // default behaviour.
        if (textView != null && android.os.Build.VERSION.SDK_INT >= 11) {
            if (selectionCallback == null) {
                selectionCallback = new ActionMode.Callback() {
                    boolean standaloneMode = true;
                    int contentHeight = 0;

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // The flag is true for any mode class other than StandaloneActionMode, so
                        // only that class changes padding.
                        standaloneMode = !mode.getClass().getName().equals("com.android.internal.view.StandaloneActionMode");

                        if (!standaloneMode) {
                            // The bar height is read by reflection once and then cached. A
                            // reflection failure is printed and leaves it at 0, which is still
                            // passed to onContentHeightChanged.
                            if (contentHeight == 0) {
                                try {
                                    Field f_mContextView = mode.getClass().getDeclaredField("mContextView");
                                    f_mContextView.setAccessible(true);
                                    ViewGroup contextView = (ViewGroup) f_mContextView.get(mode);
                                    // Searched up the class chain, so the field is found even when
                                    // a superclass declares it.
                                    Field f_mContentHeight = findField(contextView.getClass(), "mContentHeight");
                                    if (f_mContentHeight != null) {
                                        f_mContentHeight.setAccessible(true);
                                        contentHeight = f_mContentHeight.getInt(contextView);
                                    }
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Clearing the shared flag makes getActionBarHeight return 0 for
                            // fragments without a top bar, and the padding is recomputed at once.
                            actionModeActive = false;
                            applyActionBarPadding();
                            onContentHeightChanged(contentHeight);
                        }
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false here reports that the menu was not changed.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // No item is handled here, so the system's own selection actions run.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Mirrors onCreateActionMode: only StandaloneActionMode restores the flag,
                        // the padding and the cached height.
                        standaloneMode = !mode.getClass().getName().equals("com.android.internal.view.StandaloneActionMode");

                        if (!standaloneMode) {
                            actionModeActive = true;
                            applyActionBarPadding();
                            onContentHeightRestored(contentHeight);
                        }
                    }
                };
            }

            textView.setCustomSelectionActionModeCallback(selectionCallback);
        }
    }

    /**
     * Returns the first field with that name found walking from the class up through its
     * superclasses, or null when none matches. Lookup exceptions are swallowed at each level.
     */
    public static Field findField(Class<?> originClass, String name) {
        Class<?> c = originClass;
        Field f = null;
        while (c != null && f == null) {
            try {
                f = c.getDeclaredField(name);
            } catch (Exception ex) {
            }
            c = c.getSuperclass();
        }
        return f;
    }

    /**
     * Places the cursor after the last character so typing appends, then registers the field with
     * the UI controller.
     */
    protected void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        editText.requestFocusFromTouch();
        editText.setSelection(editText.getText().length());
        registerView(editText);
    }

    public void onContentHeightChanged(int contentHeight) {
    }

    public void onContentHeightRestored(int contentHeight) {
    }

    /**
     * When the parent is being removed, an exiting child gets an animation that keeps full opacity
     * for as long as the parent's own animation. All other cases use the default.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Fragment parent = getParentFragment();
        if (!enter && parent != null && parent.isRemoving()) {
            // Keep child fragments visible while the parent is being removed
            Animation animation = new AlphaAnimation(1, 1);
            // Uses the parent's next animation duration, or 250 ms when it cannot be read.
            animation.setDuration(getNextAnimationDuration(parent, 250));
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the fragment's private mNextAnim resource id by reflection and loads that animation to
     * get its duration. A missing field, denied access or unknown resource returns defValue.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            // Logged as a warning without a throwable; the caller then animates for the default
            // duration.
            Log.w("ContentValues", "Unable to load next animation from parent.", null);
            return defValue;
        }
    }

}
