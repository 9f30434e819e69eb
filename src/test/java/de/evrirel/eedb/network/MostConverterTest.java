/*
 * Runs the MOST converter's main in a separate java process on files built in a temporary folder,
 * then checks what the process leaves there: the output file's text, the second line of the log
 * named after the output, or an error log whose name starts with merror. Inputs come either from
 * vehicleFile, which serializes the Vehicle FBlock example through an XMLFactory into a zipped
 * database file, or from XML text written inline. Every test reaches the converter only through
 * convert, which skips the test on a headless JVM and fails it when the process has not ended
 * within two minutes.
 */
package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.factory.XMLFactory;

/**
 * The MOST converter converts a MOST database file or XML catalog to a MOST XML catalog (DTD 6.5.3)
 * or FIBEX from the command line. It ends with System.exit, so it runs in a JVM of its own.
 */
public class MostConverterTest {

	/**
	 * A fresh folder per test serves as the child process's working folder and as the place where
	 * inputs, outputs and logs are looked for, so files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsDatabaseFileToDTDCatalog() throws Exception {
		File out = new File(tmp.getRoot(), "vehicle.xml");
		convert(vehicleFile(), out.getPath(), "--targetDTD6V5_3");

		// Read as UTF-8, the same charset the inline inputs are written in.
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<!DOCTYPE FunctionCatalog SYSTEM \"fcat.dtd\">"));
		assertTrue(xml.contains("<FBlockName>Vehicle</FBlockName>"));
		// the converter's log beside the output
		assertEquals("Result: OK", Files.readAllLines(new File(tmp.getRoot(), "vehicle.log").toPath()).get(1));
	}

	@Test
	public void convertsXMLCatalogWithTheBundledUnits() throws Exception {
		// an XML catalog that is opened keeps the editor's bundled units
		File in = tmp.newFile("in.xml");
		// The input declares no unit at all, so the Meter unit definition checked in the output is
		// not copied from this file.
		Files.write(in.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE FunctionCatalog SYSTEM \"fcat.dtd\">\n"
				+ "<FunctionCatalog><CatalogVersion><Release>1</Release><Date>2026-12-12</Date></CatalogVersion>"
				+ "<FBlock><FBlockID>0x05</FBlockID><FBlockName>Vehicle</FBlockName></FBlock><Definition/></FunctionCatalog>\n")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out.xml");
		convert(in, out.getPath(), "--targetDTD6V5_3");

		// The log name follows the output name: out.xml gives out.log, and index 1 is its second
		// line, which carries the result.
		assertEquals("Result: OK", Files.readAllLines(new File(tmp.getRoot(), "out.log").toPath()).get(1));
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("<UnitDefName>Meter</UnitDefName>"));
	}

	@Test
	public void endsWithoutQuestionWhenTheExportWarns() throws Exception {
		// Built in-process with a null first argument and the temporary folder, then written as
		// the zipped file the converter loads.
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		MOSTFBlock block = new MOSTFBlock("Speed");
		block.setProtocolId(7);
		// a change without text and reason, which FIBEX can't carry: a warning
		block.addModification(null);
		catalog.registerNewObject(block);
		File in = tmp.newFile("speed.medb");
		new MOSTXMLSerializer().writeZipped(catalog, in);
		File out = new File(tmp.getRoot(), "speed.xml");
		// Had the converter stopped to ask about the warning, it would not end, and convert's
		// two-minute wait would fail this test; the log must then report WARNINGS rather than OK.
		convert(in, out.getPath(), "--targetFIBEX3V1");

		assertEquals("Result: WARNINGS", Files.readAllLines(new File(tmp.getRoot(), "speed.log").toPath()).get(1));
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("<ho:SHORT-NAME>Speed</ho:SHORT-NAME>"));
	}

	@Test
	public void writesOutputWithoutFolderIntoWorkingFolder() throws Exception {
		// A bare file name with no folder; convert sets the process's working folder to the
		// temporary root, so the file is expected there.
		convert(vehicleFile(), "plain.xml", "--targetDTD6V5_3");
		assertTrue(new File(tmp.getRoot(), "plain.xml").exists());
	}

	@Test
	public void namesInputFileThatIsNoDatabase() throws Exception {
		// Text that is no database, under the database file extension.
		File in = tmp.newFile("bogus.medb");
		Files.write(in.toPath(), "no database".getBytes(StandardCharsets.UTF_8));
		convert(in, new File(tmp.getRoot(), "bogus.xml").getPath(), "--targetDTD6V5_3");
		// the error log beside the input
		File[] logs = tmp.getRoot().listFiles((dir, name) -> name.startsWith("merror"));
		// The name after the merror prefix is not fixed by the test, so the folder is filtered by
		// prefix and exactly one match is required.
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
				.contains("Input file " + in + " could not be loaded"));
	}

	@Test
	public void namesXMLCatalogThatCannotBeRead() throws Exception {
		// an FBlock without a name stops the catalog's import
		File in = tmp.newFile("noname.xml");
		Files.write(in.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE FunctionCatalog SYSTEM \"fcat.dtd\">\n"
				+ "<FunctionCatalog><CatalogVersion><Release>1</Release><Date>2026-12-12</Date></CatalogVersion>"
				+ "<FBlock><FBlockID>0x05</FBlockID></FBlock><Definition/></FunctionCatalog>\n")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "noname-out.xml");
		convert(in, out.getPath(), "--targetDTD6V5_3");
		// Same expectation as for a file that is no database: one merror log that names this
		// input.
		File[] logs = tmp.getRoot().listFiles((dir, name) -> name.startsWith("merror"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
				.contains("Input file " + in + " could not be loaded"));
	}

	@Test
	public void keepsUnitOfSchema31Catalog() throws Exception {
		// a parameter in one of the editor's units, read from and written to the schema 3.1.0
		File in = tmp.newFile("in31.xml");
		Files.write(in.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FunctionCatalog xmlns=\"http://www.mostcooperation.com\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.mostcooperation.com mostfcat_3_1_0.xsd\">"
				+ "<CatalogVersion><Release>3.1</Release></CatalogVersion><FBlock><Id>5</Id><Name>Vehicle</Name><FBlockVersion><Release>1</Release></FBlockVersion>"
				+ "<Function><Id>3327</Id><Name>Temperature</Name><FunctionVersion/><Occurrence>Mandatory</Occurrence><Property><Class>Number</Class><Get/>"
				+ "<Status><ParameterReference><Name>Celsius</Name></ParameterReference></Status></Property><Parameters><Parameter><Name>Celsius</Name>"
				+ "<DataType><TUByte><Unit>Grad Celsius</Unit></TUByte></DataType></Parameter></Parameters></Function></FBlock></FunctionCatalog>\n")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out31.xml");
		convert(in, out.getPath(), "--targetSchema3V1");
		// Only the unit element is checked; the rest of the schema 3.1 output is not compared.
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("<Unit>Grad Celsius</Unit>"));
	}

	/** A MOST database file with the Vehicle FBlock example. */
	private File vehicleFile() throws Exception {
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		MOSTFBlockExample example = MOSTFBlockExample.getExBlock_Vehicle();
		catalog.registerAllObjects(example.getBlocks());
		catalog.registerAllObjects(example.getFunctions());
		catalog.registerAllObjects(example.getParameters());
		// TemporaryFolder.newFile fails when the name already exists, so this helper can run only
		// once per test.
		File in = tmp.newFile("vehicle.medb");
		new MOSTXMLSerializer().writeZipped(catalog, in);
		return in;
	}

	/**
	 * Runs the converter with --silent in the temporary folder as a user calls it, and waits for it
	 * to end.
	 */
	private void convert(File in, String out, String target) throws Exception {
		// the converter builds its (hidden) main window, which needs a display
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Starts the same JVM binary and class path as this test, so the converter sees the same
		// classes; the add-opens and add-exports flags open the listed JDK packages to
		// unnamed-module code. Output and errors both go to converter.out, so the child never
		// blocks on a full pipe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
				"--add-exports", "java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), MostConverter.class.getName(),
				"--convert", "--silent", in.getPath(), out, target).directory(tmp.getRoot())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("converter.out")).start();
		// With a timeout, waitFor returns false instead of throwing; the process is then killed so
		// that it cannot outlive the test, and the assertion fails afterwards.
		boolean ended = p.waitFor(2, TimeUnit.MINUTES);
		if (!ended) {
			p.destroyForcibly();
		}
		assertTrue("converter ended", ended);
	}
}
