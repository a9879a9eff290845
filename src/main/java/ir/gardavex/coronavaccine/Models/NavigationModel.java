package ir.gardavex.coronavaccine.Models;

/**
 * One entry of the drawer menu: MainActivity builds seven of these and NavigationAdapter binds
 * them, acting on the id.
 */
public class NavigationModel {

    private int id;         //position of item in menu, from 1
    private int drawable;   //icon resource of item
    private String title;   //title of item

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
