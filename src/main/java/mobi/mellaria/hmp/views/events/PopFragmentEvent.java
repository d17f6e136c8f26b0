/*
 * Event whose shouldResume flag is true unless the one-argument constructor sets it.
 */
package mobi.mellaria.hmp.views.events;

public class PopFragmentEvent {
    public boolean shouldResume = true;

    public PopFragmentEvent() {
    }

    public PopFragmentEvent(boolean shouldResume) {
        this.shouldResume = shouldResume;
    }

}
