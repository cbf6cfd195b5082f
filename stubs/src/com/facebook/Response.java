// Stands in for com.facebook.Response: the answer of a graph request, or its error.
package com.facebook;

import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookError error;

	Response(GraphObject graphObject, FacebookError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookError getError() {
		return error;
	}
}
