/*
 * Holds one watch item's fields through chained setters that return this, and moves the item
 * between screens and devices. writeToParcel and the Parcel constructor copy every field except
 * context in one fixed order, and CREATOR uses them to rebuild items from Bundles.
 * getShareableLink packs the item into a query-string link, and parseShareableLinkUri reads those
 * parameters back into a fresh item, turning recurringDays from its text form back into a list.
 * update passes the item to a new DbManager for saving.
 */
package com.solravo.watchlist.database;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WatchItem implements Parcelable {
    public static final String COMPLETED = "completed";
    public static final String WATCHING = "watching";
    public static final String TO_WATCH = "to watch";
    public static final String DROPPED = "dropped";
    /**
     * Host of every share link; it is package-private, so only classes in this package read it
     * directly.
     */
    static final String WEBSITE = "itemshare.example";
    public static final Creator<WatchItem> CREATOR = new Creator<WatchItem>() {
        @Override
        public WatchItem createFromParcel(Parcel in) {
            return new WatchItem(in);
        }

        @Override
        public WatchItem[] newArray(int size) {
            return new WatchItem[size];
        }
    };
    private int _id;

    public WatchItem setId(int id) {
        this._id = id;
        return this;
    }

    public int getId() {
        return this._id;
    }

    private String _name;

    public WatchItem setName(String name) {
        this._name = name;
        return this;
    }

    public String getName() {
        return this._name;
    }

    private String _url;

    public WatchItem setUrl(String url) {
        this._url = url;
        return this;
    }

    public String getUrl() {
        return this._url;
    }

    private String _description;

    public WatchItem setDescription(String description) {
        this._description = description;
        return this;
    }

    public String getDescription() {
        return this._description;
    }

    private ArrayList<String> recurringDays;

    public WatchItem setRecurringDays(ArrayList<String> recurringDays) {
        this.recurringDays = recurringDays;
        return this;
    }

    /**
     * Returns the list's toString form, e.g. [Mon, Tue] for a list holding Mon and Tue; this text
     * is what the share link carries and what DbManager.parseRecurringDaysToArray reads back.
     * Throws NullPointerException if no list was set.
     */
    public String getRecurringDays() {
        return this.recurringDays.toString();
    }

    public ArrayList<String> getRecurringDaysAsArray() {
        return this.recurringDays;
    }

    private int _notification;

    public WatchItem setNotification(int notification) {
        this._notification = notification;
        return this;
    }

    public int getNotification() {
        return this._notification;
    }

    private String _watchList;

    public WatchItem setWatchList(String watchList) {
        this._watchList = watchList;
        return this;
    }

    public String getWatchList() {
        return this._watchList;
    }

    private String _image;

    public WatchItem setImage(String image) {
        this._image = image;
        return this;
    }

    public String getImage() {
        return this._image;
    }

    private int _recurring;

    public WatchItem setRecurring(int recurring) {
        this._recurring = recurring;
        return this;
    }

    public int getRecurring() {
        return this._recurring;
    }

    /**
     * Set only by the Context constructor and not written to the Parcel, so items rebuilt from a
     * Parcel have it null.
     */
    Context context;
    public WatchItem() {}
    public WatchItem(Context c) {this.context = c;}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected WatchItem(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _url = in.readString();
        _description = in.readString();
        _watchList = in.readString();
        recurringDays = in.createStringArrayList();
        _notification = in.readInt();
        _image = in.readString();
        _recurring = in.readInt();
    }

    /**
     * Opens a new DbManager on each call rather than the shared getDatabase instance, then passes
     * this item to updateWatchItem.
     */
    public void update(Context c) {
        DbManager db = new DbManager(c);
        db.updateWatchItem(this);
    }

    public String getShareableLink(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(WEBSITE)
                .appendPath("share")
                .appendPath("watchitem")
                .appendQueryParameter("name", this.getName())
                .appendQueryParameter("url", this.getUrl() == null ? "https://" : this.getUrl())
                .appendQueryParameter("description", this.getDescription())
                .appendQueryParameter("watchlist", this.getWatchList())
                .appendQueryParameter("notification", String.valueOf(this.getNotification()))
                .appendQueryParameter("recurring", String.valueOf(this.getRecurring()))
                .appendQueryParameter("recurringDays", this.getRecurringDays());
        return builder.build().toString();
    }

    /**
     * Ignores this object's own fields and returns a new item without a context. notification and
     * recurring go through Integer.parseInt, so a link missing either parameter, or holding a
     * non-number, throws NumberFormatException.
     */
    public WatchItem parseShareableLinkUri(Uri uri) {
        WatchItem watchItem = new WatchItem();
        watchItem.setName(uri.getQueryParameter("name"));
        watchItem.setUrl(uri.getQueryParameter("url"));
        watchItem.setDescription(uri.getQueryParameter("description"));
        watchItem.setWatchList(uri.getQueryParameter("watchlist"));
        watchItem.setNotification(Integer.parseInt(uri.getQueryParameter("notification")));
        watchItem.setRecurringDays(DbManager.parseRecurringDaysToArray(uri.getQueryParameter("recurringDays")));
        watchItem.setRecurring(Integer.parseInt(uri.getQueryParameter("recurring")));

        return watchItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * recurringDays is written as a string list to match createStringArrayList on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeString(_url);
        dest.writeString(_description);
        dest.writeString(_watchList);
        dest.writeStringList(recurringDays);
        dest.writeInt(_notification);
        dest.writeString(_image);
        dest.writeInt(_recurring);
    }
}
