/*
 * Builds a function catalog as a JDOM document from a set of FBlocks chosen from the export
 * context. It writes the catalog to a temporary file and to the result stream, and can validate it
 * against a DTD. `export` drives the run: it stores the units and DTD name in the context, then
 * `createXml` builds the root and sets the shared `doc` field. The root gets a catalog version,
 * one element per FBlock (each preceded by a name comment), and then the definitions. Both writers
 * serialize whatever `doc` holds, so `createXml` must run first. `setFBlocks` must run before the
 * build, because `fBlocks` stays null until it does.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.DefinitionExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.NotExportableUnitWithEmptyIdException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.NotExportableUnitWithInvalidIdException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.NotExportableUnitsWithTheSameIdException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.ExportErrorHandler;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IXMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.TransformerException;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Subclasses supply the DTD name and doctype header, the FBlock class to read, and the factories
 * for FBlock and definition exports.
 */
public abstract class FunctionCatalogExport extends Export {
    protected static final String FUNCTION_CATALOG = "FunctionCatalog";

    private static final String RELEASE = "Release";
    private static final String AUTHOR = "Author";
    private static final String DATE = "Date";
    private static final String COMPANY = "Company";

    /**
     * Filled only by setFBlocks; after it runs, the set is filtered by access visibility and
     * ordered by AbstractFBlock.COMPARATOR_CASE_SENSITIVE.
     */
    private Set<AbstractFBlock> fBlocks;

    private File outputFile;

    /**
     * Replaced on every createLocalXml call and read by both writers, so each export writes the
     * document of the most recent build.
     */
    protected Document doc;

    protected Factory fct;

    /**
     * One validating parser per instance; validate reuses it for every file.
     */
    private final SAXBuilder validator = new SAXBuilder();

    public FunctionCatalogExport(Factory fct) {
        this.fct = fct;

        // With validation on, build checks the document against its declared DTD and passes
        // problems to ExportErrorHandler.
        validator.setValidation(true); // Be a validating parser.
        validator.setErrorHandler(new ExportErrorHandler());
    }

    /**
     * Prueft, ob alle MOSTunits des uebergebenen Contexts exportierbar sind.
     * Dazu muessen sie eine gueltige und eindeutige Unit-ID besitzen.
     * 
     * @param pContext Der Context mit den zu exportierenden Objekten.
     * @return Liste der gefundenen Probleme.
     */
    static protected Collection<LocalizedException> checkUnitExportability(ExportContext pContext) {
        // Problems are collected instead of thrown, so every faulty unit is reported in one pass.
        Collection<LocalizedException> notExportableExceptions = new ArrayList<>();

        // Jede unit muss eine eindeutige id besitzen
        Collection<? extends MOSTUnit> units = pContext.loadAllMOSTUnits();
        // Diese Map ordnet den Unitids die zugehoerigen Units zu.
        Map<String, MOSTUnit> map = new HashMap<>();

        // getUnitId must not return null, because equals is called on it. Example: A has id "x1",
        // B has "1x", and C has "x1". B gets an invalid-id entry, and C gets a same-id entry
        // naming C and A.
        for (MOSTUnit unit : units) {
            String unitId = unit.getUnitId();
            // Die ID darf nicht leer sein.
            if (unitId.equals("")) {
                // An empty id only gets this entry, because the letter check below requires a
                // length above zero; several empty ids still also trigger the duplicate check.
                notExportableExceptions.add(new NotExportableUnitWithEmptyIdException(unit.getName()));
            }
            // Die ID muss mit einem Buchstaben anfangen.
            if (unitId.length() > 0 && !Character.isLetter(unitId.charAt(0))) {
                notExportableExceptions.add(new NotExportableUnitWithInvalidIdException(unit.getName()));
            }
            // Die ID muss eindeutig sein.
            if (map.containsKey(unitId)) {
                MOSTUnit unit1 = map.get(unitId);
                notExportableExceptions.add(new NotExportableUnitsWithTheSameIdException(unit.getName(), unit1.getName()));
            }
            // put overwrites the earlier entry, so a third unit with the same id is paired with
            // the second one, not the first.
            map.put(unitId, unit);
        }

        return notExportableExceptions;
    }

