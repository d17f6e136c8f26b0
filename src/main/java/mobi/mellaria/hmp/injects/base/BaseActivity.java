package mobi.mellaria.hmp.injects.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import mobi.mellaria.hmp.injects.GraphRetriever;
import mobi.mellaria.hmp.utils.Logs;

public class BaseActivity extends Activity {
    private static final String TAG = "[BaseActivity]";

    protected Context context;

    /**
     * Runs before the AA subclass sets the content view, so context and the injected fields are
     * there when @AfterViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        GraphRetriever.from(this).inject(this);
    }

    /**
     * Events are heard from onStart to onStop. An activity that has just been finished is paused
     * but not yet stopped, so it still gets what the next activity posts from its onCreate (the
     * main screen's tutorial ReplaceActivityEvent reaches the finishing registration screen, which
     * opens the tutorial over the main screen); the next activity itself is not registered yet,
     * so it is not opened twice. A wider window would deliver one Back to two screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        register(this);
    }

    @Override
    protected void onStop() {
        unregister(this);
        super.onStop();
    }

    /**
     * EventBus 2 throws for a subscriber without any onEvent method; such a screen just hears
     * nothing.
     */
    static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            try {
                bus.register(subscriber);
            } catch (EventBusException e) {
                Logs.debug(TAG, "[register] " + e.getMessage());
            }
        }
    }

    static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
