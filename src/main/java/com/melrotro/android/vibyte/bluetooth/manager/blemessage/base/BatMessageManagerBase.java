/*
 * Declares shared codes and reply methods for batch data transfers: type codes 0 to 5 pick the
 * kind of data, and event 0x82 with start, validate and end sub-codes marks an upload step.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.base;

public interface BatMessageManagerBase {
	public static final int BATCH_DATA_TYPE_HISTORY =0;
	public static final int BATCH_DATA_TYPE_TOTAL =1;
	public static final int BATCH_DATA_TYPE_STATIC_HR =2;
	public static final int BATCH_DATA_TYPE_ACTIVITY =3;
	public static final int BATCH_DATA_TYPE_EVEVT_LOG =4;
	public static final int BATCH_DATA_TYPE_ERR_LOG =5;
	
	public static final int BLE_EVENT_SLAVE_RESPONSE =0xFA;
	public static final int BLE_EVENT_BATCH_DATA_UP_ID =0x82;
	public static final int BLE_EVENT_BATCH_DATA_UP_START =0x01;
	public static final int BLE_EVENT_BATCH_DATA_UP_VALIDAT =0x02;
	public static final int BLE_EVENT_BATCH_DATA_UP_END =0x03;
	
	/**
	 * Each reply takes one of the type codes above plus a byte count and a packet count.
	 */
	void sendBatHeadResponse(int dataType,int byte_num,int packet_num);
	void sendBatCrsResponse( int dataType,int byte_num,int packet_num);
	void sendEndCrsResponse(int dataType,int byte_num,int packet_num);

}
