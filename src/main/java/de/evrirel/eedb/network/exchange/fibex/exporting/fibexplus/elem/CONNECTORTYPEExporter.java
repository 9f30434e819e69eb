package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.tellevo.util.CompareTo;
import de.tellevo.util.PartitionMap;

import fibexplus.net.asam.xml.fbx.CHANNELREFDocument;
import fibexplus.net.asam.xml.fbx.CONNECTORTYPE;
import fibexplus.net.asam.xml.fbx.CONTROLLERREFDocument;
import fibexplus.net.asam.xml.fbx.ECUPORTTYPE;
import fibexplus.net.asam.xml.fbx.ECUTYPE;
import fibexplus.net.asam.xml.fbx.FRAMETRIGGERINGREFDocument;
import fibexplus.net.asam.xml.fbx.SIGNALINSTANCEREFDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Export the {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE} element. <br>
 * The exported {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE} element is stored in {@link fibexplus.net.asam.xml.fbx.ECUTYPE#getCONNECTORS()}.<br>
 * <br>
 * Exported Elements and Attributes (optional elements/attributes are either possibly available in de network or
 * not exported): <br>
 * <code>
 * {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE#getID() CONNECTOR@ID}<br>
 * {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE#getCHANNELREF() CONNECTOR/CHANNEL-REF@ID-REF}<br>
 * {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE#sizeOfCONTROLLERREFArray() CONNECTOR/CONTROLLER-REF@ID-REF}<br>
 * {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE#getINPUTS() CONNECTOR/INPUT/INPUT-PORT@ID}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUPORTTYPE#getFRAMETRIGGERINGREF() CONNECTOR/INPUT/INPUT-PORT/FRAME-TRIGGERING-REF@ID-REF}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUPORTTYPE#getSIGNALINSTANCEREFS() CONNECTOR/INPUT/INPUT-PORT/SIGNAL-INSTANCE-REF@ID-REF}<br>
 * {@link fibexplus.net.asam.xml.fbx.CONNECTORTYPE#getOUTPUTS() CONNECTOR/OUTPUT/OUTPUT-PORT@ID}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUPORTTYPE#getFRAMETRIGGERINGREF() CONNECTOR/OUTPUT/OUTPUT-PORT/FRAME-TRIGGERING-REF@ID-REF}
 * </code><br>
 * 
 * 
 */
public class CONNECTORTYPEExporter {

    /**
     * {@link INPUTSExporter}
     */
    private INPUTSExporter inputsExporter = new INPUTSExporter();

    /**
     * {@link OUTPUTSExporter}
     */
    private OUTPUTSExporter outputsExporter = new OUTPUTSExporter();

    /**
     * Export the <code>INPUT</code> elements of the xml-schema representation of the <code>CONNECTOR</code>.
     * 
     * 
     */
    public static class INPUTSExporter {

        private INPUTPORTREFExporter inputPortRefExporter = new INPUTPORTREFExporter();

        /**
         * Export the <code>INPUT-PORT</code> elements of the <code>CONNECTOR</code> in the <code>INPUT</code>
         * section.
         *
         */
        public static class INPUTPORTREFExporter {

            /**
             * Export the <code>INPUT-PORT</code> element of the xml-schema representation of the frame triggering within the
             * ecu in the <code>INPUT</code> section of the <code>CONNECTOR</code>.
             * 
             * @param _context
             *            the export context.
             * @param pEcuPortType
             *            the xml-schema representation of the ECU-PORT
             * @param pChannel
             *            the channel the frame triggering is placed on
             * @param pECU
             *            the ecu that is the receiver of the frame triggering. (and is the source of this export
             *            function)
             * @param pPdu
             *            the pdu of the frame triggering
             * @param pInputSignalPositions
             *            a collection of all signals of the frame triggering the ecu is a receiver.
             * @param pMuxCode
             *            the multiplexcode if the frame triggering is a multiplexed frame with signals bound to the give
             *            multiplex code.
             */
            public void export(FIBEXPLUSExportContext _context, ECUPORTTYPE pEcuPortType, FlexRayChannel pChannel, ECU pECU, PDU pPdu,
                               Collection<SignalPosition> pInputSignalPositions, Integer pMuxCode) {
                // The port ID includes the mux code, so a null code and each non-null code give
                // separate INPUT-PORT elements for the same channel, ECU and PDU.
                pEcuPortType.setID(_context.getInputPortId(pChannel, pECU, pPdu, pMuxCode));

                FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF frameTriggeringRef = FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF.Factory.newInstance();
                // A null mux code refers to the frame triggering of the whole PDU. A non-null code
                // refers to the triggering for that multiplex code, so the ref matches the port ID
                // set just above.
                if (pMuxCode == null) {
                    frameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, pPdu));
                } else {
                    frameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, pPdu, pMuxCode));
                }
                pEcuPortType.setFRAMETRIGGERINGREF(frameTriggeringRef);

                // For XCP or TP frames the port carries only the frame triggering ref and gets no
                // SIGNAL-INSTANCE-REFS child, even when signals are given.
                if (!pInputSignalPositions.isEmpty() && !pPdu.isXCP_OR_TPLFrame()) {
                    for (Object signalPositionObj : pInputSignalPositions) {
                        SignalPosition signalPosition = (SignalPosition)signalPositionObj;
                        // Only signals whose multiplex code equals pMuxCode are listed on this
                        // port. Passing null keeps only the signals that have no multiplex code.
                        if (CompareTo.lexCompareTo(signalPosition.getMultiplexCode(), pMuxCode) == 0) {
                            // SIGNAL-INSTANCE-REFS is created lazily on the first matching signal,
                            // so a port with no matching signal has no empty container.
                            if (pEcuPortType.getSIGNALINSTANCEREFS() == null) {
                                pEcuPortType.addNewSIGNALINSTANCEREFS();
                            }
                            ECUPORTTYPE.SIGNALINSTANCEREFS signalInstanceRefs = pEcuPortType.getSIGNALINSTANCEREFS();
                            SIGNALINSTANCEREFDocument.SIGNALINSTANCEREF signalInstanceRef = signalInstanceRefs.addNewSIGNALINSTANCEREF();
                            signalInstanceRef.setIDREF(_context.getSignalInstanceId(pPdu, signalPosition));
                        }
                    }
                }
            }
        }

        public INPUTPORTREFExporter getInputPortRefExporter() {
            return inputPortRefExporter;
        }

        public void setInputPortRefExporter(INPUTPORTREFExporter pInputPortRefExporter) {
            inputPortRefExporter = pInputPortRefExporter;
        }

        /**
         * Export the <code>INPUT</code> element of the xml-schema representation of the <code>CONNECTOR</code>.
         * 
         * @param _context
         *            the export context.
         * @param pConnectorType
         *            the xml-schema representation of the CONNECTOR
         * @param pChannel
         *            the channel the frame triggering is placed on
         * @param pECU
         *            the ecu that is the receiver of the frame triggering. (and is the source of this export
         *            function)
         * @param pPdu
         *            the pdu of the frame triggering
         * @param pInputSignalPositions
         *            a collection of all signals of the frame triggering the ecu is a receiver.
         * @param pMuxCode
         *            the multiplexcode if the frame triggering is a multiplexed frame with signals bound to the give
         *            multiplex code.
         */
        public void export(FIBEXPLUSExportContext _context, CONNECTORTYPE pConnectorType, FlexRayChannel pChannel, ECU pECU, PDU pPdu,
                           Collection<SignalPosition> pInputSignalPositions, Integer pMuxCode) {
            // An empty signal collection adds no INPUT-PORT, and no INPUTS section either if none
            // exists yet. A receiving ECU with no signals in this group gets no port for it.
            if (!pInputSignalPositions.isEmpty()) {
                // INPUTS is shared by all ports of this connector. It is created once and reused
                // on later calls.
                if (pConnectorType.getINPUTS() == null) {
                    pConnectorType.addNewINPUTS();
                }
                ECUPORTTYPE ecuPortType = pConnectorType.getINPUTS().addNewINPUTPORT();
                getInputPortRefExporter().export(_context, ecuPortType, pChannel, pECU, pPdu, pInputSignalPositions, pMuxCode);
            }
        }
    }

    /**
     * Export the <code>OUTPUT</code> elements of the xml-schema representation of the <code>CONNECTOR</code>.
     * 
     * 
     */
    public static class OUTPUTSExporter {

        private OUTPUTPORTREFExporter outputPortRefExporter = new OUTPUTPORTREFExporter();

        /**
         * Export the <code>OUTPUT-PORT</code> elements of the <code>CONNECTOR</code> in the <code>OUTPUT</code>
         * section.
         *
         */
        public static class OUTPUTPORTREFExporter {

            /**
             * Export the <code>OUTPUT-PORT</code> element of the xml-schema representation of the frame triggering within the
             * ecu in the <code>OUTPUT</code> section of the <code>CONNECTOR</code>.
             * 
             * @param _context
             *            the export context.
             * @param pEcuPortType
             *            the xml-schema representation of the ECU-PORT
             * @param pChannel
             *            the channel the frame triggering is placed on
             * @param pECU
             *            the ecu that is the sender of the frame triggering. (and is the source of this export
             *            function)
             * @param pPdu
             *            the pdu of the frame triggering
             * @param pMuxCode
             *            the multiplexcode if the frame triggering is a multiplexed frame with signals bound to the give
             *            multiplex code.
             */
            public void export(FIBEXPLUSExportContext _context, ECUPORTTYPE pEcuPortType, FlexRayChannel pChannel, ECU pECU, PDU pPdu,
                               Integer pMuxCode) {
                pEcuPortType.setID(_context.getOutputPortId(pChannel, pECU, pPdu, pMuxCode));

                FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF frameTriggeringRef = FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF.Factory.newInstance();
                if (pMuxCode == null) {
                    frameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, pPdu));
                } else {
                    frameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, pPdu, pMuxCode));
                }
                pEcuPortType.setFRAMETRIGGERINGREF(frameTriggeringRef);
            }
        }

        public OUTPUTPORTREFExporter getOutputPortRefExporter() {
            return outputPortRefExporter;
        }

        public void setOutputPortRefExporter(OUTPUTPORTREFExporter pOutputPortRefExporter) {
            outputPortRefExporter = pOutputPortRefExporter;
        }

        /**
         * Export the <code>OUTPUT</code> element of the xml-schema representation of the <code>CONNECTOR</code>.
         * 
         * @param _context
         *            the export context.
         * @param pConnectorType
         *            the xml-schema representation of the CONNECTOR
         * @param pChannel
         *            the channel the frame triggering is placed on
         * @param pECU
         *            the ecu that is the sender of the frame triggering. (and is the source of this export
         *            function)
         * @param pPdu
         *            the pdu of the frame triggering
         * @param pMuxCode
         *            the multiplexcode if the frame triggering is a multiplexed frame with signals bound to the give
         *            multiplex code.
         */
        public void export(FIBEXPLUSExportContext _context, CONNECTORTYPE pConnectorType, FlexRayChannel pChannel, ECU pECU, PDU pPdu,
                           Integer pMuxCode) {
            // Unlike the input side, an OUTPUT-PORT is always added, whether or not signals exist.
            // OUTPUTS is created once and reused.
            if (pConnectorType.getOUTPUTS() == null) {
                pConnectorType.addNewOUTPUTS();
            }
            ECUPORTTYPE ecuPortType = pConnectorType.getOUTPUTS().addNewOUTPUTPORT();
            getOutputPortRefExporter().export(_context, ecuPortType, pChannel, pECU, pPdu, pMuxCode);
        }
    }

    public CONNECTORTYPEExporter() {
        /* do nothing. */
    }

    public INPUTSExporter getInputsExporter() {
        return inputsExporter;
    }

    public void setInputsExporter(INPUTSExporter pInputsExporter) {
        inputsExporter = pInputsExporter;
    }

    public OUTPUTSExporter getOutputsExporter() {
        return outputsExporter;
    }

    public void setOutputsExporter(OUTPUTSExporter pOutputsExporter) {
        outputsExporter = pOutputsExporter;
    }

    public CONNECTORTYPE export(FIBEXPLUSExportContext _context, ECUTYPE pEcuType, ECU pECU, FlexRayChannel pChannel,
                                Collection<SignalMatrixEntry> pSignalMatrixEntries) {
        // This assumes the ECU already has a CONNECTORS container, because getCONNECTORS() is
        // dereferenced without a null check.
        CONNECTORTYPE connectorType = pEcuType.getCONNECTORS().addNewCONNECTOR();

        // CHANNEL-REF
        CHANNELREFDocument.CHANNELREF channelRef = CHANNELREFDocument.CHANNELREF.Factory.newInstance();
        channelRef.setIDREF(_context.getChannelId(pChannel));
        connectorType.setCHANNELREF(channelRef);

        // CONTROLLER-REF
        CONTROLLERREFDocument.CONTROLLERREF controllerRef = connectorType.addNewCONTROLLERREF();
        controllerRef.setIDREF(_context.getControllerId(pECU, pChannel));

        // ID
        connectorType.setID(_context.getConnectorTypeId(pChannel, pECU));

        // TreeSets remove duplicate PDUs and fix the export order. Many matrix entries point at
        // the same PDU, and each PDU should appear once in natural sort order.
        Collection<PDU> outputPDUs = new TreeSet<>();
        Collection<PDU> inputPDUs = new TreeSet<>();

        /* sort the signal matrix entries into input and ouput containers. */
        for (SignalMatrixEntry signalMatrixEntry : pSignalMatrixEntries) {
            // The message is cast to PDU. Entries without a message are skipped for both
            // directions.
            PDU pdu = (PDU)signalMatrixEntry.getMessage();

            // An entry can count as both receiver and sender for this ECU. The same PDU then lands
            // in both sets and is exported as input and as output.
            if (pdu != null && signalMatrixEntry.isReceiver(pECU)) {
                inputPDUs.add(pdu);
            }

            if (pdu != null && signalMatrixEntry.isSender(pECU)) {
                outputPDUs.add(pdu);
            }
        }

        /* export each pdu in the input container */
        for (PDU inputPdu : inputPDUs) {
            Collection<SignalPosition> inputSignalPositions = new TreeSet<>();

            for (SignalMatrixEntry signalMatrixEntry : pSignalMatrixEntries) {

                // Identity comparison is used, so only entries holding this exact PDU object are
                // collected. A TreeSet of positions drops positions that compare equal.
                if (signalMatrixEntry.isReceiver(pECU) && signalMatrixEntry.getMessage() == inputPdu) {
                    inputSignalPositions.add(signalMatrixEntry.getSignalPosition());
                }
            }

            MessageStructure frame = inputPdu.getMessageStructure();
            // PDUs without a message structure are skipped entirely and get no input port, even if
            // they have receiving signals.
            if (frame != null) {
                PartitionMap<Integer, SignalPosition> muxInputSignalPositionGroups = new PartitionMap<>();
                List<SignalPosition> nullInputSignalPositionGroups = new ArrayList<>();

                for (SignalPosition sigPos : inputSignalPositions) {
                    if (sigPos.getMultiplexCode() != null) {
                        muxInputSignalPositionGroups.putPartitionElement(sigPos.getMultiplexCode(), sigPos);
                    } else {
                        nullInputSignalPositionGroups.add(sigPos);
                    }
                }

                // The non-multiplexed group is exported first with a null mux code. If it is
                // empty, the inputs exporter adds nothing.
                getInputsExporter().export(_context, connectorType, pChannel, pECU, inputPdu, nullInputSignalPositionGroups, null);

                // Copying the keys into a TreeSet exports the mux groups in ascending code order,
                // independent of PartitionMap's iteration order.
                for (Integer muxCode : new TreeSet<>(muxInputSignalPositionGroups.keySet())) {

                    Set<SignalPosition> muxInputSignalPositions4MuxCode =
                        muxInputSignalPositionGroups.getPartition(muxCode);

                    if (!muxInputSignalPositions4MuxCode.isEmpty()) {
                        getInputsExporter().export(_context, connectorType, pChannel, pECU, inputPdu,
                                                   new TreeSet<SignalPosition>(muxInputSignalPositions4MuxCode),
                                                   muxCode);
                    }
                }
            }
        }

        /* export each pdu in the output container */
        for (PDU outputPdu : outputPDUs) {
            MessageStructure frame = outputPdu.getMessageStructure();
            if (frame != null) {
                // On the output side, mux groups come from the frame's structure rather than from
                // this ECU's signals. A sender gets one port per mux code defined in the frame.
                PartitionMap muxSignalPositionGroups = frame.getMUXSignalPositionGroups(_context.config);

                // The plain port with a null mux code is always written first, then one port per
                // mux code in ascending order.
                getOutputsExporter().export(_context, connectorType, pChannel, pECU, outputPdu, null);

                for (Integer muxCode : new TreeSet<Integer>(muxSignalPositionGroups.keySet())) {
                    getOutputsExporter().export(_context, connectorType, pChannel, pECU, outputPdu, muxCode);
                }
            }
        }

        // for extension
        fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE fbxconnectorType =
            (fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE)connectorType.changeType(fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE.type);
        // Without local FlexRay parameters, the connector is exported without WAKEUP-CHANNEL.
        FlexRayControllerParameter parameter = pECU.getLokFRParameter(_context.config);
        if (parameter != null) {
            // Set the WAKEUPCHANNEL
            fbxconnectorType.setWAKEUPCHANNEL(pChannel.isChannelB() ? parameter.isWakeupChannelB() : parameter.isWakeupChannelA());

            // The second changeType to the same type and the repeated setter write the same value
            // as the lines above.
            fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE connectorTypeFlexRay =
                (fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE)fbxconnectorType.changeType(fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE.type);

            connectorTypeFlexRay.setWAKEUPCHANNEL(pChannel.isChannelB() ? parameter.isWakeupChannelB() : parameter.isWakeupChannelA());
        }

        return fbxconnectorType;
    }

}
