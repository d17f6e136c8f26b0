/*
 * Checks that a log file uploaded by the log client is stored, with its text unchanged, in the log
 * list of the signed-in device on the server.
 */
package mobi.mellaria.hmp.ws.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

@RunWith(RobolectricTestRunner.class)
public class LogSendClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    @Test
    public void theLogFileReachesTheDevice() throws Exception {
        ws.signUp("ann@example.com", "secret");
        File file = new File(ws.context.getCacheDir(), "log.txt");
        // The file sits in the app cache directory and is written as UTF-8, so the stored text
        // compares equal to the same Java string.
        Files.write(file.toPath(), "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8));

        WsRule.Result<Response> result = new WsRule.Result<>();
        ws.logSend.sendLogFile(new TypedFile("text/plain", file), result);
        // A null error means the upload callback succeeded.
        assertNull(ws.await(result).error);
        assertEquals(Collections.singletonList("line 1\nline 2\n"),
                ws.server.user("ann@example.com").devices.get(SharedPrefs.getString(ws.context, "device_id")).logs);
    }
}
