/*
 * Public-field record of a PSQK string and two doubles, H1 and H2.
 */
package com.solrefen.antithunder.object;

public class ForecastRain {
    public String PSQK;
    public double H1;
    public double H2;
}
