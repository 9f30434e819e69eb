/*
 * Builds a TP model for a network element in a fixed order. The backend TP connections are loaded
 * and grouped by channel type for the element's technology. An empty model of the matching
 * technology is created, and every bus of the element is crossed with every non-null channel type.
 * For each pair a channel core is created, each connection of that type's group is calculated into
 * a connection core, and that core expands the shared model. The typed entry points add only an
 * assertion and a cast on the result.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public final class TPModelFactory {
	private TPModelFactory() {
	}


	public static TPFRModel buildTPFRModel(ITPNetElement netElem, Configuration cfg, Factory ff) {
		assert (netElem instanceof FlexRayChannel || netElem instanceof FlexRayCluster);
		// The assert runs only with assertions enabled; otherwise an element of another technology
		// shows up as a ClassCastException on the cast.
		return (TPFRModel) buildModel(netElem, cfg, ff);
	}

	public static TPCANModel buildTPCANModel(ITPNetElement netElem, Configuration cfg, Factory ff) {
		assert (netElem instanceof CANBus);
		return (TPCANModel) buildModel(netElem, cfg, ff);
	}

	public static TPDoIPModel buildTPDoIPModel(ITPNetElement netElem, Configuration cfg, Factory ff) {
		assert (netElem instanceof EthernetCluster);
		return (TPDoIPModel) buildModel(netElem, cfg, ff);
	}

	public static TPLINModel buildTPLINModel(ITPNetElement netElem, Configuration cfg, Factory ff) {
		assert (netElem instanceof LINBus);
		return (TPLINModel) buildModel(netElem, cfg, ff);
	}

	public static TPModel buildModel(ITPNetElement netElem, Configuration cfg, Factory ff) {
		final TPChannelType.TPGroups tpMap = TPChannelType.loadTPConnections(ff, cfg, netElem.getTpTechnology());
		// Created before the loops because every connection core expands into this one instance;
		// it is null for a technology without a case in getModel.
		final TPModel result = getModel(netElem, cfg);

		for (Bus bus : netElem.getTpBusses(cfg)) {

			// A null channel type key is skipped, so connections grouped under no type are never
			// expanded.
			for (TPChannelType tpType : tpMap.keySet()) {
				if (tpType == null)
					continue;

				// A new channel core is built for each bus and type pair rather than shared across
				// buses.
				TPMChannelCore tpCore = getChannelCore(cfg, bus, tpType);
				for (TPConnection tpCon : tpMap.getPartition(tpType)) {
					TPMConnectionCore tpSubCore = tpCore.calculate(ff, tpCon);
					tpSubCore.expand(result);
				}

			}
		}

		return result;
	}


	public static TPModel getModel(ITPNetElement element, Configuration cfg) {

		switch (element.getTpTechnology()) {
		case CAN:
			assert (element instanceof CANBus);
			return new TPCANModel(cfg, (CANBus) element);
		case FR:
			assert (element instanceof FlexRayChannel || element instanceof FlexRayCluster);
			// FlexRay is the only technology accepting two element kinds; the model constructor is
			// chosen by the concrete type.
			if (element instanceof FlexRayChannel)
				return new TPFRModel(cfg, (FlexRayChannel) element);
			else
				return new TPFRModel(cfg, (FlexRayCluster) element);
		case ETHERNET:
			assert (element instanceof EthernetCluster);
			return new TPDoIPModel(cfg, (EthernetCluster) element);
		case LIN:
			assert (element instanceof LINBus);
			return new TPLINModel(cfg, (LINBus) element);
		default:
			return null;
		}
	}

	public static TPMChannelCore getChannelCore(Configuration cfg, Bus bus, TPChannelType tpType) {

		// Dispatches on the bus's own TP type, not the element's; for FlexRay the bus must be a
		// channel and for Ethernet a bus, whereas getModel expects a cluster for Ethernet.
		switch (bus.getTpType()) {
		case CAN:
			assert (bus instanceof CANBus);
			return new TPCANMChannelCore(cfg, (CANBus) bus, tpType);
		case FR:
			assert (bus instanceof FlexRayChannel);
			return new TPFRMChannelCore(cfg, (FlexRayChannel) bus, tpType);
		case ETHERNET:
			assert (bus instanceof EthernetBus);
			return new TPDoIPMChannelCore(cfg, (EthernetBus) bus, tpType);
		case LIN:
			assert (bus instanceof LINBus);
			return new TPLINMChannelCore(cfg, (LINBus) bus, tpType);
		default:
			return null;
		}


	}




}
