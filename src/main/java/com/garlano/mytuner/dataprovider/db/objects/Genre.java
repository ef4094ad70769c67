/*
 * Wraps greenDAO genre rows as navigation items and provides the genre queries. The lookups by
 * radio and by country join genre to the radio-genre link table and then to the radio table. These
 * joined queries are built once, kept in public static fields and reused on later calls, with
 * fresh parameters bound through forCurrentThread(). The count query counts link rows rather than
 * distinct genres, which is enough for Country.hasGenresWithRadios because it only tests for a
 * count above zero.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Genre implements NavigationEntityItem {
    public final GDAOGenre mDbGenre;

    //region Public
    // ctor
    public Genre(GDAOGenre genre) {
        mDbGenre = genre;
    }

    public long getId() {
        return mDbGenre.getId();
    }

    public String getName() { return mDbGenre.getName(); }

    public void setId(long id) { mDbGenre.setId(id); }

    public void setName(String name) { mDbGenre.setName(name); }

    // NavigationEntityItem
    @Override
    public long getObjectId() { return getId(); }

    @Override
    public String getImageURL(boolean isInCarMode) {
        // Genres have no image, so both image methods return null.
        return null;
    }

    @Override
    public String getImageURL(boolean isInCarMode, int imageSize) {
        return getImageURL(isInCarMode);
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
    public boolean isEnabled(DaoSession iDaoSession) {
        return false;
    }

    @Override
    public void setEnabled(Context iContext, DaoSession iDaoSession, boolean iEnable) {

    }
    //endregion

    //region Convert
    public static List<Genre> convertList(List<GDAOGenre> dbGenres) {
        // A null list gives null, and null rows are skipped.
        if(dbGenres == null) {
            return null;
        }

        List<Genre> genres = new ArrayList<>();
        for(GDAOGenre dbGenre : dbGenres) {
            if(dbGenre != null) {
                genres.add(new Genre(dbGenre));
            }
        }

        return genres;
    }
    //endregion

    //region Get
    public static Genre get(DaoSession daoSession, long id) {
        GDAOGenreDao daoGenres = daoSession.getGDAOGenreDao();

        QueryBuilder<GDAOGenre> qb = daoGenres.queryBuilder();
        // Filters on the primary key; unique() yields null when no row has this id.
        qb.where(GDAOGenreDao.Properties.Id.eq(id));

        GDAOGenre dbGenre = qb.unique();

        return (dbGenre != null)? new Genre(dbGenre) : null;
    }

    public static List<Genre> getAll(DaoSession daoSession) {
        GDAOGenreDao daoGenres = daoSession.getGDAOGenreDao();

        QueryBuilder<GDAOGenre> qb = daoGenres.queryBuilder();
        qb.orderAsc(GDAOGenreDao.Properties.Name);

        return Genre.convertList(qb.list());
    }

    /**
     * Built on the first call and shared by every later call, so only the first call's DaoSession
     * is used to create it.
     */
    public static Query<GDAOGenre> sGetAllForRadioQuery;
    public static List<Genre> getAllForRadio(DaoSession daoSession, long radioId) {
        if(sGetAllForRadioQuery == null) {
            GDAOGenreDao daoGenres = daoSession.getGDAOGenreDao();

            // distinct() keeps each genre once, even when several link rows tie it to the radio.
            QueryBuilder<GDAOGenre> qb = daoGenres.queryBuilder().distinct();
            qb.orderAsc(GDAOGenreDao.Properties.Name);
            // The inner join matches genre.id to radio-genre.genre; the returned Join is then
            // joined on radio-genre.radio to radio.id, and the where clause on that second join
            // filters by radio id.
            qb.join((de.greenrobot.dao.query.Join) qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Genre),
                    GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
               .where(GDAORadioDao.Properties.Id.eq(radioId));
            sGetAllForRadioQuery = qb.build();
        }

        // Parameter 0 is the radio id condition, the only bound value; forCurrentThread() returns
        // this thread's copy of the query, so the value set here is the one the list() call below
        // uses on the same thread.
        sGetAllForRadioQuery.forCurrentThread().setParameter(0, radioId);
        return Genre.convertList(sGetAllForRadioQuery.forCurrentThread().list());
    }

    public static Query<GDAOGenre> sGetAllWithRadiosForCountryQuery;
    public static List<Genre> getAllWithRadiosForCountry(DaoSession daoSession, long iCountryId) {
        if(sGetAllWithRadiosForCountryQuery == null) {
            GDAOGenreDao daoGenres = daoSession.getGDAOGenreDao();

            QueryBuilder<GDAOGenre> qb = daoGenres.queryBuilder().distinct();
            qb.orderAsc(GDAOGenreDao.Properties.Name);
            // Uses the same two-step join as getAllForRadio, but filters on the radio's country
            // and keeps only radios that are not hidden.
            qb.join((de.greenrobot.dao.query.Join) qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Genre),
                    GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.eq(iCountryId),
                            GDAORadioDao.Properties.Hidden.eq(false));
            sGetAllWithRadiosForCountryQuery = qb.build();
        }
        // Parameters are numbered in the order the conditions were given: 0 is the country id, and
        // 1 is the hidden flag, always bound to false.
        sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(0, iCountryId);
        sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);
        return Genre.convertList(sGetAllWithRadiosForCountryQuery.forCurrentThread().list());
    }

    /**
     * Counts radio-genre link rows, so one genre shared by three visible radios in the country
     * adds three to the result.
     */
    public static CountQuery<GDAORadioGenre> sCountGenresWithRadiosForCountryQuery;
    public static long countAllWithRadiosForCountry(DaoSession daoSession, long iCountryId) {
        if(sCountGenresWithRadiosForCountryQuery == null) {
            GDAORadioGenreDao daoRadiosGenres = daoSession.getGDAORadioGenreDao();
            QueryBuilder<GDAORadioGenre> qb = daoRadiosGenres.queryBuilder();
            // Joins each link to its radio and keeps the links whose radio is in the country and
            // not hidden; the genre table is not involved.
            qb.join(GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.eq(iCountryId),
                            GDAORadioDao.Properties.Hidden.eq(false));
            sCountGenresWithRadiosForCountryQuery = qb.buildCount();
        }

        // Same parameter order as the genre list query: country id first, then false for hidden.
        sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(0, iCountryId);
        sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);
        return sCountGenresWithRadiosForCountryQuery.forCurrentThread().count();
    }
    //endregion
}
