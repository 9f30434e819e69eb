/*
 * Registers, for the BAP import type, which Import class handles each XML element name and which
 * optional property that class receives. The TagMap constructor runs initialize(), which fills a
 * fresh HashMap through putNewTagInformation, and each entry is stamped with getImportType().
 * During import, TagMap.newNode(Element) looks up the element's name, instantiates the registered
 * class reflectively, sets its import type, then attaches the element and the property. Names
 * without an entry resolve to TagInformation.unknown(), a DefaultImport with no import type, while
 * the null-key entry registered here carries "BAP".
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.xml.importing.fblock.AccessVersionImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.DefaultImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.DescriptionImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockClassImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockSubClassImport;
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
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeEnumerationImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeNumberGroupImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeRecordImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeStreamImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeStringImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.ParameterTypeVoidImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.PosDescriptionImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.RecordFieldImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.StreamCaseImport;
import de.evrirel.eedb.network.exchange.xml.importing.param.StreamParameterImport;

/**
 * TagMap für alle Kanten, die für den Import des BAP-Dokumentes benötigt werden
 * <br>
 * <b>Title:</b> TagMapBAP.java<br>
 */
class TagMapBAP extends TagMap {

    /**
     * Konstruktor der Klasse TagMapBAP
     */
    public TagMapBAP() {
        // The TagMap constructor has already run initialize() through dynamic dispatch; this
        // second run starts from the new empty HashMap made by super.initialize(), so it yields
        // the same entries and logs no duplicate-tag warnings.
        this.initialize();
    }

