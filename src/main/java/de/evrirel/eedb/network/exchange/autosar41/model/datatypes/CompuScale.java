/*
 * Base for one COMPU-SCALE, filled either from a physical range or from a logical value of a
 * signal encoding. It takes its bus, ECU and CPU-port filters from the parent. A range supplies
 * min, max, offset and factor and leaves valueDesc empty. A logical value supplies the value and a
 * built label, and max, offset and factor are set to zero.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.autosar.schema.r40.COMPUSCALE;

public abstract class CompuScale extends AbstractModelElement<COMPUSCALE> {
        /**
         * Prefix of the label built for logical values.
         */
        protected static final String CX = "Cx";
        protected static final String _1 = "1";
    protected final BigInteger value;
    protected final BigInteger maxValue;
    protected final BigDecimal offset;
    protected final BigDecimal faktor;
    protected final String valueDesc;

    public CompuScale(AutosarExportModel41 model, AbstractModelElement parent, VersionPart encoding) {
        super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), encoding);
        // Any encoding that is not a physical range is cast to SignalEncodingLogicalValue, so
        // another type fails with ClassCastException.
        if (encoding instanceof SignalEncodingPhysicalRange) {
            SignalEncodingPhysicalRange e = (SignalEncodingPhysicalRange) encoding;
            this.description = e.getRangeAsString();
            this.value = e.getMinValue();
            this.maxValue = e.getMaxValue();
            this.offset = e.getOffset();
            this.faktor = e.getFactor();
            this.valueDesc = "";
        } else {
            SignalEncodingLogicalValue e = (SignalEncodingLogicalValue) encoding;
            this.description = e.getDescription();
            this.value = e.getValue();
            // The label is Cx, then the value in lower-case hexadecimal, then an underscore and
            // the description if there is one. For example, value 26 with description Off gives
            // Cx1a_Off.
            final StringBuilder sb = new StringBuilder(CX).append(value.toString(16));
            if (description != null) {
            sb.append("_").append(description);
            }
            this.valueDesc = sb.toString();
            this.maxValue = BigInteger.ZERO;
            this.offset = BigDecimal.ZERO;
            this.faktor = BigDecimal.ZERO;
            }
        }

}
