// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose jars need native libraries. No tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws the map's lines in Web Mercator around the camera centre (256 px per world at zoom 0) on a
 * plain background.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is kept between instances, so there is no state to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** No map engine runs here, so there is nothing to resume, pause, save or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        LatLng centre = map.target;
        if (centre == null && !map.lines.isEmpty() && !map.lines.get(0).getPoints().isEmpty()) {
            centre = map.lines.get(0).getPoints().get(0);
        }
        if (centre == null) {
            return;
        }
        double scale = 256 * Math.pow(2, map.zoom);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : map.lines) {
            List<LatLng> points = line.getPoints();
            paint.setStrokeWidth(line.getWidth());
            for (int i = 0; i + 1 < points.size(); i++) {
                paint.setColor(line.getColor(i));
                canvas.drawLine((float) ((x(points.get(i)) - x(centre)) * scale + getWidth() / 2),
                        (float) ((y(points.get(i)) - y(centre)) * scale + getHeight() / 2),
                        (float) ((x(points.get(i + 1)) - x(centre)) * scale + getWidth() / 2),
                        (float) ((y(points.get(i + 1)) - y(centre)) * scale + getHeight() / 2), paint);
            }
        }
    }
}
