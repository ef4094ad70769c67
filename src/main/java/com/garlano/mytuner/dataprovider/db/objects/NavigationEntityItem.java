/*
 * Contract for items shown in navigation lists: an id, images, search text, rank, title, subtitle
 * and an enabled state. The default methods forward to the Context or carMode overloads, passing
 * null or false.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

import java.io.Serializable;

public interface NavigationEntityItem extends Serializable {
    long getObjectId();
    String getImageURL(boolean carMode);
    String getImageURL(boolean carMode, int imageSize);

    String getSearchString();
    long getRank();

    CharSequence getTitle(Context iContext);
    CharSequence getSubTitle(Context iContext);
    boolean isEnabled(DaoSession iDaoSession);
    void setEnabled(Context iContext, DaoSession iDaoSession, boolean iEnable);

    default CharSequence getTitle() {
        return getTitle(null);
    }

    default CharSequence getSubTitle(UserLocation location) {
        // The location is ignored; the cast picks the Context overload.
        return getSubTitle((Context) null);
    }

    default String getImageURL() {
        return getImageURL(false);
    }
}
