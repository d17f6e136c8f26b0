/*
 * Retrofit interceptor that stamps each outgoing call with headers. The API version always comes
 * from resources. The session token, user id, device id and device type are read from shared
 * preferences every time intercept runs.
 */
package mobi.mellaria.hmp.ws;

import android.content.Context;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.APIUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

import retrofit.RequestInterceptor;

/**
 * Adds the API version and, once known, the session, user, device and device type headers to
 * every request. Runs when a call is made, so it always sends the latest stored values.
 */
public class ClientRequestInterceptor implements RequestInterceptor {

    private Context context;

    public ClientRequestInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader(APIUtils.HEADER_API_VERSION, context.getString(R.string.server_api_version));
        add(request, APIUtils.HEADER_AUTHORIZATION, "authentication_session");
        add(request, APIUtils.HEADER_USER_ID, "user_id");
        add(request, APIUtils.HEADER_DEVICE_ID, "device_id");
        add(request, APIUtils.HEADER_DEVICE_TYPE, "device_type");
    }

    private void add(RequestFacade request, String header, String pref) {
        String value = SharedPrefs.getString(context, pref);
        // A missing or empty value adds no header, so before any session is stored only the
        // version header goes out.
        if (!StringUtils.isNullOrEmpty(value)) {
            request.addHeader(header, value);
        }
    }
}
