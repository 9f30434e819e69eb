/*
 * Supplies the fixed tree presentation of a LIN slave parameter: six panel classes, a true
 * container flag and an icon. The icon uses the LINBusParameter key, the same key that
 * LINBusParameterDecorator uses.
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
import de.evrirel.eedb.network.ui.lin.panels.LINSlaveParameterUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate a slave parameter
 */
public class LINSlaveParameterDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
    @SuppressWarnings("unchecked")
    private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class,
		LINSlaveParameterUIDetails.class,
		ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,
		DocumentLinkUI.class,
		AuthorizationUI.class
	};
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public Class<CaptionPanel>[] getDetailPanels()
	{
		// Returns the shared static array under Class<CaptionPanel>[] via an unchecked conversion.
		// A write into the result changes it for all slave parameter nodes.
		return detailPanels;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// True here, while LINBusParameterDecorator returns false for the same icon key.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// Keyed by LINBusParameter, not by a slave-specific class, so slave and bus parameters get
		// the same stored icon.
		return ElementResources.getIcon(LINBusParameter.class);
	}

}
