/*
 * Declares how the app's web-service clients are built for a Dagger 1 graph. One RestAdapter,
 * created per module instance from the static context, is passed to every client constructor along
 * with that context. Seven clients also receive an AuthenticationClient, which is the singleton
 * AuthenticationClientMellaRia exposed under its interface type. Every provide method except
 * provideAuthenticationClient is singleton-scoped, and the static context must be set before the
 * module is instantiated.
 */
package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.Logs;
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
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.DeviceClientRetrofit;
import mobi.mellaria.hmp.ws.hmp.HmpClient;
import mobi.mellaria.hmp.ws.hmp.HmpClientRetrofit;
import mobi.mellaria.hmp.ws.log.LogSendClient;
import mobi.mellaria.hmp.ws.log.LogSendClientRetrofit;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClientMellaRia;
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

import retrofit.RestAdapter;

/**
 * library = true lets the graph hold these bindings even when no entry point uses some of them.
 */
@Module
       (
               library = true
       )
public class ClientModule {

    // This method is not scoped, so it runs and logs on every lookup. It still returns the
    // singleton AuthenticationClientMellaRia, so every client shares one authenticator.
    @Provides AuthenticationClient provideAuthenticationClient(AuthenticationClientMellaRia mellaRiaClient) {
        Logs.debug("provide Mellaria authenticator");
        return mellaRiaClient;
    }

    @Provides
    @Singleton
    AuthenticationClientMellaRia provideAuthenticationClientMellaRia() {
        // The authenticator and the registration, util, SMS sync, call log and contact sync
        // clients are built from context and restAdapter alone; the rest also take an
        // AuthenticationClient.
        return new AuthenticationClientMellaRia(context, restAdapter);
    }

    @Provides
    @Singleton
    RegistrationClient provideRegistrationClient() {
        return new RegistrationClientMellaRia(context, restAdapter);
    }

    @Provides
    @Singleton
    UtilClient provideUtilClient() {
        return new UtilClientRetrofit(context, restAdapter);
    }

    @Provides
    @Singleton
    DeviceClient provideDeviceClient(AuthenticationClient authenticationClient) {
        // DeviceClient depends on the AuthenticationClient interface rather than on
        // AuthenticationClientMellaRia, so swapping the implementation means changing
        // provideAuthenticationClient alone.
        return new DeviceClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    SmsClient provideSmsClient(AuthenticationClient authenticationClient) {
        return new SmsClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    SmsBatchClient provideSmsBatchClient(AuthenticationClient authenticationClient) {
        return new SmsBatchClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    SmsSyncClient provideSmsSyncClient() {
        return new SmsSyncClientRetrofit(context, restAdapter);
    }

    @Provides
    @Singleton
    CallLogSyncClient provideCallLogSyncClient() {
        return new CallLogSyncClientRetrofit(context, restAdapter);
    }

    @Provides
    @Singleton
    ContactSyncClient provideContactSyncClient() {
        return new ContactSyncClientRetrofit(context, restAdapter);
    }
    @Provides
    @Singleton
    UserClient provideUserClient(AuthenticationClient authenticationClient) {
        return new UserClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    LogSendClient provideLogSendClient(AuthenticationClient authenticationClient) {
        return new LogSendClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    HmpContactSyncClient provideHmpContactSyncClient(AuthenticationClient authenticationClient) {
        return new HmpContactSyncClientRetrofit(context, restAdapter, authenticationClient);
    }

    @Provides
    @Singleton
    HmpClient provideHmpClient(AuthenticationClient authenticationClient) {
        return new HmpClientRetrofit(context, restAdapter, authenticationClient);
    }

    // Read by the restAdapter field initializer and by every provide method. It must be assigned
    // before any ClientModule is created, otherwise construction fails with NullPointerException
    // in getString.
    public static Context context;

    // Built once per ClientModule, when the instance is constructed, and shared by the thirteen
    // provide methods that construct clients. Requests go to the endpoint in R.string.server_url,
    // through MellariaClient as the HTTP client, with ClientRequestInterceptor applied to each
    // request.
    private RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(context.getString(R.string.server_url))
            .setClient(new MellariaClient())
            .setRequestInterceptor(new ClientRequestInterceptor(context))
            .build();


}
