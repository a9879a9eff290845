package ir.gardavex.coronavaccine.Models;

/**
 * Single-object reply to getSearchResultCardVaccineDigitalInApp, looked up by national code. All
 * fields are Strings with no checks, so each may be null.
 */
public class SearchResultCardVacDigitModel {

    private String message;                 //پیام پشتیبانی یا سرور اپ
    private String userName;                //نام دریافت کننده واکسن
    private String nationalId;              //کد ملی دریافت کننده واکسن
    private String linkDigitalCardVaccine;  //لینک کارت دیجیتالی واکسن
    /**
     * Payment, support and visibility states are text codes. Compare them with equals, never ==.
     */
    private String statusPayment;           //وضعیت پرداخت کارت دیجیتالی
    private String supportAccept;           //کارت توسط پشتیبانی تایید شده است یا خیر
    private String securityShow;            //امنیت فایل کارت دیجیتالی واکسن (مخفی یا آشکار)
    /**
     * A flag held as text, not a boolean. Check its value with equals and treat null as no value
     * received.
     */
    private String notRegisterNationalId;   //کد ملی در برنامه ثبت نام نکرده است

    public String getStatusPayment() {
        return statusPayment;
    }

    public void setStatusPayment(String statusPayment) {
        this.statusPayment = statusPayment;
    }

    public String getSupportAccept() {
        return supportAccept;
    }

    public void setSupportAccept(String supportAccept) {
        this.supportAccept = supportAccept;
    }

    public String getSecurityShow() {
        return securityShow;
    }

    public void setSecurityShow(String securityShow) {
        this.securityShow = securityShow;
    }

    public String getNotRegisterNationalId() {
        return notRegisterNationalId;
    }

    public void setNotRegisterNationalId(String notRegisterNationalId) {
        this.notRegisterNationalId = notRegisterNationalId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getLinkDigitalCardVaccine() {
        return linkDigitalCardVaccine;
    }

    public void setLinkDigitalCardVaccine(String linkDigitalCardVaccine) {
        this.linkDigitalCardVaccine = linkDigitalCardVaccine;
    }
}
