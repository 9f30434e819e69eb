/*
 * Builds the AUTOSAR 3.2 I-SIGNAL-TRIGGERING element for one bus signal and its transmission mode
 * condition. Subclasses supply the I-signal, the signal name and the signal port references. Both
 * channel-typed export322 overloads register a new triggering for a UUID and hand it to
 * fillISignalTriggering. That method writes the short name, the signal reference, optional cyclic
 * and event-controlled timing, and the sorted port references. The timing field decides which
 * timing blocks appear. The third export322 overload reads the timing again to pick a data filter,
 * then links the condition to the signal's I-signal-to-I-PDU mapping found in the model.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalToPDUMapping;
import de.evrirel.eedb.network.exchange.autosar32.model.timing.SignalTimingRequirement;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterMap;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterMapping;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterType;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.CYCLICTIMING;
import org.autosar.x322.EVENTCONTROLLEDTIMING;
import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.ISIGNALSUBTYPESENUM;
import org.autosar.x322.ISIGNALTOIPDUMAPPINGSUBTYPESENUM;
import org.autosar.x322.ISIGNALTRIGGERING;
import org.autosar.x322.MASKEDNEWDIFFERSX;
import org.autosar.x322.PHYSICALCHANNEL;
import org.autosar.x322.SIGNALPORTSUBTYPESENUM;
import org.autosar.x322.TRANSMISSIONMODECONDITION;
import org.autosar.x322.TRANSMISSIONMODEDECLARATION;

/**
 * Subclasses must implement the three abstract hooks; the frame triggering and the second timing
 * requirement are only stored and returned here.
 */
