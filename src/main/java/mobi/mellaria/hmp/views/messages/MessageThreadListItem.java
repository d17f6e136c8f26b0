/*
 * A single message row whose layout is bound by the generated subclass, so the @ViewById fields
 * are still null while the constructors run. Three setters drive the display: setSms sets text,
 * date and side and resets sending, setNativeId selects the photo, and setSending toggles the
 * pending label. refreshStatus and refreshPhoto recompute everything from the current fields.
 * Because setSms resets sending, setSending must be called after it.
 */
package mobi.mellaria.hmp.views.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.views.contacts.ContactListItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One message of a thread: text, date and status, on the left with the contact's photo when it
 * came in, on the right when it went out. Built by MessageThreadListItem_.build or declared in a
 * layout as MessageThreadListItem_.
 */
@EViewGroup(R.layout.itm_message_thread)
public class MessageThreadListItem extends LinearLayout {
    private static final String TAG = "[MessageThreadListItem]";

    @ViewById(R.id.itmMessageThread_imgPhoto)
    protected ImageView imgPhoto;
    @ViewById(R.id.itmMessageThread_txtText)
    protected TextView txtText;
    @ViewById(R.id.itmMessageThread_txtDate)
    protected TextView txtDate;
    @ViewById(R.id.itmMessageThread_txtStatus)
    protected TextView txtStatus;

    private Sms sms;
    private String nativeId;
    private boolean sending = false;

    public MessageThreadListItem(Context context) {
        // The views are not bound yet at this point, so no setter may be called here.
        super(context);
    }

    public MessageThreadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSms(Sms sms) {
        this.sms = sms;
        // Reset so a recycled row that was showing a pending message does not carry "sending" over
        // to a different sms.
        sending = false;
        txtText.setText(sms.text);
        txtDate.setText(sms.getFormattedDate());
        // Incoming messages sit at the start side and outgoing ones at the end side; START and END
        // swap in right-to-left layouts.
        setGravity(isIncoming() ? Gravity.START : Gravity.END);
        refreshStatus();
        refreshPhoto();
    }

    /**
     * Native id of the thread's contact, whose photo goes on incoming messages.
     */
    public void setNativeId(String contactNativeId) {
        nativeId = contactNativeId;
        refreshPhoto();
    }

    /**
     * The pending state of a message handed to the server and not yet synced back.
     */
    public void setSending(boolean sending) {
        this.sending = sending;
        refreshStatus();
    }

    private boolean isIncoming() {
        // With no sms set, the row counts as outgoing, so its photo stays hidden.
        return sms != null && sms.type == Sms.Type.INCOMING;
    }

    private void refreshStatus() {
        // 0 means no label; Android resource ids are never 0, so 0 cannot clash with a real string
        // id.
        int status = 0;
        // Sending takes precedence, so a message marked as sending shows "sending" even if its
        // stored status is FAILED.
        if (sending) {
            status = R.string.messages_thread_item_sending;
        } else if (sms != null && (sms.status == Sms.Status.FAILED || sms.status == Sms.Status.INVALID)) {
            status = R.string.messages_thread_item_failed;
        }
        if (status == 0) {
            txtStatus.setVisibility(View.GONE);
        } else {
            txtStatus.setText(status);
            txtStatus.setVisibility(View.VISIBLE);
        }
    }

    private void refreshPhoto() {
        if (isIncoming()) {
            // The photo is loaded for each incoming refresh, using whatever nativeId is set at
            // that moment; setNativeId refreshes it again later.
            ContactListItem.showPhoto(getContext(), imgPhoto, nativeId);
            imgPhoto.setVisibility(View.VISIBLE);
        } else {
            imgPhoto.setVisibility(View.GONE);
        }
    }
}
