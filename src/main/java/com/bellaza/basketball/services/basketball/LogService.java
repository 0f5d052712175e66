/*
 * Keeps sensor logs and derived data on external storage, and replays stored test captures into
 * the native processing layer. Raw integer samples collect in a shared text buffer, which is
 * flushed to timestamped files in a temp directory when it passes a size cap or on demand.
 * Processed rows, shot revision rows and shot-print arrays collect in static lists and are later
 * written out as CSV or character-packed text. Test replay runs on a background thread: it walks a
 * test sub-folder and feeds each file to NativeSupport in fixed-size frames, then does the same
 * for an "old/" sub-folder whose files use a packed multi-line format. The flags
 * processingTestData and testDataStopped are shared between the replay thread and stop calls, and
 * the file writers share one naming and collision routine that also records the last written path.
 */
package com.bellaza.basketball.services.basketball;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class LogService {

	/**
	 * Every directory constant is joined to the external storage path by plain string
	 * concatenation, so each must start and end with "/".
	 */
	private static final String ROOT_DIR = "/bellaZa/";
	protected static final String TEST_DIR = ROOT_DIR + "zTest/";

	private static final String TEMP_LOG_DIR = ROOT_DIR + "TempLog/";
	private static final String PROC_LOG_DIR = ROOT_DIR + "ProcLog/";
	private static final String SAVED_LOG_DIR = ROOT_DIR + "SavedLog/";
	private static final String FFT_LOG_DIR = SAVED_LOG_DIR + "FFT_Log/";

	/**
	 * Shot-print files are written here and into its S/, R/ and D/ subdirectories.
	 */
	private static final String SERVER_LOG_DIR = ROOT_DIR + "SeverLog/";

	/**
	 * balanceTempLog only deletes temp files that start with this prefix, so raw log names must
	 * keep it.
	 */
	private static final String LOG_FILE_PREFIX = "Xlg";
	private static final String CSV_EXT = ".csv";

	private static final String PROC_FILE_NAME = "proc" + CSV_EXT;
	private static final String ORNG_FILE_NAME = "orng" + CSV_EXT;

	private static final String RO_EXT = ".ro";

	private static final String TAG = LogService.class.getSimpleName();

	/**
	 * addToRawLogStr flushes the buffer once it holds more than this many characters (100,000).
	 */
	public static final int RAW_LOG_LENGTH_MAX = 100*1000;

	/**
	 * Only writeTimestampedRawLog checks this flag; the other writers write whatever its value.
	 */
	private static boolean logEnabled = false;
	private static String lastLogFilePath = "";
	private static String logFileSuffix = "";

	/**
	 * The replay frame loops re-check this flag before each frame, so clearing it ends the current
	 * file's frames at the next check.
	 */
	private static boolean processingTestData = false;
	/**
	 * Set only by stopProcessingTestData and reset when a replay starts; it decides whether the
	 * old/ phase runs.
	 */
	private static boolean testDataStopped = false;

	private static StringBuilder rawLogStr;
	private static ArrayList<double[]> processedLogData;
	private static ArrayList<double[]> shotRevData;
	private static ArrayList<double[]> shotPrintData;
	/**
	 * Holds the name of the file being replayed; saveLogProccessedDataToDisk builds its output
	 * name from it, so processed rows saved during a replay are named after the test file.
	 */
	private static String currentFileName = "default";

	static {
		// These objects are created once and never replaced, which lets rawLogStr itself serve as
		// the lock for the raw buffer.
		rawLogStr = new StringBuilder();
		processedLogData = new ArrayList<double[]>();
		shotRevData = new ArrayList<double[]>();
		shotPrintData = new ArrayList<double[]>();
	}

	/**
	 * Drops the data when logging is off, when it is null or when it has fewer than 20 characters.
	 * The name has the form Xlg<year past 2000>-<M>-<d>-<H>-<m>-<s>_<suffix>.ro with no zero
	 * padding, and collisions get a counter because keepIncomingName is false.
	 */
	private static void writeTimestampedRawLog(String logData) {
		if (!logEnabled || logData == null || logData.length() < 20) {
			return;
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) % 2000;
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		String fileName = LOG_FILE_PREFIX + year + "-" + month + "-" + day
				+ "-" + hour + "-" + minute + "-" + second + "_"
				+ logFileSuffix + RO_EXT;
		writeTextFile(logData, fileName, TEMP_LOG_DIR, false);
	}

	/**
	 * Deletes prefixed files in the temp directory whose last-modified time is more than three
	 * days old (1000*3600*24*3 = 259,200,000 ms, which fits in an int). Other files are left
	 * alone.
	 */
	public static void balanceTempLog() {
		File tempDir = new File(Environment.getExternalStorageDirectory()
				.toString() + TEMP_LOG_DIR);
		if (!tempDir.exists()) {
			return;
		}
		File[] files = tempDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(LOG_FILE_PREFIX)) {
				if (System.currentTimeMillis() - f.lastModified() > 1000 * 3600 * 24 * 3) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Resolves dirName under external storage and creates it when needed. With a null fileName it
	 * builds a timestamped .csv name, then either steps around an existing file or replaces it.
	 * IOExceptions are printed and swallowed, so callers cannot tell that a write failed.
	 */
	private static void writeTextFile(String str, String fileName,
			String dirName, boolean keepIncomingName) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + dirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Calendar c = Calendar.getInstance();
			if (fileName == null) {
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);

				fileName = LOG_FILE_PREFIX + year + "-" + month + "-" + day
						+ "-" + hour + "-" + minute + "-" + second + CSV_EXT;
			}

			File logFile = new File(dir, fileName);
			// Each step strips the extension from the latest name, not the first one: if "a.csv"
			// exists the name becomes "a-0.csv", and if that also exists it becomes "a-0-1.csv".
			if (keepIncomingName == false) {
				int fileNumInt = 0;
				while (logFile.exists()) {
					fileName = fileName.substring(0, fileName.length()
							- CSV_EXT.length())
							+ "-" + fileNumInt + CSV_EXT;
					logFile = new File(dir, fileName);
					++fileNumInt;
				}
			} else if (logFile.exists() && logFile.isFile()) {
				logFile.delete();
			}
			if (!logFile.getName().equals("lenth")) {// "lenth" files are not remembered as last log
				lastLogFilePath = logFile.getAbsolutePath();
			}
			FileWriter writer = new FileWriter(logFile);
			writer.write(str);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same directory, naming, overwrite and last-path rules as writeTextFile, applied to a byte
	 * array; failures are printed and swallowed.
	 */
	private static void writeBytesFile(byte[] bs, String fileName,
			String dirName, boolean keepIncomingName) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + dirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Calendar c = Calendar.getInstance();
			if (fileName == null) {
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);

				fileName = LOG_FILE_PREFIX + year + "-" + month + "-" + day
						+ "-" + hour + "-" + minute + "-" + second + CSV_EXT;
			}

			File logFile = new File(dir, fileName);
			if (keepIncomingName == false) {
				int fileNumInt = 0;
				while (logFile.exists()) {
					fileName = fileName.substring(0, fileName.length()
							- CSV_EXT.length())
							+ "-" + fileNumInt + CSV_EXT;
					logFile = new File(dir, fileName);
					++fileNumInt;
				}
			} else if (logFile.exists() && logFile.isFile()) {
				boolean res = logFile.delete();
				// The delete result is logged because a failed delete would otherwise go
				// unnoticed.
				Log.i(TAG, "logFile.delete() successful?:" + res);
			}
			if (!logFile.getName().equals("lenth")) {// "lenth" files are not remembered as last log
				lastLogFilePath = logFile.getAbsolutePath();
			}
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(logFile)));
			ObjectOutputStream objOut = new ObjectOutputStream(
					new FileOutputStream(logFile));
			objOut.writeObject(bs);
			out.write(bs);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same naming rules as writeTextFile, but the value goes through Java object serialization, so
	 * it must be Serializable; otherwise writeObject throws NotSerializableException, an
	 * IOException caught below.
	 */
	private static void writeObjectFile(Object bs, String fileName,
			String dirName, boolean keepIncomingName) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + dirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Calendar c = Calendar.getInstance();
			if (fileName == null) {
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);

				fileName = LOG_FILE_PREFIX + year + "-" + month + "-" + day
						+ "-" + hour + "-" + minute + "-" + second + CSV_EXT;
			}

			File logFile = new File(dir, fileName);
			if (keepIncomingName == false) {
				int fileNumInt = 0;
				while (logFile.exists()) {
					fileName = fileName.substring(0, fileName.length()
							- CSV_EXT.length())
							+ "-" + fileNumInt + CSV_EXT;
					logFile = new File(dir, fileName);
					++fileNumInt;
				}
			} else if (logFile.exists() && logFile.isFile()) {
				boolean res = logFile.delete();
				Log.i(TAG, "logFile.delete() successful?:" + res);
			}
			if (!logFile.getName().equals("lenth")) {// "lenth" files are not remembered as last log
				lastLogFilePath = logFile.getAbsolutePath();
			}
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(logFile)));
			ObjectOutputStream objOut = new ObjectOutputStream(
					new FileOutputStream(logFile));
			objOut.writeObject(bs);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Path of the most recent file chosen by any writer, except names equal to "lenth"; empty
	 * before the first write.
	 */
	public static String getLastLogFilePath() {
		return lastLogFilePath;
	}

	public static boolean isLogOn() {
		return logEnabled;
	}

	/**
	 * Affects only the raw timestamped logs.
	 */
	public static void turnOnLog(boolean on) {
		logEnabled = on;
	}

	public static void setLogFileSuffix(String suffix) {
		logFileSuffix = suffix;
	}

	/**
	 * Moves a file into the saved directory under its own name by renaming it; returns false when
	 * the source is missing or renameTo reports failure.
	 */
	public static boolean moveLogFileToSaved(String fileLocation) {
		File tempFile = new File(fileLocation);
		if (!tempFile.exists()) {
			return false;
		}
		File savedDir = new File(Environment.getExternalStorageDirectory()
				.toString() + SAVED_LOG_DIR);
		if (!savedDir.exists()) {
			savedDir.mkdirs();
		}
		File newFile = new File(savedDir, tempFile.getName());
		return tempFile.renameTo(newFile);
	}

	/**
	 * Each int is cast to a char, so only its low 16 bits are kept in the buffer. The size check
	 * also runs for null input. For example, 99,995 buffered characters plus a 10-value array give
	 * 100,005, which is above the cap, so the buffer is written and emptied.
	 */
	public static void addToRawLogStr(int[] rawLog) {
		// Locked like saveRawLogNow, which flushes the same buffer from another thread.
		synchronized (rawLogStr) {
			if (rawLog != null) {
				StringBuilder intLine = new StringBuilder();
				for (int i = 0; i < rawLog.length; ++i) {
					rawLogStr.append((char) rawLog[i]);
					intLine.append(String.valueOf(rawLog[i]) + "-");
				}
			}
			if(rawLogStr.length() > RAW_LOG_LENGTH_MAX) {
				writeTimestampedRawLog(rawLogStr.toString());
				rawLogStr.setLength(0);
			}
		}
	}

	/**
	 * Flushes and empties the buffer whatever its size; content under 20 characters, or any
	 * content while logging is off, is discarded without a file.
	 */
	public static void saveRawLogNow() {
		synchronized (rawLogStr) {
			writeTimestampedRawLog(rawLogStr.toString());
			rawLogStr.setLength(0);
		}
	}

	/**
	 * Does nothing while a replay is running; otherwise one background thread runs the plain-file
	 * phase and then the old/ phase.
	 */
	public static void processTestData(final String subFolder,
			final boolean noDelay) {
		Log.i(TAG, "1.processTestData...");
		if (!processingTestData) {
			// Set before the thread starts, so a second call right after this one starts nothing.
			processingTestData = true;
			testDataStopped = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "processTestData...");
					processTestFiles(subFolder, noDelay);

					 // processTestFiles clears the flag when it finishes, so it is set again here
					 // before the old/ phase. Without this, replayPackedLog would stop at once. A
					 // stop during the first phase skips the old/ phase.
					 if (!testDataStopped) {
						 processingTestData = true;
						 processOldTestFiles(subFolder, noDelay);
					 }
				}
			}).start();
		}
	}

	public static boolean isProcessingTestData() {
		return processingTestData;
	}

	/**
	 * Stops the native side, then sets testDataStopped before clearing processingTestData. Files
	 * not yet reached are still opened, counted and announced, but they feed no frames.
	 */
	public static void stopProcessingTestData() {
		NativeSupport.stopProcessingBasketballData();
		testDataStopped = true;
		processingTestData = false;
	}

	/**
	 * Files are taken in listFiles order. Each file's whole content is read as characters and sent
	 * in 10-character frames, and a marker row is added; at the end shotRevData is written and the
	 * flag is cleared. A subFolder without a trailing "/" is glued onto the last path name.
	 */
	private static void processTestFiles(String subFolder, boolean noDelay) {
		File testDir = new File(Environment.getExternalStorageDirectory()
				.toString() + TEST_DIR + subFolder);
			if (testDir.exists()) {
				File[] testFiles = testDir.listFiles();
				if (testFiles != null) {
				Log.i(TAG, "2.2 processing test data: " + testFiles.length);
				int i = -1;


				for (File file : testFiles) {
					currentFileName = file.getName();
					if (!file.exists()) { // stop once a listed file is gone
						break;
					}
					BufferedReader buffer = null;
					try {
						// A directory entry, such as the old/ folder, makes FileReader throw
						// FileNotFoundException, which is caught silently: no marker row is added
						// and the index does not step.
						buffer = new BufferedReader(new FileReader(file));
						StringBuilder sb = new StringBuilder();
						int c;
						while ((c = buffer.read()) != -1) {
							sb.append((char) c);
						}
						final String fileName = file.getName();
						NativeSupport.startProcessingBasketballTestData();
						Log.i(TAG, "3. processing test data: " + sb.length());
						// The same array is refilled for every frame, so anything holding the
						// reference sees later frames.
						int[] data = new int[10];
						// The loop runs while j < length - 10, so trailing characters are not
						// sent. A 25-character file sends characters 0-9 and 10-19 and leaves 5
						// unsent; a 20-character file sends only the first frame; a file of 10
						// characters or fewer sends nothing.
						for (int j = 0; j < sb.length() - 10 && processingTestData; j+=data.length) {
							for (int k = 0; k < data.length; ++k) {
								data[k] = sb.charAt(j+k);
							}
							if (sb.length() - j > 10) {
								NativeSupport.onTestBasketballDataReceived(data);
							}
							// When pacing is on, a 60 ms sleep follows each frame.
							if (noDelay == false) {
								try {
									Thread.sleep(60);
								} catch (InterruptedException e) {
								}
							}
						}
						// Appends a one-value row with this file's negative index (first file -1,
						// second -2) to shotRevData.
						double result[] = new double[1];
						result[0] = i;
						shotRevData.add(result);
						Log.i(TAG, "2.8 RAW_LOG_FILE_NAME: [" + i + "] " + currentFileName);
						i--;

						NativeSupport.invokeServiceCallbacks(NativeSupport.EventType.PROCESSING_TEST_FILE_FINISH, null);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (buffer != null) {
								buffer.close();
							}
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				}
		}
		// Each phase writes its own ShotRev file; if both finish in the same second, writeTextFile
		// adds a counter to the second name.
		saveShotRevDataToDisk();
		processingTestData = false;
		NativeSupport.stopProcessingBasketballTestData();
	}

	/**
	 * Same per-file flow as processTestFiles, but for the old/ folder under the sub-folder, with
	 * each file decoded by replayPackedLog. The marker index restarts at -1.
	 */
	private static void processOldTestFiles(String subFolder, boolean noDelay) {
		File testDir = new File(Environment.getExternalStorageDirectory()
				.toString() + TEST_DIR + subFolder + "old/");
		if (testDir.exists()) {
			File[] testFiles = testDir.listFiles();
			if (testFiles != null) {
				int i = -1;
				for (File file : testFiles) {
					currentFileName = file.getName();
					if (!file.exists()) { // stop once a listed file is gone
						break;
					}
					BufferedReader buffer = null;
					try {
						buffer = new BufferedReader(new FileReader(file));
						StringBuilder sb = new StringBuilder();
						int c;
						while ((c = buffer.read()) != -1) {
							sb.append((char) c);
						}
						NativeSupport.startProcessingBasketballTestData();
						replayPackedLog(sb.toString(), noDelay);
						double result[] = new double[1];
						result[0] = i;
						shotRevData.add(result);
						Log.i(TAG, "2.8 RAW_LOG_FILE_NAME: [" + i + "] " + currentFileName);
						i--;
						NativeSupport.invokeServiceCallbacks(NativeSupport.EventType.PROCESSING_TEST_FILE_FINISH, null);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (buffer != null) {
								buffer.close();
							}
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		saveShotRevDataToDisk();
		processingTestData = false;
		NativeSupport.stopProcessingBasketballTestData();
	}

	/**
	 * Packed values are stored plus PACK_OFFSET and decoded by subtracting it, so a non-negative
	 * value is never stored as the separator itself. PACK_OFFSET is fixed at class initialization
	 * (33 + 1 = 34), so later changes to this non-final field do not move it.
	 */
	protected static char SEPARATOR_CHAR = 0x21;
	protected static final int PACK_OFFSET = SEPARATOR_CHAR + 1;
	/**
	 * Two stored characters combine into one int as high * 0x10000 + low.
	 */
	private static final int PACK_SHIFT = 0x10000;
	private static final int HALF_RANGE_OFFSET = 32768;

	/**
	 * The log is split on the separator. Part 0 is a six-character header, and parts 2 to 5 hold
	 * the X, Y, ZZ and ZS channels. Fewer parts or a shorter header throws
	 * ArrayIndexOutOfBoundsException; processOldTestFiles catches it, prints it and adds no marker
	 * row. String.split drops trailing empty parts, which also lowers the part count.
	 */
	protected static void replayPackedLog(String fullLog, boolean noDelay) {
		String[] logLines = fullLog.split(String.valueOf(SEPARATOR_CHAR));
		char[] headerChars = logLines[0].toCharArray();
		int rollCnt = (headerChars[0] - PACK_OFFSET) * PACK_SHIFT
				+ (headerChars[1] - PACK_OFFSET);
		int rollPrecise = (headerChars[2] - PACK_OFFSET) * PACK_SHIFT
				+ (headerChars[3] - PACK_OFFSET);
		rollPrecise *= 20;
		rollPrecise += (headerChars[4] - PACK_OFFSET) * PACK_SHIFT;
		rollPrecise += headerChars[5] - PACK_OFFSET;

		char[] lineX = logLines[2].toCharArray();
		char[] lineY = logLines[3].toCharArray();
		char[] lineZZ = logLines[4].toCharArray();
		char[] lineZS = logLines[5].toCharArray();
		int lineLengthX = lineX.length;
		int lineLengthY = lineY.length;
		int lineLengthZZ = lineZZ.length;
		int lineLengthZS = lineZS.length;
		int lineLengthMin;
		// The shortest channel bounds the loop, so every index read exists in all four lines.
		lineLengthMin = Math.min(lineLengthY, lineLengthX);
		lineLengthMin = Math.min(lineLengthZZ, lineLengthMin);
		lineLengthMin = Math.min(lineLengthZS, lineLengthMin);
		long sampleCnt = 0;
		// Each frame takes three samples, and a remainder under 3 is dropped: with a shortest
		// length of 10, frames start at 0, 3 and 6, and the loop breaks at 9. A frame holds three
		// (Z, X, Y) groups plus the frame counter, giving the same 10-int size that
		// processTestFiles sends.
		for (int j = 0; j < lineLengthMin && processingTestData; j += 3) {
			if (lineLengthMin - j < 3) {
				break;
			}
			// Z adds ZS and ZZ after removing the offset from each. X removes 2048, PACK_OFFSET
			// and HALF_RANGE_OFFSET, so a stored 34850 decodes to 0. Y removes only the offset, so
			// a stored 134 decodes to 100.
			int[] data = new int[] {
					(lineZS[j] - PACK_OFFSET + lineZZ[j] - PACK_OFFSET),
					(lineX[j] - 2048 - PACK_OFFSET - HALF_RANGE_OFFSET),
					lineY[j] - PACK_OFFSET,

					(lineZS[j + 1] - PACK_OFFSET + lineZZ[j + 1] - PACK_OFFSET),
					(lineX[j + 1] - 2048 - PACK_OFFSET - HALF_RANGE_OFFSET),
					lineY[j + 1] - PACK_OFFSET,

					(lineZS[j + 2] - PACK_OFFSET + lineZZ[j + 2] - PACK_OFFSET),
					(lineX[j + 2] - 2048 - PACK_OFFSET - HALF_RANGE_OFFSET),
					lineY[j + 2] - PACK_OFFSET, (int) sampleCnt };
			NativeSupport.onTestBasketballDataReceived(data);
			// Counts frames sent from this file; it goes out as the tenth value, cast to int.
			++sampleCnt;
			try {
				if (noDelay == false) {
					Thread.sleep(60);
				} else {
					Thread.sleep(0);
				}
			} catch (Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * Rows are kept by reference. toProcCsv has room for 17 values per row, and a longer row makes
	 * it throw ArrayIndexOutOfBoundsException.
	 */
	public static void saveLogProccessedDataToArray(double[] bdata) {
		processedLogData.add(bdata);
	}

	/**
	 * The name comes from currentFileName. Names already ending in "proc.csv" are kept, names
	 * ending in ".ro" or ".csv" have that ending replaced, and others get "proc.csv" appended, so
	 * "run.ro" becomes "runproc.csv" and "default" becomes "defaultproc.csv". replaceAll takes a
	 * regular expression in which the dot matches any character, and it replaces every match in
	 * the name, not only the ending.
	 */
	public static void saveLogProccessedDataToDisk() {
		if (!processedLogData.isEmpty()) {
			String procFileName = currentFileName;
			String result = toProcCsv(processedLogData);
			processedLogData.clear();
			if (!procFileName.endsWith(PROC_FILE_NAME)) {
				if (procFileName.endsWith(RO_EXT)) {
					procFileName = procFileName.replaceAll(RO_EXT, PROC_FILE_NAME);
				} else if (procFileName.endsWith(CSV_EXT)) {
					procFileName = procFileName.replaceAll(CSV_EXT, PROC_FILE_NAME);
				} else {
					procFileName += PROC_FILE_NAME;
				}
			}
			writeTextFile(result, procFileName, PROC_LOG_DIR, false);
		}
	}

	private static String toProcCsv(ArrayList<double[]> rows) {
		StringBuilder sbs[] = new StringBuilder[18];
		for (int i = 0; i < 18; i++) {
			sbs[i] = new StringBuilder("");
		}
		int cntNum = 1;
		for (double[] dArr : rows) {
			sbs[0].append(cntNum++).append(",");
			for (int i = 0; i < dArr.length; i++) {
				sbs[i + 1].append(dArr[i]).append(",");
			}
		}
		return sbs[0].append("\n").append(sbs[1]).append("\n")
				.append(sbs[2]).append("\n").append(sbs[3]).append("\n")
				.append(sbs[4]).append("\n").append(sbs[5]).append("\n")
				.append(sbs[6]).append("\n").append(sbs[7]).append("\n")
				.append(sbs[8]).append("\n").append(sbs[9]).append("\n")
				.append(sbs[10]).append("\n").append(sbs[11]).append("\n")
				.append(sbs[12]).append("\n").append(sbs[13]).append("\n")
				.append(sbs[14]).append("\n").append(sbs[15]).append("\n")
				.append(sbs[16]).append("\n").append(sbs[17]).toString();
	}

	public static void saveShotRevDataToArray(double[] revData) {
		shotRevData.add(revData);
	}

	/**
	 * Writes to the processing directory as ShotRev<short date and time>.csv, emptying the list
	 * once it has been formatted.
	 */
	public static void saveShotRevDataToDisk() {
		if (!shotRevData.isEmpty()) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR) % 2000;
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			String REV_FILE_NAME = "ShotRev" + year + "-" + month + "-" + day
					+ "-" + hour + "-" + minute + "-" + second + CSV_EXT;
			String result = toShotRevCsv(shotRevData);
			shotRevData.clear();
			writeTextFile(result, REV_FILE_NAME, PROC_LOG_DIR, false);
		}
	}

	/**
	 * The header counts down from the first row's length, so a 3-value first row gives "3,2,1,".
	 * Every row is written at its own length, with each value truncated to int, so a marker row
	 * prints as "-1,".
	 */
	private static String toShotRevCsv(ArrayList<double[]> rows) {
		if (rows.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		for (int i = rows.get(0).length; i > 0; --i) {
			sb.append(i).append(",");
		}
		sb.append("\n");
		for (double[] d : rows) {
			for (int i = 0; i < d.length; ++i) {
				sb.append((int) d[i]).append(",");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Adds up element 13 of each spec save; saveShotPrintsDataToDisk logs it and resets it to
	 * zero.
	 */
	private static double totalShotCount = 0;

	private static String LENGTH_S_PREFIX = "lengthS";
	private static String LENGTH_R_PREFIX = "lengthR";
	private static String LENGTH_D_PREFIX = "lengthD";

	private static String SPEC_SUBDIR = "S/";
	private static String RAND_SUBDIR = "R/";
	private static String DEFT_SUBDIR = "D/";

	/**
	 * Runs on a new thread and needs at least 20 elements, because the debug loop reads indexes
	 * 0-19. The file name joins the first four values with Double.toString, so 1.0, 2.0, 3.0, 4.0
	 * give "lengthS1.02.03.04.0", and a repeat of the same four values overwrites the earlier
	 * file.
	 */
	public static void saveShotPrintSpecUserToDisk(final double[] userShotPrint) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder debugBd = new StringBuilder("");
				for (int i = 0; i < 20; i++) {
					debugBd.append((int) userShotPrint[i]).append(",");
				}
				totalShotCount += userShotPrint[13];
				Log.i(TAG, "SC:" + totalShotCount + " Spec SP Save to disk:" + debugBd);
				String shotPrintsFileName = LENGTH_S_PREFIX + userShotPrint[0] + userShotPrint[1] + userShotPrint[2]
						+ userShotPrint[3];
				writeTextFile(doublesToString(userShotPrint), shotPrintsFileName, SERVER_LOG_DIR + SPEC_SUBDIR, true);
			}
		}).start();
	}

	/**
	 * Always writes the fixed name "lengthR" in R/, replacing the previous file.
	 */
	public static void saveShotPrintRandUserToDisk(final double[] userShotPrint) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String shotPrintsFileName = LENGTH_R_PREFIX;
				writeTextFile(doublesToString(userShotPrint), shotPrintsFileName, SERVER_LOG_DIR + RAND_SUBDIR, true);
			}
		}).start();
	}

	/**
	 * Always writes the fixed name "lengthD" in D/, replacing the previous file.
	 */
	public static void saveShotPrintDeftUserToDisk(final double[] userShotPrint) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String shotPrintsFileName = LENGTH_D_PREFIX;
				writeTextFile(doublesToString(userShotPrint), shotPrintsFileName, SERVER_LOG_DIR + DEFT_SUBDIR, true);
			}
		}).start();
	}

	public static void saveShotPrintToArray(double[] shotPrint) {
		shotPrintData.add(shotPrint);
	}

	/**
	 * Logs and resets the shot total and records the list size on the calling thread. A background
	 * thread then writes every shot print as packed characters to "lengthR" directly under the
	 * server directory, not in R/, and empties the list.
	 */
	public static void saveShotPrintsDataToDisk() {
		Log.i(TAG, "mTotalShotCount:" + totalShotCount);
		totalShotCount = 0;
		SHOT_PRINT_SIZE = shotPrintData.size();

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!shotPrintData.isEmpty()) {
					String shotPrintsFileName = LENGTH_R_PREFIX;
					writeTextFile(listToString(shotPrintData), shotPrintsFileName, SERVER_LOG_DIR, true);
					shotPrintData.clear();
				}
			}
		}).start();
	}

	public static int SHOT_PRINT_SIZE = 0;

	/**
	 * Each double is narrowed to a 16-bit char (65.9 becomes code 65, and -1.0 becomes 0xFFFF),
	 * and rows are joined with no separator, so a reader has to know the row length.
	 */
	private static String listToString(ArrayList<double[]> shotPrints) {
		if (shotPrints.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		for (double[] d : shotPrints) {
			for (int i = 0; i < d.length; ++i) {
				sb.append((char) d[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Packs one array the same way as listToString; null gives an empty string.
	 */
	private static String doublesToString(double[] shotPrintData) {
		if (shotPrintData == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < shotPrintData.length; ++i) {
			sb.append((char) shotPrintData[i]);
		}
		return sb.toString();
	}

	/**
	 * Lists the S/, R/ and D/ directories on the calling thread and reads them on a background
	 * thread. Each file is read character by character into a 500-slot buffer, which is handed to
	 * the native loader every time it fills; the same array is reused. A 1,200-character file
	 * sends two chunks, and its last 200 values are never sent. The top-level "lengthR" file is
	 * not read.
	 */
	public static void loadShotPrints() {
		File specDir = new File(Environment.getExternalStorageDirectory()
				.toString() + SERVER_LOG_DIR + SPEC_SUBDIR);
		File randDir = new File(Environment.getExternalStorageDirectory()
				.toString() + SERVER_LOG_DIR + RAND_SUBDIR);
		File deftDir = new File(Environment.getExternalStorageDirectory()
				.toString() + SERVER_LOG_DIR + DEFT_SUBDIR);
		final ArrayList<File[]> sourceFiles = new ArrayList<File[]>();
		if (specDir.exists()) {
			File[] files = specDir.listFiles();
			sourceFiles.add(files);
		}
		if (randDir.exists()) {
			File[] files = randDir.listFiles();
			sourceFiles.add(files);
		}
		if (deftDir.exists()) {
			File[] files = deftDir.listFiles();
			sourceFiles.add(files);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File[] files : sourceFiles) {
					for (File file : files) {
						Log.i(TAG, "loading ShotPrints file!!!!!");
						BufferedReader buffer = null;
						try {
							buffer = new BufferedReader(new FileReader(file));
							int[] chs = new int[500];
							StringBuilder sb = new StringBuilder();
							int index = 0;
							int cntNum = 0;
							int read;
							while ((read = buffer.read()) != -1) {
								chs[index] = read;
								sb.append(chs[index]).append(",");
								index++;
								if (index == chs.length) {
									cntNum++;
									Log.i(TAG, cntNum + "--SP~loading:" + sb);
									NativeSupport.loadBasketballShotPrint(chs);
									sb.setLength(0);
									index = 0;
								}
							}
							buffer.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

}
