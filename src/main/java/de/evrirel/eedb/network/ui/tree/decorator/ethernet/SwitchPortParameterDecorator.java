/*
 * Decorates SwitchPortParameter nodes with a fixed list of detail panel classes, the
 * SwitchPortParameter icon and container status. Each override is final, so subclasses cannot
 * change it; other behaviour comes from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.SwitchPortParameterUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorator for switch port parameters
 */
public class SwitchPortParameterDecorator extends PartialElementDecorator {

	/**
	 * This static array is shared by all switch port parameter nodes and returned as is by
	 * getDetailPanels, so any change made through the returned reference would affect every node.
	 */
	private static Class[] detailPanels = {
			ElementVersionUIIdent.class,
			SwitchPortParameterUIDetails.class,
			ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class,
			DocumentLinkUI.class, 
			AuthorizationUI.class };

	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(SwitchPortParameter.class);
	}

	@Override
	public final boolean isContainer() {
		return true;
	}

}
