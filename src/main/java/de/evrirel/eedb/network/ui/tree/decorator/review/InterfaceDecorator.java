/*
 * Presents an Interface as a container node whose children are its InterfaceMappings followed by
 * its ReviewSubtitles. The node is coloured by the interface's rating counts: getForeground tests
 * the ratings in the fixed order NON, A1, A, Q, B, C, Info and takes the colour of the first one
 * with a nonzero count, or the IO colour if none has one. The detail view is InterfaceUIIdent, and
 * the icon is looked up by the Interface class.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Rating;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.InterfaceUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;
import de.tellevo.collection.OrderedList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class InterfaceDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {InterfaceUIIdent.class};


	@Override
	public Collection getContainedObjects(){
		Interface lInterface = (Interface) getNamedObject();
		OrderedList<ReviewSubtitle> lReviewSubtitles = lInterface.getReviewSubtitles();
		OrderedList<InterfaceMapping> lInterfaceMappings = lInterface.getInterfaceMappings();
		// Mappings are added before subtitles, so every mapping child comes before every subtitle
		// child, and each group keeps the order of its OrderedList. A new list is built, so the
		// Interface's two lists are not returned themselves.
		List<Object> list = new ArrayList<Object>();
		list.addAll(lInterfaceMappings);
		list.addAll(lReviewSubtitles);
		return list;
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
	public Icon getIcon(){
		return ElementResources.getIcon(Interface.class);
	}

	public Color getForeground(){
		Interface lInterface = (Interface) getNamedObject();
		Color lColor;
		// Priority chain: the earliest rating in the test order with any occurrence wins. For
		// example, two B ratings and three Info ratings give the B colour, because B is tested
		// first. All counts at zero fall through to IO.
		if (lInterface.getNumberOfRatings(Rating.NON) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.NON);
		}else if (lInterface.getNumberOfRatings(Rating.A1) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.A1);
		}else if (lInterface.getNumberOfRatings(Rating.A) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.A);
		}else if (lInterface.getNumberOfRatings(Rating.Q) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.Q);
		}else if (lInterface.getNumberOfRatings(Rating.B) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.B);
		}else if (lInterface.getNumberOfRatings(Rating.C) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.C);
		}else if (lInterface.getNumberOfRatings(Rating.Info) > 0){
			lColor = ReviewVersion.getRatingColor(Rating.Info);;
		}else{
			lColor = ReviewVersion.getRatingColor(Rating.IO);;
		}
		return lColor;
	}

}
