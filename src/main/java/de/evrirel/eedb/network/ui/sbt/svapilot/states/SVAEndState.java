/*
 * The final wizard step, which decides whether the factory's pending changes are committed or
 * reverted and then closes the dialog. An add-signal-to-structure scenario is handled on its own.
 * If a state was queued to follow the sequence, the step either continues there or closes after an
 * interruption. Otherwise there are three outcomes. An alternative entry from a structure search
 * may commit. A completed sequence (commit set) sets port connection and requirement statuses,
 * commits, and exports the requirements. An interrupted sequence commits or reverts depending on
 * isDirty and the user's answer.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.exchange.sbt.exporting.SBTExporter;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Schlussbearbeitung und Endzustand Behandlung Anforderung
 * 
 *
 */
public class SVAEndState extends SVAReceiveElementsState {

    private static final String CONFIRM_COMMIT = RES_GUI.getString("SVAEndState.dialog.confirmCommit");
    /**
     * Whether the sequence completed and its requirements should be finished and exported.
     */
    private boolean commit;
    /**
     * Whether there are pending changes that could be committed or reverted.
     */
    private boolean isDirty;
    private boolean askUserIfSave;
    private boolean wasInterrupted;

    /**
     * 
     * Schlussbearbeitung und Endzustand Behandlung Anforderung
     * 
     * @param context
     * @param commit committen
     * @param isDirty ob committen
     */
    public SVAEndState(SVAContext context, boolean commit, boolean isDirty) {
        // Asks the user before saving by default, and marks the run as not interrupted.
        this(context, commit, isDirty, true);
    }

    /**
     * Finale Bearbeitung, Endzustand
     * 
     * @param context
     * @param commit commit
     * @param isDirty ob committen
     * @param askUserIfSave user asked if save
     */
    public SVAEndState(SVAContext context, boolean commit, boolean isDirty, boolean askUserIfSave) {
        super(context);
        this.commit = commit;
        this.isDirty = isDirty;
        this.askUserIfSave = askUserIfSave;
        this.wasInterrupted = false;
    }

    /**
     * Finale Bearbeitung, Endzustand
     * 
     * @param context
     * @param commit commit
     * @param isDirty ob committen
     * @param askUserIfSave user asked if save
     * @param wasInterrupted interrupt
     */
    public SVAEndState(SVAContext context, boolean commit, boolean isDirty, boolean askUserIfSave, boolean wasInterrupted) {
        super(context);
        this.commit = commit;
        this.isDirty = isDirty;
        this.askUserIfSave = askUserIfSave;
        this.wasInterrupted = wasInterrupted;
    }

    @Override
    protected SVAResult process() {
        if (context.getScenario() == SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
            processAddSignalToStruct();
            return OK;
        }
        // A state queued to run after the sequence takes priority over the final processing below.
        SVAState nextState = context.getNextStateAfterSeq();
        if (nextState != null) {
            // On interruption with changes, the user decides. If they confirm, a commit happens
            // only when the signal already has an id. If they decline, changes are reverted: a
            // signal without an id swaps the queued state for a non-committing end state, while
            // one with an id is refreshed.
            if (wasInterrupted) {
                boolean saveChanges = false;
                if (isDirty) {
                    if (showMessageToUser(true, CONFIRM_COMMIT)) {
                        if (getSignal().getId() != null) {
                            getFct().commitAndResume(isManualMode());
                        }
                        saveChanges = true;
                    } else {
                        getFct().revertAndResume(isManualMode());
                        if (getSignal().getId() == null) {
                            nextState = new SVAEndState(context, false, false);
                        } else {
                            // update signal
                            getFct().refreshObject(getFct().registerObject(getSignal()));
                        }
                    }
                }
                // An interrupted run without commit stops here and closes the dialog instead of
                // continuing to the queued state; the log is written only if the user chose to
                // save.
                if (!commit) {
                    if (saveChanges) {
                        context.getUtils().writeLog();
                    }
                    context.getDialog().close();
                    return OK;
                }
            }
            // The queued state is cleared before switching, so a later end state does not jump
            // back to it again.
            context.setNextStateAfterSeq(null);
            context.setNextState(nextState);
            return OK;
        }
        SVAResult result = OK;
        if (context.isAlternatriveEntry4StrSearch()) {
            processAlternativeEntry4StrSearchFinished();
        } else if (commit) {
            // Only a FAILED export maps to ERROR_EXPORT_FAILED; any other status leaves the result
            // OK.
            SBTExporter.SBTExportStatus exportResult = processActionsSequenceFinished();
            if (exportResult == SBTExporter.SBTExportStatus.FAILED) {
                result = SVAResult.ERROR_EXPORT_FAILED;
            }
        } else {
            processActionsSequenceInterrupted();
        }
        context.getDialog().close();
        clearCache();
        return result;
    }

