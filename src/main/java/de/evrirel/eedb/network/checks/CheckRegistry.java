/*
 * Maps each check's integer id to its check class and hands out fresh check instances on demand.
 * The private constructor registers every check once: it builds a throwaway instance of each class
 * to read its id and MOST flag, and fails if two classes share an id. After that, every query
 * builds new instances through the public no-argument constructor and sorts them, because the
 * backing map has no defined iteration order. Checks deselected in a Configuration come back as
 * EmptyCheck. Which MOST function checks exist depends on ApplicationContext.isMOSTEditor() at the
 * moment the singleton is first built.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.LOG;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton registry that maps check ids to check classes and creates check
 * instances. {@link AbstractCheck#isAppropriate(DBObject)} decides whether a
 * check can be applied to a certain element.
 */
public final class CheckRegistry {

    /**
     * Created lazily inside getInstance under the class lock and never replaced, so the
     * editor-mode branch in the constructor is decided once, on the first call.
     */
    private static CheckRegistry instance = null;
    /**
     * Keyed by check id and written only while the constructor runs. HashMap iteration order is
     * unspecified, which is why each listing method sorts its result before returning it.
     */
    private final HashMap<Integer, Class<? extends AbstractCheck>> checkIDsToClasses = new HashMap<Integer, Class<? extends AbstractCheck>>();
    /**
     * Package-private list of the classes whose throwaway instance reported isMOSTCheck(), kept in
     * registration order. getMOSTChecks and getMOSTImportChecks read it instead of scanning the id
     * map.
     */
    List<Class<? extends AbstractCheck>> mostChecks = new ArrayList<Class<? extends AbstractCheck>>();

