package models;

/**
 * One person of a member list: id=member_id, name=member_name, street=member_position,
 * city=member_village, zip=member_image, open=is_header.
 */
public class Place {
    private int id;
    private String name;
    private String street;
    private String city;
    private String zip;
    private boolean open;

    public Place(int id, String name, String street, String city, String zip, boolean open) {
        this.id = id;
        this.name = name;
        this.street = street;
        this.city = city;
        this.zip = zip;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public boolean isOpen() {
        return open;
    }
}
