/*
 * Picks a version from the example data that has exactly two interfaces and writes it as an RTF
 * report in German to a temporary file. The test then checks the RTF header, each interface name
 * and two expected texts.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewExample;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.exchange.ExchangeResources;

/**
 * The RTF review report of one review version, written as the review export writes it, on the
 * review example.
 */
public class ReviewWriterRtfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesReviewWithItsInterfacesAndRequirements() throws Exception {
		ReviewVersion lVersion = null;
		// The loop does not stop at the first match, so the last version with two interfaces is
		// used; if there is none, lVersion stays null.
		for (Object lObj : ReviewExample.getExample().getObjects()) {
			if (lObj instanceof ReviewVersion && ((ReviewVersion) lObj).getInterfaces().size() == 2) {
				lVersion = (ReviewVersion) lObj;
			}
		}
		File lFile = tmp.newFile("review.rtf");
		ReviewWriterRtf lWriter = new ReviewWriterRtf();
		lWriter.setFileName("review.rtf");
		lWriter.setReviewLanguage(ExchangeResources.LANG.DE);
		try (OutputStream lOut = new FileOutputStream(lFile)) {
			assertTrue(lWriter.writeReviewVersion(lVersion, lOut, true));
		}

		// ISO-8859-1 maps every byte to one char, so the file's bytes can be searched as text.
		String lRtf = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(lRtf.startsWith("{\\rtf1"));
		for (Interface lInterface : lVersion.getInterfaces()) {
			// The interface name is the assertion message, so a failure shows which name is
			// missing.
			assertTrue(lInterface.getName(), lRtf.contains(lInterface.getName()));
		}
		assertTrue(lRtf.contains("PufferKondensator"));
		assertTrue(lRtf.contains("VDOPart-Reviewer"));
	}
}
