// Stands in for com.facebook.Request: the "me" graph request, answered with the stand-in account (see Facebook).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;
	private Bundle parameters;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	/**
	 * The session is ignored and nothing goes over the network, whereas the SDK sends this request
	 * to the Graph API with the session's token.
	 */
	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers each request with the asked fields of the account, on the main thread after the caller returns. */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			GraphUser user = null;
			FacebookError error = null;
			try {
				final JSONObject json = new JSONObject();
				Properties account = Facebook.account();
				String fields = request.parameters == null ? null : request.parameters.getString("fields");
				for (String name : account.stringPropertyNames())
					if (fields == null || Arrays.asList(fields.split(",")).contains(name))
						json.put(name, account.getProperty(name));
				user = new GraphUser() {
					public JSONObject getInnerJSONObject() {
						return json;
					}
				};
			} catch (Exception e) {
				error = new FacebookError(e.toString());
			}
			final GraphUser answer = user;
			final Response response = new Response(user, error);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					request.callback.onCompleted(answer, response);
				}
			});
		}
	}
}
