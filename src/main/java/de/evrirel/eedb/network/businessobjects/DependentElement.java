/*
 * Base for persisted elements that belong to a superior Independent. It uses name as its diff
 * attribute and diff-key attribute, and delegates the release check to its owner. It reports no
 * release warnings or unmodifiable reasons of its own.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collections;
import java.util.List;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public
abstract class DependentElement
extends DefaultDifferentiable
implements IDependentElement, Factorable, Nameable,Dependent {

	public final static String[] DIFF_KEY_ATTRIBUTES = {"name"};
	public final static String[] DIFF_ATTRIBUTES = {"name"};
	@Override
	public String[] getDiffAttributes() {
		return DIFF_ATTRIBUTES;
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg)
			throws ReleaseException {
		
		Independent lIndependent = getIndependent();
		// Only an IndependentElement owner is checked; any other owner, or a null one, lets the
		// release pass without an exception.
		if (lIndependent instanceof IndependentElement){
			IndependentElement lIndependentElement = (IndependentElement)lIndependent;	
			lIndependentElement.releaseCheck(pUser, pReg);
		}
	}
	
	@Override
	public List<ReleaseWarning> releaseWarn() {
		return Collections.emptyList();
	}
	
	/* dependent elements report no own reasons against modification */
	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser,
			ObjectRegistry pReg) {
		return Collections.emptyList();
	}
}