    /**
     * Changes are reverted when the user declines a save prompt. Otherwise they are committed: a
     * failed commit refreshes the database and returns, and a successful one marks the element
     * cache for reload when a new element was created.
     */
    private void processAlternativeEntry4StrSearchFinished() {
        if (isDirty) {
            if (askUserIfSave && !showMessageToUser(true, CONFIRM_COMMIT)) {
                getFct().revertAndResume(true);
            } else if (!getFct().commitAndResume()) {
                MainController.getInstance().cmdRefreshDatabase(false);
                return;
            } else if (context.isCreatedNewElement()) {
                ElementCache.markReload();
            }
        }
    }

    private void processActionsSequenceInterrupted() {
        // Commits when dirty and either no prompt is wanted or the user confirms; the log is
        // written before the commit. Any other case reverts the changes.
        if (isDirty && (!askUserIfSave || showMessageToUser(true, CONFIRM_COMMIT))) {
            context.getUtils().writeLog();
            if (!getFct().commitAndResume(isManualMode())) {
                MainController.getInstance().cmdRefreshDatabase(false);
                return;
            } else if (context.isCreatedNewElement()) {
                ElementCache.markReload();
            }
        } else {
            getFct().revertAndResume(!isAutorun());
        }
    }

    /**
     * Gathers the context requirement plus those of the handled matching requests, all registered
     * with the factory. Port connections are marked finished first, then statuses are set and
     * committed, then everything is exported. If the commit fails the result stays FAILED; on any
     * FAILED result the port connections are set back to unfinished.
     */
    private SBTExporter.SBTExportStatus processActionsSequenceFinished() {
        SBTExporter.SBTExportStatus result = SBTExporter.SBTExportStatus.FAILED;
        context.getUtils().writeLog();
        AbstractPortRequirement requirement = getFct().registerObject(context.getRequirement());
        Collection<AbstractPortRequirement> requirementsToUpdate = new ArrayList<>();
        requirementsToUpdate.add(requirement);
        for (AbstractPortRequirement req : context.getUtils().getRequirementsOfHandledMatchingRequests()) {
            requirementsToUpdate.add(getFct().registerObject(req));
        }
        setPortConnStatus(requirement, true);
        if (setReqStatusAndCommit(requirementsToUpdate)){
            result = exportRequirements(requirementsToUpdate);
        }
        if (result == SBTExporter.SBTExportStatus.FAILED) {
            setPortConnStatus(requirement, false);
        }
        return result;
    }

    private boolean setReqStatusAndCommit(Collection<AbstractPortRequirement> portRequirements) {
        for (AbstractPortRequirement abstractPortRequirement : portRequirements) {
            AbstractPortRequirement requirement = getFct().registerObject(abstractPortRequirement);
            requirement.setUseSVAPilot(false);
            if (requirement.canExportReq()) {
                // Because && binds tighter than ||, any general to-do entry or to-do logs on the
                // requirement give MORE_TODO to every type. Protection and security to-do lists
                // affect only requirements of their own type.
                if (requirement instanceof ProtectionPortRequirement && !context.getTodoProtectionLogEntries().isEmpty()
                        || requirement instanceof SecurityPortRequirement && !context.getTodoSecurityLogEntries().isEmpty()
                        || !context.getTodoLogEntries().isEmpty()
                        || requirement.hasToDoLogs()) {
                    requirement.setTaskStatus(AbstractRequirement.TaskStatus.MORE_TODO);
                } else {
                    requirement.setTaskStatus(AbstractRequirement.TaskStatus.FINISHED);
                }
            }
        }
        // The waiting indicator spans only the commit, not the status updates before it.
        startWaiting();
        boolean committed = getFct().commitAndResume(isManualMode());
        stopWaiting();
        if (!committed) {
            MainController.getInstance().cmdRefreshDatabase(false);
            return false;
        }
        return true;
    }

