/*
 * Holds the state shared by one import run: the factory, the import exceptions collected so far,
 * and a counter that hands out increasing timestamps. Importers that share one context add their
 * exceptions to the same list, which getErrorReport joins with one localized message per line, and
 * they draw timestamps from the same counter.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.FileUtils;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class FibexImportContext {
	
	private static final String START_DATE = "2000-01-01";
	private final Collection<FIBEXMOSTImportException> importExceptions = new ArrayList<FIBEXMOSTImportException>();
	private Factory factory;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Counts calls to getNewElementDateTime and is never reset, so timestamps keep rising for the
	 * lifetime of this context.
	 */
	private int elementNumber;
	
	/**
	 * Powers of two and those powers minus one, giving the unsigned maxima 255, 65535 and
	 * 4294967295 for 8, 16 and 32 bits.
	 */
	public final static BigInteger TWO_POW8 = BigInteger.valueOf(2).pow(8);
	public final static BigInteger TWO_POW16 = BigInteger.valueOf(2).pow(16);
	public final static BigInteger TWO_POW32 = BigInteger.valueOf(2).pow(32);
	public final static BigInteger TWO_POW8_MINUS1 = TWO_POW8.subtract(BigInteger.ONE);
	public final static BigInteger TWO_POW16_MINUS1 = TWO_POW16.subtract(BigInteger.ONE);
	public final static BigInteger TWO_POW32_MINUS1 = TWO_POW32.subtract(BigInteger.ONE);

	public FibexImportContext(Factory pFactory) {
		setFactory(pFactory);
	}
	
	// Each call yields a distinct timestamp: the start date plus a running millisecond counter.
	public Date getNewElementDateTime() {
		Date startTime = null;
		// If the start date cannot be parsed, the current time becomes the base instead.
		try {
			startTime = df.parse(START_DATE);
		} catch (ParseException e) {
			startTime = new Date();
			e.printStackTrace();
		}
		// Incrementing before use makes the first result the base plus 1 ms, the second the base
		// plus 2 ms, and so on.
		elementNumber++;
		return new Date(startTime.getTime() + elementNumber);
	}	
	

	public void addImportException(FIBEXMOSTImportException pImportException) {
		importExceptions.add(pImportException);
	}
	
	public Collection<FIBEXMOSTImportException> getImportExceptions() {
		return importExceptions;
	}

	public Factory getFactory() {
		return factory;
	}
	
	
	private void setFactory(Factory pFactory) {
		this.factory = pFactory;
	}
	
	
	public String getErrorReport() {
		StringBuffer errorReportBuffer = new StringBuffer();
		for (FIBEXMOSTImportException fibexImportException : getImportExceptions()) {
			errorReportBuffer.append(fibexImportException.getLocalizedMessage());
			errorReportBuffer.append(FileUtils.LINE_SEPARATOR);
		}
		return errorReportBuffer.toString();
	}

}
