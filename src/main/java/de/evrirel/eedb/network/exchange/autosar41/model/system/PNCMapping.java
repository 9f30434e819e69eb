/*
 * Builds one Autosar 4.1 PNC-MAPPING element for a single WUS function cluster. The constructor
 * splits the cluster's ECU assignments into requesting and defeatable ECU names. It also collects,
 * per bus short name, the message short names that serve as wakeup frames. It first walks the sent
 * signal transfers of defeatable RWUF ECUs, then follows gateway transformations that forward
 * those messages to requesting RWUF ECUs. exportInternal only reads this state and turns it into
 * admin data for requester connectors, PNC group refs, the PNC identifier and wakeup frame refs
 * resolved to exportable frame triggerings.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.system;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.InfoOwner;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Aus1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractFrameTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.CANFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.FlexRayFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.AbstractCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.FlexRayCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.FRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALIPDUGROUPSUBTYPESENUM;
import org.autosar.schema.r40.PNCMAPPING;
import org.autosar.schema.r40.REFERRABLESUBTYPESENUM;
import org.autosar.schema.r40.SYSTEMMAPPING;

/**
 * Model for export of PNC mapping information (WUS function clusters to ECUs) to Autosar 4.1 SystemDescription.
 */
public class PNCMapping extends AbstractModelElement<SYSTEMMAPPING.PNCMAPPINGS> {

    /**
     * Label passed to addAdminData together with ECU_INSTANCE references to the connectors of
     * requesting ECUs.
     */
    private static final String PNC_REQUESTERS   = "DV:PncRequesters";

    /**
     * Copied from the cluster's order number and written as a decimal string into PNCIDENTIFIER.
     */
    private final int pncIdentifier;
    /**
     * Short names of ECUs whose assignment is not a request; their sending CAN/FlexRay PDU groups
     * become the PNC group refs.
     */
    private final Set<String> defeatableEcuNames = new HashSet<String>();
    /**
     * Short names of requesting ECUs; they pick the connectors for the admin data and also count
     * toward the ECU filter check in exportInternal.
     */
    private final Set<String> requestingEcuNames = new HashSet<String>();
    /**
     * Keyed by bus short name; each partition holds message short names that are later matched
     * against the frame triggerings on that bus.
     */
    private final PartitionMap<String, String> wakupBusFramesMap = new PartitionMap<String, String>();

    /**
     * The element is restricted to the cluster's CAN/FlexRay busses and its ECUs; the third filter
     * imposes no restriction.
     */
    public PNCMapping(final AutosarExportModel41 model, final ASRSystem system, final WUSFunctionCluster wusCluster) {
        super(model, system, FilterFactory.createBusFilter(wusCluster.getCanAndFRBusses(model.getCfg())), FilterFactory
            .createEcuFilter(wusCluster.getEcus()), FilterFactory.noFilter(), wusCluster);

        this.pncIdentifier = wusCluster.getOrderNumber();

        // init's helpers call getModel(), which is usable because the super constructor has
        // already run.
        init(model, wusCluster);
    }

