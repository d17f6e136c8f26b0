package mobi.mellaria.hmp.injects.modules;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientRequestInterceptor;
import mobi.mellaria.hmp.ws.MellariaClient;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClientRetrofit;
import mobi.mellaria.hmp.ws.contact.ContactSyncClient;
import mobi.mellaria.hmp.ws.contact.ContactSyncClientRetrofit;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClient;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClientRetrofit;
import mobi.mellaria.hmp.ws.hmp.HmpClient;
import mobi.mellaria.hmp.ws.hmp.HmpClientRetrofit;
import mobi.mellaria.hmp.ws.log.LogSendClient;
import mobi.mellaria.hmp.ws.log.LogSendClientRetrofit;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClientMellaRia;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;
import mobi.mellaria.hmp.ws.sms.SmsBatchClient;
import mobi.mellaria.hmp.ws.sms.SmsBatchClientRetrofit;
import mobi.mellaria.hmp.ws.sms.SmsClient;
import mobi.mellaria.hmp.ws.sms.SmsClientRetrofit;
import mobi.mellaria.hmp.ws.sms.SmsSyncClient;
import mobi.mellaria.hmp.ws.sms.SmsSyncClientRetrofit;
import mobi.mellaria.hmp.ws.user.UserClient;
import mobi.mellaria.hmp.ws.user.UserClientRetrofit;
import mobi.mellaria.hmp.ws.util.UtilClient;
import mobi.mellaria.hmp.ws.util.UtilClientRetrofit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/**
 * Test support for the web-service clients: the server stand-in on server_url's port, every client
 * as ClientModule builds it (one shared authenticator), the events posted, and waits that run
 * the main looper, where Retrofit delivers its callbacks.
 */
public class WsRule extends ExternalResource {

    public Context context;
    public StandInServer server;
    public AuthenticationClient authentication;
    public RegistrationClient registration;
    public UtilClient util;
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
        context = RuntimeEnvironment.getApplication();
        start(60);
        // The adapter and clients as ClientModule builds them; ClientModule itself and the device
        // client compile once utils.Devices does.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_url))
                .setClient(new MellariaClient())
                .setRequestInterceptor(new ClientRequestInterceptor(context))
                .build();
        authentication = new AuthenticationClientMellaRia(context, restAdapter);
        registration = new RegistrationClientMellaRia(context, restAdapter);
        util = new UtilClientRetrofit(context, restAdapter);
        sms = new SmsClientRetrofit(context, restAdapter, authentication);
        smsBatch = new SmsBatchClientRetrofit(context, restAdapter, authentication);
        smsSync = new SmsSyncClientRetrofit(context, restAdapter);
        callLogSync = new CallLogSyncClientRetrofit(context, restAdapter);
        contactSync = new ContactSyncClientRetrofit(context, restAdapter);
        user = new UserClientRetrofit(context, restAdapter, authentication);
        logSend = new LogSendClientRetrofit(context, restAdapter, authentication);
        hmpContactSync = new HmpContactSyncClientRetrofit(context, restAdapter, authentication);
        hmp = new HmpClientRetrofit(context, restAdapter, authentication);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** A fresh server whose sessions last this many minutes. */
    public void start(int sessionMinutes) throws Exception {
        if (server != null) server.stop();
        server = new StandInServer(StandInServer.PORT, sessionMinutes).start();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** Waits for the first event of this type. */
    public <T> T event(Class<T> type) {
        await(() -> find(type) != null);
        return find(type);
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) return type.cast(event);
        }
        return null;
    }

    public void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out; events: " + events);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public <T> Result<T> await(Result<T> result) {
        await(() -> result.done);
        return result;
    }

    /** Signs up through the app's client: the prefs then hold the credentials and the session. */
    public void signUp(String email, String password) {
        SharedPrefs.editString(context, "user_email", email);
        SharedPrefs.editString(context, "user_password", password);
        registration.registerUser(email, password);
        event(RegisterUserSuccessEvent.class);
        events.clear();
    }

    /** Records a callback's outcome. */
    public static class Result<T> implements Callback<T> {
        public volatile T value;
        public volatile RetrofitError error;
        public volatile Response response;
        volatile boolean done;

        @Override
        public void success(T value, Response response) {
            this.value = value;
            this.response = response;
            done = true;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            done = true;
        }
    }
}
