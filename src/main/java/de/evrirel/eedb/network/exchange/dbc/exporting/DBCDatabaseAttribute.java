/*
 * Defines the database-wide DBC attributes, whose values come from the bus and configuration held
 * in a DBCExportContext rather than from an exported element. Each nested subclass fixes an
 * attribute name and a DBCType range, reads its value from a bus getter in getValue, and may
 * override getDefaultValue or shouldBeExported. Export goes through printlnValue, which asks
 * shouldBeExported first and then lets printValue write one value line. Several network-management
 * attributes are tied to the bus NM type: some are written only for VAG_OSEK and others only for
 * VAG_NM_High, so only one of these groups appears for a given bus.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.io.PrintWriter;

/**
 * This class represents a typed DBC database attribute, e.g. with {@link DBCTypeInt} or {@link DBCTypeString} etc.
 *
 */
public abstract class DBCDatabaseAttribute extends DBCTypedAttribute {

    /**
     * Resource key prefix for the network management type names.
     */
    public static final String NMTYPE_PREFIX = "Dbc.NmType.";
    /**
     * The attribute definition tag
     */
    public static final String TAG = "BA_DEF_";

    /**
     * Creates a new {@link DBCDatabaseAttribute}
     *
     * @param _name
     *            the name
     * @param _type
     *            the {@link DBCType}
     */
    public DBCDatabaseAttribute(final String _name, final DBCType _type) {
        // The stored tag is TAG, so the inherited printDefinition writes "BA_DEF_" for the
        // definition line, while printValue writes the value line with VALUE_TAG ("BA_"); both
        // lines share the same quoted name.
        super(TAG, _name, _type);
    }

    /**
     * Returns this attributes raw value
     *
     * @param _context
     *            the {@link DBCExportContext} with informations about the bus and configuration
     * @return this attributes raw value
     */
    public abstract Object getValue(DBCExportContext _context);

    /**
     * Prints this attribute with a line break, if it should be exported in the given {@link DBCExportContext}
     *
     * @param out
     *            the print writer to write the value to
     * @param _context
     *            the {@link DBCExportContext} with informations about the bus and configuration
     */
    @Override
    public void printlnValue(final PrintWriter out, final Object _element, final DBCExportContext _context) {
        // The filter runs before anything is written, so a suppressed attribute leaves no empty
        // line behind; the base class printlnValue has no such check.
        if (!shouldBeExported(_context)) {
            return;
        }
        printValue(out, _element, _context);
        out.println();
    }

    /**
     * Prints this attribute
     *
     * @see DBCAttribute#printValue(java.io.PrintWriter, Object, DBCExportContext)
     */
    @Override
    public void printValue(final PrintWriter out, final Object _element, final DBCExportContext _context) {
        // The _element argument is ignored because database attributes take all their data from
        // the context; the line ends with ";" but no line break, which printlnValue adds.
        final StringBuilder b = new StringBuilder();
        b.append(VALUE_TAG); // BA_
        b.append("  ");
        b.append(quote(getName())); // NmType
        b.append(" ");
        // The raw value from getValue goes through the typed attribute's convertValue before it is
        // appended.
        b.append(convertValue(getValue(_context))); // "VAG_OSEK"
        b.append(";");
        out.print(b.toString());

    }

    /**
     * Derives a 0..65535 version number from the bus number of the current configuration.
     */
    static final class VersionNumber extends DBCDatabaseAttribute {

