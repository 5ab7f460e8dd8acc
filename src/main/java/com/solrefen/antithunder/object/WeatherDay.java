/*
 * Holds one day of a text weather forecast, with separate day and night descriptions, low and high
 * temperatures and wind, all kept as strings and passed through setters and getters unchanged.
 */
package com.solrefen.antithunder.object;

public class WeatherDay {

    String Time;
    String Day;
    String Night;
    /**
     * Temperatures stay as text, so nothing is parsed here and any units or symbols in the source
     * value are kept as given.
     */
    String LowTmp;
    String HighTmp;
    String Wind;
    String WindLev;

    public void setTime(String Time) {
        this.Time = Time;
    }

    public void setDay(String Day) {
        this.Day = Day;
    }

    public void setNight(String Night) {
        this.Night = Night;
    }

    public void setLowTmp(String LowTmp) {
        this.LowTmp = LowTmp;
    }

    public void setHighTmp(String HighTmp) {
        this.HighTmp = HighTmp;
    }

    public void setWind(String Wind) {
        this.Wind = Wind;
    }

    public void setWindLev(String WindLev) {
        this.WindLev = WindLev;
    }


    public String getTime() {
        return Time;
    }

    public String getDay() {
        return Day;
    }

    public String getNight() {
        return Night;
    }

    public String getLowTmp() {
        return LowTmp;
    }

    public String getHighTmp() {
        return HighTmp;
    }

    public String getWind() {
        return Wind;
    }

    public String getWindLev() {
        return WindLev;
    }
}
