/*
 * Decides whether the current signal transfer should get the FuSi flag, and sets or reads that
 * flag. After the base class has computed the signal transfer, the flag is only marked for
 * insertion when the transfer's structure has receiving CRC and BZ signals in the context's
 * F-Block on the transfer's port and the structure also has a Kennungsfolge. Setting and reading
 * the flag both go through the registered transfer in the registered configuration.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableBoolean;

import java.text.MessageFormat;

public class SVAPerformActivationFuSiState extends SVAAbstractPerformActivationFlagState {
    /**
     * der Konstruktor
     * 
     * @param c der Context
     */
    public SVAPerformActivationFuSiState(SVAContext c) {
        super(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void computeSignalTransfer() {
        super.computeSignalTransfer();
        
        // The null check short-circuits, so neither helper runs when the base class found no
        // signal transfer.
        insertFlag = (signalTransfer != null) &&
                (ElementHelper.hasReceivingCrcAndBzSignalInFBlock(signalTransfer.getStructure(), context.getFBlock(), signalTransfer.getPort(), getConfiguration()) &&
                        SBTHelper.hasKennungsFolge(signalTransfer.getStructure(), getConfiguration()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void activateFlag() {
        // Stores an inheritable true in the registered configuration, the same one getFlagStatus
        // reads back.
        getFct().registerObject(signalTransfer).setFusi(getConfigurationRegistered(), new InheritableBoolean(true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getCheckFailedMessage() {
        // A null structure is shown as "intern"; the port fills the second placeholder.
        return MessageFormat.format(RES_GUI.getString("SVAPerformActivationFuSiState.dialog.noReceivingCrcAndMsgCounterInStructure") ,
                ((signalTransfer.getStructure() != null) ? signalTransfer.getStructure() : "intern"),  signalTransfer.getPort());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFlagName() {
        return "FuSi";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getFlagStatus() {
        return getFct().registerObject(signalTransfer).isFusi(getConfigurationRegistered());
    }
}
