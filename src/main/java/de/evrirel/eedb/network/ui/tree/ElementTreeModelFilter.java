/*
 * Defines named filters, each a shared instance whose getRootNodeClasses returns a fixed set of
 * business-object classes for one bus technology or a combination of them. The static initializer
 * builds the sets once, and the combined sets are unions of the single-technology sets. A class
 * found in several sets, such as MOSTUnit, is kept only once. The constants are created before the
 * sets are assigned; this works because each getRootNodeClasses reads its static field only when
 * called. Callers receive the shared set itself, not a copy, so every caller of a filter sees the
 * same instance.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.HashSet;
import java.util.Set;

public abstract class ElementTreeModelFilter {

	/**
	 * CAN filter over functions, ECUs, CAN buses, messages, signals, encodings and the related
	 * modules.
	 */
	public static final ElementTreeModelFilter CAN = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.canClasses;
		}
	};
	/**
	 * MOST filter over the seven MOST classes.
	 */
	public static final ElementTreeModelFilter MOST = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.mostClasses;
		}
	};
	/**
	 * BAP filter; besides the BAP classes it also holds MOSTUnit.
	 */
	public static final ElementTreeModelFilter BAP = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.bapClasses;
		}
	};

	/**
	 * FlexRay filter; shares the function, ECU, module, signal and encoding classes with CAN and
	 * adds the FlexRay cluster, channel, parameter and PDU classes.
	 */
	public static final ElementTreeModelFilter FLEXRAY = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.flexRayClasses;
		}
	};

	/**
	 * Ethernet filter; apart from Function it shares no class with the CAN, LIN or FlexRay sets.
	 */
	public static final ElementTreeModelFilter ETHERNET = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.ethernetClasses;
		}
	};

	/**
	 * CAN plus MOST: 11 and 7 classes with MOSTUnit in both, so 17 distinct classes.
	 */
	public static final ElementTreeModelFilter CANMOST = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.canMostClasses;
		}
	};

	/**
	 * CAN, MOST and LIN: the LIN set adds only LINBus, LINComposedFrame, LINSchedule and LINFrame
	 * to the 17 CAN and MOST classes, giving 21.
	 */
	public static final ElementTreeModelFilter CANLINMOST = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.canLinMostClasses;
		}
	};

	/**
	 * Adds the BAP and FlexRay sets to the CAN, LIN and MOST classes.
	 */
	public static final ElementTreeModelFilter CAN_LIN_MOST_BAP_FLEXRAY = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.canLinMostBapFlexRayClasses;
		}
	};
	/**
	 * Widest combination, which adds the Ethernet classes as well; the services classes are in no
	 * combined set.
	 */
	public static final ElementTreeModelFilter CAN_LIN_MOST_BAP_FLEXRAY_ETHERNET = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.canLinMostBapFlexRayEthernetClasses;
		}
	};

	/**
	 * Service-oriented elements: services, properties, remote procedure calls, events, event
	 * groups and data types.
	 */
	public static final ElementTreeModelFilter SERVICES = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.servicesClasses;
		}
	};
	/**
	 * Holds Configuration plus the CAN, LIN and MOST classes, 22 in all; the BAP, FlexRay,
	 * Ethernet and services classes are not in it.
	 */
	public static final ElementTreeModelFilter ALL = new ElementTreeModelFilter() {
		public Set getRootNodeClasses() {
			return ElementTreeModelFilter.allClasses;
		}
	};

	/**
	 * Backing sets for the filters above, filled once in the static block; the raw Set types hold
	 * Class objects.
	 */
	private static final Set mostClasses;
	private static final Set bapClasses;
	private static final Set canClasses;
	private static final Set flexRayClasses;
	/**
	 * Has no filter constant of its own and reaches callers only through the combined sets.
	 */
	private static final Set linClasses;
	private static final Set ethernetClasses;
	private static final Set canMostClasses;
	private static final Set canLinMostClasses;
	private static final Set canLinMostBapFlexRayClasses;
	private static final Set canLinMostBapFlexRayEthernetClasses;
	private static final Set servicesClasses;
	private static final Set allClasses;

	static {
		// The initial capacities are sizing hints only; a HashSet grows as needed, so they do not
		// limit what a set can hold.
		mostClasses = new HashSet(7);
		mostClasses.add(MOSTBus.class);
		mostClasses.add(MOSTProcessingModule.class);
		mostClasses.add(MOSTFBlock.class);
		mostClasses.add(MOSTFunctionGroup.class);
		mostClasses.add(MOSTFunction.class);
		mostClasses.add(MOSTParameter.class);
		mostClasses.add(MOSTUnit.class);

		bapClasses = new HashSet(6);
		bapClasses.add(BAPFBlock.class);
		bapClasses.add(BAPFunction.class);
		bapClasses.add(BAPParameter.class);
		bapClasses.add(BAPALsg.class);
		bapClasses.add(BAPFLsg.class);
		bapClasses.add(MOSTUnit.class);

		// MOSTUnit is part of this CAN set as well as the MOST, BAP, FlexRay and LIN sets.
		canClasses = new HashSet(11);
		canClasses.add(Function.class);
		canClasses.add(ECU.class);
		canClasses.add(CANBus.class);
		canClasses.add(TransformationModule.class);
		canClasses.add(ProcessingModule.class);
		canClasses.add(CANMessage.class);
		canClasses.add(MessageStructure.class);
		canClasses.add(Signal.class);
		canClasses.add(MOSTUnit.class);
		canClasses.add(SignalEncoding.class);
		canClasses.add(WUSFunctionCluster.class);

		flexRayClasses = new HashSet(14);
		flexRayClasses.add(Function.class);
		flexRayClasses.add(ECU.class);
		flexRayClasses.add(FlexRayControllerParameter.class);
		flexRayClasses.add(TransformationModule.class);
		flexRayClasses.add(ProcessingModule.class);
		flexRayClasses.add(FlexRayCluster.class);
		flexRayClasses.add(FlexRayClusterParameter.class);
		flexRayClasses.add(FlexRayChannel.class);
		flexRayClasses.add(PDU.class);
		flexRayClasses.add(MessageStructure.class);
		flexRayClasses.add(Signal.class);
		flexRayClasses.add(MOSTUnit.class);
		flexRayClasses.add(SignalEncoding.class);

		linClasses = new HashSet(11);
		linClasses.add(Function.class);
		linClasses.add(ECU.class);
		linClasses.add(ProcessingModule.class);
		linClasses.add(LINBus.class);
		linClasses.add(LINComposedFrame.class);
		linClasses.add(LINSchedule.class);
		linClasses.add(LINFrame.class);
		linClasses.add(MessageStructure.class);
		linClasses.add(Signal.class);
		linClasses.add(MOSTUnit.class);
		linClasses.add(SignalEncoding.class);

		ethernetClasses = new HashSet(14);
		ethernetClasses.add(Function.class);
		ethernetClasses.add(EthernetCluster.class);
		ethernetClasses.add(EthernetBus.class);
		ethernetClasses.add(EthernetModule.class);
		ethernetClasses.add(EthernetFrame.class);
		ethernetClasses.add(EthernetPDU.class);
		ethernetClasses.add(SwitchPortParameter.class);
		ethernetClasses.add(ECUPortParameter.class);

		// Class objects compare by identity, so merging sets that share a class yields one entry
		// for it.
		canMostClasses = new HashSet(15);
		canMostClasses.addAll(canClasses);
		canMostClasses.addAll(mostClasses);

		canLinMostClasses = new HashSet(20);
		canLinMostClasses.addAll(canClasses);
		canLinMostClasses.addAll(mostClasses);
		canLinMostClasses.addAll(linClasses);

		// The order of the addAll calls does not change the result, since a HashSet records only
		// membership.
		canLinMostBapFlexRayClasses = new HashSet(20);
		canLinMostBapFlexRayClasses.addAll(canClasses);
		canLinMostBapFlexRayClasses.addAll(mostClasses);
		canLinMostBapFlexRayClasses.addAll(linClasses);
		canLinMostBapFlexRayClasses.addAll(bapClasses);
		canLinMostBapFlexRayClasses.addAll(flexRayClasses);

		canLinMostBapFlexRayEthernetClasses = new HashSet(59);
		canLinMostBapFlexRayEthernetClasses.addAll(canClasses);
		canLinMostBapFlexRayEthernetClasses.addAll(mostClasses);
		canLinMostBapFlexRayEthernetClasses.addAll(linClasses);
		canLinMostBapFlexRayEthernetClasses.addAll(bapClasses);
		canLinMostBapFlexRayEthernetClasses.addAll(flexRayClasses);
		canLinMostBapFlexRayEthernetClasses.addAll(ethernetClasses);

		servicesClasses = new HashSet(6);
		servicesClasses.add(Service.class);
		servicesClasses.add(Property.class);
		servicesClasses.add(RemoteProcedureCall.class);
		servicesClasses.add(Event.class);
		servicesClasses.add(EventGroup.class);
		servicesClasses.add(AbstractDataType.class);
		
		// Built from canLinMostClasses, so it relies on that union being filled earlier in this
		// block.
		allClasses = new HashSet(20);
		allClasses.add(Configuration.class);
		allClasses.addAll(canLinMostClasses);
	}

	/**
	 * Protected, so only subclasses, such as the anonymous constants above, create instances.
	 */
	protected ElementTreeModelFilter() {
		// do nothing
	}

	/**
	 * Each constant returns one of the static sets above from this method.
	 */
	public abstract Set getRootNodeClasses();

}
