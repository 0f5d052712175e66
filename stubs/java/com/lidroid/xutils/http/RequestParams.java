// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body of a post.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Names and values in order; a value is a String or a File. */
	private final List<Object[]> params = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
	}

	public List<Object[]> getParams() {
		return params;
	}
}
