/*
 * Mutable record with six string fields and two int fields. Each is exposed only through a
 * matching getter and setter that store and return the value unchanged, with no validation and no
 * defaults beyond Java's null for strings and zero for ints.
 */
package com.solrefen.antithunder.object;

public class PingguObject {
    private String ForecastTime;
    private String ObjectName;
    private String Type;
    private String State;
    private String Details;
    private String Tag;
    /**
     * ID and Level are primitives, so a record whose setters were never called reads 0 for each
     * rather than null.
     */
    private int ID;
    private int Level;

    public void setForecastTime(String forecastTime) {
        this.ForecastTime = forecastTime;
    }

    public String getForecastTime() {
        return this.ForecastTime;
    }

    public void setObjectName(String objectName) {
        this.ObjectName = objectName;
    }

    public String getObjectName() {
        return this.ObjectName;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getType() {
        return this.Type;
    }

    public void setState(String state) {
        this.State = state;
    }

    public String getState() {
        return this.State;
    }

    public void setDetails(String details) {
        this.Details = details;
    }

    public String getDetails() {
        return this.Details;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    public String getTag() {
        return this.Tag;
    }

    /**
     * The parameter is named ids but fills the single ID field.
     */
    public void setID(int ids) {
        this.ID = ids;
    }

    public int getID() {
        return this.ID;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    public int getLevel() {
        return this.Level;
    }
}
