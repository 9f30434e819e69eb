/*
 * Builds the SYSTEM-SIGNAL-GROUP that bundles the signals of one message. The constructor turns
 * each signal into a "/Signal/<short name>" reference string and remembers the message's element
 * name. export322 writes the group and its references into the signal package. The same message
 * name drives ECU filtering through isNativelyInEcuExtract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.signal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.SYSTEMSIGNALGROUP;
import org.autosar.x322.SYSTEMSIGNALSUBTYPESENUM;

/**
 * Signal Source (short info): hiearchy: message > signalTriggering > signalGroup
 */
public class ASRSignalGroup extends AbstractModelElement implements IECUFilterable {

    /**
     * Fixed description text that every group receives in the constructor.
     */
    private static final String PDU_SIGNAL_GROUP = "Pdu signal group";

    /**
     * Constant passed along with the message when the group's short name is derived.
     */
    private static final String SG = "SG_";

    /**
     * Package path prefix; for a signal whose short name is Speed, the reference becomes
     * "/Signal/Speed".
     */
    private static final String SIGNAL2 = "/Signal/";
    
    /*------------------------------------------
    * 
    *  Variables
    * 
    *-----------------------------------------*/
    
    List<String> signalRefs = new ArrayList<>();
    
    /**
     * The message's own element name, kept apart from the group's short name so that the ECU
     * membership check looks up the message.
     */
    public String msgName;

    /*------------------------------------------
    * 
    *  C'Tors
    * 
    *-----------------------------------------*/
    
    public ASRSignalGroup(AutosarExportModel32 model,
            AbstractModelElement parent,
            Message msg,
            List<Signal> signals) {
        super(model, parent, msg);
        this.msgName = getShortNameFromElement(msg);
        // Because description is always set here, export322 writes a DESC for every group unless
        // the field is cleared later.
        this.description = PDU_SIGNAL_GROUP;
        setShortNameFromElement(SG, (String) null, msg);
        for (Signal signal : signals) {
            // References keep the order of the signals list; an empty list leads to a group with
            // no SYSTEM-SIGNAL-REFS element.
            this.signalRefs.add(SIGNAL2 + getShortNameFromElement(signal));
        }
    }

    /*------------------------------------------
    * 
    *  Functions
    * 
    *-----------------------------------------*/
    
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS signalPackageElems) {
        SYSTEMSIGNALGROUP systemSignalGroup = registerForUUID(_context, signalPackageElems.addNewSYSTEMSIGNALGROUP());
        systemSignalGroup.setSHORTNAME(this.getShortName());
        if (this.description != null) {
            setDescription(systemSignalGroup.addNewDESC());
        }
        // The SYSTEM-SIGNAL-REFS container is created only when there is at least one reference,
        // so an empty wrapper is never written.
        if (!this.signalRefs.isEmpty()) {
            SYSTEMSIGNALGROUP.SYSTEMSIGNALREFS signalRefsElem = systemSignalGroup.addNewSYSTEMSIGNALREFS();
            for (String sigRef : this.signalRefs) {
                SYSTEMSIGNALGROUP.SYSTEMSIGNALREFS.SYSTEMSIGNALREF signalRefElem = signalRefsElem.addNewSYSTEMSIGNALREF();
                // Every reference is typed as a plain SYSTEM-SIGNAL, including ones that point at
                // signals in groups.
                signalRefElem.setDEST(SYSTEMSIGNALSUBTYPESENUM.SYSTEM_SIGNAL);
                setText(signalRefElem, sigRef);
            }
        }
    }


    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // The group belongs to the ECU extract exactly when the model reports that the context's
        // ECUs contain the owning message.
        return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), this.msgName);
    }

}
