/*
 * Holds one village's id, name and member count, all fixed by the constructor and read through
 * getters; with no setters, a change needs a new object.
 */
package models;

/**
 * One village: villageId=village_id, name=village_name, totalMembers=total_members.
 */
public class Rank {
    private int villageId;
    private String name;
    private int totalMembers;

    public Rank(int villageId, String name, int totalMembers) {
        this.villageId = villageId;
        this.name = name;
        this.totalMembers = totalMembers;
    }

    public int getVillageId() {
        return villageId;
    }

    public String getName() {
        return name;
    }

    public int getTotalMembers() {
        return totalMembers;
    }
}
