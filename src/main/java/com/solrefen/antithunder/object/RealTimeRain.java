/*
 * Public-field aggregate of three description strings plus lists of AutoStationRain and
 * StationWaterLevel records.
 */
package com.solrefen.antithunder.object;

import java.util.List;

public class RealTimeRain {

    public String DisasterDescription;
    public String RainDescription;
    public String WaterLevelDescription;
    public List<AutoStationRain> AutoStationRain;
    public List<StationWaterLevel> StationWaterLevel;
}
