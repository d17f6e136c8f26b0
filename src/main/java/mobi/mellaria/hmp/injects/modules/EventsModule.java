/*
 * Supplies one PassCodeReceivedEvent built from the "registration_passcode" preference, which it
 * reads through a static context that MainModule's constructor assigns.
 */
package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent;

@Module(
        library = true
)
public class EventsModule {
    public static Context context;

    @Provides @Singleton
    PassCodeReceivedEvent provideRegisterPassCodeReceivedEvent() {
        // Because the binding is a singleton, the pass code read here stays fixed for the life of
        // the graph.
        return new PassCodeReceivedEvent(SharedPrefs.getString(context, "registration_passcode"));
    }
}
