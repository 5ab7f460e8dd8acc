// Stand-in for the AMap search SDK's forward-geocoding result
// (com.amap.api.services.geocoder.GeocodeResult). The app only names it in a listener
// method it leaves empty, and the stand-in never produces one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
