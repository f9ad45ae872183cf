/*
 * Runs the left slide-out drawer of the driver screen. The constructor looks up the drawer, the
 * header area, the three value panels and their dividers from the activity's layout, then
 * setupMenu wires the slide, touch and click listeners and builds the five-row menu list. Status
 * changes from the auth client go to updateStateDelayed, which redraws the header text, avatar and
 * hint pointers on the UI thread, calls refreshState for statuses 5, 6 and 7, and passes the
 * status on to an optional listener. Selection across the header, the panels and the menu rows is
 * set through selectMenuItem, and email-confirmation clicks are stored per profile id in private
 * preferences.
 */
package est.driver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActionBarDrawerToggle;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CountryPairCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.ProgressValueCallback;
import est.auth.callbacks.RefreshCallback;
import est.auth.callbacks.ResultFlagsCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.SideMenuDrawer;
import app.driver.common.TransitionType;
import est.driver.items.MenuAdapter;
import est.driver.items.MenuItem2;
import est.driver.json.Referral;
import est.driver.plus.R;
import est.gui.controls.CirclePointer;
import est.gui.controls.RoundImageButton;

import java.util.ArrayList;

/**
 * Holds view references that are looked up once in the constructor, so the activity's content view
 * must already contain the drawer layout. Most methods touch views and either post to the UI
 * thread themselves or are called from UI listeners.
 */
public class SideMenuController {
    /**
     * When true, the next slide callback with offset 0 (drawer fully closed) clears the flag and
     * calls activity.goBack once. In this file it is only ever reset, never set.
     */
    private boolean pendingClose = false;
    /**
     * Rewritten on every slide callback: true only when the offset is exactly 0 or 1, meaning the
     * drawer is not mid-drag.
     */
    public boolean drawerSettled = true;
    /**
     * True only while the last reported slide offset is exactly 0.
     */
    public boolean drawerClosed = true;
    /**
     * Mirrors the last value passed to setAvatarPointer, so callers can read the hint state
     * without asking the pointer view.
     */
    public boolean avatarPointerShown = false;
    /**
     * Sits over avatarView and shows the loaded user image. It is made visible only when that
     * image loads, and is hidden in every non-profile header state.
     */
    RoundImageButton avatarButton;
    ImageView avatarView;
    /**
     * Gets each state after updateStateDelayed has redrawn the header. It may be null, in which
     * case nothing is notified.
     */
    private ProgressValueCallback statusListener;
    /**
     * Private preferences of the activity held by ESTApp.instance, which need not be the activity
     * passed to this constructor. The email-confirmation flags live here.
     */
    private SharedPreferences preferences;

