/*
 * Loads all nine font faces from bundled asset files in the constructor and serves the cached
 * Typeface objects by enum key.
 */
package est.driver.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

final class AssetFontProvider extends FontProvider {
    private final Map<FontFace, Typeface> typefaces;

    /**
     * All file reads happen here, so the provider is costly to build and cheap to query; a new
     * FontFace value needs a matching put here or getTypeface returns null for it.
     */
    public AssetFontProvider(final AssetManager assets) {
        typefaces = new HashMap<FontFace, Typeface>();

        typefaces.put(FontFace.PFSquareSansProRegular, Typeface.createFromAsset(assets, "fonts/PFSquareSansPro-Regular.ttf"));
        typefaces.put(FontFace.PFSquareSansProLight, Typeface.createFromAsset(assets, "fonts/PFSquareSansPro-Light.ttf"));
        typefaces.put(FontFace.PFSquareSansProItalic, Typeface.createFromAsset(assets, "fonts/PFSquareSansPro-Italic.ttf"));
        typefaces.put(FontFace.PFSquareSansProThin, Typeface.createFromAsset(assets, "fonts/PFSquareSansPro-Thin.ttf"));
        typefaces.put(FontFace.PFSquareSansProMedium, Typeface.createFromAsset(assets, "fonts/PFSquareSansPro-Medium.ttf"));

        typefaces.put(FontFace.RobotoRegular, Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf"));
        typefaces.put(FontFace.RobotoLite, Typeface.createFromAsset(assets, "fonts/Roboto-Lite.ttf"));
        typefaces.put(FontFace.RobotoMedium, Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf"));

        typefaces.put(FontFace.Wingdings2, Typeface.createFromAsset(assets, "fonts/Wingdings2.ttf"));
    }

    @Override
    public Typeface getTypeface(final FontFace fontFace) {
        // A plain map lookup; null comes back for any face never put into the map.
        return typefaces.get(fontFace);
    }
}
