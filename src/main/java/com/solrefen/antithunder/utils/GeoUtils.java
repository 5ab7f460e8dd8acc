/*
 * Decides whether a map point lies inside a polygon by ray casting, with longitude as x and
 * latitude as y. It counts how many polygon edges a ray from the point toward higher latitude
 * crosses; an odd count means inside. A point on a vertex or on an edge counts as inside.
 */
package com.solrefen.antithunder.utils;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class GeoUtils {
    /**
     * The list must be non-empty, since get(0) is read at once; the polygon is closed
     * automatically and vertices can come in either order.
     */
    public static boolean IsPtInPoly(LatLng ptLng, List<LatLng> pointLngs) {

        int pntCount = pointLngs.size();
        int nCross = 0;
        // Tolerance for treating the point as lying on a sloped edge.
        double epsilon = 0.0000000002;
        LatLng ptLngBegin = pointLngs.get(0);
        // Visits each edge once, including the closing one: with 4 points, ii = 4 wraps to index
        // 0.
        for (int ii = 1; ii <= pntCount; ii++) {
            // Only the start vertex is compared, but every vertex becomes the start of one edge,
            // so all vertices are checked.
            if (ptLng.equals(ptLngBegin)) {
                return true;
            }
            LatLng ptLngEnd = pointLngs.get(ii % pntCount);
            if (ptLng.longitude < Math.min(ptLngBegin.longitude, ptLngEnd.longitude)
                    || ptLng.longitude > Math.max(ptLngBegin.longitude, ptLngEnd.longitude)) {
                // 如果射线不穿过线段返回循环
                ptLngBegin = ptLngEnd;
                continue;
            }
            // Strictly between the edge's longitudes is an ordinary crossing; the else branch
            // handles the point's longitude equalling an edge endpoint's.
            if (ptLng.longitude > Math.min(ptLngBegin.longitude, ptLngEnd.longitude)
                    && ptLng.longitude < Math.max(ptLngBegin.longitude, ptLngEnd.longitude)) {
                if (ptLng.latitude <= Math.max(ptLngBegin.latitude, ptLngEnd.latitude)) {
                    // 如果点在线段下面
                    if (ptLngBegin.longitude == ptLngEnd.longitude
                            && ptLng.latitude >= Math.min(ptLngBegin.latitude, ptLngEnd.latitude)) {
                        return true;
                    }
                    // 如果线段是水平线，点在线段下面但是不在线段上面
                    if (ptLngBegin.latitude == ptLngEnd.latitude) {
                        // 点在线上
                        if (ptLngBegin.latitude == ptLng.latitude) {
                            return true;
                        }
                        nCross++;
                    } else {
                        // 计算线段和射线的交点
                        double wyNCross =
                                (ptLng.longitude - ptLngBegin.longitude)
                                        * (ptLngEnd.latitude - ptLngBegin.latitude)
                                        / (ptLngEnd.longitude - ptLngBegin.longitude)
                                        + ptLngBegin.latitude;
                        // Latitude of the edge at the point's longitude. For the edge from (lat 0,
                        // lon 0) to (lat 2, lon 2) and a point at lon 1, this gives 1*2/2+0 = 1.
                        if (Math.abs(ptLng.latitude - wyNCross) < epsilon) {
                            return true;
                        }
                        // 计算交点在点的上侧或者是线上
                        if (ptLng.latitude < wyNCross) {
                            // Counted only when the edge lies above the point, which is where the
                            // ray goes.
                            nCross++;
                        }
                    }
                }

            } else {
                // 射线经过拐点
                if (ptLng.longitude == ptLngEnd.longitude && ptLng.latitude <= ptLngEnd.latitude) {
                    // 若判断点的经度和当前点的经度相等 且纬度小于当前点的纬度
                    // 取出下一个点
                    LatLng ptLngLast = pointLngs.get((ii + 1) % pntCount);
                    // The ray passes through the end vertex. If the point's longitude lies between
                    // the previous and next vertices, the boundary crosses the ray once; if not,
                    // it only touches and turns back, and adding 2 leaves the parity as it was.
                    if (ptLng.longitude >= Math.min(ptLngBegin.longitude, ptLngLast.longitude)
                            && ptLng.longitude <= Math.max(ptLngBegin.longitude, ptLngLast.longitude)) {
                        // 若判断点在前一个点和下一个点的经度之间
                        nCross++;
                    } else {
                        nCross += 2;
                    }
                }
            }
            // The end of this edge becomes the start of the next.
            ptLngBegin = ptLngEnd;
        }

        // 交点个数为偶数，说明点在图形外侧
        return nCross % 2 != 0;
    }
}