        public VersionNumber() {
            super("VersionNumber", new DBCTypeInt(0, 65535));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            // Every character except digits and dots is removed first, e.g. "V1.2.3a" becomes
            // "1.2.3".
            final String cleanVersionString = _context.bus.getNumber(_context.configuration).replaceAll("[^\\d.]", "");
            final String[] vParts = cleanVersionString.split("\\.");
            // The first dotted part is always dropped. With three or more parts, the second and
            // third are joined as text rather than added: "1.2.3" gives "23", "1.5" gives "5", and
            // a single part such as "7" gives "0". Parts after the third are ignored.
            final String version = vParts.length == 1 ? "0" : vParts.length > 2 ? vParts[1] + vParts[2] : vParts[1];

            Integer i;
            try {
                // A digit string too large for an int, or an empty part (e.g. "1..2" gives "" +
                // "2", which still parses, but an empty result does not), lands in the catch. A
                // parsed value is returned as a String, not as the Integer.
                i = Integer.valueOf(version);
                return i.toString();
            } catch (NumberFormatException e) {
                // The message is prefixed with the bus name and number. Because the log is a Set,
                // repeated identical messages are kept only once.
                getLogMessages().add(_context.bus.getNameAndNumber(_context.configuration) + ": " + ExchangeResources.getString("DBC.LOG.NON_NUMERIC_VERSION"));
                return "0";
            }
        }
    }

    /**
     * Writes the bus name as a string attribute; it does not depend on the configuration.
     */
    static final class DBName extends DBCDatabaseAttribute {

        public DBName() {
            super("DBName", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getName();
        }

    }

    /**
     * The value is a localized resource text, not the enum itself.
     */
    static final class NmType extends DBCDatabaseAttribute {

        public NmType() {
            super("NmType", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            // The resource key is NMTYPE_PREFIX followed by the string form of the NM type of the
            // current configuration.
            return ExchangeResources.getString(NMTYPE_PREFIX + _context.bus.getDbcNMType(_context.configuration));
        }

        @Override
        public Object getDefaultValue() {
            // The default uses the same key scheme with the NONE type, so definition and value
            // texts come from the same resource family.
            return ExchangeResources.getString(NMTYPE_PREFIX + CANNMParameter.NmType.NONE);
        }
    }

    /**
     * Hex address limited to 0..2047 (2^11 - 1).
     */
    static final class NmBaseAddress extends DBCDatabaseAttribute {

        public NmBaseAddress() {
            super("NmBaseAddress", new DBCTypeHex(0, 2047));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmBaseAddress(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            // Enum constants are compared by identity, so this attribute is written only when the
            // NM type is exactly VAG_OSEK.
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_OSEK;
        }
    }

    /**
     * Message count limited to 1..255 with default 1, written under the same VAG_OSEK condition as
     * NmBaseAddress.
     */
    static final class NmMessageCount extends DBCDatabaseAttribute {

        public NmMessageCount() {
            super("NmMessageCount", new DBCTypeInt(1, 255));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmMessageCount(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_OSEK;
        }
    }

    /**
     * This and the following GenNWM attributes are plain strings copied unchanged from the
     * matching bus getter for the current configuration, with no NM-type filter.
     */
    static final class GenNWMApBusSleep extends DBCDatabaseAttribute {

        public GenNWMApBusSleep() {
            super("GenNWMApBusSleep", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApBusSleep(_context.configuration);
        }
    }

    /**
     * Writes the manufacturer enum's constant name, or null when the bus has none.
     */
    static final class Manufacturer extends DBCDatabaseAttribute {

        public Manufacturer() {
            super("Manufacturer", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            String value = null;
            // The getter is called again for each check, and NONE is treated like a missing value,
            // so both cases yield null.
            if ((_context.bus.getDbcManufacturer(_context.configuration) != null)
                            && !_context.bus.getDbcManufacturer(_context.configuration).equals(CANBusParameter.DbcManufacturer.NONE)) {
                value = _context.bus.getDbcManufacturer(_context.configuration).name();
            }
            // What a null value prints as is up to convertValue.
            return value;
        }
    }

    static final class GenNWMApCanNormal extends DBCDatabaseAttribute {

        public GenNWMApCanNormal() {
            super("GenNWMApCanNormal", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApCanNormal(_context.configuration);
        }
    }

    static final class GenNWMApCanOff extends DBCDatabaseAttribute {

        public GenNWMApCanOff() {
            super("GenNWMApCanOff", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApCanOff(_context.configuration);
        }
    }

