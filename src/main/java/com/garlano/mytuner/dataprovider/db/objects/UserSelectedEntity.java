/*
 * Wraps a stored row that marks a radio, podcast or music item as a favorite, recent or other
 * subtype of the user's selection, and offers static helpers to query, add and remove such rows
 * through a greenDAO session. Adding a selection also stores the Music or Podcast object itself,
 * and removing one drops that object only once no selection row of any subtype still refers to its
 * id and type. Each create and delete ends by broadcasting a USER_SELECTED_UPDATE event. The
 * favorite helpers ending in AndSync write locally first and then report the change through API.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.google.common.collect.Lists;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserSelectedEntity {

    /**
     * Type codes stored in the row's type column; the four non-negative ones map to the strings
     * below through translateTypeIntToString.
     */
    public final static int TYPE_NONE = -1;
    public final static int TYPE_RADIO = 0;
    public final static int TYPE_PODCAST = 1;
    public final static int TYPE_MUSIC = 2;
    public final static int TYPE_BUNDLED_MUSIC = 3;

    public final static String STR_TYPE_RADIO = "radio";
    public final static String STR_TYPE_PODCAST = "podcast";
    public final static String STR_TYPE_MUSIC = "music";
    public final static String STR_TYPE_BUNDLED_MUSIC = "app_music";

    /**
     * Subtype codes; queries filter on these together with id and type, so one item can hold a
     * favorite row and a recent row at once.
     */
    public final static int SUBTYPE_FAVORITE = 0;
    public final static int SUBTYPE_RECENT = 1;
    public final static int SUBTYPE_DISABLED = 2;

    public final GDAOUserSelectedEntity mDbUserSelectedEntity;

    /**
     * Integer division drops the milliseconds, so 1500 ms after the epoch gives 1; timestamps in
     * this class are in seconds.
     */
    public static long getCurrentTimeInSeconds() { return System.currentTimeMillis() / 1000L; }

    /**
     * Returns null for a null list and skips null elements, so the result can be shorter than the
     * input.
     */
    public static List<UserSelectedEntity> convertList(List<GDAOUserSelectedEntity> dbUserSelectedEntities) {

        if (dbUserSelectedEntities == null) { return null; }
        else {

            List<UserSelectedEntity> userSelectedEntities = new ArrayList<>();

            for (GDAOUserSelectedEntity dbUserSelectedEntity : dbUserSelectedEntities) {

                if (dbUserSelectedEntity != null) {

                    userSelectedEntities.add(new UserSelectedEntity(dbUserSelectedEntity));
                }
            }

            return userSelectedEntities;
        }
    }

    /**
     * Returns null for TYPE_NONE or any code outside the four known types.
     */
    public static String translateTypeIntToString(int selectedEntityType) {

        switch (selectedEntityType) {

            case TYPE_RADIO:
                return STR_TYPE_RADIO;
            case TYPE_PODCAST:
                return STR_TYPE_PODCAST;
            case TYPE_MUSIC:
                return STR_TYPE_MUSIC;
            case TYPE_BUNDLED_MUSIC:
                return STR_TYPE_BUNDLED_MUSIC;
            default:
                return null;
        }
    }

    /**
     * Warning: must be initialized with a non-null object
     * @param dbUserSelectedEntity db data holder
     */
    public UserSelectedEntity(GDAOUserSelectedEntity dbUserSelectedEntity) {
        mDbUserSelectedEntity = dbUserSelectedEntity;
    }

    public long getId() {
        return mDbUserSelectedEntity.getId();
    }

    public int getType() {
        return mDbUserSelectedEntity.getType();
    }

    public int getSubtype() {
        return mDbUserSelectedEntity.getSubtype();
    }

    public long getTimestamp() {
        return mDbUserSelectedEntity.getTimestamp();
    }

    /**
     * Loads the item this row points to by its id; bundled music and unknown types are not handled
     * and throw an Error rather than returning null.
     */
    public UserSelectable getObject(DaoSession session) {

        switch (getType()) {

            case TYPE_MUSIC:
                return Music.get(session, getId());
            case TYPE_PODCAST:
                return Podcast.get(session, getId());
            case TYPE_RADIO:
                return Radio.get(session, getId());
            default:
                throw new Error("Unsupported type!");
        }
    }

    /**
     * Changes only the wrapped row in memory; nothing here writes it back to the database.
     */
    public void setId(long id) {
        mDbUserSelectedEntity.setId(id);
    }

    public void setType(int type) {
        mDbUserSelectedEntity.setType(type);
    }

    public boolean isRadio() {
        return getType() == TYPE_RADIO;
    }

    public boolean isPodcast() {
        return getType() == TYPE_PODCAST;
    }

    public boolean isMusic() {
        return getType() == TYPE_MUSIC;
    }

    public boolean isBundledMusic() { return getType() == TYPE_BUNDLED_MUSIC; }

    public boolean isFavorite() {
        return getSubtype() == SUBTYPE_FAVORITE;
    }

    public boolean isRecent() {
        return getSubtype() == SUBTYPE_RECENT;
    }

    /**
     * True when a row matches all three of id, type and subtype.
     */
    public static boolean isUserSelectedEntity(DaoSession session, long id, int type, int subtype) {

        return session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                        GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype))
                .count() > 0;
    }

    /**
     * Ignores subtype, so it is true if the item is selected in any way; deleteFromBaseTable
     * relies on this to decide whether the base object is still needed.
     */
    public static boolean isUserSelectedEntity(DaoSession session, long id, int type) {

        return session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type))
                .count() > 0;
    }

    public static boolean isUserSelectedEntity(DaoSession session, UserSelectable selectable, int subtype) {

        // A null selectable counts as not selected instead of failing.
        return selectable != null
                && isUserSelectedEntity(session, selectable.getObjectId(), selectable.getSelectedEntityType(), subtype);
    }

    public static boolean isFavorite(DaoSession session, UserSelectable selectable) {

        return isUserSelectedEntity(session, selectable, SUBTYPE_FAVORITE);
    }

    public static boolean isRecent(DaoSession session, UserSelectable selectable) {

        return isUserSelectedEntity(session, selectable, SUBTYPE_RECENT);
    }

    /**
     * A timestamp of 0 means "now": it is replaced by the current time in seconds before the row
     * is stored.
     */
    public static void create(Context context, DaoSession session, long id, int type, int subtype, long timestamp) {

        GDAOUserSelectedEntity dbUserSelectedEntity = new GDAOUserSelectedEntity();

        dbUserSelectedEntity.setId(id);
        dbUserSelectedEntity.setType(type);
        dbUserSelectedEntity.setSubtype(subtype);
        dbUserSelectedEntity.setTimestamp(timestamp == 0L ? getCurrentTimeInSeconds() : timestamp);

        // The row is written before the event goes out, so listeners that react to the event can
        // already read it.
        session.insertOrReplace(dbUserSelectedEntity);

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void create(Context context, DaoSession session, UserSelectable selectable, int subtype, long timestamp) {

        if (selectable == null) { return; }

        create(context, session, selectable.getObjectId(), selectable.getSelectedEntityType(), subtype, timestamp);
        // Runs after the selection row is written so the Music or Podcast object it points to is
        // stored as well; a Radio object is not stored here.
        addToBaseTable(session, selectable);
    }

    public static void createFavorite(Context context, DaoSession session, UserSelectable selectable, long timestamp) {

        create(context, session, selectable, SUBTYPE_FAVORITE, timestamp);
    }

    /**
     * The selectable must not be null: create ignores null, but the trimming step below reads its
     * type.
     */
    public static void createRecent(Context context, DaoSession session, UserSelectable selectable) {

        create(context, session, selectable, SUBTYPE_RECENT, getCurrentTimeInSeconds());

        // keep at most 9 recents of this type by dropping the oldest one
        deleteOlder(context, session, selectable.getSelectedEntityType(), SUBTYPE_RECENT, 9);
    }

    /**
     * Only Music and Podcast have their own table written here; any other selectable, or null, is
     * ignored.
     */
    public static void addToBaseTable(DaoSession session, UserSelectable userSelectable) {

        if (userSelectable != null) {

            if (userSelectable instanceof Music) {

                Music.insertOrReplace(session, (Music) userSelectable);
            }
            else if (userSelectable instanceof Podcast) {

                Podcast.insertOrReplace(session, (Podcast) userSelectable);
            }
        }
    }

    /**
     * Removes matching selection rows first, then the base object; this order matters because
     * deleteFromBaseTable keeps the object while any row for it remains.
     */
    public static void delete(Context context, DaoSession session, long id, int type, int subtype) {

        session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                        GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                        GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        // For example, a podcast that is both favorite and recent keeps its Podcast row when only
        // the recent entry is removed.
        deleteFromBaseTable(session, id, type);

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void delete(Context context, DaoSession session, UserSelectable selectable, int subtype) {

        if (selectable == null) { return; }

        delete(context, session, selectable.getObjectId(), selectable.getSelectedEntityType(), subtype);
    }

    public static void deleteAll(Context context, DaoSession session, int subtype) {

        // The matching rows are read before they are deleted because their ids and types are still
        // needed for the base table cleanup after the bulk delete.
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));

        List<GDAOUserSelectedEntity> entities = queryBuilder.list();

        // The bulk delete must happen before the loop, otherwise isUserSelectedEntity would still
        // find each row and no base object would be removed.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        for (GDAOUserSelectedEntity entity : entities) {

            deleteFromBaseTable(session, entity.getId(), entity.getType());
        }

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void deleteAll(Context context, DaoSession session, int type, int subtype) {

        // Both conditions must match, so only rows of this type and subtype are removed.
        QueryBuilder<GDAOUserSelectedEntity> queryBuilder = session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Type.eq(type))
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));

        List<GDAOUserSelectedEntity> entities = queryBuilder.list();

        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        for (GDAOUserSelectedEntity entity : entities) {

            deleteFromBaseTable(session, entity.getId(), entity.getType());
        }

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    public static void deleteAllFavorites(Context context, DaoSession session) {

        deleteAll(context, session, SUBTYPE_FAVORITE);
    }

    public static void removeRecent(Context context, DaoSession session, UserSelectable selectable) {

        delete(context, session, selectable, SUBTYPE_RECENT);
    }

    /**
     * Removes at most one entry per call: getAll returns newest first, so the last element is the
     * oldest. With maxCount 9 and 10 recents, the oldest one goes and 9 remain; with 11, only one
     * is removed.
     */
    public static void deleteOlder(Context context, DaoSession session, int type, int subtype, int maxCount) {

        List<UserSelectedEntity> list = getAll(session, subtype, new int[] { type });

        if (list != null && list.size() > maxCount) {

            UserSelectedEntity last = list.get(list.size() - 1);
            delete(context, session, last.getId(), last.getType(), subtype);
        }
    }

    /**
     * id must not be null because it is unboxed. Radio and bundled music have no base table to
     * clean, so only podcast and music objects are deleted.
     */
    public static void deleteFromBaseTable(DaoSession session, Long id, int type) {

        if (!isUserSelectedEntity(session, id.longValue(), type)) {

            switch (type) {

                case TYPE_RADIO:
                    break;
                case TYPE_PODCAST:
                    Podcast.delete(session, id);
                    break;
                case TYPE_MUSIC:
                    Music.delete(session, id);
                    break;
                case TYPE_BUNDLED_MUSIC:
                    break;
            }
        }
    }

    public static List<UserSelectedEntity> getAll(DaoSession session, int subType, int[] types) {

        // The int codes are boxed into an Object array one by one so the in condition receives
        // each code as its own value rather than the whole array as a single value.
        Object[] objects = new Object[types.length];

        for (int i=0; i<types.length; i++) {

            objects[i] = types[i];
        }

        List<GDAOUserSelectedEntity> list = session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subType))
                .where(GDAOUserSelectedEntityDao.Properties.Type.in(objects))
                .orderAsc(GDAOUserSelectedEntityDao.Properties.Timestamp)
                .list();

        // The query sorts oldest first and the list is then reversed, so callers get the newest
        // selection at index 0.
        return Lists.reverse(convertList(list));
    }

    /**
     * Counts favorites of every type together.
     */
    public static long getFavoriteCount(DaoSession session) {

        return session.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(SUBTYPE_FAVORITE))
                .count();
    }

    public static void createFavoriteAndSync(Context context, DaoSession session, String userId, UserSelectable selectable) {

        // One timestamp is used for both the local row and the API call, so both records carry the
        // same time.
        long timestamp = getCurrentTimeInSeconds();

        createFavorite(context, session, selectable, timestamp);

        API.addFavorite(session, userId, selectable, timestamp);
    }

    public static void deleteFavoriteAndSync(Context context, DaoSession session, String userId, UserSelectable selectable) {

        delete(context, session, selectable, SUBTYPE_FAVORITE);

        API.removeFavorite(session, userId, selectable);
    }

    /**
     * Returns the new state: false if a favorite was removed, true if one was added.
     */
    public static boolean toggleAsFavoriteAndSync(Context context, DaoSession session, String userId, UserSelectable selectable) {

        if (isFavorite(session, selectable)) {

            deleteFavoriteAndSync(context, session, userId, selectable);
            return false;
        }
        else {

            createFavoriteAndSync(context, session, userId, selectable);
            return true;
        }
    }
}
