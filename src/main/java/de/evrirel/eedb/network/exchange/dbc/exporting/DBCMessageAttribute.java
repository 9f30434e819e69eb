/*
 * Builds the message-level attributes of a DBC export. Each nested subclass pairs one attribute
 * name and value type with a getValue that reads from a CANMessageTriggering, its message, or its
 * owner's bus parameters, resolved against the export context's configuration. printlnValue checks
 * the raw value for null and delegates to printValue. printValue converts the value with
 * convertValue and writes one "BA_ ... BO_ <id> <value>;" entry. Both shared enum types are built
 * in static fields when the class initializes, so the resource lookups for message type names
 * happen once.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.FDProtocolType;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Base of every message attribute; subclasses only supply the name, the DBC type and the value
 * source, while printing stays here.
 */
public abstract class DBCMessageAttribute extends DBCTypedAttribute {

  /**
   * Passed to the superclass as the definition keyword, while MESSAGE_VALUE_TAG marks the object
   * kind inside each value line.
   */
  static public final String TAG = "BA_DEF_ BO_";
  public static final String MESSAGE_VALUE_TAG = "BO_";

  /**
   * Built once from CANMessage.DBC_GEN_MSG_SEND_TYPES and shared by every GenMsgSendType instance.
   */
  private static final DBCTypeEnum dbcGenMsgSendTypeEnum = new DBCTypeEnum(CANMessage.DBC_GEN_MSG_SEND_TYPES);
  /**
   * Initialized by calling getAllCANMsgTypes during class initialization, so every CANMsgType key
   * must resolve through ExchangeResources at that point.
   */
  private static final DBCTypeEnum dbcMsgTypeEnum = new DBCTypeEnum(getAllCANMsgTypes());

  /**
   * Every subclass reaches this constructor with its own name and type, while the tag is fixed to
   * TAG.
   */
  public DBCMessageAttribute(final String name, final DBCType dbcType) {
    super(TAG, name, dbcType);
  }

  //--------------------------------------------------------------------------------------------

  public abstract Object getValue(CANMessageTriggering t, DBCExportContext _context);

  /**
   * Prints out the whole line defining the value of this attribute, including
   * the trailing newline character.
   */
  public void printlnValue(final PrintWriter out, Object object, final DBCExportContext _context) {
    // The object must be a CANMessageTriggering, otherwise the cast throws ClassCastException
    // before anything is written.
    CANMessageTriggering triggering = (CANMessageTriggering) object;
    // Only the raw value is tested here, and printValue calls getValue again, so the lookup runs
    // twice for each printed line.
    Object value = getValue(triggering, _context);
    if (value != null) {
      printValue(out, object, _context);
      out.println();
    }
  }

  /**
   * Prints out the value of this attribute
   */
  public void printValue(final PrintWriter out, Object object, DBCExportContext _context) {
    CANMessageTriggering triggering = (CANMessageTriggering) object;
    final Object value = convertValue(getValue(triggering, _context));
    if (value != null) {
      // For a message with protocol id 256 and a converted value of 100, this prints BA_, the
      // quoted name, BO_ 256 100 and a semicolon, with no newline.
      out.print(
          "BA_ "
              + quote(getName())
              + " "
              + MESSAGE_VALUE_TAG
              + " "
              + triggering.getMessage().getProtocolIdForDbc()
              + " "
              + value
              + ";");
    }
  }

  // ------------------------------------------------------------------------------------
  static final class MessageType extends DBCMessageAttribute {

    public MessageType() {
      super("MsgType", dbcMsgTypeEnum);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The key is built with the same "Dbc.CANMsgType." prefix that getAllCANMsgTypes uses to
      // build the enum entries.
      return ExchangeResources.getString("Dbc.CANMsgType." + t.getMessage().getMessageTypeName());
    }

    public Object getDefaultValue() {
      // The default is the resource text for TYPE_APPLICATION, looked up on each call.
      return ExchangeResources.getString("Dbc.CANMsgType." + CANMsgType.TYPE_APPLICATION.name());
    }
  }

