/*
 * Builds the gateway description of one ECU. The constructor walks the ECU's transformation-module
 * instances and turns their transformations into PDU routings or signal routings, one for each
 * supported pair of source and target bus. It then sorts both lists and removes duplicates. Export
 * writes a GATEWAY element that references the ECU instance of the same short name and nests the
 * PDU routings under I-PDU-MAPPINGS and the signal routings under SIGNAL-MAPPINGS.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.GatewayMatrixType;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;
import org.autosar.schema.r40.GATEWAY;

public class ASRGateway extends AbstractModelElement<ARPACKAGE.ELEMENTS>{
    private final List<PDURouting> pduRoutings = new ArrayList<PDURouting>();
    private final List<SignalRouting> signalRoutings = new ArrayList<SignalRouting>();

    public ASRGateway(AutosarExportModel41 model, AbstractModelElement parent, ECU ecu){
        // The filters restrict the element to the ECU's buses, to the ECU itself and to its CPU
        // ports.
        super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByEcu(ecu)), FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu), ecu);
        setShortNameFromElement(ecu);

        for(ModuleInstance modInst : ecu.getModuleInstances(model.getCfg())){
            // Only module instances whose module is a TransformationModule contribute routings.
            if (!(modInst.getModule() instanceof TransformationModule)){
                continue;
            }

            // Switch-type instances never produce PDU routings; all their transformations take the
            // sub-transformation path.
            boolean isSwitchModule = modInst.hasExportGatewayType(model.getCfg(), GatewayMatrixType.SWITCH);

            //get transformations per module instance
            for(Transformation trafo : ((TransformationModule)modInst.getModule()).getTransformations(model.getCfg())){
                // A whole-message PDU routing is built only for a valid Zu1Transformation outside
                // a switch module. Every other transformation, including an invalid one, falls to
                // the else branch and is routed signal by signal.
                if(isValidTransformation(trafo) && trafo instanceof Zu1Transformation && !isSwitchModule){
                    // One routing is added per source/target pair, so 2 source and 3 target buses
                    // give 6 routings; an empty bus list adds none.
                    for(Bus srcBus : model.getSupportedBusses(trafo.getSourceBusses(model.getCfg(), ecu), AutosarExportHelper.ASRType.ASR41)){
                        for(Bus targetBus : model.getSupportedBusses(trafo.getDestinationBusses(model.getCfg(), ecu), AutosarExportHelper.ASRType.ASR41)){
                            pduRoutings.add(new PDURouting(model, this, srcBus, targetBus, ecu, trafo));
                        }
                    }
                } else {
                    for(SubTransformation subTrafo : trafo.getSubTransformations(model.getCfg())){
                        // Sub-transformations that lack either side's sub-info or name an invalid
                        // signal are skipped.
                        if(!isValidSubTransformation(subTrafo)){
                            continue;
                        }

                        for(Bus srcBus : model.getSupportedBusses(subTrafo.getSourceBusses(model.getCfg(), ecu), AutosarExportHelper.ASRType.ASR41)){
                            for(Bus targetBus : model.getSupportedBusses(subTrafo.getDestinationBusses(model.getCfg(), ecu), AutosarExportHelper.ASRType.ASR41)){
                                signalRoutings.add(new SignalRouting(model, this, srcBus, targetBus, ecu, subTrafo));
                            }
                        }
                    }
                }
            }
        }

        // Sorting runs after all routings are added, so duplicates coming from different modules
        // or transformations become neighbours and can be removed.
        sortAndEliminateDuplicates(pduRoutings);
        sortAndEliminateDuplicates(signalRoutings);
    }

    /**
     * Sorts by the routings' natural order, then walks the list once, removing each element equal
     * to the last one kept. Only adjacent equals are caught, so [A, B, A] sorts to [A, A, B] and
     * ends as [A, B]; an empty list is left as is.
     */
    private void sortAndEliminateDuplicates(List<? extends AbstractRouting> routings) {
        Collections.sort(routings);
        AbstractRouting curr = null;
        Iterator<? extends AbstractRouting> i = routings.iterator();
        while (i.hasNext()) {
            final AbstractRouting next = i.next();
            if (curr != null && curr.equals(next)) {
                i.remove();
            } else {
                curr = next;
            }
        }
    }

    /**
     * A transformation is rejected if it is MOST, lacks a source or destination structure, or
     * either structure is not valid in the model.
     */
    private boolean isValidTransformation(Transformation t) {
        if (t.isMOST()){
            return false;
        }
        if (t.getSourceStructure() == null || t.getDestinationStructure() == null){
            return false;
        }

        return getModel().isValidStructure(t.getDestinationStructure())
                && getModel().isValidStructure(t.getSourceStructure());
    }

    private boolean isValidSubTransformation(SubTransformation subTrafo) {
        if (subTrafo.getSourceSubInfo() == null || subTrafo.getDestinationSubInfo() == null){
            return false;
        }

        return getModel().isValidSignal(subTrafo.getSourceStructure(), subTrafo.getSourceSubInfo().getSignal())
             && getModel().isValidSignal(subTrafo.getDestinationStructure(), subTrafo.getDestinationSubInfo().getSignal());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 ctx, ARPACKAGE.ELEMENTS elems) {
        final GATEWAY gw = registerForUUID(ctx, elems.addNewGATEWAY());
        gw.addNewSHORTNAME().setStringValue(getShortName());

        // The ECU instance is found by the gateway's short name, which the constructor took from
        // the ECU, so both names match.
        EcuInstance ecu = getModel().findElementWithShortname(EcuInstance.class, getShortName());
        final GATEWAY.ECUREF ecuRef = gw.addNewECUREF();
        ecuRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
        setText(ecuRef, ecu.getPath());


        // Each mappings container is created only when its list is non-empty, so a gateway without
        // routings exports just its name and ECU reference.
        if(!pduRoutings.isEmpty()){
            final GATEWAY.IPDUMAPPINGS pduMappings = gw.addNewIPDUMAPPINGS();
            for(PDURouting pduRouting : pduRoutings){
                pduRouting.export(ctx, pduMappings);
            }
        }

        if(!signalRoutings.isEmpty()){
            final GATEWAY.SIGNALMAPPINGS signalMappings = gw.addNewSIGNALMAPPINGS();
            for(SignalRouting signalRouting : signalRoutings){
                signalRouting.export(ctx, signalMappings);
            }
        }

    }
}
