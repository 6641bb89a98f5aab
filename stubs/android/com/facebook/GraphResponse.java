// Stand-in for Facebook's GraphResponse: what a GraphRequest got back (LoginFragmentActivity only logs it).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject object;

	public GraphResponse(JSONObject object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + object + "}";
	}
}
