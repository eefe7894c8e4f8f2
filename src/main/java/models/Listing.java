/*
 * Mutable holder for one news item, filled through setters after the no-argument constructor and
 * passed between screens as a Serializable object. images starts as an empty list, so getImages
 * returns a list rather than null unless setImages is given null.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item: newsId=news_id, title=news_title, description=news_desc, video=news_video,
 * images=news_images, addedAt=added_at. It travels in Intent extras, so it is Serializable.
 */
public class Listing implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form's version the same as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int newsId;
    private String title;
    private String description;
    private String video;
    private List<String> images = new ArrayList<String>();
    private String addedAt;

    public Listing() {
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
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

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * item.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }
}
