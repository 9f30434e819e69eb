package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.FlexRayChecks;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.AbstractFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.CheckResultFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.ClusterWithoutParameterFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.ECUWithoutControllerParameterFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueClamp15FIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueClusterForChannelFIBEXExportException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Prüft, ob bei DB gespeicherte Daten fehlerfrei nach FIBEX exportiert werden
 * können.
 * <p>
 * Erstellt Listen von Ausnahmen.
 */
public final class FIBEXPlusExportabilityChecker {
    /**
     * Verhindert Instanzierung.
     */
    private FIBEXPlusExportabilityChecker() {
    }

    /**
     * Nimmt von Prüfungen gemeldete Ergebnisse entgegen
     * und konvertiert sie zu Ausahmen für den FIBEX-Export.
     */
    public static final class AddExceptionMonitor implements CheckMonitor {
        /**
         * {@link Collection} of {@link AbstractFIBEXExportException},
         * in die die empfangenen Ergebnisse aufgenommen werden sollen.
         */
        public final Collection<AbstractFIBEXExportException> exceptions;

        /**
         * Dieser Konstruktor initialisiert eine neue ResultMonitor-Instanz;
         *
         * @param pExceptions {@link Collection},
         *        wohin empfangenen Ergebnisse gesammelt werden sollen.
         */
        public AddExceptionMonitor(Collection<AbstractFIBEXExportException> pExceptions) {
            exceptions = pExceptions;
        }

        @Override
        public void receiveResult(CheckResult r) {
            // Adds straight into the collection given to the constructor, so the caller sees every
            // result without a copy being returned.
            exceptions.add(new CheckResultFIBEXExportException(r));
        }

        @Override
        public void receiveResults(Collection<CheckResult> rs) {
            // Each result is turned into its own exception; an empty collection adds nothing.
            for (CheckResult checkResult : rs) {
                receiveResult(checkResult);
            }
        }
    }

