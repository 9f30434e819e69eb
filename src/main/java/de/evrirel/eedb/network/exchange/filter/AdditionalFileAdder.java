/*
 * Copies the schema, DTD and stylesheet files that belong to an export format from the classpath
 * into a target directory. writeAdditionalFiles picks the copy routine from the result's file
 * type. The FIBEX routines loop over a fixed list of names under one resource directory and copy
 * each file under its bare name, while the BAP and MOST routines copy a single resource. Resources
 * are looked up through an exporter class, but each path starts with a slash, so it resolves from
 * the classpath root.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.exchange.bap.exporting.FunctionCatalogExportBAP;
import de.evrirel.eedb.network.exchange.bap.exporting.SSWConfigurationExport;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31DocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPlusExporter;
import de.evrirel.eedb.network.exchange.service.exporting.fibex.ServiceExporterFibex;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExport;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOSTWithDTD;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.FunctionCatalogExportMOSTXSD065;
import de.evrirel.eedb.network.exchange.xml.fcat3.exporting.FunctionCatalogExportMOSTXSD31;
import de.tellevo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * AdditionalFileAdder: kopiert die zu einem Export gehörenden Schema-, DTD- und
 * CSS-Dateien in das angegebene Verzeichnis
 */
public class AdditionalFileAdder 
{


    /**
     * Each listed name is appended to this directory to find the resource and is reused unchanged
     * as the file name in the target directory.
     */
    public static final String FIBEXPLUS_SCHEMA_DIR = "/fibexplus/schemas/";
    public static final String FIBEXPLUS_SCHEMA_FILE_NAMES[] = 
    {
        "fibexplus.xsd",
        "fibex.xsd",
        "harmonizedObjects.xsd",
        "fibex4flexray.xsd",
        "fibex4manufacturer.xsd",
        "fibex4multiplatform.xsd",
        "fibex4byteflight.xsd",
        "fibex4can.xsd",
        "fibex4lin.xsd",
        "fibex4most.xsd",
        "fibex4ttcan.xsd",
        "xml.xsd"
    };

    /**
     * FIBEX 3.1 set: compared with the FIBEX+ list it lacks fibexplus.xsd and the byteflight
     * schema but adds the ASR30 transport and network-management schemas.
     */
    public static final String FIBEX31_SCHEMA_DIR = "/fibex3/schemas/";
    public static final String FIBEX31_SCHEMA_FILE_NAMES[] = 
    {
        "fibex.xsd",
        "harmonizedObjects.xsd",
        "fibex4flexray.xsd",
        "fibex4manufacturer.xsd",
        "fibex4multiplatform.xsd",
        "fibex4can.xsd",
        "fibex4lin.xsd",
        "fibex4most.xsd",
        "fibex4ttcan.xsd",
        "xml.xsd",
        "fibex4cannmASR30.xsd",
        "fibex4cantpASR30.xsd",
        "fibex4frtpASR30.xsd",
        "fibex4frnmASR30.xsd",
        "fibex4nmASR30.xsd",
        "fibex4tpASR30.xsd"
    };
    /**
     * FIBEX 4 set, which adds the Ethernet, IT and service schemas; it is copied for the FIBEX41
     * file type.
     */
    public static final String FIBEX41_SCHEMA_DIR = "/fibex4/schemas/";
    public static final String FIBEX41_SCHEMA_FILE_NAMES[] = 
    {
        "fibex.xsd",
        "fibex4ethernet.xsd",
        "fibex4it.xsd",
        "fibex4services.xsd",
        "harmonizedObjects.xsd",
        "fibex4manufacturer.xsd"
    };
    public static final String VSDE_SCHEMA = 
    	"/vsde/schemas/ExtractExtension.xsd";

    
    
    /**
     * The BAP and MOST resources are single files, each copied by its own routine without a
     * separate target name.
     */
    private static final String BAP_DIR = "/bap/";
    private static final String BAP_DTD = BAP_DIR+"fcat_v0.32.dtd";
    private static final String BAP_SCHEMA = BAP_DIR+"BAPGen_v1.3.xsd";

    private static final String MOST_DIR = "/most/";
    private static final String MOST_CSS = MOST_DIR+"most.css";
    private static final String MOST_DTD = MOST_DIR+"fcat.dtd";
    private static final String MOST_XSD31 = MOST_DIR+"mostfcat_3_1_0.xsd";
    private static final String MOST_XSD06 = MOST_DIR+"mostfcat_0_6_5.xsd";