    /**
     * Creates the registry and registers all known checks.
     */
    private CheckRegistry() {
        // MOST Library type checks

        registerCheck(AbstractParameterChecks.ENUMERATION_PARAM_WITHOUT_CASES.class);

        // Each registerCheck call constructs the class right away. A class without a public
        // no-argument constructor, or one whose id is already taken by another class, makes this
        // constructor throw, so getInstance then fails.
        registerCheck(MOSTParameterChecks.BOOLEAN_PARAM_MAX_VALUES.class);

        registerCheck(AbstractParameterChecks.BOOLEAN_PARAM_WITHOUT_VALUE_RANGES.class);

        registerCheck(AbstractParameterChecks.NUMBER_PARAM_WITHOUT_UNIT.class);

        registerCheck(MOSTParameterChecks.CASED_PARAM_WITH_OVERLAPPING_RANGES.class);

        registerCheck(AbstractParameterChecks.RECORD_PARAM_WITHOUT_FIELDS.class);

        registerCheck(AbstractParameterChecks.RECORD_PARAM_WITH_INVALID_SUBPARAM.class);

        registerCheck(AbstractParameterChecks.STREAM_PARAM_WITH_INVALID_SUBPARAM.class);

        registerCheck(AbstractParameterChecks.BITFIELD_PARAM_WITHOUT_VALUE_RANGES.class);

        registerCheck(AbstractParameterChecks.ARRAY_PARAM_WITHOUT_SUBPARAMETER.class);

        registerCheck(AbstractParameterChecks.ARRAY_PARAM_WITH_INVALID_SUBPARAMETER.class);

        registerCheck(AbstractParameterChecks.ARRAY_OF_RECORD_PARAM_WITH_INVALID_SUBPARAMETER.class);

        // MOST Consistency checks

        registerCheck(MOSTFunctionChecks.FUNCTION_DISCRIMINATOR_PARAMETER.class);

        registerCheck(MOSTFunctionChecks.FUNCTION_DTD_CONSTRAINTS.class);

        // Evaluated once, when the singleton is built. In editor mode the XSD 3.1 and
        // export-constraint checks are registered instead of the duplicate-id check.
        // getMOSTImportChecks relies on the export-constraint class being present only in this
        // branch.
        if (ApplicationContext.isMOSTEditor()) {
            registerCheck(MOSTFunctionChecks.FUNCTION_XSD31_CONSTRAINTS.class);
            registerCheck(MOSTFunctionChecks.FUNCTION_EXPORT_CONSTRAINTS.class);
        } else {
            registerCheck(MOSTFunctionChecks.FUNCTION_DUPLICATE_IDS.class);
        }

        registerCheck(MOSTFunctionChecks.FUNCTION_CONSTRAINTS.class);

        registerCheck(BAPChecks.BAP_FUNCTION_CHECK.class);

        registerCheck(BAPChecks.FUNCTION_CONSTRAINTS.class);

        registerCheck(BAPChecks.LSG_CONSTRAINTS_TRANSFER_FUNCTION_BAP.class);

        registerCheck(BAPChecks.LSG_CONSTRAINTS_COMMON_CONSTRAINTS_BAP.class);

        registerCheck(BAPChecks.LSG_CONSTRAINTS_TRANSFER_FUNCTION.class);

        // CAN checks

        registerCheck(CANChecks.MESSAGE_STRUCTURE_CONTIGUOUS_STRUCTURE.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_OVERLAPPING_SIGNALS.class);
        registerCheck(CANChecks.SIGNAL_OUT_OF_RANGE.class);
        registerCheck(CANChecks.MESSAGE_ID_OUT_OF_RANGE.class);
        registerCheck(CANChecks.MESSAGE_WITH_INVALID_DBC_ATTRIBUTES.class);
        registerCheck(CANChecks.MESSAGE_TRANSPORTPROTOCOL_INVALID_LENGTH.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_WITH_INVALID_DBC_ATTRIBUTES.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_EXCEEDS_LENGTH.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_COMPUTED_LENGTH.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_SIGNALS_LONGER_32BIT_ALIGNMENT.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_ONE_MUX_SIGNAL_RULE.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_MUX_SIGNAL_SIZE.class);
        registerCheck(CANChecks.MESSAGE_STRUCTURE_INVALID_MUX_VALUES.class);
        registerCheck(CANChecks.PDU_WITH_REPEATING_ASTS.class);
        registerCheck(CANChecks.PDU_WITH_WRONG_AST_ATTRIBUTES.class);
        registerCheck(CANChecks.SIGNAL_WITH_INVALID_DBC_ATTRIBUTES.class);
        registerCheck(CANChecks.SIGNAL_WITH_INVALID_DBC_SEND_TYPE.class);
        registerCheck(CANChecks.SIGNAL_INIT_VALUE_OUTSIDE_LOGICAL_RANGE.class);
        registerCheck(CANChecks.SIGNAL_INIT_VALUE_UNNECESSARY.class);
        registerCheck(CANChecks.SIGNAL_WITH_OVERLAPPING_CODINGS.class);
        registerCheck(CANChecks.SIGNAL_LENGTH_NOT_SPECIFIED.class);

        registerCheck(CANChecks.BUS_MANUFACTURER_VAG.class);

        // Global checks
        registerCheck(GlobalChecks.BUS_DUPLICATE_MESSAGE_IDS.class);
        registerCheck(GlobalChecks.BUS_DUPLICATE_MESSAGE_NAMES.class);
        registerCheck(GlobalChecks.BUS_DUPLICATE_ECU_IDS.class);
        registerCheck(GlobalChecks.BUS_DUPLICATE_ECU_NAMES.class);
        registerCheck(GlobalChecks.BUS_DEFAULT_ECU_VARIANTGROUP.class);
        registerCheck(GlobalChecks.BUS_ENTRY_WITHOUT_RECEIVER.class);
        registerCheck(GlobalChecks.BUS_ENTRY_WITHOUT_SENDER.class);
        registerCheck(GlobalChecks.BUS_NOT_USED.class);
        registerCheck(GlobalChecks.BUS_NOT_USED_IN_CONFIG.class);
        registerCheck(GlobalChecks.BUS_NM_MESSAGES_OUT_OF_RANGE.class);
        registerCheck(GlobalChecks.BUS_TP20_OUT_OF_RANGE.class);
        registerCheck(GlobalChecks.BUS_ISO_TP.class);
        registerCheck(GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.class);
        registerCheck(GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.class);
        registerCheck(GlobalChecks.BUS_NO_SIG_SEND_TYPE.class);
        registerCheck(GlobalChecks.ECU_WITHOUT_CONNECTIONS.class);
        registerCheck(GlobalChecks.ECU_WITHOUT_CONNECTIONS_IN_CONFIG.class);
        registerCheck(GlobalChecks.ECU_ROUTING_COMPLETENESS.class);
        // Registration order affects only the order of mostChecks and which class is reported
        // first in a duplicate-id failure. Every listing method sorts its result, so placing a
        // class in a different section changes nothing for callers.
        registerCheck(FlexRayChecks.CLUSTER_KEY_SLOT_CHECK.class);
        registerCheck(GlobalChecks.ELEMENT_NOT_USED.class);
        registerCheck(GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.class);
        registerCheck(GlobalChecks.CONFIG_ASSIGNMENT_CHECK.class);
        registerCheck(GlobalChecks.NOT_UNIQUE_CLUSTER_FOR_CHANNEL.class);
        registerCheck(GlobalChecks.ECU_WITHOUT_CONTROL_PARAMETER.class);
        registerCheck(GlobalChecks.CLUSTER_WITHOUT_PARAMETER.class);
        registerCheck(GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.class);
        registerCheck(GlobalChecks.CONFIG_DUPLICATE_MESSAGE_IDS.class);
        registerCheck(GlobalChecks.BUS_DUPLICATE_STRUCTURES.class);
        registerCheck(GlobalChecks.BUS_INVISIBLE_ELEMENTS.class);
        registerCheck(GlobalChecks.CONFIG_DUPLICATE_MESSAGE_ID.class);
        registerCheck(GlobalChecks.MOST_UNIT_DUPLICATE_MESSAGE_IDS.class);
        registerCheck(GlobalChecks.MOST_UNIT_EMPTY_IDS.class);

        registerCheck(GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.class);
        registerCheck(GlobalChecks.CONFIG_NAME_LENGTH_EXCEEDS.class);
        registerCheck(GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.class);
        registerCheck(GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.class);
        registerCheck(GlobalChecks.CONFIG_DUPLICATE_MOST_IDS.class);
        registerCheck(GlobalChecks.DUPLICATE_ETHERNET_PDU_ID.class);

        registerCheck(GlobalChecks.INVALID_EXPORT_REQUESTS.class);

        registerCheck(GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.class);
        registerCheck(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class);
        registerCheck(GlobalChecks.ECU_MIXED_ROUTER.class);
        registerCheck(GlobalChecks.ECU_VLAN_COMPLETE.class);
        registerCheck(GlobalChecks.ECU_TOPOLOGY_LAYER.class);
        registerCheck(GlobalChecks.CHECK_MOTOROLA_SIG.class);
        registerCheck(GlobalChecks.CHECK_SIGNED.class);
        registerCheck(GlobalChecks.FD_PROTOCOL_CHECK_INVALID_MSG_LENGTH.class);
        registerCheck(GlobalChecks.FD_PROTOCOL_CHECK_CLASSIC.class);
        registerCheck(GlobalChecks.FD_PROTOCOL_CHECK_FD.class);

        registerCheck(GlobalChecks.REVIEW_MAPPING_CHECK.class);

        registerCheck(GlobalChecks.CPU_PORT_SWITCH_PORT_VLAN_CHECK.class);

        registerCheck(GlobalChecks.TRANSFORMATION_SUBRANGES_CHECK.class);

        registerCheck(GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_EXCLUSION.class);
        registerCheck(GlobalChecks.CHECK_SIGNAL_OVERLAP_BY_REFERENCE.class);

        registerCheck(GlobalChecks.ETHERNET_PDU_ID_GREATER_ZERO.class);

        registerCheck(GlobalChecks.INCONSISTENT_TP_CONNECTION.class);

        registerCheck(GlobalChecks.INCONSISTENT_MULTICAST_ADDRESS.class);

        registerCheck(GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES.class);

        registerCheck(GlobalChecks.E2E_WITHOUT_PDUCONSTANT.class);

        registerCheck(GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.class);
        registerCheck(GlobalChecks.CONTRADICTORY_SNI.class);

        registerCheck(GlobalChecks.PROTECTIONPORT_UNNECESSARY.class);
        registerCheck(GlobalChecks.SECURITYPORT_UNECESSARY.class);
        registerCheck(GlobalChecks.INCONSISTENT_SOCKET_CONNECTION.class);

        registerCheck(GlobalChecks.INVALID_STRUCTURE_LAYOUT.class);

        // Routing checks
        registerCheck(RoutingChecks.DoubleRoutingsCheck.class);

        registerCheck(RoutingChecks.LoopRoutingsCheck.class);

        registerCheck(RoutingChecks.NonExistentBusRoutingsCheck.class);

        registerCheck(RoutingChecks.KDSignalTimoutCheck.class);

        // switch related checks
        registerCheck(RoutingChecks.SwitchIncludesPDUCheck.class);
        registerCheck(RoutingChecks.SwitchSameVLANCheck.class);
        registerCheck(RoutingChecks.SwitchOnlyMulticastCheck.class);

        registerCheck(AbstractParameterChecks.PARAMETER_OUT_OF_RANGE.class);
        registerCheck(AbstractParameterChecks.PARAMETER_BIT_FIELD_WITH_REPEATING_BITS.class);
        registerCheck(GlobalChecks.MISSING_STRUCTURE_ON_BUS_CHECK.class);
        registerCheck(GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.class);
        registerCheck(GlobalChecks.ECU_ROUTING_MATRIX_CONSISTENCY.class);
        registerCheck(GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.class);

        // FlexRay checks

        registerCheck(FlexRayChecks.PDU_CHECKSUM_CHECK.class);
        registerCheck(FlexRayChecks.CHANNEL_CHECKSUM_CHECK.class);
        registerCheck(ChannelTPCheck.class);
        registerCheck(FlexRayChecks.ECU_TP_CHECK.class);
        registerCheck(FlexRayChecks.PDU_TP_CHECK.class);
        registerCheck(FlexRayChecks.PHYSICAL_VALUES_BOUNDS_CHECK.class);
        registerCheck(FlexRayChecks.MULTIPLEXED_PDU_WITH_INVALID_DYNAMIC_PARTS.class);
        registerCheck(FlexRayChecks.CHANNEL_SCHEDULING.class);
        registerCheck(FlexRayChecks.CHANNEL_RECEIVE_CHECK.class);
        registerCheck(FlexRayChecks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.class);
        registerCheck(FlexRayChecks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.class);
        registerCheck(FlexRayChecks.PDU_TRIGGERINGS_CHECK.class);

        registerCheck(GlobalChecks.INCONSISTENT_LIN_PARAMETERS.class);
        registerCheck(GlobalChecks.INVALID_SI_UNITS.class);
        
        registerCheck(GlobalChecks.SOK_REFERENCED_BY_AUTHENTIC_CRYPTO.class);
        registerCheck(GlobalChecks.CRYPTOGRAPHIC_PDU_WITHOUT_SOK_SIGNAL.class);
        registerCheck(GlobalChecks.CRYPTOGRAPHIC_NOT_CONFORM.class); 
        registerCheck(GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.class);
        registerCheck(GlobalChecks.INIT_VALUE_VARYING.class);
        registerCheck(GlobalChecks.KL15_VALUE_VARYING.class);
        registerCheck(GlobalChecks.SERVICE_SIGNAL_WITHOUT_REFERENCE.class);
        registerCheck(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class);
    }

