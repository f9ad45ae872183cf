/*
 * Produces a one-page PDF for the Android print framework, holding a sheet of identical promo
 * business cards to cut out. onLayout builds the whole document through createDocument, drawPage
 * and buildCardView, and keeps it in the document field. onWrite streams that document to the
 * printer's file descriptor and then closes it. So each onWrite depends on an onLayout having run
 * before it. Every card is inflated from the layout that CardLayoutResolver returns for the
 * recipient and layout index. Each card shows the promo code one character per box, and the QR
 * bitmap where its layout has a place for one.
 */
package est.driver.frag.promo.businesscard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(19)
public class BusinessCardPdfAdapter extends PrintDocumentAdapter {

    /**
     * Set in onLayout, then closed and reset to null on every path through onWrite.
     */
    private PdfDocument document;
    private Context context;
    private String promoCode;
    private CardRecipient recipient;
    /**
     * Passed with recipient to CardLayoutResolver to choose which card layout is inflated.
     */
    private int layoutIndex;
    /**
     * The same bitmap is set on every card whose layout contains imvQrCode.
     */
    private final Bitmap qrBitmap;

    /**
     * The same pixel values serve as the PDF page size in createDocument and as the measure bounds
     * in drawPage.
     */
    private final int pageWidth;
    private final int pageHeight;
    /**
     * Applied to each card container through cardLayoutParams. For width, four 236 dp cards plus
     * 25 dp of padding on each side gives 994 dp, inside the 1000 dp page. For height, three 424
     * dp rows plus 50 dp of padding gives 1322 dp, leaving room for the four dashed lines.
     */
    private final int cardWidth;
    private final int cardHeight;

    BusinessCardPdfAdapter(Context context, String promoCode, CardRecipient recipient, int layoutIndex, Bitmap qrBitmap) {
        this.context = context;
        this.promoCode = promoCode;
        this.recipient = recipient;
        this.layoutIndex = layoutIndex;
        // Page and card sizes, converted from dp to pixels
        this.pageWidth = getEstActivity().dpToPx(1000f);
        this.pageHeight = getEstActivity().dpToPx(1335f);
        this.cardWidth = getEstActivity().dpToPx(236f);
        this.cardHeight = getEstActivity().dpToPx(424f);
        this.qrBitmap = qrBitmap;
    }


    /**
     * Rebuilds and draws the full document on every layout pass and ignores the new print
     * attributes. Cancellation is checked only after the build. The call reports a single page and
     * passes true, marking the content as changed.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        document = createDocument();

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The name is the document name given to the print job. The page count of 1 matches the
        // single page that createDocument starts.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("business_card.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1).build();

        callback.onLayoutFinished(info, true);
    }

    /**
     * Ignores the requested page ranges and writes the whole single-page document. It then echoes
     * those ranges back as written.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        // On cancel, the document is closed and cleared so a later onLayout starts from a fresh
        // one.
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            document.close();
            document = null;
            return;
        }

        // The finally block closes and clears the document after both success and IOException.
        // onWriteFinished is reached only when writeTo completed.
        try {
            document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            document.close();
            document = null;
        }

        callback.onWriteFinished(pageRanges);
    }


    /**
     * PageInfo takes width, height and page number 1. The page must be finished before the
     * document can be written.
     */
    private PdfDocument createDocument() {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(pageInfo);

        drawPage(page);

        document.finishPage(page);
        return document;
    }

    /**
     * The card sheet is built as an ordinary view tree that is never attached to a window. It is
     * measured and laid out by hand, then drawn straight onto the page canvas at the origin.
     */
    private void drawPage(PdfDocument.Page page) {
        Canvas canvas = page.getCanvas();

        View cardView = buildCardView();

        // The raw pixel sizes go in as measure specs. With no mode bits set they read as
        // unspecified, so the tree takes its content size, which the fixed card sizes set.
        cardView.measure(pageWidth, pageHeight);
        cardView.layout(0, 0, cardView.getMeasuredWidth(), cardView.getMeasuredHeight());

        cardView.draw(canvas);
    }

    /**
     * Builds three rows of four cards, which is twelve cards, all inflated from the same layout.
     * Dashed lines sit above, between and below the rows, so there are four lines and none of the
     * cut edges is left unmarked.
     */
    private View buildCardView() {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout verticalLayout;

        int layoutId = CardLayoutResolver.resolveLayout(recipient, layoutIndex);

        verticalLayout = new LinearLayout(context);
        verticalLayout.setLayoutParams(wrapContentParams());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        verticalLayout.addView(createDashedLine());
        verticalLayout.addView(createCardRow(inflater, layoutId));
        verticalLayout.addView(createDashedLine());
        verticalLayout.addView(createCardRow(inflater, layoutId));
        verticalLayout.addView(createDashedLine());
        verticalLayout.addView(createCardRow(inflater, layoutId));
        verticalLayout.addView(createDashedLine());
        verticalLayout.setGravity(Gravity.CENTER);
        verticalLayout.setPadding(
                getEstActivity().dpToPx(25),
                getEstActivity().dpToPx(25),
                getEstActivity().dpToPx(25),
                getEstActivity().dpToPx(25));

        return verticalLayout;
    }

