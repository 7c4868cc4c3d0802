/*
 * Builds the fixed-format packets of a D20 firmware update and writes them through the UART
 * service in pieces of at most 20 bytes. A start packet carries the firmware length and a two-byte
 * version read from the D20 file. Each sendData call frames one chunk with an 8-byte header,
 * writes it in 20-byte slices and then sends its own verify packet with the chunk's CRC16. An end
 * packet closes the transfer. All senders share one lazily created instance and its service field,
 * which each refills from the application when it is null.
 */
package com.melrotro.android.vibyte.update.d20;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.util.Crc16Utils;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

/**
 * D20升级数据包发送
 * 
 * 开始包、数据包、校验包、结束包  通过蓝牙服务发送
 * serviceData包大小 为20字节
 */
public class D20UpdateSender {

	String tag = "TransportHandler";

	private UartService service;

	/**
	 * Singleton: the service passed to getInstance is kept only from the first call, and later
	 * arguments are ignored.
	 */
	private static D20UpdateSender instance;


	private D20UpdateSender(UartService service) {
		this.service = service;
	}

	public static D20UpdateSender getInstance(UartService service) {
		if (instance == null) {
			instance = new D20UpdateSender(service);
		}
		return instance;
	}
	
	/**
	 * 发送开始包
	 */
	public void sendStartPacket(int totalDataSize){
		byte[] start_pack_header = new byte[5];
		byte[] start_pack = new byte[20];
		start_pack_header[0] = (byte) 0x55;
		start_pack_header[1] = (byte) 0xAA;
		start_pack_header[2] = (byte) 0x0F;
		start_pack_header[3] = (byte) 0x01;
		start_pack_header[4] = (byte) 0x07;
		
		System.arraycopy(start_pack_header, 0, start_pack, 0, start_pack_header.length);
		
		//固件bin文件长度  4字节
		start_pack[5] = (byte) ((totalDataSize>>24)&(0xFF));
		start_pack[6] = (byte) ((totalDataSize>>16)&(0xFF));
		start_pack[7] = (byte) ((totalDataSize>>8)&(0xFF));
		start_pack[8] = (byte) ((totalDataSize)&(0xFF));
		
		//单个数据包最大长度   1字节
		start_pack[9] = (byte) 0x06;
		
		//固件升级版本   2字节
		byte[] versionBytes = FileHandler.getInstance().readFileDecoded(PickerData.getD20FilePath());
		// Only the first two bytes of the decoded file are used, so it must yield at least two
		// bytes or the copy throws; bytes 12 to 19 stay zero.
		System.arraycopy(versionBytes, 0 , start_pack, 10, 2);
		
		// If the instance was created with a null service, the service is fetched from the
		// application on the first send and kept for later calls.
		if (service == null) {
			Log.e(tag, "mService == null");
			service = SJJLApplication.application.getService();
		}
		
		Log.e(tag, "发送D20升级开始包。。。。");
		service.writeBatCharacteristic(start_pack);
	}
	
