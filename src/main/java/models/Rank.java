package models;

/**
 * One village: position=village_id, title=village_name, score=total_members.
 */
public class Rank {
    private int position;
    private String title;
    private int score;

    public Rank(int position, String title, int score) {
        this.position = position;
        this.title = title;
        this.score = score;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getScore() {
        return score;
    }
}
