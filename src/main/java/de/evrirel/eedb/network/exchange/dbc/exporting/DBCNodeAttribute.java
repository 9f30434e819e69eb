/*
 * Exports node attribute values as DBC BA_ lines for one ECU. Each nested subclass fixes an
 * attribute name and DBCType in its constructor and supplies getValue; many also supply a default.
 * printlnValue asks getValue for the raw value and skips the node when it is null, then hands the
 * formatting to printValue, which converts the value and writes the line. Values come from three
 * places: the ECU under the context's configuration and bus, constants declared here, or the
 * CANBusParameter of the context's bus. The timing attributes read `_context.bus` directly, so the
 * bus must be non-null for them.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;

import java.io.PrintWriter;

/**
 * Entspricht DBC-Attribut für Knoten
 */
public abstract class DBCNodeAttribute extends DBCTypedAttribute {

    
    /**
     * Definition prefix passed to the superclass. Value lines do not use it; printValue writes BA_
     * followed by NODE_VALUE_TAG instead.
     */
    public static final String TAG = "BA_DEF_ BU_";
    public static final String NODE_VALUE_TAG = "BU_";
    
    /**
     * Fixed values returned for every ECU by ILUsed, GenNodSleepTime, GenNodAutoGenDsp and
     * GenNodAutoGenSnd. They are independent of the configuration, the bus and the ECU passed in.
     */
    public static final Boolean STANDARD_VALUE_ILUSED = Boolean.TRUE;
    public static final Integer STANDARD_VALUE_GEN_NOD_SLEEPTIME = 4000;
    public static final Boolean STANDARD_VALUE_GEN_NOD_AUTO_GEN_DSP = Boolean.TRUE;
    public static final Boolean STANDARD_VALUE_GEN_NOD_AUTO_GEN_SND = Boolean.TRUE;
    
    /**
     * Erzeugt ein neues Objekt.
     */
    public DBCNodeAttribute(String pName, DBCType pDBCType) {
        super(TAG, pName, pDBCType);
    }
    
    /**
     * Returns the raw, unconverted value for the ECU. Null means no line is written for that node.
     */
    public abstract Object getValue(ECU pECU, DBCExportContext _context);
    
    @Override
    public void printlnValue(PrintWriter pOut, Object pDBCObject, DBCExportContext _context) {
        // The object must be an ECU, otherwise the cast throws ClassCastException. The raw value
        // is checked here so the line break is written only for nodes that have a value.
        // printValue then fetches and converts the value again by itself, so getValue runs twice
        // per written line.
        ECU lECU = (ECU) pDBCObject;
        Object lValue = getValue(lECU, _context);
        if (lValue != null) {
            printValue(pOut, pDBCObject, _context);
            
            // Zeilenumbruch
            pOut.println();
        }
    }
    
    @Override
    public void printValue(PrintWriter pOut, Object pDBCObject, DBCExportContext _context) {
        ECU lECU = (ECU) pDBCObject;
        // The raw value passes through the superclass's convertValue, and nothing is printed when
        // the result is null. Example for GenNodSleepTime: BA_, the quoted name, BU_, the ECU name
        // as converted by the context, and the converted 4000, separated by single spaces and
        // closed by a semicolon.
        Object lValue = convertValue(getValue(lECU, _context));
        if (lValue != null) {
            pOut.print("BA_" + " " +
                    quote(getName()) + " " +
                    NODE_VALUE_TAG + " " +
                    _context.convertECUName(lECU.getName()) + " " +
                    lValue + ";");
        }
    }
    
    /**
     * The value is computed by the ECU from the context's configuration and bus. The default is
     * given as the enum text "No" rather than as a Boolean.
     */
    static final class NmNode extends DBCNodeAttribute {
        public NmNode() {
            super("NmNode", DBCNodeAttribute.YES_NO_ENUM);
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCNmNodeForDBC(_context.configuration, _context.bus);
        }
        
        @Override
        public Object getDefaultValue() {
            return "No";
        }
    }
    
    /**
     * getValue always yields the Boolean constant TRUE, while the default is the text "Yes".
     */
    static final class ILUsed extends DBCNodeAttribute {
        public ILUsed() {
            super("ILUsed", DBCNodeAttribute.YES_NO_ENUM);
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return STANDARD_VALUE_ILUSED;
        }

        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }
    
