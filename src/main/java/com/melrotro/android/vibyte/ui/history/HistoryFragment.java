/*
 * Shows the history tab, whose outdoor entry opens HuwaiActivity, and registers itself with
 * MenuActivity each time it starts. The content view is inflated once and kept in a field. Later
 * onCreateView calls reuse that view after detaching it from its old parent. onKeyBack asks
 * whether to exit and, on confirmation, finishes the activity and kills the process.
 */
package com.melrotro.android.vibyte.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.ui.BaseFragment;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.MenuActivity;

public class HistoryFragment extends BaseFragment {
	private  final  String TAG = "HistoryFragment";

	LinearLayout huwaiLayout;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不调用父类，不保存状态
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// getActivity() is cast to MenuActivity; under any other host the cast throws and is only
		// reported.
		try{
			super.onStart();
			((MenuActivity)getActivity()).setCurrFragment(this);
			Log.e("UserFragment", "onStart()");
		}catch (Exception e){
			ErrorReporter.report(getActivity(),TAG,"onStart()",e.toString());
		}
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try{
			 if (contentView == null) {
            	contentView = inflater.inflate(R.layout.fragment_history,null);
            }
            // The cached view may still be attached to the container of an earlier creation. It is
            // removed there first, because a view that already has a parent cannot be added again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
            	parent.removeView(contentView);
            }

			huwaiLayout = (LinearLayout)contentView.findViewById(R.id.history_layout_huwai);
			huwaiLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),HuwaiActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}catch (Exception e){
			ErrorReporter.report(getActivity(),TAG,"onCreateView()",e.toString());
		}
        return contentView;
	}
	View contentView;

	@Override
	public void onKeyBack() {
		//  是否退出程序
		ExitHelp.showConfirmDialog(getActivity(), "提示", "退出程序?", "确定", "取消", new ExitHelp.OnExitEvent() {
			@Override
			public void onExitOk() {
				// killProcess ends the whole app process right after finish, not just this screen.
				getActivity().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} @Override
			public void onExitCancel() {
			}
		});
	}
}
