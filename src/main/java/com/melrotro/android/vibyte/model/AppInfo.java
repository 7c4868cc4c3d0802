/*
 * Carries one app entry's label, package name, description, icon, order, id and open flag through
 * plain setters, with string names for an app table and its columns; id, order and description
 * have setters only.
 */
package com.melrotro.android.vibyte.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public static String tableName = "app_table";
	
	public static String idColumn = "app_id";
	public static String nameColumn = "app_name";
	public static String packageColumn = "app_packagename";
	public static String isOpenColumn = "app_isopen";
	
	/**
	 * Strings start as "" and the icon as null, so getLabel and getPackageName return "" until
	 * set, while getIcon may return null.
	 */
	private int id = 0;
	private int order = 0;
	private String label = "";
	private String packageName = "";
	private String description = "";
	private Drawable icon = null;
	
	/**
	 * Defaults to 0, and setOpen stores any value unchanged, unlike the 0/1 setter in AlarmRecord.
	 */
	private int isOpen = 0;
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public int getIsOpen() {
		return isOpen;
	}
	
	public void setOpen(int isOpen) {
		this.isOpen = isOpen;
	}
}
