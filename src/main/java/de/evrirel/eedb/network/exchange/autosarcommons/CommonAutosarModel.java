/*
 * Holds the elements an AUTOSAR export builds and answers lookups over them. Elements sit in one
 * index keyed by their exact runtime class, and two more indexes are keyed by signal name and by
 * bus/message/signal name. Subclasses fill these through addElement and the register methods. The
 * find and filter methods then scan the class index or read the name indexes, and the reference
 * helpers turn the hits into the paths of exportable elements. Transport-protocol models are built
 * on first request per CAN bus, FlexRay channel or cluster, Ethernet cluster or LIN bus, then
 * cached. clearModelCache and cleanup null the fields those methods depend on, so both belong at
 * the end of an export.
 */
package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModelFactory;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINModel;
import de.evrirel.eedb.network.exchange.autosar32.model.exceptions.ElementNotFoundException;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageTFlexrayFrame;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusNamesAddress;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarConfigName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarMessageName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarProcessingModuleAndSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarProcessingModuleName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalEventGroupName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPEcusConnectionClusterName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTpAddressNetElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UUIDChecker;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UUIDPartGenerator;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the element type kept in the index and F the context passed when walking children; the
 * abstract methods leave bus support and model calculation to subclasses.
 */
public abstract class CommonAutosarModel<T extends CommonAutosarElement, F extends CommonAutosarContext>
{
	/**
	 * Set once from the constructor argument and nulled by clearModelCache; every database read
	 * and transport-model build goes through it.
	 */
	private Factory fct;
	/**
	 * Taken from the factory at construction; the trafo-triggering checks read this field directly
	 * while other code uses getCfg(), and both see null after clearModelCache.
	 */
	private Configuration cfg;
	private final Timestamp timeOfCalculation;

	/**
	 * Each key is the exact runtime class of an added element, so a subclass gets its own list;
	 * LinkedHashMap keeps the order in which each class was first added, and filterElementsByClass
	 * returns groups in that order.
	 */
	protected LinkedHashMap<Class<? extends T>, List<T>> elements = new LinkedHashMap<Class<? extends T>, List<T>>();
	/**
	 * Transport-model caches, one per bus kind, filled lazily by the matching getAsrTpModel
	 * overload and set to null by clearModelCache.
	 */
	private Map<CANBus, TPCANModel> canBusToTpModel = new HashMap<CANBus, TPCANModel>();
	private Map<FlexRayChannel, TPFRModel> frBusToTpModel = new HashMap<FlexRayChannel, TPFRModel>();
	private Map<FlexRayCluster, TPFRModel> frClusterToTpModel = new HashMap<FlexRayCluster, TPFRModel>();
	private Map<EthernetCluster, TPDoIPModel> ethClusterToTpModel = new HashMap<EthernetCluster, TPDoIPModel>();
	private Map<LINBus, TPLINModel> linBusToTpModel = new HashMap<LINBus, TPLINModel>();

	/**
	 * Keys are the interned strings built by getBusMsgSigName or getBusMsgSigMuxName; one key can
	 * hold several elements of different classes, in registration order.
	 */
	private LinkedHashMap<String, List<IAutosarBusMessageSignalName>> busMsgSigMap =
		new LinkedHashMap<String, List<IAutosarBusMessageSignalName>>();
	/**
	 * Keyed by the plain signal name, so same-named signals on different buses share one list.
	 */
	private LinkedHashMap<String, List<IAutosarSignalName>> sigMap =
		new LinkedHashMap<String, List<IAutosarSignalName>>();
	
	/**
	 * Both UUID helpers are built from the same UuidData, and cleanup releases them.
	 */
	private UUIDChecker uuidChecker;
	private UUIDPartGenerator uuidPartGenerator;

	/**
	 * The factory argument is cast to Factory, so any other IFactory implementation fails here
	 * with a ClassCastException; the configuration is read from it at once.
	 */
	public CommonAutosarModel(IFactory<?> _fct, UuidData uuidData,
			AbstractExportFilterAUTOSAR filter)
	{
		uuidChecker = new UUIDChecker(uuidData);
		uuidPartGenerator = new UUIDPartGenerator(uuidData);
		fct = (Factory) _fct;
		cfg = getFct().getConfiguration();
		// With a filter that has a required date, that date becomes the calculation time, so isValid
		// later compares the filter date with itself. Otherwise the current time is used.
		this.timeOfCalculation = (filter != null && filter.optionalRequiredDate != null) ?
			filter.optionalRequiredDate : new Timestamp(new Date().getTime());
	}

