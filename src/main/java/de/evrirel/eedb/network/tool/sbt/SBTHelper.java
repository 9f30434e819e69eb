/*
 * Static helpers for the SBT requirement exchange. They find signals, encodings, units, ECUs,
 * function blocks, configurations and port requirements by name through the passed Factory, and
 * they copy imported SBT data into registered EEDB objects. They also run accept and reject
 * exports of a requirement with their dialogs, flag receivers for the SVA-Pilot, and sort port
 * requirements. No state is kept here: every read, registration and commit goes through the
 * Factory the caller supplies, so callers control which configuration and registration session is
 * used.
 */
package de.evrirel.eedb.network.tool.sbt;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ElementDocumentLink;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ImportWrapper;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.sbt.SBTController;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.exchange.sbt.exporting.SBTExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.PermissionController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.NewObjectDialog;
import de.evrirel.eedb.network.ui.sbt.dialog.AcceptRejectRequirementDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.AuthorizationHelper;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Holder of static methods only; the private constructor prevents instances.
 */
public final class SBTHelper {
    /**
     * Outcome of comparing an imported element with its EEDB counterpart; in this class only
     * transferData reads it, testing whether SBTAnalyzer.compareUnit returned IDENTICAL.
     */
    public enum SBTDiffStatus {
        MISSING, // import element does not exist in EEDB.
        NOT_IDENTICAL, // import element and EEDB element not identical.
        IDENTICAL // import element and EEDB element identical.
    };

    /*===========================================================
      private constructor
     ===========================================================*/
    private SBTHelper() {}

    /**
     * Queries every Signal whose name equals the requirement's signal name reference; req is not
     * null-checked here, unlike in findSignal.
     */
    public static Collection<Signal> findSignals(Factory fct, AbstractRequirement req) {
        return fct.readAllObjectsWithName(Signal.class, req.getSigNameRef());
    }

    /**
     * Reuses findSignal's choice but returns null unless that signal is active in the factory's
     * current configuration, so a name whose matches are all inactive yields null.
     */
    public static Signal findActiveSignal(Factory fct, AbstractRequirement req) {
        Signal signal = findSignal(fct, req);

        return (signal != null && signal.isActive(fct.getConfiguration())) ? signal : null;
    }

    /**
     * The first match is kept as a fallback, and any later active match replaces it, so the result
     * is the last active signal or else the first one. Example: [A inactive, B active, C inactive]
     * gives B, and [A inactive, C inactive] gives A.
     */
    public static Signal findSignal(Factory fct, AbstractRequirement req) {
        if (req == null) {
            return null;
        }
        Signal sig = null;
        for (Signal signal : findSignals(fct, req)) {
            if (sig == null || signal.isActive(fct.getConfiguration())) {
                sig = signal;
            }
        }
        return sig;
    }

    /**
     * A null requirement or a missing SBT encoding gives an empty list rather than null, so
     * findSignalEncoding can test isEmpty without a null check.
     */
    public static Collection<SignalEncoding> findSignalEncodings(Factory fct,
            AbstractSignalRequirement req) {
        if (req == null || req.getSBTSignalEncoding() == null) {
            return Collections.emptyList();
        }
        return fct.readAllObjectsWithName(SignalEncoding.class, req.getSBTSignalEncoding().getName());
    }

    /**
     * When several encodings share the name, whichever element the collection's iterator yields
     * first is returned; no match gives null.
     */
    public static SignalEncoding findSignalEncoding(Factory fct,
            AbstractSignalRequirement req) {
        Collection<SignalEncoding> coll = findSignalEncodings(fct, req);

        return coll.isEmpty() ? null : coll.iterator().next();
    }

    /**
     * Same pattern as findSignalEncodings, keyed on the name of the requirement's SBT unit.
     */
    public static Collection<MOSTUnit> findUnits(Factory fct, AbstractSignalRequirement req) {
        if (req == null || req.getSBTUnit() == null) {
            return Collections.emptyList();
        }
        return fct.readAllObjectsWithName(MOSTUnit.class, req.getSBTUnit().getName());
    }

    /**
     * First unit by iteration order, or null when the requirement, its unit or any match is
     * missing.
     */
    public static MOSTUnit findUnit(Factory fct, AbstractSignalRequirement req) {
        Collection<MOSTUnit> coll = findUnits(fct, req);

        return coll.isEmpty() ? null : coll.iterator().next();
    }

