/*
 * Referral screen that shows a six-character code as separate digits and the site and link split
 * into parts. Its buttons copy or share the link, send it by SMS or e-mail, or open a QR screen
 * for it. create stores the link and code as arguments, and readArguments reads them at the start
 * of onCreateView. Every handler reads the referralUrl and referralCode fields at click time. Two
 * one-shot global layout listeners size the promo code block and the four share icons from
 * measured widths. The NFC button is greyed out and has no click handler.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class ReferralFragment extends BaseFragment {

    LinearLayout promoCodeLayout;
    FrameLayout promoCodeFrame;
    TextView promoCodeDigit1, promoCodeDigit2, promoCodeDigit3, promoCodeDigit4, promoCodeDigit5, promoCodeDigit6, promoCodeTitle;
    TextView promoCodeSite;
    TextView referralLinkTip, referralLinkPart1, referralLinkPart2;
    ImageView smsIcon, emailIcon, qrIcon, nfcIcon;
    TextView smsLabel, emailLabel, qrLabel, nfcLabel;
    LinearLayout smsButton, emailButton, qrButton, nfcButton, copyButton;
    FrameLayout shareButton;

    /**
     * Both are set only by readArguments. The argument-less newInstance leaves them null, so the
     * digits, site and link texts keep their layout defaults and copy does nothing.
     */
    private String referralUrl = null;
    private String referralCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_referral, container, false);

        readArguments();

        promoCodeLayout = (LinearLayout) rootView.findViewById(R.id.llPromoCode);
        promoCodeFrame = (FrameLayout) rootView.findViewById(R.id.flPromoCode1);
        promoCodeDigit1 = (TextView) rootView.findViewById(R.id.txvPromoCode1);
        promoCodeDigit2 = (TextView) rootView.findViewById(R.id.txvPromoCode2);
        promoCodeDigit3 = (TextView) rootView.findViewById(R.id.txvPromoCode3);
        promoCodeDigit4 = (TextView) rootView.findViewById(R.id.txvPromoCode4);
        promoCodeDigit5 = (TextView) rootView.findViewById(R.id.txvPromoCode5);
        promoCodeDigit6 = (TextView) rootView.findViewById(R.id.txvPromoCode6);
        promoCodeTitle = (TextView) rootView.findViewById(R.id.txvPromoCodeGroupTitle);
        promoCodeSite = (TextView) rootView.findViewById(R.id.txvPromoCodeSite);

        referralLinkTip = (TextView) rootView.findViewById(R.id.txvMyReferralLinkTip);
        referralLinkPart1 = (TextView) rootView.findViewById(R.id.tvReferralLinkPart1);
        referralLinkPart2 = (TextView) rootView.findViewById(R.id.tvReferralLinkPart2);

        smsIcon = (ImageView) rootView.findViewById(R.id.ivSendBySMS);
        emailIcon = (ImageView) rootView.findViewById(R.id.ivSendByEmail);
        qrIcon = (ImageView) rootView.findViewById(R.id.ivSendByQR);
        nfcIcon = (ImageView) rootView.findViewById(R.id.ivSendByNFC);

        smsLabel = (TextView) rootView.findViewById(R.id.tvSendBySMS);
        emailLabel = (TextView) rootView.findViewById(R.id.tvSendByEmail);
        qrLabel = (TextView) rootView.findViewById(R.id.tvSendByQR);
        nfcLabel = (TextView) rootView.findViewById(R.id.tvSendByNFC);

        smsButton = (LinearLayout) rootView.findViewById(R.id.llSendBySMSButton);
        emailButton = (LinearLayout) rootView.findViewById(R.id.llSendByEmailButton);
        qrButton = (LinearLayout) rootView.findViewById(R.id.llSendByQRButton);
        nfcButton = (LinearLayout) rootView.findViewById(R.id.llSendByNFCButton);
        copyButton = (LinearLayout) rootView.findViewById(R.id.llCopyButton);
        shareButton = (FrameLayout) rootView.findViewById(R.id.flShareButton);

        // Once the frame is first measured, sets the code block height from its width in a 51:48
        // ratio. lastWidth acts as a one-shot flag: the listener stays registered but does nothing
        // afterwards. Example: width 480 gives 480*51/48 = 510, and integer division truncates, so
        // width 100 gives 106.
        promoCodeFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastWidth = 0;

            @Override
            public void onGlobalLayout() {
                if (lastWidth == 0 && promoCodeFrame.getWidth() != 0) {
                    lastWidth = promoCodeFrame.getWidth();

                    ViewGroup.LayoutParams layoutParams = promoCodeLayout.getLayoutParams();
                    layoutParams.height = lastWidth * 51 / 48;
                    promoCodeLayout.setLayoutParams(layoutParams);
                }
            }
        });

        // Makes the SMS icon square once it is measured, then hands the same LayoutParams object
        // to the e-mail, QR and NFC icons. All four therefore share one size, and a later change
        // to that object affects every one of them.
        smsIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastWidth = 0;

            @Override
            public void onGlobalLayout() {
                if (lastWidth == 0 && smsIcon.getWidth() != 0) {
                    lastWidth = smsIcon.getWidth();

                    ViewGroup.LayoutParams layoutParams = smsIcon.getLayoutParams();
                    layoutParams.height = lastWidth;
                    smsIcon.setLayoutParams(layoutParams);
                    emailIcon.setLayoutParams(layoutParams);
                    qrIcon.setLayoutParams(layoutParams);
                    nfcIcon.setLayoutParams(layoutParams);
                }
            }
        });

        Typeface latoRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface lato = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface latoThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        promoCodeDigit1.setTypeface(latoThin);
        promoCodeDigit2.setTypeface(latoThin);
        promoCodeDigit3.setTypeface(latoThin);
        promoCodeDigit4.setTypeface(latoThin);
        promoCodeDigit5.setTypeface(latoThin);
        promoCodeDigit6.setTypeface(latoThin);
        promoCodeTitle.setTypeface(lato);
        promoCodeSite.setTypeface(latoThin);

        referralLinkTip.setTypeface(lato);
        referralLinkPart1.setTypeface(lato);
        referralLinkPart2.setTypeface(lato);

        smsLabel.setTypeface(latoRegular);
        emailLabel.setTypeface(latoRegular);
        qrLabel.setTypeface(latoRegular);
        nfcLabel.setTypeface(latoRegular);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies and confirms only when a URL was passed. With no URL the click does
                // nothing.
                if (referralUrl != null) {
                    copyToClipboard(getEstActivity(), referralUrl);
                    Toast.makeText(getActivity(), "Ссылка скопирована в буфер обмена.", Toast.LENGTH_LONG).show();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // referralUrl is passed on even when it is null.
                shareUrl(referralUrl);
            }
        });

        // Only the SMS, e-mail and QR buttons get press highlighting. The NFC button has none.
        smsButton.setOnTouchListener(createTouchHighlighter(smsIcon, smsLabel));
        emailButton.setOnTouchListener(createTouchHighlighter(emailIcon, emailLabel));
        qrButton.setOnTouchListener(createTouchHighlighter(qrIcon, qrLabel));

        // disable NFC functionality
        nfcLabel.setTextColor(Color.parseColor("#404045"));

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms(null, referralUrl);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient is left null so the user picks it. The URL is concatenated into
                // the body, which yields the text null when no URL was passed.
                sendEmail(null, "Приглашение в EST", "Ссылка для регистрации " + referralUrl);
            }
        });
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the link prefix from the displayed text and drops its last character,
                // which the URL processing below leaves as the separator before the code. The QR
                // screen gets that prefix, the code and the full URL.
                String cutReferralLinkPart1 = referralLinkPart1.getText().toString();
                cutReferralLinkPart1 = cutReferralLinkPart1.substring(0, cutReferralLinkPart1.length() - 1);

                getEstActivity().showReferralQr(cutReferralLinkPart1, referralCode, referralUrl, TransitionType.Next);
            }
        });

        // disable NFC functionality
        nfcButton.setOnClickListener(null);

        // Digits are filled only for a code of exactly six characters.
        if (referralCode != null) {
            showReferralCode(referralCode);
        }

        if (referralUrl != null && referralCode != null) {
            String shortenUrl = referralUrl.replace("http://", "").replace("https://", "");
            String siteUrl = shortenUrl;
            if (shortenUrl.endsWith(referralCode)) {
                siteUrl = shortenUrl.substring(0, shortenUrl.length() - 1 - referralCode.length());
            }
            promoCodeSite.setText(siteUrl.toUpperCase());

            if (shortenUrl.startsWith("www.")) {
                shortenUrl = shortenUrl.substring(4);
            }
            if (shortenUrl.endsWith(referralCode)) {
                shortenUrl = shortenUrl.substring(0, shortenUrl.length() - referralCode.length());
            }
            referralLinkPart1.setText(shortenUrl.toUpperCase());
            referralLinkPart2.setText(referralCode);
        }

        return rootView;
    }

    @Override
    public void navigateBack() {
        // Back refreshes the shared UI controller and then toggles the side menu. No other screen
        // is opened from here.
        ESTApp.instance.uiController.update();
        toggleSideMenu();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void shareUrl(String urlToShare) {
        // A plain-text send with the URL as the body and a fixed subject, always shown through a
        // chooser.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
        getEstActivity().startActivity(Intent.createChooser(intent, "Поделиться реферальной ссылкой"));
    }

    private void sendSms(String number, String text) {
        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // The mms-sms type targets the messaging app. The address is added only when a number is
        // given, while sms_body is always present and empty when text is null.
        smsIntent.setType("vnd.android-dir/mms-sms");
        if (number != null) {
            smsIntent.putExtra("address", number);
        }
        if (text != null) {
            smsIntent.putExtra("sms_body", text);
        } else {
            smsIntent.putExtra("sms_body","");
        }
        try {
            getEstActivity().startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            getEstActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getEstActivity(), "Не удалось отправить смс", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void sendEmail(String to, String subject, String text) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail. Subject and body
        // default to empty strings, and EXTRA_EMAIL is set only for a non-null address.
        emailIntent.setType("message/rfc822");
        if (to != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
        }
        if (subject != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
        }
        if (text != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");
        }
        try {
            getEstActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getEstActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public BaseFragment newInstance() {
        // Unlike create, this builds an instance with no arguments, so the link and code fields
        // stay null.
        return new ReferralFragment();
    }

    /**
     * Stores the URL under refcodeURL and the code under refcode, the keys readArguments reads
     * back. Either may be null.
     */
    public static BaseFragment create(String url, String refcode) {
        ReferralFragment r = new ReferralFragment();
        Bundle args = new Bundle();
        args.putString("refcodeURL", url);
        args.putString("refcode", refcode);
        r.setArguments(args);
        return r;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            referralUrl = args.getString("refcodeURL");
            referralCode = args.getString("refcode");
        }
    }

    private void showReferralCode(String code) {
        // Any other length leaves all six digit views untouched. A null code never reaches here,
        // because the caller checks for it.
        if (code.length() == 6) {
            promoCodeDigit1.setText(code.charAt(0) + "");
            promoCodeDigit2.setText(code.charAt(1) + "");
            promoCodeDigit3.setText(code.charAt(2) + "");
            promoCodeDigit4.setText(code.charAt(3) + "");
            promoCodeDigit5.setText(code.charAt(4) + "");
            promoCodeDigit6.setText(code.charAt(5) + "");
        }
    }

    /**
     * Returns null for a null or empty array, and setOnTouchListener treats that as no listener.
     * On press, each TextView is dimmed to alpha 180 and each other view gets a colour filter over
     * its background. On release, cancel or outside, the alpha goes back to 255 and the filter is
     * cleared.
     */
    private View.OnTouchListener createTouchHighlighter(final View... views) {
        if (views != null && views.length != 0)
        {
            return new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    for (View view : views) {
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    textView.setTextColor(textView.getTextColors().withAlpha(180));
                                    textView.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE: {
                                    textView.setTextColor(textView.getTextColors().withAlpha(255));
                                    textView.invalidate();
                                    break;
                                }
                            }
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    view.getBackground().setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
                                    view.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE: {
                                    view.getBackground().clearColorFilter();
                                    view.invalidate();
                                    break;
                                }
                            }
                        }
                    }
                    // Returns false so the touch is not consumed and the button's click listener
                    // still fires.
                    return false;
                }
            };
        }
        return null;
    }

    private void copyToClipboard(Context context, String text) {
        // The clip carries the fixed label Copied Text. When the service is unavailable nothing is
        // copied, yet the caller's Toast still appears.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
