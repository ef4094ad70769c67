/*
 * Wraps a stored city row and provides city lookups: by id, the first city of a country, the city
 * nearest a coordinate, and all cities by name, with or without visible radios. The radio-filtered
 * lookups build their query once, keep it in a static field, and on each call run a per-thread
 * instance of it with fresh parameters. A city also serves as a navigation item whose title adds
 * the state when its country uses states.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class City implements NavigationEntityItem {
    /**
     * All accessors read and write this entity; it is final, so the wrapper stays tied to one row
     * object.
     */
    public final GDAOCity mDbCity;

    public City(GDAOCity dbObject) {
        mDbCity = dbObject;
    }

    public long getId() {
        return mDbCity.getId();
    }

    public void setId(long value) {
        mDbCity.setId(value);
    }

    public long getCountry() {
        return mDbCity.getCountry();
    }

    public Country getCountryObject() {
        GDAOCountry dbCountry = mDbCity.getCountryObject();
        return dbCountry != null ? new Country(dbCountry) : null;
    }

    public void setCountry(long value) {
        mDbCity.setCountry(value);
    }

    public String getName() {
        return mDbCity.getName();
    }

    public void setName(String value) {
        mDbCity.setName(value);
    }

    public long getState() {
        return mDbCity.getState();
    }

    public void setState(long value) {
        mDbCity.setState(value);
    }

    public float getLatitude() {
        return mDbCity.getLatitude();
    }

    public void setLatitude(float value) {
        mDbCity.setLatitude(value);
    }

    public float getLongitude() {
        return mDbCity.getLongitude();
    }

    public void setLongitude(float value) {
        mDbCity.setLongitude(value);
    }

    public static City get(DaoSession daoSession, long id) {
        GDAOCity dbCity = daoSession.getGDAOCityDao().loadByRowId(id);
        return dbCity != null ? new City(dbCity) : null;
    }

    public static City getFirstForCountry(DaoSession daoSession, long countryId) {
        QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();
        queryBuilder.where(GDAOCityDao.Properties.Country.eq(countryId));
        // No ordering is set, so the returned row is whichever one the database yields first for
        // that country. limit 1 keeps unique from failing when the country has several cities.
        queryBuilder.limit(1);
        GDAOCity city = queryBuilder.unique();
        return (city != null) ? new City(city) : null;
    }

    public static City getClosest(DaoSession daoSession, Double lt, Double lg) {
        // If either coordinate is missing, no search runs and the result is null.
        if (lt == null || lg == null) return null;

        QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();

        // Longitude distances shrink with latitude, so weight them by cos^2(latitude)
        double angleLat = ((lt));
        double cosine = Math.cos(Math.toRadians(angleLat));
        double lat2_lg_weight = Math.pow(cosine, 2);
        // Orders by squared latitude gap plus weighted squared longitude gap, smallest first. At
        // latitude 60 the weight is 0.25, so a city one degree east scores 0.25 and one degree
        // north scores 1. Locale.US keeps the decimal separator a dot in the SQL, and T is the
        // alias the query builder gives the city table.
        queryBuilder.orderRaw(
                String.format(Locale.US, "(ABS(%1$f-T.latitude) * ABS(%1$f-T.latitude)) + (ABS(%2$f-T.longitude) * ABS(%2$f-T.longitude)) * %3$f ASC", lt, lg, lat2_lg_weight));
        queryBuilder.limit(1);

        GDAOCity city = queryBuilder.unique();
        return (city != null) ? new City(city) : null;
    }

    public static List<City> getAll(DaoSession daoSession) {
        QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();
        queryBuilder.orderAsc(GDAOCityDao.Properties.Name);
        return convertList(queryBuilder.list());
    }

    /**
     * Built on the first call to getAllWithRadios and reused afterwards; the daoSession passed in
     * later calls is not used to rebuild it.
     */
    public static Query<GDAOCity> sGetCitiesWithRadios = null;

    /**
     * Distinct is applied here, so a city joined to several visible radios appears only once.
     */
    public static List<City> getAllWithRadios(DaoSession daoSession) {
        if (sGetCitiesWithRadios == null) {
            QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();
            queryBuilder.orderAsc(GDAOCityDao.Properties.Name);
            queryBuilder.distinct();
            // Joins city to the radio-city link on the city id, then the link to radio on the
            // radio id, and keeps only rows whose radio is not hidden.
            queryBuilder.join((de.greenrobot.dao.query.Join) queryBuilder.join(GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                    GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Hidden.eq(false));
            sGetCitiesWithRadios = queryBuilder.build();
        }

        // forCurrentThread gives this thread its own instance, so setting parameters here does not
        // disturb a run on another thread.
        Query<GDAOCity> query = sGetCitiesWithRadios.forCurrentThread();
        // Parameter 0 is the hidden flag from the join condition; it is set again on every call.
        query.setParameter(0, false);

        List<GDAOCity> list = query.list();
        return convertList(list);
    }

    /**
     * Cached like sGetCitiesWithRadios. The country id captured at build time is replaced by the
     * parameter on every call, so one cached query serves all countries.
     */
    public static Query<GDAOCity> sGetCitiesWithRadiosForCountryQuery = null;
    public static CountQuery<GDAORadioCity> sCountCitiesWithRadiosForCountryQuery = null;

    public static List<City> getAllWithRadiosForCountry(DaoSession daoSession, long countryId) {
        if (sGetCitiesWithRadiosForCountryQuery == null) {
            QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();
            queryBuilder.where(GDAOCityDao.Properties.Country.eq(countryId));
            queryBuilder.orderAsc(GDAOCityDao.Properties.Name);
            queryBuilder.distinct();
            queryBuilder.join((de.greenrobot.dao.query.Join) queryBuilder.join(GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                    GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Hidden.eq(false));
            sGetCitiesWithRadiosForCountryQuery = queryBuilder.build();
        }

        Query<GDAOCity> query = sGetCitiesWithRadiosForCountryQuery.forCurrentThread();
        // Index 0 carries the country from the main where clause and index 1 the hidden flag from
        // the join, matching the order in which the conditions were added.
        query.setParameter(0, countryId);
        query.setParameter(1, false);

        List<GDAOCity> list = query.list();
        return convertList(list);
    }

    /**
     * Counts radio-city link rows whose radio belongs to the country and is not hidden. The
     * country test is applied to the radio, not to the city.
     */
    public static long countAllWithRadiosForCountry(DaoSession daoSession, long countryId) {
        if (sCountCitiesWithRadiosForCountryQuery == null) {
            QueryBuilder<GDAORadioCity> queryBuilder = daoSession.getGDAORadioCityDao().queryBuilder();
            queryBuilder.distinct();
            queryBuilder.join(GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.eq(countryId), GDAORadioDao.Properties.Hidden.eq(false));
            sCountCitiesWithRadiosForCountryQuery = queryBuilder.buildCount();
        }

        // Each forCurrentThread call on one thread returns that thread's instance, so the two
        // parameters set here are the ones count uses: index 0 is the country and index 1 the
        // hidden flag.
        sCountCitiesWithRadiosForCountryQuery.forCurrentThread().setParameter(0, countryId);
        sCountCitiesWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);

        return sCountCitiesWithRadiosForCountryQuery.forCurrentThread().count();

    }

    public static List<City> convertList(List<GDAOCity> dbObjectList) {
        if (dbObjectList == null) {
            return null;
        }

        List<City> list = new ArrayList<>();

        for (GDAOCity dbObject : dbObjectList) {
            if (dbObject != null) {
                list.add(new City(dbObject));
            }
        }

        return list;
    }

    @Override
    public long getRank() {
        return 0;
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
    public String getImageURL(boolean forceHiRes) {
        return null;
    }

    @Override
    public String getImageURL(boolean forceHiRes, int remainingRequests) {
        return null;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // When the country uses states and a state row exists, a city named Springfield in Ohio
        // gives "Springfield, Ohio". Otherwise, including when the country is missing, only the
        // name is shown.
        GDAOCountry countryObject = (mDbCity != null) ? mDbCity.getCountryObject() : null;
        if (countryObject != null && countryObject.getUse_states()) {

            GDAOState stateObject = mDbCity.getStateObject();
            return getName() + ((stateObject != null) ? ", " + stateObject.getName() : "");
        }

        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // Always false, and setEnabled below ignores its input, so cities cannot be toggled.
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enable) {
    }
}
