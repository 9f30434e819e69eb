/*
 * Exports signal attribute values as DBC BA_ lines, one line per signal triggering. Each nested
 * subclass fixes an attribute name and DBCType, and derives its value from the triggering, its
 * signal or the context's signal matrix, using the context's configuration where needed.
 * printlnValue converts the value through the superclass, looks up the exported signal name in the
 * context's mapping, and writes the line with the message's protocol id. The Object-typed
 * printValue always throws, so these attributes are written only through printlnValue.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.tellevo.util.NumberOps;

import java.io.PrintWriter;
import java.util.Arrays;

public abstract class DBCSignalAttribute extends DBCTypedAttribute {
    
    

    /**
     * Definition der DBC-Attribute für Signals
     */
    public static final String TAG = "BA_DEF_ SG_";
    /**
     * Marks the object kind in value lines, written after BA_ and the quoted attribute name.
     */
    public static final String SIGNAL_VALUE_TAG = "SG_";
    /**
     * Built once when the class loads and shared by all GenSigSendType instances. DBCTypeEnum
     * stores the toString of each send type, so exported values must be those same strings.
     */
    private static final DBCTypeEnum dbcGenSigSendTypeEnum = new DBCTypeEnum(SignalDBC.INFO.getAllDBCGenSigSendTypes()); 
    
    /**
     * Erzeugt ein neues Objekt der Klasse {@link DBCSignalAttribute}
     * 
     * @param pName
     *              Name des Attributs
     * @param pType 
     *              Typ des Attributs
     */
    public DBCSignalAttribute(String pName, DBCType pType) {
        super(TAG, pName, pType);
    }
    
    /**
     * Overloads, rather than overrides, any Object-typed printlnValue, so it is chosen only when
     * the argument's static type is CANSignalTriggering. The triggering must be non-null, because
     * its message and signal are read whatever the value is. The message must also be a
     * CANMessage, or the cast fails.
     */
    public void printlnValue(PrintWriter pOut, CANSignalTriggering pDBCObject, DBCExportContext _context) {
        Object lValue = convertValue(getValue(pDBCObject, _context));
        // The mapped name is looked up before the null check, so the mapping is consulted even
        // when no line is written.
        String lSignalName = _context.mapping.getSignal(pDBCObject.getMessage().getName(), pDBCObject.getSignal().getName());
        if (lValue != null) {
            // Allgemeine Exportausgabe
            pOut.println("BA_" + " " + 
                         quote(getName()) + " " + 
                         SIGNAL_VALUE_TAG + " " + 
                         ((CANMessage)(pDBCObject.getMessage())).getProtocolIdForDbc() + " " +
                         _context.convertName(lSignalName) + " " +
                         lValue + ";");
        }
    }
    
    /**
     * Returns the raw value. A null triggering yields null in each subclass except
     * NWM_WakeupAllowed and GenSigSwitchedByIgnition.
     */
    public abstract Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context);
    
    @Override
    public void printValue(PrintWriter pOut, Object pDBCObject, DBCExportContext _context) {
        throw new UnsupportedOperationException();
    }
    
    static final class GenSigSendType extends DBCSignalAttribute {
        public GenSigSendType() {
            super("GenSigSendType", dbcGenSigSendTypeEnum);
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            // toString turns the send type into the same text as the shared enum's entries.
            return pDBCObject != null ? pDBCObject.getDBCGenSigSendTypePrim(_context.configuration).getValue().toString() : null;
        }
        
        @Override
        public Object getDefaultValue() {
            return "NoSigSendType";
        }
    }
    
    static final class NWM_WakeupAllowed extends DBCSignalAttribute {
        public NWM_WakeupAllowed() {
            super("NWM-WakeupAllowed", DBCNodeAttribute.YES_NO_ENUM);
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            // A null triggering yields FALSE rather than null, so this value is never null.
            return pDBCObject != null && pDBCObject.getSignal().isDBCNWM_WakeupAllowed() ? Boolean.TRUE : Boolean.FALSE;
        }
        
        @Override
        public Object getDefaultValue() {
            return "No";
        }
    }
    
    static final class GenSigStartValue extends DBCSignalAttribute {
        public GenSigStartValue() {
            super("GenSigStartValue", DBCTypeInt.getInstanceWithMaximalRange());
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            if (pDBCObject != null) {
                // When NumberOps flags the start value as outside the integer range, the signal's
                // name and number are logged with the resource text and 0 is exported. Otherwise
                // the value is read a second time and returned.
                if (NumberOps.isOutOfIntegerRange(pDBCObject.getSignal().getDBCGenSigStartValue(_context.configuration))) {
                    getLogMessages().add(pDBCObject.getSignal().getNameAndNumber(_context.configuration) + ": " + ExchangeResources.getString("DBC.LOG.INVALID_INIT_VALUE"));
                    return 0;
                }
                else {
                    return pDBCObject.getSignal().getDBCGenSigStartValue(_context.configuration);
                }
            }
            else {
                return null;
            }
        }
    }

    static final class GenSigInactiveValue extends DBCSignalAttribute {
        public GenSigInactiveValue() {
            super("GenSigInactiveValue", DBCTypeInteger.getInstanceWithMaximalRange());
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            // Unwraps the value object that the triggering returns for the configuration.
            return pDBCObject != null ? pDBCObject.getDBCGenSigInactiveValuePrim(_context.configuration).getValue() : null;
        }
    }
    
    static final class GenSigFuncType extends DBCSignalAttribute {
        
        /**
         * The entries are the toString of each DbcGenSigFuncType constant, in declaration order.
         * For that reason getValue and getDefaultValue also use toString.
         */
        private static final DBCTypeEnum dbcGenSigFuncTypeEnum =
                new DBCTypeEnum(Arrays.asList(Signal.DbcGenSigFuncType.values())); 
        
        public GenSigFuncType() {
            super("GenSigFuncType", dbcGenSigFuncTypeEnum);
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            return pDBCObject != null ? pDBCObject.getSignal().getDBCGenSigFuncType().toString() : null;            
        }
        
        @Override
        public Object getDefaultValue() {
            return Signal.DbcGenSigFuncType.NoFunction.toString();
        }
    }
    
    static final class GenSigSwitchedByIgnition extends DBCSignalAttribute {
        public GenSigSwitchedByIgnition() {
            super("GenSigSwitchedByIgnition", DBCNodeAttribute.YES_NO_ENUM);
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            if (_context.signalMatrix != null && pDBCObject != null) {
                // The ignition flag is looked up in the signal matrix by the message and the
                // signal position. Example: NICHT_BEREITGESTELLT gives TRUE and any other flag
                // gives FALSE. A missing matrix, triggering or flag falls back to the default text
                // "Yes".
                AbstractTransfer.KLEMME15AUS lKLEMME15AUS = _context.signalMatrix.getKlemme15aus(pDBCObject.getMessageTriggering().getMessage(), pDBCObject.getSignalPosition());
                if (lKLEMME15AUS != null) {
                    return AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT == lKLEMME15AUS;
                }
            }
            return getDefaultValue();
        }
        
        @Override
        public Object getDefaultValue() {
            return "Yes";
        }
    }
    
    static final class Fehlerwert extends DBCSignalAttribute {
        public Fehlerwert() {
            // Hex type ranging from 0 up to Integer.MAX_VALUE.
            super("Fehlerwert", new DBCTypeHex(0, Integer.MAX_VALUE));
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            if (pDBCObject != null) {
                // Same handling as GenSigStartValue, but for the error value: an out-of-range
                // value is logged under its own resource key and exported as 0.
                if (NumberOps.isOutOfIntegerRange(pDBCObject.getSignal().getErrorValue())) {
                    getLogMessages().add(pDBCObject.getSignal().getNameAndNumber(_context.configuration) + ": " + ExchangeResources.getString("DBC.LOG.INVALID_ERROR_VALUE"));
                    return 0;
                }
                else {
                    return pDBCObject.getSignal().getErrorValue();
                }
            }
            else {
                return null;
            }
        }
    }
    
    static final class GenSigMissingSourceValue extends DBCSignalAttribute {
        public GenSigMissingSourceValue() {
            super("GenSigMissingSourceValue", new DBCTypeHex(0, Integer.MAX_VALUE));
        }

        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            // The value is taken from the signal without a range check. The default is 0.
            return pDBCObject != null ? pDBCObject.getSignal().getDbcGenSigMissingSourceValue() : null;
        }

        @Override
        public Object getDefaultValue() {
            return 0;
        }
    }
    
    static final class GenSigActiveRepetitions extends DBCSignalAttribute {
        public GenSigActiveRepetitions() {
            super("GenSigActiveRepetitions", DBCTypeInt.getInstanceWithMaximalRange());
        }
        
        @Override
        public Object getValue(CANSignalTriggering pDBCObject, DBCExportContext _context) {
            return pDBCObject != null ? pDBCObject.getDBCGenSigActiveRepetitionsPrim(_context.configuration).getValue() : null;
        }
        
        @Override
        public Object getDefaultValue() {
            // The default is null, unlike the Yes/No and text defaults of the other attributes.
            return null;
        }
    }
}
