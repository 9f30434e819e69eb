/*
 * Gives optype calls a single OpTypeUI detail panel and lists their call positions as children.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.ui.most.panels.OpTypeUI;

import java.util.ArrayList;
import java.util.Collection;

public class OptypeCallDecorator extends MOSTOptypeDecorator
{
	private static Class[] detailPanels =
	{
		OpTypeUI.class
	};
	
	public OptypeCallDecorator() 
	{}

	public Collection getContainedObjects()
	{
		// The positions are copied into a new ArrayList, so changing the returned list leaves the
		// call untouched.
		return new ArrayList(((OptypeCall)getNamedObject()).getOptypeCallPositions());
	}
	
	public Class[] getDetailPanels()
	{
		return detailPanels;
	}
}
