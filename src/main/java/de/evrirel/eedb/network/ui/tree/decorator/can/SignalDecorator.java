/*
 * Supplies the tree decoration for a Signal node: a fixed list of detail panel classes, the Signal
 * icon, container status and the objects listed under the node. getContainingObjects starts from
 * the superclass result. When the application is not the MOST editor, the user holds the SBT role
 * and a signal is attached, it appends the signal requirements whose signal-name attribute equals
 * the signal's name. getUserObject narrows the inherited user object to Signal so that the name
 * can be read.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANSignalUIDBC;
import de.evrirel.eedb.network.ui.can.panels.SignalUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class SignalDecorator extends PartialElementDecorator {
	/**
	 * One static array is shared by every instance, and getDetailPanels hands it out without
	 * copying, so a change made by any caller would show up on every signal node.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			SignalUIDetails.class, CANSignalUIDBC.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };


	@Override
	public Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(Signal.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * Adds the signal requirements referencing this signal by name, if the user has SBT access.
	 */
	@Override
	public Collection<?> getContainingObjects() {
		Collection<?> coll = super.getContainingObjects();
		// The null check comes last in the && chain, so getName on the next line only runs when a
		// signal is set. The superclass collection is extended in place and must accept additions.
		if(!ApplicationContext.isMOSTEditor() && getFactory().hasAccess(UserAsRole.ROLE.SBT) && getUserObject() != null){
			coll.addAll(getFactory().readAllObjectsWithAttribute(AbstractSignalRequirement.class, AbstractRequirement.SIGNAL_NAME_REF, getUserObject().getName()));
		}
		
		return coll;
	}

	@Override
	public Signal getUserObject() {
		// Narrowing cast; it throws ClassCastException if the decorated object is not a Signal.
		return (Signal) super.getUserObject();
	}

}
