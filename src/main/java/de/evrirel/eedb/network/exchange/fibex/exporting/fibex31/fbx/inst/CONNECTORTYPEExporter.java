/*
 * Builds the CONNECTOR element of one ECU on one FlexRay channel. The connector references the
 * channel and the controller, and the ECU's signal matrix entries are split per PDU into received
 * (input) and sent (output) sets. It then walks the channel's frames in sorted order and passes
 * each frame's matching PDUs, with slot and cycle data, to the input and output port exporters.
 * Last, it retypes the element as a FlexRay connector to set the wakeup channel. The port
 * exporters are fields that can be replaced through setters; export reaches them only through the
 * getters.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.CHANNELREFDocument;
import fibex3.net.asam.xml.fbx.CONNECTORTYPE;
import fibex3.net.asam.xml.fbx.CONTROLLERREFDocument;
import fibex3.net.asam.xml.fbx.ECUTYPE;

import java.util.Collection;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * outagen des elements ConnectorType
 */
public class CONNECTORTYPEExporter
{

	/**
	 * Default port exporter. Replaceable through setInputsExporter.
	 */
	private INPUTPORTSExporter inputsExporter = new INPUTPORTSExporter();

	/**
	 * Default port exporter. Replaceable through setOutputsExporter.
	 */
	private OUTPUTPORTSExporter outputsExporter = new OUTPUTPORTSExporter();

	public INPUTPORTSExporter getInputsExporter()
	{
		return this.inputsExporter;
	}

	public void setInputsExporter(INPUTPORTSExporter pInputsExporter)
	{
		this.inputsExporter = pInputsExporter;
	}

	public OUTPUTPORTSExporter getOutputsExporter()
	{
		return this.outputsExporter;
	}

	public void setOutputsExporter(OUTPUTPORTSExporter pOutputsExporter)
	{
		this.outputsExporter = pOutputsExporter;
	}

