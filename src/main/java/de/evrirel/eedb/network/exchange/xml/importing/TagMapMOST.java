/*
 * Registers the Import class and optional property for each element name of a MOST document, under
 * import type "MOST". Construction fills a fresh HashMap in initialize(); TagMap.newNode(Element)
 * then looks up the element's name, instantiates the class, stamps it with "MOST", and hands it
 * the element and the property. Beside the BAP map's tags it registers FBlockKind instead of
 * FBlockClass and FBlockSubClass, more classification and parameter tags, StreamSignal, three
 * further string and stream types, and acknowledgement and interface operations. Names without an
 * entry resolve to a DefaultImport without import type.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.xml.importing.fblock.AccessVersionImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.DefaultImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.DescriptionImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockKindImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionCatalogImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassificationImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.IDImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.UnitImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.VersionImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.BoolFieldImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.EnumerationCaseImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.OptypeImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeArrayImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeBitFieldImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeBooleanImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeCStreamImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeEnumerationImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeLengthCodedStringImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeNumberGroupImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeRecordImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeShortStreamImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeStreamImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeStringImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeVoidImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.PosDescriptionImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.RecordFieldImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.StreamCaseImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.StreamParameterImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.StreamSignalImport;

/**
 * TagMap für alle Kanten, die für den Import des MOST-Dokumentes benötigt werden
  * <br>
 * <b>Title:</b> TagMapMOST.java<br>
 */
class TagMapMOST extends TagMap {

    /**
     * Konstruktor der Klasse TagMapMOST
     */
    public TagMapMOST() {
        // initialize() already ran once from the TagMap constructor via dynamic dispatch; this
        // call rebuilds everything from the empty HashMap made in super.initialize(), so the
        // entries end up identical and no duplicate warnings are logged.
        this.initialize();
    }

