package com.garlano.mytuner.dataprovider.db.objects;

/**
 * A navigation item that also reports which entity type it is when selected.
 */
public interface UserSelectable extends NavigationEntityItem {

    int getSelectedEntityType();

    /**
     * The id the media session knows it by, e.g. "Radio:12".
     */
    default String getMediaID() {
        return getClass().getSimpleName() + ":" + getObjectId();
    }

}
