/*
 * Holds the CAN transport-protocol settings of one channel as a JPA entity in TP_CHANNEL_PAR, told
 * apart from other channel kinds by its discriminator value. Timeouts, block size, separation time
 * and padding are mapped straight from their fields. The addressing format and channel mode live
 * in transient enum fields and reach the database as their constant names through the String
 * property accessors. The ...Enum accessors read and write those same two fields, so typed code
 * and persistence share one value. getParamInfo renders every setting into one text line, and
 * getTPType reports CAN.
 */
package de.evrirel.eedb.network.businessobjects.tp.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.tellevo.util.StringUtilities;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

/**
 * Field access is the default. The two enum-backed columns switch to property access on their
 * getters, so the stored value is the enum's name text.
 */
@Entity
@Table(name = "TP_CHANNEL_PAR")
@DiscriminatorValue("TPCANChannelParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class TPCANChannelParameter extends TPChannelParameter {

    /**
     * Constants of both enums are stored by name, so renaming or removing one makes valueOf fail
     * on rows that still hold the old name. Reordering the constants does no harm, because the
     * ordinal is never stored.
     */
    public static enum TpCanAddressingFormat {
        STANDARD, EXTENDED, MIXED;
    }

    public static enum TpCanChannelMode {
        FULL_DUPLEX_MODE, HALF_DUPLEX_MODE;
    }

    /**
     * Not mapped itself; it is persisted through getAddressingFormat and setAddressingFormat. A
     * new object starts at STANDARD, while a null column loads as null.
     */
    @Transient
    private TpCanAddressingFormat addressingFormat = TpCanAddressingFormat.STANDARD;

    /**
     * Defaults to 0xFFFF (65535), the same start value as the separation time and each of the five
     * timeouts.
     */
    @Column(name = "BLOCKSIZE")
    private int blocksize = 0xFFFF;

    @Transient
    private TpCanChannelMode channelMode = TpCanChannelMode.HALF_DUPLEX_MODE;

    @Column(name = "MINIMUM_SEPERATION_TIME")
    private int minimumSeperationTime = 0xFFFF;

    @Column(name = "PADDING_ACTIVATION")
    @Convert("BooleanConverter")
    private boolean paddingActivation = false;

    /**
     * Each of the five timeouts is initialised through getDefautTimeout during construction. Field
     * initialisers run before any subclass's own initialisers, so an override must not read
     * subclass fields, which are still zero or null at that point.
     */
    @Column(name = "TIMEOUT_AS")
    private int timoutAs = getDefautTimeout();

    @Column(name = "TIMEOUT_BR")
    private int timoutBr = getDefautTimeout();

    @Column(name = "TIMEOUT_BS")
    private int timoutBs = getDefautTimeout();

    @Column(name = "TIMEOUT_CR")
    private int timoutCr = getDefautTimeout();

    @Column(name = "TIMEOUT_CS")
    private int timoutCs = getDefautTimeout();

    /** Default Constructor. */
    public TPCANChannelParameter() {
        super();
    }

    /**
     * Constructor.
     *
     * @param name
     */
    public TPCANChannelParameter(String name) {
        super(name);
    }

    /**
     * Returns 65535. It is protected and not final, so a subclass can change the start value of
     * all five timeouts at once.
     */
    protected int getDefautTimeout() {
        return 0xFFFF;
    }

    @Override
    public String getParamInfo() {
        // Builds a comma-separated summary in fixed order: the five timeouts, then addressing
        // format, block size, channel mode, padding and separation time. Null enums print as None
        // and padding prints as True or False. Only the ToCS entry carries the ms unit.
        final StringBuffer sb = new StringBuffer();
        sb.append(StringUtilities.formatInt("ToAS=%s, ", timoutAs)).append(StringUtilities.formatInt("ToBR=%s, ", timoutBr))
                .append(StringUtilities.formatInt("ToBS=%s, ", timoutBs)).append(StringUtilities.formatInt("ToCR=%s, ", timoutCr))
                .append(StringUtilities.formatInt("ToCS=%sms, ", timoutCs))
                .append(String.format("AddressingFormat=%s, ", addressingFormat == null ? "None" : addressingFormat.name()))
                .append(StringUtilities.formatInt("BlockSize=%s, ", blocksize))
                .append(String.format("ChannelMode=%s, ", channelMode == null ? "None" : channelMode.name()))
                .append(String.format("PaddingActivation=%s, ", paddingActivation ? "True" : "False"))
                .append(StringUtilities.formatInt("MinimumSeperationTime=%s", minimumSeperationTime));
        return sb.toString();
    }

    public @Column(name = "ADDRESSING_FORMAT")
    @Access(AccessType.PROPERTY)
    String getAddressingFormat() {
        // Returns null rather than text when the format is unset, so the column is written as
        // null.
        return addressingFormat == null ? null : addressingFormat.name();
    }

    public void setAddressingFormat(String addressingFormat) {
        // valueOf is case-sensitive and throws IllegalArgumentException for any text that is not a
        // constant name. For example, "EXTENDED" maps to EXTENDED, but "extended" fails, which
        // also fails loading that row.
        this.addressingFormat = addressingFormat == null ? null : TpCanAddressingFormat.valueOf(addressingFormat);
    }

    /**
     * @return the blocksize
     */
    public final int getBlocksize() {
        return blocksize;
    }

    /**
     * @param blocksize
     *            the blocksize to set
     */
    public final void setBlocksize(int blocksize) {
        this.blocksize = blocksize;
    }

    public @Column(name = "CHANNEL_MODE")
    @Access(AccessType.PROPERTY)
    String getChannelMode() {
        return channelMode == null ? null : channelMode.name();
    }

    public void setChannelMode(String channelMode) {
        // Same rule as setAddressingFormat: null clears the mode, and an unknown name throws
        // IllegalArgumentException.
        this.channelMode = channelMode == null ? null : TpCanChannelMode.valueOf(channelMode);
    }

    /**
     * @return the minimumSeperationTime
     */
    public final int getMinimumSeperationTime() {
        return minimumSeperationTime;
    }

    /**
     * @param minimumSeperationTime
     *            the minimumSeperationTime to set
     */
    public final void setMinimumSeperationTime(int minimumSeperationTime) {
        this.minimumSeperationTime = minimumSeperationTime;
    }

    /**
     * @return the paddingActivation
     */
    public final boolean isPaddingActivation() {
        return paddingActivation;
    }

    /**
     * @param paddingActivation
     *            the paddingActivation to set
     */
    public final void setPaddingActivation(boolean paddingActivation) {
        this.paddingActivation = paddingActivation;
    }

    /**
     * @return the timoutAs
     */
    @Override
    public final int getTimoutAs() {
        return timoutAs;
    }

    /**
     * @param timoutAs
     *            the timoutAs to set
     */
    @Override
    public final void setTimoutAs(int timoutAs) {
        this.timoutAs = timoutAs;
    }

    /**
     * @return the timoutBr
     */
    public final int getTimoutBr() {
        return timoutBr;
    }

    /**
     * @param timoutBr
     *            the timoutBr to set
     */
    public final void setTimoutBr(int timoutBr) {
        this.timoutBr = timoutBr;
    }

    /**
     * @return the timoutBs
     */
    public final int getTimoutBs() {
        return timoutBs;
    }

    /**
     * @param timoutBs
     *            the timoutBs to set
     */
    public final void setTimoutBs(int timoutBs) {
        this.timoutBs = timoutBs;
    }

    /**
     * @return the timoutCr
     */
    @Override
    public final int getTimoutCr() {
        return timoutCr;
    }

    /**
     * @param timoutCr
     *            the timoutCr to set
     */
    @Override
    public final void setTimoutCr(int timoutCr) {
        this.timoutCr = timoutCr;
    }

    /**
     * @return the timoutCs
     */
    @Override
    public final int getTimoutCs() {
        return timoutCs;
    }

    /**
     * @param timoutCs
     *            the timoutCs to set
     */
    @Override
    public final void setTimoutCs(int timoutCs) {
        this.timoutCs = timoutCs;
    }

    /**
     * @return the addressingFormat
     */
    public TpCanAddressingFormat getAddressingFormatEnum() {
        return addressingFormat;
    }

    /**
     * @param addressingFormat
     *            the addressingFormat to set
     */
    public void setAddressingFormatEnum(TpCanAddressingFormat addressingFormat) {
        this.addressingFormat = addressingFormat;
    }

    /**
     * @return the channelMode
     */
    public TpCanChannelMode getChannelModeEnum() {
        return channelMode;
    }

    public boolean isFullDuplexChannelMode() {
        // A null channel mode yields false, the same answer as HALF_DUPLEX_MODE.
        return getChannelModeEnum() == TpCanChannelMode.FULL_DUPLEX_MODE;
    }

    /**
     * @param channelMode
     *            the channelMode to set
     */
    public void setChannelModeEnum(TpCanChannelMode channelMode) {
        this.channelMode = channelMode;
    }

    @Override
    public ECU.TPType getTPType() {
        // Returns CAN whatever the field values are.
        return ECU.TPType.CAN;
    }

}
