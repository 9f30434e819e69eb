package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.VehicleUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;

/**
 * Der VehicleDecorator ist der Element-Decorator für Vehicle-Elemente.
 */
public class VehicleDecorator extends PartialNameDecorator
{
    
    /**
     * Shared static array of panel classes; callers must not modify it.
     */
    private static Class[] mDetailPanels = new Class[] {
        VehicleUIIdent.class
    };

    
  /**
   * @return (alle) EcuTypeForVehicle-Wrapper
   */
  public Collection getContainedObjects()
  {
    Vehicle lVehicle = (Vehicle)getNamedObject();
    // Each EcuType is wrapped together with its vehicle so the child node knows its context. The
    // TreeSet sorts the wrappers and drops any that compare as equal, so EcuTypeForVehicle must be
    // Comparable.
    SortedSet<EcuTypeForVehicle> lResultList = new TreeSet<EcuTypeForVehicle>();
    for (EcuType lEcuType : lVehicle.getEcuTypes()) {
      lResultList.add(new EcuTypeForVehicle(lEcuType, lVehicle));
    }    
    return lResultList;
  }

    /**
     * Liefert die Klassen der Detail-Panels, welche beim Anzeigen des Elements angezeigt werden sollen.
     * @return die Klassen der Detail-Panels
     */
    public Class[] getDetailPanels()
    {
        return mDetailPanels;
    }

    /**
     * @return true
     */
    public boolean isContainer()
    {
        return true;
    }

    /**
     * @return false
     */
    public boolean isContained()
    {
        return false;
    }

    /**
     * Liefert das Icon des aktuellen Elements.
     * @return das Icon des aktuellen Elements
     */
    public Icon getIcon()
    {
        return ElementResources.getIcon(Vehicle.class);
    }
}
