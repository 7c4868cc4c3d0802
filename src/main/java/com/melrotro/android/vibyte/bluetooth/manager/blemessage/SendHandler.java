/*
 * Holds outgoing BaseRecords in two bounded queues, one for notifications (10) and one for
 * controller commands (50), and drains them on one background thread through SendDataManager.send.
 * Each enqueue call may submit a SendTask; the sending flag stops extra submissions while a drain
 * is marked running. A task first empties the notification queue, then sends commands one at a
 * time, flushing any pending notifications before each command so that notifications go first.
 * Failed notifications are retried inside the task, and failed commands are queued again by
 * version, using the record's sequence as the retry counter.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送蓝牙数据manager
 * 
 */
public class SendHandler {
	String TAG = "SendHandler";

	private static SendHandler instance = null;

	private boolean sent = false;

	// 通知队列最多10条，命令队列最多50条
	private static BlockingQueue<BaseRecord> notifyQueue = null;
	private static BlockingQueue<BaseRecord> controlQueue = null;
	private static BlockingQueue<BaseRecord> priorityQueue = null;
	/**
	 * A single thread runs tasks one after another. A task submitted while another is draining
	 * later finds the queues empty and only clears the sending flag.
	 */
	private static ExecutorService executor = null;
	/**
	 * True from the moment a task is requested until a task finishes both loops. It is read and
	 * written on both the caller's thread and the worker thread.
	 */
	private boolean sending = false;

	/**
	 * Numbers each task, for log lines only.
	 */
	private static int taskCounter = 0;

	private SendHandler() {
	}

	/**
	 * 单例模式
	 */
	public static SendHandler getInstance() {

		if (instance == null) {
			instance = new SendHandler();
		}

		return instance;
	}

	/**
	 * 数据加入发送队列
	 */
	public void enqueueNotify(BaseRecord baseRecord) {
		Log.e(TAG, "putNotifycationData");

		if (notifyQueue == null) {
			notifyQueue = new ArrayBlockingQueue<BaseRecord>(10);
		}
		if (controlQueue == null) {
			controlQueue = new ArrayBlockingQueue<BaseRecord>(50);
		}

		// 添加加入队列不成功 取队列首第一个
		if (!notifyQueue.offer(baseRecord)) {
			notifyQueue.poll();
			notifyQueue.offer(baseRecord);
		}

		// A task is submitted whenever both queues hold at most one record, counting the one just
		// added, even if sending is already true. Otherwise a task is submitted only if none is
		// marked running.
		if (notifyQueue.size() <= 1 && controlQueue.size() <= 1) {
			Log.e(TAG, "startSend();");
			sending = true;

			startSend2();
		} else {
			if (!sending) {
				sending = true;
				startSend2();
			} else {
				Log.e(TAG, "putNotifycationData 没有 startSend();");
				Log.e(TAG, "notifycationBlockingQueue.size() = "
						+ notifyQueue.size());
				Log.e(TAG, "controllerBlockingQueue.size() = "
						+ controlQueue.size());
			}
		}
	}

	/**
	 * 数据加入发送队列
	 */
	public void enqueueController(BaseRecord baseRecord) {
		if (notifyQueue == null) {
			notifyQueue = new ArrayBlockingQueue<BaseRecord>(10);
		}
		if (controlQueue == null) {
			controlQueue = new ArrayBlockingQueue<BaseRecord>(50);
		}
	
		// 添加加入队列不成功 清空队列
		if (!controlQueue.offer(baseRecord)) {
			Log.e(TAG, "putControllerData 添加失败！");
			controlQueue.clear();
		}

		if (notifyQueue.size() <= 1 && controlQueue.size() <= 1) {
			sending = true;
			startSend2();
		} else {
			if (!sending) {
				sending = true;
				startSend2();
			} else {
				Log.e(TAG, "putControllerData 没有 startSend();");
				Log.e(TAG, "notifycationBlockingQueue.size() = "
						+ notifyQueue.size());
				Log.e(TAG, "controllerBlockingQueue.size() = "
						+ controlQueue.size());
			}
		}
	}

