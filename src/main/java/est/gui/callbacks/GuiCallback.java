/*
 * Five hooks with no defaults, so an implementer must supply all of them. The step hooks carry the
 * keyboard's height in pixels. onHidden is also the only hook that a callback given to post
 * receives when no keyboard is open.
 */
package est.gui.callbacks;

/**
 * Told by the ActivityUiController how the soft keyboard (the panel that screens call the search
 * panel) opens and closes: onShow when it appears, onShowStep with its height, onHide when it goes
 * away, onHideStep with the height it had, then onHidden once it is gone.
 */
public interface GuiCallback {
    void onShow();

    void onShowStep(int height);

    void onHide();

    void onHideStep(int height);

    void onHidden();
}
