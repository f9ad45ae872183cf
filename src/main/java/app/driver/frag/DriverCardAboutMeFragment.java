/*
 * Builds the driver's "about me" screen from the shared ESTApp singleton. onCreateView inflates
 * the layout, binds the views and sets their typefaces, then fills in the name, email, phone,
 * avatar, callsign and the first stored credit card from the auth and API clients. A hand-written
 * touch listener on the card frame turns a short tap into one of two actions: opening the card
 * list when hasCard is set, or requesting a card-binding URL and showing it as a web page. Two
 * CirclePointer animations point the driver at a missing avatar or at the card, and both are
 * released in onStop. Work that depends on laid-out sizes, such as the name width check and the
 * shadow height, is deferred with View.post.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.StringCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.ImageLoader;
import est.gui.controls.CirclePointer;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.RoundImageButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriverCardAboutMeFragment extends BaseFragment {

    public static DriverCardAboutMeFragment newFragment() {
        return new DriverCardAboutMeFragment();
    }

    FrameLayout driverNameFrame;
    TextView driverNameText;
    TextView phoneNumberText;
    TextView emailText;
    TextView addCardText;
    TextView addCardTip1Text;
    TextView addCardTip2Text;
    TextView callsignText;
    TextView bankNameText;
    TextView ownerNameText;
    TextView expirationText;
    TextView expirationTitleText;
    LetterSpacingTextView cardNumberText;
    RoundImageButton avatarButton;
    ImageView ellipsizeShadow;
    ImageView cardLogo;
    ImageView avatarImage;
    ImageView vkIcon;
    ImageView facebookIcon;
    ImageView okIcon;
    ImageView googlePlusIcon;
    FrameLayout cardFrame;
    FrameLayout cardDisabler;
    LinearLayout mainPart;
    LinearLayout emptyCardLayout;
    LinearLayout filledCardLayout;
    FrameLayout screenDisabler;

    private CirclePointer avatarPointer;
    private CirclePointer cardPointer;

    private boolean isEnabled = false;
    /**
     * Set in onCreateView from whether the stored card list is non-empty, and read by the card tap
     * handler to choose between the card list and binding a new card.
     */
    private boolean hasCard = false;

    /**
     * Holds the list exactly as the auth client returned it; only the first element is ever
     * displayed.
     */
    private ArrayList<CreditCard> creditCards = null;


    @Override
    public BaseFragment newInstance() {
        return null;
    }



    @Override
    public boolean hasTopBar() {
        return true;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View rootView = inflater.inflate(R.layout.f_drivercard_about_me, container, false);

        avatarPointer = (CirclePointer)rootView.findViewById(R.id.circlePointerAvatar);
        cardPointer = (CirclePointer)rootView.findViewById(R.id.circlePointerCard);

        driverNameFrame = (FrameLayout) rootView.findViewById(R.id.driverNameFrame);

        driverNameText = (TextView) rootView.findViewById(R.id.tvDriverName);
        phoneNumberText = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
        emailText = (TextView) rootView.findViewById(R.id.tvEMail);
        addCardText = (TextView) rootView.findViewById(R.id.tvAddCard);
        addCardTip1Text = (TextView) rootView.findViewById(R.id.tvAddCardTip1);
        addCardTip2Text = (TextView) rootView.findViewById(R.id.tvAddCardTip2);

        cardFrame = (FrameLayout) rootView.findViewById(R.id.flCreditCard);
        emptyCardLayout = (LinearLayout) rootView.findViewById(R.id.llCreditCard_empty);
        filledCardLayout = (LinearLayout) rootView.findViewById(R.id.llCreditCard_filled);

        avatarButton = (RoundImageButton) rootView.findViewById(R.id.ribAvatar);
        cardLogo = (ImageView) rootView.findViewById(R.id.ivCardLogo);
        ellipsizeShadow = (ImageView) rootView.findViewById(R.id.ivEllipsizeShadow);

        avatarImage = (ImageView) rootView.findViewById(R.id.ivAvatar);

        callsignText = (TextView) rootView.findViewById(R.id.tvCallsign);
        bankNameText = (TextView) rootView.findViewById(R.id.tvBankName);
        ownerNameText = (TextView) rootView.findViewById(R.id.tvOwnerName);
        expirationText = (TextView) rootView.findViewById(R.id.tvExpirationTime);
        expirationTitleText = (TextView) rootView.findViewById(R.id.tvExpirationTimeTitle);
        cardNumberText = (LetterSpacingTextView) rootView.findViewById(R.id.lstvCardNumber);

        mainPart = (LinearLayout) rootView.findViewById(R.id.llMainPart);
        screenDisabler = (FrameLayout) rootView.findViewById(R.id.flScreenDisabler);
        cardDisabler = (FrameLayout) rootView.findViewById(R.id.flCardDisabler);


        vkIcon = (ImageView) rootView.findViewById(R.id.iconVK);
        facebookIcon = (ImageView) rootView.findViewById(R.id.iconFB);
        okIcon = (ImageView) rootView.findViewById(R.id.iconOK);
        googlePlusIcon = (ImageView) rootView.findViewById(R.id.iconGP);


        // The Regular face goes to most texts, while the Light face goes only to the callsign and
        // bank name.
        Typeface kruftFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface buttinskyFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        driverNameText.setTypeface(kruftFont);
        phoneNumberText.setTypeface(kruftFont);
        callsignText.setTypeface(buttinskyFont);
        emailText.setTypeface(kruftFont);
        addCardText.setTypeface(kruftFont);
        addCardTip1Text.setTypeface(kruftFont);
        addCardTip2Text.setTypeface(kruftFont);

        bankNameText.setTypeface(buttinskyFont);
        ownerNameText.setTypeface(kruftFont);
        expirationText.setTypeface(kruftFont);
        expirationTitleText.setTypeface(kruftFont);
        cardNumberText.setTypeface(kruftFont);

        // Posting defers the read until after layout, when driverNameFrame has a real height; read
        // directly here, the frame would report zero.
        driverNameText.post(new Runnable() {
            @Override
            public void run() {
                ellipsizeShadow.setMinimumHeight(driverNameFrame.getHeight());
            }
        });

        // The listener returns true for every event, so the frame gets no built-in click handling
        // and its pressed highlight is set and cleared by hand below.
        cardFrame.setOnTouchListener(new View.OnTouchListener() {

            // tapBounds is the view's rectangle in parent coordinates, captured on each DOWN;
            // touchSlop is the largest movement in pixels allowed along either axis for the
            // gesture to still count as a tap.
            private Rect tapBounds;
            private float downX;
            private float downY;
            private int touchSlop = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getLeft/getTop are parent-relative while event coordinates are
                        // view-relative, which is why the MOVE branch adds the view's offset
                        // before testing containment.
                        tapBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        downX = event.getX();
                        downY = event.getY();
                        cardFrame.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // the gesture is over, so the pressed state is cleared wherever it ended
                        cardFrame.setPressed(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the bounds only clears the highlight; the later UP is still
                        // judged by distance alone and can still count as a tap.
                        if (!tapBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            cardFrame.setPressed(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        cardFrame.setPressed(false);
                        // Example: a DOWN at (10,10) and an UP at (150,260) give a yDiff of 250,
                        // which is above 200, so nothing happens; an UP at (150,60) is a tap.
                        if (isWithinTapSlop(downX, upX, downY, upY)) {
                            // The about-me card flag is cleared on the API client before
                            // navigating; onCreateView reads it through isAboutMeCardShown to
                            // decide whether to animate the card pointer.
                            ESTApp.instance.apiClient.hideAboutMeCard();
                            if (hasCard) {
                                getEstActivity().showCreditCardsThen(TransitionType.Standard, false);
                            } else {
                                // No card is stored, so a binding URL is requested; on success it
                                // opens through showWebRules with a Next transition, and on error
                                // the status description is appended to the message.
                                ESTApp.instance.authClient.bindCard(false, new StringCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        getEstActivity().showWebRules(url, 0, TransitionType.Next);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        showErrorMessage("Ошибка добавления карты" + error.getStatusDescription());
                                    }
                                });
                            }
                        }
                        break;
                }
                // Consuming DOWN is what keeps the later MOVE and UP events coming to this
                // listener.
                return true;
            }

            // Each axis is tested on its own rather than by straight-line distance, and a movement
            // exactly equal to touchSlop still counts as a tap.
            private boolean isWithinTapSlop(float x1, float x2, float y1, float y2) {
                final float xDiff = Math.abs(x1 - x2);
                final float yDiff = Math.abs(y1 - y2);
                return !(xDiff > touchSlop || yDiff > touchSlop);
            }

        });

        // Taps on the main part and on screenDisabler both open the card list, whatever the value
        // of hasCard.
        mainPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEstActivity().showCreditCardsThen(TransitionType.Standard, false);
            }
        });

        screenDisabler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEstActivity().showCreditCardsThen(TransitionType.Standard, false);
            }
        });

        fillDriverInfo();
        loadAvatar();

        // Both pointers receive the activity before either of them can be started below.
        avatarPointer.setActivity(getEstActivity());
        cardPointer.setActivity(getEstActivity());

        // A null image tag means no avatar. In that case the avatar pointer animates, and the card
        // pointer is only considered once a tag exists, so at most one pointer starts here.
        if(ESTApp.instance.authClient.getCurrentPersonImageTag() == null) {
            avatarPointer.startAnimating();

        } else {
            if(ESTApp.instance.apiClient.isAboutMeCardShown()) {
                cardPointer.startAnimating();
            }
        }

        // Получаем карты

        creditCards = ESTApp.instance.authClient.getCreditCards();
        // A null list and an empty list are both treated as having no card; cardLogo is hidden in
        // both branches.
        if (creditCards != null && creditCards.size() > 0) {
            hasCard = true;
            filledCardLayout.setVisibility(View.VISIBLE);
            emptyCardLayout.setVisibility(View.GONE);
            cardLogo.setVisibility(View.GONE);

            // Выставляем данные в карту
            showCard(creditCards.get(0));
        } else {
            hasCard = false;
            emptyCardLayout.setVisibility(View.VISIBLE);
            filledCardLayout.setVisibility(View.GONE);
            cardLogo.setVisibility(View.GONE);
        }


        // The callsign is set only when the user, the driver status and the organization are all
        // present and the organization id is non-zero; otherwise the text keeps its layout value.
        if (getUser() != null
                && getUser().driverState.getStatus() != null
                && getUser().organization != null
                && getUser().organization.getId() != 0) {
            callsignText.setText(getUser().driverState.getStatus().getCallsign());
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pointers are set up only in onCreateView, so after onStop they animate again only
        // once the view is recreated.
        avatarPointer.release();
        cardPointer.release();
    }

    /**
     * Fills the card face from one card; a null card leaves both layouts as they were.
     */
    private void showCard(CreditCard card) {

        if(card != null) {
            // id -10 marks a placeholder without a real card
            if(card.getPersonCardId() != -10) {

                // INVISIBLE keeps the hidden layout's space, unlike the GONE used in onCreateView.
                emptyCardLayout.setVisibility(View.INVISIBLE);
                filledCardLayout.setVisibility(View.VISIBLE);

                String cardNumInsp1 = card.getMaskedPan();
                String cardNumInsp = "";
                // A masked number shorter than 16 characters is shown unchanged; a number of
                // exactly 16 is split into four groups of four separated by spaces.
                if(cardNumInsp1.length() < 16) {
                    cardNumInsp = cardNumInsp1;
                } else {
                    cardNumInsp = cardNumInsp1.substring(0, 4) + " " + cardNumInsp1.substring(4, 8) + " " + cardNumInsp1.substring(8, 12) + " " + cardNumInsp1.substring(12, 16);
                }
                // Any characters after the sixteenth become a fifth group; for example, an
                // 18-character value ends with a space followed by its last two characters.
                if(cardNumInsp1.length() > 16) {
                    cardNumInsp = cardNumInsp + " " + cardNumInsp1.substring(16, cardNumInsp1.length());
                }
                // An expiry that is null or cannot be parsed comes back as an empty string, so the
                // expiry text is cleared.
                String expirationTimeR = formatExpiry(card.getExpiryDate());
                cardNumberText.setLetterSpacing(9.0F);
                cardNumberText.setText(cardNumInsp);
                expirationText.setText(expirationTimeR);
            } else {
                emptyCardLayout.setVisibility(View.VISIBLE);
                filledCardLayout.setVisibility(View.INVISIBLE);
            }


        }
    }

    /**
     * Parses a yyyy-MM-dd string and returns month/two-digit-year with no zero padding, so the
     * third month of a year ending in 25 gives "3/25". A null input or a parse failure returns an
     * empty string, and a failure also prints a stack trace.
     */
    private String formatExpiry(String expirationDate) {
        String result = "";
        if (expirationDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date convertedDate = null;
            try {
                convertedDate = format.parse(expirationDate);

                // Date.getYear counts years from 1900 and getMonth is zero-based, which is why
                // 1900 and 1 are added.
                String year = "" + (convertedDate.getYear() + 1900);

                // Only four-digit years are shortened to their last two digits; any other length
                // is kept whole.
                if(year.length() == 4) {
                    year = year.substring(2, 4);
                }

                int month = convertedDate.getMonth() + 1;


                result = month + "/" + year;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Does nothing without a profile. With no image tag the placeholder avatar is shown, and the
     * remote image is only requested when the auth status is at least 3.
     */
    private void loadAvatar() {
        if (ESTApp.instance.authClient.getProfile() != null) {
            if (ESTApp.instance.getAuthClient().getCurrentPersonImageTag() == null) {
                avatarImage.setVisibility(View.VISIBLE);
            }

            if (ESTApp.instance.getAuthClient().getAuthStatus() >= 3) {
                ESTApp.instance.getNotifier().loadUserImage(avatarButton, null, new ImageLoader.LoadCallback() {
                    @Override
                    public void onFailure() {
                        // On failure the placeholder replaces the button; on success both views
                        // are left as they are.
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }
    }

    /**
     * An empty full name is replaced with fixed placeholder text and a null email is shown as
     * empty; the name is set later through fitNameText.
     */
    private void fillDriverInfo() {

        String fio = ESTApp.instance.authClient.getFullName();
        if (fio.equals("")) {
            fio = "Имя Фамилия";
        }
        fitNameText(fio, driverNameText);

        String eml = ESTApp.instance.authClient.getEmail();
        if (eml == null) {
            eml = "";
        }
        emailText.setText(eml);

        // Fill current phone number
        int authType = ESTApp.instance.authClient.getAuthStatus();
        // Statuses 4 to 7 all show getPhoneNumber(true), status 3 shows a fixed no-phone text, and
        // any other value leaves the phone text as it was.
        switch (authType) {
            case 5: {
                phoneNumberText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;

            }
            case 6: {
                phoneNumberText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            }

            case 7: {
                phoneNumberText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            }

            case 4: {
                phoneNumberText.setText(ESTApp.instance.authClient.getPhoneNumber(true));
                break;
            }
            case 3: {
                phoneNumberText.setText("Нет номера телефона");
                break;
            }
        }
    }

    /**
     * The check and setText both run inside post so that the text view has a measured width; the
     * work is done on driverNameText and the shadow.
     */
    private void fitNameText(final String name, final TextView tv) {
        tv.post(new Runnable() {
            @Override
            public void run() {
                if(isTextTooWide(driverNameText, name)) {
                    ellipsizeShadow.setVisibility(View.VISIBLE);
                } else {
                    ellipsizeShadow.setVisibility(View.INVISIBLE);
                }
                driverNameText.setText(name);
            }
        });
    }

    private boolean isTextTooWide(TextView tv, String text) {
        // Example: text measuring 300 px in a view measured at 300 px counts as too wide, so the
        // shadow becomes visible.
        return (tv.getPaint().measureText(text) >= tv.getMeasuredWidth());
    }

    @Override
    public void unlockOrientation() {
        // Locks the screen to portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
