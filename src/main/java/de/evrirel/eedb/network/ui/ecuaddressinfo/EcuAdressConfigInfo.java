package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.HashMap;

/**
 * Datencontainer für die Konfigurationsinformation, die pro ECU anzuzeigen sind. Im Wesentlichen wird in dem
 * configMap-Attribut festgehalten, dass die ECU senden (S) und / oder empfangen (E) darf, abhängig von der gültigen
 * Konfiguration.
 */
public class EcuAdressConfigInfo
{
    Message msg;
    HashMap<Configuration, String> configMap = new HashMap<>();

    /**
     * @param msg Nachricht
     */
    public EcuAdressConfigInfo(Message msg)
    {
        this.msg = msg;
    }

    /**
     * @param cfg Konfiguration
     * @param st Signaltransfer
     */
    public void initConfigInfo(Configuration cfg, SignalTransfer st)
    {
        // A configuration is first marked by the direction of its first transfer, "S" for send and
        // otherwise "E". A later transfer in the other direction widens it to "S/E", and a repeat
        // in the same direction changes nothing.
        if (configMap.get(cfg) == null)
        {
            // A transfer that does not send is recorded as "E", whatever its receive flag says.
            configMap.put(cfg, st.isDirectionSend() ? "S" : "E");
        }
        else if (configMap.get(cfg).equals("S") && st.isDirectionReceive())
        {
            configMap.put(cfg, "S/E");
        }
        else if (configMap.get(cfg).equals("E") && st.isDirectionSend())
        {
            configMap.put(cfg, "S/E");
        }
    }

}
