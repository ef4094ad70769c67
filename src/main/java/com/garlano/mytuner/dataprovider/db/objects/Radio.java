/*
 * Wraps a database radio row (GDAORadio) as a playable, user-selectable item, and gathers the
 * static queries that find radios by id, country, state, city, genre, radio list, search text and
 * distance. Each query builds a greenDAO QueryBuilder, or raw SQL on the session's database for
 * distance. Most of them exclude hidden radios and order by the ord column, then pass the rows
 * through convertList to get Radio objects. Instance getters and setters read and write the
 * wrapped row directly, so a setter changes the entity but nothing here saves it. Identity is the
 * radio id: equals and hashCode use it, and getClosest relies on it to drop duplicate rows.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;
import android.database.Cursor;

import androidx.collection.LongSparseArray;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;
import com.garlano.mytuner.dataprovider.helpers.StringHelpers;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

/**
 * A Radio is only a view over mDbRadio plus an optional display subtitle. Two Radio objects are
 * equal when their ids match, even if they hold different subtitles or different entity instances.
 */
@SuppressWarnings("WeakerAccess")
public class Radio extends Playable implements UserSelectable {

    /**
     * Half-width in degrees of the square search box used by getClosest, applied to both latitude
     * and longitude around the given point.
     */
    private static final double FILTER_RANGE_DEGREES = 20.0;

    public final GDAORadio mDbRadio;
    /**
     * Overrides the entity's own subtitle when non-empty. getClosest fills it with the matched
     * city name and frequency.
     */
    public final String mCustomSubtitle;

    /* Playable API */

    public Radio(GDAORadio radioDB) {
        this(radioDB, null);
    }

    public Radio(GDAORadio radioDB, String customSubtitle) {
        this.mDbRadio = radioDB;
        this.mCustomSubtitle = customSubtitle;
    }

