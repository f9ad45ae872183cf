/*
 * Mutable holder for an option's display order, label and enabled flag. The no-argument
 * constructor leaves order at 0, label null and enabled false.
 */
package est.driver.items;

public class Option {
	int order;
	String label;
	boolean enabled;
	
	public Option(){
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	

}
