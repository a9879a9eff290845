package ir.gardavex.coronavaccine.Models;

/**
 * One commercial of the list asked by type ("pic", "vip" or "video"): a picture or video link,
 * a title and the link its detail button opens.
 */
public class CommercialsModel {

    private String title;       //title of commercial
    private String comURL;      //link of picture or video
    private String comLinkTo;   //link opened by detail

    public String getTitle() {
        return title;
    }

    public String getComURL() {
        return comURL;
    }

    public String getComLinkTo() {
        return comLinkTo;
    }
}
