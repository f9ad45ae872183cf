/*
 * Registers itself as a global layout listener on the root frame at construction, and rechecks the
 * keyboard height on every layout pass or when resumeUi calls it directly. Callbacks sit in one
 * list of entries tagged with the screen that was current when they were added. current prunes
 * entries for other screens on each use, and hidden also removes the once-only entries after
 * telling everyone. The many public names are aliases that collapse into one add, post,
 * visibility, hide or reset method. The list is not synchronized, and post runs its task on the
 * main looper.
 */
package est.gui.controller;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

import est.driver.ESTActivity;
import est.driver.utils.SystemBarHelper;
import est.gui.callbacks.GuiCallback;
import est.gui.keyboard.KeyboardBinding;

/**
 * Watches the activity's root frame for the soft keyboard (the panel that screens call the search
 * panel), closes it on request and tells the current screen's GuiCallbacks when it opens, changes
 * height and has gone. Callbacks belong to the screen that was current when they were added and
 * are dropped once another screen shows; those given to post are told once, when the keyboard is
 * gone (at once when it is not open). The keyboard's height is measured from the bottom of the
 * window, so the system bars do not change it.
 */
public class ActivityUiController implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ESTActivity activity;
    private final FrameLayout rootFrame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Each entry: callback, its screen, and whether it is told only once.
    private final ArrayList<Object[]> callbacks = new ArrayList<>();
    private View focusedView;
    /**
     * 0 when the keyboard is closed; otherwise the last measured height in pixels that passed the
     * one-eighth threshold.
     */
    private int keyboardHeight;

    public ActivityUiController(ESTActivity activity, FrameLayout rootFrame, SystemBarHelper systemBars) {
        this.activity = activity;
        this.rootFrame = rootFrame;
        rootFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The keyboard counts as open when it covers more than an eighth of the window.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootFrame.getWindowVisibleDisplayFrame(visible);
        int windowHeight = rootFrame.getRootView().getHeight();
        // The bottom of the visible frame is where the keyboard's top sits, so the gap to the
        // window's bottom is the keyboard's height: a window of 1920 with a visible bottom of 1100
        // gives 820.
        int height = windowHeight - visible.bottom;
        // For a window of 1920 the threshold is 240, so a 100 px gap counts as 0.
        if (height < windowHeight / 8) height = 0;
        // Only changes notify, so repeated layouts with the same height stay silent.
        if (height == keyboardHeight) return;
        int previous = keyboardHeight;
        keyboardHeight = height;
        // Runs only when opening or resizing, and asks for the field's whole rectangle to be
        // brought into view.
        if (height > 0 && focusedView != null) focusedView.requestRectangleOnScreen(new Rect(0, 0, focusedView.getWidth(), focusedView.getHeight()));
        for (GuiCallback callback : current()) {
            if (height > 0) {
                // onShow comes once per opening; a resize while open gives only onShowStep.
                if (previous == 0) callback.onShow();
                callback.onShowStep(height);
            } else {
                callback.onHide();
                // Given the height the keyboard had, because the new one is 0.
                callback.onHideStep(previous);
            }
        }
        // Runs after the hide hooks, so onHidden is the last call of the pass.
        if (height == 0) hidden();
    }

    private ArrayList<GuiCallback> current() {
        // Compared by identity: only entries added under the same screen object are kept.
        Object screen = activity.getCurrentFragment();
        ArrayList<GuiCallback> result = new ArrayList<>();
        // Walking backwards lets entries be removed by index without skipping any, and inserting
        // at 0 keeps the result in the order the callbacks were added.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i)[1] != screen) callbacks.remove(i);
            else result.add(0, (GuiCallback) callbacks.get(i)[0]);
        }
        return result;
    }

    private void hidden() {
        // Taken before the once-only entries are dropped, so those entries are still told this
        // time.
        ArrayList<GuiCallback> told = current();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if ((Boolean) callbacks.get(i)[2]) callbacks.remove(i);
        }
        for (GuiCallback callback : told) callback.onHidden();
    }

    private void add(GuiCallback callback, boolean once) {
        // The screen recorded is the one current at adding time. A callback registered before the
        // new screen becomes current is tied to the old one and gets pruned.
        callbacks.add(new Object[]{callback, activity.getCurrentFragment(), once});
    }

    /**
     * Adds a lasting callback, the same as addCallback.
     */
    public void a(GuiCallback callback) {
        add(callback, false);
    }

    public void addCallback(GuiCallback callback) {
        add(callback, false);
    }

    public void addListener(GuiCallback callback) {
        add(callback, false);
    }

    public void setListener(GuiCallback callback) {
        add(callback, false);
    }

    public void addBinding(KeyboardBinding binding) {
        // Stored like any other callback, which the language allows only because a KeyboardBinding
        // is a GuiCallback.
        add(binding, false);
    }

    public void post(final GuiCallback callback) {
        // With the keyboard open, the callback waits for the next close and is told once. It is
        // tied to the current screen and is lost if another screen shows first.
        if (keyboardHeight > 0) {
            add(callback, true);
        } else {
            // With the keyboard closed, the call is posted rather than made directly, so onHidden
            // runs on the main thread after the caller returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onHidden();
                }
            });
        }
    }

    public void setGuiCallback(GuiCallback callback) {
        // An alias of post, so the callback is told once rather than kept.
        post(callback);
    }

    public void setPanelListener(GuiCallback callback) {
        post(callback);
    }

    /**
     * The input field that has the keyboard; it is kept in sight when the keyboard opens.
     */
    public void registerView(View view) {
        // Only one view is kept; a later call replaces it, and reset clears it.
        focusedView = view;
    }

    public void resumeUi() {
        // Rechecks at once, so a change made while paused is reported; an unchanged height reports
        // nothing.
        onGlobalLayout();
    }

    public boolean isKeyboardVisible() {
        return keyboardHeight > 0;
    }

    public boolean isSearchShown() {
        return isKeyboardVisible();
    }

    public boolean isPanelShown() {
        return isKeyboardVisible();
    }

    public boolean isVisible() {
        return isKeyboardVisible();
    }

    public boolean isShowing() {
        return isKeyboardVisible();
    }

    public boolean isBusy() {
        return isKeyboardVisible();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root frame's window token, so whichever field has focus loses the keyboard. The
        // height change is reported by the next layout pass.
        imm.hideSoftInputFromWindow(rootFrame.getWindowToken(), 0);
    }

    public void hideSearch() {
        hideKeyboard();
    }

    public void hide() {
        hideKeyboard();
    }

    /**
     * On leaving a screen: closes the keyboard and forgets every callback.
     */
    public void reset() {
        hideKeyboard();
        // Cleared at once, before the keyboard's close is measured, so no callback hears that
        // close and pending once-only callbacks never get onHidden.
        callbacks.clear();
        focusedView = null;
    }

    public void resetState() {
        reset();
    }

    public void onBack() {
        reset();
    }

    public void update() {
        reset();
    }

    public void refresh() {
        reset();
    }

    public void onQrCodeClosed() {
        reset();
    }
}
