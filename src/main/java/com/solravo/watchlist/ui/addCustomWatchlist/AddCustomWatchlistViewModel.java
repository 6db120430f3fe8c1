/*
 * Holds the id, name and image of the custom watchlist being added or edited, and saves them
 * through DbManager. Both save methods build a CustomWatchlist from the current values and look up
 * a stored watchlist with the same name. They throw CustomWatchListItemNameAlreadyExistsInDatabase
 * when that name belongs to a different id.
 */
package com.solravo.watchlist.ui.addCustomWatchlist;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;

public class AddCustomWatchlistViewModel extends ViewModel {

    /**
     * Values are set with setValue, which LiveData requires on the main thread; the fragment calls
     * the setters from UI callbacks.
     */
    private final MutableLiveData<Integer> id;
    private final MutableLiveData<String> name;
    private final MutableLiveData<String> image;

    public AddCustomWatchlistViewModel() {
        id = new MutableLiveData<>();
        name = new MutableLiveData<>();
        image = new MutableLiveData<>();
    }

    public Integer getId() {
        return id.getValue();
    }

    public void setId(Integer id) {
        this.id.setValue(id);
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public String getImage() {
        return image.getValue();
    }

    public void setImage(String image) {
        this.image.setValue(image);
    }


    public CustomWatchlist addToDatabase(Context c) throws DbManager.CustomWatchListItemNameAlreadyExistsInDatabase {
        CustomWatchlist watchlist = new CustomWatchlist();
        watchlist.setName(this.getName());
        watchlist.setImage(this.getImage());

        CustomWatchlist alreadyExists = DbManager.getDatabase(c).getCustomWatchlistByName(watchlist);
        // With a null id, as in add mode, this check never throws; addCustomWatchlist itself
        // declares the same exception.
        if(alreadyExists != null && this.getId() != null && !this.getId().equals(alreadyExists.getId())){
            throw new DbManager.CustomWatchListItemNameAlreadyExistsInDatabase("The name of the watchlist item needs to be unique");
        }

        return DbManager.getDatabase(c).addCustomWatchlist(watchlist);
    }

    public CustomWatchlist updateDatabase(Context c) throws DbManager.IdCannotBeNull, DbManager.CustomWatchListItemNameAlreadyExistsInDatabase {
        CustomWatchlist watchlist = new CustomWatchlist();
        watchlist.setId(this.getId());
        watchlist.setName(this.getName());
        watchlist.setImage(this.getImage());
        // The id is checked after the object is built, so nothing is saved without one.
        if(this.getId() == null) {
            throw new DbManager.IdCannotBeNull("The id of this object cannot be null");
        }

        CustomWatchlist alreadyExists = DbManager.getDatabase(c).getCustomWatchlistByName(watchlist);
        // For example, editing id 3 to a name held by id 5 throws, while keeping the name of id 3
        // finds id 3 itself and saves.
        if(alreadyExists != null && this.getId() != null && !this.getId().equals(alreadyExists.getId())){
            throw new DbManager.CustomWatchListItemNameAlreadyExistsInDatabase("The name of the watchlist item needs to be unique");
        }

        return DbManager.getDatabase(c).updateCustomWatchlist(watchlist);
    }
}
