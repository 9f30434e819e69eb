/*
 * Pairs an EcuType with a Vehicle so the pair can stand as one tree element. The pair takes its
 * name from the EcuType, sorts first by EcuType and then by Vehicle, and is equal to another pair
 * only when both parts are equal.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;

public class EcuTypeForVehicle  implements Comparable<EcuTypeForVehicle>, Nameable{

	public EcuTypeForVehicle(EcuType pEcuType, Vehicle pVehicle) {
		ecuType = pEcuType;
		vehicle = pVehicle;
	}
	
	private EcuType ecuType;
	
	public EcuType getEcuType() {
		return ecuType;
	}
	
	private Vehicle vehicle;
	
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	/**
	 * The Vehicle decides only when the EcuTypes tie, so in sorted collections all pairs that
	 * share an EcuType sit next to each other.
	 */
	public int compareTo(EcuTypeForVehicle pOther) {
		if (ecuType.compareTo(pOther.ecuType) != 0) {
			return ecuType.compareTo(pOther.ecuType);
		}
		return vehicle.compareTo(pOther.vehicle);
	}

	@Override
	public String getName() {
		return ecuType.getName();
	}

	@Override
	public void setName(String pName) {
		// Not supported
	}
	
	@Override
	public int hashCode() {
		// XOR of the two hashes uses the same two fields that equals compares. Both fields must be
		// non-null, because hashCode, equals and compareTo all call methods on them.
		return ecuType.hashCode() ^ vehicle.hashCode();
	}
	
	@Override
	public boolean equals (Object pOther) {
		return (pOther instanceof EcuTypeForVehicle) &&
			ecuType.equals(((EcuTypeForVehicle)pOther).ecuType) && 
			vehicle.equals(((EcuTypeForVehicle)pOther).vehicle);
		
	}
}
