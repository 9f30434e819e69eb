/*
 * Runs the services export to FIBEX 4.1 through SampleModel.export with an ExportFilterService and
 * checks what it writes. The first test parses the file with XMLBeans, expects no errors from
 * SampleModel.errors, reads the service interface and method back, and then imports the file into
 * a second empty model in three steps: parseAndValidateDocument, importDocument, save, each
 * returning an empty list. The second test gives two services one identifier and checks the
 * functional log. The third checks how a response wait time of 2000 is written.
 */
package de.evrirel.eedb.network.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.xmlbeans.XmlOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.service.importing.fibex.ServiceImporterFibex;
import de.evrirel.eedb.network.factory.Factory;
import fibex4.net.asam.xml.fbx.FIBEXDocument;
import fibex4.net.asam.xml.fbx.services.SERVICEINTERFACETYPE;

/**
 * The services export to FIBEX 4.1 as the export controller runs it, on a new model with one
 * service and its method, and the service import reading that file back into another model.
 */
public class ServiceFibexExportTest {

	/**
	 * Each test gets its own folder, so the services.xml files do not clash.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidFibexWithTheServiceAndImportsItBack() throws Exception {
		Factory lFactory = SampleModel.empty();
		Service lService = new Service("Climate");
		// 0x1234 is 4660 in decimal, the form in which the identifier appears in the file and the
		// log.
		lService.setServiceIdentifier(Integer.valueOf(0x1234));
		RemoteProcedureCall lMethod = new RemoteProcedureCall("setTemperature");
		// The method identifier is set as a string.
		lMethod.setMethodIdentifier("1");
		lService.addRemoteProcedureCall(lMethod);
		// Service and method are both registered and both added to the configuration; the export
		// is given the configuration, no ECUs and the one service.
		lFactory.registerNewObject(lService);
		lFactory.registerNewObject(lMethod);
		lFactory.getConfiguration().addElement(lService);
		lFactory.getConfiguration().addElement(lMethod);
		File lFile = tmp.newFile("services.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterService(lFactory,
				Collections.singleton(lFactory.getConfiguration()), Collections.<ECU> emptySet(),
				Collections.singleton(lService), true), lFile);

		// The run result reports the type of file written, here FIBEX 4.1.
		assertEquals(ExportRunResult.FILE_TYPE.FIBEX41, lResult.fileType);
		// Setting the document type makes XMLBeans parse the file as a FIBEX document.
		FIBEXDocument lDoc = FIBEXDocument.Factory.parse(lFile, new XmlOptions().setDocumentType(FIBEXDocument.type));
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		// The cast takes the first service interface as the services subtype, whose getters hold
		// the short name, identifier and methods.
		SERVICEINTERFACETYPE lInterface = (SERVICEINTERFACETYPE) lDoc.getFIBEX().getELEMENTS().getSERVICEINTERFACES()
				.getSERVICEINTERFACEArray(0);
		assertEquals("Climate", lInterface.getSHORTNAME());
		// The identifier is written as the decimal string 4660, not in hexadecimal.
		assertEquals("4660", lInterface.getSERVICEIDENTIFIER());
		assertEquals("setTemperature", lInterface.getMETHODS().getMETHODArray(0).getSHORTNAME());

		Factory lTarget = SampleModel.empty();
		// The importer reads into a second, empty model, so the service found there can only come
		// from the file.
		ServiceImporterFibex lImporter = new ServiceImporterFibex(lTarget, lFile, "1.0", null);
		// The three steps run in this order; each returns its problems as a list, expected empty.
		assertEquals(Collections.emptyList(), lImporter.parseAndValidateDocument());
		assertEquals(Collections.emptyList(), lImporter.importDocument());
		assertEquals(Collections.emptyList(), lImporter.save());
		Service lImported = SampleModel.named(lTarget, Service.class, "Climate");
		// The decimal text in the file is read back as the Integer 0x1234.
		assertEquals(Integer.valueOf(0x1234), lImported.getServiceIdentifier());
		assertEquals("setTemperature", lImported.getRemoteProcedureCalls().iterator().next().getName());
	}

	@Test
	public void logsAServiceIdentifierThatIsTakenTwice() throws Exception {
		Factory lFactory = SampleModel.empty();
		Service lService = new Service("Climate");
		lService.setServiceIdentifier(Integer.valueOf(0x1234));
		Service lOther = new Service("Heating");
		lOther.setServiceIdentifier(Integer.valueOf(0x1234));
		for (Service lEach : new Service[] { lService, lOther }) {
			lFactory.registerNewObject(lEach);
			lFactory.getConfiguration().addElement(lEach);
		}
		ExportRunResult lResult = SampleModel.export(new ExportFilterService(lFactory,
				Collections.singleton(lFactory.getConfiguration()), Collections.<ECU> emptySet(),
				Collections.singleton(lService), true), tmp.newFile("services.xml"));

		// The functional log names the identifier 4660 and the service Climate in the message that
		// it is already taken.
		assertTrue(lResult.functionalLogFile.toString().contains("Identifier 4660 vom Climate ist bereits vergeben."));
	}

	@Test
	public void writesMethodTimingOfWholeSecondsAsValidDuration() throws Exception {
		Factory lFactory = SampleModel.empty();
		Service lService = new Service("Climate");
		lService.setServiceIdentifier(Integer.valueOf(0x1234));
		RemoteProcedureCall lMethod = new RemoteProcedureCall("setTemperature");
		lMethod.setMethodIdentifier("1");
		// A value of 2000 is expected in the file as PT2S, a duration of two whole seconds.
		lMethod.setMaxWaitTimeForResponse(Integer.valueOf(2000));
		lService.addRemoteProcedureCall(lMethod);
		lFactory.registerNewObject(lService);
		lFactory.registerNewObject(lMethod);
		lFactory.getConfiguration().addElement(lService);
		lFactory.getConfiguration().addElement(lMethod);
		File lFile = tmp.newFile("services.xml");
		SampleModel.export(new ExportFilterService(lFactory, Collections.singleton(lFactory.getConfiguration()),
				Collections.<ECU> emptySet(), Collections.singleton(lService), true), lFile);

		FIBEXDocument lDoc = FIBEXDocument.Factory.parse(lFile, new XmlOptions().setDocumentType(FIBEXDocument.type));
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		// The raw text is checked because the duration must appear literally as PT2S in the
		// element that ends in MAXIMUM-WAIT-TIME-FOR-RESPONSE.
		assertTrue(new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8)
				.contains("MAXIMUM-WAIT-TIME-FOR-RESPONSE>PT2S</"));
	}
}
