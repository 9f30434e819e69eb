/*
 * Builds the ISignal package. The constructor goes through every supported bus and collects its
 * messages or LIN frames. It skips transport-protocol and CDD messages and any message whose
 * structure is not valid on that bus. For each remaining message it creates signal elements from
 * the valid signal positions, and a signal group when the message is an active secure message.
 * exportInternal only replays these two lists, so all filtering happens at construction.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "ISignal".
 *
 */
public class PackageISignal extends AbstractPackage {
	private static final String I_SIGNAL = "ISignal"; //!< Name of the package in the ARPackage
	List<AbstractASRISignal> signals = new ArrayList<AbstractASRISignal>(); //!< Storing the signals
	List<AbstractASRISignal> groups = new ArrayList<AbstractASRISignal>(); //!< Storing the groups

	/**
	 * Constructor
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageISignal(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(I_SIGNAL);

		for (Bus bus : model.getSupportedBusses()) {
			Collection<Message> messages = new ArrayList<>();
			// A bus that is neither kind leaves the collection empty and adds no elements.
			if (bus instanceof BusWithMessageTriggerings) {
				messages.addAll(((BusWithMessageTriggerings) bus).getMessages(model.getCfg()));
			} else if (bus instanceof LINBus) {
				messages.addAll(((LINBus) bus).getLINFrames(model.getCfg()));
			}
			for (Message msg : CommonAutosarModel.sort(messages)) {
				if (!msg.isTp() && !msg.isCDDFrame() && model.isValidStructureOnBus(msg.getMessageStructure(), bus)) {
					for (SignalPosition pos : CommonAutosarModel.sort(model.filterValidSignals(bus, msg.getMessageStructure().getSignalPositions(getModel().getCfg())))) {
						if (model.isValidSignal(bus, msg.getMessageStructure(), pos.getSignal())) {
							
							if (!AutosarExportHelper.isMuxStructureAndPosition(model, pos)) {
								// Non-multiplexed positions get a null group key; multiplexed ones
								// get a key each below.
								signals.add(new ASRISignal(model, this, bus, msg, pos, null));
							} else {
								// mux, create for each mux group entry one isignal with mux group id set.
								PartitionMap<Integer, SignalPosition> muxGroups = msg.getMessageStructure().getMUXSignalPositionGroups(model.getCfg());
								// Example: a mux position in a structure whose groups are keyed 0,
								// 1 and 2 yields three ASRISignal entries for the same position,
								// one per key.
								for (Integer key : muxGroups.keySet()) {
									signals.add(new ASRISignal(model, this, bus, msg, pos, key));
								}
							}
						}
					}
					// Checked once per message, outside the position loop, so a secure message
					// gets its group even when no position passed the filters.
					if (AutosarExportHelper.isActiveSecureMessage(model, Collections.singleton(bus), msg, null, null)) {
						groups.add(new ASRISignalGroup(model, this, bus, msg));
					}
				}
			}
		}
		// The discriminator reuses the short name set at the start of the constructor, so that
		// call must come first.
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Writes the package into the given AUTOSAR XML file.
	 *
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE iSignalPackage = registerForUUID(context, packages.addNewARPACKAGE());
		iSignalPackage.addNewSHORTNAME().setStringValue(getShortName());

		// Signals and groups share one ELEMENTS block, with all signals written before any group.
		ARPACKAGE.ELEMENTS iSignals = iSignalPackage.addNewELEMENTS();
		for (AbstractASRISignal signal : signals) {
			signal.export(context, iSignals);
		}
		for (AbstractASRISignal signalGroup : groups) {
			signalGroup.export(context, iSignals);
		}
	}
}
