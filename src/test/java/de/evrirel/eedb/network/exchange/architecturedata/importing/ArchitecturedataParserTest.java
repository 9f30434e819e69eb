/*
 * Builds small AUTOSAR architecture files as strings, writes them to a temporary file and parses
 * them with ArchitecturedataParser.parseXML. The builder file yields one ECU and one CAN cluster
 * in package Architektur, a scope GB_Welt, and a function Licht whose single F-Block FB_Licht sits
 * on that ECU in that scope; its two arguments vary the ECU's validity and the block's exclusion
 * flag. The first test checks what the parsed model returns for each element, the second the two
 * rejections and their exact German messages.
 */
package de.evrirel.eedb.network.exchange.architecturedata.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.exchange.architecturedata.ArECU;
import de.evrirel.eedb.network.exchange.architecturedata.ArFBlock;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunction;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunctionAtScope;
import de.evrirel.eedb.network.exchange.architecturedata.ArGenericCluster;
import de.evrirel.eedb.network.exchange.architecturedata.Architecturedata;

/**
 * Reading the architecture data (ECUs, scopes, functions with their F-Blocks, clusters) from
 * their AUTOSAR file.
 */
public class ArchitecturedataParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An SDG groups SD values under a GID; sd values are nested in sdg groups, which admin wraps.
	 */
	private static String sdg(String pGid, String pContent) {
		return "<SDG GID=\"" + pGid + "\">" + pContent + "</SDG>";
	}

	private static String sd(String pGid, String pValue) {
		return "<SD GID=\"" + pGid + "\">" + pValue + "</SD>";
	}

	/**
	 * Joins the groups into one ADMIN-DATA block; with no groups it yields an empty SDGS element.
	 */
	private static String admin(String... pSdgs) {
		return "<ADMIN-DATA><SDGS>" + String.join("", pSdgs) + "</SDGS></ADMIN-DATA>";
	}

	/**
	 * pAdmin goes in as is, so "" leaves the package without admin data; AR-PACKAGES is written
	 * only when there are children.
	 */
	private static String pkg(String pName, String pAdmin, String... pChildren) {
		return "<AR-PACKAGE><SHORT-NAME>" + pName + "</SHORT-NAME>" + pAdmin
				+ (pChildren.length == 0 ? "" : "<AR-PACKAGES>" + String.join("", pChildren) + "</AR-PACKAGES>")
				+ "</AR-PACKAGE>";
	}

	private static String file(String pEcuValidity, String pExclusion) {
		// Both the function-at-scope and the block point to the scope by this absolute path; the
		// parser is expected to return it as written and, for the block, to resolve it to the
		// scope's Level1 value "Welt".
		String lScopeRef = "<SDX-REF DEST=\"AR-PACKAGE\">/Architektur/Scopes/GB_Welt</SDX-REF>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AUTOSAR><AR-PACKAGES>"
			+ "<AR-PACKAGE><SHORT-NAME>Architektur</SHORT-NAME><ELEMENTS>"
			+ "<ECU-INSTANCE><SHORT-NAME>BCM</SHORT-NAME><DESC>Bordnetz</DESC>"
			+ admin(sdg("General", sd("Validity", pEcuValidity) + sd("ECU_UUID", "u-1") + sd("NodeAddress", "7")))
			+ "<DIAGNOSTIC-ADDRESS>0x40</DIAGNOSTIC-ADDRESS></ECU-INSTANCE>"
			+ "<CAN-CLUSTER><SHORT-NAME>KCAN</SHORT-NAME>" + admin(sdg("General", sd("Validity", "active")))
			+ "<CAN-CLUSTER-VARIANTS><CAN-CLUSTER-CONDITIONAL><BAUDRATE>500000</BAUDRATE>"
			+ "<PHYSICAL-CHANNELS><CAN-PHYSICAL-CHANNEL><SHORT-NAME>KCAN_1</SHORT-NAME></CAN-PHYSICAL-CHANNEL></PHYSICAL-CHANNELS>"
			+ "</CAN-CLUSTER-CONDITIONAL></CAN-CLUSTER-VARIANTS></CAN-CLUSTER>"
			+ "</ELEMENTS></AR-PACKAGE>"
			+ pkg("Scopes", "", pkg("GB_Welt", admin(sdg("General", sd("Validity", "active")), sdg("ScopeData", sd("Level1", "Welt")))))
			+ pkg("Functions", "",
				pkg("Licht", admin(sdg("Function", sd("FunctionList_ID", "F-17")), sdg("General", sd("Validity", "active"))),
					pkg("FunctionAtScopes", "",
						pkg("Licht_Welt", admin(sdg("Geltungsbereich", lScopeRef)),
							pkg("FunctionBlocks", "",
								pkg("FB_Licht", admin(sdg("General", sd("Validity", "active") + sd("Exclusion", pExclusion)),
									sdg("Scope", lScopeRef),
									sdg("ECU", "<SDX-REF DEST=\"ECU-INSTANCE\">/Architektur/BCM</SDX-REF>"))))))))
			+ "</AR-PACKAGES></AUTOSAR>\n";
	}

	/**
	 * Written as UTF-8 explicitly to match the XML declaration, not the platform default; parseXML
	 * takes the absolute path returned.
	 */
	private String write(String pText) throws Exception {
		File lFile = tmp.newFile();
		try (Writer lOut = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8")) {
			lOut.write(pText);
		}
		return lFile.getAbsolutePath();
	}

	@Test
	public void readsEcusScopesFunctionsAndClusters() throws Exception {
		// The valid case: ECU active, block not excluded.
		Architecturedata lData = ArchitecturedataParser.parseXML(write(file("active", "false")));

		ArECU lEcu = lData.getEcus().iterator().next();
		assertEquals("BCM", lEcu.getShortName());
		assertEquals("Bordnetz", lEcu.getDescription().getValue());
		// The diagnostic address stays the text "0x40" and the function list id "F-17" stays a
		// string; neither is turned into a number.
		assertEquals("0x40", lEcu.getDiagnosticAddress());
		assertEquals("7", lEcu.getNodeAddress());
		assertEquals("u-1", lEcu.getUUID());
		assertEquals("Welt", lData.getScopes().iterator().next().getLevel1());

		ArFunction lFunction = lData.getFunctions().iterator().next();
		assertEquals("Licht", lFunction.getShortName());
		assertEquals("F-17", lFunction.getFunctionListId());
		ArFunctionAtScope lAtScope = lFunction.getFunctionAtScopes().iterator().next();
		assertEquals("/Architektur/Scopes/GB_Welt", lAtScope.getScope());
		ArFBlock lBlock = lAtScope.getFunctionBlocks().iterator().next();
		assertEquals("FB_Licht", lBlock.getShortName());
		assertEquals("/Architektur/BCM", lBlock.getEcu());
		// Read through the block's scope ref to GB_Welt and its Level1 SD.
		assertEquals("Welt", lBlock.getLevel1Scope());
		assertFalse(lBlock.isExclusion());

		ArGenericCluster lCluster = lData.getClusters().getCanClusters().iterator().next();
		assertEquals("KCAN", lCluster.getShortName());
		// One CAN-CLUSTER-CONDITIONAL gives one variant; with no LIN cluster in the file, the LIN
		// list is empty rather than null.
		assertEquals(1, lCluster.getVariants().size());
		assertTrue(lData.getClusters().getLinClusters().isEmpty());
	}

	@Test
	public void refusesUnknownValidityAndExcludedBlockOnLevelOne() throws Exception {
		try {
			// "maybe" is outside the accepted values active and inactive; the message names the
			// ECU.
			ArchitecturedataParser.parseXML(write(file("maybe", "false")));
			fail("validity must be active or inactive");
		} catch (InvalidFormatException e) {
			assertEquals("\"Validity\" beim Steuergerät \"BCM\" außerhalb des Wertebereichs.", e.getMessage());
		}
		try {
			// Exclusion true on a block in a level 1 scope is refused with a different exception
			// type than the validity error.
			ArchitecturedataParser.parseXML(write(file("active", "true")));
			fail("a block on level 1 must not be excluded");
		} catch (ArchitecturedataInvalidException e) {
			assertEquals("Die Architekturdaten sind ungültig: Exclusion beim F-Block \"FB_Licht\" auf Ebene 1 als \"true\" definiert!",
					e.getLocalizedMessage());
		}
	}
}
