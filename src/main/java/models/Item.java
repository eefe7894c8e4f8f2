package models;

/**
 * One row of the side menu. quantity is the icon's drawable id, enabled marks the selected row.
 */
public class Item {
    private String label;
    private int quantity;
    private boolean enabled;
    private String tag;

    public Item(String label, int quantity, boolean enabled, String tag) {
        this.label = label;
        this.quantity = quantity;
        this.enabled = enabled;
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
