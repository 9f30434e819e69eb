/*
 * Writes one CAN bus as DBC text into an in-memory stream and rates the run by what checks and
 * attribute scans turned up. export calls exportToFile, which runs bus-level checks that feed
 * checkResults through an anonymous monitor, then calls saveDBC. saveDBC computes the signal
 * matrix, filters the message triggerings, runs more checks whose texts become log messages,
 * builds the DBCExportContext and writes the DBC sections in file order. While the messages are
 * written, messages and signals with incorrect DBC attributes are gathered into instance fields.
 * saveErrors then reads those fields, the check results, the log messages and the mapping's rename
 * messages to choose OK, INFO or WARNING and to write the functional log, so it must run after
 * exportToFile on the same instance.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixCAN;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.checks.CANChecks;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixWorkbook;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;
import de.tellevo.util.PartitionMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Export run that an ExportFilterDBC drives; the Factory given to the constructor is what
 * getFactory returns, and every check and the signal matrix work on it.
 */
public class DBCExport extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterDBC>
{
  /**
   * Node name written on a BO_ line when a message has no sender and on an SG_ line when a signal
   * has no receiver, so neither line is left without a node.
   */
  private static final String DUMMY_ECU_NAME = "Vector__XXX";
  /**
   * Written in place of a missing protocol id or message length on BO_ and BO_TX_BU_ lines.
   */
  private static final String NULL_NUMBER = "0";
  /**
   * Unit text of an SG_ line when the signal has no DBC unit.
   */
  private static final String NULL_STRING = DBCAttribute.quote("");

  /**
   * Defaults for factor, offset and minimum on an SG_ line when the signal has no DBC value; the
   * maximum has no constant because getSignalPositionLine derives it from the signal length.
   */
  private static final String FACTOR_DEFAULT = "1.0";
  private static final String OFFSET_DEFAULT = "0.0";
  private static final String RANGE_MIN_DEFAULT = "0.0";

  /**
   * Messages whose hasIncorrectDBCAttributes is true, added by writeMessages and reported by
   * saveIncorrectAttributes; a TreeSet, so each message is listed once and in natural order.
   */
  private SortedSet/*<Message>*/ messagesWithIncorrectAttributes;
  /**
   * Signals with incorrect DBC attributes grouped by their message, filled by writeSignals when
   * either the signal or its position is flagged.
   */
  private PartitionMap/*<Message, Signal>*/ signalsInMessagesWithIncorrectAttributes;
  /**
   * Created lazily by getLogMessages; as a set it drops repeated texts, so a message logged once
   * per attribute or per signal appears once in the functional log.
   */
  private Set<String> logMessages;
  /**
   * Results of the five checks in exportToFile, delivered by its monitor and written by saveErrors
   * as one status, name and description line each.
   */
  private List<CheckResult> checkResults;

  /**
   * Built by saveDBC; saveErrors reads its mapping's rename messages, so saveErrors needs a
   * preceding saveDBC run.
   */
  private DBCExportContext context;



  public DBCExport(final Factory pProxiedFactory)
  {
    super(pProxiedFactory);
  }



  /**
   * Convert the BUS to DBC format
   */
  private void exportToFile(final Configuration config, final CANBus bus, final ByteArrayOutputStream dbcFile, final Properties dbcMapping) throws IOException
  {
    // Wraps the caller's byte stream; the finally block closes the writer, which flushes whatever
    // was printed even when a check or saveDBC throws.
    final Factory proxiedFactory = getFactory();

    final PrintWriter dbcPrintWriter = new PrintWriter(dbcFile);
    try
    {
      /* init checks monitor*/
      messagesWithIncorrectAttributes = new TreeSet();
      signalsInMessagesWithIncorrectAttributes = new PartitionMap();
      this.checkResults = new ArrayList<>();
      // Monitor that only appends results; the checks report here and never stop the export, so
      // saveDBC runs whatever they find.
      final CheckMonitor m = new CheckMonitor()
      {
        @Override
        public void receiveResult(final CheckResult r)
        {
          checkResults.add(r);
        }
        @Override
        public void receiveResults(final Collection<CheckResult> rs)
        {
          checkResults.addAll(rs);
        }
      };

      // The checks get the original bus object, while saveDBC below receives the bus exactly as
      // passed in.
      final CANBus canBus=(CANBus)DBObject.getOriginal(bus);

      // check routing-matrix-consistency
      CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.class, proxiedFactory)
          .check(m, proxiedFactory, canBus);

      // check sendTypes
      CheckRegistry.getInstance().createCheckInstance(CANChecks.SIGNAL_WITH_INVALID_DBC_SEND_TYPE.class, proxiedFactory)
          .check(m, proxiedFactory, canBus);

      // check ISO-TP on the bus
      CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_ISO_TP.class, proxiedFactory)
          .check(m, proxiedFactory, canBus);

