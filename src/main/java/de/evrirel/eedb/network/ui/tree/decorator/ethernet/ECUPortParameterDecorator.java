/*
 * Decorates ECUPortParameter nodes with a fixed list of detail panel classes, the ECUPortParameter
 * icon and container status. All three overrides are final, so no subclass can change these
 * answers; the rest of the behaviour comes from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.CPUPortParameterUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorator for ECU port parameters
 */
public class ECUPortParameterDecorator extends PartialElementDecorator {

	/**
	 * This static array is shared by every instance and returned as is, so callers must not modify
	 * it.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			CPUPortParameterUIDetails.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };

	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(ECUPortParameter.class);
	}

	@Override
	public final boolean isContainer() {
		return true;
	}

}
