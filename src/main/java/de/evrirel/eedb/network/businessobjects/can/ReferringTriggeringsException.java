/*
 * Localized exception that carries a message and a source and target message triggering, and
 * supplies the message and an "owner.message" name for each triggering as arguments to its text.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class ReferringTriggeringsException extends LocalizedException {

	final Message msg;
	final MessageTriggering src, trg;
	
	public ReferringTriggeringsException(Message msg, MessageTriggering src, MessageTriggering trg) {
		this.msg = msg;
		this.src = src;
		this.trg = trg;
	}
	public Message getMsg() {
		return msg;
	}
	public MessageTriggering getSrc() {
		return src;
	}
	public String getSrcName() {
		// Example: owner "GW" and message "M1" give "GW.M1"; src must not be null.
		return String.format("%s.%s", src.getOwner().getName(), src.getMessage().getName());
	}
	public MessageTriggering getTrg() {
		return trg;
	}
	public String getTrgName() {
		return String.format("%s.%s", trg.getOwner().getName(), trg.getMessage().getName());
	}
	@Override
	protected Collection<?> getMsgArgs() {
		// Arguments go in this order: message, source name, target name; the array type means
		// Message must be Serializable to compile.
		return Arrays.asList(new Serializable[] {msg, getSrcName(), getTrgName()});
	}

}
