/*
 * Holds the add-item form state as separate LiveData fields plus one combined string map, and
 * turns that state into a WatchItem for insert or update through DbManager. Each setter writes its
 * own field and also stores a string form of the value in the map under the field's name. The
 * fragment observes that map to redraw its summary. Flags are kept as 1 or 0 and watchlist names
 * are lowercased, the same forms the fragment reads from a saved item.
 */
package com.solravo.watchlist.ui.addItem;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddItemViewModel extends ViewModel {

    /**
     * Text copy of every field set so far, keyed by field name; it has no value until the first
     * setter runs.
     */
    private final MutableLiveData<Map<String, String>> allData = new MutableLiveData<>();
    private final MutableLiveData<Integer> id = new MutableLiveData<>();
    private final MutableLiveData<String> selectedWatchList = new MutableLiveData<>();
    private final MutableLiveData<String> name = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> recurringDays = new MutableLiveData<>();
    private final MutableLiveData<Integer> notification = new MutableLiveData<>();
    private final MutableLiveData<Integer> recurring = new MutableLiveData<>();
    private final MutableLiveData<String> image = new MutableLiveData<>();
    private final MutableLiveData<String> url = new MutableLiveData<>();

    public LiveData<String> getSelectedWatchList() {
        return selectedWatchList;
    }

    public void setSelectedWatchList(String selectedWatchList) {
        // Lowercased in both places, so "To watch" becomes "to watch".
        this.selectedWatchList.setValue(selectedWatchList.toLowerCase());
        updateAllData("selectedWatchList", selectedWatchList.toLowerCase());
    }

    public MutableLiveData<String> getName() {
        return name;
    }

    public void setName(String name) {
        this.name.setValue(name);
        updateAllData("name", name);
    }

    public MutableLiveData<String> getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url.setValue(url);
        updateAllData("url", url);
    }

    public MutableLiveData<String> getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description.setValue(description);
        updateAllData("description", description);
    }

    public MutableLiveData<ArrayList<String>> getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(ArrayList<String> recurringDays) {
        this.recurringDays.setValue(recurringDays);
        // Stored in the map as ArrayList.toString text such as "[monday, friday]", which
        // createSummery unwraps.
        updateAllData("recurringDays", recurringDays.toString());
    }

    public MutableLiveData<Integer> getNotification() {
        return notification;
    }


    public void setId(Integer id) {
        this.id.setValue(id);
        // A null id becomes the text "null" in the map.
        updateAllData("id", String.valueOf(id));
    }

    public MutableLiveData<Integer> getId() {
        return id;
    }

    public void setNotification(boolean isChecked) {
        this.notification.setValue(isChecked ? 1 : 0);
        updateAllData("notification", String.valueOf(isChecked ? 1 : 0));
    }

    public MutableLiveData<Integer> getRecurring() {
        return recurring;
    }

    public void setRecurring(boolean isChecked) {
        this.recurring.setValue(isChecked ? 1 : 0);
        updateAllData("recurring", String.valueOf(isChecked ? 1 : 0));
    }

    /**
     * Changes the existing map in place and sets it again so observers are notified. LinkedHashMap
     * keeps keys in first-set order. Because setValue is used, this must run on the main thread.
     */
    private void updateAllData(String key, String value) {
        Map<String, String> tempMap = this.allData.getValue();

        if(tempMap == null) {
            tempMap = new LinkedHashMap<>();
        }

        tempMap.put(key, value);

        this.allData.setValue(tempMap);
    }

    public MutableLiveData<Map<String, String>> getAllData() {
        return allData;
    }

    public MutableLiveData<String> getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image.setValue(image);
        updateAllData("image", image);
    }

    /**
     * Builds a new item without an id from the current values and inserts it. The duplicate-name
     * exception can only come from addWatchItem, because nothing else here throws it.
     */
    public void addToDatabase(Context context) throws DbManager.WatchListItemNameAlreadyExistsInDatabase {
        WatchItem currentWatchItem = new WatchItem();

        currentWatchItem.setName(getName().getValue());
        currentWatchItem.setDescription(getDescription().getValue());
        currentWatchItem.setWatchList(getSelectedWatchList().getValue());
        currentWatchItem.setRecurring(getRecurring().getValue());
        currentWatchItem.setRecurringDays(getRecurringDays().getValue());
        currentWatchItem.setNotification(getNotification().getValue());
        currentWatchItem.setImage(getImage().getValue());
        currentWatchItem.setUrl(getUrl().getValue());

        DbManager.getDatabase(context).addWatchItem(currentWatchItem);
    }

    /**
     * Builds the same item as addToDatabase plus the id. A null id is rejected; then an existing
     * item with the same name is looked up. A match with a different id means the name is taken,
     * while a match with the same id is this item, so saving without renaming succeeds.
     */
    public void updateDatabase(Context context) throws DbManager.IdCannotBeNull, DbManager.WatchListItemNameAlreadyExistsInDatabase {
        WatchItem currentWatchItem = new WatchItem();

        currentWatchItem.setId(getId().getValue());
        currentWatchItem.setName(getName().getValue());
        currentWatchItem.setDescription(getDescription().getValue());
        currentWatchItem.setWatchList(getSelectedWatchList().getValue());
        currentWatchItem.setRecurring(getRecurring().getValue());
        currentWatchItem.setRecurringDays(getRecurringDays().getValue());
        currentWatchItem.setNotification(getNotification().getValue());
        currentWatchItem.setImage(getImage().getValue());
        currentWatchItem.setUrl(getUrl().getValue());

        if(getId().getValue() == null) {
            throw new DbManager.IdCannotBeNull("The id of this object cannot be null");
        }

        WatchItem itemExistsInDatabase = DbManager.getDatabase(context).getWatchItemByName(currentWatchItem);

        if(itemExistsInDatabase != null) {
            if(!getId().getValue().equals(itemExistsInDatabase.getId())) {
                throw new DbManager.WatchListItemNameAlreadyExistsInDatabase("The name of the watchlist item needs to be unique");
            }
        }

        DbManager.getDatabase(context).updateWatchItem(currentWatchItem);

    }
}
