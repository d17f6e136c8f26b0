package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient;
import mobi.mellaria.hmp.ws.contact.ContactSyncClient;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClient;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mobi.mellaria.hmp.ws.hmp.HmpClient;
import mobi.mellaria.hmp.ws.log.LogSendClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;
import mobi.mellaria.hmp.ws.sms.SmsBatchClient;
import mobi.mellaria.hmp.ws.sms.SmsClient;
import mobi.mellaria.hmp.ws.sms.SmsSyncClient;
import mobi.mellaria.hmp.ws.user.UserClient;
import mobi.mellaria.hmp.ws.util.UtilClient;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/**
 * Test support for the web-service clients: the server stand-in on server_url's port, every client
 * as ClientModule provides it (one shared authenticator), the events posted, and waits that run
 * the main looper, where Retrofit delivers its callbacks.
 */
public class WsRule extends ExternalResource {

    public Context context;
    public StandInServer server;
    public AuthenticationClient authentication;
    public RegistrationClient registration;
    public UtilClient util;
    public DeviceClient device;
    public SmsClient sms;
    public SmsBatchClient smsBatch;
    public SmsSyncClient smsSync;
    public CallLogSyncClient callLogSync;
    public ContactSyncClient contactSync;
    public UserClient user;
    public LogSendClient logSend;
    public HmpContactSyncClient hmpContactSync;
    public HmpClient hmp;
    public final List<Object> events = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        // The application context and the default bus are used as they are; unlike AppRule,
        // nothing is reset here.
        context = RuntimeEnvironment.getApplication();
        // The server starts before any client is built. A later start(n) reuses the same port, so
        // the clients built here still reach the new server.
        start(60);
        // As MainModule's constructor does before the graph is built.
        ClientModule.context = context;
        // A single module instance supplies every client.
        ClientModule module = new ClientModule();
        // This one authenticator is passed to every client that takes one, so they share a single
        // authentication client.
        authentication = module.provideAuthenticationClient(module.provideAuthenticationClientMellaRia());
        registration = module.provideRegistrationClient();
        util = module.provideUtilClient();
        device = module.provideDeviceClient(authentication);
        sms = module.provideSmsClient(authentication);
        smsBatch = module.provideSmsBatchClient(authentication);
        // The three sync clients are built without an authentication client.
        smsSync = module.provideSmsSyncClient();
        callLogSync = module.provideCallLogSyncClient();
        contactSync = module.provideContactSyncClient();
        user = module.provideUserClient(authentication);
        logSend = module.provideLogSendClient(authentication);
        hmpContactSync = module.provideHmpContactSyncClient(authentication);
        hmp = module.provideHmpClient(authentication);
        // From here until after, onEvent records every event posted on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** A fresh server whose sessions last this many minutes. */
    public void start(int sessionMinutes) throws Exception {
        // The old server is stopped first so its port is free; a test can call this to change
        // session length, e.g. start(1) for one-minute sessions.
        if (server != null) server.stop();
        server = new StandInServer(StandInServer.PORT, sessionMinutes).start();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** Waits for the first event of this type. */
    public <T> T event(Class<T> type) {
        // Returns the first match in arrival order, including events recorded before the call.
        // Events stay in the list, so asking again returns the same event until it is cleared.
        await(() -> find(type) != null);
        return find(type);
    }

    /**
     * Returns null when no recorded event is an instance of the type.
     */
    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) return type.cast(event);
        }
        return null;
    }

    public void await(BooleanSupplier done) {
        // The timeout message lists every event received, built only when the wait fails.
        AppRule.runLooperUntil(done, 10_000, () -> "timed out; events: " + events);
    }

    /**
     * done is set only by success or failure. The same Result is returned so a test can read value
     * or error inline.
     */
    public <T> Result<T> await(Result<T> result) {
        await(() -> result.done);
        return result;
    }

    /** Signs up through the app's client: the prefs then hold the credentials and the session. */
    public void signUp(String email, String password) {
        SharedPrefs.editString(context, "user_email", email);
        SharedPrefs.editString(context, "user_password", password);
        registration.registerUser(email, password);
        // Waits only for the success event: a failure event is not detected, and the wait times
        // out with the events listed.
        event(RegisterUserSuccessEvent.class);
        // Cleared so later event calls cannot match this sign-up's events.
        events.clear();
    }

    /** Registers and confirms the signed-up user's phone number with the pass code the server sent. */
    public void confirmPhone(String email, String phoneNumber, String countryISOCode) {
        device.updatePhoneNumber(phoneNumber, countryISOCode);
        event(UpdatePhoneNumberSuccessEvent.class);
        // The pass code is read from the server's record for the device whose id the sign-up left
        // in prefs.
        device.confirmPhoneNumber(server.user(email).devices.get(SharedPrefs.getString(context, "device_id")).passCode);
        event(UpdatePhoneNumberConfirmedSuccessEvent.class);
        events.clear();
    }

    /** Records a callback's outcome. */
    public static class Result<T> implements Callback<T> {
        /**
         * Volatile, because the callback may write these fields on another thread while the test
         * thread polls them.
         */
        public volatile T value;
        public volatile RetrofitError error;
        public volatile Response response;
        /**
         * Package-private so that only await(Result) reads it, not tests in other packages.
         */
        volatile boolean done;

        @Override
        public void success(T value, Response response) {
            this.value = value;
            this.response = response;
            // done is written last, so once await sees it true, value and response are visible
            // too.
            done = true;
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure value stays null and only error is set.
            this.error = error;
            done = true;
        }
    }
}
