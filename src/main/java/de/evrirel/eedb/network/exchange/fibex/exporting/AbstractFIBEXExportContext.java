package de.evrirel.eedb.network.exchange.fibex.exporting;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.HashMap;

/**
 * Abstract base context for FIBEX export, so all common functions can be
 * implemented once.
 * 
 */
public abstract class AbstractFIBEXExportContext {
	/** ID map to cash already retrieved ids */
	private HashMap<Object, BigInteger> idMap = new HashMap<Object, BigInteger>();
	/** Sequence to create ids for objects without one */
	private int idSequence = 1;

	/** Current configuration of filtered DB */
	public Configuration config;
	/** factory instance used for export */
	public Factory factory;

	/**
	 * Simple class constructor
	 */
	public AbstractFIBEXExportContext() {
		// The field initializers already set these values; the constructor sets them again to the
		// same start state.
		idSequence = 1;
		idMap = new HashMap<Object, BigInteger>();
	}

	/**
	 * Create an id of this object and cash it.
	 * 
	 * @param pObject
	 *            object to create id of
	 * @return id of pObject
	 */
	protected BigInteger cachedId(Object pObject) {
		// Lookup and insert are two separate steps with no locking, so one context must not be
		// shared between threads.
		if (idMap.get(pObject) == null) {
			// Numbers start at 1 and are handed out in first-request order, e.g. first object gets
			// 1, second gets 2; the same object keeps its number for the life of this context.
			idMap.put(pObject, BigInteger.valueOf(idSequence++));
		}
		return idMap.get(pObject);
	}

	/**
	 * Create a tuple out of id and if via fix string: "channel_" + id
	 * 
	 * @param pFlexRayChannel
	 *            channel to create string for
	 * @return "channel_" + id
	 */
	public String getChannelId(Bus pFlexRayChannel) {
		// Any Bus is accepted, not only FlexRay channels; the id comes from getId.
		return "channel_" + getId(pFlexRayChannel);
	}

	/**
	 * Create a tuble out of id and if via fix string: "cluster_" + id
	 * 
	 * @param pFlexRayCluster
	 *            object to create id of
	 * @return "cluster_" + id
	 */
	public String getClusterId(FlexRayCluster pFlexRayCluster) {
		return "cluster_" + getId(pFlexRayCluster);
	}

	/**
	 * Vorhandene id oder gecashte zurueckgeben
	 * 
	 * @param pObject
	 *            object to get id of
	 * @return id of pObject
	 */
	public BigInteger getId(Object pObject) {
		BigInteger id = null;
		try {
			// Reflection lets any object with a public no-arg getId be used; if that method
			// returns a type other than BigInteger, the cast throws ClassCastException, which is
			// not caught here.
			id = (BigInteger) pObject.getClass().getMethod("getId").invoke(pObject);
		} catch (NoSuchMethodException e) {
			// id is already null
		} catch (IllegalArgumentException e) {
			// id is already null
		} catch (SecurityException e) {
			// id is already null
		} catch (IllegalAccessException e) {
			// id is already null
		} catch (InvocationTargetException e) {
			// id is already null
		}
		// Objects without a usable getId, or whose getId returned null, fall back to a negated
		// sequence number that is unique only within this context and kept apart from the
		// positive stored ids of other objects.
		if (id == null) {
			id = cachedId(pObject).negate();
		}
		return id;
	}

	/**
	 * Return reference to SignalClass somewhere else
	 * 
	 * @param pSignal
	 *            Referenced signal instance
	 * @return reference string
	 */
	public String getCodingIdRef(Signal pSignal) {
		return "signalClass_" + getId(pSignal);
	}

	/**
	 * Return Connector ID
	 * 
	 * @param pChannel
	 *            where ecu is connected
	 * @param pECU
	 *            for which connector is
	 * @return connector Id
	 */
	public String getConnectorTypeId(Bus pChannel, ECU pECU) {
		// Built from both ids, so the same ECU on two channels yields two distinct connector ids,
		// e.g. "connector_5_12" and "connector_6_12".
		return "connector_" + getId(pChannel) + "_" + getId(pECU);
	}

	/**
	 * Return controller ID
	 * 
	 * @param pECU
	 *            ECU where connected to
	 * @param pChannel
	 *            channel where controller is connected to
	 * @return controller Id
	 */
	public String getControllerId(ECU pECU, FlexRayChannel pChannel) {
		// Parts are in the reverse order of getConnectorTypeId: ECU first, then channel.
		return "controller_" + getId(pECU) + "_" + getId(pChannel);
	}

	/**
	 * return ECU Id
	 * 
	 * @param pECU
	 *            ECU to return id of
	 * @return FIBEX Id of ECU
	 */
	public String getECUId(ECU pECU) {
		return "ecu_" + getId(pECU);
	}

	/**
	 * return unit-Id
	 * 
	 * @param pUnit
	 *            Unit to return Id of
	 * @return Id of Unit
	 */
	public String getUnitId(MOSTUnit pUnit) {
		// A non-empty stored unit id is used verbatim without the "unit_" prefix; only null or
		// empty falls back to the generated form.
		if (pUnit.getUnitId() != null && pUnit.getUnitId().length() > 0) {
			return pUnit.getUnitId();
		} else {
			return "unit_" + getId(pUnit);
		}
	}

	/**
	 * Get id out of object: signal_id
	 * 
	 * @param pSignal
	 *            to get id of
	 * @return id
	 */
	public String getSignalId(Signal pSignal) {
		return "signal_" + getId(pSignal).toString();
	}

}