    /**
     * Map mit den verfügbaren Nodes füllen
     */
    @Override
    protected void initialize() {
        // Must come first: it creates the map that every putNewTagInformation call below writes
        // into, and on the construction-time run the map is still null before it.
        super.initialize();
        
        // Each class is created with Class.newInstance and cast to Import, so it needs an
        // accessible no-argument constructor and must implement Import; otherwise
        // TagInformation.newNode prints the stack trace and returns a DefaultImport without an
        // import type.
        this.putNewTagInformation("FunctionCatalog", FunctionCatalogImport.class, null);
        this.putNewTagInformation("CatalogVersion", VersionImport.class, null);

        // Shared classes such as DescriptionImport, IDImport and AccessVersionImport serve several
        // tag names; the concrete element reaches them through setDocumentNode.
        this.putNewTagInformation("FBlock", FBlockImport.class, null);
        this.putNewTagInformation("FBlockDescription", DescriptionImport.class, null);
        this.putNewTagInformation("FBlockID", IDImport.class, null);
        this.putNewTagInformation("FBlockClass", FBlockClassImport.class, null);
        this.putNewTagInformation("FBlockSubClass", FBlockSubClassImport.class, null);
        this.putNewTagInformation("FBlockVersion", AccessVersionImport.class, null);

        this.putNewTagInformation("Function", FunctionImport.class, null);
        this.putNewTagInformation("FunctionDescription", DescriptionImport.class, null);
        this.putNewTagInformation("FunctionID", IDImport.class, null);
        this.putNewTagInformation("FunctionVersion", AccessVersionImport.class, null);
        this.putNewTagInformation("FunctionClass", FunctionClassImport.class, null);

        // These four tags share one class with a null property, so only the attached element tells
        // them apart.
        this.putNewTagInformation("PUnclassified", FunctionClassificationImport.class, null);
        this.putNewTagInformation("PArray", FunctionClassificationImport.class, null);
        this.putNewTagInformation("PCache", FunctionClassificationImport.class, null);
        this.putNewTagInformation("MUnclassified", FunctionClassificationImport.class, null);

        this.putNewTagInformation("PUParam", ParameterImport.class, null);
        this.putNewTagInformation("PAParam", ParameterImport.class,null);
        this.putNewTagInformation("PRParam", ParameterImport.class, null);
        this.putNewTagInformation("PCParam", ParameterImport.class, null);
        this.putNewTagInformation("MUParam", ParameterImport.class, null);
        this.putNewTagInformation("StreamParam", StreamParameterImport.class, null);

        this.putNewTagInformation("ParamDescription", DescriptionImport.class, null);

        // TBool maps to the generic ParameterTypeImport here.
        this.putNewTagInformation("TVoid", ParameterTypeVoidImport.class, null);
        this.putNewTagInformation("TArray", ParameterTypeArrayImport.class, null);
        this.putNewTagInformation("TArrayDesc", DescriptionImport.class, null);
        this.putNewTagInformation("TBitField", ParameterTypeBitFieldImport.class, null);
        this.putNewTagInformation("TBool", ParameterTypeImport.class, null);
        this.putNewTagInformation("TEnum", ParameterTypeEnumerationImport.class, null);
        this.putNewTagInformation("TRecord", ParameterTypeRecordImport.class, null);
        this.putNewTagInformation("TStream", ParameterTypeStreamImport.class, null);
        this.putNewTagInformation("TString", ParameterTypeStringImport.class, null);
        this.putNewTagInformation("TNumber", ParameterTypeNumberGroupImport.class, null);

        this.putNewTagInformation("PosDescription", PosDescriptionImport.class, null);
        this.putNewTagInformation("TRecordField", RecordFieldImport.class, null);
        this.putNewTagInformation("TRecordFieldDesc", DescriptionImport.class, null);
        this.putNewTagInformation("TBoolField", BoolFieldImport.class, null);
        this.putNewTagInformation("TEnumValue", EnumerationCaseImport.class, null);
        this.putNewTagInformation("StreamCase", StreamCaseImport.class, null);

        // From here every operation tag maps to OptypeImport and only the third argument differs:
        // an element named "PCmdGet" resolves to this entry, TagInformation.newNode creates an
        // OptypeImport with import type "BAP", and TagMap.newNode sets its property to "Get".
        this.putNewTagInformation("PCmdSet", OptypeImport.class, "Set");
        this.putNewTagInformation("PCmdGet", OptypeImport.class, "Get");
        this.putNewTagInformation("PCmdSetGet", OptypeImport.class, "SetGet");

        this.putNewTagInformation("PCmdSetArray", OptypeImport.class, "SetArray");
        this.putNewTagInformation("PCmdGetArray", OptypeImport.class, "GetArray");
        this.putNewTagInformation("PCmdSetGetArray", OptypeImport.class, "SetGetArray");

        this.putNewTagInformation("PCmdSetAll", OptypeImport.class, "SetAll");
        this.putNewTagInformation("PCmdGetAll", OptypeImport.class, "GetAll");
        this.putNewTagInformation("PCmdSetGetAll", OptypeImport.class, "SetGetAll");

        this.putNewTagInformation("PReportStatus", OptypeImport.class, "Status");

        // Property values need not be unique: "Error" is used here for PReportError and below for
        // MReportError, so the OptypeImport gets the same property for both and only its element
        // distinguishes them.
        this.putNewTagInformation("PReportReset", OptypeImport.class, "Reset");
        this.putNewTagInformation("PReportError", OptypeImport.class, "Error");
        this.putNewTagInformation("PReportHeartbeatStatus", OptypeImport.class, "HeartbeatStatus");
        this.putNewTagInformation("PReportStatusArray", OptypeImport.class, "StatusArray");
        this.putNewTagInformation("PReportChangedArray", OptypeImport.class, "ChangedArray");
        this.putNewTagInformation("PReportStatusAll", OptypeImport.class, "StatusAll");

        this.putNewTagInformation("MCmdStart", OptypeImport.class, "Start");
        this.putNewTagInformation("MCmdAbort", OptypeImport.class, "Abort");
        this.putNewTagInformation("MCmdStartResult", OptypeImport.class, "StartResult");
        this.putNewTagInformation("MCmdAbortResult", OptypeImport.class, "AbortResult");

        this.putNewTagInformation("MReportProcessing", OptypeImport.class, "Processing");
        this.putNewTagInformation("MReportResult", OptypeImport.class, "Result");
        this.putNewTagInformation("MReportError", OptypeImport.class, "Error");

        // Keys are exact element names, so lookup is case-sensitive and a name spelled any other
        // way falls through to TagInformation.unknown().
        this.putNewTagInformation("Unit", UnitImport.class, null);

        // Eintrag für Elemente ohne Tag-Namen
        this.putNewTagInformation(null, DefaultImport.class, null);
    }

	/**
	 * {@inheritDoc}
	 * @see de.evrirel.eedb.network.exchange.xml.importing.TagMap#getImportType()
	 */
	@Override
	protected String getImportType() {
		// Called from putNewTagInformation while the TagMap constructor is still running, so it
		// returns a constant instead of reading instance state.
		return "BAP";
	}
}
