/*
 * Presents an EcuTypeForVehicle pair as a container node. The partial object is the pair, the user
 * object is its EcuType, and the children are the EcuType's reviews for the pair's Vehicle. The
 * label and icon are built from the EcuType in the same way as in EcuTypeDecorator, and the detail
 * panel is EcuTypeUIIdent.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.EcuTypeUIIdent;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class EcuTypeForVehicleDecorator extends PartialNameDecorator {

	private static Class[] mDetailPanels = {EcuTypeUIIdent.class};

	@Override
	public EcuTypeForVehicle getPartialObject() {
	    // Narrows the inherited partial object to the pair type; the cast fails if this decorator
	    // holds anything else.
	    return (EcuTypeForVehicle) super.getPartialObject();
	}

	@Override
	public void readPartialObject() throws ElementDeletedException {
		// There is no object to be read
	    ;
	};
	
	@Override
	public EcuType getUserObject() {
	    return getEcuType();
	}

	@Override
	public Collection getContainedObjects() {
		// Lists only the reviews the EcuType links to this pair's Vehicle, not all of the
		// EcuType's reviews.
		return getEcuType().getReviewsForVehicle(getVehicle());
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
	public String getText() {
		EcuType lEcuType = getEcuType();
		String lDiagnosticAddress = lEcuType.getDiagnosticAddress();
		// A null address becomes two spaces, so address "12" with name "ABS" gives "12 ABS", and
		// no address gives three spaces before "ABS".
		if (lDiagnosticAddress == null) {
			lDiagnosticAddress = "  ";
		}
		return lDiagnosticAddress + " " + lEcuType.getName();
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(EcuType.class);
	}
	
	private EcuType getEcuType() {
		return getEcuTypeForVehicle().getEcuType();
	}
	
	private Vehicle getVehicle() {
		return getEcuTypeForVehicle().getVehicle();
	}
	
	/**
	 * Each of the private accessors goes through getPartialObject, so it reads whatever pair the
	 * decorator holds at the moment of the call.
	 */
	private EcuTypeForVehicle getEcuTypeForVehicle() {
		return getPartialObject();
	}

}
