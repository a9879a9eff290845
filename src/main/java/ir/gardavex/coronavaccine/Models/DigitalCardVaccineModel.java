/*
 * Holds one digital vaccine card record as a plain mutable bean of String fields, each with its
 * own getter and setter. ApiService returns it as list elements from
 * getListCardVaccineDigitalInApp and as the single reply of
 * getSecurityCodeForShowDigitalCardVaccine, so one shape serves both the user's card list and a
 * card looked up by national code and security code. Every value, dates and statuses included,
 * stays text, and nothing here validates, parses or computes it.
 */
package ir.gardavex.coronavaccine.Models;

/**
 * There is no explicit constructor, so instances start with every field null and are filled only
 * through the setters, whether by a Retrofit converter or by the caller.
 */
public class DigitalCardVaccineModel {
    private String id;              //id of row in database
    private String userId;          //id of user table
    private String userPhoneNumber; //user phone number
    private String urlDigitalCardVaccineLink; //url link of digital card vaccine

    private String userFullyName;       //user fully name
    private String userNationalCode;    //user national code
    /**
     * The three status fields are compared as raw strings; which values mean paid, accepted or
     * shown is decided by the server's replies, not by anything in this class.
     */
    private String statusPaymentCard;   //status payment card
    private String statusSupportAccept; //support accept status
    private String statusSecurityShow;  //Card security show status
    private String userSecurityPassword;    //card security password for show in app
    private String userTypeDigitalCardVaccine; //card digital type
    /**
     * Both dates are kept exactly as received with no format enforced, so comparing or checking
     * expiry means parsing the text at the point of use.
     */
    private String userDateRegisterDigitalCardVaccine; //Date of user register card vaccine in app
    private String expTimeDigitalCardVaccine;     //the date of card vaccine digital expire
    private String userPaymentId;   //payment id of user card digital vaccine
    /**
     * Not part of the card itself; it carries whatever text the server sends with the reply, so a
     * record may hold a message while its card fields stay null.
     */
    private String message; //message from server

    public String getId() {
        return id;
    }

    /**
     * Like every setter here it stores the argument as given, with no null, empty or format check,
     * so a null id simply leaves the getter returning null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUrlDigitalCardVaccineLink() {
        return urlDigitalCardVaccineLink;
    }

    public void setUrlDigitalCardVaccineLink(String urlDigitalCardVaccineLink) {
        this.urlDigitalCardVaccineLink = urlDigitalCardVaccineLink;
    }

    public String getUserFullyName() {
        return userFullyName;
    }

    public void setUserFullyName(String userFullyName) {
        this.userFullyName = userFullyName;
    }

    public String getUserNationalCode() {
        return userNationalCode;
    }

    public void setUserNationalCode(String userNationalCode) {
        this.userNationalCode = userNationalCode;
    }

    public String getStatusPaymentCard() {
        return statusPaymentCard;
    }

    public void setStatusPaymentCard(String statusPaymentCard) {
        this.statusPaymentCard = statusPaymentCard;
    }

    public String getStatusSupportAccept() {
        return statusSupportAccept;
    }

    public void setStatusSupportAccept(String statusSupportAccept) {
        this.statusSupportAccept = statusSupportAccept;
    }

    public String getStatusSecurityShow() {
        return statusSecurityShow;
    }

    public void setStatusSecurityShow(String statusSecurityShow) {
        this.statusSecurityShow = statusSecurityShow;
    }

    public String getUserSecurityPassword() {
        return userSecurityPassword;
    }

    /**
     * The value is kept in memory as a plain String and handed out unchanged by its getter.
     */
    public void setUserSecurityPassword(String userSecurityPassword) {
        this.userSecurityPassword = userSecurityPassword;
    }

    public String getUserTypeDigitalCardVaccine() {
        return userTypeDigitalCardVaccine;
    }

    public void setUserTypeDigitalCardVaccine(String userTypeDigitalCardVaccine) {
        this.userTypeDigitalCardVaccine = userTypeDigitalCardVaccine;
    }

    public String getUserDateRegisterDigitalCardVaccine() {
        return userDateRegisterDigitalCardVaccine;
    }

    public void setUserDateRegisterDigitalCardVaccine(String userDateRegisterDigitalCardVaccine) {
        this.userDateRegisterDigitalCardVaccine = userDateRegisterDigitalCardVaccine;
    }

    public String getExpTimeDigitalCardVaccine() {
        return expTimeDigitalCardVaccine;
    }

    public void setExpTimeDigitalCardVaccine(String expTimeDigitalCardVaccine) {
        this.expTimeDigitalCardVaccine = expTimeDigitalCardVaccine;
    }

    public String getUserPaymentId() {
        return userPaymentId;
    }

    public void setUserPaymentId(String userPaymentId) {
        this.userPaymentId = userPaymentId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Overwrites any earlier message, so the last reply converted into this object decides what
     * the getter returns.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
