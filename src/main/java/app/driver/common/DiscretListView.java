/*
 * A ListView that, once a scroll comes to rest, slides the partly hidden top row either fully out
 * or back in so that a row starts exactly at the top edge. It can also return to the first row
 * after an idle delay. The scroll listener records the first, visible and total counts and, on
 * idle, picks the snap direction and starts snapHandler. snapHandler then moves the top row over
 * stepCount messages through setSelectionFromTop. idleHandler fires autoReturnDelay seconds after
 * each idle and jumps to row 0 only if requestTopReset has set returnToTopRequested. Every
 * programmatic move sets ignoreScroll first.
 */
package app.driver.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import est.driver.items.HandlerAdapter;
import est.driver.plus.R;

import java.lang.ref.WeakReference;

public class DiscretListView extends ListView {
    /**
     * Pixel offset the snap animation starts from: negative (the row's top) when snapping back,
     * positive (what is left of the row) when snapping forward; the animation always ends at 0.
     */
    private int slideStart;
    private int stepIndex;
    private int snapTarget;
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;
    public int autoReturnDelay = 0;
    /**
     * Row height handed to adapters that size their rows (CashListAdapter); 0 lets rows wrap.
     */
    public int itemHeight = 0;

    public boolean returnPending = false;
    public boolean ignoreScroll = false;

    boolean returnToTopRequested = false;

    private int stepCount = 5;

    public DiscretListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // disable all the weird android effects
        setVerticalFadingEdgeEnabled(false);
        setCacheColorHint(0);
        setDivider(null);
        setDividerHeight(0);
        setClickable(true);
        setSelector(R.drawable.empty10_10);

        firstVisible = 0;
        autoReturnDelay = 0;
        returnPending = false;
        ignoreScroll = true;
        returnToTopRequested = false;

        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                DiscretListView.this.totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        if (autoReturnDelay > 0) {
                            // Clears any earlier request, so this timer resets to the top only if
                            // requestTopReset is called again before it fires.
                            returnToTopRequested = false;
                            // Drops an earlier pending timer so that only the latest idle period
                            // counts.
                            idleHandler.cancelPending();
                            idleHandler.sendEmptyMessageDelayed(0, (autoReturnDelay * 1000));
                            returnPending = true;
                        }

                        ignoreScroll = false;
                        ViewGroup fi = (ViewGroup) DiscretListView.this.getChildAt(0);
                        if (fi == null) return; // no list
                        int top = fi.getTop();
                        // A top at or below 0 means the row is already aligned, so there is
                        // nothing to snap.
                        if (top >= 0) return;
                        int ch = fi.getHeight();
                        int hh = view.getHeight();
                        // Integer division counts only whole rows, e.g. a 550 px list with 100 px
                        // rows gives 5.
                        int visible_item_count =  hh / ch; // full items visible,

                        // Snaps forward when more than half the row is hidden, except at one
                        // position: with 20 rows and 5 fully visible, firstVisible 14 snaps back
                        // instead.
                        if ((-top >= (ch / 2)) && firstVisible != totalCount - 1 - visible_item_count) {
                            // snap to next
                            slideStart = ch + (top);
                            stepIndex = 0;
                            snapTarget = firstVisible + 1;
                            stepCount = 5;
                            snapHandler.sendEmptyMessage(0);
                        } else {
                            // snap back to prev
                            slideStart = top;
                            stepIndex = 0;
                            snapTarget = firstVisible;
                            stepCount = 5;
                            snapHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // Any touch or fling state cancels a running snap, so the animation does
                        // not fight the user.
                        snapHandler.removeMessages(0);
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /** A hint to the list to come back to the top
     *
     */
    public void requestTopReset () {
        returnToTopRequested = true;

        // if we're not pending auto-return on timer atm
        // we have to trigger it now
        if ( !returnPending ) {
            // With no timer pending, the reset is triggered now; otherwise the pending timer sees
            // the flag when it fires.
            idleHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Scrolls certain amount of items
     * @param visible_items_to_scroll measured in list items currently visible NOT the total list item amount
     */
    public void scrollByItems (int visible_items_to_scroll){
        ignoreScroll = true; // don't trigger the animations
        // firstVisible is updated by hand so that another call made before onScroll reports back
        // builds on the new position.
        setSelectionFromTop(firstVisible + visible_items_to_scroll, 0);
        firstVisible += visible_items_to_scroll;
    }

    public void setAdapter(HandlerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        ListAdapter adapter = getAdapter();
        // Only adapters of this type hold a handler that has to be released here.
        if (adapter instanceof HandlerAdapter) {
            ((HandlerAdapter) adapter).detachHandler();
        }
        setAdapter(null);
        // After this, a scroll-state callback that reaches these handlers throws a
        // NullPointerException, which the listener catches and ignores.
        snapHandler = null;
        idleHandler = null;
        stepHandler = null;
        super.onDetachedFromWindow();
    }

    //// HANDLERS ///////

    // This is the handler for the snap-to-item animation
    Handler snapHandler = new Handler() {
        public void handleMessage(Message msg) {
            stepIndex++;
            if (stepIndex >= stepCount) {
                ignoreScroll = true;
                setSelectionFromTop(snapTarget, 0);
                firstVisible = snapTarget;
                removeMessages(0);
                return;
            }
            // Linear interpolation from slideStart toward 0, computed in float: with slideStart 40
            // and 5 steps, steps 1 to 4 give 32, 24, 16 and 8.
            int y =  (int)((0.0F - slideStart) / stepCount * stepIndex + slideStart);
            ignoreScroll = true;
            setSelectionFromTop(snapTarget, y);
            // Re-sends at once, so the animation's pace is set by the message queue, not by a
            // timer.
            sendEmptyMessage(0);
        }
    };

    public Handler stepHandler = new Handler() {
        public void handleMessage( Message message) {
            if (message.what == 0) {

                // re-sync
                if (message.arg1 < firstVisible) {
                    ignoreScroll = true;
                    setSelectionFromTop(firstVisible - 1, 0);
                    firstVisible = firstVisible- 1;
                }
            } else {
                ignoreScroll = true;
            }
        }
    };

    public ScrollHandler idleHandler = new ScrollHandler(this);

    // This is a handler for auto-return from a user scrolling the lists
    public static class ScrollHandler extends Handler {
        /**
         * A weak reference, so delayed messages still queued do not keep a detached view alive.
         */
        WeakReference <DiscretListView> v;
        ScrollHandler (DiscretListView view) {
            v = new WeakReference <DiscretListView> (view);
        }
        public void handleMessage( Message message) {
            DiscretListView view = v.get();
            if (view == null) return;

            view.ignoreScroll = true;
            if (view.returnToTopRequested) {
                view.setSelection(0);
            }
            view.returnPending = false;
        }
        public void cancelPending () {
            removeMessages(0);
        }
    };

}
