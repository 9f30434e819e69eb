/*
 * Bundles the global consistency checks of the network model as static nested classes. Each check
 * extends AbstractGlobalCheck and passes a numeric ID, the class of object it runs on, and a name
 * and description looked up in ExchangeResources. Each perform method casts the object it is
 * given, queries the model, mostly for the factory's current configuration, and reports each
 * finding through sendError, sendWarning or monitor.receiveResult. Some findings use the typed
 * CheckResult subclasses declared here, such as ElementNotUsed or PushDownConfigAssignment, so
 * that a consumer can act on them. The helpers at the end (format, names, hex, NAME_ORDER,
 * configuration, ecus) build message texts and sort IDs and names, so the same model gives the
 * same findings in the same order. The file keeps no mutable static state of its own.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static class with the global consistency checks over the network model: buses, ECUs,
 * configurations, configuration assignments and the elements of a configuration.
 * Each check carries its own ID.
 */
public final class GlobalChecks {

	/**
	 * Private constructor as this class provides only static members.
	 */
	private GlobalChecks() {
		// nothing to do
	}

	/**
	 * Returns a string of the exchange resources.
	 *
	 * @param key the key for the string
	 * @return string from the exchange resources
	 */
	public static String getString(String key) {
		// Every name, description and message pattern used by the checks below is fetched here by
		// a key starting with Checks.GlobalChecks, so renaming a check means renaming its keys in
		// the exchange resources too.
		return ExchangeResources.getString(key);
	}

