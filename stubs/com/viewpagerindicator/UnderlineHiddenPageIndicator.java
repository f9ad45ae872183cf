// Stand-in for UnderlineHiddenPageIndicator, a variant of ViewPagerIndicator's
// UnderlinePageIndicator that no registry serves; it draws as the underline indicator does.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class UnderlineHiddenPageIndicator extends UnderlinePageIndicator {
    public UnderlineHiddenPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
