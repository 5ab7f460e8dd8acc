/*
 * Sends a logon request and records whether the server accepted it. connet builds a small JSON
 * object from the username and password, Base64-encodes it, wraps it in a Payload with "Account"
 * and "Logon", and posts it to the URL stored under main_http in myset.properties. The response
 * arrives asynchronously and sets isVerified from Data.success. isVerified therefore holds its old
 * value until that callback has run.
 */
package com.tordevo.client.protobuffer;

import android.content.Context;
import android.util.Base64;

import com.tordevo.client.Payload;
import com.tordevo.client.http.ContiNetLayer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Authentication {
	boolean isVerified = false;

	public Authentication(Context mContext) {
		context = mContext;
	}

	public void connet(String userName, String password) {
		ContiNetLayer mContiNetLayer = ContiNetLayer.getInstance();
		String mConnetUrl = new PropertiesUtil(context, "myset")
				.getPropertiesString("main_http");
		// JSONObject.quote adds the surrounding quotes and escapes characters, so user "bob" with
		// password "pw" gives {"username":"bob","password":"pw"}.
		String strJson = "{";
		strJson += "\"username\"" + ":" + JSONObject.quote(userName) + ",";
		strJson += "\"password\"" + ":" + JSONObject.quote(password);
		strJson += "}";
		// NO_WRAP keeps the Base64 text on one line with no line breaks.
		strJson = Base64.encodeToString(strJson.getBytes(), Base64.NO_WRAP);
		Payload m_payload = new Payload(context, "Account", "Logon", strJson);
		try {
			HttpEntity entity = new StringEntity(m_payload.getProtoJson(),
					"utf-8");

			mContiNetLayer.appPost(context, mConnetUrl, entity,
					"application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// Any parse failure or missing Data.success field sets the result to
							// false.
							try {
								JSONObject job = new JSONObject(content);
								isVerified = job.getJSONObject("Data")
										.getBoolean("success");
							} catch (Exception e) {
								isVerified = false;
								e.printStackTrace();
							}

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isVerified() {
		return isVerified;
	}

	Context context;
}
