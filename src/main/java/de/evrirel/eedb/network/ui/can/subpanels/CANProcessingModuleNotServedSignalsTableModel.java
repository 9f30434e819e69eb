package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.UnservedSubInfoSet;

/**
 * Table model for Processing Module Not Served Signals.
 */
public class CANProcessingModuleNotServedSignalsTableModel extends UnservedSubInfoTableModel {
    /**
     * The Processing Module Signal Position are calculated from.
     */
    private AbstractProcessingModule<? extends AbstractTransfer> processingModule;

    /**
     * Creates a new model.
     * @param forMost
     *            passed on to the super class
     */
    public CANProcessingModuleNotServedSignalsTableModel(final boolean forMost) {
        // The forMost flag is passed to UnservedSubInfoTableModel and not used here.
        super(forMost);
    }

    /** {@inheritDoc} */
    public void recalculateSignalPositions() {
        // With no module set, the current rows are kept unchanged.
        if (processingModule != null) {
            // The unserved entries are computed from all transfers of the module, with null as the
            // first argument.
            final UnservedSubInfoSet set = new UnservedSubInfoSet(null, processingModule.getTransfers());
            setRowObjects(set);
        }
    }

    /** {@inheritDoc} */
    public void setProcessingModule(final AbstractProcessingModule<? extends AbstractTransfer> newModule) {
        this.processingModule = newModule;
        this.recalculateSignalPositions();
    }
}