    /**
     * Works in three phases: direct wakeup frames sent by defeatable RWUF ECUs, then frames
     * produced by whole-structure gateway transformations, then frames produced by
     * sub-transformations, the last two only toward requesting RWUF ECUs.
     */
    private void init(final AutosarExportModel41 model, final WUSFunctionCluster wusCluster) {
        Collection<Aus1Transformation> trafos = new ArrayList<Aus1Transformation>();
        Collection<AusNSubTransformation> subTrafos = new ArrayList<AusNSubTransformation>();
        // Sorting the assignments fixes the order in which transformations are appended to the
        // local lists.
        for (WUSEcuAssignment ecuAss : CommonAutosarModel.sort(wusCluster.getEcuAssignments())) {
            ECU ecu = ecuAss.getEcu();
            // An assignment is either a request or defeatable; only the defeatable branch gathers
            // wakeup frames directly.
            if (ecuAss.isRequest()) {
                requestingEcuNames.add(getShortNameFromElement(ecu));
            } else {
                defeatableEcuNames.add(getShortNameFromElement(ecu));
                if (ecuAss.isRwuf()) {
                    for (Bus bus : model.getSupportedBusses(CommonAutosarModel.sort(ecu.getBusses(model.getCfg())),
                        AutosarExportHelper.ASRType.ASR41)) {
                        if ((bus instanceof CANBus) || (bus instanceof FlexRayChannel)) {
                            for (SignalTransfer sigTrans : CommonAutosarModel.sort(ecu.getAllSignalTransfers(model.getCfg(), bus))) {
                                // Only transfers the ECU sends are considered, so a message is a
                                // wakeup candidate only on busses where this ECU transmits it.
                                if (!sigTrans.isDirectionReceive()) {
                                    Message msg = sigTrans.getMessage(model.getCfg(), bus);
                                    // A transfer without a message on this bus contributes nothing
                                    // and is skipped.
                                    if (msg == null) {
                                        continue;
                                    }

                                    Set<String> partition = this.wakupBusFramesMap.getPartition(getShortNameFromElement(bus));
                                    // A message already recorded for this bus is not re-examined.
                                    // Otherwise it must be valid on the bus, not BAP, EID or TP,
                                    // and have an active consumer on the bus. Example: ECU sends M
                                    // on CAN1 and another ECU receives M on CAN1, so CAN1 maps to
                                    // {M}.
                                    if (((partition == null) || (!partition.contains(getShortNameFromElement(msg))))
                                        && (model.isValidStructureOnBus(msg.getMessageStructure(), bus))
                                        && (!msg.isTypeBAP()) && (!msg.isTypeEID()) && (!msg.isTp())
                                        && (hasReceiverTransferOrTrafo(msg.getMessageStructure(), bus))) {
                                        this.wakupBusFramesMap.putPartitionElement(getShortNameFromElement(bus),
                                            getShortNameFromElement(msg));
                                        // Gateways that read this message from this bus are
                                        // remembered so their output frames can be added in the
                                        // later phases.
                                        updateTrafosSubTrafosList(trafos, subTrafos, msg.getMessageStructure(), bus);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // ECUs that are both requesters and RWUF; only gateway outputs owned by these ECUs are
        // added.
        Collection<ECU> requestedRWUFEcus = getRWUFRequestedEcus(wusCluster);
        for (Aus1Transformation trafo : trafos) {
            MessageStructure struct = trafo.getDestinationStructure();
            if (struct == null) {
                continue;
            }
            Collection<Message> messages = getNmAppMessages(struct);

            // Keeps only those ECUs of the transformation's owner that are also requested RWUF
            // ECUs.
            Collection<ECU> tModuleEcus = trafo.getOwner().getECUs(model.getCfg());
            tModuleEcus.retainAll(requestedRWUFEcus);

            for (ECU ecu : CommonAutosarModel.sort(tModuleEcus)) {
                for (Bus bus : CommonAutosarModel.sort(trafo.getDestinationBusses(model.getCfg(), ecu))) {
                    // A Zu1 transformation always qualifies. An Auf1 qualifies only if some
                    // sub-transformation has a destination sub info with a signal position. When
                    // it qualifies, every filtered message of the destination structure is
                    // recorded under each destination bus.
                    if (((bus instanceof CANBus) || (bus instanceof FlexRayChannel))
                        && ((trafo instanceof Zu1Transformation)
                            || (((trafo instanceof Auf1Transformation)) && (hasSubInfoInSubTrafos(trafo, false))))
                        && (model.isValidStructureOnBus(struct, bus))
                                && (!messages.isEmpty())
                                && (hasReceiverTransferOrTrafo(struct, bus))) {
                        for (Message msg : messages) {
                            this.wakupBusFramesMap.putPartitionElement(getShortNameFromElement(bus),
                                getShortNameFromElement(msg));
                        }
                    }
                }
            }
        }

        for (AusNSubTransformation subTrafo : subTrafos) {

            Transformation trafo = subTrafo.getOwner();
            // Sub-transformations without an owner, a destination structure or a positioned
            // destination sub info cannot yield a target frame and are skipped.
            if ((trafo == null) || (trafo.getDestinationStructure() == null)
                || (subTrafo.getDestinationSubInfo() == null)
                || ((subTrafo.getDestinationSubInfo() != null) && (subTrafo.getDestinationSubInfo()
                    .getSignalPosition() == null))) {
                continue;
            }
            MessageStructure struct = trafo.getDestinationStructure();
            Collection<Message> messages = getNmAppMessages(struct);

            Collection<ECU> tModuleEcus = trafo.getOwner().getECUs(model.getCfg());
            tModuleEcus.retainAll(requestedRWUFEcus);

            for (ECU ecu : CommonAutosarModel.sort(tModuleEcus)) {
                for (Bus bus : trafo.getDestinationBusses(model.getCfg(), ecu)) {
                    // Same bus, validity, message and consumer checks as for whole
                    // transformations, without the Zu1/Auf1 distinction.
                    if (((bus instanceof CANBus) || (bus instanceof FlexRayChannel))
                        && (model.isValidStructureOnBus(struct, bus)) && (!messages.isEmpty())
                        && (hasReceiverTransferOrTrafo(struct, bus))) {
                        for (Message msg : messages) {
                            this.wakupBusFramesMap.putPartitionElement(getShortNameFromElement(bus),
                                getShortNameFromElement(msg));
                        }
                    }
                }
            }
        }
        requestedRWUFEcus.clear();
        trafos.clear();
        subTrafos.clear();
    }

    /**
     * Returns the configured messages of the structure in sorted order, leaving out EID, BAP, TP
     * and gateway NM types; an empty result makes the callers skip that structure.
     */
    private Collection<Message> getNmAppMessages(final MessageStructure struct) {
        Collection<Message> messages = new ArrayList<Message>();
        for (Message msg : CommonAutosarModel.sort(struct.getMessagesInConfiguration(getModel().getCfg()))) {
            if ((!msg.isTypeEID()) && (!msg.isTypeBAP()) && (!msg.isTp()) && (!msg.isGatewayNMType())) {
                messages.add(msg);
            }
        }
        return messages;
    }

    /**
     * Result order follows the sorted assignments; an ECU appears once per assignment that is both
     * request and RWUF.
     */
    private Collection<ECU> getRWUFRequestedEcus(final WUSFunctionCluster wusCluster) {
        List<ECU> ecus = new ArrayList<ECU>();
        for (WUSEcuAssignment ecuAss : CommonAutosarModel.sort(wusCluster.getEcuAssignments())) {
            if ((ecuAss.isRequest()) && (ecuAss.isRwuf())) {
                ecus.add(ecuAss.getEcu());
            }
        }
        return ecus;
    }

    /**
     * Infos with no or inactive owner, and infos flagged as transfer owner or destination-trafo
     * owner, are ignored. Aus1 owners reading from the bus are added if they are Zu1, or Auf1 with
     * a positioned source sub info. AusN sub-transformations reading from the bus are added if
     * their source sub info has a position.
     */
    private void updateTrafosSubTrafosList(final Collection<Aus1Transformation> trafos,
        final Collection<AusNSubTransformation> subTrafos, final MessageStructure messageStructure, final Bus bus) {
        for (StructureInfo info : CommonAutosarModel.sort(messageStructure.getInfos())) {
            InfoOwner owner = info.getOwner();
            if ((owner == null) || (!owner.isActive(getModel().getCfg())) || (info.isTransferOwner())
                || (info.isDestInfoTrafoOwner())) {
                continue;
            }
            if ((owner instanceof Aus1Transformation)
                && (((Aus1Transformation) owner).getSourceBusses(getModel().getCfg()).contains(bus))
                && ((((Aus1Transformation) owner) instanceof Zu1Transformation) || ((((Aus1Transformation) owner) instanceof Auf1Transformation)) && (hasSubInfoInSubTrafos(
                    (Aus1Transformation) owner, true)))) {
                trafos.add((Aus1Transformation) owner);
            } else if ((owner instanceof AusNSubTransformation)
                && (((AusNSubTransformation) owner).getSourceBusses(getModel().getCfg()).contains(bus))
                && (((AusNSubTransformation) owner).getSourceSubInfo() != null)
                && (((AusNSubTransformation) owner).getSourceSubInfo().getSignalPosition() != null)) {
                subTrafos.add((AusNSubTransformation) owner);
            }
        }
    }

    /**
     * Reports whether the structure is consumed on the bus, either by an active receiving signal
     * transfer whose port is on that bus, or by a gateway that would pass the same test as in
     * updateTrafosSubTrafosList.
     */
    private boolean hasReceiverTransferOrTrafo(final MessageStructure messageStructure, final Bus bus) {
        for (StructureInfo info : messageStructure.getInfos()) {
            InfoOwner owner = info.getOwner();
            if ((owner == null) || (!owner.isActive(getModel().getCfg()))) {
                continue;
            }
            // The receive check runs before the owner-flag skip below, so receiving transfers
            // count even when the info is flagged as transfer owner.
            if ((owner instanceof SignalTransfer)
                && (((SignalTransfer) owner).isDirectionReceive())
                && (((SignalTransfer) owner).getPort() != null)
                && (((SignalTransfer) owner).getPort().getBusses(getModel().getCfg()).contains(bus))) {
                return true;
            }
            if ((info.isTransferOwner()) || (info.isDestInfoTrafoOwner())) {
                continue;
            }
            if ((owner instanceof Aus1Transformation)
                && (((Aus1Transformation) owner).getSourceBusses(getModel().getCfg()).contains(bus))
                && ((((Aus1Transformation) owner) instanceof Zu1Transformation) || ((((Aus1Transformation) owner) instanceof Auf1Transformation)) && (hasSubInfoInSubTrafos(
                    (Aus1Transformation) owner, true)))) {
                return true;
            }
            if ((owner instanceof AusNSubTransformation)
                && (((AusNSubTransformation) owner).getSourceBusses(getModel().getCfg()).contains(bus))
                && (((AusNSubTransformation) owner).getSourceSubInfo() != null)
                && (((AusNSubTransformation) owner).getSourceSubInfo().getSignalPosition() != null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isSource selects whether source or destination sub infos are inspected. The method returns
     * true at the first one with a signal position and false when no sub-transformation has one,
     * including when there are none.
     */
    private boolean hasSubInfoInSubTrafos(final Aus1Transformation trafo, final boolean isSource) {
        for (SubTransformation subTrafo : trafo.getSubTransformations(getModel().getCfg())) {
            if ((isSource) && (subTrafo.getSourceSubInfo() != null)
                && (subTrafo.getSourceSubInfo().getSignalPosition() != null)) {
                return true;
            }
            if ((!isSource) && (subTrafo.getDestinationSubInfo() != null)
                && (subTrafo.getDestinationSubInfo().getSignalPosition() != null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find the paths of all sending CAN/FlexRay pdu groups for the ECU names given by the parameter
     *
     * @param context
     * @param ecuNames ECU names
     * @return list of pdu group paths
     */
    private List<String> findISignalIPduGroups(final AutosarExportContext41 context, final Set<String> ecuNames) {
        // Paths are gathered per ECU in the set's iteration order, so their sequence is not tied
        // to ECU name order.
        List<String> pduGroupPaths = new ArrayList<String>();

        for (String ecuName : ecuNames) {
            for (PDUGroup iPduGroup : getModel().getIPduGroupsByEcu(ecuName, context)) {
                if ((iPduGroup.isSending()) && (iPduGroup.isCanOrFRBus())) {
                    pduGroupPaths.add(iPduGroup.getPath());
                }
            }
        }

        return pduGroupPaths;
    }

    /**
     * Set the DEST attribute according to the specified {@link AbstractFrameTriggering}.
     */
    private void setDestInFrameReference(final PNCMAPPING.WAKEUPFRAMEREFS.WAKEUPFRAMEREF frameRef,
        final AbstractFrameTriggering<?> frameTriggering) {
        // Any other triggering type leaves DEST unset.
        if (frameTriggering instanceof CANFrameASRTriggering){
            frameRef.setDEST(FRAMETRIGGERINGSUBTYPESENUM.CAN_FRAME_TRIGGERING);
        }
        else if (frameTriggering instanceof FlexRayFrameASRTriggering) {
            frameRef.setDEST(FRAMETRIGGERINGSUBTYPESENUM.FLEXRAY_FRAME_TRIGGERING);
        }
    }

    @Override
    public void exportInternal(final AutosarExportContext41 context, final SYSTEMMAPPING.PNCMAPPINGS mappings) {
        // Each call appends a new PNC-MAPPING to the given container.
        PNCMAPPING mapping = mappings.addNewPNCMAPPING();

        // PNCMAPPING/ADMIN-DATA
        Collection<AbstractCommunicationConnector> ecuConns = getPncRequesters(context);
        Collection<String> sdxRef = new ArrayList<String>();
        // Admin data is written only when at least one requester connector exists; the connectors
        // are sorted by path.
        if (!ecuConns.isEmpty()) {
            for (AbstractCommunicationConnector c : CommonAutosarModel.sortPath(ecuConns)) {
                sdxRef.add(c.getPath());
            }
            AutosarExportHelper.addAdminData(mapping, PNC_REQUESTERS, null, REFERRABLESUBTYPESENUM.ECU_INSTANCE, sdxRef);
        }

        // PNCMAPPING/PNCGROUPREFS
        List<String> pduGroupPaths = findISignalIPduGroups(context, this.defeatableEcuNames);
        // An empty PNCGROUPREFS container is never written; each path becomes one
        // I-SIGNAL-I-PDU-GROUP reference.
        if (!pduGroupPaths.isEmpty()) {
            PNCMAPPING.PNCGROUPREFS groupRefs = mapping.addNewPNCGROUPREFS();

            for (String path : pduGroupPaths) {
                PNCMAPPING.PNCGROUPREFS.PNCGROUPREF groupRef = groupRefs.addNewPNCGROUPREF();
                groupRef.setDEST(ISIGNALIPDUGROUPSUBTYPESENUM.I_SIGNAL_I_PDU_GROUP);
                setText(groupRef, path);
            }
        }

        // PNCMAPPING/PNCIDENTIFIER
        if (context.isEcuFiltered()) {
            Collection<String> ecuNames = new HashSet<String>(this.defeatableEcuNames);
            ecuNames.addAll(this.requestingEcuNames);

            if (!Collections.disjoint(ecuNames, context.getEcuNames())) {
                mapping.addNewPNCIDENTIFIER().setStringValue(String.valueOf(this.pncIdentifier));
            }
        } else {
            mapping.addNewPNCIDENTIFIER().setStringValue(String.valueOf(this.pncIdentifier));
        }

        // PNCMAPPING/WAKEUPFRAMEREFS
        if (!this.wakupBusFramesMap.isEmpty()) {
            PNCMAPPING.WAKEUPFRAMEREFS frameRefs = mapping.addNewWAKEUPFRAMEREFS();

            List<AbstractFrameTriggering<?>> references = new ArrayList<AbstractFrameTriggering<?>>();
            for (String bus : this.wakupBusFramesMap.keySet()) {
                for (String msg : this.wakupBusFramesMap.getPartition(bus)) {
                    // A triggering matches when its message name equals the recorded name ignoring
                    // case, or when it is a FlexRay frame that contains a PDU of that name. The
                    // contains check stops a frame holding several recorded messages from being
                    // referenced twice.
                    for (AbstractFrameTriggering<?> frameTriggering : (getModel())
                                                                          .filterElementsWithBusname(AbstractFrameTriggering.class, bus)) {
                        if ((frameTriggering.isExportable(context)) && (!references.contains(frameTriggering))
                            && ((StringUtilities.equalsIgnoreCase(frameTriggering.getMsgName(), msg)
                                || ((frameTriggering instanceof FlexRayFrameASRTriggering)
                                    && (((FlexRayFrameASRTriggering) frameTriggering).isContainedPdu(msg)))))) {
                            references.add(frameTriggering);
                        }
                    }
                }
            }
            // Sorting by the triggerings' natural order makes the reference order independent of
            // the map's key order.
            Collections.sort(references);

            for (AbstractFrameTriggering<?> frameTriggering : references) {
                PNCMAPPING.WAKEUPFRAMEREFS.WAKEUPFRAMEREF frameRef = frameRefs.addNewWAKEUPFRAMEREF();
                setDestInFrameReference(frameRef, frameTriggering);
                setText(frameRef, frameTriggering.getPath());
            }
        }
    }
    /**
     * Find all ECU connectors referencing ECUs which are PNC requesters for the PNC mapping.
     *
     * @param context
     * @return List of ECU connectors
     */
    private Collection<AbstractCommunicationConnector> getPncRequesters(final AutosarExportContext41 context) {
        // Gathers CAN connectors, then FlexRay connectors. A connector is kept when it is
        // exportable, belongs to a requesting ECU, and its bus name is a key of the wakeup frame
        // map, so requesters appear only on busses that carry recorded wakeup frames.
        Collection<AbstractCommunicationConnector> ecuConns = new ArrayList<AbstractCommunicationConnector>();
        List<AbstractCommunicationConnector> conns = new ArrayList<AbstractCommunicationConnector>();
        conns.addAll(getModel().filterElementsByClass(CanCommunicationConnector.class));
        conns.addAll(getModel().filterElementsByClass(FlexRayCommunicationConnector.class));
        for (AbstractCommunicationConnector c : conns) {
            if ((c.isExportable(context))
                && (this.requestingEcuNames.contains(c.getEcuName()))
                && (this.wakupBusFramesMap.containsKey(c.getBusName()))) {
                ecuConns.add(c);
            }
        }
        return ecuConns;
    }

}
