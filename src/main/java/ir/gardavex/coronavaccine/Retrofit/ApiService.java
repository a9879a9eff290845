/*
 * Declares the app's backend calls as a Retrofit interface: each method posts form-encoded fields
 * to a PHP endpoint resolved against the base URL of the Retrofit instance that builds it. Each
 * method returns a Call that sends nothing until it is executed or enqueued. Calls typed
 * ResponseBody give the caller the raw reply to read, while the rest depend on the registered
 * converter to build a model or a list. Most requests carry the user's phone number, and several
 * the password too, as ordinary form fields.
 */
package ir.gardavex.coronavaccine.Retrofit;

import ir.gardavex.coronavaccine.Models.ComPicModel;
import ir.gardavex.coronavaccine.Models.ComVideoModel;
import ir.gardavex.coronavaccine.Models.CommercialsModel;
import ir.gardavex.coronavaccine.Models.DigitalCardVaccineModel;
import ir.gardavex.coronavaccine.Models.NewVersionUpdateAppModel;
import ir.gardavex.coronavaccine.Models.NewsModel;
import ir.gardavex.coronavaccine.Models.ProfileAccountModel;
import ir.gardavex.coronavaccine.Models.SearchResultCardVacDigitModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    //Register new account
    @FormUrlEncoded
    @POST("register.php")
    Call<ResponseBody> Register (
            @Field("PhoneNumber") String phoneNumber,
            @Field("Password") String password,
            @Field("Rule") String rule);

    //login to app account
    @FormUrlEncoded
    @POST("login.php")
    Call<ProfileAccountModel> Login (
            @Field("UserPhone") String username,
            @Field("Password") String pass);

    /**
     * Posts the phone under the key UPhone, while SendValidCodeRemember uses uPhone and most other
     * calls use UserPhone; keys are sent exactly as written, so each must match what its endpoint
     * reads.
     */
    @FormUrlEncoded
    @POST("rememberPassword.php")
    Call<ResponseBody> RememberPassword (
            @Field("UPhone") String phoneNumber);

    /**
     * Annotation order does not matter to Retrofit. The phone and password identify the user, and
     * the converter turns the reply into a list of card records, each filled as described in
     * DigitalCardVaccineModel.
     */
    @POST("getListCardVacDigit.php")
    @FormUrlEncoded
    Call<List<DigitalCardVaccineModel>> getListCardVaccineDigitalInApp (
            @Field("UserPhone") String userPhone,
            @Field("UserPass") String userPass);

    /**
     * Sends the phone and the code the user typed under the keys uPhone and vCode; the reply comes
     * back as a raw body, so the caller reads the outcome from its text rather than from a model.
     */
    @FormUrlEncoded
    @POST("veifiCodePassword.php")
    Call <ResponseBody> SendValidCodeRemember (
            @Field("uPhone") String phone,
            @Field("vCode") String code);

    //ارسال اطلاعات پرداخت کاربر به سرور
    @FormUrlEncoded
    @POST("payActiveAccountInfo.php")
    Call<ResponseBody> SendPayInfo (
            @Field("PhoneNumber") String phoneNumber,
            @Field("Password") String password,
            @Field("RefId") String refId);

    //ارسال اطلاعات پروفایل کاربر برای ویرایش به سرور
    @FormUrlEncoded
    @POST("edit.php")
    Call<ResponseBody> Edit (
            @Field("UserPhone") String phoneNumber,
            @Field("UserPass") String password,
            @Field("uFullyName") String fullName,
            @Field("uNationalCode") String nationalCode,
            @Field("uProfilePic") String profilePic);

    //ارسال کد ملی برای جستجوی کارت دیجیتالی واکسن زده شده
    @FormUrlEncoded
    @POST("searchDigitCard.php")
    Call<SearchResultCardVacDigitModel> getSearchResultCardVaccineDigitalInApp (
            @Field("UserPhone") String userPhone,
            @Field("UserNational") String userNational);

    //Post news item
    @FormUrlEncoded
    @POST("news.php")
    Call<List<NewsModel>> getNews (
            @Field("news") String news);

    //Post commercials item
    @FormUrlEncoded
    @POST("commercialsList.php")
    Call<List<CommercialsModel>> getCommercialsList (
            @Field("ComType") String comType);

    //درخواست لیست تصاویر تبلیغاتی
    @FormUrlEncoded
    @POST("comPic.php")
    Call<List<ComPicModel>> getComPic (
            @Field("pic") String pic);

    //درخواست لیست تصاویر تبلیغاتی برای کاربران ویژه
    @FormUrlEncoded
    @POST("comVip.php")
    Call<List<CommercialsModel>> getComVip (
            @Field("vip") String vip);

    //درخواست لیست ویدئوهای تبلیغاتی
    @FormUrlEncoded
    @POST("comVideo.php")
    Call<List<ComVideoModel>> getComVideo (
            @Field("video") String video);

    //Add card vaccine digital in app
    @FormUrlEncoded
    @POST("addNewCardVacDigit.php")
    Call<ResponseBody> AddCardVaccineDigitalInApp (
            @Field("UserPhone") String username,
            @Field("UserPass") String pass,
            @Field("uFullyName") String fullName,
            @Field("uNationalCode") String nationalCode,
            @Field("uLinkPicCardVac") String linkPicCardVac);

    //checked new version of app
    @FormUrlEncoded
    @POST("checkVersionApp.php")
    Call<NewVersionUpdateAppModel> checkNewVersionAppForInstall (
            @Field("UserPhone") String userPhone,
            @Field("UserPass") String userPass,
            @Field("VersionName") String VersionName);

    //check validation link of digital card vaccine user
    @FormUrlEncoded
    @POST("checkValidationLinkCardVaccine.php")
    Call<ResponseBody> CheckLinkDigitalCardVaccineUserForValidationCard (
            @Field("UserId") String UserId,
            @Field("UserPhone") String userPhone,
            @Field("UserPassword") String UserPassword,
            @Field("DCVLink") String DCVLink );

    //ارسال کد ملی و شماره پرداخت به سرور اپلیکیشن
    @FormUrlEncoded
    @POST("verifyNewCardVacDigit.php")
    Call<ResponseBody> VerifyNewCardVaccineDigitalInApp (
            @Field("UserPhone") String userPhone,
            @Field("UserRefID") String refId,
            @Field("uNationalCode") String nationalCode);

    //send security code to get registered card vaccine for show
    @FormUrlEncoded
    @POST("searchDigitCardVerifySeqCode.php")
    Call<DigitalCardVaccineModel> getSecurityCodeForShowDigitalCardVaccine (
            @Field("UserPhone") String userPhone,
            @Field("UserNational") String userNational,
            @Field("sCode") String sCodeInput);

    /**
     * Posts seven fields identifying the user, the card and its national code, along with which
     * button was pressed, the requested security status and a security code. Only a raw body comes
     * back, so the caller learns the new status from the reply text or by fetching the card again
     * with getSecurityCodeForShowDigitalCardVaccine.
     */
    @FormUrlEncoded
    @POST("setSecurityStatusDigitCard.php")
    Call<ResponseBody> changeSecurityStatusDigitalCardVaccine (
            @Field("UserId") String userId,
            @Field("UserPhone") String userPhone,
            @Field("CardId") String cardId,
            @Field("NationalId") String nationalId,
            @Field("ButtonKind") String button_Kind,
            @Field("SecStatus") String sStatus,
            @Field("SecCode") String sCode);

}
