/*
 * Writes a minimal FIBEX 3.1 document with one channel, one frame carrying one PDU instance, and
 * one absolutely scheduled timing, then imports it with Fibex31DocumentImporter against the sample
 * model. The channel ID comes from FIBEX31ExportContext.getChannelId for the model's channelA, so
 * the importer can match the file's channel to the model. A second file with an ID the
 * configuration lacks covers the case where nothing matches.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.fibex31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The import of absolutely scheduled timings from a FIBEX 3.1 file, as the import controller runs
 * it, on the FlexRay channel of the sample model.
 */
public class Fibex31DocumentImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the channel ID varies. The frame points to pdu_x through ID-REF and places it at bit
	 * 16, with its update bit at 7, and the timing is base cycle 1, repetition 4, slot 5.
	 */
	private File fibex(String pChannelId) throws Exception {
		String lText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<fx:FIBEX VERSION=\"3.1.0\" xmlns:fx=\"http://www.asam.net/xml/fbx\" xmlns:ho=\"http://www.asam.net/xml\">\n"
			+ " <fx:ELEMENTS>\n"
			+ "  <fx:CHANNELS><fx:CHANNEL ID=\"" + pChannelId + "\"><ho:SHORT-NAME>channelA</ho:SHORT-NAME>"
			+ "<fx:FRAME-TRIGGERINGS><fx:FRAME-TRIGGERING><fx:FRAME-REF ID-REF=\"frame_1\"/><fx:TIMINGS>"
			+ "<fx:ABSOLUTELY-SCHEDULED-TIMING><fx:BASE-CYCLE>1</fx:BASE-CYCLE><fx:CYCLE-REPETITION>4</fx:CYCLE-REPETITION>"
			+ "<fx:SLOT-ID>5</fx:SLOT-ID></fx:ABSOLUTELY-SCHEDULED-TIMING></fx:TIMINGS></fx:FRAME-TRIGGERING>"
			+ "</fx:FRAME-TRIGGERINGS></fx:CHANNEL></fx:CHANNELS>\n"
			+ "  <fx:FRAMES><fx:FRAME ID=\"frame_1\"><ho:SHORT-NAME>Frame5</ho:SHORT-NAME><fx:PDU-INSTANCES><fx:PDU-INSTANCE>"
			+ "<fx:BIT-POSITION>16</fx:BIT-POSITION><fx:PDU-REF ID-REF=\"pdu_x\"/><fx:PDU-UPDATE-BIT-POSITION>7</fx:PDU-UPDATE-BIT-POSITION>"
			+ "</fx:PDU-INSTANCE></fx:PDU-INSTANCES></fx:FRAME></fx:FRAMES>\n"
			+ "  <fx:PDUS><fx:PDU ID=\"pdu_x\"><ho:SHORT-NAME>PDU_X</ho:SHORT-NAME></fx:PDU></fx:PDUS>\n"
			+ " </fx:ELEMENTS>\n"
			+ "</fx:FIBEX>\n";
		// A file without a name gets a unique one, so this helper can be called more than once in
		// a test.
		File lFile = tmp.newFile();
		Files.write(lFile.toPath(), lText.getBytes(StandardCharsets.UTF_8));
		return lFile;
	}

	@Test
	public void readsTimingsOfAPduNotYetOnTheChannel() throws Exception {
		Factory lFactory = SampleModel.load();
		// The channel ID is built the way the FIBEX export builds it, which is the form the
		// importer looks up.
		String lChannelId = new FIBEX31ExportContext().getChannelId(SampleModel.named(lFactory, FlexRayChannel.class, "channelA"));
		Collection<PDUTriggeringWrapper> lRead = new Fibex31DocumentImporter(lFactory).importFibex(fibex(lChannelId));

		assertEquals(1, lRead.size());
		PDUTriggeringWrapper lWrapper = lRead.iterator().next();
		// The PDU is not yet triggered on the channel in the model, so there is no triggering; the
		// wrapper carries the bus and PDU names and the new timings instead.
		assertNull(lWrapper.getTriggering());
		assertEquals("channelA", lWrapper.getBusName());
		assertEquals("PDU_X", lWrapper.getPDUName());
		assertEquals(1, lWrapper.getNewTimings().size());
		AbsolutelyScheduledTiming lTiming = lWrapper.getNewTimings().iterator().next();
		assertEquals(5, lTiming.getSlotId());
		assertEquals(1, lTiming.getBaseCycle());
		assertEquals(4, lTiming.getCycleRepetition());
		// bit 16 is byte 2
		assertEquals(2, lTiming.getPduPosition());
		// The update bit position is an Integer object and compared as one.
		assertEquals(Integer.valueOf(7), lTiming.getUpdateBitPosition());

		// a channel the configuration does not hold: nothing is imported
		assertNull(new Fibex31DocumentImporter(lFactory).importFibex(fibex("channel_none")));
	}
}
