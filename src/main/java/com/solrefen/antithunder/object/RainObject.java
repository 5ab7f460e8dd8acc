/*
 * Pairs a time string with a QPF value, with no conversion.
 */
package com.solrefen.antithunder.object;

public class RainObject {

	private String DateTime;
	private float QPF;

	public void setDateTime(String s) {
		DateTime = s;
	}

	public void setQPF(float f) {
		QPF = f;
	}

	public String getDateTime() {
		return DateTime;
	}

	public float getQPF() {
		return QPF;
	}

}
