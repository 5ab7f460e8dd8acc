/*
 * Unwraps server JSON replies that carry a boolean "Result" with a "Data" or "Message" field, and
 * reads "msg_content" out of a push payload.
 */
package com.solrefen.antithunder.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPare {

	public static String pareJson(String json) {
		try {
			JSONObject job = new JSONObject(json);
			// Result true returns the Data text and false returns null; if parsing fails, the
			// input comes back unchanged.
			if (job.getBoolean("Result")) {
				json = job.getString("Data");
			} else {
				json = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	 public static String[] pareResultAndMessage(String json){
	
	 // A non-null result[0] means success; after a parse error both slots stay null, which reads
	 // as failure.
	 String[] result = new String[2];
	 try {
	 JSONObject job = new JSONObject(json);
	 if (job.getBoolean("Result")) {
	 result[0] = "";
	 } else {
	 result[0] = null;
	 }
	 result[1] = job.getString("Message");
	
	 } catch (JSONException e) {
	 e.printStackTrace();
	 }
	 return result;
	
	 }

	public static String pareJson(byte[] json) {
		// new String(byte[]) decodes with the platform default charset.
		return pareJson(new String(json));
	}

	public static String pareReceiver(String json) {
		try {
			JSONObject jso = new JSONObject(json);
			return jso.getString("msg_content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the input itself when it is not JSON or has no msg_content.
		return json;
	}

}
