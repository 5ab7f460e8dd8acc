/*
 * Public-field record: a STATION string plus doubles RAIN_1H, RAIN_3H, RAIN_6H.
 */
package com.solrefen.antithunder.object;

public class AutoStationRain {
    public String STATION;
    public double RAIN_1H;
    public double RAIN_3H;
    public double RAIN_6H;

}
