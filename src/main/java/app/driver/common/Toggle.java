/*
 * Mutable holder of one boolean flag, read through getEnabled and changed through setEnabled.
 */
package app.driver.common;

public class Toggle {
    private boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