	/**
	 * Depth-first, pre-order walk: an element is added before its descendants, and only when its
	 * parent is non-null, so a root is left out but everything below it is kept. Example: root R
	 * with child A, and A with child B, gives [A, B].
	 */
	@SuppressWarnings("unchecked")
	protected List<T> getChildrenRecursively(T ele, F context)
	{
		List<T> list = new ArrayList<T>();
		if (ele.parent != null)
			list.add(ele);
		for (T child : (List<T>) ele.getChildren(context))
			list.addAll(getChildrenRecursively(child, context));
		return list;
	}

	/**
	 * The cache is checked with containsKey, so once a cluster is built its model is reused, even
	 * a null one, and the factory is not called again for it.
	 */
	public TPFRModel getAsrTpModel(FlexRayCluster cluster)
	{
		if (!frClusterToTpModel.containsKey(cluster))
			frClusterToTpModel.put(cluster,
				TPModelFactory.buildTPFRModel(cluster, getCfg(), getFct()));
		return frClusterToTpModel.get(cluster);
	}

	/**
	 * Separate from the cluster cache: a channel and its cluster each get their own model built
	 * from their own object.
	 */
	public TPFRModel getAsrTpModel(FlexRayChannel bus)
	{
		if (!frBusToTpModel.containsKey(bus))
			frBusToTpModel.put(bus, TPModelFactory.buildTPFRModel(bus, getCfg(), getFct()));
		return frBusToTpModel.get(bus);
	}

	public TPDoIPModel getAsrTpModel(EthernetCluster cluster)
	{
		if (!ethClusterToTpModel.containsKey(cluster))
			ethClusterToTpModel.put(cluster,
				TPModelFactory.buildTPDoIPModel(cluster, getCfg(), getFct()));
		return ethClusterToTpModel.get(cluster);
	}

	public TPLINModel getAsrTpModel(LINBus bus)
	{
		if (!linBusToTpModel.containsKey(bus))
			linBusToTpModel.put(bus, TPModelFactory.buildTPLINModel(bus, getCfg(), getFct()));
		return linBusToTpModel.get(bus);
	}

	/**
	 * Drops factory, configuration and every transport cache but leaves the element indexes, so
	 * name lookups still work afterwards while getAsrTpModel, getCfg-based checks and the database
	 * reads throw NullPointerException or get null.
	 */
	public void clearModelCache()
	{
		cfg = null;
		this.fct = null;
		this.canBusToTpModel = null;
		this.frBusToTpModel = null;
		this.frClusterToTpModel = null;
		this.ethClusterToTpModel = null;
		this.linBusToTpModel = null;
	}

	/**
	 * Drops the element and name indexes, so every later lookup throws NullPointerException; the
	 * UUID helpers are cleaned before release, and the null checks make a second call harmless.
	 */
	public void cleanup()
	{
		this.busMsgSigMap = null;
		this.sigMap = null;
		this.elements = null;
		if (this.uuidChecker != null) {
			this.uuidChecker.cleanup();
			this.uuidChecker = null;
		}
		if (this.uuidPartGenerator != null) {
			this.uuidPartGenerator.cleanup();
			this.uuidPartGenerator = null;
		}
	}

	/**
	 * Reads every object of the class in the current configuration and returns it sorted by id.
	 */
	public <TB extends DBObject> Collection<TB> getAllObjects(Class<TB> elementClass)
	{
		return sort(getFct().readAllObjectsFromConfiguration(elementClass));
	}

	/**
	 * loadPartial picks the factory's partial read instead of the full one; the result is sorted
	 * by id either way.
	 */
	public <TB extends DBObject> Collection<TB> getAllObjectsWithName(Class<TB> elementClass,
		String name, boolean loadPartial)
	{
		return sort(loadPartial ? getFct().readAllPartialObjectsWithName(elementClass, name) :
			getFct().readAllObjectsWithName(elementClass, name));
	}

	public abstract Collection<Bus> getSupportedBusses();

	/**
	 * A List argument is sorted in place and returned as the same instance, so the caller's list
	 * is reordered, and an unmodifiable list makes Collections.sort throw
	 * UnsupportedOperationException; any other collection is copied first. Order comes from
	 * CompareTo.lexCompareTo on getId().
	 */
	public static <T extends IDBObject> List<T> sort(Collection<T> elements)
	{
		@SuppressWarnings("unchecked")
		List<T> sortedList =
			(List<T>) ((elements instanceof List) ? elements : new ArrayList<T>(elements));
		Collections.sort(sortedList, new Comparator<IDBObject>()
		{
			@Override
			public int compare(IDBObject lhs, IDBObject rhs)
			{
				return CompareTo.lexCompareTo(lhs.getId(), rhs.getId());
			}
		});
		return sortedList;
	}

