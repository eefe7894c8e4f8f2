package models;

/**
 * One row of the side menu. icon is the icon's drawable id, selected marks the highlighted row.
 */
public class Item {
    private String label;
    private int icon;
    private boolean selected;
    private String tag;

    public Item(String label, int icon, boolean selected, String tag) {
        this.label = label;
        this.icon = icon;
        this.selected = selected;
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
