/*
 * Decorates MOST parameter nodes in the element tree. It chooses detail panels and a label
 * depending on whether the MOST editor is active, and it exposes the targets of the parameter's
 * shared references as children. To build the label, getText calls getSharedName, which uses
 * getSharedParentFromTree and getSharedReferencesFromParent to find the positions in the tree
 * parent that place this parameter. The italic names of those positions are then sorted and
 * joined.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTParameterUIProtocol;
import de.evrirel.eedb.network.ui.most.panels.SharedParameterReferencesUI;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeMap;

import javax.swing.Icon;

public class MOSTParameterDecorator extends MOSTSharedReferenceDecorator
{
    /**
     * Format strings for the MOST editor label. The first one appends the reference count in
     * parentheses and is used only when more than one reference exists.
     */
    private static final String SHARED_NAME_TEXT_REF = "<html>%s (%d)</html>";
    private static final String SHARED_NAME_TEXT = "<html>%s</html>";

	/**
	 * This full panel set is used outside the MOST editor. It adds consistency checks, document
	 * links and authorization to the four panels in the MOST editor set.
	 */
	private static Class[] detailPanels =
	{
		ElementVersionUIIdent.class,
		MOSTParameterUIProtocol.class,
        ElementUIReferences.class,
		SharedParameterReferencesUI.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
	};
	
	private static Class[] detailPanelsMOST =
	{
		ElementVersionUIIdent.class,
		MOSTParameterUIProtocol.class,
        ElementUIReferences.class,
		SharedParameterReferencesUI.class
	};
	
	public Class[] getDetailPanels()
	{
		return ApplicationContext.isMOSTEditor() ? detailPanelsMOST : detailPanels;
	}
	
	public Icon getIcon()
	{
		return ElementResources.getIcon(MOSTParameter.class);
	}
	public boolean isContainer()
	{
		return true;
	}
	public Collection<?> getContainedObjects()
	{
	    // Children are the targets of the property when it has any. An empty collection falls back
	    // to the inherited children, so a node never shows both kinds.
	    Collection<ISharedReferenceTarget> targets = getPartialObject().getProperty().getSharedReferenceTargets();
		if (!targets.isEmpty()) return targets;
		return super.getContainedObjects();
	}
	
	public String getText()
	{
		// Shared names shape the label only in the MOST editor. Elsewhere the inherited text is
		// used unchanged.
		if (!ApplicationContext.isMOSTEditor()) return super.getText();
		
		String sharedName = getSharedName();
		if (StringUtilities.notEmpty(sharedName))
		{
			// Example: the shared name "<i>Pos</i>" with a reference count of 3 gives
			// "<html><i>Pos</i> (3)</html>". A count of 1 or 0 drops the parentheses.
			int refCount = getPartialObject().getReferenceCount();
			return refCount > 1
				? String.format(SHARED_NAME_TEXT_REF, sharedName, refCount)
				: String.format(SHARED_NAME_TEXT, sharedName);
		}
		
		return super.getText();
	}

	
	/*
	 * gets shared name from parent, return null if none
	 */
	protected String getSharedName()
	{
		Collection<ISharedReferenceTarget> sharedRefs = getSharedReferencesFromParent(getSharedParentFromTree());
		if (!sharedRefs.isEmpty())
		{
			// The keys are the names with only the opening italic tag removed, so italic and plain
			// names sort together. Entries whose stripped names match collapse to the one put
			// last.
			TreeMap<String,String> namesMap = new TreeMap<String, String>();
			for (ISharedReferenceTarget ref : sharedRefs)
			{
				String name = getItalicName(ref, getPartialObject());
				namesMap.put(name.replaceAll("<i>", ""), name);
			}

			// Example: the names "b" and "<i>a</i>" get the keys "b" and "a</i>", so "<i>a</i>"
			// comes before "b" in the values passed on.
			return CollectionsOps.insertSeparator(namesMap.values(), "|");
		}
		
		return null;
	}

	/**
	 * Narrows the inherited partial object to MOSTParameter. A node holding any other type fails
	 * here with a ClassCastException.
	 */
	@Override
	public MOSTParameter getPartialObject()
	{
		return (MOSTParameter)super.getPartialObject();
	}
	
	/**
	 * Collects the positions inside the parent that refer to this node's user object. For a
	 * function parent these are its call positions; for a parameter parent they are its array
	 * property, or the record or stream field positions whose field is this object. Any other
	 * parent, null included, yields an empty set, and getSharedName then returns null.
	 */
	private Collection<ISharedReferenceTarget> getSharedReferencesFromParent(Version parent)
	{
		Collection<ISharedReferenceTarget> targets = new HashSet<ISharedReferenceTarget>();
		if (parent instanceof MOSTFunction)
		{	
			for (OptypeCallPosition pos : ((MOSTFunction)parent).getOptypeCallPositions())
				if (pos.getSharedReferenceOwner().equals(getUserObject()))
					targets.add(pos);
		}
		else if (parent instanceof MOSTParameter)
		{
			MOSTParameter parentParam = (MOSTParameter)parent;
			
			// The array property is added as the single target without being compared to this
			// node's user object, unlike in the record and stream branches.
			if (parentParam.getProperty() instanceof AbstractParameterArrayProperty) 
				targets.add( (ISharedReferenceTarget) parentParam.getProperty() );
			else if (parentParam.getProperty() instanceof AbstractParameterRecordProperty)
			{
				for (AbstractRecordFieldPosition pos : ((AbstractParameterRecordProperty) parentParam.getProperty()).getFieldPositions())
					if (pos.getField().equals(getUserObject())) targets.add(pos);
			}
			else if (parentParam.getProperty() instanceof ParameterStreamProperty)
			{
				for (StreamFieldPosition pos : ((ParameterStreamProperty) parentParam.getProperty()).getFieldPositions())
					if (pos.getField().equals(getUserObject())) targets.add(pos);
			}
		}
		return targets;
	}
}
