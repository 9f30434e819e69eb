/*
 * Builds an empty sample model with one LIN bus linked to its parameters (protocol and language
 * 2.0, 19.2 kbps), exports it through the LDF filter into a temporary file, and checks single
 * lines of that file. Both tests set up the model the same way: register the parameter and the
 * bus, add both to the configuration, then link them through that configuration. The second test
 * also turns on a bus comment and checks how its header lines wrap.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterLDF;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.inheritable.InheritableToOneRelation;

/**
 * The LDF export of a LIN bus with its parameters and no frames yet, in an empty model: the file
 * holds the bus parameters and the diagnostic frames, and the log says that no signals are sent.
 */
public class LDFExporterTest {

	/**
	 * Each test gets a fresh folder that is removed afterwards, so both tests can create bus.ldf
	 * without clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesParametersAndDiagnosticFramesOfTheBus() throws Exception {
		Factory lFactory = SampleModel.empty();
		LINBusParameter lParameter = lFactory.registerNewObject(new LINBusParameter("LIN_Sitz"));
		lParameter.setProtocolVersionAsString(LINBusParameter.PROTOCOL_VERSION_20_STRING);
		lParameter.setLanguageVersionAsString(LINBusParameter.LANGUAGE_VERSION_20_STRING);
		lParameter.setSpeed(new BigDecimal("19.2"));
		LINBus lBus = lFactory.registerNewObject(new LINBus("LIN_Sitz"));
		lFactory.getConfiguration().addElement(lParameter);
		lFactory.getConfiguration().addElement(lBus);
		// The link is set through the configuration that already holds both objects, and the
		// filter below is given that same configuration.
		lBus.setLINBusParameterPrim(lFactory.getConfiguration(), new InheritableToOneRelation<LINBusParameter>(lParameter));
		File lFile = tmp.newFile("bus.ldf");
		ExportRunResult lResult = SampleModel.export(new ExportFilterLDF(lFactory, lFactory.getConfiguration(), lBus), lFile);

		// Even with no frames the export finishes, but with the result WARNING, whose log text is
		// checked next.
		assertEquals(ExportRunResult.RESULT.WARNING, lResult.getResult());
		assertTrue(lResult.functionalLogFile.toString().contains("Auf dem LIN-Bus werden Signale weder gesendet noch empfangen."));
		// The contains checks on the list match whole lines, so leading tabs, spacing and closing
		// semicolons must be exact.
		List<String> lLines = Files.readAllLines(lFile.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lLines.contains("LIN_description_file;"));
		assertTrue(lLines.contains("LIN_protocol_version = \"2.0\";"));
		assertTrue(lLines.contains("LIN_language_version = \"2.0\";"));
		assertTrue(lLines.contains("LIN_speed = 19.2 kbps;"));
		assertTrue(lLines.contains("\tMasterReq: 60 {"));
		assertTrue(lLines.contains("\t\tSlaveRespB7, 56;"));
	}

	@Test
	public void cutsWordLongerThanAHeaderLineInTheBusComment() throws Exception {
		Factory lFactory = SampleModel.empty();
		LINBusParameter lParameter = lFactory.registerNewObject(new LINBusParameter("LIN_Sitz"));
		lParameter.setProtocolVersionAsString(LINBusParameter.PROTOCOL_VERSION_20_STRING);
		lParameter.setLanguageVersionAsString(LINBusParameter.LANGUAGE_VERSION_20_STRING);
		lParameter.setSpeed(new BigDecimal("19.2"));
		LINBus lBus = lFactory.registerNewObject(new LINBus("LIN_Sitz"));
		lFactory.getConfiguration().addElement(lParameter);
		lFactory.getConfiguration().addElement(lBus);
		lBus.setLINBusParameterPrim(lFactory.getConfiguration(), new InheritableToOneRelation<LINBusParameter>(lParameter));
		String lLink = "https://intranet.example.org/dokumente/lin/sitzverstellung/lastenheft_v2.pdf";
		lBus.setCommentOneActive(true);
		lBus.setCommentOneText("Lastenheft: " + lLink + " gilt.");
		File lFile = tmp.newFile("bus.ldf");
		SampleModel.export(new ExportFilterLDF(lFactory, lFactory.getConfiguration(), lBus), lFile);

		List<String> lLines = Files.readAllLines(lFile.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lLines.contains(String.format("/* %-70s*/", " Lastenheft:")));
		// The link is longer than a line, so it is cut after 68 characters: a leading space plus
		// those 68 fill 69 of the 70 columns.
		assertTrue(lLines.contains(String.format("/* %-70s*/", " " + lLink.substring(0, 68))));
		// The rest of the link continues on the next line, and " gilt." follows on that same line.
		assertTrue(lLines.contains(String.format("/* %-70s*/", " " + lLink.substring(68) + " gilt.")));
	}
}
