/*
 * Holds the settings for a MOST bus export and moves them between three forms: an ExportContext, a
 * stored JobType filter document, and a new JobType. The settings are target bus, configuration,
 * output format, optional HTML stylesheet, access visibilities and the chosen function blocks and
 * functions. The public constructor reads them from a context, initXMLType reads them from a
 * filter document and resolves element IDs into objects, and fillType writes them back. Two static
 * maps translate the document's schema enums into runtime HTMLTransformation and
 * XMLFactory.FileFormat values, and back again. createExportContext turns the settings into a
 * context for the XMLExport that createExporter returns, and similarTo compares two filters
 * setting by setting.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.busnetFilter.ConvertSchemaType;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.busnetFilter.MostFormatType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffMOSTXML;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.HTMLTransformation;
import de.evrirel.eedb.network.exchange.xml.exporting.XMLExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExportFilterMOST extends AbstractBusExportFilter{

    /**
     * getStylesheet uses this map forward and getStylesheetXML searches its values backwards. A
     * stylesheet value not listed here is rejected when a document is loaded and left out when one
     * is saved.
     */
    private static final HashMap<ConvertSchemaType.Enum, HTMLTransformation> STYLESHEET_MAP = new HashMap<ConvertSchemaType.Enum, HTMLTransformation>();

    /**
     * Works both ways like STYLESHEET_MAP: getFormat reads it forward and getFormatXML searches
     * its values. For example, XSD_300 loads as MOSTXSD31, and MOSTXSD31 saves back as XSD_300.
     */
    private static final HashMap<MostFormatType.Enum, XMLFactory.FileFormat> FORMAT_MAP = new HashMap<MostFormatType.Enum, XMLFactory.FileFormat>();
    
    static{
        STYLESHEET_MAP.put(ConvertSchemaType.CONVERT_TO_HTML_SCHEMA_20110518, HTMLTransformation.ConvertToHTML_DTD);
        STYLESHEET_MAP.put(ConvertSchemaType.CONVERT_TO_HTML_SCHEMA_20121001, HTMLTransformation.ConvertToHTML_XSD);
    }
    
    static{
        FORMAT_MAP.put(MostFormatType.DTD, XMLFactory.FileFormat.MOSTDTD);
        FORMAT_MAP.put(MostFormatType.FIBEX, XMLFactory.FileFormat.FIBEX4MOST);
        FORMAT_MAP.put(MostFormatType.XSD_065, XMLFactory.FileFormat.MOSTXSD065);
        FORMAT_MAP.put(MostFormatType.XSD_300, XMLFactory.FileFormat.MOSTXSD31);

    }

    /**
     * Besides asking for HTML output, this flag decides getExportType and getJobTypeString.
     */
    public boolean createHTML;
    public boolean separateFiles;

    /**
     * Stays null when the filter document has no visibility element, and fillType then writes no
     * visibility element either.
     */
    public Set<AccessVisibility> visibilities; //Set of public, private, preliminary
    public HTMLTransformation stylesheetHTML;
    public XMLFactory.FileFormat format;

    public Collection<MOSTFBlock> fBlocks;

    public Collection<MOSTFunction> functions;

    protected ExportFilterMOST(Factory factory, JobType xml) throws MissingDataException {
        super(factory, xml);
    }

    protected ExportFilterMOST(Factory factory, JobType xml, boolean throwMissingDataException) throws MissingDataException {
        super(factory, xml, throwMissingDataException);
    }

    /**
     * The MOST bus from the context goes to the superclass, and every other setting is taken from
     * the context's getters. This makes the fields line up with what createExportContext sets
     * later.
     */
    public ExportFilterMOST(Factory factory, Configuration cfg, ExportContext ctx) {
        super(factory, cfg, ctx.getMostBus());
        this.fBlocks = ctx.getMOSTFBlocks();
        this.functions = ctx.getMOSTFunctions();
        this.visibilities = ctx.getChosenAccessVisibilities();
        this.format = ctx.getFileFormat();
        this.stylesheetHTML = ctx.getStylesheet();
        this.createHTML = ctx.isHTML();
        this.separateFiles = ctx.isExportHTMLIntoSeparateFiles();    
    }

    @Override
    protected void initXMLType() throws MissingDataException {
        // The bus element is optional; when it is absent, bus is left unchanged.
        if(getXMLType().getBus() != null){
            bus = resolve(Bus.class, getXMLType().getBus().getElementID());
        }

        super.init(getXMLType().getConfiguration());
        createHTML = getXMLType().getCreatehtml();
        separateFiles = getXMLType().getFuntionSpecifixHtml();
        // The stylesheet is optional and stays null when unset. An unmapped value throws
        // MissingDataException from getStylesheet.
        if(getXMLType().isSetConvertSchema()){
            stylesheetHTML = getStylesheet(getXMLType().getConvertSchema());
        }
        // The format is mandatory: getFormat throws when it is missing or not in FORMAT_MAP.
        format = getFormat(getXMLType().getMostformat());
        if(getXMLType().isSetVisibility())
            initVisibilities(getXMLType().getVisibility());
        // initElements replaces fBlocks and functions with new sets even when the document lists
        // none, so a loaded filter has empty sets rather than null.
        initElements();    
    }

    /**
     * A flag counts only when it is present and true. For example, public=true, private=false and
     * preliminary absent give {PUBLIC}. Any previous set is replaced, not merged.
     */
    private void initVisibilities(JobType.Type.Mostxml.Visibility visibility){
        visibilities = new HashSet<AccessVisibility>();
        if(visibility.isSetPreliminary() && visibility.getPreliminary())
            visibilities.add(AccessVisibility.PRELIMINARY);
        if(visibility.isSetPrivate() && visibility.getPrivate())
            visibilities.add(AccessVisibility.PRIVATE);
        if(visibility.isSetPublic() && visibility.getPublic())
            visibilities.add(AccessVisibility.PUBLIC);
    }

    /**
     * IDs that resolve returns null for are dropped without error. Duplicate IDs collapse because
     * both targets are sets.
     */
    private void initElements() throws MissingDataException{
        fBlocks = new HashSet<MOSTFBlock>();
        functions = new HashSet<MOSTFunction>();

        ElementListType listType = getXMLType().getFunctionBlocks();
        MOSTFBlock fBlock;
        if(listType != null) {
            for(ElementType block : listType.getElementArray()) {
                fBlock = resolve(MOSTFBlock.class, block.getElementID());
                if(fBlock != null){
                    fBlocks.add(fBlock);
                }
            }
        }

        listType = getXMLType().getFunctions();
        MOSTFunction function;
        if(listType != null) {
            for(ElementType block : listType.getElementArray()) {
                function = resolve(MOSTFunction.class, block.getElementID());
                if(function != null){   
                    functions.add(function);
                }
            }
        }            
    }

    /**
     * Points at the mostxml part of the stored job document; only the reading path uses it.
     */
    private JobType.Type.Mostxml getXMLType(){
        return this.xml.getType().getMostxml();
    }

    /**
     * Reverse of initXMLType. Null or empty element collections and visibilities are left out
     * entirely; on reload they come back as empty sets and a null visibility set.
     */
    @Override
    protected void fillType(JobType.Type type){
        JobType.Type.Mostxml mostxml = type.addNewMostxml();
        if(bus != null){
            mostxml.setBus(createElement(bus));
        }
        // The configuration element is always written; the bus only when one is set.
        mostxml.setConfiguration(createElement(getCfg()));        
        mostxml.setCreatehtml(createHTML);
        mostxml.setFuntionSpecifixHtml(separateFiles);
        // With a null format, getFormatXML yields null here.
        mostxml.setMostformat(getFormatXML());
        if(getStylesheetXML() != null)
            mostxml.setConvertSchema(getStylesheetXML());
        ElementListType listType;
        if(fBlocks != null && !fBlocks.isEmpty()){
            listType = mostxml.addNewFunctionBlocks();
            addElements(listType, fBlocks);
        }
        if(functions != null && !functions.isEmpty()){
            listType = mostxml.addNewFunctions();
            addElements(listType, functions);
        }
        if(visibilities != null && !visibilities.isEmpty()){
            JobType.Type.Mostxml.Visibility v = mostxml.addNewVisibility();
            // Each flag is written explicitly, false included, so initVisibilities rebuilds
            // exactly the same set.
            v.setPublic(visibilities.contains(AccessVisibility.PUBLIC));
            v.setPreliminary(visibilities.contains(AccessVisibility.PRELIMINARY));
            v.setPrivate(visibilities.contains(AccessVisibility.PRIVATE));
        }
    }

    /**
     * Linear search for the key whose value equals format. The map values are distinct, so at most
     * one entry matches; it returns null when none does.
     */
    private MostFormatType.Enum getFormatXML(){
        if(format==null)
            return null;
        for(Map.Entry<MostFormatType.Enum, XMLFactory.FileFormat> e : FORMAT_MAP.entrySet()){
            if(e.getValue().equals(format))
                return e.getKey();
        }
        return null;
    }

    /**
     * Unlike getStylesheet, a null input is an error here, because every filter needs a format.
     */
    private XMLFactory.FileFormat getFormat(MostFormatType.Enum type) throws MissingDataException{
        if(type==null)
            throw new MissingDataException("Invalid filter document: xml file format missing");
        if(FORMAT_MAP.get(type)==null)
            throw new MissingDataException("Invalid filter document: unknown file format");
        else
            return FORMAT_MAP.get(type);
    }


    private ConvertSchemaType.Enum getStylesheetXML(){
        if(stylesheetHTML==null)
            return null;
        for(Map.Entry<ConvertSchemaType.Enum, HTMLTransformation> e : STYLESHEET_MAP.entrySet()){
            if(e.getValue().equals(stylesheetHTML))
                return e.getKey();
        }
        return null;
    }

    /**
     * A null input means no stylesheet and returns null, while an enum missing from the map
     * throws.
     */
    private HTMLTransformation getStylesheet(ConvertSchemaType.Enum enumValue) throws MissingDataException{
        if(enumValue==null)
            return null;
        if(STYLESHEET_MAP.get(enumValue)==null)
            throw new MissingDataException("Invalid filter document: unknown html stylesheet");
        return STYLESHEET_MAP.get(enumValue);    
    }


    /**
     * Depends only on createHTML: the result is HTML whenever it is set, whatever the format.
     */
    @Override
    public ExportType getExportType() {
        return createHTML ? ExportType.HTML_EXPORT : ExportType.XML_EXPORT;        
    }

    @Override
    public IFilterCalledExport<?> createExporter() {
        return new XMLExport(getFactory());
    }

    /**
     * FIBEX4MOST needs the FIBEX-specific context subclass; every other format, including null,
     * gets a plain ExportContext.
     */
    public ExportContext createExportContext(){
        ExportContext context;
        if(format == XMLFactory.FileFormat.FIBEX4MOST){
            context = new FibexMOSTExportContext(getFactory());
        }
        else{
            context = new ExportContext(getFactory());
        }

        context.setExportType(getExportType());
        context.setFileFormat(format);
        context.setStylesheet(stylesheetHTML);
        context.setExportHTML(createHTML);
        context.setExportHTMLIntoSeparateFiles(separateFiles);
        context.setChosenAccessVisibilities(visibilities);
        // The cast requires bus to be a MOSTBus or null, although initXMLType resolves it only as
        // Bus.
        context.setMostBus((MOSTBus)bus);
        context.setFBlocks(fBlocks);
        context.setFunctions(functions);
        return context;
    }

    @Override
    public String getJobTypeString() {        
        return createHTML ? "MOST (HTML)" : "MOST";
    }

    @Override
    public ExportCategory getExportCategory() {
        return ExportCategory.MOST;
    }

    /**
     * Two MOST filters are similar only when bus, configuration, both HTML flags, format,
     * stylesheet and all three collections match.
     */
    @Override
    public boolean similarTo(AbstractExportFilter f) {
        if(!(f instanceof ExportFilterMOST))
            return false;
        ExportFilterMOST filter = (ExportFilterMOST)f;
        if(!ObjectUtilities.areObjectsEqual(bus, filter.bus) || 
                !ObjectUtilities.areObjectsEqual(getCfg(), filter.getCfg()) ||
                (createHTML != filter.createHTML) || (separateFiles != filter.separateFiles) ||
                !ObjectUtilities.areObjectsEqual(this.format, filter.format) ||
                !ObjectUtilities.areObjectsEqual(stylesheetHTML, filter.stylesheetHTML) ||
                !CollectionsOps.equals(fBlocks,filter.fBlocks) ||
                !CollectionsOps.equals(functions,filter.functions) ||
                !CollectionsOps.equals(visibilities,filter.visibilities))
            return false;            
        return true;
    }

    /**
     * Uses the same MOST XML diff as ExportFilterMOSTDB.
     */
    @Override
    public ExportDiff getExportDiff() {
        return new ExportDiffMOSTXML(this);
    }

}
