/*
 * Every field is set once in the constructor and afterwards only read through getters. memberId
 * has no getter here, so it cannot be read back through this class.
 */
package models;

/**
 * One person of a member list: memberId=member_id, name=member_name, position=member_position,
 * village=member_village, image=member_image, header=is_header.
 */
public class Place {
    private int memberId;
    private String name;
    private String position;
    private String village;
    private String image;
    /**
     * header is a plain flag read through isHeader; it is not derived from the other fields.
     */
    private boolean header;

    public Place(int memberId, String name, String position, String village, String image, boolean header) {
        this.memberId = memberId;
        this.name = name;
        this.position = position;
        this.village = village;
        this.image = image;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getVillage() {
        return village;
    }

    public String getImage() {
        return image;
    }

    public boolean isHeader() {
        return header;
    }
}
