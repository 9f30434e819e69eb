package de.evrirel.eedb.network.ui.ethernet.panels;

import javax.swing.JPanel;

/**
 * UI eines {@link AbstractPortParameter}s. Dies sind Parametereinstellungen eines {@link EthernetPort}s.
 * 
 */
public class CPUPortParameterUIDetails extends SwitchPortParameterUIDetails
{

    /**
     * @return immer <code>null</code>, es wird kein Tag-Panel angezeigt
     */
    @Override
    protected JPanel getTagPanel()
    {
        // Returning null suppresses the tag panel that the superclass would otherwise provide for
        // this port type.
        return null;
    }

}
