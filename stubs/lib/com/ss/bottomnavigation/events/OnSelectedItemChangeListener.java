/*
 * Stand-in for the BottomNavigation library (com.ss.bottomnavigation), which no registry here
 * serves: told the id of the tab that became selected.
 */
package com.ss.bottomnavigation.events;

public interface OnSelectedItemChangeListener {

    void onSelectedItemChanged(int itemId);
}
