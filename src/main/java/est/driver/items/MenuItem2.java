/*
 * Holds one navigation menu entry: its title, a counter badge, three icon resources, a header
 * flag, and the selected and clickable state that MenuAdapter reads when drawing. Selection
 * changes through setSelected, while clickability is set only by the constructor.
 */
package est.driver.items;

public class MenuItem2 {

    public int counter,
               disabledIconRes,
               enabledIconRes,
               selectedIconRes;

    public boolean header;

    public boolean active = true;
    /**
     * Computed from active's initial value of true during field initialization, so it starts as
     * false.
     */
    public boolean showDivider = !active;

	public String title;

	private boolean selected = false;

    private boolean clickable = true;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * The clickable argument is stored and returned by isClickable.
     */
    public MenuItem2(String title, int enabledIconRes, int disabledIconRes, int selectedIconRes, boolean header, int counter, boolean clickable){
        this.title = title;
        this.enabledIconRes = enabledIconRes;
        this.disabledIconRes = disabledIconRes;
        this.selectedIconRes = selectedIconRes;
        this.header = header;
        this.counter = counter;
        this.clickable = clickable;
    }

    /**
     * Makes an ordinary clickable item that is not a header.
     */
    public MenuItem2(String title, int enabledIconRes, int disabledIconRes, int selectedIconRes, int counter) {
        this(title, enabledIconRes, disabledIconRes, selectedIconRes, false, counter, true);
	}
}
