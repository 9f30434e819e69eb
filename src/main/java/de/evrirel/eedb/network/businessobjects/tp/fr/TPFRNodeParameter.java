/*
 * Holds FR transport-protocol settings of a node as a JPA entity in TP_NODE_PAR, next to the CAN
 * node parameters and told apart by discriminator value. Nine int settings map directly to their
 * own columns, each with a plain getter and setter and no validation. getParamInfo renders all
 * nine in declaration order, and getTPType reports FR.
 */
package de.evrirel.eedb.network.businessobjects.tp.fr;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.tellevo.util.StringUtilities;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TP_NODE_PAR")
@DiscriminatorValue(value = "TPFRNodeParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TPFRNodeParameter extends TPNodeParameter {

    /**
     * The two timeouts start at 0xFFFF (65535); every other setting starts at 0xFF (255) until set
     * or loaded.
     */
    @Column(name = "ST_MIN")
    private int stMin = 0xFF;

    /** Timeout AR (ms). */
    @Column(name = "TIMEOUT_AR")
    private int timeoutAR = 0xFFFF;

    /** Timeout AS (ms). */
    @Column(name = "TIMEOUT_AS")
    private int timeoutAS = 0xFFFF;

    @Column(name = "BUFFER_REQUEST")
    private int bufferRequest = 0xFF;

    @Column(name = "MAX_AR")
    private int maxAR = 0xFF;

    @Column(name = "MAX_AS")
    private int maxAS = 0xFF;

    @Column(name = "MAX_FRIF")
    private int maxFRIF = 0xFF;

    /** Buffer time (ms). */
    @Column(name = "TIME_BUFFER")
    private int timeBuffer = 0xFF;

    /**
     * An int here, while the FR channel class maps its own TIME_FRIF column as a BigDecimal in
     * TP_CHANNEL_PAR. The two are separate columns in separate tables.
     */
    @Column(name = "TIME_FRIF")
    private int timeFRIF = 0xFF;

    /**
     * Default constructor.
     */
    public TPFRNodeParameter() {
        super();
    }

    /**
     * Constructor.
     *
     * @param name
     */
    public TPFRNodeParameter(String name) {
        super(name);
    }

    public int getStMin() {
        return stMin;
    }

    /**
     * No range check is made in this or any setter here; values above 255 or below zero are stored
     * as given.
     */
    public void setStMin(int stMin) {
        this.stMin = stMin;
    }

    public int getTimeoutAR() {
        return timeoutAR;
    }

    public void setTimeoutAR(int timeoutAR) {
        this.timeoutAR = timeoutAR;
    }

    public int getTimeoutAS() {
        return timeoutAS;
    }

    public void setTimeoutAS(int timeoutAS) {
        this.timeoutAS = timeoutAS;
    }

    public int getBufferRequest() {
        return bufferRequest;
    }

    public void setBufferRequest(int bufferRequest) {
        this.bufferRequest = bufferRequest;
    }

    public int getMaxAR() {
        return maxAR;
    }

    public void setMaxAR(int maxAR) {
        this.maxAR = maxAR;
    }

    public int getMaxAS() {
        return maxAS;
    }

    public void setMaxAS(int maxAS) {
        this.maxAS = maxAS;
    }

    public int getMaxFRIF() {
        return maxFRIF;
    }

    public void setMaxFRIF(int maxFRIF) {
        this.maxFRIF = maxFRIF;
    }

    public int getTimeBuffer() {
        return timeBuffer;
    }

    public void setTimeBuffer(int timeBuffer) {
        this.timeBuffer = timeBuffer;
    }

    public int getTimeFRIF() {
        return timeFRIF;
    }

    public void setTimeFRIF(int timeFRIF) {
        this.timeFRIF = timeFRIF;
    }

    /** {@inheritDoc} */
    @Override
    public String getParamInfo() {
        final StringBuffer sb = new StringBuffer();
        // Labels the timeouts and the buffer and FRIF times with ms, and the counts without a
        // unit. The last entry has no trailing comma, unlike the CAN node summary, which ends in a
        // space.
        sb.append(StringUtilities.formatInt("STmin=%s, ", stMin)).append(StringUtilities.formatInt("ToAR=%sms, ", timeoutAR))
                .append(StringUtilities.formatInt("ToAS=%sms, ", timeoutAS)).append(StringUtilities.formatInt("BufferReq=%s, ", bufferRequest))
                .append(StringUtilities.formatInt("MaxAR=%s, ", maxAR)).append(StringUtilities.formatInt("MaxAS=%s, ", maxAS))
                .append(StringUtilities.formatInt("MaxFRIF=%s, ", maxFRIF)).append(StringUtilities.formatInt("TimeBuf=%sms, ", timeBuffer))
                .append(StringUtilities.formatInt("TimeFRIF=%sms", timeFRIF));
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public ECU.TPType getTPType() {
        // Returns FR whatever the field values are, matching the FR channel class.
        return ECU.TPType.FR;
    }

}
