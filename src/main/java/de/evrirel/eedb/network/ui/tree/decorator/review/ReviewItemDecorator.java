/*
 * Presents a ReviewItem as a leaf node coloured by the item's own rating. It is drawn in the
 * open-element font while its ReviewVersion is not closed. It has no children, is not contained,
 * shows the ReviewItemUIIdent panel and uses the ReviewItem icon.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Rating;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.ReviewItemUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.ObjectDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class ReviewItemDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {ReviewItemUIIdent.class};
	
	@Override
	public Color getForeground(){
		// The colour maps directly from the item's single rating through
		// ReviewVersion.getRatingColor, with no priority chain as in ReviewDecorator.
		ReviewItem lReviewPunkt = (ReviewItem) getNamedObject();
		Rating lRating = lReviewPunkt.getRating();
		return ReviewVersion.getRatingColor(lRating);
	}

		@Override
	@SuppressWarnings(value={})
	public Collection getContainedObjects(){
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
    public Font getFont() {
        // Starts from the inherited font and swaps in OPEN_ELEMENT_FONT only while the item's
        // version is not closed; items of closed versions keep the inherited font.
        Font lFont = super.getFont();
        ReviewItem lReviewPunkt = (ReviewItem) getNamedObject();
        if (!lReviewPunkt.getReviewVersion().isClosed()){
            lFont = ObjectDecorator.OPEN_ELEMENT_FONT;
        }
        return lFont;
    }

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(ReviewItem.class);
	}

}
