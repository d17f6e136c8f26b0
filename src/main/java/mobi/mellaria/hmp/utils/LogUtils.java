/*
 * Sets up logback so the "[HMP]" logger writes to a size-rolled file in internal storage. It keeps
 * the chosen level in preferences and schedules alarms that stop logging and send the file.
 * startLogToDisk stores and applies the level, then restartLogToDisk rebuilds the encoder, rolling
 * policy, trigger and appender, and only then turns on Logs' disk flag. stopLogToDisk turns the
 * flag off and stops the context. initLogFileLocation should run before starting; until it
 * succeeds, paths use the fixed fallback folder.
 */
package mobi.mellaria.hmp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import java.io.File;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.services.LogSendFileService;

import org.slf4j.LoggerFactory;

public class LogUtils {

	private static final String TAG = "[UTILS][LOGUTILS]";

	// Filename without path is the current log file.
	//     Logs are saved in the APP folder /files/ (internal storage).
	//     When the log file reaches the maximum size it is rolled over
	//     to the numbered files (hotelmyphone.1.log, hotelmyphone.2.log)
	//     and a new current file is created.
	//     "rollingMaxIndex" limits the number of kept files so the app
	//     does not use too much permanent memory (disk); when the limit
	//     is reached the oldest file is deleted.


	public final static String loggerName = "[HMP]";
	/**
	 * Name given to the rolling appender so it can be told apart inside the logger context.
	 */
	private final static String fileAdapterName = "FILE_LOGGER";

	private final static String fileName = "hotelmyphone.log";

	private final static String rollingFileName = "hotelmyphone.%i.log";

	/**
	 * A window of 1..2 means at most three files exist at once: the current file plus two rolled
	 * ones.
	 */
	private final static int rollingMinIndex = 1;
	private final static int rollingMaxIndex = 2;

	public static int getRollingMinIndex() {
		return rollingMinIndex;
	}

	public static int getRollingMaxIndex() {
		return rollingMaxIndex;
	}

	
	/**
	 * Parsed by logback's FileSize as 2,097,152 bytes. With three files that caps disk use at
	 * about 6 MB.
	 */
	private final static String logMaxFileSize = "2MB";	

	@SuppressLint("SdCardPath")
	private final static String LOG_FILE_LOCATION_FALLBACK = "/data/data/mobi.mellaria.hmp/files/";
	/**
	 * Null until initLogFileLocation succeeds, and reset to null if it fails, so getLogFilePath
	 * falls back to the fixed folder.
	 */
	private static String logFileLocation = null;

	/**
	 * Both branches end in "/", so the file names can be appended directly.
	 */
	public static String getLogFilePath() {
		if (logFileLocation == null) {
			return LOG_FILE_LOCATION_FALLBACK;
		}
		else {
			return logFileLocation;
		}
	}
	
	public static String getLogFileLocation() {
		return getLogFilePath() + fileName;
	}

	public static String getRollingLogFileLocation() {
		return getLogFilePath() + rollingFileName;
	}

	/**
	 * The appender reads the path only when restartLogToDisk runs, so calling this after logging
	 * has started has no effect until the next restart.
	 */
	public static void initLogFileLocation(Context context) {
		try {
			logFileLocation = context.getFilesDir().getAbsolutePath() + "/";
			Logs.warn(TAG, "[initLogFileLocation] path initialized to: " + logFileLocation);
		}
		catch (Exception ex) {
			Logs.warn(TAG, "[initLogFileLocation] exception: " + ex.toString());
			logFileLocation = null;
		}
	}

	/**
	 * Matches case-insensitively; null, empty or unknown text such as "trace" gives INFO.
	 */
	private static Level getLogLevelFromString(String logLevelString) {
		
		if (StringUtils.isNullOrEmpty(logLevelString) == false) {
			String lowerLogLevelString = logLevelString.toLowerCase();
			
			if (lowerLogLevelString.equals("debug")) {
				return Level.DEBUG;
			}
			else if (lowerLogLevelString.equals("info")) {
				return Level.INFO;
			}	
			else if (lowerLogLevelString.equals("warn")) {
				return Level.WARN;
			}	
			else if (lowerLogLevelString.equals("error")) {
				return Level.ERROR;
			}			
		}
		
		return Level.INFO;
	}	
	
