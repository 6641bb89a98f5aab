// Stand-in for Facebook's SharePhoto: a photo by URL, built as the sharing adapters build it.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {

	private final Uri imageUrl;
	private final boolean userGenerated;

	private SharePhoto(Builder builder) {
		this.imageUrl = builder.imageUrl;
		this.userGenerated = builder.userGenerated;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public static final class Builder {
		private Uri imageUrl;
		private boolean userGenerated;

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setUserGenerated(boolean userGenerated) {
			this.userGenerated = userGenerated;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
