/*
 * Holds the CAN transport-protocol settings of a node as a JPA entity in TP_NODE_PAR, identified
 * by its discriminator value. Its two settings, rxWtfMax and timeoutAR, are plain mapped ints with
 * getters, setters and a one-line summary.
 */
package de.evrirel.eedb.network.businessobjects.tp.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.tellevo.util.StringUtilities;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Holds the CAN transport protocol parameters of a node.
 */
@Entity
@Table(name = "TP_NODE_PAR")
@DiscriminatorValue(value = "TPCANNodeParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TPCANNodeParameter extends TPNodeParameter {

    /**
     * Starts at 0xFF (255), and timeoutAR at 0xFFFF (65535), until set or loaded from a row.
     */
    @Column(name = "RX_WTF_MAX")
    private int rxWtfMax = 0xFF;

    @Column(name = "TIMEOUT_AR")
    private int timeoutAR = 0xFFFF;

    /** Default constructor. */
    public TPCANNodeParameter() {
        super();
    }

    /**
     * Constructor.
     *
     * @param name
     */
    public TPCANNodeParameter(String name) {
        super(name);
    }

    @Override
    public String getParamInfo() {
        final StringBuffer sb = new StringBuffer();
        // Only TimeoutAR is labelled in ms, and the result ends with a trailing space rather than
        // a comma.
        sb.append(StringUtilities.formatInt("RxWtfMax=%s, ", rxWtfMax)).append(StringUtilities.formatInt("TimeoutAR=%sms ", timeoutAR));
        return sb.toString();
    }

    /**
     * @return the rxWtfMax
     */
    public final int getRxWtfMax() {
        return rxWtfMax;
    }

    /**
     * @param rxWtfMax
     *            the rxWtfMax to set
     */
    public final void setRxWtfMax(int rxWtfMax) {
        // No range check is made; any int, including a negative one, is stored as given.
        this.rxWtfMax = rxWtfMax;
    }

    /**
     * @return the timeoutAR
     */
    public final int getTimeoutAR() {
        return timeoutAR;
    }

    /**
     * @param timeoutAR
     *            the timeoutAR to set
     */
    public final void setTimeoutAR(int timeoutAR) {
        this.timeoutAR = timeoutAR;
    }

    /** {@inheritDoc} */
    @Override
    public ECU.TPType getTPType() {
        // Returns CAN whatever the field values are.
        return ECU.TPType.CAN;
    }

}
