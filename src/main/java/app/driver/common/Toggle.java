package app.driver.common;

/**
 * Mutable boolean holder.
 */
public class Toggle {
    private boolean enabled;

    public Toggle(boolean z) {
        this.enabled = z;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }
}