    static final class ECUVariantDefault extends DBCNodeAttribute {
        public ECUVariantDefault() {
            super("ECUVariantDefault", DBCNodeAttribute.YES_NO_ENUM);
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            // The ternary maps the ECU's flag onto the boxed constants, so getValue never returns
            // null and printlnValue never skips this attribute.
            return pECU.isDBCECUVariantDefault() ? Boolean.TRUE : Boolean.FALSE;
        }

        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }
    
    /**
     * String-typed attribute whose value comes from the ECU alone. A null result suppresses the
     * line, and the empty string serves as the default.
     */
    static class ECUVariantGroup extends DBCNodeAttribute {
        public ECUVariantGroup() {
            super("ECUVariantGroup", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCECUVariantGroup();
        }

        @Override
        public Object getDefaultValue() {
            return "";
        }
    }
    
    /**
     * Like GenNodAutoGenSnd below, it returns its STANDARD_VALUE constant for each ECU, with the
     * default text "Yes".
     */
    static final class GenNodAutoGenDsp extends DBCNodeAttribute {
        public GenNodAutoGenDsp() {
            super("GenNodAutoGenDsp", DBCNodeAttribute.YES_NO_ENUM);
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return STANDARD_VALUE_GEN_NOD_AUTO_GEN_DSP;
        }
        
        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }
    
    static final class GenNodAutoGenSnd extends DBCNodeAttribute {
        public GenNodAutoGenSnd() {
            super("GenNodAutoGenSnd", DBCNodeAttribute.YES_NO_ENUM);
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return STANDARD_VALUE_GEN_NOD_AUTO_GEN_SND;
        }

        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }
    
    /**
     * String-typed value the ECU derives from the context's configuration and bus. The default is
     * the empty string.
     */
    static class NodeLayerModules extends DBCNodeAttribute {
        public NodeLayerModules() {
            super("NodeLayerModules", DBCTypeString.getInstance());
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCNodeLayerModulesForDBC(_context.configuration, _context.bus);
        }

        @Override
        public Object getDefaultValue() {
            return "";
        }
    }
    
    static final class VAGTP20_TargetAddress extends DBCNodeAttribute {
        public VAGTP20_TargetAddress() {
            // Hex type limited to the range 0 to 127. This class has no getDefaultValue override,
            // so the inherited one applies.
            super("VAGTP20_TargetAddress", new DBCTypeHex(0, 127));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCVAGTP20_TargetAddress(_context.configuration, _context.bus);
        }
    }
    
    static final class GenNodSleepTime extends DBCNodeAttribute {
        public GenNodSleepTime() {
            // Integer type with DBCTypeInt's maximal positive range. getValue always yields 4000
            // from STANDARD_VALUE_GEN_NOD_SLEEPTIME.
            super("GenNodSleepTime", DBCTypeInt.getInstanceWithMaximalPositiveRange());
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return STANDARD_VALUE_GEN_NOD_SLEEPTIME;
        }
    }
    
    static final class NmStationAddress extends DBCNodeAttribute {
        public NmStationAddress() {
            // Hex type limited to 0 to 63. The address is read from the ECU under the context's
            // configuration and bus, with the inherited default.
            super("NmStationAddress", new DBCTypeHex(0,63));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCNmStationAddress(_context.configuration, _context.bus);
        }
    }
    
    /**
     * Yes/No attribute computed by the ECU from the context's configuration and bus. The default
     * is the text "Yes".
     */
    static final class NmhNode extends DBCNodeAttribute {
        public NmhNode() {
            super("NmhNode", DBCNodeAttribute.YES_NO_ENUM);
        }
        
        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            return pECU.getDBCNmhNodeForDBC(_context.configuration, _context.bus);
        }

        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }

    // Bus-Timing-Parameter für CAN und CAN FD

    static final class SyncJumpWidthCANFDMin extends DBCNodeAttribute {
        /**
         * Every timing attribute from here to the end ignores the ECU. Each reads the
         * CANBusParameter of the context's bus under the context's configuration, so every ECU
         * exported for that bus gets the same value. When the bus has no parameters, getValue
         * yields null and no line is written.
         */
        public SyncJumpWidthCANFDMin() {
            // DBCTypeFloat prints this range as "FLOAT 0.0 50.0", because each bound is formatted
            // with one decimal under Locale.ROOT.
            super("SyncJumpWidthCANFDMin", new DBCTypeFloat(0, 50));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            // The parameters are fetched again on each call rather than cached. Since printlnValue
            // and printValue each call getValue, one written line looks them up twice.
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSyncJumpWidthMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 50;
        }
    }

