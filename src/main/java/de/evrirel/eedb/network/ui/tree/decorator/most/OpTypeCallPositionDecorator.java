/*
 * Shows a call position's argument as a parameter node and keeps the position itself as the
 * decorator object.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

/*
 * this decorator is used for OpType Call Positions
 */
public class OpTypeCallPositionDecorator extends MOSTParameterDecorator
{
	private OptypeCallPosition pos;
	
	@Override
	public void setUserObject(Object pUserObject) {
		// The position is stored before its argument becomes the user object. getSharedName and
		// getDecoratorObject read it later.
		pos = (OptypeCallPosition) pUserObject;
		super.setUserObject(pos.getArgument());
	}
	
	/**
	 * Reads the name directly from the stored position instead of searching the tree parent.
	 */
	@Override
	protected String getSharedName()
	{	
		return getItalicName(pos, getUserObject());
	}
	
	public Object getDecoratorObject()
	{
		return pos;
	}

	public AbstractParameter getUserObject()
	{
		return (AbstractParameter)super.getUserObject();
	}
}
