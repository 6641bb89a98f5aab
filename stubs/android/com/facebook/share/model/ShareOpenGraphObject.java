// Stand-in for Facebook's ShareOpenGraphObject: the shared object's properties (og:title, og:description, og:image...).
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {

	private final Map<String, Object> properties;

	private ShareOpenGraphObject(Builder builder) {
		this.properties = new HashMap<>(builder.properties);
	}

	public String getString(String key) {
		Object value = properties.get(key);
		return value instanceof String ? (String) value : null;
	}

	public SharePhoto getPhoto(String key) {
		Object value = properties.get(key);
		return value instanceof SharePhoto ? (SharePhoto) value : null;
	}

	/**
	 * Takes only strings and photos; Facebook's builder also takes numbers, booleans, nested
	 * objects and arrays.
	 */
	public static final class Builder {
		private final Map<String, Object> properties = new HashMap<>();

		public Builder putString(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public Builder putPhoto(String key, SharePhoto value) {
			properties.put(key, value);
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject(this);
		}
	}
}
