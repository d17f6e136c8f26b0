package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.LogUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.log.LogSendClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * IntentService that uploads the on-disk log files. Auto mode sends only when
 * sendLogFileIfNeeded's flags allow it; manual mode sends whatever files exist.
 */
public class LogSendFileService extends BaseIntentService {
	public final static String PARAM_AUTO_SEND_LOGGING_DONE = "auto_send_when_logging_done";
	public final static String PARAM_DELETE_FILE_WHEN_SENT = "delete_file_when_sent";

	final private String TAG = "[SERVICE][LOG_SEND_FILE]";
	@Inject protected LogSendClient logSendClient;

	public LogSendFileService() {
		super("LogSendFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Logs.info(TAG + " onHandleIntent()");

			if(intent == null)
				throw new NullPointerException("Intent is null");

			boolean autoSendFromLoggingDone = intent.getBooleanExtra(PARAM_AUTO_SEND_LOGGING_DONE, false);
			boolean deleteFileWhenSent = intent.getBooleanExtra(PARAM_DELETE_FILE_WHEN_SENT, false);

			if(autoSendFromLoggingDone) {
				Logs.debug(TAG + " Auto sending of the file..."); 
				// sendLogFileIfNeeded only goes on when shouldLogToDisk() is false, so
				// "log_to_disk" is switched off before it is called.
				SharedPrefs.editBoolean(getApplicationContext(), "log_to_disk", false);//Stop logging to disk to send the file
        sendLogFileIfNeeded(getApplicationContext());
			} else {
				Logs.debug(TAG + " Manual sending of the file + delete " + deleteFileWhenSent + "...");
				// Manual sends pass autoSendFromLoggingDone false, so "log_file_sent" is left
				// alone and disk logging may be restarted afterwards.
				sendLogFile(getApplicationContext(), deleteFileWhenSent, false);
			}
		} catch(Exception e) {
			ExceptionsHandler.handle(e);
		}
	}

	/**
	 * Should Log File be generated
	 * @return
	 * 	True if File should be generated
	 */
	private boolean shouldLogToDisk() {
		return Prefs.getBoolean(getApplicationContext(), "log_to_disk");
	}

	/**
	 * Send log file(s) to server
	 * @param context
	 * @param deleteFileWhenDone Should the file be deleted once it was sent successfully ?
	 * @param autoSendFromLoggingDone Was the file sent automatically once logging to disk was done ?
	 */
	private void sendLogFile(final Context context, final boolean deleteFileWhenDone, final boolean autoSendFromLoggingDone) {
		// The uploads start from a background task and finish in callbacks, so onHandleIntent
		// returns before any file is confirmed sent.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				Logs.debug(TAG, "sendLogFile()");

				//Stop logging to disk before sending the files
				LogUtils.stopLogToDisk();

				// Get indexes
				final int maxIndex = LogUtils.getRollingMaxIndex();
				// One below the lowest rolling index stands for the current, non-rolled log file.
				// Example: rolling indexes 1..3 give the loop 3, 2, 1, 0, and index 0 is the
				// current file.
				final int minIndex = LogUtils.getRollingMinIndex() - 1;

				// Files are handed to the client from the highest index down, with the current
				// file last.
				for(int i=maxIndex; i>=minIndex; i--) {
					final int currentIndex = i;

					String path = "";
					if(currentIndex == minIndex)//Current file
						path = LogUtils.getLogFileLocation();
					else//Rolling file
						path = LogUtils.getRollingLogFileLocation().replace("%i", String.valueOf(i));

					final File newFile = new File(path);
					boolean open = newFile.exists();

					if (open) {
						final String finalPath = path;
						TypedFile file = new TypedFile("text/plain", newFile);
						Logs.debug(TAG, "[sendLogFile] file [" + path + "] opened.. sending file with index [" + currentIndex + "]..");
						// Each file is sent on its own and callbacks may arrive in any order. Only
						// the current file's callback (minIndex) changes prefs or restarts
						// logging.
						logSendClient.sendLogFile(file, new CommonCallback<Response>(context.getApplicationContext(), new Callback<Response>() {
							@Override
							public void success(Response result, Response response) {
								Logs.debug(TAG, "[sendLogFile] onSuccess for file with index [" + currentIndex + "]");

								if(deleteFileWhenDone)
									LogUtils.deleteLogFile(context.getApplicationContext(), finalPath);

								//Reset the shared pref only if there is no other log to send to the server.
								if(currentIndex == minIndex) {
									// Recording the auto send stops sendLogFileIfNeeded from
									// sending the same logs again.
									if(autoSendFromLoggingDone)
										SharedPrefs.editBoolean(context.getApplicationContext(), "log_file_sent", true);

									// After an auto send, logging stays off; only a manual send
									// turns it back on.
									if(shouldLogToDisk() && !autoSendFromLoggingDone)
										LogUtils.startLogToDisk(context.getApplicationContext());
								}
							}

							@Override
							public void failure(final RetrofitError error) {
								Logs.warn(TAG, "[sendLogFile] onFailed for file with index [" + currentIndex + "]");
								ClientFailure.retrofit(context.getApplicationContext(), error);
								// If this is the last log file and we need to log to disk then we will do so.
								if(currentIndex == minIndex && shouldLogToDisk())
									LogUtils.startLogToDisk(getApplicationContext());
							}
						}));
					} else {
						// Missing rolling files are skipped without a log line.
						if(currentIndex == minIndex) {//No current file
							Logs.info(TAG, "[sendLogFile] log file not found.");
							// Without it no callback restarts logging, so it restarts here.
							if(shouldLogToDisk())
								LogUtils.startLogToDisk(context.getApplicationContext());
						}
					}
				}

				return "";
			}
		}.execute(null, null, null);
	}

  /**
   * Reads the log rolling files and send file(s) to server iff needed ( "log_to_disk" == false AND "log_send_file_when_done" == true AND "log_file_sent" == false )
   * @param context Context paramter
   */
  public void sendLogFileIfNeeded(Context context) {
    Logs.info(TAG, "[sendLogFileIfNeeded] start");

    //Only if we are not logging to disk anymore
    if(!shouldLogToDisk()) {
      boolean sendFileWhenDone = SharedPrefs.getBoolean(context.getApplicationContext(), "log_send_file_when_done");

      Logs.debug(TAG, "[sendLogFileIfNeeded] logging to disk done.");
      //If the file should be sent when done
      if (sendFileWhenDone) {
        Logs.debug(TAG, "[sendLogFileIfNeeded] should send file");
        //If the Log was not already sent
        if (!SharedPrefs.getBoolean(context.getApplicationContext(), "log_file_sent"))
        {
          Logs.debug(TAG, "[sendLogFileIfNeeded] file not already sent, sending!");

          // Auto sends always delete each file after it uploads.
          sendLogFile(context.getApplicationContext(), true, true);
        }
      }
    }
  }
}
