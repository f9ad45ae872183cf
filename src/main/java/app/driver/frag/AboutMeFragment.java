/*
 * Edits the signed-in person's profile: surname, first name, father's name, gender and birth date.
 * The same screen also shows the email state, the avatar and the default payment card.
 * onCreateView binds the views, reads the card list from the arguments and calls loadProfile.
 * loadProfile fills the form and takes a snapshot, and every later edit recomputes
 * hasUnsavedChanges to show or hide the save button. Before jumping to another screen the form is
 * written to a SharedPreferences draft, which loadProfile reads back when the isReturning argument
 * is set. Saving runs validateAndSave, then saveProfile, then leaveWithCheck, which may first make
 * the slider's card the default before finishEditing navigates away.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.Responses.PaymentRequest;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.DeleteCardCallback;
import est.auth.callbacks.DismissCallback;
import est.auth.callbacks.NavigationCallback;
import est.auth.callbacks.RefreshCallback;
import est.auth.callbacks.StopCallback;
import est.auth.callbacks.StringCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.EnchantedViewPager;
import est.driver.items.Language;
import est.driver.items.LanguageAdapter2;
import est.driver.items.SocialNetwork;
import est.driver.items.SocialNetworkAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.ImageLoader;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.CirclePointer;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AboutMeFragment extends BaseFragment {
    /**
     * Gender state of the form. None means neither tick is selected, and validateAndSave refuses
     * to save while it is None.
     */
    enum Gender {None, Male, Female}

    /**
     * Language list handed unchanged to the languages grid adapter in onCreateView.
     */
    public static final List<Language> defaultItems = Language.LANGUAGES;
    CirclePointer phonePointer;
    CirclePointer mailPointer;
    CirclePointer confirmMailPointer;
    /**
     * Holds the chosen birth date. It is created in loadProfile, so the date picker, saveDraft and
     * hasUnsavedChanges all need loadProfile to have run first.
     */
    Calendar birthCalendar;
    private EnchantedViewPager viewPager;
    private CardPagerAdapter cardAdapter;
    TextView phoneText;
    ImageView emailTick;
    /**
     * Filled by snapshotForm from the server profile before any draft values are applied, so
     * values restored from a draft count as unsaved edits.
     */
    private ProfileSnapshot savedSnapshot;// for checking modified status
    /**
     * Profile as read from the auth client. saveProfile copies its card and avatar ids into the
     * new request and compares the whole request with it.
     */
    private PaymentRequest profileData;
    GridView languagesGrid;
    GridView socialGrid;
    LinearLayout addEmailButton;
    LinearLayout deleteEmailButton;
    TextView addEmailLabel;
    TextView deleteEmailLabel;
    FrameLayout emailFrame;
    LinearLayout emailButtons;
    /**
     * Whether the add/delete email row is open. A tap on the email frame toggles it, and a
     * successful email unbinding closes it.
     */
    boolean emailExpanded = false;
    LinearLayout rootLayout;
    ScrollView scrollView;
    TextView actionBarTitle;
    FrameLayout contentFrame;
    FrameLayout saveButtonFrame;
    ImageView avatarImage;
    AnimatedHintLayout familyHintLayout;
    AnimatedHintLayout nameHintLayout;
    AnimatedHintLayout fatherNameHintLayout;
    PreImeEditText familyEdit;
    PreImeEditText nameEdit;
    PreImeEditText fatherNameEdit;
    TextView birthDateEmptyText;
    TextView birthPlaceEmptyText;
    TextView birthDateText;
    TextView birthPlaceText;
    FrameLayout birthDateFrame;
    FrameLayout birthPlaceFrame;
    FrameLayout deleteCardButton;
    FrameLayout cardFrame;
    ImageView maleTick;
    ImageView femaleTick;
    TextView maleText;
    TextView femaleText;
    FrameLayout maleFrame;
    FrameLayout femaleFrame;
    TextView emailText;
    TextView addCardLabel;
    TextView addCardTipOne;
    TextView addCardTipTwo;
    TextView bankNameText;
    TextView ownerNameText;
    TextView expirationText;
    TextView expirationTitleText;
    LetterSpacingTextView cardNumberText;
    CirclePointer cardPointer;
    ImageView cardLogo;
    FrameLayout creditCardFrame;
    LinearLayout emptyCardLayout;
    LinearLayout filledCardLayout;
    /**
     * Cards from the arguments plus a trailing placeholder with id -10 and masked pan
     * "AddCardButton". So a size of 1 means there are no real cards, and the last index is never a
     * deletable card. CardPagerAdapter keeps this same list object, so removals show up in both.
     */
    private ArrayList<CreditCard> creditCards;
    /**
     * Only year, month and day are written, so the time-of-day fields of birthCalendar stay as
     * they were. Picking the originally loaded day again therefore compares equal to the snapshot
     * instant.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            birthCalendar.set(Calendar.YEAR, year);
            birthCalendar.set(Calendar.MONTH, month);
            birthCalendar.set(Calendar.DAY_OF_MONTH, day);
            // Marks the date as chosen, so validateAndSave accepts the form and saveDraft and
            // saveProfile include the date.
            birthDateSet = true;
            birthDateText.setVisibility(View.VISIBLE);
            birthDateEmptyText.setVisibility(View.INVISIBLE);
            updateBirthDateLabel();
            setSaveButtonVisible(hasUnsavedChanges());
        }
    };
    private Gender gender = Gender.None;
    FrameLayout topMarginsFrame;
    LinearLayout topPartLayout;
    /**
     * Set from the "wentFromCabinet" argument. It hides the card block, turns off the step pointer
     * highlighting and decides where finishEditing navigates.
     */
    private boolean fromCabinet = false;
    private boolean birthDateChosen = false;
    private boolean birthDateSet = false;
    /**
     * Id of the card flagged as default in the arguments. leaveWithCheck skips the server call
     * when the slider's current card already has this id. If several cards are flagged, the last
     * one in the list wins.
     */
    private Long activeCardId = null;
    /**
     * Guards animateCardSlider so a new slide animation does not start while one is running. Both
     * animation listeners clear it when their animation ends.
     */
    private boolean animating = false;
    Animation.AnimationListener cardCollapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The collapse end only releases the guard, because the frame was already made visible
            // before the collapse started.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    Animation.AnimationListener cardExpandListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Releases the guard, then hides the enlarged frame on the next UI pass so the pager
            // underneath is seen and takes the touches. clearAnimation drops the kept final scale
            // before the frame is hidden.
            animating = false;
            creditCardFrame.post(new Runnable() {
                @Override
                public void run() {
                    creditCardFrame.clearAnimation();
                    creditCardFrame.setVisibility(View.INVISIBLE);
                    creditCardFrame.postInvalidate();
                    // Delete is offered only for a real card, never for the trailing placeholder
                    // page.
                    if (viewPager.getCurrentItem() < creditCards.size() - 1)
                        deleteCardButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * True once a card was tapped and the slider closed on it. Read by leaveWithCheck: only then
     * (and when real cards exist) is the selected slider card made active on leave.
     */
    private boolean cardPicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_drivercard_about_me_edit, container, false);

        // unpack args
        Bundle args = getArguments();
        if (args != null) {
            // Missing key means the screen was not opened from the cabinet.
            fromCabinet = args.getBoolean("wentFromCabinet", false);

            // подготовка контрола - карточка
            creditCards = args.getParcelableArrayList("creditCards");
            // A missing list becomes an empty one so the placeholder can still be appended to it.
            if (creditCards == null) {
                creditCards = new ArrayList<>();
            }
            // The placeholder goes last. showCard tests its -10 id, and hasUnsavedChanges tests
            // its masked pan.
            creditCards.add(new CreditCard(-10L, "AddCardButton", null, false));
            // Remembers the default card so leaveWithCheck can tell whether the user picked a
            // different one.
            for (CreditCard card : creditCards) {
                if (card.isDefault())
                    activeCardId = card.getPersonCardId();
            }
        }

        // find controls
        rootLayout = (LinearLayout) root.findViewById(R.id.root);

        scrollView = (ScrollView) root.findViewById(R.id.scrollView);

        actionBarTitle = (TextView) root.findViewById(R.id.actionBarTitle);

        contentFrame = (FrameLayout) root.findViewById(R.id.actionBarFrame);

        saveButtonFrame = (FrameLayout) root.findViewById(R.id.actionbarSaveButton);

        avatarImage = (ImageView) root.findViewById(R.id.ivAvatar);

        familyHintLayout = (AnimatedHintLayout) root.findViewById(R.id.frameFamily);

        nameHintLayout = (AnimatedHintLayout) root.findViewById(R.id.frameName);

        fatherNameHintLayout = (AnimatedHintLayout) root.findViewById(R.id.frameFatherName);

        familyEdit = (PreImeEditText) root.findViewById(R.id.etFamily);

        nameEdit = (PreImeEditText) root.findViewById(R.id.etName);

        fatherNameEdit = (PreImeEditText) root.findViewById(R.id.etFatherName);

        birthDateEmptyText = (TextView) root.findViewById(R.id.tvBirthDateEmpty);

        birthPlaceEmptyText = (TextView) root.findViewById(R.id.tvBirthPlaceEmpty);

        birthDateText = (TextView) root.findViewById(R.id.tvBirthDate);

        birthPlaceText = (TextView) root.findViewById(R.id.tvBirthPlace);

        birthDateFrame = (FrameLayout) root.findViewById(R.id.frameBirthDate);

        birthPlaceFrame = (FrameLayout) root.findViewById(R.id.frameBirthPlace);

        deleteCardButton = (FrameLayout) root.findViewById(R.id.flDeleteButton);

        cardFrame = (FrameLayout) root.findViewById(R.id.frameCard);

        maleTick = (ImageView) root.findViewById(R.id.ivMaleTick);

        femaleTick = (ImageView) root.findViewById(R.id.ivFemaleTick);

        maleText = (TextView) root.findViewById(R.id.tvMale);

        femaleText = (TextView) root.findViewById(R.id.tvFemale);

        maleFrame = (FrameLayout) root.findViewById(R.id.frameMale);

        femaleFrame = (FrameLayout) root.findViewById(R.id.frameFemale);

        emailText = (TextView) root.findViewById(R.id.tvEMail);

        phoneText = (TextView) root.findViewById(R.id.tvPhone);

        emailTick = (ImageView) root.findViewById(R.id.ivEmailTick);

        emailButtons = (LinearLayout) root.findViewById(R.id.llEmailButtons);

        emailFrame = (FrameLayout) root.findViewById(R.id.flEmailFrame);

        addEmailButton = (LinearLayout) root.findViewById(R.id.llAddEmail);

        deleteEmailButton = (LinearLayout) root.findViewById(R.id.llDeleteEmail);

        addEmailLabel = (TextView) root.findViewById(R.id.tvAddEmail);

        deleteEmailLabel = (TextView) root.findViewById(R.id.tvDeleteEmail);

        languagesGrid = (GridView) root.findViewById(R.id.gvLanguages);

        socialGrid = (GridView) root.findViewById(R.id.gvSocialNetworks);

        addCardLabel = (TextView) root.findViewById(R.id.tvAddCard);

        addCardTipOne = (TextView) root.findViewById(R.id.tvAddCardTip1);

        addCardTipTwo = (TextView) root.findViewById(R.id.tvAddCardTip2);

        bankNameText = (TextView) root.findViewById(R.id.tvBankName);

        ownerNameText = (TextView) root.findViewById(R.id.tvOwnerName);

        expirationText = (TextView) root.findViewById(R.id.tvExpirationTime);

        expirationTitleText = (TextView) root.findViewById(R.id.tvExpirationTimeTitle);

        cardNumberText = (LetterSpacingTextView) root.findViewById(R.id.lstvCardNumber);

        cardLogo = (ImageView) root.findViewById(R.id.ivCardLogo);

        cardPointer = (CirclePointer) root.findViewById(R.id.circlePointerCard);

        creditCardFrame = (FrameLayout) root.findViewById(R.id.flCreditCard);

        emptyCardLayout = (LinearLayout) root.findViewById(R.id.llCreditCard_empty);

        filledCardLayout = (LinearLayout) root.findViewById(R.id.llCreditCard_filled);

        topMarginsFrame = (FrameLayout) root.findViewById(R.id.topMarginsFrame);

        topPartLayout = (LinearLayout) root.findViewById(R.id.topPartLayout);

        viewPager = (EnchantedViewPager) root.findViewById(R.id.viewPager);

        phonePointer = (CirclePointer) root.findViewById(R.id.circlePointerPhoneNumber);

        mailPointer = (CirclePointer) root.findViewById(R.id.circlePointerPhoneMail);

        confirmMailPointer = (CirclePointer) root.findViewById(R.id.circlePointerConfirmMail);


        // Scroll bar hidden; scrolling still works.
        scrollView.setVerticalScrollBarEnabled(false);

        // fonts
        Typeface tfRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        // The regular and light faces are applied to the form views below. The card pager adapter
        // also receives both.
        Typeface tfLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        // form
        actionBarTitle.setTypeface(tfLight);
        familyEdit.setTypeface(tfLight);
        nameEdit.setTypeface(tfLight);
        fatherNameEdit.setTypeface(tfLight);
        birthDateEmptyText.setTypeface(tfLight);
        birthPlaceEmptyText.setTypeface(tfLight);
        birthDateText.setTypeface(tfLight);
        birthPlaceText.setTypeface(tfLight);
        maleText.setTypeface(tfLight);
        femaleText.setTypeface(tfLight);
        emailText.setTypeface(tfLight);
        phoneText.setTypeface(tfLight);
        addEmailLabel.setTypeface(tfRegular);
        deleteEmailLabel.setTypeface(tfRegular);
        addCardLabel.setTypeface(tfRegular);
        addCardTipOne.setTypeface(tfRegular);
        addCardTipTwo.setTypeface(tfRegular);
        bankNameText.setTypeface(tfLight);
        ownerNameText.setTypeface(tfRegular);
        expirationText.setTypeface(tfRegular);
        expirationTitleText.setTypeface(tfRegular);
        cardNumberText.setTypeface(tfRegular);

        // Pointers need the activity. The card pointer is highlighted while the API client still
        // reports the card hint as shown, and the first tap on the card frame hides that hint and
        // dims the pointer.
        cardPointer.setActivity(getEstActivity());
        if (ESTApp.instance.apiClient.isAboutMeEditCardShown()) {
            cardPointer.highlight();
        }
        phonePointer.setActivity(getEstActivity());
        mailPointer.setActivity(getEstActivity());
        confirmMailPointer.setActivity(getEstActivity());

        // click listeners

        maleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected gender clears it back to None, and tapping the other one
                // switches to it. The save button is then recomputed.
                if (gender != Gender.Male)
                    setGender(Gender.Male);
                else
                    setGender(Gender.None);
                setSaveButtonVisible(hasUnsavedChanges());
            }
        });

        femaleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gender != Gender.Female)
                    setGender(Gender.Female);
                else
                    setGender(Gender.None);
                setSaveButtonVisible(hasUnsavedChanges());
            }
        });

        familyHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either the hint frame or the field itself focuses the field and opens
                // the keyboard.
                focusAndShowKeyboard(familyEdit);
            }
        });
        familyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(familyEdit);
            }
        });
        // Only gaining focus triggers registerView. Losing focus is handled by hideKeyboard when
        // the keyboard is dismissed.
        familyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    registerView(familyEdit);
            }
        });
        // nameEdit onfocus animate
        nameHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(nameEdit);
            }
        });
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(nameEdit);
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    registerView(nameEdit);
            }
        });

        // fatherNameEdit onfocus animate
        fatherNameHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(fatherNameEdit);
            }
        });
        fatherNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(fatherNameEdit);
            }
        });
        fatherNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    registerView(fatherNameEdit);
            }
        });

        // Search, Done or a key-down Enter closes the keyboard and consumes the event. Every other
        // action returns false and falls through to default handling.
        fatherNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                }
                return false; // pass on to other listeners.
            }
        });
        // Registers a keyboard listener with the UI controller on each view creation. When the
        // keyboard reports itself fully hidden, the fragment runs hideKeyboard as well.
        ESTApp.instance.uiController.addCallback(new GuiCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShowStep(int softKeyboardHeight) {
            }

            @Override
            public void onHidden() {
                hideKeyboard();
            }

            @Override
            public void onHideStep(int softKeyboardHeight) {
            }
        });
        birthDateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the date dialog opens so the two do not overlap.
                hideKeyboard();
                showBirthDatePicker(v);

            }
        });

        birthPlaceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        emailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the email row recomputes the step pointers through updateSaveState.
                // Opening it dims all three pointers so they do not point past the buttons.
                if (emailExpanded) {
                    emailExpanded = false;
                    emailButtons.setVisibility(View.INVISIBLE);
                    updateSaveState();
                } else {
                    emailExpanded = true;
                    emailButtons.setVisibility(View.VISIBLE);
                    resetPointers();
                }
            }
        });

        saveButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Without unsaved changes the tap does nothing. Otherwise validation may still
                // stop the save with a toast.
                if (hasUnsavedChanges()) {
                    validateAndSave();
                }
            }
        });

        // Hand-made tap detection on the collapsed card frame. Because the listener returns true
        // for every event, the frame gets no ordinary clicks; a tap is an up event close enough to
        // its down event.
        creditCardFrame.setOnTouchListener(new View.OnTouchListener() {
            private Rect bounds;
            private float downX;
            private float downY;
            private int tapSlop = 200;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are in parent coordinates. MOVE and CANCEL therefore add the
                        // view's left and top to the event's view-relative x and y before testing
                        // containment.
                        bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        creditCardFrame.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the frame while dragging drops the pressed look, but the up
                        // event is still judged only by distance.
                        if (!bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            creditCardFrame.setPressed(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = motionEvent.getX();
                        float upY = motionEvent.getY();
                        creditCardFrame.setPressed(false);

                        // A tap hides the card hint for the session, refreshes the navigation
                        // state and stops the pointer highlight before acting on the cards.
                        if (isWithinTapSlop(downX, upX, downY, upY)) {

                            // reset session
                            ESTApp.instance.apiClient.hideAboutMeEditCard();

                            // reset navigation
                            if (ESTApp.instance != null && ESTApp.instance.navigator != null)
                                ESTApp.instance.navigator.updateNavigationState();

                            // stop highlight
                            cardPointer.dim();

                            // With only the placeholder present, a binding URL is requested, the
                            // draft is saved and the URL opens in a web view. With real cards, the
                            // slider opens so the user can choose one.
                            if (creditCards.size() == 1) {
                                // no cards yet
                                ESTApp.instance.authClient.bindCard(false, new StringCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        saveDraft();
                                        getEstActivity().showWebView(url, 1, TransitionType.Next);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        showMessage("Ошибка добавления карты" + error.getStatusDescription());

                                    }
                                });
                            } else {
                                // open cards slider
                                animateCardSlider(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (!bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            creditCardFrame.setPressed(false);
                        }
                        break;
                }
                return true;
            }

            // A tap means neither axis moved more than tapSlop pixels. Down at (10, 10) and up at
            // (150, 250) gives deltas of 140 and 240; 240 is over 200, so it is not a tap.
            private boolean isWithinTapSlop(float downX, float upX, float downY, float upY) {
                float deltaX = Math.abs(downX - upX);
                float deltaY = Math.abs(downY - upY);
                if (deltaX > tapSlop || deltaY > tapSlop)
                    return false;
                return true;
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping empty space in the root closes the keyboard.
                hideKeyboard();

            }
        });

        // Must run after creditCards and viewPager are set, because snapshotForm reads the pager's
        // current card. The pager has no adapter yet, so the snapshot records the card at index 0.
        loadProfile();

        // lists
        LanguageAdapter2 adapter = new LanguageAdapter2(getEstActivity(), defaultItems, tfLight);
        languagesGrid.setAdapter(adapter);
        // Tapping any language just returns to the previous screen through showReturn.
        languagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                getEstActivity().showReturn(TransitionType.Standard);
            }
        });
        // Fixed list of social networks, all of them unselected at the start.
        List<SocialNetwork> socials = new ArrayList<>();
        socials.add(new SocialNetwork("EST", R.drawable.sn_drivercard_est, R.drawable.sn_drivercard_est_active, false));
        socials.add(new SocialNetwork("Google", R.drawable.sn_drivercard_google, R.drawable.sn_drivercard_google_active, false));
        socials.add(new SocialNetwork("Facebook", R.drawable.sn_drivercard_facebook, R.drawable.sn_drivercard_facebook_active, false));
        socials.add(new SocialNetwork("VK", R.drawable.sn_drivercard_vk, R.drawable.sn_drivercard_vk_active, false));
        socials.add(new SocialNetwork("OK", R.drawable.sn_drivercard_ok, R.drawable.sn_drivercard_ok_active, false));
        socials.add(new SocialNetwork("MySpace", R.drawable.sn_drivercard_myspace, R.drawable.sn_drivercard_myspace_active, false));
        socials.add(new SocialNetwork("Twitter", R.drawable.sn_drivercard_twitter, R.drawable.sn_drivercard_twitter_active, false));
        socials.add(new SocialNetwork("Mir", R.drawable.sn_drivercard_mir, R.drawable.sn_drivercard_mir_active, false));
        socials.add(new SocialNetwork("Yandex", R.drawable.sn_drivercard_yandex, R.drawable.sn_drivercard_yandex_active, false));
        socials.add(new SocialNetwork("Tumblr", R.drawable.sn_drivercard_tumblr, R.drawable.sn_drivercard_tumblr_active, false));
        socials.add(new SocialNetwork("LiveJournal", R.drawable.sn_drivercard_livejournal, R.drawable.sn_drivercard_livejournal_active, false));

        final SocialNetworkAdapter socialAdapter = new SocialNetworkAdapter(getEstActivity(), socials);
        socialGrid.setAdapter(socialAdapter);
        socialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SocialNetwork socialNetwork = (SocialNetwork) socialAdapter.getItem(position);
                // Ordinary cells toggle their selection, while the adapter's add cell raises its
                // display limit instead. In both cases the grid is redrawn.
                if (!socialAdapter.isAddButtonPosition(position)) {
                    socialNetwork.setSelected(!socialNetwork.isSelected());
                } else {
                    socialAdapter.increaseLimit();
                }

                socialAdapter.notifyDataSetChanged();
            }
        });

        // setup card pager
        cardAdapter = new CardPagerAdapter(getEstActivity(), creditCards, tfLight, tfRegular);
        viewPager.setAdapter(cardAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Recomputed while scrolling so the save button follows whichever card is current.
                setSaveButtonVisible(hasUnsavedChanges());

            }

            @Override
            public void onPageSelected(int position) {
                setSaveButtonVisible(hasUnsavedChanges());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Delete is hidden while dragging or settling. When the pager goes idle it comes
                // back only on a real card, so on the placeholder it stays hidden.
                if (state != ViewPager.SCROLL_STATE_IDLE)
                    deleteCardButton.setVisibility(View.INVISIBLE);
                else if (viewPager.getCurrentItem() < creditCards.size() - 1)
                    deleteCardButton.setVisibility(View.VISIBLE);
            }
        });

        emailTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is saved first because the call's onStart opens the letter-sent screen
                // in place of this one.
                saveDraft();
                ESTApp.instance.authClient.sendConfirmationMail(ESTApp.instance.authClient.getEmail(), new RefreshCallback() {
                    @Override
                    public void onStart() {
                        // open code entry screen
                        getEstActivity().showLetterSent(null, null, TransitionType.Next, 8);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiErrorWithText("Не удалось отправить письмо", error);
                    }
                });
            }
        });

        deleteCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the placeholder check, so confirmation is only asked for a real card.
                if (viewPager.getCurrentItem() < creditCards.size() - 1) {
                    CreditCard card = creditCards.get(viewPager.getCurrentItem());
                    // ask user to confirm card delete
                    confirmDeleteCard(card);
                }
            }
        });

        addEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDraft();
                // Flow type 2 when opened from the cabinet, 1 otherwise. The draft is saved first
                // so the form can be refilled after the email screen.
                int flowType = fromCabinet ? 2 : 1;
                getEstActivity().showAddEmail(flowType, TransitionType.Next);

            }
        });
        deleteEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = ESTApp.instance.authClient.getEmail();
                // Unbinding runs only when an email is known. When the call starts, the row closes
                // and both the email views and the pointers are refreshed.
                if (email != null) {
                    ESTApp.instance.authClient.deleteEmail(email, new StopCallback() {
                        @Override
                        public void onStart() {
                            emailButtons.setVisibility(View.INVISIBLE);
                            emailExpanded = false;
                            updateEmailState();
                            updateSaveState();
                        }

                        @Override
                        public void onError(APIError error) {

                            showApiErrorWithText("Не удалось отвязать почту", error);
                        }
                    });
                }
            }
        });

        // The collapsed frame shows the first card, or the empty add-card layout when only the
        // placeholder exists.
        showCard(creditCards.get(0));

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The draft is saved before the image chooser so loadProfile can refill the form
                // from it when the fragment is rebuilt with isReturning set.
                saveDraft();
                getEstActivity().showImageChooser(fromCabinet, isReturning(), TransitionType.NoAnimation);
            }
        });

        loadAvatar();

        // Initial save button state. It stays hidden unless a restored draft differs from the
        // snapshot.
        setSaveButtonVisible(hasUnsavedChanges());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The step pointers are recomputed each time the fragment resumes, since auth status and
        // email may have changed on other screens.
        updateSaveState();
    }

    @Override
    public void onStop() {
        super.onStop();
        cardPointer.stop();
        phonePointer.stop();
        mailPointer.stop();
        confirmMailPointer.stop();
    }

    /**
     * Back-with-changes dialog with three choices. Yes tries to save. No drops the draft and
     * leaves with dismiss set, so no card change is committed. The neutral button only closes the
     * dialog.
     */
    private void showDiscardDialog() {
        new AlertDialog.Builder(getEstActivity())
                .setMessage("Сохранить изменения?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If saved successfully clear draft
                        boolean saved = validateAndSave();
                        if (saved) {
                            clearDraft();

                        }
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearDraft();
                        leaveWithCheck(true);
                    }
                })
                .setNeutralButton("Остаться", null)
                .create().show();
    }

    /**
     * Highlights the pointer of the first step still open, from the auth status: 4 or below lights
     * the phone pointer, 5 the mail pointer, 6 the confirm pointer, and 7 dims all three. Higher
     * statuses leave the pointers as they are. Nothing changes when opened from the cabinet or
     * while a required field is empty.
     */
    private void updateSaveState() {
        // Filled means a non-empty name and surname (not trimmed here), a gender and a chosen
        // birth date, which are the same checks validateAndSave makes.
        boolean formFilled = !nameEdit.getText().toString().equals("") &&
                !familyEdit.getText().toString().equals("") &&
                gender != Gender.None &&
                birthDateSet;
        int stage = ESTApp.instance.getAuthClient().getAuthStatus();
        if (getView() != null && !fromCabinet && formFilled) {
            // highlight first required step
            if (stage <= 4) {
                phonePointer.highlight();
                mailPointer.dim();
                confirmMailPointer.dim();
            } else if (stage == 5) {
                phonePointer.dim();
                mailPointer.highlight();
                confirmMailPointer.dim();
            } else if (stage == 6) {
                phonePointer.dim();
                mailPointer.dim();
                confirmMailPointer.highlight();
            } else if (stage == 7) {
                resetPointers();
            }
        }
    }

    private void resetPointers() {
        phonePointer.dim();
        mailPointer.dim();
        confirmMailPointer.dim();
    }

    /**
     * With no avatar id the empty-avatar background is set. The user image is requested only from
     * auth status 3 upward; below that the background alone is shown.
     */
    private void loadAvatar() {
        if (ESTApp.instance.getAuthClient().getPersonInfo().getAvatarId() == null)
            avatarImage.setBackgroundResource(R.drawable.about_me_avatar_empty);
        if (ESTApp.instance.getAuthClient().getAuthStatus() >= 3) {
            ESTApp.instance.getNotifier().loadUserImage(avatarImage, null, new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("fsdfdsf");
                }

                @Override
                public void onFailure() {
                    System.out.println("fsdfdsf");
                }
            });
        }
    }

    /**
     * Asks for confirmation, then deletes the card on the server and updates the slider and
     * collapsed frame from the callback.
     */
    private void confirmDeleteCard(final CreditCard card) {

        hideKeyboard();

        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //Yes button clicked
                    case DialogInterface.BUTTON_POSITIVE:
                        // Progress stays visible until either callback hides it.
                        showProgress();
                        ESTApp.instance.authClient.deleteCard(card.getPersonCardId(), new DeleteCardCallback() {
                            @Override
                            public void onStart() {
                                hideProgress();
                                // delete card visually from slider
                                System.out.println("fsdfsdf");
                                // The adapter holds this same list object, so removeCard's own
                                // remove finds nothing left to remove. Setting the adapter again
                                // rebuilds every page from the shortened list.
                                creditCards.remove(card);
                                cardAdapter.removeCard(card);
                                viewPager.setAdapter(cardAdapter);
                                // show first card afterwards
                                CreditCard firstCard = creditCards.get(0);
                                showCard(firstCard);
                                // With only the placeholder left, the slider folds back into the
                                // single collapsed frame.
                                if (creditCards.size() == 1) {
                                    // animated collapse card container
                                    animateCardSlider(false);
                                }
                            }

                            @Override
                            public void onError(APIError error) {
                                hideProgress();
                                showApiErrorWithText("Не удалось удалить карту", error);
                            }
                        });
                        break;

                    //No button clicked
                    case DialogInterface.BUTTON_NEGATIVE:
                        System.out.println("fsdfsdf");
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Вы точно хотите удалить карту из своего аккаунта?").setPositiveButton("Да", alertListener)
                .setNegativeButton("Нет", alertListener).show();
    }

    /**
     * A null card is ignored. The placeholder switches to the empty add-card layout, and a real
     * card gets its formatted number and expiry.
     */
    private void showCard(CreditCard currentCard) {
        if (currentCard != null) {
            // check if it is AddCardButton then change layout to AddCard.
            if (currentCard.getPersonCardId() != -10) {
                emptyCardLayout.setVisibility(View.INVISIBLE);
                filledCardLayout.setVisibility(View.VISIBLE);
                String cardNumber = currentCard.getMaskedPan();
                String formattedNumber;
                // Numbers under 16 characters are shown as they are. From 16 on, the first 16
                // split into four groups of four, so "1234********5678" becomes "1234 **** ****
                // 5678", and anything past 16 is added as one more group after a space.
                if (cardNumber.length() < 16) {
                    formattedNumber = cardNumber;
                } else {
                    // special formatting
                    String chunk1 = cardNumber.substring(0, 4);
                    String chunk2 = cardNumber.substring(4, 8);
                    String chunk3 = cardNumber.substring(8, 12);
                    String chunk4 = cardNumber.substring(12, 16);
                    formattedNumber = chunk1 + ' ' + chunk2 + ' ' + chunk3 + ' ' + chunk4;
                }
                if (cardNumber.length() > 16) {
                    String chunkRest = cardNumber.substring(16, cardNumber.length());
                    formattedNumber = formattedNumber + ' ' + chunkRest;
                }
                String expiry = formatExpiry(currentCard.getExpiryDate());
                // Wider spacing than the slider pages, which use 8.
                cardNumberText.setLetterSpacing(9);
                cardNumberText.setText(formattedNumber);
                expirationText.setText(expiry);
            } else {
                emptyCardLayout.setVisibility(View.VISIBLE);
                filledCardLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd string into month without leading zero, a slash and the last two year
     * digits. Month 03 of a year ending in 27 gives "3/27". Null or unparseable input gives an
     * empty string.
     */
    private String formatExpiry(String expiryDate) {
        String resAsText = "";
        if (expiryDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = null;
            try {
                dt = sdf.parse(expiryDate);
                // Date.getYear counts from 1900, hence the addition before the two-digit cut.
                String year = "" + (dt.getYear() + 1900);
                if (year.length() == 4)
                    year = year.substring(2, 4);
                resAsText = (dt.getMonth() + 1) + "/" + year;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return resAsText;
    }

    private void animateCardSlider(boolean expand) {
        // Set before the guard, so even a request skipped during a running animation updates it.
        // Collapsing means a card was picked, and expanding clears the pick.
        cardPicked = !expand;
        if (!animating) {
            animating = true;

            int initialHeight = creditCardFrame.getMeasuredHeight();
            int targetHeight = viewPager.getLayoutParams().height;
            // Scale factor between the frame and the pager. A frame measured at 300 px and a pager
            // height of 450 px give 1.5, so expand grows the frame 1.5 times around its centre
            // while the pager fades in.
            float ratio = (float) targetHeight / initialHeight;

            if (expand) {
                // expand the card into the slider
                AnimationSet scaleAnimSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, ratio, 1.0f, ratio,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500);
                scaleAnimSet.addAnimation(scaleAnim);
                // Fill-after keeps the final scale until the expand listener clears it and hides
                // the frame.
                scaleAnimSet.setFillAfter(true);
                scaleAnimSet.setAnimationListener(cardExpandListener);
                creditCardFrame.startAnimation(scaleAnimSet);
                // make cards view appear
                AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(500);
                alphaAnim.setFillAfter(true);
                viewPager.startAnimation(alphaAnim);
            } else {
                // collapse
                deleteCardButton.setVisibility(View.INVISIBLE);
                ScaleAnimation scaleAnim = new ScaleAnimation(ratio, 1.0f, ratio, 1.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500);
                scaleAnim.setFillAfter(true);
                scaleAnim.setAnimationListener(cardCollapseListener);
                // The frame is made visible again before it shrinks from the pager's size back to
                // its own, so it does not pop in at full size.
                creditCardFrame.setVisibility(View.VISIBLE);
                creditCardFrame.startAnimation(scaleAnim);

                // make cards view disappear
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(500);
                alphaAnim.setFillAfter(true);
                viewPager.startAnimation(alphaAnim);
            }
        }
    }

    public void showBirthDatePicker(View view) {
        // The dialog opens on the current birthCalendar date, which is today when no birth date
        // was loaded or chosen.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getEstActivity(), dateSetListener,
                birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                birthCalendar.get(Calendar.DAY_OF_MONTH));
        // do not open keyboard!
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Keeps the soft keyboard hidden for the activity window while the picker is up.
                Activity activity = getEstActivity();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        View dv = datePickerDialog.getDatePicker();
        ArrayList<View> touch = dv.getTouchables();
        View v = (View) touch.get(0);
        v.performClick();    // click the first touchable element of the picker
        datePickerDialog.show();
    }

    private void updateBirthDateLabel() {
        // Uses DateUtils, so the date and year are laid out in the device locale's format.
        String dateString = DateUtils.formatDateTime(getContext(), birthCalendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        birthDateText.setText(dateString);
    }

    private boolean isReturning() {
        // False when there are no arguments or the "isReturning" key is missing.
        boolean res = false;
        Bundle args = getArguments();
        if (args != null) {
            res = args.getBoolean("isReturning");
        }
        return res;
    }

    /**
     * The draft lives in a private SharedPreferences file under these keys. saveDraft writes it,
     * loadProfile reads it and clearDraft removes it.
     */
    private static final String aboutMeSavedData = "aboutMeSavedData";
    private static final String aboutMe_saved_name = "aboutMe_saved_name";
    private static final String aboutMe_saved_family = "aboutMe_saved_family";
    private static final String aboutMe_saved_fathername = "aboutMe_saved_fathername";
    private static final String aboutMe_saved_gender = "aboutMe_saved_gender";
    private static final String aboutMe_saved_birthdate = "aboutMe_saved_birthdate";

    /**
     * Writes the form to the draft. Text is stored untrimmed, the date as yyyy-MM-dd only when it
     * was chosen (otherwise any older stored date is left as it is), and gender as M, F or an
     * empty string. apply writes in the background.
     */
    protected void saveDraft() {
        SharedPreferences.Editor editor = getEstActivity().getSharedPreferences(aboutMeSavedData, Context.MODE_PRIVATE).edit();
        editor.putString(aboutMe_saved_name, nameEdit.getText().toString());
        editor.putString(aboutMe_saved_family, familyEdit.getText().toString());
        editor.putString(aboutMe_saved_fathername, fatherNameEdit.getText().toString());
        Date birthDate = birthCalendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(birthDate);
        if (birthDateSet)
            editor.putString(aboutMe_saved_birthdate, dateStr);
        String genderType = "";
        switch (gender) {
            case Male:
                genderType = "M";
                break;
            case Female:
                genderType = "F";
                break;
        }
        editor.putString(aboutMe_saved_gender, genderType);
        editor.apply();
    }

    protected void clearDraft() {
        // Removes every draft key. finishEditing and the back paths call it so a later return does
        // not restore stale values.
        SharedPreferences.Editor editor = getEstActivity().getSharedPreferences(aboutMeSavedData, Context.MODE_PRIVATE).edit();
        editor.remove(aboutMe_saved_name);
        editor.remove(aboutMe_saved_family);
        editor.remove(aboutMe_saved_fathername);
        editor.remove(aboutMe_saved_birthdate);
        editor.remove(aboutMe_saved_gender);
        editor.apply();
    }

    /**
     * Checks name, surname, gender and date in that order, and the first missing one gets a toast.
     * Returns true once saveProfile has been called, not once the server has accepted the change.
     */
    private boolean validateAndSave() {
        boolean saved = false;
        // The emptiness test here is not trimmed, so a name of only spaces passes and is then sent
        // trimmed to empty.
        if (nameEdit.getText().toString().equals("")) {
            Toast.makeText(getContext(), "Введите имя", Toast.LENGTH_SHORT).show();
        } else if (familyEdit.getText().toString().equals("")) {
            Toast.makeText(getContext(), "Введите фамилию", Toast.LENGTH_SHORT).show();
        } else if (gender == Gender.None) {
            Toast.makeText(getContext(), "Укажите пол", Toast.LENGTH_SHORT).show();
        } else if (!birthDateSet) {
            Toast.makeText(getContext(), "Укажите дату рождения", Toast.LENGTH_SHORT).show();
        } else {
            saved = true;
            saveProfile();
        }
        return saved;
    }

    /**
     * Builds the update request from the trimmed fields. The card and avatar ids are copied from
     * the loaded profile so those fields match unless the server profile itself differs.
     */
    private void saveProfile() {
        // compose change request
        PaymentRequest cp = new PaymentRequest();
        cp.setFirstName(nameEdit.getText().toString().trim());
        cp.setMiddleName(fatherNameEdit.getText().toString().trim());
        cp.setLastName(familyEdit.getText().toString().trim());
        String genderType = "";
        switch (gender) {
            case Male:
                genderType = "M";
                break;
            case Female:
                genderType = "F";
                break;
        }
        cp.setGender(genderType);
        cp.setCardId(profileData.getCardId());
        cp.setAvatarId(profileData.getAvatarId());
        Date birthDate = birthCalendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(birthDate);
        // The birth date goes into the request only when one was chosen.
        if (birthDateSet)
            cp.setBirthDate(dateStr);
        // compare with one from profile and save only if at least one is changed
        PaymentRequest checkChanges = profileData;
        // An unchanged request makes no network call and goes straight to leaveWithCheck, which
        // can still commit a newly picked card. The comparison relies on PaymentRequest.equals.
        if (!checkChanges.equals(cp)) {
            // Both onStart and onFinish leave and refresh the drawer state. onFailure drops the
            // draft and returns to backTarget. onError shows the message and keeps the user on the
            // form.
            ESTApp.instance.authClient.updatePerson(cp, new NavigationCallback() {
                @Override
                public void onStart() {
                    leaveWithCheck(false);
                    onDataSaved();
                }

                @Override
                public void onFinish() {
                    leaveWithCheck(false);
                    onDataSaved();
                }

                @Override
                public void onFailure(APIError error) {
                    clearDraft();
                    getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
                }

                @Override
                public void onError(APIError error) {
                    showApiErrorWithText("Ошибка изменения данных", error);
                }
            });
        } else {
            leaveWithCheck(false);
        }
    }

    /**
     * Fills the form in a fixed order: profile values first, then snapshotForm, then draft values
     * when returning, then the views get their final values. Because the snapshot comes before the
     * draft, restored draft values show up as unsaved changes.
     */
    private void loadProfile() {
        profileData = ESTApp.instance.authClient.getPersonInfo();
        birthCalendar = Calendar.getInstance();
        String birthDateString = profileData.getBirthDate();
        if (birthDateString != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = null;
            try {
                dt = new Date();
                dt = sdf.parse(birthDateString);
                // clear() zeroes the time fields, so the stored instant is midnight of that date,
                // and snapshotForm records that same instant.
                birthCalendar.clear();
                birthCalendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate());
                birthDateSet = true;
                updateBirthDateLabel();
                birthDateText.setVisibility(View.VISIBLE);
                birthDateEmptyText.setVisibility(View.INVISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            birthDateSet = false;
            birthDateText.setVisibility(View.INVISIBLE);
            birthDateEmptyText.setVisibility(View.VISIBLE);
        }
        String genderType = profileData.getGender();
        // Unknown codes become None, while null or empty keeps the initial None.
        if (genderType != null && !genderType.equals("")) {
            switch (genderType) {
                case "M":
                    gender = Gender.Male;
                    break;
                case "F":
                    gender = Gender.Female;
                    break;
                default:
                    gender = Gender.None;
            }
        }

        updateEmailState();

        // Phone text by auth status: 3 shows the no-number message, 4 to 7 show the number fetched
        // with the true flag, and any other value leaves the text as laid out.
        int type = ESTApp.instance.authClient.getAuthStatus();
        switch (type) {
            case 3:
                phoneText.setText("Нет номера телефона");
                break;
            case 4:
                // masked
                phoneText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            case 5:
                phoneText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            case 6:
                phoneText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            case 7:
                phoneText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
        }
        String name = profileData.getFirstName();
        String family = profileData.getLastName();
        String fmName = profileData.getMiddleName();
        snapshotForm();
        // overwrite data from form instance state if available
        if (isReturning()) {
            SharedPreferences settings = getEstActivity().getSharedPreferences(aboutMeSavedData, Context.MODE_PRIVATE);
            familyEdit.setText(profileData.getLastName());
            // Each getString falls back to the profile value when the key is missing, so only
            // fields present in the draft override the profile.
            name = settings.getString(aboutMe_saved_name, name);
            family = settings.getString(aboutMe_saved_family, family);
            fmName = settings.getString(aboutMe_saved_fathername, fmName);
            String dateStr = settings.getString(aboutMe_saved_birthdate, null);
            // A stored draft date replaces the profile date and marks the date as chosen.
            if (dateStr != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dt = null;
                try {
                    dt = new Date();
                    dt = sdf.parse(dateStr);
                    birthCalendar.clear();
                    birthCalendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate());
                    birthDateSet = true;
                    updateBirthDateLabel();
                    birthDateText.setVisibility(View.VISIBLE);
                    birthDateEmptyText.setVisibility(View.INVISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String genderTypeCached = settings.getString(aboutMe_saved_gender, null);
            // An empty cached gender keeps whatever gender the profile gave.
            if (genderTypeCached != null && !genderTypeCached.equals("")) {
                switch (genderTypeCached) {
                    case "M":
                        gender = Gender.Male;
                        break;
                    case "F":
                        gender = Gender.Female;
                        break;
                    default:
                        gender = Gender.None;
                }
            }
        }
        // Repaints the gender ticks. The following setText calls fire the text watcher that
        // snapshotForm registered, which recomputes the save button.
        setGender(gender);
        familyEdit.setText(family);
        nameEdit.setText(name);
        fatherNameEdit.setText(fmName);
        // hide card block when opened from cabinet
        if (fromCabinet) {
            cardFrame.setVisibility(View.GONE);
        }
    }

    /**
     * With an email: the address is shown, the add button hidden and the delete button shown, and
     * the tick is visible unless the auth status is 7. Without one: a no-email text, the add
     * button, and an invisible tick that still keeps its space.
     */
    private void updateEmailState() {
        int type = ESTApp.instance.authClient.getAuthStatus();
        String email = ESTApp.instance.authClient.getEmail();
        boolean userHasMail = email != null;
        boolean plainOnly = type == 7;
        if (userHasMail) {
            emailText.setText(email);
            emailTick.setVisibility(View.VISIBLE);
            addEmailButton.setVisibility(View.GONE);
            deleteEmailButton.setVisibility(View.VISIBLE);
            if (plainOnly) {
                emailTick.setVisibility(View.GONE);
            } else {
                emailTick.setVisibility(View.VISIBLE);
            }
        } else {
            addEmailButton.setVisibility(View.VISIBLE);
            deleteEmailButton.setVisibility(View.GONE);
            emailText.setText("Нет эл. почты");
            emailTick.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the gender and recolours both options. None greys both with white ticks. The selected
     * option gets gray2 text and a green tick, and the other gets gray3 text and a gray tick.
     */
    private void setGender(Gender gender) {
        this.gender = gender;
        switch (gender) {
            case None:
                maleText.setTextColor(getResources().getColor(R.color.color_text_hint));
                femaleText.setTextColor(getResources().getColor(R.color.color_text_hint));
                maleTick.setImageResource(R.drawable.icon_tick_white);
                femaleTick.setImageResource(R.drawable.icon_tick_white);
                break;
            case Male:
                maleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray2));
                femaleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray3));
                maleTick.setImageResource(R.drawable.icon_tick_green);
                femaleTick.setImageResource(R.drawable.icon_tick_gray);
                break;
            case Female:
                maleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray3));
                femaleText.setTextColor(getResources().getColor(R.color.color_drivercard_gray2));
                maleTick.setImageResource(R.drawable.icon_tick_gray);
                femaleTick.setImageResource(R.drawable.icon_tick_green);
                break;
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new AboutMeFragment();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pager adapter over the shared card list. The last position is the placeholder, drawn as an
     * add-card page, and every other position is drawn as a card face with number and expiry.
     */
    public class CardPagerAdapter extends PagerAdapter {
        private List<CreditCard> cards;
        private Typeface tfRegular;
        private Typeface tfLight;
        Context context;

        public CardPagerAdapter(Context context, List<CreditCard> cards, Typeface tfLight, Typeface tfRegular) {
            this.context = context;
            this.cards = cards;
            this.tfLight = tfLight;
            this.tfRegular = tfRegular;
        }

        public void removeCard(CreditCard card) {
            cards.remove(card);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view;
            // The context is cast to Activity for its inflater, so the adapter must be built with
            // an activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.card_slider_item, container, false);

            TextView tvCreditCard = (TextView) view.findViewById(R.id.tvCreditCard);
            LetterSpacingTextView lstvCardNumber = (LetterSpacingTextView) view.findViewById(R.id.tvCardNumber);
            TextView tvCardHolderName = (TextView) view.findViewById(R.id.tvCardHolderName);
            TextView tvCardDate = (TextView) view.findViewById(R.id.tvCardDate);
            TextView tvAddCard = (TextView) view.findViewById(R.id.tvAddCard);

            LinearLayout llFilled = (LinearLayout) view.findViewById(R.id.llFilled);
            final LinearLayout llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
            // Placeholder test by position, since the placeholder is always last in the list.
            boolean lastCard = (position == cards.size() - 1);
            if (lastCard) {
                // make add card controls visible
                tvAddCard.setTypeface(tfLight);
                // The add-card layout is shown on the next UI pass after clearing any running
                // animation.
                llEmpty.post(new Runnable() {
                    @Override
                    public void run() {
                        llEmpty.clearAnimation();
                        llEmpty.setVisibility(View.VISIBLE);
                        llEmpty.postInvalidate();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the centred add page requests a binding URL and opens it in a
                        // web view. Tapping it while another page is centred only scrolls to it.
                        int clickedPosition = position;
                        if (clickedPosition == viewPager.getCurrentItem()) {
                            ESTApp.instance.authClient.bindCard(false, new StringCallback() {
                                @Override
                                public void onSuccess(String url) {
                                    getEstActivity().showWebView(url, 1, TransitionType.Next);
                                }

                                @Override
                                public void onError(APIError error) {
                                    showApiErrorWithText("Ошибка добавления карты", error);

                                }
                            });
                        } else {
                            // make it selected
                            viewPager.setCurrentItem(clickedPosition);
                        }

                    }
                });
            } else {
                // hide add card controls
                llEmpty.setVisibility(View.INVISIBLE);

                tvCreditCard.setTypeface(tfLight);
                lstvCardNumber.setTypeface(tfRegular);
                tvCardHolderName.setTypeface(tfRegular);
                tvCardDate.setTypeface(tfRegular);
                // make card rendering
                lstvCardNumber.setLetterSpacing(8);
                // Same grouping rule as showCard: 16 or more characters split into groups of four,
                // with the rest after a space.
                CreditCard cc = cards.get(position);
                String cardNumber = cc.getMaskedPan();
                String formattedNumber;
                if (cardNumber.length() < 16) {
                    formattedNumber = cardNumber;
                } else {
                    // special formatting
                    String chunk1 = cardNumber.substring(0, 4);
                    String chunk2 = cardNumber.substring(4, 8);
                    String chunk3 = cardNumber.substring(8, 12);
                    String chunk4 = cardNumber.substring(12, 16);
                    formattedNumber = chunk1 + ' ' + chunk2 + ' ' + chunk3 + ' ' + chunk4;
                }
                if (cardNumber.length() > 16) {
                    String chunkRest = cardNumber.substring(16, cardNumber.length());
                    formattedNumber = formattedNumber + ' ' + chunkRest;
                }
                String expiry = formatCardExpiry(cc.getExpiryDate());
                lstvCardNumber.setText(formattedNumber);
                tvCardDate.setText(expiry);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int clickedPosition = position;
                        // Tapping the centred card puts it in the collapsed frame and collapses
                        // the slider, which sets cardPicked so leaveWithCheck commits it. Tapping
                        // a side card only scrolls to it.
                        if (clickedPosition == viewPager.getCurrentItem()) {
                            // actually collapse cards
                            CreditCard activeCard = cards.get(clickedPosition);
                            showCard(activeCard);
                            animateCardSlider(false);
                        } else {
                            viewPager.setCurrentItem(clickedPosition);
                        }
                    }
                });
            }
            // Each page is tagged with a fixed prefix plus its position.
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);
            return view;
        }

        /**
         * Same conversion as formatExpiry: yyyy-MM-dd to month, slash and two year digits, or an
         * empty string on null or bad input.
         */
        private String formatCardExpiry(String expiryDate) {
            String resAsText = "";
            if (expiryDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dt = null;
                try {
                    dt = sdf.parse(expiryDate);
                    String year = "" + (dt.getYear() + 1900);
                    if (year.length() == 4)
                        year = year.substring(2, 4);
                    resAsText = (dt.getMonth() + 1) + "/" + year;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return resAsText;
        }

        @Override
        public int getCount() {
            // The count includes the placeholder page.
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    private void leaveWithCheck(boolean dismiss) {
        // The selected card is committed only when not dismissing, real cards exist and
        // cardPicked is true. Otherwise the screen leaves at once.
        if (dismiss || creditCards == null || creditCards.size() <= 1 || !cardPicked) {
            finishEditing();
        } else {
            // check card status
            CreditCard activeCreditCard = creditCards.get(viewPager.getCurrentItem());
            // A current card with no id, or with the id that is already the default, leaves
            // nothing to commit.
            if (activeCreditCard.getPersonCardId() == null || activeCreditCard.getPersonCardId().equals(activeCardId)) {
                finishEditing();
            } else {
                // make the selected card the active one, then reload cards
                showProgress();
                // Every outcome, success or error at either step, ends in finishEditing. The
                // reloaded card list is not read here.
                ESTApp.instance.authClient.setDefaultCard(activeCreditCard.getPersonCardId(), new DismissCallback() {
                    @Override
                    public void onStart() {
                        ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                            @Override
                            public void onLoaded(ArrayList<CreditCard> cards) {
                                hideProgress();
                                finishEditing();
                            }

                            @Override
                            public void onError(APIError error) {
                                hideProgress();
                                finishEditing();
                            }
                        });
                    }

                    @Override
                    public void onError(APIError error) {
                        hideProgress();
                        finishEditing();
                    }
                });

            }

        }
    }

    /**
     * Clears the draft, then navigates. From the cabinet it opens the organizations flow when no
     * organization is connected and the auth status is below 3, and otherwise goes back to
     * backTarget. Outside the cabinet it opens the driver cards at index 0.
     */
    private void finishEditing() {
        clearDraft();
        if (fromCabinet) {
            if (!hasLinkedAccount() && ESTApp.instance.authClient.getAuthStatus() < 3)
                getEstActivity().showOrganizationsFlow(TransitionType.Next);
            else
                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
        } else {
            getEstActivity().showDriverCards(0, TransitionType.Back);
        }

    }

    private boolean hasLinkedAccount() {
        // True only when the app instance and organization controller exist and the controller
        // reports a connection.
        return ESTApp.instance != null && ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected();
    }

    // Saved person data changes what the drawer shows, so its state is read again.
    private void onDataSaved() {
        // Reloads the drawer state after a save.
        ESTApp.instance.navigator.refreshState();
    }

    @Override
    public void navigateBack() {
        hideKeyboard();
        // With changes the dialog decides. Without them the draft is cleared and the screen leaves
        // with dismiss set, so no card pick is committed.
        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            clearDraft();
            leaveWithCheck(true);
        }
    }

    /**
     * Unchanged means three things hold. Each trimmed text field equals its snapshot value, or is
     * empty with a null snapshot value. Birth instant and gender equal the snapshot. The current
     * pager page is the placeholder or has the snapshot card's id. A null snapshot first name with
     * a field of spaces counts as unchanged.
     */
    private boolean hasUnsavedChanges() {
        return !(
                (nameEdit.getText().toString().trim().equals(savedSnapshot.firstName) || (nameEdit.getText().toString().trim().equals("") && savedSnapshot.firstName == null)) &&
                        (familyEdit.getText().toString().trim().equals(savedSnapshot.family) || (familyEdit.getText().toString().trim().equals("") && savedSnapshot.family == null)) &&
                        (fatherNameEdit.getText().toString().trim().equals(savedSnapshot.fatherName) || (fatherNameEdit.getText().toString().trim().equals("") && savedSnapshot.fatherName == null)) &&
                        birthCalendar.getTime().equals(savedSnapshot.birthDate) && gender.equals(savedSnapshot.snapshotGender) &&
                        (creditCards.get(viewPager.getCurrentItem()).getMaskedPan().equals("AddCardButton") || creditCards.get(viewPager.getCurrentItem()).getPersonCardId().equals(savedSnapshot.snapshotCardId))
        );
    }

    private void setSaveButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the action bar layout fixed when the button toggles.
        if (visible) {
            saveButtonFrame.setVisibility(View.VISIBLE);
        } else {
            saveButtonFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the values hasUnsavedChanges compares against and registers the text watcher, so
     * calling it again would add a second watcher.
     */
    private void snapshotForm() {
        // prepare save snapshot (for later comparison)
        savedSnapshot = new ProfileSnapshot();
        savedSnapshot.firstName = profileData.getFirstName();
        savedSnapshot.family = profileData.getLastName();
        savedSnapshot.fatherName = profileData.getMiddleName();
        savedSnapshot.snapshotGender = gender;
        savedSnapshot.birthDate = birthCalendar.getTime();
        // Read before the pager has an adapter, so this is the id of creditCards at index 0.
        savedSnapshot.snapshotCardId = creditCards.get(viewPager.getCurrentItem()).getPersonCardId();
        watchTextChanges();
    }

    private void watchTextChanges() {
        // One watcher is shared by the three text fields and recomputes the save button after
        // every edit.
        TextWatcher fieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSaveButtonVisible(hasUnsavedChanges());
            }
        };
        familyEdit.addTextChangedListener(fieldWatcher);
        fatherNameEdit.addTextChangedListener(fieldWatcher);
        nameEdit.addTextChangedListener(fieldWatcher);
    }

    @Override
    public void applyActionBarPadding() {
        // Top padding is the action bar height scaled by the orientation factor.
        contentFrame.setPadding(0, (int) (getActionBarHeight() * getOrientationFactor()), 0, 0);
    }

    /**
     * Plain holder for the values the form had after loading. The text fields start as null, which
     * hasUnsavedChanges treats as matching an empty field.
     */
    private class ProfileSnapshot {
        public Gender snapshotGender;
        public Date birthDate;
        public Long snapshotCardId;

        public ProfileSnapshot() {
            family = null;
            firstName = null;
            fatherName = null;
        }

        public String family;
        public String firstName;
        public String fatherName;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
