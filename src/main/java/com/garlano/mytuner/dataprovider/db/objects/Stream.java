/*
 * Wraps a greenDAO stream row, exposing its url, quality, rank and the id of the radio it belongs
 * to, and can load one stream by row id. StreamWrapper uses get to find a stream's radio when it
 * records a playback event.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;

public class Stream {

    /* ======================================================
     * Inner fields
     * ====================================================== */

    public final GDAOStream mDbStream;

    /* ======================================================
     * Constructor
     * ====================================================== */

    public Stream(GDAOStream mDbStream) {
        // Backing row; the accessors below read and write it directly, with no null check of their
        // own.
        this.mDbStream = mDbStream;
    }

    /* ======================================================
     * Methods
     * ====================================================== */

     public String deObfuscate() {
        // Delegates to the row's method of the same name and returns its result unchanged.
        return this.mDbStream.deObfuscate();
    }

    /* ======================================================
     * Getters & setters
     * ====================================================== */

    public long getId() { return mDbStream.getId(); }

    public String getUrl() { return mDbStream.getUrl(); }

    public long getQuality() { return mDbStream.getQuality(); }

    public long getRadio() {
        return mDbStream.getRadio();
    }

    public long getRank() {
        return mDbStream.getRank();
    }

    public void setId(long id) {
        mDbStream.setId(id);
    }

    public void setUrl(String url) { mDbStream.setUrl(url); }

    public void setQuality(long quality) { mDbStream.setQuality(quality); }

    public void setRadio(long radio) {
        mDbStream.setRadio(radio);
    }

    public void setRank(long rank) {
        mDbStream.setRank(rank);
    }



    /* ======================================================
     * Static methods
     * ====================================================== */

    public static Stream get(DaoSession daoSession, long id) {
        // An unknown id makes loadByRowId return null, so this gives a null Stream, which
        // StreamWrapper checks before reading the radio id.
        GDAOStream gdaoStream = daoSession.getGDAOStreamDao().loadByRowId(id);
        return gdaoStream != null ? new Stream(gdaoStream) : null;
    }

}
