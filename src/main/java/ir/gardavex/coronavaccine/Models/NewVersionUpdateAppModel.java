package ir.gardavex.coronavaccine.Models;

/**
 * Single-object reply to checkNewVersionAppForInstall, which sends the installed VersionName. The
 * reply carries both versionName and versionCode, so either can be compared with the running app.
 */
public class NewVersionUpdateAppModel {
    //version information returned by the server when checking for a new app version
    private String versionId;   //id of version
    /**
     * Stored as given. Nothing here checks that the text is a well-formed URL.
     */
    private String versionDownloadLink; //url of version
    private String versionName; //Name of version in view
    /**
     * Code and size are text. Integer.parseInt throws NumberFormatException on null, empty or
     * non-digit input, so guard against those before comparing versions numerically.
     */
    private String versionCode; //code of version
    private String versionSize; //size of version
    private String versionStatus;   //status of version
    /**
     * Build, publish and expire times are unparsed strings. Any check against the current time
     * needs parsing in the server's format first.
     */
    private String versionDateBuild;    //date of build this version
    private String versionPublishTime;  //publish time of version
    private String versionExpiredTime;  //expire time of this version
    private String versionNewMsg;   //Describe new features version to user
    private String versionUpdatedMsg;   //Describe updated features of version to user
    private String message; //message from server

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionDownloadLink() {
        return versionDownloadLink;
    }

    public void setVersionDownloadLink(String versionDownloadLink) {
        this.versionDownloadLink = versionDownloadLink;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(String versionStatus) {
        this.versionStatus = versionStatus;
    }

    public String getVersionDateBuild() {
        return versionDateBuild;
    }

    public void setVersionDateBuild(String versionDateBuild) {
        this.versionDateBuild = versionDateBuild;
    }

    public String getVersionPublishTime() {
        return versionPublishTime;
    }

    public void setVersionPublishTime(String versionPublishTime) {
        this.versionPublishTime = versionPublishTime;
    }

    public String getVersionExpiredTime() {
        return versionExpiredTime;
    }

    public void setVersionExpiredTime(String versionExpiredTime) {
        this.versionExpiredTime = versionExpiredTime;
    }

    public String getVersionNewMsg() {
        return versionNewMsg;
    }

    public void setVersionNewMsg(String versionNewMsg) {
        this.versionNewMsg = versionNewMsg;
    }

    public String getVersionUpdatedMsg() {
        return versionUpdatedMsg;
    }

    public void setVersionUpdatedMsg(String versionUpdatedMsg) {
        this.versionUpdatedMsg = versionUpdatedMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
