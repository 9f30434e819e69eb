package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * Thrown if an OptypeCallPosition cannot be deleted because it is still
 * associated to another object.
 */
public class IllegalRemoveOptypeCallPositionException extends
		IllegalAssociationException {

	final OptypeCallPosition pos;
	
	public IllegalRemoveOptypeCallPositionException(OptypeCallPosition pPos, Nameable pObj) {
		super(pObj);
		pos = pPos;
	}

	@Override
	protected Collection getMsgArgs() {
		return Arrays.<Serializable>asList(getNamedObject(), pos); 
	}

}
