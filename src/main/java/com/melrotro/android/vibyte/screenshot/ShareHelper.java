package com.melrotro.android.vibyte.screenshot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a screenshot Uri (from ScreenshotManager or a map screenshot) to Android's share chooser.
 * The friend and friends-line entries of the share menu both open the same chooser, where the user
 * picks the app and the contact or timeline.
 */
public class ShareHelper {

	private Context context;

	private ShareHelper(Context context) {
		this.context = context;
	}

	/**
	 * A new helper per call, so no screen is kept after it is closed.
	 */
	public static ShareHelper getInstance(Context context) {
		return new ShareHelper(context);
	}

	public void shareToFriend(Uri uri) {
		shareImage(uri);
	}

	public void shareToFriendsLine(Uri uri) {
		shareImage(uri);
	}

	public void shareImage(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
