/*
 * Holds process-wide static state shared by any code that imports this class; every field is
 * public and mutable.
 */
package com.solrefen.antithunder;

import com.solrefen.antithunder.object.PushObject;

import java.util.HashMap;

public class Common {
    /**
     * No map is created here, so this stays null until some caller assigns one.
     */
    public static HashMap<String, String> seektime;
    public static HashMap<String, String> seeklong;
    public static double forcastlat = 0;
    public static double forcastlon = 0;
    public static String remind = "当前无重要天气提醒。";
    public static HashMap<String, String> progresstime = new HashMap<>();
    public static PushObject commonpob = null;
}