	/**
	 * Same in-place or copy rule as sort, ordered by getName() instead of id.
	 */
	public static <T extends INameable> List<T> sortName(Collection<T> elements)
	{
		@SuppressWarnings("unchecked")
		List<T> sortedList =
			(List<T>) ((elements instanceof List) ? elements : new ArrayList<T>(elements));
		Collections.sort(sortedList, new Comparator<INameable>()
		{
			@Override
			public int compare(INameable lhs, INameable rhs)
			{
				return CompareTo.lexCompareTo(lhs.getName(), rhs.getName());
			}
		});
		return sortedList;
	}

	/**
	 * Same in-place or copy rule, ordered by each element's AUTOSAR path.
	 */
	public static <T extends CommonAutosarElement<?, ?, ?>> List<T> sortPath(Collection<T> elements)
	{
		@SuppressWarnings("unchecked")
		List<T> sortedList =
			(List<T>) ((elements instanceof List) ? elements : new ArrayList<T>(elements));
		Collections.sort(sortedList, new Comparator<CommonAutosarElement>()
		{
			@Override
			public int compare(CommonAutosarElement lhs, CommonAutosarElement rhs)
			{
				return CompareTo.lexCompareTo(lhs.getPath(), rhs.getPath());
			}
		});
		return sortedList;
	}

	/**
	 * Orders by name, and passes the protocol ids to the same comparison as a second key for
	 * frames whose names compare as equal.
	 */
	public static List<LINDiagnosticFrame> sortDiagnosticFrame(
		Collection<LINDiagnosticFrame> elements)
	{
		@SuppressWarnings("unchecked")
		List<LINDiagnosticFrame> sortedList =
			(List<LINDiagnosticFrame>) ((elements instanceof List) ? elements :
				new ArrayList<LINDiagnosticFrame>(elements));
		Collections.sort(sortedList, new Comparator<LINDiagnosticFrame>()
		{
			@Override
			public int compare(LINDiagnosticFrame lhs, LINDiagnosticFrame rhs)
			{
				return CompareTo.lexCompareTo(lhs.getName(), rhs.getName(), lhs.getProtocolId(),
					rhs.getProtocolId());
			}
		});
		return sortedList;
	}

	/**
	 * Alias kept for callers; the result is exactly isSecureP2.
	 */
	public boolean isSecure(MessageStructure structure)
	{
		return isSecureP2(structure);
	}

	/**
	 * True only for a non-null structure that has a message counter and either a CRC8 or an XOR
	 * checksum. Example: counter plus XOR gives true, CRC8 without counter gives false.
	 */
	public boolean isSecureP2(MessageStructure structure)
	{
		return structure != null && structure.isMessageCounter(getCfg()) &&
			(structure.isCrc8Checksum(getCfg()) || structure.isXorChecksum(getCfg()));
	}

	/**
	 * Uses the passed configuration, not the field. CRC8 wins when present; otherwise the XOR
	 * lookup result is returned as is, even when the structure has no XOR checksum.
	 */
	public SignalPosition getCRCSignal(Configuration cfg, MessageStructure structure)
	{
		if (structure == null)
			return null;
		return structure.isCrc8Checksum(cfg) ? structure.findCrc8Checksum(cfg) : structure
			.findXorChecksum(cfg);
	}

	/**
	 * Returns the message-counter signal position, or null for a null structure.
	 */
	public SignalPosition getBZSignal(Configuration cfg, MessageStructure structure)
	{
		if (structure == null)
			return null;
		return structure.findMessageCounter(cfg);
	}

	/**
	 * filters the elementMap by class and returns the filtered values
	 * 
	 * @param cls
	 *        the class of the elements
	 * @return the filtered elements
	 */
	@SuppressWarnings("unchecked")
	public <E> List<E> filterElementsByClass(Class<E> cls)
	{
		List<E> filteredElements = new ArrayList<E>();
		for (Map.Entry<Class<? extends T>, List<T>> e : elements.entrySet())
		{
			if (cls.isAssignableFrom(e.getKey()))
			{
				filteredElements.addAll((List<? extends E>) e.getValue());
			}
		}
		return Collections.unmodifiableList(filteredElements);
	}