    /**
     * Erzeugt den XML-Export mit Hilfe von createXml(pContext).
     * 
     * @param pContext Der Export-Context
     */
    public void createAllExports(ExportContext pContext) {
        // The returned root is discarded; the result survives in the doc field.
        createXml(pContext);
    }

    /**
     * Replaces doc on every call, so any previously built document is dropped.
     */
    @Override
    protected Element createLocalXml(ExportContext pContext) {
        // Lege neues XML Root-Element an
        Element root = new Element(FUNCTION_CATALOG);
        // Erzeuge ein neues Document Objekt.
        doc = new Document(root);
        // Erzeuge den Header.
        initDocType(doc, getDtdName());

        return root;
    }

    protected abstract void initDocType(Document doc2, String dtdName);
    
    protected abstract String getDtdName();

    @Override
    public Element createXml(ExportContext pContext) {
        // Erstelle Objekte des Kataloges
        Element root = createLocalXml(pContext);

        // Erzeuge die Catalogeversion
        Element catalogVersion = newCatalogVersion(pContext);
        // The catalog version is always the first child, followed by the FBlocks and finally the
        // definitions.
        root.addContent(catalogVersion);

        // Die children-Exports
        for (AbstractExport abstractExport : newChildExports(root, pContext)) {
            // Each child export must be an Export whose element implements INameable;
            // newChildExport creates it with the FBlock as element.
            Export childExport = (Export) abstractExport;

            INameable obj = (INameable) childExport.getElement();
            // Every FBlock element is preceded by a comment holding its name, or an empty comment
            // when the name is null.
            root.addContent(new Comment(obj.getName() != null ? obj.getName() : ""));
            root.addContent(childExport.createXml(pContext));
        }

        // Jetzt erzeuge die DefinitionExports
        Element definition = newDefinitionExport().createXml(pContext);
        root.addContent(definition);

        return root;
    }

    /**
     * Startet den Export des aktuellen Exports in eine Datei. Dabei wird eine
     * temporaere Datei erzeugt in der der Katalog lokal gespeichert wird.
     * 
     * @param result
     * @param pContext
     * @throws IOException
     * @throws TransformerException
     */
    public void export(ExportRunResult result, ExportContext pContext) throws IOException, TransformerException {
        // Units are loaded once and stored in the context before the build starts.
        pContext.setUnits(pContext.loadAllMOSTUnits());

        pContext.setDtdName(getDtdName());

        // Export in Temp-Datei
        createAllExports(pContext);
        // Must come before the next lines, because it creates the temp file and registers it in
        // the context that they read.
        writeOutputTempFile(pContext);

        // Copies the DTD resource named by referenceID into the temp file's directory.
        writeDtdToExportDirectoryWhereNecessary(pContext.getTempFile());

        // Validation runs only for XML exports outside the MOST editor.
        if (pContext.getExportType() == ExportType.XML_EXPORT && !ApplicationContext.isMOSTEditor()) {
            try {
                // Validiere diese Datei, es werden evt. errors geworfen
                validate(pContext.getTempFile());
            } catch (JDOMException ex) {
                // A validation failure is recorded in the context and the result instead of being
                // rethrown, so the result is still written; IOException still propagates.
                pContext.getValidationInfo().validationError = ex;
                result.lastError = ex;
                result.addFunctionalError(ex);
            }
        }

        // Serializes doc again into the result stream rather than copying the temp file.
        writeResult(result, pContext);
    }

    /**
     * Schreibt alle Exceptions, die beim Export aufgetreten sind, in den uebergebenen Stream.
     * 
     * @param pXmlExportExceptions Alle Exceptions, die beim Export
     *            aufgetreten sind.
     */
    static public void saveExportExceptions(ByteArrayOutputStream stream,
            Collection<LocalizedException> pXmlExportExceptions) {
        PrintWriter errorPrintWriter = null;

        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // Messages are deduplicated by text; an exception that is both warning and error lands in
        // both lists.
        for (LocalizedException exception : pXmlExportExceptions) {
            String msg = exception.getLocalizedMessage();
            if (exception.isWarning() && !warnings.contains(msg)) {
                warnings.add(msg);
            }
            if (exception.isError() && !errors.contains(msg)) {
                errors.add(msg);
            }
        }

        // For an empty collection nothing is written and the stream is not touched.
        if (!pXmlExportExceptions.isEmpty()) {
            StringBuffer errorBuffer = new StringBuffer();

            // Errors
            if (!errors.isEmpty()) {
                errorBuffer.append(LocalizedException.translate("Errors")).append(FileUtils.LINE_SEPARATOR)
                        .append("======").append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);

                for (String exception : errors) {
                    errorBuffer.append(exception).append(FileUtils.LINE_SEPARATOR);
                }
                errorBuffer.append(FileUtils.LINE_SEPARATOR);
            }

            // Warnings
            if (!warnings.isEmpty()) {
                errorBuffer.append(LocalizedException.translate("Warnings")).append(FileUtils.LINE_SEPARATOR)
                        .append("========").append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);

                for (String warning : warnings) {
                    errorBuffer.append(warning).append(FileUtils.LINE_SEPARATOR);
                }
                errorBuffer.append(FileUtils.LINE_SEPARATOR);
            }

