package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * comboboxmodel, das alle infos zu den Lastenheftkategorien enthaelt
 */
public class RequirementCategoryComboBoxModel extends DefaultComboBoxModel
{

    /**
     * einzelne Liste mit allen Lastenheftkategorien
     */
	private List< RequirementCategory > mRequirementCategoryList = new ArrayList<RequirementCategory>();
	
	/**
	 * dummy, der alle kategorien darstellt
	 */
	private static RequirementCategory mDummyRequirementCategory = new RequirementCategory();

	public static RequirementCategory getDummyCategory()
	{
		return mDummyRequirementCategory;
	}

    /**
     * Konstruktor für das ComboBoxModel mit allen Lastenheftkategorien
     *
     * @param pFactory factory, die bei der suche die daten liefert
     */
	public RequirementCategoryComboBoxModel( final Factory pFactory)
	{
		mDummyRequirementCategory.setName("Alle Kategorien");
		setFactory(pFactory);
	}

	public Object getElementAt(final int pPos)
    {
		return mRequirementCategoryList.get(pPos);
    }

	public int getSize()
    {
		return mRequirementCategoryList.size();
    }
	
	/**
     * reads all requirement categories, preceded by the dummy category
     *
     * @param pFactory factory to read the categories from
     */
	private void setFactory(final Factory pFactory)
	{
		// The dummy must come first so that index 0 means all categories.
		mRequirementCategoryList.add(mDummyRequirementCategory);
		mRequirementCategoryList.addAll(pFactory.readAllObjects(RequirementCategory.class));		
	}
}