    static final class GenNWMApCanOn extends DBCDatabaseAttribute {

        public GenNWMApCanOn() {
            super("GenNWMApCanOn", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApCanOn(_context.configuration);
        }
    }

    static final class GenNWMApCanSleep extends DBCDatabaseAttribute {

        public GenNWMApCanSleep() {
            super("GenNWMApCanSleep", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApCanSleep(_context.configuration);
        }
    }

    static final class GenNWMApCanWakeUp extends DBCDatabaseAttribute {

        public GenNWMApCanWakeUp() {
            super("GenNWMApCanWakeUp", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMApCanWakeUp(_context.configuration);
        }
    }

    static final class GenNWMGotoMode_Awake extends DBCDatabaseAttribute {

        public GenNWMGotoMode_Awake() {
            super("GenNWMGotoMode_Awake", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMGotoMode_Awake(_context.configuration);
        }
    }

    static final class GenNWMGotoMode_BusSleep extends DBCDatabaseAttribute {

        public GenNWMGotoMode_BusSleep() {
            super("GenNWMGotoMode_BusSleep", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMGotoMode_BusSleep(_context.configuration);
        }
    }

    static final class GenNWMTalkNM extends DBCDatabaseAttribute {

        public GenNWMTalkNM() {
            super("GenNWMTalkNM", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMTalkNM(_context.configuration);
        }
    }

    /**
     * Sleep time uses the integer type built by getInstanceWithMaximalPositiveRange, not a fixed
     * bound.
     */
    static final class GenNWMSleepTime extends DBCDatabaseAttribute {

        public GenNWMSleepTime() {
            super("GenNWMSleepTime", DBCTypeInt.getInstanceWithMaximalPositiveRange());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcGenNWMSleeptime(_context.configuration);
        }
    }

    /**
     * Hex address limited to 0..536870911 (2^29 - 1), written only for the VAG_NM_High NM type.
     */
    static final class NmhBaseAddress extends DBCDatabaseAttribute {

