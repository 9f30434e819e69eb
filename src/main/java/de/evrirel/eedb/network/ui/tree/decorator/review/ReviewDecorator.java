/*
 * Presents a Review as a container node whose children are its ReviewVersions, labelled with its
 * name plus a marker once finished, and coloured by its rating counts. The isLoadedBefore flag,
 * set whenever readPartialObject runs, decides where getForeground takes the counts: before any
 * read it uses the ratings stored on the review, and afterwards it recalculates them. The colour
 * is that of the first rating in the order NON, A1, A, Q, B, C, Info with a nonzero count,
 * otherwise IO.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewRatings;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Rating;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.review.panels.ReviewContact;
import de.evrirel.eedb.network.ui.review.panels.ReviewUIIdent;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionsAdministration;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class ReviewDecorator extends PartialNameDecorator {
	
	/**
	 * Once set to true it stays true, because nothing in this class sets it back.
	 */
	boolean isLoadedBefore = false;
	
	public void readPartialObject() throws ElementDeletedException{
		// The flag is set before the super call, so it is already true even if the read throws
		// ElementDeletedException.
		isLoadedBefore = true;
		super.readPartialObject();
	}
	
	private static Class[] mDetailPanels = {
		ReviewUIIdent.class,
		ReviewVersionsAdministration.class,
		ReviewContact.class, 
		AuthorizationUI.class
	};


		@Override
	public Collection getContainedObjects(){
		Review lReview = (Review) getNamedObject();
		// The versions are copied into a new list, so the returned collection is separate from the
		// review's own.
		ArrayList<Object> lContainedObjects = new ArrayList();
		lContainedObjects.addAll(lReview.getReviewVersions());
		return lContainedObjects;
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
	public Color getForeground(){
		Review lReview = (Review) getPartialObject();
		Color lColor;
		// Until the first read, the stored ratings give the colour; after any read,
		// calculateReviewRatings derives the counts again on every repaint of the colour.
		if (isLoadedBefore){
			lColor = getColorFromReviewRatings(lReview.calculateReviewRatings());
		}else{
			lColor = getColorFromReviewRatings(lReview.getReviewRatings());
		}
		return lColor;
	}
	
	private Color getColorFromReviewRatings(ReviewRatings pReviewRatings) {
		Color lColor;
		// For example, counts NON=0, A1=0, A=2, C=5 give the A colour because A is tested before
		// C. All counts at zero give the IO colour.
		if (pReviewRatings.getCountNON() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.NON);
		}else if (pReviewRatings.getCountA1() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.A1);
		}else if (pReviewRatings.getCountA() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.A);
		}else if (pReviewRatings.getCountQ() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.Q);
		}else if (pReviewRatings.getCountB() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.B);
		}else if (pReviewRatings.getCountC() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.C);
		}else if (pReviewRatings.getCountInfo() > 0){
			lColor = ReviewVersion.getRatingColor(Rating.Info);;
		}else{
			lColor = ReviewVersion.getRatingColor(Rating.IO);;
		}
		return lColor;
	}

	@Override
	public String getText(){
		String lResult;
		Review lReview = (Review) getPartialObject();
		lResult = lReview.getName();
		// The Finished check always reads the stored getReviewRatings, whether or not a read has
		// happened. Name "R1" then becomes "R1  BEENDET".
		if (lReview.getReviewRatings().getReviewStatus() == ReviewVersion.Status.Finished){
			lResult += "  BEENDET";
		}
		return lResult;
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(Review.class);
	}

}
