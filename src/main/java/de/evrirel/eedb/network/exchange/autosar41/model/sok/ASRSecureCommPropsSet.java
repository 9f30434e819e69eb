/*
 * Gathers secure-communication settings for a set of signals into one
 * SECURE-COMMUNICATION-PROPS-SET. The constructor derives bus, ECU and CPU-port filters from the
 * signals. It then calls init, which builds one freshness child and one authentication child per
 * signal length. exportInternal writes the set's short name, then the freshness entry, then an
 * AUTHENTICATION-PROPSS container filled by every authentication child. isExportable confines the
 * whole set to schema 4.3.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.sok;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.SECURECOMMUNICATIONPROPSSET;

public class ASRSecureCommPropsSet extends AbstractModelElement<ARPACKAGE.ELEMENTS> {
    private static final String SECURE_COMMUNICATION_PROPS_SET = "SecureCommunicationPropsSet";

    /**
     * A HashSet, so the order in which authentication entries are exported is the set's iteration
     * order, not the order of the lengths.
     */
    private HashSet<ASRSecureCommAuthenticationProps> secureCommAuthenticationProps;
    private ASRSecureCommFreshnessProps secureCommFreshnessProps;

    public ASRSecureCommPropsSet(AutosarExportModel41 model, AbstractModelElement<?> parent, Map<Integer,
            HashSet<BigInteger>> signalLengthToEcuID, Map<Integer, HashSet<BigInteger>> signalLengthToBusID, Set<Signal> signals) {
        // All signals act as the source objects, and the same set drives all three filters.
        super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignals(signals)), FilterFactory.createEcuFilter(model.getEcusBySignals(signals)), FilterFactory.createCPUPortFilter(model, signals), signals.toArray(new IDBObject[0]));
        setShortNameFromConstant(SECURE_COMMUNICATION_PROPS_SET);
        init(signalLengthToEcuID, signalLengthToBusID, signals);
    }

    private void init(Map<Integer, HashSet<BigInteger>> signalLengthToEcuID, Map<Integer, HashSet<BigInteger>> signalLengthToBusID, Set<Signal> signals) {
        secureCommFreshnessProps = new ASRSecureCommFreshnessProps(getModel(), this);
        secureCommAuthenticationProps = new HashSet<>();
        // Lengths are taken from the ECU map only. For example, keys 16 and 24 give two children.
        // A length found only in the bus map gets no child, and one missing from the bus map
        // passes a null bus set. Every child receives the full signal set.
        for (Integer signaturLength : signalLengthToEcuID.keySet()) {
            secureCommAuthenticationProps.add(new ASRSecureCommAuthenticationProps(getModel(), this,
                    signalLengthToBusID.get(signaturLength), signalLengthToEcuID.get(signaturLength),
                    signals, signaturLength));
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        // The same schema check also appears in isExportable, so nothing is written for other
        // schemas even on a direct call.
        if (context.isSchema43()) {
            SECURECOMMUNICATIONPROPSSET secureCommunicationPropsSet =
                    registerForUUID(context, elements.addNewSECURECOMMUNICATIONPROPSSET());
            secureCommunicationPropsSet.addNewSHORTNAME().setStringValue(getShortName());

            // Freshness props are added before the authentication container, which fixes their
            // order inside the set.
            secureCommFreshnessProps.export(context, secureCommunicationPropsSet);

            // The container is created even when the ECU map is empty, which leaves it without
            // entries.
            SECURECOMMUNICATIONPROPSSET.AUTHENTICATIONPROPSS authenticationProps =
                    secureCommunicationPropsSet.addNewAUTHENTICATIONPROPSS();
            for (ASRSecureCommAuthenticationProps secureCommAuthenticationProp :
                    secureCommAuthenticationProps) {
                secureCommAuthenticationProp.export(context, authenticationProps);
            }
        }
    }

    @Override
    public boolean isExportable(AutosarExportContext41 context) {
        // Only exported for AUTOSAR schema 4.3
        return super.isExportable(context) && context.isSchema43();
    }

}
