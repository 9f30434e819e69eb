/*
 * Carries the settings and selected business objects of one export run, on top of a factory-backed
 * database export. It holds the output format and type, HTML options, the access visibility
 * filter, the chosen function blocks, functions, units and bus, and validation data. Exporters
 * read it through predicates such as isXSD, isHTML and hasAccessVisibility, which derive their
 * answers from the stored format, type and flags. clone copies the settings into a new context
 * built from getFactory(). getDocumentationFile derives the log file name that sits next to an XML
 * output file.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ValidationInfo;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class ExportContext extends FilteredDatabaseExport implements Cloneable
{
    /**
     * Together with txtSuffix, used by getDocumentationFile to turn an XML output path into its
     * log path.
     */
    private static final String xmlSuffix = ".xml";
    private static final String txtSuffix = ".log";

    /**
     * Starts empty rather than null, though setFunctions may later store null, which
     * getMOSTFunctions tolerates.
     */
    private Collection<? extends AbstractFunction> functions = Collections.emptySet();
    /**
     * Never null: the initializer and setFBlocks both substitute an empty set.
     */
    private Collection<? extends AbstractFBlock> fblocks = Collections.emptySet();
    private Collection<? extends MOSTUnit> units;
    private MOSTBus mostBus = null;
    private Set<AccessVisibility> chosenAccessVisibilities;
    private File tempFile;
    private boolean exportHTMLIntoSeparateFiles;
    private String dtdName;
    private ExportType exportType;
    private FileFormat fileFormat;
    private HTMLTransformation stylesheet;
    private boolean exportHTML;
    private ValidationInfo validationInfo = new ValidationInfo();


    public ExportContext(Factory pProxiedFactory) {
        super(pProxiedFactory);
    }


    @Override
    public ExportContext clone() {
        // Collections, the visibility set and the validation info are passed by reference, so the
        // clone shares them with this context. The temp file and DTD name are not carried over and
        // start as null.
        ExportContext exportContext = new ExportContext(getFactory());
        exportContext.setExportType(getExportType());
        exportContext.setFileFormat(getFileFormat());
        exportContext.setExportHTML(isExportHTML());
        exportContext.setStylesheet(getStylesheet());
        exportContext.setExportHTMLIntoSeparateFiles(isExportHTMLIntoSeparateFiles());
        exportContext.setChosenAccessVisibilities(getChosenAccessVisibilities());
        exportContext.setMostBus(getMostBus());
        exportContext.setFunctions(getFunctions());
        exportContext.setFBlocks(getFBlocks());
        exportContext.setUnits(getUnits());
        exportContext.setValidationInfo(getValidationInfo());
        return exportContext;
    }


    public boolean isXSD() {
        // True for both XSD formats, 0.65 and 3.1; MOSTDTD or a null format gives false.
        return fileFormat == FileFormat.MOSTXSD065 || isXSD31();
    }


    public boolean isXSD31() {
        return fileFormat == FileFormat.MOSTXSD31;
    }


    public Set<AccessVisibility> getChosenAccessVisibilities() {
        return chosenAccessVisibilities;
    }


    public static File getDocumentationFile(File xmlFile) throws IOException {
        // For example, a/out.xml becomes a/out.log, while a/out.txt, which lacks the suffix,
        // becomes a/out.txt.log.
        if (xmlFile.getPath().endsWith(xmlSuffix)) {
            return new File(xmlFile.getPath().substring(0, xmlFile.getPath().length() - xmlSuffix.length()) + txtSuffix);
        }
        return new File(xmlFile.getPath().substring(0, xmlFile.getPath().length()) + txtSuffix);
    }


    public Collection<? extends AbstractFBlock> getFBlocks() {
        return fblocks;
    }


    /**
     * Returns a new list on each call, so changes to it do not reach the context. Each block must
     * be a MOSTFBlock, or the cast throws ClassCastException.
     */
    public Collection<MOSTFBlock> getMOSTFBlocks() {
        Collection<MOSTFBlock> mostFBlocks = new ArrayList<MOSTFBlock>();
        if (fblocks.isEmpty()) {
            return mostFBlocks;
        } else {
            for (AbstractFBlock b : fblocks) {
                mostFBlocks.add((MOSTFBlock) b);
            }
            return mostFBlocks;
        }
    }


    public Collection<MOSTFunction> getMOSTFunctions() {
        Collection<MOSTFunction> mostFunctions = new ArrayList<MOSTFunction>();
        // Unlike fblocks, this field may be null, because setFunctions stores its argument as
        // given.
        if (functions == null) {
            return mostFunctions;
        } else {
            for (AbstractFunction f : functions) {
                mostFunctions.add((MOSTFunction) f);
            }
            return mostFunctions;
        }
    }


    public MOSTBus getMostBus() {
        return mostBus;
    }


    public void setMostBus(MOSTBus bus) {
        mostBus = bus;
    }


    public Collection<? extends AbstractFunction> getFunctions() {
        return functions;
    }


    public Collection<? extends MOSTUnit> getUnits() {
        return units;
    }


    public boolean hasAccessVisibility(AccessVisibility visibility) {
        // A null set means no visibility filter, so every visibility passes; an empty set lets
        // none pass.
        if (getChosenAccessVisibilities() == null) {
            return true;
        }
        return getChosenAccessVisibilities().contains(visibility);
    }


    public void setChosenAccessVisibilities(Set<AccessVisibility> chosenAccessVisibilities) {
        this.chosenAccessVisibilities = chosenAccessVisibilities;
    }


    public void setFBlocks(Collection<? extends AbstractFBlock> newBlocks) {
        if (newBlocks == null) {
            fblocks = Collections.emptySet();
        } else {
            fblocks = newBlocks;
        }
    }


    public void setFunctions(Collection<? extends AbstractFunction> newFunctions) {
        functions = newFunctions;
    }


    public void setUnits(Collection<? extends MOSTUnit> newUnits) {
        units = newUnits;
    }


    public File getTempFile() {
        return tempFile;
    }


    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
        // Mirrors the file into the current validation info. A later setValidationInfo replaces
        // that object, so call this after setValidationInfo when both are used.
        this.getValidationInfo().tempFile = this.tempFile;
    }


    public boolean isExportHTMLIntoSeparateFiles() {
        return exportHTMLIntoSeparateFiles;
    }


    public void setExportHTMLIntoSeparateFiles(boolean toExportFunctionsIntoSeparateFiles) {
        this.exportHTMLIntoSeparateFiles = toExportFunctionsIntoSeparateFiles;
    }


    public boolean isExportHTML() {
        return exportHTML;
    }


    public void setExportHTML(boolean pExportHTML) {
        exportHTML = pExportHTML;
    }


    public boolean isHTML() {
        // Either the HTML export type or the separate exportHTML flag turns HTML output on.
        return exportType == ExportType.HTML_EXPORT || exportHTML;
    }


    public Collection<? extends MOSTUnit> loadAllMOSTUnits() {
        // Reads from the factory's configuration on every call and does not store the result in
        // units.
        return getFactory().readAllObjectsFromConfiguration(MOSTUnit.class);
    }


    public String getDtdName() {
        return dtdName;
    }


    public void setDtdName(String dtdName) {
        this.dtdName = dtdName;
    }


    public final ExportType getExportType() {
        return exportType;
    }


    public final void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }


    public final FileFormat getFileFormat() {
        return fileFormat;
    }


    public final void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }


    public final HTMLTransformation getStylesheet() {
        return stylesheet;
    }


    public final void setStylesheet(HTMLTransformation stylesheet) {
        this.stylesheet = stylesheet;
    }


    public boolean isXsd65() {
        return fileFormat == FileFormat.MOSTXSD065;
    }


    public boolean isDtd() {
        return fileFormat == FileFormat.MOSTDTD;
    }


    public ValidationInfo getValidationInfo() {
        // Created lazily, so a null passed to setValidationInfo still yields a fresh object here.
        if (validationInfo == null) {
            validationInfo = new ValidationInfo();
        }
        return validationInfo;
    }


    public void setValidationInfo(ValidationInfo validationInfo) {
        this.validationInfo = validationInfo;
    }
}
