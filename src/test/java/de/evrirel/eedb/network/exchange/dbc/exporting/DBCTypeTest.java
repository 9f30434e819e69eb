/*
 * Prints DBC attribute types into a string and compares the definition text, and also checks how
 * an enum finds a value's index and which null value an int type uses.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The attribute types of the DBC export write their definitions as a DBC file wants them.
 */
public class DBCTypeTest {

	/**
	 * PrintWriter buffers its output, so the flush is needed before the StringWriter holds the
	 * text.
	 */
	private static String print(DBCType pType) {
		StringWriter lOut = new StringWriter();
		PrintWriter lWriter = new PrintWriter(lOut);
		pType.print(lWriter);
		lWriter.flush();
		return lOut.toString();
	}

	@Test
	public void enumListsQuotedValuesInOrderAndFindsTheirIndex() {
		DBCTypeEnum lEnum = new DBCTypeEnum(new String[] { "No", "Yes" });
		assertEquals("ENUM \"No\", \"Yes\"", print(lEnum));
		assertEquals(1, lEnum.find("Yes"));
		// A null value is not found and gives -1; an enum without values prints only the keyword.
		assertEquals(-1, lEnum.find(null));
		assertEquals("ENUM", print(new DBCTypeEnum(new String[0])));
	}

	@Test
	public void intWritesItsRange() {
		// The range is the full 32-bit int range, Integer.MIN_VALUE to Integer.MAX_VALUE.
		assertEquals("INT -2147483648 2147483647", print(DBCTypeInt.getInstanceWithMaximalRange()));
		assertEquals(0, DBCTypeInt.getInstanceWithMaximalRange().convertNullValue());
	}
}
