/*
 * Declares the device operations: changing, resending and confirming a phone number, registering a
 * push id, setting the primary device and reporting battery level. Some overloads accept a
 * Retrofit Callback.
 */
package mobi.mellaria.hmp.ws.device;

import retrofit.Callback;
import retrofit.client.Response;

public interface DeviceClient {
	void updatePhoneNumber(String phoneNumber, String countryISOCode);

	void resendPassCode();

	void confirmPhoneNumber(String passCode);
	
	void notifyGcmId(String gcmId);

	void notifyGcmId(String gcmId, Callback<Response> callback);

	void setAsPrimary();

	void setAsPrimary(Callback<Response> callback);

	void updateDeviceBatteryStatus(int batteryStatus, Callback<Response> callback);
}
