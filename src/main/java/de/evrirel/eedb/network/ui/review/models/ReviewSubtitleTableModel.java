/*
 * Lists an interface's review subtitles as one read-only column of names and builds new subtitles
 * from requirement modules chosen in a dialog. setModel supplies the interface and the factory;
 * until then the table reports no rows, and the other methods read the interface directly.
 * addModule turns each chosen module into a subtitle with one review item per module position,
 * registering every new object with the factory. removeModule hands a subtitle to its own release
 * method. Reorders, additions and removals fire a full data-changed event.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementAttribute;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.RequirementModulePosition;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.util.Collection;

import javax.swing.table.DefaultTableModel;

public class ReviewSubtitleTableModel extends DefaultTableModel {

	/**
	 * Null until setModel runs; getRowCount checks for null, but the value and move methods use it
	 * directly.
	 */
	private Interface tInterface = null;
	
	private Factory factory;
	
	private static final int COLUMN_MODULE = 0;
	
	public ReviewSubtitleTableModel() {
		super();
	}

	@Override
	public String getColumnName(int pColumn) {
		// Any column other than the module column gets an empty header.
		String result = ""; //$NON-NLS-1$
		if(pColumn == COLUMN_MODULE)
		{
			result = "Module"; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Fixed at one column, whatever the DefaultTableModel superclass holds.
	 */
	public int getColumnCount() {
		return 1;
	}

	public void setModel(Factory pFactory, Interface pInterface)
	{
		this.tInterface = pInterface;
		this.factory = pFactory;
		
		this.fireTableDataChanged();
	}

	public int getRowCount() {
		// A missing interface or subtitle list counts as zero rows.
		if(this.tInterface != null && this.tInterface.getReviewSubtitles() != null)
		{
			return this.tInterface.getReviewSubtitles().size();
		}
		else
		{
			return 0;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void setValueAt(Object aValue, int row, int column) {
		// Only column 0 writes the subtitle name, but the update event fires for any column;
		// because isCellEditable returns false, JTable cell editing does not call this.
		ReviewSubtitle lReviewSubtitle = this.tInterface.getReviewSubtitles().getAt(row);
		if(column == COLUMN_MODULE)
		{
			lReviewSubtitle.setName((String) aValue);
		}
		fireTableCellUpdated(row, column);
	}

	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		Object result = null;
		ReviewSubtitle lReviewSubtitle = this.tInterface.getReviewSubtitles().getAt(pRowIndex);
		if(lReviewSubtitle == null)
		{
			return result;
		}
		
		if(pColumnIndex == COLUMN_MODULE)
		{
			result = lReviewSubtitle.getName();
		}
		return result;
	}

	public void moveUp(int pPos)
	{
		// Index 0 is already first, so nothing moves and no event fires.
		if(pPos > 0)
		{
			this.tInterface.getReviewSubtitles().movePositionUp(this.tInterface.getReviewSubtitles().getAt(pPos));
			this.fireTableDataChanged();
		}
	}
	
	public void moveDown(int pPos)
	{
		// The last index cannot move down: with three subtitles, moveDown(2) does nothing.
		if(pPos < this.tInterface.getReviewSubtitles().size() - 1)
		{
			this.tInterface.getReviewSubtitles().movePositionDown(this.tInterface.getReviewSubtitles().getAt(pPos));
			this.fireTableDataChanged();
		}
	}
	
	/**
	 * Lets the user pick requirement modules and adds one subtitle per module,
	 * with a review item for each of the module's requirements.
	 */
	public void addModule()
	{
		ElementListDialog lElementListDialog = new ElementListDialog(factory, RequirementModule.class,2,false);
		lElementListDialog.open();
		// On cancel nothing is added, though the data-changed event below still fires.
		if(lElementListDialog.hasBeenCanceled() == false)
		{
			Collection<RequirementModule> lAnforderungsModulCollection = lElementListDialog.getSelectedObjects();
			for (RequirementModule lRequirementModule : lAnforderungsModulCollection)
			{
				ReviewSubtitle lReviewSubtitle = new ReviewSubtitle();
				lReviewSubtitle.setName(lRequirementModule.getName());
				// The instance returned by the factory replaces the local one, and that instance
				// is added to the interface and filled with items.
				lReviewSubtitle = factory.registerObject(lReviewSubtitle);
				
				this.tInterface.addReviewSubtitle(lReviewSubtitle);
				
				Collection<RequirementModulePosition> lRequirementsModulePositionCollection = lRequirementModule.getRequirementModulePositions();
				for (RequirementModulePosition lRequirementModulPosition : lRequirementsModulePositionCollection)
				{
					// Each module position yields one review item, so a module with three
					// positions produces a subtitle with three items.
					Requirement lRequirement = lRequirementModulPosition.getRequirement();
					ReviewItem lReviewItem = new ReviewItem();
					lReviewItem = factory.registerObject(lReviewItem);
					ReviewPicture lReviewPicture = lRequirement.getReviewPicture();
					// The requirement's picture is registered only when present; a null picture is
					// passed on as null.
					if(lReviewPicture != null){lReviewPicture = factory.registerObject(lReviewPicture);}
					
					lReviewItem.setName(lRequirement.getName());
					lReviewItem.setDescription(lRequirement.getDescription());
					lReviewItem.setSource(lRequirement.getSource());
					lReviewItem.setReviewPicture(lReviewPicture);
					// New items start unrated and are not marked as rated from a predecessor.
					lReviewItem.setRating(ReviewVersion.Rating.NON);
					lReviewItem.setRatingFromPredecessor(false);
					
					Collection<RequirementAttribute> lRequirementAttributeCollection = lRequirement.getRequirementAttributes();
					for (RequirementAttribute lRequirementAttribute : lRequirementAttributeCollection)
					{
						// One attribute value is built and registered per requirement attribute,
						// so the item carries a value for each of the requirement's attributes.
						ReviewItemAttributeValue lReviewItemAttributeValue = ReviewItemAttributeValue.createReviewItemAttributeValueFromRequirementAttribute(lRequirementAttribute);
						lReviewItemAttributeValue = factory.registerObject(lReviewItemAttributeValue);
						lReviewItem.addReviewItemAttributeValue(lReviewItemAttributeValue);
					}
					// The pin is taken from the module position, not from the requirement.
					lReviewItem.setPin(lRequirementModulPosition.getPin());
					lReviewSubtitle.addReviewItem(lReviewItem);
				}
			}
		}
		this.fireTableDataChanged();
	}
	
	public void removeModule(ReviewSubtitle pReviewSubtitle)
	{
		if(pReviewSubtitle != null)
		{
			// Removal is left to the subtitle's release method, called with this model's factory;
			// a null subtitle is ignored and fires no event.
			pReviewSubtitle.release(factory);
			this.fireTableDataChanged();
		}
	}
}
