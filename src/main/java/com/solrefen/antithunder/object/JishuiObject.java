/*
 * Mutable record of one station reading: a DATETIME string, LON and LAT doubles, a depth value,
 * and a station id and name. Each field is stored and returned unchanged through a getter and
 * setter pair, with no validation.
 */
package com.solrefen.antithunder.object;

public class JishuiObject {
    private String DATETIME;
    private double LON;
    private double LAT;
    private double WATERDEPTH;
    private String STATIONID;
    private String STATIONNAME;

    public void setDATETIME(String datetime) {
        this.DATETIME = datetime;
    }

    public void setLON(double lon) {
        this.LON = lon;
    }

    public void setLAT(double lat) {
        this.LAT = lat;
    }

    /**
     * The Value accessor pair is the only way to reach WATERDEPTH, since there is no getter or
     * setter under that name.
     */
    public void setValue(double value) {
        this.WATERDEPTH = value;
    }

    public void setSTATIONID(String id) {
        this.STATIONID = id;
    }

    public void setSTATIONNAME(String stationname) {
        this.STATIONNAME = stationname;
    }

    public String getDATETIME() {
        return this.DATETIME;
    }

    public double getLON() {
        return this.LON;
    }

    public double getLAT() {
        return this.LAT;
    }

    public double getValue() {
        return this.WATERDEPTH;
    }

    public String getSTATIONID() {
        return this.STATIONID;
    }

    public String getSTATIONNAME() {
        return this.STATIONNAME;
    }
}