    /**
     * Registers a new check (<-> class).
     * 
     * @param checkClass
     *            the check class; its id is taken from a fresh instance
     */
    private void registerCheck(Class<? extends AbstractCheck> checkClass) {
        // The instance is used only to read getId() and isMOSTCheck() and is then dropped. If
        // construction fails, createCheckInstance returns null and the getId() call below throws a
        // NullPointerException.
        AbstractCheck check = createCheckInstance(checkClass);
        // Registering a different class under an existing id throws. For example, if two classes
        // both report id 5, the second registration fails and names both classes. Registering the
        // same class again passes this test and simply rewrites the same entry.
        if (checkIDsToClasses.get(check.getId()) != null && !checkIDsToClasses.get(check.getId()).equals(checkClass)) {
            throw new RuntimeException("Uniqueness fail for check id " + check.getId() + " (" + checkClass + ", "
                    + checkIDsToClasses.get(check.getId()));
        }
        // The MOST flag comes from the instance, not the class, so it reflects whatever the
        // check's constructor sets up.
        if (check.isMOSTCheck()) {
            mostChecks.add(checkClass);
        }
        // Stored only after the uniqueness test, so a failed registration never leaves a
        // conflicting entry behind.
        checkIDsToClasses.put(check.getId(), checkClass);
    }

