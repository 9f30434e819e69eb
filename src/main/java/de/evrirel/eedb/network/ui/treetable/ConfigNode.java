/*
 * Builds the configuration tree that the tree table shows. Each node pairs one configuration with
 * the same configurable element, and a node's children are created lazily from its configuration's
 * sub-configurations, sorted by natural order. The root made by createRoot has no configuration of
 * its own, and its children are the given top-level configurations. A cell's editability is
 * decided first by the base-class check, then by the element's concrete type; message triggerings
 * and Ethernet frame instances follow extra rules that depend on whether the element inherits a
 * triggering or frame in this node's configuration.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConfigNode extends ConfigurableNode {
	protected Configurable element = null;
	/**
	 * Null for the root node, whose getConfig therefore returns null.
	 */
	protected Configuration config = null;

	public ConfigNode(ConfigurableNode parent, Configuration c, Configurable e) {
		super.p = parent;
		this.config = c;
		this.element = e;
	}

	/**
	 * Root constructor: no parent and no configuration.
	 */
	public ConfigNode(Configurable e) {
		super();
		this.element = e;
	}

	/**
	 * Fills the root's children at once, so getChildren never calls the no-argument initChildren
	 * for the root, which would dereference its null configuration.
	 */
	public static ConfigNode createRoot(Collection<Configuration> rootConfigs,
			Configurable element) {
		ConfigNode rootNode = new ConfigNode(element);
		rootNode.initChildren(rootConfigs);
		return rootNode;
	}

	private void initChildren(Collection<Configuration> configs) {
		// Copies the collection before sorting so the caller's collection keeps its order; any
		// existing child list is replaced.
		List<Configuration> sortedConfigs = new ArrayList<Configuration>(
				configs);
		Collections.sort(sortedConfigs);
		this.children = new ArrayList<ConfigurableNode>();
		for (Configuration c : sortedConfigs) {
			// Every child shares this node's element, so the element is the same throughout the
			// tree and only the configuration differs per node.
			this.children.add(new ConfigNode(this, c, this.element));
		}
	}

	@Override
	protected void initChildren() {
		// Reached lazily from getChildren; needs a non-null configuration, so it is used for
		// non-root nodes only.
		this.initChildren(this.getConfig().getSubConfigurations());
	}

	/**
	 * Text, icon and tooltip of a node therefore come from its configuration, not from the
	 * configurable element.
	 */
	@Override
	protected Version getElement() {
		return this.getConfig();
	}

	@Override
	public final Configuration getConfig() {
		return this.config;
	}

	@Override
	public Configurable getConfigurable() {
		return this.element;
	}

	@Override
	public boolean isCellEditable(int column,
			ConfigurableAttributeRef<?, ?> ref, Object... additionalAttributes) {
		if (!super.isCellEditable(column, ref)) {
			return false;
		}
		if (this.element instanceof MessageTriggering) {
			return this.isMessageTriggeringCellEditable(ref);
		} else if (this.element instanceof EthernetFrameInstance) {
			return this.isFrameInstanceCellEditable(ref);
		} else if (this.element instanceof CANSignalTriggering) {
			return ((CANSignalTriggering) this.element).isEditable(this.config);
		} else if (this.element instanceof ECU) {
			InheritedValue<Boolean> flag = ((ECU) this.element)
					.getLinWUSFlagPrim(this.config);
			// The WUS text column is locked unless the flag from getLinWUSFlagPrim resolves to
			// true in this configuration; all other columns of an ECU stay editable.
			return ref != ECU.WUS_TEXT_REF || flag.getValue().booleanValue();
		} else if (this.element instanceof EthernetModule
				&& ref == EthernetModule.DO_IP_REF) {
			// DO_IP is editable only if some module instance has an assignment for this node's
			// configuration with a connection for the given port and bus; for this ref,
			// additionalAttributes[0] must be a Port and [1] a Bus.
			for (ModuleInstance moduleInstance : ((EthernetModule) this.element)
					.getModuleInstances()) {
				for (ConfigurationAssignment4ModuleInstance ca : moduleInstance
						.getConfigurationAssignments()) {
					if (ca.getConfiguration().isSame(this.getConfig())
							&& ca.findConnection((Port) additionalAttributes[0],
									(Bus) additionalAttributes[1]) != null) {
						return true;
					}
				}
			}
			return false;
		} else if (this.element instanceof AbstractTransfer
				&& (ref == AbstractTransfer.KL15AUS || ref == AbstractTransfer.INITVALUE)
				&& ((AbstractTransfer) this.element).isReceiver()) {
			// A receiving transfer cannot edit KL15AUS or INITVALUE.
			return false;
		}
		return true;
	}

	public boolean isMessageTriggeringCellEditable(
			ConfigurableAttributeRef<?, ?> ref) {
		MessageTriggering triggering = (MessageTriggering) this.element;
		// True only for an Ethernet triggering whose frame instance exists and inherits a frame in
		// this configuration.
		boolean isInheritedFrame = triggering instanceof EthernetTriggering
				&& ((EthernetTriggering) triggering).getFrameInstance() != null ? ((EthernetTriggering) triggering)
				.getFrameInstance().getInheritedFrame(this.config) != null
				: false;
		// Selection, protocol type and trigger are always editable; the inherited-triggering
		// reference only while no frame is inherited.
		if (ref == ConfigurableVersionPart.SELECTED_REF
				|| ref == CANMessageTriggering.PROTOCOL_TYPE_REF
				|| (ref == MessageTriggering.INHERITED_TRIGGERING_PRIM_REF && !isInheritedFrame)
				|| ref == EthernetTriggering.TRIGGER_REF) {
			return true;
		} else if (triggering.getInheritedTriggering(this.config) != null
				|| ref == EthernetTriggering.TIMEOUT_REF || isInheritedFrame) {
			if (ref == EthernetTriggering.TIMEOUT_REF) {
				// Timeout is editable only for an Ethernet triggering that is not a trigger in
				// this configuration.
				return triggering instanceof EthernetTriggering
						&& !((EthernetTriggering) triggering)
								.isTrigger(this.config);
			} else if (ref == MessageTriggering.DELAY_TIME_REF) {
				// Delay time is locked for Ethernet triggerings and when a CAN triggering inherits
				// a CAN one or a PDU triggering a PDU one; a CAN triggering inheriting a PDU
				// triggering stays editable.
				return !(triggering instanceof CANMessageTriggering && triggering
						.getInheritedTriggering(this.config) instanceof CANMessageTriggering)
						&& !(triggering instanceof PDUTriggering && triggering
								.getInheritedTriggering(this.config) instanceof PDUTriggering)
						&& !(triggering instanceof EthernetTriggering);
			} else if (ref == MessageTriggering.START_DELAY_TIME_REF) {
				// Start delay is locked only for a PDU triggering that inherits a CAN or PDU
				// triggering.
				return !(triggering instanceof PDUTriggering && (triggering
						.getInheritedTriggering(this.config) instanceof CANMessageTriggering || triggering
						.getInheritedTriggering(this.config) instanceof PDUTriggering));
			} else if (ref == CANMessageTriggering.IL_SUPPORT_REF) {
				// IL support is locked only when a CAN triggering inherits another CAN triggering.
				return !(triggering instanceof CANMessageTriggering && triggering
						.getInheritedTriggering(this.config) instanceof CANMessageTriggering);
			}
			return false;
		} else {
			// Without any inheritance every ref is editable.
			return true;
		}
	}

	public boolean isFrameInstanceCellEditable(
			ConfigurableAttributeRef<?, ?> ref) {
		EthernetFrameInstance frameInstance = (EthernetFrameInstance) this.element;
		EthernetFrameInstance inheritedFrame = frameInstance
				.getInheritedFrame(this.config);
		// Selection and the inherited-frame reference are always editable; addresses, ports,
		// timeout, address type and priority only when the frame instance inherits no frame.
		if (ref == ConfigurableVersionPart.SELECTED_REF
				|| ref == EthernetFrameInstance.INHERITED_FRAME_PRIM_REF
				|| (inheritedFrame == null
						&& (ref == EthernetFrameInstance.SOURCE_IP_ADDRESS_REF
								|| ref == EthernetFrameInstance.TARGET_IP_ADDRESS_REF
								|| ref == EthernetFrameInstance.SOURCE_PORT_REF
								|| ref == EthernetFrameInstance.TARGET_PORT_REF
								|| ref == EthernetFrameInstance.FRAME_TIMEOUT_REF
								|| ref == EthernetFrameInstance.IP_ADDRESS_TYPE_REF || ref == EthernetFrameInstance.PRIORITY_REF))) {
			return true;
		} else if (inheritedFrame == null
				&& ref == EthernetFrameInstance.MAX_SEND_BUFF_REF) {
			// Maximum send buffer applies only to an own frame that isDynamicAndUDPFrame reports
			// as dynamic UDP.
			return frameInstance.getFrame().isDynamicAndUDPFrame();
		} else {
			// Any other ref, and every non-selection ref of an inheriting instance, is locked.
			return false;
		}
	}

}
