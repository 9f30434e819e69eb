/*
 * Presents a RequirementCategory as a container node whose children are the category's
 * Requirements. It is not contained, shows the RequirementCategoryUIIdent panel, and uses the icon
 * registered for the RequirementCategory class.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.RequirementCategoryUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class RequirementCategoryDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {RequirementCategoryUIIdent.class};


		@Override
	@SuppressWarnings(value={})
	public Collection<Requirement> getContainedObjects(){
		RequirementCategory lAnforderungsKategorie = (RequirementCategory) getNamedObject();
		// Unlike the EcuType decorators, no TreeSet sorts these children, so they keep whatever
		// order getRequirements returns.
		return lAnforderungsKategorie.getRequirements();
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
		return ElementResources.getIcon(RequirementCategory.class);
	}

}
