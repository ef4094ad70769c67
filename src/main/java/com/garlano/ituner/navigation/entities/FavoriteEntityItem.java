/*
 * Wraps a selectable item with a list type and a timestamp so it can appear as a navigation entry.
 * The display getters forward to the item and fall back to "" or 0 when it is null. delete removes
 * the item from favorites or recents through the application's DAO session, depending on the type.
 * Identity rests on type plus item: equals compares both, and getUniqueId hashes both into a
 * repeatable long.
 */
package com.garlano.ituner.navigation.entities;

import android.content.Context;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.google.common.hash.Hashing;

import java.util.Locale;

public class FavoriteEntityItem implements NavigationEntityItem {
    public static final long serialVersionUID = 2040322106316298339L;
    public static final String BUNDLE_LIST_TYPE_ARG = "ListType";

    public static final String TYPE_FAVORITES = "FAVORITES";
    public static final String TYPE_RECENTS = "RECENTS";
    public static final String TYPE_NEAR_ME = "NEAR_ME";
    public static final String TYPE_POPULAR_MYTUNER = "COUNTRY_TOP";
    public static final String TYPE_POPULAR_REGIONALS = "REGIONAL_APP_COUNTRY_TOP";

    /**
     * Matched against the TYPE_ constants; only FAVORITES and RECENTS have a delete action.
     */
    public final String mType;
    public final UserSelectable mItem;
    public final long mTimestamp;

    public FavoriteEntityItem(UserSelectable item, String type) {
        // The timestamp defaults to 0.
        this(item, type, 0L);
    }

    public FavoriteEntityItem(UserSelectable item, String type, long timestamp) {
        this.mItem = item;
        this.mType = type;
        this.mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void delete(Context ctx) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        // mType must be non-null, since a switch on a null string throws. Other types, such as
        // NEAR_ME, delete nothing.
        switch (mType) {
            case TYPE_FAVORITES:
                UserSelectedEntity.deleteFavoriteAndSync(ctx, daoSession,
                        AppSettingsManager.getInstance().getAppCodename(),
                        mItem);
                break;
            case TYPE_RECENTS:
                UserSelectedEntity.removeRecent(ctx, daoSession, mItem);
                break;
        }
    }

    // NavigationEntityItem implementation

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // Always false, and setEnabled ignores its argument, so these entries carry no enabled
        // state.
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {

    }

    @Override
    public long getObjectId() {
        // Requires a non-null item, unlike the guarded getters below.
        return mItem.getObjectId();
    }

    @Override
    public long getRank() {
        return mItem != null ? mItem.getRank() : 0;
    }

    @Override
    public String getSearchString() {
        // Passes a null Context, so the wrapped item's getTitle must accept null; with no item
        // this yields "".
        return getTitle(null).toString();
    }

    @Override
    public String getImageURL(boolean grid) {
        return mItem != null ? mItem.getImageURL(grid) : "";
    }

    @Override
    public String getImageURL(boolean grid, int megapixels) {
        return mItem != null ? mItem.getImageURL(grid, megapixels) : "";
    }

    @Override
    public CharSequence getTitle(Context context) {
        return mItem != null ? mItem.getTitle(context) : "";
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return mItem != null ? mItem.getSubTitle(context) : "";
    }

    public String getType() {
        return mType;
    }

    public long getUniqueId() {
        if (mType != null && mItem != null) {
            // Example: type FAVORITES and an item with id 42 give "FAVORITES:<full class
            // name>:42". asLong takes the first eight bytes of that string's MD5 digest, so one
            // item gets a different id in favorites than in recents.
            String objectHash = String.format(Locale.US, "%s:%s:%d", mType, mItem.getClass().getName(), mItem.getObjectId());
            return Hashing.md5().hashBytes(objectHash.getBytes()).asLong();
        }
        // Without a type or item, this falls back to Object's hashCode, giving a per-instance
        // value.
        return hashCode();
    }

    public UserSelectable getItem() {
        return mItem;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null.
        if (!(obj instanceof FavoriteEntityItem)) return false;
        if (this == obj) return true;
        FavoriteEntityItem item = (FavoriteEntityItem) obj;

        // Entries lacking a type or item equal only themselves, through the identity check above.
        return mType != null && mType.equals(item.mType) &&
                mItem != null && mItem.equals(item.mItem);
    }
}
