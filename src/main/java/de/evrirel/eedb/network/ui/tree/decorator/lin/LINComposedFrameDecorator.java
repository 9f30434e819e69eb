/*
 * Supplies the fixed tree presentation of a LIN composed frame. It returns the icon keyed by
 * LINComposedFrame and a true container flag. It also returns six panel classes from one static
 * array that every instance shares.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINComposedFrameUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate LINComposedFrame
 */
public class LINComposedFrameDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
	@SuppressWarnings("unchecked")
	private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class, LINComposedFrameUIDetails.class, ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class
	};

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// Constant true for every composed frame.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// The lookup key is LINComposedFrame, a class imported from the can business-object
		// package.
		return ElementResources.getIcon(LINComposedFrame.class);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public Class[] getDetailPanels()
	{
		// Returns the shared static array itself, so writing into the result affects every
		// composed-frame node.
		return detailPanels;
	}
}
