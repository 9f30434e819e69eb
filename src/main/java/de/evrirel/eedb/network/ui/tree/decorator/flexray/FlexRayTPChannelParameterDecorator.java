/*
 * Describes the tree node for a TPFRChannelParameter: a leaf with its own detail panels and the
 * icon registered for that class, all supplied by final methods.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayTPChannelParameterUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class FlexRayTPChannelParameterDecorator extends PartialElementDecorator {

	/**
	 * One array shared by all instances and returned directly; callers must leave it unmodified,
	 * and its order is the order the panels are handed out.
	 */
	private static Class[] detailPanels =  new Class[] {ElementVersionUIIdent.class, FlexRayTPChannelParameterUIDetails.class, ElementUIReferences.class, 
		ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	/**
	 * The raw array is returned as Class<CaptionPanel>[] through an unchecked conversion, without
	 * any runtime check of its entries.
	 */
	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}
	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(TPFRChannelParameter.class);
	}

	/**
	 * False marks this node as having no children.
	 */
	@Override
	public final boolean isContainer() {
		return false;
	}

}
