/*
 * Holds one alarm's id, hour, minute and on/off flag, alongside string names for an alarm table
 * and its columns, with a numbered set of type, hour, minute and open names for each of three
 * alarms. Separate static helpers pack eight single-bit values into one byte and turn a byte back
 * into bit strings. packBits calls toBitString to log each byte it builds. The instance fields and
 * the bit helpers share no state.
 */
package com.melrotro.android.vibyte.model;

import android.util.Log;

public class AlarmRecord {
	/**
	 * These names sit in public static fields that are not final, so any code that reaches the
	 * class can reassign them at run time.
	 */
	public static String tableName = "alarm_table";
	
	public static String idColumn = "alarm_id";
	public static String typeColumn = "alarm_type";
	public static String hourColumn = "alarm_hour";
	public static String minuteColumn = "alarm_minute";
	public static String isOpenColumn = "alarm_isopen";
	
	public static String alarm1Name = "alarm1";
	public static String alarm2Name = "alarm2";
	public static String alarm3Name = "alarm3";

	public static String type1Column = "alarm_type1";
	public static String hour1Column = "alarm_hour1";
	public static String minute1Column = "alarm_minute1";
	public static String isOpen1Column = "alarm_isopen1";

	public static String type2Column = "alarm_type2";
	public static String hour2Column = "alarm_hour2";
	public static String minute2Column = "alarm_minute2";
	public static String isOpen2Column = "alarm_isopen2";

	public static String type3Column = "alarm_type3";
	public static String hour3Column = "alarm_hour3";
	public static String minute3Column = "alarm_minute3";
	public static String isOpen3Column = "alarm_isopen3";
			
	private int id;
	private int hour;
	private int minute;
	/**
	 * Starts at 1, so a newly built record reads as open until setOpen is called.
	 */
	private int isOpen = 1;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getHour() {
		return hour;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getOpen() {
		return isOpen;
	}
	
	public void setOpen(int open) {
		// Any nonzero input is stored as 1 and zero stays 0, so 5 and -1 both give 1.
		isOpen = open != 0 ? 1 : open;
	}
	
	@Override
	public String toString() {
		// Builds one "key=value" line per field; the id appears under the label type.
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("type=" + id);
			buffer.append("\n");
			buffer.append("hour=" + hour);
			buffer.append("\n");
			buffer.append("minute=" + minute);
			buffer.append("\n");
			buffer.append("isopen=" + isOpen);
			buffer.append("\n");
			
			return buffer.toString();
		} 
		catch (Exception e)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("type=" + id);
			buffer.append("\n");
			buffer.append("hour=" + hour);
			buffer.append("\n");
			buffer.append("minute=" + minute);
			buffer.append("\n");
			buffer.append("isopen=" + isOpen);
			buffer.append("\n");
			
			return buffer.toString();
		}
	}
	
	/**
	 * Each argument is shifted to its bit position and ORed in, with b0 lowest and b7 highest. The
	 * compound |= narrows back to byte, so b7=1 with the rest 0 yields -128, logged as "-128" and
	 * "10000000". Arguments other than 0 or 1 reach higher bits: b0=3 sets bits 0 and 1.
	 */
	public static byte packBits(byte b7, byte b6,  
            byte b5, byte b4, byte b3, byte b2, byte b1, byte b0){  
        byte n = (byte)0;  
        n |= b0 << 0;  
        n |= b1 << 1;  
        n |= b2 << 2;  
        n |= b3 << 3;  
        n |= b4 << 4;  
        n |= b5 << 5;  
        n |= b6 << 6;  
        n |= b7 << 7;  
        Log.e("type", ""+n);
        Log.e("byteToBit(type)", toBitString(n));
        
        return n;  
    }  
   
    /**
     * Index 0 holds the least significant bit, and masking with 0x01 after the shift drops any
     * sign extension, so n=5 gives {"1","0","1","0","0","0","0","0"}.
     */
    public static String[] toBitStrings(byte n){  
       String[] bs =    new    String[]{	"" + (n >> 0 & 0x01),  
    		   "" + (n >> 1 & 0x01),  
    		   "" + (n >> 2 & 0x01),  
    		   "" + (n >> 3 & 0x01),  
    		   "" + (n >> 4 & 0x01),  
    		   "" + (n >> 5 & 0x01),  
    		   "" + (n >> 6 & 0x01),  
    		   "" + (n >> 7 & 0x01)};  
       return bs;  
    }  
   
    /**
     * Gives the same bits as toBitStrings but most significant first, so 5 gives "00000101" and
     * -128 gives "10000000".
     */
    public static String toBitString(byte n){  
       return "" + (n >> 7 & 0x01)	+ (n >> 6 & 0x01) +  
       (n >> 5 & 0x01)	+
       (n >> 4 & 0x01)	+
       (n >> 3 & 0x01)	+
       (n >> 2 & 0x01)	+
       (n >> 1 & 0x01)	+
       (n >> 0 & 0x01);
    }  
}
