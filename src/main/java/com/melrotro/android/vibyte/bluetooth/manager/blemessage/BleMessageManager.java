/*
 * Turns settings and requests for a connected wearable into byte frames and writes them through
 * UartService.writeRXCharacteristic. Each sender fills the shared five-byte header (0x55, 0xAA, a
 * code byte, a sub-code byte, the payload length), builds its payload in a new local array, and
 * copies header and payload into the shared 20-byte buffer. Most senders that have a payload then
 * append a two-byte CRC computed over the payload alone, and the whole buffer is written. The
 * single instance from getInstance owns both arrays. The service reference is fetched again from
 * the application whenever it is null.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.util.Crc16Utils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/*
BleMessageManager：主要发送蓝牙连接的相关操作的协议，封装数据为协议格式、CRC校验的方法，通过UartService的writeRXCharacteristic发送出去
*/
public class BleMessageManager implements BleMessageManagerBase{

    /**
     * Builds protocol frames for the watch and hands them to UartService.writeRXCharacteristic.
     * Every send reuses the two byte arrays below, so the senders are synchronized: the sport, sync and
     * battery threads send at the same time.
     */
    private final String logTag = "BleMessageManager";

    /**
     * Created lazily by getInstance and never reset, so this one instance and its two buffers last
     * for the rest of the process.
     */
    private static BleMessageManager instance = null;

    /**
     * Can be null if getInstance was first called with null. Each sender then fetches the service
     * from SJJLApplication.application and stores it here, so later sends reuse it. If that fetch
     * also gives null, the writeRXCharacteristic call throws NullPointerException.
     */
    private UartService service;

    /**
     * Bytes 0-1 hold the fixed 0x55 0xAA marker, bytes 2 and 3 hold the code pair that tells the
     * frames apart, and byte 4 holds the payload length. Each sender overwrites all five bytes
     * before copying them into frameBuffer.
     */
    private byte[] frameHeader;
    /**
     * Holds the header at offsets 0-4, the payload from offset 5, and the CRC at 5+length. The
     * largest frame built here, the weather forecast, needs 5+13+2 = 20 bytes and fills the array
     * exactly. All 20 bytes are passed to writeRXCharacteristic, whatever the frame length.
     */
    private byte[] frameBuffer;

    /**
     * Private, so instances come only from getInstance.
     */
    private BleMessageManager(UartService service){
        this.service = service;
        frameHeader = new byte[5];
        frameBuffer = new byte[20];
    }

    /**
     * The service argument counts only on the first call. Later calls return the existing instance
     * and ignore the argument.
     */
    public static BleMessageManager getInstance(UartService service){
        if(null == instance){
            instance = new BleMessageManager(service);
        }
        return instance;
    }

