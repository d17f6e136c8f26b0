package mobi.mellaria.hmp;

import android.app.ActivityManager;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mopub.mobileads.MoPubConversionTracker;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

import mobi.mellaria.hmp.injects.GraphRetriever;
import mobi.mellaria.hmp.injects.modules.MainModule;
import mobi.mellaria.hmp.repositories.db.SQLLiteDB;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;

import org.androidannotations.annotations.EApplication;
import org.joda.time.DateTimeZone;

/**
 * Application entry point: builds the Dagger object graph and runs one-time process setup, then
 * starts the core service.
 */
@EApplication
public class App extends MultiDexApplication implements GraphRetriever.GraphApplication {
    private static final String TAG = "[App]";

    private ObjectGraph graph;
    private Thread.UncaughtExceptionHandler defaultHandler;
    // On an uncaught error: report it, restart the core service, then hand it to the earlier
    // default handler, which ends the process
    private Thread.UncaughtExceptionHandler onRuntimeError = (thread, ex) -> {
        ExceptionsHandler.handle(ex);
        final Intent coreService = new Intent(App.this.getApplicationContext(), CoreService.class);
        startService(coreService);
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The graph is built before init() so anything started there can already retrieve it;
        // getGraph() returns null before onCreate.
        graph = ObjectGraph.create(new MainModule(getApplicationContext()));
        init();
    }


    @Override
    public ObjectGraph getGraph() {
        return graph;
    }

    private void init() {
        Logs.info(TAG, "[init]");
        //exception handling
        ExceptionsHandler.setContext(this);
        // Wraps the process-wide default handler: this lambda runs first for any uncaught exception.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);

        // Crash reporting and conversion tracking are skipped in test harness runs.
        if (!ActivityManager.isRunningInTestHarness()) {

            // The guard keeps Fabric from being set up twice in one process.
            if (!Fabric.isInitialized()) {
                final Fabric fabric = new Fabric.Builder(this)
                        .kits(new Crashlytics())
                        .debuggable(true)
                        .build();
                Fabric.with(fabric);
            }

            //Report app open
            MoPubConversionTracker tracker = new MoPubConversionTracker();
            tracker.reportAppOpen(this);
        }
        //set Joda UTC timezone
        try {
            // A failure here is only reported; startup continues.
            DateTimeZone.setDefault(DateTimeZone.UTC);
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        //preferences
        Prefs.init(getApplicationContext());
        // Initialize SQLLiteDB
        SQLLiteDB.getInstance(getApplicationContext());
        // Initialize Mixpanel
        MixpanelAPI.getInstance(getApplicationContext(), getApplicationContext().getString(R.string.mixpanel_token));

        //run core service
        final Intent coreService = new Intent(getApplicationContext(), CoreService.class);
        // Started last, after preferences, database and Mixpanel are set up.
        startService(coreService);
    }
}