  // ------------------------------------------------------------------------------------
  private static String[] getAllCANMsgTypes() {
    String prefix = "Dbc.CANMsgType.";
    ArrayList<String> typeArray = new ArrayList<>();
    // Adds one localized entry per CANMsgType constant, in declaration order, so the enum's order
    // follows the Java enum.
    for (CANMsgType typeObj : CANMsgType.values()) {
      typeArray.add(ExchangeResources.getString(prefix + typeObj.name()));
    }
    // Passing a zero-length array lets toArray allocate a String array of the right size.
    return typeArray.toArray(new String[0]);
  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgCycleTime extends DBCMessageAttribute {

    public GenMsgCycleTime() {
      // The allowed range is 0 to 65535, which fits in an unsigned 16-bit value.
      super("GenMsgCycleTime", new DBCTypeInt(0, 65535));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The cycle time comes from the triggering under the active configuration, not from the
      // message itself.
      return t.getDBCGenMsgCycleTime(_context.configuration);
    }


  }

  // ------------------------------------------------------------------------------------
  static final class VAGTP20_API extends DBCMessageAttribute {

    public VAGTP20_API() {
      // Declared as hex with the range 0 to 0xFF, so the value spans one byte.
      super("VAGTP20_API", new DBCTypeHex(0, 0xFF));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().getDBCVAGTP20_API();
    }


  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgStartDelayTime extends DBCMessageAttribute {

    public GenMsgStartDelayTime() {
      // This attribute and GenMsgDelayTime share the range 0 to 100000, which is wider than the
      // cycle-time attributes allow.
      super("GenMsgStartDelayTime", new DBCTypeInt(0, 100000));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getDBCGenMsgStartDelayTime(_context.configuration);
    }


  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgCycleTimeFast extends DBCMessageAttribute {

    public GenMsgCycleTimeFast() {
      super("GenMsgCycleTimeFast", new DBCTypeInt(0, 65535));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getDBCGenMsgCycleTimeFast(_context.configuration);
    }


  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgDelayTime extends DBCMessageAttribute {

    public GenMsgDelayTime() {
      super("GenMsgDelayTime", new DBCTypeInt(0, 100000));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The configured delay comes wrapped in a holder object, and getValue unwraps it before
      // printing.
      return t.getDBCGenMsgDelayTimePrim(_context.configuration).getValue();
    }


  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgNrOfRepetition extends DBCMessageAttribute {

    public GenMsgNrOfRepetition() {
      super("GenMsgNrOfRepetition", new DBCTypeInt(0, 100));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The repetition count is unwrapped from its holder in the same way and is declared within
      // the range 0 to 100.
      return t.getDBCGenMsgNrOfRepetitionPrim(_context.configuration).getValue();
    }
  }


  // ------------------------------------------------------------------------------------
  public static final String GEN_MSG_SENDTYPE_PREFIX = "Dbc.CANMsgDbcSendType.";
  /**
   * This constant repeats the prefix that getAllCANMsgTypes and MessageType spell out inline.
   */
  public static final String MSG_TYPE_PREFIX = "Dbc.CANMsgType.";

  static final class GenMsgSendType extends DBCMessageAttribute {

    public GenMsgSendType() {
      super("GenMsgSendType", dbcGenMsgSendTypeEnum);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The name of the send-type constant held by the holder forms the resource key, so the
      // printed text is localized rather than the raw enum name.
      return ExchangeResources.getString(GEN_MSG_SENDTYPE_PREFIX + t.getDBCGenMsgSendTypePrim(_context.configuration).getValue().name());
    }

    public Object getDefaultValue() {
      // The default is the localized text for DBC_NO_MSG_SEND_TYPE.
      return ExchangeResources.getString(GEN_MSG_SENDTYPE_PREFIX + CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE.name());
    }
  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgILSupport extends DBCMessageAttribute {

    public GenMsgILSupport() {
      super("GenMsgILSupport", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The result of isDBCGenMsgILSupport is returned as is, and printValue passes it through
      // convertValue before printing.
      return t.isDBCGenMsgILSupport(_context.configuration);
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class VAGTP20_StatConnection extends DBCMessageAttribute {

    public VAGTP20_StatConnection() {
      super("VAGTP20_StatConnection", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // Maps the message flag onto Boolean constants, while the printed text comes from
      // convertValue under the YES_NO_ENUM type.
      return t.getMessage().isDBCVAGTP20_StatConnection() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class VAGTP20_DynConnection extends DBCMessageAttribute {

    public VAGTP20_DynConnection() {
      super("VAGTP20_DynConnection", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCVAGTP20_DynConnection() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class VAGTP20_DynSetup extends DBCMessageAttribute {

    public VAGTP20_DynSetup() {
      super("VAGTP20_DynSetup", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCVAGTP20_DynSetup() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }


  //------------------------------------------------------------------------------------
  static final class NmMessage extends DBCMessageAttribute {

    public NmMessage() {
      super("NmMessage", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCNmMessage() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class NmhMessage extends DBCMessageAttribute {

    public NmhMessage() {
      super("NmhMessage", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCNmhMessage() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //-----------------------------------------------------------------------
  static final class GenMsgPDUConstants extends DBCMessageAttribute {

    public GenMsgPDUConstants() {
      super("GenMsgPDUConstants", DBCTypeString.getInstance());
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The constants text depends on the configuration, and the default of an empty string is
      // declared for the string type.
      return t.getMessage().getDbcGenMsgPDUConstants(_context.configuration);
    }

    public Object getDefaultValue() {
      return "";
    }
  }

  //------------------------------------------------------------------------------------
  static final class DiagRequest extends DBCMessageAttribute {

    public DiagRequest() {
      super("DiagRequest", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCDiagRequest() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class DiagResponse extends DBCMessageAttribute {

    public DiagResponse() {
      super("DiagResponse", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCDiagResponse() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  //------------------------------------------------------------------------------------
  static final class DiagState extends DBCMessageAttribute {

    public DiagState() {
      super("DiagState", YES_NO_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      return t.getMessage().isDBCDiagState() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object getDefaultValue() {
      return "No";
    }
  }

  // ------------------------------------------------------------------------------------
  // Adjustment of the BRS bit where configured
  // Valid values : 1 or 0
  // default value is 1
  static final class FDBRSBit extends DBCMessageAttribute {

    public FDBRSBit() {
      super("CANFD_BRS", ZERO_ONE_ENUM);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The bus parameters are read from the triggering's owner under the active configuration,
      // not from the message.
      CANBusParameter canBusParam = t.getOwner().getCANBusParameter(_context.configuration);
      boolean isBaudRateSwitch = canBusParam.isFdBaudrateSwitch();
      // FD is treated as chosen when the name of the bus's DBC baudrate enum starts with "FD_".
      boolean isFDchosen = canBusParam.getDbcBaudrate().name().startsWith("FD_");
      // All three conditions must hold for "1". For example, a message on FD_BRS over a bus with
      // baud-rate switching but a baudrate name without the "FD_" prefix yields "0".
      return (t.getDBCGenMsgProtocolType(_context.configuration) == FDProtocolType.FD_BRS && isBaudRateSwitch && isFDchosen ) ? "1" : "0";
    }

    public Object getDefaultValue() {
      // The default is "1" even though getValue returns "0" in every case except the one where all
      // three conditions hold.
      return "1";
    }
  }

  //------------------------------------------------------------------------------------
  // Frame format derived from the protocol id length and whether CAN FD is selected
  static final class VFrameFormat extends DBCMessageAttribute {

    public VFrameFormat() {
      super("VFrameFormat", V_FRAME_FORMAT);
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // Only FD_BRS counts as CAN FD here, so any other FDProtocolType is printed as a classic
      // frame.
      FDProtocolType protocol = t.getDBCGenMsgProtocolType(_context.configuration);
      // Is CAN FD Protocol selected ?
      boolean isFD = protocol == FDProtocolType.FD_BRS;

      // Any id length other than STANDARD yields an Extended format. For example, a STANDARD id
      // with FD_BRS gives "StandardCAN_FD".
      if (t.getMessage().getProtocolIdLength() == CANMessage.ProtocolIdLength.STANDARD)
        return isFD ? "StandardCAN_FD" : "StandardCAN";
      return isFD ? "ExtendedCAN_FD" : "ExtendedCAN";
    }

    public Object getDefaultValue() {
      return "StandardCAN";
    }
  }

  // ------------------------------------------------------------------------------------
  static final class GenMsgChkConstant extends DBCMessageAttribute {

    public GenMsgChkConstant() {
      // Declared as hex with the range 0x0 to 0xFFF, which spans twelve bits.
      super("GenMsgChkConstant", new DBCTypeHex(0x0, 0xFFF));
    }

    public Object getValue(CANMessageTriggering t, DBCExportContext _context) {
      // The checksum constant comes from the message under the active configuration, and this
      // subclass declares no default of its own.
      return t.getMessage().getDBCGenMsgChkConst(_context.configuration);
    }
  }
}
