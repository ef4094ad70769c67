/*
 * Wraps a greenDAO row that links one radio to one radio list with a rank, and exposes those three
 * values as plain longs.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;

public class RadioListDetail {

    /**
     * Backing row; the getters unbox its values and the setters write straight to it, with the
     * radio_list column exposed as getRadioList.
     */
    public final GDAORadioListDetail mDbRadioListDetail;
    
    public RadioListDetail(GDAORadioListDetail gdaoRadioListDetail) {
        this.mDbRadioListDetail = gdaoRadioListDetail;
    }

    /*
     *  Setters & getters
    */

    public long      getRadio(){
        return this.mDbRadioListDetail.getRadio();
    }

    public long      getRadioList(){
        return this.mDbRadioListDetail.getRadio_list();
    }

    public long      getRank(){
        return this.mDbRadioListDetail.getRank();
    }

    public void setRadio(long radio) {
        this.mDbRadioListDetail.setRadio(radio);
    }

    public void setRadioList(long radio_list) {
        this.mDbRadioListDetail.setRadio_list(radio_list);
    }

    public void setRank(long rank) {
        this.mDbRadioListDetail.setRank(rank);
    }

}
