// Stand-in for Facebook's ShareOpenGraphContent: the action that is shared.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

	private final ShareOpenGraphAction action;

	private ShareOpenGraphContent(Builder builder) {
		this.action = builder.action;
	}

	public ShareOpenGraphAction getAction() {
		return action;
	}

	public static final class Builder {
		private ShareOpenGraphAction action;

		/** The preview is drawn by Facebook's share screen, which this stand-in doesn't have. */
		public Builder setPreviewPropertyName(String previewPropertyName) {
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
