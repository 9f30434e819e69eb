/*
 * Holds the quality checks for the CAN and FlexRay network model. Each nested class is one check.
 * Its constructor passes a numeric ID, the business-object class it targets, and a localized name
 * and description to its base class. Its perform method casts the given object to that class and
 * asks the model object a predicate, mostly using the session configuration from the Factory. On
 * failure it fills a localized message template with MessageFormat and reports it to the monitor
 * through sendError or sendWarning. Checks share no state; only the repeated-AST check keeps a
 * set, and only for one call.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Static class with all checks related to the CAN module.
 * Each check carries its own ID.
 */
public final class CANChecks {

  /**
   * All signals in a message structure must be contiguous
   */
  public static class MESSAGE_STRUCTURE_CONTIGUOUS_STRUCTURE extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_CONTIGUOUS_STRUCTURE() {
      // The first argument is this check's numeric ID (20) and the second the business-object
      // class it is tied to. perform casts its DBObject to that class, so the two must match. Name
      // and description are looked up by resource key.
      super(20, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_CONTIGUOUS_STRUCTURE.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_CONTIGUOUS_STRUCTURE.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
      // The cast relies on the object being a MessageStructure, matching the class given to the
      // base constructor.
      MessageStructure messageStructure = (MessageStructure) o;
      // The structure decides contiguity itself against the session configuration. A
      // non-contiguous structure produces only a warning, while most checks in this class report
      // errors.
      if (!messageStructure.isContiguous(fct.getConfiguration())) {
        // The text is a fixed label, not a formatted message, so it does not name the structure.
        // The report is still attached to o.
        sendWarning(monitor, fct, o, getName(),
            getString("QualityUI.label.ContiguousStructure"));
      }
    }
  }

