/*
 * Base class for MOST decorators whose label depends on shared references. Subclasses first find
 * the relevant tree parent with getSharedParentFromTree and then format reference names with
 * getItalicName. Named shared references are wrapped in italic tags, while targets without a
 * shared reference fall back to the plain element name.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class MOSTSharedReferenceDecorator extends PartialElementDecorator
{
	/**
	 * Uses the target's shared reference when one is set. Otherwise it returns the given version's
	 * own name without italics.
	 */
	protected String getItalicName(ISharedReferenceTarget ref, IVersion v)
	{
		return ref.getSharedReference() != null 
			? getItalicName(ref.getSharedReference()) 
			: v.getName();
	}
	
	protected String getItalicName(SharedReference ref)
	{
		return "<i>"+ref.getName()+"</i>";
	}
	
	/*
	 * gets a parent if it referes to parameters shared references,
	 * if this kind of reference doesnt exists, return null
	 */
	protected Version getSharedParentFromTree()
	{
		// Requires an attached tree node whose parent is a DefaultMutableTreeNode. A detached node
		// yields null.
		if (getTreeNode() != null 
				&& getTreeNode().getParent() instanceof DefaultMutableTreeNode)
			{
				// search for correspodenting parent (function, parameter or fblock)
				Object parentObject = ((DefaultMutableTreeNode)getTreeNode().getParent()).getUserObject();
				// The parent node's user object is itself a decorator, so the business object is
				// read one level deeper.
				Object parentVersion = ( parentObject instanceof PartialElementDecorator ) 
						? ((PartialElementDecorator)parentObject).getUserObject() : null;
				
				// Only three pairings count: a parameter under a function, a parameter under a
				// parameter, and a function under an FBlock. Any other pairing returns null.
				if ( (getPartialObject() instanceof MOSTParameter && parentVersion instanceof MOSTFunction)
						|| (getPartialObject() instanceof MOSTParameter && parentVersion instanceof MOSTParameter) 
						|| (getPartialObject() instanceof MOSTFunction && parentVersion instanceof MOSTFBlock) )
					return (Version) parentVersion;
			}			
		
		return null;
	}
}
