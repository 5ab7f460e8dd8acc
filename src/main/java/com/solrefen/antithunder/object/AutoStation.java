/*
 * Bare public-field pair of a StationCode and StationName string.
 */
package com.solrefen.antithunder.object;

public class AutoStation {
    public String StationCode;
    public String StationName;
}
