package de.evrirel.eedb.network.exchange.xml.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
		lContext.setFileFormat(FileFormat.MOSTDTD);
		FunctionCatalogExportMOST.createInstance(lFactory, FileFormat.MOSTDTD).setFBlocks(lContext);
		File lFile = tmp.newFile("catalog.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterMOST(lFactory, lFactory.getConfiguration(), lContext), lFile);
		assertEquals(ExportRunResult.RESULT.OK, lResult.getResult());

		Collection<Object> lRead = ImporterMOST.createInstance(FileFormat.MOSTDTD).convertToBusinessObjects(lFile, null,
				new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true));
		MOSTFBlock lBlock = null;
		MOSTFunction lFunction = null;
		for (Object lObj : lRead) {
			if (lObj instanceof MOSTFBlock) {
				lBlock = (MOSTFBlock) lObj;
			} else if (lObj instanceof MOSTFunction) {
				lFunction = (MOSTFunction) lObj;
			}
		}
		// the block holds one function of the example: Version, 0xCFF
		assertEquals("Vehicle", lBlock.getName());
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		assertEquals("Version", lFunction.getName());
		assertEquals(Integer.valueOf(0xCFF), lFunction.getProtocolId());
		assertTrue(lBlock.getFunctions().contains(lFunction));
	}
}
