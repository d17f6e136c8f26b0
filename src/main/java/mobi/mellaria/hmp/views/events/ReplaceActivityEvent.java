/*
 * Carries the Intent for the activity meant to replace the current one.
 */
package mobi.mellaria.hmp.views.events;

import android.content.Intent;

public class ReplaceActivityEvent {
    public Intent intent;

    public ReplaceActivityEvent(Intent intent) {
        this.intent = intent;
    }
}
