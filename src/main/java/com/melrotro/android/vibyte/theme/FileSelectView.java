/*
 * A ListView that browses folders starting at a fixed external-storage root and reports a picked
 * file through CallbackBundle. refresh() rebuilds the shared list from path and notifies the
 * adapter. onItemClick either moves path into a folder and refreshes again, or passes the file's
 * name and path to the callback. Each row is a map with img, name and path keys.
 */
package com.melrotro.android.vibyte.theme;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择列表：从外部存储根目录开始浏览文件夹，只列出后缀匹配的文件，点中文件时回调 CallbackBundle。
 * images 按 "/storage/emulated/0/"（根目录）、".."（上一级）、"."（文件夹）、文件后缀（如 "bin"）
 * 给出图标，找不到时用 "" 对应的图标。
 */
public class FileSelectView extends ListView implements AdapterView.OnItemClickListener {

	private static final String ROOT = "/storage/emulated/0/";
	private static final String PARENT = "..";
	private static final String FOLDER = ".";

	private CallbackBundle callback;
	private String[] suffixes;
	private Map<String, Integer> images;
	private String path = ROOT;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private FileAdapter adapter;

	/**
	 * @param dialogId 打开本列表的对话框编号，对话框由调用者自己关闭
	 * @param suffix   以 ";" 分隔的后缀，例如 ".bin;"
	 */
	public FileSelectView(Context context, int dialogId, CallbackBundle callback, String suffix, Map<String, Integer> images) {
		super(context);
		this.callback = callback;
		// Suffixes are lower-cased and split on ';', so ".bin;" gives only ".bin" because split
		// drops trailing empty strings; names are lower-cased before the check, making the match
		// case-insensitive.
		this.suffixes = suffix.toLowerCase().split(";");
		this.images = images;
		adapter = new FileAdapter(context, list);
		setAdapter(adapter);
		setOnItemClickListener(this);
		refresh();
	}

	private void refresh() {
		list.clear();
		File dir = new File(path);
		// The root and parent rows come first every time; at the root, the parent row points back
		// to the root, so browsing never climbs above it.
		list.add(item(ROOT, ROOT, ROOT));
		list.add(item(PARENT, dir.equals(new File(ROOT)) ? ROOT : dir.getParent(), PARENT));
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorting once, then adding folders in one pass and matching files in a second, puts
			// every folder before any file, each group in path order.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					list.add(item(file.getName(), file.getPath(), FOLDER));
				}
			}
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && matches(name.toLowerCase())) {
					// The icon key is the text after the last dot, lower-cased, so Band.BIN gives
					// "bin".
					list.add(item(name, file.getPath(), name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private boolean matches(String name) {
		for (String suffix : suffixes) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> item(String name, String path, String imageKey) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", images.containsKey(imageKey) ? images.get(imageKey) : images.get(""));
		map.put("name", name);
		map.put("path", path);
		return map;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = (String) list.get(position).get("name");
		String itemPath = (String) list.get(position).get("path");
		// The row's path decides the action: a folder becomes the new path and the list is rebuilt
		// in place, while anything else goes to the callback.
		if (new File(itemPath).isDirectory()) {
			path = itemPath;
			refresh();
		} else {
			callback.callback(name, itemPath);
		}
	}
}
