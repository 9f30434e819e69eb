/*
 * Builds a fixed set of example CAN messages, each with its message structure and signals, plus a
 * small name-keyed registry of MOSTUnit constants. Every message, structure and signal is created
 * by its own static getter on first call and cached in a static field, so later calls hand back
 * the same shared objects. A message getter calls its structure getter, which calls the signal
 * getters, so one request for a message builds the whole tree beneath it. The msg_ factories wrap
 * those shared objects in a fresh CANMessageExample whose signal list names them for callers.
 * Units are registered during class initialization, before any getter can run.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance bundles one message, one structure and a list of signals. Instances get populated
 * only through the static msg_ factories, which assign the private fields directly. A plain
 * constructor call leaves them at their empty defaults.
 */
public class CANMessageExample {

    
    /**
     * Starts as an empty CANMessage, so a default-constructed instance returns an empty message
     * rather than null. The msg_ factories replace it with a cached message that is shared across
     * all wrappers.
     */
    private CANMessage message = new CANMessage();
    
    /**
     * Same as the message field: an empty default that the factories overwrite with a cached,
     * shared structure.
     */
    private MessageStructure messageStructure = new MessageStructure();
    
    /**
     * Final, so the factories append to this list instead of replacing it. Each instance owns its
     * own list, but the Signal objects in it are the cached static ones. ArrayList does not filter
     * duplicates, so adding a signal twice lists it twice.
     */
    private final Collection<Signal> signals = new ArrayList<Signal>();
    
    
    /**
     * Keyed by each unit's getName(). Static initializers run in textual order, so this map must
     * be assigned before the static block further down. If the block moved above this line, init()
     * would hit a null map and class initialization would fail.
     */
    private static final Map<String,MOSTUnit> unitMap = new HashMap<String, MOSTUnit>();
    
    /**
     * Unit constants passed to the signal getters below. Each one is also registered in unitMap
     * when the class initializes. Because they are declared before the static block, init() sees
     * them already constructed.
     */
    public static final MOSTUnit UNIT_MS2 = new MOSTUnit("m/s\u00b3","","unit_ms3","");
    public static final MOSTUnit UNIT_KM_PH = new MOSTUnit("km/h","0x50","unit_km_h","Speed");
    public static final MOSTUnit UNIT_KM = new MOSTUnit("km","0x03","unit_km","Distance");
    public static final MOSTUnit UNIT_MONTH = new MOSTUnit("month","0x16","unit_month","Time");
    public static final MOSTUnit UNIT_D = new MOSTUnit("d","0x15","unit_d","Time");
    public static final MOSTUnit UNIT_H = new MOSTUnit("h","0x14","unit_h","Time");
    public static final MOSTUnit UNIT_MIN = new MOSTUnit("min","0x13","unit_min","Time");
    public static final MOSTUnit UNIT_S = new MOSTUnit("s","0x12","unit_s","Time");
    
    /**
     * Message caches used by the lazy getters. Each stays null until its getter first runs and
     * then keeps the same instance for the life of the class.
     */
    private static CANMessage canMessage_ACC_01;
    private static CANMessage canMessage_ACC_02;
    private static CANMessage canMessage_CCP_ACC_CRO_01;
    private static CANMessage message_CCP_ACC_DTO_01;
    private static CANMessage canMessage_Diagnose_01;
    private static CANMessage canMessage_Transport20_01;
    
    
    /**
     * Structure caches. A message getter attaches its structure to the message, so each cached
     * structure is also reachable from its message.
     */
    private static MessageStructure messageStructure_ACC_01_Struct;
    private static MessageStructure messageStructure_ACC_02_Struct;
    private static MessageStructure messageStructure_CCP_ACC_CRO_01;
    private static MessageStructure messageStructure_CCP_ACC_DTO_01;
    private static MessageStructure messageStructure_Diagnose_01;
    private static MessageStructure messageStructure_Transport20_01;
    
    /**
     * Signal caches. A signal held here is the same object that its structure holds and that every
     * example wrapper lists. Changing one therefore changes it everywhere.
     */
    private static Signal signal_ACC_01_CHK;
    private static Signal signal_ACC_01_BZ;
    private static Signal signal_ACC_zul_Regelabw_unten;
    private static Signal signal_ACC_Sollbeschleunigung;
    private static Signal signal_ACC_zul_Regelabw_oben;
    private static Signal signal_ACC_neg_Sollbeschl_Grad;
    private static Signal signal_ACC_pos_Sollbeschl_Grad;
    private static Signal signal_ACC_KD_Fehler;
    private static Signal signal_ACC_Anhalten;
    private static Signal signal_ACC_Status_ACC;
    private static Signal signal_ACC_Dynamik;
    private static Signal signal_ACC_Minimale_Bremsung;
    private static Signal signal_ACC_02_CHK;
    private static Signal signal_ACC_02_BZ;
    private static Signal signal_ACC_Wunschgeschw;
    private static Signal signal_ACC_Status_Prim_Anz;
    private static Signal signal_ACC_Abstandsindex;
    private static Signal signal_ACC_Akustik;
    private static Signal signal_ACC_Gesetzte_Zeitluecke;
    private static Signal signal_ACC_Optischer_Fahrerhinweis;
    private static Signal signal_ACC_Typ_Tachokranz;
    private static Signal signal_ACC_Anzeige_Zeitluecke;
    private static Signal signal_ACC_Tachokranz;
    private static Signal signal_ACC_Display_Prio;
    private static Signal signal_ACC_Relevantes_Objekt;
    private static Signal signal_ACC_Texte_Primaeranz;
    private static Signal signal_ACC_Status_Anzeige;
    private static Signal signal_CCP_ACC_CRO_01_Data;
    private static Signal signal_CCP_ACC_DTO_01_Data;
    private static Signal signal_DGN_Verlernzaehler;
    private static Signal signal_KBI_Kilometerstand;
    private static Signal signal_UH_Jahr;
    private static Signal signal_UH_Monat;
    private static Signal signal_UH_Tag;
    private static Signal signal_UH_Stunde;
    private static Signal signal_UH_Minute;
    private static Signal signal_UH_Sekunde;
    private static Signal signal_Kombi_02_alt;
    private static Signal signal_Uhrzeit_01_alt;
    private static Signal signal_Transport20_01_01;
    
    static {
        // Runs once during class initialization, after unitMap and the eight unit constants above
        // have been assigned.
        init();
    }
    
    /**
     * Registers the eight unit constants in declaration order. addNewUnit skips any unit whose
     * getName() is null. A later unit whose name equals an earlier one replaces it in the map, so
     * the map can end up with fewer than eight entries.
     */
    private static void init() {

        addNewUnit(UNIT_MS2);
        addNewUnit(UNIT_KM_PH);
        addNewUnit(UNIT_KM);
        addNewUnit(UNIT_MONTH);
        addNewUnit(UNIT_D);
        addNewUnit(UNIT_H); 
        addNewUnit(UNIT_MIN);
        addNewUnit(UNIT_S);
    }

