package de.evrirel.eedb.network.exchange.fibex.exporting;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.xmlbeans.XmlOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import fibex3.net.asam.xml.fbx.FIBEXDocument;

/**
 * The FIBEX exports of the sample FlexRay cluster, 3.1 and FIBEX plus: valid against their
 * schemas, with the cluster and its channel.
 */
public class CentralFIBEXExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidFibex31WithClusterAndChannel() throws Exception {
		Factory lFactory = SampleModel.load();
		FlexRayCluster lCluster = SampleModel.named(lFactory, FlexRayCluster.class, "clusterFlexRay");
		File lFile = tmp.newFile("cluster.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterFIBEX(lFactory, lFactory.getConfiguration(),
				lCluster, new Properties(), true, false), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.FIBEX31, lResult.fileType);
		// FIBEX 3.1 and 4 share the namespace: the document type is named
		FIBEXDocument lDoc = FIBEXDocument.Factory.parse(lFile, new XmlOptions().setDocumentType(FIBEXDocument.type));
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		assertEquals("3.1.0", lDoc.getFIBEX().getVERSION().toString());
		assertEquals("Configuration", lDoc.getFIBEX().getPROJECT().getSHORTNAME());
		assertEquals("clusterFlexRay", lDoc.getFIBEX().getELEMENTS().getCLUSTERS().getCLUSTERArray(0).getSHORTNAME());
		assertEquals("channelA", lDoc.getFIBEX().getELEMENTS().getCHANNELS().getCHANNELArray(0).getSHORTNAME());
	}

	@Test
	public void writesValidFibexPlusWithClusterAndChannel() throws Exception {
		Factory lFactory = SampleModel.load();
		FlexRayCluster lCluster = SampleModel.named(lFactory, FlexRayCluster.class, "clusterFlexRay");
		File lFile = tmp.newFile("cluster.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterFIBEX(lFactory, lFactory.getConfiguration(),
				lCluster, new Properties(), false, false), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.FIBEXPLUS, lResult.fileType);
		// the schema classes stand under the exporter's temporary namespaces, which it swaps on writing
		Map<String, String> lNamespaces = new HashMap<String, String>();
		lNamespaces.put("http://www.asam.net/xml", "http://www.asam.net/xml1");
		lNamespaces.put("http://www.asam.net/xml/fbx", "http://www.asam.net/xml/fbx1");
		lNamespaces.put("http://www.asam.net/xml/fbx/flexray", "http://www.asam.net/xml/fbx/flexray1");
		fibexplus.net.asam.xml.fbx.FIBEXDocument lDoc = fibexplus.net.asam.xml.fbx.FIBEXDocument.Factory.parse(lFile,
				new XmlOptions().setLoadSubstituteNamespaces(lNamespaces));
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		assertEquals("clusterFlexRay", lDoc.getFIBEX().getELEMENTS().getCLUSTERS().getCLUSTERArray(0).getSHORTNAME());
		assertEquals("channelA", lDoc.getFIBEX().getELEMENTS().getCHANNELS().getCHANNELArray(0).getSHORTNAME());
	}
}