    /**
     * Creates a check for a given class via its empty constructor.
     * 
     * @param checkClass
     *            the class this function creates an instance for
     * @return the newly created check instance
     */
    public static AbstractCheck createCheckInstance(Class<? extends AbstractCheck> checkClass) {
        // Static, so it works before the singleton exists; the constructor relies on this while
        // registering. It does not consult any configuration and therefore never returns
        // EmptyCheck.
        Constructor<? extends AbstractCheck> constructor;
        AbstractCheck check = null;
        try {
            // getConstructor with an empty parameter array finds only a public no-argument
            // constructor. Nested check classes must therefore be public static, or the lookup
            // throws.
            constructor = checkClass.getConstructor(new Class[0]);
            check = constructor.newInstance(new Object[0]);
        } catch (Exception e) {
            // Any reflective failure is caught here: a missing constructor, an abstract class, or
            // an exception thrown inside the constructor. It is logged as fatal and null is
            // returned. The callers in this class use the result without a null test.
            LOG.logger().fatal(checkClass + " not constructable", e);
        }
        return check;
    }

    /**
     * Convenience overload that takes the configuration from the factory. fct must not be null; a
     * factory without a configuration behaves like passing a null configuration.
     */
    public AbstractCheck createCheckInstance(Class<? extends AbstractCheck> checkClass, Factory fct) {
        return createCheckInstance(checkClass, fct.getConfiguration());
    }

