package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.util.Arrays;
import java.util.Collection;

/**
 * Thrown when an Optypecall cannot be deleted because it is still associated
 * to a bus.
 */
public class IllegalRemoveOptypeCallDueToBusException extends
		IllegalAssociationException {

	final OptypeCall call;

	IllegalRemoveOptypeCallDueToBusException(OptypeCall pCall, Nameable pObj) {
		super(pObj);
		this.call = pCall;
	}

	@Override
	protected Collection<Object> getMsgArgs() {
		return Arrays.<Object> asList(getNamedObject(), call);
	}
}
