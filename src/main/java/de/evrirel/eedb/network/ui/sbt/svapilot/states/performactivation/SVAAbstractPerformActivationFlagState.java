package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAAbstractFlagState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAFlagEndState;

/**
 * Dies ist ein abstraktes Flag-State, welches beim Aktivieren eines Signals, genauer bei der Ausführung von Beauftragungen
 * die nötigen Datenänderungen übernimmt.
 *
 */
public abstract class SVAAbstractPerformActivationFlagState extends SVAAbstractFlagState {

    protected boolean insertFlag;

    public SVAAbstractPerformActivationFlagState(SVAContext context) {
        super(context);
    }

    @Override
    protected SVAResult processSignalTransfer() {

        // insertFlag starts false and is only set by infoCallback1Clicked, so the first pass
        // always asks the question; answering "Ja" sets it, and the state is entered again so the
        // else branch then runs.
        if (!insertFlag) {
            // Prüfung fehlgeschlagen:
            //  Rückfrage stellen, ob das Flag trotzdem gesetzt werden soll
            this.setInfoCallback(SVAMessageType.QUESTION, getCheckFailedMessage(),
                    "Ja", "Nein", this, new SVAFlagEndState(context, true), false);
            return OK;
        } else {
            // Flag aktivieren
            activateFlag();
            // The log entry is written only after activateFlag has changed the data, so it records
            // the flag as set.
            writeLogMessage(context.getFBlock(), signalTransfer);
            // zu SVAFlagEndState wechseln (weiterer Signalvorgang)
            context.setNextState(new SVAFlagEndState(context, false));
            return OK;
        }
    }

    @Override
    protected SVAResult processNoSignalTransfer() {
        // When the FBlock has no signal transfer there is nothing to flag; the only choice offered
        // leads to SVAFlagEndState with true, the same end state as declining the question.
        String msg = RES_GUI.getString("SVAAbstractPerformActiviationFlagState.dialog.signalNotFoundInFBlock");
        this.setInfoCallback(SVAMessageType.WARNING, msg,
                "OK", new SVAFlagEndState(context, true), false);
        return this.userInteractionNeeded(msg);
    }

    @Override
    protected void infoCallback1Clicked() {
        // Only the first button ("Ja") sets the flag; the second button goes straight to
        // SVAFlagEndState without changing insertFlag.
        insertFlag = true;
    }

    /**
     * Liefert die Meldung, die angezeigt wird, wenn der jeweilige State fehlschlägt.
     * @return die Meldung
     */
    protected abstract String getCheckFailedMessage();
    /**
     *  Setzt das gewünschte Flag.
     */
    protected abstract void activateFlag();

}
