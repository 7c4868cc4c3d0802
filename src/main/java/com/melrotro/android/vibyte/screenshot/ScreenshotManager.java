/*
 * Draws the children of a ScrollView or ListView into one bitmap and saves it to the device image
 * store through MediaStore, returning the saved image's Uri or null. The shared instance keeps no
 * capture state, so the two methods can be called in any order.
 */
package com.melrotro.android.vibyte.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScreenshotManager {

	static ScreenshotManager instance;

	String tag = "ScreenshotManager";

	private ScreenshotManager() {

	}

	public static ScreenshotManager getInstance() {
		if (instance == null) {
			instance = new ScreenshotManager();
		}
		return instance;
	}

	/**
	 * The bitmap height is the sum of the child heights and the width is the view's own; for
	 * example, a 1080-pixel-wide view with children of 1200 and 800 pixels gives a 1080 by 2000
	 * RGB_565 bitmap, two bytes per pixel, about 4.3 MB.
	 */
	public Uri captureScrollView(Context context, ScrollView scrollView) {
		Log.e(tag, "滚动截图");
		int h = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			// Painting each child white gives the image an opaque background, and the change stays
			// on the views after the capture.
			scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// With no children or a total height of zero, createBitmap throws an
		// IllegalArgumentException instead of returning an empty image.
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
		// insertImage returns null when the image could not be saved, and that null is passed on
		// to the caller.
		return url == null ? null : Uri.parse(url);
	}

	public Uri captureListView(Context context, ListView listView) {
		Log.e(tag, "滚动截图");
		int h = 0;
		// A ListView's children are only its rows currently laid out on screen, so rows scrolled
		// out of view add nothing to the height or the image.
		for (int i = 0; i < listView.getChildCount(); i++) {
			h += listView.getChildAt(i).getHeight();
			listView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		Bitmap bitmap = Bitmap.createBitmap(listView.getWidth(), h, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		listView.draw(canvas);
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
		return url == null ? null : Uri.parse(url);
	}

}
