/*
 * Runs the FIBEX MOST importer over small documents and checks the business objects it returns and
 * the problems its import context collects. fibex() builds every document from one template, and
 * one test alters it further with string replacements. Each test makes its own XMLFactory and
 * FibexImportContext on the temporary root, writes the text with write(), calls importFibexMOST
 * and then picks single objects by class with only(). The three cases are: the full mapping; an
 * unknown optype and a dangling signal reference that get recorded while the rest still imports;
 * and enumeration cases that take their names from the scale constants.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.factory.XMLFactory;

/**
 * The FIBEX MOST import, as its progress dialog runs it, on a file with one FBlock, one number
 * property with a Get and a Status optype, and one unit; and with the property as an enumeration.
 */
public class FibexMOSTDocumentImporterTest {

	/**
	 * Gives each test a fresh folder that JUnit deletes afterwards. The documents and the
	 * factory's root path both live in it, so tests never see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds FBlock Vehicle (id 5), which refers to function Speed (id 256, class Number, kind
	 * Property) and through it to two PDUs. The first PDU takes its short name from pGetOptype.
	 * The second is Status with signal sig_speed at sequence 0, plus a signal at sequence 1
	 * referring to pExtraStatusSignal unless that is null. The signal's coding cod_speed is a
	 * 16-bit A_UINT16 whose compu method points at unit_km_h. An optype name the importer does not
	 * know, or an ID no SIGNAL declares, gives the faulty variants.
	 */
	private static String fibex(String pGetOptype, String pExtraStatusSignal) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<fx:FIBEX xmlns:fx=\"http://www.asam.net/xml/fbx\" xmlns:ho=\"http://www.asam.net/xml\""
			+ " xmlns:most=\"http://www.asam.net/xml/fbx/most\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
			+ " <fx:ELEMENTS>\n"
			+ "  <fx:PDUS>\n"
			+ "   <fx:PDU ID=\"pdu_get\" xsi:type=\"most:OPTYPE-TYPE\"><ho:SHORT-NAME>" + pGetOptype + "</ho:SHORT-NAME></fx:PDU>\n"
			+ "   <fx:PDU ID=\"pdu_status\" xsi:type=\"most:OPTYPE-TYPE\"><ho:SHORT-NAME>Status</ho:SHORT-NAME><fx:SIGNAL-INSTANCES><fx:SIGNAL-INSTANCE>"
			+ "<fx:SEQUENCE-NUMBER>0</fx:SEQUENCE-NUMBER><fx:SIGNAL-REF ID-REF=\"sig_speed\"/></fx:SIGNAL-INSTANCE>"
			+ (pExtraStatusSignal == null ? "" : "<fx:SIGNAL-INSTANCE><fx:SEQUENCE-NUMBER>1</fx:SEQUENCE-NUMBER>"
				+ "<fx:SIGNAL-REF ID-REF=\"" + pExtraStatusSignal + "\"/></fx:SIGNAL-INSTANCE>")
			+ "</fx:SIGNAL-INSTANCES></fx:PDU>\n"
			+ "  </fx:PDUS>\n"
			+ "  <fx:FUNCTIONS>\n"
			+ "   <fx:FUNCTION ID=\"fct_speed\" xsi:type=\"most:FUNCTION-TYPE\"><ho:SHORT-NAME>Speed</ho:SHORT-NAME><most:FUNCTION-CLASS>Number"
			+ "</most:FUNCTION-CLASS><most:FUNCTION-ID>256</most:FUNCTION-ID><most:FUNCTION-KIND>Property</most:FUNCTION-KIND>"
			+ "<most:PDU-REFS><fx:PDU-REF ID-REF=\"pdu_get\"/><fx:PDU-REF ID-REF=\"pdu_status\"/></most:PDU-REFS></fx:FUNCTION>\n"
			+ "  </fx:FUNCTIONS>\n"
			+ "  <fx:SIGNALS>\n"
			+ "   <fx:SIGNAL ID=\"sig_speed\" xsi:type=\"most:NUMBER-SIGNAL-TYPE\"><ho:SHORT-NAME>VehicleSpeed</ho:SHORT-NAME>"
			+ "<fx:CODING-REF ID-REF=\"cod_speed\"/><most:MOST-DATA-TYPE>NUMBER</most:MOST-DATA-TYPE></fx:SIGNAL>\n"
			+ "  </fx:SIGNALS>\n"
			+ "  <fx:COMPOSITES>\n"
			+ "   <fx:COMPOSITE ID=\"fb_vehicle\" xsi:type=\"most:FBLOCK-TYPE\"><ho:SHORT-NAME>Vehicle</ho:SHORT-NAME><most:FBLOCK><most:FBLOCK-ID>5</most:FBLOCK-ID></most:FBLOCK>"
			+ "<fx:FUNCTION-REFS><fx:FUNCTION-REF ID-REF=\"fct_speed\"/></fx:FUNCTION-REFS></fx:COMPOSITE>\n"
			+ "  </fx:COMPOSITES>\n"
			+ " </fx:ELEMENTS>\n"
			+ " <fx:PROCESSING-INFORMATION>\n"
			+ "  <ho:UNIT-SPEC><ho:UNITS><ho:UNIT ID=\"unit_km_h\"><ho:DESC TYPE=\"0x50\">speed</ho:DESC>"
			+ "<ho:DISPLAY-NAME>km/h</ho:DISPLAY-NAME></ho:UNIT></ho:UNITS></ho:UNIT-SPEC>\n"
			+ "  <fx:CODINGS><fx:CODING ID=\"cod_speed\"><ho:CODED-TYPE ho:BASE-DATA-TYPE=\"A_UINT16\"><ho:BIT-LENGTH>16</ho:BIT-LENGTH>"
			+ "</ho:CODED-TYPE><ho:COMPU-METHODS><ho:COMPU-METHOD><ho:UNIT-REF ID-REF=\"unit_km_h\"/></ho:COMPU-METHOD>"
			+ "</ho:COMPU-METHODS></fx:CODING></fx:CODINGS>\n"
			+ " </fx:PROCESSING-INFORMATION>\n"
			+ "</fx:FIBEX>\n";
	}

	/**
	 * Writes the text as UTF-8, the encoding the XML declaration announces, into a new uniquely
	 * named file. The try-with-resources closes the writer, so the content is flushed before the
	 * file is returned.
	 */
	private File write(String pText) throws Exception {
		File lFile = tmp.newFile();
		try (Writer lOut = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8")) {
			lOut.write(pText);
		}
		return lFile;
	}

	/**
	 * Returns the one element of pObjects that is an instance of pClass, or null if there is none.
	 * A second match fails at the assertion because lFound is already set. Subclasses count as
	 * matches, so asking for a supertype demands a single object of that whole family.
	 */
	private static <T> T only(Collection<?> pObjects, Class<T> pClass) {
		T lFound = null;
		for (Object lObj : pObjects) {
			if (pClass.isInstance(lObj)) {
				assertEquals(null, lFound);
				lFound = pClass.cast(lObj);
			}
		}
		return lFound;
	}

	@Test
	public void importsBlockFunctionParameterAndUnit() throws Exception {
		// The factory is rooted in the temporary folder, and the context shares it and collects
		// the problems the importer records.
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		FibexImportContext lContext = new FibexImportContext(lFactory);
		Collection<?> lObjects = new FibexMOSTDocumentImporter(lFactory, lContext).importFibexMOST(write(fibex("Get", null)));

		// An empty error report means the importer recorded no problem for the well-formed
		// document.
		assertEquals("", lContext.getErrorReport());
		MOSTUnit lUnit = only(lObjects, MOSTUnit.class);
		assertEquals("km/h", lUnit.getName());
		// The unit's name comes from DISPLAY-NAME, and its code from the TYPE attribute of its
		// DESC.
		assertEquals("0x50", lUnit.getCode());
		MOSTParameter lParam = only(lObjects, MOSTParameter.class);
		assertEquals("VehicleSpeed", lParam.getName());
		// The signal reaches the parameter through cod_speed. A_UINT16 becomes the base type
		// UnsignedWord, and the compu method's UNIT-REF resolves to the very unit object in the
		// returned list, hence assertSame.
		ParameterNumberProperty lNumber = (ParameterNumberProperty) lParam.getProperty();
		assertSame(lUnit, lNumber.getUnit());
		assertEquals("UnsignedWord", lNumber.getBaseTypeString());
		MOSTFunction lFunction = only(lObjects, MOSTFunction.class);
		assertEquals("Speed", lFunction.getName());
		// FUNCTION-ID 256 becomes the protocol id and FUNCTION-CLASS the classification name. The
		// Get PDU's short name becomes an optype, and the parameter from the Status PDU's signal
		// is among the function's optype parameters.
		assertEquals(Integer.valueOf(256), lFunction.getProtocolId());
		assertEquals("Number", lFunction.getFunctionClassificationName());
		assertTrue(lFunction.getOptypes().contains(MOSTOptype.named("Get")));
		assertTrue(lFunction.getAllOptypeParameters().contains(lParam));
		// FBLOCK-ID 5 becomes the block's protocol id, and the FUNCTION-REF links the imported
		// function object into the block.
		MOSTFBlock lBlock = only(lObjects, MOSTFBlock.class);
		assertEquals("Vehicle", lBlock.getName());
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		assertTrue(lBlock.getFunctions().contains(lFunction));
	}

	@Test
	public void unknownOptypeAndMissingSignalAreReportedAndTheRestIsImported() throws Exception {
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		FibexImportContext lContext = new FibexImportContext(lFactory);
		// Here the first PDU is named Bogus, which is no optype, and the Status PDU gains a second
		// signal reference to sig_none, which no SIGNAL declares.
		Collection<?> lObjects = new FibexMOSTDocumentImporter(lFactory, lContext).importFibexMOST(write(fibex("Bogus", "sig_none")));

		// Exactly two problems are expected, one of each kind: only() fails if a kind occurs
		// twice, and the != null check fails if it is absent. The error report text must also name
		// the unresolved ID.
		assertEquals(2, lContext.getImportExceptions().size());
		assertTrue(only(lContext.getImportExceptions(), UnknownOptypeFIBEXMOSTImportException.class) != null);
		assertTrue(only(lContext.getImportExceptions(), NoParameterWithIdFIBEXMOSTImportException.class) != null);
		assertTrue(lContext.getErrorReport().contains("sig_none"));
		MOSTFunction lFunction = only(lObjects, MOSTFunction.class);
		// The Bogus PDU yields no optype, leaving a single one, which still carries the
		// VehicleSpeed parameter. The function still ends up in its block, so one bad reference
		// does not discard its neighbours.
		assertEquals(1, lFunction.getOptypes().size());
		assertTrue(lFunction.getAllOptypeParameters().contains(only(lObjects, MOSTParameter.class)));
		assertTrue(only(lObjects, MOSTFBlock.class).getFunctions().contains(lFunction));
	}

	@Test
	public void enumerationCasesWithoutDescriptionKeepTheirNames() throws Exception {
		// the property's signal as an enumeration whose scales carry a constant but no DESC
		String lText = fibex("Get", null)
			.replace("most:NUMBER-SIGNAL-TYPE", "most:SIMPLE-SIGNAL-TYPE")
			.replace("<most:MOST-DATA-TYPE>NUMBER</most:MOST-DATA-TYPE>", "<most:MOST-DATA-TYPE>ENUM</most:MOST-DATA-TYPE>")
			.replace("<ho:UNIT-REF ID-REF=\"unit_km_h\"/>", "<ho:COMPU-INTERNAL-TO-PHYS><ho:COMPU-SCALES>"
				+ "<ho:COMPU-SCALE><ho:LOWER-LIMIT>0</ho:LOWER-LIMIT><ho:UPPER-LIMIT>0</ho:UPPER-LIMIT>"
				+ "<ho:COMPU-CONST><ho:VT>Stop</ho:VT></ho:COMPU-CONST></ho:COMPU-SCALE>"
				+ "<ho:COMPU-SCALE><ho:LOWER-LIMIT>1</ho:LOWER-LIMIT><ho:UPPER-LIMIT>1</ho:UPPER-LIMIT>"
				+ "<ho:COMPU-CONST><ho:VT>Drive</ho:VT></ho:COMPU-CONST></ho:COMPU-SCALE>"
				+ "</ho:COMPU-SCALES></ho:COMPU-INTERNAL-TO-PHYS>");
		// The replacements above only take effect while fibex() contains these exact substrings.
		// Otherwise String.replace leaves the text as it was, and the test fails at the cast
		// below. The UNIT-REF becomes two scales, 0 to 0 with constant Stop and 1 to 1 with
		// constant Drive.
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		FibexImportContext lContext = new FibexImportContext(lFactory);
		Collection<?> lObjects = new FibexMOSTDocumentImporter(lFactory, lContext).importFibexMOST(write(lText));

		// The cast holds only if the ENUM data type turned the parameter's property into an
		// enumeration.
		ParameterEnumerationProperty lEnum = (ParameterEnumerationProperty) only(lObjects, MOSTParameter.class).getProperty();
		assertEquals(2, lEnum.getCases().size());
		// Cases are matched by their lower limit rather than by position: the case starting at 0
		// must be named Stop and the other Drive. This shows that the VT constant supplies the
		// symbolic name when no DESC is given.
		for (Object lCase : lEnum.getCases()) {
			ParameterEnumerationCase lEnumCase = (ParameterEnumerationCase) lCase;
			assertEquals(lEnumCase.getIndicator().getLowestValueInt() == 0 ? "Stop" : "Drive", lEnumCase.getSymbolicName());
		}
	}
}
