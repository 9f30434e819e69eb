package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * Thrown when a StreamSignalFieldPosition cannot be deleted because it is 
 * still associated to another object.
 */
public class IllegalRemoveStreamSignalFieldPositionException extends
		IllegalAssociationException {

	final StreamSignalFieldPosition pos;
	
	public IllegalRemoveStreamSignalFieldPositionException(StreamSignalFieldPosition pPos, Nameable pObj) {
		super(pObj);
		pos = pPos;
	}

	@Override
	protected Collection getMsgArgs() {
		return Arrays.<Serializable>asList(getNamedObject(), pos);
	}

}
