package ir.gardavex.coronavaccine.Models;

/**
 * Profile reply of the login call. Every field is text, as the server sends it, and is stored in
 * the "Account" preferences by LoginActivity and MainActivity.
 */
public class ProfileAccountModel {

    private String id;          //id of user
    private String img;         //link of profile picture
    private String phone;       //user phone number
    private String password;    //user password
    private String flName;      //user fully name
    private String userName;    //user name (national code)
    private String rule;        //rules accepted
    private String dateR;       //date of register
    private String status;      //status of account

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getFlName() {
        return flName;
    }

    public String getUserName() {
        return userName;
    }

    public String getRule() {
        return rule;
    }

    public String getDateR() {
        return dateR;
    }

    public String getStatus() {
        return status;
    }
}
