/*
 * Adapts the base interface for screens that speak of digit indexes and steps. The code-box
 * defaults are overridden to forward, so an implementor supplies only clearDigits and
 * activateStep.
 */
package est.gui.listeners;

/**
 * The code-box events of est.gui.keyboard.KeyboardListener under the names some screens use.
 */
public interface KeyboardListener extends est.gui.keyboard.KeyboardListener {
    void clearDigits(int fromIndex);

    void activateStep(int step, boolean fromBeginning);

    @Override
    default void clearCodeBox(int number) {
        // Passed on unchanged, so fromIndex is the box number as the caller gives it.
        clearDigits(number);
    }

    @Override
    default void selectCodeBox(int number, boolean fromStart) {
        activateStep(number, fromStart);
    }
}
