/*
 * Presents a ReferenceExport as a leaf in the element tree, labelled with its name through a cast
 * of the partial object. It counts as contained, has no children and uses the ReferenceExport
 * icon. Its detail view reuses the export schedule identification panel before the reference
 * export panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleUIIdent;
import de.evrirel.eedb.network.ui.s3.panels.ReferenceExportUI;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class ReferenceExportDecorator extends PartialNameDecorator
{

	public ReferenceExportDecorator()
	{
	}

	@Override
	public String getText() {
		// A partial object of another type throws ClassCastException here.
		return ((ReferenceExport)getPartialObject()).getName();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	private static final Class[] detailPanels = { ExportScheduleUIIdent.class, ReferenceExportUI.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(ReferenceExport.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}

}
