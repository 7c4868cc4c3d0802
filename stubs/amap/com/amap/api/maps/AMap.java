// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose jars need native libraries. No tiles.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The map shown by a MapView: its lines and its camera (centre and zoom level). */
public class AMap {

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1: the map was fully drawn. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    final List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
    LatLng target;
    float zoom = 10;

    AMap(MapView view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        lines.add(options);
        Collections.sort(lines, new Comparator<PolylineOptions>() {
            @Override
            public int compare(PolylineOptions a, PolylineOptions b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        view.postInvalidate();
        return new Polyline();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.postInvalidate();
    }

    /** Draws the view into a bitmap on the main thread; the bitmap is null while the view has no size. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }
}