	// 单例通用线程池
	private void startSend2() {
		// 判断is 否连接着蓝牙.没有连接 取消发送
		if (!NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
			sending = false;
			Log.e(TAG, "没没连接蓝牙不发送！");
			return;
		} else {
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}

			executor.execute(new SendTask());

		}
	}

	private class SendTask implements Runnable {

		int tack_id;
		private BaseRecord event;

		/**
		 * Runs on the enqueuing thread, so the counter is bumped when the task is created, not
		 * when it runs.
		 */
		public SendTask() {
			taskCounter++;
			tack_id = taskCounter;
		}

		@Override
		public void run() {

			while (notifyQueue != null && notifyQueue.size() != 0) {

				event = notifyQueue.poll();
				if (event == null) {
					continue;
				}

				Log.e(TAG, "Runnable-> [" + tack_id + "] 取出notifycationBlockingQueue : getEventId="
						+ event.getChannel());
				try {

					// Only version 1 notifications are sent; any other version is polled and
					// discarded.
					if (event.getVersion() != 1) {
						if (event.getVersion() != 1) {
						}
					} else {
						String time = "<"
								+ System.currentTimeMillis() % 1000 + ">";
						
						Log.e(TAG, "第<1>次---发送通知........");
						// 发送通知
						sent = SendDataManager.getInstance().send(event);
						
						if (sent == false) {
							Log.e(TAG, "第<2>次---发送通知........");
							// 发送通知
							sent = SendDataManager.getInstance().send(event);

							if (sent == false) {
								Log.e(TAG, "第<3>次---发送通知........");
								// 发送通知
								sent = SendDataManager.getInstance().send(event);

								if (sent == false) {
									Log.e(TAG, "通知发送3次都失败!取消发送!");
									// This leaves the notification loop and keeps the rest of the
									// queue. If commands are waiting, the flush at the top of the
									// command loop tries those notifications again.
									break;
								}

							}

						}

					}
				} catch (Exception e) {
					// An exception from send, such as a record of the wrong type, skips only the
					// current record.
					Log.e(TAG, "发送通知失败 error: " + e.toString());
				}
			}
			Log.e(TAG, "Runnable-> [" + tack_id + "] notifycationBlockingQueue : 空队列1");

			while (controlQueue != null && controlQueue.size() != 0) {
				
				// 首先检查消息队列优先 将消息优先发送
				while (notifyQueue != null && notifyQueue.size() != 0) {
					event = notifyQueue.poll();
					if (event == null) {
						continue;
					}
					
					Log.e(TAG,
							"Runnable-> ["+tack_id+"] 取出命令之前先取出notifycationBlockingQueue : getEventId="
									+ event.getChannel());
					try {
						if (event.getVersion() != 1) {
							if (event.getVersion() != 1) {
							}
						} else {
							
							// 发送通知
							sent = SendDataManager.getInstance().send(event);
							
							if (sent == false) {
								// 发送通知
								sent = SendDataManager.getInstance().send(event);
								if (sent == false) {
									// 发送通知
									sent = SendDataManager.getInstance().send(event);
									if (sent == false) {
										Log.e(TAG, "2通知发送3次都失败!取消发送!");
										// Exits only this flush loop; the pending command below is
										// still taken and sent.
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "发送通知失败2 error: " + e.toString());
					}
				}
				
				// 取出命令
				event = controlQueue.poll();
				if (event == null) {
					continue;
				}

				// 发送命令
				sent = SendDataManager.getInstance().send(event);
				// Version 2 is queued again while its sequence is below 2, so a record starting at
				// 0 gets three attempts. Version 3 is queued again while its sequence is below 3,
				// so a record starting at 0 gets four attempts, and a sequence of
				// Integer.MAX_VALUE restarts at 0. Version 4 and other versions are dropped.
				if (sent == false) {
					
					// 系统参数失败重试两次
					if (event.getVersion() == 2) {
						Log.e(TAG, "系统参数一直发送直到成功");
						if (event.getSequence() < 2) {
							event.setSequence(event.getSequence() + 1);
							// Calling enqueueController here can submit another task, because the
							// queue may then hold a single record. This loop picks the record up
							// first, so that later task usually finds nothing left.
							enqueueController(event);
						}
					}
					
					// 实时数据 不用重发
					else if (event.getVersion() == 4) {
						Log.e(TAG, "实时刷新命令，不用重发");
					}
					// 失败重试三次
					else if (event.getVersion() == 3) {
						if (event.getSequence() == Integer.MAX_VALUE) {
							event.setSequence(0);
						}
						if (event.getSequence() < 3) {
							event.setSequence(event.getSequence() + 1);
							enqueueController(event);
						}
					}
				}
			}
			// Cleared only after both queues were seen empty. A record added after that check but
			// before this line may wait for the next enqueue.
			sending = false;

		}
	}
}
