/*
 * Imports MOST function catalogs written against schema 3.1 through the importer that
 * ImporterMOST.createInstance returns for FileFormat.MOSTXSD31. Each import test writes a catalog
 * constant as UTF-8 into a temporary folder, builds an XMLFactory rooted there with an
 * ImportContext over it, and calls convertToBusinessObjects. The tests then check the business
 * objects and factory attributes that come out. Two further tests exercise business objects
 * directly: equality of separately made bit-field properties, and the bounds check of number
 * ranges.
 */
package de.evrirel.eedb.network.exchange.xml.fcat3.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTXSDComparisonContext;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOST;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;

/**
 * The MOST function catalog import after the schema 3.1.0, as the import controller picks it for
 * that format, on a catalog with one FBlock, one property and one parameter.
 */
public class ImporterMOSTWithXSD31Test {

	/**
	 * Holds the catalog files and serves as the factory root; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A release 3.1 catalog with FBlock Vehicle (id 5, version 1.2, private access) holding
	 * function Speed (id 3327). Speed is a Number property with Get and with a Status that
	 * references parameter Kmh, declared below as an unsigned byte.
	 */
	private static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<FunctionCatalog xmlns=\"http://www.mostcooperation.com\">\n"
		+ " <CatalogVersion><Release>3.1</Release><Author>tm</Author></CatalogVersion>\n"
		+ " <FBlock>\n"
		+ "  <Id>5</Id>\n"
		+ "  <Name>Vehicle</Name>\n"
		+ "  <FBlockVersion Access=\"private\"><Release>1.2</Release></FBlockVersion>\n"
		+ "  <Function>\n"
		+ "   <Id>3327</Id>\n"
		+ "   <Name>Speed</Name>\n"
		+ "   <FunctionVersion/>\n"
		+ "   <Property>\n"
		+ "    <Class>Number</Class>\n"
		+ "    <Get/>\n"
		+ "    <Status><ParameterReference><Name>Kmh</Name></ParameterReference></Status>\n"
		+ "   </Property>\n"
		+ "   <Parameters>\n"
		+ "    <Parameter><Name>Kmh</Name><DataType><TUByte/></DataType></Parameter>\n"
		+ "   </Parameters>\n"
		+ "  </Function>\n"
		+ " </FBlock>\n"
		+ "</FunctionCatalog>\n";

