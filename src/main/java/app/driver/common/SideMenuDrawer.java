/*
 * Keeps touches that land within the menu's horizontal span from reaching child views once the
 * drawer is nearly fully open. The open fraction comes from outside through setSlideOffset. The
 * span is a fixed dimension in landscape, and otherwise the activity's root frame width minus 50
 * dp. setDrawerClosed snaps a drawer shut at once by calling DrawerLayout's private members
 * through reflection.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.plus.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SideMenuDrawer extends DrawerLayout {

    /**
     * Kept from construction to read the current orientation on each touch.
     */
    private Context context;

    public SideMenuDrawer(Context context) {
        super(context);
        this.context = context;
    }

    public SideMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SideMenuDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int)ev.getX();

        int orientation = context.getResources().getConfiguration().orientation;
        // In portrait, with a 1080 px root frame and dpToPx(50f) returning 150, the span is 930
        // px.
        int size = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getResources().getDimensionPixelSize(R.dimen.side_menu_width)
                : getAct().getRootFrame().getWidth() - getAct().dpToPx(50f);

        // Intercepting means child views get none of the gesture; onTouchEvent then handles the
        // down.
        if (slideOffset > .95f && x < size) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private ESTActivity getAct(){
        // Returns the activity held by the application instance; the portrait branches need it to
        // be non-null.
        return ESTApp.instance.getActivity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int)ev.getX();
        int size = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getResources().getDimensionPixelSize(R.dimen.side_menu_width)
                : getAct().getRootFrame().getWidth() - getAct().dpToPx(50f);

        // Only the initial down is checked; later events of a gesture go to DrawerLayout.
        final int action = androidx.core.view.MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Declining the down tells the framework this view does not take the gesture.
                if (slideOffset > .95f && x < size)
                    return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Nothing here updates this value; it keeps the last one passed to setSlideOffset.
     */
    float slideOffset = 0;
    public void setSlideOffset(float value) {
        slideOffset = value;
    }

    public void setDrawerClosed(int gravity) {
        try {
            // getClass returns the runtime class, so this is DrawerLayout only when this class is
            // used directly.
            Class clazzDrawerLayout = super.getClass().getSuperclass();
            Method findDrawerMethod = clazzDrawerLayout.getDeclaredMethod("findDrawerWithGravity", int.class);
            if (!findDrawerMethod.isAccessible()) {
                findDrawerMethod.setAccessible(true);
            }
            // Finds the drawer view for the gravity and moves it to offset 0 with no animation.
            View menu = (View) findDrawerMethod.invoke(this, gravity);

            Method moveDrawerMethod = clazzDrawerLayout.getDeclaredMethod("moveDrawerToOffset", View.class, float.class);
            if (!moveDrawerMethod.isAccessible()) {
                moveDrawerMethod.setAccessible(true);
            }
            moveDrawerMethod.invoke(this, menu, 0f);

            LayoutParams lp = (LayoutParams) menu.getLayoutParams();
            Field onScreen = lp.getClass().getDeclaredField("onScreen");
            Field knownOpen = lp.getClass().getDeclaredField("openState");
            if (!onScreen.isAccessible()) {
                onScreen.setAccessible(true);
            }
            if (!knownOpen.isAccessible()) {
                knownOpen.setAccessible(true);
            }
            // Clears the layout params' on-screen fraction and open-state flags so DrawerLayout's
            // own records match the moved view.
            onScreen.set(lp, 0f);
            knownOpen.setInt(lp, 0);
            System.out.println();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        invalidate();
    }
}