	/**
	 * Legt unter pEcuType einen CONNECTOR fuer pChannel an und fuellt dessen
	 * Input- und Output-Ports.
	 * 
	 * @param _context
	 *            der fertiggestellte kontext.
	 * @param pECU
	 *            das zu exportierende ECU.
	 * @param pSignalMatrixEntries
	 *            die ueber den pChannel hinsichtlich pECU qualifizierten
	 *            matrix-eintraege (signal->PDU->frame).
	 * @param frameMaps
	 *            pro pChannel die eindeutige menge an frames.
	 * @param controllerID
	 *            id des controllers, auf den der connector verweist.
	 * @param useChannelB
	 *            ob der wakeup-wert von kanal B statt kanal A zu verwenden ist.
	 * @return der connector als flexray-CONNECTORTYPE
	 */
	public CONNECTORTYPE export(FIBEX31ExportContext _context, ECUTYPE pEcuType, ECU pECU, FlexRayChannel pChannel, Collection<SignalMatrixEntry> pSignalMatrixEntries, Map<FlexRayChannel, MinimalUniqueFrameMap> frameMaps, String controllerID, boolean useChannelB)
	{
		{
			{
				// Appends to the existing CONNECTORS container of pEcuType, so that container must
				// already be present.
				CONNECTORTYPE connectorType = pEcuType.getCONNECTORS().addNewCONNECTOR();
				CHANNELREFDocument.CHANNELREF channelRef = CHANNELREFDocument.CHANNELREF.Factory.newInstance();
				channelRef.setIDREF(_context.getChannelId(pChannel));

				connectorType.setCHANNELREF(channelRef);

				CONTROLLERREFDocument.CONTROLLERREF controllerRef = connectorType.addNewCONTROLLERREF();
				controllerRef.setIDREF(controllerID);

				connectorType.setID(_context.getConnectorTypeId(pChannel, pECU));
				{
					// TreeSets keep each PDU once and iterate in PDU natural order, so the port
					// output is ordered by PDU.
					Collection<PDU> outputPDUs = new TreeSet<PDU>();
					Collection<PDU> inputPDUs = new TreeSet<PDU>();

					// Groups entries by PDU. The port exporters read these partitions to decide
					// between COMPLETE-PDU and single signals.
					PartitionMap<PDU, SignalMatrixEntry> pdu2InputSignalMatrixEntryMap = new PartitionMap<PDU, SignalMatrixEntry>();
					PartitionMap<PDU, SignalMatrixEntry> pdu2OutputSignalMatrixEntryMap = new PartitionMap<PDU, SignalMatrixEntry>();
					for (SignalMatrixEntry signalMatrixEntry : pSignalMatrixEntries)
					{
						// Entries without a message are skipped.
						PDU pdu = (PDU) signalMatrixEntry.getMessage();
						if (pdu == null)
							continue;

						// A received multiplex flag position is not recorded as input. Sent
						// entries are recorded whatever their position, and an entry can land in
						// both maps if the ECU both sends and receives it.
						if (signalMatrixEntry.isReceiver(pECU))
						{
							SignalPosition signalPosition = signalMatrixEntry.getSignalPosition();
							if (!signalPosition.isMultiplexFlag())
							{
								inputPDUs.add(pdu);
								pdu2InputSignalMatrixEntryMap.putPartitionElement(pdu, signalMatrixEntry);
							}
						}
						if (signalMatrixEntry.isSender(pECU))
						{
							outputPDUs.add(pdu);
							pdu2OutputSignalMatrixEntryMap.putPartitionElement(pdu, signalMatrixEntry);
						}
					}

					/*
					 * PDUs je frame des kanals den input- und output-ports
					 * zuordnen.
					 */
					MinimalUniqueFrameMap frameMap = frameMaps.get(pChannel);
					// frameMaps must hold a map for pChannel. Frames are copied into a TreeSet so
					// ports come out in frame order.
					SortedSet<TransientFlexRayFrame> sortedFrames = new TreeSet<TransientFlexRayFrame>(frameMap.getFrames());
					for (TransientFlexRayFrame frame : sortedFrames)
					{
						// Each frame's input and output sets are the intersections of its PDUs
						// with the ECU's input and output PDUs, kept in PDU order.
						TreeSet<PDU> framePdus = new TreeSet<PDU>(frame.getPDUs());
						// Slot ID
						Integer slotId = frame.getSlotId();
						// BaseCycle
						Integer baseCycle = frame.getBaseCycle();
						// CycleRepetition
						Integer cycleRepetition = frame.getCycleRepetition();

						TreeSet<PDU> frameInputPdus = new TreeSet<PDU>();
						for (PDU inputPdu : inputPDUs)
							if (framePdus.contains(inputPdu) && !frameInputPdus.contains(inputPdu))
								frameInputPdus.add(inputPdu);

						TreeSet<PDU> frameOutputPdus = new TreeSet<PDU>();
						for (PDU outputPdu : outputPDUs)
							if (framePdus.contains(outputPdu) && !frameOutputPdus.contains(outputPdu))
								frameOutputPdus.add(outputPdu);

						// INPUTPORTS
						if (!frameInputPdus.isEmpty())
						{
							// Ports are created only for frames in which this ECU receives or
							// sends something. One frame can produce both an input and an output
							// port.
							this.getInputsExporter().export(_context, connectorType, pChannel, pECU, slotId, baseCycle, cycleRepetition, frameInputPdus, pdu2InputSignalMatrixEntryMap);
						}
						// OUTPUTPORTS
						if (!frameOutputPdus.isEmpty())
						{
							this.getOutputsExporter().export(_context, connectorType, pChannel, pECU, slotId, baseCycle, cycleRepetition, frameOutputPdus, pdu2OutputSignalMatrixEntryMap);
						}
					}

					// XMLBeans changeType swaps the element for a FlexRay connector, which is
					// where WAKEUP-CHANNEL can be set. Callers must use the returned object, not
					// connectorType.
					fibex3.net.asam.xml.fbx.flexray.CONNECTORTYPE fbxConnectorType = (fibex3.net.asam.xml.fbx.flexray.CONNECTORTYPE) connectorType.changeType(fibex3.net.asam.xml.fbx.flexray.CONNECTORTYPE.type);

					// Without a local FlexRay parameter, WAKEUP-CHANNEL is left unset. useChannelB
					// picks which channel's wakeup flag is written.
					FlexRayControllerParameter p = pECU.getLokFRParameter(_context.config);
					if (p != null)
						fbxConnectorType.setWAKEUPCHANNEL(useChannelB ? p.isWakeupChannelB() : p.isWakeupChannelA());

					return fbxConnectorType;
				}
			}
		}
	}

}
