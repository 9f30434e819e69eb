/*
 * Supplies the BAP-specific entries from which the base DefinitionExport builds its definitions:
 * classes, method commands, method reports, property commands, property reports and types. Each
 * overridden hook creates a new ArrayList on every call and fills it through the matching
 * newXxxDefElement helper of the base class. The returned order is therefore exactly the order of
 * the add calls. To add, drop or reorder a definition, edit only the list it belongs to.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.exchange.xml.exporting.fblock.DefinitionExport;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Provides the definition elements of the BAP function catalog.
 */
public class DefinitionExportBAP extends DefinitionExport {
      // ##############################
      // definition entities
      // ##############################
      @Override
      protected List<Element> classDefElements() {
            // Class definitions pair an identifier with a display name. The four entries are two
            // unclassified kinds followed by cache and array.
            List<Element> classDefs = new ArrayList<Element>();
            classDefs.add(newClassDefElement("class_unclassified_method", "Unclassified Method"));
            classDefs.add(newClassDefElement("class_unclassified_property", "Unclassified Property"));
            classDefs.add(newClassDefElement("class_cache", "Cache"));
            classDefs.add(newClassDefElement("class_array", "Array"));
            return classDefs;
      }
      
      @Override
      protected List<Element> mCmdDefElements() {
            // Method commands are passed by name only. StartResult and AbortResult sit between
            // Start and Abort, and that order is returned unchanged.
            List<Element> cmdDefs = new ArrayList<Element>();
            cmdDefs.add(newMCmdDefElement("Start"));
            cmdDefs.add(newMCmdDefElement("StartResult"));
            cmdDefs.add(newMCmdDefElement("AbortResult"));
            cmdDefs.add(newMCmdDefElement("Abort"));
            return cmdDefs;
      }
      
      @Override
      protected List<Element> mReportDefElements() {
            // Method reports also take only a name. Error appears here as a method report and
            // again below as a property report, each built through its own helper.
            List<Element> reportDefs = new ArrayList<Element>();
            reportDefs.add(newMReportDefElement("Processing"));
            reportDefs.add(newMReportDefElement("Result"));
            reportDefs.add(newMReportDefElement("Error"));
            return reportDefs;
      }
      
      @Override
      protected List<Element> pCmdDefElements() {
            // Property commands form three groups of three: plain, Array and All variants, each as
            // Set, Get and SetGet, giving nine entries.
            List<Element> cmdDefs = new ArrayList<Element>();
            cmdDefs.add(newPCmdDefElement("Set"));
            cmdDefs.add(newPCmdDefElement("Get"));
            cmdDefs.add(newPCmdDefElement("SetGet"));
            cmdDefs.add(newPCmdDefElement("SetArray"));
            cmdDefs.add(newPCmdDefElement("GetArray"));
            cmdDefs.add(newPCmdDefElement("SetGetArray"));
            cmdDefs.add(newPCmdDefElement("SetAll"));
            cmdDefs.add(newPCmdDefElement("GetAll"));
            cmdDefs.add(newPCmdDefElement("SetGetAll"));
            return cmdDefs;
      }
      
      @Override
      protected List<Element> pReportDefElements() {
            // The Array-related pair and StatusAll come after the four single-value reports, for
            // seven names in all.
            List<Element> reportDefs = new ArrayList<Element>();
            reportDefs.add(newPReportDefElement("Status"));
            reportDefs.add(newPReportDefElement("Error"));
            reportDefs.add(newPReportDefElement("Reset"));
            reportDefs.add(newPReportDefElement("HeartbeatStatus"));
            reportDefs.add(newPReportDefElement("StatusArray"));
            reportDefs.add(newPReportDefElement("ChangedArray"));
            reportDefs.add(newPReportDefElement("StatusAll"));
            return reportDefs;
      }
      
      @Override
      protected List<Element> typeDefElements() {
            // Type definitions take an identifier, a display name and a third string argument, and
            // the literals are passed to newTypeDefElement as they stand.
            List<Element> typeDefs = new ArrayList<Element>();
            typeDefs.add(newTypeDefElement("type_boolean", "Boolean", "1"));
            typeDefs.add(newTypeDefElement("type_enum", "Enum", "1"));
            typeDefs.add(newTypeDefElement("type_array", "Array", "255"));
            // ArrayOfRecord and DynamicArray are the only types given null as the third argument,
            // so whatever newTypeDefElement does with a missing value applies to exactly these
            // two.
            typeDefs.add(newTypeDefElement("type_array_of_record", "ArrayOfRecord", null));
            typeDefs.add(newTypeDefElement("type_dynamic_array", "DynamicArray", null));
            typeDefs.add(newTypeDefElement("type_record", "Record", "255"));
            typeDefs.add(newTypeDefElement("type_unsigned_nibble", "Unsigned Nibble", "1"));
            typeDefs.add(newTypeDefElement("type_signed_nibble", "Signed Nibble", "1"));
            typeDefs.add(newTypeDefElement("type_unsigned_byte", "Unsigned Byte", "1"));
            typeDefs.add(newTypeDefElement("type_signed_byte", "Signed Byte", "1"));
            typeDefs.add(newTypeDefElement("type_unsigned_word", "Unsigned Word", "2"));
            typeDefs.add(newTypeDefElement("type_signed_word", "Signed Word", "2"));
            typeDefs.add(newTypeDefElement("type_unsigned_long", "Unsigned Long", "4"));
            typeDefs.add(newTypeDefElement("type_signed_long", "Signed Long", "4"));
            typeDefs.add(newTypeDefElement("type_stream", "Stream", "4095"));
            typeDefs.add(newTypeDefElement("type_string", "String", "255"));
            typeDefs.add(newTypeDefElement("type_string_6bytes", "String_6Bytes", "6"));
            typeDefs.add(newTypeDefElement("type_string_8bytes", "String_8Bytes", "8"));
            typeDefs.add(newTypeDefElement("type_void", "Void", "0"));
            return typeDefs;
      }
      
}