    /**
     * Each findViewById result is cast to a concrete widget type. A view with another type throws
     * ClassCastException here, and a missing id leaves a null field that setupMenu then
     * dereferences.
     */
    public SideMenuController(ESTActivity activity) {
        this.activity = activity;
        

        avatarView = (ImageView) this.activity
                .findViewById(R.id.ivAvatar);    
        avatarButton = (RoundImageButton) this.activity.findViewById(R.id.ribAvatar); 
        
        
        topArea = (LinearLayout) this.activity
                .findViewById(R.id.sideMenuTopArea);
        panel1 = (LinearLayout) this.activity
                .findViewById(R.id.sideMenu_panelNum1);
        panel2 = (LinearLayout) this.activity
                .findViewById(R.id.sideMenu_panelNum2);
        panel3 = (LinearLayout) this.activity
                .findViewById(R.id.sideMenu_panelNum3);
        divider1 = this.activity.findViewById(R.id.sideMenu_divider_1);
        divider2 = this.activity.findViewById(R.id.sideMenu_divider_2);
 
        panelLabel1 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelText1);
        panelLabel2 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelText2);
        panelLabel3 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelText3);
        driverNameView = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_driverName);
        panelValue1 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelNum1);
        panelValue2 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelNum2);
        panelValue3 = (TextView) this.activity
                .findViewById(R.id.sideMenu_textView_panelNum3);
        drawer = (SideMenuDrawer) this.activity.findViewById(R.id.drawer_layout);
        menuList = (ListView) this.activity.findViewById(R.id.left_drawer);
        topFrame = (FrameLayout) this.activity.findViewById(R.id.flTop);
        avatarPointer = (CirclePointer) this.activity
                .findViewById(R.id.circlePointerAvatar);
        accountsPointer = (CirclePointer) this.activity
                .findViewById(R.id.circlePointerAccounts);

        // Must run after every view field above is assigned, because setupMenu uses all of them
        // right away.
        setupMenu();
        // Assigned only after setupMenu returns, so nothing setupMenu runs synchronously may read
        // preferences (wasEmailConfirmationClicked and markEmailConfirmationClicked both do).
        preferences = ESTApp.instance.getActivity().getPreferences(
                Context.MODE_PRIVATE);
    }

    /**
     * Replaces any earlier listener. Passing null stops the notifications sent at the end of each
     * updateStateDelayed run.
     */
    public void setStatusListener(ProgressValueCallback statusListener) {
        this.statusListener = statusListener;
    }

    private ESTActivity activity;
    private LinearLayout topArea;
    private LinearLayout panel1;
    private LinearLayout panel2;
    private LinearLayout panel3;
    private View divider1;
    private View divider2;
    private TextView panelLabel1;
    private TextView panelLabel2;
    private TextView panelLabel3;
    private TextView driverNameView;
    private TextView panelValue1;
    private TextView panelValue2;
    private TextView panelValue3;
    public SideMenuDrawer drawer;
    private ListView menuList;
    private FrameLayout topFrame;
    private CirclePointer avatarPointer;
    private CirclePointer accountsPointer;
    /**
     * Last horizontal translation applied by the pre-Honeycomb animation path. The next
     * zero-length animation starts from this value.
     */
    private float lastSlideX = 0;

    /**
     * Created in setupMenu before updateBalanceText and selectMenuItem can use it, since both call
     * into it without a null check.
     */
    private MenuAdapter menuAdapter;

    /**
     * Sets the logged-out header, attaches the drawer slide listener, the panel touch and click
     * listeners, the header click routing, the fonts and the menu rows, and subscribes to auth
     * status changes. The constructor calls it exactly once.
     */
    private void setupMenu() {
        driverNameView.setText("ВОЙТИ");
        avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_avatar_enter));
        avatarView.setVisibility(View.VISIBLE);
        // A transparent scrim leaves the content behind the open drawer undimmed. The content
        // frame is shifted instead by the slide listener below.
        drawer.setScrimColor(android.graphics.Color.TRANSPARENT);
        // The toggle is used only as the drawer listener, so onDrawerSlide can be overridden. The
        // icon and the two strings are just the arguments its constructor requires.
        drawer.setDrawerListener(new ActionBarDrawerToggle(activity, drawer,
                R.drawable.ic_about_active,
                R.string.fb_name, R.string.cabinet_godiner) {

            
            @SuppressLint("NewApi")
			@Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // An offset of 0 means fully closed. Any other value, including mid-drag, takes
                // the else branch and turns the map controller back on.
                if(slideOffset==0) {
	            	// The map is switched off when the drawer closes, unless the activity's
	            	// overlay is active. In that case the map is left running.
	            	if(!activity.getOverlayState().isActive() && ESTApp.instance.mapController.isActive())
	                	ESTApp.instance.mapController.deactivate();
	                // The deferred back navigation happens only once the close has fully finished,
	                // so goBack never runs while the drawer is still moving.
	                if (pendingClose) {
	                    pendingClose = false;
	                    activity.goBack();
	                }
                }else{
                	if(!ESTApp.instance.mapController.isActive())
                		ESTApp.instance.mapController.activate();
                }
                // the top frame follows the drawer as it slides open
                float translate = menuList.getWidth()*slideOffset;
                
                // Passes the raw offset on to the custom drawer view so it can keep its own state
                // in step.
                drawer.setSlideOffset(slideOffset);
                
                drawerSettled = slideOffset == 0 || slideOffset == 1;
                drawerClosed = slideOffset == 0;
                // Honeycomb and later move the view with setTranslationX. Older versions fall back
                // to a zero-length TranslateAnimation from lastSlideX to the new value, and
                // setFillAfter keeps the view at the end position.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                	topFrame.setTranslationX(translate);
                else{
                	TranslateAnimation trAct = new TranslateAnimation(lastSlideX, translate, 0, 0);
                    trAct.setDuration(0);
                    trAct.setFillAfter(true);                             
                    topFrame.startAnimation(trAct);
                    // Stored so that the next step of the animation path starts where this one
                    // ended and does not jump back to 0.
                    lastSlideX = translate;
                }
                
            }
        });
        topArea.setBackgroundResource(R.drawable.selector_sidemenu_top_button);
        panel1.setBackgroundResource(R.drawable.selector_side_menu_item_1);
        panel2.setBackgroundResource(R.drawable.selector_side_menu_item_2);
        panel3.setBackgroundResource(R.drawable.selector_side_menu_item_3);
        // The touch listeners hide the divider lines next to a pressed panel and restore them on
        // release or cancel. Each returns false, so the event still reaches the click listeners
        // set below.
        panel1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Panel 1 borders only divider1, which it shares with panel 2.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    divider1.setVisibility(View.INVISIBLE);
                    panel1.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Divider1 is shared with panel 2, so it stays hidden while panel 2 is
                    // selected. Otherwise releasing panel 1 would draw a line through the selected
                    // panel.
                    if (!panel2.isSelected())
                        divider1.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move counts as leaving the panel once the framework has dropped its
                    // pressed state. Only then, and only if the panel is not selected, is the
                    // divider restored.
                    if (!v.isPressed() && !v.isSelected()) {
                        if (!panel2.isSelected())
                            divider1.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!panel2.isSelected())
                        divider1.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }

                return false;
            }
        });
        // The middle panel borders both dividers, so each one is checked against the neighbour on
        // its other side.
        panel2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    divider1.setVisibility(View.INVISIBLE);
                    divider2.setVisibility(View.INVISIBLE);
                    panel2.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!panel1.isSelected())
                        divider1.setVisibility(View.VISIBLE);
                    if (!panel3.isSelected())
                        divider2.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!v.isPressed() && !v.isSelected()) {
                        if (!panel1.isSelected())
                            divider1.setVisibility(View.VISIBLE);
                        if (!panel3.isSelected())
                            divider2.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!panel1.isSelected())
                        divider1.setVisibility(View.VISIBLE);
                    if (!panel3.isSelected())
                        divider2.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }

                return false;
            }
        });
        // Panel 3 borders only divider2, which it shares with panel 2.
        panel3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    divider2.setVisibility(View.INVISIBLE);
                    panel3.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!panel2.isSelected())
                        divider2.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!v.isPressed() && !v.isSelected()) {
                        if (!panel2.isSelected())
                            divider2.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!panel2.isSelected())
                        divider2.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // Panel 1 opens the payment methods. Below status 3, or without driver data, it shows a
        // placeholder account screen instead.
        panel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int authStatus = ESTApp.instance.authClient.getAuthStatus();

                boolean isUserOK = ESTApp.instance != null
                        && ESTApp.instance.user != null
                        && ESTApp.instance.user.driverState != null
                        && ESTApp.instance.user.driverState.driverData != null;
                
                // Status values below 3 are all treated as not yet allowed to see real accounts.
                if (authStatus < 3 || !isUserOK) {
                    activity.showDummyCashAccount(TransitionType.NoAnimation);
                } else {
                    final ArrayList accounts = ESTApp.instance.user.driverState.driverData.getAccounts();
                    final ArrayList currencies = ESTApp.instance.user.driverState.driverData.getCurrencies();
                    // Both lists must be non-empty. If either is null or empty, only a short toast
                    // is shown and no network call is made.
                    if (accounts != null && accounts.size()>0 && currencies!= null && currencies.size()>0){
                        // Credit cards are loaded asynchronously. Only on success is the accounts
                        // card hidden, the accounts pointer cleared, and the payment screen opened
                        // with the accounts and currencies captured above.
                        ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                            @Override
                            public void onLoaded(ArrayList<CreditCard> creditCards) {
                                if (ESTApp.instance.apiClient != null) {
                                    ESTApp.instance.apiClient.hideAccountsCard();
                                }
                                accountsPointer.hide();
                                activity.showPaymentMethods(accounts, currencies, creditCards, TransitionType.NoAnimation);
                            }

                            @Override
                            public void onError(APIError error) {
                                activity.showApiErrorWithText("Ошибка получения кредитных карт", error);
                            }
                        });                          
                    }else{
                        Toast.makeText(activity, "Нет счетов", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Panel 2 opens the referral screen built from user.referrals, with false as the first
        // argument. It falls back to a placeholder when the status is below 3, the list is null or
        // the driver data is missing.
        panel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int authStatus = ESTApp.instance.authClient.getAuthStatus();
				boolean isUserOK = ESTApp.instance != null
				        && ESTApp.instance.user != null
				        && ESTApp.instance.user.driverState != null
				        && ESTApp.instance.user.driverState.driverData != null;
				
				ArrayList<Referral> referrals = ESTApp.instance.user.referrals;
				
				if (authStatus < 3 || referrals==null || !isUserOK){
					activity.showDummyClients(TransitionType.NoAnimation);
				}else{
					// Panel 3 below makes the same call with true and the outgoing list. The
					// boolean is the only thing separating the two screens at this call.
					activity.showSixLevelScreen(false, TransitionType.NoAnimation);
				}
			}
		});
        // Same rules as panel 2, but it checks user.outgoingReferrals and falls back to the driver
        // placeholder screen.
        panel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int authStatus = ESTApp.instance.authClient.getAuthStatus();
				boolean isUserOK = ESTApp.instance != null
				        && ESTApp.instance.user != null
				        && ESTApp.instance.user.driverState != null
				        && ESTApp.instance.user.driverState.driverData != null;
				
				ArrayList<Referral> referrals = ESTApp.instance.user.outgoingReferrals;
				
				if (authStatus < 3 || referrals==null || !isUserOK){
					activity.showDummyDrivers(TransitionType.NoAnimation);
				}else{
					activity.showSixLevelScreen(true, TransitionType.NoAnimation);
				}
			}
		});
        // Header taps are routed by auth status. Status 2 and any value not listed hit the default
        // branch and do nothing.
        topArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final int authStatus = ESTApp.instance.authClient.getAuthStatus();

                switch (authStatus) {
                case 0:
                    activity.showEmailLoginFromSettings(false, TransitionType.NoAnimation);
                    break;
                case 1:
                    activity.showProfileLogin(TransitionType.NoAnimation);
                    break;
                case 3:
                	activity.showPhoneAdd((Country) null, TransitionType.NoAnimation);
                    break;
                case 4:
                	// Asks the auth client for the phone bound to this device. A successful lookup
                	// opens phone confirmation with the returned country and number, and the
                	// onStart callback shows a short toast.
                	ESTApp.instance.authClient.getPhoneByDeviceId(new CountryPairCallback(){
						@Override
						public void onLoaded(Country country, String phone) {
							activity.showPhoneConfirm(country,phone, TransitionType.NoAnimation);
						}
						@Override
						public void onStart() {
				            Toast.makeText(activity, "Ошибка", Toast.LENGTH_SHORT).show();
						}                            			
                	});
					
                	break;
                // The first tap in status 5 records the click, opens the add-email screen and
                // schedules a header redraw after 2000 ms. Every later tap for the same profile
                // goes to the profile or cards screen.
                case 5:
                	if(wasEmailConfirmationClicked())
                		activity.showProfileLoginOrCards(TransitionType.NoAnimation);
                	else{
                		// The flag is written before navigating, so the delayed redraw sees it set
                		// and switches the header to the profile view.
                		markEmailConfirmationClicked();                    	
                    	activity.showAddEmail(0, TransitionType.NoAnimation);
                    	updateStateDelayed(authStatus, 2000);
                	}
                	break;
                case 6:                	
                    if(wasEmailConfirmationClicked())
                		activity.showProfileLoginOrCards(TransitionType.NoAnimation);
                	else{
                		markEmailConfirmationClicked();	
                		// In status 6 the first tap re-sends the confirmation mail to the stored
                		// email. The letter-sent screen opens from onStart, and an error falls
                		// back to the profile or cards screen.
                		ESTApp.instance.authClient.sendConfirmationMail(ESTApp.instance.authClient.getEmail(), new RefreshCallback() {
                			@Override
                			public void onStart() {
                				activity.showLetterSent(null, null, TransitionType.NoAnimation, 4);
                			}

                			@Override
                			public void onError(APIError error) {
                				activity.showProfileLoginOrCards(TransitionType.NoAnimation);
                			}
                		});
                    	// The redraw here waits 3000 ms, longer than the 2000 ms used for status
                    	// 5.
                    	updateStateDelayed(authStatus, 3000);
                	}
                    break;
				case 7:
					activity.showProfileLoginOrCards(TransitionType.NoAnimation);
                    break;
                default:
                    break;
                }
            }
        });

        // Faces come from the activity's font provider. Labels use the italic face, and the values
        // and the header name use the light face.
        FontProvider assets = activity.getFontProvider();
        Typeface tfRegular = assets
                .getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface tfItalic = assets
                .getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface tfLight = assets
                .getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface tfMedium = assets
                .getTypeface(FontProvider.FontFace.PFSquareSansProMedium);
        Typeface tfBold = assets
                .getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        panelLabel1.setTypeface(tfItalic);
        panelLabel2.setTypeface(tfItalic);
        panelLabel3.setTypeface(tfItalic);
        panelValue1.setTypeface(tfLight);
        panelValue2.setTypeface(tfLight);
        panelValue3.setTypeface(tfLight);

        // The row order here must match the positions handled in onItemClick: 0 opens the cabinet,
        // 1 the referral branch, 2 the settings pager, 3 the about pager and 4 finishes the
        // activity.
        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        menuItems.add(new MenuItem2("ГЛАВНЫЙ ЭКРАН",
                R.drawable.selector_item_navigation_icon_driver, R.drawable.side_menu_driver,
                R.drawable.side_menu_driver_a, 0));
        menuItems.add(new MenuItem2("РЕФЕРАЛЬНАЯ СЕТЬ",
                R.drawable.selector_item_navigation_icon_sn, R.drawable.side_menu_sn,
                R.drawable.side_menu_sn_a, 0));
        menuItems.add(new MenuItem2("НАСТРОЙКИ",
                R.drawable.selector_item_navigation_icon_settings, R.drawable.side_menu_settings,
                R.drawable.side_menu_settings_a, 0));
        menuItems.add(new MenuItem2("О ПРОГРАММЕ",
                R.drawable.selector_item_navigation_icon_car, R.drawable.side_menu_car,
                R.drawable.side_menu_car_a, 0));
        menuItems.add(new MenuItem2("ВЫХОД",
                R.drawable.selector_item_navigation_icon_exit, R.drawable.side_menu_exit,
                R.drawable.side_menu_exit_a, 0));

        // The adapter gets the light and medium faces to style its rows.
        menuAdapter = new MenuAdapter(this.activity, menuItems, tfLight, tfMedium);

        // Has to come after the adapter is created, because updateBalanceText ends with
        // menuAdapter.notifyDataSetChanged and may run at once when called on the UI thread.
        updateBalanceText();
        menuList.setAdapter(menuAdapter);
        
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                MenuAdapter adapter = (MenuAdapter) menuList.getAdapter();
                int authStatus = ESTApp.instance.authClient.getAuthStatus();
                // Rows that report themselves as not clickable are ignored, whatever their
                // position.
                if (adapter.getMenuItem(position).isClickable())
                    switch (position) {
                    case 0: {
                        activity.showCabinet(TransitionType.NoAnimation);
                        break;
                    }
                    case 4: {
                        activity.finish();
                        break;
                    }
                    case 2: {
                        activity.showSettingsPager(0, TransitionType.NoAnimation);
                        break;
                    }
                    case 3: { // о программе
                        activity.showAboutPager(0, TransitionType.NoAnimation);
                        break;
                    }
                    case 1: { // сеть
                        // Below status 3 the referral row shows a placeholder. Otherwise an active
                        // profile goes to the video-or-next flow, and an inactive one goes to
                        // fetching credit cards.
                        if(authStatus < 3)
                        	activity.showDummyReferral(TransitionType.NoAnimation);
                        else{
                        	if(ESTApp.instance.authClient.isProfileActive())
                        		activity.showYoutubeOrNext(true, 0, TransitionType.NoAnimation);
                        	else
                        		activity.showCreditCardsFetch(TransitionType.NoAnimation, true, false);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
            }
        });
        // Runs after setAdapter, because fitListHeight returns early and leaves the height
        // unchanged when the list has no adapter.
        fitListHeight(menuList);
        
        // Converts 8 dp to pixels, rounding to the nearest pixel. At density 2.0 this gives
        // 8*2+0.5=16.5, which truncates to 16 px.
        int marginDpT = 8;
        int paddingPx = (int) (marginDpT * activity.getResources()
                .getDisplayMetrics().density + 0.5f);
        
        driverNameView.setText("ВОЙТИ");
        driverNameView.setTextColor(activity.getResources().getColor(
                R.color.color_pure_white));
        driverNameView.setTypeface(tfLight);
        driverNameView.setPadding(0, paddingPx, 0, 0);

        // The auth client may report progress on any thread, so each status is posted to the UI
        // thread and drawn with no extra delay.
        ESTApp.instance.authClient.setStatusListener(new ProgressValueCallback() {
            @Override
            public void onProgress(final int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStateDelayed(progress, 0);
                    }
                });
            }
        });

        // Both pointer views need the activity before show or hide is called on them.
        avatarPointer.setActivity(activity);
        accountsPointer.setActivity(activity);
    }

    /**
     * Reads the per-profile flag stored under the key prefix plus the profile id. Without an auth
     * client, or below status 3, it always returns false, so there is no profile to look up.
     */
    private boolean wasEmailConfirmationClicked() {
    	if(ESTApp.instance.getAuthClient() != null && ESTApp.instance.getAuthClient().getAuthStatus() >= 3){
	    	long clear = ESTApp.instance.getAuthClient().getProfileId();
	    	return preferences.getBoolean("emailConfirmationButtonWasClickedFor_" + clear, false);
    	}else{
    		return false;
    	}
    }
    
    /**
     * Writes the flag only when it is not yet set, so the 50 ms redraw is scheduled only on the
     * first mark for a profile. The apply call saves it to disk asynchronously, but it can be read
     * back at once in memory.
     */
    private void markEmailConfirmationClicked() {
    	if(ESTApp.instance.getAuthClient() != null && ESTApp.instance.getAuthClient().getAuthStatus() >= 3){
	    	long clear = ESTApp.instance.getAuthClient().getProfileId();
	    	if(!preferences.getBoolean("emailConfirmationButtonWasClickedFor_" + clear, false)){
	    		preferences.edit().putBoolean("emailConfirmationButtonWasClickedFor_" + clear, true).apply();
	    		updateStateDelayed(ESTApp.instance.getAuthClient().getAuthStatus(), 50);
	    	}
    	}
    }
    
    /**
     * The Handler is built on the calling thread's Looper, so callers must be on a thread that has
     * one. The posted work then moves to the UI thread. Statuses 0, 1, 3 and 4 draw a fixed
     * prompt, 5 and 6 draw a prompt or the profile depending on the email flag, 7 draws the
     * profile, and any other value changes nothing but still notifies the listener.
     */
    public void updateStateDelayed(final int state, final int waitMs){
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FontProvider assets = activity.getFontProvider();

                        Typeface tfBold = assets
                                .getTypeface(FontProvider.FontFace.PFSquareSansProThin);
                        Typeface tfLight = assets
                                .getTypeface(FontProvider.FontFace.PFSquareSansProLight);
                        int marginDpT = 8;
                        int paddingPx = (int) (marginDpT * activity.getResources()
                                .getDisplayMetrics().density + 0.5f);
                        // States 0 and 1 draw the same logged-out header. States 3 to 6 use the
                        // hint colour with no top padding, so the two-line prompt fits.
                        switch (state) {
                        case 0: {
                            driverNameView.setTextColor(activity.getResources()
                                    .getColor(R.color.color_pure_white));
                            driverNameView.setTypeface(tfLight);
                            driverNameView.setText("ВОЙТИ");
                            driverNameView.setPadding(0, paddingPx,
                                    0, 0);
                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_avatar_enter));
                            avatarButton.setVisibility(View.INVISIBLE);
                            setAvatarPointer(true);
                            setAccountsPointer(false);

                            break;
                        }
                        case 1: {
                            driverNameView.setTextColor(activity.getResources()
                                    .getColor(R.color.color_pure_white));
                            driverNameView.setTypeface(tfLight);
                            driverNameView.setText("ВОЙТИ");
                            driverNameView.setPadding(0, paddingPx,
                                    0, 0);
                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_avatar_enter));
                            avatarButton.setVisibility(View.INVISIBLE);
                            setAvatarPointer(true);
                            setAccountsPointer(false);

                            break;
                        }
                        case 4: {
                            // A null phone leaves an empty second line, so the prompt still
                            // appears on its own.
                            String phone = ESTApp.instance.authClient.getPhoneNumber(true);
                            driverNameView.setTextColor(activity.getResources()
                                    .getColor(R.color.color_text_hint));
                            driverNameView.setTypeface(tfBold);
                            driverNameView.setText("Подтвердите номер телефона \n" 
                            					+ (phone == null ? "" : phone));
                            driverNameView.setPadding(0, 0, 0, 0);
                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_confirm_phone));
                            avatarButton.setVisibility(View.INVISIBLE);
                            setAvatarPointer(true);
                            setAccountsPointer(false);
                            break;
                        }
                        case 3: {
                            driverNameView.setTextColor(activity.getResources()
                                    .getColor(R.color.color_text_hint));
                            driverNameView.setTypeface(tfBold);
                            driverNameView.setText("Укажите номер вашего \nмобильного телефона");
                            driverNameView.setPadding(0, 0, 0, 0);
                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_add_phone));
                            avatarButton.setVisibility(View.INVISIBLE);
                            setAvatarPointer(true);
                            setAccountsPointer(false);

                            break;
                        }
                        // Before the confirmation tap, state 6 shows the stored email under the
                        // prompt. After it, the header shows the profile. Either way refreshState
                        // then decides the avatar pointer.
                        case 6:
                            if(!wasEmailConfirmationClicked()){
	                            String emailAddress = ESTApp.instance.authClient.getEmail();
	                            driverNameView.setTextColor(activity.getResources()
	                                    .getColor(R.color.color_text_hint));
	                            driverNameView.setTypeface(tfBold);
	                            driverNameView.setText("Подтвердите свою эл. почту \n" + emailAddress);
	                            driverNameView.setPadding(0, 0, 0, 0);
	                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_avatar_email));
	                            avatarButton.setVisibility(View.INVISIBLE);
                            }else{
                            	applyProfileView();
                            }
                                refreshState();
                                break;
                            
                        case 5:                            
                            // Same split as state 6, except the prompt has no email line and the
                            // avatar pointer is forced on before refreshState runs.
                            if(!wasEmailConfirmationClicked()){
	                            driverNameView.setTextColor(activity.getResources()
	                                    .getColor(R.color.color_text_hint));
	                            driverNameView.setTypeface(tfBold);
	                            driverNameView
	                                    .setText("Укажите и подтвердите \nсвою эл. почту");
	                            driverNameView.setPadding(0, 0, 0, 0);
	                            avatarView.setImageBitmap(makeCircleBitmap(R.drawable.sidemenu_avatar_no_email));
	                            avatarButton.setVisibility(View.INVISIBLE);
	                            setAvatarPointer(true);
                            }else
                            	applyProfileView();
                            refreshState();

                            break;
                        // State 7 always shows the profile. refreshState runs first, so the
                        // pointers are updated before the name and image change.
                        case 7:
                            refreshState();
                            applyProfileView();
                            break;
                        default:
                            break;
                        }
                        
                        // Runs for every state, including ones the switch ignores, and always
                        // after the views above have been updated.
                        if(statusListener != null) statusListener.onProgress(state);
                    }
                    
                    // The header shows the full name in upper case, with top padding. If the name
                    // is empty it shows the driver id and the email on two lines instead. For
                    // example, driver id 42 gives "42 \n" followed by the email. getFullName must
                    // not return null, because toUpperCase is called on it directly.
                    private void applyProfileView(){
                        int marginDpT = 8;
                        int paddingPx = (int) (marginDpT * activity.getResources()
                                .getDisplayMetrics().density + 0.5f);
                        Typeface tfLig = activity.getFontProvider()
                                .getTypeface(FontProvider.FontFace.PFSquareSansProLight);
                        String name = ESTApp.instance.authClient.getFullName()
                                .toUpperCase();
                        String text = "";
                        if (name.equals("")) {
                            // When driver data is missing the id line is skipped, and only the
                            // email, or an empty string if there is no email, is shown.
                            String driverID = ESTApp.instance.user.driverState.driverData != null
                                    ? "" + ESTApp.instance.user.driverState.driverData.getDriverId() : null;
                            if (driverID != null)
                                text = text + driverID + " \n";
                            String login = ESTApp.instance.authClient.getEmail() != null
                                    ? ESTApp.instance.authClient.getEmail() : "";
                            text = text + login;
                            driverNameView.setPadding(0, 0, 0, 0);
                        } else {
                            text = name;
                            driverNameView.setPadding(0, paddingPx, 0,
                                    0);
                        }
                        driverNameView.setTextColor(activity.getResources()
                                .getColor(R.color.color_white_opacity_87));
                        driverNameView.setTypeface(tfLig);
                        driverNameView.setText(text);
                        
                        // The selector image stays as a background. The user image loads into
                        // avatarButton, which is shown only on success and hidden on failure, and
                        // only from status 3 up.
                        avatarView.setImageResource(R.drawable.selector_sidemenu_avatar);
                        if(ESTApp.instance.getAuthClient().getAuthStatus()>=3)
                            ESTApp.instance.getNotifier().loadUserImage(avatarButton, null, new ImageLoader.LoadCallback(){

								@Override
								public void onSuccess() {
									avatarButton.setVisibility(View.VISIBLE);
								}

								@Override
								public void onFailure() {
									avatarButton.setVisibility(View.INVISIBLE);
								}
                            	
                            });
                    }
                });
            }
        }, waitMs);
    }
    /**
     * Hides the accounts card once the driver has at least one account, then decides the avatar
     * pointer. If the profile is inactive, or the about-me edit card is shown, the pointer is
     * shown. If the organisation is connected and the driver id is non-zero, a driver with
     * accounts gets an info load that hides the pointer on start and on error and shows it on
     * result, while a driver without accounts gets it shown at once. When not connected it is
     * hidden. It always finishes with updateNavigationState.
     */
    public void refreshState() {
        // The accounts list is dereferenced without a null check, so getAccounts must return a
        // list whenever the driver data exists.
        if ((ESTApp.instance.authClient != null
                && ESTApp.instance.apiClient != null
                && ESTApp.instance.user.driverState.driverData!=null
                && ESTApp.instance.user.driverState.driverData.getAccounts().size()>0)){
            ESTApp.instance.apiClient.hideAccountsCard();
        }
        if (ESTApp.instance.authClient.isProfileActive() && !ESTApp.instance.apiClient.isAboutMeEditCardShown()) {

            if (ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected() && 
            		ESTApp.instance.user != null && ESTApp.instance.user.driverState.driverData!= null &&
            		ESTApp.instance.user.driverState.driverData.getDriverId()!= 0 ) {
            	boolean hasAccounts = ESTApp.instance.user.driverState.driverData.getAccounts().size() >0;
                if(hasAccounts){
	                // The driver id is boxed to Long for loadDriverInfo. Zero never gets this far,
	                // because the condition above excludes it.
	                Long profileId = ESTApp.instance.user.driverState.driverData.getDriverId();
	                ESTApp.instance.authClient.loadDriverInfo(profileId,
	                        new ResultFlagsCallback() {
	                            @Override
	                            public void onResult(boolean busy,
	                                    boolean on) {
	                                setAvatarPointer(true);
	                            }
	
	                            @Override
	                            public void onStart() {
	                                setAvatarPointer(false);
	                            }
	
	                            @Override
	                            public void onError(
	                                    APIError error) {
	                                setAvatarPointer(false);
	                            }
	                        });
                }else
                	setAvatarPointer(true);
            } else {
                setAvatarPointer(false);
            }
        } else {
            setAvatarPointer(true);
        }
        updateNavigationState();
    }

    /**
     * With driver data and at least one account, it hides the accounts card and refreshes the
     * balance. The accounts pointer is then shown only if the organisation is connected, the
     * driver id is non-zero and the api client still reports the accounts card as shown.
     */
    public void updateNavigationState() {       
        if (ESTApp.instance != null && ESTApp.instance.authClient != null
        	&& ESTApp.instance.user != null && ESTApp.instance.user.driverState.driverData != null && ESTApp.instance.user.driverState.driverData.getAccounts().size() > 0
        	&& ESTApp.instance.apiClient != null) {
        	ESTApp.instance.apiClient.hideAccountsCard();
            updateBalanceText();
		}

        if(ESTApp.instance.organizationController!= null && ESTApp.instance.organizationController.isConnected() && 
        		ESTApp.instance.user != null && ESTApp.instance.user.driverState.driverData != null && 
                		ESTApp.instance.user.driverState.driverData.getDriverId() != 0 && ESTApp.instance.apiClient != null 
                		&& ESTApp.instance.apiClient.isAccountsCardShown()){
        	setAccountsPointer(true);
        }else
        	setAccountsPointer(false);
    }
    /**
     * Every change of the avatar hint goes through here, so avatarPointerShown stays in step with
     * what the view shows.
     */
    private void setAvatarPointer(boolean show){
        if(show){
        	avatarPointerShown = true;
            avatarPointer.show();
        }else{
        	avatarPointerShown = false;
            avatarPointer.hide();
        }
    }
    /**
     * No shared flag is kept for the accounts pointer. Its state lives only in the view.
     */
    private void setAccountsPointer(boolean show){
        if(show)
            accountsPointer.show();
        else
            accountsPointer.hide();
    }
    /**
     * Shows the avatar hint only at status 0. At any other status it leaves the pointer as it is.
     */
    public void showAvatarPointerIfNoBalance(){
    	if (ESTApp.instance.authClient.getAuthStatus() == 0)
            setAvatarPointer(true);
    }
    /**
     * Acts at once on the left drawer, unlike the open helpers below, which are delayed.
     */
    public void toggleDrawer(){
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }
    
    /**
     * Opens after a fixed 600 ms delay through openDrawerAfter.
     */
    public void openDrawer(){
    	openDrawerAfter(600);
    }
    
    /**
     * The check runs when the delay ends, not when the call is made. A drawer opened by the user
     * in the meantime is left alone, and a null drawer is skipped. The Handler needs a Looper on
     * the calling thread.
     */
    public void openDrawerAfter(int ms){   	    	
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (drawer != null && !drawer.isDrawerOpen(Gravity.LEFT)){
					drawer.openDrawer(Gravity.LEFT);
				}					
			}
		}, ms); 
    }
    /**
     * Opens after the delay when the status is below 5, or is 5 or 6 without the confirmation
     * flag, or the profile is inactive. For example, status 7 with an active profile never opens
     * it, and neither does status 6 with the flag set and an active profile.
     */
    public void openDrawerIfAllowed(int ms){
    	if(ESTApp.instance != null && ESTApp.instance.authClient != null){
    		int authStatus = ESTApp.instance.authClient.getAuthStatus();
    		boolean profileActive = ESTApp.instance.authClient.isProfileActive();
    		
    		if( authStatus < 5 ||
    			( (authStatus == 5 || authStatus == 6) && !wasEmailConfirmationClicked() ) || !profileActive)
    				openDrawerAfter(ms);
    	}
    }
    /**
     * Lock mode 0 unlocks the drawer and mode 1 locks it closed. When unlocking, an open drawer is
     * closed first. The change is posted with a 20 ms delay on the calling thread's Looper.
     */
    public void setDrawerUnlocked(final boolean unlock){
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		    	if(drawer != null){
		    		if(unlock) {
		        		if (drawer.isDrawerOpen(Gravity.LEFT))
		                    drawer.closeDrawer(Gravity.LEFT);
		        		drawer.setDrawerLockMode(0);
		        	}
		        	else drawer.setDrawerLockMode(1);
		    	}
			}
		}, 20); 
    }
    
    /**
     * Draws the balance on panel 1 on the UI thread, or "-" when the transport is not ready. It
     * always finishes by asking the adapter to redraw its rows.
     */
    public void updateBalanceText() {
        
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	String balancePosition = null;
    	    	if(ESTApp.instance != null && ESTApp.instance.user != null && ESTApp.instance.user.driverState != null)
    	    		balancePosition = ESTApp.instance.user.driverState.getBalanceText(); 
    	    	// isBalanceAvailable checks only the organisation transport. The user and driver
    	    	// state are then read without null checks, so they must exist whenever the
    	    	// transport is ready.
    	    	if(isBalanceAvailable()){
                    String balanceText = ESTApp.instance.user.driverState.getBalanceText();
                    // A null balance, an empty one, or the resource "not defined" text all show as
                    // "-".
                    if (balanceText == null
                            || balanceText.equals(activity.getResources()
                                    .getString(R.string.di_not_defined))
                            || balanceText.equals(""))
                        balanceText = "-";
                    // Drops a trailing zero fraction, so "1500.0" becomes "1500".
                    if (balanceText.endsWith(".0"))
                        balanceText = balanceText.substring(0,
                                balanceText.length()-2);
                    // Cuts off the fraction only when the point comes after index 3. For example,
                    // "12345.67" (point at 5) becomes "12345", "1234.5" becomes "1234", and
                    // "123.45" (point at 3) keeps its fraction.
                    if (balanceText.contains(".")
                            && balanceText.indexOf(".") > 3) {
                        int i = balanceText.indexOf(".");
                        balanceText = balanceText.substring(0, i);
                    }
                    // The trimmed string goes through the shared amount formatter before it is
                    // shown.
                    balanceText = ESTApp.formatAmount(balanceText);
                    panelValue1.setText(balanceText);
                }else
                    panelValue1.setText("-");
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Negative codes select fixed areas: -4 the header, -3 panel 3, -2 panel 2, -1 panel 1. Any
     * other value is passed to the adapter as a menu row index, after all areas are deselected and
     * both dividers shown. Each negative case does nothing if its area is already selected.
     */
    public void selectMenuItem(final int a) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (a) {

                case -4:
                    // Selecting the header clears every panel, shows both dividers and clears the
                    // menu row selection.
                    if (!topArea.isSelected()) {
                        topArea.setSelected(true);
                        avatarView.setSelected(true);
                        panel1.setSelected(false);
                        panel2.setSelected(false);
                        panel3.setSelected(false);
                        divider1.setVisibility(View.VISIBLE);
                        divider2.setVisibility(View.VISIBLE);
                        menuAdapter.clearSelection();
                    }
                    break;
                    case -3:
                        // A selected panel 3 hides divider2, the line it shares with panel 2, and
                        // keeps divider1.
                        if (!panel3.isSelected()) {
                            topArea.setSelected(false);
                            avatarView.setSelected(false);
                            divider2.setVisibility(View.INVISIBLE);
                            panel1.setSelected(false);
                            panel2.setSelected(false);
                            panel3.setSelected(true);
                            divider1.setVisibility(View.VISIBLE);
                            menuAdapter.clearSelection();
                        }
                        break;
                    
                case -2:
                    // The middle panel hides both dividers, because it borders each of them.
                    if (!panel2.isSelected()) {
                        divider1.setVisibility(View.INVISIBLE);
                        divider2.setVisibility(View.INVISIBLE);
                        topArea.setSelected(false);
                        avatarView.setSelected(false);
                        panel1.setSelected(false);
                        panel2.setSelected(true);
                        panel3.setSelected(false);
                        menuAdapter.clearSelection();
                    }
                    break;
                    
                    
                case -1:
                    // A selected panel 1 hides divider1 and shows divider2.
                    if (!panel1.isSelected()) {
                        topArea.setSelected(false);
                        avatarView.setSelected(false);
                        divider1.setVisibility(View.INVISIBLE);
                        panel1.setSelected(true);
                        panel2.setSelected(false);
                        panel3.setSelected(false);
                        divider2.setVisibility(View.VISIBLE);
                        menuAdapter.clearSelection();
                    }
                    break;
                default:
                    topArea.setSelected(false);
                    avatarView.setSelected(false);
                    panel1.setSelected(false);
                    panel2.setSelected(false);
                    panel3.setSelected(false);
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    menuAdapter.selectItem(a);
                    break;
                }

            }
        });
    }

    /**
     * The text is passed through ESTApp.formatAmount before display, the same way as the panel 1
     * balance.
     */
    public void setPanelNum2Text(String text) {
    	panelValue2.setText(ESTApp.formatAmount(text));
    }
    
    public void setPanelNum3Text(String text) {
    	panelValue3.setText(ESTApp.formatAmount(text));
    }  
    
    /**
     * Adds the map controller's status bar height to the top margins of the avatar button, avatar
     * image and avatar pointer. The offset adds up on each call, so two calls shift the views by
     * twice the height. The layout params must be MarginLayoutParams, or the cast throws.
     */
    public void applyStatusBarOffset(){
    	if(avatarButton != null){
			int y = ESTApp.instance.mapController.statusBarHeight;
			
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) avatarButton.getLayoutParams();
			mlp.topMargin = mlp.topMargin + y;
	    	avatarButton.setLayoutParams(mlp);
    	}
	    if (avatarView != null) {
			int y = ESTApp.instance.mapController.statusBarHeight;
			
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
			mlp.topMargin = mlp.topMargin + y;
			avatarView.setLayoutParams(mlp);			
        }
	    if (avatarPointer != null){
			int y = ESTApp.instance.mapController.statusBarHeight;
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) avatarPointer.getLayoutParams();
			mlp.topMargin = mlp.topMargin + y;
			avatarPointer.setLayoutParams(mlp);
    	}
    }
    
    /**
     * True only when the app, its organisation controller and that controller's transport are all
     * ready.
     */
    private boolean isBalanceAvailable(){
    	ESTApp app = ESTApp.instance;
    	if(app == null || app.organizationController == null || !app.organizationController.isTransportReady())
    	   return false;
    	return true;
    }
    
    // Sizes the list to the summed height of all its rows.
    public void fitListHeight(ListView listView) {
        // Without an adapter there are no rows to measure, so the list height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        // Rows are measured against the list's current width. If the list has not been laid out
        // yet, that width is 0.
        int wSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        // The last row view is passed back as the convert view, so an adapter that recycles views
        // reuses one view for every measurement.
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        wSpec,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            // The height spec is UNSPECIFIED, so each row reports its natural height.
            view.measure(wSpec,
                    View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows. For example, 5 rows of 96 px with 2 px dividers give
        // 480+4*2=488 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    
    
    
    // Crops the drawable to a centered square and draws it as a circle.
    public Bitmap makeCircleBitmap(int id){
    	logStep("1");
		// decodeResource returns null for a resource it cannot decode as a bitmap, and the next
		// line would then throw. The id must point to a bitmap image.
		final Bitmap source = BitmapFactory.decodeResource(activity.getResources(), id);
		logStep("2");
		Bitmap looking = null;
		// The crop is a centred square whose side is the shorter edge. For example, 300x200 gives
		// xoffset 150-100=50, cropping the square from x 50 to 250.
		if(source.getWidth() >= source.getHeight()){
			int xoffset = (source.getWidth() / 2) - (source.getHeight() / 2);
			looking = Bitmap.createBitmap(source, xoffset,  0, source.getHeight(), source.getHeight());
		}else{
			int yoffset = (source.getHeight() / 2) - (source.getWidth() / 2);
			looking = Bitmap.createBitmap(source, 0,  yoffset, source.getWidth(), source.getWidth());
		}
		logStep("3");
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(looking.getWidth(), looking.getHeight(), Bitmap.Config.ARGB_8888);
		// CLAMP tiling is enough, because the circle never reaches past the cropped square the
		// shader draws from.
		Shader shader = new BitmapShader (looking,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		logStep("4");
		Paint clear = new Paint();
		clear.setColor(activity.getResources().getColor(R.color.color_transparent));
		clear.setAntiAlias(true);
		
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);
		logStep("5");
		Canvas canvas = new Canvas(output);
		// Both circles share the centre and a radius of half the side. The shader pass draws the
		// image inside the circle, and everything outside it is never painted.
		canvas.drawCircle(looking.getWidth()/2, looking.getHeight()/2, looking.getWidth()/2, clear);
		canvas.drawCircle(looking.getWidth()/2, looking.getHeight()/2, looking.getWidth()/2, paint);
		logStep("6");
		return output;
    }
    
    public static void logStep(String suffix){
    } 
}
