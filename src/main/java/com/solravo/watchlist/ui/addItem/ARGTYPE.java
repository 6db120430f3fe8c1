/*
 * Modes of the add-item screen: edit an item, add a shared item, or add a new one.
 */
package com.solravo.watchlist.ui.addItem;

enum ARGTYPE {
    EDIT,
    SHAREABLE_ADD_NEW,
    ADD_NEW
}
