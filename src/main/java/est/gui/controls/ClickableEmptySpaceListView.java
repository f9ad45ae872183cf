/*
 * Checks each touch before ListView's own handling. A finger lift at a point that maps to no row
 * notifies the listener, and the event then still goes to ListView, so scrolling and row clicks
 * work as before.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that also reports taps on the empty space below its rows.
 */
public class ClickableEmptySpaceListView extends ListView {

    public interface OnNoItemClickListener {
        void onNoItemClick();
    }

    private OnNoItemClickListener noItemClickListener;

    public ClickableEmptySpaceListView(Context context) {
        super(context);
    }

    public ClickableEmptySpaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableEmptySpaceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        noItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is tested, and only at its own position, so any touch that ends off the
        // rows makes the call; with no listener set, no position is computed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && noItemClickListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            noItemClickListener.onNoItemClick();
        }
        return super.onTouchEvent(event);
    }
}
