/*
 * Appends one coding element for a signal, creating the CODINGS container on first use. After
 * naming the coding after the signal and taking its ID from the context, it hands the coded type
 * to CODEDTYPEExporter and the conversion methods to COMPUMETHODSExporter. The physical ranges,
 * logical values and error value given to the second exporter come from the signal's encoding
 * attributes when those exist. The global useOldFibexCoding flag chooses which set of logical
 * values is used.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31DocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.CODEDTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.COMPUMETHODSExporter;

import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Exports the coding of a signal.
 */
public class CODINGTYPEExporter {

  /**
   * The coded type exporter and the compu methods exporter are reached through their getters, so
   * instances injected by the setters take effect.
   */
  private CODEDTYPEExporter codedTypeExporter = new CODEDTYPEExporter();
  private COMPUMETHODSExporter compuMethodsExporter = new COMPUMETHODSExporter();

  
  public CODINGTYPE export(FIBEX31ExportContext _context, PROCESSINGINFORMATION pProcessingInformation, Signal pSignal) {


    if (pProcessingInformation.getCODINGS() == null) {
      pProcessingInformation.addNewCODINGS();
    }
    CODINGTYPE codingType = pProcessingInformation.getCODINGS().addNewCODING();

    
    codingType.setSHORTNAME(FIBEXExportHelper
        .convertShortName("Coding " + pSignal.getName()));
    // The coding ID is taken from the context per signal, so other lookups of this signal's coding
    // give the same value.
    codingType.setID(_context.getCodingIdRef(pSignal));

    // CodedType
    this.getCodedTypeExporter().export(_context, codingType, pSignal);
    // Build physical and logical values from the encoding attributes if available

    AbstractSignalEncodingAttributes signalEncodingAttributes = pSignal.getEncodingAttributes();
    // Defaults used when the signal has no encoding attributes: empty physical and logical
    // collections, and the signal's own error value.
    Collection<SignalEncodingPhysicalRange> physicalEncodings = Collections.emptySet();
    Collection<SignalEncodingLogicalValue> logicalEncodings = Collections.emptySet();
    Double errorValue = pSignal.getErrorValueAsDouble();

    if (signalEncodingAttributes != null) {
      // The two branches differ only in their logical values: the old coding uses
      // getLogicalEncodings and the new one uses getLogicalEncodingsWithErrorValue. The flag is
      // static, so it affects every export.
      if (FIBEX31DocumentExporter.useOldFibexCoding) {
        // Copying into a TreeSet hands the values over in natural order, and equal entries merge.
        physicalEncodings =
            new TreeSet<SignalEncodingPhysicalRange>(signalEncodingAttributes
                .getPhysicalEncodings());
        logicalEncodings =
            new TreeSet<SignalEncodingLogicalValue>(signalEncodingAttributes
                .getLogicalEncodings());
        // When attributes are present, their error value replaces the signal's.
        errorValue = signalEncodingAttributes.getErrorValueAsDouble();

      } else {
        physicalEncodings =
            new TreeSet<SignalEncodingPhysicalRange>(signalEncodingAttributes
                .getPhysicalEncodings());
        logicalEncodings =
            new TreeSet<SignalEncodingLogicalValue>(signalEncodingAttributes
                .getLogicalEncodingsWithErrorValue());
        errorValue = signalEncodingAttributes.getErrorValueAsDouble();
      }
    }

    // Always called, even with both collections empty.
    this.getCompuMethodsExporter().export(_context, codingType,
        physicalEncodings, logicalEncodings, pSignal, errorValue);

    return codingType;
  }

  public CODEDTYPEExporter getCodedTypeExporter() {
    return codedTypeExporter;
  }


  /**
   * Lets another coded type exporter be injected; export picks it up through the getter.
   */
  public void setCodedTypeExporter(CODEDTYPEExporter pCodedTypeExporter) {
    this.codedTypeExporter = pCodedTypeExporter;
  }


  public COMPUMETHODSExporter getCompuMethodsExporter() {
    return compuMethodsExporter;
  }


  public void setCompuMethodsExporter(COMPUMETHODSExporter pCompuMethodsExporter) {
    this.compuMethodsExporter = pCompuMethodsExporter;
  }

}
