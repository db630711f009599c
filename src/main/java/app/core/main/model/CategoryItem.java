package app.core.main.model;

/**
 * A saved live category with its place in the list.
 */
public class CategoryItem {
    public String name;
    public int sortOrder;

    public CategoryItem(String name, int sortOrder) {
        this.name = name;
        this.sortOrder = sortOrder;
    }
}
