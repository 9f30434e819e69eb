/*
 * Represents one authentication-props entry for a single signal length. The set class creates one
 * such entry per distinct length. That length is the element's identity object (wrapped as a
 * BigInteger for the UUID), its UUID discriminator, its short-name suffix and its
 * AUTH-INFO-TX-LENGTH value. getNumber and matches expose the length through INumberElement.
 * Export writes nothing unless the context reports schema 4.3.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.sok;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.UUIDWrapper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;

import java.math.BigInteger;
import java.util.Set;

import org.autosar.schema.r40.SECURECOMMUNICATIONAUTHENTICATIONPROPS;
import org.autosar.schema.r40.SECURECOMMUNICATIONPROPSSET;

public class ASRSecureCommAuthenticationProps extends AbstractModelElement<SECURECOMMUNICATIONPROPSSET.AUTHENTICATIONPROPSS> implements INumberElement {
    private static final String SECURE_COMMUNICATION_AUTHENTICATION_PROPS = "SecureCommunicationAuthenticationProps";

    /**
     * Must not be null: the constructor calls longValue on it before storing it, which would throw
     * a NullPointerException.
     */
    private Integer signalLength;

    public ASRSecureCommAuthenticationProps(AutosarExportModel41 model, AbstractModelElement<?> parent, Set<BigInteger> relevantBusses, Set<BigInteger> relevantEcus,
                                            Set<Signal> signals, Integer signalLength) {
        // Bus and ECU filters come from the given id sets, and the CPU-port filter comes from the
        // signals. The identity object is the length itself, for example 16 wrapped as BigInteger
        // 16.
        super(model, parent, FilterFactory.createBusFilter(relevantBusses), FilterFactory.createEcuFilter(relevantEcus), FilterFactory.createCPUPortFilter(model, signals), UUIDWrapper.wrap(BigInteger.valueOf(signalLength.longValue())));
        this.signalLength = signalLength;
        // Has to run after signalLength is assigned, or the name would end in "null".
        initShortName();
        // The discriminator is the length as text, for example "16", so that each length gets its
        // own UUID.
        setUuidDiscriminator(String.valueOf(signalLength));
    }

    private void initShortName() {
        StringBuilder sb = new StringBuilder();
        // A length of 16 gives "SecureCommunicationAuthenticationProps_XIX_16".
        sb.append(SECURE_COMMUNICATION_AUTHENTICATION_PROPS)
                .append("_XIX_")
                .append(signalLength);
        setShortNameFromConstant(sb.toString());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, SECURECOMMUNICATIONPROPSSET.AUTHENTICATIONPROPSS authenticationPropss) {
        if (context.isSchema43()) {
            SECURECOMMUNICATIONAUTHENTICATIONPROPS secureCommAuthenticationProps =
                    registerForUUID(context, authenticationPropss.addNewSECURECOMMUNICATIONAUTHENTICATIONPROPS());
            secureCommAuthenticationProps.addNewSHORTNAME().setStringValue(getShortName());
            // The length is written as plain decimal text.
            secureCommAuthenticationProps.addNewAUTHINFOTXLENGTH().setStringValue(String.valueOf(signalLength));
        }
    }

    @Override
    public Integer getNumber() {
        return signalLength;
    }

    @Override
    public boolean matches(Integer number) {
        // A null argument never matches. Otherwise Integer equality compares values, so 16 matches
        // an entry built for 16.
        return number != null ? number.equals(getNumber()) : false;
    }
}
