/*
 * Presents a RequirementModule as a container node whose children are its Requirements, in the
 * order getRequirements returns them. Its details show RequirementModuleUIIdent and
 * AuthorizationUI, and it reports itself as not contained.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.review.panels.RequirementModuleUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class RequirementModuleDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {RequirementModuleUIIdent.class, AuthorizationUI.class};

		@Override
	@SuppressWarnings(value={})
	public Collection getContainedObjects(){
		// The named object must be a RequirementModule, or the cast throws ClassCastException.
		RequirementModule lAnforderungsModul = (RequirementModule) getNamedObject();
	return lAnforderungsModul.getRequirements();
	}
	

	@Override
	public Class[] getDetailPanels(){
		return mDetailPanels;
	}

	@Override
	public boolean isContainer(){
		return true;
	}

	@Override
	public boolean isContained(){
		return false;
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(RequirementModule.class);
	}

}
