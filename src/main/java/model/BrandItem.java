package model;

/**
 * One row of the brand list: the brand's display name, which BrandAdapter filters on and routes
 * by, and whether the row is selected.
 */
public class BrandItem {
    public String name;
    public boolean selected;

    public BrandItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
