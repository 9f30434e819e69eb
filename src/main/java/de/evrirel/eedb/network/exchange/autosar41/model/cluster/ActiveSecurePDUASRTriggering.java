/*
 * Exports the PDU triggering of a secured message, narrowed to the active secure side. Both
 * constructors build the ECU filter from the ECUs the model reports as active for the secure
 * message on the bus, and then set the name. The PDU and the IPDU port references are looked up
 * through the model's active-secure bus and message search, and only exportable ports and signal
 * triggerings are written. Naming also records a warning, without stopping construction, when the
 * message structure is of SOK type.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.IPDUPORTSUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERING;

public class ActiveSecurePDUASRTriggering<T extends XmlObject> extends PDUASRTriggering<T>
        implements IAutosarActiveSecure {
    /**
     * Text embedded only in the detail of the SOK warning.
     */
    private static final String PDUTRIGGERING = "PDUTRIGGERING:SECUREDIPDU";
    private static final String PDUTRIGGERING_SOK_ERROR =
            "autosar.exception.pdutriggering.sok";

    public ActiveSecurePDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, Bus bus, AbstractFrameTriggering<?> t,
            Message msg, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        super(model, c, bus, t, msg, validSigTriggerings,
                FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)));
        // initName calls getModel(), so it runs only after super(...) has received the model.
        initName(bus, msg);
    }

    public ActiveSecurePDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, StandardElement cluster, Bus bus,
            AbstractFrameTriggering<?> t, Message msg,
            List<AbstractSignalTriggering<?>> validSigTriggerings) {
        super(model, c, cluster, bus, t, msg, validSigTriggerings,
                FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)));
        initName(bus, msg);
    }

    private void initName(Bus bus, Message msg) {
        // The short name is built from the message with the prefix PT_ and the suffix _E2E, and
        // the resulting short name is also used as the UUID discriminator.
        setShortNameFromElement("PT_", "_E2E", msg);
        setUuidDiscriminator(getShortName());
        
        // An SOK-type structure only adds a WARNING to this element, and the triggering is still
        // built; for message M1 on bus B1 the detail reads " (PDUTRIGGERING:SECUREDIPDU) :
        // M1_XIX_B1".
        if(AutosarExportHelper.isSOKType(msg.getMessageStructure(), getModel().getCfg())) {
            AutosarLogicErrorValidationException exception = new AutosarLogicErrorValidationException(
                    AutosarValidationException.TYPE.WARNING, this, getBusnetElementName(msg)
                    , PDUTRIGGERING_SOK_ERROR
                    , " (" + PDUTRIGGERING + ") : " + msg.getName()  + "_XIX_" + bus.getName());
            addException(exception);
        }
    }

    @Override
    protected AbstractPDU<?> getPDU() {
        // When the inherited dcm flag is set, only a DcmPDU is searched for, otherwise any
        // AbstractPDU; both searches use the active-secure bus and message names.
        return (getModel()).findElementWithActiveSecureBusMsgName(dcm ? DcmPDU.class : AbstractPDU.class,
                busName, msgName, true);
    }

    @Override
    protected void fillPortRefs(AutosarExportContext41 context, PDUTRIGGERING pduTRIGGERING) {
        List<EcuIPDUPort> ipduPortRefs = getModel().findElementsWithActiveSecureBusMsgName(EcuIPDUPort.class,
                busName, msgName, true);
        // Sorted by the natural order of EcuIPDUPort, so the refs come out in a stable order.
        Collections.sort(ipduPortRefs);
        // The IPDU-PORT-REFS wrapper is created as soon as any port is found, but entries are
        // written only for ports exportable in this context, so the wrapper stays empty if none is
        // exportable.
        if (!ipduPortRefs.isEmpty()) {
            PDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();
            for (EcuIPDUPort portRef : ipduPortRefs) {
                if (portRef.isExportable(context)) {
                    PDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
                    ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
                    setText(ipduPortRef, portRef.getPath());
                }
            }
        }
    }

    @Override
    protected List<AbstractSignalTriggering<?>> getFilteredSignalTriggerings(AutosarExportContext41 context) {
        List<AbstractSignalTriggering<?>> filteredSignalTriggerings = new ArrayList<>();
        for (AbstractSignalTriggering<?> t : getSignalTriggerings()) {
            if (t.isExportable(context)) {
                filteredSignalTriggerings.add(t);
            }
        }
        return filteredSignalTriggerings;
    }

    @Override
    public boolean isActiveSecure() {
        return true;
    }
}