	/**
	 * filters the elementlist with shortnames Compares class and shortname
	 * 
	 * @param cls
	 *        the class of the element
	 * @param shortname
	 *        the shortname of the element
	 * @return the found element
	 * @throws ElementNotFoundException
	 */
	public <E extends T> E findElementWithShortname(Class<E> cls, String shortname)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (StringUtilities.equalsIgnoreCase(element.getShortName(), shortname))
			{
				return element;
			}
		}
		throw new ElementNotFoundException("cannot find element: " + cls.getCanonicalName() +
			" shortname: " + shortname);
	}

	/**
	 * Keeps only elements whose isExportable(_context) is true and drops repeated paths while
	 * keeping first-seen order. Every element is cast to CommonAutosarElement, so any other type
	 * throws ClassCastException.
	 */
	protected <E> List<String> getRefs(CommonAutosarContext _context, List<E> elements)
	{
		List<String> refs = new ArrayList<String>();
		for (E element : elements)
			if (((CommonAutosarElement) element).isExportable(_context))
			{
				String path = ((CommonAutosarElement) element).getPath();
				if (!refs.contains(path))
					refs.add(path);
			}
		return refs;
	}

	/**
	 * Same lazy cache pattern as the other overloads, keyed by the CAN bus object.
	 */
	public TPCANModel getAsrTpModel(CANBus bus)
	{
		if (!canBusToTpModel.containsKey(bus))
			canBusToTpModel.put(bus, TPModelFactory.buildTPCANModel(bus, getCfg(), getFct()));
		return canBusToTpModel.get(bus);
	}

	public abstract void calculateModelIfNeccessary();

	public Configuration getCfg()
	{
		return cfg;
	}

	/**
	 * Returns the first cluster the configuration lists for the channel, or null when there is
	 * none.
	 */
	public FlexRayCluster getClusterForChannel(FlexRayChannel channel)
	{
		List<? extends FlexRayCluster> clusters = channel.getClustersInConfiguration(getCfg());
		if (clusters.size() >= 1)
			return clusters.get(0);
		return null;
	}

	/**
	 * Groups by the exact runtime class, creating that class's list on first use; duplicates are
	 * not checked, so adding one element twice lists it twice.
	 */
	public void addElement(T e)
	{
		if (elements.get(e.getClass()) == null)
			elements.put((Class<? extends T>) e.getClass(), new ArrayList<T>());
		elements.get(e.getClass()).add(e);
	}

	/**
	 * The key is interned and returned so callers can pass it to the bus/message/signal finders.
	 * Example: bus B, msg M, sig S, mux 2 gives "B###M###S###2"; a null muxGroup gives
	 * "B###M###S###null".
	 */
	public String registerBusMsgSigName(IAutosarBusMessageSignalName e, Integer muxGroup)
	{
		String key =
			getBusMsgSigMuxName(e.getBusName(), e.getMsgName(), e.getSignalName(), muxGroup)
				.intern();
		if (busMsgSigMap.get(key) == null)
			busMsgSigMap.put(key, new ArrayList<IAutosarBusMessageSignalName>());
		busMsgSigMap.get(key).add(e);
		return key;
	}

	/**
	 * Without a mux group the key is "B###M###S", which differs from every muxed key, so muxed and
	 * unmuxed registrations of one signal are kept apart.
	 */
	public String registerBusMsgSigName(IAutosarBusMessageSignalName e)
	{
		String key = getBusMsgSigName(e.getBusName(), e.getMsgName(), e.getSignalName()).intern();
		if (busMsgSigMap.get(key) == null)
			busMsgSigMap.put(key, new ArrayList<IAutosarBusMessageSignalName>());
		busMsgSigMap.get(key).add(e);
		return key;
	}

	/**
	 * Appends to the list for the element's signal name, creating it on first use; a null name is
	 * allowed as a HashMap key.
	 */
	public void registerSigName(IAutosarSignalName e)
	{
		if (sigMap.get(e.getSignalName()) == null)
			sigMap.put(e.getSignalName(), new ArrayList<IAutosarSignalName>());
		sigMap.get(e.getSignalName()).add(e);
	}

	/**
	 * Appends the mux group after a further "###" separator; String.valueOf turns a null group
	 * into "null".
	 */
	public String getBusMsgSigMuxName(String bus, String msg, String sig, Integer muxGroup)
	{
		return getBusMsgSigName(bus, msg, sig) + "###" + String.valueOf(muxGroup);
	}

	public String getBusMsgSigName(String bus, String msg, String sig)
	{
		return bus + "###" + msg + "###" + sig;
	}

	public String getBusMsgName(String bus, String msg)
	{
		return bus + "###" + msg;
	}

	public Factory getFct()
	{
		return fct;
	}

	public Timestamp getTimeOfCalculation()
	{
		return timeOfCalculation;
	}

	public final UUIDChecker getUuidChecker()
	{
		return this.uuidChecker;
	}

	public final UUIDPartGenerator getUuidPartGenerator()
	{
		return this.uuidPartGenerator;
	}

	/**
	 * Same case-insensitive first-match search as findElementWithShortname, but returns null when
	 * nothing matches.
	 */
	public <E extends T> E getElementByClassAndShortName(Class<E> cls, String shortName)
	{
		for (E elem : filterElementsByClass(cls))
		{
			if (StringUtilities.equalsIgnoreCase(elem.getShortName(), shortName))
				return elem;
		}
		return null;
	}

	/**
	 * Both the bus match and the case-insensitive short name must hold. When nothing matches, a
	 * NullPointerException carrying the search values is thrown, not ElementNotFoundException.
	 */
	public <E extends IAutosarBusName> E findElementWithShortAndBusname(Class<E> cls,
		String shortname, String busName)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName) &&
				StringUtilities.equalsIgnoreCase(((CommonAutosarElement) element).getShortName(), shortname))
				return element;
		throw new NullPointerException("cannot find element: " + cls.getCanonicalName() +
			" shortname: " + shortname + " bus: " + busName);
	}

	/**
	 * A signal name that was never registered yields a null list, and the loop then throws
	 * NullPointerException. Subclasses of cls also match, and the first in registration order is
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	public <E extends IAutosarSignalName> E findElementWithSignalName(Class<E> cls,
		String signalName)
	{
		List<IAutosarSignalName> list = sigMap.get(signalName);
		for (IAutosarSignalName e : list)
			if (cls.isAssignableFrom(e.getClass()))
				return (E) e;
		return null;
	}

	/**
	 * When isActiveSecure is false, elements that do not implement IAutosarActiveSecure count as
	 * matches too, not only those whose flag is false.
	 */
	public <E extends IAutosarBusMessageName> List<E> findElementsWithActiveSecureBusMsgName(
		Class<E> cls, String busName, String msgName, boolean isActiveSecure)
	{
		List<E> elems = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, msgName))
				if (isActiveSecure == (element instanceof IAutosarActiveSecure &&
					((IAutosarActiveSecure) element).isActiveSecure()))
					elems.add(element);
		return elems;
	}

	/**
	 * Like the list variant, an element counts as active secure only when it implements
	 * IAutosarActiveSecure and isActiveSecure() returns true. When nothing matches, a
	 * NullPointerException is thrown.
	 */
	public <E extends IAutosarBusMessageName> E findElementWithActiveSecureBusMsgName(Class<? extends E> cls,
		String busName, String msgName, boolean isActiveSecure)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, msgName))
				if (isActiveSecure == (element instanceof IAutosarActiveSecure &&
					((IAutosarActiveSecure) element).isActiveSecure()))
					return element;
		throw new NullPointerException("cannot find element: " + cls.getCanonicalName() + " bus: " +
			busName + " msg: " + msgName);
	}

	/**
	 * First element of cls, or a subclass, whose bus and message match; none gives a
	 * NullPointerException with the search values.
	 */
	public <E extends IAutosarBusMessageName> E findElementWithBusMsgName(Class<? extends E> cls,
		String busName, String msgName)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, msgName))
				return element;
		throw new NullPointerException("cannot find element: " + cls.getCanonicalName() + " bus: " +
			busName + " msg: " + msgName);
	}

	/**
	 * Returns null rather than throwing when no element matches bus, message and frame name.
	 */
	public <E extends IAutosarBusMessageTFlexrayFrame> E findElementWithBusMsgFrameName(
		Class<E> cls, String busName, String msgName, String tFrameName)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, msgName, tFrameName))
				return element;
		return null;
	}

	/**
	 * Needs the exact class (getClass() == cls), so subclasses never match here, unlike the
	 * filterElementsByClass finders; a key that was never registered throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public <E extends IAutosarBusMessageSignalName> E findElementWithBusMsgSignalName(Class<E> cls,
		String busMsgSigName)
	{
		Collection<IAutosarBusMessageSignalName> col = this.busMsgSigMap.get(busMsgSigName);
		for (IAutosarBusMessageSignalName bms : col)
			if (bms.getClass() == cls)
				return (E) bms;
		return null;
	}

	/**
	 * Collects every element of exactly cls under the key, with the same NullPointerException for
	 * an unknown key.
	 */
	@SuppressWarnings("unchecked")
	public <E extends IAutosarBusMessageSignalName> List<E> findElementsWithBusMsgSignalName(
		Class<E> cls, String busMsgSigName)
	{
		List<E> elems = new ArrayList<E>();
		for (IAutosarBusMessageSignalName bms : this.busMsgSigMap.get(busMsgSigName))
			if (bms.getClass() == cls)
				elems.add((E) bms);
		return elems;
	}

	public <E extends IAutosarBusMessageName> List<E> findElementsWithBusMsgName(Class<E> cls,
		String busName, String msgName)
	{
		List<E> elems = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, msgName))
				elems.add(element);
		return elems;
	}

	/**
	 * An element is kept only when it matches the address and also contains the bus name.
	 */
	public <E extends IAutosarBusNamesAddress> List<E> findElementsWithBusNameAddress(
		Class<E> cls, String busName, String address)
	{
		List<E> elems = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
			if (element.matches(address))
				if (element.containsBus(busName))
					elems.add(element);
		return elems;
	}

	/**
	 * First element whose matches accepts all six transport parameters, or null.
	 */
	public <E extends IAutosarTPConnection> E findElementWithTPConnectionParameters(Class<? extends E> cls,
		String busName, String tpChannelType, Long srcAdd, Long trgAdd, boolean isMulticast,
		boolean isFlowControlDirection)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, tpChannelType, srcAdd, trgAdd, isMulticast,
				isFlowControlDirection))
				return element;
		return null;
	}

	/**
	 * First element matching the net element name and transport address, or null.
	 */
	public <E extends IAutosarTpAddressNetElement> E findElementWithTpAddressNetElement(
		Class<E> cls, String netElementName, Long tpAdd)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(netElementName, tpAdd))
				return element;
		return null;
	}

	/**
	 * First element matching cluster, connection and ECU names, or null; the meaning of the ECU
	 * collection is left to each element's matches.
	 */
	public <E extends IAutosarTPEcusConnectionClusterName> E findElementWithTPEcusClusterName(
		Class<E> cls, String clusterName, String connectionName, Collection<String> ecus)
	{
		for (E element : filterElementsByClass(cls))
			if (element.matches(clusterName, connectionName, ecus))
				return element;
		return null;
	}

	public <E extends IAutosarTPConnection> List<E> findElementsWithTPConnectionParameters(
		Class<E> cls, String busName, String tpChannelType, Long srcAdd, Long trgAdd,
		boolean isMulticast, boolean isFlowControlDirection)
	{
		List<E> elems = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
			if (element.matches(busName, tpChannelType, srcAdd, trgAdd, isMulticast,
				isFlowControlDirection))
				elems.add(element);
		return elems;
	}

	/**
	 * Applies the same six-parameter test the transport finders use to a single element.
	 */
	public boolean isTPConnectionElementMatch(IAutosarTPConnection element, String busName,
		String tpChannelType, Long srcAdd, Long trgAdd, boolean isMulticast,
		boolean isFlowControlDirection)
	{
		return element.matches(busName, tpChannelType, srcAdd, trgAdd, isMulticast,
			isFlowControlDirection);
	}

	/**
	 * Turns the matching transport elements into the deduplicated paths of those exportable in the
	 * context.
	 */
	public <E extends IAutosarTPConnection> List<String> findFilteredElementRefsWithTPConnectionParameters(
		CommonAutosarContext _context, Class<E> cls, String busName, String tpChannelType,
		Long srcAdd, Long trgAdd, boolean isMulticast, boolean isFlowControlDirection)
	{
		return getRefs(_context, findElementsWithTPConnectionParameters(cls, busName, tpChannelType,
			srcAdd, trgAdd, isMulticast, isFlowControlDirection));
	}

	public <E extends IAutosarBusMessageName> List<String> findFilteredElementRefsWithBusMsgName(
		CommonAutosarContext _context, Class<E> cls, String bus, String msg)
	{
		return getRefs(_context, findElementsWithBusMsgName(cls, bus, msg));
	}

	public <E extends IAutosarBusMessageSignalName> List<String> findFilteredElementRefsWithBusMsgSignalName(
		CommonAutosarContext _context, Class<E> cls, String busMsgSigName)
	{
		return getRefs(_context, findElementsWithBusMsgSignalName(cls, busMsgSigName));
	}

	public <E> List<String> findFilteredElementRefs(CommonAutosarContext _context, List<E> elements)
	{
		return getRefs(_context, elements);
	}

	/**
	 * Picks signal PDUs on the bus whose sending or receiving ECU list, chosen by the sending
	 * flag, contains the ECU name.
	 */
	public List<SignalIPDU> filterSignalIPduForPduGroup(String ecuName, String busName,
		boolean sending)
	{
		List<SignalIPDU> filteredElements = new ArrayList<SignalIPDU>();
		for (SignalIPDU element : filterElementsWithBusname(SignalIPDU.class, busName))
		{
			Collection<String> ecuNames = sending ? element.getSendingECUs() : element.getReceivingECUs();
			if (ecuNames.contains(ecuName))
				filteredElements.add(element);
		}
		return filteredElements;
	}

	/**
	 * A port is kept only when its ECU name is equal and its send direction equals isSending, so
	 * sending and receiving ports never mix.
	 */
	public List<EcuIPDUPort<?>> findPduPortsWithBusEcuName(String ecuName, String busName,
		boolean isSending)
	{
		List<EcuIPDUPort<?>> filteredElements = new ArrayList<EcuIPDUPort<?>>();
		for (EcuIPDUPort<?> port : filterElementsWithBusname(EcuIPDUPort.class, busName))
		{
			if (StringUtilities.equals(port.getEcuName(), ecuName) &&
				isSending == port.isDirectionSend())
				filteredElements.add(port);
		}
		return filteredElements;
	}

	/**
	 * Every element returned by filterElementsByClass already passes the isAssignableFrom check,
	 * so the bus match alone decides what is kept.
	 */
	public <E extends IAutosarBusName> List<E> filterElementsWithBusname(Class<E> cls,
		String busName)
	{
		List<E> filteredElements = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
		{
			if (cls.isAssignableFrom(element.getClass()))
				if (element.matches(busName))
					filteredElements.add(element);
		}
		return filteredElements;
	}

	/**
	 * Reads elements.get(cls) directly, so only elements whose exact class is cls are searched;
	 * when none of that class was ever added the list is null and the loop throws
	 * NullPointerException. The finders below that read the map the same way share this rule.
	 */
	@SuppressWarnings("unchecked")
	public <E extends IAutosarMessageName> E findElementWithMessageName(Class<E> cls,
		String messageName)
	{
		for (T element : elements.get(cls))
		{
			if (((IAutosarMessageName) element).matches(messageName))
				return (E) element;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <E extends IAutosarEcuName> E findElementWithEcuname(Class<E> cls, String ecuName)
	{
		for (T element : elements.get(cls))
		{
			if (((IAutosarEcuName) element).matches(ecuName))
				return (E) element;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <E extends IAutosarProcessingModuleName> E findElementWithProcessingModuleName(
		Class<E> cls, String processingModuleName)
	{
		for (T element : elements.get(cls))
		{
			if (((IAutosarProcessingModuleName) element).matches(processingModuleName))
				return (E) element;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <E extends IAutosarFunctionName> E findElementWithFunctionName(Class<E> cls,
		String functionName)
	{
		for (T element : elements.get(cls))
		{
			if (((IAutosarFunctionName) element).matches(functionName))
				return (E) element;
		}
		return null;
	}

	/**
	 * First element matching both the function block and the service name, or null.
	 */
	public <E extends IAutosarFunctionServiceName> E findElementWithFunctionServiceName(
		Class<E> cls, String fBlockName, String serviceName)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (element.matches(fBlockName, serviceName))
				return element;
		}

		return null;
	}

	/**
	 * Like findElementWithFunctionServiceName with the direction as a third condition.
	 */
	public <E extends IAutosarFunctionServiceNameDir> E findElementWithFunctionServiceNameDir(
		Class<E> cls, String fBlockName, String serviceName,
		IAutosarFunctionServiceNameDir.Direction direction)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (element.matches(fBlockName, serviceName, direction))
				return element;
		}

		return null;
	}

	public <E extends IAutosarServiceSignalEventGroupName> List<E> findElementsWithServiceSignalEventGroupName(
		Class<E> cls, String signalName, String serviceName, String eventGroupName)
	{
		List<E> filteredElements = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
		{
			if (element.matches(signalName, serviceName, eventGroupName))
				filteredElements.add(element);
		}
		return filteredElements;
	}

	/**
	 * With noService, only elements that have no service name and an equal signal name qualify;
	 * otherwise the element's matches decides on signal and service name.
	 */
	public <E extends IAutosarServiceSignalName> E findElementWithServiceSignalName(Class<E> cls,
		String signalName, String serviceName, boolean noService)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (noService && element.getServiceName() == null &&
				StringUtilities.equals(signalName, element.getSignalName()))
				return element;
			if (!noService && element.matches(signalName, serviceName))
				return element;
		}
		return null;
	}

	public <E extends IAutosarProcessingModuleAndSignalName> E findElementWithProcessingModuleAndSignalName(
		Class<E> cls, String processingModuleName, String signalName)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (element.matches(processingModuleName, signalName))
				return element;
		}
		return null;
	}

	public <E extends IAutosarProcessingModuleAndSignalName> List<E> findElementsWithProcessingModuleAndSignalName(
		Class<E> cls, String processingModuleName, String signalName)
	{
		List<E> elements = new ArrayList<E>();

		for (E element : filterElementsByClass(cls))
		{
			if (element.matches(processingModuleName, signalName))
				elements.add(element);
		}
		return elements;
	}

	public <E extends IAutosarConfigName> List<E> filterElementsWithConfigName(Class<E> cls,
		String configName)
	{
		List<E> filteredElements = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
		{
			if (cls.isAssignableFrom(element.getClass()))
				if (element.matches(configName))
					filteredElements.add(element);
		}
		return filteredElements;
	}

	public <E extends IAutosarBusEcuName> List<E> filterElementsWithBusEcuname(Class<E> cls,
		String busName, String ecuName)
	{
		List<E> filteredElements = new ArrayList<E>();
		for (E element : filterElementsByClass(cls))
		{
			if (cls.isAssignableFrom(element.getClass()))
				if (element.matches(busName, ecuName))
					filteredElements.add(element);
		}
		return filteredElements;
	}

	public <E extends INumberElement> E filterElementByNumber(Class<E> cls, Integer number)
	{
		for (E element : filterElementsByClass(cls))
		{
			if (cls.isAssignableFrom(element.getClass()))
				if (element.matches(number))
					return element;
		}
		return null;
	}

	/**
	 * True as soon as any one bus passes the single-bus check; an empty collection gives false.
	 */
	public boolean checkTrafoTriggerings(AbstractInfo info, Collection<Bus> busses)
	{
		for (Bus bus : busses)
			if (checkTrafoTriggerings(info, bus))
				return true;
		return false;
	}

	/**
	 * With a structure, each message in the configuration is checked: a triggered message on a bus
	 * with triggerings counts only if its triggering there carries at least one signal triggering,
	 * and a LIN frame counts if it is on this LIN bus. Without a structure the decision goes to
	 * AutosarExportHelper.checkMost for just this bus.
	 */
	public boolean checkTrafoTriggerings(AbstractInfo info, Bus bus)
	{
		if (info.getStructure() != null)
		{
			Collection<Message> messages = info.getStructure().getMessagesInConfiguration(cfg);
			for (Message message : messages)
			{
				if ((bus instanceof BusWithMessageTriggerings &&
					message instanceof TriggeredMessage))
				{
					MessageTriggering messageTriggering =
						((TriggeredMessage) message).getMessageTriggering(cfg,
							(BusWithMessageTriggerings) bus);
					if (messageTriggering != null &&
						!messageTriggering.getSignalTriggerings(cfg).isEmpty())
						return true;
				}
				else if ((bus instanceof LINBus && message instanceof LINFrame))
				{
					if (((LINFrame) message).getBusses(cfg).contains(bus))
					{
						return true;
					}
				}
			}
		}
		else if (AutosarExportHelper.checkMost(info, Collections.singleton(bus)))
			return true;
		return false;
	}

	/**
	 * Accepts every bus; being protected, a subclass can override it to narrow getSupportedBusses.
	 */
	protected <T> boolean isSupportedBus(T bus)
	{
		return true;
	}

	/**
	 * Applies the helper's filter for the AUTOSAR type first, then this model's isSupportedBus
	 * hook, returning a new list.
	 */
	public <T> Collection<T> getSupportedBusses(Collection<T> collection,
		AutosarExportHelper.ASRType asrType)
	{
		Collection<T> goodBusses = new ArrayList<T>();
		for (T bus : AutosarExportHelper.getSupportedBusses(collection, asrType))
			if (this.isSupportedBus(bus))
				goodBusses.add(bus);
		return goodBusses;
	}

	/**
	 * Invalid only when the filter's date lies after the calculation time. Example: calculation at
	 * 10:00 with a filter date of 10:05 gives false, 09:55 gives true, and no date gives true.
	 */
	public boolean isValid(AbstractExportFilter filter)
	{
		if (filter.optionalRequiredDate != null &&
			filter.optionalRequiredDate.after(getTimeOfCalculation()))
			return false;
		return true;
	}
}
