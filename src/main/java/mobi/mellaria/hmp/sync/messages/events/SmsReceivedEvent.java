/*
 * Wraps one Sms; getSms hands back the same reference the constructor received.
 */
package mobi.mellaria.hmp.sync.messages.events;

import mobi.mellaria.hmp.model.sms.Sms;

public class SmsReceivedEvent {

	private Sms sms;

	public SmsReceivedEvent(Sms sms) {
		this.sms = sms;
	}

	public Sms getSms() {
		return sms;
	}
}
