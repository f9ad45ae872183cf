/*
 * Pages a list of full-width child views horizontally. currentPage sits at the left edge, and a
 * pixel offset shifts every page together. The offset changes by dragging in onScroll or through
 * Scroller animations started by onFling or scrollByPages. onLayout reads the scroller and turns
 * each full page width of offset into a page step. When not settling, it clamps the ends, places
 * each page, and requests layout again while the scroller runs. Page changes reach FlipListener
 * through a posted runnable, and only after setFlipListener has created the handler.
 */
package app.driver.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class FlipView extends FrameLayout {
	
	// pages 
	// Current position
	// pageOffset
	// flipListener
	
	List<View> pages = new ArrayList<View>();
	/**
	 * Pixels shifted past currentPage; a positive value shows part of the next page, a negative
	 * value part of the previous one.
	 */
	private float offset = 0;
	private int currentPage = 0;
    int pageWidth;
    private FlipListener flipListener;
    private Handler handler;
    
    /**
     * This listener is notified, wait for it......,
     * when the flip view flips 
     *
     */
    public static interface FlipListener {
    	public void onPageScrolled (int currentPage, float offset);
        public void onPageSelected  (int currentPage);
    }
    
	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
        scroller = new Scroller(context);
        scroller.forceFinished(true);
	}

	boolean settling = false;
	
	protected void onLayout(boolean changed, int left, int top, int right,	int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.pageWidth = right - left;
        // While an animation runs, the scroller's current x replaces the offset set by dragging.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
        }
		// Example: a width of 400 and an offset of 410 move to the next page with an offset of 10.
		if (offset >= pageWidth) {
			currentPage++;
			postNotify();
			offset -= pageWidth;
			scroller.forceFinished(true);
		} else if (offset <= -pageWidth) {
			currentPage--;
			postNotify();
			offset += pageWidth;
			scroller.forceFinished(true);
		}
		if (!settling) {
			// && binds tighter than ||, so this clamps a drag left of page 0, as well as any
			// negative page index.
			if (offset < 0 && currentPage == 0 || currentPage < 0) {
				offset = 0;
				currentPage = 0;
                postNotify();
				scroller.forceFinished(true);
			}
			if (offset > 0 && currentPage == pages.size() - 1 || currentPage > pages.size()) {
				offset = 0;	
				currentPage = pages.size() - 1;
                postNotify();
				scroller.forceFinished(true);
			}			
		}
			
		int leftOffset = -(int) offset;
		for (int i = 0; i < pages.size(); i++) {
			View page = pages.get(i);
			// Page i starts at (i - currentPage) * pageWidth - offset: with width 400, page 1
			// current and offset 100, pages 0, 1 and 2 start at -500, -100 and 300.
			page.layout(
					leftOffset + (i - currentPage) * pageWidth,
					0, 
					leftOffset + pageWidth + (i - currentPage) * pageWidth, 
					bottom - top);
		}

        if (flipListener != null) {
            flipListener.onPageScrolled(currentPage, offset / pageWidth);
        }
        // Posted rather than called directly, because a layout request made inside onLayout would
        // land in the pass that is already running.
        if (!scroller.isFinished()) {
            post (new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else {
            settling = false;
        }
	}

	public  void addPage(View page) {
		pages.add(page);
		addView(page);
	}
	
	public void setFlipListener(FlipListener flipListener) {
		this.flipListener = flipListener;
		handler = new Handler();
	}
	
	/**
	 * some internals
	 */
    
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			synchronized (FlipView.this) {
				int d = 0;
				int off = (int) offset;
				// A fling settles on a whole page: with offset 150 on a 400 px page, a leftward
				// fling (velocity < 0) scrolls 250 to the next page, and any other fling scrolls
				// -150 back; offset 0 starts nothing.
				if (off > 0) {
					if (velocityX < 0) {
						d = pageWidth - off;
					} else {
						d = -off;
					}
				} else if (off < 0) { 
					if (velocityX < 0) {
						d = -off;
					} else {
						d = -pageWidth - off;
					}
				}
				if (d != 0) {
					scroller.startScroll(off, 0, d, 0, computeDuration(d));
				} 
				
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		};

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (FlipView.this) {
				// distanceX is positive when the finger moves left, which advances toward the next
				// page.
				offset += distanceX;
			}
			requestLayout();
			return true;
		}
	};

    public void setSelection(int position) {
        currentPage = position;
        requestLayout();
    }
    public void scrollByPages (int pages) {
        // Ignored while an animation runs, and when moving forward from the last page.
        if (!scroller.isFinished()) return;
        if (pages > 0 && currentPage >= this.pages.size() - 1) return;
        int d = pageWidth * pages;
        // The scroll runs from 0, so onLayout receives offsets from 0 to pages * pageWidth and
        // converts each full width into a page step.
        scroller.startScroll(0, 0, d, 0, computeDuration(d));
        requestLayout();
    }


    public int getSelection() {
        return this.currentPage;
    }

    protected Scroller scroller;

    public boolean isScrolling () {
        return  !scroller.isFinished();
    }

    int computeDuration(float dx) {
        if (dx < 0) dx = -dx;

    	if (pageWidth != 0) {
	        // Time scales with distance: 1000 ms per full page, e.g. 200 px on a 400 px page takes
	        // 500 ms; before the first layout, pageWidth is 0 and 1000 ms is used.
	        return (int) (1000.0 / pageWidth * dx);
        } else {
        	return 1000;
        }
    }


    private void postNotify () {
        if (handler == null) return;
        // Removing the runnable before posting folds several page changes in one pass into a
        // single callback that reads the latest currentPage.
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (flipListener != null) {
                flipListener.onPageSelected(currentPage);
            }
        }
    };
}
