/*
 * Supplies the fixed tree presentation of a LIN frame: a true container flag, six panel classes
 * from a static array, and an icon. The icon is looked up by the CANMessage class, not by a LIN
 * type.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINFrameUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate LINFrame
 */
public class LINFrameDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
	@SuppressWarnings("unchecked")
	private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class, LINFrameUIDetails.class, ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class
	};

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// Constant true for every frame.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// Keyed by CANMessage, so this node shows whatever icon ElementResources holds for that
		// class.
		return ElementResources.getIcon(CANMessage.class);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public Class[] getDetailPanels()
	{
		// Returns the static array shared by all instances, so edits to the result reach every
		// frame node.
		return detailPanels;
	}
}
