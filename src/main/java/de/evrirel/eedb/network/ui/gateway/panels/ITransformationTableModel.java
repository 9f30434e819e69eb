package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;

/**
 * 
 * Common interface of transformation table models. Can be used e.g. for {@link PortCellEditor}.
 * 
 */
public interface ITransformationTableModel {

    /**
     * Used by PortCellEditor to pass the user on to the port selection dialog.
     */
    UserAsRole getUser();

    /**
     * Supplies the ports offered by PortCellEditor; a model returning null here fails when the
     * editor opens.
     */
    TransformationModule getTransformationModule();
}
