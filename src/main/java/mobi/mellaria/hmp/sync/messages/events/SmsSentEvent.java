/*
 * Wraps one Sms; getSms hands back the same reference passed at construction.
 */
package mobi.mellaria.hmp.sync.messages.events;

import mobi.mellaria.hmp.model.sms.Sms;

public class SmsSentEvent {

	private Sms sms;

	public SmsSentEvent(Sms sms) {
		this.sms = sms;
	}

	public Sms getSms() {
		return sms;
	}
}
