/*
 * An exception that reports a problem with a SignalStreamInfo. getMsgArgs supplies two message
 * arguments: the info's owning module, then the info itself. The info is dereferenced there, so it
 * must be non-null by the time a message is built.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.communication.SignalStreamInfo;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.Arrays;
import java.util.Collection;

public class IllegalOptypeCallTransformation extends LocalizedException {
	
	final SignalStreamInfo info;
	
	public IllegalOptypeCallTransformation(SignalStreamInfo pInfo) {
		this.info = pInfo;
	}

	@Override
	public Collection<?> getMsgArgs() {
		return Arrays.asList(new DBObject[]{info.getOwningModule(), info});
	}

}
