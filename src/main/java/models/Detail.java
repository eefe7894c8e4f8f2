/*
 * Mutable holder for one family member's fields, filled through setters after the no-argument
 * constructor. Until a setter is called, memberId is 0 and each string is null.
 */
package models;

/**
 * One family member: memberId=member_no, village=village_name, mobileNo=phone_no,
 * name=full_name, age=age, relation=relation, address=address.
 */
public class Detail {
    private int memberId;
    private String village;
    private String mobileNo;
    private String name;
    /**
     * Age is held as a String, so no number parsing or range check happens here.
     */
    private String age;
    private String relation;
    private String address;

    public Detail() {
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