      // check MOTOROLA signals
      CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, proxiedFactory)
          .check(m, proxiedFactory, canBus);

      // Fifth check created through the registry in the same way; all five must run before the DBC
      // text is written, because their results share one list.
      CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class, proxiedFactory)
          .check(m, proxiedFactory, canBus);

      // Writes the DBC text and, as it goes, fills the incorrect-attribute collections that
      // saveErrors later reads.
      saveDBC(proxiedFactory, config, bus, dbcPrintWriter, dbcMapping);
    }
    finally
    {
      dbcPrintWriter.close();
    }
  }

  /**
   * Whether the message has incorrect DBC attributes.
   */
  public static boolean isWithIncorrectAttributes(final Message message)
  {
    return message.hasIncorrectDBCAttributes();
  }

  /**
   * Whether the signal position has incorrect DBC attributes.
   */
  public static boolean isWithIncorrectAttributes(final SignalPosition signalPosition)
  {
    return signalPosition.hasIncorrectDBCAttributes();
  }

  /**
   * Whether the signal has incorrect DBC attributes.
   */
  public static boolean isWithIncorrectAttributes(final Signal signal)
  {
    return signal.hasIncorrectDBCAttributes();
  }

  /**
   * Returns the multiplex marker placed between the signal name and " : " on an SG_ line. The
   * multiplexor flag wins over a multiplex code, so a position with both gets " M "; a position
   * with code 3 and no flag gets " m3 "; otherwise the empty string keeps the line as "SG_ name :
   * ...".
   */
  private static String multiplexGroupName(final SignalPosition signalPosition)
  {
    if (signalPosition.isMultiplexFlag())
    {
      return " M ";
    }
    else if (signalPosition.getMultiplexCode() != null)
    {
      return " m" + signalPosition.getMultiplexCode() + " ";
    }
    else
    {
      return "";
    }
  }


  private void saveDBC(final Factory _proxiedFactory, final Configuration _config, final CANBus _bus, final PrintWriter _out, final Properties _dbcMappingFile) throws IOException
  {
    // Messages with 24-bit or 32-bit protocol id lengths are left out of every section that
    // iterates the exported triggerings.
    final List<CANMessage.ProtocolIdLength> unsupportedProtocols = Arrays.asList(CANMessage.ProtocolIdLength.PDU24BIT, CANMessage.ProtocolIdLength.PDU32BIT);

    final SignalMatrixCAN dbcMatrix = new SignalMatrixCAN(_proxiedFactory, _config, _bus);
    dbcMatrix.calculate(_config);
    final SortedSet/*<MessageTriggering>*/ exportedMessageTriggerings = new TreeSet();
    for (final MessageTriggering t : dbcMatrix.getMessageTriggerings())
    {
      // A triggering whose message is not a CANMessage passes this test; a CAN message passes only
      // if its protocol id length is not in the unsupported list. The TreeSet gives all later
      // writers the same order.
      if (!(t.getMessage() instanceof CANMessage) || !unsupportedProtocols.contains(((CANMessage) t.getMessage()).getProtocolIdLength()))
      {
        exportedMessageTriggerings.add(t);
      }
    }
    // Starts empty and is handed to writeMessages, writeDefinitions, writeDefaultValues and
    // writeValues, so each of them sees the same collection.
    final Collection/*<DBCTypedAttribute>*/ dynamicSignalAttributes = new ArrayList();
    // Bus ECUs in natural order, used for the BU_ line, the CM_ BU_ comments and the node
    // attribute values, so those three sections list nodes in the same order.
    final SortedSet/*<ECU>*/ connectedECUs = new TreeSet(_bus.getECUs(_proxiedFactory.getConfiguration()));

    //save these results to export log
    final List<CheckResult> results = new ArrayList();
    // Unlike the checks in exportToFile, these results go to a local list and reach the functional
    // log only as log-message text.
    final KMatrixWorkbook.AddCheckResultsMonitor m = new KMatrixWorkbook.AddCheckResultsMonitor(results);

    // The additional filter limits this configuration-wide check to the messages in the signal
    // matrix.
    GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE gc = new GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE();
    gc.setAdditionalFilter(dbcMatrix.getMessages());
    gc.check(m, _proxiedFactory, _config);

    // get message structures filtered by dbc matrix
    final Collection<MessageStructure> filteredMessageStructures = new HashSet<>();
    final Set<Message> messages = dbcMatrix.getMessages();
    for (final Message message : messages)
    {
      filteredMessageStructures.add(message.getMessageStructure());
    }

    // run structure checks on message structures filtered by dbc matrix
    GlobalChecks.E2E_WITHOUT_PDUCONSTANT gcE2E = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
    GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES gcMultipleSignals = new GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES();
    GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID e2eProfile4Check = new GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID();
    for (MessageStructure messageStructure : filteredMessageStructures)
    {
      gcE2E.check(m, _proxiedFactory, messageStructure);
      gcMultipleSignals.check(m, _proxiedFactory, messageStructure);
      e2eProfile4Check.check(m, _proxiedFactory, messageStructure);
    }

    GlobalChecks.CONTRADICTORY_SNI contradictorySNI = new GlobalChecks.CONTRADICTORY_SNI();
    contradictorySNI.check(m, _proxiedFactory, _bus);

    GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
    gcCanLin.setAdditionalFilter(dbcMatrix.getMessages());
    gcCanLin.check(m, _proxiedFactory, _config);

    // check bus for invisible elements
    if (!_proxiedFactory.getUser().isInternalUser())
    {
      CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_INVISIBLE_ELEMENTS.class, _proxiedFactory)
          .check(m, _proxiedFactory, (CANBus) DBObject.getOriginal(_bus));
    }

    // Copies each check's full text into the log set; results with identical text merge into one
    // entry.
    for (final CheckResult result : results)
    {
      getLogMessages().add(result.getFullString());
    }

    // Gathered before writing starts; writeValues prints their attributes last.
    final Collection<MappedRxAttribute> mappedRxAttributes = getDirectlyConnectedMappedRxAttributes(_bus, _config);

    // The context carries factory, bus, configuration, matrix and name mapping for all writers
    // below.
    context = new DBCExportContext(_proxiedFactory, _bus, _config);
    context.signalMatrix = dbcMatrix;
    context.mapping = new DBCMapping();

 /*
    Note: Mapping has to be read before writing signal names
  */
    if (_dbcMappingFile != null)
    {
      context.mapping.initialize(_dbcMappingFile);
    }

    context.initializeSubstitutionMapping();

    // The writers run in the order the sections appear in a DBC file; writeMessages must run
    // before saveErrors because it fills the incorrect-attribute collections.
    writeHeader(_out);
    writeECUs(_out, connectedECUs, context);
    writeMessages(_out, context, exportedMessageTriggerings, dynamicSignalAttributes, messagesWithIncorrectAttributes, signalsInMessagesWithIncorrectAttributes);
    writeComments(_out, context, connectedECUs, exportedMessageTriggerings, _config, _bus);
    writeDefinitions(_out, dynamicSignalAttributes, context);
    writeDefaultValues(_out, dynamicSignalAttributes, context);
    writeValues(_out, context, connectedECUs, exportedMessageTriggerings, dynamicSignalAttributes, mappedRxAttributes);
    writeSignalValueDescriptions(_out, exportedMessageTriggerings, getLogMessages(), context);

    // PrintWriter never throws on write failures, so checkError, which also flushes, is the only
    // way to see one; turning it into an IOException lets export mark the run as ERROR.
    if (_out.checkError())
    {
      throw new IOException("Could not save the DBC export");
    }
  }

  /**
   * Rates the run and writes the functional log. With no findings of any kind it returns OK and
   * writes nothing. Findings limited to renames, log messages or check results give INFO; any
   * message or signal with incorrect attributes, or any duplicate id, gives WARNING. For example,
   * a single renamed signal alone yields INFO, while one duplicate id yields WARNING.
   */
  private ExportRunResult.RESULT saveErrors(final ByteArrayOutputStream functionalLogFile, final Collection<Integer> messagesWithDuplicateID) throws IOException
  {
    PrintWriter errorPrintWriter = null;
    ExportRunResult.RESULT resultClassification = ExportRunResult.RESULT.OK;
    if (!messagesWithIncorrectAttributes.isEmpty() || !signalsInMessagesWithIncorrectAttributes.keySet().isEmpty() || !messagesWithDuplicateID.isEmpty() || !context.mapping.getRenamedElementsMessage().isEmpty() || !getLogMessages().isEmpty()
        || !checkResults.isEmpty())
    {
      if (messagesWithIncorrectAttributes.isEmpty() && signalsInMessagesWithIncorrectAttributes.keySet().isEmpty() && messagesWithDuplicateID.isEmpty())
      {
        resultClassification = ExportRunResult.RESULT.INFO;
      }
      else
      {
        resultClassification = ExportRunResult.RESULT.WARNING;
      }
      try
      {
        // Order of the log: incorrect attributes, duplicate ids, renamed elements, collected log
        // messages, then the check results of exportToFile.
        errorPrintWriter = new PrintWriter(functionalLogFile);
        saveIncorrectAttributes(errorPrintWriter);
        saveDuplicateIDs(errorPrintWriter, messagesWithDuplicateID);
        saveRenamedElements(errorPrintWriter, context);
        for (final String logMessage : getLogMessages())
        {
          errorPrintWriter.println(logMessage);
        }

        for (CheckResult cr : checkResults)
        {
          errorPrintWriter.format("%s - %s: %s%n", cr.getStatus(), cr.getName(), cr.getDescription());
        }

        // Write failures surface only through checkError; the finally block closes the writer
        // either way.
        if (errorPrintWriter.checkError())
        {
          throw new IOException("Could not save the errors");
        }
      }
      finally
      {
        if (errorPrintWriter != null)
        {
          errorPrintWriter.close();
        }
      }
    }
    return resultClassification;
  }

  /**
   * Prints each rename message of the mapping on its own line.
   */
  private void saveRenamedElements(final PrintWriter errorPrintWriter, final DBCExportContext exportContext)
  {
    if (!context.mapping.getRenamedElementsMessage().isEmpty())
    {
      for (final Iterator it = context.mapping.getRenamedElementsMessage().iterator(); it.hasNext();)
      {
        final String renamedElement = (String) it.next();
        errorPrintWriter.println(renamedElement);
      }
    }
  }

  /**
   * The exception object is only built to obtain its localized text, which lists all duplicate ids
   * in one entry; nothing is thrown.
   */
  private void saveDuplicateIDs(final PrintWriter errorPrintWriter, final Collection<Integer> messagesWithDuplicateID)
  {
    if (!messagesWithDuplicateID.isEmpty())
    {
      final DBCExportException duplicateMessageIDExceptionException = new DuplicateMessageIDException(messagesWithDuplicateID);
      errorPrintWriter.println(duplicateMessageIDExceptionException.getLocalizedMessage());
    }
  }

  /**
   * As with duplicate ids, the exceptions only supply localized text, one entry for the flagged
   * messages and one for the signals grouped by message.
   */
  private void saveIncorrectAttributes(final PrintWriter errorPrintWriter)
  {
    if (!messagesWithIncorrectAttributes.isEmpty())
    {
      final DBCExportException messagesWithIncorrectAttributesException = new MessagesWithIncorrectAttributesDBCExportException(messagesWithIncorrectAttributes);
      errorPrintWriter.println(messagesWithIncorrectAttributesException.getLocalizedMessage());
    }
    if (!signalsInMessagesWithIncorrectAttributes.keySet().isEmpty())
    {
      final DBCExportException signalsInMessagesWithIncorrectAttributesException = new SignalsWithIncorrectAttributesDBCExportException(signalsInMessagesWithIncorrectAttributes);
      errorPrintWriter.println(signalsInMessagesWithIncorrectAttributesException.getLocalizedMessage());
    }
  }

  /**
   * Writes the database comment, then node, message and signal comments, matching the order of the
   * CM_ entries; signal comments are written per exported triggering, in the set's order.
   */
  private static void writeComments(final PrintWriter out, final DBCExportContext _context, final SortedSet/*<ECU>*/ ecus, final SortedSet/*<MessageTriggering>*/ exportedMessageTriggerings, final Configuration config, final CANBus bus)
  {
    writeDBComments(out, _context);
    writeECUComments(out, ecus, _context);
    writeMessageComments(out, exportedMessageTriggerings, _context);
    for (final Iterator it = exportedMessageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessageTriggering messageTriggering = (CANMessageTriggering) it.next();
      writeSignalComments(out, _context, messageTriggering, config, bus);
    }
  }

  private static void writeDBComments(final PrintWriter out, final DBCExportContext _context)
  {
    // Quoted text of bus name, underscore, bus number in the configuration, a space and the
    // generated-by text; for a bus named Body with number 1 it starts "Body_1 ".
    out.println("CM_ " + DBCAttribute.quote(_context.bus.getName() + "_" + _context.bus.getNumber(_context.configuration) + " " + ApplicationContext.getGlobals().getGeneratedBy()) + ";");
  }

  /**
   * Iterates the context's attribute list without the dynamic signal attributes and prints the
   * default of each attribute whose shouldBeExported accepts this context.
   */
  private static void writeDefaultValues(final PrintWriter out, final Collection dynamicSignalAttributes, final DBCExportContext _context)
  {
    for (final Iterator it = _context.getDBCAttributes().iterator(); it.hasNext();)
    {
      final DBCTypedAttribute attribute = (DBCTypedAttribute) it.next();
      if (attribute.shouldBeExported(_context))
      {
        attribute.printlnDefaultValue(out);
      }
    }
  }

  /**
   * Iterates the context's attributes combined with the dynamic signal attributes and prints the
   * definition of each that shouldBeExported accepts.
   */
  private static void writeDefinitions(final PrintWriter out, final Collection<DBCTypedAttribute> dynamicSignalAttributes, final DBCExportContext _context)
  {
    for (DBCTypedAttribute attribute : _context.getDBCAttributes(dynamicSignalAttributes))
    {
      if (attribute.shouldBeExported(_context))
      {
        attribute.printlnDefinition(out);
      }
    }
  }

  /**
   * Only ECUs with a non-null, non-empty description get a CM_ BU_ line; the two blank lines
   * follow only if at least one was written.
   */
  private static void writeECUComments(final PrintWriter out, final SortedSet ecus, final DBCExportContext _context)
  {
    boolean wroteComments = false;

    for (final Iterator it = ecus.iterator(); it.hasNext();)
    {
      final ECU ecu = (ECU) it.next();
      final String comment = ecu.getDescription();
      if (comment != null && comment.length() != 0)
      {
        out.println("CM_ BU_ " + _context.convertECUName(ecu.getName()) + " " + _context.convertCommentWithQuote(comment) + ";");
        wroteComments = true;
      }
    }

    if (wroteComments)
    {
      out.println();
      out.println();
    }
  }

  /**
   * Writes "BU_:" followed by each converted ECU name after a space, for example "BU_: A B", then
   * three blank lines; with no ECUs the line is just "BU_:".
   */
  private static void writeECUs(final PrintWriter out, final SortedSet ecus, final DBCExportContext _context)
  {
    out.print("BU_:");
    for (final Iterator it = ecus.iterator(); it.hasNext();)
    {
      final ECU ecu = (ECU) it.next();
      final String ecuName = _context.convertECUName(ecu.getName());
      out.print(" " + ecuName);
    }
    out.println();
    out.println();
    out.println();
  }

  /**
   * Fixed preamble: the VERSION line, the NS_ keyword list with one tab-indented keyword per line,
   * and an empty BS_ section.
   */
  private static void writeHeader(final PrintWriter out)
  {
    out.println("VERSION \"HNNBNNNYNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN/4/%%%/4/'%**4NNN///\"");
    out.println();
    out.println();
    out.println("NS_ : ");
    out.println("\tNS_DESC_");
    out.println("\tCM_");
    out.println("\tBA_DEF_");
    out.println("\tBA_");
    out.println("\tVAL_");
    out.println("\tCAT_DEF_");
    out.println("\tCAT_");
    out.println("\tFILTER");
    out.println("\tBA_DEF_DEF_");
    out.println("\tEV_DATA_");
    out.println("\tENVVAR_DATA_");
    out.println("\tSGTYPE_");
    out.println("\tSGTYPE_VAL_");
    out.println("\tBA_DEF_SGTYPE_");
    out.println("\tBA_SGTYPE_");
    out.println("\tSIG_TYPE_REF_");
    out.println("\tVAL_TABLE_");
    out.println("\tSIG_GROUP_");
    out.println("\tSIG_VALTYPE_");
    out.println("\tSIGTYPE_VALTYPE_");
    out.println("\tBO_TX_BU_");
    out.println("\tBA_DEF_REL_");
    out.println("\tBA_REL_");
    out.println("\tBA_DEF_DEF_REL_");
    out.println("\tBU_SG_REL_");
    out.println("\tBU_EV_REL_");
    out.println("\tBU_BO_REL_");
    out.println();
    out.println("BS_:");
    out.println();
  }

  /**
   * Like the node comments, only messages with a non-empty description get a CM_ BO_ line keyed by
   * the DBC protocol id.
   */
  private static void writeMessageComments(final PrintWriter out, final SortedSet messageTriggerings, final DBCExportContext _context)
  {
    boolean wroteComments = false;

    for (final Iterator it = messageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessage message = ((CANMessageTriggering) it.next()).getMessage();

      final String comment = message.getDescription();
      if (comment != null && comment.length() != 0)
      {
        out.println("CM_ BO_ " + message.getProtocolIdForDbc() + " " + _context.convertCommentWithQuote(comment) + ";");
        wroteComments = true;
      }
    }

    if (wroteComments)
    {
      out.println();
      out.println();
    }
  }

  /**
   * For each exported triggering, records a flagged message, writes its BO_ line and its SG_
   * lines, and remembers messages with several senders; after a blank line it writes one BO_TX_BU_
   * line per remembered message.
   */
  private static void writeMessages(final PrintWriter out, final DBCExportContext _context, final SortedSet exportedMessageTriggerings, final Collection dynamicSignalAttributes, final SortedSet messagesWithIncorrectAttributes, final PartitionMap signalsInMessagesWithIncorrectAttributes)
  {
    // stores the sending ecus of messages that have more than one sender ecu
    final Map/*<Message, collection<ECU>>*/ message2SendingECUsMap = new HashMap();
    for (final Iterator it = exportedMessageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessage message = ((CANMessageTriggering) it.next()).getMessage();

      if (isWithIncorrectAttributes(message))
      {
        messagesWithIncorrectAttributes.add(message);
      }

      final Collection msgEntries = _context.signalMatrix.getEntries(message);
      for (final Iterator msgEntryIter = msgEntries.iterator(); msgEntryIter.hasNext();)
      {
        final SignalMatrixEntry entry = (SignalMatrixEntry) msgEntryIter.next();
        final SortedSet/*<ECU>*/ receivers = new TreeSet(entry.getReceivers());
      }

      // The returned map holds an entry only when the message has more than one sender, so
      // single-sender messages get no BO_TX_BU_ line.
      message2SendingECUsMap.putAll(writeFirstSendingECU(out, _context, message));

      writeSignals(out, _context, message, signalsInMessagesWithIncorrectAttributes);
    }

    out.println();

    // BO_TX_BU_ lines are written for messages with more than one sender ecu
    for (Iterator it = new TreeSet(message2SendingECUsMap.keySet()).iterator(); it.hasNext();)
    {
      final CANMessage message = (CANMessage) it.next();
      final Collection sendingECUs = (Collection) message2SendingECUsMap.get(message);
      final StringBuffer sendingECUNames = new StringBuffer();

      // Builds a comma-separated list with no spaces; senders {A, B} give "BO_TX_BU_ <id> :A,B;".
      for (final Iterator it1 = sendingECUs.iterator(); it1.hasNext();)
      {
        final ECU sendingECU = (ECU) it1.next();
        sendingECUNames.append(_context.convertECUName(sendingECU.getName()));
        if (it1.hasNext())
        {
          sendingECUNames.append(",");
        }
      }

      // A message without a protocol id is written with id 0.
      out.println("BO_TX_BU_ " + (message.getProtocolId() == null ? NULL_NUMBER : message.getProtocolIdForDbc()) + " :" + sendingECUNames.toString() + ";");
    }
    out.println();
  }

  /**
   * Prints "BO_ id name: length sender" with the first sender in natural order. Senders {A, B} put
   * A on the BO_ line and return {message -> {A, B}} for the BO_TX_BU_ line; one sender returns an
   * empty map; no sender writes the placeholder node and returns an empty map.
   */
  private static Map writeFirstSendingECU(final PrintWriter out, final DBCExportContext _context, final CANMessage message)
  {
    final Map message2SendingECUsMap = new HashMap();
    final String firstSendingECUName;
    final SortedSet/*<ECU> */sendingECUsOfMessage = new TreeSet(_context.signalMatrix.getSenders(message));

    if (!sendingECUsOfMessage.isEmpty())
    {
      if (sendingECUsOfMessage.size() > 1)
      {
        message2SendingECUsMap.put(message, sendingECUsOfMessage);
      }
      final ECU ecu = (ECU) sendingECUsOfMessage.iterator().next();
      firstSendingECUName = ecu.getName();
    }
    else
    {
      firstSendingECUName = DUMMY_ECU_NAME;
    }
    // The BO_ line uses the name from the mapping rather than the message's own name.
    final String messageName = _context.mapping.getMessage(message.getName());
    out.print("BO_ " + (message.getProtocolId() == null ? NULL_NUMBER : message.getProtocolIdForDbc()) + " " + _context.convertName(messageName) + ": " + (message.getLength() == null ? NULL_NUMBER : message.getLengthAsString()));
    out.println(" " + _context.convertECUName(firstSendingECUName));

    return message2SendingECUsMap;
  }


  /**
   * Collects signals into a TreeSet so a signal placed several times in the message gets one CM_
   * SG_ line. The comment is the description followed by the text from getCommentForBZSignal; a
   * line is written only if the joined text is non-empty.
   */
  private static void writeSignalComments(final PrintWriter out, final DBCExportContext _context, final CANMessageTriggering messageTriggering, final Configuration config, final CANBus bus)
  {
    // remove multiple signal positions pointing to shared signals
    final SortedSet signals = new TreeSet();
    final CANMessage message = messageTriggering.getMessage();

    final Collection signalPositions = message.getSignalPositions(_context.configuration);
    for (final Iterator it = signalPositions.iterator(); it.hasNext();)
    {
      final SignalPosition signalPosition = (SignalPosition) it.next();
      final Signal signal = signalPosition.getSignal();

      signals.add(signal);
    }
    boolean wroteComments = false;

    for (final Iterator it = signals.iterator(); it.hasNext();)
    {
      final Signal signal = (Signal) it.next();

      // A mapping result of null falls back to the signal's own name.
      String signalName = _context.mapping.getSignal(message.getName(), signal.getName());
      if (signalName == null)
      {
        signalName = signal.getName();
      }

      String signalComment;
      String BZSignalComment;

      signalComment = signal.getDescription();
      final StringBuilder sBuilder = new StringBuilder();

      if (signalComment != null && signalComment.length() != 0)
      {
        sBuilder.append(signalComment);
      }

      BZSignalComment = signal.getCommentForBZSignal(config, bus, message);
      // Line breaks are removed from that second text only when there is no description.
      if (BZSignalComment.length() != 0 && (signalComment == null || signalComment.length() == 0))
      {
        BZSignalComment = BZSignalComment.replace("\n", "");
      }
      sBuilder.append(BZSignalComment);

      if (!sBuilder.toString().equals(""))
      {
        out.println("CM_ SG_ " + (message.getProtocolId() == null ? "null" : message.getProtocolIdForDbc()) + " " + _context.convertName(signalName) + " " + _context.convertCommentWithQuote(sBuilder.toString()) + ";");
        wroteComments = true;
      }
    }

    if (wroteComments)
    {
      out.println();
      out.println();
    }
  }

  /**
   * Writes one SG_ line per signal position in position order: name, multiplex marker, layout and
   * scaling, then receivers. A position whose signal or position is flagged is recorded under its
   * message for saveErrors.
   */
  private static void writeSignals(final PrintWriter out, final DBCExportContext _context, final Message message, final PartitionMap _signalsInMessagesWithIncorrectAttributes)
  {
    for (final Iterator it = message.getSignalPositionsOrderByPos(_context.configuration).iterator(); it.hasNext();)
    {
      final SignalPosition signalPosition = (SignalPosition) it.next();
      final Signal signal = signalPosition.getSignal();

      if (isWithIncorrectAttributes(signalPosition) || isWithIncorrectAttributes(signal))
      {
        _signalsInMessagesWithIncorrectAttributes.putPartitionElement(message, signal);
      }

      final String signalName = _context.mapping.getSignal(message.getName(), signal.getName());
      out.print(" SG_ " + _context.convertName(signalName));
      out.print(DBCExport.multiplexGroupName(signalPosition));
      out.print(getSignalPositionLine(signalPosition));

      // Receivers are sorted and joined with commas; with none, the placeholder node is written so
      // the line still ends in a node.
      final SortedSet/*<ECU>*/ ecus = new TreeSet(_context.signalMatrix.getReceivers(message, signalPosition));
      if (ecus.isEmpty())
      {
        out.print(_context.convertName(DUMMY_ECU_NAME));
      }
      else
      {
        for (final Iterator it1 = ecus.iterator(); it1.hasNext();)
        {
          final ECU ecu = (ECU) it1.next();
          out.print(_context.convertECUName(ecu.getName()));
          if (it1.hasNext())
          {
            out.print(",");
          }
        }
      }
      out.println();
    }
    out.println();
  }

  /**
   * Builds the part of an SG_ line after the name: start bit, length, byte order (1 Intel, 0
   * Motorola), sign, factor and offset, minimum and maximum, unit. A signal that is neither Intel
   * nor Motorola throws IllegalStateException, which export does not catch. Start bit 7, length 8,
   * Intel, unsigned, no DBC range values gives " : 7|8@1+ (1.0,0.0) [0.0|255]" followed by the
   * unit and two spaces.
   */
  private static String getSignalPositionLine(final SignalPosition signalPosition)
  {
    final Signal signal = signalPosition.getSignal();
    final int wordType;
    if (signal.isWordTypeIntel())
    {
      wordType = 1;
    }
    else if (signal.isWordTypeMotorola())
    {
      wordType = 0;
    }
    else
    {
      throw new IllegalStateException("Invalid signal type: signal type must be either INTEL or MOTOROLA.");
    }

    // Default maximum is 2^length - 1, 255 for length 8; with no length it stays 0 and length is
    // written as 0.
    BigInteger rangeMaximum = BigInteger.valueOf(0);
    if (signal.getLength() != null)
    {

      final int iLength = signal.getLength();
      final BigInteger two = BigInteger.valueOf(2);
      rangeMaximum = two.pow(iLength).subtract(BigInteger.ONE);
    }

    return new StringBuilder()
        .append(" : ").append(signalPosition.getFirstBitPosition4NoKMatrixExp() == null ? NULL_NUMBER : signalPosition.getFirstBitPosition4NoKMatrixExp().toString()).append("|").append(signal.getLength() == null ? NULL_NUMBER : signal.getLength().toString()).append("@").append(wordType).append(
            signal.isSigned() ? "-" : "+").append(" (").append(signal.getDbcRangeFactor() == null ? FACTOR_DEFAULT : signal.getDbcRangeFactor().toString()).append(",").append(signal.getDbcRangeOffset() == null ? OFFSET_DEFAULT : signal.getDbcRangeOffset().toString())
        .append(")").append(" [").append(signal.getDbcRangeMinValue() == null ? RANGE_MIN_DEFAULT : signal.getDbcRangeMinValue().toString()).append("|").append(signal.getDbcRangeMaxValue() == null ? rangeMaximum.toString() : signal.getDbcRangeMaxValue().toString()).append("]")
        .append(" ").append(signal.getDbcRangeUnit() == null ? NULL_STRING : DBCAttribute.quote(signal.getDbcRangeUnit().getName())).append("  ").toString();
  }

  /**
   * Writes a VAL_ line per signal position in position order when the signal has logical
   * encodings, error values included, sorted by their natural order; each pair is "value
   * "description" " and the line ends with ";".
   */
  private static void writeSignalValueDescriptions(final PrintWriter out, final SortedSet/*<MessageTriggering>*/ exportedMessageTriggerings, final Set<String> logMessages, final DBCExportContext _context)
  {
    for (final Iterator it = exportedMessageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessage message = ((CANMessageTriggering) it.next()).getMessage();

      final Collection signalPositions = message.getSignalPositionsOrderByPos(_context.configuration);
      for (final Iterator it1 = signalPositions.iterator(); it1.hasNext();)
      {
        final SignalPosition signalPosition = (SignalPosition) it1.next();
        final Signal signal = signalPosition.getSignal();

        final List<SignalEncodingLogicalValue> logicalEncodings = new ArrayList();
        if (signal.getEncodingAttributes() != null)
        {
          logicalEncodings.addAll(signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue());
        }
        Collections.sort(logicalEncodings);
        if (!logicalEncodings.isEmpty())
        {
          final StringBuffer sigValueDescs = new StringBuffer();

          for (final Iterator it2 = logicalEncodings.iterator(); it2.hasNext();)
          {
            final SignalEncodingLogicalValue logicalValue = (SignalEncodingLogicalValue) it2.next();

            sigValueDescs.append(getLogicalValue(signal, logicalValue, logMessages) + " " + _context.convertCommentWithQuote(logicalValue.getDescription()) + " ");
          }
          final String signalName = _context.mapping.getSignal(message.getName(), signal.getName());
          out.println("VAL_ " + message.getProtocolIdForDbc() + " " + _context.convertName(signalName) + " " + sigValueDescs.toString() + ";");
        }
      }
    }
  }

  /**
   * Values outside int range are logged against the signal and written as 0; a null value is
   * returned as null, which the caller's string concatenation prints as the text null.
   */
  private static BigInteger getLogicalValue(final Signal signal, final SignalEncodingLogicalValue logicalValue, final Set<String> logMessages)
  {
    final BigInteger value = logicalValue.getValue();
    if (value != null)
    {
      if (NumberOps.isOutOfIntegerRange(value))
      {
        logMessages.add(signal.getNameAndNumber() + ": " + ExchangeResources.getString("DBC.LOG.INVALID_LOGICAL_VALUE"));
        return BigInteger.ZERO;
      }
      else
      {
        return value;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Writes BA_ values in a fixed order: database attributes once, node attributes per connected
   * ECU, message attributes per exported triggering, signal attributes per signal triggering, then
   * mapped Rx attributes. After each print the attribute's own log messages are added to the log
   * set.
   */
  private void writeValues(final PrintWriter out, final DBCExportContext _context, final SortedSet/*<ECU>*/ connectedECUs, final SortedSet/*<MessageTriggering>*/ exportedMessageTriggerings, final Collection dynamicSignalAttributes, final Collection mappedRxAttributes)
  {
    for (final Iterator it = _context.getDBCDatabaseAttributes().iterator(); it.hasNext();)
    {
      final DBCDatabaseAttribute databaseAttribute = (DBCDatabaseAttribute) it.next();

      databaseAttribute.printlnValue(out, _context.bus, _context);
      getLogMessages().addAll(databaseAttribute.getLogMessages());
    }

    for (final Iterator it = connectedECUs.iterator(); it.hasNext();)
    {
      final ECU ecu = (ECU) it.next();

      for (final Iterator it1 = _context.getDBCNodeAttributes().iterator(); it1.hasNext();)
      {
        final DBCNodeAttribute attribute = (DBCNodeAttribute) it1.next();

        attribute.printlnValue(out, ecu, _context);

        getLogMessages().addAll(attribute.getLogMessages());
      }
    }

    for (final Iterator it = exportedMessageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessageTriggering messageTriggering = (CANMessageTriggering) it.next();

      for (final Iterator it1 = _context.getDBCMessageAttributes().iterator(); it1.hasNext();)
      {
        final DBCMessageAttribute attribute = (DBCMessageAttribute) it1.next();

        attribute.printlnValue(out, messageTriggering, _context);

        getLogMessages().addAll(attribute.getLogMessages());
      }
    }

    /* signal attributes */
    for (final Iterator it = exportedMessageTriggerings.iterator(); it.hasNext();)
    {
      final CANMessageTriggering triggering = (CANMessageTriggering) it.next();
      // Signal triggerings are sorted so their attribute lines come out in a stable order within
      // each message.
      final SortedSet<CANSignalTriggering> signalTriggerings = new TreeSet<>(triggering.getSignalTriggerings(_context.configuration));
      for (CANSignalTriggering t : signalTriggerings)
      {
        // The context's signal attributes come first and the dynamic ones after them, for every
        // signal triggering.
        final Collection<DBCSignalAttribute> allSignalAttributes = new ArrayList<>(_context.getDBCSignalAttributes());
        allSignalAttributes.addAll(dynamicSignalAttributes);
        for (DBCSignalAttribute attribute : allSignalAttributes)
        {
          attribute.printlnValue(out, t, _context);
          getLogMessages().addAll(attribute.getLogMessages());
        }
      }
    }

    for (final Iterator it = mappedRxAttributes.iterator(); it.hasNext();)
    {
      MappedRxAttribute mappedRx = (MappedRxAttribute) it.next();
      for (final Iterator it2 = _context.getDBCMappedRxAttributes().iterator(); it2.hasNext();)
      {
        final DBCMappedRxAttribute attribute = (DBCMappedRxAttribute) it2.next();

        attribute.printlnValue(out, mappedRx, _context);

        getLogMessages().addAll(attribute.getLogMessages());
      }
    }
  }

  /* Unique identifier (protocol id of the message and signal name), only if a timeout is defined
  * */
  private String getUniqueId(final CANBus bus, final Configuration config, MappedRxAttribute mRx)
  {
    final Signal signal = mRx.getSignalTransfer().getSignal();
    final Message msg = mRx.getSignalTransfer().getMessage(config, bus);

    final BigDecimal timeout = mRx.getCalculatedTimeOutTime(config, bus);

    if ((msg instanceof CANMessage) && timeout != null && ((CANMessage) msg).getProtocolIdForDbc() != null)
    {
      return ((CANMessage) msg).getProtocolIdForDbc() + "_" + signal.getName();
    }
    return null;
  }

  /**
   * Per ECU, keeps the first attribute of each id in the order computedMappedRxAttributes sorts
   * them and drops later ones; attributes without an id are dropped entirely. The set of seen ids
   * is per ECU, so the same id on two ECUs is kept twice. The result is finally sorted with the
   * configuration-aware compareTo.
   */
  private Collection<MappedRxAttribute> getDirectlyConnectedMappedRxAttributes(final CANBus bus, final Configuration config)
  {
    List<MappedRxAttribute> mappedRxAttributes = new ArrayList<>();
    for (final ECU ecu : bus.getECUs((config)))
    {
      final HashSet<String> uniqueTimeouts = new HashSet<>();
      for (MappedRxAttribute mRx : computedMappedRxAttributes(ecu, bus, config))
      {
        if (mRx.getSignalTransfer().getSignal().getName().equals("Motor_03_CHK"))
        {
          System.out.println(mRx.getCalculatedTimeOutTime(config, bus));
        }
        //Only use the first attribute per unique id of an ECU
        String id = getUniqueId(bus, config, mRx);
        if (id != null && !uniqueTimeouts.contains(id))
        {
          mappedRxAttributes.add(mRx);
          uniqueTimeouts.add(id);
        }
      }
    }
    Collections.sort(mappedRxAttributes, new Comparator<MappedRxAttribute>()
    {
      @Override
      public int compare(final MappedRxAttribute o1, final MappedRxAttribute o2)
      {
        return o1.compareTo(o2, config);
      }
    });
    return mappedRxAttributes;
  }

  /**
   * Collects mapped Rx attributes of the ECU's module instances that are connected to this bus;
   * instances on other busses contribute nothing.
   */
  private Collection<MappedRxAttribute> computedMappedRxAttributes(final ECU ecu, final CANBus bus, final Configuration cfg)
  {
    List<MappedRxAttribute> mappedRxAttributes = new ArrayList<>();
    for (ModuleInstance i : ecu.getModuleInstances(cfg))
    {
      if (i.getBusses(cfg).contains(bus))
      {
        mappedRxAttributes.addAll(i.getMappedRxAttributes(cfg, bus));
      }
    }
    //sort by signal transfer, then by timeout
    Collections.sort(mappedRxAttributes, new Comparator<MappedRxAttribute>()
    {
      @Override
      public int compare(final MappedRxAttribute o1, final MappedRxAttribute o2)
      {
        return CompareTo.lexCompareTo(o1.getSignalTransfer(), o2.getSignalTransfer(), o1.getCalculatedTimeOutTime(cfg,bus),o2.getCalculatedTimeOutTime(cfg,bus));
      }
    });
    return mappedRxAttributes;
  }


  /**
   * Creates the set on first use; it is never reset, so it keeps growing across runs on the same
   * instance.
   */
  private Set<String> getLogMessages()
  {
    if (logMessages == null)
    {
      logMessages = new HashSet<String>();
    }
    return logMessages;
  }

  /**
   * Writes the DBC into the result's export file, then rates the run with saveErrors using the
   * bus's duplicate message ids. An IOException from either step goes to the technical log as a
   * stack trace and sets ERROR.
   */
  @Override
  public ExportRunResult export(final ExportFilterDBC filter)
  {
    final ExportRunResult result = new ExportRunResult();
    result.fileType = ExportRunResult.FILE_TYPE.DBC;
    try
    {
      exportToFile(filter.getCfg(), filter.getBus(), result.exportFile, filter.mapping);

      final Set<Integer> messagesWithDuplicateID = filter.getBus().getDuplicateMessageIDs(filter.getCfg());
      // A null duplicate id is replaced by -1 so the reported set holds no null; {null, 5} becomes
      // {5, -1}.
      if (messagesWithDuplicateID.contains(null))
      {
        messagesWithDuplicateID.remove(null);
        messagesWithDuplicateID.add(-1);
      }
      result.setResult(saveErrors(result.functionalLogFile, messagesWithDuplicateID));
    }
    catch (IOException e)
    {
      // The writer is only flushed, not closed; the functional log is not written on this path.
      final PrintWriter technicalLogWriter = new PrintWriter(result.technicalLogFile);
      e.printStackTrace(technicalLogWriter);
      technicalLogWriter.flush();
      result.setResult(ExportRunResult.RESULT.ERROR);
    }
    return result;
  }




}