	/**
	 * 发送数据包
	 * @param data 实际数据
	 * @param length data的长度
	 * @param n 数据包顺序（0,1,2,3,...,N）
	 */
	public void sendData(byte[] data , int length , int n ){
		byte[] data_header = new byte[8];
		byte[] dataPackage = new byte[length + 8];//包头 + 实际数据
		
		//包头信息  8字节
		data_header[0] = (byte) 0xDD;
		data_header[1] = (byte) 0xAA;
		data_header[2] = (byte) 0x0F;
		data_header[3] = (byte) 0x02;
		data_header[4] = (byte) 0x03;
		
		data_header[5] = (byte) 0x06;
		
		//包序号  2个字节
		data_header[6] = (byte) ((n>>8)&(0xFF));
		data_header[7] = (byte) ((n)&(0xFF));
		
		System.arraycopy(data_header, 0, dataPackage, 0, data_header.length);
		System.arraycopy(data, 0, dataPackage, 8, length);
			
		if (service == null) {
			Log.e(tag, "mService == null");
			service = SJJLApplication.application.getService();
		}
		
		Log.e(tag, "发送D20升级数据包。。。。");		
		//循环发送包信息
        byte[] pack = new byte[20];
        // Slicing example: length 100 gives 108 bytes, which is 5 full slices plus 8 left over, so
        // 6 writes with the last one 8 bytes long. Length 12 gives exactly 20 with remainder 0, so
        // lastLength becomes 20 and the single slice goes through the last-slice branch.
        int totalLength = length +8;
        int totalNum = totalLength/20 ;
        int lastLength = totalLength%20;
        if(lastLength>0){
        	totalNum = totalNum +1;
        }else{
        	lastLength = 20;
        }
        for (int i = 0; i < totalNum; i++) {
        	if(i<totalNum - 1){
        		String s="";
        		for(int j=0 ;j<20;j++){
        			pack[j] = (byte) dataPackage[i*20+j];
        			s=s+"  "+pack[j];
        		}
        		Log.e(tag, "准备发送 : "+s);
				service.writeBatCharacteristic(pack);
        	}else{
				byte[] mynewpack = new byte[lastLength];
				String s="";
				for(int j=0 ;j<lastLength;j++){
        			mynewpack[j] = (byte) dataPackage[i*20+j];
        			s=s+"  "+mynewpack[j];
        		}
				Log.e(tag, "准备发送(最后一包) : "+s);
				service.writeBatCharacteristic(mynewpack);
        	}
        	try {
        		// A 5 ms pause follows every slice, the last one included; an interrupted sleep is
        		// ignored and sending goes on.
        		Thread.sleep(5);
			} catch (Exception e) {
			}

		}
        
        try {
        	// After a 30 ms pause, the verify packet covers the whole framed package, header
        	// included, with length length+8. Anything thrown here is caught and dropped, so the
        	// caller gets no sign of failure.
        	Thread.sleep(30);
        	sendVerifyPacket(n,dataPackage,length+8);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 发送升级校验包
	 * @param currentPackageNum 当前包序号
	 * @param updateData 数据包内容
	 * @param updateDataNumber 数据包长度
	 */
	private void sendVerifyPacket(int currentPackageNum , byte[] updateData , int updateDataNumber){
		// A package length over 65535 loses its high bits in bytes 7 and 8; bytes 11 to 19 stay
		// zero.
		byte[] verify_pack_header = new byte[5];
		byte[] verify_pack = new byte[20];
		verify_pack_header[0] = (byte) 0x55;
		verify_pack_header[1] = (byte) 0xAA;
		verify_pack_header[2] = (byte) 0x0F;
		verify_pack_header[3] = (byte) 0x03;
		verify_pack_header[4] = (byte) 0x06;
		
		System.arraycopy(verify_pack_header, 0, verify_pack, 0, verify_pack_header.length);
		
		//数据包Tag  高字节
		verify_pack[5] = (byte) ((currentPackageNum>>8)&(0xFF));
		//数据包Tag  低字节
		verify_pack[6] = (byte) ((currentPackageNum)&(0xFF));
		//第X包  数据包长度  高字节  
		verify_pack[7] = (byte) ((updateDataNumber>>8)&(0xFF));
		//第X包  数据包长度  低字节
		verify_pack[8] = (byte) ((updateDataNumber)&(0xFF));
		
		//CRC计算结果
		byte[] crcBytes = Crc16Utils.crc16Bytes(updateData , updateDataNumber);
		// The CRC16 is taken over the first updateDataNumber bytes of the package, and its two
		// result bytes land at offsets 9 and 10.
		System.arraycopy(crcBytes, 0, verify_pack, 9, 2);
		
		if (service == null) {
			Log.e(tag, "mService == null");
			service = SJJLApplication.application.getService();
		}
		
		Log.e(tag, "发送D20升级校验包。。。。   pakageNum="+currentPackageNum+"  dataLength="+updateDataNumber+"  crcBytes[0]="+crcBytes[0]+"  crcBytes[1]="+crcBytes[1]);		
		service.writeBatCharacteristic(verify_pack);
	}
	
	/**
	 * 发送结束包
	 */
	public void sendEndPacket(){
		byte[] end_pack_header = new byte[5];
		// The end packet is only the five-byte header followed by 15 zero bytes.
		byte[] end_pack = new byte[20];
		end_pack_header[0] = (byte) 0x55;
		end_pack_header[1] = (byte) 0xAA;
		end_pack_header[2] = (byte) 0x0F;
		end_pack_header[3] = (byte) 0x04;
		end_pack_header[4] = (byte) 0x00;
		
		System.arraycopy(end_pack_header, 0, end_pack, 0, end_pack_header.length);
				
		if (service == null) {
			Log.e(tag, "mService == null");
			service = SJJLApplication.application.getService();
		}
		
		Log.e(tag, "发送D20升级结束包。。。。");		
		service.writeBatCharacteristic(end_pack);
	}
}
