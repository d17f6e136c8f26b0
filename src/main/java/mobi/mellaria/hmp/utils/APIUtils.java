/*
 * Keeps the client's authentication session, device id and user id in shared preferences and reads
 * named headers out of Retrofit response header lists. A session can be saved from response
 * headers or from an AuthenticationSession payload. Both paths write the token, the length in
 * minutes and a computed ISO expiry timestamp under the same preference keys. isStillAuthenticated
 * later reads that expiry, and cancelAuthentication blanks it. checkIfAppUpdateNeeded compares the
 * server's API version header with the version stored in the app's string resources.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import org.joda.time.DateTime;

import retrofit.client.Header;

public class APIUtils {

	/**
	 * Header names sent or read by the API layer; getHeader matches them by exact, case-sensitive
	 * name.
	 */
	public static final String HEADER_API_VERSION = "PPL-Version";

	public static final String HEADER_AUTHENTICATION = "PPL-Authentication";

	public static final String HEADER_DEVICE_ID = "PPL-DeviceId";

	public static final String HEADER_USER_ID = "PPL-UserId";

	public static final String HEADER_USER_TYPE = "PPL-UserType";

	public static final String HEADER_DEVICE_TYPE = "PPL-DeviceType";

	public static final String HEADER_TRANSPARENT = "PPL-Transparent";

	public static final String HEADER_RESET = "PPL-Reset";

	public static final String HEADER_DEVICE_IS_PRIMARY = "PPL-IsDevicePrimary";

	public static final String HEADER_BATTERY_STATUS = "PPL-BatteryStatus";

	/**
	 * The value of this header is read as a whole number of minutes when computing the session
	 * expiry.
	 */
	public static final String HEADER_AUTHORIZATION_LENGTH = "PPL-Authorization-Length";

	public static final String HEADER_AUTHORIZATION = "PPL-Authorization";

	/**
	 * Returns null when no header has this exact name.
	 */
	public static String getDeviceIdFromHeaders(List<Header> headers) {
		return getHeader(headers, "PPL-DeviceId");
	}

	/**
	 * An empty or null device id leaves any previously saved value untouched.
	 */
	public static void saveDeviceFromAuthSession(Context context,
			AuthenticationSession authSession) {
		// Save the deviceId.
		if (!StringUtils.isNullOrEmpty(authSession.deviceId)) {
			Logs.debug("[API_UTILS] Device id : " + authSession.deviceId);
			SharedPrefs.editString(context, "device_id", authSession.deviceId);
		} else {
			Logs.debug("[API_UTILS] Device id is null ");
		}
	}

	public static void saveUserFromAuthSession(Context context,
			AuthenticationSession authSession) {
		// Save the userId.
		if (!StringUtils.isNullOrEmpty(authSession.userId)) {
			Logs.debug("[API_UTILS] User id : " + authSession.userId);
			SharedPrefs.editString(context, "user_id", authSession.userId);
		} else {
			Logs.debug("[API_UTILS] User id is null ");
		}
	}

	/**
	 * Only the expiry is blanked, so isStillAuthenticated returns false from now on; the stored
	 * token and length stay in preferences.
	 */
	public static void cancelAuthentication(Context context) {
		SharedPrefs.editString(context, "authentication_session_expires", "");
	}

	/**
	 * The stored expiry is an ISO string written by the save methods, which the Joda DateTime
	 * constructor parses back.
	 */
	public static boolean isStillAuthenticated(Context context) {
		boolean authenticated = false;
		// Figure out if the authentication has expired.
		String sessionExpires = SharedPrefs.getString(context,
				"authentication_session_expires");
		if (!StringUtils.isNullOrEmpty(sessionExpires)) {
			DateTime expires = new DateTime(sessionExpires);
			// The one-minute margin treats a session as expired shortly before its real end. For
			// example, an expiry of 10:00:30 checked at 9:59:45 compares against 10:00:45 and
			// returns false.
			DateTime now = new DateTime().plusMinutes(1);
			if (expires.isAfter(now)) {
				authenticated = true;
			}
		}
		return authenticated;
	}

	public static void saveAuthenticationSessionFromHeaders(Context context,
			List<Header> headers) {
		// Save the sessionId.
		String sessionId = APIUtils.getHeader(headers, "PPL-Authorization");
		// The token is written even when the header is missing, in which case null is stored.
		SharedPrefs.editString(context, "authentication_session", sessionId);
		Logs.debug("[API_UTILS] Session id : " + sessionId);

		// Save the session length and expiry.
		String sessionLength = APIUtils.getHeader(headers,
				"PPL-Authorization-Length");
		SharedPrefs.editString(context, "authentication_session_length",
				sessionLength);
		Logs.debug("[API_UTILS] Session length : " + sessionLength);

		String sessionExpires = "";
		// The length wins over the default. For example, "30" gives now plus 30 minutes. With no
		// length but a token, 15 minutes is used. With neither, the expiry stays empty and the
		// client counts as unauthenticated.
		if (!StringUtils.isNullOrEmpty(sessionLength)) {
			sessionExpires = new DateTime().plusMinutes(
					Integer.parseInt(sessionLength)).toString();
		} else if (!StringUtils.isNullOrEmpty(sessionId)) {
			sessionExpires = new DateTime().plusMinutes(15).toString();
		}
		Logs.debug("[API_UTILS] Session expires : " + sessionExpires);
		SharedPrefs.editString(context, "authentication_session_expires",
				sessionExpires);
	}

	/**
	 * Does the same as saveAuthenticationSessionFromHeaders but takes its values from a payload. A
	 * missing token stores nothing at all and warns the user instead.
	 */
	public static void saveAuthenticationSessionFromAuthSession(
			Context context, AuthenticationSession session) {
		// Save the sessionId.
		if (StringUtils.isNullOrEmpty(session.authorizationToken)) {
			Logs.debug("[API_UTILS] Session id is null ");
			Toasts.warn(context, R.string.error_auth);
		} else {
			SharedPrefs.editString(context, "authentication_session",
					session.authorizationToken);
			Logs.debug("[API_UTILS] Session id : " + session.authorizationToken);

			// Save the session length and expiry.
			SharedPrefs.editString(context, "authentication_session_length",
					session.authorizationLength);
			Logs.debug("[API_UTILS] Session length : "
					+ session.authorizationLength);

			String sessionExpires = "";
			// The 15-minute fallback branch is reached only when the length is empty, because this
			// block runs only when a token is present.
			if (!StringUtils.isNullOrEmpty(session.authorizationLength)) {
				sessionExpires = new DateTime().plusMinutes(
						Integer.parseInt(session.authorizationLength))
						.toString();
			} else if (!StringUtils.isNullOrEmpty(session.authorizationToken)) {
				sessionExpires = new DateTime().plusMinutes(15).toString();
			}
			Logs.debug("[API_UTILS] Session expires : " + sessionExpires);
			SharedPrefs.editString(context,
					"authentication_session_expires", sessionExpires);
		}
	}

	public static String getUserIdFromHeaders(List<Header> headers) {
		return getHeader(headers, "PPL-UserId");
	}

	/**
	 * The first header whose name matches wins. Header names that are null or empty are skipped,
	 * and null is returned if nothing matches.
	 */
	public static String getHeader(List<Header> headers, String headerName) {
		String value = null;
		for (Header header : headers) {
			if (!StringUtils.isNullOrEmpty(header.getName())
					&& header.getName().equals(headerName)) {
				value = header.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Checks the API versions on server and client to know whether an app
	 * update is needed.
	 * 
	 * @param context
	 * @param headers
	 */
	public static void checkIfAppUpdateNeeded(Context context,
			List<Header> headers) {
		// Get the server API version and the API version supported by this app.
		String serverApiVersion = getHeader(headers, HEADER_API_VERSION);
		String supportedApiVersion = context.getString(R.string.server_api_version);

		if (serverApiVersion != null && supportedApiVersion != null) {
			// Parse the API versions, strip them from all non-numeric stuff.
			int intServerApiVersion;
			int intSupportedApiVersion;
			try {
				// Every non-digit is removed before parsing. For example, "v3" becomes 3 and "2.1"
				// becomes 21. A value with no digits leaves an empty string, which fails to parse
				// and ends the check at the catch.
				intServerApiVersion = Integer.parseInt(serverApiVersion.replaceAll("[\\D]", ""));
				intSupportedApiVersion = Integer.parseInt(supportedApiVersion.replaceAll("[\\D]", ""));
			} catch (NumberFormatException e) {
				Logs.error("[API_UTILS] Could not parse API version for app update needed check. Server: "
								+ serverApiVersion + ", Supported: " + supportedApiVersion);
				return;
			}

			// If supported API lower than server, track we need an app update.
			if (intServerApiVersion > intSupportedApiVersion) {
				Logs.debug("[API_UTILS] App update required!");
				Notifications.showAppUpdateNeeded(context);

				// If supported API higher than server, track we're waiting for server update.
			} else if (intServerApiVersion < intSupportedApiVersion) {
				Logs.debug("[API_UTILS] Server update in progress. No app update needed.");
				Toasts.show(context, "Server update in progress, please try again soon.");
			}

			// Something wrong happened - could not find either server or client API versions.
		} else {
			Logs.error("[API_UTILS] Can't check if app update is needed, one of the API versions is null. "
							+ "Server: " + serverApiVersion + ", Supported: "+ supportedApiVersion);
		}
	}

}