    /**
     * Map mit den verfügbaren Nodes füllen
     */
    @Override
    protected void initialize() {
    	// Creates the empty map that every following putNewTagInformation writes into; on the
    	// construction-time run the field is still null before this call.
    	super.initialize();
    	
        // Each entry becomes one TagInformation holding tag, class, property and "MOST";
        // registering a tag name twice would log "Initialisierungsfehler" through put and keep the
        // later entry.
        putNewTagInformation("FunctionCatalog", FunctionCatalogImport.class, null);
        putNewTagInformation("CatalogVersion", VersionImport.class, null);
        
        putNewTagInformation("FBlock", FBlockImport.class, null);
        putNewTagInformation("FBlockDescription", DescriptionImport.class, null);
        putNewTagInformation("FBlockID", IDImport.class, null);
        // Stands where the BAP map registers FBlockClass and FBlockSubClass.
        putNewTagInformation("FBlockKind", FBlockKindImport.class, null);
        putNewTagInformation("FBlockVersion", AccessVersionImport.class, null);

        putNewTagInformation("Function", FunctionImport.class, null);
        putNewTagInformation("FunctionDescription", DescriptionImport.class, null);
        putNewTagInformation("FunctionID", IDImport.class, null);
        putNewTagInformation("FunctionVersion", AccessVersionImport.class, null);
        putNewTagInformation("FunctionClass", FunctionClassImport.class, null);
        
        // Nine classification tags share FunctionClassificationImport with a null property; which
        // one applies can only be read from the element attached by setDocumentNode.
        putNewTagInformation("PUnclassified", FunctionClassificationImport.class, null);
        putNewTagInformation("PArray", FunctionClassificationImport.class, null);
        putNewTagInformation("PRecord", FunctionClassificationImport.class, null);
        putNewTagInformation("PSwitch", FunctionClassificationImport.class, null);
        putNewTagInformation("PNumber", FunctionClassificationImport.class, null);
        putNewTagInformation("PEnum", FunctionClassificationImport.class, null);
        putNewTagInformation("PText", FunctionClassificationImport.class, null);
        putNewTagInformation("MUnclassified", FunctionClassificationImport.class, null);
        putNewTagInformation("MTrigger", FunctionClassificationImport.class, null);

        // These property parameter tags and the method parameter tags below all map to
        // ParameterImport without a property.
        putNewTagInformation("PUParam", ParameterImport.class, null);
        putNewTagInformation("PAParam", ParameterImport.class, null);
        putNewTagInformation("PQParam", ParameterImport.class, null);
        putNewTagInformation("PRParam", ParameterImport.class, null);
        putNewTagInformation("PSParam", ParameterImport.class, null);
        putNewTagInformation("PTParam", ParameterImport.class, null);
        putNewTagInformation("PNParam", ParameterImport.class, null);
        putNewTagInformation("PEParam", ParameterImport.class, null);
        putNewTagInformation("PCParam", ParameterImport.class, null);

        putNewTagInformation("MUParam", ParameterImport.class, null);
        putNewTagInformation("MQParam", ParameterImport.class, null);
        putNewTagInformation("MTParam", ParameterImport.class, null);

        // Stream parameters and their signals each get a dedicated class instead of
        // ParameterImport.
        putNewTagInformation("StreamParam", StreamParameterImport.class, null);
        putNewTagInformation("StreamSignal", StreamSignalImport.class, null);

        putNewTagInformation("ParamDescription", DescriptionImport.class, null);
        
        putNewTagInformation("TVoid", ParameterTypeVoidImport.class, null);
        putNewTagInformation("TArray", ParameterTypeArrayImport.class, null);
        putNewTagInformation("TArrayDesc", DescriptionImport.class, null);
        putNewTagInformation("TBitField", ParameterTypeBitFieldImport.class, null);
        // TBool maps to the boolean-specific ParameterTypeBooleanImport here, not to the generic
        // ParameterTypeImport.
        putNewTagInformation("TBool", ParameterTypeBooleanImport.class, null);
        putNewTagInformation("TEnum", ParameterTypeEnumerationImport.class, null);
        putNewTagInformation("TRecord", ParameterTypeRecordImport.class, null);
        putNewTagInformation("TStream", ParameterTypeStreamImport.class, null);
        putNewTagInformation("TString", ParameterTypeStringImport.class, null);
        // These three type tags have no entry in the BAP map, so there they would resolve to a
        // DefaultImport.
        putNewTagInformation("TLengthCodedString", ParameterTypeLengthCodedStringImport.class, null);
        putNewTagInformation("TShortStream", ParameterTypeShortStreamImport.class, null);
        putNewTagInformation("TCStream", ParameterTypeCStreamImport.class, null);
        putNewTagInformation("TNumber", ParameterTypeNumberGroupImport.class, null);

        // Sub-elements of the type tags; TRecordFieldDesc reuses DescriptionImport like the other
        // description tags.
        putNewTagInformation("PosDescription", PosDescriptionImport.class, null);
        putNewTagInformation("TRecordField", RecordFieldImport.class, null);
        putNewTagInformation("TRecordFieldDesc", DescriptionImport.class, null);
        putNewTagInformation("TBoolField", BoolFieldImport.class, null);
        putNewTagInformation("TEnumValue", EnumerationCaseImport.class, null);
        putNewTagInformation("StreamCase", StreamCaseImport.class, null);


        // Operation tags all map to OptypeImport and differ only by property: an element
        // "PCmdSetGet" yields an OptypeImport with import type "MOST" and property "SetGet".
        putNewTagInformation("PCmdSet", OptypeImport.class, "Set");
        putNewTagInformation("PCmdGet", OptypeImport.class, "Get");
        putNewTagInformation("PCmdSetGet", OptypeImport.class, "SetGet");

        putNewTagInformation("PCmdIncrement", OptypeImport.class, "Increment");
        putNewTagInformation("PCmdDecrement", OptypeImport.class, "Decrement");
        // "GetInterface" is also registered for MCmdGetInterface, and "Interface" and "Error" each
        // appear for both a property and a method report, so the property alone does not show
        // which kind of function an operation belongs to.
        putNewTagInformation("PCmdGetInterface", OptypeImport.class, "GetInterface");
        putNewTagInformation("PReportStatus", OptypeImport.class, "Status");
        putNewTagInformation("PReportInterface", OptypeImport.class, "Interface");
        putNewTagInformation("PReportError", OptypeImport.class, "Error");

        // Method command tags follow the same pattern, each mapping to OptypeImport with its own
        // property string.
        putNewTagInformation("MCmdStart", OptypeImport.class, "Start");
        putNewTagInformation("MCmdAbort", OptypeImport.class, "Abort");
        putNewTagInformation("MCmdStartResult", OptypeImport.class, "StartResult");
        putNewTagInformation("MCmdGetInterface", OptypeImport.class, "GetInterface");
        // The acknowledgement operation types here and among the reports below have no counterpart
        // in the BAP map.
        putNewTagInformation("MCmdStartResultAck", OptypeImport.class, "StartResultAck");
        putNewTagInformation("MCmdAbortAck", OptypeImport.class, "AbortAck");
        putNewTagInformation("MCmdStartAck", OptypeImport.class, "StartAck");

        putNewTagInformation("MReportErrorAck", OptypeImport.class, "ErrorAck");
        putNewTagInformation("MReportProcessingAck", OptypeImport.class, "ProcessingAck");
        putNewTagInformation("MReportProcessing", OptypeImport.class, "Processing");
        putNewTagInformation("MReportResult", OptypeImport.class, "Result");
        putNewTagInformation("MReportResultAck", OptypeImport.class, "ResultAck");
        putNewTagInformation("MReportInterface", OptypeImport.class, "Interface");
        putNewTagInformation("MReportError", OptypeImport.class, "Error");

        // Keys are exact, case-sensitive element names; "unit" or any other spelling resolves to
        // TagInformation.unknown() rather than to this entry.
        putNewTagInformation("Unit", UnitImport.class, null);


	    // Eintrag für Elemente ohne Tag-Namen
        putNewTagInformation(null, DefaultImport.class, null);
    }

	/**
	 * {@inheritDoc}
	 * @see de.evrirel.eedb.network.exchange.xml.importing.TagMap#getImportType()
	 */
	@Override
	protected String getImportType() {
		// Invoked from putNewTagInformation during the TagMap constructor, before this subclass is
		// fully constructed, so it returns a literal rather than instance state.
		return "MOST";
	}
}
