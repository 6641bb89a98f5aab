// Stand-in for Facebook's ShareOpenGraphContent: an action plus the name of the property shown as preview.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

	private final String previewPropertyName;
	private final ShareOpenGraphAction action;

	private ShareOpenGraphContent(Builder builder) {
		this.previewPropertyName = builder.previewPropertyName;
		this.action = builder.action;
	}

	public String getPreviewPropertyName() {
		return previewPropertyName;
	}

	public ShareOpenGraphAction getAction() {
		return action;
	}

	public static final class Builder {
		private String previewPropertyName;
		private ShareOpenGraphAction action;

		public Builder setPreviewPropertyName(String previewPropertyName) {
			this.previewPropertyName = previewPropertyName;
			return this;
		}

		public Builder setAction(ShareOpenGraphAction action) {
			this.action = action;
			return this;
		}

		public ShareOpenGraphContent build() {
			return new ShareOpenGraphContent(this);
		}
	}
}