	/**
	 * Compares by reference against logback's Level constants; null and any other level, such as
	 * TRACE or OFF, become "info", so only these four levels survive a round trip through storage.
	 */
	private static String getStringFromLogLevel(Level level) {
		
		if (level != null) {
			if (level == Level.DEBUG) {
				return "debug";
			}
			else if (level == Level.INFO) {
				return "info";
			}
			else if (level == Level.WARN) {
				return "warn";
			}
			else if (level == Level.ERROR) {
				return "error";
			}
		}		
		
		return "info";
	}	
		
	public static Level getLogLevel(Context ctx) {
		
		// A missing or empty preference is treated as "info".
		String logLevelString = Prefs.getString(ctx, "log_to_disk_level");
				
		if (StringUtils.isNullOrEmpty(logLevelString))  {
			logLevelString = "info";
		}
		
		return getLogLevelFromString(logLevelString);
	}
	
	public static void setLogLevel(Context ctx, String logLevelString) {
		setLogLevel(ctx, getLogLevelFromString(logLevelString));
	}
	
	/**
	 * The level is stored first and then applied to the live logger, so a later restartLogToDisk
	 * reads the same level back through getLogLevel.
	 */
	private static void setLogLevel(Context ctx, Level logLevel) {
		
		String logLevelString = getStringFromLogLevel(logLevel);
		Logs.debug(TAG,  "[setLogLevel] Setting log level to [" + logLevelString + "]");
		SharedPrefs.editString(ctx, "log_to_disk_level", logLevelString);
		
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		Logger myLogger = loggerContext.getLogger(loggerName);
				
		myLogger.setLevel(logLevel);
	}
	
	public static void startLogToDisk(Context ctx, String logLevelString) {
		startLogToDisk(ctx, getLogLevelFromString(logLevelString));
	}
	
	public static void startLogToDisk(Context ctx, Level level) {
		// Must come before startLogToDisk, because the restart reads the level from preferences
		// rather than taking it as an argument.
		setLogLevel(ctx, level);
		
		startLogToDisk(ctx);
	}

	public static void startLogToDisk(Context ctx) {

		Logs.info(TAG, "[startLogToDisk] location: " + getLogFileLocation());
		
		restartLogToDisk(ctx);

		Logs.setWriteLogsToDisk(true);
		Logs.info(TAG, "[startLogToDisk] done");
	}
		
	private static void restartLogToDisk(Context ctx) {

		Logs.info(TAG, "[restartLogToDisk]");
		
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

		// Stopping resets the context and clears earlier configuration. Detaching below drops any
		// appender still attached, so repeated starts do not write each line twice.
		loggerContext.stop();
		loggerContext.start();

		Logger myLogger = loggerContext.getLogger(loggerName);
		myLogger.detachAndStopAllAppenders();

		// setup pattern layout encoder so we know how to format stuff
		final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(loggerContext);
		// Relative ms since start padded to 6, then date to milliseconds, thread, level padded to
		// 5, logger name shortened to 35 characters, and message.
		encoder.setPattern("[%-6relative] %d{yy-MM-dd_HH:mm:ss.SSS} [%thread] %-5level %logger{35} - %msg%n");
		encoder.start();

		final RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
		rollingFileAppender.setContext(loggerContext);
		rollingFileAppender.setFile(getLogFileLocation());
		rollingFileAppender.setName(fileAdapterName);

		// On a roll, .2 is deleted, .1 becomes .2 and the current file becomes .1.
		final FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
		rollingPolicy.setContext(loggerContext);
		// Links the policy to the appender so it can rename the appender's active file.
		rollingPolicy.setParent(rollingFileAppender);
		rollingPolicy.setFileNamePattern(getRollingLogFileLocation());
		rollingPolicy.setMinIndex(rollingMinIndex);
		rollingPolicy.setMaxIndex(rollingMaxIndex);
		rollingPolicy.start();

		// Uses logback's stock size policy, so no debug line is written per size check.
		final SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
		triggeringPolicy.setMaxFileSize(logMaxFileSize);
		triggeringPolicy.start();
		

		rollingFileAppender.setEncoder(encoder);
		rollingFileAppender.setRollingPolicy(rollingPolicy);
		rollingFileAppender.setTriggeringPolicy(triggeringPolicy);

		// Started last because start checks that the encoder and both policies are already set.
		rollingFileAppender.start();				
		
		// Reapplies the stored level, replacing whatever level the logger had before the restart.
		Level logLevel = getLogLevel(ctx);		
		myLogger.setLevel(logLevel);
		
		myLogger.addAppender(rollingFileAppender);
		
		Logs.info(TAG, "[restartLogToDisk] done");
	}

