/*
 * Declares the Retrofit endpoints for device actions. Each method is an asynchronous PUT under
 * /users/{userId}/devices/{deviceId}, with both path segments taken from the @Path parameters and
 * results delivered to a Callback of the raw Response. Methods with a @Body parameter send that
 * payload through the RestAdapter's converter.
 */
package mobi.mellaria.hmp.ws.device;

import mobi.mellaria.hmp.ws.device.payloads.BatteryStatusPayload;
import mobi.mellaria.hmp.ws.device.payloads.NotifyGCMIdPayload;
import mobi.mellaria.hmp.ws.device.payloads.UpdatePhoneNumberPassCodePayload;
import mobi.mellaria.hmp.ws.device.payloads.UpdatePhoneNumberPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface DeviceContract {
	
	/**
	 * Sends the new number and country code from UpdatePhoneNumberPayload.
	 */
	@PUT("/users/{userId}/devices/{deviceId}/phone_number")
	void updatePhoneNumber(
		@Path("userId") String userId,
		@Path("deviceId") String deviceId,
		@Body UpdatePhoneNumberPayload updatePhoneNumber,
		Callback<Response> callback
	);
	
	/**
	 * Has no body; the user and device path segments identify the request.
	 */
	@PUT("/users/{userId}/devices/{deviceId}/phone_number/resend_passcode")
	void resendPassCode(
		@Path("userId") String userId,
		@Path("deviceId") String deviceId,
		Callback<Response> callback
	);

	/**
	 * Sends the passcode in UpdatePhoneNumberPassCodePayload to the confirm path.
	 */
	@PUT("/users/{userId}/devices/{deviceId}/phone_number/confirm")
	void confirmPhoneNumber(
		@Path("userId") String userId,
		@Path("deviceId") String deviceId,
		@Body UpdatePhoneNumberPassCodePayload passCodePayload,
		Callback<Response> callback
	);

	/**
	 * Sends the push registration id in NotifyGCMIdPayload.
	 */
	@PUT("/users/{userId}/devices/{deviceId}/gcm")
	void notifyGcmId(
		@Path("userId") String userId,
		@Path("deviceId") String deviceId,
		@Body NotifyGCMIdPayload payload,
		Callback<Response> callback
	);
	
	/**
	 * Has no body; the path carries a v2 segment ahead of primary.
	 */
	@PUT("/users/{userId}/devices/{deviceId}/v2/primary")
	void setAsPrimary(
		@Path("userId") String userId,
		@Path("deviceId") String deviceId,
		Callback<Response> callback
	);

    /**
     * Sends the battery level and the primary flag in BatteryStatusPayload.
     */
    @PUT("/users/{userId}/devices/{deviceId}/battery")
    void updateDeviceBatteryStatus(
        @Path("userId") String userId,
        @Path("deviceId") String deviceId,
        @Body BatteryStatusPayload batteryStatusPayload,
        Callback<Response> callback);
}
