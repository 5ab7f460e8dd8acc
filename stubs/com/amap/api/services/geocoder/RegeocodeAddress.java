// Stand-in for the AMap search SDK's reverse-geocoded address
// (com.amap.api.services.geocoder.RegeocodeAddress).
package com.amap.api.services.geocoder;

/** The address found for a point; the stand-in only has the one formatted line. */
public class RegeocodeAddress {
	private String formatAddress;

	public RegeocodeAddress() {
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}
}
