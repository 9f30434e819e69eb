/*
 * Holds FR transport-protocol settings of a channel as a JPA entity in TP_CHANNEL_PAR, the same
 * table as the CAN channel parameters, told apart by discriminator value. Ints, flags and
 * BigDecimals map straight from their fields. The ack type, address type and message-length enums
 * are transient and are stored as constant names through the ...TL String accessors, while the
 * plain enum accessors work on the same fields. The AS and CS timeouts of the shared channel
 * contract do not apply here: their getters return 0 and their setters throw. getParamInfo
 * summarises most settings and getTPType reports FR.
 */
package de.evrirel.eedb.network.businessobjects.tp.fr;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "TP_CHANNEL_PAR")
@DiscriminatorValue("TPFRChannelParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class TPFRChannelParameter extends TPChannelParameter {

    /**
     * Constants of all three enums are persisted by name, so renaming or removing one makes
     * valueOf fail on rows that still hold the old name. Reordering them does no harm.
     */
    public static enum TPAckType {
        FRTP_ACK_WITHOUT_RT,
        FRTP_ACK_WITH_RT,
        FRTP_NO
    }

    public static enum TPAdrType {
        FRTP_OB,
        FRTP_TB
    }

    public static enum TPMsgType {
        FRTP_ISO,
        FRTP_ISO6,
        FRTP_L4G
    }

    /**
     * Uses the same TIMEOUT_BS and TIMEOUT_CR column names as the CAN channel class; both default
     * to 0xFFFF (65535).
     */
    @Column(name = "TIMEOUT_BS")
    private int timoutBs = 0xFFFF;

    @Column(name = "TIMEOUT_CR")
    private int timoutCr = 0xFFFF;

    @Column(name = "TRANS_CANCEL")
    @Convert("BooleanConverter")
    private boolean transmitCancellation = false;

    /**
     * Persisted through getAckTypeTL and setAckTypeTL, as adrType and maxMessageLength are through
     * their own ...TL pairs. New objects start at FRTP_NO, FRTP_TB and FRTP_ISO.
     */
    @Transient
    private TPAckType ackType = TPAckType.FRTP_NO;

    @Transient
    private TPAdrType adrType = TPAdrType.FRTP_TB;

    @Column(name = "GROUP_SEGM")
    @Convert("BooleanConverter")
    private boolean groupSegmenetation = false;

    /**
     * Defaults to 1, while maxRetries starts at 0xFF (255).
     */
    @Column(name = "MAX_BLOCK_SIZE")
    private int maxBlockSize = 1;

    @Column(name = "MAX_RETRIES")
    private int maxRetries = 0xFF;

    /**
     * Starts at BigDecimal.ZERO, as does timeFRIF. These two are the only fields whose accessors
     * are synchronized.
     */
    @Column(name = "MIN_SEPARATION_TIME")
    private BigDecimal minSeparationTime = BigDecimal.ZERO;

    @Column(name = "TIME_FRIF")
    private BigDecimal timeFRIF = BigDecimal.ZERO;

    @Transient
    private TPMsgType maxMessageLength = TPMsgType.FRTP_ISO;

    /**
     * Default constructor.
     */
    public TPFRChannelParameter() {
        super();
    }

    /**
     * Constructor.
     *
     * @param name
     */
    public TPFRChannelParameter(String name) {
        super(name);
    }

    public int getTimoutBs() {
        return timoutBs;
    }

    public void setTimoutBs(int timoutBS) {
        timoutBs = timoutBS;
    }

    @Override
    public int getTimoutCr() {
        return timoutCr;
    }

    @Override
    public void setTimoutCr(int timoutCR) {
        timoutCr = timoutCR;
    }

    public boolean getTransmitCancellation() {
        return transmitCancellation;
    }

    public void setTransmitCancellation(boolean transmitCancellation) {
        this.transmitCancellation = transmitCancellation;
    }

    public TPAckType getAckType() {
        return ackType;
    }

    public void setAckType(TPAckType ackType) {
        this.ackType = ackType;
    }

    public @Column(name = "ACK_TYPE")
    @Access(AccessType.PROPERTY)
    String getAckTypeTL() {
        // Returns null when unset, so the ACK_TYPE column is written as null rather than as text.
        return ackType == null ? null : ackType.name();
    }

    public void setAckTypeTL(String ackType) {
        // valueOf is case-sensitive, so "FRTP_NO" maps to FRTP_NO, but "frtp_no" throws
        // IllegalArgumentException while the row loads. The same holds for setAdrTypeTL and
        // setMaxMessageLengthTL.
        this.ackType = ackType == null ? null : TPAckType.valueOf(ackType);
    }

    public TPAdrType getAdrType() {
        return adrType;
    }

    public void setAdrType(TPAdrType adrType) {
        this.adrType = adrType;
    }

    public @Column(name = "ADR_TYPE")
    @Access(AccessType.PROPERTY)
    String getAdrTypeTL() {
        return adrType == null ? null : adrType.name();
    }

    public void setAdrTypeTL(String adrType) {
        this.adrType = adrType == null ? null : TPAdrType.valueOf(adrType);
    }

    public boolean getGroupSegmenetation() {
        return groupSegmenetation;
    }

    public void setGroupSegmenetation(boolean groupSegmenetation) {
        this.groupSegmenetation = groupSegmenetation;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    public void setMaxBlockSize(int maxBlockSize) {
        this.maxBlockSize = maxBlockSize;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public TPMsgType getMaxMessageLength() {
        return maxMessageLength;
    }

    public void setMaxMessageLength(TPMsgType maxMessageLength) {
        this.maxMessageLength = maxMessageLength;
    }

    public @Column(name = "MAX_MESSAGE_LENGTH")
    @Access(AccessType.PROPERTY)
    String getMaxMessageLengthTL() {
        return maxMessageLength == null ? null : maxMessageLength.name();
    }

    public void setMaxMessageLengthTL(String maxMessageLength) {
        this.maxMessageLength = maxMessageLength == null ? null : TPMsgType.valueOf(maxMessageLength);
    }

    @Override
    public String getParamInfo() {
        final StringBuffer sb = new StringBuffer();
        // Leaves out minSeparationTime and timeFRIF, and only ToCR carries the ms unit. Null enums
        // print as None, and the flags print as True or False.
        sb.append(StringUtilities.formatInt("ToBS=%s, ", timoutBs)).append(StringUtilities.formatInt("ToCR=%sms, ", timoutCr))
                .append(String.format("TransmitCancellation=%s, ", transmitCancellation ? "True" : "False"))
                .append(String.format("AckType=%s, ", ackType == null ? "None" : ackType.name()))
                .append(String.format("AdrType=%s, ", adrType == null ? "None" : adrType.name()))
                .append(String.format("GroupSeg=%s, ", groupSegmenetation ? "True" : "False"))
                .append(StringUtilities.formatInt("MaxBlockSize=%s, ", maxBlockSize)).append(StringUtilities.formatInt("MaxRetries=%s, ", maxRetries))
                .append(String.format("MaxMsgLength=%s", maxMessageLength == null ? "None" : maxMessageLength.name()));
        return sb.toString();
    }

    /**
     * @return the minSeparationTime
     */
    public synchronized final BigDecimal getMinSeparationTime() {
        // Synchronized on this instance, but no other accessor takes that lock, so it only orders
        // reads and writes of minSeparationTime and timeFRIF among themselves.
        return minSeparationTime;
    }

    /**
     * @param minSeparationTime
     *            the minSeparationTime to set
     */
    public synchronized final void setMinSeparationTime(BigDecimal minSeparationTime) {
        this.minSeparationTime = minSeparationTime;
    }

    /**
     * @return the timeFRIF
     */
    public final synchronized BigDecimal getTimeFRIF() {
        return timeFRIF;
    }

    /**
     * @param timeFRIF
     *            the timeFRIF to set
     */
    public final synchronized void setTimeFRIF(BigDecimal timeFRIF) {
        this.timeFRIF = timeFRIF;
    }

    /** {@inheritDoc} */
    @Override
    public ECU.TPType getTPType() {
        // Returns FR whatever the field values are.
        return ECU.TPType.FR;
    }

    /** {@inheritDoc} */
    @Override
    public int getTimoutAs() {
        // Always 0, since this class has no AS timeout field. Generic code reading all channel
        // parameters sees 0 here, not the 0xFFFF the CAN class starts from.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public int getTimoutCs() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void setTimoutAs(int timoutAs) {
        // Throws UnsupportedOperationException for every value. Generic code that sets timeouts
        // through TPChannelParameter must check getTPType before calling this or setTimoutCs.
        throw new UnsupportedOperationException("timeoutAs is not supported !");
    }

    /** {@inheritDoc} */
    @Override
    public void setTimoutCs(int timoutCs) {
        throw new UnsupportedOperationException("timeoutCs is not supported !");
    }

}