	public static void stopLogToDisk() {
		Logs.info(TAG, "[stopLogToDisk]");

		Logs.setWriteLogsToDisk(false /*enabled*/);
			
		// Clean up logger
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Stopping the context removes the file appender; the current and rolled files stay on
		// disk.
		loggerContext.stop();
		
		Logger myLogger = loggerContext.getLogger(loggerName);
		myLogger.detachAndStopAllAppenders();

		Logs.info(TAG, "[stopLogToDisk] done");
	}
	
	public static void sendLogFile(Context context, boolean deleteFileWhenSent, boolean autoSendFromLoggingDone) {
		// Work is handed to LogSendFileService through two boolean extras, started from the
		// application context so it is not tied to the caller's lifecycle.
		Intent myIntent = new Intent(context, LogSendFileService.class);	
		myIntent.putExtra("auto_send_when_logging_done", autoSendFromLoggingDone);
		myIntent.putExtra("delete_file_when_sent", deleteFileWhenSent);
		Logs.info(TAG, "[sendLogFile] autoSendFromLoggingDone: " + autoSendFromLoggingDone + ", deleteFileWhenSent: " + deleteFileWhenSent);
		
		context.getApplicationContext().startService(myIntent);
	}
	
	/**
	 * Returns true only if the file existed and File.delete succeeded; a missing file or an
	 * exception gives false.
	 */
	public static boolean deleteLogFile(Context ctx, String fileLocation) {

		boolean deleted = false;
		try {
			File f = new File(fileLocation);
			Logs.info(TAG, "[deleteLogFile] checking to delete file [" + fileLocation + "]..");			
			if (f.exists()) {	
				Logs.info(TAG, "[deleteLogFile] file exists.. deleting");
				deleted = f.delete();
				Logs.info(TAG, "[deleteLogFile] file exists.. deleted");
			}
		} 
		catch (Exception ex) {
			Logs.error(TAG, "[deleteLogFile] exception: " + ex.toString());
		}
		return deleted;
	}

	public static void activateLogSendFileReminder(Context ctx){		
		
		Logs.debug(TAG, "[activateLogSendFileReminder] Activating log file send alarm.");
		long log_time_begin = Prefs.getLong(ctx.getApplicationContext(), "log_to_disk_time_begin");
		long log_time_length = Prefs.getLong(ctx.getApplicationContext(), "log_to_disk_time_length");		
		
		// Example: begin 1,000,000 and length 3,600,000 give an alarm at 4,600,000.
		// activateLoggingStopAlarm computes the same end time.
		long log_time_end = log_time_begin + log_time_length;

		SharedPrefs.editBoolean(ctx, "alarm_send_log_file_enabled", true);
		// Cleared so the file sent flag starts false for this logging period.
		SharedPrefs.editBoolean(ctx, "log_file_sent", false);
	
		AlarmUtils.activateAlarm(ctx, AlarmUtils.AlarmType.SEND_LOG_FILE, log_time_end);		
	}
		
	public static void activateLoggingStopAlarm(Context ctx) {
		
		Logs.debug(TAG, "[activateLoggingStopAlarm] Activating logging stop alarm.");
		long log_time_begin = Prefs.getLong(ctx.getApplicationContext(), "log_to_disk_time_begin");
		long log_time_length = Prefs.getLong(ctx.getApplicationContext(), "log_to_disk_time_length");		
			
		// get exact logging end time from logging start time and length
		long log_time_end = log_time_begin + log_time_length;
		
		SharedPrefs.editBoolean(ctx, "alarm_stop_logging_enabled", true);
		
		// The alarm time is the stored begin time plus the stored length, with no check against
		// the current time.
		AlarmUtils.activateAlarm(ctx, AlarmUtils.AlarmType.STOP_LOGGING, log_time_end);
	}

}