    /**
     * A separator as wide as its parent and 4 pixels tall; the 4 is raw pixels, not dp.
     */
    private View createDashedLine() {
        ImageView imv = new ImageView(context);
        imv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                4));
        imv.setImageResource(R.drawable.horizontal_dashed_line);

        return imv;
    }

    /**
     * Each card is inflated into its own vertical wrapper so bindCard's lookups stay within that
     * one card. The first three get a dashed frame on the left only. The fourth gets left and
     * right, so neighbouring cards share one line and the row is closed on its right edge.
     */
    private View createCardRow(LayoutInflater inflater, int layoutId) {
        LinearLayout card1, card2, card3, card4, horisontalLayout;

        card1 = new LinearLayout(context);
        card1.setOrientation(LinearLayout.VERTICAL);
        card1.setLayoutParams(wrapContentParams());
        // Inflating with card1 as the parent attaches the layout to it, which bindCard then
        // searches.
        inflater.inflate(layoutId, card1);
        bindCard(card1);
        card1.setBackgroundResource(R.drawable.frame_dashed_left);

        card2 = new LinearLayout(context);
        card2.setOrientation(LinearLayout.VERTICAL);
        card2.setLayoutParams(wrapContentParams());
        inflater.inflate(layoutId, card2);
        bindCard(card2);
        card2.setBackgroundResource(R.drawable.frame_dashed_left);

        card3 = new LinearLayout(context);
        card3.setOrientation(LinearLayout.VERTICAL);
        card3.setLayoutParams(wrapContentParams());
        inflater.inflate(layoutId, card3);
        bindCard(card3);
        card3.setBackgroundResource(R.drawable.frame_dashed_left);

        card4 = new LinearLayout(context);
        card4.setOrientation(LinearLayout.VERTICAL);
        card4.setLayoutParams(wrapContentParams());
        inflater.inflate(layoutId, card4);
        bindCard(card4);
        card4.setBackgroundResource(R.drawable.frame_dashed_left_right);

        horisontalLayout = new LinearLayout(context);
        horisontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horisontalLayout.setLayoutParams(wrapContentParams());

        horisontalLayout.addView(card1);
        horisontalLayout.addView(card2);
        horisontalLayout.addView(card3);
        horisontalLayout.addView(card4);

        return horisontalLayout;
    }

    /**
     * Views cast and used without a null check must exist in every card layout:
     * txvForFreeTaxiRides, txvEnterPromoCode, txvEstPlus, the six letter views and
     * rlBusinessCardContainer. The null-checked views may be absent in some layouts.
     */
    private void bindCard(LinearLayout linearLayout) {

        Typeface pfProRegularTf = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        ((TextView) linearLayout.findViewById(R.id.txvForFreeTaxiRides)).setTypeface(pfProRegularTf);
        TextView txvGoToTheSite = (TextView) linearLayout.findViewById(R.id.txvGoToTheSite);
        if (txvGoToTheSite != null)
            txvGoToTheSite.setTypeface(pfProRegularTf);
        ((TextView) linearLayout.findViewById(R.id.txvEnterPromoCode)).setTypeface(pfProRegularTf);
        TextView txvOrReadQrCode = (TextView) linearLayout.findViewById(R.id.txvOrReadQrCode);
        if (txvOrReadQrCode != null)
            txvOrReadQrCode.setTypeface(pfProRegularTf);
        TextView txvOrVisitTheSite = (TextView) linearLayout.findViewById(R.id.txvOrVisitTheSite);
        if (txvOrVisitTheSite != null)
            txvOrVisitTheSite.setTypeface(pfProRegularTf);

        Typeface pfProLightTf = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        ((TextView) linearLayout.findViewById(R.id.txvEstPlus)).setTypeface(pfProLightTf);

        // promoCode must have at least six characters, or charAt throws
        // StringIndexOutOfBoundsException. Characters after the sixth are not shown. For example,
        // "AB12CD" fills the boxes with A, B, 1, 2, C and D.
        TextView letter1 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterOne);
        letter1.setTypeface(pfProLightTf);
        letter1.setText(String.valueOf(promoCode.charAt(0)));

        TextView letter2 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterTwo);
        letter2.setTypeface(pfProLightTf);
        letter2.setText(String.valueOf(promoCode.charAt(1)));

        TextView letter3 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterThree);
        letter3.setTypeface(pfProLightTf);
        letter3.setText(String.valueOf(promoCode.charAt(2)));

        TextView letter4 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterFour);
        letter4.setTypeface(pfProLightTf);
        letter4.setText(String.valueOf(promoCode.charAt(3)));

        TextView letter5 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterFive);
        letter5.setTypeface(pfProLightTf);
        letter5.setText(String.valueOf(promoCode.charAt(4)));

        TextView letter6 = (TextView) linearLayout.findViewById(R.id.txvPromoCodeLetterSix);
        letter6.setTypeface(pfProLightTf);
        letter6.setText(String.valueOf(promoCode.charAt(5)));

        ImageView qrCode = (ImageView) linearLayout.findViewById(R.id.imvQrCode);
        if (qrCode != null) {
            qrCode.setImageBitmap(qrBitmap);
        }

        // Gives the card its fixed size, centred vertically in its row. The 3 dp padding sits
        // inside that size.
        RelativeLayout rlBcContainer = (RelativeLayout) linearLayout.findViewById(R.id.rlBusinessCardContainer);
        rlBcContainer.setLayoutParams(cardLayoutParams());
        rlBcContainer.setPadding(
                getEstActivity().dpToPx(3),
                getEstActivity().dpToPx(3),
                getEstActivity().dpToPx(3),
                getEstActivity().dpToPx(3));

    }

    /**
     * Returns a new object on each call, so no two views share one LayoutParams instance.
     */
    private ViewGroup.LayoutParams wrapContentParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams cardLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Reads the app's current activity on every call. Sizes and fonts therefore depend on an
     * activity being available while the adapter runs.
     */
    private ESTActivity getEstActivity() {
        return ESTApp.instance.getActivity();
    }

}
