package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.CODINGTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.UNITSPECExporter;

import fibex3.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is the general element for defining further FIBEX
 * related processing information.
 * It currently supports a coding type definition.
 *
 * <h1>XSD</h1>
 * <pre>
 *  &lt;xsd:complexType name="PROCESSINGINFORMATIONTYPE"&gt;
 *    &lt;xsd:choice maxOccurs="unbounded"&gt;
 *      &lt;xsd:element name="CODING-TYPES" type="fx:CODINGTYPESTYPE" minOccurs="0"/&gt;
 *      &lt;xsd:element name="FRAME-ASSEMBLIES" type="fx:FRAMEASSEMBLIESTYPE" minOccurs="0"/&gt;
 *      &lt;xsd:element name="UNIT-SPEC">
 *        &lt;xsd:complexType>
 *          &lt;xsd:sequence>
 *            &lt;xsd:element name="UNITS" type="fx:UNITSTYPE"/>
 *            &lt;xsd:element name="PHYSICAL-DIMENSIONS" type="fx:PHYSICALDIMENTIONSTYPE" minOccurs="0"/>
 *          &lt;/xsd:sequence>
 *        &lt;/xsd:complexType>
 *      &lt;/xsd:element>
 *    &lt;/xsd:choice>
 *  &lt;/xsd:complexType&gt;
 * </pre>
 *
 * <h1>XML Example</h1>
 * <pre>
 *   &lt;PROCESSING-INFORMATION&gt;
 *     &lt;CODING-TYPES&gt;
 *       &lt;CODING-TYPE&gt; ... &lt;/CODING-TYPE&gt;
 *       &lt;CODING-TYPE&gt; ... &lt;/CODING-TYPE&gt;
 *     &lt;/CODING-TYPES&gt;
 *   &lt;/PROCESSING-INFORMATION&gt;
 * </pre>
 */
public class PROCESSINGINFORMATIONExporter {
	/**
	 * @uml.property  name="codingTypeExporter"
	 * @uml.associationEnd  
	 */
	private CODINGTYPEExporter codingTypeExporter = new CODINGTYPEExporter();
	/**
	 * @uml.property  name="unitSpecExporter"
	 * @uml.associationEnd  
	 */
	private UNITSPECExporter unitSpecExporter = new UNITSPECExporter();

	public PROCESSINGINFORMATIONExporter() {
	}

	/**
	 * @param fibex
	 * @param concreteRegisteredPDUs
	 */
	public void export(
		FIBEX31ExportContext	  _context,
		FIBEXDocument.FIBEX fibex,
		Collection<MessageStructure> concreteRegisteredPDUs) {

		// Created only once, so repeated calls add to the same element.
		if (fibex.getPROCESSINGINFORMATION() == null)
			fibex.addNewPROCESSINGINFORMATION();

		// First of all export coding types

		Set<Signal> signals = new TreeSet<Signal>();
		for (Iterator<MessageStructure> extractorIter = concreteRegisteredPDUs.iterator(); extractorIter.hasNext();) {

			MessageStructure concretePDU = extractorIter.next();

			// Signals are gathered into a sorted set, so a signal used in several PDUs gets one
			// coding type.
			for (SignalPosition messagePosition : concretePDU.getSignalPositions(_context.config)) {
				if (messagePosition.isMultiplexFlag())
					// MUX-Flags should not be included in CODING-TYPES.
					// Anyway coding type will never be pointed at from any signal.
					continue;

				signals.add(messagePosition.getSignal());
			}
		}

		Set<MOSTUnit> units = new TreeSet<MOSTUnit>();
		for (Signal signal : signals) {
			this.getCodingTypeExporter().export(_context, fibex.getPROCESSINGINFORMATION(), signal);

			SignalEncodingAttributes signalEncodingAttributes = signal.getEncodingAttributes();
			// Signals without encoding attributes contribute no units.
			Collection< ? extends SignalEncodingPhysicalRange> physicalEncodings =
					Collections.<SignalEncodingPhysicalRange>emptySet();
			if (signalEncodingAttributes != null) {
				physicalEncodings = signal.getEncodingAttributes().getPhysicalEncodings();
			}

			for (SignalEncodingPhysicalRange physicalRange : physicalEncodings) {
				if (physicalRange.getUnit() != null) {
					units.add(physicalRange.getUnit());
					// The physical dimension goes in the same set as the units, so it is exported
					// with them.
					if (physicalRange.getUnit().getPhysicalDimension() != null)
						units.add(physicalRange.getUnit().getPhysicalDimension());
				}
			}
		}

		this.getUnitSpecExporter().export(_context, fibex.getPROCESSINGINFORMATION(), units);
	}

	/**
	 * @uml.property  name="codingTypeExporter"
	 */
	public CODINGTYPEExporter getCodingTypeExporter() {
		return codingTypeExporter;
	}

	/**
	 * @param pCodingTypeExporter
	 * @uml.property  name="codingTypeExporter"
	 */
	public void setCodingTypeExporter(CODINGTYPEExporter pCodingTypeExporter) {
		this.codingTypeExporter = pCodingTypeExporter;
	}

	/**
	 * @uml.property  name="unitSpecExporter"
	 */
	public UNITSPECExporter getUnitSpecExporter() {
		return unitSpecExporter;
	}
	/**
	 * @param unitSpecExporter
	 * @uml.property  name="unitSpecExporter"
	 */
	public void setUnitSpecExporter(UNITSPECExporter unitSpecExporter) {
		this.unitSpecExporter = unitSpecExporter;
	}



}
