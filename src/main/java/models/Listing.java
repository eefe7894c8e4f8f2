package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item. It travels in Intent extras, so it is Serializable. The fields take the JSON
 * keys under these names: count=news_id, title=news_title, subtitle=news_desc, phone=news_video,
 * tags=news_images, address=added_at.
 */
public class Listing implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private String title;
    private String subtitle;
    private String phone;
    private List<String> tags = new ArrayList<String>();
    private String address;

    public Listing() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
