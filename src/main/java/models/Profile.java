package models;

/**
 * One business. The fields take the JSON keys under these names: email=business_name,
 * phone=owner_name, city=business_detail, state=phone_no, zip=email_id,
 * firstName=business_address, lastName=business_title. business_id and business_title_id go to
 * the noop setters, which keep nothing.
 */
public class Profile {
    private String email;
    private String phone;
    private String city;
    private String state;
    private String zip;
    private String firstName;
    private String lastName;

    public Profile() {
    }

    public void noopIndex(int index) {
    }

    public void noopCount(int count) {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
