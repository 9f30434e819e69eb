/*
 * Builds a sample FlexRay setup from static objects that are each created lazily: one channel, one
 * cluster, one cluster parameter set, one controller parameter set and one PDU.
 * getFibexFlexRayExample makes a new holder and fills its lists with those shared objects, so
 * every holder built this way refers to the same instances, and a change made through one holder
 * shows in all of them. getClusterFlexRay calls getClusterParameter and getChannelA to wire the
 * cluster when it is first built. A holder's PDU list stays empty until getPdus is called on that
 * holder.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class FibexFlexRayExample {
	/**
	 * Per-instance lists. getFibexFlexRayExample fills all of them except pdus, which getPdus
	 * fills on demand.
	 */
	private Collection<FlexRayChannel> channels;
	private Collection<FlexRayCluster> clusters;
	private Collection<FlexRayClusterParameter> clusterParameters;
	private Collection<FlexRayControllerParameter> controllerParameters;
	private Collection<PDU> pdus;

	/**
	 * Shared by every instance. Each matching getter creates its object on the first call and
	 * returns the same object on every later call.
	 */
	private static FlexRayClusterParameter clusterParameter;
	private static FlexRayChannel channelA;
	private static FlexRayCluster clusterFlexRay;
	private static FlexRayControllerParameter controllerParameter;

	
	private static PDU pdu;

	/**
	 * A directly constructed instance holds only empty lists; getFibexFlexRayExample is the path
	 * that fills them.
	 */
	public FibexFlexRayExample() {
		channels = new ArrayList<FlexRayChannel>();
		clusters = new ArrayList<FlexRayCluster>();
		clusterParameters = new ArrayList<FlexRayClusterParameter>();
		controllerParameters = new ArrayList<FlexRayControllerParameter>();
		pdus = new ArrayList<>();
	}

	// Getter for initialization

	/**
	 * @return single channel reference A for the cluster create at first call.
	 */
	public static FlexRayChannel getChannelA() {
		// Only the first call creates and names the channel. Later calls return the same object,
		// including any changes callers have made to it.
		if (channelA == null) {
			channelA = new FlexRayChannel();
			channelA.setName("channelA");
		}
		return channelA;
	}

	/**
	 * @return single FlexRayCluster instance created on First call.
	 */
	public static FlexRayCluster getClusterFlexRay() {
		if (clusterFlexRay == null) {
			clusterFlexRay = new FlexRayCluster();
			clusterFlexRay.setName("clusterFlexRay");
			// getClusterParameter creates the parameter set if needed. The next line then sets
			// syncNodeMax to 10 on that shared object, so the value ends up the same whichever
			// getter runs first. It is written only when the cluster itself is first built.
			clusterFlexRay.setParameter(getClusterParameter());
			getClusterParameter().setSyncNodeMax((short) 10);
			// Only channel A is wired here; channel B is never set.
			clusterFlexRay.setFlexRayChannelA(getChannelA());
		
		}

		return clusterFlexRay;
	}

	/**
	 * @return a new FibexFlexRayExample instance hold all channels, cluster,
	 *         controllerParameter and clusterParameter.
	 */
	public static FibexFlexRayExample getFibexFlexRayExample() {
		// Each call makes a new holder, but its lists hold the shared objects. Two calls give two
		// holders with identical contents, and each list gets exactly one element.
		FibexFlexRayExample fibexFlexRayExample = new FibexFlexRayExample();
		
		fibexFlexRayExample.channels.add(getChannelA());
		
		// getClusterFlexRay also makes sure the channel and the cluster parameter set exist, so
		// the order of these adds does not change the result.
		fibexFlexRayExample.clusters.add(getClusterFlexRay());
		
		fibexFlexRayExample.clusterParameters.add(getClusterParameter());
		
		fibexFlexRayExample.controllerParameters.add(getControllerParameter());
		
		return fibexFlexRayExample;
	}

	/**
	 * 
	 * @return A collection of all channel exist in FibexFlexRayExample instance.
	 */
	public Collection<FlexRayChannel> getChannels() {
		// Returns the live list, not a copy, so callers that modify it change this holder's
		// contents.
		return channels;
	}

	/**
	 * 
	 * @return A collection of all FlexRayCluster exist in FibexFlexRayExample
	 *         instance.
	 */
	public Collection<FlexRayCluster> getClusters() {
		return clusters;
	}

	/**
	 * @return single clusterParameter instance created on First call.
	 */
	public static FlexRayClusterParameter getClusterParameter() {

		// The first call builds the shared parameter set with fixed sample values. Later calls
		// return it as it is now, including syncNodeMax set by getClusterFlexRay and any caller
		// changes.
		if (clusterParameter == null) {
			clusterParameter = new FlexRayClusterParameter();
			clusterParameter.setName("cluster parameter");

			clusterParameter.setColdStartAttempts((short) 31);
			clusterParameter.setActionPointOffset((short) 3);
			clusterParameter.setDynamicSlotIdlePhase((short) 1);
			clusterParameter.setMinislot((short) 7);
			clusterParameter.setMinislotActionPointOffset((short) 3);
			clusterParameter.setNIT((short) 100);
			clusterParameter.setStaticSlot((short) 34);
			clusterParameter.setSymbolWindow((short) 11);
			clusterParameter.setTSSTransmitter((short) 15);
			clusterParameter.setWakeupSymbolRxIdle(59);
			clusterParameter.setWakeupSymbolRxLow(55);
			clusterParameter.setWakeupSymbolRxWindow(301);
			clusterParameter.setWakeupSymbolTxIdle(180);
			clusterParameter.setWakeupSymbolTxLow(60);
			clusterParameter.setListenNoise((short) 2);
			clusterParameter.setMacroPerCycle((short) 5000);
			clusterParameter.setGdMacroTick((BigDecimal.ONE));
			clusterParameter.setMaxInitialzationError((new BigDecimal("2")));
			clusterParameter.setMaxWithoutClockCorrectionFatal((short) 10);
			clusterParameter.setMaxWithoutClockCorrectionPassive((short) 10);
		
			clusterParameter.setNetworkManagementVectorLength(1);
			clusterParameter.setNumberOfMinislots((short) 263);
			clusterParameter.setNumberOfStaticSlots((short) 89);
			clusterParameter.setOffsetCorrectionStart((short) 4956);
			clusterParameter.setGPayloadLengthStatic((short) 8);
		
			clusterParameter.setGdCycle((short) 5000);
			clusterParameter.setClusterDriftDamping((short) 2);
			clusterParameter.setGdMinPropagationDelay(BigDecimal.TEN);
			clusterParameter.setGdMaxPropagationDelay((new BigDecimal("100")));
			clusterParameter.setCASRxLowMin(29);
			clusterParameter.setCASRxLowMax(70);
		
			// Decimal values are built from strings, so they keep exactly the written digits: 1.23
			// stays 1.23 with scale 2, rather than a binary approximation.
			clusterParameter.setOffsetCorrectionMax(new BigDecimal("1.23"));
		
			clusterParameter.setAssumedPrecision((new BigDecimal("6")));
		
		}
		return clusterParameter;
	}

	/**
	 * @return A collection of all clusterParameter exist in
	 *         FibexFlexRayExample instance.
	 */
	public Collection<FlexRayClusterParameter> getClusterParameters() {

		return clusterParameters;
	}

	/**
	 * 
	 * @return single controllerParameter instance created on First call.
	 */
	public static FlexRayControllerParameter getControllerParameter() {
		// Uses the same lazy rule as the other getters: the values below are applied once, when
		// the shared controller parameter set is first created.
		if (controllerParameter == null) {
		controllerParameter = new FlexRayControllerParameter();
		controllerParameter.setName("controller Parameter");

		controllerParameter.setAcceptedStartupRange((short) 1);
		 controllerParameter.setAllowHaltDueToClock(true);
		 controllerParameter.setAllowPassiveToActive(2);
		 controllerParameter.setDelayCompensationA((short) 3);
		 controllerParameter.setDelayCompensationB((short) 4);
		 controllerParameter.setDecodingCorrection((short) 14);
		 controllerParameter.setExternOffsetCorrection(6);
		 controllerParameter.setExternRateCorrection(7);
		 controllerParameter.setKeySlotId(8);
		 controllerParameter.setKeySlotUsedForStartup(true);
		 controllerParameter.setKeySlotUsedForSync(true);
		 controllerParameter.setLatestTx((short) 11);
		 controllerParameter.setListenTimeout(2000);
		 controllerParameter.setMacroInitialOffsetA((short) 13);
		 controllerParameter.setMacroInitialOffsetB((short) 14);
		 controllerParameter.setMaxdrift((short) 15);
		 controllerParameter.setMicroInitialOffsetA(16);
		 controllerParameter.setMicroInitialOffsetB(17);
		 controllerParameter.setMicroPerCycle(700);
		 controllerParameter.setMicroPerMacroNom((new BigDecimal(
		 "23.14158")));
		 controllerParameter.setMicrotick((new BigDecimal("12.5")));
		 controllerParameter.setOffsetCorrectionOut((short) 20);
		 controllerParameter.setPayloadLengthDynMax((short) 21);
		 controllerParameter.setRateCorrectionOut((short) 22);
		 controllerParameter.setSamplesPerMicrotick(2);
		 controllerParameter.setSingleSlotEnabled(true);
		 controllerParameter.setWakeupChannelA(true);
		 controllerParameter.setWakeupPattern((short) 24);
		}
		return controllerParameter;
	}

	/**
	 * @return A collection of all controllerParameter exist in
	 *         FibexFlexRayExample instance.
	 */
	public Collection<FlexRayControllerParameter> getControllerParameters() {
		return controllerParameters;
	}

	// Getter for Messages

	/**
	 * @return single pdu instance created on First call.
	 */
	public static PDU getPdu() {
		// The shared PDU gets only a name; no other fields are set here.
		if (pdu == null) {
			pdu = new PDU();
			pdu.setName("pdu");

		}
		return pdu;
	}

	/**
	 * @return A collection of all pdus exist in FibexFlexRayExample instance.
	 */
	public Collection<PDU> getPdus() {
		// The shared PDU is added only while this holder's list is empty. If a caller empties the
		// list, the next call adds it again. If a caller adds another PDU first, the shared one is
		// never added.
		if(pdus.isEmpty()) {
			pdus.add(getPdu());
		}
		return pdus;
	}

}
