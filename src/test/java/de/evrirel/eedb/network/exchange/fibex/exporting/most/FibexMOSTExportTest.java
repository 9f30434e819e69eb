/*
 * Registers the blocks, functions and parameters of the Vehicle FBlock example in an XMLFactory
 * rooted in the temporary folder. It then exports them in the FIBEX4MOST format through a
 * FibexMOSTExportContext and ExportFilterMOST. The written file is imported by
 * FibexMOSTDocumentImporter into a second XMLFactory, and the test checks that the block, the
 * function, the link between them and the channel of the Status optype come back. SampleModel.load
 * runs first only for its setup; the factory it returns is not used.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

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
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexMOSTDocumentImporter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;

/**
 * The FIBEX MOST export of a function catalog, as the MOST converter runs it, read back by the
 * FIBEX MOST import, on the Vehicle FBlock example with an optype on a channel.
 */
public class FibexMOSTExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCatalogThatTheImportReadsBack() throws Exception {
		SampleModel.load();
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		// Registration is started before any objects are added to the factory.
		lFactory.startRegister();
		MOSTFBlockExample lExample = MOSTFBlockExample.getExBlock_Vehicle();
		lFactory.registerAllObjects(lExample.getBlocks());
		lFactory.registerAllObjects(lExample.getFunctions());
		lFactory.registerAllObjects(lExample.getParameters());

		FibexMOSTExportContext lContext = new FibexMOSTExportContext(lFactory);
		lContext.setFileFormat(FileFormat.FIBEX4MOST);
		lContext.setFBlocks(lExample.getBlocks());
		File lFile = tmp.newFile("catalog.xml");
		ExportFilterMOST lFilter = new ExportFilterMOST(lFactory, lFactory.getConfiguration(), lContext);
		// The filter gets the same path that SampleModel.export writes to.
		lFilter.filePath = lFile.getPath();
		// the Status optype goes on the control channel, which triggers its PDU
		OptypeCall lStatus = MOSTFunctionExample.getMostFunction_Version().getOptypeCall(MOSTOptype.named("Status"));
		// The channel is set on the shared example function, and the finally block resets it to
		// null so the example is unchanged for later use.
		lStatus.setChannel(OptypeCall.Channel.CONTROL);
		ExportRunResult lResult;
		try {
			lResult = SampleModel.export(lFilter, lFile);
		} finally {
			lStatus.setChannel(null);
		}
		assertEquals(ExportRunResult.FILE_TYPE.MOST_FIBEX, lResult.fileType);

		// A separate factory is used for reading, so the imported objects are new instances and
		// not the registered originals.
		XMLFactory lRead = new XMLFactory(null, tmp.getRoot().getPath());
		FibexImportContext lImport = new FibexImportContext(lRead);
		Collection<?> lObjects = new FibexMOSTDocumentImporter(lRead, lImport).importFibexMOST(lFile);
		// An empty error report means the import found nothing in the file to complain about.
		assertEquals("", lImport.getErrorReport());
		MOSTFBlock lBlock = null;
		MOSTFunction lFunction = null;
		// If there are several objects of a kind, the last one wins; if a kind is missing, its
		// variable stays null and the assertions below fail.
		for (Object lObj : lObjects) {
			if (lObj instanceof MOSTFBlock) {
				lBlock = (MOSTFBlock) lObj;
			} else if (lObj instanceof MOSTFunction) {
				lFunction = (MOSTFunction) lObj;
			}
		}
		assertEquals("Vehicle", lBlock.getName());
		// The protocol IDs of the block and the function must come back unchanged through the
		// file.
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		assertEquals("Version", lFunction.getName());
		assertEquals(Integer.valueOf(0xCFF), lFunction.getProtocolId());
		assertTrue(lBlock.getFunctions().contains(lFunction));
		// The control channel set before the export must be read back for the Status optype.
		assertEquals(OptypeCall.Channel.CONTROL, lFunction.getOptypeCall(MOSTOptype.named("Status")).getChannel());
	}
}
