/*
 * Supplies the fixed tree presentation of a LIN bus parameter: the icon keyed by LINBusParameter,
 * a false container flag and six panel classes held in a static array. No method reads instance
 * state.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINBusParameterUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate LINBusParameter
 */
public class LINBusParameterDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
	@SuppressWarnings("unchecked")
	private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class,
		LINBusParameterUIDetails.class,
		ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,
		DocumentLinkUI.class,
		AuthorizationUI.class
	};
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// Constant false, the opposite of the LIN bus and slave parameter decorators.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// Uses the same LINBusParameter key as LINSlaveParameterDecorator, so both decorators get
		// the icon stored under that key.
		return ElementResources.getIcon(LINBusParameter.class);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public Class<CaptionPanel>[] getDetailPanels()
	{
		// Returns the raw static array typed as Class<CaptionPanel>[], an unchecked conversion
		// that the annotation silences. Callers share this one array.
		return detailPanels;
	}
}
