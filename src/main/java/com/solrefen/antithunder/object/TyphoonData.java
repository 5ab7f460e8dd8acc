/*
 * Mutable container for two sets of TyphoonPoint data. REAL holds a single point list, while
 * FORECAST holds ForacastTyphoonData entries, each pairing a Way string with its own list.
 */
package com.solrefen.antithunder.object;

import java.util.List;

public class TyphoonData {
    private List<ForacastTyphoonData> FORECAST;
    private List<TyphoonPoint> REAL;

    public TyphoonData() {

    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing TyphoonData and cannot
     * be created without one.
     */
    public class ForacastTyphoonData {
        private String Way;
        private List<TyphoonPoint> Info;

        public String getWay() {
            return Way;
        }

        public void setWay(String way) {
            this.Way = way;
        }

        public List<TyphoonPoint> getInfo() {
            return Info;
        }

        public void setInfo(List<TyphoonPoint> info) {
            this.Info = info;
        }

    }

    public List<TyphoonPoint> getREAL() {
        return REAL;
    }

    public void setREAL(List<TyphoonPoint> REAL) {
        this.REAL = REAL;
    }

    public List<ForacastTyphoonData> getFORECAST() {
        return FORECAST;
    }

    public void setFORECAST(List<ForacastTyphoonData> FORECAST) {
        this.FORECAST = FORECAST;
    }

}
