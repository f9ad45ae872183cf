/*
 * Plain mutable holder. The name and both icons are fixed at construction; only the selection flag
 * changes, and it switches the icon that getIconResId returns. Both icon getters stay available
 * for callers that need the icon of a particular state.
 */
package est.driver.items;

/**
 * A social network tile of the driver card: its name, its icon and the icon it shows when selected.
 */
public class SocialNetwork {

    private final String name;
    private final int unselectedIconRes;
    private final int selectedIconRes;
    /**
     * The only mutable field.
     */
    private boolean selected;

    public SocialNetwork(String name, int unselectedIconRes, int selectedIconRes, boolean selected) {
        this.name = name;
        this.unselectedIconRes = unselectedIconRes;
        this.selectedIconRes = selectedIconRes;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public int getUnselectedIconRes() {
        return unselectedIconRes;
    }

    /**
     * The icon for the current state.
     */
    public int getIconResId() {
        return selected ? selectedIconRes : unselectedIconRes;
    }
}
