// Stand-in for PageIndicatorView's AnimationType (com.rd.animation.type, not served by any
// registry): how the selection moves between dots.
package com.rd.a.c;

public enum a_2 {
    /**
     * Only two of the library's animation types.
     */
    NONE, COLOR
}
