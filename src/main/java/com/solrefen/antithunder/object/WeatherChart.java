/*
 * Holds one station's weather reading for charting: station identity, position, temperature, rain,
 * wind and a QPF value, filled through setters or through setValue keyed by ChartType. Charts read
 * it back through the ChartBase methods, where getValue yields only the QPF for the Forecast type
 * and getDate turns the stored timestamp into an hour-and-minute label.
 */
package com.solrefen.antithunder.object;

import com.solrefen.antithunder.utils.AppUtil;

public class WeatherChart implements ChartBase {

    String StationID;
    String StationName;
    double Temperature;
    String Datetime;
    double RainHour;
    double RainTotal;
    double WindDirection;
    double WindSpeed;
    double Lat;
    double Lon;
    double QPF;

    /**
     * Only ChartType.Forecast maps to a field here; every other type, including those setValue
     * accepts, falls through to the -9999 marker.
     */
    public float getValue(ChartType type) {
        if (type == ChartType.Forecast)
            return (float) QPF;
        return -9999;
    }

    public String getDate() {
        return getDatetime();
    }

    /**
     * Routes a value to the field matching the chart type; RainHour has no branch, and a type with
     * no branch leaves every field unchanged.
     */
    public void setValue(double value, ChartType type) {
        if (type.equals(ChartType.RainTotal)) {
            RainTotal = value;
        } else if (type.equals(ChartType.Temperature)) {
            Temperature = value;
        } else if (type.equals(ChartType.WindDirection)) {
            WindDirection = value;
        } else if (type.equals(ChartType.WindSpeed)) {
            WindSpeed = value;
        } else if (type.equals(ChartType.Forecast)) {
            QPF = value;
        } else if (type.equals(ChartType.RainTotal)) {
            RainTotal = value;
        }
    }

    public void setQPF(double QPF) {
        this.QPF = QPF;
    }

    public double getQPF() {
        return QPF;
    }

    public void setDatetime(String Datetime) {
        this.Datetime = Datetime;
    }

    /**
     * Datetime must be set before this runs, since a null value fails at indexOf. A value with no
     * T goes with the slash pattern, while one shaped like yyyy-MM-ddTHH:mm:ss has its T swapped
     * for an underscore so it fits the dash pattern; either way "HH:mm" is passed as the second
     * pattern to AppUtil.timeFormat.
     */
    private String getDatetime() {
        if (Datetime.indexOf("T") == -1) {
            return AppUtil.timeFormat("yyyy/MM/dd HH:mm:ss", "HH:mm", Datetime);
        } else {
            return AppUtil.timeFormat("yyyy-MM-dd_HH:mm:ss", "HH:mm", Datetime.replace("T", "_"));
        }
    }


    public void setStationName(String StationName) {
        this.StationName = StationName;
    }

    public void setStationID(String StationID) {
        this.StationID = StationID;
    }


    public void setLon(double Lon) {
        this.Lon = Lon;
    }

    public void setLat(double Lat) {
        this.Lat = Lat;
    }

    public void setTemperature(double Temperature) {
        this.Temperature = Temperature;
    }

    public void setRainHour(double RainHour) {
        this.RainHour = RainHour;
    }


    public void setWindDirection(double WindDirection) {
        this.WindDirection = WindDirection;
    }

    public void setWindSpeed(double WindSpeed) {
        this.WindSpeed = WindSpeed;
    }

    public String getStationName() {
        return StationName;
    }


    public String getStationID() {
        return StationID;
    }

    public double getLon() {
        return Lon;
    }

    public double getLat() {
        return Lat;
    }

    public double getTemperature() {
        return Temperature;
    }


    public double getRainHour() {
        return RainHour;
    }

    public double getWindDirection() {
        return WindDirection;
    }

    public double getWindSpeed() {
        return WindSpeed;
    }

    public void setRainTotal(double RainTotal) {
        this.RainTotal = RainTotal;
    }

    @Override
    public String toString() {
        return "WeatherChart{" +
                "StationName='" + StationName + '\'' +
                ", Datetime='" + Datetime + '\'' +
                ", Temperature=" + Temperature +
                ", RainHour=" + RainHour +
                ", WindDirection=" + WindDirection +
                ", WindSpeed=" + WindSpeed +
                ", RainTotal=" + RainTotal +
                '}';
    }
}
