/*
 * Shows the per-segment pace list from SportDetailActivity.distanceWithspeedList and can share it
 * as one long screenshot. onCreateView inflates its layout once and reuses it, attaches a
 * WithspeedAdapter only when the list has entries, and reports any exception through
 * ErrorReporter. shareToFriendsLine captures the whole listView with ScreenshotManager and passes
 * the image to ShareHelper.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.Measurement;
import com.melrotro.android.vibyte.screenshot.ScreenshotManager;
import com.melrotro.android.vibyte.screenshot.ShareHelper;

public class WithspeedFragment extends Fragment {
    public final static String TAG = "WithspeedFragment";
    View contentView;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a recreated view reuses the same layout; it
        // is inflated without a parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_withspeed, null);
        }
        try {
            listView = (ListView) contentView.findViewById(R.id.withspeed_listview);
            // With no data no adapter is set, and the list stays empty.
            if (SportDetailActivity.distanceWithspeedList != null && SportDetailActivity.distanceWithspeedList.size() > 0) {
                for (Measurement me : SportDetailActivity.distanceWithspeedList) {
                    Log.e(TAG, "每公里配速：" + (me.endIndex - me.startIndex));
                }
                listView.setAdapter(new WithspeedAdapter(getActivity()));
            } else {
                Log.e(TAG, "每公里配速：" + "没有数据");
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "onCreateView()", e.toString());
        }


        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public void shareToFriendsLine() {
        Log.e(TAG, "当前为滚动截图！");
        // Uses the listView found in onCreateView, so this must run after the view has been
        // created.
        ShareHelper.getInstance(getActivity()).shareImage(ScreenshotManager.getInstance().captureListView(getActivity(), listView));
    }
}