    private SBTExporter.SBTExportStatus exportRequirements(Collection<AbstractPortRequirement> portRequirements) {
        // Stays OK unless an export fails, and then holds the status of the last failed export.
        // Follow-up work runs only for requirements that exported OK.
        SBTExporter.SBTExportStatus finalResult = SBTExporter.SBTExportStatus.OK;
        for (AbstractPortRequirement portRequirement : portRequirements) {
            if (portRequirement.canExportReq()) {
                SBTExporter.SBTExportStatus result = exportRequirement(portRequirement);
                if (result == SBTExporter.SBTExportStatus.OK) {
                    // for a sending requirement set UseSVAPilot for its receivers
                    if (context.isStartedFromTodoList() && !portRequirement.isReceiving()) {
                        SBTHelper.setUseSVAPilotForReceivers(getFct(), portRequirement.getConfigConnections());
                    }
                    exportFinishedSignalRequests(portRequirement);
                    // create jobs for depending schedules
                    if (!ApplicationContext.isServer()) {
                        ExportHelper.createJobsForDependingSchedules(getFct(), Collections.singleton(portRequirement));
                    }
                } else {
                    finalResult = result;
                }
            }
        }
        return finalResult;
    }

    /**
     * Exports finished signal requests only for communication port requirements, and returns the
     * status of the last one exported, or OK when there are none.
     */
    private SBTExporter.SBTExportStatus exportFinishedSignalRequests(AbstractPortRequirement req) {
        SBTExporter.SBTExportStatus result = SBTExporter.SBTExportStatus.OK;
        if (req instanceof CommunicationPortRequirement) {
            for (SignalImportRequirement signalReq : context.getUtils().findFinishedSignalRequests(req)) {
                result = exportRequirement(getFct().registerObject(signalReq));
            }
        }
        return result;
    }

    private SBTExporter.SBTExportStatus exportRequirement(AbstractRequirement req) {
        return SBTHelper.exportRequirement(getFct(), req, SBTExporter.MODE_ACCEPT, null, !isAutorun(), isManualMode());
    }

    /**
     * Setzt den Status der behandelten Port-Verbindungen
     * 
     * @param requirement
     * @param finished
     */
    private void setPortConnStatus(AbstractPortRequirement requirement, boolean finished) {
        if (context.getPortConn() != null) {
            context.getPortConn().setStatus(finished);
            for (PortConfigConnection conn : requirement.getConfigConnections()) {
                if (conn.isSame(context.getPortConn())) {
                    conn.setStatus(finished);
                }
            }
        }
        for (PortConfigConnection portConfigConn : context.getHandledMatchingSVARequests()) {
            if (!context.isThereTodoMatchSVAsLogEntries(portConfigConn.getPortId())) {
                portConfigConn.setStatus(finished);
            }
        }
        for (PortConfigConnection portConfigConn : context.getHandledMatchingProtectionRequests()) {
            if (context.getTodoProtectionLogEntries().isEmpty()) {
                portConfigConn.setStatus(finished);
            }
        }
        for (PortConfigConnection portConfigConn : context.getHandledMatchingSecurityRequests()) {
            if (context.getTodoSecurityLogEntries().isEmpty()) {
                portConfigConn.setStatus(finished);
            }
        }
    }
    
    /**
     * With commit set and no interruption, changes are committed without asking; otherwise dirty
     * changes are committed or reverted as the user answers. A failed commit refreshes the
     * database, and the cache is cleared and the dialog closed whatever the outcome.
     */
    private void processAddSignalToStruct() {
        if (commit && !wasInterrupted) {
            if (!getFct().commitAndResume()) {
                MainController.getInstance().cmdRefreshDatabase(false);
            }
        } else if (isDirty) {
            if (showMessageToUser(true, CONFIRM_COMMIT)) {
                if (!getFct().commitAndResume()) {
                    MainController.getInstance().cmdRefreshDatabase(false);
                }
            }else {
                getFct().revertAndResume(true);
            }
        }
        clearCache();
        context.getDialog().close();
    }

    /**
     * The element cache is marked for reload and the factory cache is cleared; only in manual mode
     * is the main controller notified of a commit.
     */
    private void clearCache() {
        ElementCache.markReload();
        getFct().clearCache(false);
        if (context.isManualMode()) {
            MainController.getInstance().notifyCommit();
        }
    }

}
