/*
 * Mutable holder for one event, filled through setters after the no-argument constructor and
 * passed between screens as a Serializable object. eventId, city and video have setters but no
 * getters here, so they are carried along but cannot be read back through this class. images
 * starts as an empty list rather than null.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One event: title=event_title, description=event_desc, address=event_address,
 * eventDate=event_date, directionLink=direction_link, images=event_images, eventId=event_id,
 * city=event_city, video=event_video. It travels in Intent extras, so it is Serializable.
 */
public class Section implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form's version the same as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String address;
    /**
     * The event date is kept as text; nothing here parses or checks its format.
     */
    private String eventDate;
    private String directionLink;
    private List<String> images = new ArrayList<String>();
    private int eventId;
    private String city;
    private String video;

    public Section() {
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getDirectionLink() {
        return directionLink;
    }

    public void setDirectionLink(String directionLink) {
        this.directionLink = directionLink;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the given list reference itself, so a null argument makes getImages return null.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }
}
