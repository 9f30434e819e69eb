/*
 * Collects one Frame element for each message or LIN frame on every bus supported for export, and
 * writes them into one package. Buses with message triggerings contribute their messages. LIN
 * buses contribute their LIN frames plus every diagnostic frame. Ordinary frames are kept only
 * when their message structure is valid on that bus. The collected list is then re-sorted by bus
 * name joined with frame short name, and export writes the frames in that order when they are in
 * the ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * Frame container package.
 */
public class PackageFrame extends AbstractPackage {

   private static final String FRAME = "Frame";

   /**
    * Package-private list, filled and sorted once in the constructor.
    */
   List<Frame> frames;

   /**
    * {@inheritDoc}
    */
   public PackageFrame(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);

      setShortNameFromConstant(FRAME);
      frames = new ArrayList<Frame>();
      for (Bus bus : model.getSupportedBusses()) {
         // BusWithMessageTriggerings is tested first, so a bus of both types would contribute only
         // messages. A bus of neither type contributes nothing.
         if (bus instanceof BusWithMessageTriggerings) {
            for (Message frame : CommonAutosarModel.sort(((BusWithMessageTriggerings) bus).getMessages(model.getCfg()))) {
               if (model.isValidStructureOnBus(frame.getMessageStructure(), bus)) {
                  frames.add(new Frame(model, this, bus, frame));
               }
            }
         } else if (bus instanceof LINBus) {
            for (LINFrame linFrame : CommonAutosarModel.sort(((LINBus) bus).getLINFrames(model.getCfg()))) {
               if (model.isValidStructureOnBus(linFrame.getMessageStructure(), bus)) {
                  frames.add(new Frame(model, this, bus, linFrame));
               }
            }
            // Diagnostic frames are added without the structure validity check that the other
            // frames pass.
            for (LINDiagnosticFrame linDiagFrame : CommonAutosarModel.sortDiagnosticFrame(((LINBus) bus)
                  .getLINDiagnosticFrames(model.getCfg()))) {
               frames.add(new Frame(model, this, (LINBus) bus, linDiagFrame));
            }
         }
      }
      setUuidDiscriminator(FRAME);

      // resort frames by BUS name and frame name:
      // Otherwise frames might be ordered wrong:
      // e.g. ChassisCAN BCAN ... etc.
      Collections.sort(frames, new Comparator<Frame>() {

         @Override
         public int compare(Frame o1, Frame o2) {
            return (o1.getBusName() + o1.getShortName())
                  .compareTo(o2.getBusName() + o2.getShortName());
         }

      });
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      ARPACKAGE framePackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      framePackage.setSHORTNAME(getShortName());

      // The ELEMENTS block is created here, but each frame is handed the whole package rather than
      // this block.
      framePackage.addNewELEMENTS();
      for (Frame frame : frames) {
         if (frame.isInEcuExtract(_context)) {
            frame.export322(_context, framePackage);
         }
      }
   }

}