    /**
     * Leaves all three fields at their empty defaults. Use the msg_ factories to get an instance
     * filled with a message, its structure and its signals.
     */
    public CANMessageExample() {
    }
    
    // Getters
    
    public CANMessage getMessage() {
        // Returns the stored reference itself, which is the cached shared message after a factory
        // call.
        return message;
    }
   
    public MessageStructure getMessageStructure() {
        // Returns the cached shared structure after a factory call, not a copy.
        return messageStructure;
    }

    public Collection<Signal> getSignals() {
        // Returns the live list, not a copy. Adding to or removing from it changes what later
        // callers of this same instance see.
        return signals;
    }

    
    
    /**
     * Builds ACC_01 on first call and caches it. Integer.decode accepts the 0x prefix, so "0x109"
     * becomes 265. The static field is assigned before the structure is attached. If
     * setMessageStructure throws, the RuntimeException propagates, but the half-built message
     * stays cached and later calls return it as is.
     */
    public static CANMessage getCANMessage_ACC_01() {
        if( canMessage_ACC_01 == null) {
            canMessage_ACC_01 = new CANMessage();
            canMessage_ACC_01.setName("ACC_01");
            canMessage_ACC_01.setProtocolId(Integer.decode("0x109"));
            canMessage_ACC_01.setMessageType(CANMsgType.TYPE_APPLICATION);
            
            // Building the structure here also builds every signal it references, so this one call
            // creates the whole ACC_01 tree.
            setMessageStructure(canMessage_ACC_01 , getMessageStructure_ACC_01_Struct());
        }
            
        return canMessage_ACC_01;
    }

    /**
     * Builds the ACC_01 structure once and adds its signals in the order written. addSignal
     * returns a SignalPosition, which the code below adjusts for some signals and ignores for
     * others.
     */
    public static MessageStructure getMessageStructure_ACC_01_Struct() {
        if( messageStructure_ACC_01_Struct== null) {
            messageStructure_ACC_01_Struct = new MessageStructure();
            messageStructure_ACC_01_Struct.setName("ACC_01_Struct");
            
            // These two signals keep whatever position addSignal assigns, because the returned
            // SignalPosition is discarded.
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_01_CHK());
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_01_BZ());         
            
