/*
 * Supplies the pages of a promo card pager, one page per layout of the chosen recipient. For each
 * page it resolves the layout through CardLayoutResolver and inflates it. It then applies a
 * regular and a light typeface from the current activity's font provider, writes the first six
 * characters of the promo code into six single-letter text views, and shows the shared QR bitmap
 * wherever the layout has an image view for it. The inflated page view also serves as the key the
 * pager keeps, and destroyItem and isViewFromObject rely on that.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class PromoPagerAdapter extends PagerAdapter {

    private Context context;
    private String code;
    private CardRecipient audience;
    private Bitmap qrCode;

    PromoPagerAdapter(Context context, String promoCode, CardRecipient audience, Bitmap qrCode) {
        this.context = context;
        this.code = promoCode;
        this.audience = audience;
        this.qrCode = qrCode;
    }

    /**
     * Reads the activity from the application singleton on each call, not from the stored context.
     */
    private ESTActivity getActivity() {
        return ESTApp.instance.getActivity();
    }

    @Override
    public int getCount() {
        // Any recipient other than CLIENT gets the driver page count.
        if (audience == CardRecipient.CLIENT) {
            return ClientCardLayout.values().length;
        } else {
            return DriverCardLayout.values().length;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = CardLayoutResolver.resolveLayout(audience, i);
        // The page is inflated against the pager to get its layout parameters but is not attached;
        // it is added explicitly near the end of this method.
        ViewGroup viewGroup1 = (ViewGroup) inflater.inflate(layout, viewGroup, false);

        Typeface fontRegular = getActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        TextView tVEstPlusPromo = viewGroup1.findViewById(R.id.txvForFreeTaxiRides);
        TextView txvGoToTheSite = viewGroup1.findViewById(R.id.txvGoToTheSite);
        TextView txvEnterPromoCode = viewGroup1.findViewById(R.id.txvEnterPromoCode);
        TextView txvOrReadQrCode = viewGroup1.findViewById(R.id.txvOrReadQrCode);
        TextView txvOrVisitTheSite = viewGroup1.findViewById(R.id.txvOrVisitTheSite);

        // Views used without a null check, here and below, must exist in every page layout of both
        // recipients, or this throws NullPointerException; the views that are checked are
        // optional.
        tVEstPlusPromo.setTypeface(fontRegular);

        if (txvGoToTheSite != null) {
            txvGoToTheSite.setTypeface(fontRegular);
        }

        txvEnterPromoCode.setTypeface(fontRegular);

        if (txvOrReadQrCode != null) {
            txvOrReadQrCode.setTypeface(fontRegular);
        }

        if (txvOrVisitTheSite != null) {
            txvOrVisitTheSite.setTypeface(fontRegular);
        }

        Typeface fontLight = getActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView estPlusTextView = viewGroup1.findViewById(R.id.txvEstPlus);

        TextView firstPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterOne);
        TextView secondPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterTwo);
        TextView thirdPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterThree);
        TextView fourthPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterFour);
        TextView fifthPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterFive);
        TextView sixthPartHolder = viewGroup1.findViewById(R.id.txvPromoCodeLetterSix);

        estPlusTextView.setTypeface(fontLight);
        firstPartHolder.setTypeface(fontLight);
        secondPartHolder.setTypeface(fontLight);
        thirdPartHolder.setTypeface(fontLight);
        fourthPartHolder.setTypeface(fontLight);
        fifthPartHolder.setTypeface(fontLight);
        sixthPartHolder.setTypeface(fontLight);

        //Insert promo-code
        firstPartHolder.setText(String.valueOf(code.charAt(0)));
        // The code must have at least six characters, otherwise charAt throws
        // StringIndexOutOfBoundsException, and characters past the sixth are not shown. For
        // "AB12CD" the six views read A, B, 1, 2, C, D in order.
        secondPartHolder.setText(String.valueOf(code.charAt(1)));
        thirdPartHolder.setText(String.valueOf(code.charAt(2)));
        fourthPartHolder.setText(String.valueOf(code.charAt(3)));
        fifthPartHolder.setText(String.valueOf(code.charAt(4)));
        sixthPartHolder.setText(String.valueOf(code.charAt(5)));

        //Work with QR-code
        ImageView imvQrCode = viewGroup1.findViewById(R.id.imvQrCode);

        if (imvQrCode != null) {
            // The same bitmap is set on every page that has a QR image view.
            imvQrCode.setImageBitmap(qrCode);
        }

        viewGroup.addView(viewGroup1);

        // Returning the view itself makes it the page key.
        return viewGroup1;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // The key is the page view returned by instantiateItem, so it can be cast and removed
        // directly.
        View view = (View) o;
        viewGroup.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This identity check works because the key instantiateItem returns is the view itself.
        return view == o;
    }
}
