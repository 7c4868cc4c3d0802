/*
 * Shows one recorded workout route on an AMap map, with step, distance and calorie text taken from
 * the static fields of SportDetailActivity. onCreateView reads the date and start time from the
 * host intent, then drawLine looks up the stored location record for them, parses it into points
 * and adds one polyline. The MapView gets the fragment lifecycle calls forwarded to it. Both share
 * methods capture the map asynchronously, save the image to the media store and pass its Uri to
 * ShareHelper.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.screenshot.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    TextView stepTv;
    TextView distanceTv;
    TextView caloriasTv;
    TextView blankTv;

    MapView mapView;
    View contentView;
    AMap aMap;
    public static final String TAG = "MapFragment";
    int year;
    int month;
    int day;
    int timeStartHour;
    int timeStartMinute;
    int timeStartSecond;
    int timeEndHour;
    int timeEndMinute;
    int timeEndSecond;

    double tempLon = 0;
    double tempLat = 0;
    double tempSpeed = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The inflated view is kept in a field, so when the fragment view is recreated the
            // same view is returned and the intent extras are read only the first time; the texts
            // and drawLine below still run on every call.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.fragment_map, null);
                stepTv = (TextView) contentView.findViewById(R.id.fragment_map_step);
                distanceTv = (TextView) contentView.findViewById(R.id.fragment_map_distance);
                caloriasTv = (TextView) contentView.findViewById(R.id.fragment_map_calorias);
                blankTv = (TextView) contentView.findViewById(R.id.map_no_location_tv);
                mapView = (MapView) contentView.findViewById(R.id.map);
                // AMap's MapView needs onCreate with the saved state before getMap and before the
                // lifecycle calls forwarded below.
                mapView.onCreate(savedInstanceState);
                aMap = mapView.getMap();

                // Missing extras default to 1 for the date parts and 0 for the time parts.
                year = getActivity().getIntent().getIntExtra("datetime_year_value", 1);
                month = getActivity().getIntent().getIntExtra("datetime_month_value", 1);
                day = getActivity().getIntent().getIntExtra("datetime_day_value", 1);

                timeStartHour = getActivity().getIntent().getIntExtra("datetime_start_hour_value", 0);
                timeStartMinute = getActivity().getIntent().getIntExtra("datetime_start_minute_value", 0);
                timeStartSecond = getActivity().getIntent().getIntExtra("datetime_start_second_value", 0);

                timeEndHour = getActivity().getIntent().getIntExtra("datetime_end_hour_value", 0);
                timeEndMinute = getActivity().getIntent().getIntExtra("datetime_end_minute_value", 0);
                timeEndSecond = getActivity().getIntent().getIntExtra("datetime_end_second_value", 0);

            }
            stepTv.setText(SportDetailActivity.totalStep);
            distanceTv.setText(SportDetailActivity.distance);
            caloriasTv.setText(SportDetailActivity.calories);
            drawLine();
        } catch (Exception e) {
            // Any exception is reported instead of thrown, and contentView is still returned,
            // possibly null if the failure came before it was assigned.
            ErrorReporter.report(getActivity(), TAG, "onCreateView()", e.toString());
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView stays null if onCreateView failed before assigning it, so each forwarded
        // lifecycle call checks first.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 绘制线路
     */
    private void drawLine() {
        try {
            // Neither key is zero padded: month 3 and day 5 end the date key in "-3-5", and hour
            // 7, minute 5, second 0 give "7:5:0".
            String dateStr = year + "-" + month + "-" + day;
            String timeFrom = timeStartHour + ":" + timeStartMinute + ":" + timeStartSecond;
            LocationRecord record = LocationDbManager.getInstance(getActivity()).findLocation(dateStr, timeFrom);

            // A missing record, or a value with no "#", returns before blankTv is touched, so its
            // visibility stays as the layout sets it.
            if (record == null || record.getValue() == null || !record.getValue().contains("#")) {
                return;
            }
            Log.e(TAG, "获取位置信息(" + dateStr + " " + timeFrom + ") :" + record.getValue());

            List<Integer> colorList = new ArrayList<Integer>();
            //初始化polylineOptions
            PolylineOptions polylineOptions = new PolylineOptions();

            // The value holds "#"-separated entries of "lon,lat,speed"; for example "a,b,c#d,e,f"
            // gives two entries.
            String[] locationArray = record.getValue().split("#");
            for (int i = 0; i < locationArray.length; i++) {
                if (locationArray[i] == null || !locationArray[i].contains(",")) {
                    continue;
                }
                String temp[] = locationArray[i].split(",");
                // Entries without exactly three fields, or whose first two fields are shorter than
                // 18 characters, are skipped; a passing field that is not a number makes
                // parseDouble throw, which ends the loop in the catch below without adding any
                // polyline.
                if (temp == null || temp.length != 3 || temp[0].length() < 18 || temp[1].length() < 18) {
                    continue;
                }
                tempLon = Double.parseDouble(temp[0]);
                tempLat = Double.parseDouble(temp[1]);
                tempSpeed = Double.parseDouble(temp[2]);
                // LatLng takes latitude first, so the second field is passed before the first.
                polylineOptions.add(new LatLng(tempLat, tempLon));
                // One color is appended per added point, in the same order, so colorValues lines
                // up with the points for the gradient.
                colorList.add(colorList.size(), getColor(tempSpeed));
            }
            polylineOptions.width(12);
            polylineOptions.useGradient(true);
            polylineOptions.colorValues(colorList);
            polylineOptions.zIndex(10);
            //添加到地图
            aMap.addPolyline(polylineOptions);

            // The camera centers on the first parsed point and then zooms to level 17; with no
            // valid points the empty polyline is still added and the no-location text is shown.
            if (polylineOptions != null
                    && polylineOptions.getPoints().size() > 0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(polylineOptions.getPoints().get(0)));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                blankTv.setVisibility(View.GONE);
            } else {
                blankTv.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "drawLine()", e.toString());
        }
    }

    public void shareToFriend() {
        Log.e(TAG, "当前为普通截图！");
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                // The callback arrives later, when the fragment may be detached, so getActivity is
                // checked; insertImage returns null when the image could not be saved, and sharing
                // is then skipped.
                if (null != bitmap && getActivity() != null) {
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                    if (path == null) {
                        return;
                    }
                    Uri uri = Uri.parse(path);
                    ShareHelper.getInstance(getActivity()).shareToFriend(uri);
                }
            }
        });
    }

    /**
     * Same capture and save flow as shareToFriend, ending in ShareHelper.shareToFriendsLine
     * instead.
     */
    public void shareToFriendsLine() {
        Log.e(TAG, "当前为普通截图！");
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (null != bitmap && getActivity() != null) {
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                    if (path == null) {
                        return;
                    }
                    Uri uri = Uri.parse(path);
                    ShareHelper.getInstance(getActivity()).shareToFriendsLine(uri);
                }
            }
        });
    }

    /**
     * 根据速度获取对应颜色，目前统一为绿色
     */
    private int getColor(double speed) {
        // Returns green for every speed, so the gradient enabled in drawLine draws one solid
        // color.
        return Color.GREEN;
    }
}