	/**
	 * Formats the message pattern of the given key with the arguments.
	 */
	static String format(String key, Object... args) {
		// The pattern is looked up by key, then its placeholders {0}, {1}, … are filled in
		// argument order. For example, the pattern "Bus {0}: ID {1} used by {2}" with "B1",
		// "0x1A0" and "M1, M2" gives "Bus B1: ID 0x1A0 used by M1, M2". MessageFormat formats
		// plain numbers with the default locale, which may add grouping separators. IDs are
		// therefore passed through hex first and arrive as ready-made strings.
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * The sorted names joined by commas.
	 */
	static String names(Collection<?> col) {
		// A TreeSet sorts the texts and drops repeats, so the joined text does not depend on the
		// iteration order of the collection. For example, objects named M2, M1 and M2 give "M1,
		// M2".
		Set<String> names = new TreeSet<String>();
		for (Object o : col) {
			// Nameable objects contribute their name. Anything else, such as the Integer, String
			// or enum values some checks pass in, contributes its String.valueOf text.
			names.add(o instanceof INameable ? ((INameable) o).getName() : String.valueOf(o));
		}
		StringBuilder buf = new StringBuilder();
		for (String n : names) {
			// A separator goes only between two names, so one name gives no comma and an empty
			// collection gives an empty string.
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(n);
		}
		return buf.toString();
	}

	/**
	 * The signal matrix of the bus, calculated for the configuration.
	 */
	static SignalMatrix signalMatrix(Bus bus, Configuration cfg) {
		// A new matrix is built and calculated for the configuration on each call. Nothing is
		// cached, so every check that asks for the matrix of the same bus computes it again.
		SignalMatrix matrix = new SignalMatrix(null, cfg, bus);
		matrix.calculate(cfg);
		return matrix;
	}

	// ###################################### results ######################################

	/**
	 * Result for an element that nothing uses; the user may delete the element.
	 */
	public static class ElementNotUsed extends CheckResult {

		/**
		 * The status is fixed to WARNING. Checks hand this result to monitor.receiveResult
		 * themselves instead of calling sendWarning, so a consumer can recognise an unused element
		 * by the result's type.
		 */
		public ElementNotUsed(AbstractCheck check, Configuration cfg, Element e, String name, String descr) {
			super(check, cfg, e, CheckResult.Status.WARNING, name, descr);
		}
	}

	/**
	 * Result about one configuration assignment of an element.
	 */
	public abstract static class AbstractConfigAssignmentResult extends CheckResult {

		/** the configuration assignment found */
		public final ConfigurationAssignment ca;

		/**
		 * The common base of the configuration assignment findings. All of them are warnings about
		 * the element e, and they keep the exact assignment in ca so that a consumer can change or
		 * remove that assignment.
		 */
		protected AbstractConfigAssignmentResult(AbstractCheck check, Configuration cfg, Element e,
				ConfigurationAssignment ca, String name, String descr) {
			super(check, cfg, e, CheckResult.Status.WARNING, name, descr);
			// Stored as given; the field is public and final, so consumers read it directly.
			this.ca = ca;
		}
	}

	/**
	 * The element is added explicitly to a configuration that already inherits it.
	 */
	public static class RedundantConfigAddition extends AbstractConfigAssignmentResult {

		/**
		 * Produced when the element is explicitly added to a configuration that already inherits
		 * it, which makes the explicit selection removable.
		 */
		public RedundantConfigAddition(AbstractCheck check, Configuration cfg, Element e, ConfigurationAssignment ca,
				String name, String descr) {
			super(check, cfg, e, ca, name, descr);
		}
	}

	/**
	 * The element is removed explicitly from a configuration that already inherits the removal.
	 */
	public static class RedundantConfigRemoval extends AbstractConfigAssignmentResult {

		/**
		 * Produced when the element is explicitly removed from a configuration that already
		 * inherits that removal.
		 */
		public RedundantConfigRemoval(AbstractCheck check, Configuration cfg, Element e, ConfigurationAssignment ca,
				String name, String descr) {
			super(check, cfg, e, ca, name, descr);
		}
	}

	/**
	 * The configuration assignment sets nothing, all its values are inherited.
	 */
	public static class UneccessaryConfigAssignment extends AbstractConfigAssignmentResult {

		/**
		 * Produced when an assignment that is neither a redundant addition nor a redundant removal
		 * still sets no value of its own.
		 */
		public UneccessaryConfigAssignment(AbstractCheck check, Configuration cfg, Element e,
				ConfigurationAssignment ca, String name, String descr) {
			super(check, cfg, e, ca, name, descr);
		}
	}

	/**
	 * The element is selected explicitly in a configuration, but only the sub configurations in
	 * targets use it; the selection may be pushed down to them.
	 */
	public static class PushDownConfigAssignment extends AbstractConfigAssignmentResult {

		/** the sub configurations that use the element */
		public final Collection<Configuration> targets;

		/**
		 * Besides the assignment, this result carries the sub configurations that actually need
		 * the element, so a consumer can move the selection down to them.
		 */
		public PushDownConfigAssignment(AbstractCheck check, Configuration cfg, Element e, ConfigurationAssignment ca,
				Collection<Configuration> targets, String name, String descr) {
			super(check, cfg, e, ca, name, descr);
			// The collection is kept as passed; CONFIG_ASSIGNMENT_CHECK passes its own copy of the
			// computed list.
			this.targets = targets;
		}
	}

	// ###################################### bus checks ######################################

	/**
	 * The messages of a bus must have distinct IDs.
	 */
	public static class BUS_DUPLICATE_MESSAGE_IDS extends AbstractGlobalCheck {

		/**
		 * The first constructor argument is the check's ID and the second the class of objects the
		 * check runs on. The same pattern holds for every check below.
		 */
		public BUS_DUPLICATE_MESSAGE_IDS() {
			super(22, Bus.class, getString("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_IDS.Name"), getString("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// The ID mapping of the configuration is used only to list the messages that share
			// each duplicate ID in the message text.
			PartitionMap<Integer, Message> mapping = bus.getIDMapping(fct.getConfiguration());
			// Copying the duplicate IDs into a TreeSet reports them in ascending order, one error
			// per ID. For example, duplicates 0x200 and 0x1A0 produce the error for 0x1A0 first.
			for (Integer id : new TreeSet<Integer>(bus.getDuplicateMessageIDs(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_IDS.Message",
						bus.getName(), hex(id), names(mapping.getPartition(id))));
			}
		}
	}

	/**
	 * The messages of a bus must have distinct names.
	 */
	public static class BUS_DUPLICATE_MESSAGE_NAMES extends AbstractGlobalCheck {

		public BUS_DUPLICATE_MESSAGE_NAMES() {
			super(24, Bus.class, getString("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_NAMES.Name"), getString("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_NAMES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// Each duplicated message name gives one error, in alphabetical order; the message
			// text names only the bus and the duplicate name.
			for (String name : new TreeSet<String>(bus.getDuplicateMessageNames(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_DUPLICATE_MESSAGE_NAMES.Message", bus.getName(), name));
			}
		}
	}

	/**
	 * The ECUs connected to a bus must have distinct IDs, unless they form one variant group.
	 */
	public static class BUS_DUPLICATE_ECU_IDS extends AbstractGlobalCheck {

		public BUS_DUPLICATE_ECU_IDS() {
			super(25, Bus.class, getString("Checks.GlobalChecks.BUS_DUPLICATE_ECU_IDS.Name"), getString("Checks.GlobalChecks.BUS_DUPLICATE_ECU_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// The same scheme as for message IDs, but the ECU mapping and the duplicate ECU IDs
			// come from the bus. Whether variant groups may share an ID is left to
			// Bus.getDuplicateECUIDs.
			PartitionMap<Integer, ECU> mapping = bus.getIDMappingECUs(fct.getConfiguration());
			for (Integer id : new TreeSet<Integer>(bus.getDuplicateECUIDs(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_DUPLICATE_ECU_IDS.Message",
						bus.getName(), hex(id), names(mapping.getPartition(id))));
			}
		}
	}

	/**
	 * The ECUs connected to a bus must have distinct names.
	 */
	public static class BUS_DUPLICATE_ECU_NAMES extends AbstractGlobalCheck {

		public BUS_DUPLICATE_ECU_NAMES() {
			super(26, Bus.class, getString("Checks.GlobalChecks.BUS_DUPLICATE_ECU_NAMES.Name"), getString("Checks.GlobalChecks.BUS_DUPLICATE_ECU_NAMES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// Each duplicated ECU name on the bus gives one error, sorted alphabetically.
			for (String name : new TreeSet<String>(bus.getDuplicateECUNames(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_DUPLICATE_ECU_NAMES.Message", bus.getName(), name));
			}
		}
	}

	/**
	 * Each ECU variant group on a bus must have at most one default ECU.
	 */
	public static class BUS_DEFAULT_ECU_VARIANTGROUP extends AbstractGlobalCheck {

		public BUS_DEFAULT_ECU_VARIANTGROUP() {
			super(29, Bus.class, getString("Checks.GlobalChecks.BUS_DEFAULT_ECU_VARIANTGROUP.Name"), getString("Checks.GlobalChecks.BUS_DEFAULT_ECU_VARIANTGROUP.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// The bus itself reports which variant groups are invalid. Each group name gives one
			// error, sorted alphabetically.
			for (String group : new TreeSet<String>(bus.getInvalidECUVariantGroup(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_DEFAULT_ECU_VARIANTGROUP.Message", bus.getName(), group));
			}
		}
	}

	/**
	 * Every entry of the signal matrix of a bus needs a receiver.
	 */
	public static class BUS_ENTRY_WITHOUT_RECEIVER extends AbstractGlobalCheck {

		public BUS_ENTRY_WITHOUT_RECEIVER() {
			super(30, Bus.class, getString("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_RECEIVER.Name"), getString("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_RECEIVER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// The signal matrix is computed for this bus and configuration on every run of this
			// check, and again in BUS_ENTRY_WITHOUT_SENDER.
			for (SignalMatrixEntry entry : signalMatrix(bus, fct.getConfiguration()).getEntries()) {
				// A missing receiver is only a warning; one warning is sent per matrix entry
				// without a receiver.
				if (!entry.hasReceivers()) {
					sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_RECEIVER.Message",
							bus.getName(), entry.getName()));
				}
			}
		}
	}

	/**
	 * Every entry of the signal matrix of a bus needs a sender.
	 */
	public static class BUS_ENTRY_WITHOUT_SENDER extends AbstractGlobalCheck {

		public BUS_ENTRY_WITHOUT_SENDER() {
			super(31, Bus.class, getString("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_SENDER.Name"), getString("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_SENDER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// Mirrors BUS_ENTRY_WITHOUT_RECEIVER: one warning per matrix entry without a sender.
			for (SignalMatrixEntry entry : signalMatrix(bus, fct.getConfiguration()).getEntries()) {
				if (!entry.hasSenders()) {
					sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_ENTRY_WITHOUT_SENDER.Message",
							bus.getName(), entry.getName()));
				}
			}
		}
	}

	/**
	 * A bus should be connected to at least one ECU.
	 */
	public static class BUS_NOT_USED extends AbstractGlobalCheck {

		public BUS_NOT_USED() {
			super(32, Bus.class, getString("Checks.GlobalChecks.BUS_NOT_USED.Name"), getString("Checks.GlobalChecks.BUS_NOT_USED.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			// Here getECUs is called without a configuration, unlike in BUS_NOT_USED_IN_CONFIG,
			// which asks for the ECUs of the current configuration.
			if (bus.getECUs().isEmpty()) {
				// The finding goes out as an ElementNotUsed result, not through sendWarning, so
				// its type marks the bus as an element that may be deleted.
				monitor.receiveResult(new ElementNotUsed(this, fct.getConfiguration(), bus, getName(),
						format("Checks.GlobalChecks.BUS_NOT_USED.Message", bus.getName())));
			}
		}
	}

	/**
	 * A bus of the configuration should be connected to at least one ECU of the configuration.
	 */
	public static class BUS_NOT_USED_IN_CONFIG extends AbstractGlobalCheck {

		public BUS_NOT_USED_IN_CONFIG() {
			super(33, Bus.class, getString("Checks.GlobalChecks.BUS_NOT_USED_IN_CONFIG.Name"), getString("Checks.GlobalChecks.BUS_NOT_USED_IN_CONFIG.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			Configuration cfg = fct.getConfiguration();
			// Buses that are not in the configuration are skipped, so a bus that exists only in
			// other configurations is not reported as unused here.
			if (bus.isInConfiguration(cfg) && bus.getECUs(cfg).isEmpty()) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_NOT_USED_IN_CONFIG.Message", bus.getName(), cfg.getName()));
			}
		}
	}

	/**
	 * The IDs of the network management messages of a CAN bus must lie in its NM range.
	 */
	public static class BUS_NM_MESSAGES_OUT_OF_RANGE extends AbstractGlobalCheck {

		public BUS_NM_MESSAGES_OUT_OF_RANGE() {
			super(34, CANBus.class, getString("Checks.GlobalChecks.BUS_NM_MESSAGES_OUT_OF_RANGE.Name"), getString("Checks.GlobalChecks.BUS_NM_MESSAGES_OUT_OF_RANGE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			// The outliers come from the bus as ready-made strings. Each becomes the second
			// argument of its own error.
			for (String msg : bus.getNMMsgOutliers(fct.getConfiguration())) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_NM_MESSAGES_OUT_OF_RANGE.Message", bus.getName(), msg));
			}
		}
	}

	/**
	 * The IDs of the TP 2.0 messages of a CAN bus must lie in its TP 2.0 setup range.
	 */
	public static class BUS_TP20_OUT_OF_RANGE extends AbstractGlobalCheck {

		public BUS_TP20_OUT_OF_RANGE() {
			super(35, CANBus.class, getString("Checks.GlobalChecks.BUS_TP20_OUT_OF_RANGE.Name"), getString("Checks.GlobalChecks.BUS_TP20_OUT_OF_RANGE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			// Works like the NM range check, but uses the TP 2.0 outliers of the bus.
			for (String msg : bus.getTP20MsgOutliers(fct.getConfiguration())) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_TP20_OUT_OF_RANGE.Message", bus.getName(), msg));
			}
		}
	}

	/**
	 * Two messages of a bus must not share one message structure.
	 */
	public static class BUS_DUPLICATE_STRUCTURES extends AbstractGlobalCheck {

		public BUS_DUPLICATE_STRUCTURES() {
			super(36, Bus.class, getString("Checks.GlobalChecks.BUS_DUPLICATE_STRUCTURES.Name"), getString("Checks.GlobalChecks.BUS_DUPLICATE_STRUCTURES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			PartitionMap<MessageStructure, Message> mapping = bus.getStructureMapping(fct.getConfiguration());
			// No structure mapping means there is nothing to compare, so the check ends without a
			// result.
			if (mapping == null) {
				return;
			}
			for (MessageStructure str : mapping.keySet()) {
				// The null key collects messages without a structure. It is skipped so that those
				// messages are not reported as sharing one structure. Only structures used by two
				// or more messages are reported.
				if (str != null && mapping.getPartition(str).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_DUPLICATE_STRUCTURES.Message",
							bus.getName(), str.getName(), names(mapping.getPartition(str))));
				}
			}
		}
	}

	// ###################################### ECU checks ######################################

	/**
	 * An ECU should be connected to at least one bus.
	 */
	public static class ECU_WITHOUT_CONNECTIONS extends AbstractGlobalCheck {

		public ECU_WITHOUT_CONNECTIONS() {
			super(37, ECU.class, getString("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS.Name"), getString("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			// Buses are asked for without a configuration here. ECU_WITHOUT_CONNECTIONS_IN_CONFIG
			// does the same per configuration.
			if (ecu.getBusses().isEmpty()) {
				// Sent as ElementNotUsed, like BUS_NOT_USED, so the unconnected ECU can be treated
				// as deletable.
				monitor.receiveResult(new ElementNotUsed(this, fct.getConfiguration(), ecu, getName(),
						format("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS.Message", ecu.getName())));
			}
		}
	}

	/**
	 * An ECU of the configuration should be connected to at least one bus of the configuration.
	 */
	public static class ECU_WITHOUT_CONNECTIONS_IN_CONFIG extends AbstractGlobalCheck {

		public ECU_WITHOUT_CONNECTIONS_IN_CONFIG() {
			super(43, ECU.class, getString("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS_IN_CONFIG.Name"),
					getString("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS_IN_CONFIG.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			Configuration cfg = fct.getConfiguration();
			// ECUs outside the configuration are skipped; only an ECU that is in it but has no bus
			// there gets the warning.
			if (ecu.isInConfiguration(cfg) && ecu.getBusses(cfg).isEmpty()) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.ECU_WITHOUT_CONNECTIONS_IN_CONFIG.Message", ecu.getName(), cfg.getName()));
			}
		}
	}

	/**
	 * An ECU connected to a FlexRay channel needs a FlexRay controller parameter.
	 */
	public static class ECU_WITHOUT_CONTROL_PARAMETER extends AbstractGlobalCheck {

		public ECU_WITHOUT_CONTROL_PARAMETER() {
			super(47, ECU.class, getString("Checks.GlobalChecks.ECU_WITHOUT_CONTROL_PARAMETER.Name"), getString("Checks.GlobalChecks.ECU_WITHOUT_CONTROL_PARAMETER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			Configuration cfg = fct.getConfiguration();
			// Only ECUs connected to at least one FlexRay channel of the configuration need the
			// parameter. Any other ECU passes whatever its parameter is.
			if (!ecu.getConnectedFlexRayChannels(cfg).isEmpty() && ecu.getLokFRParameter(cfg) == null) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.ECU_WITHOUT_CONTROL_PARAMETER.Message", ecu.getName()));
			}
		}
	}

	// ###################################### FlexRay checks ######################################

	/**
	 * A FlexRay channel must belong to one cluster only.
	 */
	public static class NOT_UNIQUE_CLUSTER_FOR_CHANNEL extends AbstractGlobalCheck {

		public NOT_UNIQUE_CLUSTER_FOR_CHANNEL() {
			super(48, FlexRayChannel.class, getString("Checks.GlobalChecks.NOT_UNIQUE_CLUSTER_FOR_CHANNEL.Name"),
					getString("Checks.GlobalChecks.NOT_UNIQUE_CLUSTER_FOR_CHANNEL.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			FlexRayChannel channel = (FlexRayChannel) o;
			List<FlexRayCluster> clusters = channel.getClustersInConfiguration(fct.getConfiguration());
			// One cluster per channel is allowed. With two or more, the error lists their sorted
			// names.
			if (clusters.size() > 1) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.NOT_UNIQUE_CLUSTER_FOR_CHANNEL.Message",
						channel.getName(), names(clusters)));
			}
		}
	}

	/**
	 * A FlexRay cluster needs a cluster parameter.
	 */
	public static class CLUSTER_WITHOUT_PARAMETER extends AbstractGlobalCheck {

		public CLUSTER_WITHOUT_PARAMETER() {
			super(49, FlexRayCluster.class, getString("Checks.GlobalChecks.CLUSTER_WITHOUT_PARAMETER.Name"), getString("Checks.GlobalChecks.CLUSTER_WITHOUT_PARAMETER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			FlexRayCluster cluster = (FlexRayCluster) o;
			// The cluster parameter is read without a configuration, so the result is the same in
			// every configuration.
			if (cluster.getParameter() == null) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.CLUSTER_WITHOUT_PARAMETER.Message", cluster.getName()));
			}
		}
	}

	// ###################################### element checks ######################################

	/**
	 * An element that is meant to be used by other elements should be used by one.
	 */
	public static class ELEMENT_NOT_USED extends AbstractGlobalCheck {

		public ELEMENT_NOT_USED() {
			super(52, Element.class, getString("Checks.GlobalChecks.ELEMENT_NOT_USED.Name"), getString("Checks.GlobalChecks.ELEMENT_NOT_USED.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Element e = (Element) o;
			// Both conditions must hold: the element's class names classes that may use it, and
			// the element has no parent versions. Elements of classes without such classes are
			// never reported.
			if (hasParentVersionClasses(e) && e.getParentVersions().isEmpty()) {
				monitor.receiveResult(new ElementNotUsed(this, fct.getConfiguration(), e, getName(),
						format("Checks.GlobalChecks.ELEMENT_NOT_USED.Message", e.getName())));
			}
		}

		/**
		 * True if the class of the element names classes that may use it; elements of classes
		 * without such parents stand alone and are never unused.
		 */
		private static boolean hasParentVersionClasses(Element e) {
			// Reflection looks up a method named getParentVersionClasses without parameters on the
			// runtime class of the element. The method is invoked without an instance, so it is
			// expected to be static.
			try {
				Object classes = e.getClass().getMethod("getParentVersionClasses").invoke(null);
				// Only a non-empty Class array counts. A null result, a result of another type or
				// an empty array all give false.
				return classes instanceof Class<?>[] && ((Class<?>[]) classes).length > 0;
			} catch (ReflectiveOperationException ex) {
				// If the class has no such method, NoSuchMethodException, a
				// ReflectiveOperationException, lands here, and the element is treated as standing
				// alone.
				return false;
			}
		}
	}

	/**
	 * An element should be part of at least one configuration.
	 */
	public static class ELEMENT_NO_CONFIG_ASSIGNED extends AbstractGlobalCheck {

		public ELEMENT_NO_CONFIG_ASSIGNED() {
			super(53, Element.class, getString("Checks.GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.Name"), getString("Checks.GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Element e = (Element) o;
			// Only an explicit, non-inherited selection with the value TRUE counts as assigning
			// the element to a configuration. The first such assignment ends the check without a
			// result.
			for (ConfigurationAssignment ca : e.getAllConfigurationAssignments()) {
				if (ca.getSelected() != null && !ca.getSelected().getInherit()
						&& Boolean.TRUE.equals(ca.getSelected().getValue())) {
					return;
				}
			}
			// Reached when no assignment qualifies, including when the element has no assignments
			// at all. For example, an inherited TRUE plus an explicit FALSE still gives the
			// warning.
			sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.Message", e.getName()));
		}
	}

	/**
	 * The configuration assignments of an element should be needed: no explicit selection that
	 * the element already inherits, no assignment without own values, and no selection in a
	 * configuration where only sub configurations use the element.
	 */
	public static class CONFIG_ASSIGNMENT_CHECK extends AbstractGlobalCheck {

		public CONFIG_ASSIGNMENT_CHECK() {
			super(54, Element.class, getString("Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.Name"), getString("Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Element e = (Element) o;
			// Each assignment of the element is examined on its own, so one element can produce
			// several results, each carrying its own assignment.
			for (ConfigurationAssignment ca : e.getAllConfigurationAssignments()) {
				Configuration cfg = ca.getConfiguration();
				// Assignments without a configuration cannot be compared with inherited values and
				// are skipped.
				if (cfg == null) {
					continue;
				}
				// The cases are tried in a fixed order and the first that applies wins: redundant
				// addition, redundant removal, assignment without own values, possible push-down.
				// At most one result is therefore produced per assignment, and reordering the
				// branches changes which finding a user sees.
				if (e.hasRedundantSelectionFor(cfg, true)) {
					monitor.receiveResult(new RedundantConfigAddition(this, fct.getConfiguration(), e, ca, getName(),
							format("Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.RedundantAddition", e.getName(), cfg.getName())));
				} else if (e.hasRedundantSelectionFor(cfg, false)) {
					monitor.receiveResult(new RedundantConfigRemoval(this, fct.getConfiguration(), e, ca, getName(),
							format("Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.RedundantRemoval", e.getName(), cfg.getName())));
				} else if (ca.isRedundant()) {
					monitor.receiveResult(new UneccessaryConfigAssignment(this, fct.getConfiguration(), e, ca, getName(),
							format("Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.Unnecessary", e.getName(), cfg.getName())));
				} else if (ca.getSelected() != null && !ca.getSelected().getInherit()
						&& Boolean.TRUE.equals(ca.getSelected().getValue()) && !e.getParentVersions().isEmpty()) {
					List<Configuration> targets = e.computeRequiredSelectedSubconfigurations(cfg);
					// An empty list means no sub configuration needs the element. A list that
					// contains the configuration itself means the selection is needed where it is.
					// Either way nothing is reported.
					if (!targets.isEmpty() && !targets.contains(cfg)) {
						// The targets are copied into a new list before being stored in the
						// result, and the message lists their sorted names.
						monitor.receiveResult(new PushDownConfigAssignment(this, fct.getConfiguration(), e, ca,
								new ArrayList<Configuration>(targets), getName(), format(
										"Checks.GlobalChecks.CONFIG_ASSIGNMENT_CHECK.PushDown", e.getName(), cfg.getName(),
										names(targets))));
					}
				}
			}
		}
	}

	/**
	 * Element names should consist of letters, digits and underscores only.
	 */
	public static class ELEMENT_NAME_WITH_SPECIAL_CHARACTERS extends AbstractGlobalCheck {

		public ELEMENT_NAME_WITH_SPECIAL_CHARACTERS() {
			super(55, Element.class, getString("Checks.GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.Name"),
					getString("Checks.GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Element e = (Element) o;
			// Elements without a name are skipped. StringUtilities.withoutSpecialCharacters
			// decides what counts as special.
			if (e.getName() != null && !StringUtilities.withoutSpecialCharacters(e.getName())) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.Message", e.getName()));
			}
		}
	}

	// ###################################### triggering checks ######################################

	/**
	 * The message triggerings of a bus must follow the rules for send type, cycle times, inhibit
	 * time and repetitions.
	 */
	public static class BUS_CAN_MESSAGE_TRIGGERINGS extends AbstractGlobalCheck {

		public BUS_CAN_MESSAGE_TRIGGERINGS() {
			super(56, BusWithMessageTriggerings.class, getString("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.Name"),
					getString("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			BusWithMessageTriggerings bus = (BusWithMessageTriggerings) o;
			Configuration cfg = fct.getConfiguration();
			// Each triggering of the bus in the configuration is checked against every rule, and a
			// triggering can collect several findings at once.
			for (MessageTriggering t : bus.getMessageTriggerings(cfg)) {
				// Each broken rule adds its resource key. The key is also the message pattern,
				// filled with the bus and triggering names, so every rule gives its own error in
				// the order the rules are added.
				List<String> rules = new ArrayList<String>();
				// The first group of rules depends on the DBC message send type. Without a send
				// type those rules are skipped, but the rules after this block still run.
				if (t.getDBCGenMsgSendType(cfg) != null) {
					if (!t.isCycleTimeFastDefinedRule(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.CycleTimeFastDefined");
					}
					// A zero cycle time is a fault only for a cyclic send type; other send types
					// may have it.
					if (t.isSendTypeCyclic(cfg) && !t.isCycleTimeNotZero(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.CycleTimeZero");
					}
					if (!t.muxSignalRule(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.MuxSignal");
					}
					if (t.isSigSendTypeRuleViolated(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.SigSendType");
					}
					// The IfActive rule of this group applies only to PDU triggerings.
					if (t instanceof PDUTriggering && ((PDUTriggering) t).hasInvalidIfActive(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.IfActive");
					}
				}
				// Ethernet triggerings are tested outside the send-type group. The rule applies
				// only when isTrigger is non-null and true, and it reports under the same IfActive
				// key.
				if (t instanceof EthernetTriggering && ((EthernetTriggering) t).isTrigger(cfg) != null
						&& ((EthernetTriggering) t).isTrigger(cfg).booleanValue() && !((EthernetTriggering) t).isValidIfActive(cfg)) {
					rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.IfActive");
				}
				// This rule and the three after it apply to every triggering, with or without a
				// DBC send type.
				if (t.isInhibitTimeBig(cfg)) {
					rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.InhibitTimeBig");
				}
				if (t.isInvalidCycleTimeFast(cfg)) {
					rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.CycleTimeFast");
				}
				if (!t.isInhibitTimeValid(cfg)) {
					rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.InhibitTime");
				}
				if (!t.isNrOfRepetitionValid(cfg)) {
					rules.add("Checks.GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.NrOfRepetition");
				}
				// Errors go out only after all rules have been evaluated for the triggering, in
				// the order the keys were added.
				for (String rule : rules) {
					sendError(monitor, fct, o, getName(), format(rule, bus.getName(), t.getName()));
				}
			}
		}
	}

	/**
	 * The signal triggerings of a bus must follow the rules for inactive values, send types,
	 * repetitions, inhibit and fast cycle times.
	 */
	public static class BUS_CAN_SIGNAL_TRIGGERINGS extends AbstractGlobalCheck {

		public BUS_CAN_SIGNAL_TRIGGERINGS() {
			super(57, BusWithMessageTriggerings.class, getString("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.Name"),
					getString("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			BusWithMessageTriggerings bus = (BusWithMessageTriggerings) o;
			Configuration cfg = fct.getConfiguration();
			for (MessageTriggering t : bus.getMessageTriggerings(cfg)) {
				// Signal triggerings are read per message triggering, so the same signal can be
				// checked once for each triggering that carries it.
				for (CANSignalTriggering st : t.getSignalTriggerings(cfg)) {
					// Signal triggerings without a signal send type are skipped entirely here.
					// BUS_NO_SIG_SEND_TYPE warns about them instead.
					if (st.getDBCGenSigSendType(cfg) == null) {
						continue;
					}
					List<String> rules = new ArrayList<String>();
					// The two inactive-value rules apply to every signal triggering with a send
					// type, whatever kind of triggering carries it.
					if (st.hasInvalidInactiveValue(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.InactiveValue");
					}
					if (st.isSigInactiveValueOutOfRange(cfg)) {
						rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.InactiveValueOutOfRange");
					}
					// The remaining rules need the PDU triggering as context, so signals carried
					// by other triggerings get only the two inactive-value checks.
					if (t instanceof PDUTriggering) {
						PDUTriggering pduTrg = (PDUTriggering) t;
						// The send-type rule also needs the message's own DBC send type; without
						// it this rule is left out while the others still run.
						if (pduTrg.getDBCGenMsgSendType(cfg) != null && st.hasInvalidSendType(cfg, pduTrg)) {
							rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.SendType");
						}
						if (st.hasInvalidRepetitionNumber(cfg, pduTrg)) {
							rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.RepetitionNumber");
						}
						if (st.hasInvalidRepetitionValue(cfg, pduTrg)) {
							rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.RepetitionValue");
						}
						if (st.hasInvalidInhibit(cfg, pduTrg)) {
							rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.Inhibit");
						}
						if (st.hasInvalidCycleTimeFast(cfg, pduTrg)) {
							rules.add("Checks.GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.CycleTimeFast");
						}
					}
					for (String rule : rules) {
						// Signal rules are filled with three arguments: bus name, triggering name
						// and signal triggering name.
						sendError(monitor, fct, o, getName(), format(rule, bus.getName(), t.getName(), st.getName()));
					}
				}
			}
		}
	}

	/**
	 * The signals of a bus should have a send type.
	 */
	public static class BUS_NO_SIG_SEND_TYPE extends AbstractGlobalCheck {

		public BUS_NO_SIG_SEND_TYPE() {
			super(58, BusWithMessageTriggerings.class, getString("Checks.GlobalChecks.BUS_NO_SIG_SEND_TYPE.Name"), getString("Checks.GlobalChecks.BUS_NO_SIG_SEND_TYPE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			BusWithMessageTriggerings bus = (BusWithMessageTriggerings) o;
			Configuration cfg = fct.getConfiguration();
			for (MessageTriggering t : bus.getMessageTriggerings(cfg)) {
				for (CANSignalTriggering st : t.getSignalTriggerings(cfg)) {
					// Warns on a missing send type and on the explicit value DBC_NO_SIG_SEND_TYPE
					// alike. The explicit value is non-null, so such triggerings also pass through
					// BUS_CAN_SIGNAL_TRIGGERINGS.
					SignalDBC.CANSigDbcSendType type = st.getDBCGenSigSendType(cfg);
					if (type == null || type == SignalDBC.CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE) {
						sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.BUS_NO_SIG_SEND_TYPE.Message",
								bus.getName(), t.getName(), st.getName()));
					}
				}
			}
		}
	}

	/**
	 * A classical CAN bus must not carry frames with several PDUs.
	 */
	public static class CAN_CLASSIC_WITH_MULTI_PDU extends AbstractGlobalCheck {

		public CAN_CLASSIC_WITH_MULTI_PDU() {
			super(59, CANBus.class, getString("Checks.GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.Name"), getString("Checks.GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// Guards the cast below: any object that is not a CANBus ends the check without a
			// result.
			if (!(o instanceof CANBus)) {
				return;
			}
			CANBus bus = (CANBus) o;
			Configuration cfg = fct.getConfiguration();
			// CAN FD buses may carry several PDUs per frame, so only classical buses are examined.
			if (!bus.isClassical(cfg)) {
				return;
			}
			for (FrameInstance fi : bus.getFrameInstances(cfg)) {
				Frame frame = fi.getFrame();
				// Frame instances without a frame are skipped. A frame with two or more PDU
				// positions in the configuration gives an error listing the sorted names of its
				// PDUs.
				if (frame != null && frame.getPDUPositions(cfg).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.Message",
							bus.getName(), frame.getName(), names(frame.getPDUs(cfg))));
				}
			}
		}
	}

	/**
	 * On a CAN bus, messages triggered as CAN FD need a valid CAN FD length.
	 */
	public static class FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH extends AbstractGlobalCheck {

		public FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH() {
			super(60, CANBus.class, getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH.Name"),
					getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			Configuration cfg = fct.getConfiguration();
			for (CANMessageTriggering t : bus.getMessageTriggerings(cfg)) {
				CANMessage msg = t.getMessage();
				// Only triggerings of protocol type FD are examined; for them the message's own
				// hasValidLength decides. Triggerings without a message are skipped.
				if (msg != null && t.isProtocolTypeFD(cfg) && !msg.hasValidLength()) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH.Message",
							bus.getName(), msg.getName(), msg.getLengthAsString()));
				}
			}
		}
	}

	/**
	 * A classical CAN bus carries classical messages only: no CAN FD triggering and no message
	 * longer than 8 bytes.
	 */
	public static class FD_PROTOCOL_CHECK_CLASSIC extends AbstractGlobalCheck {

		public FD_PROTOCOL_CHECK_CLASSIC() {
			super(66, CANBus.class, getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_CLASSIC.Name"), getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_CLASSIC.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			Configuration cfg = fct.getConfiguration();
			for (CANMessageTriggering t : bus.getMessageTriggerings(cfg)) {
				CANMessage msg = t.getMessage();
				if (msg == null) {
					continue;
				}
				// This condition and the next are independent, so one message can receive both
				// errors. This one applies only on a classical bus.
				if (bus.isClassical(cfg) && t.isProtocolTypeFD(cfg)) {
					sendError(monitor, fct, o, getName(),
							format("Checks.GlobalChecks.FD_PROTOCOL_CHECK_CLASSIC.FDOnClassicBus", bus.getName(), msg.getName()));
				}
				// This condition holds on any CAN bus: a message triggered as classical CAN must
				// not be longer than CLASSIC_MAX_LENGTH. For example, a length of 12 gives the
				// Length error, and an unknown length is not reported.
				if (!t.isProtocolTypeFD(cfg) && msg.getLength() != null && msg.getLength().intValue() > CLASSIC_MAX_LENGTH) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.FD_PROTOCOL_CHECK_CLASSIC.Length",
							bus.getName(), msg.getName(), msg.getLengthAsString()));
				}
			}
		}
	}

	/**
	 * The CAN protocol of a message and the protocol type of its triggering must agree.
	 */
	public static class FD_PROTOCOL_CHECK_FD extends AbstractGlobalCheck {

		public FD_PROTOCOL_CHECK_FD() {
			super(67, CANBus.class, getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_FD.Name"), getString("Checks.GlobalChecks.FD_PROTOCOL_CHECK_FD.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			Configuration cfg = fct.getConfiguration();
			for (CANMessageTriggering t : bus.getMessageTriggerings(cfg)) {
				CANMessage msg = t.getMessage();
				// The comparison needs both sides, the message's CAN protocol and the triggering's
				// DBC protocol type, so a gap on either side skips the message.
				if (msg == null || msg.getCanProtocol() == null || t.getDBCGenMsgProtocolType(cfg) == null) {
					continue;
				}
				// Both sides are reduced to an is-FD flag. On a mismatch the error shows both
				// values through their toString.
				if (msg.isTypeCanProtocolFD() != t.isProtocolTypeFD(cfg)) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.FD_PROTOCOL_CHECK_FD.Message", bus.getName(),
							msg.getName(), msg.getCanProtocol().toString(), t.getDBCGenMsgProtocolType(cfg).toString()));
				}
			}
		}
	}

	/**
	 * The ISO-TP messages of a CAN bus need a valid length: 8 bytes when triggered classically, a
	 * CAN FD length of at least 8 bytes when triggered as CAN FD.
	 */
	public static class BUS_ISO_TP extends AbstractGlobalCheck {

		public BUS_ISO_TP() {
			super(145, CANBus.class, getString("Checks.GlobalChecks.BUS_ISO_TP.Name"), getString("Checks.GlobalChecks.BUS_ISO_TP.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANBus bus = (CANBus) o;
			Configuration cfg = fct.getConfiguration();
			for (CANMessageTriggering t : bus.getMessageTriggerings(cfg)) {
				CANMessage msg = t.getMessage();
				// Only messages typed as ISO-TP are checked; every other message on the bus is
				// left to the other length checks.
				if (msg == null || !msg.isTypeTransportProtocolIsoTp()) {
					continue;
				}
				Integer length = msg.getLength();
				// For an FD triggering, the length must be set, be a valid CAN FD length and be at
				// least 8; for a classical triggering it must be exactly 8. For example, a
				// classical length of 7 fails, a classical 8 passes, and an FD length of 6 fails
				// even if it is a valid FD length.
				boolean valid = t.isProtocolTypeFD(cfg) ? length != null && msg.hasValidLength() && length.intValue() >= CLASSIC_MAX_LENGTH
						: length != null && length.intValue() == CLASSIC_MAX_LENGTH;
				if (!valid) {
					sendError(monitor, fct, o, getName(),
							format("Checks.GlobalChecks.BUS_ISO_TP.Message", bus.getName(), msg.getName(), msg.getLengthAsString()));
				}
			}
		}
	}

	// ###################################### configuration checks ######################################

	/**
	 * The CAN messages of a configuration must have distinct IDs.
	 */
	public static class CONFIG_DUPLICATE_MESSAGE_IDS extends AbstractGlobalCheck {

		public CONFIG_DUPLICATE_MESSAGE_IDS() {
			super(69, Configuration.class, getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_IDS.Name"), getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = (Configuration) o;
			// Duplicate IDs across the configuration come from
			// Configuration.getDuplicateMessageIDs and are only warnings, sorted ascending.
			// Duplicates within one bus are errors in BUS_DUPLICATE_MESSAGE_IDS.
			for (Integer id : new TreeSet<Integer>(Configuration.getDuplicateMessageIDs(cfg, fct))) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_IDS.Message", cfg.getName(), hex(id)));
			}
		}
	}

	/**
	 * The ID of a CAN message should be used by no other CAN message of the configuration.
	 */
	public static class CONFIG_DUPLICATE_MESSAGE_ID extends AbstractGlobalCheck {

		public CONFIG_DUPLICATE_MESSAGE_ID() {
			super(70, CANMessage.class, getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_ID.Name"), getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_ID.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			CANMessage msg = (CANMessage) o;
			// A message without an ID cannot clash, so nothing is reported for it.
			if (msg.getProtocolId() == null) {
				return;
			}
			List<CANMessage> others = new ArrayList<CANMessage>();
			// All CAN messages of the configuration are read for every message checked, so
			// checking n messages one by one costs about n×n comparisons.
			for (CANMessage other : fct.readAllObjectsFromConfiguration(fct.getConfiguration(), CANMessage.class)) {
				// isSame excludes the message itself; every other message with an equal ID is
				// collected for the warning.
				if (!other.isSame(msg) && msg.getProtocolId().equals(other.getProtocolId())) {
					others.add(other);
				}
			}
			if (!others.isEmpty()) {
				sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.CONFIG_DUPLICATE_MESSAGE_ID.Message",
						msg.getName(), hex(msg.getProtocolId()), names(others)));
			}
		}
	}

	/**
	 * CAN messages with the same identifier (ID and ID length) must have the same length.
	 */
	public static class CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE extends AbstractGlobalCheck {

		public CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE() {
			super(71, Configuration.class, getString("Checks.GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.Name"),
					getString("Checks.GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// The check accepts a configuration or a single CAN message as o. For a message, the
			// factory's configuration supplies the messages to compare against.
			Configuration cfg = configuration(fct, o);
			Collection<CANMessage> all = fct.readAllObjectsFromConfiguration(cfg, CANMessage.class);
			Collection<Message> checked;
			// For a configuration, all its CAN messages pass through getFilteredCollection with
			// the inherited additionalFilter. A single CAN message is checked alone, and any other
			// object ends the check.
			if (o instanceof Configuration) {
				checked = getFilteredCollection(additionalFilter, new ArrayList<Message>(all));
			} else if (o instanceof CANMessage) {
				checked = new ArrayList<Message>();
				checked.add((Message) o);
			} else {
				return;
			}
			// The index is built from every CAN message with an ID, not only from the filtered
			// ones, so each checked message is compared with the whole configuration.
			PartitionMap<String, CANMessage> byIdentifier = new PartitionMap<String, CANMessage>();
			for (CANMessage msg : all) {
				if (msg.getProtocolId() != null) {
					byIdentifier.putPartitionElement(identifier(msg), msg);
				}
			}
			for (Message m : checked) {
				if (!(m instanceof CANMessage) || m.getProtocolId() == null) {
					continue;
				}
				CANMessage msg = (CANMessage) m;
				List<CANMessage> different = new ArrayList<CANMessage>();
				for (CANMessage other : byIdentifier.getPartition(identifier(msg))) {
					// A message is listed when it is another message with the same identifier and
					// a length that ObjectUtilities.areObjectsEqual does not consider equal to
					// this message's length.
					if (!other.isSame(msg) && !ObjectUtilities.areObjectsEqual(msg.getLength(), other.getLength())) {
						different.add(other);
					}
				}
				if (!different.isEmpty()) {
					// The error is attached to the message, not to the configuration, even when
					// the check ran on a configuration.
					sendError(monitor, fct, msg, getName(), format("Checks.GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.Message",
							msg.getName(), hex(msg.getProtocolId()), msg.getLengthAsString(), names(different)));
				}
			}
		}

		private static String identifier(CANMessage msg) {
			// The ID is printed in decimal and joined with its length by a slash. For example, ID
			// 0x100 with length 11 gives "256/11", while the same ID with length 29 gives
			// "256/29", so the two are never compared.
			return msg.getProtocolId() + "/" + msg.getProtocolIdLength();
		}
	}

	/**
	 * CAN and LIN messages need a length that their protocol allows: at most 8 bytes for LIN
	 * frames and classical CAN messages, a CAN FD length for CAN FD messages.
	 */
	public static class CONFIG_MESSAGE_LENGTH_CAN_LIN extends AbstractGlobalCheck {

		public CONFIG_MESSAGE_LENGTH_CAN_LIN() {
			super(72, Configuration.class, getString("Checks.GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.Name"), getString("Checks.GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Collection<Message> checked = new ArrayList<Message>();
			// A configuration contributes all its CAN messages and LIN frames, narrowed by the
			// additionalFilter. A single CAN message or LIN frame is checked alone, and any other
			// object leaves the list empty, so nothing is reported.
			if (o instanceof Configuration) {
				Configuration cfg = (Configuration) o;
				checked.addAll(fct.readAllObjectsFromConfiguration(cfg, CANMessage.class));
				checked.addAll(fct.readAllObjectsFromConfiguration(cfg, LINFrame.class));
				checked = getFilteredCollection(additionalFilter, checked);
			} else if (o instanceof CANMessage || o instanceof LINFrame) {
				checked.add((Message) o);
			}
			for (Message msg : checked) {
				boolean valid;
				// A message without a length never passes.
				if (msg.getLength() == null) {
					valid = false;
				} else if (msg instanceof CANMessage && ((CANMessage) msg).isTypeCanProtocolFD()) {
					valid = msg.hasValidLength();
				} else if (msg instanceof CANMessage || msg instanceof LINFrame) {
					// Classical CAN messages and LIN frames must lie within 0 to 8 bytes. For
					// example, 9 fails and 0 passes.
					valid = msg.getLength().intValue() >= 0 && msg.getLength().intValue() <= CLASSIC_MAX_LENGTH;
				} else {
					// Messages of any other type are skipped, even if a filter let them through.
					continue;
				}
				if (!valid) {
					sendError(monitor, fct, msg, getName(), format("Checks.GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.Message",
							msg.getName(), msg.getLengthAsString()));
				}
			}
		}
	}

	/**
	 * The MOST function blocks of a configuration must have distinct IDs.
	 */
	public static class CONFIG_DUPLICATE_MOST_IDS extends AbstractGlobalCheck {

		public CONFIG_DUPLICATE_MOST_IDS() {
			super(74, Configuration.class, getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MOST_IDS.Name"), getString("Checks.GlobalChecks.CONFIG_DUPLICATE_MOST_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = (Configuration) o;
			// Function blocks are grouped by protocol ID, and blocks without an ID are left out of
			// the grouping.
			PartitionMap<Integer, MOSTFBlock> ids = new PartitionMap<Integer, MOSTFBlock>();
			for (MOSTFBlock fBlock : fct.readAllObjectsFromConfiguration(cfg, MOSTFBlock.class)) {
				if (fBlock.getProtocolId() != null) {
					ids.putPartitionElement(fBlock.getProtocolId(), fBlock);
				}
			}
			// IDs are visited in ascending order. Each ID shared by two or more blocks gives one
			// error listing them.
			for (Integer id : new TreeSet<Integer>(ids.keySet())) {
				if (ids.getPartition(id).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CONFIG_DUPLICATE_MOST_IDS.Message",
							cfg.getName(), hex(id), names(ids.getPartition(id))));
				}
			}
		}
	}

	/**
	 * The elements of one class in a configuration must have distinct names.
	 */
	public static class CONFIG_DUPLICATE_ELEMENT_NAMES extends AbstractGlobalCheck {

		public CONFIG_DUPLICATE_ELEMENT_NAMES() {
			super(75, Configuration.class, getString("Checks.GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.Name"), getString("Checks.GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// Runs the name check over every class that Configuration.getClassesInAConfiguration
			// lists.
			checkSingleConfiguration(Configuration.getClassesInAConfiguration(), monitor, (Configuration) o, fct);
		}

		/**
		 * Reports, for each of the given classes, the names that more than one element of that
		 * class in the configuration carries.
		 */
		public void checkSingleConfiguration(Collection<Class<? extends Element>> classes, CheckMonitor monitor,
				Configuration cfg, Factory fct) {
			// A LinkedHashSet drops repeated classes but keeps their order, so a class passed
			// twice is still checked and reported only once.
			for (Class<? extends Element> clazz : new LinkedHashSet<Class<? extends Element>>(classes)) {
				PartitionMap<String, Element> names = new PartitionMap<String, Element>();
				for (Element e : fct.readAllObjectsFromConfiguration(cfg, clazz)) {
					// Elements without a name are ignored; the others are grouped by their exact
					// name within this one class.
					if (e.getName() != null) {
						names.putPartitionElement(e.getName(), e);
					}
				}
				// Names are visited in sorted order. Each name carried by two or more elements of
				// the class gives one error attached to the configuration, naming the class by its
				// simple name.
				for (String name : new TreeSet<String>(names.keySet())) {
					if (names.getPartition(name).size() > 1) {
						sendError(monitor, fct, cfg, getName(), format("Checks.GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.Message",
								cfg.getName(), clazz.getSimpleName(), name));
					}
				}
			}
		}
	}

	/**
	 * The names of the elements of a configuration must not exceed the length that the exchange
	 * formats accept.
	 */
	public static class CONFIG_NAME_LENGTH_EXCEEDS extends AbstractGlobalCheck {

		/** the longest name the exchange formats accept */
		static final int MAX_NAME_LENGTH = 32;

		public CONFIG_NAME_LENGTH_EXCEEDS() {
			super(78, Configuration.class, getString("Checks.GlobalChecks.CONFIG_NAME_LENGTH_EXCEEDS.Name"), getString("Checks.GlobalChecks.CONFIG_NAME_LENGTH_EXCEEDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = (Configuration) o;
			for (Class<? extends Element> clazz : Configuration.getClassesInAConfiguration()) {
				for (Element e : fct.readAllObjectsFromConfiguration(cfg, clazz)) {
					// A name passes up to MAX_NAME_LENGTH characters. For example, a 40-character
					// name gives a warning with the arguments 40 and 32. The warning is attached
					// to the element, not to the configuration.
					if (e.getName() != null && e.getName().length() > MAX_NAME_LENGTH) {
						sendWarning(monitor, fct, e, getName(), format("Checks.GlobalChecks.CONFIG_NAME_LENGTH_EXCEEDS.Message",
								e.getName(), e.getName().length(), MAX_NAME_LENGTH));
					}
				}
			}
		}
	}

	// ###################################### MOST unit checks ######################################

	/**
	 * The IDs of the MOST units must be unique.
	 */
	public static class MOST_UNIT_DUPLICATE_MESSAGE_IDS extends AbstractGlobalCheck {

		public MOST_UNIT_DUPLICATE_MESSAGE_IDS() {
			super(79, MOSTUnit.class, getString("Checks.GlobalChecks.MOST_UNIT_DUPLICATE_MESSAGE_IDS.Name"), getString("Checks.GlobalChecks.MOST_UNIT_DUPLICATE_MESSAGE_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MOSTUnit unit = (MOSTUnit) o;
			// MOSTUnit.hasUniqueId decides, with the factory as the source of the other units to
			// compare against.
			if (!unit.hasUniqueId(fct)) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.MOST_UNIT_DUPLICATE_MESSAGE_IDS.Message", unit.getName(), unit.getUnitId()));
			}
		}
	}

	/**
	 * A MOST unit needs an ID.
	 */
	public static class MOST_UNIT_EMPTY_IDS extends AbstractGlobalCheck {

		public MOST_UNIT_EMPTY_IDS() {
			super(80, MOSTUnit.class, getString("Checks.GlobalChecks.MOST_UNIT_EMPTY_IDS.Name"), getString("Checks.GlobalChecks.MOST_UNIT_EMPTY_IDS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MOSTUnit unit = (MOSTUnit) o;
			// A blank ID such as "  " counts as missing, as does null.
			if (unit.getUnitId() == null || unit.getUnitId().trim().isEmpty()) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.MOST_UNIT_EMPTY_IDS.Message", unit.getName()));
			}
		}
	}

	/**
	 * A unit that is no SI unit and has a physical dimension needs the factor to the SI unit, and
	 * its physical dimension must be an SI unit.
	 */
	public static class INVALID_SI_UNITS extends AbstractGlobalCheck {

		public INVALID_SI_UNITS() {
			super(81, MOSTUnit.class, getString("Checks.GlobalChecks.INVALID_SI_UNITS.Name"), getString("Checks.GlobalChecks.INVALID_SI_UNITS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MOSTUnit unit = (MOSTUnit) o;
			MOSTUnit dimension = unit.getPhysicalDimension();
			// SI units need no conversion, and units without a physical dimension have nothing to
			// convert to, so both end the check here.
			if (unit.isSiUnit() || dimension == null) {
				return;
			}
			// The two following findings are independent: a unit can be reported both for a non-SI
			// dimension and for a missing factor.
			if (!dimension.isSiUnit()) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.INVALID_SI_UNITS.NoSiDimension", unit.getName(), dimension.getName()));
			}
			if (unit.getFactorSiToUnit() == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INVALID_SI_UNITS.NoFactor", unit.getName()));
			}
		}
	}

	// ###################################### routing checks ######################################

	/**
	 * The 1:1 routings of the gateways must route all signals that source and destination
	 * structure have in common.
	 */
	public static class ECU_ROUTING_COMPLETENESS extends AbstractGlobalCheck {

		public ECU_ROUTING_COMPLETENESS() {
			super(82, ECU.class, getString("Checks.GlobalChecks.ECU_ROUTING_COMPLETENESS.Name"), getString("Checks.GlobalChecks.ECU_ROUTING_COMPLETENESS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = configuration(fct, o);
			// ecus turns o into the ECUs to check: the ECU itself, or every ECU when o is a
			// configuration.
			for (ECU ecu : ecus(fct, o)) {
				Collection<TransformationModule> tModules = ecu.getTransformationModules(cfg);
				// ECUs without transformation modules in the configuration have nothing to route
				// and are skipped.
				if (!tModules.isEmpty()) {
					TransformationChecker.checkRoutingCompleteness(ecu, tModules, cfg, monitor, this);
				}
			}
		}
	}

	/**
	 * The routings of a gateway must be consistent: BAF and BÄS settings, the attributes of the
	 * routed triggerings and the completeness of routed structures.
	 */
	public static class ECU_ROUTING_MATRIX_CONSISTENCY extends AbstractGlobalCheck {

		public ECU_ROUTING_MATRIX_CONSISTENCY() {
			super(88, ECU.class, getString("Checks.GlobalChecks.ECU_ROUTING_MATRIX_CONSISTENCY.Name"), getString("Checks.GlobalChecks.ECU_ROUTING_MATRIX_CONSISTENCY.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = configuration(fct, o);
			for (ECU ecu : ecus(fct, o)) {
				for (TransformationModule tm : ecu.getTransformationModules(cfg)) {
					// Passes null as the last argument, where BUS_ROUTING_MATRIX_CONSISTENCY
					// passes the bus, so modules are checked without naming a bus.
					TransformationChecker.checkTransformationModule(tm, monitor, this, cfg, ecu, null);
				}
			}
		}
	}

	/**
	 * The routings into a bus must be consistent (see ECU_ROUTING_MATRIX_CONSISTENCY), checked
	 * for the gateways on the bus with the bus as destination.
	 */
	public static class BUS_ROUTING_MATRIX_CONSISTENCY extends AbstractGlobalCheck {

		public BUS_ROUTING_MATRIX_CONSISTENCY() {
			super(89, Bus.class, getString("Checks.GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.Name"), getString("Checks.GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			Configuration cfg = fct.getConfiguration();
			for (ECU ecu : bus.getECUs(cfg)) {
				// Only the modules of each ECU that relate to this bus are checked, and the bus is
				// passed along.
				for (TransformationModule tm : ecu.getTransformationModules(cfg, bus)) {
					TransformationChecker.checkTransformationModule(tm, monitor, this, cfg, ecu, bus);
				}
			}
		}
	}

	/**
	 * The transformations of a transformation module must be consistent in BAF and BÄS; checked
	 * for every ECU of the module, or only for the ECUs of a set given as additional filter.
	 */
	public static class TMODULE_BAF_BAES_CONSISTENCY extends AbstractGlobalCheck {

		public TMODULE_BAF_BAES_CONSISTENCY() {
			super(94, TransformationModule.class, getString("Checks.GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.Name"), getString("Checks.GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			TransformationModule tm = (TransformationModule) o;
			Configuration cfg = fct.getConfiguration();
			for (ECU ecu : tm.getECUs(cfg)) {
				// Only a Set as additionalFilter restricts the ECUs; a null filter or one of
				// another type lets every ECU of the module through.
				if (additionalFilter instanceof Set<?> && !((Set<?>) additionalFilter).contains(ecu)) {
					continue;
				}
				TransformationChecker.checkTransformationModule(tm, monitor, this, cfg, ecu, null);
			}
		}
	}

	/**
	 * The sub ranges of the transformations of a module must not overlap and must route the same
	 * signals on both sides.
	 */
	public static class TRANSFORMATION_SUBRANGES_CHECK extends AbstractGlobalCheck {

		public TRANSFORMATION_SUBRANGES_CHECK() {
			super(97, TransformationModule.class, getString("Checks.GlobalChecks.TRANSFORMATION_SUBRANGES_CHECK.Name"), getString("Checks.GlobalChecks.TRANSFORMATION_SUBRANGES_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// The check delegates entirely to TransformationChecker.checkSubRanges for the
			// factory's configuration.
			TransformationChecker.checkSubRanges(fct.getConfiguration(), (TransformationModule) o, monitor, this);
		}
	}

	/**
	 * A transformation module must not have CPU ports and switch ports at once, i.e. act as router
	 * and as switch.
	 */
	public static class ECU_MIXED_ROUTER extends AbstractGlobalCheck {

		public ECU_MIXED_ROUTER() {
			super(99, TransformationModule.class, getString("Checks.GlobalChecks.ECU_MIXED_ROUTER.Name"), getString("Checks.GlobalChecks.ECU_MIXED_ROUTER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// Accepts a configuration, an ECU or a module as o; any other object does nothing. A
			// configuration supplies itself as the context, the other types use the factory's
			// configuration.
			if (o instanceof Configuration || o instanceof ECU || o instanceof TransformationModule) {
				Configuration cfg = o instanceof Configuration ? (Configuration) o : fct.getConfiguration();
				TransformationChecker.checkSwitchRouter(TransformationChecker.getTModules(fct, o), cfg, monitor, this);
			}
		}
	}

	/**
	 * A processing module of an ECU may only send and receive structures that are on the bus.
	 */
	public static class MISSING_STRUCTURE_ON_BUS_CHECK extends AbstractGlobalCheck {

		public MISSING_STRUCTURE_ON_BUS_CHECK() {
			super(100, ECU.class, getString("Checks.GlobalChecks.MISSING_STRUCTURE_ON_BUS_CHECK.Name"), getString("Checks.GlobalChecks.MISSING_STRUCTURE_ON_BUS_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			Configuration cfg = fct.getConfiguration();
			// Buses without message triggerings cannot carry structures and are skipped.
			for (Bus b : ecu.getBusses(cfg)) {
				if (!(b instanceof BusWithMessageTriggerings)) {
					continue;
				}
				BusWithMessageTriggerings bus = (BusWithMessageTriggerings) b;
				// The set is ordered by NAME_ORDER, so a structure used by several transfers is
				// reported once per bus, and the errors come in name order.
				Set<MessageStructure> missing = new TreeSet<MessageStructure>(NAME_ORDER);
				for (SignalTransfer transfer : ecu.getAllSignalTransfers(cfg, bus)) {
					MessageStructure str = transfer.getStructure();
					// Only active transfers with a structure count. A structure is missing when
					// the bus has no triggering for it in the configuration.
					if (str != null && transfer.isActive(cfg) && bus.findTriggeringFor(cfg, str) == null) {
						missing.add(str);
					}
				}
				for (MessageStructure str : missing) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.MISSING_STRUCTURE_ON_BUS_CHECK.Message",
							ecu.getName(), str.getName(), bus.getName()));
				}
			}
		}
	}

	// ###################################### Ethernet checks ######################################

	/**
	 * An ECU connected to a VLAN should be connected completely, i.e. with a processing or a
	 * transformation module on the VLAN.
	 */
	public static class ECU_VLAN_COMPLETE extends AbstractGlobalCheck {

		public ECU_VLAN_COMPLETE() {
			super(101, EthernetBus.class, getString("Checks.GlobalChecks.ECU_VLAN_COMPLETE.Name"), getString("Checks.GlobalChecks.ECU_VLAN_COMPLETE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = configuration(fct, o);
			Collection<EthernetBus> busses = new ArrayList<EthernetBus>();
			// The check accepts a configuration (all its Ethernet buses), a single Ethernet bus,
			// or an ECU (the Ethernet buses of that ECU in the configuration).
			if (o instanceof Configuration) {
				busses.addAll(fct.readAllObjectsFromConfiguration((Configuration) o, EthernetBus.class));
			} else if (o instanceof EthernetBus) {
				busses.add((EthernetBus) o);
			} else if (o instanceof ECU) {
				busses.addAll(((ECU) o).getEthernetBusses(cfg));
			}
			for (EthernetBus bus : busses) {
				// The incomplete ECUs are the connected ECUs minus those with a complete
				// connection, sorted by NAME_ORDER.
				Set<ECU> incomplete = new TreeSet<ECU>(NAME_ORDER);
				incomplete.addAll(bus.getConnectedEthernetECUs(cfg));
				incomplete.removeAll(bus.getECUsWithCompleteConnection(cfg));
				for (ECU ecu : incomplete) {
					// When the check runs on an ECU, only that ECU is reported. The warning is
					// always attached to the bus.
					if (!(o instanceof ECU) || ecu.equals(o)) {
						sendWarning(monitor, fct, bus, getName(),
								format("Checks.GlobalChecks.ECU_VLAN_COMPLETE.Message", ecu.getName(), bus.getName()));
					}
				}
			}
		}
	}

	/**
	 * An ECU that communicates on Ethernet needs a connected CPU port.
	 */
	public static class ECU_TOPOLOGY_LAYER extends AbstractGlobalCheck {

		public ECU_TOPOLOGY_LAYER() {
			super(102, ECU.class, getString("Checks.GlobalChecks.ECU_TOPOLOGY_LAYER.Name"), getString("Checks.GlobalChecks.ECU_TOPOLOGY_LAYER.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = configuration(fct, o);
			for (ECU ecu : ecus(fct, o)) {
				for (EthernetBus bus : ecu.getEthernetBusses(cfg)) {
					// An ECU is reported only when a bus counts its connection as complete and the
					// ECU has no connected CPU port in the configuration.
					if (bus.getECUsWithCompleteConnection(cfg).contains(ecu) && !EthernetHelper.hasConnectedCPUPorts(cfg, ecu)) {
						sendError(monitor, fct, ecu, getName(),
								format("Checks.GlobalChecks.ECU_TOPOLOGY_LAYER.Message", ecu.getName(), bus.getName()));
						// The loop stops after the first bus found, so an ECU gets at most one
						// error, naming that bus.
						break;
					}
				}
			}
		}
	}

	/**
	 * A CPU port connected to a switch port must use the same VLAN as the switch port.
	 */
	public static class CPU_PORT_SWITCH_PORT_VLAN_CHECK extends AbstractGlobalCheck {

		public CPU_PORT_SWITCH_PORT_VLAN_CHECK() {
			super(103, ECU.class, getString("Checks.GlobalChecks.CPU_PORT_SWITCH_PORT_VLAN_CHECK.Name"), getString("Checks.GlobalChecks.CPU_PORT_SWITCH_PORT_VLAN_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			Configuration cfg = fct.getConfiguration();
			for (EthernetModule module : ecu.getEthernetModules(cfg)) {
				for (Port port : module.getECUPorts()) {
					Port switchPort = port.getSwitchPort();
					// Ports that are not connected to a switch port have no VLAN to compare and
					// are skipped.
					if (switchPort == null) {
						continue;
					}
					ECUPortParameter cpuParam = port.getECUPortParameter(cfg);
					SwitchPortParameter switchParam = switchPort.getSwitchPortParameter(cfg);
					// A port is checked only when both the CPU port parameter and the switch port
					// parameter exist in the configuration. The VLANs are compared with
					// ObjectUtilities.areObjectsEqual.
					if (cpuParam != null && switchParam != null
							&& !ObjectUtilities.areObjectsEqual(cpuParam.getVlan(), switchParam.getVlan())) {
						sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CPU_PORT_SWITCH_PORT_VLAN_CHECK.Message",
								ecu.getName(), port.getName(), switchPort.getName(), vlanName(cpuParam.getVlan()),
								vlanName(switchParam.getVlan())));
					}
				}
			}
		}

		private static String vlanName(EthernetBus vlan) {
			// Returns "-" for a missing VLAN, so the message text has a readable value on either
			// side.
			return vlan == null ? "-" : vlan.getName();
		}
	}

	/**
	 * The Ethernet PDUs of a configuration must have distinct IDs.
	 */
	public static class DUPLICATE_ETHERNET_PDU_ID extends AbstractGlobalCheck {

		public DUPLICATE_ETHERNET_PDU_ID() {
			super(105, Configuration.class, getString("Checks.GlobalChecks.DUPLICATE_ETHERNET_PDU_ID.Name"), getString("Checks.GlobalChecks.DUPLICATE_ETHERNET_PDU_ID.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Collection<EthernetPDU> pdus = new ArrayList<EthernetPDU>();
			// For a configuration, every Ethernet PDU in it is checked. For a bus, the PDUs come
			// from the triggerings of its frame instances. For any other object the list stays
			// empty and nothing is reported.
			if (o instanceof Configuration) {
				pdus.addAll(fct.readAllObjectsFromConfiguration((Configuration) o, EthernetPDU.class));
			} else if (o instanceof EthernetBus) {
				for (EthernetFrameInstance fi : ((EthernetBus) o).getFrameInstances(fct.getConfiguration())) {
					for (EthernetTriggering t : fi.getTriggerings(fct.getConfiguration())) {
						// Triggerings without a message add nothing to the list.
						CollectionsOps.addIfNotNull(pdus, t.getMessage());
					}
				}
			}
			PartitionMap<Integer, EthernetPDU> ids = new PartitionMap<Integer, EthernetPDU>();
			for (EthernetPDU pdu : pdus) {
				// PDUs without an ID take no part in the duplicate check;
				// ETHERNET_PDU_ID_GREATER_ZERO reports them.
				if (pdu.getProtocolId() != null) {
					ids.putPartitionElement(pdu.getProtocolId(), pdu);
				}
			}
			// IDs are visited in ascending order; each ID held by two or more PDUs gives one
			// error.
			for (Integer id : new TreeSet<Integer>(ids.keySet())) {
				if (ids.getPartition(id).size() > 1) {
					sendError(monitor, fct, o, getName(),
							format("Checks.GlobalChecks.DUPLICATE_ETHERNET_PDU_ID.Message", hex(id), names(ids.getPartition(id))));
				}
			}
		}
	}

	/**
	 * The ID of an Ethernet PDU must be greater than zero.
	 */
	public static class ETHERNET_PDU_ID_GREATER_ZERO extends AbstractGlobalCheck {

		public ETHERNET_PDU_ID_GREATER_ZERO() {
			super(106, EthernetPDU.class, getString("Checks.GlobalChecks.ETHERNET_PDU_ID_GREATER_ZERO.Name"), getString("Checks.GlobalChecks.ETHERNET_PDU_ID_GREATER_ZERO.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			EthernetPDU pdu = (EthernetPDU) o;
			// Both a missing ID and an ID of zero or below are errors; the message shows "-" for a
			// missing ID and the hex form otherwise.
			if (pdu.getProtocolId() == null || pdu.getProtocolId().intValue() <= 0) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.ETHERNET_PDU_ID_GREATER_ZERO.Message", pdu.getName(),
						pdu.getProtocolId() == null ? "-" : pdu.getProtocolIdAsHexString()));
			}
		}
	}

	/**
	 * The address type of an Ethernet frame instance must match its target IP address: a
	 * multicast type needs a multicast address, a unicast type a unicast address.
	 */
	public static class INCONSISTENT_MULTICAST_ADDRESS extends AbstractGlobalCheck {

		public INCONSISTENT_MULTICAST_ADDRESS() {
			super(107, EthernetBus.class, getString("Checks.GlobalChecks.INCONSISTENT_MULTICAST_ADDRESS.Name"), getString("Checks.GlobalChecks.INCONSISTENT_MULTICAST_ADDRESS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			EthernetBus bus = (EthernetBus) o;
			Configuration cfg = fct.getConfiguration();
			for (EthernetFrameInstance fi : bus.getFrameInstances(cfg)) {
				String address = fi.getTargetIpAddress(cfg);
				// Frame instances without a target address are skipped; there is nothing to
				// classify.
				if (address == null || address.trim().isEmpty()) {
					continue;
				}
				boolean multicast = isMulticastAddress(address);
				// Only a contradiction is reported: a multicast type with a unicast address, or a
				// unicast type with a multicast address. An instance of neither type is never
				// reported.
				if ((fi.isMulticastIpAddressType(cfg) && !multicast) || (fi.isUnicastIpAddressType(cfg) && multicast)) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_MULTICAST_ADDRESS.Message",
							bus.getName(), fi.getName(), address, String.valueOf(fi.getIpAddressType(cfg))));
				}
			}
		}

		/**
		 * IPv4 multicast addresses lie in 224.0.0.0 to 239.255.255.255, IPv6 multicast addresses
		 * start with ff.
		 */
		static boolean isMulticastAddress(String address) {
			// The address is trimmed and lower-cased first, so " FF02::1" is recognised as IPv6
			// multicast.
			String a = address.trim().toLowerCase();
			if (a.contains(":")) {
				// Any address containing a colon is treated as IPv6 and counts as multicast when
				// it starts with ff. For example, "ff02::1" gives true and "fe80::1" gives false.
				return a.startsWith("ff");
			}
			int dot = a.indexOf('.');
			try {
				int first = Integer.parseInt(dot < 0 ? a : a.substring(0, dot));
				return first >= 224 && first <= 239;
			} catch (NumberFormatException e) {
				// A first part that is not a number, such as in "host.local", counts as not
				// multicast.
				return false;
			}
		}
	}

	/**
	 * The sockets of the Ethernet frame instances of a bus must be complete (target address,
	 * target port and source port together) and used by one frame only.
	 */
	public static class INCONSISTENT_SOCKET_CONNECTION extends AbstractGlobalCheck {

		public INCONSISTENT_SOCKET_CONNECTION() {
			super(112, EthernetBus.class, getString("Checks.GlobalChecks.INCONSISTENT_SOCKET_CONNECTION.Name"), getString("Checks.GlobalChecks.INCONSISTENT_SOCKET_CONNECTION.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			EthernetBus bus = (EthernetBus) o;
			Configuration cfg = fct.getConfiguration();
			PartitionMap<String, EthernetFrameInstance> sockets = new PartitionMap<String, EthernetFrameInstance>();
			for (EthernetFrameInstance fi : bus.getFrameInstances(cfg)) {
				String target = fi.getTargetIpAddress(cfg);
				Integer targetPort = fi.getTargetPort(cfg);
				Integer sourcePort = fi.getSourcePort(cfg);
				boolean hasTarget = target != null && !target.trim().isEmpty();
				// Frame instances without any socket data have nothing to check and are skipped.
				if (!hasTarget && targetPort == null && sourcePort == null) {
					continue;
				}
				// A partial socket gives an Incomplete error, and the instance is left out of the
				// duplicate grouping below.
				if (!hasTarget || targetPort == null || sourcePort == null) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_SOCKET_CONNECTION.Incomplete",
							bus.getName(), fi.getName()));
					continue;
				}
				sockets.putPartitionElement(fi.getSourceIpAddress(cfg) + ":" + sourcePort + "->" + target.trim().toLowerCase()
						+ ":" + targetPort, fi);
			}
			for (String socket : new TreeSet<String>(sockets.keySet())) {
				// Frames are collected in a HashSet, so several instances of one frame on the same
				// socket count once. Only two or more different frames on one socket are reported.
				Set<Frame> frames = new HashSet<Frame>();
				for (EthernetFrameInstance fi : sockets.getPartition(socket)) {
					frames.add(fi.getFrame());
				}
				if (frames.size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_SOCKET_CONNECTION.Duplicate",
							bus.getName(), socket, names(frames)));
				}
			}
		}
	}

	// ###################################### TP and LIN checks ######################################

	/**
	 * A TP connection must have sources and targets in the configuration, and its messages must
	 * belong to one TP technology.
	 */
	public static class INCONSISTENT_TP_CONNECTION extends AbstractGlobalCheck {

		public INCONSISTENT_TP_CONNECTION() {
			super(113, TPConnection.class, getString("Checks.GlobalChecks.INCONSISTENT_TP_CONNECTION.Name"), getString("Checks.GlobalChecks.INCONSISTENT_TP_CONNECTION.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			TPConnection con = (TPConnection) o;
			Configuration cfg = fct.getConfiguration();
			// One error is reported when the connection lacks modules in the configuration on
			// either side, the true and the false call of getModules.
			if (con.getModules(cfg, true).isEmpty() || con.getModules(cfg, false).isEmpty()) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_TP_CONNECTION.Incomplete", con.getName()));
			}
			// TP types are gathered in their enum order, so each type counts once and the message
			// lists them sorted.
			Set<ECU.TPType> types = new TreeSet<ECU.TPType>();
			for (Message msg : new TPGUIMatrix(cfg, con).getMessages()) {
				// A missing type and UNDEFINED do not count, so mixing a defined type with
				// undefined messages is not reported.
				if (msg.getTPType() != null && msg.getTPType() != ECU.TPType.UNDEFINED) {
					types.add(msg.getTPType());
				}
			}
			if (types.size() > 1) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.INCONSISTENT_TP_CONNECTION.MixedTypes", con.getName(), names(types)));
			}
		}
	}

	/**
	 * The ECUs on the LIN busses of an ECU must use one LIN protocol version, and the slaves must
	 * have distinct configured NADs.
	 */
	public static class INCONSISTENT_LIN_PARAMETERS extends AbstractGlobalCheck {

		public INCONSISTENT_LIN_PARAMETERS() {
			super(114, ECU.class, getString("Checks.GlobalChecks.INCONSISTENT_LIN_PARAMETERS.Name"), getString("Checks.GlobalChecks.INCONSISTENT_LIN_PARAMETERS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ECU ecu = (ECU) o;
			Configuration cfg = fct.getConfiguration();
			// Each LIN bus of the ECU is evaluated on its own, and the findings are attached to
			// the ECU under check.
			for (LINBus bus : ecu.getConnectedLinBusses(cfg)) {
				PartitionMap<String, ECU> versions = new PartitionMap<String, ECU>();
				PartitionMap<Integer, ECU> nads = new PartitionMap<Integer, ECU>();
				for (ECU member : bus.getECUs(cfg)) {
					// Every ECU on the bus is grouped by its protocol version text. More than one
					// distinct text means the bus mixes versions.
					versions.putPartitionElement(member.getLinProtocolVersionAsString(), member);
					// Only slaves with a configured NAD take part in the NAD comparison.
					if (member.isLinSlave() && member.getLinConfiguredNAD() != null) {
						nads.putPartitionElement(member.getLinConfiguredNAD(), member);
					}
				}
				if (versions.keySet().size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_LIN_PARAMETERS.ProtocolVersion",
							bus.getName(), names(versions.keySet())));
				}
				// NADs are visited in ascending order; each NAD shared by two or more slaves gives
				// one error with the NAD in hex.
				for (Integer nad : new TreeSet<Integer>(nads.keySet())) {
					if (nads.getPartition(nad).size() > 1) {
						sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INCONSISTENT_LIN_PARAMETERS.NAD",
								bus.getName(), hex(nad), names(nads.getPartition(nad))));
					}
				}
			}
		}
	}

	/**
	 * On a LIN bus a signal must be sent in one frame only.
	 */
	public static class LINBUS_SIGNAL_WITH_SEVERAL_FRAMES extends AbstractGlobalCheck {

		public LINBUS_SIGNAL_WITH_SEVERAL_FRAMES() {
			super(115, LINBus.class, getString("Checks.GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.Name"), getString("Checks.GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			LINBus bus = (LINBus) o;
			Configuration cfg = fct.getConfiguration();
			PartitionMap<Signal, LINFrame> frames = new PartitionMap<Signal, LINFrame>();
			for (LINFrame frame : bus.getLINFrames(cfg)) {
				if (frame.getMessageStructure() != null) {
					// Every signal of the structure of each LIN frame on the bus is mapped to that
					// frame. Frames without a structure contribute nothing.
					for (Signal signal : frame.getMessageStructure().getSignals(cfg)) {
						frames.putPartitionElement(signal, frame);
					}
				}
			}
			// The signals are sorted by NAME_ORDER so the errors come in name order.
			Set<Signal> signals = new TreeSet<Signal>(NAME_ORDER);
			signals.addAll(frames.keySet());
			for (Signal signal : signals) {
				// A signal found in two or more frames gives one error listing the frames.
				if (frames.getPartition(signal).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.Message",
							bus.getName(), signal.getName(), names(frames.getPartition(signal))));
				}
			}
		}
	}

	// ###################################### signal and structure checks ######################################

	/**
	 * The Motorola signals of the messages of a bus or configuration must lie within their
	 * message.
	 */
	public static class CHECK_MOTOROLA_SIGNALS extends AbstractGlobalCheck {

		public CHECK_MOTOROLA_SIGNALS() {
			super(116, Bus.class, getString("Checks.GlobalChecks.CHECK_MOTOROLA_SIGNALS.Name"), getString("Checks.GlobalChecks.CHECK_MOTOROLA_SIGNALS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// The check runs on a bus, using the messages of its signal matrix, or on a
			// configuration, using all its messages. Any other object leaves the set empty.
			Configuration cfg = configuration(fct, o);
			Set<Message> messages = new TreeSet<Message>(NAME_ORDER);
			if (o instanceof Bus) {
				messages.addAll(signalMatrix((Bus) o, cfg).getMessages());
			} else if (o instanceof Configuration) {
				messages.addAll(fct.readAllObjectsFromConfiguration((Configuration) o, Message.class));
			}
			for (Message msg : messages) {
				// Without a structure there are no positions, and without a length there is no
				// bound, so such messages are skipped.
				if (msg.getMessageStructure() == null || msg.getLength() == null) {
					continue;
				}
				// The message length in bytes is turned into bits. For example, 8 bytes gives 64
				// bits, so valid bit positions are 0 to 63.
				int bits = msg.getLength().intValue() * 8;
				for (SignalPosition pos : msg.getMessageStructure().getSignalPositions(cfg)) {
					// Positions without a signal, and signals that are not Motorola, are left to
					// the other layout checks.
					if (pos.getSignal() == null || !pos.getSignal().isWordTypeMotorola()) {
						continue;
					}
					Integer lsb = pos.getFirstBitPosition();
					Integer msb = pos.getLastBitPosition();
					// A Motorola signal is out of its message when its first bit is negative or
					// either bit lies at or beyond the bit count. For example, 64 in an 8-byte
					// message fails. Positions with an unknown bit are not checked.
					if (lsb != null && msb != null && (lsb.intValue() < 0 || lsb.intValue() >= bits || msb.intValue() >= bits)) {
						sendError(monitor, fct, msg, getName(), format("Checks.GlobalChecks.CHECK_MOTOROLA_SIGNALS.Message",
								msg.getName(), pos.getSignal().getName(), pos.getByteAndBitRangeAsString()));
					}
				}
			}
		}
	}

	/**
	 * The signals of a message structure should use one byte order, not Motorola and Intel mixed.
	 */
	public static class CHECK_MOTOROLA_SIG extends AbstractGlobalCheck {

		public CHECK_MOTOROLA_SIG() {
			super(117, MessageStructure.class, getString("Checks.GlobalChecks.CHECK_MOTOROLA_SIG.Name"), getString("Checks.GlobalChecks.CHECK_MOTOROLA_SIG.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			Set<Signal> motorola = new TreeSet<Signal>(NAME_ORDER);
			boolean intel = false;
			// Every non-null signal that is not Motorola counts as Intel.
			for (Signal signal : str.getSignals(fct.getConfiguration())) {
				if (signal == null) {
					continue;
				}
				if (signal.isWordTypeMotorola()) {
					motorola.add(signal);
				} else {
					intel = true;
				}
			}
			// A warning is given only when both byte orders occur in one structure; it lists the
			// Motorola signals by sorted name.
			if (intel && !motorola.isEmpty()) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.CHECK_MOTOROLA_SIG.Message", str.getName(), names(motorola)));
			}
		}
	}

	/**
	 * The raw values of the physical ranges of a signal must fit its sign: not below zero for an
	 * unsigned signal, within the two's complement range of its length for a signed one.
	 */
	public static class CHECK_SIGNED extends AbstractGlobalCheck {

		public CHECK_SIGNED() {
			super(118, Signal.class, getString("Checks.GlobalChecks.CHECK_SIGNED.Name"), getString("Checks.GlobalChecks.CHECK_SIGNED.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Signal signal = (Signal) o;
			// Without a positive length no raw range can be derived, so the signal is not checked.
			if (signal.getLength() == null || signal.getLength().intValue() <= 0) {
				return;
			}
			BigInteger min;
			BigInteger max;
			if (signal.isSigned()) {
				// A signed signal of n bits covers -2^(n-1) to 2^(n-1)-1. For example, 8 bits
				// gives -128 to 127.
				min = BigInteger.ONE.shiftLeft(signal.getLength().intValue() - 1).negate();
				max = BigInteger.ONE.shiftLeft(signal.getLength().intValue() - 1).subtract(BigInteger.ONE);
			} else {
				min = BigInteger.ZERO;
				// An unsigned signal of n bits covers 0 to 2^n-1. For example, 8 bits gives 0 to
				// 255, so a range minimum of -5 is reported.
				max = BigInteger.ONE.shiftLeft(signal.getLength().intValue()).subtract(BigInteger.ONE);
			}
			for (SignalEncodingPhysicalRange range : signal.getPhysicalEncodings()) {
				// The minimum and the maximum of each physical range are tested on their own; one
				// error is given per range that breaks either bound.
				if (outside(range.getMinValue(), min, max) || outside(range.getMaxValue(), min, max)) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CHECK_SIGNED.Message", signal.getName(),
							String.valueOf(range.getMinValue()), String.valueOf(range.getMaxValue()), min.toString(), max.toString()));
				}
			}
		}

		private static boolean outside(BigInteger value, BigInteger min, BigInteger max) {
			// A missing bound is never outside, so a range with only one bound is judged by that
			// bound.
			return value != null && (value.compareTo(min) < 0 || value.compareTo(max) > 0);
		}
	}

	/**
	 * The signal positions of a structure must be complete and lie within the structure, and
	 * multiplexed positions need a multiplexer signal.
	 */
	public static class INVALID_STRUCTURE_LAYOUT extends AbstractGlobalCheck {

		public INVALID_STRUCTURE_LAYOUT() {
			super(119, MessageStructure.class, getString("Checks.GlobalChecks.INVALID_STRUCTURE_LAYOUT.Name"), getString("Checks.GlobalChecks.INVALID_STRUCTURE_LAYOUT.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			Configuration cfg = fct.getConfiguration();
			boolean multiplexed = false;
			for (SignalPosition pos : str.getSignalPositions(cfg)) {
				if (pos.getSignal() == null) {
					continue;
				}
				// Remembers whether any position has a multiplex code; the mux signal is checked
				// once, after the loop.
				multiplexed = multiplexed || pos.getMultiplexCode() != null;
				Integer first = pos.getFirstBitPosition();
				Integer last = pos.getLastBitPosition();
				// A position missing either bit is reported as incomplete and gets no range test.
				if (first == null || last == null) {
					sendError(monitor, fct, o, getName(),
							format("Checks.GlobalChecks.INVALID_STRUCTURE_LAYOUT.Incomplete", str.getName(), pos.getSignal().getName()));
				} else if (str.getLength() != null && (Math.min(first, last) < 0 || Math.max(first, last) >= str.getLength().intValue() * 8)) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INVALID_STRUCTURE_LAYOUT.Outside", str.getName(),
							pos.getSignal().getName(), pos.getByteAndBitRangeAsString(), str.getLength()));
				}
			}
			// Multiplexed positions need the structure to have a multiplexer signal position in
			// the configuration.
			if (multiplexed && str.getMUXSignalPosition(cfg) == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INVALID_STRUCTURE_LAYOUT.NoMuxSignal", str.getName()));
			}
		}
	}

	/**
	 * Signals of a structure must not overlap unless different multiplex codes exclude each other.
	 */
	public static class CHECK_SIGNAL_OVERLAP_BY_EXCLUSION extends AbstractGlobalCheck {

		public CHECK_SIGNAL_OVERLAP_BY_EXCLUSION() {
			super(120, MessageStructure.class, getString("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_EXCLUSION.Name"), getString("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_EXCLUSION.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			// The positions are taken in position order and every pair is compared once. For n
			// positions that is n×(n-1)/2 tests, and each overlapping pair gives one error.
			List<SignalPosition> positions = new ArrayList<SignalPosition>(str.getSignalPositionsOrderByPos(fct.getConfiguration()));
			for (int i = 0; i < positions.size(); i++) {
				SignalPosition p1 = positions.get(i);
				for (int j = i + 1; j < positions.size(); j++) {
					SignalPosition p2 = positions.get(j);
					// A pair is skipped when either side has no signal or no first bit, or when
					// their multiplex codes exclude each other.
					if (p1.getSignal() == null || p2.getSignal() == null || p1.getFirstBitPosition() == null
							|| p2.getFirstBitPosition() == null || excludeEachOther(p1, p2)) {
						continue;
					}
					// SignalPosition.intersectsWith decides whether the bit ranges overlap.
					if (p1.intersectsWith(p2)) {
						sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_EXCLUSION.Message",
								str.getName(), p1.getSignal().getName(), p2.getSignal().getName()));
					}
				}
			}
		}

		private static boolean excludeEachOther(SignalPosition p1, SignalPosition p2) {
			// Two positions exclude each other only when both carry a multiplex code and the codes
			// differ. A position without a code can overlap any other position.
			return p1.getMultiplexCode() != null && p2.getMultiplexCode() != null && !p1.getMultiplexCode().equals(p2.getMultiplexCode());
		}
	}

	/**
	 * The PDUs referenced by the PDU positions of a frame must not overlap, or their signals
	 * would overlap.
	 */
	public static class CHECK_SIGNAL_OVERLAP_BY_REFERENCE extends AbstractGlobalCheck {

		public CHECK_SIGNAL_OVERLAP_BY_REFERENCE() {
			super(121, Frame.class, getString("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_REFERENCE.Name"), getString("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_REFERENCE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Frame frame = (Frame) o;
			List<PDUPosition> positions = new ArrayList<PDUPosition>(frame.getPDUPositions(fct.getConfiguration()));
			for (int i = 0; i < positions.size(); i++) {
				PDUPosition p1 = positions.get(i);
				for (int j = i + 1; j < positions.size(); j++) {
					PDUPosition p2 = positions.get(j);
					// Pairs with a missing PDU or offset are skipped.
					if (p1.getPdu() == null || p2.getPdu() == null || p1.getOffset() == null || p2.getOffset() == null) {
						continue;
					}
					// The end is exclusive: a PDU at offset 0 with data length 4 covers 0 to 3 and
					// ends at 4.
					int end1 = p1.getOffset().intValue() + p1.getDataLength().intValue();
					int end2 = p2.getOffset().intValue() + p2.getDataLength().intValue();
					// The ranges overlap when each starts before the other ends. For example,
					// offsets 0 and 4 with length 4 each give 0<8 and 4<4, so there is no overlap.
					// Offsets 0 and 2 give 0<6 and 2<4, so they overlap.
					if (p1.getOffset().intValue() < end2 && p2.getOffset().intValue() < end1) {
						sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_REFERENCE.Message",
								frame.getName(), p1.getPdu().getName(), p2.getPdu().getName()));
					}
				}
			}
		}
	}

	/**
	 * A signal should be placed only once in a message structure.
	 */
	public static class STRUCTURE_MULTIPLE_SIGNAL_ENTRIES extends AbstractGlobalCheck {

		public STRUCTURE_MULTIPLE_SIGNAL_ENTRIES() {
			super(122, MessageStructure.class, getString("Checks.GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.Name"), getString("Checks.GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// Returns early when no object is given; otherwise the object is cast like in the
			// other checks.
			if (o == null) {
				return;
			}
			MessageStructure str = (MessageStructure) o;
			// Sorting by NAME_ORDER puts the multiply used signals in name order and drops null
			// entries through addIfNotNull.
			Set<Signal> signals = new TreeSet<Signal>(NAME_ORDER);
			for (Signal signal : str.getMultipleUsedSignals(fct.getConfiguration())) {
				CollectionsOps.addIfNotNull(signals, signal);
			}
			for (Signal signal : signals) {
				sendError(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.Message", str.getName(), signal.getName()));
			}
		}
	}

	/**
	 * A structure with E2E protection signals needs PDU constants.
	 */
	public static class E2E_WITHOUT_PDUCONSTANT extends AbstractGlobalCheck {

		public E2E_WITHOUT_PDUCONSTANT() {
			super(123, MessageStructure.class, getString("Checks.GlobalChecks.E2E_WITHOUT_PDUCONSTANT.Name"), getString("Checks.GlobalChecks.E2E_WITHOUT_PDUCONSTANT.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			if (o == null) {
				return;
			}
			MessageStructure str = (MessageStructure) o;
			// A structure with any CRC signal needs at least one PDU constant in the
			// configuration. Structures without a CRC signal pass.
			if (str.hasAnyCRCSignal() && !CollectionsOps.notEmpty(str.getPDUConstants(fct.getConfiguration()))) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.E2E_WITHOUT_PDUCONSTANT.Message", str.getName()));
			}
		}
	}

	/**
	 * A structure protected by E2E profile 4 (with a CRC32 signal) needs a data ID.
	 */
	public static class E2E_PROFILE4_WITHOUT_DATAID extends AbstractGlobalCheck {

		public E2E_PROFILE4_WITHOUT_DATAID() {
			super(124, MessageStructure.class, getString("Checks.GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.Name"), getString("Checks.GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			if (o == null) {
				return;
			}
			MessageStructure str = (MessageStructure) o;
			// isCRC32 marks the structure as protected by profile 4. Such a structure must have a
			// data ID.
			if (str.isCRC32(fct.getConfiguration()) && str.getDataId() == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.Message", str.getName()));
			}
		}
	}

	/**
	 * The signal that an authentic or cryptographic structure names as SOK signal must be a SOK
	 * signal.
	 */
	public static class SOK_REFERENCED_BY_AUTHENTIC_CRYPTO extends AbstractGlobalCheck {

		public SOK_REFERENCED_BY_AUTHENTIC_CRYPTO() {
			super(126, MessageStructure.class, getString("Checks.GlobalChecks.SOK_REFERENCED_BY_AUTHENTIC_CRYPTO.Name"), getString("Checks.GlobalChecks.SOK_REFERENCED_BY_AUTHENTIC_CRYPTO.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			Configuration cfg = fct.getConfiguration();
			Signal sok = str.getSOKSignal(cfg);
			// Applies to authentic and cryptographic structures only, and only when a SOK signal
			// is set. A missing SOK signal is reported by CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL for
			// cryptographic structures.
			if ((str.isSOKAuthenticType(cfg) || str.isSOKCryptographicType(cfg)) && sok != null
					&& sok.getDBCGenSigFuncType() != Signal.DbcGenSigFuncType.SOK) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.SOK_REFERENCED_BY_AUTHENTIC_CRYPTO.Message",
						str.getName(), sok.getName()));
			}
		}
	}

	/**
	 * A cryptographic structure needs a SOK signal.
	 */
	public static class CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL extends AbstractGlobalCheck {

		public CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL() {
			super(127, MessageStructure.class, getString("Checks.GlobalChecks.CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL.Name"), getString("Checks.GlobalChecks.CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			Configuration cfg = fct.getConfiguration();
			// Only the cryptographic type requires a SOK signal; authentic structures without one
			// are not reported here.
			if (str.isSOKCryptographicType(cfg) && str.getSOKSignal(cfg) == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL.Message", str.getName()));
			}
		}
	}

	/**
	 * An authentic or cryptographic structure needs PDU constants and a data ID.
	 */
	public static class CRYPTOGRAPHIC_NOT_CONFORM extends AbstractGlobalCheck {

		public CRYPTOGRAPHIC_NOT_CONFORM() {
			super(128, MessageStructure.class, getString("Checks.GlobalChecks.CRYPTOGRAPHIC_NOT_CONFORM.Name"), getString("Checks.GlobalChecks.CRYPTOGRAPHIC_NOT_CONFORM.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			MessageStructure str = (MessageStructure) o;
			Configuration cfg = fct.getConfiguration();
			// Structures of any other type pass. For the two types, the findings below are
			// independent, so both can be reported.
			if (!str.isSOKAuthenticType(cfg) && !str.isSOKCryptographicType(cfg)) {
				return;
			}
			if (!CollectionsOps.notEmpty(str.getPDUConstants(cfg))) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CRYPTOGRAPHIC_NOT_CONFORM.PDUConstants", str.getName()));
			}
			if (str.getDataId() == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CRYPTOGRAPHIC_NOT_CONFORM.DataId", str.getName()));
			}
		}
	}

	/**
	 * The ECUs of a bus must not share a source node identifier.
	 */
	public static class CONTRADICTORY_SNI extends AbstractGlobalCheck {

		public CONTRADICTORY_SNI() {
			super(129, BusWithMessageTriggerings.class, getString("Checks.GlobalChecks.CONTRADICTORY_SNI.Name"), getString("Checks.GlobalChecks.CONTRADICTORY_SNI.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// Although the check targets buses with message triggerings, the cast only needs a
			// Bus, because getECUs is all it uses.
			Bus bus = (Bus) o;
			PartitionMap<Integer, ECU> snis = new PartitionMap<Integer, ECU>();
			for (ECU ecu : bus.getECUs(fct.getConfiguration())) {
				// ECUs without a source node identifier are ignored.
				if (ecu.getSourceNodeIdentifier() != null) {
					snis.putPartitionElement(ecu.getSourceNodeIdentifier(), ecu);
				}
			}
			// Identifiers are visited in ascending order; each one shared by two or more ECUs
			// gives one error with the identifier in hex.
			for (Integer sni : new TreeSet<Integer>(snis.keySet())) {
				if (snis.getPartition(sni).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.CONTRADICTORY_SNI.Message", bus.getName(),
							hex(sni), names(snis.getPartition(sni))));
				}
			}
		}
	}

	/**
	 * The transfers of a signal should agree on its init value.
	 */
	public static class INIT_VALUE_VARYING extends AbstractGlobalCheck {

		public INIT_VALUE_VARYING() {
			super(134, Signal.class, getString("Checks.GlobalChecks.INIT_VALUE_VARYING.Name"), getString("Checks.GlobalChecks.INIT_VALUE_VARYING.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Signal signal = (Signal) o;
			Configuration cfg = fct.getConfiguration();
			// Values are kept as decimal strings in a TreeSet, so repeats collapse and the message
			// lists them in text order. For example, "10" comes before "9".
			Set<String> values = new TreeSet<String>();
			for (SignalTransfer transfer : signal.getSignalTransfers(cfg)) {
				BigInteger value = transfer.getInitValue(cfg).getValue();
				// Transfers without an init value do not count, so a signal with only one known
				// value passes.
				if (value != null) {
					values.add(value.toString());
				}
			}
			// Two or more distinct values give one warning listing them.
			if (values.size() > 1) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.INIT_VALUE_VARYING.Message", signal.getName(), names(values)));
			}
		}
	}

	/**
	 * The transfers of a signal should agree on its value at terminal 15 off.
	 */
	public static class KL15_VALUE_VARYING extends AbstractGlobalCheck {

		public KL15_VALUE_VARYING() {
			super(137, Signal.class, getString("Checks.GlobalChecks.KL15_VALUE_VARYING.Name"), getString("Checks.GlobalChecks.KL15_VALUE_VARYING.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Signal signal = (Signal) o;
			Configuration cfg = fct.getConfiguration();
			Set<String> values = new TreeSet<String>();
			for (SignalTransfer transfer : signal.getSignalTransfers(cfg)) {
				// Values are compared through their toString text, so two values with the same
				// text count as equal.
				Object value = transfer.getKl15Aus(cfg).getValue();
				if (value != null) {
					values.add(value.toString());
				}
			}
			if (values.size() > 1) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.KL15_VALUE_VARYING.Message", signal.getName(), names(values)));
			}
		}
	}

	/**
	 * A signal used by services should be placed in a message structure.
	 */
	public static class SERVICE_SIGNAL_WITHOUT_REFERENCE extends AbstractGlobalCheck {

		public SERVICE_SIGNAL_WITHOUT_REFERENCE() {
			super(138, Signal.class, getString("Checks.GlobalChecks.SERVICE_SIGNAL_WITHOUT_REFERENCE.Name"), getString("Checks.GlobalChecks.SERVICE_SIGNAL_WITHOUT_REFERENCE.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Signal signal = (Signal) o;
			Configuration cfg = fct.getConfiguration();
			// The warning lists the services of the signal by sorted name.
			if (signal.isServiceSignal(cfg) && signal.getMessageStructures(cfg).isEmpty()) {
				sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.SERVICE_SIGNAL_WITHOUT_REFERENCE.Message",
						signal.getName(), names(signal.getServices(cfg))));
			}
		}
	}

	// ###################################### further checks ######################################

	/**
	 * The elements of a bus that an export writes should be visible to the user.
	 */
	public static class BUS_INVISIBLE_ELEMENTS extends AbstractGlobalCheck {

		public BUS_INVISIBLE_ELEMENTS() {
			super(139, Bus.class, getString("Checks.GlobalChecks.BUS_INVISIBLE_ELEMENTS.Name"), getString("Checks.GlobalChecks.BUS_INVISIBLE_ELEMENTS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Bus bus = (Bus) o;
			Configuration cfg = fct.getConfiguration();
			// A HashSet collects the ECUs of the bus and the messages, structures and signals of
			// its signal matrix, so an object reached in several ways is tested once.
			Set<DBObject> elements = new HashSet<DBObject>();
			elements.addAll(bus.getECUs(cfg));
			for (Message msg : signalMatrix(bus, cfg).getMessages()) {
				elements.add(msg);
				if (msg.getMessageStructure() != null) {
					elements.add(msg.getMessageStructure());
					elements.addAll(msg.getMessageStructure().getSignals(cfg));
				}
			}
			Set<String> invisible = new TreeSet<String>();
			for (DBObject e : elements) {
				// Only objects that implement IVisibility are tested, against the factory's
				// current user; all others count as visible.
				if (e instanceof IVisibility && !((IVisibility) e).isAllowedToView(fct.getUser())) {
					invisible.add(e instanceof INameable ? ((INameable) e).getName() : String.valueOf(e));
				}
			}
			// All invisible elements of the bus go into one warning.
			if (!invisible.isEmpty()) {
				sendWarning(monitor, fct, o, getName(),
						format("Checks.GlobalChecks.BUS_INVISIBLE_ELEMENTS.Message", bus.getName(), names(invisible)));
			}
		}
	}

	/**
	 * Lists the changes of an element's history that the SVA pilot made, with their date and the
	 * SVA configurations of the element.
	 */
	public static class SVA_ELEMENT_HISTORY_CHANGES extends AbstractGlobalCheck {

		public SVA_ELEMENT_HISTORY_CHANGES() {
			super(140, Element.class, getString("Checks.GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES.Name"), getString("Checks.GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Element e = (Element) o;
			Set<String> svaConfigs = new TreeSet<String>();
			for (Configuration cfg : e.getConfigurations()) {
				// Collects the names of the element's configurations that use the SVA pilot and
				// contain the element; the same joined list goes into every result below.
				if (cfg.isUseSVAPilot() && e.isInConfiguration(cfg)) {
					svaConfigs.add(cfg.getName());
				}
			}
			for (Modification4Version m : e.getModifications()) {
				// Each modification made by an SVA pilot user becomes one result. Its description
				// is the change text, and it carries the date of the modification.
				if (m.getUser() != null && m.getUser().isSVAPilot()) {
					monitor.receiveResult(new SVAHistoryResult(this, fct.getConfiguration(), e, getName(), m.getChange(),
							m.getDate(), names(svaConfigs)));
				}
			}
		}
	}

	/**
	 * Result of SVA_ELEMENT_HISTORY_CHANGES: one change with its date and configurations.
	 */
	public static class SVAHistoryResult extends CheckResult {

		private final Date svaDate;

		private final String svaConfig;

		public SVAHistoryResult(AbstractCheck check, Configuration cfg, Element e, String name, String descr, Date svaDate,
				String svaConfig) {
			// SVA history results always have the status INFO, so they never count as errors.
			super(check, cfg, e, CheckResult.Status.INFO, name, descr);
			this.svaDate = svaDate;
			this.svaConfig = svaConfig;
		}

		@Override
		public Date getSVADate() {
			// Overrides the base method, which has no date; only results of this type carry one.
			return svaDate;
		}

		@Override
		public String getSVAConfig() {
			// The joined names of the SVA configurations, shared by all results of one element.
			return svaConfig;
		}
	}

	/**
	 * The entries of a review mapping table need unique IDs and a complete mapping path.
	 */
	public static class REVIEW_MAPPING_CHECK extends AbstractGlobalCheck {

		public REVIEW_MAPPING_CHECK() {
			super(141, ReviewMappingTable.class, getString("Checks.GlobalChecks.REVIEW_MAPPING_CHECK.Name"), getString("Checks.GlobalChecks.REVIEW_MAPPING_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ReviewMappingTable table = (ReviewMappingTable) o;
			PartitionMap<String, ReviewMappingTableEntry> ids = new PartitionMap<String, ReviewMappingTableEntry>();
			for (ReviewMappingTableEntry entry : table.getEntries()) {
				// An entry without an identifier gets a NoId error and is then skipped, so it
				// takes part neither in the completeness test nor in the duplicate test.
				if (entry.getIdentifier() == null || entry.getIdentifier().trim().isEmpty()) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.REVIEW_MAPPING_CHECK.NoId", table.getName(),
							entry.getMapping()));
					continue;
				}
				ids.putPartitionElement(entry.getIdentifier(), entry);
				// An entry is incomplete when its review, module, requirement or current position
				// is missing.
				if (entry.getReview() == null || entry.getModule() == null || entry.getRequirement() == null
						|| entry.getCurrentPosition() == null) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.REVIEW_MAPPING_CHECK.Incomplete", table.getName(),
							entry.getIdentifier(), entry.getMapping()));
				}
			}
			// Identifiers are visited in sorted order; each one used by two or more entries gives
			// one error.
			for (String id : new TreeSet<String>(ids.keySet())) {
				if (ids.getPartition(id).size() > 1) {
					sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.REVIEW_MAPPING_CHECK.DuplicateId", table.getName(), id));
				}
			}
		}
	}

	/**
	 * An export request needs a user and export jobs with export data.
	 */
	public static class INVALID_EXPORT_REQUESTS extends AbstractGlobalCheck {

		public INVALID_EXPORT_REQUESTS() {
			super(142, ExportRequest.class, getString("Checks.GlobalChecks.INVALID_EXPORT_REQUESTS.Name"), getString("Checks.GlobalChecks.INVALID_EXPORT_REQUESTS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			ExportRequest request = (ExportRequest) o;
			// The findings are independent: one request can be reported for a missing user, for
			// missing jobs and for each job without data.
			if (request.getUser() == null) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INVALID_EXPORT_REQUESTS.NoUser", request.getName()));
			}
			if (request.getExportJobs().isEmpty()) {
				sendError(monitor, fct, o, getName(), format("Checks.GlobalChecks.INVALID_EXPORT_REQUESTS.NoJobs", request.getName()));
			}
			for (ExportJob job : request.getExportJobs()) {
				// Job data that is only whitespace counts as missing.
				if (job.getXmlData() == null || job.getXmlData().trim().isEmpty()) {
					sendError(monitor, fct, o, getName(),
							format("Checks.GlobalChecks.INVALID_EXPORT_REQUESTS.NoData", request.getName(), job.getName()));
				}
			}
		}
	}

	/**
	 * A protection port requirement is unnecessary without a communication port requirement for
	 * the same ECU, function block and signal.
	 */
	public static class PROTECTIONPORT_UNNECESSARY extends AbstractGlobalCheck {

		public PROTECTIONPORT_UNNECESSARY() {
			super(143, ProtectionPortRequirement.class, getString("Checks.GlobalChecks.PROTECTIONPORT_UNNECESSARY.Name"), getString("Checks.GlobalChecks.PROTECTIONPORT_UNNECESSARY.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			AbstractPortRequirement req = (AbstractPortRequirement) o;
			// The protection requirement is flagged when no communication requirement with the
			// same references exists.
			if (!hasCommunicationPort(fct, req)) {
				sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.PROTECTIONPORT_UNNECESSARY.Message", req.getName()));
			}
		}
	}

	/**
	 * A security port requirement is unnecessary without a communication port requirement for the
	 * same ECU, function block and signal.
	 */
	public static class SECURITYPORT_UNECESSARY extends AbstractGlobalCheck {

		public SECURITYPORT_UNECESSARY() {
			super(144, SecurityPortRequirement.class, getString("Checks.GlobalChecks.SECURITYPORT_UNECESSARY.Name"), getString("Checks.GlobalChecks.SECURITYPORT_UNECESSARY.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			AbstractPortRequirement req = (AbstractPortRequirement) o;
			// The same rule as for protection port requirements, applied to security port
			// requirements.
			if (!hasCommunicationPort(fct, req)) {
				sendWarning(monitor, fct, o, getName(), format("Checks.GlobalChecks.SECURITYPORT_UNECESSARY.Message", req.getName()));
			}
		}
	}

	// ###################################### helpers ######################################

	/** the longest message of classical CAN and LIN, in bytes */
	static final int CLASSIC_MAX_LENGTH = 8;

	/** orders named objects by name, then by id */
	static final Comparator<INameable> NAME_ORDER = new Comparator<INameable>() {

		@Override
		public int compare(INameable o1, INameable o2) {
			// Names are compared with String.compareTo after String.valueOf, so a null name
			// compares as the text null. Upper case sorts before lower case; for example, "Zeta"
			// comes before "alpha".
			int res = String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
			// Equal names are told apart by DBObject.compareTo. Otherwise the result is 0, and a
			// TreeSet built with this order keeps only one of two same-named objects.
			if (res == 0 && o1 instanceof DBObject && o2 instanceof DBObject) {
				res = ((DBObject) o1).compareTo((DBObject) o2);
			}
			return res;
		}
	};

	/**
	 * An ID in the hexadecimal form the exports use, e.g. 0x1A0.
	 */
	static String hex(Integer id) {
		// Expects a non-null ID. For example, 416 gives "0x1A0". A negative ID prints as its two's
		// complement, so -1 gives "0xFFFFFFFF".
		return "0x" + Integer.toHexString(id.intValue()).toUpperCase();
	}

	/**
	 * The configuration a check on o works in: o itself if it is one, else the factory's.
	 */
	static Configuration configuration(Factory fct, DBObject o) {
		// Lets checks that accept a configuration as o use it directly, while element checks use
		// the factory's current configuration.
		return o instanceof Configuration ? (Configuration) o : fct.getConfiguration();
	}

	/**
	 * The ECUs a check on o covers: o itself, or all ECUs of a configuration.
	 */
	static Collection<ECU> ecus(Factory fct, DBObject o) {
		// A configuration yields all its ECUs, an ECU yields itself, and any other object yields
		// an empty list, so checks built on this helper do nothing for other objects.
		if (o instanceof Configuration) {
			return fct.readAllObjectsFromConfiguration((Configuration) o, ECU.class);
		}
		List<ECU> res = new ArrayList<ECU>();
		if (o instanceof ECU) {
			res.add((ECU) o);
		}
		return res;
	}

	/**
	 * True if a communication port requirement exists for the ECU, function block and signal of
	 * the given requirement.
	 */
	static boolean hasCommunicationPort(Factory fct, AbstractPortRequirement req) {
		// All communication port requirements are read, not only those of one configuration, and
		// this happens again for every requirement checked.
		for (CommunicationPortRequirement com : fct.readAllObjects(CommunicationPortRequirement.class)) {
			// The ECU reference, the function block reference and the signal reference must all
			// match. The signal references are compared with ObjectUtilities.areObjectsEqual. The
			// first match ends the search.
			if (com.getEcuNameRef().equals(req.getEcuNameRef()) && com.getFBlockNameRef().equals(req.getFBlockNameRef())
					&& ObjectUtilities.areObjectsEqual(com.getSigNameRef(), req.getSigNameRef())) {
				return true;
			}
		}
		return false;
	}
}
