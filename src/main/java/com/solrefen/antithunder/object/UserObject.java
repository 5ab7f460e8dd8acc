/*
 * Holds a user's name, alias, tag and image, with the image both as a reference string and as
 * Base64 text. Setters and getters store and return values unchanged, with no checks.
 */
package com.solrefen.antithunder.object;

public class UserObject {

	private String userName;
	private String AliasName;
	private String Tag;
	private String Image;
	private String Img64;

	public void setUserName(String s) {
		userName = s;
	}

	public void setAliasName(String s) {
		AliasName = s;
	}

	public void setTag(String s) {
		Tag = s;
	}

	public void setImage(String s) {
		Image = s;
	}

	public void setImg64(String s) {
		Img64 = s;
	}

	public String getUserName() {
		return userName;
	}

	public String getAliasName() {
		return AliasName;
	}

	public String getTag() {
		return Tag;
	}

	public String getImage() {
		return Image;
	}

	public String getImg64() {
		return Img64;
	}

}
