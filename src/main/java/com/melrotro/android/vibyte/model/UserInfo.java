/*
 * Holds a user's id, head, nick, sex, birth, height, weight, BMI and status, with string names for
 * a user table, its columns and a current-user key. Getters return fields as stored, except head
 * and nick, which turn null into "". getUserId and getAccount both return id, and getUserLevel
 * returns status. getAge treats birth as a year and subtracts it from TimeUtils.getCurrentYear.
 */
package com.melrotro.android.vibyte.model;

import com.melrotro.android.vibyte.util.TimeUtils;

public class UserInfo {
	public static String tableName = "user_table";
	public static String currentUserKey = "curr_user";
	
	public static String idColumn = "user_id";
	public static String headColumn = "user_head";
	public static String nickColumn = "user_nick";
	public static String authorityColumn = "user_authority";
	public static String sexColumn = "user_sex";
	public static String birthColumn = "user_birth";
	public static String heightColumn = "user_high";
	public static String weightColumn = "user_weight";
	
	private String id;
	private String head;
	private String nick;
	
	private int sex;
	private int birth;
	
	private int height;
	private int weight;
	
	/**
	 * Stored as given by setBmi; nothing in this class computes it from height and weight.
	 */
	private float bmi;

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getHead() {
		// Null becomes "", so callers can use the result without a null check, while toString
		// still prints the raw field as "null".
		return head == null ? "" : head;
	}
	
	public void setHead(String head) {
		this.head = head;
	}
	
	public String getNick() {
		return nick == null ? "" : nick;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getSex() {
		return sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public int getBirth() {
		return birth;
	}
	
	public void setBirth(int birth) {
		this.birth = birth;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	/**
	 * Emits one "key=value" line per field, with height under the label high; bmi and status are
	 * left out.
	 */
	@Override
	public String toString() {
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("id=" + id);
			buffer.append("\n");
			buffer.append("head=" + head);
			buffer.append("\n");
			buffer.append("nick=" + nick);
			buffer.append("\n");
			buffer.append("sex=" + sex);
			buffer.append("\n");
			buffer.append("birth=" + birth);
			buffer.append("\n");
			buffer.append("high=" + height);
			buffer.append("\n");
			buffer.append("weight=" + weight);
			buffer.append("\n");
			
			return buffer.toString();
		} 
		catch (Exception e)
		{
			// This branch leaves out the id line.
			StringBuffer buffer = new StringBuffer();
			buffer.append("head=" + head);
			buffer.append("\n");
			buffer.append("nick=" + nick);
			buffer.append("\n");
			buffer.append("sex=" + sex);
			buffer.append("\n");
			buffer.append("birth=" + birth);
			buffer.append("\n");
			buffer.append("high=" + height);
			buffer.append("\n");
			buffer.append("weight=" + weight);
			buffer.append("\n");
			
			return buffer.toString();
		}
	}
	
	/**
	 * Uses whole years with no month or day, so a birth one below the current year gives 1
	 * whatever the birthday, and a birth of 0 returns the current year itself.
	 */
	public int getAge() {
		int currYear = TimeUtils.getCurrentYear();
		int age = currYear - birth;
		
		return age;
	}
		
	/**
	 * Defaults to 0; getUserLevel returns this same value.
	 */
	private int status = 0;
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}

	public String getUserId() {
		return id;
	}

	public String getAccount() {
		return id;
	}

	/** 权限等级（服务器的tester值），即status */
	public int getUserLevel() {
		return status;
	}
}
