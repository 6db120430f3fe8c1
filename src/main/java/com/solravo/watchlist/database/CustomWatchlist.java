/*
 * Holds a user-made watchlist's database id, name and image. Each setter returns the object, so
 * DbManager can chain the calls when it fills one from a row.
 */
package com.solravo.watchlist.database;

public class CustomWatchlist {
    public static final String CUSTOM_WATCHLIST = "custom watchlist";

    String name;
    String image;
    int id;

    public String getName() {
        return this.name;
    }

    public CustomWatchlist setName(String name) {
        this.name = name;
        return this;
    }

    public String getImage() {
        return this.image;
    }

    public CustomWatchlist setImage(String image) {
        this.image = image;
        return this;
    }

    public int getId() {
        return this.id;
    }

    public CustomWatchlist setId(int id) {
        this.id = id;
        return this;
    }
}
