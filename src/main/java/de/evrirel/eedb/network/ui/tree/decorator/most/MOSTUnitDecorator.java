/*
 * Decorates MOST unit nodes as leaves that show an icon and fixed detail panels and have no
 * children. Outside the MOST editor, users with the SBT role also see as containing objects the
 * signal requirements that reference the unit by name.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTUnitUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class MOSTUnitDecorator extends PartialElementDecorator
{
	private static Class[] detailPanels =
	{
		ElementVersionUIIdent.class,
		MOSTUnitUIIdent.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
	};
	
	/**
	 * Always empty, which matches isContainer returning false.
	 */
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}
	
	public Class[] getDetailPanels()
	{
		return detailPanels;
	}
	
	public Icon getIcon()
	{
		return ElementResources.getIcon(MOSTUnit.class);
	}
	
	public boolean isContainer()
	{
		return false;
	}
	
	public boolean isContained()
	{
		return true;
	}
	
	public Collection<?> getContainingObjects()
	{
		// addAll below changes the collection returned by the superclass in place, so that
		// collection has to accept additions.
		Collection coll = super.getContainingObjects();
		
		// Requirements are added only outside the MOST editor, only with SBT access, and only when
		// a user object is set, because the lookup needs its name.
		if (!ApplicationContext.isMOSTEditor() 
				&& getFactory().hasAccess(UserAsRole.ROLE.SBT) 
				&& getUserObject() != null)
		{
			// Matches requirements whose unit name reference attribute equals this unit's name, so
			// renaming the unit changes which requirements appear.
			coll.addAll(getFactory().readAllObjectsWithAttribute(AbstractSignalRequirement.class, AbstractSignalRequirement.UNIT_NAME_REF, getUserObject().getName()));
		}
		
		return coll;
	}
	
	
	public MOSTUnit getUserObject()
	{
		return (MOSTUnit)super.getUserObject();
	}
}
