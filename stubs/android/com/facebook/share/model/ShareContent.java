// Stand-in for Facebook's ShareContent: what ShareDialog.show takes (sharing posts to Facebook, not reachable here).
package com.facebook.share.model;

public abstract class ShareContent {
}