            // Placed at start byte 3, bit 0, and given setMultiplexFlag(true). It is the only
            // signal in this class that sets the flag.
            SignalPosition sigPos_ACC_zul_Regelabw_unten = messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_zul_Regelabw_unten());
            sigPos_ACC_zul_Regelabw_unten.setStartBit(0);
            sigPos_ACC_zul_Regelabw_unten.setStartByte(3);
            sigPos_ACC_zul_Regelabw_unten.setMultiplexFlag(true);
                        
            // Starts at byte 4, bit 0, and gets multiplex code 123. No other signal in this class
            // sets a multiplex code.
            SignalPosition sigPos_ACC_Sollbeschleunigung = messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_Sollbeschleunigung());
            sigPos_ACC_Sollbeschleunigung.setStartBit(0);
            sigPos_ACC_Sollbeschleunigung.setStartByte(4);
            sigPos_ACC_Sollbeschleunigung.setMultiplexCode(Integer.valueOf(123));
            
            // This and the next two signals get start bytes 6, 7 and 8 in turn, all at bit 0.
            SignalPosition sigPos_ACC_neg_Sollbeschl_Grad = messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_neg_Sollbeschl_Grad());
            sigPos_ACC_neg_Sollbeschl_Grad.setStartBit(0);
            sigPos_ACC_neg_Sollbeschl_Grad.setStartByte(6);
            
            SignalPosition sigPos_ACC_pos_Sollbeschl_Grad = messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_pos_Sollbeschl_Grad());
            sigPos_ACC_pos_Sollbeschl_Grad.setStartBit(0);
            sigPos_ACC_pos_Sollbeschl_Grad.setStartByte(7);
            
            SignalPosition sigPos_ACC_KD_Fehler = messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_KD_Fehler());
            sigPos_ACC_KD_Fehler.setStartBit(0);
            sigPos_ACC_KD_Fehler.setStartByte(8);
            
            
            // The last four signals are added without touching their returned positions.
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_Anhalten());
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_Status_ACC());
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_Dynamik());
            messageStructure_ACC_01_Struct.addSignal(getSignal_ACC_Minimale_Bremsung());
        }
        return messageStructure_ACC_01_Struct;
    }
    
    /**
     * Length 8 with integer bound 255, which equals 2^8 − 1. Most signals here follow this pattern
     * of bound = 2^length − 1, with first BigDecimal 1, last BigDecimal 0 and no unit.
     */
    public static Signal getSignal_ACC_01_CHK() {
        if( signal_ACC_01_CHK == null ) {
            signal_ACC_01_CHK = new Signal();
            signal_ACC_01_CHK.setName("ACC_01_CHK");
            signal_ACC_01_CHK.setLength(8);
            
            signal_ACC_01_CHK.addPhysicalRange(BigDecimal.valueOf(1), 255, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_01_CHK;
    }
    
    /**
     * Length 4 with bound 15 = 2^4 − 1, and the same other arguments as the signal above.
     */
    public static Signal getSignal_ACC_01_BZ() {
        if( signal_ACC_01_BZ == null ) {
            signal_ACC_01_BZ = new Signal();
            signal_ACC_01_BZ.setName("ACC_01_BZ");
            signal_ACC_01_BZ.setLength(4);
            
            signal_ACC_01_BZ.addPhysicalRange(BigDecimal.valueOf(1), 15, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_01_BZ;
    }
    
    /**
     * Uses the BigInteger overload of addPhysicalRange, where the other getters pass int literals.
     * Java picks the overload from the static argument types. The bound 63 equals 2^6 − 1 for
     * length 6.
     */
    public static Signal getSignal_ACC_zul_Regelabw_unten() {
        if( signal_ACC_zul_Regelabw_unten == null ) {
            signal_ACC_zul_Regelabw_unten = new Signal();
            signal_ACC_zul_Regelabw_unten.setName("ACC_zul_Regelabw_unten");
            signal_ACC_zul_Regelabw_unten.setLength(6);
            
            signal_ACC_zul_Regelabw_unten.addPhysicalRange(BigDecimal.valueOf(0.024), BigInteger.valueOf(63), BigInteger.ZERO, BigDecimal.valueOf(0) , UNIT_MS2);
        }
        return signal_ACC_zul_Regelabw_unten;
    }
    
    /**
     * Length 11 allows codes up to 2^11 − 1 = 2047 = 0x7FF. The range stops at 2046, and
     * Integer.parseInt("7FF", 16) registers 2047 separately as a logical value. This is the only
     * signal here that has a description and a negative final BigDecimal (−7.22).
     */
    public static Signal getSignal_ACC_Sollbeschleunigung() {
        if( signal_ACC_Sollbeschleunigung == null ) {
            signal_ACC_Sollbeschleunigung = new Signal();
            signal_ACC_Sollbeschleunigung.setName("ACC_Sollbeschleunigung");
            signal_ACC_Sollbeschleunigung.setLength(11);
            signal_ACC_Sollbeschleunigung.setDescription("Anforderung an den Triebstrangkoordinator , eine 'ACC_Sollbeschleunigung' umzusetzen.\n\n0x7FF= nicht definiert");
            
            signal_ACC_Sollbeschleunigung.addPhysicalRange(BigDecimal.valueOf(0.005), 2046, 0, BigDecimal.valueOf(-7.22) , UNIT_MS2);
            signal_ACC_Sollbeschleunigung.addLogicalValue(Integer.parseInt("7FF", 16),"nicht definiert");
            
        }
        return signal_ACC_Sollbeschleunigung;
    }
    
    /**
     * Length 5 with bound 31 = 2^5 − 1 and first argument 0.0625. Only msg_ACC_01 lists this
     * signal. No structure getter in this class adds it.
     */
    public static Signal getSignal_ACC_zul_Regelabw_oben() {
        if( signal_ACC_zul_Regelabw_oben == null ) {
            signal_ACC_zul_Regelabw_oben = new Signal();
            signal_ACC_zul_Regelabw_oben.setName("ACC_zul_Regelabw_oben");
            signal_ACC_zul_Regelabw_oben.setLength(5);
            
            signal_ACC_zul_Regelabw_oben.addPhysicalRange(BigDecimal.valueOf(0.0625), 31, 0, BigDecimal.valueOf(0), UNIT_MS2);           
            
        }
        return signal_ACC_zul_Regelabw_oben;
    }
    
    /**
     * The only signal in this class marked signed. Length 8 gives codes 0 to 255. The range ends
     * at 254, and parseInt("FF", 16) = 255 is registered as a logical value outside it.
     */
    public static Signal getSignal_ACC_neg_Sollbeschl_Grad() {
        if( signal_ACC_neg_Sollbeschl_Grad == null ) {
            signal_ACC_neg_Sollbeschl_Grad = new Signal();
            signal_ACC_neg_Sollbeschl_Grad.setName("ACC_neg_Sollbeschl_Grad");
            signal_ACC_neg_Sollbeschl_Grad.setLength(8);
            signal_ACC_neg_Sollbeschl_Grad.setSigned(true);
            signal_ACC_neg_Sollbeschl_Grad.addPhysicalRange(BigDecimal.valueOf(0.05),  254, 0, BigDecimal.valueOf(0), UNIT_MS2);
            signal_ACC_neg_Sollbeschl_Grad.addLogicalValue(Integer.parseInt("FF", 16), "nicht definiert");
            
        }
        return signal_ACC_neg_Sollbeschl_Grad;
    }
    
    /**
     * Same length, range and 0xFF logical value as the negative variant above, but setSigned is
     * never called on it.
     */
    public static Signal getSignal_ACC_pos_Sollbeschl_Grad() {
        if( signal_ACC_pos_Sollbeschl_Grad == null ) {
            signal_ACC_pos_Sollbeschl_Grad = new Signal();
            signal_ACC_pos_Sollbeschl_Grad.setName("ACC_pos_Sollbeschl_Grad");
            signal_ACC_pos_Sollbeschl_Grad.setLength(8);
            
            signal_ACC_pos_Sollbeschl_Grad.addPhysicalRange(BigDecimal.valueOf(0.05), 254, 0, BigDecimal.valueOf(0), UNIT_MS2);
            signal_ACC_pos_Sollbeschl_Grad.addLogicalValue(Integer.parseInt("FF", 16), "nicht definiert");
            
        }
        return signal_ACC_pos_Sollbeschl_Grad;
    }  
    
    /**
     * One-bit signal whose bound 1 = 2^1 − 1 covers both codes. No logical names are attached.
     */
    public static Signal getSignal_ACC_KD_Fehler() {
        if( signal_ACC_KD_Fehler == null ) {
            signal_ACC_KD_Fehler = new Signal();
            signal_ACC_KD_Fehler.setName("ACC_KD_Fehler");
            signal_ACC_KD_Fehler.setLength(1);
            
            signal_ACC_KD_Fehler.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0), null);
            
        }
        return signal_ACC_KD_Fehler;
    }
    
    /**
     * One-bit signal. Both codes, 0 and 1, lie inside the range and are also given logical names.
     */
    public static Signal getSignal_ACC_Anhalten() {
        if( signal_ACC_Anhalten == null ) {
            signal_ACC_Anhalten = new Signal();
            signal_ACC_Anhalten.setName("ACC_Anhalten");
            signal_ACC_Anhalten.setLength(1);
            
            signal_ACC_Anhalten.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
            
            signal_ACC_Anhalten.addLogicalValue(0, "kein Anhalten gewuenscht");
            signal_ACC_Anhalten.addLogicalValue(1, "Anhalten gewuenscht");
        }
        return signal_ACC_Anhalten;
    }
    
    /**
     * Length 3 with bound 7 = 2^3 − 1. No logical names are attached.
     */
    public static Signal getSignal_ACC_Status_ACC() {
        if( signal_ACC_Status_ACC == null ) {
            signal_ACC_Status_ACC = new Signal();
            signal_ACC_Status_ACC.setName("ACC_Status_ACC");
            signal_ACC_Status_ACC.setLength(3);
            
            signal_ACC_Status_ACC.addPhysicalRange( BigDecimal.valueOf(1), 7, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Status_ACC;
    }
    
    /**
     * Length 2 with bound 3 = 2^2 − 1. No logical names are attached.
     */
    public static Signal getSignal_ACC_Dynamik() {
        if( signal_ACC_Dynamik == null ) {
            signal_ACC_Dynamik = new Signal();
            signal_ACC_Dynamik.setName("ACC_Dynamik");
            signal_ACC_Dynamik.setLength(2);
            
            signal_ACC_Dynamik.addPhysicalRange( BigDecimal.valueOf(1), 3, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Dynamik;
    }
    
    /**
     * One-bit signal laid out like ACC_Anhalten: full range 0 to 1, plus a logical name for each
     * code.
     */
    public static Signal getSignal_ACC_Minimale_Bremsung() {
        if( signal_ACC_Minimale_Bremsung == null ) {
            signal_ACC_Minimale_Bremsung = new Signal();
            signal_ACC_Minimale_Bremsung.setName("ACC_Minimale_Bremsung");
            signal_ACC_Minimale_Bremsung.setLength(1);
            
            signal_ACC_Minimale_Bremsung.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
            
            signal_ACC_Minimale_Bremsung.addLogicalValue(0, "Anforderung Minimale Bremsung nicht aktiv");
            signal_ACC_Minimale_Bremsung.addLogicalValue(1, "Anforderung Minimale Bremsung aktiv");
        }
        return signal_ACC_Minimale_Bremsung;
    }
    
    /**
     * Returns a new wrapper on each call, but the message, structure and signals inside are the
     * cached statics. A change made through one wrapper is visible through every other wrapper and
     * through the static getters. The message getter runs first and builds everything, so the
     * getter calls below only read caches.
     */
    public static CANMessageExample msg_ACC_01() {
        CANMessageExample cme = new CANMessageExample();
        
        CANMessage message_ACC_01 =  getCANMessage_ACC_01();
        
        cme.message = message_ACC_01;
        
        cme.messageStructure = getMessageStructure_ACC_01_Struct();
        
        // This list is filled separately from the structure's addSignal calls. Keeping the two in
        // step is done by hand in this method.
        cme.signals.add(getSignal_ACC_01_CHK());
        cme.signals.add(getSignal_ACC_01_BZ());
        cme.signals.add(getSignal_ACC_zul_Regelabw_unten());
        cme.signals.add(getSignal_ACC_Sollbeschleunigung());
        cme.signals.add(getSignal_ACC_zul_Regelabw_oben());
        cme.signals.add(getSignal_ACC_neg_Sollbeschl_Grad());
        cme.signals.add(getSignal_ACC_pos_Sollbeschl_Grad());
        cme.signals.add(getSignal_ACC_KD_Fehler());
        cme.signals.add(getSignal_ACC_Anhalten());
        cme.signals.add(getSignal_ACC_Dynamik());
        cme.signals.add(getSignal_ACC_Status_ACC());
        cme.signals.add(getSignal_ACC_Minimale_Bremsung());
        
        return cme;
    }
    
    /**
     * Wraps the checked ReferringTriggeringsException in a RuntimeException that keeps the
     * original as its cause. This lets the lazy getters call it without declaring the exception.
     * It accepts any Message, although every caller here passes a CANMessage.
     */
    private static void setMessageStructure(final Message msg,final MessageStructure str) {
        try {
            msg.setMessageStructure(str);
        } catch (ReferringTriggeringsException e) {
            throw new RuntimeException(e);
        }       
    }
    
    /**
     * Same lazy pattern as ACC_01. "0x30C" decodes to 780.
     */
    public static CANMessage getCanMessage_ACC_02() {
        if( canMessage_ACC_02 == null) {
            canMessage_ACC_02 = new CANMessage();
            canMessage_ACC_02.setName("ACC_02");
            canMessage_ACC_02.setProtocolId(Integer.decode("0x30C"));
            canMessage_ACC_02.setMessageType(CANMsgType.TYPE_APPLICATION);
            
            setMessageStructure(canMessage_ACC_02, getMessageStructure_ACC_02_Struct());
        }
        return canMessage_ACC_02;
    }
    
    /**
     * All fifteen signals keep the positions addSignal assigns, since no returned SignalPosition
     * is adjusted here.
     */
    public static MessageStructure getMessageStructure_ACC_02_Struct() {
        if( messageStructure_ACC_02_Struct == null) {
            messageStructure_ACC_02_Struct = new MessageStructure();
            messageStructure_ACC_02_Struct.setName("ACC_02_Struct");
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_02_CHK());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_02_BZ());  
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Wunschgeschw());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Status_Prim_Anz());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Abstandsindex());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Akustik());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Gesetzte_Zeitluecke());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Optischer_Fahrerhinweis());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Typ_Tachokranz());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Anzeige_Zeitluecke());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Tachokranz());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Display_Prio());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Relevantes_Objekt());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Texte_Primaeranz());
            messageStructure_ACC_02_Struct.addSignal(getSignal_ACC_Status_Anzeige());
            
        }
        return messageStructure_ACC_02_Struct;
    }
    
    /**
     * Length 8 with bound 255 = 2^8 − 1, matching ACC_01_CHK but as a separate object.
     */
    public static Signal getSignal_ACC_02_CHK() {
        if( signal_ACC_02_CHK == null ) {
            signal_ACC_02_CHK = new Signal();
            signal_ACC_02_CHK.setName("ACC_02_CHK");
            signal_ACC_02_CHK.setLength(8);
            
            signal_ACC_02_CHK.addPhysicalRange(BigDecimal.valueOf(1), 255, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_02_CHK;
    }
    
    /**
     * Length 4 with bound 15 = 2^4 − 1, a separate object from ACC_01_BZ.
     */
    public static Signal getSignal_ACC_02_BZ() {
        if( signal_ACC_02_BZ == null ) {
            signal_ACC_02_BZ = new Signal();
            signal_ACC_02_BZ.setName("ACC_02_BZ");
            signal_ACC_02_BZ.setLength(4);
            
            signal_ACC_02_BZ.addPhysicalRange(BigDecimal.valueOf(1), 15, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_02_BZ;
    }
    
    /**
     * Length 10 allows codes 0 to 1023. 0x3FE = 1022 is registered as a logical value, and the
     * range stops at 1021, which leaves both 1022 and 1023 outside it. This getter registers the
     * logical value before the range.
     */
    public static Signal getSignal_ACC_Wunschgeschw() {
        if( signal_ACC_Wunschgeschw == null ) {
            signal_ACC_Wunschgeschw = new Signal();
            signal_ACC_Wunschgeschw.setName("ACC_Wunschgeschw");
            signal_ACC_Wunschgeschw.setLength(10);
           
            signal_ACC_Wunschgeschw.addLogicalValue(Integer.parseInt("3FE", 16), "keine Anzeige");
            
            signal_ACC_Wunschgeschw.addPhysicalRange(BigDecimal.valueOf(0.32), 1021, 0, BigDecimal.valueOf(0) , UNIT_KM_PH);
        }
        return signal_ACC_Wunschgeschw;
    }
    
    /**
     * Two bits give four codes, 0 to 3. Each code has a logical name and also lies inside the
     * range.
     */
    public static Signal getSignal_ACC_Status_Prim_Anz() {
        if( signal_ACC_Status_Prim_Anz == null ) {
            signal_ACC_Status_Prim_Anz = new Signal();
            signal_ACC_Status_Prim_Anz.setName("ACC_Status_Prim_Anz");
            signal_ACC_Status_Prim_Anz.setLength(2);
            
            signal_ACC_Status_Prim_Anz.addLogicalValue(0, "nicht beleuchtet");
            signal_ACC_Status_Prim_Anz.addLogicalValue(1, "gruen");
            signal_ACC_Status_Prim_Anz.addLogicalValue(2, "rot");
            signal_ACC_Status_Prim_Anz.addLogicalValue(3, "gelb");
            signal_ACC_Status_Prim_Anz.addPhysicalRange(BigDecimal.valueOf(1), 3, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Status_Prim_Anz;
    }
    
    /**
     * Length 10 with bound 1023 = 2^10 − 1. No logical names are attached.
     */
    public static Signal getSignal_ACC_Abstandsindex() {
        if( signal_ACC_Abstandsindex == null ) {
            signal_ACC_Abstandsindex = new Signal();
            signal_ACC_Abstandsindex.setName("ACC_Abstandsindex");
            signal_ACC_Abstandsindex.setLength(10);
            
            signal_ACC_Abstandsindex.addPhysicalRange(BigDecimal.valueOf(1), 1023, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Abstandsindex;
    }
    
    /**
     * Length 3 with bound 7 = 2^3 − 1. No logical names are attached.
     */
    public static Signal getSignal_ACC_Akustik() {
        if( signal_ACC_Akustik == null ) {
            signal_ACC_Akustik = new Signal();
            signal_ACC_Akustik.setName("ACC_Akustik");
            signal_ACC_Akustik.setLength(3);
            
            signal_ACC_Akustik.addPhysicalRange(BigDecimal.valueOf(1), 7, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Akustik;
    }
    
    /**
     * All eight 3-bit codes, 0 to 7, are named, so every value in the range also has a logical
     * name.
     */
    public static Signal getSignal_ACC_Gesetzte_Zeitluecke() {
        if( signal_ACC_Gesetzte_Zeitluecke == null ) {
            signal_ACC_Gesetzte_Zeitluecke = new Signal();
            signal_ACC_Gesetzte_Zeitluecke.setName("ACC_Gesetzte_Zeitluecke");
            signal_ACC_Gesetzte_Zeitluecke.setLength(3);
            
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(0, "keine Anzeige");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(1, "Zeitluecke_1");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(2, "Zeitluecke_2");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(3, "Zeitluecke_3");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(4, "Zeitluecke_4");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(5, "Zeitluecke_5");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(6, "Zeitluecke_6");
            signal_ACC_Gesetzte_Zeitluecke.addLogicalValue(7, "Zeitluecke_7");
            
            signal_ACC_Gesetzte_Zeitluecke.addPhysicalRange(BigDecimal.valueOf(1), 7, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Gesetzte_Zeitluecke;
    }
    
    /**
     * One-bit signal with a name for each code and the full range 0 to 1.
     */
    public static Signal getSignal_ACC_Optischer_Fahrerhinweis() {
        if( signal_ACC_Optischer_Fahrerhinweis == null ) {
            signal_ACC_Optischer_Fahrerhinweis = new Signal();
            signal_ACC_Optischer_Fahrerhinweis.setName("ACC_Optischer_Fahrerhinweis");
            signal_ACC_Optischer_Fahrerhinweis.setLength(1);
            
            signal_ACC_Optischer_Fahrerhinweis.addLogicalValue(0, "Fehlerhinweis_AUS");
            signal_ACC_Optischer_Fahrerhinweis.addLogicalValue(1, "Fehlerhinweis_EIN");
            
            signal_ACC_Optischer_Fahrerhinweis.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Optischer_Fahrerhinweis;
    }
    
    /**
     * One-bit signal with only the range and no logical names.
     */
    public static Signal getSignal_ACC_Typ_Tachokranz() {
        if( signal_ACC_Typ_Tachokranz == null ) {
            signal_ACC_Typ_Tachokranz = new Signal();
            signal_ACC_Typ_Tachokranz.setName("ACC_Typ_Tachokranz");
            signal_ACC_Typ_Tachokranz.setLength(1);
            
            signal_ACC_Typ_Tachokranz.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_ACC_Typ_Tachokranz;
    }
    
    /**
     * One-bit signal with a name for each code and the full range 0 to 1.
     */
    public static Signal getSignal_ACC_Anzeige_Zeitluecke() {
        if( signal_ACC_Anzeige_Zeitluecke == null ) {
            signal_ACC_Anzeige_Zeitluecke = new Signal();
            signal_ACC_Anzeige_Zeitluecke.setName("ACC_Anzeige_Zeitluecke");
            signal_ACC_Anzeige_Zeitluecke.setLength(1);
            
            signal_ACC_Anzeige_Zeitluecke.addLogicalValue(0, "keine_Anzeige_Zeitluecke");
            signal_ACC_Anzeige_Zeitluecke.addLogicalValue(1, "Zeitluecke_angefordert");
            
            signal_ACC_Anzeige_Zeitluecke.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Anzeige_Zeitluecke;
    }
    
    /**
     * One-bit signal. Both codes are registered as logical values before the range is added.
     */
    public static Signal getSignal_ACC_Tachokranz() {
        if( signal_ACC_Tachokranz == null ) {
            signal_ACC_Tachokranz = new Signal();
            signal_ACC_Tachokranz.setName("ACC_Tachokranz");
            signal_ACC_Tachokranz.setLength(1);
            
            signal_ACC_Tachokranz.addLogicalValue(0, "Tachokranz_nicht_beleuchtet");
            signal_ACC_Tachokranz.addLogicalValue(1, "");
            
            signal_ACC_Tachokranz.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Tachokranz;
    }
    
    /**
     * Two bits give codes 0 to 3, and all four are named.
     */
    public static Signal getSignal_ACC_Display_Prio() {
        if( signal_ACC_Display_Prio == null ) {
            signal_ACC_Display_Prio = new Signal();
            signal_ACC_Display_Prio.setName("ACC_Display_Prio");
            signal_ACC_Display_Prio.setLength(2);
            
            signal_ACC_Display_Prio.addLogicalValue(0, "hoechste_Prio");
            signal_ACC_Display_Prio.addLogicalValue(1, "mittlere_Prio");
            signal_ACC_Display_Prio.addLogicalValue(2, "geringe_Prio");
            signal_ACC_Display_Prio.addLogicalValue(3, "keine_Prio");
            
            signal_ACC_Display_Prio.addPhysicalRange(BigDecimal.valueOf(1), 3, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Display_Prio;
    }
    
    /**
     * Two bits give codes 0 to 3, and all four are named, in the same layout as ACC_Display_Prio.
     */
    public static Signal getSignal_ACC_Relevantes_Objekt() {
        if( signal_ACC_Relevantes_Objekt == null ) {
            signal_ACC_Relevantes_Objekt = new Signal();
            signal_ACC_Relevantes_Objekt.setName("ACC_Relevantes_Objekt");
            signal_ACC_Relevantes_Objekt.setLength(2);
            
            signal_ACC_Relevantes_Objekt.addLogicalValue(0, "Symbol_nicht_beleuchtet");
            signal_ACC_Relevantes_Objekt.addLogicalValue(1, "Farbe_1");
            signal_ACC_Relevantes_Objekt.addLogicalValue(2, "Farbe_2");
            signal_ACC_Relevantes_Objekt.addLogicalValue(3, "Farbe_3");
            
            signal_ACC_Relevantes_Objekt.addPhysicalRange(BigDecimal.valueOf(1), 3, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Relevantes_Objekt;
    }
    
    /**
     * Length 7 allows 0 to 127, and the range covers all of them. Only codes 0 to 3 get logical
     * names, so codes 4 to 127 have none.
     */
    public static Signal getSignal_ACC_Texte_Primaeranz() {
        if( signal_ACC_Texte_Primaeranz == null ) {
            signal_ACC_Texte_Primaeranz = new Signal();
            signal_ACC_Texte_Primaeranz.setName("ACC_Texte_Primaeranz");
            signal_ACC_Texte_Primaeranz.setLength(7);
            
            signal_ACC_Texte_Primaeranz.addLogicalValue(0, "keine Anzeige");
            signal_ACC_Texte_Primaeranz.addLogicalValue(1, "ACC nicht verfuegbar");
            signal_ACC_Texte_Primaeranz.addLogicalValue(2, "Auto_Auto___");
            signal_ACC_Texte_Primaeranz.addLogicalValue(3, "Auto__Auto__");
            
            signal_ACC_Texte_Primaeranz.addPhysicalRange(BigDecimal.valueOf(1), 127, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Texte_Primaeranz;
    }
    
    /**
     * Three bits give codes 0 to 7. Codes 0 to 4, 6 and 7 are named, while 5 has no logical value.
     */
    public static Signal getSignal_ACC_Status_Anzeige() {
        if( signal_ACC_Status_Anzeige == null ) {
            signal_ACC_Status_Anzeige = new Signal();
            signal_ACC_Status_Anzeige.setName("ACC_Status_Anzeige");
            signal_ACC_Status_Anzeige.setLength(3);
            
            signal_ACC_Status_Anzeige.addLogicalValue(0, "ACC_OFF");
            signal_ACC_Status_Anzeige.addLogicalValue(1, "ACC_INIT");
            signal_ACC_Status_Anzeige.addLogicalValue(2, "ACC_STANDBY");
            signal_ACC_Status_Anzeige.addLogicalValue(3, "ACC_AKTIV");
            signal_ACC_Status_Anzeige.addLogicalValue(4, "ACC_OVERRIDE");
            signal_ACC_Status_Anzeige.addLogicalValue(6, "ACC_FEHLER_REVERS");
            signal_ACC_Status_Anzeige.addLogicalValue(7, "ACC_FEHLER_IRREVERS");
            
            signal_ACC_Status_Anzeige.addPhysicalRange(BigDecimal.valueOf(1), 7, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_ACC_Status_Anzeige;
    }
    
    /**
     * Fresh wrapper around the cached ACC_02 objects. It lists the fifteen signals in the same
     * order the structure adds them.
     */
    public static CANMessageExample msg_ACC_02() {
        CANMessageExample me = new CANMessageExample();
        me.message = getCanMessage_ACC_02();
        me.messageStructure = getMessageStructure_ACC_02_Struct();

        me.signals.add(getSignal_ACC_02_CHK());
        me.signals.add(getSignal_ACC_02_BZ());
        me.signals.add(getSignal_ACC_Wunschgeschw());
        me.signals.add(getSignal_ACC_Status_Prim_Anz());
        me.signals.add(getSignal_ACC_Abstandsindex());
        me.signals.add(getSignal_ACC_Akustik());
        me.signals.add(getSignal_ACC_Gesetzte_Zeitluecke());
        me.signals.add(getSignal_ACC_Optischer_Fahrerhinweis());
        me.signals.add(getSignal_ACC_Typ_Tachokranz());
        me.signals.add(getSignal_ACC_Anzeige_Zeitluecke());
        me.signals.add(getSignal_ACC_Tachokranz());
        me.signals.add(getSignal_ACC_Display_Prio());
        me.signals.add(getSignal_ACC_Relevantes_Objekt());
        me.signals.add(getSignal_ACC_Texte_Primaeranz());
        me.signals.add(getSignal_ACC_Status_Anzeige());
        
        return me;
    }
    
    // CCP_ACC_CRO_01
    
    public static CANMessage getCanMessage_CCP_ACC_CRO_01() {
        // Lazily built like the others. "0x1BFC" decodes to 7164.
        if( canMessage_CCP_ACC_CRO_01 == null) {
            canMessage_CCP_ACC_CRO_01 = new CANMessage();
            canMessage_CCP_ACC_CRO_01.setName("CCP_ACC_CRO_01");
            canMessage_CCP_ACC_CRO_01.setProtocolId(Integer.decode("0x1BFC"));
            canMessage_CCP_ACC_CRO_01.setMessageType(CANMsgType.TYPE_APPLICATION);
            
            setMessageStructure(canMessage_CCP_ACC_CRO_01, getMessageStructure_CCP_ACC_CRO_01());
        }
            
        return canMessage_CCP_ACC_CRO_01;
    }

    /**
     * Holds a single signal at the position addSignal assigns.
     */
    public static MessageStructure getMessageStructure_CCP_ACC_CRO_01() {
        if( messageStructure_CCP_ACC_CRO_01== null) {
            messageStructure_CCP_ACC_CRO_01 = new MessageStructure();
            messageStructure_CCP_ACC_CRO_01.setName("CCP_ACC_CRO_01_Struct");
            
            messageStructure_CCP_ACC_CRO_01.addSignal(getsignal_CCP_ACC_CRO_01_Data());
            
        }
        return messageStructure_CCP_ACC_CRO_01;
    }
    
    public static Signal getsignal_CCP_ACC_CRO_01_Data() {
        // Length 64 with no physical range or logical value, so only the name and length are
        // configured.
        if( signal_CCP_ACC_CRO_01_Data == null ) {
            signal_CCP_ACC_CRO_01_Data = new Signal();
            signal_CCP_ACC_CRO_01_Data.setName("CCP_ACC_CRO_01_Data");
            signal_CCP_ACC_CRO_01_Data.setLength(64);
             
        }
        return signal_CCP_ACC_CRO_01_Data;
    }
    
    /**
     * Fresh wrapper around the cached CCP_ACC_CRO_01 objects, listing its one signal.
     */
    public static CANMessageExample msg_CCP_ACC_CRO_01() {
        CANMessageExample me = new CANMessageExample();
        me.message = getCanMessage_CCP_ACC_CRO_01();
        me.messageStructure = getMessageStructure_CCP_ACC_CRO_01();

        me.signals.add(getsignal_CCP_ACC_CRO_01_Data());
        
        return me;
    }
    
    // CCP_ACC_DTO_01
    
    public static CANMessage getCANMessage_CCP_ACC_DTO_01() {
        // "0x1BFC5C02" decodes to 469523458, which still fits in a Java int, so Integer.decode
        // does not throw.
        if( message_CCP_ACC_DTO_01 == null) {
            message_CCP_ACC_DTO_01 = new CANMessage();
            message_CCP_ACC_DTO_01.setName("CCP_ACC_DTO_01");
            message_CCP_ACC_DTO_01.setProtocolId(Integer.decode("0x1BFC5C02"));
            message_CCP_ACC_DTO_01.setMessageType(CANMsgType.TYPE_APPLICATION);
            
            setMessageStructure(message_CCP_ACC_DTO_01, getMessageStructure_CCP_ACC_DTO_01());
        }
            
        return message_CCP_ACC_DTO_01;
    }

    /**
     * Holds a single signal at the position addSignal assigns.
     */
    public static MessageStructure getMessageStructure_CCP_ACC_DTO_01() {
        if( messageStructure_CCP_ACC_DTO_01 == null) {
            messageStructure_CCP_ACC_DTO_01 = new MessageStructure();
            messageStructure_CCP_ACC_DTO_01.setName("CCP_ACC_DTO_01_Struct");
            
            messageStructure_CCP_ACC_DTO_01.addSignal(getSignal_CCP_ACC_DTO_01_Data());
        }
        return messageStructure_CCP_ACC_DTO_01;
    }
    
    public static Signal getSignal_CCP_ACC_DTO_01_Data() {
        // Length 64 with no physical range or logical value, mirroring the CRO data signal as a
        // separate object.
        if( signal_CCP_ACC_DTO_01_Data == null ) {
            signal_CCP_ACC_DTO_01_Data = new Signal();
            signal_CCP_ACC_DTO_01_Data.setName("CCP_ACC_DTO_01_Data");
            signal_CCP_ACC_DTO_01_Data.setLength(64);
             
        }
        return signal_CCP_ACC_DTO_01_Data;
    }
    
    /**
     * Fresh wrapper around the cached CCP_ACC_DTO_01 objects, listing its one signal.
     */
    public static CANMessageExample msg_CCP_ACC_DTO_01() {
        CANMessageExample me = new CANMessageExample();
        me.message = getCANMessage_CCP_ACC_DTO_01();
        me.messageStructure = getMessageStructure_CCP_ACC_DTO_01();

        me.signals.add(getSignal_CCP_ACC_DTO_01_Data());
        
        return me;
    }
    
    // Diagnose_01
    public static CANMessage getCanMessage_Diagnose_01() {
        // "0x6B2" decodes to 1714.
        if( canMessage_Diagnose_01 == null) {
            canMessage_Diagnose_01 = new CANMessage();
            canMessage_Diagnose_01.setName("Diagnose_01");
            canMessage_Diagnose_01.setProtocolId(Integer.decode("0x6B2"));
            canMessage_Diagnose_01.setMessageType(CANMsgType.TYPE_APPLICATION);
            
            setMessageStructure(canMessage_Diagnose_01, getMessageStructure_Diagnose_01());
        }
            
        return canMessage_Diagnose_01;
    }

    /**
     * Adds ten signals, all at the positions addSignal assigns.
     */
    public static MessageStructure getMessageStructure_Diagnose_01() {
        if( messageStructure_Diagnose_01== null) {
            messageStructure_Diagnose_01 = new MessageStructure();
            messageStructure_Diagnose_01.setName("Diagnose_01_Struct");
            
            messageStructure_Diagnose_01.addSignal(getSignal_DGN_Verlernzaehler());
            messageStructure_Diagnose_01.addSignal(getSignal_KBI_Kilometerstand());
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Jahr());
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Monat());
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Tag());
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Stunde()); 
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Minute());
            messageStructure_Diagnose_01.addSignal(getSignal_UH_Sekunde());
            messageStructure_Diagnose_01.addSignal(getSignal_Kombi_02_alt());
            messageStructure_Diagnose_01.addSignal(getSignal_Uhrzeit_01_alt());
            
        }
        return messageStructure_Diagnose_01;
    }

    /**
     * Length 8 allows 0 to 255. The range stops at 254, and no logical value is attached for 255.
     */
    public static Signal getSignal_DGN_Verlernzaehler() {
        if( signal_DGN_Verlernzaehler == null ) {
            signal_DGN_Verlernzaehler = new Signal();
            signal_DGN_Verlernzaehler.setName("DGN_Verlernzaehler");
            signal_DGN_Verlernzaehler.setLength(8);
            
            signal_DGN_Verlernzaehler.addPhysicalRange(BigDecimal.valueOf(1), 254, 0, BigDecimal.valueOf(0) , null);
            
        }
        return signal_DGN_Verlernzaehler;
    }
    
    /**
     * Length 20 allows codes up to 2^20 − 1 = 1048575. The top two codes, 1048574 and 1048575, are
     * logical values, and the range stops at 1048573 so that they stay outside it.
     */
    public static Signal getSignal_KBI_Kilometerstand() {
        if( signal_KBI_Kilometerstand == null ) {
            signal_KBI_Kilometerstand = new Signal();
            signal_KBI_Kilometerstand.setName("KBI_Kilometerstand");
            signal_KBI_Kilometerstand.setLength(20);
            
            signal_KBI_Kilometerstand.addLogicalValue(1048574, "Init");
            signal_KBI_Kilometerstand.addLogicalValue(1048575, "Fehler");
            
            signal_KBI_Kilometerstand.addPhysicalRange(BigDecimal.valueOf(1), 1048573, 0, BigDecimal.valueOf(0) , UNIT_KM);
        }
        return signal_KBI_Kilometerstand;
    }
    
    /**
     * Length 7 with the full range 0 to 127. Its last BigDecimal is 200, while every other signal
     * here passes 0, or −7.22 for ACC_Sollbeschleunigung.
     */
    public static Signal getSignal_UH_Jahr() {
        if( signal_UH_Jahr == null ) {
            signal_UH_Jahr = new Signal();
            signal_UH_Jahr.setName("UH_Jahr");
            signal_UH_Jahr.setLength(7);
            
            signal_UH_Jahr.addPhysicalRange(BigDecimal.valueOf(1), 127, 0, BigDecimal.valueOf(200) , null);
        }
        return signal_UH_Jahr;
    }
    
    /**
     * Length 4 with bound 15 = 2^4 − 1, and UNIT_MONTH attached.
     */
    public static Signal getSignal_UH_Monat() {
        if( signal_UH_Monat == null ) {
            signal_UH_Monat = new Signal();
            signal_UH_Monat.setName("UH_Monat");
            signal_UH_Monat.setLength(4);
            
            signal_UH_Monat.addPhysicalRange(BigDecimal.valueOf(1), 15, 0, BigDecimal.valueOf(0) , UNIT_MONTH);
        }
        return signal_UH_Monat;
    }
    
    /**
     * Length 5 with bound 31 = 2^5 − 1, and UNIT_D attached.
     */
    public static Signal getSignal_UH_Tag() {
        if( signal_UH_Tag == null ) {
            signal_UH_Tag = new Signal();
            signal_UH_Tag.setName("UH_Tag");
            signal_UH_Tag.setLength(5);
            
            signal_UH_Tag.addPhysicalRange(BigDecimal.valueOf(1), 31, 0, BigDecimal.valueOf(0) , UNIT_D);
        }
        return signal_UH_Tag;
    }
    /**
     * Five bits allow 0 to 31, but the range stops at 23.
     */
    public static Signal getSignal_UH_Stunde() {
        if( signal_UH_Stunde == null ) {
            signal_UH_Stunde = new Signal();
            signal_UH_Stunde.setName("UH_Stunde");
            signal_UH_Stunde.setLength(5);
            
            signal_UH_Stunde.addPhysicalRange(BigDecimal.valueOf(1), 23, 0, BigDecimal.valueOf(0) , UNIT_H);
        }
        return signal_UH_Stunde;
    }
    
    /**
     * Six bits allow 0 to 63, but the range stops at 59.
     */
    public static Signal getSignal_UH_Minute() {
        if( signal_UH_Minute == null ) {
            signal_UH_Minute = new Signal();
            signal_UH_Minute.setName("UH_Minute");
            signal_UH_Minute.setLength(6);
            
            signal_UH_Minute.addPhysicalRange(BigDecimal.valueOf(1), 59, 0, BigDecimal.valueOf(0) , UNIT_MIN);
        }
        return signal_UH_Minute;
    }
    
    /**
     * Six bits allow 0 to 63, but the range stops at 59, the same as UH_Minute.
     */
    public static Signal getSignal_UH_Sekunde() {
        if( signal_UH_Sekunde == null ) {
            signal_UH_Sekunde = new Signal();
            signal_UH_Sekunde.setName("UH_Sekunde");
            signal_UH_Sekunde.setLength(6);
            
            signal_UH_Sekunde.addPhysicalRange(BigDecimal.valueOf(1), 59, 0, BigDecimal.valueOf(0) , UNIT_S);
        }
        return signal_UH_Sekunde;
    }    
    /**
     * One-bit signal with the full range 0 to 1 and no names.
     */
    public static Signal getSignal_Kombi_02_alt() {
        if( signal_Kombi_02_alt == null ) {
            signal_Kombi_02_alt = new Signal();
            signal_Kombi_02_alt.setName("Kombi_02_alt");
            signal_Kombi_02_alt.setLength(1);
            
            signal_Kombi_02_alt.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_Kombi_02_alt;
    }
    
    /**
     * One-bit signal with the full range 0 to 1 and no names.
     */
    public static Signal getSignal_Uhrzeit_01_alt() {
        if( signal_Uhrzeit_01_alt == null ) {
            signal_Uhrzeit_01_alt = new Signal();
            signal_Uhrzeit_01_alt.setName("Uhrzeit_01_alt");
            signal_Uhrzeit_01_alt.setLength(1);
            
            signal_Uhrzeit_01_alt.addPhysicalRange(BigDecimal.valueOf(1), 1, 0, BigDecimal.valueOf(0) , null);
        }
        return signal_Uhrzeit_01_alt;
    }
    
    /**
     * Fresh wrapper around the cached Diagnose_01 objects. It lists the ten signals in the same
     * order the structure adds them.
     */
    public static CANMessageExample msg_Diagnose_01() {
        CANMessageExample me = new CANMessageExample();
        me.message = getCanMessage_Diagnose_01();
        me.messageStructure = getMessageStructure_Diagnose_01();

        me.signals.add(getSignal_DGN_Verlernzaehler());
        me.signals.add(getSignal_KBI_Kilometerstand());
        me.signals.add(getSignal_UH_Jahr());
        me.signals.add(getSignal_UH_Monat());
        me.signals.add(getSignal_UH_Tag());
        me.signals.add(getSignal_UH_Stunde());
        me.signals.add(getSignal_UH_Minute());
        me.signals.add(getSignal_UH_Sekunde());
        me.signals.add(getSignal_Kombi_02_alt());
        me.signals.add(getSignal_Uhrzeit_01_alt());
        return me;
    }

    
    
    // TP20_01
    public static CANMessageExample msg_TP20_01() {
        // This factory is declared before its getters. Placement in the file does not matter for
        // static method calls.
        CANMessageExample me = new CANMessageExample();
        me.message = getCanMessage_Transport20_01();
        me.messageStructure = getMessageStructure_Transport20_01();

        me.signals.add(getSignal_Transport20_01_01());
        return me;
    }

    public static CANMessage getCanMessage_Transport20_01() {
        // The only message here set to TYPE_TRANSPORTPROTOCOL_TP20 and given a TP20 send type.
        // Every other message uses TYPE_APPLICATION. "0x4F0" decodes to 1264.
        if( canMessage_Transport20_01 == null) {
            canMessage_Transport20_01 = new CANMessage();
            canMessage_Transport20_01.setName("TP20_01");
            canMessage_Transport20_01.setProtocolId(Integer.decode("0x4F0"));
            canMessage_Transport20_01.setMessageType(CANMsgType.TYPE_TRANSPORTPROTOCOL_TP20);
            canMessage_Transport20_01.setSendTypeTP20(CANMsgTP20SendType.TP_DYNAMIC);
            
            setMessageStructure(canMessage_Transport20_01, getMessageStructure_Transport20_01());
        }
            
        return canMessage_Transport20_01;
    }

    public static MessageStructure getMessageStructure_Transport20_01() {
        // Holds a single signal at the position addSignal assigns.
        if( messageStructure_Transport20_01 == null) {
            messageStructure_Transport20_01 = new MessageStructure();
            messageStructure_Transport20_01.setName("TP20_01_Struct");
            messageStructure_Transport20_01.addSignal(getSignal_Transport20_01_01());
            
        }
        return messageStructure_Transport20_01;
    }
    
    public static Signal getSignal_Transport20_01_01() {
        // Length 8, but first BigDecimal 0 and bound 1. This breaks the bound = 2^length − 1
        // pattern the other signals follow.
        if( signal_Transport20_01_01 == null ) {
            signal_Transport20_01_01 = new Signal();
            signal_Transport20_01_01.setName("Transport20_01_01");
            signal_Transport20_01_01.setLength(8);
            
            signal_Transport20_01_01.addPhysicalRange(BigDecimal.valueOf(0), 1, 0, BigDecimal.valueOf(0) , null);     
        }
        return signal_Transport20_01_01;
    }

    /**
     * Returns null when no unit is registered under the name. Since addNewUnit never stores a null
     * key, get(null) also returns null.
     */
    static MOSTUnit getUnitByName(String pName) {
        
        return unitMap.get( pName );
    }
    
    /**
     * Units with a null name are dropped without notice. An equal name overwrites the earlier
     * entry. Passing a null unit throws NullPointerException at getName().
     */
    static void addNewUnit(final MOSTUnit pUnit) {
        
        if( pUnit.getName() != null) {
            unitMap.put(pUnit.getName(), pUnit);
        }
    }
    
    /**
     * Returns the HashMap's values view, which is backed by the map and has no guaranteed order.
     * Later addNewUnit calls show up in it, and removing through it removes the unit from the
     * registry.
     */
    public static Collection<MOSTUnit> getUnits() {
    
        return unitMap.values();
    }
    
}
