package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.exchange.sbt.exporting.SBTExporter;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * State for the end of the SVA Pilot. Writes the log and activates or sets the
 * status according to the log. Also sets dont use svapilot flag in the
 * requirement. Exports the Requirement. Updates database and cache.
 */
public class SVAFlagEndState extends SVAState {

    protected static final Logger logger = Logger.getLogger(SVAEndState.class);

    /**
     * Is needed to decide the return value of process. If this is true, the
     * return value of process will be userInterActionNeeded.
     */
    private boolean wasInterrupted;

    public SVAFlagEndState(SVAContext context) {
        super(context);
    }

    public SVAFlagEndState(SVAContext context, boolean _wasInterrupted) {
        super(context);
        this.wasInterrupted = _wasInterrupted;
    }

    @Override
    protected SVAResult process() {

        // An interrupted run skips log, status, commit and export and only closes the dialog.
        if (wasInterrupted) {
            context.getDialog().close();
            return userInteractionNeeded("Abbruch durch User");
        } else {
            // The result starts as OK and changes only when an attempted export reports FAILED; a
            // failed commit still returns OK here.
            SVAResult result = OK;
            writeLog();
            setPortConnStatus();
            // The order matters: the log is written and port connections marked before the commit,
            // so both are saved in the same commit.
            boolean requirementStatusSet = setReqStatusAndCommit();

            // Export runs only after a successful commit, so a requirement whose status could not
            // be stored is never exported.
            if (requirementStatusSet) {
                if (exportRequirement() == SBTExporter.SBTExportStatus.FAILED) {
                    result = SVAResult.ERROR_EXPORT_FAILED;
                }
            }

            // The cache is cleared on every non-interrupted path, whether the commit or export
            // failed or not.
            clearCache();

            context.getDialog().close();
            return result;
        }
    }

    /**
     * Sets the task status of the requirement, clears its SVA pilot flag and
     * commits. Returns false if the commit failed.
     */
    private boolean setReqStatusAndCommit() {
        // Changes are made on the registered copy so the factory commit picks them up.
        AbstractPortRequirement requirement = getFct().registerObject(
                context.getRequirement());

        // The requirement is finished only if all todo-tickets were resolved.
        if (requirement.canExportReq()) {
            if (!context.getTodoLogEntries().isEmpty() || requirement.hasToDoLogs()) {
                requirement.setTaskStatus(AbstractRequirement.TaskStatus.MORE_TODO);
            } else {
                requirement.setTaskStatus(AbstractRequirement.TaskStatus.FINISHED);
            }
        }

        // The SVA pilot flag is cleared even when the requirement cannot be exported and its task
        // status stays unchanged.
        requirement.setUseSVAPilot(false);

        if (!getFct().commitAndResume()) {
            // On a failed commit the database view is refreshed so the UI no longer shows the
            // uncommitted changes.
            MainController.getInstance().cmdRefreshDatabase(false);
            return false;
        }
        return true;
    }

    private SBTExporter.SBTExportStatus exportRequirement() {
        // The export check uses the context requirement rather than the registered copy committed
        // above.
        if (context.getRequirement().canExportReq()) {
            // The two calls differ only in the fifth argument: false in autorun, true otherwise.
            if (isAutorun()) {
                return SBTHelper.exportRequirement(getFct(),
                        context.getRequirement(), SBTExporter.MODE_ACCEPT, null, false, isManualMode());
            } else {
                return SBTHelper.exportRequirement(getFct(),
                        context.getRequirement(), SBTExporter.MODE_ACCEPT, null, true, isManualMode());
            }
        } else {
            return SBTExporter.SBTExportStatus.OK;
        }
    }

    /**
     * Sets the portConCon to handled to mark its interesting matches as already
     * handled
     */
    private void setPortConnStatus() {
        if (context.getPortConn() != null) {
            context.getPortConn().setStatus(true);
        }
        // Every matching request handled during the run is marked too, so it is not offered again.
        for (PortConfigConnection portConfigConn : context.getHandledMatchingSVARequests()) {
            portConfigConn.setStatus(true);
        }
    }

    private void clearCache() {
        // Element cache wird aktualisiert
        ElementCache.markReload();
        getFct().clearCache(false);
    }

    /**
     * Writes the result summary of the SVAPilots run to the log.
     */
    public void writeLog() {
        // Nothing is written when logging is off or no entries were collected.
        if (context.isWriteLog() && !context.getAllLogEntries().isEmpty()) {

            String logText = CollectionsOps.insertSeparator(
                    context.getAllLogEntries(), System.getProperty("line.separator"));
            // getPortConn() is not null-checked here, unlike in setPortConnStatus.
            context.getPortConn().setLogData(logText);

            try {
                // A write failure only produces a warning; the end state still goes on and
                // commits.
                context.getUtils().writeFileToSVALog(logText, null);
            } catch (IOException ex) {
                String warning = "Beim Export der SVA-Log-Einträge zum Pfad "
                        + context.getUtils().getFullLogPath() + " ist eine Ausnahme aufgetreten.";
                logger.warn(warning, ex);
                EEDBOptionPane.showDialog(JOptionPane.WARNING_MESSAGE, warning);
            }
        }
    }
}
