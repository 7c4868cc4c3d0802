/*
 * Holds the numeric event codes of the Bluetooth message protocol as int constants, plus one byte
 * constant, for classes to share by implementing or naming this interface. Codes come in groups: a
 * top-level event ID and the sub-codes that belong with it. The same small number therefore recurs
 * across groups, and a value has meaning only together with the ID it belongs to. There are no
 * methods, so no call order applies.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.base;

public interface BleMessageManagerBase {

	public static final int BLE_EVENT_BETTERY =0x00;
	public static final int BLE_EVENT_HR_INTERVAL =0x01;
	public static final int BLE_EVENT_HR_STATIC_TIME =0x02;
	public static final int BLE_EVENT_HR_ENABLE =0x03;

	public static final int BLE_EVENT_HR_STATIC_PARAM_ID =0x05;
	
	public static final int BLE_EVENT_EVENT_LOG_ID =0x01;

	public static final int BLE_EVENT_ERR_LOG_ID =0x02;
	/**
	 * Shares the value 2 with BLE_EVENT_ERR_LOG_ID just above, so one switch statement cannot use
	 * both names as case labels, because Java rejects duplicate case values.
	 */
	public static final int BLE_EVENT_RECOVERY =0x02;

	public static final int BLE_EVENT_ERR_QUENE_ID =0x03;
	public static final int BLE_EVENT_GOALS_ID =0x03;

	public static final int BLE_EVENT_SETTINGS_PARAM_ID =0x04;	
	/**
	 * Declared as a byte, so its value is -1. Comparing it with an int read in the range 0 to 255,
	 * such as 0xff, gives false unless the int is cast to byte or the constant is masked with
	 * 0xff.
	 */
	public static final byte BLE_EVENT_NO_ID =(byte)0xff;


	public static final int BLE_EVENT_STEP_LENGTH =0x05;
	public static final int BLE_EVENT_LCD_SW_ID =0x06;
	
	public static final int BLE_EVENT_REALTIME_ID =0x01;
	public static final int BLE_EVENT_CUR_DATA_ID =0x07;
	public static final int BLE_EVENT_CUR_DATA_HR =0x01;
	public static final int BLE_EVENT_CUR_DATA_ACTIVITY =0x02;
	public static final int BLE_EVENT_CUR_DATA_MOTION =0x03;

	
	public static final int BLE_EVENT_HISTORY_DATA_ID =0x08;
	
	public static final int BLE_EVENT_REAL_DATA_ID =0x06;
	public static final int BLE_EVENT_ACTIVITY_GPS_ID =0x84;
	/**
	 * The GPS sub-codes start at 0, while the other sub-code groups here start at 1.
	 */
	public static final int BLE_EVENT_ACTIVITY_GPS_START_ID =0x00;
	public static final int BLE_EVENT_ACTIVITY_GPS_ING_ID =0x01;
	public static final int BLE_EVENT_ACTIVITY_GPS_END_ID =0x02;
	
	public static final int BLE_EVENT_SYS_STATUS_ID =0x0D;
	public static final int BLE_EVENT_HIS_TEST_ID =0x0E;
	public static final int BLE_EVENT_BATCH_DATA_DOWN_ID =0x0F;	
	public static final int BLE_EVENT_BATCH_DATA_DOWN_START =0x01;	
	public static final int BLE_EVENT_BATCH_DATA_DOWN_DATA =0x02;	
	public static final int BLE_EVENT_BATCH_DATA_DOWN_VALIDAT =0x03;
	public static final int BLE_EVENT_BATCH_DATA_DOWN_END =0x04;	
	

	public static final int BLE_EVENT_MASTER_RESPONSE =0x80;
	public static final int BLE_EVENT_DEBUG_PRINTF_ID =0x81;
	
	/**
	 * These names are also declared in BatMessageManagerBase, where VALIDAT is 2 and END is 3
	 * rather than 3 and 4. A class implementing both interfaces must qualify these names, as a
	 * bare reference to a field inherited from two interfaces does not compile.
	 */
	public static final int BLE_EVENT_BATCH_DATA_UP_ID =0x82;
	public static final int BLE_EVENT_BATCH_DATA_UP_START =0x01;
	public static final int BLE_EVENT_BATCH_DATA_UP_DATA =0x02;
	public static final int BLE_EVENT_BATCH_DATA_UP_VALIDAT =0x03;
	public static final int BLE_EVENT_BATCH_DATA_UP_END =0x04;
	
	public static final int BLE_EVENT_PHONECALL_CTL_ID =0x83;
	public static final int BLE_EVENT_PHONECALL_CTL_ANSWER =0x01;
	public static final int BLE_EVENT_PHONECALL_CTL_HANG_UP =0x02;
	public static final int BLE_EVENT_PHONECALL_CTL_MUTE =0x03;

	public static final int BLE_EVENT_SLAVE_RESPONSE =0xFA;

	public static final int BLE_EVENT_USERINFOR_ID =0x02;
	public static final int BLE_EVENT_LED_SW_ID =0x05;
	public static final int BLE_EVENT_TIME_FORMAT_ID =0x06;
	public static final int BLE_EVENT_CLEAR_DATA =0x07;
	
	public static final int BLE_EVENT_ENABLE_DFU =0x08;
	public static final int BLE_EVENT_DEVICE_CTL_ID =0x0B;
	
	public static final int BLE_EVENT_6ZHOU =0x07;
	public static final int BLE_EVENT_TOUCH_SET_ID =0x05;
	public static final int BLE_EVENT_TEST_ID =0x13;
	
	public static final int BLE_EVENT_APPLE_MESSAGE_ID =0x04;
	public static final int BLE_EVENT_LED_CTL_ID =0x03;
	public static final int BLE_EVENT_MOTOR_CTL_ID =0x04;
	
	/**
	 * Batch type codes that continue the 0 to 5 numbering of BatMessageManagerBase; 6, 10, 11 and
	 * 12 do not overlap it.
	 */
	public static final int BATCH_DATA_TYPE_D2X_UPGRADE =6;
	public static final int BATCH_DATA_TYPE_UBLOX_ASSIST =10;
	
	
	/**
	 * Written in decimal; 20 is 0x14.
	 */
	public static final int  BLE_EVENT_WEATHER_ID = 20;
	public final static int BLE_EVENT_MESSAGE_ID			=0x02;
	public final static int BLE_EVENT_PHONECALL_ID		=0x03;
	public final static int BLE_EVENT_SW_ID			    =0x09;
	public final static int BLE_EVENT_BOUND_SW_ID		    =0x02;
	public final static int BLE_EVENT_RESET_D2X_ID		    =6;
	public final static int BLE_EVENT_DEVICE_RESET_ID		=0x01;
	public static final int BLE_EVENT_ATUOTRACK_SW_ID =0x0C;
	public static final int BLE_EVENT_MOTOR_UP_ID =0x08;
	public static final int BLE_EVENT_MOTOR_DOWN_ID =0x09;
	public static final int BLE_EVENT_PHONECALL_IN =0x01;

	public static final int BLE_EVENT_PHONECALL_EXIT =0x02;
	public static final int BLE_EVENT_D2X_UPGRADE_CTRL_ID =0x0A;
	public static final int BLE_EVENT_FANWAN_SW_ID =0x0B;
	public static final int BLE_EVENT_DEBUG_EN_ID =0x01;
	
	public static final int BLE_EVENT_MANU_NAME =0x01;
	public static final int BLE_EVENT_FIRMWARE_VERSION =0x02;
	public static final int BLE_EVENT_TOUCH_VERSION =0x03;
	public static final int BLE_EVENT_SADENTARY_ID =0x03;
	
	
    public static final int BLE_EVENT_ALARM_ID =0x01;

    
	/**
	 * Sub-codes for the BLE_EVENT_GET_SETTINGS_ID group, with values in the range 1 to 9, listed
	 * out of numeric order.
	 */
	public static final int BLE_EVENT_GET_SETTINGS_USERINFO =0x03;
	public static final int BLE_EVENT_GET_SETTINGS_ALARM =0x02;
	public static final int BLE_EVENT_GET_SETTINGS_CONFIG=0x01;
	public static final int BLE_EVENT_GET_SETTINGS_ID =0x12;
	public static final int BLE_EVENT_GET_SETTINGS_LCD_SW_ID =0x05;
	public static final int BLE_EVENT_GET_SETTINGS_SADENTARY =0x07;
	public static final int BLE_EVENT_GET_SETTINGS_TURN_WRIST =0x08;
	public static final int BLE_EVENT_GET_SETTINGS_AUTO_RECORD_ACTIVE =0x09;
	
	public static final int BLE_EVENT_GET_SETTINGS_STEP_LENGTH =0x06;	
	
	public static final int BLE_EVENT_EVENT_GET_LOG_ID =0x0c;
	public static final int BLE_EVENT_DEVICE_INFORMATION =0x10;
	
	public static final int BATCH_DATA_TYPE_FONT_UPDATE =12;
	public static final int BATCH_DATA_TYPE_THEME_UPDATE =11;

}
