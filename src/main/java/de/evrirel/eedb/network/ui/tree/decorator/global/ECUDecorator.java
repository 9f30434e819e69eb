/*
 * Presents an ECU as a tree node that both holds children and appears under parents. Its children
 * are the inherited contained objects minus every Bus, sorted again by class and name through
 * Configuration. Its parents are the inherited containing objects. Outside the MOST editor and for
 * users with SBT access, they also include the AbstractPortRequirement objects that the factory
 * finds with their ECU name reference set to this ECU's name. getUserObject narrows the inherited
 * user object to ECU, and the name lookup relies on that.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.ECUUIDetails;
import de.evrirel.eedb.network.ui.global.panels.ECUUINetwork;
import de.evrirel.eedb.network.ui.global.panels.ECUUITP;
import de.evrirel.eedb.network.ui.global.panels.ECUUITimeout;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class ECUDecorator extends PartialElementDecorator {

	public ECUDecorator()
	{
	}

	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			ECUUIDetails.class, ECUUITimeout.class, ECUUINetwork.class,
			ECUUITP.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };
	


	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(ECU.class);
	}
	
    @Override
	public Color getForeground() {
		return super.getForeground();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	/**
	 * Busse entfernen
	 */
	@Override
	public Collection<?> getContainedObjects() {
		// Each entry that is not a Bus is cast to Element, so a contained object of any other type
		// would throw ClassCastException here.
		List<Element> objs = new ArrayList<Element>();
		for (Object e:super.getContainedObjects()) {
			if (!(e instanceof Bus)) {
				objs.add((Element)e);
			}
		}
		return Configuration.orderByClassAndName(objs);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * AbstractPortRequirements suchen
	 */
	@Override
	public Collection<?> getContainingObjects() {
		// The requirements are added to the collection that the parent decorator returned, so that
		// collection must accept addAll.
		Collection<?> coll = super.getContainingObjects();
//		Wenn man im SBT ist
        if (!ApplicationContext.isMOSTEditor() && getFactory().hasAccess(UserAsRole.ROLE.SBT))
        {
//           Alle abstractPortRequirements holen
            if(getUserObject() != null){
                // Requirements are matched by the ECU's name string, not by object identity. A
                // null or empty result leaves the inherited parents unchanged.
                Collection reqs =
                		getFactory().readAllObjectsWithAttribute(AbstractPortRequirement.class, AbstractPortRequirement.ECU_NAME_REF, getUserObject().getName());
//                Wenn Ergebniss nicht NULL ist und Liste nicht leer
                if(reqs != null && !reqs.isEmpty()){
                    coll.addAll(reqs);
                }
            }
        }
		return coll;
	}

	@Override
	public ECU getUserObject() {
		return (ECU)super.getUserObject();
	}
}
