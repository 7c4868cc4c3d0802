/*
 * Holds a location entry's name, id, date and value, all as strings, beside string names for its
 * columns. The column names include start and end times that have no matching fields here, and
 * every field is null until its setter runs.
 */
package com.melrotro.android.vibyte.model;

public class LocationRecord {
    public static String nameColumn = "table_location_name";
    
    public static String idColumn = "table_location_id";
    public static String dateColumn = "table_location_date";
    public static String startTimeColumn = "table_location_start_time";
    public static String endTimeColumn = "table_location_end_time";
    public static String valueColumn = "table_location_value";
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	private String id;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	private String date;
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	private String value;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
