/*
 * Supplies the fixed tree presentation of a LIN diagnostic frame: its icon, a true container flag
 * and five panel classes. The list uses LINDiagnosticFrameVersionUIIdent in place of the general
 * version panel and has no consistency-check panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.lin.panels.LINDiagnosticFrameUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINDiagnosticFrameVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate diagnostic frames
 */
public class LINDiagnosticFrameDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
	private static Class<?> detailPanels[] =
	{
		LINDiagnosticFrameVersionUIIdent.class,
		LINDiagnosticFrameUIDetails.class,
		ElementUIReferences.class,
		DocumentLinkUI.class,
		AuthorizationUI.class
	};

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// Always true.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// Icon lookup is keyed by the LINDiagnosticFrame class.
		return ElementResources.getIcon(LINDiagnosticFrame.class);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
	 */
	@SuppressWarnings("unchecked")
	public Class[] getDetailPanels()
	{
		// The field is typed Class<?>[], so returning it as the raw Class[] needs no cast. The
		// caller receives the shared static array.
		return detailPanels;
	}
}
