/*
 * Builds the gateway part of an AUTOSAR 3.2 export for one ECU and writes it as a GATEWAY element.
 * The constructor walks the ECU's transformation modules, turning each valid one-to-one
 * transformation into PDU routings and the signal-level sub-transformations of every other
 * transformation into signal routings, with one routing per supported source and target bus pair.
 * Both lists are then sorted and stripped of neighbouring duplicates, so export322 emits them in a
 * stable order under the I-PDU and signal mapping containers. The gateway is tied to its ECU only
 * through the shared short name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.ECUINSTANCESUBTYPESENUM;
import org.autosar.x322.GATEWAY;

public class ASRGateway extends AbstractModelElement implements IECUFilterable{

    /**
     * Filled once in the constructor; after it returns, both lists are sorted and no two adjacent
     * entries are equal.
     */
    private final List<PDURouting> pduRoutings = new ArrayList<>();
    private final List<SignalRouting> signalRoutings = new ArrayList<>();

    public ASRGateway(AutosarExportModel32 model, AbstractModelElement parent, ECU ecu) {
        super(model, parent,ecu);

        this.initVersion(ecu);
        // The short name copied from the ECU is the key that export322 and isNativelyInEcuExtract
        // later use to find the matching ECU.
        this.setShortNameFromElement(ecu);
        //Transformations are within TransformationModules
        for (final TransformationModule modInst : ecu.getTransformationModules(model.getCfg())) {
            for (final Transformation trafo : modInst.getTransformations(model.getCfg())) {
                // Both tests must pass for PDU-level routing; a transformation that fails either
                // one, including an invalid Zu1Transformation, falls into the sub-transformation
                // branch below.
                if (isValidTransformation(trafo) && trafo instanceof Zu1Transformation) {
                    // zu1Trans
                    for (Bus srcBus : model.getSupportedBusses(trafo.getSourceBusses(model.getCfg(), ecu),
                        AutosarExportHelper.ASRType.ASR32)) {
                        for (Bus targetBus : model.getSupportedBusses(trafo.getDestinationBusses(model.getCfg(), ecu),
                            AutosarExportHelper.ASRType.ASR32)) {
                            // Cross product of supported buses: two source buses and three target
                            // buses give six PDURouting objects for this one transformation.
                            this.pduRoutings.add(new PDURouting(model, this, srcBus, targetBus, ecu, trafo));
                        }
                    }
                } else {
                    //Go through SubTransformations for all other Transformations
                    for (final SubTransformation subTrafo : trafo.getSubTransformations(model.getCfg())) {
                        // The destination signal is checked for null here, but the source signal
                        // is not; SignalRouting reads both signals through these sub-infos.
                        if (subTrafo.getSourceSubInfo() == null || subTrafo.getDestinationSubInfo() == null
                            || subTrafo.getDestinationSubInfo().getSignal() == null) {
                            continue; //Only in case that signal level is necessary
                        }
                        for (Bus srcBus : model.getSupportedBusses(subTrafo.getSourceBusses(model.getCfg(), ecu),
                            AutosarExportHelper.ASRType.ASR32)) {
                            for (Bus targetBus : model.getSupportedBusses(subTrafo.getDestinationBusses(model.getCfg(), ecu),
                                AutosarExportHelper.ASRType.ASR32)) {
                                this.signalRoutings.add(new SignalRouting(model, this, srcBus, targetBus, ecu, subTrafo));
                            }
                        }
                    }
                }
            }
        }
        // Sorting has to come first, because the duplicate pass only compares neighbours.
        this.sortAndEliminateDuplicates(this.pduRoutings);
        this.sortAndEliminateDuplicates(this.signalRoutings);
    }

    /**
     * Sorts in place by compareTo, then walks the list once and removes through the iterator each
     * element that equals the last kept one. For example, [A, A, B, B, B] becomes [A, B]. Equal
     * entries that do not end up next to each other are both kept.
     */
    private void sortAndEliminateDuplicates(List<? extends AbstractRouting> routings) {
        Collections.sort(routings);
        Iterator<? extends AbstractRouting> i;
        AbstractRouting curr = null;
        for (i = routings.iterator(); i.hasNext();) {
            AbstractRouting next = i.next();
            // curr only moves on a non-duplicate, so it stays the first of a run of equal entries
            // and each later copy is compared against that kept element.
            if ((curr != null && curr.equals(next))) {
                i.remove();
            } else {
                curr = next;
            }
        }
    }

    /**
     * Rejects MOST transformations and any whose source or destination structure is missing or not
     * valid anywhere in the model; the null checks short-circuit before the model lookups run.
     */
    private boolean isValidTransformation(Transformation t) {
        return !t.isMOST() && t.getSourceStructure() != null && t.getDestinationStructure() != null
            && this.getModel().isValidStructureAnywhere(t.getDestinationStructure())
            && this.getModel().isValidStructureAnywhere(t.getSourceStructure());
    }

    /**
     * Registers the new GATEWAY for UUID tracking, writes the short name and the optional
     * description, then an ECU reference holding the path of the EcuInstance that has the same
     * short name.
     */
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elems) {

        GATEWAY gw = this.registerForUUID(_context, elems.addNewGATEWAY());
        gw.setSHORTNAME(getShortName());
        if (description != null)
            setDescription(gw.addNewDESC());
        // Relies on the model already holding an EcuInstance whose short name equals this
        // gateway's, which was copied from the ECU in the constructor.
        EcuInstance ecu = this.getModel().findElementWithShortname(EcuInstance.class, getShortName());
        GATEWAY.ECUREF ecuRef = gw.addNewECUREF();
        ecuRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
        setText(ecuRef, ecu.getPath());

        // A mapping container is added only when its list is non-empty; routings that lack a
        // triggering write nothing into it, so a container can still end up with no mappings.
        if (!this.pduRoutings.isEmpty()) {
            final GATEWAY.IPDUMAPPINGS pduMappings = gw.addNewIPDUMAPPINGS();
            for (PDURouting pduRouting : this.pduRoutings) {
                pduRouting.export322(pduMappings);
            }
        }
        if (!this.signalRoutings.isEmpty()) {
            final GATEWAY.SIGNALMAPPINGS signalMappings = gw.addNewSIGNALMAPPINGS();
            for (SignalRouting signalRouting : this.signalRoutings) {
                signalRouting.export322(signalMappings);
            }
        }
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        //The gateway belongs to the ECU of the same short name
        return _context.getEcuNamesUnsorted().contains(this.getShortName());
    }
}
