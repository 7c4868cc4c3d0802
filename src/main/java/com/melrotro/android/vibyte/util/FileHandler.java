/*
 * Reads byte ranges or whole contents from either a filesystem path or an app asset. The private
 * readFully helper does the actual reading: it skips to an offset, then fills a buffer completely.
 * Stream sizes come from InputStream.available() on a freshly opened stream. Public methods
 * swallow I/O exceptions, so size queries return 0 and reads return null. The Decoded variants
 * pass the full buffer and the first available() count through Crc16Utils.crc16Bytes.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHandler {
	String tag = "FileHandler";
	private static FileHandler instance = null;

	private FileHandler() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards; the
	 * class keeps no per-call state besides the log tag.
	 */
	public static FileHandler getInstance() {
		if (instance == null) {
			instance = new FileHandler();
		}
		return instance;
	}

	/**
	 * Skips startSize bytes, then fills buf[0..size) from the stream, throwing EOFException if the
	 * stream ends first; every caller catches this and returns null.
	 */
	private static void readFully(InputStream in, byte[] buf, int size,
			int startSize) throws IOException {
		long toSkip = startSize;
		while (toSkip > 0) {
			long n = in.skip(toSkip);
			// skip may return 0 without being at end of stream, so one byte is read to tell a
			// stall from the end, and a successful read counts as one skipped byte. For example,
			// startSize 10 with skip returning 4, then 0, then 5 finishes in three rounds: 4, 1 by
			// read, 5.
			if (n <= 0) {
				if (in.read() < 0)
					throw new EOFException();
				n = 1;
			}
			toSkip -= n;
		}
		int off = 0;
		// read may deliver fewer bytes than asked, so the loop repeats until off reaches size;
		// with size 0 it returns at once.
		while (off < size) {
			int n = in.read(buf, off, size - off);
			if (n < 0)
				throw new EOFException();
			off += n;
		}
	}

	/**
	 * 读取文件的可读字节数
	 * 
	 * @param path
	 * @param isAssets
	 * @return
	 */
	public int getAvailableSize(String path, boolean isAssets) {
		// Returns 0 both for an empty stream and when opening fails, because every exception is
		// swallowed.
		int size = 0;
		if (!isAssets) {
			InputStream fi = null;
			try {
				fi = new FileInputStream(path);
				size = fi.available();
				Log.e(tag, "当前字节输入流中的字节数为:" + size);
			} catch (Exception e) {
			} finally {
				try {
					if (fi != null)
						fi.close();
				} catch (Exception e) {
				}
			}
		} else {
			InputStream assFi = null;
			try {
				assFi = SJJLApplication.application.getAssets().open(path);
				size = assFi.available();
				Log.e(tag, "当前字节输入流中的字节数为:" + size);
			} catch (Exception e) {
			} finally {
				try {
					if (assFi != null)
						assFi.close();
				} catch (Exception e) {
				}
			}
		}
		return size;
	}

	/**
	 * 读取指定大小的数据，失败时返回 null
	 * 
	 * @param path
	 * @param size
	 * @param startSize
	 * @param isAssets
	 * @return
	 */
	public byte[] readSegment(String path, int size, int startSize,
			boolean isAssets) {
		byte[] tempByte = null;
		if (!isAssets) {
			InputStream onlineFile = null;
			// The array is allocated before the try, so a negative size throws
			// NegativeArraySizeException out of the method instead of returning null.
			tempByte = new byte[size];
			try {
				onlineFile = new FileInputStream(path);
				Log.e(tag, "当前字节输入流中的字节数为:" + onlineFile.available());
				Log.e(tag, "size = " + size);
				Log.e(tag, "startPosition = " + startSize);
				// A file shorter than startSize + size makes readFully throw, so null is
				// returned.
				readFully(onlineFile, tempByte, size, startSize);
			} catch (Exception e) {
				tempByte = null;
			} finally {
				try {
					if (onlineFile != null)
						onlineFile.close();
				} catch (Exception e) {
				}
			}
		} else {
			InputStream offlineFile = null;
			byte[] assetBytes = new byte[size];
			try {
				offlineFile = SJJLApplication.application.getAssets().open(path);
				Log.e(tag, "当前字节输入流中的字节数为:" + offlineFile.available());
				Log.e(tag, "size = " + size);
				Log.e(tag, "startPosition = " + startSize);
				readFully(offlineFile, assetBytes, size, startSize);
				// tempByte is set only after readFully succeeds, so a missing or short asset
				// returns null, just like the filesystem branch.
				tempByte = assetBytes;
			} catch (Exception e) {
			} finally {
				try {
					if (offlineFile != null)
						offlineFile.close();
				} catch (Exception e) {
				}
			}
		}

		return tempByte;
	}

	/**
	 * 读取全部数据并经 Crc16Utils 处理
	 * 
	 * @param path
	 * @param isAssets
	 * @return
	 */
	public byte[] readDecoded(String path, boolean isAssets) {
		// Returns null if opening, reading or Crc16Utils.crc16Bytes throws.
		byte[] tempByte = null;
		byte[] tempByte2 = null;
		int pageSize = 0;
		if (!isAssets) {
			InputStream fi = null;
			try {
				fi = new FileInputStream(path);
				pageSize = fi.available();
				Log.e(tag, "当前字节输入流中的字节数为:" + pageSize);
				// available() is called again for the array length, while pageSize keeps the
				// first value and is passed to crc16Bytes as the length.
				tempByte2 = new byte[fi.available()];
				readFully(fi, tempByte2, tempByte2.length, 0);
				tempByte = Crc16Utils.crc16Bytes(tempByte2, pageSize);
			} catch (Exception e) {
			} finally {
				try {
					if (fi != null)
						fi.close();
				} catch (Exception e) {
				}
			}
		} else {
			InputStream assFi = null;
			try {
				assFi = SJJLApplication.application.getAssets().open(path);
				pageSize = assFi.available();
				Log.e(tag, "当前字节输入流中的字节数为:" + pageSize);
				tempByte2 = new byte[assFi.available()];
				readFully(assFi, tempByte2, tempByte2.length, 0);
				tempByte = Crc16Utils.crc16Bytes(tempByte2, pageSize);
			} catch (Exception e) {
			} finally {
				try {
					if (assFi != null)
						assFi.close();
				} catch (Exception e) {
				}
			}
		}

		return tempByte;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 * @return
	 */
	public int getFileSize(String path) {
		// Handles filesystem paths only; a missing or unreadable file yields 0, the same as an
		// empty one.
		int size = 0;
		InputStream fi = null;
		try {
			fi = new FileInputStream(path);
			size = fi.available();
			Log.e(tag, "当前字节输入流中的字节数为:" + size);
		} catch (Exception e) {
		} finally {
			try {
				if (fi != null)
					fi.close();
			} catch (Exception e) {
			}
		}
		return size;
	}

	/**
	 * 读取文件指定大小的数据，失败时返回 null
	 * 
	 * @param path
	 * @param size
	 * @param startSize
	 * @return
	 */
	public byte[] readFileSegment(String path, int size, int startSize) {
		InputStream fi = null;
		// Allocated outside the try, so a negative size throws instead of returning null.
		byte[] tempByte = new byte[size];
		try {
			fi = new FileInputStream(path);
			Log.e(tag, "当前字节输入流中的字节数为:" + fi.available());
			Log.e(tag, "size = " + size);
			Log.e(tag, "startPosition = " + startSize);
			readFully(fi, tempByte, size, startSize);
		} catch (Exception e) {
			tempByte = null;
		} finally {
			try {
				if (fi != null)
					fi.close();
			} catch (Exception e) {
			}
		}
		return tempByte;
	}

	/**
	 * 读取文件全部数据并经 Crc16Utils 处理
	 * 
	 * @param path
	 * @return
	 */
	public byte[] readFileDecoded(String path) {
		// Same steps as the filesystem branch of readDecoded.
		InputStream fi = null;
		byte[] tempByte = null;
		try {
			fi = new FileInputStream(path);
			int pageSize = fi.available();
			Log.e(tag, "当前字节输入流中的字节数为:" + pageSize);
			byte[] tempByte2 = new byte[fi.available()];
			readFully(fi, tempByte2, tempByte2.length, 0);
			tempByte = Crc16Utils.crc16Bytes(tempByte2, pageSize);
		} catch (Exception e) {
		} finally {
			try {
				if (fi != null)
					fi.close();
			} catch (Exception e) {
			}
		}
		return tempByte;
	}

}
