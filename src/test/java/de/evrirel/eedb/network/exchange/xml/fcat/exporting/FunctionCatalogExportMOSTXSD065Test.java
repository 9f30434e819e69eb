/*
 * Writes the MOST function catalog in the schema 0.6.5 format and reads it back with the schema
 * importer. The Vehicle example is registered in an XMLFactory in the temporary folder, an
 * ExportContext is prepared for the MOSTXSD065 format, and ExportFilterMOST writes the file. The
 * raw text is checked for the schema reference in place of a DOCTYPE, and the block and function
 * read back are compared with the example's names and protocol ids.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOST;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;

/**
 * The MOST function catalog after the schema 0.6.5 (the MOST converter's --targetSchema0V6_5):
 * written on the Vehicle FBlock example, validated against the schema, and read back by the
 * schema importer.
 */
public class FunctionCatalogExportMOSTXSD065Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesSchemaCatalogAndReadsItBack() throws Exception {
		// Only the call is needed here; its return value is not used.
		SampleModel.load();
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		lFactory.startRegister();
		MOSTFBlockExample lExample = MOSTFBlockExample.getExBlock_Vehicle();
		lFactory.registerAllObjects(lExample.getBlocks());
		lFactory.registerAllObjects(lExample.getFunctions());
		lFactory.registerAllObjects(lExample.getParameters());
		lFactory.registerObject(new MOSTUnit("km/h", "0x50", "unit_km_h", "Speed"));

		ExportContext lContext = new ExportContext(lFactory);
		lContext.setExportType(ExportType.XML_EXPORT);
		// The same format is set on the context and passed to the exporter, so both write the
		// schema form.
		lContext.setFileFormat(FileFormat.MOSTXSD065);
		FunctionCatalogExportMOST.createInstance(lFactory, FileFormat.MOSTXSD065).setFBlocks(lContext);
		File lFile = tmp.newFile("catalog.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterMOST(lFactory, lFactory.getConfiguration(), lContext), lFile);
		assertEquals(ExportRunResult.RESULT.OK, lResult.getResult());

		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		// A schema catalog carries no DOCTYPE; the file instead names its schema through
		// noNamespaceSchemaLocation.
		assertFalse(lXml.contains("<!DOCTYPE"));
		assertTrue(lXml.contains("noNamespaceSchemaLocation=\""));
		// The closing quote in the search makes the location end with the file name
		// mostfcat_0_6_5.xsd.
		assertTrue(lXml.contains("mostfcat_0_6_5.xsd\""));

		// The importer is made for the same format as the export, reading into a new XMLFactory on
		// the same folder.
		Collection<Object> lRead = ImporterMOST.createInstance(FileFormat.MOSTXSD065).convertToBusinessObjects(lFile, null,
				new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true));
		MOSTFBlock lBlock = null;
		MOSTFunction lFunction = null;
		// If several blocks or functions are returned, the last of each kind is the one checked.
		for (Object lObj : lRead) {
			if (lObj instanceof MOSTFBlock) {
				lBlock = (MOSTFBlock) lObj;
			} else if (lObj instanceof MOSTFunction) {
				lFunction = (MOSTFunction) lObj;
			}
		}
		// The values match those of the DTD catalog of the same example: Vehicle with 5, Version
		// with 0xCFF.
		assertEquals("Vehicle", lBlock.getName());
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		assertEquals("Version", lFunction.getName());
		assertEquals(Integer.valueOf(0xCFF), lFunction.getProtocolId());
		assertTrue(lBlock.getFunctions().contains(lFunction));
	}
}
