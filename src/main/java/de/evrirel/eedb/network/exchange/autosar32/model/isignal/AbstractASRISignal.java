/*
 * Base for I-signal and I-signal group elements. Subclasses set the referenced system-signal
 * subtype and supply the reference path. export322 then appends one ISIGNAL built from them to a
 * package's element list.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.isignal;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import org.autosar.x322.ABSTRACTSIGNALSUBTYPESENUM;
import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.ISIGNAL;

public abstract class AbstractASRISignal extends AbstractBusMessageElement {

    /**
     * Written as DEST of the system-signal reference; subclasses must set it before export.
     */
    protected ABSTRACTSIGNALSUBTYPESENUM.Enum type;

    public AbstractASRISignal(AutosarExportModel32 model, AbstractModelElement parent, String busName, String msgName,
            IDBObject... idbObjects) {
        super(model, parent, busName, msgName, idbObjects);
    }

    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS iSignals) {
        ISIGNAL iSignal = registerForUUID(_context, iSignals.addNewISIGNAL());
        iSignal.setSHORTNAME(getShortName());
        // DESC is added only when a description exists.
        if (description != null) {
            setDescription(iSignal.addNewDESC());
        }

        ISIGNAL.SYSTEMSIGNALREF sigRef = iSignal.addNewSYSTEMSIGNALREF();
        sigRef.setDEST(type);
        setText(sigRef, getRef());

    }

    /**
     * Path text of the system-signal reference.
     */
    protected abstract String getRef();

}
