/*
 * Presents an EcuType as a container node whose children are its Reviews in sorted order, labelled
 * with the diagnostic address in front of the name. The detail view is one EcuTypeUIIdent panel,
 * and the icon is looked up by the EcuType class.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.EcuTypeUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;

public class EcuTypeDecorator extends PartialNameDecorator {

	private static Class[] mDetailPanels = {EcuTypeUIIdent.class};

	@SuppressWarnings(value={})
	public Collection getContainedObjects() {
		// The TreeSet orders the reviews by their natural ordering and keeps only one of any that
		// compare as equal, so Review has to be Comparable.
		SortedSet<Review> lResult = new TreeSet();
		EcuType lEcuType = (EcuType) getNamedObject();
		lResult.addAll(lEcuType.getReviews());
		return lResult;
	}

	@Override
	public Class[] getDetailPanels() {
		return mDetailPanels;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean isContained() {
		return false;
	}

	/**
	 * Puts the diagnostic address of the ECU type, separated by a " ", in front of its name.
	 */
	@Override
	public String getText() {
		EcuType lEcuType = (EcuType)getNamedObject();
		String lDiagnosticAddress = lEcuType.getDiagnosticAddress();
		// Address "1A" with name "Motor" gives "1A Motor". With no address, the two spaces plus
		// the separator put three spaces before the name.
		if (lDiagnosticAddress == null) {
			lDiagnosticAddress = "  ";
		}
		return lDiagnosticAddress + " " +lEcuType.getName();
	}


	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(EcuType.class);
	}

}
