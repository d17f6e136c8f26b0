/*
 * Looks up a phone number's country ISO code through the Retrofit-generated UtilContract client
 * and reports the outcome asynchronously. determineCountryCode returns at once; on success the
 * code is saved under "user_country_iso_code" in shared preferences and a
 * GetCountryIsoCodeSuccessEvent is posted on the default EventBus, and on failure a
 * GetCountryIsoCodeFailedEvent wrapping a ClientFailure is posted. Both posts are not sticky, so
 * callers must register for these events before calling.
 */
package mobi.mellaria.hmp.ws.util;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeFailedEvent;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeSuccessEvent;
import mobi.mellaria.hmp.ws.util.payloads.CountryIsoCodeResponsePayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UtilClientRetrofit implements UtilClient {

    private static final String TAG = "[WS][UTIL]";

    private UtilContract client;
    private Context context;

    /**
     * The context is kept for preference access and failure mapping inside the callbacks, and the
     * adapter builds the UtilContract proxy once here.
     */
    public UtilClientRetrofit(Context context, RestAdapter restAdapter) {
        this.context = context;
        client = restAdapter.create(UtilContract.class);
    }

    @Override
    public void determineCountryCode(String phoneNumber) {

        SharedPrefs.getString(context, "device_type");
        client.determineCountryIsoCode(phoneNumber, new CommonCallback<CountryIsoCodeResponsePayload>(context, new Callback<CountryIsoCodeResponsePayload>() {

            @Override
            public void success(CountryIsoCodeResponsePayload response, Response response2) {

                Logs.info("Country Code Response: " + response.countryCode);
                // Saving before posting means subscribers that read the preference see the new
                // value.
                SharedPrefs.editString(context, "user_country_iso_code", response.countryCode);
                EventBus.getDefault().post(new GetCountryIsoCodeSuccessEvent(response.countryCode));
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                Logs.error("Country ISO Code request failure : " + retrofitError.getMessage() + " on " + retrofitError.getUrl());

                EventBus.getDefault().post(new GetCountryIsoCodeFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }

        }));
    }
}
