/*
 * Describes the tree node for a FlexRay cluster parameter as a leaf with its own detail panels and
 * the icon registered for FlexRayClusterParameter. Each of the three methods is final, so a
 * subclass cannot change this behaviour.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsHigh;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterParameterUIDetailsLow;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class FlexRayClusterParameterDecorator extends PartialElementDecorator{
	/**
	 * The parameter details are split into the High and Low panels, placed between the
	 * identification and references panels; the array is shared and returned as is, so it must not
	 * be modified.
	 */
	private static Class[] detailPanels =  new Class[] {ElementVersionUIIdent.class, FlexRayClusterParameterUIDetailsHigh.class, FlexRayClusterParameterUIDetailsLow.class,
		ElementUIReferences.class,ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	/**
	 * The raw array is returned as Class<CaptionPanel>[] through an unchecked conversion, so
	 * nothing checks at runtime that each entry is a CaptionPanel class.
	 */
	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(FlexRayClusterParameter.class);
	}

	/**
	 * False marks the node as having no children.
	 */
	@Override
	public final boolean isContainer() {
		return false;
	}

}
