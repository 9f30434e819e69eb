/*
 * Decides whether the current signal transfer should get the SOK flag, and sets or reads that
 * flag. It follows the same steps as the FuSi state. Only one check decides insertion: the
 * transfer's structure must have a receiving BZ signal in the context's F-Block on the transfer's
 * port. No CRC or Kennungsfolge check is made. The flag is written to and read from the registered
 * transfer in the registered configuration.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableBoolean;

import java.text.MessageFormat;

public class SVAPerformActivationSokState extends SVAAbstractPerformActivationFlagState {
    /**
     * der Konstruktor
     * 
     * @param c der Context
     */
    public SVAPerformActivationSokState(SVAContext c) {
        super(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void computeSignalTransfer() {
        
        // jetzt wird überprüft, ob das Signal in den Port hineinläuft
        // und die Message einen Message Counter besitzt
        super.computeSignalTransfer();
        
        // The null check short-circuits, so the helper only runs once the base class has set a
        // transfer.
        insertFlag = (signalTransfer != null) &&
                ElementHelper.hasReceivingBzSignalInFBlock(signalTransfer.getStructure(), context.getFBlock(),
                        signalTransfer.getPort(), getConfiguration());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void activateFlag() {
        // Stores an inheritable true in the registered configuration, which getFlagStatus reads
        // back.
        getFct().registerObject(signalTransfer).setSok(getConfigurationRegistered(), new InheritableBoolean(true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getCheckFailedMessage() {
        // A null structure appears as "intern" in the message; the port fills the second
        // placeholder.
        return MessageFormat.format(RES_GUI.getString("SVAPerformActiviationSokState.dialog.noReceivingMsgCounterInStructure"),
                ((signalTransfer.getStructure() != null) ? signalTransfer.getStructure() : "intern"),  signalTransfer.getPort());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFlagName() {
        return "SOK";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getFlagStatus() {
        return getFct().registerObject(signalTransfer).isSok(getConfigurationRegistered());
    }
}
