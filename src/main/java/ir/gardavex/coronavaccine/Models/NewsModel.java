package ir.gardavex.coronavaccine.Models;

/**
 * One news item of the news list, shown by MoreNewsAdapter.
 */
public class NewsModel {

    private String icon;        //link of news picture
    private String title;       //title of news
    private String description; //text of news
    private String detail;      //date of news
    private String resource;    //source of news

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getResource() {
        return resource;
    }
}
