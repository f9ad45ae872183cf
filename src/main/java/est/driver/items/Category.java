/*
 * Represents a named category with a mutable selected flag, and provides a shared preset list of
 * six categories that all start unselected.
 */
package est.driver.items;

import java.util.ArrayList;
import java.util.List;

public class Category {

	/**
	 * The list and its elements are mutable and shared, so selection set on any element is seen by
	 * every holder of this list.
	 */
	public static final List<Category> CATEGORIES;
	static {
	    List<Category> items = new ArrayList<Category>();
	    items.add(new Category("A", false));
	    items.add(new Category("B", false));
	    items.add(new Category("C", false));
	    items.add(new Category("D", false));
	    items.add(new Category("E", false));
	    items.add(new Category("X", false));
	    CATEGORIES = items;
	}	

	private String name;
	private boolean selected;
	private boolean highlighted;


	public Category(String name, boolean selected){
		this.name = name;
		this.selected = selected;
		this.highlighted = false;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	

}