  /**
   * The signal bits within a message structure must not overlap.
   */
  public static class MESSAGE_STRUCTURE_OVERLAPPING_SIGNALS extends AbstractCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_OVERLAPPING_SIGNALS() {
      // ID 21, also tied to MessageStructure, but built on AbstractCheck instead of
      // AbstractGlobalCheck.
      super(21, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_OVERLAPPING_SIGNALS.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_OVERLAPPING_SIGNALS.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure messageStructure = (MessageStructure) o;
      // Overlap is judged against the session configuration. Any overlap is reported as an error,
      // not a warning.
      if (messageStructure.isOverlapping(fct.getConfiguration())) {
        String warning = getString("Checks.CANChecks.MsgStructureSignalsOverlapping");
        Object[] args = {messageStructure.getNameAndNumber(fct.getConfiguration())};
        // MessageFormat puts args[0] in place of {0} in the template. MessageFormat treats a
        // single quote as a quoting character, so a literal apostrophe in the resource text must
        // be doubled.
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * A signal must not be out of range.
   */
  public static class SIGNAL_OUT_OF_RANGE extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_OUT_OF_RANGE() {
      // ID 23, run on each Signal.
      super(23, Signal.class,
          getString("Checks.CANChecks.SIGNAL_OUT_OF_RANGE.Name"),
          getString("Checks.CANChecks.SIGNAL_OUT_OF_RANGE.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      // The range rule itself lives in Signal. The error uses a fixed label and no signal name.
      if (signal.isOutOfRange()) {
        sendError(monitor, fct, o, getName(),
            getString("QualityUI.label.OutOfRange"));
      }
    }
  }

  /**
   * The attributes related to DBC export must conform with the values set by the
   * MessageDBC business object.
   */
  public static class MESSAGE_WITH_INVALID_DBC_ATTRIBUTES extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_WITH_INVALID_DBC_ATTRIBUTES() {
      // ID 38. Targets the Message class rather than CANMessage.
      super(38, Message.class,
          getString("Checks.CANChecks.MESSAGE_WITH_INVALID_DBC_ATTRIBUTES.Name"),
          getString("Checks.CANChecks.MESSAGE_WITH_INVALID_DBC_ATTRIBUTES.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Message message = (Message) o;
      // The message itself decides whether its DBC-export attributes are inconsistent. The error
      // names it with its number for the current configuration.
      if (message.hasIncorrectDBCAttributes()) {
        String warning = getString("Checks.CANChecks.MessageWithIncorrectAttributes");
        Object[] args = {message.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * A PDU with repeating ASTs (that have the same slot id, base cycle and cycle
   * repetition).
   */
  public static class PDU_WITH_REPEATING_ASTS extends AbstractCheck {
    
    /**
     * Create a new check
     */
    public PDU_WITH_REPEATING_ASTS() {
      // Although it is named for PDUs, the check runs once per FlexRay channel and walks every PDU
      // triggering on that channel.
      super(76, FlexRayChannel.class,
          getString("Checks.CANChecks.PDU_WITH_REPEATING_ASTS.Name"),
          getString("Checks.CANChecks.PDU_WITH_REPEATING_ASTS.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      // The set lives for one perform call. Duplicates are therefore found across all triggerings
      // of the same channel, not only within one PDU. Nothing carries over between channels.
      Set<String> keySet = new HashSet<String>();
      FlexRayChannel flexRayChannel = (FlexRayChannel) o;
      for (PDUTriggering t : flexRayChannel.getMessageTriggerings()) {
        // The ASTs are fetched per triggering for the current configuration.
        for (AbsolutelyScheduledTiming ast : t.getAbsolutelyScheduledTimings(fct
                                                                .getConfiguration())) {
          // Joins slot id, base cycle and cycle repetition with commas. For example, slot 5, base
          // cycle 0 and repetition 4 give "5,0,4". The separators keep slot 1 with base 12
          // ("1,12,…") apart from slot 11 with base 2 ("11,2,…").
          String key =
            "" + ast.getSlotId() + "," + ast.getBaseCycle() + "," + ast.getCycleRepetition();
          // A key already in the set means an earlier AST on this channel, in this or a previous
          // triggering, has the same timing. The error names the current triggering and the
          // repeated key.
          if (keySet.contains(key)) {
            String warning =
                getString("Checks.CANChecks.PduWithRepeatingASTs");
            Object[] args = {t.getName(), key};
            String formattedMessage = MessageFormat.format(warning, args);
            sendError(monitor, fct, o, getName(), formattedMessage);
            // break leaves only the inner loop. The remaining ASTs of this triggering are skipped
            // and the outer loop goes on with the next triggering, so each triggering yields at
            // most one error.
            break;
          } else {
            // Only keys seen for the first time are stored, so the set grows by one per distinct
            // timing.
            keySet.add(key);
          }
        }
      }
    }
  }

  /**
   * The slot id and the cycle repetition of each AST of a PDU must be valid.
   */
  public static class PDU_WITH_WRONG_AST_ATTRIBUTES extends AbstractCheck {
    
    /**
     * Create a new check
     */
    public PDU_WITH_WRONG_AST_ATTRIBUTES() {
      // ID 77. The resource keys use the PDU_WRONG_ASTS_VALUES prefix rather than the class name.
      super(77, FlexRayChannel.class,
          getString("Checks.CANChecks.PDU_WRONG_ASTS_VALUES.Name"),
          getString("Checks.CANChecks.PDU_WRONG_ASTS_VALUES.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      FlexRayChannel flexRayChannel = (FlexRayChannel) o;
      // Walks the same triggerings and ASTs as the repeated-AST check, but judges each AST on its
      // own.
      for (PDUTriggering t : flexRayChannel.getMessageTriggerings()) {
        for (AbsolutelyScheduledTiming ast : t.getAbsolutelyScheduledTimings(fct
                                                                .getConfiguration())) {
          // Valid slot ids are 1 through 2047 inclusive. For example, 0 and 2048 fail and 1
          // passes.
          boolean wrongSlotId = ast.getSlotId() < 1 || ast.getSlotId() > 2047;
          // The cycle repetition must be exactly one of the powers of two 1, 2, 4, 8, 16, 32 or
          // 64. For example, 3 and 128 fail and 16 passes.
          boolean wrongCycleRepetition =
                                       !(ast.getCycleRepetition() == 1
                                       || ast.getCycleRepetition() == 2
                                       || ast.getCycleRepetition() == 4
                                       || ast.getCycleRepetition() == 8
                                       || ast.getCycleRepetition() == 16
                                       || ast.getCycleRepetition() == 32 || ast
                                                                            .getCycleRepetition() == 64);
          // Either fault alone raises the error. The message names the AST, not its triggering,
          // and does not say which attribute failed.
          if (wrongSlotId || wrongCycleRepetition) {
            String warning =
                getString("Checks.CANChecks.PduWrongASTAttributes");
            Object[] args = {ast.getName()};
            String formattedMessage = MessageFormat.format(warning, args);
            sendError(monitor, fct, o, getName(), formattedMessage);
            // Only the first bad AST per triggering is reported. Later ASTs of that triggering are
            // not examined, and checking goes on with the next triggering.
            break;
          }
        }
      }
    }
  }

  /**
   * The DBC attributes of the signal positions of a message structure must be
   * correct.
   */
  public static class MESSAGE_STRUCTURE_WITH_INVALID_DBC_ATTRIBUTES extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_WITH_INVALID_DBC_ATTRIBUTES() {
      // ID 39. Checks the DBC attributes held on the structure's signal positions rather than on
      // the structure.
      super(39, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_WITH_INVALID_DBC_ATTRIBUTES.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_WITH_INVALID_DBC_ATTRIBUTES.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure messageStructure = (MessageStructure) o;
      // Stops at the first signal position with wrong DBC attributes. A structure therefore gets
      // at most one error, and the message names the structure, not the position.
      for (SignalPosition sigPos : messageStructure.getSignalPositions()) {
        if (sigPos.hasIncorrectDBCAttributes()) {
          String warning =
              getString("Checks.CANChecks.MessageStructureWithIncorrectAttributes");
          Object[] args = {messageStructure.getName()};
          String formattedMessage = MessageFormat.format(warning, args);
          sendError(monitor, fct, o, getName(), formattedMessage);
          break;
        }
      }
    }
  }

  /**
   * The signal attributes related to DBC export must conform with the values set
   * by the SignalDBC business object.
   */
  public static class SIGNAL_WITH_INVALID_DBC_ATTRIBUTES extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_WITH_INVALID_DBC_ATTRIBUTES() {
      // ID 40, the signal-level counterpart of check 38.
      super(40, Signal.class,
          getString("Checks.CANChecks.SIGNAL_WITH_INVALID_DBC_ATTRIBUTES.Name"),
          getString("Checks.CANChecks.SIGNAL_WITH_INVALID_DBC_ATTRIBUTES.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      if (signal.hasIncorrectDBCAttributes()) {
        String warning = getString("Checks.CANChecks.SignalWithIncorrectAttributes");
        Object[] args = {signal.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The length of a signal must be within the valid range.
   */
  public static class SIGNAL_LENGTH_NOT_SPECIFIED extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_LENGTH_NOT_SPECIFIED() {
      // ID 42. The name speaks of an unspecified length, but the test is whether the length is out
      // of range.
      super(42, Signal.class,
          getString("Checks.CANChecks.SIGNAL_LENGTH_NOT_SPECIFIED.Name"),
          getString("Checks.CANChecks.SIGNAL_LENGTH_NOT_SPECIFIED.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      if (signal.isLengthOutOfRange()) {
        String warning = getString("Checks.CANChecks.SignalLengthNotSpecified");
        Object[] args = {signal.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The init value shall be in the range of the encoding attributes.
   */
  public static class SIGNAL_INIT_VALUE_OUTSIDE_LOGICAL_RANGE extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_INIT_VALUE_OUTSIDE_LOGICAL_RANGE() {
      // ID 44, run on each Signal.
      super(44, Signal.class, getString("Checks.CANChecks.SIGNAL_INIT_VALUE_OUTSIDE_LOGICAL_RANGE.Name"),
          getString("Checks.CANChecks.SIGNAL_INIT_VALUE_OUTSIDE_LOGICAL_RANGE.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      // The checks short-circuit in order. The range test runs only when the signal has encoding
      // attributes and an init value for this configuration. If either is null the signal passes
      // silently. getInitValue is called twice with the same configuration.
      if (signal.getEncodingAttributes() != null 
          && signal.getInitValue(fct.getConfiguration()) != null 
          && !signal.getEncodingAttributes()
                                                  .isValueReferencedInRange(signal.getInitValue(fct.getConfiguration()))) {
        String warning =
            getString("Checks.CANChecks.SignalInitValueOutsideLogicalRange");
        Object[] args = {signal.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The initial value of a signal must be sensible for the K-Matrix export.
   */
  public static class SIGNAL_INIT_VALUE_UNNECESSARY extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_INIT_VALUE_UNNECESSARY() {
      // ID 45, run on each Signal.
      super(45, Signal.class,
          getString("Checks.CANChecks.SIGNAL_INIT_VALUE_UNNECESSARY.Name"),
          getString("Checks.CANChecks.SIGNAL_INIT_VALUE_UNNECESSARY.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      // Whether the init value makes sense for K-Matrix export is decided entirely by the signal,
      // without the configuration.
      if (!signal.isInitValKMatrixExportSensible()) {
        String warning =
            getString("Checks.CANChecks.SignalInitValueUnnecessary");
        Object[] args = {signal.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * Signal ranges must not be overlapping
   */
  public static class SIGNAL_WITH_OVERLAPPING_CODINGS extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public SIGNAL_WITH_OVERLAPPING_CODINGS() {
      // ID 46, run on each Signal.
      super(46, Signal.class,
          getString("Checks.CANChecks.SIGNAL_WITH_OVERLAPPING_CODINGS.Name"),
          getString("Checks.CANChecks.SIGNAL_WITH_OVERLAPPING_CODINGS.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      Signal signal = (Signal) o;
      // An error is raised when the signal reports overlapping value ranges in its codings.
      if (signal.isRangeOverlapping()) {
        String warning =
            getString("Checks.CANChecks.SignalWithOverlappingCodings");
        Object[] args = {signal.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * Signals shall fit into the data of configured Message Length.
   */
  public static class MESSAGE_STRUCTURE_EXCEEDS_LENGTH extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_EXCEEDS_LENGTH() {
      // ID 50. Runs on CANMessage objects, although the name mentions a message structure.
      super(50, CANMessage.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_EXCEEDS_LENGTH.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_EXCEEDS_LENGTH.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      CANMessage message = (CANMessage) o;
      // A message with no length set is skipped, so hasValidLength is only asked when a length
      // exists.
      if (message.getLength() != null) {
        if (!message.hasValidLength()) {
          String warning =
              getString("Checks.CANChecks.MessageStructureExceedsLength");
          Object[] args = {message.getNameAndNumber(fct.getConfiguration())};
          String formattedMessage = MessageFormat.format(warning, args);
          sendError(monitor, fct, o, getName(), formattedMessage);
        }
      }
    }
  }

  /**
   * Restricted Transport protocol Message length in case of ISO-TP messages or
   * TP20 messages.
   */
  public static class MESSAGE_TRANSPORTPROTOCOL_INVALID_LENGTH extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_TRANSPORTPROTOCOL_INVALID_LENGTH() {
      // ID 51, run on CANMessage objects and narrowed further by isAppropriate below.
      super(51, CANMessage.class,
          getString("Checks.CANChecks.MESSAGE_TRANSPORTPROTOCOL_INVALID_LENGTH.Name"),
          getString("Checks.CANChecks.MESSAGE_TRANSPORTPROTOCOL_INVALID_LENGTH.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      CANMessage message = (CANMessage) o;
      // The length rule for transport-protocol messages is held in CANMessage. This perform does
      // not test the message type itself.
      if (message.tpMessageInvalidLength()) {
        String warning =
            getString("Checks.CANChecks.MessageTransportprotocolInvalidLength");
        Object[] args = {message.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }

    /**
     * Narrows the objects this check applies to beyond the class passed to the constructor.
     */
    @Override
    public boolean isAppropriate(DBObject o) {
      // instanceof is tested first, so the casts run only on CANMessage objects, and a null o
      // yields false. A message of either the TP20 or the ISO-TP type qualifies.
      return o instanceof CANMessage
          && (((CANMessage) o).isTypeTransportProtocolTp20() ||
              ((CANMessage) o).isTypeTransportProtocolIsoTp());
    }
  }

  /**
   * The computed length of a message must not be bigger than the specified
   * length.
   */
  public static class MESSAGE_STRUCTURE_COMPUTED_LENGTH extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_COMPUTED_LENGTH() {
      // ID 61, run on each MessageStructure.
      super(61, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_COMPUTED_LENGTH.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_COMPUTED_LENGTH.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure str = (MessageStructure) o;
      // An error is raised only when the computed length is strictly bigger than the specified
      // one, as the method name states.
      if (str.isCalculatedBiggerSpecifiedLength()) {
        String warning =
            getString("Checks.CANChecks.ComputedLengthVSspecifiedLength");
        Object[] args = {str.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * 32Bit-Alignment: signals longer than 32 bit must be correctly aligned.
   */
  public static class MESSAGE_STRUCTURE_SIGNALS_LONGER_32BIT_ALIGNMENT extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_SIGNALS_LONGER_32BIT_ALIGNMENT() {
      // ID 62. The resource keys drop the _ALIGNMENT suffix of the class name.
      super(62, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_SIGNALS_LONGER_32BIT.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_SIGNALS_LONGER_32BIT.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure str = (MessageStructure) o;
      // There is no break here, unlike the DBC-attribute loop. Each misaligned signal position
      // raises its own error naming its signal, so one structure can yield several errors.
      for (SignalPosition sp : str.getSignalPositions()) {
        if (sp.isBigSignalsAlignmentIncorrect()) {
          String warning =
              getString("Checks.CANChecks.MsgStructureSignalsLonger32Bit");
          Object[] args = {sp.getSignal().getName()};
          String formattedMessage = MessageFormat.format(warning, args);
          sendError(monitor, fct, o, getName(), formattedMessage);
        }
      }
    }
  }

  /**
   * Only one "Mux Signal" shall be in a structure.
   */
  public static class MESSAGE_STRUCTURE_ONE_MUX_SIGNAL_RULE extends AbstractCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_ONE_MUX_SIGNAL_RULE() {
      // ID 63, built on AbstractCheck.
      super(63, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_ONE_MUX_SIGNAL_RULE.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_ONE_MUX_SIGNAL_RULE.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure str = (MessageStructure) o;
      // Whether the structure has more than one mux signal is judged against the session
      // configuration. The message names the structure without its number.
      if (str.isMultipleMuxSignal(fct.getConfiguration())) {
        String warning =
            getString("Checks.CANChecks.MsgStructureOneMuxSignalRule");
        Object[] args = {str.getName()};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The size of the mux signal of a message structure must be valid.
   */
  public static class MESSAGE_STRUCTURE_MUX_SIGNAL_SIZE extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_MUX_SIGNAL_SIZE() {
      // ID 64, run on each MessageStructure.
      super(64, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_MUX_SIGNAL_SIZE.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_MUX_SIGNAL_SIZE.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure str = (MessageStructure) o;
      // The size rule for the mux signal is held in MessageStructure, and no configuration is
      // passed.
      if (str.isMuxSignalSizeInvalid()) {
        String warning =
            getString("Checks.CANChecks.MsgStructureMuxSignalSize");
        Object[] args = {str.getName()};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The mux values of a message structure must be valid.
   */
  public static class MESSAGE_STRUCTURE_INVALID_MUX_VALUES extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_STRUCTURE_INVALID_MUX_VALUES() {
      // ID 65, run on each MessageStructure.
      super(65, MessageStructure.class,
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_INVALID_MUX_VALUES.Name"),
          getString("Checks.CANChecks.MESSAGE_STRUCTURE_INVALID_MUX_VALUES.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      MessageStructure str = (MessageStructure) o;
      // The validity of the mux values is decided by the structure, and one error is raised per
      // structure.
      if (str.isMuxValuesInvalid()) {
        String warning =
            getString("Checks.CANChecks.MsgStructureInvalidMuxValues");
        Object[] args = {str.getName()};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The CAN Bus shall be VAG specific.
   */
  public static class BUS_MANUFACTURER_VAG extends AbstractCheck {
    
    /**
     * Create a new check
     */
    public BUS_MANUFACTURER_VAG() {
      // ID 68, run on each CANBus and built on AbstractCheck.
      super(68, CANBus.class,
          getString("Checks.CANChecks.BUS_MANUFACTURER_VAG.Name"),
          getString("Checks.CANChecks.BUS_MANUFACTURER_VAG.Description"));
    }
    
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
                                                              throws Exception {
      CANBus bus = (CANBus) o;
      // The bus answers for the current configuration. An error is raised when the answer is
      // false.
      if (!bus.isManufacturerVAG(fct.getConfiguration())) {
        String warning = getString("Checks.CANChecks.BusManufacturerVag");
        Object[] args = {bus.getNameAndNumber(fct.getConfiguration())};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }

  /**
   * The ID of a message shall be in a valid range.
   */
  public static class MESSAGE_ID_OUT_OF_RANGE extends AbstractGlobalCheck {
    
    /**
     * Create a new check
     */
    public MESSAGE_ID_OUT_OF_RANGE() {
      // ID 73, run on each CANMessage.
      super(73, CANMessage.class,
          getString("Checks.CANChecks.MESSAGE_ID_OUT_OF_RANGE.Name"),
          getString("Checks.CANChecks.MESSAGE_ID_OUT_OF_RANGE.Description"));
    }

    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
        throws Exception {
      CANMessage msg = (CANMessage) o;
      // The range rule for the protocol ID is held in CANMessage.
      if (!msg.isProtocolIDcorrect()) {
        String warning = getString("Checks.CANChecks.MessageIDOutOfRange");
        // Two arguments: {0} gets the message name and {1} its protocol ID as a hex string, so the
        // template can show the offending value.
        Object[] args = {msg.getName(), msg.getProtocolIdAsHexString()};
        String formattedMessage = MessageFormat.format(warning, args);
        sendError(monitor, fct, o, getName(), formattedMessage);
      }
    }
  }
  
  /**
   * Signals with signal name *_car_wakeup must be OnChange, signals with name
   * *_cab (but not containing si_cab) must be OnChangeWithRepetition with 3
   * active repetitions.
   */
  public static class SIGNAL_WITH_INVALID_DBC_SEND_TYPE extends AbstractGlobalCheck {

    /**
     * The suffixes are compared after lower-casing both sides, so their casing here does not
     * matter. For example, a signal named "Door_CAR_WAKEUP" still matches.
     */
    private static final String CAR_WAKEUP = "_Car_WakeUp";
    private static final String CAB = "_CAB";
    /**
     * Used only as an exclusion: a name containing it anywhere is not treated as a cab signal.
     */
    private static final String SI_CAB = "SI_CAB";

    /**
     * Create a new check
     */
    public SIGNAL_WITH_INVALID_DBC_SEND_TYPE() {
      // ID 95. The check is registered on CANBus, not Signal. perform walks every message
      // triggering of the bus and each of its signal triggerings, and reports every finding
      // against the bus.
      super(95, CANBus.class, getString("Checks.CANChecks.SIGNAL_WITH_INVALID_DBC_SEND_TYPE.Name"),
          getString("Checks.CANChecks.SIGNAL_WITH_INVALID_DBC_SEND_TYPE.Description"));
    }

    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
        throws Exception {
      CANBus canBus = (CANBus) o;
      // The configuration is fetched once and reused for every triggering lookup.
      Configuration cfg = fct.getConfiguration();
      for (MessageTriggering messTrig : canBus.getMessageTriggerings(cfg)) {
        for (CANSignalTriggering sigTrig : messTrig.getSignalTriggerings(cfg)) {
          // Example: "Door_Car_WakeUp" lower-cases to "door_car_wakeup", which ends in
          // "_car_wakeup", so isWakeup is true.
          boolean isWakeup =
              sigTrig.getSignal().getName().toLowerCase().endsWith(CAR_WAKEUP.toLowerCase());
          // A name ending in "_cab" counts unless it contains "si_cab" anywhere. For example,
          // "Light_CAB" qualifies and "Mirror_SI_CAB" does not. No name can end in both suffixes,
          // so isWakeup and isCab are never both true.
          boolean isCab =
              sigTrig.getSignal().getName().toLowerCase().endsWith(CAB.toLowerCase())
                  && !sigTrig.getSignal().getName().toLowerCase().contains(SI_CAB.toLowerCase());
          // The expected type is OnChange for wake-up signals and OnChangeWithRepetition
          // otherwise. It is computed for every signal but used only when isWakeup or isCab holds.
          SignalDBC.CANSigDbcSendType sendType =
              isWakeup ? SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE
                  : SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION;
          // A wake-up or cab signal whose configured send type differs from the expected one gets
          // a warning. The warning names the signal and the expected type.
          if ((isWakeup || isCab) && !sendType.equals(sigTrig.getDBCGenSigSendType(cfg))) {
            String warning =
                getString("Checks.CANChecks.CANSignalWithIncorrectSendType");
            Object[] args =
                {sigTrig.getSignal().getNameAndNumber(fct.getConfiguration()), sendType.toString()};
            String formattedMessage = MessageFormat.format(warning, args);
            sendWarning(monitor, fct, o, getName(), formattedMessage);
          } else if(isCab && sigTrig.getActiveRepetitions(cfg) != 3) {
            String warning =
                getString("Checks.CANChecks.CANSignalWithIncorrectSendTypeRepetition");
            Object[] args =
                {sigTrig.getSignal().getNameAndNumber()};
            String formattedMessage = MessageFormat.format(warning, args);
            sendWarning(monitor, fct, o, getName(), formattedMessage);
          }
        }
      }
    }
  }

  /**
   * Private constructor as this class provides only
   * static methods.
   */
  private CANChecks() {
    //nothing to do
  }

  /**
   * Returns a string of the exchange resources.
   *
   * @param key the key for the string
   * @return string from the exchange resources
   */
  private static String getString(String key) {
    // Every check name, description and message template in this class is looked up by key through
    // this method.
    return ExchangeResources.getString(key);
  }

}