    /**
     * No null guard on req; findECU adds one before calling this.
     */
    public static Collection<ECU>  findECUs(Factory fct, AbstractPortRequirement  req) {
        return fct.readAllObjectsWithName(ECU.class, req.getEcuNameRef());
    }

    /**
     * Reads function blocks as ProcessingModule objects by the requirement's function-block name
     * reference.
     */
    public static Collection<ProcessingModule>  findFBlocks(Factory fct, AbstractPortRequirement  req) {
        return fct.readAllObjectsWithName(ProcessingModule.class, req.getFBlockNameRef());
    }

    /**
     * A null requirement gives null; otherwise the first ECU with the referenced name, or null if
     * none exists.
     */
    public static ECU findECU(Factory fct, AbstractPortRequirement req) {
        if (req == null) {
            return null;
        }
        Collection<ECU> coll = findECUs(fct, req);
        return coll.isEmpty() ? null : coll.iterator().next();
    }

    /**
     * Same query as findFBlocks, repeated inline, with the null guard added.
     */
    public static ProcessingModule findFBlock(Factory fct, AbstractPortRequirement req) {
        if (req == null) {
            return null;
        }
        Collection<ProcessingModule> coll = fct.readAllObjectsWithName(ProcessingModule.class,
                req.getFBlockNameRef());
        return coll.isEmpty() ? null : coll.iterator().next();
    }

    /**
     * Matches on the SIGNAL_NAME_REF attribute, so it finds the signal requirements that share
     * this port requirement's signal name.
     */
    public static Collection<AbstractSignalRequirement> findSignalRequirements(Factory fct,
            AbstractPortRequirement req) {
        return fct.readAllObjectsWithAttribute(AbstractSignalRequirement.class,
                AbstractRequirement.SIGNAL_NAME_REF, req.getSigNameRef());
    }

    /**
     * The result can contain req itself, because req also carries that signal name; callers filter
     * it out with isSame.
     */
    public static Collection<AbstractPortRequirement> findPortRequirements(Factory fct,
            AbstractRequirement req) {
        return fct.readAllObjectsWithAttribute(AbstractPortRequirement.class,
                AbstractRequirement.SIGNAL_NAME_REF, req.getSigNameRef());
    }