    /*
        发送给智能手表的时间同步信息按以下格式来发送
      */
    public synchronized boolean sendTimeSync2() {
        // Sends the phone's current local date and time. The frame layout matches sendDateTime,
        // but here the fields come from Calendar and each is masked to its bit width before
        // packing.
        Log.e(logTag,"===============>sendTimeSync()");

        // Five payload bytes: four bytes of packed date and time, then one weekday byte.
        byte[] payload = new byte[5];
        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;

        // Code pair 0x01, 0xFF. sendDateTime and sendCallInfo use the same pair.
        frameHeader[2] = (byte) (0x01 & 0xFF);
        frameHeader[3] = (byte) (0xFF & 0xFF);
        frameHeader[4] = (byte) (payload.length & 0xFF);


        Calendar cal = Calendar.getInstance();
        // Minus binds tighter than &, so this is (year - 2016) & 0x0F. The offset therefore wraps
        // every 16 years: an offset of 17 goes out as 1.
        int year = cal.get(Calendar.YEAR)-2016 & 0x0F;//因为年份是从 2016 这个年份进行加减的
        // Calendar.MONTH runs from 0 to 11, so adding one sends January as 1 and December as 12.
        int month = cal.get(Calendar.MONTH) + 1 & 0x0F;//月份从0开始
        int day = cal.get(Calendar.DAY_OF_MONTH) & 0x1F;
        int hour = cal.get(Calendar.HOUR_OF_DAY) & 0x1F;
        int minute = cal.get(Calendar.MINUTE) & 0x3F;
        int seconds = cal.get(Calendar.SECOND) & 0x3F;
        // DAY_OF_WEEK gives Sunday=1 through Saturday=7. Subtracting one and then mapping 0 to 7
        // gives Monday=1 through Sunday=7.
        int week = cal.get(Calendar.DAY_OF_WEEK);//1~7 星期
        week -= 1;
        if (week==0) week = 7;

        // Packs 30 bits: year offset in bits 26-29, month 22-25, day 17-21, hour 12-16, minute
        // 6-11, second 0-5. Example: fields 1, 3, 15, 10, 30, 45 give 0x04000000 | 0x00C00000 |
        // 0x001E0000 | 0xA000 | 0x780 | 0x2D = 0x04DEA7AD.
        Long bitmap = (long)(((long)(year&0x0F)<<26) |((long)(month&0x0F)<<22) | ((long)(day&0x1F)<<17) | ((long)(hour&0x1F)<<12) | (long)((minute&0x3F)<<6) | (long)((seconds&0x3F)<<0));

        // The packed value is stored low byte first, so 0x04DEA7AD goes out as AD A7 DE 04. At
        // most 30 bits are set, so >> and >>> give the same top byte.
        payload[0] = (byte) (bitmap & 0xFFL);
        payload[1] = (byte)((bitmap>>8) & 0xFFL);
        payload[2] = (byte)((bitmap>>16) & 0xFFL);
        payload[3] = (byte)((bitmap>>>24) & 0xFFL);
        payload[4] = (byte) (week & 0xFF);

        // The frame is header at 0-4, payload at 5-9 and CRC at 10-11. The CRC covers the five
        // payload bytes only, not the header.
        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, 5);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 10, 2);
        String str = "";
        for (byte b : frameBuffer) {
            str += (int)b + "  ";
        }
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        // Returns whatever writeRXCharacteristic reports. Any reply from the device is not read in
        // this class.
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Builds the same frame as sendTimeSync2 from caller-supplied fields. Only the year is
     * changed, by subtracting 2016. No field is masked, so the caller must keep the year between
     * 2016 and 2031 and each other field within its bit width (4 bits for month, 5 for day and
     * hours, 6 for minutes and seconds); otherwise its bits spill into the neighbouring field.
     */
    public synchronized boolean sendDateTime(int year, int month, int day, int hours, int minutes, int seconds, int week) {
        year = year-2016;
        Log.e(logTag,"===============>sendTimeSync() "+year+"-"+month+"-"+day+" "+hours+" "+minutes+":"+seconds+":"+week);

        byte[] payload = new byte[5];
        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;

        frameHeader[2] = (byte) (0x01 & 0xFF);
        frameHeader[3] = (byte) (0xFF & 0xFF);
        frameHeader[4] = (byte) (payload.length & 0xFF);

        // Only 0 is remapped to 7. Every other weekday value goes out unchanged, as its low 8
        // bits.
        if (week==0) week = 7;

        // The year is cast to long before shifting. The other fields are shifted as ints, which is
        // enough because the highest bit any of them reaches is 25.
        Long bitmap = (long)(((long)year<<26) | (month<<22) | (day<<17) | (hours<<12) | (minutes<<6) | seconds);

        payload[0] = (byte) (bitmap & 0xFFL);
        payload[1] = (byte)((bitmap>>8) & 0xFFL);
        payload[2] = (byte)((bitmap>>16) & 0xFFL);
        payload[3] = (byte)((bitmap>>>24) & 0xFFL);
        payload[4] = (byte) (week & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, 5);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 10, 2);
        int length = frameBuffer.length;
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    //发送通知信息的方法
    public synchronized boolean sendMessageItem2(byte[] payload) {
        // Writes the caller's array exactly as given: no header, length byte or CRC is added, and
        // the shared buffers are not touched. The caller must therefore pass a complete frame.
        Log.e(logTag,"===============>sendMessageItem()");
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(payload);
    }

    public synchronized boolean sendAlarmClocks(int switch1, int type1, int hours1, int minutes1,
                                   int switch2, int type2, int hours2, int minutes2,
                                   int switch3, int type3, int hours3, int minutes3) {

        // Each alarm with a non-zero type adds three payload bytes, and an alarm with type 0 is
        // left out. The payload is therefore 0, 3, 6 or 9 bytes, and the frame is at most 5+9+2 =
        // 16 bytes.
        int length = 0;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x04;
        frameHeader[3] = (byte) 0x01;

        Log.e(logTag," -------闹钟1------ switch1="+switch1);
        Log.e(logTag," -------闹钟1------ type1="+type1);
        Log.e(logTag," -------闹钟1------ hour1="+hours1);
        Log.e(logTag," -------闹钟1------ minute1="+minutes1);

        Log.e(logTag," -------闹钟2------ switch2="+switch2);
        Log.e(logTag," -------闹钟2------ type2="+type2);
        Log.e(logTag," -------闹钟2------ hour2="+hours2);
        Log.e(logTag," -------闹钟2------ minute2="+minutes2);

        Log.e(logTag," -------闹钟3------ switch3="+switch3);
        Log.e(logTag," -------闹钟3------ type3="+type3);
        Log.e(logTag," -------闹钟3------ hour3="+hours3);
        Log.e(logTag," -------闹钟3------ minute3="+minutes3);

        if (type1!=0) length+=3;
        if (type2!=0) length+=3;
        if (type3!=0) length+=3;

        // offset moves past an alarm only when that alarm was written, so the included alarms are
        // packed without gaps. With type1=1, type2=0 and type3=2, the payload is six bytes and
        // alarm 3 sits at offsets 3-5.
        int offset = 0;
        byte[] payload = new byte[length];
        // The length byte counts only the included alarms, so it is 0x00, 0x03, 0x06 or 0x09.
        frameHeader[4] = (byte) (payload.length & 0xFF);
        
        if (type1!=0) {
            payload[offset] = (byte) (type1 & 0xFF);
            // The second byte holds the switch in bit 7 and the hour in bits 0-6: switch1=1 with
            // hours1=7 gives 0x80|0x07 = 0x87. The switch is shifted without a mask, so it has to
            // be 0 or 1 to stay in bit 7.
            payload[offset+1] = (byte) ((switch1<<7)| (hours1 & 0x7F));
            // The minute is sent whole in the third byte of the alarm.
            payload[offset+2] = (byte) (minutes1 & 0xFF);
            offset+=3;
        }
        if (type2!=0) {
            payload[offset+0] = (byte) (type2 & 0xFF);
            payload[offset+1] = (byte) ((switch2<<7) | (hours2 & 0x7F));
            payload[offset+2] = (byte) (minutes2 & 0xFF);
            offset+=3;
        }
        if (type3!=0) {
            payload[offset+0] = (byte) (type3 & 0xFF);
            payload[offset+1] = (byte) ((switch3<<7) | (hours3 & 0x7F));
            payload[offset+2] = (byte) (minutes3 & 0xFF);
            offset+=3;
        }
        
        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        // Copies exactly length bytes, so when no alarm is included nothing is copied here.
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        // The CRC goes straight after the variable payload, at offset 5+length. With no alarms it
        // sits at offsets 5-6 and is computed over an empty payload.
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends the current conditions plus three forecast entries as a 13-byte payload under code
     * pair 0x14, 0x00. Each value keeps only its low 8 bits, so a negative temperature goes out in
     * two's complement: -5 is sent as 0xFB.
     */
    public synchronized boolean sendWeatherForecast(int weatherType, int tempNow, int humidityNow, int pm25Now,
                                       int weatherType1, int maxTemp1, int minTemp1,
                                       int weatherType2, int maxTemp2, int minTemp2,
                                       int weatherType3, int maxTemp3, int minTemp3) {
        Log.e(logTag,"发送天气预报<0>：天气类型="+weatherType+"    温度="+tempNow+"   湿度="+humidityNow+"   PM2.5="+pm25Now);
        Log.e(logTag,"发送天气预报<1>：天气类型="+weatherType1+"    最高温度="+maxTemp1+"     最低温度="+minTemp1);
        Log.e(logTag,"发送天气预报<2>：天气类型="+weatherType2+"    最高温度="+maxTemp2+"     最低温度="+minTemp2);
        Log.e(logTag,"发送天气预报<3>：天气类型="+weatherType3+"   最高温度="+maxTemp3+"    最低温度="+minTemp3);



        // 5 header bytes + 13 payload bytes + 2 CRC bytes = 20, the whole of frameBuffer.
        int length = 13;

        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x14;
        frameHeader[3] = (byte) 0x00;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        // Bytes 0-3 hold the current weather type, temperature, humidity and PM2.5 value.
        payload[0] = (byte) (weatherType & 0xFF);
        payload[1] = (byte) (tempNow & 0xFF);
        payload[2] = (byte) (humidityNow & 0xFF);
        payload[3] = (byte) (pm25Now & 0xFF);
        
        // Bytes 4-12 hold three groups of weather type, maximum temperature and minimum
        // temperature, one group per forecast entry, in argument order.
        payload[4] = (byte) (weatherType1 & 0xFF);
        payload[5] = (byte) (maxTemp1 & 0xFF);
        payload[6] = (byte) (minTemp1 & 0xFF);
        
        payload[7] = (byte) (weatherType2 & 0xFF);
        payload[8] = (byte) (maxTemp2 & 0xFF);
        payload[9] = (byte) (minTemp2 & 0xFF);
        
        payload[10] = (byte) (weatherType3 & 0xFF);
        payload[11] = (byte) (maxTemp3 & 0xFF);
        payload[12] = (byte) (minTemp3 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送久坐命令..............................");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a string encoded as GB2312 under code pair 0x01, 0xFF, with no CRC after the text.
     * getBytes is called on info directly, so a null info throws NullPointerException.
     */
    public synchronized boolean sendCallInfo(String info) {
        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) (0x01 & 0x0F);
        frameHeader[3] = (byte) (0xFF & 0x0FF);

        Log.e(logTag,"send the call in information........");

        // Stays empty if one of the encodings is unsupported. In that case a frame with payload
        // length 0 is still written.
        byte[] payload = {};
        try {
            // Only the GB2312 bytes produced two lines below reach the frame. Common Chinese
            // characters take two bytes each in GB2312 and ASCII characters take one.
            byte[] temp = info.getBytes("utf-8");
            String s = new String(temp,"utf-8");
            payload = s.getBytes("gb2312");//gb2312

        } catch (UnsupportedEncodingException e) {
            Log.e(logTag,"send the call in information : e ="+e.toString());
            e.printStackTrace();
        }
        
        // 15 bytes is the most that fits after the five header bytes in the 20-byte buffer. Seven
        // Chinese characters (14 bytes) are sent; eight (16 bytes) return false without any write.
        if (payload.length > 15) {
            return false;
        } else {

            // Byte 4 is set only here, once the payload length is known to fit.
            frameHeader[4] = (byte)(payload.length & 0xFF);
            System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
            System.arraycopy(payload, 0, frameBuffer, 5, payload.length);

            if (null == service) {
                Log.e(logTag,"mService == null");
                service = SJJLApplication.application.getService();
            }
            return service.writeRXCharacteristic(frameBuffer);
        }
    }

    //发送状态字节
    public synchronized boolean sendStatusByte(byte status) {
        // Sends one caller byte under code pair 0x02, 0xFF. This frame carries no CRC.
        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) (0x02 & 0xFF);
        frameHeader[3] = (byte) (0xFF & 0xFF);
        frameHeader[4] = (byte) (payload.length & 0xFF);
        payload[0] = status;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, 1);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    //发送解绑指令
    public synchronized boolean sendUnbind() {

        // Sends a header-only frame under code pair 0x09, 0x02: length 0, no payload and no CRC.
        // Only the first five buffer bytes are rewritten.
        int length = 0;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) (0x09 & 0xFF);
        frameHeader[3] = (byte) (0x02 & 0xFF);
        frameHeader[4] = (byte) (payload.length & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送解绑命令..............................");
        return service.writeRXCharacteristic(frameBuffer);
    }

    //发送久坐提醒设置
    public synchronized boolean sendSedentaryConfig(boolean enable, int amStartHour, int amStartMin, int amEndHour, int amEndMin, int pmStartHour, int pmStartMin, int pmEndHour, int pmEndMin) {

        // Sends an enable byte (1 or 0) followed by two reminder windows, morning then afternoon.
        // Each window is start hour, start minute, end hour, end minute, under code pair 0x09,
        // 0x03, for a frame of 5+9+2 = 16 bytes. Each int is cast straight to a byte, keeping its
        // low 8 bits.
        Log.e(logTag,"发送久坐命令 : "+enable+" => 上午："+amStartHour+":"+amStartMin+" - "+amEndHour+":"+amEndMin+"      下午："+pmStartHour+":"+pmStartMin+" - "+pmEndHour+":"+pmEndMin);

        int length = 9;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte)0x55;
        frameHeader[1] = (byte)0xAA;
        frameHeader[2] = (byte)0x09;
        frameHeader[3] = (byte)0x03;
        frameHeader[4] = (byte)(payload.length & 0xFF);

        if (enable) payload[0] = (byte) 1;
        else payload[0] = (byte) 0;

        payload[1] = (byte) amStartHour;
        payload[2] = (byte) amStartMin;
        payload[3] = (byte) amEndHour;
        payload[4] = (byte) amEndMin;

        payload[5] = (byte) pmStartHour;
        payload[6] = (byte) pmStartMin;
        payload[7] = (byte) pmEndHour;
        payload[8] = (byte) pmEndMin;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);

        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送久坐命令..............................");
        return service.writeRXCharacteristic(frameBuffer);
    }

    //发送灯光开关
    public synchronized boolean sendLightSwitch(boolean enable) {

        // Sends one enable byte, 1 or 0, under code pair 0x09, 0x05, with the CRC at offsets 6-7.
        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte)0x55;
        frameHeader[1] = (byte)0xAA;
        frameHeader[2] = (byte)0x09;
        frameHeader[3] = (byte)0x05;
        frameHeader[4] = (byte)(payload.length & 0xFF);

        if (enable) payload[0] = (byte) 1;
        else payload[0] = (byte) 0;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);

        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送灯光开关..............................");
        return service.writeRXCharacteristic(frameBuffer);
    }

    //发送背景灯光设置
    public synchronized boolean sendBacklightSchedule(boolean enable, int startHour, int startMin, int endHour, int endMin) {

        // Sends an enable byte and then one start and end time under code pair 0x09, 0x06. The
        // payload fills offsets 5-9 and the CRC sits at offsets 10-11.
        int length = 5;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte)0x55;
        frameHeader[1] = (byte)0xAA;
        frameHeader[2] = (byte)0x09;
        frameHeader[3] = (byte)0x06;
        frameHeader[4] = (byte)(payload.length & 0xFF);

        if (enable) payload[0] = (byte) 1;
        else payload[0] = (byte) 0;

        payload[1] = (byte) startHour;
        payload[2] = (byte) startMin;
        payload[3] = (byte) endHour;
        payload[4] = (byte) endMin;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);

        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送背景灯光开关.............................."+startHour+":"+startMin+" - "+endHour+":"+endMin+"      "+enable);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends sex, age, height and weight in that order, one byte each, under code pair 0x04, 0x02.
     * Only the low 8 bits of each value are kept, so a height of 300 goes out as 0x2C (300 - 256 =
     * 44).
     */
    public synchronized boolean sendPersonalInfo(int sex, int age, int height, int weight) {

        int length = 4;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x04;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        Log.e(logTag,"发送个人信息----- sex="+sex+"      age="+age+"     high="+height+"     weight="+weight);

        payload[0] = (byte) sex;
        payload[1] = (byte) age;
        payload[2] = (byte) height;
        payload[3] = (byte) weight;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送个人信息-----end");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends the upper bound first and then the lower bound, one byte each, under code pair 0x05,
     * 0x01. The CRC follows at offsets 7-8.
     */
    public synchronized boolean sendHeartRateRange(int upperBound, int lowerBound) {

        int length = 2;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x05;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte)upperBound;
        payload[1] = (byte)lowerBound;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送心率区间。。。。。。。。。。。。。。");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends the interval as a single byte (its low 8 bits) under code pair 0x05, 0x02.
     */
    public synchronized boolean sendHeartRateTestInterval(int interval) {

        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x05;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte)interval;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送心率测量时间间隔。。。。。。。。。。。。。。");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends the caller's int as one byte under code pair 0x05, 0x03. No boolean mapping happens
     * here, unlike sendSixAxisSwitch, so the caller chooses the value.
     */
    public synchronized boolean sendHeartRateTestSwitch(int onOff) {

        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x05;
        frameHeader[3] = (byte) 0x03;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte)onOff;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送心率测量打开或关闭。。。。。。。。。。。。。。");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends the format code as one byte under code pair 0x04, 0x06.
     */
    public synchronized boolean sendTimeFormat(int format) {

        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x04;
        frameHeader[3] = (byte) 0x06;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte)format;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送时间格式。。。。。。。。。。。。。。");
        return service.writeRXCharacteristic(frameBuffer);
    }

    public synchronized boolean sendSportGoal(int goal) {
        // While BleTestCommandManager.testEnabled is set, this sender returns false without writing
        // anything. The senders above it in this class do not check the flag.
        if (BleTestCommandManager.testEnabled) return false;

        int length = 4;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x04;
        frameHeader[3] = (byte) 0x03;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        // The goal goes out as four bytes, most significant first, which is the reverse of the
        // time payload's order. A goal of 10000 = 0x00002710 is sent as 00 00 27 10.
        payload[0] = (byte) (goal>>24 & 0xFF);
        payload[1] = (byte) (goal>>16 & 0xFF);
        payload[2] = (byte) (goal>>8 & 0xFF);
        payload[3] = (byte) (goal&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送运动目标！");
        return service.writeRXCharacteristic(frameBuffer);
    }

    public synchronized boolean sendStepLength(float length) {
        if (BleTestCommandManager.testEnabled) return false;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x04;
        frameHeader[3] = (byte) 0x05;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        // Scales the length by 100, truncates toward zero, and sends only the low byte. 0.75
        // becomes 75, but 3.0 becomes 300 and is sent as 44, so any value from 2.56 up wraps
        // around.
        int l = (int) (length*100);

        payload[0] = (byte) (l&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        // The log prints the signed byte, so a scaled value of 200 logs as -56 even though 0xC8 is
        // sent.
        Log.e(logTag,"发送步幅！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends two raw caller bytes under code pair 0xFA, 0xFF, with no CRC after them.
     */
    public synchronized boolean sendConfigBytes(byte byte1, byte byte2) {
        if (BleTestCommandManager.testEnabled) return false;

        int length = 2;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0xFA;
        frameHeader[3] = (byte) 0xFF;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = byte1;
        payload[1] = byte2;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, length);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    /**
     * Sends a header-only frame with code byte 0x06, sub-code 0xFF and length 0. Unlike the other
     * senders, it does not log when it falls back to the application's service.
     */
    public synchronized boolean sendOpcodeSix() {
        if (BleTestCommandManager.testEnabled) return false;

        int length = 0;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x06;
        frameHeader[3] = (byte) 0xFF;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);

        if (null == service) {
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    /**
     * Sends a header-only frame with code byte 0x00, sub-code 0xFF and length 0, with no CRC.
     */
    public synchronized boolean sendOpcodeZero() {
        if (BleTestCommandManager.testEnabled) return false;

        int length = 0;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x00;
        frameHeader[3] = (byte) 0xFF;
        frameHeader[4] = (byte) (payload.length & 0xFF);// 0

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only frame with code byte 0x08, sub-code 0xFF and length 0.
     */
    public synchronized boolean sendOpcodeEight() {
        if (BleTestCommandManager.testEnabled) return false;

        int length = 0;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x08;
        frameHeader[3] = (byte) 0xFF;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    /**
     * Sends a header-only request under 0x07, 0x01. Like every get method here, it writes the
     * request and returns at once: the boolean reflects only the write, not any data coming back.
     */
    public synchronized boolean getDailyHeartRate() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取当天获取当天24小时心率...........");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x07;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        

        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    //获取当天活动数据
    public synchronized boolean getDailyActivity() {
        // Sends a header-only request under 0x07, 0x02, in the same code group as
        // getDailyHeartRate and getDailyStepCount.
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x07;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"获取当天活动！");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x01. The other 0x12 requests below build the same
     * frame and differ only in the sub-code byte.
     */
    public synchronized boolean getSportGoal() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取运动目标，心率区间上限，心率区间下限，心率测量开关，久坐提醒开关");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x07.
     */
    public synchronized boolean getLongSitReminder() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取久坐提醒...");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x07;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x05.
     */
    public synchronized boolean getBacklightSwitch() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取背景灯开关");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x05;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Maps true to 1 and false to 0 and sends that byte under 0x09, 0x08, with the CRC at offsets
     * 6-7.
     */
    public synchronized boolean sendSixAxisSwitch(boolean enabled) {
        if (BleTestCommandManager.testEnabled) return false;

        int onOff = enabled ? 1:0;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x08;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte) (onOff&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送6轴！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Maps highSens true to 1 and false to 0 under 0x09, 0x09. The frame has the same shape as in
     * sendSixAxisSwitch; only the sub-code differs.
     */
    public synchronized boolean sendSixAxisMode(boolean highSens) {
        if (BleTestCommandManager.testEnabled) return false;

        int mode = highSens ? 1:0;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x09;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte) (mode&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送6轴！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends 1 or 0 under 0x09, 0x0B, with a CRC over the single payload byte.
     */
    public synchronized boolean sendWristFlipSwitch(boolean onOff) {
        if (BleTestCommandManager.testEnabled) return false;

        int flag = onOff ? 1:0;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x0B;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte) (flag&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送翻腕控制开关！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends 1 or 0 under 0x09, 0x0C, with a CRC over the single payload byte.
     */
    public synchronized boolean sendAutoRecordSwitch(boolean onOff) {
        if (BleTestCommandManager.testEnabled) return false;

        int flag = onOff ? 1:0;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x0C;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte) (flag&0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送自动记录开关！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x08, with no payload and no CRC.
     */
    public synchronized boolean getWristFlipSwitch() {
        if (BleTestCommandManager.testEnabled) return false;
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取活动记录翻腕控制开关");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x08;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x09. Unlike most get methods here, it logs the
     * write result before returning it.
     */
    public synchronized boolean getAutoRecordSwitch() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取活动自动记录开关");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x09;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }

        boolean result = service.writeRXCharacteristic(frameBuffer);
        Log.e(logTag,"获取活动自动记录开关 -> 发送状态："+result);

        return result;
    }

    /**
     * Casts the caller's int to a byte, keeping its low 8 bits, and sends it under 0x09, 0x07 with
     * a CRC.
     */
    public synchronized boolean sendSixAxisAxis(int axis) {
        if (BleTestCommandManager.testEnabled) return false;

        int len = 1;
        byte[] payload = new byte[len];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x07;
        frameHeader[4] = (byte) (payload.length & 0xFF);

        payload[0] = (byte) axis;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, len);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+len, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送6轴！"+(int)payload[0]);
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x06.
     */
    public synchronized boolean getStepLength() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取步幅");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x06;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x03.
     */
    public synchronized boolean getPersonalInfo() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"性别，年龄，身高，体重");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x03;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x12, 0x02.
     */
    public synchronized boolean getAlarmClock() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取闹钟");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x12;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x07, 0x03, in the same group as the daily heart-rate and
     * activity requests.
     */
    public synchronized boolean getDailyStepCount() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x07;
        frameHeader[3] = (byte) 0x03;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    //重新设置
    public synchronized boolean resetDevice() {
        // Sends a header-only frame under 0x0B, 0x01 and logs the write result before returning
        // it.
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x0B;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);

        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }

        boolean result = service.writeRXCharacteristic(frameBuffer);
        Log.e(logTag,"发送resetDevice请求 result = "+result);
        return result;
    }

    /**
     * Sends a header-only frame under 0x0B, 0x02, in the same code group as resetDevice.
     */
    public synchronized boolean clearData() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x0B;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送清除数据请求");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only frame under 0x0B, 0x06.
     */
    public synchronized boolean sendRequest() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x0B;
        frameHeader[3] = (byte) 0x06;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(logTag,"发送请求");
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends one byte (the low 8 bits of value) under 0x09, 0x01 with a CRC. Code byte 0x09 is
     * shared with the unbind, sedentary, light and six-axis frames, which differ only in byte 3.
     */
    public synchronized boolean sendSubcodeOneValue(int value) {
        if (BleTestCommandManager.testEnabled) return false;

        int length = 1;
        byte[] payload = new byte[length];

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x09;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (payload.length & 0xFF);
        payload[0] = (byte) value;

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5);
        System.arraycopy(payload, 0, frameBuffer, 5, 1);
        byte[] crcBytes = Crc16Utils.crc16Bytes(payload, payload.length);
        System.arraycopy(crcBytes, 0, frameBuffer, 5+length, 2);
        
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only frame under 0x0C, 0x01.
     */
    public synchronized boolean startCalibration() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x0C;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5); 
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    /**
     * Sends a header-only request under 0x0C, 0x02, in the same code group as startCalibration.
     */
    public synchronized boolean getErrorLog() {
        if (BleTestCommandManager.testEnabled) return false;

        Log.e(logTag,"获取错误日志！");

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x0C;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5); 
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }


    /**
     * Sends a header-only request under 0x10, 0x02.
     */
    public synchronized boolean getVersionInfo() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x10;
        frameHeader[3] = (byte) 0x02;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5); 
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x10, 0x03.
     */
    public synchronized boolean getBatteryInfo() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x10;
        frameHeader[3] = (byte) 0x03;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5); 
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Sends a header-only request under 0x10, 0x01. sendDeviceStatus below sends exactly this
     * frame.
     */
    public synchronized boolean getDeviceStatus() {
        if (BleTestCommandManager.testEnabled) return false;

        frameHeader[0] = (byte) 0x55;
        frameHeader[1] = (byte) 0xAA;
        frameHeader[2] = (byte) 0x10;
        frameHeader[3] = (byte) 0x01;
        frameHeader[4] = (byte) (0 & 0xFF);

        System.arraycopy(frameHeader, 0, frameBuffer, 0, 5); 
        if (null == service) {
            Log.e(logTag,"mService == null");
            service = SJJLApplication.application.getService();
        }
        return service.writeRXCharacteristic(frameBuffer);
    }

    /**
     * Delegates to getDeviceStatus, including its test-flag check, and returns that method's
     * result unchanged.
     */
    public synchronized boolean sendDeviceStatus() {
        return getDeviceStatus();
    }
}
