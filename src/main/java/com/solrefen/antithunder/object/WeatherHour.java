/*
 * Holds one hourly forecast entry whose time field is an hour range; the two time getters reduce
 * that range to its starting hour, while the other fields are plain strings.
 */
package com.solrefen.antithunder.object;

public class WeatherHour {


    String Time;
    String Weather;
    String LowTmp;
    String HighTmp;
    String Wind;
    String WindLev;

    public void setTime(String Time) {
        this.Time = Time;
    }

    public void setWeather(String Weather) {
        this.Weather = Weather;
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


    // Time holds an hour range separated by "-"; the first hour is used
    public String getTime() {
        String[] t = Time.split("-");
        // For a Time of "08-11" the split gives "08" and this returns "08:00"; a value without "-"
        // is returned whole with ":00" appended.
        return t[0] + ":00";
    }

    public int getTimeHour() {
        // Same first part parsed as an int, so "08-11" gives 8; a non-numeric start throws
        // NumberFormatException.
        return Integer.parseInt(Time.split("-")[0]);
    }

    public String getWeather() {
        return Weather;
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
