/*
 * Presents a PDUConstant as a tree node labelled with its name. It has no children but reports as
 * parents the union of the constant's static and dynamic structures. The parents are gathered in a
 * HashSet, so a structure that appears in both lists is reported once and the result has no
 * defined order.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.global.panels.PDUConstantUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.Icon;

public class PDUConstantDecorator extends PartialNameDecorator
{

	public PDUConstantDecorator()
	{
	}

	@Override
	public String getText() {
		return ((PDUConstant)getPartialObject()).getName();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return true;
	}
	
    @Override
    public PDUConstant getUserObject()
    {
    	return (PDUConstant)super.getUserObject();
    }

	private static Class[] detailPanels = { PDUConstantUIIdent.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(PDUConstant.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		return Collections.emptyList();
	}
	
	@Override
	public Collection<?> getContainingObjects()
	{
		Collection coll = new HashSet();
		// Relies on getUserObject being a PDUConstant; a null user object throws
		// NullPointerException here.
		coll.addAll(getUserObject().getStaticStructures());
		coll.addAll(getUserObject().getDynamicStructures());
		return coll;
	}
}
