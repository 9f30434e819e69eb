/*
 * Builds the AUTOSAR "Frame" package from the frames on every supported bus. The constructor sorts
 * each bus's source objects and wraps them into export elements held in five lists. These cover
 * CAN messages, FlexRay frames derived from absolutely scheduled timings, and LIN unconditional,
 * event-triggered, sporadic and diagnostic frames. Each list is then sorted by bus name plus short
 * name. exportInternal writes the lists in the fixed order CAN, FlexRay, LIN unconditional,
 * event-triggered, sporadic.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.ASRFlexRayFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.CANFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinEventTriggeredFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinSporadicFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinUnconditionalFrame;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageFrame extends AbstractPackage {
	private static final String FRAME = "Frame";
	/**
	 * Package-private lists, filled once in the constructor and sorted with MyComparator before
	 * any export.
	 */
	List<CANFrame> canFrames;
	List<ASRFlexRayFrame> frFrames;
	List<LinUnconditionalFrame> linUncondFrames;
	List<LinEventTriggeredFrame> linEvTriggeredFrames;
	List<LinSporadicFrame> linSporadicFrames;

	public PackageFrame(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(FRAME);
		canFrames = new ArrayList<>();
		frFrames = new ArrayList<>();
		linUncondFrames = new ArrayList<>();
		linEvTriggeredFrames = new ArrayList<>();
		linSporadicFrames = new ArrayList<>();
		// Busses that are not CAN, FlexRay or LIN add no frames.
		for (Bus bus : model.getSupportedBusses()) {
			if (bus instanceof CANBus) {
				for (Message frame : CommonAutosarModel.sort(((CANBus) bus).getMessages(model.getCfg()))) {
					// Only CAN messages whose structure is valid on this bus become frames.
					if (model.isValidStructureOnBus(frame.getMessageStructure(), bus)) {
						canFrames.add(new CANFrame(model, this, bus, frame));
					}
				}
			} else if (bus instanceof FlexRayChannel) {
				// The timings of each valid PDU triggering are pooled in a set, so a timing
				// reached twice counts once. MinimalUniqueFrameMap then groups them into frames
				// for channel A or B.
				Collection<AbsolutelyScheduledTiming> asts = new HashSet<>();
				for (PDUTriggering pduTriggering : CommonAutosarModel
						.sort(((FlexRayChannel) bus).getMessageTriggerings(model.getCfg()))) {
					if (model.isValidStructureOnBus(pduTriggering.getMessageStructure(), bus)) {
						asts.addAll(pduTriggering.getAbsolutelyScheduledTimings(getModel().getCfg()));
					}
				}
				MinimalUniqueFrameMap frameMap = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(asts),
						((FlexRayChannel) bus).isChannelB() ? MinimalUniqueFrameMap.ChannelType.B
								: MinimalUniqueFrameMap.ChannelType.A);

				// Every derived frame is exported, with no further validity check.
				for (TransientFlexRayFrame tFrame : frameMap.getFrames()) {
					// The uuids list holds the frame's PDUs in their natural order, then the bus.
					// Sorting makes it independent of the order getPDUs returns, and the bus entry
					// tells channel A and B apart.
					List<IDBObject> uuids = new ArrayList<>();
					List<PDU> list = new ArrayList<>(tFrame.getPDUs());
					Collections.sort(list);
					uuids.addAll(list);
					uuids.add(bus);
					frFrames.add(new ASRFlexRayFrame(model, this, bus, tFrame, uuids));
				}
			} else if (bus instanceof LINBus) {
				for (LINFrame linFrame : CommonAutosarModel.sort(((LINBus) bus).getLINFrames(model.getCfg()))) {
					if (model.isValidStructureOnBus(linFrame.getMessageStructure(), bus)) {
						linUncondFrames.add(new LinUnconditionalFrame(model, this, bus, linFrame));
					}
				}
				for (LINComposedFrame linComposedFrame : CommonAutosarModel
						.sort(((LINBus) bus).getComposedFrames(model.getCfg()))) {
					// A composed frame qualifies if at least one of its frames is active and valid
					// on the bus. A qualifying frame that is neither event-triggered nor sporadic
					// is dropped.
					boolean isValid = false;
					for (LINFrame f : linComposedFrame.getFrames()) {
						if (f.isActive(model.getCfg())
								&& model.isValidStructureOnBus(f.getMessageStructure(), bus)) {
							isValid = true;
							break;
						}
					}
					if (isValid && linComposedFrame.isTypeEventTriggeredFrame()) {
						linEvTriggeredFrames.add(new LinEventTriggeredFrame(model, this, (LINBus) bus, linComposedFrame));
					} else if (isValid && linComposedFrame.isTypeSporadicFrame()) {
						linSporadicFrames.add(new LinSporadicFrame(model, this, (LINBus) bus, linComposedFrame));
					}
				}
				// Diagnostic frames become unconditional frames without any structure or activity
				// check.
				for (LINDiagnosticFrame linDiagFrame : CommonAutosarModel
						.sortDiagnosticFrame(((LINBus) bus).getLINDiagnosticFrames(model.getCfg()))) {
					linUncondFrames.add(new LinUnconditionalFrame(model, this, (LINBus) bus, linDiagFrame));
				}
			}
		}
		setUuidDiscriminator(FRAME);
		// Sorting is stable and overrides the per-bus insertion order. For example, "CAN1"+"F2"
		// sorts before "CAN2"+"F1".
		Collections.sort(canFrames, new MyComparator());
		Collections.sort(frFrames, new MyComparator());
		Collections.sort(linUncondFrames, new MyComparator());
		Collections.sort(linEvTriggeredFrames, new MyComparator());
		Collections.sort(linSporadicFrames, new MyComparator());
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE framePackage = registerForUUID(context, packages.addNewARPACKAGE());
		framePackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS elems = framePackage.addNewELEMENTS();
		for (CANFrame frame : canFrames) {
			frame.export(context, elems);
		}
		for (ASRFlexRayFrame frame : frFrames) {
			frame.export(context, elems);
		}
		for (LinUnconditionalFrame frame : linUncondFrames) {
			frame.export(context, elems);
		}
		for (LinEventTriggeredFrame frame : linEvTriggeredFrames) {
			frame.export(context, elems);
		}
		for (LinSporadicFrame frame : linSporadicFrames) {
			frame.export(context, elems);
		}
	}

	/**
	 * Compares the concatenated bus name and short name with String.compareTo, so order is by
	 * UTF-16 code unit and uppercase letters sort before lowercase.
	 */
	private static class MyComparator implements Comparator<Frame> {
		@Override
		public int compare(Frame o1, Frame o2) {
			return (o1.getBusName() + o1.getShortName()).compareTo(o2.getBusName() + o2.getShortName());
		}
	}
}
