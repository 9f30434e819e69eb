package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAUtils;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SVAEvaluateRoutingSgState
    extends SVAReceiveElementsState
{
    /**
     * Built from the same context, and used to collect the gateway ECUs on the source bus and on
     * the current bus.
     */
    private SVAUtils svaUtils = null;

    /**
     * Set in process from the selected element, then replaced by its registered instance;
     * getRoutingSgBetweenSourceAndReceiver compares port busses against it.
     */
    private Bus sourceBus;

    /**
     * The keys are the candidate source busses for the check for an existing transformation. The
     * value stored for the chosen source bus is the start element handed to the handler state.
     */
    Map<Bus, DBObject> sourcesBussesMap = null;

    /**
     * 
     * Konstruktor des {@link SVAEvaluateRoutingSgState}.
     *
     * @param context
     *          der {@link SVAContext}
     * @param sourcesBussesMap
     *          HashMap mit allen Quelleelementen und -bussen
     */
    public SVAEvaluateRoutingSgState(SVAContext context, Map<Bus, DBObject> sourcesBussesMap)
    {
        super(context);
        this.svaUtils = new SVAUtils(context);
        this.sourcesBussesMap = sourcesBussesMap;
    }

    @Override
    protected SVAResult process()
    {
        DBObject selectedElement = getSelectedElement();
        // The selection must be a Bus, so the assertion fails before the cast can throw.
        Assert.isTrue(selectedElement instanceof Bus);
        this.sourceBus = (Bus) selectedElement;
        
        // Registrieren
        this.sourceBus = context.getFactory().registerObject(sourceBus);
        
        // The waiting indicator covers the scan of every gateway, module and transformation on the
        // current bus.
        startWaiting();
        Zu1Transformation activeTransformation = getActiveTransformation(this.sourcesBussesMap.keySet());        
        stopWaiting();
        // An existing matching transformation means the routing is already in place, so the flow
        // ends without a warning or a log entry.
        if(activeTransformation != null)
        {
            context.setNextState(new SVAEndState(context, false, false, false, false));
            return OK;
        }
        
        // 4. Bestimme alle Routing-STG, die zwischen diesem Quell- und dem aktuellen Bus angeschlossen sind
        Set<ECU> ecuList = getRoutingSgBetweenSourceAndReceiver();
        if (ecuList.isEmpty())
        {
            String info = RES_GUI.getString("SVAEvaluateRoutingSgState.dialog.msg.NoRoutingEcu");
            setHeader("Routing erstellen", SVAMessageType.WARNING.toString());
            Object[] args = {context.getCurrentElement(MessageStructure.class).getName()};
            String logEntry = MessageFormat.format(GUIResources.getString("SVAEvaluateRoutingSgState.dialog.msg.cancel.logentry"), args);
            addTodoLogEntry(logEntry);
            // The end state is the callback target, so the flow ends only after the user confirms;
            // process itself still returns OK.
            setInfoCallback(SVAMessageType.WARNING, info, "OK", new SVAEndState(context, false, false, false, false), false);
        }
        else
        {
         // 5. Setze die Liste der Routing-STGs auf den context
            context.setElementsToProcess(ECU.class, ecuList);
            
            // 6. GOTO Routing-Steuergeräte Handler
            SVARoutingSgHandlerState routingHandler = new SVARoutingSgHandlerState(context, this.sourcesBussesMap.get(sourceBus), sourceBus);
            // The handler gets the start element that the map holds for this source bus.
            context.setNextState(routingHandler);
        }
        return OK;
    }

    /**
     * Intersects the gateways of the source bus with those of the current bus, then looks for a
     * single transformation module with ports on both. It returns as soon as the first such ECU is
     * found, so the set holds zero or one ECU. Example: ECU A is a gateway on both busses, module
     * M1 connects only the source bus and M2 connects both; M1 ends without both flags set, M2
     * sets both, and {A} is returned.
     */
    private Set<ECU> getRoutingSgBetweenSourceAndReceiver()
    {
        Set<ECU> result = new HashSet<ECU>();
        Configuration conf = getConfigurationRegistered();

        Set<ECU> routingECUsForSourceBus = svaUtils.getAllGatewaysForBusAndConfiguration(sourceBus, conf);
        Set<ECU> routingECUsForDestinationBus = svaUtils.getAllGatewaysForBusAndConfiguration(context.getCurrentBusRegistered(), conf);

        Set<ECU> commonRoutingEcus = new HashSet<ECU>(CollectionsOps.intersect(routingECUsForSourceBus, routingECUsForDestinationBus));

        for (ECU ecu : commonRoutingEcus)
        {
            // prüfe, ob ein Zu1Transformationsmodul bei diesem Ecu beide Busports beinhaltet
            //  (z. B. ist der Can Bus mit 2 Modulen angebunden, muss geschaut werden, ob diese Module
            //  für das Routing zum Ziel Bus vorhanden sind, dies ist dann auch noch pro Transformationsmodul zu betrachten
            for (TransformationModule mod : ecu.getTransformationModules(conf))
            {
                // The flags are reset for each module, so ports that belong to two different
                // modules never add up to a match.
                boolean srcPortFound = false;
                boolean destPortFound = false;
                for (Bus portBus : mod.getConnectedBusses(conf, ecu))
                {
                    // Because of the else-if, a port that matches the source bus is never also
                    // counted as the destination port.
                    if (portBus.isSame(sourceBus))
                    {
                        srcPortFound = true;
                    }
                    else if (portBus.isSame(context.getCurrentBusRegistered()))
                    {
                        destPortFound = true;
                    }
                    if (srcPortFound && destPortFound)
                    {
                        result.add(ecu);
                        return result;
                    }
                }
            }
        }

        return result;
    }

    @Override

    public void cancelAction()
    {
        // Loggen
        Object[] args = {context.getCurrentElement(MessageStructure.class).getName()};
        String logEntry = MessageFormat.format(GUIResources.getString("SVAEvaluateRoutingSgState.dialog.msg.cancel.logentry"), args);
        addTodoLogEntry(logEntry);
        SVAEndState endState = new SVAEndState(context, true, false, false, true);
        context.setNextState(endState);
    }

    
    /** Ermittelt eine passende Zu1Transformation.
     * Eingabeparameter sind eine Liste von Quellbussen. 
     * Es wird eine Zu1 Transformation gesucht, die den aktuellen Bus als Ziel hat, die aktuelle Nachrichtenstruktur als Quell- und Zielstruktur und den Quellbus eines der Quellbusse.
     * @param sourceBuses 
     * @return Zu1Trasformation oder null
     */
    private Zu1Transformation getActiveTransformation(Set<Bus> sourceBuses)
    {
        Zu1Transformation result = null;

        Configuration configuration = getConfigurationRegistered();
        Bus currentBus = context.getCurrentBusRegistered();
        MessageStructure msgStruct = context.getCurrentElement(MessageStructure.class);
        // Only gateways on the current bus are searched. A transformation matches only if its
        // destination and source structures both equal the current message structure, its
        // destination busses contain the current bus, and its source busses share a bus with
        // sourceBuses.
        Set<ECU> allGatewayOnBus = context.getUtils().getAllGatewaysForBusAndConfiguration(currentBus, configuration);
        for(ECU gatewayOnBus:allGatewayOnBus)
        {
            for(TransformationModule tm:gatewayOnBus.getTransformationModules(configuration))
            {
                for(Transformation transformation: tm.getTransformations(configuration))
                {
                    if(transformation instanceof Zu1Transformation)
                    {
                        Collection<Bus> destinationBussesOfTrafo = transformation.getDestinationBusses(configuration, gatewayOnBus);
                        MessageStructure destinationStructure = transformation.getDestinationStructure();
                        boolean destinationBusMatchFound = false;
                        // The destination bus is checked only when the destination structure
                        // matches; otherwise the flag stays false and the transformation is
                        // skipped.
                        if(msgStruct.isSame(destinationStructure))
                        {
                            for(Bus destBusOfTrafo:destinationBussesOfTrafo)
                            {
                                if(currentBus.isSame(destBusOfTrafo))
                                {
                                    destinationBusMatchFound = true;
                                    break;
                                }
                            }
                        }
                        MessageStructure sourceStructure = transformation.getSourceStructure();
                        if(destinationBusMatchFound && msgStruct.isSame(sourceStructure))
                        {
                            Collection<Bus> sourceBussesOfTrafo = transformation.getSourceBusses(configuration, gatewayOnBus);
                            for(Bus srcBusOfTrafo:sourceBussesOfTrafo)
                            {
                                for(Bus bus:sourceBuses)
                                {
                                    // The first match in iteration order is returned; the later
                                    // transformations are not examined.
                                    if(bus.isSame(srcBusOfTrafo))
                                    {
                                        result = (Zu1Transformation)transformation;
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // null when nothing matches, which includes the case of no gateway on the current bus.
        return result;
    }

}
