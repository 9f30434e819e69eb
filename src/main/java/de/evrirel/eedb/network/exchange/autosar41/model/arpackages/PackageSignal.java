package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.signal.ASRSignal;
import de.evrirel.eedb.network.exchange.autosar41.model.signal.ASRSignalGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Export ARPackage Signal.
 */
public class PackageSignal extends AbstractPackage {
    /**
     * Name of the package.
     */
    private static final String SIGNAL = "Signal"; //$NON-NLS-1$
    /**
     * List of ASRSignal.
     */
    List<ASRSignal> asrSignals = new ArrayList<>();
    /**
     * List of ASRSignalGroup.
     */
    List<ASRSignalGroup> asrSignalGroups = new ArrayList<>();

    /**
     * Constructor.
     * @param model current autosar export model
     * @param parent parent element
     */
    public PackageSignal(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
        super(model, parent);
        setShortNameFromConstant(SIGNAL);
        for (Signal signal : CommonAutosarModel.sort(model.getValidSignals())) {
            final ASRSignal asrSignal = new ASRSignal(model, this, signal);
            asrSignals.add(asrSignal);
        }
        // create SecoC SignalGroup
        Set<Message> secureMessages = new HashSet<>();
        final Collection<Bus> busses = model.getSupportedBusses();
        for (Message msg : model.getAllObjects(Message.class)) {
            // Skipped here are messages outside the configuration, CDD frames, TP messages,
            // messages without a structure or with an invalid one, and any message already
            // collected under the same short name and structure. Such a duplicate would yield a
            // second signal group with the same name.
            if (!msg.isInConfiguration(model.getCfg())
                    || msg.isCDDFrame()
                    || msg.isTp()
                    || msg.getMessageStructure() == null
                    || isProcessedSecureMessage(secureMessages, msg)
                    || !model.isValidStructure(msg.getMessageStructure())) {
                continue;
            }
            //check if secured message and add to local set if conditions are met
            if (AutosarExportHelper.isActiveSecureMessage(model, model.getValidBussesForMessage(msg, busses), msg, null, null)) {
                secureMessages.add(msg);
            }
        }
        // create SecoC SignalGroups for the secured messages
        for (Message msg : CommonAutosarModel.sort(secureMessages)) {
            asrSignalGroups.add(new ASRSignalGroup(model, this, msg,
                    model.filterValidSignals(msg.getMessageStructure().getSignalPositions(model.getCfg()))));
        }
        // The short name serves as the UUID discriminator, so it must be set before this call.
        setUuidDiscriminator(getShortName());
    }

    /**
     * Checks if a message with the same short name and structure was already processed.
     * @param secureMessages the secure messages
     * @param msg the message to look for
     * @return true if such a message is already in the set, else false
     */
    private boolean isProcessedSecureMessage(Set<Message> secureMessages, final Message msg) {
        // This is a linear scan, because two message objects count as the same here only when both
        // their short name and their structure are equal. Set membership alone cannot express
        // that.
        for (Message m : secureMessages) {
            if (ObjectUtilities.areObjectsEqual(getShortNameFromElement(m), getShortNameFromElement(msg))
            && ObjectUtilities.areObjectsEqual(msg.getMessageStructure(), m.getMessageStructure())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
        final ARPACKAGE signalPackage = registerForUUID(context, packages.addNewARPACKAGE());
        signalPackage.addNewSHORTNAME().setStringValue(getShortName());
        ARPACKAGE.ELEMENTS elems = signalPackage.addNewELEMENTS();
        // All signals are written before any signal group, in the order they were built in the
        // constructor.
        for (ASRSignal asrSignal : asrSignals) {
            asrSignal.export(context, elems);
        }
        for (ASRSignalGroup asrSignalGroup : asrSignalGroups) {
            asrSignalGroup.export(context, elems);
        }
    }
}
