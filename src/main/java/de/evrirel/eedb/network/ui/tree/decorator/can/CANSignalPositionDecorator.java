package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANSignalPositionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.NameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

/**
 * Shows a SignalPosition as a node whose single child is the Signal it places.
 */
public class CANSignalPositionDecorator extends NameDecorator {
    
    private static Class[] detailPanels = new Class[] {
	CANSignalPositionUIIdent.class
    };

    // A SignalPosition is shown as "container" for its Signal
    /** @see super
     */
    public boolean isContainer() { return true; }

    /** @see NameDecorator.
     */
    public Collection getContainedObjects() {
	// Always exactly one child; a position without a signal yields a singleton holding null.
	return Collections.singleton(((SignalPosition)getNamedObject()).
                                     getSignal());
    }

    /** Return the detail panels.
     * 
     * @return the classes of the detail JPanels.
     */
    public Class[] getDetailPanels() { return detailPanels; }


    /** Return the icon.
     * 
     * @return the icon.
     */
    public Icon getIcon() { return ElementResources.getIcon(SignalPosition.class); }
}
