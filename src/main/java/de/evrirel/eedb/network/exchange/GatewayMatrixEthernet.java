/*
 * Replaces the base entry calculation for Ethernet frame routing. Instead of the gateway's module
 * instances it visits every selected TransformationModule and each ECU of that module, keeping
 * only frame transformations. For each source and destination bus pair it also pairs up the switch
 * ports found through the ports' connections on that bus. Each resulting entry goes through
 * addEntry, which drops unicast targets and duplicates. Nodes are created for the visited ECU,
 * while source buses and Zu1 destination buses are looked up for the gateway.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GatewayMatrixEthernet extends GatewayMatrix {

	public GatewayMatrixEthernet(final ECU gw, final Factory ff, final Configuration cfg, final List<? extends Module> pModules,
			final Map<? extends Bus, NameMapping> pBus2NameMapping) {
		super(gw, ff, cfg, pModules, pBus2NameMapping);
	}

	@Override
	protected void calculateGatewayMatrixEntries() {
		// modules is a HashSet, so the order in which modules, and thus entries, are visited is
		// unspecified.
		for (final Module m : modules) {
			if(!(m instanceof TransformationModule)) {
				continue;
			}
			
			final TransformationModule t = (TransformationModule)m;
			for (final ECU ecu : m.getECUs(configuration)) {

				for (final Transformation tr : t.getTransformations(configuration)) {
					if(!tr.isFrameTrafo()) {
						continue;
					}
					if(tr instanceof Zu1Transformation) {
						final Zu1Transformation zu1tr = (Zu1Transformation)tr;
						// Transformations without a source port are skipped, and a null bus yields
						// no switch ports, so unlike the base class unconnected transformations
						// add no rows.
						if (zu1tr.getSourcePort() == null) {
							continue;
						}
						for (final Bus srcBus : getSrcBusses(zu1tr)) {
							for (final Port srcPort : getSwitchPorts(srcBus, Collections.singleton(zu1tr.getSourcePort()))) {
								final CommNode srcNode = createCommNode(ecu, srcBus, zu1tr.getSourceInfo(), null);
								// Zu1 destination buses are resolved for the gateway, whereas the
								// sub-transformation branch below resolves them for the visited
								// ECU.
								for (final Bus dstBus : getDstBusses(zu1tr)) {									
									for (final Port dstPort : getSwitchPorts(dstBus, zu1tr.getDestinationPorts())) {
										final CommNode dstNode = createCommNode(ecu, dstBus, zu1tr.getDestinationInfo(), null);				
										// Candidates multiply per switch port: one source bus with
										// 2 switch ports and one destination bus with 3 give 6
										// candidate entries before filtering.
										addEntry(new GatewayMatrixEthernetTransformationEntry(
												this,
												zu1tr, 
												srcPort,
												srcBus, 
												srcNode,
												dstPort,
												dstBus, 
												dstNode));
									}
								}
							}
						}
					} else {
						for (final SubTransformation st : tr.getSubTransformations(configuration)) {

							if (st.getSourcePort() == null) {
								continue;
							}

							for (final Bus srcBus : getSrcBusses(st.getSourcePort())) {
								for (final Port srcPort : getSwitchPorts(srcBus, Collections.singleton(st.getSourcePort()))) {
									final CommNode srcNode = createCommNode(ecu, srcBus, st.getSourceInfo(), st.getSourceSubInfo());
									for (final Bus dstBus : getDstBusses(ecu, st.getDestinationPorts())) {									
										for (final Port dstPort : getSwitchPorts(dstBus, st.getDestinationPorts())) {
											// This node is created for the loop's ECU, like the
											// source node.
											final CommNode dstNode = createCommNode(ecu, dstBus, st.getDestinationInfo(), st.getDestinationSubInfo());				
											addEntry(new GatewayMatrixEthernetTransformationEntry(
													this,
													tr, 
													st, 
													srcPort,
													srcBus, 
													srcNode,
													dstPort,
													dstBus, 
													dstNode));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the entry unless it has a unicast target or is already contained.
	 * @param entry
	 */
	private void addEntry(final GatewayMatrixEthernetTransformationEntry entry) {
		// contains relies on the entry's equals over switch ports, buses and frame names, so the
		// same routing reached through another ECU or transformation is kept once; the scan is
		// linear per added entry.
		if(!entry.hasUnicastTarget() && !entries.contains(entry)) {
			entries.add(entry);
		}
	}

	/**
	 * @param bus
	 * @param ports
	 * @return Switchports of the connections of the given <code>ports</code> on the
	 * 			given <code>bus</code>
	 */
	private Collection<Port> getSwitchPorts(final Bus bus, final Collection<Port> ports) {
		// For each given port, looks at its connections on a bus that isSame the given bus and
		// collects their ECU ports marked as switch ports; the HashSet removes ports reached
		// through several connections.
		Collection<Port> switchPorts = new HashSet<Port>();
		// A null bus or an empty port collection gives an empty set, so callers add no entries for
		// that bus.
		if(bus == null || ports.isEmpty()) {
			return switchPorts;
		}
		for(Port port : ports) {
			for(NewConnection c : port.getNewConnections()) {
				if(c.getBus() != null) {
					if(c.getBus().isSame(bus)) {
						for(Port p : c.getEcuPorts()) {
							if(p.isSwitchPort()) {
								switchPorts.add(p);
							}
						}
					}
				}
			}
		}
		return switchPorts;
	}
}