    /**
     * Prozedur, um Dateien zu schreiben
     */
    public static void writeAdditionalFiles(
    		ExportRunResult.FILE_TYPE _marker, 
    		File _targetDir
    ) throws IOException 
    {
    	// Each file type selects exactly one routine, and several types can share one, as
    	// MOST_FIBEX does.
    	switch (_marker) 
    	{
            case FIBEXPLUS:
                writeFibexPlusSchemaFiles(_targetDir);
                break;

            case FIBEX31:
                writeFibex31SchemaFiles(_targetDir);
                break;
                
            case FIBEX41:
                writeFibex41SchemaFiles(_targetDir);
                break;
                
            case BAP_DTD:
                writeBAPDTDFile(_targetDir);
                break;    
                
            case BAP_XSD:
                writeBAPSchemaFile(_targetDir);
                break;
                
            case MOST_CSS:
                writeMOSTCSSFile(_targetDir);
                break;
                
            // MOST_FIBEX copies the same FIBEX 3.1 schema set as FIBEX31.
            case MOST_FIBEX:
                writeFibex31SchemaFiles(_targetDir);
                break;
                
            case MOST_DTD:
                writeMOSTDTDFile(_targetDir);
                break;
                
            case MOST_XSD06:
                writeMOSTXSD06File(_targetDir);
                break;
                
            case MOST_XSD31:
                writeMOSTXSD31File(_targetDir);
                break;

            // Any other file type copies nothing and raises no error.
            default:
                break;
            
        }
    }
    
    
    
    private static void writeFibexPlusSchemaFiles(File _targetDir) throws IOException 
    {
        
        // Example: "fibex.xsd" is read from "/fibexplus/schemas/fibex.xsd" and written as
        // fibex.xsd in the target directory.
        for (String schemaFileName : FIBEXPLUS_SCHEMA_FILE_NAMES) 
        {
            String resource = FIBEXPLUS_SCHEMA_DIR+schemaFileName;
            
            // The leading slash makes getResource search from the classpath root, so the anchor
            // class only decides which class loader is used.
            URL resourceURL = FIBEXPlusExporter.class.getResource(resource);
            
            FileUtils.copyResourceToDirectory(
                    _targetDir,
                    resourceURL,
                    schemaFileName
            );
        }
    }

    private static void writeFibex31SchemaFiles(File _targetDir) throws IOException 
    {
        
        for (String schemaFileName : FIBEX31_SCHEMA_FILE_NAMES) 
        {
            String resource = FIBEX31_SCHEMA_DIR+schemaFileName;
            
            URL resourceURL = FIBEX31DocumentExporter.class.getResource(resource);
            
            FileUtils.copyResourceToDirectory(
                    _targetDir,
                    resourceURL,
                    schemaFileName
            );
        }
    }

    
    private static void writeFibex41SchemaFiles(File _targetDir) throws IOException 
    {
        
        for (String schemaFileName : FIBEX41_SCHEMA_FILE_NAMES) 
        {
            String resource = FIBEX41_SCHEMA_DIR+schemaFileName;
            
            URL resourceURL = ServiceExporterFibex.class.getResource(resource);
            
            FileUtils.copyResourceToDirectory(
                    _targetDir,
                    resourceURL,
                    schemaFileName
            );
        }
    }


    /**
     * BAP DTD
     */
    private static void writeBAPDTDFile(File _targetDir) throws IOException 
    {
        // Resolves to "/bap/fcat_v0.32.dtd"; unlike the FIBEX copies, no target file name is
        // passed.
        URL resourceURL = FunctionCatalogExportBAP.class.getResource(BAP_DTD);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }

    
    /**
     * BAP Schemafile
     */
    private static void writeBAPSchemaFile(File _targetDir) throws IOException 
    {
        // Resolves to "/bap/BAPGen_v1.3.xsd" and is used for the BAP_XSD file type.
        URL resourceURL = SSWConfigurationExport.class.getResource(BAP_SCHEMA);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }


    private static void writeMOSTDTDFile(File _targetDir) throws IOException
    {
        
        // Resolves to "/most/fcat.dtd" and is used for the MOST_DTD file type.
        URL resourceURL = FunctionCatalogExportMOSTWithDTD.class.getResource(MOST_DTD);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }
    
    
    private static void writeMOSTCSSFile(File _targetDir) throws IOException 
    {
        // Resolves to "/most/most.css" and is used for the MOST_CSS file type.
        URL resourceURL = FunctionCatalogExport.class.getResource(MOST_CSS);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }
    

    
    private static void writeMOSTXSD31File(File _targetDir) throws IOException 
    {
        // Resolves to "/most/mostfcat_3_1_0.xsd" and is used for the MOST_XSD31 file type.
        URL resourceURL = FunctionCatalogExportMOSTXSD31.class.getResource(MOST_XSD31);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }

    
    private static void writeMOSTXSD06File(File _targetDir) throws IOException 
    {
        // Resolves to "/most/mostfcat_0_6_5.xsd" and is used for the MOST_XSD06 file type.
        URL resourceURL = FunctionCatalogExportMOSTXSD065.class.getResource(MOST_XSD06);
        
        FileUtils.copyResourceToDirectory(
                _targetDir,
                resourceURL
        );
    }


}
