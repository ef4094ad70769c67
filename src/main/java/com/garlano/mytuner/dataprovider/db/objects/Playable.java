/*
 * Base class for anything the player can play. Subclasses supply stream URLs or a file descriptor
 * together with player flags. This class keeps the start, end and play dates and the links to
 * neighbouring playables. The neighbour lookups walk those links and skip entries the user has
 * disabled, a state stored as a UserSelectedEntity. Two playables are equal when their concrete
 * class and object id match.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.io.FileDescriptor;
import java.util.Date;
import java.util.List;

public abstract class Playable implements NavigationEntityItem, UserSelectable {
    /**
     * Bit flags combined in getPlayerTypeFlags; a value of 3 would mean seekable and recordable.
     */
    public static final int PLAYER_NORMAL = 0;
    public static final int PLAYER_SEEKABLE = 1;
    public static final int PLAYER_RECORDABLE = 2;

    public Date mStartDate, mEndDate, mPlayDate;
    /**
     * Neighbour links, set through the setters and walked by getNextPlayable and
     * getPreviousPlayable.
     */
    public Playable mNextPlayable, mPreviousPlayable;

    public static final long serialVersionUID = -1589094981643071885L;

    //region Public Common
    public abstract List<StreamWrapper> getUrls();
    public abstract  FileDescriptor getFileDescriptor();
    public abstract  long getFileDescriptorOffset();
    public abstract  long getFileDescriptorLength();
    public abstract boolean isPausable();
    public abstract int getPlayerTypeFlags();
    public abstract Music getMusic();

    public boolean isSeekable() {
        // Flags of 3 masked with 1 give 1, so the result is true; flags of 2 give 0, so it is
        // false.
        return ((getPlayerTypeFlags() & PLAYER_SEEKABLE) == PLAYER_SEEKABLE);
    }

    public boolean testReachedLimit(long iReferenceDateMillis) {
        return false;
    }

    public void setStartDateToNow() {
        // Only the first call records the time; later calls keep the earlier date.
        if(mStartDate == null) {
            mStartDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setEndDateToNow() {
        if(mEndDate == null) {
            mEndDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setPlayDateToNow() {
        if(mPlayDate == null) {
            mPlayDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public Date getPlayDate() {
        return mPlayDate;
    }

    public void setNextPlayable(Playable iNextPlayable) {
        mNextPlayable = iNextPlayable;
    }

    public void setPreviousPlayable(Playable iPreviousPlayable) {
        mPreviousPlayable = iPreviousPlayable;
    }

    public Playable getNextPlayable(DaoSession iDaoSession) {
        Playable nextPlayable = mNextPlayable;
        // Each disabled entry is replaced by its own getNextPlayable, which already skips disabled
        // entries, so the result is the nearest enabled playable, or null at the end of the chain.
        while((nextPlayable != null) && (!nextPlayable.isEnabled(iDaoSession))) {
            nextPlayable = nextPlayable.getNextPlayable(iDaoSession);
        }
        return nextPlayable;
    }

    public Playable getPreviousPlayable(DaoSession iDaoSession) {
        Playable prevPlayable = mPreviousPlayable;
        // Mirrors getNextPlayable, walking the previous links instead.
        while((prevPlayable != null) && (!prevPlayable.isEnabled(iDaoSession))) {
            prevPlayable = prevPlayable.getPreviousPlayable(iDaoSession);
        }
        return prevPlayable;
    }
    //endregion

    //region UserSelectable
    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // A playable is enabled unless a user-selected entry of subtype 2 exists for it.
        return !UserSelectedEntity.isUserSelectedEntity(daoSession, this, UserSelectedEntity.SUBTYPE_DISABLED);
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {
        // Enabling removes the disabled marker; disabling creates one, passing 0 as the last
        // argument.
        if (enabled) {
            UserSelectedEntity.delete(context, daoSession, this, UserSelectedEntity.SUBTYPE_DISABLED);
        } else {
            UserSelectedEntity.create(context, daoSession, this, UserSelectedEntity.SUBTYPE_DISABLED, 0);
        }
    }
    //endregion

    //region Overrides
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null; two playables of different subclasses are unequal even
        // when their ids match.
        if (!(obj instanceof Playable)) return false;
        else if (this == obj) return true;

        Playable rhs = (Playable) obj;
        boolean classesEqual = getClass().equals(rhs.getClass());
        return classesEqual && (getObjectId() == rhs.getObjectId());
    }

    @Override
    public String toString() {
        // getTitle(null) must return non-null, or toString() throws.
        return getClass().getSimpleName() + " - " + getObjectId() + " (" + getTitle(null).toString() + ")";
    }
    //endregion
}