    /**
     * Creates a check instance for a given class via its empty constructor.
     * Returns an empty check in case the check has been deselected by the user
     * 
     * @param checkClass
     *            the class this function creates an instance for
     * @param cfg
     *            the configuration holding the deselected checks, may be null
     * @return the newly created check instance
     */
    public AbstractCheck createCheckInstance(Class<? extends AbstractCheck> checkClass, Configuration cfg) {
        // Linear scan over all ids, matching the class by reference. This finds the id needed for
        // the deselection lookup, because the map is keyed only by id.
        for (Integer k : checkIDsToClasses.keySet()) {
            if (checkIDsToClasses.get(k) == checkClass) {
                if (cfg != null) {
                    // A non-null deselection entry for this id means the user turned the check
                    // off. The caller then gets an EmptyCheck instead of null, so loops over
                    // checks need no special case.
                    if (cfg.getDeselectedCheckByCheckId(k) != null) {
                        return new EmptyCheck();
                    }
                }
                // Reached both when cfg is null and when the check is not deselected.
                return createCheckInstance(checkClass);
            }
        }
        // A class that was never registered yields null even if it could be constructed, and cfg
        // is never consulted in that case.
        LOG.logger().fatal(checkClass + " not constructable");
        return null;
    }

    /**
     * Creates a check for a given check number.
     *
     * @param id
     *            the number of the requested check
     * @return the newly created check instance
     */
    public AbstractCheck createCheckInstance(Integer id) {
        // An unknown id yields null rather than an exception. Deselection is not applied here; the
        // overload that takes a Configuration does that.
        return checkIDsToClasses.get(id) != null ? createCheckInstance(checkIDsToClasses.get(id)) : null;
    }

    /**
     * Retrieve the CheckRegistry (singleton).
     * 
     * @return the CheckRegistry (singleton)
     */
    public static CheckRegistry getInstance() {
        // Locking on the class object means concurrent first callers build the registry only once.
        // The lock is still taken on every later call.
        synchronized (CheckRegistry.class) {
            if (instance == null) {
                instance = new CheckRegistry();
            }
            return instance;
        }
    }

