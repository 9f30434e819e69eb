/*
 * Collects ISignal elements for the signals of each message on the supported buses and writes them
 * into one package. Buses with message triggerings supply their messages, and LIN buses supply
 * their LIN frames. Messages that are TP or CDD frames, or whose structure is not valid on the
 * bus, are skipped. Each remaining message contributes one signal per valid signal position. A
 * secure message on a CAN bus also adds one signal group after its signals. Export writes the
 * elements in that order, limited to the ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * ISignal container package.
 */
public class PackageISignal extends AbstractPackage {

   private static final String I_SIGNAL = "ISignal";

   /**
    * Signals and groups share one list, so each group directly follows the signals of its message.
    */
   List<AbstractASRISignal> signalsAndGroups = new ArrayList<AbstractASRISignal>();

   /**
    * {@inheritDoc}
    */
   public PackageISignal(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);
      setShortNameFromConstant(I_SIGNAL);

      for (Bus bus : model.getSupportedBusses()) {
         // A fresh list for each bus; a bus of neither type leaves it empty and contributes
         // nothing.
         Collection<Message> messages = new ArrayList<Message>();
         if (bus instanceof BusWithMessageTriggerings) {
            messages.addAll(((BusWithMessageTriggerings) bus).getMessages(model.getCfg()));
         } else if (bus instanceof LINBus) {
            messages.addAll(((LINBus) bus).getLINFrames(model.getCfg()));
         }
         // Messages are sorted per bus, so elements come out grouped by bus in getSupportedBusses
         // order.
         for (Message msg : CommonAutosarModel.sort(messages)) {
            if (!msg.isTp() && !msg.isCDDFrame() &&
                  model.isValidStructureOnBus(msg.getMessageStructure(), bus)) {
               // Positions pass two filters: filterValidSignals over the whole list, then
               // isValidSignal for each signal against the message structure.
               for (SignalPosition pos : CommonAutosarModel.sort(model.filterValidSignals(
                     msg.getMessageStructure().getSignalPositions(model.getCfg())))) {
                  if (model.isValidSignal(msg.getMessageStructure(), pos.getSignal())) {
                     signalsAndGroups.add(new ASRISignal(model, this, bus, msg, pos));
                  }
               }
               // The group is added only on CAN buses, so a secure message on another bus type
               // gets only its signals.
               if (bus instanceof CANBus && model.isSecure(msg.getMessageStructure())) {
                  signalsAndGroups.add(new ASRISignalGroup(model, this, bus, msg));
               }
            }
         }
      }

      // Uses getShortName(), which was set from I_SIGNAL above, rather than the constant that
      // other packages pass directly.
      setUuidDiscriminator(getShortName());
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      // Create Autosar package
      ARPACKAGE iSignalPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      // The short name here comes from the constant, whereas the other packages write
      // getShortName().
      iSignalPackage.setSHORTNAME(I_SIGNAL);

      ARPACKAGE.ELEMENTS iSignals = iSignalPackage.addNewELEMENTS();

      for (AbstractASRISignal signal : signalsAndGroups) {
         if (signal.isInEcuExtract(_context)) {
            signal.export322(_context, iSignals);
         }
      }

   }

}