	@Test
	public void importsBlockFunctionAndParameter() throws Exception {
		File lFile = tmp.newFile("catalog.xml");
		Files.write(lFile.toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		// Nothing is passed in the second argument; the block's number checked below comes from
		// the catalog's FBlockVersion.
		Collection<Object> lObjects = ImporterMOST.createInstance(FileFormat.MOSTXSD31).convertToBusinessObjects(lFile, null,
				new ImportContext(lFactory, true));

		MOSTFBlock lBlock = null;
		MOSTFunction lFunction = null;
		MOSTParameter lParam = null;
		// Sorts the result by type and fails if any of the three kinds appears twice. Other
		// objects in the collection, such as the factory attributes, are passed over.
		for (Object lObj : lObjects) {
			if (lObj instanceof MOSTFBlock) {
				assertNull(lBlock);
				lBlock = (MOSTFBlock) lObj;
			} else if (lObj instanceof MOSTFunction) {
				assertNull(lFunction);
				lFunction = (MOSTFunction) lObj;
			} else if (lObj instanceof MOSTParameter) {
				assertNull(lParam);
				lParam = (MOSTParameter) lObj;
			}
		}
		assertEquals("Vehicle", lBlock.getName());
		assertEquals(Integer.valueOf(5), lBlock.getProtocolId());
		// FBlockVersion supplies both the block's number (its Release) and the access visibility
		// (its Access attribute).
		assertEquals("1.2", lBlock.getNumber());
		assertEquals("private", lBlock.getAccessVisibility().toString());
		assertEquals("Speed", lFunction.getName());
		// The Id 3327 is decimal, which the assertion writes as hex 0xCFF (12*256 + 15*16 + 15 =
		// 3327).
		assertEquals(Integer.valueOf(0xCFF), lFunction.getProtocolId());
		assertTrue(lBlock.getFunctions().contains(lFunction));
		assertEquals("Number", lFunction.getFunctionClassificationName());
		// Both the empty Get and the Status element become optypes. Kmh, referenced from Status,
		// is among the optype parameters, and its TUByte data type maps to the base type
		// UnsignedByte.
		assertTrue(lFunction.getOptypes().contains(MOSTOptype.named("Get")));
		assertTrue(lFunction.getOptypes().contains(MOSTOptype.named("Status")));
		assertEquals("Kmh", lParam.getName());
		assertTrue(lFunction.getAllOptypeParameters().contains(lParam));
		assertEquals("UnsignedByte", ((ParameterNumberProperty) lParam.getProperty()).getBaseTypeString());
		// The catalog's own Release 3.1 lands on the factory's attributes, and that attributes
		// object is returned among the imported objects.
		assertEquals("3.1", lFactory.getAttributes().getNumber());
		assertTrue(lObjects.contains(lFactory.getAttributes()));
	}

	/**
	 * Declares Len once under SharedParameters. Function Trip (id 3328) gets a Container property
	 * whose Status references Data, a stream whose only sequence entry references the shared Len
	 * rather than a parameter of the function itself.
	 */
	private static final String STREAM_CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<FunctionCatalog xmlns=\"http://www.mostcooperation.com\">\n"
		+ " <CatalogVersion><Release>3.1</Release><Author>tm</Author></CatalogVersion>\n"
		+ " <SharedParameters>\n"
		+ "  <SharedParameter><Name>Len</Name><Parameter><Name>Len</Name><DataType><TUByte/></DataType></Parameter></SharedParameter>\n"
		+ " </SharedParameters>\n"
		+ " <FBlock>\n"
		+ "  <Id>5</Id>\n"
		+ "  <Name>Vehicle</Name>\n"
		+ "  <FBlockVersion Access=\"private\"><Release>1.2</Release></FBlockVersion>\n"
		+ "  <Function>\n"
		+ "   <Id>3328</Id>\n"
		+ "   <Name>Trip</Name>\n"
		+ "   <FunctionVersion/>\n"
		+ "   <Property>\n"
		+ "    <Class>Container</Class>\n"
		+ "    <Get/>\n"
		+ "    <Status><ParameterReference><Name>Data</Name></ParameterReference></Status>\n"
		+ "   </Property>\n"
		+ "   <Parameters>\n"
		+ "    <Parameter><Name>Data</Name><DataType><TStream><ParameterSequence>"
		+ "<StreamParamReference><Name>Len</Name></StreamParamReference></ParameterSequence></TStream></DataType></Parameter>\n"
		+ "   </Parameters>\n"
		+ "  </Function>\n"
		+ " </FBlock>\n"
		+ "</FunctionCatalog>\n";

	@Test
	public void importsStreamWhoseSequenceUsesOnlySharedParameters() throws Exception {
		File lFile = tmp.newFile("stream.xml");
		Files.write(lFile.toPath(), STREAM_CATALOG.getBytes(StandardCharsets.UTF_8));
		Collection<Object> lObjects = ImporterMOST.createInstance(FileFormat.MOSTXSD31).convertToBusinessObjects(lFile, null,
				new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true));

		ParameterStreamProperty lStream = null;
		// Len may also be returned as a parameter, so the stream is picked by the name Data. If
		// Data is missing, lStream stays null and the test fails on the next line.
		for (Object lObj : lObjects) {
			if (lObj instanceof MOSTParameter && "Data".equals(((MOSTParameter) lObj).getName())) {
				lStream = (ParameterStreamProperty) ((MOSTParameter) lObj).getProperty();
			}
		}
		// One case with one field named Len shows the stream's reference was resolved against the
		// shared parameters.
		assertEquals(1, lStream.getCases().size());
		ParameterStreamCase lCase = (ParameterStreamCase) lStream.getCases().iterator().next();
		assertEquals(1, lCase.getFields().size());
		assertEquals("Len", lCase.getFields().iterator().next().getName());
	}

	/**
	 * Two bit fields made apart with the same base type, as an import and the catalog each make one,
	 * compare equal.
	 */
	@Test
	public void bitFieldsWithTheSameBaseTypeAreEqual() throws Exception {
		// Each instance is created on its own from the BitField type, and its base type string is
		// UnsignedNibble. isEqualTo with a fresh comparison context must treat the two as equal
		// although they are different objects.
		ParameterBitFieldProperty lFirst = new ParameterBitFieldProperty(BAPParameterType.named("BitField"));
		ParameterBitFieldProperty lSecond = new ParameterBitFieldProperty(BAPParameterType.named("BitField"));
		assertEquals("UnsignedNibble", lFirst.getBaseTypeString());
		assertTrue(lFirst.isEqualTo(lSecond, new MOSTXSDComparisonContext()));
	}

	/** A number range without bounds, as a parameter's full range: every value lies inside it. */
	@Test
	public void rangeWithoutBoundsHoldsEveryValue() {
		// The no-argument constructor sets no bound, so neither zero nor -7 lies outside it; with
		// bounds 1 and 5, the value 6 does.
		NumberBigIntegerRange lFull = new NumberBigIntegerRange();
		assertFalse(lFull.isOutsideRange(BigInteger.ZERO));
		assertFalse(lFull.isOutsideRange(BigInteger.valueOf(-7)));
		assertTrue(new NumberBigIntegerRange(1, 5).isOutsideRange(BigInteger.valueOf(6)));
	}
}
