/*
 * Turns raw packets from a wrist device into stored records and app broadcasts. receive queues
 * each packet as a ParseTask on one worker thread, so packets are parsed one at a time in arrival
 * order. parsePacket checks the header and dispatches on the command byte to the day-summary,
 * per-slot, activity, event-log and device-log handlers. Day summaries go to HistoryDataManager,
 * activity blocks go to ActiveManager or TodayDataManager, and a refresh broadcast follows most
 * handlers that store data. Most multi-byte fields are big-endian, and every timestamp is decoded
 * with the same packed 32-bit layout.
 */
package com.melrotro.android.vibyte.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.database.ActiveManager;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.SensorRow;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.server.history.HistorySynchronizer;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DataParser {
	/**
	 * Serves both as the Logcat tag and as the tag passed to FileLogger.writeToFile.
	 */
	private static String logTag = "DataUtils";
	Context context;

	/**
	 * Shared TodayDataManager instance used by case 2 and parseTodayActivity; case 9 fetches the
	 * manager again through getInstance instead of using this field.
	 */
	private TodayDataManager sportDatabase;
	/**
	 * Single-thread executor, so every ParseTask runs on the same worker thread and the parse
	 * methods of this class never run at the same time as each other.
	 */
	ExecutorService executor;
	/**
	 * Two fixed decimals with at least one integer digit; formatKilometers uses it for every
	 * distance, so a raw 1500 becomes "1.50".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	final int dataStart = 16;
	final int trailerLength = 13;

	/**
	 * Creates the one instance on first call, bound to the application context rather than to any
	 * caller's context.
	 */
	public static DataParser getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new DataParser(
					SJJLApplication.application);
		}
		return sharedInstance;
	}

	private static DataParser sharedInstance;

	/**
	 * Private, so only getInstance builds it; the worker thread is created here and lives as long
	 * as the instance does.
	 */
	private DataParser(Context context) {
		this.context = context;
		sportDatabase = TodayDataManager.getInstance(context);
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Queues the packet and returns at once with the fixed string "error", before parsing has run,
	 * so callers get no parse result from this value. The array is queued as given, without a
	 * copy, and is read later on the worker thread, so its contents must stay unchanged until
	 * then.
	 */
	public String receive(byte[] buffer, int length) {
		executor.execute(new ParseTask(buffer, length));
		return "error";
	}

	/**
	 * [0-1]:0xdd 0xaa <br>
	 * [5]:命令ID <br>
	 * [7...]:数据
	 *
	 */
	private void parsePacket(byte[] bb, int length) {
		// Packets that don't start with 0xdd 0xaa are ignored without a log. Byte 5 is the
		// command, and most cases read their payload from byte 7; for a length below 7 the array
		// allocation throws and ParseTask drops the exception.
		if (bb[0] == (byte) 0xdd && bb[1] == (byte) 0xaa) {
			int cmd_id = (int) (bb[5] & 0xFF);
			switch (cmd_id) {
			case 0: {
				// Case 0 hands bytes 7..length-1 to parseDayData; the refresh broadcast below is
				// sent only when that parse doesn't throw.
				byte[] aData = new byte[length - 7];
				System.arraycopy(bb, 7, aData, 0, length - 7);

				try {
					parseDayData(aData, aData.length);
				} catch (Exception e) {
					Log.e(logTag, "=======>  天数据解析出错 ： " + e.toString());
					return;
				}
				sendBroadcastAction("com.melrotro.android.vibyte.fresh.sportview");
				return;
			}

			case 2: {
				// Case 2 reads a 32-bit big-endian day from bytes 7-10, skips byte 11, and turns
				// every later byte into one unsigned value from 0 to 255. For example, bytes 48 5A
				// give 72 and 90, which are saved with the day through saveHrs. This command sends
				// no broadcast.
				byte[] aData = new byte[length - 11 - 1];

				// Each byte is shifted into place and masked, so the sign extension of Java bytes
				// can't leak into higher bits; bytes 00 00 01 02 give 258.
				int day = ((int) bb[10] & 0xFF)
						| ((int) (bb[9] << 8) & 0xFF00)
						| ((int) (bb[8] << 16) & 0xFF0000)
						| ((int) (bb[7] << 24) & 0xFF000000);
				// The copy starts at 12, which matches the array size of length - 12, so byte 11
				// is never read.
				System.arraycopy(bb, 11 + 1, aData, 0, length - 11 - 1);

				// 把长度后的所有正数都解析出来
				int[] res = new int[aData.length];
				for (int i = 0; i < res.length; i++) {
					res[i] = (int) aData[i] & 0xFF;
				}
				sportDatabase.saveHrs(day, res);
				return;

			}
			// Case 3 parses the activity stream and broadcasts even when parsing failed. It then
			// breaks rather than returns, so the same payload is also scanned for event-log
			// records after the switch.
			case 3: {
				try {
					byte[] aData = new byte[length - 7];
					System.arraycopy(bb, 7, aData, 0, length - 7);
					parseActivityStream(aData, aData.length);
				} catch (Exception e) {
					Log.e(logTag, "=======>  活动解析出错 ： " + e.toString());
				}
				sendBroadcastAction("com.melrotro.android.vibyte.fresh.sportview");
				break;
			}
			case 4: {
				break;
			}
			case 5: {// 主动接收手环发送过来的错误日志！
				Log.e(logTag, "打印错误日志处理！");
				// The device log is handled only when a device is stored in DevicePrefs. The
				// payload bytes are decoded with the platform default charset, logged, and written
				// to the error-log file before any upload is tried.
				if (DevicePrefs.getInstance(
						SJJLApplication.application).loadDevice() != null) {
					try {
						byte[] aData = new byte[length - 7];
						System.arraycopy(bb, 7, aData, 0, length - 7);
						Log.e(logTag, "打印错误日志：" + new String(aData));
						FileLogger.writeToFile(
								logTag,
								PickerData.getFilesDirSlashPath(),
								PickerData.getErrorLogFileName(),
								new String(aData));

						// 上传手环错误日志！
						if (NetworkUtils
								.isNetworkAvailable(SJJLApplication.application)) {
							// The upload sends the content of the whole log file, not just this
							// packet, with the stored user's id. The file is deleted only after a
							// successful reply, so after a failed upload it stays in place. Any
							// exception in this block, such as loadUserInfo returning null, is
							// caught and dropped.
							File fileStringLog = new File(
									PickerData.getFilesDirSlashPath()
											+ PickerData.getErrorLogFileName());
							if (fileStringLog.exists()) {
								final FinalHttp finalHttp = new FinalHttp();
								AjaxParams params = new AjaxParams();
								params.put(
										"userId",
										UserManager
												.getInstance(
														SJJLApplication.application)
												.loadUserInfo().getId());
								params.put("content", FileLogger
										.readLog(PickerData.getFilesDirSlashPath()
												+ PickerData
														.getErrorLogFileName()));
								finalHttp
										.post("http://logs.vibyte.example/vibyte_app/app/controllor/log/deviceLogManager.php",
												params, new AjaxCallBack<Object>() {
													@Override
													public void onSuccess(
															Object t) {
														super.onSuccess(t);
														// Success is a substring test on the reply's
														// toString, and a null reply counts as failure.
														if (t != null
																&& t.toString()
																		.contains(
																				"true")) {
															Log.e(logTag,
																	"上传日志成功！");
															FileLogger
																	.deleteFile(PickerData
																			.getFilesDirSlashPath()
																			+ PickerData
																					.getErrorLogFileName());
														} else {
															Log.e(logTag,
																	"上传日志失败！");
														}
													}

													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {
														super.onFailure(t,
																strMsg);
														Log.e(logTag,
																"上传日志失败！");
													}
												});
							}
						}
					} catch (Exception e) {
					}
				}
				return;
			}
			// Case 9 reads the same big-endian day from bytes 7-10, splits the bytes from 11
			// onward into 4-byte big-endian values, saves them through saveMotion and then
			// broadcasts a refresh.
			case 9: {
				byte[] aData = new byte[length - 11];
				int day = ((int) (bb[10] & 0xFF & 0xFF) | (((int) (bb[9] << 8) & 0xFF00) & 0xFF00))
						| (((int) (bb[8] << 16) & 0xFF0000) & 0xFF0000);
				day = (((int) (bb[7] << 24) & 0xFF000000) & 0xFF000000) | day;

				System.arraycopy(bb, 11, aData, 0, length - 11);

				// One slot for each whole 4-byte group, so 1 to 3 trailing bytes are never read;
				// for example, 10 bytes after offset 11 give 2 values.
				int[] res = new int[(length - 11) / 4];
				// Each pass reads i..i+3; the i = i + 3 below plus the loop's i++ moves i to the
				// next group, so i is always a multiple of 4 here and i / 4 is the slot index.
				for (int i = 0; i < (length - 11); i++) {
					if (i + 3 >= length - 11) {
						break;
					}
					res[i / 4] = (int) ((int) (aData[i + 3] & 0xFF) | (int) ((int) aData[i + 2] << 8 & 0xFF00))
							| (int) ((int) aData[i + 1] << 16 & 0xFF0000)
							| (int) ((int) aData[i] << 24 & 0xFF000000);
					// Values above 800000, or negative ones (top bit set), are replaced by 200.
					// For example, 00 00 01 2C gives 300 and is kept, while FF FF FF FF gives -1
					// and becomes 200.
					if (res[i / 4] > 800000 || res[i / 4] < 0) {
						res[i / 4] = 200;
					}
					i = i + 3;
				}

				// The values are stored before the broadcast, so receivers that reload on the
				// broadcast see the new data.
				TodayDataManager.getInstance(
						SJJLApplication.application)
						.saveMotion(day, res);
				sendBroadcastAction("com.melrotro.android.vibyte.fresh.sportview");
				return;
			}
			default: {
				return;
			}
			}

			// 命令3、4之后解析事件日志
			byte[] aData = new byte[length - 7];
			// The event-log scan also reads from byte 7, and any exception it throws is dropped
			// without a log.
			System.arraycopy(bb, 7, aData, 0, length - 7);
			try {
				parseEventLog(aData, aData.length);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Scans for records opened by aa bb and closed by bb aa. Fields sit at fixed offsets from the
	 * opening marker as 16-bit little-endian values from a+2 to a+19, and the timestamp at
	 * a+4..a+7 is assembled low byte first, unlike the big-endian timestamps elsewhere. Each
	 * record becomes one text line, written to two files in a directory named after the stored
	 * device; nothing is written when no device is stored.
	 */
	private void parseEventLog(byte[] aData, int aDataLength) {

		Log.e("aData.length", "=" + aData.length + "        aDataLength="
				+ aDataLength);
		// The loop stops one byte early, so a + 1 stays in range for the opener check.
		for (int a = 0; a < aDataLength - 1; a++) {
			// 找到数据包头！
			if (aData[a] == (byte) 0xaa && aData[a + 1] == (byte) 0xbb) {

				// Only the first closing marker after the opener counts; the break after writing
				// ends this inner scan, and the outer loop resumes at a + 1.
				for (int b = a; b < aDataLength; b++) {
					// 找到数据包尾！
					if (aData[b] == (byte) 0xbb && aData[b + 1] == (byte) 0xaa) {
						// motor_count：
						int motor_count = (int) (aData[a + 2] & 0xFF & 0xFF)
								| (((int) (aData[a + 3] << 8) & 0xFF00) & 0xFF00);

						// realtime：
						Long time_long = ((long) (aData[a + 4] & 0xFF & 0xFF)
								| (((long) (aData[a + 5] << 8) & 0xFF00) & 0xFF00)
								| (((long) (aData[a + 6] << 16) & 0xFF0000) & 0xFF0000) | (((long) (aData[a + 7] << 24) & 0xFF000000) & 0xFF000000));
						// Packed timestamp layout shared by every method here: bits 26-29 give
						// years after 2016, bits 22-25 the month, 17-21 the day, 12-16 the hour,
						// 6-11 the minute and 0-5 the second. For example, 0x0954E78F decodes to
						// 2018-5-10 14:30:15.
						int time_year = (int) (
								(time_long >> 2 * 13) & 0xF) + 2016;
						int time_month = (int) ((time_long >> 2 * 11) & 0xF);
						int time_day = (int) ((time_long >> 2 * 8 + 1) & 0x1F);
						int time_hours = (int) ((time_long >> 12) & 0x1F);
						int time_minute = (int) ((time_long >> 6) & 0x3F);
						int time_second = (int) (((time_long)) & 0x3F);

						// touch_count：
						int touch_count = (int) (aData[a + 8] & 0xFF & 0xFF)
								| (((int) (aData[a + 9] << 8) & 0xFF00) & 0xFF00);

						// lcd_count：
						int lcd_count = (int) (aData[a + 10] & 0xFF & 0xFF)
								| (((int) (aData[a + 11] << 8) & 0xFF00) & 0xFF00);

						// pah8002_count：
						int pah8002_count = (int) (aData[a + 12] & 0xFF & 0xFF)
								| (((int) (aData[a + 13] << 8) & 0xFF00) & 0xFF00);

						// sleep_percent：
						int sleep_percent = (int) (aData[a + 14]
								& 0xFF & 0xFF)
								| (((int) (aData[a + 15] << 8) & 0xFF00) & 0xFF00);

						// capacity
						int capacity = (int) (aData[a + 16] & 0xFF & 0xFF)
								| (((int) (aData[a + 17] << 8) & 0xFF00) & 0xFF00);

						// voltage
						int voltage = (int) (aData[a + 18] & 0xFF & 0xFF)
								| (((int) (aData[a + 19] << 8) & 0xFF00) & 0xFF00);

						StringBuffer log = new StringBuffer();

						StringBuffer sb = new StringBuffer();
						sb.append("realtime : ");
						sb.append(time_year + "-" + time_month + "-" + time_day
								+ "  " + time_hours + ":" + time_minute + ":"
								+ time_second);
						sb.append("    ");

						sb.append("motor_count : ");
						sb.append("" + motor_count);
						sb.append("    ");

						sb.append("touch_count : ");
						sb.append("" + touch_count);
						sb.append("    ");

						sb.append("lcd_count : ");
						sb.append("" + lcd_count);
						sb.append("    ");

						sb.append("pah8002_count : ");
						sb.append("" + pah8002_count);
						sb.append("    ");

						sb.append("sleep_percent : ");
						sb.append("" + sleep_percent);
						sb.append("    ");

						sb.append("capacity : ");
						sb.append("" + capacity);
						sb.append("    ");

						sb.append("voltage : ");
						sb.append("" + voltage);
						sb.append("    ");

						sb.append("\r\n");

						log.append(sb.toString());

						// The device name is read from DevicePrefs again for each path, and both
						// files receive the same text.
						if (DevicePrefs.getInstance(
								SJJLApplication.application).loadDevice() != null) {
							FileLogger.writeToFile(
									logTag,
									"/sdcard/_vibyte_"
											+ DevicePrefs
													.getInstance(
															SJJLApplication.application)
													.loadDevice().getName()
											+ "/",
									"EventLog.txt", log.toString());
							FileLogger.writeToFile(
									logTag,
									"/sdcard/_vibyte_"
											+ DevicePrefs
													.getInstance(
															SJJLApplication.application)
													.loadDevice().getName()
											+ "/",
									"EventLog_没有加密.txt", log.toString());
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * 解析一天的数据
	 */
	private void parseDayData(byte[] aData, int aDataLength) {

		// Payload layout read here: bytes 0-3 hold a big-endian packed date; 4-6, 7-9, 10-12 and
		// 13-15 hold steps, distance, count and calories as 24-bit big-endian values; 16-303 hold
		// 288 one-byte slots; 504-6263 hold 1440 four-byte step values; activity blocks are
		// searched from 6648.
		DetailedDayRecord dayRecord = new DetailedDayRecord();
		// Scratch buffer sized to the whole payload so any block fits; each block is copied to its
		// front, over the previous block's bytes, before parseHistoryActivity reads it.
		byte[] activityGpsData = new byte[aDataLength];

		Long time_long = ((long) (aData[3] & 0xFF & 0xFF)
				| (((long) (aData[2] << 8) & 0xFF00) & 0xFF00)
				| (((long) (aData[1] << 16) & 0xFF0000) & 0xFF0000) | (((long) (aData[0] << 24) & 0xFF000000) & 0xFF000000));
		int time_year = (int) ((time_long >> 2 * 13) & 0xF) + 2016;
		int time_month = (int) ((time_long >> 2 * 11) & 0xF);
		int time_day = (int) ((time_long >> 2 * 8 + 1) & 0x1F);

		dayRecord.setYear(time_year);
		dayRecord.setMonth(time_month);
		dayRecord.setDay(time_day);

		// The progress broadcast is sent for every day packet, even one that the check below then
		// discards.
		sendBroadcastWithData("com.melrotro.android.vibyte.fresh.progress.show",
				"获取" + time_year + "年" + time_month + "月" + time_day + "日数据结束");

		// Only days that TimeUtils reports as before today are stored; a packet for today stops
		// here, after the broadcast.
		if (!TimeUtils.isDateBeforeToday(time_year, time_month, time_day)) {
			return;
		}
		dayRecord.setDate(time_year, time_month, time_day);

		// Three bytes allow 0 to 16777215; for example, 00 27 10 gives 10000.
		long left12Count = (aData[6] & 0xFF & 0xFF)
				| (((long) (aData[5] << 8) & 0xFF00) & 0xFF00)
				| (((long) (aData[4] << 16) & 0xFF0000) & 0xFF0000);
		dayRecord.setSteps((int) left12Count);

		// Formatted by formatKilometers, so a raw 5230 is stored as "5.23".
		int kilom = (aData[9] & 0xFF & 0xFF)
				| ((int) (aData[8] << 8) & 0xFF00) & 0xFF00
				| ((int) (aData[7] << 16) & 0xFF0000) & 0xFF0000;
		dayRecord.setDistance(formatKilometers(kilom));

		long left8Count = (aData[12] & 0xFF & 0xFF)
				| (((long) (aData[11] << 8) & 0xFF00) & 0xFF00)
				| (((long) (aData[10] << 16) & 0xFF0000) & 0xFF0000);
		dayRecord.setCount((int) left8Count);

		// Every day record is stored with a score of 0.
		dayRecord.setScore((0));

		int calori = (aData[15] & 0xFF & 0xFF)
				| ((int) (aData[14] << 8) & 0xFF00) & 0xFF00
				| ((int) (aData[13] << 16) & 0xFF0000) & 0xFF0000;
		dayRecord.setCalories(calori);

		// 所有天都有288个数据
		int[] minutePrecision = new int[288];
		// If the payload is shorter than 304 bytes, the read throws; the catch ends the loop and
		// leaves the remaining slots at 0.
		for (int i = 16; i < 16 + 288; i++) {

			try {
				minutePrecision[i - 16] = (int) (aData[i] & 0xFF);
			} catch (Exception e) {
				break;
			}

		}
		dayRecord.setSlots(minutePrecision);

		List<Schedule> activeList = new ArrayList<>();
		int searchEnd = aDataLength - 4;

		// -------- 计步数据：每4字节一个值，超出范围记为200 --------
		String stepValues = "";
		// Reads 4-byte big-endian step values from offset 504. Because of the b + 4 <= 6264 bound,
		// the last read starts at 6260, so this reads 1440 values, through byte 6263. Each value
		// is appended with a trailing comma, for example "12,0,200,".
		for (int b = 504; b < 6264 && b + 4 <= 6264; b = b + 4) {
			int count2 = aData[b + 3] & 0xFF & 0xFF
					| (((int) (aData[b + 2] << 8) & 0xFF00) & 0xFF00)
					| (((int) (aData[b + 1] << 16) & 0xFF0000) & 0xFF0000)
					| (((int) (aData[b] << 24) & 0xFF000000) & 0xFF000000);
			// A value of -1 becomes 1 and is kept, while any other negative value is out of range
			// below and is written as "200,".
			if (count2 == -1) {
				count2 = 1;
			}
			stepValues = (count2 <= 800000 && count2 >= 0) ? stepValues
					+ count2 + "," : stepValues + "200,";
		}
		dayRecord.setTitle(stepValues);

		// -------- 活动数据：ff ff ff ff 开头，ff ff ff fe 结尾 --------
		for (int b = 6648; b < searchEnd; b++) {
			// For each ff ff ff ff start marker from offset 6648, the inner scan looks for an ff
			// ff ff fe end; meeting another ff ff ff ff first drops the block unstored. The outer
			// loop keeps moving one byte at a time, so later start markers, including the one that
			// caused a drop, are tried on their own.
			if (aData[b] == (byte) 0xff && aData[b + 1] == (byte) 0xff
					&& aData[b + 2] == (byte) 0xff && aData[b + 3] == (byte) 0xff) {
				for (int i = b + 4; i < aDataLength - 3; i++) {
					if (aData[i] == (byte) 0xff && aData[i + 1] == (byte) 0xff
							&& aData[i + 2] == (byte) 0xff
							&& aData[i + 3] == (byte) 0xff) {
						Log.e(logTag, "历史活动没有结束符，去掉！");
						break;
					} else if (aData[i] == (byte) 0xff
							&& aData[i + 1] == (byte) 0xff
							&& aData[i + 2] == (byte) 0xff
							&& aData[i + 3] == (byte) 0xfe) {
						// The block body is everything between the two markers; for example, a
						// start at 6648 and an end at 6720 give 68 bytes beginning at 6652.
						int activeLength = i - (b + 4);
						System.arraycopy(aData, b + 4, activityGpsData, 0,
								activeLength);
						Schedule histroyActive = parseHistoryActivity(

								activityGpsData, activeLength);
						activeList.add(histroyActive);
						break;
					}

				}
			}

		}
		// An empty list is stored when no complete block was found.
		dayRecord.setEntries(activeList);

		// A failed insert is dropped without a log, so that day is simply not stored.
		try {
			HistoryDataManager.getInstance(SJJLApplication.application).insertHistoryData(
					dayRecord);
		} catch (Exception e2) {
		}
	}

	/**
	 * Decodes one activity block body: bytes 0-3 hold the packed start time, 4 the interval, 5-7 a
	 * 24-bit version, then come 19-byte segments, and the last 13 bytes hold end steps, distance,
	 * calories and end time. Returns the filled Schedule; parseDayData decides where it is stored.
	 */
	private Schedule parseHistoryActivity(byte[] activityGpsData,
			int activityGpsLength) {
		Schedule histroyActive = new Schedule();

		// Holds everything after the 8-byte header, trailer included.
		byte[] everySportData = new byte[activityGpsLength - 8];

		Long time_long = ((long) (activityGpsData[3] & 0xFF & 0xFF)
				| (((long) (activityGpsData[2] << 8) & 0xFF00) & 0xFF00)
				| (((long) (activityGpsData[1] << 16) & 0xFF0000) & 0xFF0000) | (((long) (activityGpsData[0] << 24) & 0xFF000000) & 0xFF000000));
		int time_year = (int) ((time_long >> 2 * 13) & 0xF) + 2016;
		int time_month = (int) ((time_long >> 2 * 11) & 0xF);
		int time_day = (int) ((time_long >> 2 * 8 + 1) & 0x1F);
		int time_hours = (int) ((time_long >> 12) & 0x1F);
		int time_minute = (int) ((time_long >> 6) & 0x3F);
		int time_second = (int) (((time_long)) & 0x3F);

		histroyActive.setStartYear(time_year);

		histroyActive.setStartMonth(time_month);

		histroyActive.setStartDay(time_day);

		histroyActive.setStartHour(time_hours);

		histroyActive.setStartMinute(time_minute);

		histroyActive.setStartSecond(time_second);

		// The interval is one unsigned byte, from 0 to 255.
		int time_interval = activityGpsData[4] & 0xFF;
		histroyActive.setMeasureInterval(time_interval);

		// Bytes FF 00 03, for example, give 0xFF0003, so smallVersion is 3 and the check below
		// uses the trailer step total.
		int version = (activityGpsData[7] & 0xFF & 0xFF)
				| (((int) (activityGpsData[6] << 8) & 0xFF00) & 0xFF00)
				| (((int) (activityGpsData[5] << 16) & 0xFF0000) & 0xFF0000);
		int smallVersion = version - 0xFF0000;

		Log.e(logTag, "历史数据-----------解析活动---------- 版本号:" + "smallVersion = "
				+ smallVersion);

		// 保存活动数据
		System.arraycopy(activityGpsData, 8, everySportData, 0,
				everySportData.length);
		List<Segment> everyActiveList = new ArrayList<>();
		Segment activeItem;
		// The 13-byte trailer is shorter than one segment, so integer division drops it; a length
		// of 59 = 8 + 2*19 + 13 gives 51 bytes and a count of 2.
		int count = everySportData.length / 19;
		int activeSteps = 0;

		for (int i = 0; i < count; i++) {
			activeItem = new Segment();
			int[] res = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			for (byte k = 0; k < 12; k++) {
				res[k] = (int) everySportData[i * 19 + k]
						& 0xFF;
			}
			// Bytes 0-11 of each segment become twelve unsigned values, 12-17 three 16-bit
			// big-endian values joined as "a#b#c", and byte 18 the step delta; speed bytes 01 2C
			// 00 64 00 00 give "300#100#0".
			int mS1 = (int) ((int) everySportData[i * 19 + 13] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 12] << 8 & 0xFF00);
			int mS2 = (int) ((int) everySportData[i * 19 + 15] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 14] << 8 & 0xFF00);
			int mS3 = (int) ((int) everySportData[i * 19 + 17] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 16] << 8 & 0xFF00);
			Log.e(logTag, "历史数据-----------解析活动----------速度 <1>:" + mS1);
			Log.e(logTag, "历史数据-----------解析活动----------速度 <2>:" + mS2);
			Log.e(logTag, "历史数据-----------解析活动----------速度 <3>:" + mS3);
			activeItem.setSpeeds("" + mS1 + "#" + mS2 + "#" + mS3);
			int mT = (int) everySportData[i * 19 + 18] & 0xFF;
			Log.e(logTag, "历史数据-----------解析活动----------步数增量:" + mT);
			activeSteps += mT;
			activeItem.setStepDelta(mT);
			activeItem.setHeartRates(res);
			everyActiveList.add(activeItem);
		}

		// Steps start as the sum of segment deltas; a version of 0xFF0000 or more, meaning byte 5
		// is 0xFF, replaces this sum with the trailer total.
		histroyActive.setSteps(activeSteps);
		histroyActive.setSegments(everyActiveList);

		// 活动数据结束总步数
		int historyEndSteps = (activityGpsData[activityGpsLength - 11] & 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 12] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 13] << 16) & 0xFF0000)
				& 0xFF0000;

		// Trailer offsets count back from the end: length-13..-11 end steps, -10..-8 distance,
		// -7..-5 calories, -4..-1 end time, each big-endian.
		Log.e(logTag, "历史数据-----------解析活动----------结束步数:"
				+ historyEndSteps);

		// 版本号不低于0xFF0000时使用手环计算的结束步数
		if (version >= 0xFF0000) {
			histroyActive.setSteps(historyEndSteps);
		}

		// 获取结束距离
		int historyEndDistance = (activityGpsData[activityGpsLength - 8]
				& 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 9] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 10] << 16) & 0xFF0000)
				& 0xFF0000;
		histroyActive
				.setDistance(formatKilometers(historyEndDistance));

		// 获取结束卡路里值
		int historyEndCalori = (activityGpsData[activityGpsLength - 5]
				& 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 6] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 7] << 16) & 0xFF0000)
				& 0xFF0000;

		histroyActive.setCalories(historyEndCalori);

		// 活动结束时间
		Long time_long_end = ((long) (activityGpsData[activityGpsLength - 1]
				& 0xFF & 0xFF)
				| (((long) (activityGpsData[activityGpsLength - 2] << 8) & 0xFF00) & 0xFF00)
				| (((long) (activityGpsData[activityGpsLength - 3] << 16) & 0xFF0000) & 0xFF0000) | (((long) (activityGpsData[activityGpsLength - 4] << 24) & 0xFF000000) & 0xFF000000));
		// The end time uses the same packed bit layout as the start time.
		int time_year_end = (int) ((time_long_end >> 2 * 13) & 0xF) + 2016;
		int time_month_end = (int) ((time_long_end >> 2 * 11) & 0xF);
		int time_day_end = (int) ((time_long_end >> 2 * 8 + 1) & 0x1F);
		int time_hours_end = (int) ((time_long_end >> 12) & 0x1F);
		int time_minute_end = (int) ((time_long_end >> 6) & 0x3F);
		int time_second_end = (int) (((time_long_end)) & 0x3F);

		histroyActive.setEndYear(time_year_end);
		histroyActive.setEndMonth(time_month_end);
		histroyActive.setEndDay(time_day_end);
		histroyActive.setEndHour(time_hours_end);
		histroyActive.setEndMinute(time_minute_end);
		histroyActive.setEndSecond(time_second_end);

		return histroyActive;
	}

	/**
	 * Same decoding as parseHistoryActivity, but the Schedule is stored directly through
	 * addActive2 on the shared TodayDataManager instead of being returned. parseActivityStream
	 * calls it for blocks whose version is nonzero and whose smallVersion isn't 3.
	 */
	private void parseTodayActivity(byte[] activityGpsData,
			int activityGpsLength) {
		// ========= 当天活动
		Schedule todayActive = new Schedule();

		byte[] everySportData = new byte[activityGpsLength - 8];
		Long time_long = ((long) (activityGpsData[3] & 0xFF & 0xFF)
				| (((long) (activityGpsData[2] << 8) & 0xFF00) & 0xFF00)
				| (((long) (activityGpsData[1] << 16) & 0xFF0000) & 0xFF0000) | (((long) (activityGpsData[0] << 24) & 0xFF000000) & 0xFF000000));
		int time_year = (int) ((time_long >> 2 * 13) & 0xF) + 2016;
		int time_month = (int) ((time_long >> 2 * 11) & 0xF);
		int time_day = (int) ((time_long >> 2 * 8 + 1) & 0x1F);
		int time_hours = (int) ((time_long >> 12) & 0x1F);
		int time_minute = (int) ((time_long >> 6) & 0x3F);
		int time_second = (int) (((time_long)) & 0x3F);
		todayActive.setStartYear(time_year);
		todayActive.setStartMonth(time_month);
		todayActive.setStartDay(time_day);
		todayActive.setStartHour(time_hours);
		todayActive.setStartMinute(time_minute);
		todayActive.setStartSecond(time_second);

		Log.e("DataUtils", "当天活动数据-> 开始时间=>" + time_year + "-" + time_month
				+ "-" + time_day + "  " + time_hours + ":" + time_minute + ":"
				+ time_second);
		int time_interval = activityGpsData[4] & 0xFF;
		todayActive.setMeasureInterval(time_interval);

		int version = (activityGpsData[7] & 0xFF & 0xFF)
				| (((int) (activityGpsData[6] << 8) & 0xFF00) & 0xFF00)
				| (((int) (activityGpsData[5] << 16) & 0xFF0000) & 0xFF0000);
		int smallVersion = version - 0xFF0000;
		Log.e(logTag, "当天数据-----------解析活动----------" + "版本号:" + version
				+ "      0xFF0000 = 16711680   smallVersion = " + smallVersion);

		// 保存活动数据
		System.arraycopy(activityGpsData, 8, everySportData, 0,
				everySportData.length);
		List<Segment> everyActiveList = new ArrayList<>();
		Segment activeItem;
		int count = everySportData.length / 19;
		int activeSteps = 0;

		for (int i = 0; i < count; i++) {
			activeItem = new Segment();
			int[] res = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			for (byte k = 0; k < 12; k++) {
				res[k] = (int) everySportData[i * 19 + k]
						& 0xFF;
			}
			int mS1 = (int) ((int) everySportData[i * 19 + 13] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 12] << 8 & 0xFF00);
			int mS2 = (int) ((int) everySportData[i * 19 + 15] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 14] << 8 & 0xFF00);
			int mS3 = (int) ((int) everySportData[i * 19 + 17] & 0xFF)
					| (int) ((int) everySportData[i * 19 + 16] << 8 & 0xFF00);
			Log.e(logTag, "当天数据-----------解析活动----------速度 <1>:" + mS1);
			Log.e(logTag, "当天数据-----------解析活动----------速度 <2>:" + mS2);
			Log.e(logTag, "当天数据-----------解析活动----------速度 <3>:" + mS3);
			activeItem.setSpeeds("" + mS1 + "#" + mS2 + "#" + mS3);
			int mT = (int) everySportData[i * 19 + 18] & 0xFF;
			activeSteps += mT;
			Log.e(logTag, "当天数据-----------解析活动----------步数增量:" + mT);
			activeItem.setStepDelta(mT);
			activeItem.setHeartRates(res);
			everyActiveList.add(activeItem);
		}
		Log.e(logTag, "当天数据-----------解析活动----------总步数:" + activeSteps);

		todayActive.setSteps(activeSteps);
		todayActive.setSegments(everyActiveList);

		// 活动数据结束总步数
		int historyEndSteps = (activityGpsData[activityGpsLength - 11]
				& 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 12] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 13] << 16) & 0xFF0000)
				& 0xFF0000;

		Log.e(logTag, "当天数据-----------解析活动----------结束步数:"
				+ historyEndSteps);

		// 版本号不低于0xFF0000时使用手环计算的结束步数
		if (version >= 0xFF0000) {
			todayActive.setSteps(historyEndSteps);
		}

		// 获取结束距离
		int historyEndDistance = (activityGpsData[activityGpsLength - 8]
				& 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 9] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 10] << 16) & 0xFF0000)
				& 0xFF0000;

		todayActive
				.setDistance(formatKilometers(historyEndDistance));

		// 获取结束卡路里值
		int historyEndCalori = (activityGpsData[activityGpsLength - 5]
				& 0xFF & 0xFF)
				| ((int) (activityGpsData[activityGpsLength - 6] << 8) & 0xFF00)
				& 0xFF00
				| ((int) (activityGpsData[activityGpsLength - 7] << 16) & 0xFF0000)
				& 0xFF0000;

		todayActive.setCalories(historyEndCalori);

		// 活动结束时间
		Long time_long_end = ((long) (activityGpsData[activityGpsLength - 1]
				& 0xFF & 0xFF)
				| (((long) (activityGpsData[activityGpsLength - 2] << 8) & 0xFF00) & 0xFF00)
				| (((long) (activityGpsData[activityGpsLength - 3] << 16) & 0xFF0000) & 0xFF0000) | (((long) (activityGpsData[activityGpsLength - 4] << 24) & 0xFF000000) & 0xFF000000));
		int time_year_end = (int) ((time_long_end >> 2 * 13) & 0xF) + 2016;
		int time_month_end = (int) ((time_long_end >> 2 * 11) & 0xF);
		int time_day_end = (int) ((time_long_end >> 2 * 8 + 1) & 0x1F);
		int time_hours_end = (int) ((time_long_end >> 12) & 0x1F);
		int time_minute_end = (int) ((time_long_end >> 6) & 0x3F);
		int time_second_end = (int) (((time_long_end)) & 0x3F);

		Log.e(logTag, "当天活动数据-> 结束时间=>" + time_year_end + "-"
				+ time_month_end + "-" + time_day_end + "  " + time_hours_end
				+ ":" + time_minute_end + ":" + time_second_end);

		todayActive.setEndYear(time_year_end);
		todayActive.setEndMonth(time_month_end);
		todayActive.setEndDay(time_day_end);
		todayActive.setEndHour(time_hours_end);
		todayActive.setEndMinute(time_minute_end);
		todayActive.setEndSecond(time_second_end);

		// Stored here with no broadcast of its own; case 3 sends one after the whole stream is
		// parsed.
		sportDatabase.addActive2(todayActive);
	}

	/**
	 * Scans the case 3 payload for blocks between ff ff ff ff and ff ff ff fe, and routes each one
	 * by the version and flag in its header. Version 0 goes to parse6AxisActivity; smallVersion 3
	 * goes to the GPS or no-GPS parser, chosen by byte a+12; any other version goes to
	 * parseTodayActivity with the whole body. A second ff ff ff ff before the end marker drops the
	 * block.
	 */
	private void parseActivityStream(byte[] aData, int aDataLength) {

		Log.e(logTag, "解析活动数据 : aDataLength = " + aDataLength);
		// Scratch buffer shared by all blocks of this payload; each block overwrites its front.
		byte[] activityGpsData = new byte[aDataLength];
		// 每段活动以 ff ff ff ff 开头，以 ff ff ff fe 结尾
		for (int a = 0; a < aDataLength - 4; a++) {
			if (aData[a] == (byte) 0xff && aData[a + 1] == (byte) 0xff
					&& aData[a + 2] == (byte) 0xff && aData[a + 3] == (byte) 0xff) {
				for (int b = a + 4; b < aDataLength - 3; b++) {
					if (aData[b] == (byte) 0xff && aData[b + 1] == (byte) 0xff
							&& aData[b + 2] == (byte) 0xff
							&& aData[b + 3] == (byte) 0xff) {
						Log.e(logTag, "当天活动没有结束符，去掉！");
						break;
					} else {
						if (aData[b] == (byte) 0xff && aData[b + 1] == (byte) 0xff
								&& aData[b + 2] == (byte) 0xff
								&& aData[b + 3] == (byte) 0xfe) {

							Log.e(logTag, "当天活动结束符！整段活动！");
							// Body length between the markers, before any header is skipped.
							int activeLength = b - (a + 4);

							// The block header is read relative to the start marker at a: a+4..a+7
							// hold the packed start time, a+8 the interval, a+9..a+11 a 24-bit
							// version, a+12 the flag and a+13 the type byte.
							Long time_long = ((long) (aData[a + 7] & 0xFF & 0xFF)
									| (((long) (aData[a + 6] << 8) & 0xFF00) & 0xFF00)
									| (((long) (aData[a + 5] << 16) & 0xFF0000) & 0xFF0000) | (((long) (aData[a + 4] << 24) & 0xFF000000) & 0xFF000000));
							int time_year = (int) ((time_long >> 2 * 13) & 0xF) + 2016;
							int time_month = (int) ((time_long >> 2 * 11) & 0xF);
							int time_day = (int) ((time_long >> 2 * 8 + 1) & 0x1F);
							int time_hours = (int) ((time_long >> 12) & 0x1F);
							int time_minute = (int) ((time_long >> 6) & 0x3F);
							int time_second = (int) (((time_long)) & 0x3F);
							// Kept as a signed byte, so values above 127 are logged and passed on
							// as negative numbers.
							byte time_interval = aData[a + 8];

							int version = (aData[a + 11] & 0xFF & 0xFF)
									| (((int) (aData[a + 10] << 8) & 0xFF00) & 0xFF00)
									| (((int) (aData[a + 9] << 16) & 0xFF0000) & 0xFF0000);

							if (version != 0) {
								int smallVersion = version - 0xFF0000;
								byte gps_flag = aData[a + 12];
								byte sport_type = aData[a + 13];

								Log.e(logTag, "活动开始包解析：");
								Log.e(logTag, "====>   " + time_year + "-"
										+ time_month + "-" + time_day + "  "
										+ time_hours + ":" + time_minute + ":"
										+ time_second);
								Log.e(logTag, "====>   time_interval = "
										+ time_interval);
								Log.e(logTag, "====>   version = "
										+ smallVersion);
								Log.e(logTag, "====>   gps_flag = " + gps_flag);
								Log.e(logTag, "====>   sport_type = "
										+ sport_type);

								StringBuffer log = new StringBuffer();
								StringBuffer sb = new StringBuffer();
								sb.append("\r\n");
								sb.append("====>   " + time_year + "-"
										+ time_month + "-" + time_day + "  "
										+ time_hours + ":" + time_minute + ":"
										+ time_second);
								sb.append("\r\n");
								sb.append("====>   time_interval = "
										+ time_interval);
								sb.append("\r\n");
								sb.append("====>   version = " + smallVersion);
								sb.append("\r\n");
								sb.append("====>   gps_flag = " + gps_flag);
								sb.append("\r\n");
								sb.append("====>   sport_type = " + sport_type);
								sb.append("\r\n");
								log.append(sb.toString());

								// For smallVersion 3, 10 header bytes plus 16 more are skipped, so
								// the data runs from a+30 up to the end marker. For example, a = 0
								// and an end marker at b = 100 give activeLength 96, then 86, and
								// a dataLength of 70 covering bytes 30-99.
								if (smallVersion == 3) {
									// 跳过10字节包头和16字节
									activeLength = activeLength - 10;
									int dataLength = activeLength - 16;
									System.arraycopy(aData, a + 4 + 10
											+ 16, activityGpsData, 0, dataLength);
									// Flag values other than 0 and 1 parse nothing for this block.
									if (gps_flag == 0x00) {// 无GPS的活动！
										parseActiveNoGps(activityGpsData, dataLength, time_year, time_month, time_day, time_hours, time_minute, time_second
												, time_interval, smallVersion,
												gps_flag, sport_type);
										break;
									} else if (gps_flag == 0x01) {// 有GPS的活动！
										parseActiveHasGps(activityGpsData,
												dataLength, time_year, time_month, time_day, time_hours, time_minute, time_second
												, time_interval, smallVersion, gps_flag);
									}
									// Both branches leave the inner scan, and the outer loop then
									// resumes at a + 1.
									break;
								}

								// Other versions pass the whole body, header included, because
								// parseTodayActivity decodes the header itself.
								System.arraycopy(aData, a + 4,
										activityGpsData, 0,
										activeLength);
								parseTodayActivity(activityGpsData,
										activeLength);
								break;

							} else {// 6轴
								// A version-0 block uses the same 26-byte skip before its sensor
								// rows.
								byte gps_flag = aData[a + 12];
								byte sport_type = aData[a + 13];
								Log.e(logTag, "6轴数据开始包解析：");
								Log.e(logTag, "====>   " + time_year + "-"
										+ time_month + "-" + time_day + "  "
										+ time_hours + ":" + time_minute + ":"
										+ time_second);
								Log.e(logTag, "====>   time_interval = "
										+ time_interval);
								Log.e(logTag, "====>   version = " + version);
								Log.e(logTag, "====>   gps_flag = " + gps_flag);
								Log.e(logTag, "====>   sport_type = "
										+ sport_type);

								StringBuffer log = new StringBuffer();
								StringBuffer sb = new StringBuffer();
								sb.append("\r\n");
								sb.append("====>   " + time_year + "-"
										+ time_month + "-" + time_day + "  "
										+ time_hours + ":" + time_minute + ":"
										+ time_second);
								sb.append("\r\n");
								sb.append("====>   time_interval = "
										+ time_interval);
								sb.append("\r\n");
								sb.append("====>   version = " + version);
								sb.append("\r\n");
								sb.append("====>   gps_flag = " + gps_flag);
								sb.append("\r\n");
								sb.append("====>   sport_type = " + sport_type);
								sb.append("\r\n");
								log.append(sb.toString());

								activeLength = activeLength - 10;
								int dataLength = activeLength - 16;
								System.arraycopy(aData, a + 4 + 10 + 16,
										activityGpsData, 0, dataLength);
								parse6AxisActivity(activityGpsData, dataLength, time_year, time_month, time_day, time_hours, time_minute, time_second
										, time_interval, version,
										gps_flag, sport_type);
								break;
							}

						}
					}
				}
			}

		}
	}

	/**
	 * Builds a Schedule from the header values and from the data after the 26 skipped bytes:
	 * 20-byte sensor rows, then a 13-byte trailer, then 13 bytes that are never read. The rows are
	 * exported to an .xls sheet, and the Schedule is stored through ActiveManager with empty
	 * activeData. Any exception is logged, and the activity is then not stored.
	 */
	private void parse6AxisActivity(byte[] aData, int aDataLength, int time_year, int time_month,
			int time_day, int time_hours, int time_minute,
			int time_second, int time_interval, int version, int gps_flag,
			int sport_type) {

		try {
			Log.e(logTag, "================> 解析-6轴 ： parsey6Zhou ");

			Schedule todayActive = new Schedule(); // 6轴活动！
			// 开始时间
			todayActive.setStartYear(time_year);
			todayActive.setStartMonth(time_month);
			todayActive.setStartDay(time_day);
			todayActive.setStartHour(time_hours);
			todayActive.setStartMinute(time_minute);
			todayActive.setStartSecond(time_second);
			todayActive.setMeasureInterval(time_interval);
			todayActive.setVersion(version);
			todayActive.setGpsFlag(gps_flag);

			List<SensorRow> list = new ArrayList<>();
			SensorRow sensorRow;
			// The row area ends 26 bytes before the end. aDataLength 66, for example, gives length
			// 40 and two rows; steps sit at 40-42, distance at 43-45, calories at 46-48, the end
			// time at 49-52, and bytes 53-65 are unread.
			int length = aDataLength - 13 - 13;

			// A row that starts below length but runs past it still reads all 20 bytes, taking the
			// extra ones from the trailer area.
			for (int indexa = 0; indexa < length; indexa = indexa + 20) {

				sensorRow =new SensorRow();
				// Six 16-bit values stored low byte first; the short cast makes them signed, so
				// bytes 18 FC give -1000.
				String axis_x = ""+
						(short)((aData[indexa] &0xFF & 0xFF)
								|(((int)(aData[indexa+1]<<8)&0xFF00)&0xFF00));

				String axis_y =""+
						(short)((aData[indexa+2] &0xFF & 0xFF)
								|(((int)(aData[indexa+3]<<8)&0xFF00)&0xFF00));
				String axis_z = ""+
						(short)((aData[indexa+4] &0xFF & 0xFF)
								|(((int)(aData[indexa+5]<<8)&0xFF00)&0xFF00));
				
				String mag_x = ""+
						(short)((aData[indexa+6] &0xFF & 0xFF)
								|(((int)(aData[indexa+7]<<8)&0xFF00)&0xFF00));
				
				String mag_y = ""+
						(short)((aData[indexa+8] &0xFF & 0xFF)
								|(((int)(aData[indexa+9]<<8)&0xFF00)&0xFF00));
				
				String mag_z = ""+
						(short)((aData[indexa+10] &0xFF & 0xFF)
								|(((int)(aData[indexa+11]<<8)&0xFF00)&0xFF00));
				
				// The last 8 bytes of a row are two little-endian floats read through bytesToFloat
				// and kept as decimal text.
				String pitch = ""+bytesToFloat(aData[indexa+12], aData[indexa+13], aData[indexa+14], aData[indexa+15]);
				
				String roll = ""+bytesToFloat(aData[indexa+16], aData[indexa+17], aData[indexa+18], aData[indexa+19]);
			
				sensorRow.axisX=axis_x;
				sensorRow.axisY=axis_y;
				sensorRow.axisZ=axis_z;
				sensorRow.magX=mag_x;
				sensorRow.magY=mag_y;
				sensorRow.magZ=mag_z;
				sensorRow.pitch=pitch;
				sensorRow.roll=roll;
				list.add(sensorRow);
			}

			// 把数据保存到excel:6轴数据
			if (ExcelExporter.exportToExcel("/sdcard/vibyte/", "excel_6zhou_"+
					TimeUtils.getCurrentDateTime() +".xls", "6轴数据",
					list)) {

			}

			Log.e(logTag, "================> 解析-无GPS : value = " + "");

			// Row values go only to the spreadsheet, so the stored activity carries no per-row
			// data.
			todayActive.setActiveData("");

			// 活动数据结束总步数
			int historyEndSteps = (aData[aDataLength - 11 - 13] & 0xFF)
					| ((aData[aDataLength - 12 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 13 - 13] << 16) & 0xFF0000);

			Log.e(logTag, "活动数据---------------------结束步数:" + historyEndSteps);

			// In this path, steps come only from the trailer; no segment sum is computed.
			todayActive.setSteps(historyEndSteps);

			// 获取结束距离
			int historyEndDistance = (aData[aDataLength - 8 - 13] & 0xFF)
					| ((aData[aDataLength - 9 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 10 - 13] << 16) & 0xFF0000);
			todayActive.setDistance(formatKilometers(historyEndDistance));

			Log.e(logTag, "活动数据---------------------结束距离:" + historyEndDistance);

			// 获取结束卡路值
			int historyEndCalori = (aData[aDataLength - 5 - 13] & 0xFF)
					| ((aData[aDataLength - 6 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 7 - 13] << 16) & 0xFF0000);
			todayActive.setCalories(historyEndCalori);

			Log.e(logTag, "活动数据---------------------结束卡路里:" + historyEndCalori);

			// 活动结束时间
			Long time_long_end = ((long) (aData[aDataLength - 1 - 13] & 0xFF)
					| (((long) (aData[aDataLength - 2 - 13] << 8) & 0xFF00) & 0xFF00)
					| (((long) (aData[aDataLength - 3 - 13] << 16) & 0xFF0000) & 0xFF0000)
					| (((long) (aData[aDataLength - 4 - 13] << 24) & 0xFF000000) & 0xFF000000));
			int time_year_end = (int) ((time_long_end >> 2 * 13) & 0xF) + 2016;
			int time_month_end = (int) ((time_long_end >> 2 * 11) & 0xF);
			int time_day_end = (int) ((time_long_end >> 2 * 8 + 1) & 0x1F);
			int time_hours_end = (int) ((time_long_end >> 12) & 0x1F);
			int time_minute_end = (int) ((time_long_end >> 6) & 0x3F);
			int time_second_end = (int) (((time_long_end)) & 0x3F);

			Log.e(logTag, "当天活动数据-> 结束时间=>" + time_year_end + "-"
					+ time_month_end + "-" + time_day_end + "  "
					+ time_hours_end + ":" + time_minute_end + ":"
					+ time_second_end);

			todayActive.setEndYear(time_year_end);
			todayActive.setEndMonth(time_month_end);
			todayActive.setEndDay(time_day_end);
			todayActive.setEndHour(time_hours_end);
			todayActive.setEndMinute(time_minute_end);
			todayActive.setEndSecond(time_second_end);

			ActiveManager
					.getInstance(context)
					.saveHistoryActive(todayActive);
		} catch (Exception e) {
			Log.e(logTag, "解析活动出错:" + e.toString());
			return;
		}
	}

	/**
	 * Parses a smallVersion-3 block without position data. The data holds 2-byte records, whose
	 * first byte is collected as a step value and whose second byte is written beside it into
	 * activeData, followed by the trailer. The activity is stored through ActiveManager, then an
	 * upload is started when the network is available and a user with an id is stored.
	 */
	private void parseActiveNoGps(byte[] aData, int aDataLength, int time_year, int time_month, int time_day, int time_hours, int time_minute
			, int time_second
			, int time_interval, int version, int gps_flag, int sport_type) {
		try {
			Log.e(logTag, "================> 解析-无GPS ： parseyActiveNoGps ");

			Schedule todayActive = new Schedule();
			// 开始时间
			todayActive.setStartYear(time_year);
			todayActive.setStartMonth(time_month); 
			todayActive.setStartDay(time_day);
			todayActive.setStartHour(time_hours);
			todayActive.setStartMinute(time_minute);
			todayActive.setStartSecond(time_second);
			todayActive.setMeasureInterval(time_interval); 
			todayActive.setVersion(version);
			todayActive.setGpsFlag(gps_flag);

			int everyData = 2;

			// Same trailer placement as parse6AxisActivity: 13 trailer bytes followed by 13 unread
			// bytes.
			int length = aDataLength - 13 - 13;
			List<Integer> list = new ArrayList<>();
			String value = "";
			for (int indexa = 0; indexa < length; indexa = indexa
					+ everyData) {
				int mStep2 = (int) (aData[indexa + 0] & 0xFF);

				list.add(mStep2);

				int mHR2 = (int) (aData[indexa + 1] & 0xFF);

				// Records are joined as "second,first" pairs separated by '#'; bytes 05 78 07 7A
				// give "120,5#122,7".
				value = ""
						+ ((indexa == 0) ? (value + mHR2 + "," + mStep2) : (value
								+ "#"
								+ mHR2 + "," + mStep2));
			}

			// 计算距离
			int height = UserManager
					.getInstance(context)
					.loadUserInfo().getHeight();
			// If loadUserInfo returns null, the getHeight call above throws into the outer catch,
			// so the activity is not stored.
			float step_length = UserConfig
					.getInstance(context).getStepLength();

			int cadence;
			float tempCalories;
			int[] sylist = new int[list.size()];
			for (int i = 0; i < sylist.length; i++) {
				sylist[i] = list.get(i).intValue();
			}
			int len = sylist.length;
			float calories = 0f;
			// MeasureHelper is one shared instance; it is reset here, before this activity's step
			// values are pushed in record order.
			MeasureHelper.getInstance().reset();
			for (int i = 0; i < len; i++) {
				cadence = MeasureHelper.getInstance().pushHeartRate(
						sylist[i]); // 保存并计算步频
				Log.e(logTag, "================> 解析-无GPS : " + "步数 = "
						+ sylist[i] + "           步频 = " + cadence);
				// computeCalories receives the step length, the height, the step value and the
				// value that pushHeartRate just returned for it.
				tempCalories = MeasureHelper.getInstance().computeCalories(
						step_length, height, sylist[i], cadence);
				calories = calories + tempCalories;
			}

			Log.e(logTag, "================> 解析-无GPS : value = " + value);
			todayActive.setActiveData(value);
			// Stores calcFactorOrDefault of the height and the configured step length with the
			// activity.
			todayActive.setStepLength(PickerData
					.calcFactorOrDefault(height, step_length));

			// 活动数据结束总步数
			int historyEndSteps = (aData[aDataLength - 11 - 13] & 0xFF)
					| ((aData[aDataLength - 12 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 13 - 13] << 16) & 0xFF0000);

			Log.e(logTag,"活动数据---------------------结束步数:"+historyEndSteps);
					
			todayActive.setSteps(historyEndSteps);

			// 获取结束距离
			int historyEndDistance = (aData[aDataLength - 8 - 13] & 0xFF)
					| ((aData[aDataLength - 9 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 10 - 13] << 16) & 0xFF0000);
			// The stored distance is the summed computeCalories result divided by 1000. The
			// band's distance is only logged.
			todayActive.setDistance(
					formatKilometers(calories));

			Log.e(logTag,"活动数据---------------------结束距离:"+historyEndDistance);
			Log.e(logTag,"<1>-------------------------> 距离，手环计算结果："+historyEndDistance);
			Log.e(logTag,"<1>-------------------------> 距离，app计算结果："+calories);

			// 获取结束卡路值
			int historyEndCalori = (aData[aDataLength - 5 - 13] & 0xFF)
					| ((aData[aDataLength - 6 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 7 - 13] << 16) & 0xFF0000);

			// Calories come from the trailer, while the distance above comes from the app-side
			// sum.
			todayActive.setCalories(historyEndCalori);

			Log.e(logTag,"活动数据---------------------结束卡路里:"+historyEndCalori);

			// 活动结束时间
			Long time_long_end = ((long) (aData[aDataLength - 1 - 13] & 0xFF)
					| (((long) (aData[aDataLength - 2 - 13] << 8) & 0xFF00) & 0xFF00)
					| (((long) (aData[aDataLength - 3 - 13] << 16) & 0xFF0000) & 0xFF0000)
					| (((long) (aData[aDataLength - 4 - 13] << 24) & 0xFF000000) & 0xFF000000));
			int time_year_end = (int) ((time_long_end >> 2 * 13) & 0xF) + 2016;
			int time_month_end = (int) ((time_long_end >> 2 * 11) & 0xF);
			int time_day_end = (int) ((time_long_end >> 2 * 8 + 1) & 0x1F);
			int time_hours_end = (int) ((time_long_end >> 12) & 0x1F);
			int time_minute_end = (int) ((time_long_end >> 6) & 0x3F);
			int time_second_end = (int) (((time_long_end)) & 0x3F);

			Log.e(logTag, "当天活动数据-> 结束时间=>" + time_year_end + "-"
					+ time_month_end + "-" + time_day_end + "  "
					+ time_hours_end + ":" + time_minute_end + ":"
					+ time_second_end);

			todayActive.setEndYear(time_year_end);
			todayActive.setEndMonth(time_month_end);
			todayActive.setEndDay(time_day_end);
			todayActive.setEndHour(time_hours_end);
			todayActive.setEndMinute(time_minute_end);
			todayActive.setEndSecond(time_second_end);

			// Stored before the upload is tried, so a failed upload doesn't lose the local record.
			ActiveManager.getInstance(context).saveHistoryActive(todayActive);

			// 如果有登录账号，则同步到服务器
			try {
				if (NetworkUtils.isNetworkAvailable(context)) {
					UserInfo user2 = UserManager
							.getInstance(context)
							.loadUserInfo();

					// The upload starts only when the user info and its id are present; errors in
					// this step go to ErrorReporter and are not rethrown.
					if (user2 != null && user2.getId() != null) {
						Log.e(logTag, "检查同步活动到服务器");
						HistorySynchronizer.getInstance(
								context).uploadActiveData(
								user2.getId());
					}
				}
			} catch (Exception e) {
				ErrorReporter.report(context, logTag, "parseyActiveNoGps() -> 同步活动", e.toString());
			}

		} catch (Exception e) {
			Log.e(logTag, "解析活动出错:" + e.toString());
			return;
		}

	}

	/**
	 * Same flow as parseActiveNoGps, but with 10-byte records: two little-endian floats followed
	 * by a step byte and one more byte, each record adding four fields to activeData.
	 */
	private void parseActiveHasGps(byte[] aData, int aDataLength,
			int time_year, int time_month, int time_day,
			int time_hours, int time_minute, int time_second,
			int time_interval, int version, int gps_flag) {
		try {
			Schedule todayActive = new Schedule();
			// 开始时间
			todayActive.setStartYear(time_year);
			todayActive.setStartMonth(time_month);

			todayActive.setStartDay(time_day);

			todayActive.setStartHour(time_hours);

			todayActive.setStartMinute(time_minute);

			todayActive.setStartSecond(time_second);

			todayActive.setMeasureInterval(time_interval);
			
			todayActive.setVersion(version);
			todayActive.setGpsFlag(gps_flag);

			Log.e(logTag, "================> 解析-有GPS ： parseyActiveHasGps ");

			// 每段活动 经纬度、步数字段字字节数： 4+4+1+1=8+1+1=10
			List<Integer> list = new ArrayList<>();

			int everyData = 10;

			// Same trailer placement as the other smallVersion-3 and version-0 parsers.
			int length = aDataLength - 13 - 13;

			String value = "";
			for (int indexa = 0; indexa < length; indexa = indexa
					+ everyData) {

				float mCurrentLongitude = 0;
				float mCurrentLatitude = 0;
				mCurrentLongitude = bytesToFloat(aData[indexa + 0],
						aData[indexa + 1], aData[indexa + 2], aData[indexa + 3]);

				mCurrentLatitude = bytesToFloat(aData[indexa + 4],
						aData[indexa + 5], aData[indexa + 6], aData[indexa + 7]);

				int mStep = (int) (aData[indexa + 8] & 0xFF);

				list.add(Integer.valueOf(mStep));

				int mHR = (int) (aData[indexa + 9] & 0xFF);

				// Fields are joined as first float, second float, byte 9, byte 8; floats 1.0 and
				// 2.0 with bytes 05 78 give "1.0,2.0,120,5".
				value = ""
						+ ((indexa == 0) ? (value + mCurrentLongitude + ","
								+ mCurrentLatitude + "," + mHR + "," + mStep)
								: (value + "#" + mCurrentLongitude + ","
										+ mCurrentLatitude + "," + mHR + "," + mStep));
			}
			// 计算距离
			int height = UserManager
					.getInstance(context)
					.loadUserInfo().getHeight();
			float step_length = UserConfig
					.getInstance(context).getStepLength();

			int cadence;
			float tempCalories;
			int[] sylist = new int[list.size()];
			for (int i = 0; i < sylist.length; i++) {
				sylist[i] = list.get(i).intValue();
			}
			int len = sylist.length;
			float calories = 0f;
			// The shared helper is reset before this activity's step values are pushed.
			MeasureHelper.getInstance().reset();
			for (int i = 0; i < len; i++) {

				cadence = MeasureHelper.getInstance().pushHeartRate(
						sylist[i]); // 保存并计算步频
				Log.e(logTag, "================> 解析-无GPS : " + "步数 = "
						+ sylist[i] + "           步频 = " + cadence);
				tempCalories = MeasureHelper.getInstance().computeCalories(
						step_length, height, sylist[i], cadence);
				calories = calories + tempCalories;
			}

			Log.e(logTag, "================> 解析-有GPS : value = " + value);
			todayActive.setActiveData(
					value);
			todayActive.setStepLength(PickerData
					.calcFactorOrDefault(height, step_length));

			// 活动数据结束总步数
			int historyEndSteps = (aData[aDataLength - 11 - 13] & 0xFF)
					| ((aData[aDataLength - 12 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 13 - 13] << 16) & 0xFF0000);

			Log.e(logTag, "活动数据---------------------结束步数:"+historyEndSteps);
					
			todayActive.setSteps(historyEndSteps);

			// 获取结束距离
			int historyEndDistance = (aData[aDataLength - 8 - 13] & 0xFF)
					| ((aData[aDataLength - 9 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 10 - 13] << 16) & 0xFF0000);
			// As in the no-GPS path, the distance is the summed app result. Unlike that path,
			// nothing is synced to the server here.
			todayActive.setDistance(
					formatKilometers(calories));
			
			Log.e(logTag, "活动数据---------------------结束距离:"+historyEndDistance);
			Log.e(logTag,"<2>-------------------------> 距离，手环计算结果："+historyEndDistance);
			Log.e(logTag,"<2>-------------------------> 距离，app计算结果："+calories);

			// 获取结束卡路值
			int historyEndCalori = (aData[aDataLength - 5 - 13] & 0xFF)
					| ((aData[aDataLength - 6 - 13] << 8) & 0xFF00)
					| ((aData[aDataLength - 7 - 13] << 16) & 0xFF0000);
			todayActive.setCalories(historyEndCalori);
			Log.e(logTag, "活动数据---------------------结束卡路里:"+historyEndCalori);

			// 活动结束时间
			Long time_long_end = ((long) (aData[aDataLength - 1 - 13] & 0xFF)
					| (((long) (aData[aDataLength - 2 - 13] << 8) & 0xFF00) & 0xFF00)
					| (((long) (aData[aDataLength - 3 - 13] << 16) & 0xFF0000) & 0xFF0000)
					| (((long) (aData[aDataLength - 4 - 13] << 24) & 0xFF000000) & 0xFF000000));
			int time_year_end = (int) ((time_long_end >> 2 * 13) & 0xF) + 2016;
			int time_month_end = (int) ((time_long_end >> 2 * 11) & 0xF);
			int time_day_end = (int) ((time_long_end >> 2 * 8 + 1) & 0x1F);
			int time_hours_end = (int) ((time_long_end >> 12) & 0x1F);
			int time_minute_end = (int) ((time_long_end >> 6) & 0x3F);
			int time_second_end = (int) (((time_long_end)) & 0x3F);

			Log.e(logTag, "当天活动数据-> 结束时间=>" + time_year_end + "-"
					+ time_month_end + "-" + time_day_end + "  "
					+ time_hours_end + ":" + time_minute_end + ":"
					+ time_second_end);

			todayActive.setEndYear(time_year_end);
			todayActive.setEndMonth(time_month_end);
			todayActive.setEndDay(time_day_end);
			todayActive.setEndHour(time_hours_end);
			todayActive.setEndMinute(time_minute_end);
			todayActive.setEndSecond(time_second_end);

			// Stored with the same ActiveManager call as the other smallVersion-3 and version-0
			// parsers.
			ActiveManager.getInstance(context).saveHistoryActive(todayActive);
		} catch (Exception e) {
			Log.e(logTag, "解析活动出错:" + e.toString());
			return;
		}

	}

	/**
	 * Divides by 1000 and formats with decimalFormat; an input of zero returns "0" rather than
	 * "0.00". For example, 5230 gives "5.23".
	 */
	private String formatKilometers(int kilom) {
		String res = decimalFormat.format((float) kilom / 1000f);
		if (kilom == 0) {
			res = "0";
		}
		return res;
	}

	/**
	 * Float overload used for the app-side sum; for example, 1234.5f gives "1.23".
	 */
	private String formatKilometers(float kilom) {
		String res = decimalFormat.format((float) kilom / 1000f);
		if (kilom == 0) {
			res = "0";
		}
		return res;
	}

	/**
	 * Holds one packet until the worker thread runs it.
	 */
	private class ParseTask implements Runnable {

		byte[] data;
		int length;

		public ParseTask(byte[] data, int length) {
			this.data = data;
			this.length = length;
		}

		@Override
		public void run() {
			// Exceptions that escape parsePacket, such as those from a packet shorter than its
			// fixed offsets, are dropped here without a log.
			try {
				parsePacket(data, length);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Broadcasts an intent that carries only the action, through the application context; the
	 * parsers call it after storing data.
	 */
	protected void sendBroadcastAction(String action) {
		Intent intent = new Intent(action);
		SJJLApplication.application.sendBroadcast(intent);
	}

	protected void sendBroadcastWithData(String action, String data) {
		Intent intent = new Intent(action);
		// The text is put under this fixed extra key, so receivers must read the same key.
		intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", data);
		SJJLApplication.application.sendBroadcast(intent);
	}

	// 第一个字节为最低位，小端序拼成float
	public float bytesToFloat(byte a, byte b, byte c, byte d) {
		// Builds the 32-bit pattern low byte first. Shifting a byte widens it with its sign, so
		// after b and c are added the masks clear any sign bits above the bytes placed so far, and
		// d's sign bits above bit 31 fall away in the int cast. For example, bytes 00 00 80 3F
		// give 0x3F800000, which is 1.0f.
		long l;
		l = a & 0xFF;
		l |= ((long) b << 8L);
		l &= 0xffff;
		l |= ((long) c << 16L);
		l &= 0xffffff;
		l |= ((long) d << 24L);
		// The int's bits are reinterpreted as an IEEE 754 float, not converted as a number.
		return Float.intBitsToFloat((int) l);
	}

}
