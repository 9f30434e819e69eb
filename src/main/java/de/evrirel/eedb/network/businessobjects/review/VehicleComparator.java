package de.evrirel.eedb.network.businessobjects.review;

import java.util.Comparator;

/**
 * Orders vehicles by name; vehicles of the same name compare as equal, so a sorted set holds each
 * name once. A null name sorts first.
 */
public class VehicleComparator implements Comparator<Vehicle>
{
    @Override
    public int compare(Vehicle pVehicle1, Vehicle pVehicle2)
    {
        String lName1 = pVehicle1.getName();
        String lName2 = pVehicle2.getName();
        if (lName1 == null || lName2 == null)
        {
            return lName1 == null ? (lName2 == null ? 0 : -1) : 1;
        }
        // This comparison is case-sensitive, unlike NAMEABLE_COMPARATOR. "Bus" and "bus" are two
        // vehicles, and uppercase names sort before lowercase ones.
        return lName1.compareTo(lName2);
    }
}
