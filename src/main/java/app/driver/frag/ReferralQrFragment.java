/*
 * Displays a referral screen with the site name, a six-character promo code spread over six
 * single-letter text views, and a QR image of the referral link. The static factory stores the
 * three strings as arguments. The private getters read them back on each call and return null when
 * the fragment has no arguments. Back navigation tells the UI controller that the QR screen
 * closed, then asks the activity for the next screen with a back transition.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class ReferralQrFragment extends BaseFragment {

    /**
     * Use this factory rather than the instance newInstance, which creates the fragment without
     * arguments and so leaves the site, code and URL null.
     */
    public static ReferralQrFragment newInstance(String site, String referralCode, String referralUrl) {
        Bundle args = new Bundle();
        args.putString("site", site);
        args.putString("referral_code", referralCode);
        args.putString("referral_url", referralUrl);
        ReferralQrFragment fragment = new ReferralQrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_qr_code, container, false);

        Typeface regularFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface lightFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface italicFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface wingdingsFonts = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        ((TextView) view.findViewById(R.id.txvForFreeTaxiRides)).setTypeface(regularFont);
        ((TextView) view.findViewById(R.id.txvOrVisitTheSite)).setTypeface(regularFont);
        TextView txvSite = view.findViewById(R.id.txvEstPlus);
        txvSite.setTypeface(regularFont);
        txvSite.setText(getSite());
        ((TextView) view.findViewById(R.id.txvEnterPromoCode)).setTypeface(regularFont);

        // Each box takes the character at its own index from 0 to 5, so the boxes show the code in
        // order.
        TextView txvLetter1 = (TextView) view.findViewById(R.id.txvPromoCodeLetterOne);
        txvLetter1.setTypeface(regularFont);
        setPromoLetter(txvLetter1, 0);
        TextView txvLetter2 = (TextView) view.findViewById(R.id.txvPromoCodeLetterTwo);
        txvLetter2.setTypeface(regularFont);
        setPromoLetter(txvLetter2, 1);
        TextView txvLetter3 = (TextView) view.findViewById(R.id.txvPromoCodeLetterThree);
        txvLetter3.setTypeface(regularFont);
        setPromoLetter(txvLetter3, 2);
        TextView txvLetter4 = (TextView) view.findViewById(R.id.txvPromoCodeLetterFour);
        txvLetter4.setTypeface(regularFont);
        setPromoLetter(txvLetter4, 3);
        TextView txvLetter5 = (TextView) view.findViewById(R.id.txvPromoCodeLetterFive);
        txvLetter5.setTypeface(regularFont);
        setPromoLetter(txvLetter5, 4);
        TextView txvLetter6 = (TextView) view.findViewById(R.id.txvPromoCodeLetterSix);
        txvLetter6.setTypeface(regularFont);
        setPromoLetter(txvLetter6, 5);

        ImageView ivQrCode = (ImageView) view.findViewById(R.id.imvQrCode);

        // The image is built only when the layout has the QR view; without it no bitmap is
        // generated.
        if (ivQrCode != null) {
            ivQrCode.setImageBitmap(buildQrBitmap());
        }

        return view;
    }

    /**
     * Reads the code again for each box; unless it has exactly six characters every box keeps its
     * inflated text, so a five-character code such as "ABC12" fills none of them.
     */
    private void setPromoLetter(TextView txv, int index) {
        String code = this.getReferralCode();

        if (code == null || code.length() != 6) {
            return;
        }

        txv.setText(String.valueOf(code.charAt(index)));
    }

    private String getReferralCode() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("referral_code") : null;
    }

    private String getSite() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("site") : null;
    }

    private String getReferralUrl() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("referral_url") : null;
    }


    /**
     * Encodes the referral URL as a square black-on-white QR bitmap, 282 dp on each side after
     * conversion to pixels. It uses level H error correction, the highest QR level, so the code
     * can still scan when part of it is covered.
     */
    private Bitmap buildQrBitmap() {
        return net.glxn.qrgen.android.QRCode.from(getReferralUrl())
                .withSize(getEstActivity().dpToPx(282.0F), getEstActivity().dpToPx(282.0F))
                .withColor(Color.BLACK, Color.WHITE)
                .withErrorCorrection(com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H)
                .bitmap();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new ReferralQrFragment();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Requests portrait orientation for this screen through the hosting activity.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void navigateBack() {
        // The controller is told first, and then the activity moves on with showYoutubeOrNext.
        ESTApp.instance.uiController.onQrCodeClosed();
        getEstActivity().showYoutubeOrNext(false, 0, TransitionType.Back);
    }
}
