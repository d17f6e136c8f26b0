/*
 * Asynchronous: the server's raw Response or the failure comes back through the callback.
 */
package mobi.mellaria.hmp.ws.log;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads a log file to the server.
 */
public interface LogSendClient {

    public void sendLogFile(TypedFile file, Callback<Response> callback);
}
