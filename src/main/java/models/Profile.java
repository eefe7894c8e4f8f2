/*
 * Mutable holder for one business, filled through setters after the no-argument constructor.
 * businessId and businessTitleId can be set but have no getters here, so only the text fields can
 * be read back. Unset strings are null and unset ids are 0.
 */
package models;

/**
 * One business: businessName=business_name, ownerName=owner_name, detail=business_detail,
 * phoneNo=phone_no, emailId=email_id, address=business_address, businessTitle=business_title,
 * businessId=business_id, businessTitleId=business_title_id.
 */
public class Profile {
    /**
     * Every string is a plain value with no trimming or checks; each getter returns exactly what
     * its setter received.
     */
    private String businessName;
    private String ownerName;
    private String detail;
    private String phoneNo;
    private String emailId;
    private String address;
    private String businessTitle;
    private int businessId;
    private int businessTitleId;

    public Profile() {
    }

    /**
     * Write-only here: the id is stored but no getter in this class returns it.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setBusinessTitleId(int businessTitleId) {
        this.businessTitleId = businessTitleId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessTitle() {
        return businessTitle;
    }

    public void setBusinessTitle(String businessTitle) {
        this.businessTitle = businessTitle;
    }
}
