/*
 * Callback to be told that a ReviewPicture has changed.
 */
package de.evrirel.eedb.network.ui.review.panels;

import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;

public interface PictureChangedListener {
	public void informPictureChanged(ReviewPicture pPicture);
}
