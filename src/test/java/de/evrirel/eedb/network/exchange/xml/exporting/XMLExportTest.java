/*
 * Writes the MOST function catalog in the DTD format and reads it back, and checks details of the
 * MOST import and of parameter uses. The first test fills an XMLFactory in the temporary folder
 * with the Vehicle example, prepares an ExportContext, exports through ExportFilterMOST, and reads
 * the file with ImporterMOST into a second XMLFactory. The second test imports a hand-written
 * catalog and checks the signal made and the single model violation recorded in the import
 * context. The third builds a function whose parameter is used by two optypes and checks how
 * ParameterUse groups those uses.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterUse;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOST;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;

/**
 * The MOST function catalog after the DTD, as the MOST converter writes it (export context, MOST
 * filter; the export validates against the DTD) and the import controller reads it back, on the
 * Vehicle FBlock example.
 */
public class XMLExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidCatalogAndReadsItBack() throws Exception {
		// Only the call is needed here; its return value is not used.
		SampleModel.load();
		// The factory is given the temporary folder as its path.
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		// startRegister comes before the example's blocks, functions and parameters are
		// registered.
		lFactory.startRegister();
		MOSTFBlockExample lExample = MOSTFBlockExample.getExBlock_Vehicle();
		lFactory.registerAllObjects(lExample.getBlocks());
		lFactory.registerAllObjects(lExample.getFunctions());
		lFactory.registerAllObjects(lExample.getParameters());
		// The unit is registered as a separate object next to the example.
		lFactory.registerObject(new MOSTUnit("km/h", "0x50", "unit_km_h", "Speed"));

		// Export type and file format are set on the context before setFBlocks fills it through an
		// exporter made for the same format.
		ExportContext lContext = new ExportContext(lFactory);
		lContext.setExportType(ExportType.XML_EXPORT);
		lContext.setFileFormat(FileFormat.MOSTDTD);
		FunctionCatalogExportMOST.createInstance(lFactory, FileFormat.MOSTDTD).setFBlocks(lContext);
		File lFile = tmp.newFile("catalog.xml");
		// The filter is given the same context, so it writes the blocks set into it.
		ExportRunResult lResult = SampleModel.export(new ExportFilterMOST(lFactory, lFactory.getConfiguration(), lContext), lFile);
		assertEquals(ExportRunResult.RESULT.OK, lResult.getResult());

		// The file is read into a new XMLFactory on the same folder, so the objects returned come
		// only from the file.
		Collection<Object> lRead = ImporterMOST.createInstance(FileFormat.MOSTDTD).convertToBusinessObjects(lFile, null,
				new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true));
		MOSTFBlock lBlock = null;
		MOSTFunction lFunction = null;
		// If several blocks or functions are returned, the last of each kind in the collection is
		// the one checked.
		for (Object lObj : lRead) {
			if (lObj instanceof MOSTFBlock) {
				lBlock = (MOSTFBlock) lObj;
			} else if (lObj instanceof MOSTFunction) {
				lFunction = (MOSTFunction) lObj;
			}
		}
		// the block holds one function of the example: Version, 0xCFF
		assertEquals("Vehicle", lBlock.getName());
		// The protocol ids are compared as Integer values: 5 for the block, 0xCFF for the
		// function.
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		assertEquals("Version", lFunction.getName());
		assertEquals(Integer.valueOf(0xCFF), lFunction.getProtocolId());
		// The block must hold the very function object returned by the import.
		assertTrue(lBlock.getFunctions().contains(lFunction));
	}

	@Test
	public void readsStreamWithBadByteOrderAndSignalWithoutDescription() throws Exception {
		// The catalog is written by hand: its stream case has the byte order Sideways, and its
		// stream signal has a name and a bit length but no description.
		File lFile = tmp.newFile("stream.xml");
		try (Writer lOut = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8")) {
			lOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE FunctionCatalog SYSTEM \"fcat.dtd\">\n"
				+ "<FunctionCatalog>\n"
				+ " <FBlock>\n"
				+ "  <FBlockID>0x05</FBlockID>\n"
				+ "  <FBlockName>Vehicle</FBlockName>\n"
				+ "  <Function>\n"
				+ "   <FunctionID>0x100</FunctionID>\n"
				+ "   <FunctionName>Trip</FunctionName>\n"
				+ "   <FunctionClass ClassRef=\"class_unclassified_property\"><Property><PUnclassified>\n"
				+ "    <PUParam>\n"
				+ "     <ParamName ParamIdx=\"#NULL#\">Data</ParamName>\n"
				+ "     <PUParamOPType>\n"
				+ "      <PUReport><PReportStatus OPTypeRef=\"x\"><ParamPos>1</ParamPos></PReportStatus></PUReport>\n"
				+ "     </PUParamOPType>\n"
				+ "     <PUParamType><TStream TypeRef=\"type_stream\"><StreamCase ByteOrder=\"Sideways\">"
				+ "<StreamSignal SignalIdx=\"1\"><SignalName>Km</SignalName><SignalBitLength>8</SignalBitLength></StreamSignal>"
				+ "</StreamCase></TStream></PUParamType>\n"
				+ "    </PUParam>\n"
				+ "   </PUnclassified></Property></FunctionClass>\n"
				+ "  </Function>\n"
				+ " </FBlock>\n"
				+ " <Definition/>\n"
				+ "</FunctionCatalog>\n");
		}
		// The import context is kept in a variable so that its model violations can be read after
		// the import.
		ImportContext lContext = new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true);
		Collection<Object> lRead = ImporterMOST.createInstance(FileFormat.MOSTDTD).convertToBusinessObjects(lFile, null, lContext);

		Signal lSignal = null;
		for (Object lObj : lRead) {
			if (lObj instanceof Signal) {
				lSignal = (Signal) lObj;
			}
		}
		// The signal is still made from the stream signal, with its name and its bit length of 8.
		assertEquals("Km", lSignal.getName());
		assertEquals(Integer.valueOf(8), lSignal.getLength());
		// Exactly one model violation is recorded, under the key
		// Parameter.IncorrectAttributeValue.
		assertEquals(1, lContext.getModelViolations().size());
		assertEquals("Parameter.IncorrectAttributeValue", lContext.getModelViolations().iterator().next().getKey());
	}

	@Test
	public void keepsCommandAndReportPositionsOfOneNamedSharedUse() throws Exception {
		// The parameter is typed Number and then used by the same function in the optypes Get and
		// Status.
		MOSTParameter lParam = new MOSTParameter("DeviceId");
		lParam.resetPropertyType("Number");
		MOSTFunction lFunction = new MOSTFunction("Device");
		lFunction.addArgumentNoException(MOSTOptype.named("Get"), lParam);
		lFunction.addArgumentNoException(MOSTOptype.named("Status"), lParam);
		// Each call position gets a shared reference to the parameter, and each reference is named
		// Device.
		for (OptypeCallPosition lPos : lFunction.getOptypeCallPositions()) {
			lParam.createSharedReference(lPos).setName("Device");
		}

		// The uses are read from the function's optype calls; the two named references count as
		// one use.
		Collection<ParameterUse> lUses = ParameterUse.readAllFrom(lFunction.getOptypeCalls());
		assertEquals(1, lUses.size());
		ParameterUse lUse = lUses.iterator().next();
		assertEquals("Device", lUse.getName());
		// Within that use the Get position counts as a command and the Status position as a
		// report, one of each.
		assertEquals(1, lUse.getCommands().size());
		assertEquals(1, lUse.getReports().size());
	}
}
