/*
 * Describes the tree node for a FlexRay controller parameter as a leaf, supplying its detail
 * panels and the icon registered for FlexRayControllerParameter. The methods are final, which
 * fixes this behaviour for any subclass.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayControllerParameterUIDetailsHigh;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayControllerParameterUIDetailsLow;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class FlexRayControllerParameterDecorator extends PartialElementDecorator{
	/**
	 * The controller details come as separate High and Low panels after the identification panel;
	 * every instance shares this array and receives it directly, so it must stay unmodified.
	 */
	private static Class[] detailPanels =  new Class[] {ElementVersionUIIdent.class, FlexRayControllerParameterUIDetailsHigh.class, FlexRayControllerParameterUIDetailsLow.class,
		ElementUIReferences.class,ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	/**
	 * The raw array is handed back as Class<CaptionPanel>[] through an unchecked conversion; no
	 * check confirms that the entries are CaptionPanel classes.
	 */
	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(FlexRayControllerParameter.class);
	}

	/**
	 * Always false, so the node is shown without children.
	 */
	@Override
	public final boolean isContainer() {
		return false;
	}

}
