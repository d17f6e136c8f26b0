/*
 * Sends device requests to a REST API through the Retrofit-built DeviceContract: phone number
 * change, passcode resend and confirmation, push id registration, the primary flag and battery
 * level. Each public method reads the stored user and device ids and rejects missing inputs before
 * any network call. It then calls authenticationClient.login and issues the PUT only from that
 * login's success callback. Results go out as success or failure events on the default EventBus.
 * Where a Callback is passed, notifyGcmId calls it instead of posting the event, while
 * setAsPrimary and updateDeviceBatteryStatus call it and also post the event.
 */
package mobi.mellaria.hmp.ws.device;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.device.events.NotifyGcmIdFailedEvent;
import mobi.mellaria.hmp.ws.device.events.NotifyGcmIdSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.SetAsPrimaryFailedEvent;
import mobi.mellaria.hmp.ws.device.events.SetAsPrimarySuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdateDeviceBatteryStatusFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdateDeviceBatteryStatusSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberReSendPassCodeFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mobi.mellaria.hmp.ws.device.payloads.BatteryStatusPayload;
import mobi.mellaria.hmp.ws.device.payloads.NotifyGCMIdPayload;
import mobi.mellaria.hmp.ws.device.payloads.UpdatePhoneNumberPassCodePayload;
import mobi.mellaria.hmp.ws.device.payloads.UpdatePhoneNumberPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceClientRetrofit implements DeviceClient {
	private static final String TAG = "[WS][DeviceClientRetrofit]";
	
	/**
	 * Retrofit-generated implementation of DeviceContract; every server request in this class goes
	 * through it.
	 */
	private DeviceContract client;
	/**
	 * Each operation logs in through this client first, and the device request is sent only from
	 * the login success callback.
	 */
	private AuthenticationClient authenticationClient;
	/**
	 * Used to read the stored ids from SharedPrefs, to build CommonCallback wrappers and to turn a
	 * RetrofitError into a ClientFailure.
	 */
	private Context context;

	public DeviceClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
		this.context = context;
		// The contract proxy is created once here, so base URL and adapter settings come from the
		// RestAdapter passed in.
		this.client = restAdapter.create(DeviceContract.class);
		this.authenticationClient = authenticationClient;
	}

	@Override
	public void updatePhoneNumber(final String phoneNumber, final String countryISOCode) {
		// Both ids are read once when the method is called and captured as finals, so the nested
		// callbacks use these values even if the prefs change while the login is in flight.
		final String userID = SharedPrefs.getString(context, "user_id");
		final String deviceID = SharedPrefs.getString(context, "device_id");
		
		// If any of the four values is null or empty, the failed event with ClientFailure.UNKNOWN
		// is posted before the method returns, and neither login nor the PUT runs.
		if (StringUtils.isNullOrEmpty(phoneNumber)
				|| StringUtils.isNullOrEmpty(countryISOCode)
				|| StringUtils.isNullOrEmpty(userID)
				|| StringUtils.isNullOrEmpty(deviceID)) {
			Logs.error(TAG, "[updatePhoneNumber] A required parameter is null or empty");
			EventBus.getDefault().post(new UpdatePhoneNumberFailedEvent(ClientFailure.UNKNOWN));
			
			return;
		}
		
		// The PUT is nested in the login success handler, which orders authentication strictly
		// before the phone number request.
		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {
			
			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.debug(TAG, "[updatePhoneNumber][AuthClient][success]");
				UpdatePhoneNumberPayload updatePhoneNumberPayload = new UpdatePhoneNumberPayload();
				updatePhoneNumberPayload.phoneNumber = phoneNumber;
				updatePhoneNumberPayload.countryISOCode = countryISOCode;
				
				Logs.debug(TAG, "[updatePhoneNumber] " + updatePhoneNumberPayload.toString());
				// userID and deviceID fill the path, giving for example
				// /users/u1/devices/d1/phone_number for ids u1 and d1.
				client.updatePhoneNumber(userID, deviceID, updatePhoneNumberPayload, new CommonCallback<Response>(context, new Callback<Response>() {
					
					@Override
					public void success(Response result, Response response) {
						Logs.debug(TAG, "[updatePhoneNumber][success]");
						EventBus.getDefault().post(new UpdatePhoneNumberSuccessEvent());
					}
					
					@Override
					public void failure(RetrofitError error) {
						Logs.error(TAG, "[updatePhoneNumber][failure]");
						EventBus.getDefault().post(new UpdatePhoneNumberFailedEvent(ClientFailure.retrofit(context, error)));
					}
				}));
			}
			
			@Override
			public void failure(RetrofitError error) {
				Logs.error(TAG, "[updatePhoneNumber][AuthClient][failure]");
				// A login failure posts the same event type as a failed PUT, so subscribers handle
				// both in one place.
				EventBus.getDefault().post(new UpdatePhoneNumberFailedEvent(ClientFailure.retrofit(context, error)));
			}
		}));
	}

	@Override
	public void resendPassCode() {
		final String userID = SharedPrefs.getString(context, "user_id");
		final String deviceID = SharedPrefs.getString(context, "device_id");
		// Only the stored ids are needed here; missing either one posts the resend failed event
		// with ClientFailure.UNKNOWN.
		if (StringUtils.isNullOrEmpty(userID) || StringUtils.isNullOrEmpty(deviceID)) {
			Logs.error(TAG, "[reSendPassCode] A required parameter is null or empty");
			EventBus.getDefault().post(new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.UNKNOWN));
			
			return;
		}
		
		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {
			
			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.debug(TAG, "[reSendPassCode][AuthClient][success]");
				
				client.resendPassCode(userID, deviceID, new CommonCallback<Response>(context, new Callback<Response>() {
					
					@Override
					public void success(Response result, Response response) {
						Logs.debug(TAG, "[reSendPassCode][success]");
						EventBus.getDefault().post(new UpdatePhoneNumberReSendPassCodeSuccessEvent());
					}
					
					@Override
					public void failure(RetrofitError retrofitError) {
						// Unlike the login failure branch, this log line includes the Retrofit
						// error message.
						Logs.error(TAG, "[reSendPassCode][fail] Error: " + retrofitError.getMessage());
						EventBus.getDefault().post(
								new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.retrofit(
										context, retrofitError)));
					}
				}));
			}
			
			@Override
			public void failure(RetrofitError error) {
				Logs.error(TAG, "[reSendPassCode][AuthClient][failure]");
				EventBus.getDefault().post(
						new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.retrofit(
								context, error)));
			}
		}));
	}

	@Override
	public void confirmPhoneNumber(final String passCode) {
		final String userID = SharedPrefs.getString(context, "user_id");
		final String deviceID = SharedPrefs.getString(context, "device_id");
		if (StringUtils.isNullOrEmpty(userID)
				|| StringUtils.isNullOrEmpty(deviceID)
				|| StringUtils.isNullOrEmpty(passCode)) {
			Logs.error(TAG, "[confirmPhoneNumber] A required parameter is null or empty");
			EventBus.getDefault().post(new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.UNKNOWN));
			
			return;
		}
		
		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {
			
			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.debug(TAG, "[confirmPhoneNumber][AuthClient][success]");
				// The payload is built only once login has succeeded; a failed login never creates
				// it.
				UpdatePhoneNumberPassCodePayload passCodePayload = new UpdatePhoneNumberPassCodePayload();
				passCodePayload.passCode = passCode;
				
				client.confirmPhoneNumber(userID, deviceID, passCodePayload, new CommonCallback<Response>(context, new Callback<Response>() {
					
					@Override
					public void success(Response result, Response response) {
						Logs.debug(TAG, "[confirmPhoneNumber][success]");
						EventBus.getDefault().post(new UpdatePhoneNumberConfirmedSuccessEvent());
					}
					
					@Override
					public void failure(RetrofitError error) {
						Logs.error(TAG, "[confirmPhoneNumber][fail]");
						EventBus.getDefault().post(
								new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.retrofit(context,
										error)));
					}
				}));
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
				Logs.error(TAG, "[confirmPhoneNumber][AuthClient][failure]");
				EventBus.getDefault().post(
						new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.retrofit(context,
								error)));
				
			}
		}));
	}

	@Override
	public void notifyGcmId(final String gcmId) {
		notifyGcmId(gcmId, null);
	}
	
	@Override
	public void notifyGcmId(final String gcmId, final Callback<Response> callback) {
		final String deviceId = SharedPrefs.getString(context, "device_id");
		final String userId = SharedPrefs.getString(context, "user_id");
		
		// A missing gcmId, deviceId or userId calls callback.failure(null), so a callback passed
		// here must handle a null RetrofitError; without a callback, NotifyGcmIdFailedEvent with
		// ClientFailure.UNKNOWN is posted.
		if (StringUtils.isNullOrEmpty(gcmId) || StringUtils.isNullOrEmpty(deviceId) || StringUtils.isNullOrEmpty(userId)) {
			Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onFail(gcmId | deviceId | userId is null)");
			if (callback != null) {
				callback.failure(null);
			} else {
				EventBus.getDefault().post(new NotifyGcmIdFailedEvent(ClientFailure.UNKNOWN));
			}
			return;
		}

		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {

			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.info("[WS][DEVICE][NOTIFY_GCM_ID] onAuthenticationSuccess()");

				NotifyGCMIdPayload payload = new NotifyGCMIdPayload();
				payload.gcmId = gcmId;

				// The push id goes in the body to /users/{userId}/devices/{deviceId}/gcm.
				client.notifyGcmId(userId, deviceId, payload, new CommonCallback<Response>(context, new Callback<Response>() {

					@Override
					public void success(Response result, Response response) {
						Logs.info("[WS][DEVICE][NOTIFY_GCM_ID] onSuccess()");
						if (callback != null) {
							// The caller's callback gets nulls for both arguments, not the server
							// Response.
							callback.success(null, null);
						} else {
							EventBus.getDefault().post(new NotifyGcmIdSuccessEvent());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onFail()");

						if (callback != null) {
							callback.failure(error);
						} else {
							EventBus.getDefault().post(new NotifyGcmIdFailedEvent(ClientFailure.retrofit(context, error)));
						}
					}

				}));
			}

			@Override
			public void failure(RetrofitError error) {
				Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onAuthenticationFail()");
				if (callback != null) {
					callback.failure(error);
				} else {
					EventBus.getDefault().post(new NotifyGcmIdFailedEvent(ClientFailure.retrofit(context, error)));
				}
			}
		}));
	}

	@Override
	public void setAsPrimary() {
		// Passes a null callback, so only SetAsPrimary events report the outcome.
		setAsPrimary(null);
	}

	@Override
	public void setAsPrimary(final Callback<Response> callback) {
		final String deviceId = SharedPrefs.getString(context, "device_id");
		final String userId = SharedPrefs.getString(context, "user_id");
		if (StringUtils.isNullOrEmpty(deviceId) || StringUtils.isNullOrEmpty(userId)) {
			Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onFail(deviceId or userId is null)");
			// For missing ids the callback gets failure(null), then SetAsPrimaryFailedEvent with
			// ClientFailure.UNKNOWN is posted.
			if (callback != null) {
				callback.failure(null);
			}
			EventBus.getDefault().post(new SetAsPrimaryFailedEvent(ClientFailure.UNKNOWN));

			return;
		}

		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {

			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.info("[WS][DEVICE][SET_AS_PRIMARY] onAuthenticationSuccess()");
				// Sends no body; the request targets the v2/primary path for this user and device.
				client.setAsPrimary(userId, deviceId, new CommonCallback<Response>(context, new Callback<Response>() {

							@Override
							public void success(Response result, Response response) {
								Logs.info("[WS][DEVICE][SET_AS_PRIMARY] onSuccess()");
								if (callback != null) {
									callback.success(null, null);
								}

								EventBus.getDefault().post(new SetAsPrimarySuccessEvent());
							}

							@Override
							public void failure(RetrofitError error) {
								Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onFail()");
								if (callback != null) {
									callback.failure(error);
								}

								EventBus.getDefault().post(
										new SetAsPrimaryFailedEvent(ClientFailure.retrofit(context,
												error)));
							}
						}));
			}

			@Override
			public void failure(RetrofitError error) {
				Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onAuthenticationFail()");
				if (callback != null) {
					callback.failure(error);
				}

				EventBus.getDefault().post(
						new SetAsPrimaryFailedEvent(ClientFailure
								.retrofit(context, error)));
			}
		}));
	}

	@Override
	public void updateDeviceBatteryStatus(final int batteryStatus, final Callback<Response> callback) {
		final String deviceId = SharedPrefs.getString(context, "device_id");
		final String userId = SharedPrefs.getString(context, "user_id");
		// The primary flag is read when the method is called, before login, so the value sent is
		// the one held at call time.
		final boolean isPrimary = Devices.isPrimary(context);
		if (StringUtils.isNullOrEmpty(deviceId) || StringUtils.isNullOrEmpty(userId)) {
			Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onFail(deviceId or userId is null)");

			// Missing ids give callback.failure(null) and an UNKNOWN failed event, with no login
			// attempt.
			if (callback != null) {
				callback.failure(null);
			}
			
			EventBus.getDefault().post(new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.UNKNOWN));
			
			return;
		}

		authenticationClient.login(new CommonCallback(context, new Callback<AuthenticationSession>() {

			@Override
			public void success(AuthenticationSession session, Response response) {
				Logs.info("[WS][DEVICE][UPDATE_BATTERY_STATUS] onAuthenticationSuccess()");
				
				BatteryStatusPayload batteryStatusPayload = new BatteryStatusPayload();
				batteryStatusPayload.isPrimary = isPrimary;
				// The level is sent as a string, so 57 becomes "57".
				batteryStatusPayload.status = "" + batteryStatus;
				
				// This request's callback goes straight to the contract, not through a
				// CommonCallback as the other requests do.
				client.updateDeviceBatteryStatus(userId, deviceId, batteryStatusPayload, new Callback<Response>() {

							@Override
							public void success(Response result, Response response) {
								Logs.info("[WS][DEVICE][UPDATE_BATTERY_STATUS] onSuccess()");
								if (callback != null) {
									callback.success(null, null);
								}

								EventBus.getDefault().post(new UpdateDeviceBatteryStatusSuccessEvent());
							}

							@Override
							public void failure(RetrofitError error) {
								Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onFail()");
								if (callback != null) {
									callback.failure(error);
								}

								EventBus.getDefault().post(
										new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.retrofit(context,
												error)));
							}
						});
			}

			@Override
			public void failure(RetrofitError error) {
				Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onAuthenticationFail()");
				if (callback != null) {
					callback.failure(error);
				}

				EventBus.getDefault().post(
						new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.retrofit(context,
								error)));
			}
		}));
	}
}
