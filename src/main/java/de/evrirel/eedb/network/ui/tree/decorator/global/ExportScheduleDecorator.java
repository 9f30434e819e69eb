/*
 * Presents an ExportSchedule as a leaf in the element tree, labelled with the schedule's name read
 * through a cast of the partial object. It counts as contained, has no children and uses the
 * ExportSchedule icon. Its detail view shows the identification panel followed by the exports
 * panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleUIExports;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class ExportScheduleDecorator extends PartialNameDecorator
{

	public ExportScheduleDecorator()
	{
	}

	@Override
	public String getText() {
		// Requires the partial object to be an ExportSchedule; if it is null, the name lookup
		// throws NullPointerException.
		return ((ExportSchedule)getPartialObject()).getName();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	private static Class[] detailPanels = { ExportScheduleUIIdent.class, ExportScheduleUIExports.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(ExportSchedule.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}

}
