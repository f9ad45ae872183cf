/*
 * The callback built shares the builder's lists, so views or callbacks added after build still
 * take part. onShow hides the added views that are visible and records them; onHidden shows only
 * those again, so views hidden elsewhere stay hidden. onHidden then calls the root listener before
 * forwarding. Every event reaches the added callbacks in the order they were added.
 */
package est.gui.events;

import android.view.View;

import java.util.ArrayList;

import est.gui.callbacks.GuiCallback;
import est.gui.controller.ActivityUiController;
import est.gui.keyboard.KeyboardListener2;

/**
 * Builds a screen's keyboard callback: the views added that show are hidden while the keyboard is
 * open and shown again once it is gone; then the screen given with its root view drops the input
 * focus. The callbacks added are told every event too. The screen hands the callback built to the
 * controller.
 */
public class EventBuilder {

    /**
     * Null views are never stored.
     */
    private final ArrayList<View> views = new ArrayList<>();
    /**
     * Filled by onShow and emptied by onHidden; a second onShow before onHidden adds nothing,
     * since those views are then GONE.
     */
    private final ArrayList<View> hiddenViews = new ArrayList<>();
    private final ArrayList<GuiCallback> callbacks = new ArrayList<>();
    /**
     * The last listener set wins.
     */
    private KeyboardListener2 listener;

    public EventBuilder(ActivityUiController controller) {
    }

    public void addView(View view) {
        if (view != null) views.add(view);
    }

    public void addRootView(View root, KeyboardListener2 listener) {
        this.listener = listener;
    }

    public void setRoot(View root, KeyboardListener2 listener) {
        addRootView(root, listener);
    }

    public void addCallback(GuiCallback callback) {
        callbacks.add(callback);
    }

    public GuiCallback build() {
        return new GuiCallback() {
            @Override
            public void onShow() {
                for (View view : views) {
                    // Only views visible at that moment are taken, so views already hidden or
                    // invisible are not brought back later.
                    if (view.getVisibility() != View.VISIBLE) continue;
                    view.setVisibility(View.GONE);
                    hiddenViews.add(view);
                }
                for (GuiCallback callback : callbacks) callback.onShow();
            }

            @Override
            public void onShowStep(int height) {
                for (GuiCallback callback : callbacks) callback.onShowStep(height);
            }

            @Override
            public void onHide() {
                for (GuiCallback callback : callbacks) callback.onHide();
            }

            @Override
            public void onHideStep(int height) {
                for (GuiCallback callback : callbacks) callback.onHideStep(height);
            }

            @Override
            public void onHidden() {
                for (View view : hiddenViews) view.setVisibility(View.VISIBLE);
                hiddenViews.clear();
                // Runs after the views are visible again and before the callbacks hear onHidden.
                if (listener != null) listener.hideKeyboard();
                for (GuiCallback callback : callbacks) callback.onHidden();
            }
        };
    }
}