    static final class SyncJumpWidthCANFDMax extends DBCNodeAttribute {
        public SyncJumpWidthCANFDMax() {
            super("SyncJumpWidthCANFDMax", new DBCTypeFloat(0, 50));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSyncJumpWidthMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 50;
        }
    }

    static final class SamplePointCANFDMin extends DBCNodeAttribute {
        public SamplePointCANFDMin() {
            // The literal 99.9 is a double and needs the float cast to fit DBCTypeFloat(float,
            // float). The type prints as "FLOAT 50.0 99.9".
            super("SamplePointCANFDMin", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSamplePointMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    static final class SamplePointCANFDMax extends DBCNodeAttribute {
        public SamplePointCANFDMax() {
            super("SamplePointCANFDMax", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSamplePointMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    /**
     * The classic-CAN sample point and sync jump width attributes read the Dbc getters. Their CAN
     * FD counterparts above read the Fd getters.
     */
    static final class SamplePointMin extends DBCNodeAttribute {
        public SamplePointMin() {
            super("SamplePointMin", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcSamplePointMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    static final class SamplePointMax extends DBCNodeAttribute {
        public SamplePointMax() {
            super("SamplePointMax", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcSamplePointMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    static final class SyncJumpWidthMin extends DBCNodeAttribute {
        public SyncJumpWidthMin() {
            super("SyncJumpWidthMin", new DBCTypeFloat(0, 50));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcSyncJumpWidthMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 50;
        }
    }

    static final class SyncJumpWidthMax extends DBCNodeAttribute {
        public SyncJumpWidthMax() {
            super("SyncJumpWidthMax", new DBCTypeFloat(0, 50));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcSyncJumpWidthMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 50;
        }
    }

    /**
     * The SSPOffset pair reads the secondary sample point getters of the FD parameters. It shares
     * the 50 to 99.9 range and the default of 75 with the sample points.
     */
    static final class SSPOffsetCANFDMin extends DBCNodeAttribute {
        public SSPOffsetCANFDMin() {
            super("SSPOffsetCANFDMin", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSecondarySamplePointMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    static final class SSPOffsetCANFDMax extends DBCNodeAttribute {
        public SSPOffsetCANFDMax() {
            super("SSPOffsetCANFDMax", new DBCTypeFloat(50, (float) 99.9));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdSecondarySamplePointMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 75;
        }
    }

    /**
     * The time quanta attributes use an integer range of 4 to 257 and read the Nbt getters. The
     * classic pair defaults to 160, and the CAN FD pair below defaults to 40.
     */
    static final class TimeQuantaMin extends DBCNodeAttribute {
        public TimeQuantaMin() {
            super("TimeQuantaMin", new DBCTypeInt(4, 257));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcNbtMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 160;
        }
    }

    static final class TimeQuantaMax extends DBCNodeAttribute {
        public TimeQuantaMax() {
            super("TimeQuantaMax", new DBCTypeInt(4, 257));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getDbcNbtMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 160;
        }
    }

    /**
     * CAN FD counterpart of TimeQuantaMin. It reads getFdNbtMin instead of the Dbc getter.
     */
    static final class TimeQuantaCANFDMin extends DBCNodeAttribute {
        public TimeQuantaCANFDMin() {
            super("TimeQuantaCANFDMin", new DBCTypeInt(4, 257));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdNbtMin() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 40;
        }
    }

    static final class TimeQuantaCANFDMax extends DBCNodeAttribute {
        public TimeQuantaCANFDMax() {
            super("TimeQuantaCANFDMax", new DBCTypeInt(4, 257));
        }

        @Override
        public Object getValue(ECU pECU, DBCExportContext _context) {
            CANBusParameter canBusParameter = _context.bus.getCANBusParameter(_context.configuration);
            return canBusParameter != null ? canBusParameter.getFdNbtMax() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 40;
        }
    }

}
