// Stand-in for the Facebook SDK's GraphResponse: an answer (JSONArray or JSONObject) or an error.
package com.facebook;

public class GraphResponse {
	final Object result;
	private final FacebookRequestError error;

	GraphResponse(Object result, String errorMessage) {
		this.result = result;
		error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
	}

	public FacebookRequestError getError() {
		return error;
	}
}
