package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One event. It travels in Intent extras, so it is Serializable. The fields take the JSON keys
 * under these names: title=event_title, url=event_desc, summary=event_address, author=event_date,
 * date=direction_link, items=event_images. event_id, event_city and event_video go to the noop
 * setters, which keep nothing.
 */
public class Section implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String summary;
    private String author;
    private String date;
    private List<String> items = new ArrayList<String>();

    public Section() {
    }

    public void noopIndex(int index) {
    }

    public void noopLabel(String label) {
    }

    public void noopNote(String note) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
