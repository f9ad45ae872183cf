/*
 * Shows a swipeable set of business card designs for a referral promo code and lets the user print
 * or share the selected design. onCreateView reads the recipient type, code and URL that
 * newInstance puts in the arguments, builds one QR bitmap from the URL, and hands these to a pager
 * adapter. The page listener keeps currentPage and the dot row in step with the pager. Printing
 * and sharing both use currentPage and the same QR bitmap. Sharing renders a sheet of three rows
 * of four cards into a one-page PDF, writes it to external storage and offers it through a
 * FileProvider URI; printing passes the same values to a print adapter.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.frag.promo.landings.LandingsFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import net.glxn.qrgen.android.QRCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BusinessCardFragment extends BaseFragment {
    /**
     * Recipient of the cards; it picks the title, the number of designs and the layout of each
     * design. It is assigned in onCreateView, so sheet building and dot updates rely on that
     * having run.
     */
    private CardRecipient cardType;
    /**
     * Must hold at least six characters, because styleCardLayout reads indexes 0 to 5 directly.
     */
    private String promoCode;
    private LinearLayout dotsLayout;
    /**
     * Index of the design shown in the pager; it selects the layout for sharing and printing and
     * the suffix of the saved file's name.
     */
    private int currentPage;
    /**
     * Built once per view creation and reused by the pager, every card on the shared sheet and the
     * print adapter.
     */
    private Bitmap qrBitmap;

    /**
     * The argument keys written here are the ones getReferralCode, getReferralUrl and getCardType
     * read back later.
     */
    public static BusinessCardFragment newInstance(String url, String promoCode, CardRecipient type) {
        final Bundle bundle;

        bundle = new Bundle();
        bundle.putSerializable("business_card_type", type);
        bundle.putString("referral_url", url);
        bundle.putString("referral_code", promoCode);

        BusinessCardFragment fragment = new BusinessCardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_business_card_slider, container, false);

        // This runs before cardType is assigned, which is why getTitleResId reads the type from
        // the arguments rather than from the field.
        setupActionBar(view);

        cardType = getCardType();
        promoCode = getReferralCode();
        qrBitmap = createQrBitmap();
        dotsLayout = view.findViewById(R.id.llSliderDots);

        currentPage = 0;
        // dotsLayout and cardType must be set before this call, since updateDots clears the former
        // and counts designs from the latter.
        updateDots(currentPage);

        final ViewPager viewPager = view.findViewById(R.id.vpBusinessCardSlider);
        viewPager.setAdapter(new PromoPagerAdapter(getActivity(), getReferralCode(), cardType, qrBitmap));
        viewPager.addOnPageChangeListener(pageChangeListener);

        final Button print = view.findViewById(R.id.btnPrintFile);
        print.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin));
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printCards();
            }
        });

        // Posted so the code runs after the first layout pass; before layout, getHitRect would
        // report an empty rectangle and the enlarged touch area would sit at the origin.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Extend share dialog button touch area
                final Rect parentRect = new Rect();

                ImageButton shareButton = view.findViewById(R.id.imbStandardShareDialog);
                shareButton.setEnabled(true);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndShareCardPdf();
                    }
                });

                shareButton.getHitRect(parentRect);
                // The button's bounds grow by 57 raw pixels on every side, not dp. For example,
                // hit rect (100, 200, 148, 248) becomes (43, 143, 205, 305) in the parent's
                // coordinates.
                parentRect.top = parentRect.top - 57;
                parentRect.right = parentRect.right + 57;
                parentRect.bottom = parentRect.bottom + 57;
                parentRect.left = parentRect.left - 57;

                TouchDelegate touchDelegate = new TouchDelegate(parentRect, shareButton);
                // getParent returns a ViewParent, and only a View can hold a touch delegate. A
                // parent keeps a single delegate, so this replaces any delegate it already had.
                if (View.class.isInstance(shareButton.getParent())) {
                    ((View) shareButton.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        return view;
    }

    private void saveAndShareCardPdf() {
            // PdfDocument exists only from API 19, so older devices get a toast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // The whole PDF is buffered in memory first, and the document is closed before
                    // any file is touched.
                    PdfDocument document = createCardPdf();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    document.writeTo(bos);
                    document.close();

                    // For example, a card type whose getValue() returns 1, shown on page 0, gives
                    // "Business card #1_0.pdf". Sharing the same design twice reuses the same
                    // name.
                    String filename = "Business card #" + cardType.getValue() + "_" + currentPage + ".pdf";
                    // The file goes in the root of external storage, not in app-private storage.
                    File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename);

                    // createNewFile returns false when the file already exists. The current
                    // sheet is written either way, replacing whatever was on disk before.
                    outputFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(outputFile);
                    try {
                        out.write(bos.toByteArray());
                    } finally {
                        out.close();
                    }

                    shareFile(outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.this_android_version_do_not_support_this_action), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * The authority string must match a FileProvider declared for the app, or getUriForFile
     * throws. The read-grant flag lets the chosen app open the content URI.
     */
    public void shareFile(File pdf) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri photoURI = FileProvider.getUriForFile(getEstActivity(), "est.driver.plus.provider", pdf);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_businesscard)));
    }

    private PdfDocument createCardPdf() {
        // The sheet's dp sizes are converted to pixels, and those pixel counts are used directly
        // as the PDF page's width and height.
        int cardSheetWidth = getEstActivity().dpToPx(1000.0F);
        int cardSheetHeight = getEstActivity().dpToPx(1335.0F);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(cardSheetWidth, cardSheetHeight, 1).create();
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(pageInfo);

        // write page content to canvas
        Canvas canvas = page.getCanvas();
        View cardSheet = createCardSheet();
        // Plain pixel counts carry no MeasureSpec mode bits, so they act as UNSPECIFIED specs and
        // the sheet measures to its content's size. layout then places it at that measured size.
        cardSheet.measure(cardSheetWidth, cardSheetHeight);
        cardSheet.layout(0, 0, cardSheet.getMeasuredWidth(), cardSheet.getMeasuredHeight());
        // The sheet is never attached to a window; it is measured, laid out and drawn onto the PDF
        // page's canvas directly.
        cardSheet.draw(canvas);

        // The page must be finished before the caller writes the document; the caller also closes
        // it.
        document.finishPage(page);

        return document;
    }

    private View createDashedDivider() {
        // A full-width strip 2 dp tall, used as a cut line between card rows.
        int dashedLineHeight = getEstActivity().dpToPx(2.0F);

        ImageView dashedLine = new ImageView(getActivity());
        dashedLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dashedLineHeight));
        dashedLine.setImageResource(R.drawable.horizontal_dashed_line);

        return dashedLine;
    }

    private View createCardSheet() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The same resolver choice of layout for the recipient type and current page is used for
        // every card on the sheet.
        int layoutId = CardLayoutResolver.resolveLayout(cardType, currentPage);

        final LinearLayout sheetLayout = new LinearLayout(getActivity());
        sheetLayout.setLayoutParams(createWrapParams());
        sheetLayout.setOrientation(LinearLayout.VERTICAL);

        // Dividers and rows alternate, so three rows of cards are framed by four dashed lines.
        sheetLayout.addView(createDashedDivider());
        sheetLayout.addView(createCardRow(inflater, layoutId));
        sheetLayout.addView(createDashedDivider());
        sheetLayout.addView(createCardRow(inflater, layoutId));
        sheetLayout.addView(createDashedDivider());
        sheetLayout.addView(createCardRow(inflater, layoutId));
        sheetLayout.addView(createDashedDivider());
        sheetLayout.setGravity(Gravity.CENTER);
        sheetLayout.setPadding(getEstActivity().dpToPx(25.0F), getEstActivity().dpToPx(25.0F), getEstActivity().dpToPx(25.0F), getEstActivity().dpToPx(25.0F));

        return sheetLayout;
    }

    /**
     * Builds one horizontal row of four identical cards. The first three share one background
     * frame and the fourth uses a different one.
     */
    private View createCardRow(LayoutInflater inflater, int layoutId) {
        final LinearLayout llRow1 = new LinearLayout(getActivity());
        llRow1.setOrientation(LinearLayout.VERTICAL);
        llRow1.setLayoutParams(createWrapParams());
        // Inflating with a root attaches the card's views to that row container, so the container
        // itself is what gets added to the row.
        inflater.inflate(layoutId, llRow1);
        llRow1.setBackgroundResource(R.drawable.frame_dashed_left);
        styleCardLayout(llRow1);

        final LinearLayout llRow2 = new LinearLayout(getActivity());
        llRow2.setOrientation(LinearLayout.VERTICAL);
        llRow2.setLayoutParams(createWrapParams());
        inflater.inflate(layoutId, llRow2);
        llRow2.setBackgroundResource(R.drawable.frame_dashed_left);
        styleCardLayout(llRow2);

        final LinearLayout llRow3 = new LinearLayout(getActivity());
        llRow3.setOrientation(LinearLayout.VERTICAL);
        llRow3.setLayoutParams(createWrapParams());
        inflater.inflate(layoutId, llRow3);
        llRow3.setBackgroundResource(R.drawable.frame_dashed_left);
        styleCardLayout(llRow3);

        final LinearLayout llRow4 = new LinearLayout(getActivity());
        llRow4.setOrientation(LinearLayout.VERTICAL);
        llRow4.setLayoutParams(createWrapParams());
        inflater.inflate(layoutId, llRow4);
        llRow4.setBackgroundResource(R.drawable.frame_dashed_left_right);
        styleCardLayout(llRow4);

        final LinearLayout llRow = new LinearLayout(getActivity());
        llRow.setLayoutParams(createWrapParams());
        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.addView(llRow1);
        llRow.addView(llRow2);
        llRow.addView(llRow3);
        llRow.addView(llRow4);

        return llRow;
    }

    /**
     * Every card layout must contain the promo letter views, the title views and
     * rlBusinessCardContainer, since those lookups are not null-checked. The site text, QR text
     * and QR image views are optional per design and are skipped when absent.
     */
    private void styleCardLayout(LinearLayout cardLayout) {
        final Typeface regularTypeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        final TextView forFree = cardLayout.findViewById(R.id.txvForFreeTaxiRides);
        forFree.setTypeface(regularTypeface);

        final TextView goToTheSite = cardLayout.findViewById(R.id.txvGoToTheSite);
        if (goToTheSite != null) {
            goToTheSite.setTypeface(regularTypeface);
        }

        final TextView enterPromo = cardLayout.findViewById(R.id.txvEnterPromoCode);
        enterPromo.setTypeface(regularTypeface);

        final TextView orReadQr = cardLayout.findViewById(R.id.txvOrReadQrCode);
        if (orReadQr != null) {
            orReadQr.setTypeface(regularTypeface);
        }

        final TextView orVisitSite = cardLayout.findViewById(R.id.txvOrVisitTheSite);
        if (orVisitSite != null) {
            orVisitSite.setTypeface(regularTypeface);
        }

        final Typeface lightTypeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        final TextView estPlus = cardLayout.findViewById(R.id.txvEstPlus);
        estPlus.setTypeface(lightTypeface);

        final TextView letter1 = cardLayout.findViewById(R.id.txvPromoCodeLetterOne);
        letter1.setTypeface(lightTypeface);
        // Each of the six characters goes into its own box; a code shorter than six throws
        // StringIndexOutOfBoundsException, and characters past the sixth are not shown.
        letter1.setText(String.valueOf(promoCode.charAt(0)));

        final TextView letter2 = cardLayout.findViewById(R.id.txvPromoCodeLetterTwo);
        letter2.setTypeface(lightTypeface);
        letter2.setText(String.valueOf(promoCode.charAt(1)));

        final TextView letter3 = cardLayout.findViewById(R.id.txvPromoCodeLetterThree);
        letter3.setTypeface(lightTypeface);
        letter3.setText(String.valueOf(promoCode.charAt(2)));

        final TextView letter4 = cardLayout.findViewById(R.id.txvPromoCodeLetterFour);
        letter4.setTypeface(lightTypeface);
        letter4.setText(String.valueOf(promoCode.charAt(3)));

        final TextView letter5 = cardLayout.findViewById(R.id.txvPromoCodeLetterFive);
        letter5.setTypeface(lightTypeface);
        letter5.setText(String.valueOf(promoCode.charAt(4)));

        final TextView letter6 = cardLayout.findViewById(R.id.txvPromoCodeLetterSix);
        letter6.setTypeface(lightTypeface);
        letter6.setText(String.valueOf(promoCode.charAt(5)));

        final ImageView ivQr = cardLayout.findViewById(R.id.imvQrCode);
        if (ivQr != null) {
            // All cards share the one bitmap built in onCreateView.
            ivQr.setImageBitmap(qrBitmap);
        }

        final RelativeLayout cardContainer = cardLayout.findViewById(R.id.rlBusinessCardContainer);
        // Fixes each card at 236 × 424 dp and centres it vertically in its row.
        cardContainer.setLayoutParams(createCardParams());
        cardContainer.setPadding(getEstActivity().dpToPx(3.0F), getEstActivity().dpToPx(3.0F), getEstActivity().dpToPx(3.0F), getEstActivity().dpToPx(3.0F));
    }

    /**
     * Encodes the referral URL as a black-on-white QR image 215 dp square, using the highest
     * error-correction level so the code still scans if partly damaged.
     */
    private Bitmap createQrBitmap() {
        return QRCode.from(getReferralUrl())
                .withSize(getEstActivity().dpToPx(215.0F), getEstActivity().dpToPx(215.0F))
                .withColor(Color.BLACK, Color.WHITE)
                .withErrorCorrection(ErrorCorrectionLevel.H)
                .bitmap();
    }

    private ViewGroup.LayoutParams createWrapParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams createCardParams() {
        int cardWidth = getEstActivity().dpToPx(236.0F);
        int cardHeight = getEstActivity().dpToPx(424.0F);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        params.gravity = Gravity.CENTER_VERTICAL;

        return params;
    }

    private void updateDots(int index) {
        // One dot per design, counted from the enum of the recipient's card layouts; any type
        // other than CLIENT, including null, uses the driver enum.
        final TextView[] dots = new TextView[getDotCount()];
        int activeDotColor = getResources().getColor(R.color.color_est_orange);
        int inactiveDotColor = getResources().getColor(R.color.color_drivercard_gray);

        // Clearing first makes each call rebuild the row instead of appending another set of dots.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // Renders a bullet character as each dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setGravity(Gravity.CENTER);
            dots[i].setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin));
            dots[i].setTextColor(inactiveDotColor);
            dots[i].setLayoutParams(createDotParams());
            dotsLayout.addView(dots[i]);
        }

        // index must be below the dot count; pager positions line up with it because both follow
        // the same design enums.
        if (dots.length > 0) {
            dots[index].setTextColor(activeDotColor);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageScrollStateChanged(int arg0) { }
    };

    /**
     * Returns null when the fragment was created without arguments; the argument getters below do
     * the same.
     */
    private String getReferralCode() {
        Bundle args = getArguments();

        if (args != null) {
            return args.getString("referral_code");
        }

        return null;
    }

    private String getReferralUrl() {
        Bundle args = getArguments();

        if (args != null) {
            return args.getString("referral_url");
        }

        return null;
    }

    private CardRecipient getCardType() {
        Bundle args = getArguments();

        if (args != null) {
            return (CardRecipient) args.getSerializable("business_card_type");
        }

        return null;
    }

    private void printCards() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            if (printManager != null) {
                // Prints the design currently shown, with the same QR bitmap; the type is re-read
                // from the arguments rather than from the field.
                printManager.print("Print Business Cards", new BusinessCardPdfAdapter(getActivity(),
                        getReferralCode(), getCardType(), currentPage, qrBitmap), null);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.this_android_version_do_not_support_this_action), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any type that is not CLIENT counts as a driver card.
     */
    private int getDotCount() {
        if (cardType == CardRecipient.CLIENT) {
            return ClientCardLayout.values().length;
        } else {
            return DriverCardLayout.values().length;
        }
    }

    private ViewGroup.LayoutParams createDotParams() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getEstActivity().dpToPx(6.0F), getEstActivity().dpToPx(0.0F), getEstActivity().dpToPx(6.0F), getEstActivity().dpToPx(0.0F));

        return params;
    }

    /**
     * Reads the arguments directly because setupActionBar calls this before the cardType field is
     * set.
     */
    private int getTitleResId() {
        if (getCardType() == CardRecipient.CLIENT) {
            return R.string.business_cards_for_clients;
        } else {
            return R.string.business_cards_for_drivers;
        }
    }

    public void setupActionBar(View view) {
        final TextView title = view.findViewById(R.id.actionBarTitle);
        // The title gets a 60 dp left and 10 dp top margin from createTitleParams.
        title.setText(getTitleResId());
        title.setTextSize(18);
        title.setLayoutParams(createTitleParams());
        title.setTextColor(getResources().getColor(R.color.color_text_hint));
        title.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight));

        final FrameLayout ivBackButton = view.findViewById(R.id.ivBackButton);
        // Some layouts may omit the back button, so the listener is attached only when it is
        // found.
        if (ivBackButton != null) {
            ivBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }

    private ViewGroup.LayoutParams createTitleParams() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getEstActivity().dpToPx(60.0F), getEstActivity().dpToPx(10.0F),getEstActivity().dpToPx(0.0F), getEstActivity().dpToPx(0.0F));

        return params;
    }

    @Override
    public BaseFragment newInstance() {
        // Returns a LandingsFragment, not another instance of this class.
        return new LandingsFragment();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void navigateBack() {
        // The UI controller is reset before the promo cards screen is shown with a Back
        // transition, receiving the same URL and code from the arguments.
        ESTApp.instance.uiController.reset();
        getEstActivity().showPromoCards(getReferralUrl(), getReferralCode(), TransitionType.Back);
    }

    @Override
    public void unlockOrientation() {
        // Despite the method's name, this requests portrait orientation on the hosting activity.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