    @Override
    public String getImageURL(boolean isTVVersion) {
        String image_url = getImageUrl();
        if (image_url == null) {
            return null;
        }
        // The TV image lives under a parallel path, so only the "/radios/" segment is swapped. For
        // example ".../radios/12.png" becomes ".../tvos_radios/12.png"; a URL without that segment
        // is returned unchanged.
        return isTVVersion ? image_url.replace("/radios/", "/tvos_radios/") : image_url;
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public String getSearchString() {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        // A custom subtitle wins. Otherwise the lookup is logged to Crashlytics with the id and
        // title before delegating to the entity, and a null entity yields an empty string.
        if (mCustomSubtitle != null && !mCustomSubtitle.isEmpty()) {
            return mCustomSubtitle;
        } else {
            Crashlytics.log(String.format(Locale.US, "[Radio] getting subtitle for radio %d => \"%s\"", getObjectId(), getTitle(context)));
            return mDbRadio != null ? mDbRadio.getSubtitle(context) : "";
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public List<StreamWrapper> getUrls() {
        // The entity's stream list is reset before reading, so the streams are fetched from the
        // database again rather than taken from a list cached earlier.
        mDbRadio.resetGDAOStreamList();
        List<GDAOStream> streams = mDbRadio.getGDAOStreamList();

        List<StreamWrapper> list = new ArrayList<>();

        if (streams != null) {
            // Each stored stream is turned into a playable URL string by its own conversion
            // method; the stream id is kept beside it so callers can tell the streams apart.
            for (GDAOStream obfuscatedUrl : streams) {
                String deObfuscatedUrl = obfuscatedUrl.deObfuscate();

                list.add(new StreamWrapper(obfuscatedUrl.getId(), new URLWrapper(deObfuscatedUrl)));
            }
        }
        return list;
    }

    @Override
    public long getRank() {
        // The rank is the ord value. getAllForRadioList overwrites ord with the list rank, so
        // radios from a list report their position in that list.
        return getOrd();
    }

    /**
     * Null input gives null, not an empty list. Null elements are skipped, so the result can be
     * shorter than the input.
     */
    public static List<Radio> convertList(List<GDAORadio> data) {
        if (data == null) {
            return null;
        }

        List<Radio> nuList = new ArrayList<>();
        for (GDAORadio r : data) {
            if (r != null) {
                nuList.add(new Radio(r));
            }
        }

        return nuList;
    }

    public static long countForRadioList(DaoSession sess, long radio_list_id) {
        QueryBuilder<GDAORadio> radioQuery = sess.getGDAORadioDao().queryBuilder();

        radioQuery.where(GDAORadioDao.Properties.Hidden.eq(false));

        // The join keeps only radios that have a detail row in the given list. The count covers
        // non-hidden radios only, matching what getAllForRadioList returns.
        Join radioListDetailJoin = radioQuery.join(GDAORadioDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio);
        radioListDetailJoin.where(GDAORadioListDetailDao.Properties.Radio_list.eq(radio_list_id));

        return radioQuery.count();
    }

    public static Radio get(DaoSession sess, long id) {
        // Loads by row id with no hidden filter, so hidden radios are returned too; a missing id
        // gives null.
        GDAORadio db_radio = sess.getGDAORadioDao().loadByRowId(id);
        if (db_radio != null) {
            return new Radio(db_radio);
        } else {
            return null;
        }
    }

    public static List<Radio> getAll(DaoSession sess) {
        QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();

        query.where(GDAORadioDao.Properties.Hidden.eq(false));

        query.orderAsc(GDAORadioDao.Properties.Ord);

        return convertList(query.list());
    }


    public static List<Radio> getAllForState(DaoSession sess, long state_id) {
        // -1 means no limit in getAllForState.
        return getAllForState(sess, state_id, -1);
    }

    public static List<Radio> getClosest(DaoSession sess, final double lat, final double lng, int limit) {

        // Bounding box of FILTER_RANGE_DEGREES around the given point
        double maxLatitude = lat + FILTER_RANGE_DEGREES;
        // Latitude cannot wrap, so the box is clamped at the poles. For lat 80 it spans 60 to 90.
        if (maxLatitude > 90) {
            maxLatitude = 90;
        }

        double minLatitude = lat - FILTER_RANGE_DEGREES;
        if (minLatitude < -90) {
            minLatitude = -90;
        }

        double maxLongitude = lng + FILTER_RANGE_DEGREES;
        double minLongitude = lng - FILTER_RANGE_DEGREES;

        // Longitude wraps at the date line. For lng 170 the bounds become min 150 and max 190-360
        // = -170, so minLongitude > maxLongitude.
        if (maxLongitude > 180) {
            maxLongitude = maxLongitude - 360;
        }
        if (minLongitude < -180) {
            minLongitude = minLongitude + 360;
        }
        // Squared cosine of the latitude scales the longitude difference in the ordering below. At
        // lat 60 it is 0.25, so one degree of longitude weighs a quarter of one degree of
        // latitude.
        double cosSquaredLat = Math.pow(Math.cos(Math.toRadians(lat)), 2);

        // One row per radio-city pair inside the box. When the box crosses the date line (min >
        // max), the longitude test uses OR: for lng 170 that means longitude > 150 OR < -170. Rows
        // are ordered by scaled squared distance, then by ord. LIMIT counts joined rows, so a
        // radio in several cities uses several slots, and the list returned can hold fewer than
        // limit radios.
        Cursor cur = sess.getDatabase().rawQuery("SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                        "FROM radio r\n" +
                        "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                        "INNER JOIN city c ON rc.city=c.id\n" +
                        "WHERE NOT r.hidden\n" +
                        "    AND c.latitude>?1\n" +
                        "    AND c.latitude<?2\n" +
                        "    AND (c.longitude>?3\n" +
                        (minLongitude > maxLongitude ? "    OR" : "    AND") + " c.longitude<?4)\n" +
                        "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                        "LIMIT ?8",
                new String[]{
                        String.valueOf(minLatitude), String.valueOf(maxLatitude),
                        String.valueOf(minLongitude), String.valueOf(maxLongitude),
                        String.valueOf(lat), String.valueOf(lng), String.valueOf(cosSquaredLat), String.valueOf(limit)
                });

        // One query is built once with a placeholder id and re-run per row via setParameter,
        // instead of building a new query for each cursor row.
        QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();
        query.where(GDAORadioDao.Properties.Id.eq(0));
        Query<GDAORadio> qLookup = query.build();

        // On an empty result the cursor is already after the last row, so the loop body never runs
        // and an empty list is returned.
        cur.moveToFirst();

        // The set keeps insertion order and uses Radio.equals (by id). A radio seen again from a
        // farther city is not added, so each radio keeps its closest city as subtitle.
        Set<Radio> known = new LinkedHashSet<>();

        while (!cur.isAfterLast()) {
            // Column 0 is the Id of the Radio Object
            Long id = cur.getLong(0);

            // Column 1 is the name of the related City and eventually the frequency
            String name = cur.getString(1);

            // Parameter 0 is the id placeholder of the Id.eq condition above.
            qLookup.setParameter(0, id);

            GDAORadio radioDB = qLookup.unique();
            if (radioDB != null) {
                known.add(new Radio(radioDB, name));
            }
            cur.moveToNext();
        }
        cur.close();

        List<Radio> data = new ArrayList<>(known);

        return data;
    }

    /**
     * No location gives an empty list.
     */
    public static List<Radio> getClosest(DaoSession sess, UserLocation location, int limit) {
        // Delegates with the location's coordinates.
        return location != null ? getClosest(sess, location.getLatitude(), location.getLongitude(), limit) : new ArrayList<Radio>();
    }

    /**
     * The radios with these ids that are in the database, by id.
     */
    public static HashMap<Long, Radio> getAllForIds(DaoSession sess, List<Long> ids) {
        HashMap<Long, Radio> radios = new HashMap<>();
        // A null or empty id list returns an empty map without querying. Hidden radios are not
        // filtered here, and ids missing from the database are simply absent from the map.
        if (ids != null && !ids.isEmpty()) {
            QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();
            query.where(GDAORadioDao.Properties.Id.in(ids));
            for (GDAORadio radio : query.list()) {
                radios.put(radio.getId(), new Radio(radio));
            }
        }
        return radios;
    }

    /**
     * As getAllForIds, in the order of the ids; ids not in the database are left out.
     */
    public static List<Radio> getAllForIdsSorted(DaoSession sess, List<Long> ids) {
        HashMap<Long, Radio> radios = getAllForIds(sess, ids);
        List<Radio> sorted = new ArrayList<>();
        if (ids != null) {
            // Walks the caller's ids so their order is kept. For ids [5, 3, 9] with 9 missing, the
            // result is [radio 5, radio 3]; a repeated id appears each time it is listed.
            for (Long id : ids) {
                Radio radio = radios.get(id);
                if (radio != null) {
                    sorted.add(radio);
                }
            }
        }
        return sorted;
    }

    public static List<Radio> getTopForNearestState(DaoSession db_sess, long country_id, UserLocation location, int limit) {
        // Without a location, null coordinates make the next overload fall back to the country's
        // top radios.
        return location != null
                ? getTopForNearestState(db_sess, country_id, location.getLatitude(), location.getLongitude(), limit)
                : getTopForNearestState(db_sess, country_id, null, null, limit);
    }

    /**
     * The first radio whose name matches the query (the country's radios first); null when none.
     */
    public static Radio searchRadio(DaoSession sess, String query, long countryId) {
        List<Radio> found = searchForString(sess, query, countryId);
        // searchForString returns null for a null or empty query, and that case also gives null
        // here.
        return found != null && !found.isEmpty() ? found.get(0) : null;
    }

    public static List<Radio> getRelated(DaoSession sess, long radio_id, long country_id, int limit) {
        // Fetch all genre_ids related to this radio
        List<Long> genre_ids = new ArrayList<>();

        QueryBuilder<GDAORadioGenre> radioGenreQuery = sess.getGDAORadioGenreDao().queryBuilder();
        radioGenreQuery.where(GDAORadioGenreDao.Properties.Radio.eq(radio_id));

        // Collects the genres of the given radio; the join below matches other radios on any of
        // them.
        for (GDAORadioGenre rg : radioGenreQuery.list()) {
            genre_ids.add(rg.getGenre());
        }

        QueryBuilder<GDAORadio> radioQuery = sess.getGDAORadioDao().queryBuilder();
        // Distinct is needed because a radio sharing several genres with the source would
        // otherwise appear once per shared genre.
        radioQuery.distinct();
        // The radio itself is excluded, and only non-hidden radios of the given country are kept.
        radioQuery.where(
                GDAORadioDao.Properties.Hidden.eq(false),

                GDAORadioDao.Properties.Id.notEq(radio_id),
                GDAORadioDao.Properties.Country.eq(country_id)
        );
        radioQuery.orderAsc(GDAORadioDao.Properties.Ord);
        // The limit applies after distinct and ordering, so it counts radios, not genre matches.
        radioQuery.limit(limit);

        Join radioGenreJoin = radioQuery.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio);
        radioGenreJoin.where(GDAORadioGenreDao.Properties.Genre.in(genre_ids));

        return convertList(radioQuery.list());
    }

    public static List<Radio> getTop(DaoSession sess, int limit) {
        QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();

        query.where(GDAORadioDao.Properties.Hidden.eq(false));

        query.orderAsc(GDAORadioDao.Properties.Ord);

        query.limit(limit);

        return convertList(query.list());
    }

    public static List<Radio> getTopForCountry(DaoSession sess, long country_id, int limit) {
        QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();

        query.where(GDAORadioDao.Properties.Country.eq(country_id));

        query.where(GDAORadioDao.Properties.Hidden.eq(false));

        query.orderAsc(GDAORadioDao.Properties.Ord);

        // -1 means no limit; any other value is passed to the query as is.
        if (limit != -1) {
            query.limit(limit);
        }

        return convertList(query.list());
    }

    public static List<Radio> getTopForNearestState(DaoSession db_sess, long country_id, Double lat, Double lng) {
        return getTopForNearestState(db_sess, country_id, lat, lng, -1);
    }

    public static List<Radio> getTopForNearestState(DaoSession db_sess, long country_id, Double lat, Double lng, int limit) {

        Country country = Country.getById(db_sess, country_id);
        // Uses states only when the country exists, has states enabled, and both coordinates are
        // given; otherwise falls back to the country's top radios.
        if (country == null || !country.getUseStates() || lat == null || lng == null) {
            return getTopForCountry(db_sess, country_id, limit);
        }
        City city = City.getClosest(db_sess, lat, lng);
        // The closest city must belong to the requested country. A user near a border may be
        // closest to a foreign city, and that city's state would be wrong here.
        if (city == null || city.getCountry() != country_id) {
            return getTopForCountry(db_sess, country_id, limit);
        }
        return getAllForState(db_sess, city.getState(), limit);
    }

    public static List<Radio> getAllForCity(DaoSession db_sess, long cityId) {
        QueryBuilder<GDAORadio> query = db_sess.getGDAORadioDao().queryBuilder();
        // Distinct because a radio can have more than one row for the same city in radios_cities.
        query.distinct();

        query.where(GDAORadioDao.Properties.Hidden.eq(false));
        query.orderAsc(GDAORadioDao.Properties.Ord);

        // This join form matches GDAORadioCity.radio against the radio's primary key.
        Join cityJoin = query.join(GDAORadioCity.class, GDAORadioCityDao.Properties.Radio);
        cityJoin.where(GDAORadioCityDao.Properties.City.eq(cityId));

        // Then convert to Radio
        return convertList(query.list());
    }

    public static List<Radio> getAllForCountry(DaoSession sess, long country_id) {
        QueryBuilder<GDAORadio> radioQuery = sess.getGDAORadioDao().queryBuilder();

        radioQuery.where(GDAORadioDao.Properties.Country.eq(country_id));
        radioQuery.where(GDAORadioDao.Properties.Hidden.eq(false));

        radioQuery.orderAsc(GDAORadioDao.Properties.Ord);

        return convertList(radioQuery.list());
    }

    public static List<Radio> getAllForState(DaoSession sess, long state_id, int limit) {
        QueryBuilder<GDAORadio> radioQuery = sess.getGDAORadioDao().queryBuilder();
        // Distinct because a radio broadcasting in several cities of the same state would
        // otherwise appear once per city.
        radioQuery.distinct();

        radioQuery.where(GDAORadioDao.Properties.Hidden.eq(false));

        radioQuery.orderAsc(GDAORadioDao.Properties.Ord);

        // With -1 no limit is set; the limit counts distinct radios.
        if (limit != -1) {
            radioQuery.limit(limit);
        }

        // Join to radios_cities
        Join cityJoin = radioQuery.join(GDAORadioCity.class, GDAORadioCityDao.Properties.Radio);
        // Join to city
        Join cityDBJoin = radioQuery.join(cityJoin, GDAORadioCityDao.Properties.City, GDAOCity.class, GDAOCityDao.Properties.Id);
        // `and city.state == state_id`
        cityDBJoin.where(GDAOCityDao.Properties.State.eq(state_id));

        return convertList(radioQuery.list());
    }

    public static List<Radio> getAllForGenre(DaoSession db_sess, long genre_id) {
        QueryBuilder<GDAORadio> query = db_sess.getGDAORadioDao().queryBuilder();
        // Distinct so a radio linked to the genre by several rows appears only once.
        query.distinct();

        query.where(GDAORadioDao.Properties.Hidden.eq(false));
        query.orderAsc(GDAORadioDao.Properties.Ord);

        Join radioGenreJoin = query.join(
                GDAORadioDao.Properties.Id,
                GDAORadioGenre.class,
                GDAORadioGenreDao.Properties.Radio);

        radioGenreJoin.where(GDAORadioGenreDao.Properties.Genre.eq(genre_id));

        // Then convert to Radio
        return convertList(query.list());
    }


    public static List<Radio> getAllForGenreInCountry(DaoSession db_sess, long country_id, long genre_id) {
        QueryBuilder<GDAORadio> query = db_sess.getGDAORadioDao().queryBuilder();
        query.distinct();

        // Don't return `hidden`
        query
                .where(GDAORadioDao.Properties.Country.eq(country_id))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);

        // But only with this genre

        Join radioGenreJoin = query.join(
                GDAORadioDao.Properties.Id,
                GDAORadioGenre.class,
                GDAORadioGenreDao.Properties.Radio);

        radioGenreJoin.where(GDAORadioGenreDao.Properties.Genre.eq(genre_id));

        // Then convert to Radio
        return convertList(query.list());
    }

    public static List<Radio> getAllForRadioList(DaoSession sess, long radio_list_id) {
        // Maps radio id to its rank within the list; it is filled first and read while copying
        // radios below.
        LongSparseArray<Long> map = new LongSparseArray<>();

        QueryBuilder<GDAORadioListDetail> query = sess.getGDAORadioListDetailDao().queryBuilder();
        query.where(GDAORadioListDetailDao.Properties.Radio_list.eq(radio_list_id));

        for (ListIterator<GDAORadioListDetail> iterator = query.listIterator(); iterator.hasNext(); ) {
            GDAORadioListDetail detail = iterator.next();
            map.put(detail.getRadio(), detail.getRank());
        }

        // No hidden filter or ordering in SQL: hidden radios are dropped in the loop, and the
        // order is whatever the query returns.
        QueryBuilder<GDAORadio> radioQuery = sess.getGDAORadioDao().queryBuilder();

        Join radioListDetailJoin = radioQuery.join(GDAORadioDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio);
        radioListDetailJoin.where(GDAORadioListDetailDao.Properties.Radio_list.eq(radio_list_id));

        ListIterator<GDAORadio> radioIterator = radioQuery.listIterator();
        ArrayList<Radio> list = new ArrayList<>();

        while (radioIterator.hasNext()) {
            GDAORadio radio = radioIterator.next();
            // The entity's ord is replaced in memory by the list rank, so getOrd and getRank
            // report the position in this list rather than the global order.
            radio.setOrd(map.get(radio.getId()));
            if (radio.getHidden().equals(false)) {
                list.add(new Radio(radio));
            }
        }

        return list;
    }

    /**
     * At most limit radios of the list (-1: all).
     */
    public static List<Radio> getAllForRadioList(DaoSession sess, long radio_list_id, int limit) {
        List<Radio> radios = getAllForRadioList(sess, radio_list_id);
        // A negative limit, like -1, returns everything. A limit of 0 returns an empty list, and
        // limit 2 on five radios returns a new list of the first two.
        return limit >= 0 && radios.size() > limit ? new ArrayList<>(radios.subList(0, limit)) : radios;
    }

    public static List<Radio> searchForString(DaoSession sess, String searchTerm) {
        // A country id of 0 skips the country-first ordering below.
        return searchForString(sess, searchTerm, 0);
    }

    public static List<Radio> searchForString(DaoSession sess, String searchTerm, long countryID) {
        if (searchTerm == null || searchTerm.isEmpty()) {
            return null;
        }

        // Splits on runs of whitespace; every token must match, since each adds its own where
        // clause.
        String[] searchTokens = searchTerm.split("\\s+");

        QueryBuilder<GDAORadio> query = sess.getGDAORadioDao().queryBuilder();
        query.where(GDAORadioDao.Properties.Hidden.eq(false));

        if (countryID > 0) {
            // T is the builder's alias for the radio table. The CASE gives 1 to radios of the
            // given country, and sorting it descending lists them before others, with ord ordering
            // each group.
            query.orderRaw(String.format(Locale.US, "CASE WHEN T.country=%d THEN 1 ELSE 0 END DESC", countryID));
        }
        query.orderAsc(GDAORadioDao.Properties.Ord);

        for (String term : searchTokens) {
            // Single quotes are stripped from each token before it goes into the LIKE patterns.
            String searchedTerm = term.replaceAll("'", "");
            String s1 = String.format("%%%s%%", searchedTerm);
            String s2 = String.format("%%%s%%", StringHelpers.removeAccents(searchedTerm));
            // Each token matches the name either as typed or with accents removed. For "café
            // paris" this gives (name LIKE '%café%' OR name LIKE '%cafe%') AND (name LIKE
            // '%paris%' OR name LIKE '%paris%').
            query.where(query.or(
                    GDAORadioDao.Properties.Name.like(s1),
                    GDAORadioDao.Properties.Name.like(s2)));
        }

        return convertList(query.list());
    }

    @Override
    public boolean equals(Object o) {
        // Equality by id only. getClosest's LinkedHashSet depends on this together with hashCode.
        return o instanceof Radio && getId() == ((Radio) o).getId();
    }

    @Override
    public int hashCode() {
        // Hashes the id the same way as Long does, consistent with equals.
        return Long.valueOf(getId()).hashCode();
    }

    public long getCountry() {
        return mDbRadio.getCountry();
    }

    public String getGeolocationCodes() {
        return mDbRadio.getGeolocation_codes();
    }

    public boolean getHasMetadata() {
        return mDbRadio.getHas_metadata();
    }

    public boolean getHidden() {
        return mDbRadio.getHidden();
    }

    public long getId() {
        return mDbRadio.getId();
    }

    public boolean getIgnoreMetadata() {
        return mDbRadio.getIgnore_metadata();
    }

    public String getImageUrl() {
        return mDbRadio.getImage_url();
    }

    public String getName() {
        return mDbRadio.getName();
    }

    public long getOrd() {
        return mDbRadio.getOrd();
    }

    public boolean isStatusUnavailable() {
        // Compares the entity's status string with "UNAVAILABLE", exactly and case-sensitive.
        return mDbRadio.getStatus().equals("UNAVAILABLE");
    }

    public void setCountry(Long value) {
        mDbRadio.setCountry(value);
    }

    public void setHasMetadata(Boolean value) {
        mDbRadio.setHas_metadata(value);
    }

    public void setHidden(Boolean value) {
        mDbRadio.setHidden(value);
    }

    public void setId(long value) {
        mDbRadio.setId(value);
    }

    public void setImageUrl(String value) {
        mDbRadio.setImage_url(value);
    }

    public void setName(String value) {
        mDbRadio.setName(value);
    }

    public void setOrd(Long value) {
        mDbRadio.setOrd(value);
    }


    @Override
    public int getPlayerTypeFlags() {
        // Radio streams use the normal player type.
        return PLAYER_NORMAL;
    }

    @Override
    public int getSelectedEntityType() {
        return UserSelectedEntity.TYPE_RADIO;
    }

    @Override
    public boolean isPausable() {
        // Playback of a radio cannot be paused.
        return false;
    }

    @Override
    public String getImageURL(boolean isTVVersion, int size) {
        // Size is ignored; the same image URL is used at every size.
        return getImageURL(isTVVersion);
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        // A radio plays from the URLs in getUrls and has no file source, so the descriptor is null
        // and its offset and length are -1.
        return null;
    }

    @Override
    public long getFileDescriptorOffset() {
        return -1;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1;
    }

    @Override
    public Music getMusic() {
        // A radio carries no Music object.
        return null;
    }
}