    /**
     * Prüft die Exportierbarkeit der gegebenen Cluster und erstellt eine Liste
     * von Ausnahmen, die für den Export nach Fibex+ vorliegen.
     *
     * @param pClusters {@link FlexRayCluster} Beliebige pClusters, bei denen die
     *            Exportierbarkeit geprüft werden soll.
     * @param pFactory {@link Factory} Faktory für den Datenbankzugriff.
     * @param pConfiguration {@link Configuration} Konfiguration, in der das Projekt geprüft werden soll.
     *
     * @return {@link Collection} of {@link AbstractFIBEXExportException} Container mit Ausnahmen von FIBEX+-Exporten.
     */
    static Collection<AbstractFIBEXExportException> checkExportability(
            final Collection<? extends FlexRayCluster> pClusters,
            final Factory pFactory,
            final Configuration pConfiguration) {

        Collection<AbstractFIBEXExportException> fibexExportExceptions = new ArrayList<AbstractFIBEXExportException>();
        AddExceptionMonitor monitor = new AddExceptionMonitor(fibexExportExceptions);
        Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap = new HashMap<FlexRayChannel, SignalMatrixFlexRay>();
        Collection<ECU> ecus = new HashSet<ECU>();
        Collection<FlexRayChannel> channels = new HashSet<FlexRayChannel>();
        // Channels go into a HashSet, so a channel shared by several given clusters, or used as
        // both A and B, is checked and calculated only once; null channels are skipped.
        for (FlexRayCluster cluster : pClusters) {
            if (cluster.getFlexRayChannelA() != null) {
                channels.add(cluster.getFlexRayChannelA());
            }
            if (cluster.getFlexRayChannelB() != null) {
                channels.add(cluster.getFlexRayChannelB());
            }
        }
        for (FlexRayChannel channel : channels) {
            Collection<AbstractFIBEXExportException> visibilityExceptions = new ArrayList<AbstractFIBEXExportException>();
            AddExceptionMonitor m = new AddExceptionMonitor(visibilityExceptions);
            // ECUs are collected across all channels into a set, so an ECU on several channels is
            // checked only once below.
            ecus.addAll(channel.getECUs(pConfiguration)); // collecting all ECUs
            // The checks below receive the unwrapped object from DBObject.getOriginal, while the
            // ECU lookup above and the cluster check, signal matrix and later checks keep using
            // the channel as passed in.
            FlexRayChannel fChannel = (FlexRayChannel) DBObject.getOriginal(channel);
            // Invisible bus elements are only reported for users that are not internal.
            if (!pFactory.getUser().isInternalUser()) {
                CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_INVISIBLE_ELEMENTS.class,
                        pFactory).check(m, pFactory, fChannel);
            }
            CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, pFactory)
                    .check(m, pFactory, fChannel);
            CheckRegistry.getInstance()
                    .createCheckInstance(FlexRayChecks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.class, pFactory)
                    .check(m, pFactory, fChannel);
            // Exceptions from the three channel checks are gathered in a separate list and
            // appended here, so they come before the cluster-uniqueness exception for this
            // channel.
            fibexExportExceptions.addAll(visibilityExceptions);
            fibexExportExceptions.addAll(checkChannelExportability(pClusters, pConfiguration, channel));
            // Erzeugung der Signalmatrix
            SignalMatrixFlexRay signalMatrix = new SignalMatrixFlexRay(pFactory, pConfiguration, channel);
            signalMatrix.calculate(pConfiguration);
            // The calculated matrix is kept per channel because the Clamp15 map is built from all
            // channels together after the loop.
            signalMatrixMap.put(channel, signalMatrix);
            Collection<PDU> messages = signalMatrix.getPDUs();
            GlobalChecks.E2E_WITHOUT_PDUCONSTANT e2eWithoutPduConstant = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
            GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES gcMultipleSignals = new GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES();
            GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID e2eProfile4Check = new GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID();
            // These per-PDU checks report straight into the shared monitor, so their results land
            // in the main list at once.
            for (PDU message : messages) {
                MessageStructure messageStructure = message.getMessageStructure();
                e2eWithoutPduConstant.check(monitor, pFactory, messageStructure);
                gcMultipleSignals.check(monitor, pFactory, messageStructure);
                e2eProfile4Check.check(monitor, pFactory, messageStructure);
            }
            GlobalChecks.CONTRADICTORY_SNI contradictorySNI = new GlobalChecks.CONTRADICTORY_SNI();
            contradictorySNI.check(monitor, pFactory, channel);
            // Classic m. Multi-PDU
            CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class, pFactory)
                    .check(monitor, pFactory, channel);
        }
        // Check for multiple Clamp15
        HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map = new HashMap<Signal, List<SignalMatrixClamp15Path>>();
        // One map is filled from every channel's matrix, so Clamp15 conflicts between channels of
        // different clusters are found as well.
        for (SignalMatrixFlexRay signalMatrixFlexRay : signalMatrixMap.values()) {
            SignalMatrixClamp15Path.computeMap(signalMatrixFlexRay, clamp15Map);
        }
        fibexExportExceptions.addAll(checkClamp15Exportability(clamp15Map));

        // Only signals that appear as keys of the Clamp15 map have their values checked here.
        fibexExportExceptions.addAll(checkSignalErrorValues(clamp15Map));

        // Alle ECUs beim Exprot und alle gehörenden Channels
        for (ECU ecu : ecus) {
            fibexExportExceptions.addAll(checkECUExportability(pClusters, pConfiguration, channels, ecu));
        }

        // Sicherstellen, dass jedes Cluster seinen Parameter hat.
        for (FlexRayCluster cluster : pClusters) {
            if (cluster.getParameter() == null) {
                fibexExportExceptions
                        .add(new ClusterWithoutParameterFIBEXExportException(cluster, pConfiguration));
            }
        }
        // The returned list is never null; it is empty when nothing was found.
        return fibexExportExceptions;
    }

    /**
     * Reports the error value, logical values and physical min and max values of each signal that
     * do not fit into an int.
     */
    private static Collection<? extends AbstractFIBEXExportException> checkSignalErrorValues(
            HashMap<Signal, List<SignalMatrixClamp15Path>> map) {
        Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();
        for (Signal signal : map.keySet()) {
            checkValue(signal, signal.getErrorValue(), "Fehlerwert", exportExceptions);
            for (SignalEncodingLogicalValue logicalValue : signal.getEncodingAttributes().getLogicalEncodings()) {
                checkValue(signal, logicalValue.getValue(), "Logischer Wert", exportExceptions);
            }
            for (SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes().getPhysicalEncodings()) {
                checkValue(signal, physValue.getMaxValue(), "Physikalischer Max-Wert", exportExceptions);
                checkValue(signal, physValue.getMinValue(), "Physikalischer Min-Wert", exportExceptions);
            }
        }
        return exportExceptions;
    }

    private static void checkValue(final Signal signal, final BigInteger value, final String prefix,
                                   final Collection<AbstractFIBEXExportException> errors) {
        String s;
        // A value that is not set is not reported.
        if (value == null) {
            return;
        }
        // A value inside the int range gives no entry; outside it, the message says whether it
        // also lies outside the double range.
        if (NumberOps.isOutOfIntegerRange(value)) {
            if (NumberOps.isOutOfDoubleRange(value)) {
                // This text says such a value is set to 0 in the export.
                s = prefix + " ausserhalb des g\u00fcltigen Bereichs und wird auf 0 gesetzt";
            } else {
                s = prefix + " evtl. von Folgetools nicht verarbeitbar";
            }
            errors.add(new CheckResultFIBEXExportException(s, "Signal '" + signal.getName() + "'"));
        }
    }


    /**
     * Prüft die Exportierbarkeit der gegebenen Kanäle.
     *
     * @param pClusters wird nicht verwendet
     * @param pConfiguration Konfiguration, in der das Projekt geprüft werden soll.
     * @param pChannel Kanal, bei dem die Exportierbarkeit geprüft werden soll.
     *
     * @return {@link Collection} of {@link AbstractFIBEXExportException} Ausnahmen für FIBEX+-Export beim Kanal.
     */
    private static Collection<AbstractFIBEXExportException> checkChannelExportability(
            final Collection<? extends FlexRayCluster> pClusters,
            final Configuration pConfiguration,
            final FlexRayChannel pChannel) {
        Collection<AbstractFIBEXExportException> exportExceptions =
            new ArrayList<AbstractFIBEXExportException>();

        /* Prüfen, ob dieser Kanal in genau einem Cluster genutzt wird. */
        Collection<? extends FlexRayCluster> channelClustersInConfiguration =
            pChannel.getClustersInConfiguration(pConfiguration);
        // Both zero clusters and more than one cluster in the configuration raise the same
        // exception.
        if (channelClustersInConfiguration.size() != 1) {
            exportExceptions.add(
                new NotUniqueClusterForChannelFIBEXExportException(pChannel, pConfiguration));
        }

        return exportExceptions;
    }

    /**
     * Prüft die Exportierbarkeit der gegebenen ECU und erstellt eine Liste
     * von Ausnahmen, die für den Export nach Fibex+ vorliegen.
     *
     * @param pConfiguration {@link Configuration} Konfiguration, in der das Projekt geprüft werden soll.
     *
     * @return {@link Collection} von {@link AbstractFIBEXExportException} Container mit Ausnahmen von FIBEX+-Exporten.
     */
    private static Collection<AbstractFIBEXExportException> checkECUExportability(
            final Collection<? extends FlexRayCluster> clusters,
            final Configuration pConfiguration, final Collection<FlexRayChannel> pChannels, final ECU pEcu) {
        Collection<AbstractFIBEXExportException> exportExceptions =
            new ArrayList<AbstractFIBEXExportException>();
        // An ECU with no local FlexRay parameter in this configuration gets one exception.
        if (pEcu.getLokFRParameter(pConfiguration) == null) {
            exportExceptions.add(
                new ECUWithoutControllerParameterFIBEXExportException(pEcu, pConfiguration));
        }
        return exportExceptions;
    }

    /**
     * Prüft die Exportierbarkeit der Clamp15-Signale und erstellt eine Liste
     * von Ausnahmen, die für den Export nach Fibex+ vorliegen.
     *
     * @return {@link Collection} of {@link AbstractFIBEXExportException} Container mit Ausnahmen von FIBEX+-Exporten.
     */
    private static Collection<? extends AbstractFIBEXExportException> checkClamp15Exportability(
            final HashMap<Signal, List<SignalMatrixClamp15Path>> map) {
        Collection<AbstractFIBEXExportException> exportExceptions =
            new ArrayList<AbstractFIBEXExportException>();

        for (Map.Entry<Signal, List<SignalMatrixClamp15Path>> entry : map.entrySet()) {
            // computeClamp15Values is given the whole map, not just this entry's list; one
            // exception per signal is added when it yields more than one value.
            if (SignalMatrixClamp15Path.computeClamp15Values(entry.getKey(), map).size() > 1) {
                exportExceptions.add(new NotUniqueClamp15FIBEXExportException(entry.getKey(), entry.getValue()));
            }
        }

        return exportExceptions;
    }
}
