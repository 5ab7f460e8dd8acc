/*
 * Public-field record pairing a STATIONNAME string with a WATERDEPTH double.
 */
package com.solrefen.antithunder.object;

public class StationWaterLevel {

    public String STATIONNAME;
    public double WATERDEPTH;

}
