/*
 * Tests SMS sending with a hand-made ISms binder service registered so SmsManager works under
 * Robolectric, while the shadow SmsManager captures each outgoing multipart message. radio() takes
 * the last captured message and keeps its sent PendingIntent; reportSent fires every kept intent
 * with RESULT_OK, which is how the app's sent callbacks run. letThemKnow runs the let-them-know
 * service; the server either stores the SMS for a member or files a request that this phone send
 * it, delivered later as a SEND_SMS push.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.SmsManager;

import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.repositories.db.SmsDB;
import mobi.mellaria.hmp.repositories.db.SmsSyncDB;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.SmsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import server.StandInServer;

/**
 * The let-them-know SMS goes through the server; the SMS that the server then asks this
 * device to send is sent, marked sent and confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSenderServiceTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * Sent intents gathered over all radio() calls, so several sends can be reported together.
     */
    private final List<PendingIntent> sent = new ArrayList<>();

    /** The phone's SMS service, which the host lacks: one subscription, no settings. */
    @Before
    public void smsService() throws Exception {
        // The interface is hidden from the public API, so it is loaded by name.
        Class<?> service = Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        // The proxy hands back the same binder for asBinder, 1 for any int-returning call, false
        // for boolean ones and null for everything else.
        Object sms = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // Registered under the service name SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", service.asSubclass(IInterface.class), (IInterface) sms);
    }

    /** The device's radio: takes the next SMS handed to it. */
    private ShadowSmsManager.TextMultipartParams radio() {
        // Cleared after reading so the next radio() call sees only a newer message; only the first
        // part's sent intent is kept.
        ShadowSmsManager.TextMultipartParams params = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        sent.add(params.getSentIntents().get(0));
        return params;
    }

    /** The radio reports each SMS it took as sent. */
    private void reportSent() throws Exception {
        // Reports success for each taken SMS; idle lets the receivers behind the intents run.
        for (PendingIntent intent : sent) intent.send(app.context, Activity.RESULT_OK, null);
        app.idle();
    }

    private void letThemKnow(String contactId, String phoneNumber) {
        app.run(new Intent(app.context, SmsSendLetThemKnowService.class)
                .putExtra(SmsSendLetThemKnowService.CONTACT_ID, contactId)
                .putExtra(SmsSendLetThemKnowService.PHONE_NUMBER, phoneNumber)
                .putExtra(SmsSendLetThemKnowService.MESSAGE, "I'm at the hotel"));
    }

    @Test
    public void letThemKnowGoesThroughTheServerWhichHasThisPhoneSendIt() throws Exception {
        // The recipient of the first send is a registered member.
        StandInServer.User bob = app.register("bob@example.com", "+33698765432");
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        StandInServer.Device phone = ana.devices.values().iterator().next();

        // The first send goes to the member's number, the second to a number no one registered.
        letThemKnow("c1", "+33698765432");
        letThemKnow("c2", "+33611111111");
        // Each send asks one SMS sync.
        app.await(() -> app.syncsAsked(SyncUtils.AUTHORITY_SMS) == 2);
        // Only the non-member's SMS comes back as a request for this phone to send.
        assertEquals(1, phone.smsRequests.size());
        // The member gets the text in their own SMS store.
        assertEquals("I'm at the hotel", bob.stores.get("sms").values().iterator().next().object.get("text").getAsString());
        // The sender's store keeps both messages.
        assertEquals(2, ana.stores.get("sms").size());
        JsonObject request = phone.smsRequests.values().iterator().next();
        assertEquals("+33611111111", request.get("phoneNumber").getAsString());

        // The server's SEND_SMS command.
        app.push("SEND_SMS", request.toString());
        assertEquals("+33611111111", radio().getDestinationAddress());
        String smsId = request.get("smsId").getAsString();
        // The local row is marked SENT as soon as the radio takes it, before any report.
        assertEquals(Sms.Status.SENT, SmsDB.getInstance(app.context).get(smsId).status);
        reportSent();
        // Waits until the server's request has a status, i.e. the confirmation reached it.
        app.await(() -> request.has("status"));
        assertEquals("SENT", ana.stores.get("sms").get(smsId).object.get("status").getAsString());
        // The confirmation asks one more SMS sync, the third.
        app.await(() -> app.syncsAsked(SyncUtils.AUTHORITY_SMS) == 3);
    }

    @Test
    public void overlappingSendsAreEachConfirmed() throws Exception {
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        StandInServer.Device phone = ana.devices.values().iterator().next();
        letThemKnow("c1", "+33611111111");
        letThemKnow("c2", "+33622222222");
        app.await(() -> phone.smsRequests.size() == 2);
        // Each request is pushed and taken by the radio before the next, so both sends are out
        // when reportSent fires them together.
        for (JsonObject request : phone.smsRequests.values()) {
            app.push("SEND_SMS", request.toString());
            radio();
        }
        reportSent();
        app.await(() -> phone.smsRequests.values().stream().allMatch(r -> r.has("status")));
    }

    @Test
    public void anSmsWrittenOnThisPhoneIsQueuedForSyncOnceSent() throws Exception {
        Sms sms = new Sms();
        sms.phoneNumber = "+33611111111";
        sms.text = "See you";
        // Only number and text are set before the send.
        SmsUtils.sendSmsViaDevice(app.context, sms);
        app.runServices();
        // The '+' is dropped before comparing since the destination may or may not keep it.
        assertEquals("33611111111", radio().getDestinationAddress().replace("+", ""));
        String smsId = SmsSyncDB.getInstance(app.context).getAll().get(0).smsId;
        // The sync row is queued as CREATE at send time, before any report.
        assertEquals(SmsSync.Action.CREATE, SmsSyncDB.getInstance(app.context).getAll().get(0).action);
        reportSent();
        assertEquals(Sms.Status.SENT, SmsDB.getInstance(app.context).get(smsId).status);
        // The sent report updates the status but adds no second sync row.
        assertEquals(1, SmsSyncDB.getInstance(app.context).getAll().size());
    }
}
