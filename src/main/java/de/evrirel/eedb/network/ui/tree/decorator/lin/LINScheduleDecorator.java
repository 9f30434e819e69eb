/*
 * Supplies the fixed tree presentation of a LIN schedule. It returns the icon keyed by
 * LINSchedule, a true container flag and six panel classes. The panel classes come from one static
 * array.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINScheduleUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorate a schedule
 */
public class LINScheduleDecorator extends PartialElementDecorator
{
	/**
	 * see  PartialElementDecorator
	 */
	@SuppressWarnings("unchecked")
	private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class,
		LINScheduleUIDetails.class,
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
		// The raw array is returned as Class<CaptionPanel>[] through an unchecked conversion. It
		// is the shared static array, not a copy.
		return detailPanels;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
	 */
	public boolean isContainer()
	{
		// Always true for a schedule.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
	 */
	public Icon getIcon()
	{
		// Icon lookup is keyed by the LINSchedule class.
		return ElementResources.getIcon(LINSchedule.class);
	}

}
