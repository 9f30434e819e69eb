/*
 * Assembles the data transformation set for end-to-end protected messages from a bus-to-messages
 * map. The constructor inverts that map so each distinct message yields one DataTransformation and
 * one message-specific TransformationTechnology, and it adds one extra TransformationTechnology
 * built without a message. Both lists are then sorted. Export writes the set's short name, then
 * every data transformation, then every transformation technology, and each child writes its own
 * content.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.e2e;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageE2E;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.DATATRANSFORMATIONSET;

public class DataTransformationSet extends AbstractModelElement<ARPACKAGE.ELEMENTS> {

    private static final String DATA_TRAFO_SET = "DataTransformationSet";

    private List<DataTransformation> dataTrafos = new ArrayList<>();
    /**
     * Holds one technology built without a message plus one per distinct message, so it is never
     * empty.
     */
    private List<TransformationTechnology> trafoTechnos = new ArrayList<>();

    public DataTransformationSet(AutosarExportModel41 model, PackageE2E parent, Map<Bus, Set<Message>> busToSecureP4Messages, Set<BigInteger> ecusIds) {
        super(model, parent, FilterFactory.createBusFilter((Collection) busToSecureP4Messages.keySet()), FilterFactory.createEcuFilter(ecusIds),
                FilterFactory.createCPUPortFilter(model, busToSecureP4Messages));
        setShortNameFromConstant(DATA_TRAFO_SET);
        trafoTechnos.add(new TransformationTechnology(model, this));
        // The map is inverted because a message carried on several buses appears under each bus
        // key. For example, {CAN1:[M], CAN2:[M]} becomes {M:[CAN1, CAN2]}, which gives one
        // DataTransformation for M instead of two.
        Map<Message, Set<Bus>> msgToBusses = getInverseMap(busToSecureP4Messages);
        for (Map.Entry<Message, Set<Bus>> e : msgToBusses.entrySet()) {
            trafoTechnos.add(new TransformationTechnology(model, this, e.getKey(), e.getValue()));
            dataTrafos.add(new DataTransformation(model, this, e.getKey(), e.getValue()));
        }
        // The inverted map is a HashMap, so sorting by the elements' natural order keeps the
        // output independent of hash iteration order.
        Collections.sort(dataTrafos);
        Collections.sort(trafoTechnos);
    }

    /**
     * Builds the message-to-buses map and creates a bus set the first time a message is seen.
     * Because buses are collected in a HashSet, a repeated bus for the same message is stored only
     * once.
     */
    private Map<Message, Set<Bus>> getInverseMap(Map<Bus, Set<Message>> busToSecureP4Messages) {
        Map<Message, Set<Bus>> msgToBusses = new HashMap<>();
        for (Map.Entry<Bus, Set<Message>> e : busToSecureP4Messages.entrySet()) {
            for (Message msg : e.getValue()) {
                if (!msgToBusses.containsKey(msg)) {
                    msgToBusses.put(msg, new HashSet<>());
                }
                msgToBusses.get(msg).add(e.getKey());
            }
        }
        return msgToBusses;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        DATATRANSFORMATIONSET set = registerForUUID(context, elements.addNewDATATRANSFORMATIONSET());
        set.addNewSHORTNAME().setStringValue(getShortName());
        // DATA-TRANSFORMATIONS is added even when there are no messages, and it stays empty in
        // that case.
        DATATRANSFORMATIONSET.DATATRANSFORMATIONS trafos = set.addNewDATATRANSFORMATIONS();
        for (DataTransformation t : dataTrafos) {
            t.export(context, trafos);
        }
        // This wrapper always receives at least the message-less technology.
        DATATRANSFORMATIONSET.TRANSFORMATIONTECHNOLOGYS technos = set.addNewTRANSFORMATIONTECHNOLOGYS();
        for (TransformationTechnology t : trafoTechnos) {
            t.export(context, technos);
        }
    }
}
