/*
 * Holds a business type's server id and display name; the add-business form lists the names and
 * sends the id.
 */
package models;

/**
 * One business type: id=business_title_id, name=business_title.
 */
public class Category {
    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
