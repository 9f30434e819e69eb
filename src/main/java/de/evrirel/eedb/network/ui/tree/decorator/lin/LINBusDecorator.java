/*
 * Supplies the fixed tree presentation of a LIN bus element: an icon, a container flag and an
 * ordered array of nine detail panel classes. Each of the three overrides returns a constant or a
 * static value, so it reads no instance state, and every instance gives the same answers.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIIDMapping;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestLIN;
import de.evrirel.eedb.network.ui.lin.panels.LINBusUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINBusUILDF;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class LINBusDecorator extends PartialElementDecorator
{
	/**
	 * The nine panel classes keep the order written here, and this one static array is shared by
	 * all instances.
	 */
	@SuppressWarnings("unchecked")
	private static Class[] detailPanels =
	{
		ElementVersionUIIdent.class,
		LINBusUIDetails.class,
		LINBusUILDF.class,
		BusUIConsistencyTestLIN.class,
		CANBusUIIDMapping.class,
		ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,
		DocumentLinkUI.class,
		AuthorizationUI.class
	};
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@Override
	public Class[] getDetailPanels()
	{
		// Returns the shared static array itself rather than a copy, so a caller that writes into
		// it changes the panels for every LIN bus node.
		return detailPanels;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	@Override
	public Icon getIcon()
	{
		// The icon comes from ElementResources, looked up by the LINBus class.
		return ElementResources.getIcon(LINBus.class);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	@Override
	public boolean isContainer()
	{
		// Always true, whatever the element holds.
		return true;
	}
}
