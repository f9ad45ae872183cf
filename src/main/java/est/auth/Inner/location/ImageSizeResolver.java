/*
 * Maps a photo type to image sizes: a fixed edge length, or a square "WxH" string scaled to the
 * screen's density bucket. getSizeString reads the display density through the stored Context,
 * sorts it into Small, Middle or Big, and picks one of three sizes for the photo type.
 */
package est.auth.Inner.location;

import android.content.Context;

import est.auth.PhotoType;

public class ImageSizeResolver {
    private Context context;

    public ImageSizeResolver(Context context) {
        this.context = context;
    }

    public int getSize(PhotoType photoType) {
        // Photo types not listed in the switch keep 0.
        int size = 0;
        switch (photoType) {
            case Avatar:
                size = 474;
                break;
            case CarBackRight:
            case CarBackSeat:
            case CarFrontLeft:
            case CarFrontSeat:
                size = 1080;
                break;
        }

        return size;
    }

    public String getSizeString(PhotoType photoType) {
        // Stays empty for photo types not handled below.
        String str = "";
        ScreenDensity density = getDensityBucket();
        switch (photoType) {
            case Avatar:
                switch (density) {
                    case Small:
                        str = "158x158";
                        break;
                    case Middle:
                        str = "316x316";
                        break;
                    case Big:
                        str = "474x474";
                        break;
                }
                break;
            case CarBackRight:
            case CarBackSeat:
            case CarFrontLeft:
            case CarFrontSeat:
                switch (density) {
                    case Small:
                        str = "360x360";
                        break;
                    case Middle:
                        str = "720x720";
                        break;
                    case Big:
                        str = "1080x1080";
                        break;
                }
                break;
        }

        return str;
    }

    private ScreenDensity getDensityBucket() {
        // Big is the default, so a density that matches no branch, such as 0.5 or 4.0, is treated
        // as Big.
        ScreenDensity density = ScreenDensity.Big;
        float devDensity = context.getResources().getDisplayMetrics().density;
        // Example: density 0.75 or 1.0 gives Small, 1.5 or 2.0 gives Middle, 2.625 gives Big.
        if (devDensity == 0.75) {
            density = ScreenDensity.Small;
        } else if (devDensity >= 1 && devDensity < 1.5) {
            density = ScreenDensity.Small;
        } else if (devDensity == 1.5) {
            density = ScreenDensity.Middle;
        } else if (devDensity > 1.5 && devDensity <= 2) {
            density = ScreenDensity.Middle;
        } else if (devDensity > 2 && devDensity <= 3) {
            density = ScreenDensity.Big;
        }

        return density;
    }

    /**
     * Three coarse density levels; each photo type has one size per level, and the Big size is
     * three times the Small one.
     */
    enum ScreenDensity {
        Small,
        Middle,
        Big;

        private ScreenDensity() {}
    }
}
