/*
 * Builds the DATA-CONSTR for a signal. The constructor stores the limits and unit of each sorted
 * physical encoding in an ASRPhysicalEncoding. It also folds all logical values, including the
 * error value, into one minimum and one maximum. exportInternal then chooses by CompuMethod
 * category. TEXTTABLE gets a single rule holding only the logical bounds. Any other category gets
 * one rule per physical encoding, with the physical limits and unit plus internal limits that
 * widen the encoding's raw range to cover the logical values. With no physical encodings and a
 * category other than TEXTTABLE, only the short name is written.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.DATACONSTR;
import org.autosar.schema.r40.DATACONSTRRULE;
import org.autosar.schema.r40.INTERNALCONSTRS;
import org.autosar.schema.r40.INTERVALTYPEENUMSIMPLE;
import org.autosar.schema.r40.LIMIT;
import org.autosar.schema.r40.PHYSCONSTRS;
import org.autosar.schema.r40.UNITSUBTYPESENUM;

public final class DataConstr extends AbstractSignalElement<ARPACKAGE.ELEMENTS> {

    private static final String DC = "DC_";


    /**
     * (De)Kapselung der Multiplizität der Signal Encoding Attribute
     */
    private static final class ASRPhysicalEncoding {
        private final BigInteger minValue;
        private final BigInteger maxValue;
        private final BigDecimal rangeMinValue;
        private final BigDecimal rangeMaxValue;
        private final String unit;

        private ASRPhysicalEncoding(SignalEncodingPhysicalRange physValue) {
            this.rangeMinValue = physValue.getRangeMinValue();
            this.rangeMaxValue = physValue.getRangeMaxValue();
            this.minValue = physValue.getMinValue();
            this.maxValue = physValue.getMaxValue();
            this.unit = physValue.getUnit() != null ? physValue.getUnit().toString() : null;
        }

    }

    private final List<ASRPhysicalEncoding> physicalEncodings = new ArrayList<>();
    /**
     * Both stay null when there are no logical values; otherwise they hold the extremes, so values
     * 3, 0 and 7 give 0 and 7.
     */
    private BigInteger logicalMinValue = null;
    private BigInteger logicalMaxValue = null;
    /**
     * Selects between the logical-only rule and the per-physical-encoding rules in exportInternal.
     */
    private final CompuMethod.CATEGORY category;

    public DataConstr(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal) {
        super(model, parent, signal);
        // The short name is DC_ joined to a name derived from the signal.
        setShortNameFromElement(DC, (String) null, signal);
        category = AutosarExportHelper.getCompuMethodCategory(signal);

        if (signal.getEncodingAttributes() != null) {
            for (SignalEncodingPhysicalRange physValue : CommonAutosarModel.sort(
                    signal.getEncodingAttributes().getPhysicalEncodings())) {
                physicalEncodings.add(new ASRPhysicalEncoding(physValue));
            }

            for (SignalEncodingLogicalValue logiValue : CommonAutosarModel.sort(
                    signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())) {
                // The first logical value sets both bounds, and each later value can only widen
                // them.
                if (logicalMinValue == null) {
                    logicalMinValue = logiValue.getValue();
                    logicalMaxValue = logiValue.getValue();
                } else {
                    logicalMinValue = logicalMinValue.min(logiValue.getValue());
                    logicalMaxValue = logicalMaxValue.max(logiValue.getValue());
                }
            }
        }
    }

    /**
     * Adds an INTERNAL-CONSTRS with a closed lower limit and a closed upper limit, leaving out
     * each bound that is null. With both bounds null, an empty INTERNAL-CONSTRS is still added.
     */
    private void createInternalConstrs(DATACONSTRRULE dataRule, BigInteger lowerLimit, BigInteger upperLimit) {
        INTERNALCONSTRS internalConstr = dataRule.addNewINTERNALCONSTRS();
        LIMIT lowerLimitIC;
        LIMIT upperLimitIC;
        if (lowerLimit != null) {
            lowerLimitIC = internalConstr.addNewLOWERLIMIT();
            lowerLimitIC.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
            setText(lowerLimitIC, lowerLimit.toString());
        }
        if (upperLimit != null) {
            upperLimitIC = internalConstr.addNewUPPERLIMIT();
            upperLimitIC.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
            setText(upperLimitIC, upperLimit.toString());
        }
    }

    /**
     * Writes the closed lower limit, then the unit reference, then the closed upper limit, each
     * only when its value exists. The unit is resolved through Unit.calcShortName, so that Unit
     * has to be in the model.
     */
    private void createPhysicalConstr(DATACONSTRRULE dataRule, ASRPhysicalEncoding physicalEncoding) {
        PHYSCONSTRS physicConstr = dataRule.addNewPHYSCONSTRS();
        LIMIT lowerLimitPC;
        LIMIT upperLimitPC;

        BigDecimal lowerLimit = physicalEncoding.rangeMinValue;
        if (lowerLimit != null) {
            lowerLimitPC = physicConstr.addNewLOWERLIMIT();
            lowerLimitPC.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
            setText(lowerLimitPC, lowerLimit.toString());
        }

        if (physicalEncoding != null && physicalEncoding.unit != null) {
            PHYSCONSTRS.UNITREF unitRef = physicConstr.addNewUNITREF();
            Unit unitObj =
                    (getModel()).findElementWithShortname(Unit.class,
                            Unit.calcShortName(physicalEncoding.unit));
            unitRef.setDEST(UNITSUBTYPESENUM.UNIT);
            unitRef.setStringValue(unitObj.getPath());
        }

        BigDecimal upperLimit = physicalEncoding.rangeMaxValue;
        if (upperLimit != null) {
            upperLimitPC = physicConstr.addNewUPPERLIMIT();
            upperLimitPC.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
            setText(upperLimitPC, upperLimit.toString());
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        DATACONSTR dataConstr = registerForUUID(context, elements.addNewDATACONSTR());
        dataConstr.addNewSHORTNAME().setStringValue(getShortName());
        // For text tables, the physical encodings are not written; the single rule carries only
        // the logical bounds.
        if (category == CompuMethod.CATEGORY.TEXTTABLE) {
            DATACONSTR.DATACONSTRRULES dataRules = dataConstr.addNewDATACONSTRRULES();
            DATACONSTRRULE dataRule = dataRules.addNewDATACONSTRRULE();
            // Daten fuer internal Constraints fuer die LogicalValues eintragen
            createInternalConstrs(dataRule, logicalMinValue, logicalMaxValue);
        } else {
            // Without physical encodings, no DATA-CONSTR-RULES element is added.
            if (!physicalEncodings.isEmpty()) {
                DATACONSTR.DATACONSTRRULES dataRules = dataConstr.addNewDATACONSTRRULES();

                for (ASRPhysicalEncoding physicalEncoding : physicalEncodings) {
                    DATACONSTRRULE dataRule = dataRules.addNewDATACONSTRRULE();

                    // Daten fuer den physical Constraint eintragen
                    createPhysicalConstr(dataRule, physicalEncoding);

                    BigInteger minValue;
                    BigInteger maxValue;
                    // Daten für internal Constraints eintragen

                    if ((physicalEncoding.minValue == null) && (logicalMinValue == null)) {
                        minValue = null;
                    }
                    else {
                        if (physicalEncoding.minValue == null) {
                            minValue = logicalMinValue;
                        }
                        else {
                            if (logicalMinValue == null) {
                                minValue = physicalEncoding.minValue;
                            }
                            else {
                                minValue = physicalEncoding.minValue.compareTo(logicalMinValue) == -1 ? physicalEncoding.minValue : logicalMinValue;
                            }
                        }
                    }
                    // The upper limit is chosen the same way with the larger value. For example,
                    // raw maximum 200 and logical maximum 254 give 254.
                    if ((physicalEncoding.maxValue == null) && (logicalMaxValue == null)) {
                        maxValue = null;
                    }
                    else {
                        if (physicalEncoding.maxValue == null) {
                            maxValue = logicalMaxValue;
                        }
                        else {
                            if (logicalMaxValue == null) {
                                maxValue = physicalEncoding.maxValue;
                            }
                            else {
                                maxValue = physicalEncoding.maxValue.compareTo(logicalMaxValue) == 1 ? physicalEncoding.maxValue : logicalMaxValue;
                            }
                        }
                    }
                    // Every rule gets the same logical bounds, merged with its own raw range.
                    createInternalConstrs(dataRule, minValue, maxValue);
                }
            }
        }
    }

}
