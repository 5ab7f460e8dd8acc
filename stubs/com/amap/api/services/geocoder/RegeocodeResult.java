// Stand-in for the AMap search SDK's reverse-geocoding result
// (com.amap.api.services.geocoder.RegeocodeResult).
package com.amap.api.services.geocoder;

/** The query and what was found; the address is null when nothing was found. */
public class RegeocodeResult {
	private RegeocodeQuery query;
	private RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