            // Summary
            errorBuffer.append(LocalizedException.translate("Summary")).append(FileUtils.LINE_SEPARATOR)
                    .append("=======").append(FileUtils.LINE_SEPARATOR);
            // The counts are of distinct messages, not exceptions. Example: two errors with the
            // same text and one warning give "1 Errors" and "1 Warnings".
            errorBuffer.append(errors.size()).append(" ").append(LocalizedException.translate("Errors"))
                    .append(FileUtils.LINE_SEPARATOR);
            errorBuffer.append(warnings.size()).append(" ").append(LocalizedException.translate("Warnings"))
                    .append(FileUtils.LINE_SEPARATOR);
            try {
                // Closing the PrintWriter flushes the text into the stream and closes it too; text
                // is encoded with the default charset.
                errorPrintWriter = new PrintWriter(stream);
                errorPrintWriter.write(errorBuffer.toString());
            } finally {
                if (errorPrintWriter != null) {
                    errorPrintWriter.close();
                }
            }
        }
    }

    @Override
    public Collection<AbstractFBlock> getChildElements(ExportContext pContext) {
        // Ignores the context and returns null until setFBlocks has run.
        return getFBlocks();
    }

    public Collection<AbstractFBlock> getFBlocks() {
        return fBlocks;
    }

    /**
     * @return Returns the outputFile.
     */
    public File getOutputFile() {
        return this.outputFile;
    }

    public SAXBuilder getValidator() {
        return this.validator;
    }

    private Element newCatalogVersion(ExportContext pContext) {

        Element catalogVersion = new Element("CatalogVersion");
        // The generated-by comment always comes first inside CatalogVersion.
        String releaseComment = ApplicationContext.getGlobals().getGeneratedBy();
        catalogVersion.addContent(new Comment(releaseComment));

        // Used only by the last branch; the other branches take their date from the catalog
        // attributes or the bus.
        String currentDate = StringUtilities.getDateAsString(new Date());

        if (ApplicationContext.isMOSTEditor()) {
            // Im Editor werden die Attributes der xml-factory verwendet.
            IXMLFactory xmlFactory = (IXMLFactory) pContext.getFactory();
            FunctionCatalogAttributes functionCatalogAttributes = xmlFactory.getAttributes();

            // Das Feld Number muss exportiert werden.
            addTextedChildNode(catalogVersion, RELEASE, functionCatalogAttributes.getNumber());

            // TimeStamp exportieren
            if (functionCatalogAttributes.getDate() != null) {
                addTextedChildNode(catalogVersion, DATE, functionCatalogAttributes.getDateAsString());
            } else {
                // Date is always written, with null text when no date is set, whereas Author and
                // Company are left out entirely when null.
                addTextedChildNode(catalogVersion, DATE, null);
            }

            // Author
            if (functionCatalogAttributes.getAuthor() != null) {
                addTextedChildNode(catalogVersion, AUTHOR, functionCatalogAttributes.getAuthor());
            }

            // Company
            if (functionCatalogAttributes.getCompany() != null) {
                addTextedChildNode(catalogVersion, COMPANY, functionCatalogAttributes.getCompany());
            }

            // Comments fuer Modifications
            for (Modification<?> modification : sortedModifications(functionCatalogAttributes.getModifications())) {
                // Each modification becomes a Modification node with Change and Reason children,
                // in the order returned by sortedModifications.
                Element modificationNode = addChildNode(catalogVersion, "Modification");
                addTextedChildNode(modificationNode, "Change", modification.getChange());
                addTextedChildNode(modificationNode, "Reason", modification.getReason());
            }
        } else if (isMOST() && pContext.getMostBus() != null) {
            // For a MOST export with a bus, every field comes from the bus, with null strings
            // passed through StringUtilities.notNull.
            MOSTBus mostBus = pContext.getMostBus();

            String version =
                    ApplicationContext.isMOSTEditor() ? mostBus.getNumber() : mostBus
                            .getNumber(pContext.getFactory().getConfiguration());
            addTextedChildNode(catalogVersion, RELEASE, StringUtilities.notNull(version));
            addTextedChildNode(catalogVersion, DATE, StringUtilities.getDateAsString(mostBus.getTimeStamp()));
            addTextedChildNode(catalogVersion, AUTHOR, StringUtilities.notNull(mostBus.getAuthor()));
            addTextedChildNode(catalogVersion, COMPANY, StringUtilities.notNull(mostBus.getCompany()));
        } else {
            // Fallback: release is the configuration name, or empty when there is none; date is
            // now; author is the current user's full name, or empty; company is a fixed literal.
            Configuration configuration = pContext.getFactory().getConfiguration();
            String configurationName = configuration != null ? configuration.getName() : "";
            addTextedChildNode(catalogVersion, RELEASE, configurationName);
            addTextedChildNode(catalogVersion, DATE, currentDate);
            UserAsRole tempUser = pContext.getFactory().getUser();
            String userName = tempUser == null ? "" : tempUser.getCompleteName();
            addTextedChildNode(catalogVersion, AUTHOR, userName);
            // Die Company ist fest vorgegeben.
            addTextedChildNode(catalogVersion, COMPANY, "Example Company");
        }
        return catalogVersion;
    }

    @Override
    protected AbstractExport newChildExport(Element pParentXmlElement, Object pChildElement) {
        // Each child gets a new FBlockExport from the subclass, with this as parent and the same
        // export type.
        Export childExport = newFBlockExport();
        childExport.setElement(pChildElement);
        childExport.setParent(this);
        childExport.setExportType(this.getExportType());

        return childExport;
    }

    protected abstract FBlockExport newFBlockExport();

    protected String referenceID() {
        // The DTD name doubles as the classpath resource name copied next to the export file.
        return getDtdName();
    }

    public void setFBlocks(ExportContext pContext) {
        Factory pFactory = pContext.getFactory();
        // Natural ordering is used here, so FBlocks that compare equal collapse into one entry.
        fBlocks = new TreeSet<>();
        // With a MOST bus, all FBlocks of all its ECUs in the factory configuration are taken and
        // the context selections are ignored.
        if (isMOST() && pContext.getMostBus() != null) {
            for (ECU ecu : pContext.getMostBus().getECUs(pFactory.getConfiguration())) {
                getFBlocks().addAll(ecu.getFBlocks(pFactory.getConfiguration()));
            }
        } else if (pContext.getFBlocks().isEmpty() && (pContext.getFunctions() == null || pContext.getFunctions().isEmpty())) {
            getFBlocks().addAll(pFactory.readAllObjectsFromConfiguration(getFBlockClass()));
        } else {

            // Otherwise the selected FBlocks are kept and the FBlocks of the selected functions in
            // the configuration are added.
            if (!pContext.getFBlocks().isEmpty()) {
                getFBlocks().addAll(pContext.getFBlocks());
            }
            // Example: separate HTML files with exactly one FBlock and one function selected gives
            // just that FBlock, without the function's blocks.
            if (pContext.isExportHTMLIntoSeparateFiles() && !pContext.getFBlocks().isEmpty()
                    && !pContext.getFunctions().isEmpty() && pContext.getFBlocks().size() == 1
                    && pContext.getFunctions().size() == 1) {
                // Beim HTML-Export in getrennte Dateien mit genau einem FBlock und einer Funktion
                // werden die FBlocks der Funktion nicht hinzugefuegt.
            } else if (!pContext.getFunctions().isEmpty()) {
                Collection<? extends AbstractFunction> selFunctions = pContext.getFunctions();
                Configuration config = pFactory.getConfiguration();
                for (Iterator<? extends AbstractFunction> funcIt = selFunctions.iterator(); funcIt.hasNext();) {
                    AbstractFunction func = funcIt.next();
                    for (Iterator<?> blockIt = func.getFBlocksInConfiguration(config).iterator(); blockIt.hasNext();) {
                        AbstractFBlock block = (AbstractFBlock) blockIt.next();
                        getFBlocks().add(block);
                    }
                }
            }
        }

        // clean up (use case view)
        Set<AbstractFBlock> blocksWithAccessVisibility = new TreeSet<>(AbstractFBlock.COMPARATOR_CASE_SENSITIVE);
        for (AbstractFBlock block : this.getFBlocks()) {
            if (pContext.hasAccessVisibility(block.getAccessVisibility())) {
                blocksWithAccessVisibility.add(block);
            }
        }

        fBlocks = blocksWithAccessVisibility;
    }

    protected abstract Class<? extends AbstractFBlock> getFBlockClass();

    protected abstract DefinitionExport newDefinitionExport();

    /**
     * @param pNewOutputFile The outputFile to set.
     */
    public void setOutputFile(File pNewOutputFile) {
        this.outputFile = pNewOutputFile;
    }

    protected void writeDtdToExportDirectoryWhereNecessary(File pExportFile) throws IOException {
        // The DTD lands in the same directory as the given export file.
        File exportDirectory = pExportFile.getParentFile();
        FileUtils.copyResourceToDirectory(exportDirectory, getClass().getClassLoader().getResource(referenceID()));
    }

    public void writeOutputTempFile(ExportContext pContext) throws IOException {
        // TRIM_FULL_WHITE drops text nodes made only of whitespace while pretty-printing.
        Format xmlFormat = Format.getPrettyFormat();
        xmlFormat.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        XMLOutputter fmt = new XMLOutputter(xmlFormat);
        CharArrayWriter xmlCharArrayWriter = new CharArrayWriter();
        // The whole document is rendered in memory before any file is created.
        fmt.output(doc, xmlCharArrayWriter);

        File tempFile = FileUtils.createTempFile("export", ".xml");
        // The temp file is deleted when the JVM exits.
        tempFile.deleteOnExit();
        // The temp file is registered in the context before writing, so the context points to it
        // even if the write fails.
        pContext.setTempFile(tempFile);

        // The file is written as UTF-8.
        Writer xmlWriter = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF8");
        char[] xmlArray = xmlCharArrayWriter.toCharArray();
        try {
            xmlWriter.write(xmlArray);
        } finally {
            xmlWriter.close();
        }
        LOG.logger().info("tempFile=" + tempFile.toString());
    }

    public void writeResult(ExportRunResult result, ExportContext pContext) throws IOException, TransformerException {
        Format xmlFormat = Format.getPrettyFormat();
        xmlFormat.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        XMLOutputter fmt = new XMLOutputter(xmlFormat);
        CharArrayWriter xmlCharArrayWriter = new CharArrayWriter();
        fmt.output(doc, xmlCharArrayWriter);

        // The result's exportFile stream is written as UTF-8 and closed in the finally block, so
        // the caller cannot write to it afterwards.
        Writer xmlWriter = new OutputStreamWriter(result.exportFile, "UTF8");
        char[] xmlArray = xmlCharArrayWriter.toCharArray();
        try {
            xmlWriter.write(xmlArray);
        } finally {
            xmlWriter.close();
        }

        // Copies the validation info that export filled in, including any validation error.
        result.validationInfo = pContext.getValidationInfo();
    }

    /**
     * Validiert die uebergebene Datei gegen die DTD.
     * 
     * @param pFile
     * @exception JDOMException
     * @exception IOException
     */
    public void validate(File pFile) throws JDOMException, IOException {
        InputStream openStream = null;
        try {
            openStream = pFile.toURI().toURL().openStream();
            getValidator().build(openStream, "file://" + getDtdName());
        } catch (JDOMException ex) {
            // The logged output file is whatever setOutputFile stored, and may be null; the
            // exception is then rethrown to export.
            logger.warn("Der Export der Datei " + getOutputFile() + " war nicht erfolgreich.");
            logger.warn(ex.getMessage());
            throw ex;
        } finally {
            if (openStream != null) {
                try {
                    openStream.close();
                } catch (Exception e) {
                    // A failure to close the stream is only logged, so it never hides the
                    // validation outcome.
                    logger.warn("could not close tmp-file: " + pFile);
                }
            }
        }
    }
}