    /**
     * Retrieves all registered checks.
     * 
     * @return the list of all registered checks
     */
    public List<AbstractCheck> getAllChecks() {
        // Calls the varargs method with no arguments, so the blacklist is empty and every
        // registered check is returned.
        return getAllChecksIgnoring();
    }

    /**
     * Retrieves all registered checks except those of the given classes.
     * 
     * @return the sorted, unmodifiable list of the remaining checks
     */
    public List<AbstractCheck> getAllChecksIgnoring(Class<?>... blackList) {
        List<AbstractCheck> res = new ArrayList<AbstractCheck>();
        for (Map.Entry<Integer, Class<? extends AbstractCheck>> entry : checkIDsToClasses.entrySet()) {
            // Blacklist entries are matched with equals against the exact registered class, so a
            // subclass of a blacklisted class is still included. Passing an explicit null array
            // makes Arrays.asList throw.
            if (!Arrays.asList(blackList).contains(entry.getValue())) {
                // Uses the static creator, so deselected checks are included as real instances.
                AbstractCheck c = createCheckInstance(entry.getValue());
                res.add(c);
            }
        }
        // Sorts by AbstractCheck's natural ordering, giving callers a stable order despite the
        // HashMap.
        Collections.sort(res);
        // Unlike the other listing methods, this result cannot be modified; adding to it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(res);
    }

    /**
     * Returns the registered checks whose fresh instance accepts o. Every call constructs one
     * instance of every registered check, only to ask isAppropriate. Deselection is not applied,
     * and the returned list is mutable.
     */
    public List<AbstractCheck> getAllAppropriateChecks(DBObject o) {
        List<AbstractCheck> res = new ArrayList<AbstractCheck>();
        for (Map.Entry<Integer, Class<? extends AbstractCheck>> entry : checkIDsToClasses.entrySet()) {
            AbstractCheck c = createCheckInstance(entry.getValue());
            // A check whose construction failed would be null here and cause a
            // NullPointerException.
            if (c.isAppropriate(o)) {
                res.add(c);
            }
        }
        Collections.sort(res);
        return res;
    }

    /**
     * Retrieves all global checks.
     * 
     * @return the list of all global checks
     */
    public List<AbstractGlobalCheck> getAllGlobalChecks() {
        List<AbstractGlobalCheck> res = new ArrayList<AbstractGlobalCheck>();
        for (Map.Entry<Integer, Class<? extends AbstractCheck>> entry : checkIDsToClasses.entrySet()) {
            // isAssignableFrom picks classes that are AbstractGlobalCheck or subclasses of it, so
            // the cast on the next line cannot fail for these entries.
            if (AbstractGlobalCheck.class.isAssignableFrom(entry.getValue())) {
                res.add((AbstractGlobalCheck) createCheckInstance(entry.getValue()));
            }
        }
        Collections.sort(res);
        return res;
    }

    /**
     * Get all MOST checks.
     * 
     * @return all MOST functional checks
     */
    public Collection<? extends AbstractCheck> getMOSTChecks() {
        List<AbstractCheck> res = new ArrayList<AbstractCheck>();
        // Walks mostChecks in registration order and then sorts the result, so the order callers
        // see does not depend on registration.
        for (Class<? extends AbstractCheck> cls : mostChecks) {
            AbstractCheck c = createCheckInstance(cls);
            res.add(c);
        }
        Collections.sort(res);
        return res;
    }

    /**
     * 
     * @return all MOST checks except the export constraints check
     */
    public Collection<? extends AbstractCheck> getMOSTImportChecks() {
        List<AbstractCheck> res = new ArrayList<AbstractCheck>();
        for (Class<? extends AbstractCheck> cls : mostChecks) {
            // Excludes only this exact class, by reference. Outside editor mode that class is
            // never registered, so this method then returns the same checks as getMOSTChecks.
            if (cls != MOSTFunctionChecks.FUNCTION_EXPORT_CONSTRAINTS.class) {
                res.add(createCheckInstance(cls));
            }
        }
        Collections.sort(res);
        return res;
    }

}
