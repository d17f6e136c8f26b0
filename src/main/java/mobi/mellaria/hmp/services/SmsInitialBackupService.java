package mobi.mellaria.hmp.services;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.joda.time.DateTime;

/**
 * Empties the local SMS tables, then reloads at most LIMIT of the newest device messages into
 * them.
 */
public class SmsInitialBackupService extends BaseIntentService {
	private static final String TAG = "[SmsInitialBackupService]"; 
	@Inject protected SmsRepository smsRepository;
	@Inject protected SmsSyncRepository smsSyncRepository;
	/**
	 * Set in the constructor and cleared in onDestroy so other code can reach stop(). It is null
	 * while no service exists.
	 */
	private static SmsInitialBackupService instance;
	/**
	 * Checked once per message in retrieveSms; stop() ends the loop after the current row.
	 */
	private volatile boolean shouldStopNow;
	private static final int LIMIT = 100; //Limit the number of sms to retrieve from the device
	

	public SmsInitialBackupService() {
		super("SmsInitialBackupService");
		instance = this;
		this.shouldStopNow = false;
	}
	
	public static SmsInitialBackupService getInstance() {
		return instance;
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// "doing" is set before work starts and cleared when the backup ends, done or failed.
		SharedPrefs.editBoolean(getApplicationContext(), "sms_backup_initial_doing", true);
		try {
			Logs.info("[INIT_BACKUP][SMS] onHandleIntent()");
			
			// Tables are emptied before the device is read, so a later failure leaves them partly
			// filled.
			smsRepository.empty();
			smsSyncRepository.empty();
			// notify interface to refresh
			EventBus.getDefault().post(new SmsClearEvent());

			DateTime start = new DateTime();

			//Retrieve the most recent Sms from the device
			int count = retrieveSms();

			DateTime end = new DateTime();
			// Subtracting start millis gives the elapsed time. Example: 3500 ms logs as 3 seconds
			// by integer division.
			DateTime duration = end.minus(start.getMillis());
			Logs.info("[INIT_BACKUP][SMS] Inserted " + count + " sms in "+duration.getMillis()/1000 + " seconds");

			// A backup cut short by stop() is not done, so the next start makes it again.
			if (!shouldStopNow) SharedPrefs.editBoolean(getApplicationContext(), "sms_backup_initial_done", true);
			SharedPrefs.editBoolean(getApplicationContext(), "sms_backup_initial_doing", false);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
			SharedPrefs.editBoolean(getApplicationContext(), "sms_backup_initial_doing", false);
		}
	}

	/**
	 * Retrieve the most recent SMSs (at most LIMIT) on the Device and put them inside db
	 * @return the number of SMSs processed
	 */
	public int retrieveSms() {
		int count = 0;
		ContentResolver contentResolver = getContentResolver();
		final String SORT_ORDER = "date DESC";
		final String [] SMS_PROJECTION = new String[] {
				Telephony.Sms.TYPE,
				Telephony.Sms._ID,
				Telephony.Sms.BODY,
				Telephony.Sms.ADDRESS,
				Telephony.Sms.READ,
				Telephony.Sms.DATE,
				Telephony.Sms.STATUS};
		final Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), SMS_PROJECTION, null, null, SORT_ORDER);
		// With no cursor, sync is delayed, 0 is returned and the progress prefs are not written.
		if (cursor == null) {
			SmsSyncUtils.delaySync(getApplicationContext());
			return 0;
		}

		boolean bContinue = cursor.moveToNext();
		int lastSmsId = 0;

		//Init progress bar values
		int total = cursor.getCount();
		// The progress total is capped at LIMIT; 250 messages on the device record 100.
		if(total > LIMIT)
			Prefs.editInt(getApplicationContext(), "sms_initial_backup_nb_total", LIMIT);
		else
			Prefs.editInt(getApplicationContext(), "sms_initial_backup_nb_total", total);

		try {
			while (bContinue && count < LIMIT && !shouldStopNow) {
				// count goes up even when a row cannot be built, so progress and the return value
				// count rows visited, not rows inserted.
				count++;
				//Increment current progress value
				Prefs.editInt(getApplicationContext(), "sms_initial_backup_nb_current", count);

				try {
					Sms sms = SmsSyncUtils.cursorToSms(getApplicationContext(), cursor);//Build Sms from cursor
					if (sms != null) {
                        // insert into repos
                        smsRepository.insert(sms);
                        smsSyncRepository.insert(SmsSync.create(sms));

                        //Save the last sms id
                        if (Integer.parseInt(sms.nativeId) > lastSmsId)
                            lastSmsId = Integer.parseInt(sms.nativeId);
                    }
				} catch (Exception e) {//Probably a weird URI or phone number
					ExceptionsHandler.handle(e);
				}
				bContinue = cursor.moveToNext();
			}

		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// The highest native id seen, or 0 if none. It is written even when stopped early.
		Prefs.editInt(getApplicationContext(), "sms_last_created_id", lastSmsId);

		if (shouldStopNow)
			Logs.warn("[INIT_BACKUP][SMS] stopped ");
		return count;
	}


	public void stop() {
		this.shouldStopNow = true;
	}

	@Override
	public void onDestroy() {
		instance = null;
		// Reset so a later instance does not start out stopped.
		shouldStopNow = false;
		super.onDestroy();
	}
}
