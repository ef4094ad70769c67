/*
 * Wraps a greenDAO country row so it can be shown as a navigation item, and each getter and setter
 * forwards straight to that row. The static methods query through a DaoSession and wrap the rows
 * they return. The closest-country lookup and the checks for cities or genres with radios hand off
 * to City and Genre. Image URLs are built from the country code, not from the stored flag URL.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Country implements NavigationEntityItem {
    /**
     * Backing row, exposed through this public field; the setters change it in memory only, and
     * nothing in this class writes it back.
     */
    public final GDAOCountry mDbCountry;

    //region Public
    // ctor
    public Country(GDAOCountry country) {
        mDbCountry = country;
    }

    public long getId() {
        return mDbCountry.getId();
    }

    public String getName() { return mDbCountry.getName(); }

    public String getCode() { return mDbCountry.getCode(); }

    public String getFlagUrl() { return mDbCountry.getFlag_url(); }

    /**
     * Maps to the show_in_list column, which getAll filters on.
     */
    public boolean getEnabled() { return mDbCountry.getShow_in_list(); }

    public boolean getUseStates() { return mDbCountry.getUse_states(); }

    public void setId(long iId) {
        mDbCountry.setId(iId);
    }

    public void setName(String iName) { mDbCountry.setName(iName); }

    public void setCode(String iCode) { mDbCountry.setCode(iCode); }

    public void setFlagUrl(String iFlagUrl) { mDbCountry.setFlag_url(iFlagUrl); }

    public void setEnabled(boolean iEnabled) { mDbCountry.setShow_in_list(iEnabled); }

    public void setUseStates(boolean iUseStates) { mDbCountry.setUse_states(iUseStates); }

    // Stream Image
    @Override
    public String getImageURL(boolean carMode) {
        // Builds a drawable resource path from the code, so code "fr" gives "drawable/country_fr";
        // carMode makes no difference.
        return String.format("drawable/country_%s", getCode());
    }

    // NavigationEntityItem
    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public String getSearchString() {
        return getName();
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public CharSequence getTitle(Context iContext) {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context iContext) {
        return null;
    }

    @Override
    public String getImageURL(boolean carMode, int imageSize) {
        // The size is ignored, so every size gets the same drawable path.
        return getImageURL(carMode);
    }

    @Override
    public boolean isEnabled(DaoSession iDaoSession) {
        return false;
    }

    @Override
    public void setEnabled(Context iContext, DaoSession iDaoSession, boolean iEnable) {

    }
    //endregion

    //region Convert
    public static List<Country> convertList(List<GDAOCountry> dbCountries) {
        // A null input list yields null, not an empty list, so callers must check for it; null
        // rows inside the list are dropped.
        if(dbCountries == null) {
            return null;
        }

        List<Country> countries = new ArrayList<>();
        for(GDAOCountry dbCountry : dbCountries) {
            if(dbCountry != null) {
                countries.add(new Country(dbCountry));
            }
        }

        return countries;
    }
    //endregion

    //region Get
    public static List<Country> getAll(DaoSession daoSession) {
        GDAOCountryDao daoCountry = daoSession.getGDAOCountryDao();

        QueryBuilder<GDAOCountry> qb = daoCountry.queryBuilder();
        // Returns only the countries flagged to show in the list, sorted by name in ascending
        // order.
        qb.where(GDAOCountryDao.Properties.Show_in_list.eq(true));
        qb.orderAsc(GDAOCountryDao.Properties.Name);

        return Country.convertList(qb.list());
    }

    public static Country getByCountryCode(DaoSession daoSession, String countryCode) {
        GDAOCountryDao daoCountry = daoSession.getGDAOCountryDao();

        QueryBuilder<GDAOCountry> qb = daoCountry.queryBuilder();
        // LIKE is applied to the raw code, so SQLite matches ASCII letters case-insensitively and
        // treats any % or _ in the argument as a wildcard; unique() returns null when nothing
        // matches and throws when more than one row matches.
        qb.where(GDAOCountryDao.Properties.Code.like(countryCode));

        GDAOCountry dbCountry = qb.unique();

        return (dbCountry != null)? new Country(dbCountry) : null;
    }

    public static Country getById(DaoSession daoSession, long iCountryId) {
        // Looks the row up by SQLite rowid; a missing row gives null.
        GDAOCountry dbCountry = daoSession.getGDAOCountryDao().loadByRowId(iCountryId);

        return (dbCountry != null)? new Country(dbCountry) : null;
    }

    public static Country getClosestCountry(DaoSession iDaoSession, Double iLatitude, Double iLongitude) {
        Country country = null;
        // If either coordinate is missing or no city is found, the result is null; otherwise it is
        // the country of the nearest city.
        if(iLatitude != null && iLongitude != null) {
            City closestCity = City.getClosest(iDaoSession, iLatitude, iLongitude);
            if(closestCity != null) {
                country = closestCity.getCountryObject();
            }
        }
        return country;
    }

    public static boolean hasCitiesWithRadios(DaoSession iDaoSession, long iCountryId) {
        long nrCities = City.countAllWithRadiosForCountry(iDaoSession, iCountryId);
        return nrCities > 0;
    }

    public static boolean hasGenresWithRadios(DaoSession iDaoSession, long iCountryId) {
        long nrGenres = Genre.countAllWithRadiosForCountry(iDaoSession, iCountryId);
        return nrGenres > 0;
    }
    //endregion
}
