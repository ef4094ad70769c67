package com.garlano.mytuner.dataprovider.db.objects;

/**
 * A navigation item that also reports which entity type it is when selected.
 */
public interface UserSelectable extends NavigationEntityItem {

    int getSelectedEntityType();

}
