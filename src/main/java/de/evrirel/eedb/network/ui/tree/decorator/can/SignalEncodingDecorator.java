/*
 * Decorates a SignalEncoding node: a fixed list of detail panel classes, the SignalEncoding icon,
 * and true for both isContainer and isContained. getContainingObjects takes the superclass
 * collection. When not running as the MOST editor, the user has SBT access and an encoding is set,
 * it reads the signal requirements whose coding-name attribute matches the encoding's name and
 * appends them.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.SignalEncodingUIIdent;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class SignalEncodingDecorator extends PartialElementDecorator {
	/**
	 * This static array is shared by all encoding nodes and is returned by getDetailPanels without
	 * a copy.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			SignalEncodingUIIdent.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(SignalEncoding.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean isContained() {
		return true;
	}

	/**
	 * Adds the signal requirements referencing this encoding by name, if the user has SBT access.
	 */
	@Override
	public Collection<?> getContainingObjects() {

		Collection<?> coll = super.getContainingObjects();
		// getUserObject is checked for null before the next line calls getName on it.
		if(!ApplicationContext.isMOSTEditor() && getFactory().hasAccess(UserAsRole.ROLE.SBT) && getUserObject() != null){
			Collection reqs = getFactory().readAllObjectsWithAttribute(AbstractSignalRequirement.class, AbstractSignalRequirement.CODING_NAME_REF,  getUserObject().getName());
			// A null result is skipped because addAll(null) would throw NullPointerException. An
			// empty result leaves coll exactly as the superclass built it.
			if(reqs != null && ! reqs.isEmpty()){
				coll.addAll(reqs);
			}
		}
		
		return coll;
	}

	@Override
	public SignalEncoding getUserObject() {
		// Narrowing cast; any user object that is not a SignalEncoding causes a
		// ClassCastException.
		return (SignalEncoding) super.getUserObject();
	}

}