        public NmhBaseAddress() {
            super("NmhBaseAddress", new DBCTypeHex(0, 536870911));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhBaseAddress(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    /**
     * The bus getter here takes no configuration argument, so the value is the same for every
     * configuration of the bus.
     */
    static final class VAGTP20_SetupMessageCount extends DBCDatabaseAttribute {

        public VAGTP20_SetupMessageCount() {
            super("VAGTP20_SetupMessageCount", new DBCTypeInt(0, 255));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcVAGTP20_SetupMessageCount();
        }
    }

    /**
     * Like VAGTP20_SetupMessageCount, read without a configuration; hex range 0..2047.
     */
    static final class VAGTP20_SetupStartAddress extends DBCDatabaseAttribute {

        public VAGTP20_SetupStartAddress() {
            super("VAGTP20_SetupStartAddress", new DBCTypeHex(0, 2047));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcVAGTP20_SetupStartAddress();
        }
    }

    /**
     * Count limited to 0..1024 with default 1; written only for VAG_NM_High.
     */
    static final class NmhMessageCount extends DBCDatabaseAttribute {

        public NmhMessageCount() {
            super("NmhMessageCount", new DBCTypeInt(0, 1024));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhMessageCount(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    /**
     * Two instances share the name "Baudrate"; the flag changes only the default value, not the
     * range or the value read.
     */
    static final class Baudrate extends DBCDatabaseAttribute {

        final boolean isFD;

        public Baudrate(final boolean isFD) {
            super("Baudrate", new DBCTypeInt(1, 1000000));
            this.isFD = isFD;
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcBaudrate(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            // An FD instance defaults to 500000 and a non-FD instance defaults to 1.
            return this.isFD ? 500000 : 1;
        }
    }

    /**
     * Separate data rate attribute with range 1..16000000 and default 2000000.
     */
    static final class BaudrateCANFD extends DBCDatabaseAttribute {

        public BaudrateCANFD() {
            super("BaudrateCANFD", new DBCTypeInt(1, 16000000));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            // Reads getDbBaudrate, a different bus getter from the one Baudrate uses.
            return _context.bus.getDbBaudrate(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 2000000;
        }
    }

    /**
     * Bus type string taken unchanged from the bus for the current configuration.
     */
    static final class BusType extends DBCDatabaseAttribute {

        public BusType() {
            super("BusType", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcBusType(_context.configuration);
        }
    }

    /**
     * Sample point minimum in 1..100 with default 1; SamplePointMax uses the same range and
     * default.
     */
    static final class SamplePointMin extends DBCDatabaseAttribute {

        public SamplePointMin() {
            super("SamplePointMin", new DBCTypeInt(1, 100));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcSamplePointMin(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }
    }

    static final class SamplePointMax extends DBCDatabaseAttribute {

        public SamplePointMax() {
            super("SamplePointMax", new DBCTypeInt(1, 100));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcSamplePointMax(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }
    }

    /**
     * Synchronisation jump width limits are kept in 1..4, and both default to 1.
     */
    static final class SyncJumpWidthMin extends DBCDatabaseAttribute {

        public SyncJumpWidthMin() {
            super("SyncJumpWidthMin", new DBCTypeInt(1, 4));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcSyncJumpWidthMin(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }
    }

    static final class SyncJumpWidthMax extends DBCDatabaseAttribute {

        public SyncJumpWidthMax() {
            super("SyncJumpWidthMax", new DBCTypeInt(1, 4));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcSyncJumpWidthMax(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 1;
        }
    }

    /**
     * The written name is "NBTMin" in capitals, not the class name. The default 10 is below
     * NbtMax's default of 20, so the defaults form a valid min/max pair.
     */
    static final class NbtMin extends DBCDatabaseAttribute {

        public NbtMin() {
            super("NBTMin", new DBCTypeInt(1, 30));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNbtMin(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 10;
        }
    }

    /**
     * Written as "NBTMax", range 1..30, default 20.
     */
    static final class NbtMax extends DBCDatabaseAttribute {

        public NbtMax() {
            super("NBTMax", new DBCTypeInt(1, 30));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNbtMax(_context.configuration);
        }

        @Override
        public Object getDefaultValue() {
            return 20;
        }
    }

    /**
     * This and the following Nmh timer attributes use the range 0..65535 and are written only for
     * the VAG_NM_High NM type, like NmhBaseAddress and NmhMessageCount.
     */
    static final class NmhTimeoutTimer extends DBCDatabaseAttribute {

        public NmhTimeoutTimer() {
            super("NmhTimeoutTimer", new DBCTypeInt(0, 65535));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhTimeoutTimer(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    static final class NmhWaitBusSleepTimer extends DBCDatabaseAttribute {

        public NmhWaitBusSleepTimer() {
            super("NmhWaitBusSleepTimer", new DBCTypeInt(0, 65535));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhWaitBusSleepTimer(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    static final class NmhPrepareBusSleepTimer extends DBCDatabaseAttribute {

        public NmhPrepareBusSleepTimer() {
            super("NmhPrepareBusSleepTimer", new DBCTypeInt(0, 65535));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhPrepareBusSleepTimer(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    static final class NmhLongTimer extends DBCDatabaseAttribute {

        public NmhLongTimer() {
            super("NmhLongTimer", new DBCTypeInt(0, 65535));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhLongTimer(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }

    /**
     * Unlike the Nmh timers, this value is limited to 0..255, under the same VAG_NM_High
     * condition.
     */
    static final class NmhNStart extends DBCDatabaseAttribute {

        public NmhNStart() {
            super("NmhNStart", new DBCTypeInt(0, 255));
        }

        @Override
        public Object getValue(final DBCExportContext _context) {
            return _context.bus.getDbcNmhNStart(_context.configuration);
        }

        @Override
        public boolean shouldBeExported(final DBCExportContext _context) {
            return _context.bus.getDbcNMType(_context.configuration) == CANNMParameter.NmType.VAG_NM_High;
        }
    }
}
