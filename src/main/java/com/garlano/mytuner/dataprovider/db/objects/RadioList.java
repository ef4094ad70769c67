/*
 * Wraps a greenDAO radio list row so it can be shown as a navigation item. It also offers static
 * queries that load one list by id, all lists by rank, or only the lists that hold at least one
 * visible radio. The user's current list is not kept in the database: its id lives in a long
 * preference, written by setCurrent and read back by getCurrent, with -1 meaning none. Query
 * results pass through convertList, which drops null rows before wrapping the rest.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class RadioList implements NavigationEntityItem {

    /**
     * Backing row; every getter and setter below reads or writes this same object directly, so
     * changes land on the instance the caller passed in.
     */
    public final GDAORadioList mDbRadioList;

    public RadioList(GDAORadioList gdaoRadioList) {
        this.mDbRadioList = gdaoRadioList;
    }

    /*
     *  Setters & getters
    */

    public long      getId(){
        return this.mDbRadioList.getId();
    }

    public String    getName(){
        return this.mDbRadioList.getName();
    }

    @Override
    public long      getRank(){
        return this.mDbRadioList.getRank().intValue();
    }

    public void setId(long id) {
        this.mDbRadioList.setId(id);
    }

    public void setName(String name) {
        this.mDbRadioList.setName(name);
    }

    public void setRank(int rank) {
        this.mDbRadioList.setRank(rank);
    }

    /*
     *  Implement NavigationEntityItem
     */

    @Override
    public long getObjectId() {
        return this.getId();
    }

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

    @Override
    public String getImageURL(boolean medium) {
        return null;
    }

    /**
     * The size limit is ignored; the result is whatever the one-argument form gives, which here is
     * always null.
     */
    @Override
    public String getImageURL(boolean medium, int maximumDimensionLimit) {
        return this.getImageURL(medium);
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // Radio lists always report themselves as not enabled, and setEnabled below does nothing,
        // so toggling has no effect on them.
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {}

    /*
     *  Static methods
    */

    public static List<RadioList> convertList(List<GDAORadioList> gdaoRadioLists) {
        // A null input yields null rather than an empty list; null entries inside are skipped, so
        // the output can be shorter than the input.
        if (gdaoRadioLists == null) {
            return null;
        } else {
            ArrayList<RadioList> l = new ArrayList<>();
            for (GDAORadioList g : gdaoRadioLists) {
                if (g != null) {
                    l.add(new RadioList(g));
                }
            }
            return l;
        }
    }

    public static RadioList get(DaoSession daoSession, long id) {
        // loadByRowId gives null for an unknown id, and that is passed on as a null RadioList.
        GDAORadioList gdaoRadioList = daoSession.getGDAORadioListDao().loadByRowId(id);
        return gdaoRadioList != null ? new RadioList(gdaoRadioList) : null;
    }

    public static List<RadioList> getAll(DaoSession daoSession){
        QueryBuilder<GDAORadioList> rqb = daoSession.getGDAORadioListDao().queryBuilder();
        rqb.orderAsc(GDAORadioListDao.Properties.Rank);
        List<GDAORadioList> gdaoRadioLists = rqb.list();
        return RadioList.convertList(gdaoRadioLists);
    }

    public static List<RadioList> getAllWithRadios(DaoSession daoSession){
        QueryBuilder<GDAORadioList> qb = daoSession.getGDAORadioListDao().queryBuilder();
        qb.orderAsc(GDAORadioListDao.Properties.Rank);
        // distinct keeps one row per list even when the joins below match several visible radios
        // in it.
        qb.distinct();

        // The first join pairs each list with its detail rows through the detail's radio_list
        // column; the second follows each detail's radio column to the radio row.
        Join j1 = qb.join(GDAORadioListDao.Properties.Id,
                GDAORadioListDetail.class,
                GDAORadioListDetailDao.Properties.Radio_list);

        Join j2 = qb.join(j1, GDAORadioListDetailDao.Properties.Radio,
                GDAORadio.class,
                GDAORadioDao.Properties.Id);

        // Only radios whose Hidden flag is false count, so a list that has no details, or whose
        // radios are all hidden, is left out.
        j2.where(GDAORadioDao.Properties.Hidden.eq(false));

        List<GDAORadioList> lis = qb.list();
        return RadioList.convertList(lis);
    }

    public static RadioList getCurrent(Context context, DaoSession daoSession) {
        // -1 is both the default when no preference exists and the value setCurrent stores for
        // null, so in either case no lookup is made.
        long id = PreferencesHelpers.getLongSetting(context, R.string.pref_key_cr_current_radio_list, -1);
        RadioList radioList = null;
        if (id != -1){
            // If the saved id no longer matches a row, get returns null, and so does this method.
            radioList = RadioList.get(daoSession, id);
        }
        return radioList;
    }

    public static boolean hasStates(DaoSession daoSession){
        boolean ret = false;
        long rlCount = daoSession.getGDAORadioListDao().count();
        // True only when more than one radio list exists; a count of zero or one gives false.
        if (rlCount > 1){
            ret = true;
        }
        return ret;
    }

    public static void setCurrent(Context context, RadioList radioList) {
        // A null list is saved as -1, which getCurrent reads back as no current list.
        long id = radioList != null ? radioList.getId() : -1;
        PreferencesHelpers.setLongSetting(context, R.string.pref_key_cr_current_radio_list, id);
    }
}
