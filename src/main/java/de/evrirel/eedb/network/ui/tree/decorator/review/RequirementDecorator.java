/*
 * Presents a Requirement as a leaf node with no children. Its detail area lists two panels,
 * RequirementUIIdent and AuthorizationUI, and its icon is looked up by the Requirement class.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.review.panels.RequirementUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class RequirementDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {RequirementUIIdent.class, AuthorizationUI.class};


		@Override
	@SuppressWarnings(value={})
	public Collection getContainedObjects(){
		// The shared empty list is immutable and never null, so callers can iterate it without a
		// check; this matches isContainer returning false.
		return Collections.EMPTY_LIST;
	}

	@Override
	public Class[] getDetailPanels(){
		return mDetailPanels;
	}

	@Override
	public boolean isContainer(){
		return false;
	}

	@Override
	public boolean isContained(){
		return false;
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(Requirement.class);
	}

}
