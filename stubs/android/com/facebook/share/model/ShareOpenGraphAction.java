// Stand-in for Facebook's ShareOpenGraphAction: an action type and the objects it is done on.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

	private final String actionType;
	private final Map<String, ShareOpenGraphObject> objects;

	private ShareOpenGraphAction(Builder builder) {
		this.actionType = builder.actionType;
		this.objects = new HashMap<>(builder.objects);
	}

	public String getActionType() {
		return actionType;
	}

	public ShareOpenGraphObject getObject(String key) {
		return objects.get(key);
	}

	/**
	 * Takes only the action type and objects; Facebook's builder also takes strings, numbers and
	 * photos.
	 */
	public static final class Builder {
		private String actionType;
		private final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

		public Builder setActionType(String actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject value) {
			objects.put(key, value);
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction(this);
		}
	}
}
