/*
 * Ethernet row of the gateway matrix that adds receive and transmit switch ports to a
 * transformation entry. It derives frame names, priorities and the multicast address from the
 * frame instances of the source and destination nodes. For DummyNode nodes the frame instance is
 * resolved from the node's frame on the entry's bus. Equality over switch ports, buses and frame
 * names lets GatewayMatrixEthernet drop duplicate rows.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetAddressType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.tellevo.util.CompareTo;

public class GatewayMatrixEthernetTransformationEntry extends GatewayMatrixTransformationEntry {

	/**
	 * Either port may be null; the switch-port getters then return null.
	 */
	Port srcSwitchPort;
	Port  dstSwitchPort;

	public GatewayMatrixEthernetTransformationEntry(final GatewayMatrixEthernet m, 
													final Transformation t, 
													final SubTransformation st,
													final Port srcSwitchPort,
													final Bus srcBus, 
													final CommNode srcNode,
													final Port dstSwitchPort,
													final Bus dstBus,
													final CommNode dstNode) {
		super(m, t, st, srcBus, srcNode, dstBus, dstNode);
		this.srcSwitchPort = srcSwitchPort;
		this.dstSwitchPort = dstSwitchPort;
	}
	
	public GatewayMatrixEthernetTransformationEntry(final GatewayMatrixEthernet m, 
													final Zu1Transformation t, 
													final Port srcSwitchPort,
													final Bus srcBus, 
													final CommNode srcNode,
													final Port dstSwitchPort,
													final Bus dstBus, 
													final CommNode dstNode) {
		super(m, t, srcBus, srcNode, dstBus, dstNode);
		this.srcSwitchPort = srcSwitchPort;
		this.dstSwitchPort = dstSwitchPort;
	}
	
	public String getRxSwitchPort() {
		return srcSwitchPort != null ? srcSwitchPort.getName() : null;
	}

	public String getRxFrame() {
		return getFrameName(srcInfo);
	}
	
	public String getTxFrame() {
		return getFrameName(dstInfo);
	}

	public String getTxSwitchPort() {
		return dstSwitchPort != null ? dstSwitchPort.getName() : null;
	}
	
	/**
	 * The frame is reached through the info's PDU position; a missing info or position gives null.
	 */
	private String getFrameName(final AbstractInfo info) {
		if (info != null && info.getPduPosition() != null) {
			return info.getPduPosition().getFrame().getName();
		}
		return null;
	}
	
	/**
	 * Priority of the source frame instance under the entry's configuration, or null when no frame
	 * instance is found.
	 */
	public Integer getRxPrio() {
		final EthernetFrameInstance frameInst = getFrameInstance(srcNode);
		return frameInst != null ? frameInst.getPriority(cfg) : null;
	}
	
	public Integer getTxPrio() {
		if("ETH_Migration_AMP_01".equals(getTxFrame())) {
			System.out.println("");
		}
		// The same lookup as getRxPrio, but on the destination node.
		final EthernetFrameInstance frameInst = getFrameInstance(dstNode);
		return frameInst != null ? frameInst.getPriority(cfg) : null;
	}
	
	public String getTxMulticast() {
		// The target IP is read only when the destination frame's address type is MULTICAST; any
		// other type, or no frame instance, gives null.
		return getTxAdressType() == EthernetAddressType.MULTICAST ? getFrameInstance(dstNode).getTargetIpAddress(cfg) : null;
	}
	
	/** @return address type for the Tx frame */
	private EthernetAddressType getTxAdressType() {
		final EthernetFrameInstance frameInst = getFrameInstance(dstNode);
		return frameInst != null ? frameInst.getIpAddressType(cfg) : null;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof GatewayMatrixEthernetTransformationEntry) {
			final GatewayMatrixEthernetTransformationEntry e = (GatewayMatrixEthernetTransformationEntry) o;
			// Entries match when all six pairs compare as equal; the transformations themselves
			// are not compared, so two transformations routing the same frames through the same
			// ports count as one row.
			return CompareTo.lexCompareTo(srcSwitchPort, e.srcSwitchPort,
					srcBus, e.srcBus, getRxFrame(), e.getRxFrame(),
					dstSwitchPort, e.dstSwitchPort,
					dstBus, e.dstBus, getTxFrame(), e.getTxFrame()
					) == 0;
		}
		// Comparison with any other entry type is left to the superclass.
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		// XOR of the two switch-port hashes, with a null port counting as 0; only fields that
		// equals also compares are used.
		return (srcSwitchPort == null ? 0 : srcSwitchPort.hashCode()) ^
				(dstSwitchPort == null ? 0 : dstSwitchPort.hashCode());
	}

	/** @return true if the entry has a unicast target information */
	public boolean hasUnicastTarget() {
		// False when the destination has no frame instance, because the address type is then null.
		return getTxAdressType() == EthernetAddressType.UNICAST;
	}
	
	@Override
	protected EthernetFrameInstance getFrameInstance(final CommNode node) {
		// DummyNode nodes were not created by a bus, so their frame instance is resolved here; the
		// identity check picks srcBus for the source node and dstBus for any other node.
		if(node instanceof GatewayMatrix.DummyNode) {
			return findFrameInstance(node, node == srcNode ? srcBus : dstBus);
		}
		return super.getFrameInstance(node);
	}
	
	private EthernetFrameInstance findFrameInstance(final CommNode node, final Bus bus) {
		// Only a frame info on an Ethernet bus can be resolved; anything else gives null.
		if (bus instanceof EthernetBus && node.getInfo() != null && node.getInfo().isFrameInfo()) {
			return (EthernetFrameInstance) node.getInfo().getPduPosition().getFrame().getFrameInstance(cfg, (EthernetBus) bus);
		}
		return null;
	}
}