public abstract class AbstractSignalTriggering extends AbstractBusMessageElement
		implements IECUFilterable {

	private AbstractFrameTriggering frameTriggering;
	/**
	 * Every timing decision in this class reads this value; when it is null no cyclic or
	 * event-controlled block is written, but the transmission mode condition export requires it to
	 * be set.
	 */
	private SignalTimingRequirement timing;
	private SignalTimingRequirement timingAbgesichert;

	public AbstractSignalTriggering(AutosarExportModel32 model,
			AbstractModelElement parent, String busName, String msgName,
			IDBObject... idbObjects) {
		super(model, parent, busName, msgName, idbObjects);
	}

	/**
	 * Used for channels whose triggering list is typed by PHYSICALCHANNEL; the FlexRay overload
	 * below does the same work for its own list type.
	 */
	public void export322(AutosarExportContext32 _context,
			PHYSICALCHANNEL.ISIGNALTRIGGERINGS besigTRIGGERINGS) {

		ISIGNALTRIGGERING sigTRIGGERING = registerForUUID(_context,
				besigTRIGGERINGS.addNewISIGNALTRIGGERING());

		fillISignalTriggering(_context, sigTRIGGERING);
	}

	private void fillISignalTriggering(AutosarExportContext32 _context,
			ISIGNALTRIGGERING sigTRIGGERING) {
		sigTRIGGERING.setSHORTNAME(getShortName());

		AbstractASRISignal iSignal = getISignal();

		// Without an I-signal the triggering is written with no SIGNAL-REF.
		if (iSignal != null) {
			org.autosar.x322.ISIGNALTRIGGERING.SIGNALREF sigRef = sigTRIGGERING
					.addNewSIGNALREF();
			sigRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
			setText(sigRef, iSignal.getPath());
		}

		// Cyclic and event-controlled timing are checked independently, so one triggering may
		// carry both blocks, one of them, or neither.
		if (hasCyclicTiming()) {
			CYCLICTIMING cyclic = sigTRIGGERING.addNewCYCLICTIMING();
			exportCyclic(cyclic);
		}

		if (hasEventControlledTiming()) {
			EVENTCONTROLLEDTIMING eventControlled = sigTRIGGERING
					.addNewEVENTCONTROLLEDTIMING();
			exportEventControlled(eventControlled);
		}

		List<String> signalPortRefs = getSignalPortRefs(_context);
		// Sorting gives a stable output order however the subclass collected the references; the
		// list is sorted in place, so the subclass must return a mutable list.
		Collections.sort(signalPortRefs);

		// The ISIGNAL-PORT-REFS container is added even when there are no references, so an empty
		// list still yields an empty element.
		org.autosar.x322.ISIGNALTRIGGERING.ISIGNALPORTREFS sigPortRefs = sigTRIGGERING
				.addNewISIGNALPORTREFS();
		if (!signalPortRefs.isEmpty()) {
			for (String portRef : signalPortRefs) {
				org.autosar.x322.ISIGNALTRIGGERING.ISIGNALPORTREFS.ISIGNALPORTREF sigPortRef = sigPortRefs
						.addNewISIGNALPORTREF();
				sigPortRef.setDEST(SIGNALPORTSUBTYPESENUM.SIGNAL_PORT);
				setText(sigPortRef, portRef);
			}
		}
	}

	/**
	 * Adds one TRANSMISSION-MODE-CONDITION for this signal. getTiming() is read without a null
	 * check and the mapping found below is dereferenced directly, so a timing must be set and a
	 * SignalToPDUMapping must exist for the same bus, message and signal name.
	 */
	public void export322(TRANSMISSIONMODEDECLARATION.TRANSMISSIONMODECONDITIONS conditions) {
		TRANSMISSIONMODECONDITION condition = conditions
				.addNewTRANSMISSIONMODECONDITION();

		DataFilterMap map = DataFilterMapping.getDataFilter(getTiming()
				.sendType);
		// Only the masked-new-differs filter carries parameters, and mask and X are each written
		// only when the mapping supplies them; every other filter type derived from the send type
		// is exported as ALWAYS.
		if (map.type == DataFilterType.MASKED_NEW_DIFFERS) {
			MASKEDNEWDIFFERSX masked = condition.addNewDATAFILTER()
					.addNewMASKEDNEWDIFFERSX();
			if (map.mask != null) {
				masked.setMASK(map.mask);
			}
			if (map.value != null) {
				masked.setX(map.value);
			}
		} else {
			condition.addNewDATAFILTER().addNewALWAYS();
		}

		// The mapping is looked up by the combined key the model builds from bus, message and
		// signal name.
		SignalToPDUMapping signalMapping = (getModel())
				.findElementWithBusMsgSignalName(
						SignalToPDUMapping.class,
						getModel().getBusMsgSigName(busName, msgName,
								getSignalName()));
		org.autosar.x322.TRANSMISSIONMODECONDITION.SIGNALINIPDUREF sigPduRef = condition
				.addNewSIGNALINIPDUREF();
		sigPduRef.setDEST(ISIGNALTOIPDUMAPPINGSUBTYPESENUM.I_SIGNAL_TO_I_PDU_MAPPING);
		setText(sigPduRef, signalMapping.getPath());
	}

	/**
	 * True when a timing exists and has a starting or a repeating time; exportCyclic then writes
	 * only the values that are present.
	 */
	private boolean hasCyclicTiming() {
		return getTiming() != null
				&& (getTiming().getStartingTime(true) != null || getTiming()
						.getRepeatingTime(true) != null);
	}

	/**
	 * True when a timing exists and has a repetition period or a repeat count;
	 * exportEventControlled writes only the values present.
	 */
	private boolean hasEventControlledTiming() {
		return getTiming() != null
				&& (getTiming().getRepetitionPeriod(true) != null || getTiming()
						.getNumberOfRepeats(true) != null);
	}

	private void exportEventControlled(EVENTCONTROLLEDTIMING eventControlled) {
		if (getTiming().getRepetitionPeriod(true) != null) {
			// Umrechnen in Sekunden
			eventControlled
					.addNewREPETITIONPERIOD()
					.setVALUE(
							getTiming().getRepetitionPeriod(true)
									.divide(FibexExportConstants.TAUSEND)
									.doubleValue());
		}

		// The repeat count is converted through its string form, so that string must be a plain
		// integer, e.g. "3" becomes BigInteger 3.
		if (getTiming().getNumberOfRepeats(true) != null) {
			eventControlled
					.setNUMBEROFREPEATS(new BigInteger(getTiming()
							.getNumberOfRepeats(true).toString()));
		}
	}

	private void exportCyclic(CYCLICTIMING cyclic) {

		// Each present time is divided by FibexExportConstants.TAUSEND and written as a double
		// value.
		if (getTiming().getStartingTime(true) != null) {
			// Umrechnen in Sekunden
			cyclic.addNewSTARTINGTIME()
					.setVALUE(
							getTiming().getStartingTime(true)
									.divide(FibexExportConstants.TAUSEND)
									.doubleValue());
		}
		if (getTiming().getRepeatingTime(true) != null) {
			// Umrechnen in Sekunden
			cyclic.addNewREPEATINGTIME()
					.setVALUE(
							getTiming().getRepeatingTime(true)
									.divide(FibexExportConstants.TAUSEND)
									.doubleValue());
		}
	}

	/**
	 * The strings become the text of ISIGNAL-PORT-REF elements; fillISignalTriggering sorts the
	 * returned list in place.
	 */
	protected abstract List<String> getSignalPortRefs(
			AutosarExportContext32 context);

	/**
	 * May return null, in which case no signal reference is written.
	 */
	protected abstract AbstractASRISignal getISignal();

	/**
	 * Combined with busName and msgName to find the SignalToPDUMapping referenced by the
	 * transmission mode condition.
	 */
	protected abstract String getSignalName();

	/**
	 * FlexRay counterpart of the PHYSICALCHANNEL overload; the filled triggering content is
	 * identical.
	 */
	public void export322(AutosarExportContext32 _context,
			FLEXRAYPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS) {
		ISIGNALTRIGGERING sigTRIGGERING = registerForUUID(_context,
				sigTRIGGERINGS.addNewISIGNALTRIGGERING());

		fillISignalTriggering(_context, sigTRIGGERING);
	}

	public SignalTimingRequirement getTiming() {
		return timing;
	}

	public void setTiming(SignalTimingRequirement timing) {
		this.timing = timing;
	}

	public SignalTimingRequirement getTimingAbgesichert() {
		return timingAbgesichert;
	}

	public void setTimingAbgesichert(SignalTimingRequirement timing) {
		this.timingAbgesichert = timing;
	}

	public AbstractFrameTriggering getFrameTriggering() {
		return frameTriggering;
	}

	public void setFrameTriggering(AbstractFrameTriggering frameTriggering) {
		this.frameTriggering = frameTriggering;
	}
}
