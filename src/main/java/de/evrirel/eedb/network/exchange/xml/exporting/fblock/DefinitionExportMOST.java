/*
 * Supplies the fixed definition lists that DefinitionExport.createXml places under the
 * "Definition" root for this export. The lists hold 18 class definitions, 7 method commands, 7
 * method reports, 6 property commands, 3 property reports and 18 type definitions. Unit and error
 * definitions come from the base class. Each call builds fresh elements, so a new list is returned
 * every time createXml runs.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class DefinitionExportMOST extends DefinitionExport {

	/**
	 * The list order is the order of the ClassDef children in the output. Each ID is written
	 * explicitly, not derived from the display name: "ArrayWindow" has the ID
	 * "class_array_window".
	 */
	protected List<Element> classDefElements() {
		List<Element> classDefs = new ArrayList<Element>();
		classDefs.add( newClassDefElement( "class_trigger", "Trigger" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_switch", "Switch" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_number", "Number" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_enumeration", "Enumeration" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_text", "Text" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_unclassified_property", "Unclassified Property" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_unclassified_method", "Unclassified Method" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_record", "Record" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_array", "Array" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_dynamic_array", "Dynamic Array" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_long_array", "Long Array" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_container", "Container" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_sequence_property", "Sequence Property" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_array_window", "ArrayWindow" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_sequence_method", "Sequence Method" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_boolfield", "Boolfield" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_bitset", "Bitset" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		classDefs.add( newClassDefElement( "class_map", "Map" ) );
		return classDefs;
	}

	/**
	 * The second argument becomes CmdDefOPType. The method commands use 0x0, 0x1, 0x2 and 0x5 to
	 * 0x8.
	 */
	protected List<Element> mCmdDefElements() {
		List<Element> cmdDefs = new ArrayList<Element>();
		cmdDefs.add( newMCmdDefElement( "Start", "0x0" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newMCmdDefElement( "Abort", "0x1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newMCmdDefElement( "StartResult", "0x2" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		// "GetInterface" also appears among the property commands with the same OPType. The
		// prefixes keep the IDs apart: "MCmdGetInterface" here and "PCmdGetInterface" there.
		cmdDefs.add( newMCmdDefElement( "GetInterface", "0x5" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newMCmdDefElement( "StartResultAck", "0x6" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newMCmdDefElement( "AbortAck", "0x7" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newMCmdDefElement( "StartAck", "0x8" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return cmdDefs;
	}

	/**
	 * The method reports fill OPTypes 0x9 to 0xF, which do not overlap with the method command
	 * values above.
	 */
	protected List<Element> mReportDefElements() {
		List<Element> reportDefs = new ArrayList<Element>();
		reportDefs.add( newMReportDefElement( "ErrorAck", "0x9" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "ProcessingAck", "0xA" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "Processing", "0xB" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "Result", "0xC" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "ResultAck", "0xD" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "Interface", "0xE" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newMReportDefElement( "Error", "0xF" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return reportDefs;
	}

	/**
	 * The property commands use consecutive OPTypes from 0x0 to 0x5 in list order.
	 */
	protected List<Element> pCmdDefElements() {
		List<Element> cmdDefs = new ArrayList<Element>();
		cmdDefs.add( newPCmdDefElement( "Set", "0x0" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newPCmdDefElement( "Get", "0x1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newPCmdDefElement( "SetGet", "0x2" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newPCmdDefElement( "Increment", "0x3" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newPCmdDefElement( "Decrement", "0x4" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		cmdDefs.add( newPCmdDefElement( "GetInterface", "0x5" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return cmdDefs;
	}

	/**
	 * "Status", "Interface" and "Error" share OPTypes 0xC, 0xE and 0xF with the method reports
	 * "Result", "Interface" and "Error". Their IDs still differ through the "PReport" and
	 * "MReport" prefixes.
	 */
	protected List<Element> pReportDefElements() {
		List<Element> reportDefs = new ArrayList<Element>();
		reportDefs.add( newPReportDefElement( "Status", "0xC" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newPReportDefElement( "Interface", "0xE" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		reportDefs.add( newPReportDefElement( "Error", "0xF" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return reportDefs;
	}

	/**
	 * The third argument is written as the TDefSize text. Some entries pass null for it and the
	 * last two pass an empty string, so their sizes are left to how addTextedChildNode handles
	 * those values.
	 */
	protected List<Element> typeDefElements() {
		List<Element> typeDefs = new ArrayList<Element>();
		typeDefs.add( newTypeDefElement( "type_record", "Record", "255" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_array", "Array", "255" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_array_of_record", "ArrayOfRecord", null ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_dynamic_array", "DynamicArray", null ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_boolean", "Boolean", "1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_bitfield", "BitField", null ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_enum", "Enum", "1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_unsigned_byte", "Unsigned Byte", "1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_signed_byte", "Signed Byte", "1" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_unsigned_word", "Unsigned Word", "2" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_signed_word", "Signed Word", "2" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_unsigned_long", "Unsigned Long", "4" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_signed_long", "Signed Long", "4" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_string", "String", "255" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_stream", "Stream", "4095" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_void", "Void", "0" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_shortstream", "Short Stream", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		typeDefs.add( newTypeDefElement( "type_cstream", "Classified Stream", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return typeDefs;
	}

}