    /**
     * For every sender connection, collects the other receiving port requirements of the same signal
     * that have a receiver connection in a configuration with "use SVA-Pilot" selected.
     */
    public static Collection<AbstractPortRequirement> findReceiversPortRequirements(Factory fct,
            Collection<PortConfigConnection> connections) {

        // Returning early skips the configuration query when there is nothing to scan.
        if (connections.isEmpty()) {
            return Collections.emptyList();
        }
        Collection<AbstractPortRequirement> result = new HashSet<>();

        // Names are collected because connections refer to their configuration only by name
        // through getConfigNameRef.
        Collection<String> configsWithSVAFlag = new HashSet<>();

        for (Configuration c : fct.readAllObjectsWithAttribute(Configuration.class, "useSVAPilot", true)) {
            configsWithSVAFlag.add(c.getName());
        }
        for (PortConfigConnection conn : connections) {
            // Only sender connections start a search; receiver connections in the input add
            // nothing.
            if (!conn.isSender()) {
                continue;
            }
            AbstractPortRequirement req = conn.getPortRequirement();

            for (AbstractPortRequirement r : findPortRequirements(fct, req)) { // all port requirements of the signal
                // Skips the sender's own requirement and any that do not receive; the HashSet
                // holds a requirement found through several connections or senders once.
                if (!r.isSame(req) && r.isReceiving()) {
                    for (PortConfigConnection c : r.getConfigConnections()) {
                        if (c.isReceiver() && configsWithSVAFlag.contains(c.getConfigNameRef())) {
                            result.add(r);
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Sets the SVA-Pilot flag on each receiver found and clears the to-do log entries of all its
     * connections, then commits once with commitAndResume(false), even when no receiver was found.
     */
    public static void setUseSVAPilotForReceivers(Factory fct, Collection<PortConfigConnection> connections) {
        for (AbstractPortRequirement req : findReceiversPortRequirements(fct, connections)) {
            // A requirement whose refresh returns null is skipped and left unchanged.
            if (fct.refreshObject(req) == null) {
                continue;
            }
            // Changes are made on the registered copy returned by registerObject, so the commit
            // below picks them up.
            AbstractPortRequirement regRequirement = fct.registerObject(req);
            regRequirement.setUseSVAPilot(true);

            for (PortConfigConnection pcc : regRequirement.getConfigConnections()) {
                pcc.removeAllToDoLogEntries();
            }
        }

        fct.commitAndResume(false);
    }

    /**
     * Collects connections of other port requirements of the same signal whose class is exactly
     * clazz (getClass equality excludes subclasses) and that sit on the given ECU. A null fBlock
     * matches any function block. A connection matches when its configuration name, direction,
     * delete-request flag and include value all compare equal to those of pcc. ecu must be
     * non-null because its name is read directly.
     */
    private static Collection<PortConfigConnection> findMatchingPortConnections(
            Factory fct,
            PortConfigConnection   pcc,
            ECU                    ecu,
            ProcessingModule       fBlock,
            Class<? extends AbstractPortRequirement> clazz) {
        Collection<PortConfigConnection> coll = new HashSet<>();
        // Lookup by pcc's signal name; the list includes pcc's own requirement, which the isSame
        // test below excludes.
        Collection<AbstractPortRequirement> matchingRequests = findPortRequirements(fct, pcc.getPortRequirement());

        for (AbstractPortRequirement r : matchingRequests) {
            if (!pcc.getPortRequirement().isSame(r)
                    && (r.getClass() == clazz)
                    && ecu.getName().equals(r.getEcuNameRef())
                    && (fBlock == null || Equal.areObjectsEqual(
                            fBlock.getName(), r.getFBlockNameRef()))) {
                for (PortConfigConnection c : r.getConfigConnections()) {

                    // lexCompareTo takes the four pairs in order and returns zero only if every
                    // pair compares equal. Example: same configuration and direction but one side
                    // is a delete request gives a non-zero result, so that connection is skipped.
                    if (CompareTo.lexCompareTo(c.getConfigNameRef(), pcc.getConfigNameRef(),
                            c.getDirection(), pcc.getDirection(),
                            c.isDeleteRequest(), pcc.isDeleteRequest(),
                            c.getInclude(),  pcc.getInclude()) == 0) {
                        coll.add(c);
                    }
                }
            }
        }
        return coll;
    }

    public static Collection<PortConfigConnection> findMatchingCommunicationPortConnections(
            Factory     fct,
            PortConfigConnection   pcc,
            ECU                    ecu,
            ProcessingModule       fBlock) {
        // Only the requirement class differs between this and the protection and security variants
        // below.
        return findMatchingPortConnections(fct, pcc, ecu, fBlock,
                CommunicationPortRequirement.class);
    }

    public static Collection<PortConfigConnection> findMatchingProtectionPortConnections(
            Factory      fct,
            PortConfigConnection pcc,
            ECU              ecu,
            ProcessingModule fBlock) {
        return findMatchingPortConnections(fct, pcc, ecu, fBlock,
                ProtectionPortRequirement.class);
    }

    public static Collection<PortConfigConnection> findMatchingSecurityPortConnections(
            Factory fct,
            PortConfigConnection pcc, ECU ecu, ProcessingModule fBlock) {
        return findMatchingPortConnections(fct, pcc, ecu, fBlock,
                SecurityPortRequirement.class);
    }


    /**
     * Creates whatever the wrapper lacks (signal, global encoding, unit), registering each,
     * setting its authorization and adding it to the root configuration. It then copies unit data
     * when the unit differs, and finally signal and coding data. The order matters: the signal
     * must exist before its encoding is attached, and wrapper.unit must be set before
     * transferCodingData assigns it to physical ranges.
     */
    public static void transferData(Factory fct, ImportWrapper wrapper) {
        if (wrapper.signal == null) {
            wrapper.signal = new Signal(wrapper.sbtSignal.getName());

            fct.registerNewObject(wrapper.signal);
            // set authorization for element
            AuthorizationHelper.setAuthorizationForElement(fct, wrapper.signal);
            // add to root configuration
            ConfigurationHelper.addElementToRootConfiguration(fct, wrapper.signal);
        }
        // An existing encoding found earlier is reused; a new one is only made when the import
        // declares a global encoding.
        if (wrapper.hasGlobalEncoding && wrapper.signalEncoding == null) {
            wrapper.signalEncoding = new SignalEncoding(wrapper.sbtSignalEncoding.getName());
            wrapper.signal.setGlobalEncodingDefined(true);
            wrapper.signal.setGlobalSignalEncoding(wrapper.signalEncoding);

            fct.registerNewObject(wrapper.signalEncoding);
            // set authorization for element
            AuthorizationHelper.setAuthorizationForElement(fct, wrapper.signalEncoding);
            // add to root configuration
            ConfigurationHelper.addElementToRootConfiguration(fct, wrapper.signalEncoding);
        }
        // Without an SBT unit, wrapper.unit is left as it is, and physical ranges later receive
        // that value, possibly null.
        if (wrapper.sbtUnit != null) {
            if (wrapper.unit == null) {
                wrapper.unit = new MOSTUnit(wrapper.sbtUnit.getName());
                fct.registerNewObject(wrapper.unit);
                // set authorization for element
                AuthorizationHelper.setAuthorizationForElement(fct, wrapper.unit);
                // add to root configuration
                ConfigurationHelper.addElementToRootConfiguration(fct, wrapper.unit);
            }
            // Unit fields are copied only when compareUnit does not report IDENTICAL, so an
            // unchanged unit is not modified.
            if (SBTAnalyzer.compareUnit(wrapper.sbtUnit, wrapper.unit) != SBTDiffStatus.IDENTICAL) {
                transferUnit(wrapper.sbtUnit, wrapper.unit);
            }
        }
        transferSignalData(wrapper);
    }

    /**
     * The name is not copied: a new unit already takes the SBT name, and an existing one is found
     * by that name.
     */
    private static void transferUnit(MOSTUnit sbtUnit, MOSTUnit unit) {
        unit.setDescription(sbtUnit.getDescription());
        unit.setUnitId(sbtUnit.getUnitId());
        unit.setGroup(sbtUnit.getGroup());
        unit.setCode(sbtUnit.getCode());
    }

    /**
     * adds new Object with GUI
     */
    public static Object addNewObjectWithDialog(Factory _fct, Class<?> pObjectClass, String elementName) {
        NewObjectDialog dialog;

        // Opens the registration session that the commitAndResume call at the end commits.
        _fct.startRegister();

        // find configuration which allows to add the element
        Configuration config = getRightConfigurationForNewElements(_fct);

        // The permission check uses the configuration chosen above; refusal returns null before
        // the dialog opens.
        if (!PermissionController.isAllowedToAddNewElementToTheConfiguration(MainController.getDefaultParentStaticFrame(), _fct, config, pObjectClass)) {
            return null;
        }

        dialog = new NewObjectDialog(MainController.getDefaultParentStaticFrame(), _fct, pObjectClass, elementName);
        dialog.setName("newObjectDialog");
        dialog.open();
        // A null search text is handled the same as cancelling.
        if (dialog.hasBeenCanceled() || (dialog.getSearchText() == null)) {
            // canceled
            return null;
        }

        // remember text field input as new name
        String objectName = dialog.getSearchText();

        // create new object
        Object newObjectClone = ElementHelper.createElement(_fct, objectName, pObjectClass);

        // set visibility if the element supports it
        if (newObjectClone instanceof IVisibilityFlag) {
            // The visibility chosen in the dialog is applied only to elements that implement
            // IVisibilityFlag.
            AuthorizationHelper.setVisibilityForElement(_fct, (IVisibilityFlag) newObjectClone, dialog.getVisibility());
        }

        // set authorization for element
        if (newObjectClone instanceof Authorized) {
            AuthorizationHelper.setAuthorizationForElement(_fct, (Authorized) newObjectClone);
        }

        // Only Element instances join the chosen configuration; other created objects are still
        // authorized and committed.
        if (newObjectClone instanceof Element) {
            ConfigurationHelper.addElementToConfiguration(config, _fct, (Element) newObjectClone);
        }
        // The element cache reload and the commit happen only when createElement returned an
        // object.
        if (newObjectClone != null) {
            ElementCache.markReload();
            _fct.commitAndResume();
        }
        return newObjectClone;
    }

    /**
     * Prefers the visible root of the current configuration, falling back to the current
     * configuration when the user may not add or remove elements in that root.
     */
    private static Configuration getRightConfigurationForNewElements(Factory _fct) {
        UserAsRole user = _fct.getUser();

        Configuration cfg = ConfigurationHelper.getVisibleRootConfig(_fct.getConfiguration());
        if (!cfg.isAllowedToAddOrRemoveElements(user)) {
            cfg = _fct.getConfiguration();
        }

        return cfg;
    }

    /**
     * Copies the plain signal fields and sets or clears the global encoding from
     * hasGlobalEncoding. The encoding attributes are read from the signal only after that, then
     * passed to transferCodingData through the wrapper.
     */
    private static void transferSignalData(ImportWrapper wrapper) {
        wrapper.signal.setDescription(wrapper.sbtSignal.getDescription());
        wrapper.signal.setLength(wrapper.sbtSignal.getLength());
        wrapper.signal.setDBCGenSigFuncType(wrapper.sbtSignal.getDBCGenSigFuncType());
        wrapper.signal.setGlobalEncodingDefined(wrapper.hasGlobalEncoding);
        wrapper.signal.setNumber(wrapper.sbtSignal.getNumber());
        wrapper.signal.setGlobalSignalEncoding(wrapper.hasGlobalEncoding ? wrapper.signalEncoding : null);
        wrapper.encodingAttributes = wrapper.signal.getEncodingAttributes();
        transferCodingData(wrapper);
    }

    /**
     * Replaces the coding rather than merging it: all existing logical values and physical ranges
     * are removed, and each imported entry is cloned into a freshly added one. Null encoding
     * attributes leave everything untouched.
     */
    private static void transferCodingData(ImportWrapper wrapper) {
        if (wrapper.encodingAttributes != null) {
            wrapper.encodingAttributes.setErrorValue(wrapper.sbtEncodingAttributes.getErrorValue());
            wrapper.encodingAttributes.setDescription(wrapper.sbtEncodingAttributes.getDescription());
            // delete all logical values
            wrapper.encodingAttributes.removeAllLogicalValues();
            // delete all physical values
            wrapper.encodingAttributes.removeAllPhysicalRanges();

            // add logical
            for (SignalEncodingLogicalValue i : wrapper.sbtEncodingAttributes.getLogicalEncodings()) {
                // addLogicalValue creates the target entry, and clone then fills it from the
                // imported value.
                SignalEncodingLogicalValue value = wrapper.encodingAttributes.addLogicalValue();
                i.clone(value);
            }
            // add physical
            for (SignalEncodingPhysicalRange i : wrapper.sbtEncodingAttributes.getPhysicalEncodings()) {
                SignalEncodingPhysicalRange range = wrapper.encodingAttributes.addPhysicalRange();
                i.clone(range);
                // Each range gets wrapper.unit, not the unit carried by the imported range.
                range.setUnit(wrapper.unit);
            }
        }
    }

    /**
     * A delete gives a REMOVE scenario and anything else a PERFORM one. Only an include that is
     * explicitly false selects DEACTIVATION; null or true selects ACTIVATION. Example: isDelete
     * true with include null gives REMOVE_ACTIVATION.
     */
    public static SVAScenario getScenario(PortConfigConnection conn) {
        if (conn == null) {
            return null;
        }
        Boolean include = conn.getInclude();

        if (conn.isDelete()) {
            return (include != null && (include == false)) ?
                    SVAScenario.REMOVE_DEACTIVATION :
                    SVAScenario.REMOVE_ACTIVATION;
        }
        return (include != null && (include == false)) ?
                SVAScenario.PERFORM_DEACTIVATION :
                SVAScenario.PERFORM_ACTIVATION;
    }

    /**
     * Cancelling the dialog exports nothing; otherwise the export uses accept mode, no reason,
     * result dialogs and notifyDelete set.
     */
    public static void commitRequestToSBT(Factory fct, AbstractRequirement requirement) {
        AcceptRejectRequirementDialog dialog = new AcceptRejectRequirementDialog(fct,
                MainController.getDefaultParentStaticFrame(),
                requirement,
                AcceptRejectRequirementDialog.MODE_ACCEPT);
        dialog.open();
        if (!dialog.hasBeenCanceled()) {
            exportRequirement(fct, requirement, SBTExporter.MODE_ACCEPT, null, true, true);
        }

    }
    /**
     * Like commitRequestToSBT, but in reject mode, passing the reason typed in the dialog.
     */
    public static void rejectRequestToSBT(Factory fct, AbstractRequirement requirement) {
        AcceptRejectRequirementDialog dialog = new AcceptRejectRequirementDialog(fct,
                MainController.getDefaultParentStaticFrame(),
                requirement,
                AcceptRejectRequirementDialog.MODE_REJECT);
        dialog.open();
        if (!dialog.hasBeenCanceled()) {
            exportRequirement(fct, requirement,
                    SBTExporter.MODE_REJECT, dialog.getReasonText(), true, true);
        }

    }

    /**
     * Returns FAILED without exporting if the settings check reports errors. Otherwise it drops
     * the requirement from the UI history and, unless more work is pending, removes its SVA-Pilot
     * log links. Then it exports and reports the outcome.
     */
    public static SBTExporter.SBTExportStatus exportRequirement(
            Factory fct,
            AbstractRequirement requirement,
            int mode,
            String reason,
            boolean showDialog,
            boolean notifyDelete) {
        SBTExporter exporter = new SBTExporter(fct);
        // A null or empty error list both count as valid settings.
        List<LocalizedException> errors = SBTController.checkSettings(fct);

        if ((errors != null) && !errors.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            for (LocalizedException ex : errors) {
                // One line per error message, shown in a dialog or logged at info level depending
                // on showDialog.
                buf.append(String.format("%s%n", ex.getLocalizedMessage()));
            }
            if (showDialog) {
                EEDBOptionPane.showDialog(0, buf.toString());
            } else {
                LOG.logger().info(buf.toString());
            }
            return SBTExporter.SBTExportStatus.FAILED;
        }

        // The history entry and the log links are removed before the export runs, so they stay
        // removed even if the export fails.
        UIController.getUIController().removeFromHistory(requirement);
        // Log links stay while the task status is MORE_TODO.
        if (requirement.getTaskStatus() != AbstractRequirement.TaskStatus.MORE_TODO) {
            removeSVAPilotLogLinks(fct, requirement);
        }

        Exception error = exporter.exportRequirement(requirement, mode, reason, notifyDelete);
        // An error other than SBTExchangeFailedTechnicallyException shows no dialog here but still
        // returns FAILED.
        if (showDialog) {
            if (error == null) {
                // A blank requirement name is passed to the message as an empty string.
                String nameArg = StringUtilities.isNotBlank(requirement.getName()) ?
                        requirement.getName() : "";
                String[] nameArgs = { nameArg };
                EEDBOptionPane.showInfoDialog("SBT_EXPORT_OK_REQ", nameArgs);
            } else if (error instanceof SBTExchangeFailedTechnicallyException) {
                String nameArg = StringUtilities.isNotBlank(requirement.getName()) ?
                        requirement.getName() : "";
                String[] nameArgs = { nameArg };
                EEDBOptionPane.showMessageDialog("SBT_EXPORT_FAILED_REQ",
                        nameArgs,
                        2);
            }
        }
        return (error == null) ? SBTExporter.SBTExportStatus.OK : SBTExporter.SBTExportStatus.FAILED;
    }

    /**
     * A null connection gives null; otherwise the first configuration named by the connection, or
     * null when none has that name.
     */
    public static Configuration findConfiguration(Factory fct, PortConfigConnection c) {
        if (c == null) {
            return null;
        }
        Collection<?> coll = fct.readAllObjectsWithName(Configuration.class, c.getConfigNameRef());
        return (Configuration) (coll.isEmpty() ? null : coll.iterator().next());
    }

    /**
     * Scans every ElementDocumentLink and removes from its owning Bus each link whose name starts
     * with the requirement's export id. A null export id removes nothing. Edits are made on
     * registered copies and are not committed here.
     */
    public static void removeSVAPilotLogLinks(Factory fct, AbstractRequirement requirement) {
        Collection<ElementDocumentLink> docLinks = fct.readAllObjects(ElementDocumentLink.class);
        for (ElementDocumentLink docLink : docLinks) {
            if (docLink.getOwner() instanceof Bus) {
                String exportId = requirement.getExportIdAsString();
                if (exportId != null && docLink.getName().startsWith(exportId)) {
                    Bus bus = (Bus) docLink.getOwner();
                    bus = fct.registerObject(bus);
                    bus.removeDocumentLink(fct.registerObject(docLink));
                }
            }
        }
    }

    /**
     * True only when the structure's PDU constant type for the configuration is STATIC with a
     * static constant set, or DYNAMIC with a dynamic constant set. A null structure or any other
     * type gives false.
     */
    public static boolean hasKennungsFolge(MessageStructure mStruct, Configuration configuration) {
        if (mStruct != null) {
            PDUConstantType type = mStruct.getDbcGenMsgPDUConstantsType(configuration);

            if (type == PDUConstantType.STATIC && mStruct.getStaticPDUConstant() != null) {
                return true;
            } else if (type == PDUConstantType.DYNAMIC && mStruct.getDynamicPDUConstant() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts a copy, so the caller's collection keeps its order. The parameters are swapped (o2
     * first), which reverses each compareTo. Adds are compared on sender and activation directly,
     * removes on their negations, so the two groups use opposite sub-orders. Example: if compareTo
     * puts false before true, adds come before removes, senders and activations lead among adds,
     * and receivers and deactivations lead among removes.
     */
    public static Collection<AbstractPortRequirement> getOrderedRequirementsByType(Collection<AbstractPortRequirement> requirements) {
        Collection<AbstractPortRequirement> sortedList = new ArrayList<>();
        sortedList.addAll(requirements);

        // The cast holds because sortedList was created as an ArrayList.
        Collections.sort((List<AbstractPortRequirement>)sortedList, new Comparator<AbstractPortRequirement>() {

            @Override
            public int compare(AbstractPortRequirement o2, AbstractPortRequirement o1) {
                int c = CompareTo.compareTo(isAdd(o1), isAdd(o2));
                if (c == 0) {
                    // sender as first
                    if (isAdd(o1) && isAdd(o2)) {
                        c = CompareTo.compareTo(isSender(o1), isSender(o2));
                        if (c == 0) {
                            // activations as first
                            return CompareTo.compareTo(isActivate(o1), isActivate(o2));
                        }
                    } else {
                        c = CompareTo.compareTo(!isSender(o1), !isSender(o2));
                        if (c == 0) {
                            return CompareTo.compareTo(!isActivate(o1), !isActivate(o2));
                        }
                    }
                }
                return c;
            }
        });

        return sortedList;
    }

    /**
     * Sorts newest first by comparing o2's timestamp with o1's. Null requirements or timestamps
     * are rejected by the assertions.
     */
    public static Comparator<AbstractPortRequirement> getPortRequirementDateComparator() {
        return new Comparator<AbstractPortRequirement>() {
            @Override
            public int compare(AbstractPortRequirement o1, AbstractPortRequirement o2) {
                Assert.isNotNull(o1);
                Assert.isNotNull(o2);
                Assert.isNotNull(o1.getTimeStamp());
                Assert.isNotNull(o2.getTimeStamp());
                return o2.getTimeStamp().compareTo(o1.getTimeStamp());
            }
        };
    }

    /**
     * True if any connection sends; a requirement without connections counts as not sending.
     */
    private static boolean isSender(AbstractPortRequirement requirement) {
        for (PortConfigConnection conn : requirement.getConfigConnections()) {
            if (conn.isSender()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as an add when any connection is not a delete; all deletes, or no connections, give
     * false.
     */
    private static boolean isAdd(AbstractPortRequirement requirement) {
        for (PortConfigConnection conn : requirement.getConfigConnections()) {
            if (!conn.isDelete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null include counts as activation, matching the scenario mapping in getScenario.
     */
    private static boolean isActivate(AbstractPortRequirement requirement) {
        for (PortConfigConnection conn : requirement.getConfigConnections()) {
            if (conn.getInclude() == null || conn.getInclude()) {
                return true;
            }
        }
        return false;
    }
}
