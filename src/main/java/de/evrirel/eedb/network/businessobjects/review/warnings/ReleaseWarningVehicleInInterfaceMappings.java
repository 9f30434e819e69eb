package de.evrirel.eedb.network.businessobjects.review.warnings;

import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;

public class ReleaseWarningVehicleInInterfaceMappings extends ReleaseWarning {

	/**
	 * text for vehicle that are used in interface mappings (interface mapping
	 * release)
	 */
	public static final String VEHICLE_IS_USED_INTERFACE_MAPPING = "VEHICLE_IS_USED_INTERFACE_MAPPING";

	/**
	 * Constructor provides basic information for interface mapping vehicles
	 *
	 * @param pVehicle the vehicle used in interface mappings
	 */
	public ReleaseWarningVehicleInInterfaceMappings(final Vehicle pVehicle) {
		// The vehicle name is the single message argument; a null vehicle fails here with a
		// NullPointerException.
		super(pVehicle, VEHICLE_IS_USED_INTERFACE_MAPPING, new Object[] { pVehicle.getName() });
	}
}
