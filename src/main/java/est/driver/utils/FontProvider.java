/*
 * Abstract source of Typeface objects keyed by FontFace, with create returning the asset-backed
 * implementation.
 */
package est.driver.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public abstract class FontProvider {

    public enum FontFace {
        PFSquareSansProRegular,
        PFSquareSansProLight,
        PFSquareSansProItalic,
        PFSquareSansProThin,
        PFSquareSansProMedium,

        Wingdings2,

        RobotoRegular,
        RobotoMedium,
        RobotoLite,
    }

    /**
     * Each call builds a new provider and reloads every font file.
     */
    public static FontProvider create(AssetManager assetManager) {
        return new AssetFontProvider(assetManager);
    }

    public abstract Typeface getTypeface(FontFace fontFace);
}
