/*
 * Runs consistency checks over gateway routing data and sends one warning per finding through
 * sendWarning. Most nested checks share one path: perform takes the configuration from the checked
 * object or the factory, getTModules turns the object into transformation modules, and doCheck
 * gathers their Zu1, Auf1, TP and AusN transformations and compares bus sets, structures and
 * optypes. KDSignalTimoutCheck works on an ECU's mapped receive attributes instead. Several switch
 * checks look only at the Zu1 transformations of modules whose export gateway type is SWITCH.
 * Static helpers at the end intersect bus collections, format bus lists and structure names, and
 * guard against missing infos.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetAddressType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.gateway.Aus1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.GatewayMatrixType;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Container for the routing checks and the static helpers they share.
 */
public final class RoutingChecks {

	/**
	 * Warns for each mapped receive attribute of an ECU whose transferred signal is a KD_Fehler
	 * signal without a usable timeout.
	 */
	public static class KDSignalTimoutCheck extends AbstractCheck {

		final static String WARNING_MESSAGE = "Das KD_Fehler Signal %s besitzt keinen Timeout Wert.";

		public KDSignalTimoutCheck() {
			// Both texts come from the exchange resources through getString, so the keys must
			// exist there.
			super(111, ECU.class, RoutingChecks
					.getString("Checks.RoutingChecks.KD_FEHLER_SIGNALE_TIMEOUT.Name"), RoutingChecks
					.getString("Checks.RoutingChecks.KD_FEHLER_SIGNALE_TIMEOUT.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration config = fct.getConfiguration();
			// No isAppropriate override here, so the object must be an ECU or this cast throws
			// ClassCastException.
			ECU ecu = (ECU) o;
			Collection<MappedRxAttribute> map = ecu.getMappedRxAttributes(config);
			for (MappedRxAttribute att : map) {
				SignalTransfer sigTransf = att.getSignalTransfer();
				// Attributes without a signal transfer have no signal to name and are skipped.
				if (sigTransf != null) {
					// filter by kd-fehler signal name
					if (sigTransf.getSignal().getName().toUpperCase().contains("_KD_FEHLER")) {
						// Either a missing timeout time or a timeout that is not controlled is
						// enough for a warning; both must be present to pass.
						if (att.getTimeOutTime(config) == null || !att.getTimeOutControlled(config)) {
							String msg = String.format(
									KDSignalTimoutCheck.WARNING_MESSAGE, sigTransf.getSignal()
											.getName());
							sendWarning(monitor, fct, ecu, getName(), msg);
						}
					}
				}
			}

		}

	}

	/**
	 * Warns about active routings where the source bus set or the destination bus set resolves to
	 * nothing in the configuration.
	 */
	public static class NonExistentBusRoutingsCheck extends AbstractCheck {

		static final String WARNING_MESSAGE = "Bei der Struktur %s mit dem Quellbus %s und dem Zielbus %s zeigt das Routing auf einen nicht vorhandenen Bus.";

		public NonExistentBusRoutingsCheck() {
			super(
				110,
				TransformationModule.class,
				RoutingChecks.getString("Checks.RoutingChecks.NICHT_VORHANDENEN_BUS_ROUTING.Name"),
				RoutingChecks.getString("Checks.RoutingChecks.NICHT_VORHANDENEN_BUS_ROUTING.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			// A Configuration is its own configuration; for an ECU or a module the factory's
			// configuration is used.
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		/**
		 * Public so callers can check an already collected set of modules directly, without going
		 * through perform.
		 */
		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			Configuration config,
			Collection<TransformationModule> tModules) {

			List<Aus1Transformation> aus1Transformations = new ArrayList<Aus1Transformation>();
			// A set, so routings that are equal are kept once even when several modules return
			// them; it is copied to a list below for indexed looping.
			Set<TPRouting> tpTransformations = new HashSet<TPRouting>();
			List<AusNTransformation> ausNTransformations = new ArrayList<AusNTransformation>();

			for (TransformationModule tModul : tModules) {
				// Zu1 and Auf1 transformations share one list because both are checked with the
				// Aus1Transformation methods.
				aus1Transformations.addAll(tModul.getZu1Transformations());
				aus1Transformations.addAll(tModul.getAuf1Transformations());
				tpTransformations.addAll(tModul.getTpRoutings());
				ausNTransformations.addAll(tModul.getAusNTransformations());
			}

			// Warnings come in the order Aus1 transformations, then TP routings, then AusN
			// sub-transformations.
			checkAus1Transformations(aus1Transformations, config, monitor, fct);

			List<TPRouting> tpList = new ArrayList<TPRouting>();
			tpList.addAll(tpTransformations);
			for (int i = 0; i < tpList.size(); i++) {
				TPRouting t = tpList.get(i);
				Collection<Bus> sourceBusses = t.getSourceBusses(config);
				Collection<Bus> destBusses = t.getTargetBusses(config);
				// Example: an active routing with source busses {CAN1} and no target busses is
				// reported with "[leer]" as the target bus text.
				if (t.isActive(config) && (sourceBusses.isEmpty() || destBusses.isEmpty())) {
					String msg =
						String.format(
							NonExistentBusRoutingsCheck.WARNING_MESSAGE,
							RoutingChecks.getSourceTPConnectionString(t.getSourceTPConnection()),
							getBussesString(sourceBusses),
							getBussesString(destBusses));
					sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
				}
			}

			for (int i = 0; i < ausNTransformations.size(); i++) {
				List<AusNSubTransformation> ausNSubTransformations =
					ausNTransformations.get(i).getSubTransformations(config);
				for (int q = 0; q < ausNSubTransformations.size(); q++) {
					AusNSubTransformation t = ausNSubTransformations.get(q);
					Collection<Bus> sourceBusses = t.getSourceBusses(config);
					Collection<Bus> destBusses = t.getDestinationBusses(config);
					// Sub-transformations with a missing sub info, or with an inactive signal
					// position or parameter, are not reported even if a bus side is empty.
					if (t.isActive(config)
						&& checkAbstractSubInfo(t.getSourceSubInfo(), config)
						&& checkAbstractSubInfo(t.getDestinationSubInfo(), config)
						&& (sourceBusses.isEmpty() || destBusses.isEmpty())) {
						// The structure name comes from the source info and may be an empty
						// string.
						String sourceStructName = RoutingChecks.getStructureName(t.getSourceInfo());
						String msg =
							String.format(
								NonExistentBusRoutingsCheck.WARNING_MESSAGE,
								sourceStructName,
								getBussesString(sourceBusses),
								getBussesString(destBusses));
						// The warning is attached to the module owning the AusN transformation,
						// since sub-transformations are not passed to sendWarning.
						sendWarning(
							monitor,
							fct,
							ausNTransformations.get(i).getTransformationModule(),
							getName(),
							msg);
					}
				}
			}
		}

		@Override
		public boolean isAppropriate(DBObject o) {
			// These three types are exactly the ones getTModules can turn into modules; any other
			// type makes getTModules throw.
			return o instanceof ECU || o instanceof TransformationModule
				|| o instanceof Configuration;
		}

		/**
		 * Same empty-bus rule as for TP routings, applied to each Zu1 and Auf1 transformation on
		 * its own.
		 */
		private void checkAus1Transformations(
			final List<? extends Aus1Transformation> list,
			Configuration config,
			CheckMonitor monitor,
			Factory fct) {
			for (int i = 0; i < list.size(); i++) {
				Aus1Transformation t = list.get(i);
				Collection<Bus> sourceBusses = t.getSourceBusses(config);
				Collection<Bus> destBusses = t.getDestinationBusses(config);
				if (t.isActive(config) && (sourceBusses.isEmpty() || destBusses.isEmpty())) {
					String sourceStructName = RoutingChecks.getStructureName(t.getSourceInfo());

					String msg =
						String.format(
							NonExistentBusRoutingsCheck.WARNING_MESSAGE,
							sourceStructName,
							getBussesString(sourceBusses),
							getBussesString(destBusses));
					sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
				}
			}

		}

		/**
		 * Returns false for a null sub info; otherwise true when the signal position and the
		 * parameter are each either absent or active in the configuration.
		 */
		private boolean checkAbstractSubInfo(AbstractSubInfo subInfo, Configuration config) {
			if (subInfo == null) {
				return false;
			}
			return (subInfo.getSignalPosition() == null || subInfo.getSignalPosition().isActive(
				config))
				&& (subInfo.getParameter() == null || subInfo.getParameter().isActive(config));
		}

		/**
		 * Gives "[leer]" for an empty collection, otherwise the sorted comma-separated list from
		 * getBusses.
		 */
		public static String getBussesString(Collection<Bus> portBusses) {

			if (portBusses.isEmpty()) {
				return "[leer]";
			}

			return RoutingChecks.getBusses(portBusses);
		}

	}

	/**
	 * Warns when two active routings move the same structure between overlapping source and
	 * destination busses.
	 */
	public static class DoubleRoutingsCheck extends AbstractCheck {

		static final String WARNING_MESSAGE = "Die Struktur %s wird von Bus %s auf den Bus %s mehrfach geroutet.";

		public DoubleRoutingsCheck() {
			super(
				108,
				TransformationModule.class,
				RoutingChecks.getString("Checks.RoutingChecks.DOPPELTE_ROUTINGS.Name"),
				RoutingChecks.getString("Checks.RoutingChecks.DOPPELTE_ROUTINGS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		@Override
		public boolean isAppropriate(DBObject o) {
			return o instanceof ECU || o instanceof TransformationModule
				|| o instanceof Configuration;
		}

		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			Configuration config,
			Collection<TransformationModule> tModules) {

			List<Aus1Transformation> aus1Transformations = new ArrayList<Aus1Transformation>();
			Set<TPRouting> tpTransformations = new HashSet<TPRouting>();
			List<AusNTransformation> ausNTransformations = new ArrayList<AusNTransformation>();

			for (TransformationModule tModul : tModules) {
				aus1Transformations.addAll(tModul.getZu1Transformations());
				aus1Transformations.addAll(tModul.getAuf1Transformations());
				tpTransformations.addAll(tModul.getTpRoutings());
				ausNTransformations.addAll(tModul.getAusNTransformations());
			}

			checkAus1Transformations(aus1Transformations, config, monitor, fct);

			List<TPRouting> tpList = new ArrayList<TPRouting>();
			tpList.addAll(tpTransformations);
			// Each pair of TP routings is compared once, with j starting after i; the warning goes
			// to the module of the earlier routing t.
			for (int i = 0; i < tpList.size(); i++) {
				TPRouting t = tpList.get(i);
				if (t.isActive(config)) {
					for (int j = i + 1; j < tpList.size(); j++) {
						TPRouting tNext = tpList.get(j);
						// Overlap means the intersection of the two bus sets; {CAN1, CAN2} and
						// {CAN2, CAN3} give {CAN2}, which is also what the message prints.
						Collection<Bus> sourceBusses =
							RoutingChecks.getRetainedSet(
								t.getSourceBusses(config),
								tNext.getSourceBusses(config));
						Collection<Bus> destinationBusses =
							RoutingChecks.getRetainedSet(
								t.getTargetBusses(config),
								tNext.getTargetBusses(config));
						// A duplicate needs both routings active, shared source and target busses,
						// and equal source and target TP connections; areObjectsEqual is used so
						// null connections can be compared.
						if (tNext.isActive(config)
							&& !sourceBusses.isEmpty()
							&& ObjectUtilities.areObjectsEqual(
								t.getSourceTPConnection(),
								tNext.getSourceTPConnection())
							&& !destinationBusses.isEmpty()
							&& ObjectUtilities.areObjectsEqual(
								t.getTargetTPConnection(),
								tNext.getTargetTPConnection())) {
							String msg =
								String.format(
									DoubleRoutingsCheck.WARNING_MESSAGE,
									RoutingChecks.getSourceTPConnectionString(t
											.getSourceTPConnection()),
									RoutingChecks.getBusses(sourceBusses),
									RoutingChecks.getBusses(destinationBusses));
							sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
						}
					}
				}
			}

			for (int i = 0; i < ausNTransformations.size(); i++) {
				List<AusNSubTransformation> ausNSubTransformations =
					ausNTransformations.get(i).getSubTransformations(config);
				for (int q = 0; q < ausNSubTransformations.size(); q++) {
					AusNSubTransformation t = ausNSubTransformations.get(q);
					if (t.isActive(config)) {
						// j starts at the same AusN transformation i, so sub-transformations of
						// one transformation are compared with each other and with those of later
						// transformations.
						for (int j = i; j < ausNTransformations.size(); j++) {

							List<AusNSubTransformation> ausNSubTransformations2 =
								ausNTransformations.get(j).getSubTransformations(config);
							for (int m = 0; m < ausNSubTransformations2.size(); m++) {
								// Skips comparing a sub-transformation with itself, which would
								// always match.
								if (j == i && m == q) {
									continue;
								}
								AusNSubTransformation tNext = ausNSubTransformations2.get(m);

								Collection<Bus> sourceBusses =
									RoutingChecks.getRetainedSet(
										t.getSourceBusses(config),
										tNext.getSourceBusses(config));
								Collection<Bus> destinationBusses =
									RoutingChecks.getRetainedSet(
										t.getDestinationBusses(config),
										tNext.getDestinationBusses(config));
								// checkEmptyData comes before the getSourceInfo,
								// getDestinationInfo and getDestinationSubInfo calls in this
								// chain; short-circuit evaluation keeps them from running on null
								// infos.
								if (tNext.isActive(config)
									&& !sourceBusses.isEmpty()
									&& RoutingChecks.checkEmptyData(t, tNext)
									&& ObjectUtilities.areObjectsEqual(
										t.getSourceStructure(),
										tNext.getSourceStructure())
									&& ObjectUtilities.areObjectsEqual(
										t.getSourceInfo().getOptypeCall(),
										tNext.getSourceInfo().getOptypeCall())
										&& !destinationBusses.isEmpty()
										&& ObjectUtilities.areObjectsEqual(
											t.getDestinationStructure(),
											tNext.getDestinationStructure())
											&& ObjectUtilities.areObjectsEqual(
												t.getDestinationInfo().getOptypeCall(),
												tNext.getDestinationInfo().getOptypeCall())
												&& ObjectUtilities.areObjectsEqual(
													t.getDestinationSubInfo().getSignalPosition(),
													tNext.getDestinationSubInfo()
															.getSignalPosition())
															&& ObjectUtilities.areObjectsEqual(
																t.getDestinationSubInfo()
																		.getParameter(),
																tNext.getDestinationSubInfo()
																		.getParameter())) {

									String sourceStructName =
										RoutingChecks.getStructureName(t.getSourceInfo());

									String msg =
										String.format(
											DoubleRoutingsCheck.WARNING_MESSAGE,
											sourceStructName,
											RoutingChecks.getBusses(sourceBusses),
											RoutingChecks.getBusses(destinationBusses));
									// Reported on the module of the outer transformation i, even
									// when the matching sub-transformation belongs to another
									// module.
									sendWarning(monitor, fct, ausNTransformations
											.get(i).getTransformationModule(), getName(), msg);
								}

							}
						}
					}
				}
			}

		}

		/**
		 * Pairwise duplicate check for Zu1 and Auf1 transformations, each pair i less than j
		 * compared once.
		 */
		private void checkAus1Transformations(
			final List<? extends Aus1Transformation> list,
			Configuration config,
			CheckMonitor monitor,
			Factory fct) {
			for (int i = 0; i < list.size(); i++) {
				Aus1Transformation t = list.get(i);
				if (t.isActive(config)) {
					for (int j = i + 1; j < list.size(); j++) {
						Aus1Transformation tNext = list.get(j);
						Collection<Bus> sourceBusses =
							RoutingChecks.getRetainedSet(
								t.getSourceBusses(config),
								tNext.getSourceBusses(config));
						Collection<Bus> destinationBusses =
							RoutingChecks.getRetainedSet(
								t.getDestinationBusses(config),
								tNext.getDestinationBusses(config));
						// Besides overlapping busses, source and destination structure and optype
						// must all be equal, again compared with areObjectsEqual so nulls match
						// nulls.
						if (tNext.isActive(config)
							&& !sourceBusses.isEmpty()
							&& ObjectUtilities.areObjectsEqual(
								t.getSourceStructure(),
								tNext.getSourceStructure())
							&& ObjectUtilities.areObjectsEqual(
								t.getSourceOptype(),
								tNext.getSourceOptype())
							&& !destinationBusses.isEmpty()
							&& ObjectUtilities.areObjectsEqual(
								t.getDestinationOptype(),
								tNext.getDestinationOptype())
							&& ObjectUtilities.areObjectsEqual(
								t.getDestinationStructure(),
								tNext.getDestinationStructure())) {

							String sourceStructName =
								RoutingChecks.getStructureName(t.getSourceInfo());

							String msg =
								String.format(
									DoubleRoutingsCheck.WARNING_MESSAGE,
									sourceStructName,
									RoutingChecks.getBusses(sourceBusses),
									RoutingChecks.getBusses(destinationBusses));
							sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
						}
					}
				}
			}

		}

	}

	/**
	 * Warns about active routings that send a structure back onto one of the busses it came from.
	 */
	public static class LoopRoutingsCheck extends AbstractCheck {

		static final String WARNING_MESSAGE = "Die Struktur %s mit dem Quellbus %s wird auf den gleichen Zielbus %s geroutet.";

		public LoopRoutingsCheck() {
			super(109, TransformationModule.class, RoutingChecks.getString("Checks.RoutingChecks.LOOP_ROUTING.Name"), RoutingChecks
					.getString("Checks.RoutingChecks.LOOP_ROUTING.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			Configuration config,
			Collection<TransformationModule> tModules) {

			List<Aus1Transformation> aus1Transformations = new ArrayList<Aus1Transformation>();
			Set<TPRouting> tpTransformations = new HashSet<TPRouting>();
			List<AusNTransformation> ausNTransformations = new ArrayList<AusNTransformation>();

			for (TransformationModule tModul : tModules) {
				// Modules with a SWITCH export gateway type are left out entirely, so none of
				// their transformations are checked for loops.
				if (tModul.hasExportGatewayType(config, GatewayMatrixType.SWITCH)) {
					continue;
				}
				aus1Transformations.addAll(tModul.getZu1Transformations());
				aus1Transformations.addAll(tModul.getAuf1Transformations());
				tpTransformations.addAll(tModul.getTpRoutings());
				ausNTransformations.addAll(tModul.getAusNTransformations());
			}

			checkAus1Transformations(aus1Transformations, config, monitor, fct);

			List<TPRouting> tpList = new ArrayList<TPRouting>();
			tpList.addAll(tpTransformations);
			for (int i = 0; i < tpList.size(); i++) {
				TPRouting t = tpList.get(i);
				// Compares a routing's own source busses with its own target busses; source {CAN1,
				// CAN2} and target {CAN2} give {CAN2}.
				Collection<Bus> duplicateBusses =
					RoutingChecks.getRetainedSet(
						t.getSourceBusses(config),
						t.getTargetBusses(config));

				// A loop also needs the same TP connection on both ends; the shared busses are
				// printed as both source and target in the message.
				if (t.isActive(config)
					&& !duplicateBusses.isEmpty()
					&& ObjectUtilities.areObjectsEqual(
						t.getSourceTPConnection(),
						t.getTargetTPConnection())) {
					String msg =
						String.format(
							LoopRoutingsCheck.WARNING_MESSAGE,
							RoutingChecks.getSourceTPConnectionString(t.getSourceTPConnection()),
							RoutingChecks.getBusses(duplicateBusses),
							RoutingChecks.getBusses(duplicateBusses));
					sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
				}
			}

			for (int i = 0; i < ausNTransformations.size(); i++) {
				List<AusNSubTransformation> ausNSubTransformations =
					ausNTransformations.get(i).getSubTransformations(config);
				for (int q = 0; q < ausNSubTransformations.size(); q++) {
					AusNSubTransformation t = ausNSubTransformations.get(q);
					Collection<Bus> duplicateBusses =
						RoutingChecks.getRetainedSet(
							t.getSourceBusses(config),
							t.getDestinationBusses(config));
					// checkEmptyData makes sure both infos exist before their optype calls are
					// read further down this condition.
					if (t.isActive(config)
						&& !duplicateBusses.isEmpty()
						&& RoutingChecks.checkEmptyData(t)
						&& ObjectUtilities.areObjectsEqual(
							t.getSourceStructure(),
							t.getDestinationStructure())
						&& ObjectUtilities.areObjectsEqual(
							t.getSourceInfo().getOptypeCall(),
							t.getDestinationInfo().getOptypeCall())) {
						String sourceStructName = RoutingChecks.getStructureName(t.getSourceInfo());

						String msg =
							String.format(
								LoopRoutingsCheck.WARNING_MESSAGE,
								sourceStructName,
								RoutingChecks.getBusses(duplicateBusses),
								RoutingChecks.getBusses(duplicateBusses));
						sendWarning(
							monitor,
							fct,
							ausNTransformations.get(i).getTransformationModule(),
							getName(),
							msg);
					}
				}
			}

		}

		@Override
		public boolean isAppropriate(DBObject o) {
			return o instanceof ECU || o instanceof TransformationModule
				|| o instanceof Configuration;
		}

		private void checkAus1Transformations(
			final List<? extends Aus1Transformation> list,
			Configuration config,
			CheckMonitor monitor,
			Factory fct) {
			for (int i = 0; i < list.size(); i++) {
				Aus1Transformation t = list.get(i);
				// The same loop rule for Zu1 and Auf1 transformations, using the structure and the
				// optype instead of TP connections.
				Collection<Bus> duplicateBusses =
					RoutingChecks.getRetainedSet(
						t.getSourceBusses(config),
						t.getDestinationBusses(config));
				if (t.isActive(config)
					&& !duplicateBusses.isEmpty()
					&& ObjectUtilities.areObjectsEqual(
						t.getSourceStructure(),
						t.getDestinationStructure())
					&& ObjectUtilities.areObjectsEqual(t.getSourceOptype(), t.getDestinationOptype())) {
					String sourceStructName = RoutingChecks.getStructureName(t.getSourceInfo());

					String msg =
						String.format(
							LoopRoutingsCheck.WARNING_MESSAGE,
							sourceStructName,
							RoutingChecks.getBusses(duplicateBusses),
							RoutingChecks.getBusses(duplicateBusses));
					sendWarning(monitor, fct, t.getTransformationModule(), getName(), msg);
				}
			}

		}

	}

	/**
	 * Warns when a Zu1 transformation of a switch module has a source or destination structure
	 * whose info is not a frame info.
	 */
	public static class SwitchIncludesPDUCheck extends AbstractCheck {

		static final String WARNING_MESSAGE =
			"Das TModul '%s' (Switch) enth\u00e4lt PDUs in der Zu1-Transformation: '%s'";

		public SwitchIncludesPDUCheck() {
			super(130, ECU.class, RoutingChecks.getString("Checks.RoutingChecks.SWITCH_INCLUDES_PDU.Name"), RoutingChecks
					.getString("Checks.RoutingChecks.SWITCH_INCLUDES_PDU.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			final Configuration cfg,
			final Collection<TransformationModule> tModules) {
			for (Zu1Transformation trafo : RoutingChecks.getSwitchZu1Transformations(tModules, cfg)) {
				// && binds tighter than ||, so this reads as: a source structure with a non-frame
				// source info, or a destination structure with a non-frame destination info.
				if (trafo.getSourceStructure() != null
					&& !trafo.getSourceInfo().isFrameInfo()
					|| trafo.getDestinationStructure() != null
					&& !trafo.getDestinationInfo().isFrameInfo()) {
					final String msg =
						String.format(SwitchIncludesPDUCheck.WARNING_MESSAGE, trafo
								.getOwningModule(), trafo.toString());
					sendWarning(monitor, fct, trafo.getOwningModule(), getName(), msg);
				}
			}

		}

		@Override
		public boolean isAppropriate(DBObject o) {
			return o instanceof TransformationModule || o instanceof ECU
				|| o instanceof Configuration;
		}

	}

	/**
	 * Warns when the source port and a destination port of a switch Zu1 transformation sit on
	 * different Ethernet bus sets.
	 */
	public static class SwitchSameVLANCheck extends AbstractCheck {

		static final String WARNING_MESSAGE =
			"Switch TModul '%s.1zu1.%s/%s:  VLAN: '%s' des Switch-Port: '%s' ist nicht im selben VLAN wie Switch-Port: '%s'.";

		public SwitchSameVLANCheck() {
			super(131, ECU.class, RoutingChecks.getString("Checks.RoutingChecks.SameVLANCheck.Name"), RoutingChecks
					.getString("Checks.RoutingChecks.SameVLANCheck.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			final Configuration cfg,
			final Collection<TransformationModule> tModules) {

			for (Zu1Transformation t : RoutingChecks.getSwitchZu1Transformations(tModules, cfg)) {

				EthernetFrame srcFrame =
					t.getSourceInfo() != null ? t.getSourceInfo().getEthernetFrame() : null;
				EthernetFrame dstFrame =
					t.getDestinationInfo() != null ? t.getDestinationInfo().getEthernetFrame()
							: null;

				// Transformations without a source port or without both Ethernet frames are
				// skipped and produce no warning.
				if (t.getSourcePort() == null || srcFrame == null || dstFrame == null) {
					continue;
				}

				for (Port dstPort : t.getDestinationPorts()) {
					// Non-Ethernet busses are dropped from both sides first, so only VLAN
					// membership is compared.
					final Collection<Bus> srcBusses = filterVLANs(t.getSourcePort().getBusses(cfg));
					final Collection<Bus> dstBusses = filterVLANs(dstPort.getBusses(cfg));

					// Mutual containsAll is set equality; {V1, V2} against {V2, V1} passes, while
					// {V1} against {V1, V2} is reported.
					if (srcBusses.containsAll(dstBusses) && dstBusses.containsAll(srcBusses)) {
						continue;
					}

					final String msg =
						String.format(
							SwitchSameVLANCheck.WARNING_MESSAGE,
							t.getOwningModule().getName(),
							srcFrame.getName(),
							dstFrame.getName(),
							CollectionsOps.commaSeparatedList(srcBusses),
							t.getSourcePort(),
							dstPort);
					sendWarning(monitor, fct, t.getOwningModule(), getName(), msg);
				}
			}

		}

		/**
		 * Keeps only the Ethernet busses (VLANs) of the given busses.
		 */
		private Collection<Bus> filterVLANs(final Collection<Bus> busses) {
			// A HashSet also removes repeated busses, so only membership counts in the comparison.
			final Collection<Bus> vlans = new HashSet<Bus>();
			for (final Bus bus : busses) {
				if (bus instanceof EthernetBus) {
					vlans.add(bus);
				}
			}
			return vlans;
		}

		@Override
		public boolean isAppropriate(DBObject o) {
			return o instanceof TransformationModule || o instanceof ECU
				|| o instanceof Configuration;
		}

	}

	/**
	 * Warns when a frame routed by a switch Zu1 transformation has a frame instance whose IP
	 * address type is not MULTICAST.
	 */
	public static class SwitchOnlyMulticastCheck extends AbstractCheck {

		static final String WARNING_MESSAGE =
			"Switch TModul '%s.1zu1.%s': ist am VLAN '%s' nicht als Multicast getriggert!";

		public SwitchOnlyMulticastCheck() {
			super(132, ECU.class, RoutingChecks.getString("Checks.RoutingChecks.SwitchOnlyMulticastCheck.Name"), RoutingChecks
					.getString("Checks.RoutingChecks.SwitchOnlyMulticastCheck.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg =
				(Configuration) (o instanceof Configuration ? o : fct.getConfiguration());
			Collection<TransformationModule> tModules = RoutingChecks.getTModules(o, fct);
			doCheck(monitor, fct, cfg, tModules);
		}

		public void doCheck(
			CheckMonitor monitor,
			Factory fct,
			final Configuration cfg,
			final Collection<TransformationModule> tModules) {
			Collection<Zu1Transformation> transformations =
				RoutingChecks.getSwitchZu1Transformations(tModules, cfg);

			for (Zu1Transformation t : transformations) {

				String msg;
				EthernetFrame srcFrame =
					t.getSourceInfo() != null ? t.getSourceInfo().getEthernetFrame() : null;
				EthernetFrame dstFrame =
					t.getDestinationInfo() != null ? t.getDestinationInfo().getEthernetFrame()
							: null;
				// A missing frame shows as an empty name, so only a destination frame gives a text
				// like "/Frame".
				final String srcDst =
					(srcFrame == null ? "" : srcFrame.getName()) + "/"
						+ (dstFrame == null ? "" : dstFrame.getName());
				// The source frame's instances are checked first.
				if (srcFrame != null) {
					for (EthernetFrameInstance efi : srcFrame.getFrameInstances(cfg)) {
						if (efi.getIpAddressType(cfg) != EthernetAddressType.MULTICAST) {
							msg =
								String.format(
									SwitchOnlyMulticastCheck.WARNING_MESSAGE,
									t.getOwningModule().getName(),
									srcDst,
									efi.getOwner().getName());
							sendWarning(monitor, fct, t.getOwningModule(), getName(), msg);
							// Stops after the first non-multicast instance, so each frame gives at
							// most one warning per transformation.
							break;
						}
					}
				}

				// The destination frame is skipped when it is the same object as the source frame,
				// which would only repeat the same warning.
				if (dstFrame != null && dstFrame != srcFrame) {
					for (EthernetFrameInstance efi : dstFrame.getFrameInstances(cfg)) {
						if (efi.getIpAddressType(cfg) != EthernetAddressType.MULTICAST) {
							msg =
								String.format(
									SwitchOnlyMulticastCheck.WARNING_MESSAGE,
									t.getOwningModule().getName(),
									srcDst,
									efi.getOwner().getName());
							sendWarning(monitor, fct, t.getOwningModule(), getName(), msg);
							break;
						}
					}
				}
			}

		}

		@Override
		public boolean isAppropriate(DBObject o) {
			return o instanceof TransformationModule || o instanceof ECU
				|| o instanceof Configuration;
		}

	}

	/**
	 * Sorts a copy so the input is not reordered and messages list busses in a stable order; Bus
	 * must be Comparable for Collections.sort.
	 */
	static String getBusses(Collection<Bus> sourceBusses) {
		List<Bus> list = new ArrayList<Bus>(sourceBusses);
		Collections.sort(list);
		return CollectionsOps.commaSeparatedList(list);
	}

	/**
	 * Returns the structure name when only a structure is set, the optype call name when only an
	 * optype call is set, and "" when the info is null, when neither is set, or when both are set.
	 */
	static String getStructureName(AbstractInfo get) {
		String sourceStructName = "";

		if (get == null || get.getStructure() == null && get.getOptypeCall() == null) {
			sourceStructName = "";
		} else {
			if (get.getStructure() != null && get.getOptypeCall() == null) {
				sourceStructName = get.getStructure().getName();
			} else if (get.getStructure() == null && get.getOptypeCall() != null) {
				sourceStructName = get.getOptypeCall().getName();
			}
		}
		return sourceStructName;
	}

	/**
	 * True only when both sub-transformations have source and destination infos and both have a
	 * destination sub info, the values the duplicate comparison reads.
	 */
	public static boolean checkEmptyData(AusNSubTransformation t, AusNSubTransformation tNext) {
		return checkEmptyData(t) && checkEmptyData(tNext) && t.getDestinationSubInfo() != null
			&& tNext.getDestinationSubInfo() != null;
	}
	
	/**
	 * True when the sub-transformation has both a source and a destination info.
	 */
	public static boolean checkEmptyData(AusNSubTransformation t) {
		return t.getSourceInfo() != null && t.getDestinationInfo() != null;
	}


	/**
	 * Gives "leer" for a missing connection, otherwise the connection's name.
	 */
	public static String getSourceTPConnectionString(TPConnection tp) {
		if (tp == null) {
			return "leer";
		}
		return tp.getName();
	}

	/**
	 * Intersection of two bus collections computed on a HashSet copy, so neither argument is
	 * changed; matching relies on Bus equals and hashCode.
	 */
	private static Collection<Bus> getRetainedSet(Collection<Bus> t, Collection<Bus> tNext) {
		Collection<Bus> busses = new HashSet<Bus>(t);
		busses.retainAll(tNext);
		return busses;
	}

	/**
	 * A module stands for itself, an ECU gives its modules for the factory's configuration, and a
	 * Configuration gives all modules read from it through the factory.
	 */
	private static Collection<TransformationModule> getTModules(
		Object o,
		Factory fct)
		throws Exception {
		if (o instanceof TransformationModule) {
			return Collections.singletonList((TransformationModule) o);
		}
		if (o instanceof ECU) {
			return ((ECU) o).getTransformationModules(fct.getConfiguration());
		}
		if (o instanceof Configuration) {
			return fct.readAllObjectsFromConfiguration(
				(Configuration) o,
				TransformationModule.class);
		}
		// Any other type is rejected with IllegalArgumentException.
		throw new IllegalArgumentException("Class not suitable for this test!");
	}

	/**
	 * Gathers Zu1 transformations only from modules whose export gateway type is SWITCH; the
	 * HashSet drops repeats, so the iteration order is unspecified.
	 */
	private static Collection<Zu1Transformation> getSwitchZu1Transformations(
		final Collection<TransformationModule> tModules,
		final Configuration cfg) {
		final HashSet<Zu1Transformation> transformations = new HashSet<Zu1Transformation>();
		for (TransformationModule tModul : tModules) {
			if (tModul.hasExportGatewayType(cfg, GatewayMatrixType.SWITCH)) {
				transformations.addAll(tModul.getZu1Transformations());
			}
		}
		return transformations;
	}

	/**
	 * Looks up a check's name or description text by its resource key.
	 */
	private static String getString(String string) {
		return ExchangeResources.getString(string);
	}

}
