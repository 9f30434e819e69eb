/*
 * Combo box model offering the eight ReviewVersion.Rating values in a fixed order, A1 first and
 * NON last.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;

import javax.swing.DefaultComboBoxModel;

/**
 * ComboBoxModel mit allen Bewertungen einer Review-Version.
 */
public class RatingComboBoxModel extends DefaultComboBoxModel
{
	public RatingComboBoxModel()
	    {
		// DefaultComboBoxModel preselects the first element of this array, so A1 is the initial
		// selection.
		super(new Object[] { ReviewVersion.Rating.A1,
                             ReviewVersion.Rating.A,
                             ReviewVersion.Rating.B,
                             ReviewVersion.Rating.C,
                             ReviewVersion.Rating.Info,
                             ReviewVersion.Rating.IO,
                             ReviewVersion.Rating.Q,
                             ReviewVersion.Rating.NON });
 		}

}
