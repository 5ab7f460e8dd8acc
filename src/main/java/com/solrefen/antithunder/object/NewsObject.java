/*
 * A news item with a title, summary, image, link, time text and a used flag. All three time
 * getters parse StrTime as "yyyy/MM/dd HH:mm:ss" and differ only in what they output and how they
 * fall back.
 */
package com.solrefen.antithunder.object;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsObject {

	String Title;
	String SimpleDescription;
	String ImageUrl;

	String Uri;
	String Base64Str;
	String StrTime;
	/**
	 * Only stored and returned here.
	 */
	boolean used;

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isUsed() {
		return used;
	}

	public void setStrTime(String s) {
		StrTime = s;
	}

	/**
	 * For example, "2016/07/01 08:30:00" gives "7月1日". A null StrTime or unparseable text is
	 * caught, and StrTime is returned unchanged.
	 */
	public String getStrTime() {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat format2 = new SimpleDateFormat("M月d日");
		try {
			Date date = format1.parse(StrTime);
			return format2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return StrTime;
	}

	/**
	 * 0 when the time is missing or can't be parsed.
	 */
	public long getTimeMillis() {
		// The result is epoch milliseconds, read in the device's default time zone.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			date = format1.parse(StrTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return date == null ? 0 : date.getTime();
	}

	/**
	 * With a pattern, it reformats the time. With null, it returns the epoch milliseconds as
	 * decimal text. An invalid pattern or a parse failure is caught, and the raw StrTime is
	 * returned.
	 */
	public String getFormatTime(String format) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date date = format1.parse(StrTime);
			if (format != null) {
				SimpleDateFormat format2 = new SimpleDateFormat(format);
				return format2.format(date);
			} else {
				return date.getTime() + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return StrTime;
	}

	public void setTitle(String s) {
		Title = s;
	}

	public void setSimpleDescription(String s) {
		SimpleDescription = s;
	}

	public void setImageUrl(String s) {
		ImageUrl = s;
	}

	public void setUri(String s) {
		Uri = s;
	}

	public void setBase64Str(String s) {
		Base64Str = s;
	}

	public String getTitle() {
		return Title;
	}

	public String getSimpleDescription() {
		return SimpleDescription;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getUri() {
		return Uri;
	}

	public String getBase64Str() {
		return Base64Str;
	}
}
