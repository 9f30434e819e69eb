/*
 * Writes the single freshness-props entry of a secure-communication props set, with a fixed short
 * name and two fixed length values. All three filters are noFilter, so bus, ECU or CPU-port
 * selection does not restrict it. It exports only under schema 4.3 and, unlike the authentication
 * entries, is not registered for a UUID.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.sok;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.SECURECOMMUNICATIONFRESHNESSPROPS;
import org.autosar.schema.r40.SECURECOMMUNICATIONPROPSSET;

public class ASRSecureCommFreshnessProps extends AbstractModelElement<SECURECOMMUNICATIONPROPSSET> {
    private static final String SECURE_COMMUNICATION_FRESHNESS_PROPS = "SecureCommunicationFreshnessProps";
    /**
     * Both lengths are written as these exact strings; nothing from the model changes them.
     */
    private static final String TX_VALUE_LENGTH = "0";
    private static final String VALUE_LENGTH = "64";

    public ASRSecureCommFreshnessProps(AutosarExportModel41 model, AbstractModelElement<?> parent) {
        super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter());
        setShortNameFromConstant(SECURE_COMMUNICATION_FRESHNESS_PROPS);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, SECURECOMMUNICATIONPROPSSET secureCommPropsSet) {
        if (context.isSchema43()) {
            // Each call adds a new FRESHNESS-PROPSS wrapper holding one entry, so calling export
            // twice on the same set would produce two wrappers.
            SECURECOMMUNICATIONPROPSSET.FRESHNESSPROPSS freshnessProps = secureCommPropsSet.addNewFRESHNESSPROPSS();
            SECURECOMMUNICATIONFRESHNESSPROPS secureCommFreshnessProps =
                    freshnessProps.addNewSECURECOMMUNICATIONFRESHNESSPROPS();
            secureCommFreshnessProps.addNewSHORTNAME().setStringValue(getShortName());
            secureCommFreshnessProps.addNewFRESHNESSVALUETXLENGTH().setStringValue(TX_VALUE_LENGTH);
            secureCommFreshnessProps.addNewFRESHNESSVALUELENGTH().setStringValue(VALUE_LENGTH);
        }
    }
}
