/*
 * Wraps a greenDAO state row, which belongs to a country by id, as a navigation item, and provides
 * static queries over states. Every list query orders by name. The country variants filter on the
 * country column. The "with radios" variants walk from state to city to radio-city link to radio,
 * and keep only states reached by at least one radio whose Hidden flag is false. Results are
 * wrapped by convertList, which skips null rows and returns null for a null input.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class State implements NavigationEntityItem {

    public final GDAOState mDbState;

    public State(GDAOState gdaoState) {
        this.mDbState = gdaoState;
    }

    /*
     *  Setters & getters
     */

    public long   getId(){
        // The getters guard against a null wrapped row, falling back to 0 for ids and null for the
        // name, so a State built around null still answers reads.
        long ret = 0;
        GDAOState dbState = this.mDbState;
        if (dbState != null) {
            ret = dbState.getId().longValue();
        }
        return ret;
    }

    public long      getCountry(){
        long ret = 0;
        GDAOState dbState = this.mDbState;
        if (dbState != null) {
            ret = dbState.getCountry().longValue();
        }
        return ret;
    }

    public String   getName(){
        String ret = null;
        GDAOState dbState = this.mDbState;
        if (dbState != null) {
            ret = dbState.getName();
        }
        return ret;
    }

    public void setId(long id) {
        this.mDbState.setId(id);
    }

    public void setCountry(long country) {
        this.mDbState.setCountry(country);
    }

    public void setName(String name) {
        this.mDbState.setName(name);
    }

    @Override
    public long getObjectId() { return this.getId(); }

    @Override
    public String getSearchString() {
        return this.getName();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return this.getName();
    }
    
    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    /**
     * States carry no rank, so every state reports 0 and rank ordering cannot tell them apart.
     */
    @Override
    public long getRank() {
        return 0;
    }
    @Override
    public String getImageURL(boolean medium) {
        return null;
    }

    /**
     * Both image forms return null, so no state ever has an image to show.
     */
    @Override
    public String getImageURL(boolean medium, int maximumDimensionLimit) {
        return null;
    }

    /**
     * Never enabled; setEnabled below ignores all of its arguments.
     */
    @Override
    public boolean isEnabled(DaoSession daoSession) {
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {}

    /*
     *  Static methods
    */

    public static List<State> convertList(List<GDAOState> gdaoStates) {
        // A null input gives null rather than an empty list; null entries are dropped, so the
        // result may be shorter than the input.
        if (gdaoStates == null) {
            return null;
        } else {
            ArrayList<State> l = new ArrayList<>();
            for (GDAOState g : gdaoStates) {
                if (g != null) {
                    l.add(new State(g));
                }
            }
            return l;
        }
    }

    public static State get(DaoSession daoSession, long id){
        // An unknown id makes loadByRowId return null, which is passed on as a null State.
        GDAOState gdaoState = daoSession.getGDAOStateDao().loadByRowId(id);
        return gdaoState != null ? new State(gdaoState) : null;
    }

    public static List<State> getAll(DaoSession daoSession){
        QueryBuilder<GDAOState> qb = daoSession.getGDAOStateDao().queryBuilder();
        qb.orderAsc(GDAOStateDao.Properties.Name);
        List<GDAOState> gdaoStates = qb.list();
        return State.convertList(gdaoStates);
    }

    /**
     * Filters by exact country id; an id with no states gives an empty list.
     */
    public static List<State> getAllForCountry(DaoSession daoSession, long country_id){
        QueryBuilder<GDAOState> qb = daoSession.getGDAOStateDao().queryBuilder();
        qb.where(GDAOStateDao.Properties.Country.eq(country_id));
        qb.orderAsc(GDAOStateDao.Properties.Name);
        List<GDAOState> gdaoStates = qb.list();
        return State.convertList(gdaoStates);
    }

    public static List<State> getAllWithRadios(DaoSession daoSession){
        QueryBuilder<GDAOState> qb = daoSession.getGDAOStateDao().queryBuilder();
        // distinct is needed because the joins below yield one row per matching radio, so a state
        // with several visible radios would otherwise appear several times.
        qb.distinct();
        qb.orderAsc(GDAOStateDao.Properties.Name);

        // The chain joins state id to city.state, then city id to radio-city.city, then
        // radio-city.radio to radio id; each join builds on the one before.
        Join j1 = qb.join(GDAOStateDao.Properties.Id,
                GDAOCity.class,
                GDAOCityDao.Properties.State);
        Join j2 = qb.join(j1, GDAOCityDao.Properties.Id,
                GDAORadioCity.class,
                GDAORadioCityDao.Properties.City);
        Join j3 = qb.join(j2, GDAORadioCityDao.Properties.Radio,
                GDAORadio.class,
                GDAORadioDao.Properties.Id);
        // Only radios with Hidden equal to false satisfy the join, so a state whose cities have no
        // radios, or only hidden ones, is left out.
        j3.where(GDAORadioDao.Properties.Hidden.eq(false));
        List<GDAOState> gdaoStates = qb.list();
        return State.convertList(gdaoStates);
    }

    public static List<State> getAllWithRadiosForCountry(DaoSession daoSession, long country_id) {
        QueryBuilder<GDAOState> qb = daoSession.getGDAOStateDao().queryBuilder();
        qb.distinct();
        // This uses the same join chain as getAllWithRadios, narrowed by this country filter on
        // the state table.
        qb.where(GDAOStateDao.Properties.Country.eq(country_id));
        qb.orderAsc(GDAOStateDao.Properties.Name);

        Join j1 = qb.join(GDAOStateDao.Properties.Id,
                GDAOCity.class, GDAOCityDao.Properties.State);
        Join j2 = qb.join(j1, GDAOCityDao.Properties.Id,
                GDAORadioCity.class, GDAORadioCityDao.Properties.City);
        Join j3 = qb.join(j2, GDAORadioCityDao.Properties.Radio,
                GDAORadio.class, GDAORadioDao.Properties.Id);
        j3.where(GDAORadioDao.Properties.Hidden.eq(false));
        List<GDAOState> gdaoStates = qb.list();
        return State.convertList(gdaoStates);
    }
}
