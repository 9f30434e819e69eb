/*
 * Reads an XML file through a validating SAX builder whose elements carry line and column
 * positions, then turns the parsed tree into business objects stored in an ImportContext. The
 * public convertToBusinessObjects overloads all end in the URL variant. That variant parses, runs
 * the subclass's check on the document, converts the tree, records the DTD path on an XMLFactory,
 * and then stamps version numbers. Subclasses supply the DTD name, the TagMap that maps elements
 * to Import nodes, the document check and the per-type counts that saveImportExceptions writes
 * into its log file.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.XmlUnit;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.tellevo.util.FileUtils;
import de.tellevo.util.UnicodeInputStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Importer, die Bitmengen einlesen, um daraus Business Objekte zu erzeugen
 */
public abstract class Importer {
	protected String dtdName = null;
	/**
	 * Runs during superclass construction, before any subclass field is assigned, so getTagMap
	 * overrides must not rely on subclass state.
	 */
	protected TagMap tagMap = getTagMap();
	protected SAXBuilderWithPositionedElements builder= new SAXBuilderWithPositionedElements();

    public Importer() {
		builder.setValidation(true);
		builder.setErrorHandler(new ImportErrorHandler());
		// Subclass constructors may set a new resolver over this one, for example to prefix a
		// directory to the DTD name.
		builder.setEntityResolver(new DTDFileResolver(getDtdName()));
		setDtdMOST();
	}
	
	protected abstract TagMap getTagMap();
	
	protected abstract String getDtdName();

	protected abstract void check(Document doc) throws ImportException;
	
	/**
	 * Each UnitDef below the root's Definition child becomes a MOSTUnit registered in the context.
	 * This runs before the tree is converted, so units are already known during conversion. A root
	 * without a Definition child fails with a NullPointerException.
	 */
	private void collectUnits(Element root, ImportContext importContext) {
		Element definitionNode = root.getChild("Definition");
		List<?> unitDefNodes = definitionNode.getChildren("UnitDef");
		Iterator<?> it = unitDefNodes.listIterator();
		while (it.hasNext()) {
			Element unitDefNode = (Element) it.next();
			String name = unitDefNode.getChildText("UnitDefName");
			String code = unitDefNode.getChildText("UnitDefCode");
			String group = unitDefNode.getChildText("UnitDefGroup");
			String unitID = unitDefNode.getAttributeValue("UnitID");
			MOSTUnit unit = new MOSTUnit(name, code, unitID, group);
			XmlUnit.addUnit(unit, importContext);
		}
	}
	
	/**
	 * Steps run in order: register units, build the Import tree, convert it into the context, then
	 * post-process against the filled context.
	 */
	private void convert(Element root, ImportContext context) {
		collectUnits(root, context);
		Import docImport = convertToHandyNode(root);
		docImport.basicUniqueConvert(context);
		try {
			docImport.postProcessing(context);
		} catch (ModelViolation modelViolation) {
			// A model violation from post-processing is recorded in the context instead of
			// aborting the import; any other throwable is passed on to the caller.
			docImport.addModelViolation(context, modelViolation);
		} catch (Throwable ex) {
			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;
			if (ex instanceof Error)
				throw (Error) ex;
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Recursion with convertToHandyNode keeps the XML child order in the Import tree.
	 */
	private void convertChildNodes(Element node, Import handyNode) {
		List<?> childNodes = node.getChildren();
		Iterator<?> childIterator = childNodes.iterator();
		while (childIterator.hasNext()) {
			Element child = (Element) childIterator.next();
			handyNode.appendChild(convertToHandyNode(child));
		}
	}
	
	public Collection<Object> convertToBusinessObjects(File importFile, String versionNumber, ImportContext context)
			throws ImportException, IOException {
		return convertToBusinessObjects(importFile.toURI().toURL(), versionNumber, context);
	}
	
	/**
	 * Muss im CLASSPATH uebergeben werden
	 */
	public Collection<Object> convertToBusinessObjects(String importFileName, String versionNumber, ImportContext context)
		throws ImportException, IOException {
		// The name is resolved against this class's class loader, so it must be a resource path on
		// the classpath rather than a file system path.
		ClassLoader classLoader = getClass().getClassLoader();
		URL importFileURL = classLoader.getResource(importFileName);
		return convertToBusinessObjects(importFileURL, versionNumber, context);
	}
	
	/**
	 * Ruft den Importer auf.
	 * 
	 * @param importFileURL
	 * URL der zu importierenden Datei.
	 * @param versionNumber
	 * versionNumber, die bei Versionsinformationen gesetzt werden soll. Setzt bei Null nichts.
	 * @param context
	 * Hierhin werden Ergebnisse geschrieben, ausserdem Informationen ausgelesen.
	 */
	public Collection<Object> convertToBusinessObjects(URL importFileURL, String versionNumber, ImportContext context)
		throws ImportException, IOException {
		InputStreamReader in = null;
	    try {
	      in = new InputStreamReader(new UnicodeInputStream(importFileURL.openStream()
	          , null), "UTF8");
	      // The stream is decoded as UTF-8 after UnicodeInputStream has handled any leading byte
	      // order mark. The second argument is the system ID used to resolve relative references.
	      Document doc = getBuilder().build(in, "file://" + getDtdName());
	      check(doc);
	      convert(doc.getRootElement(), context);
	      setDtdFilePath(context, getDtdFilePath(doc));	    
	    } catch (MalformedURLException ex) {
			throw new ImportException(ex);
		} catch (JDOMException ex) {
			// An ImportException wrapped by the parser is rethrown unchanged, so callers see the
			// same exception type as from check.
			if (ex.getCause() instanceof ImportException)
				throw (ImportException) ex.getCause();
			throw new ImportException(ex.getMessage(), ex);
		} finally {
			if (in != null ) 
				in.close();
		}
	    // The returned list holds the context's business objects followed by its units. Only the
	    // business objects receive the version number.
	    Collection<Object> bizzObjects = new ArrayList<Object>(context.getBusinessobjects());
	    bizzObjects.addAll(context.getUnits());
	    setVersionNumbers(context, versionNumber);
	    return bizzObjects;
	}

	private String getDtdFilePath(Document doc) {
		return doc.getDocType() != null ? doc.getDocType().getSystemID() : null;
	}
	
	/**
	 * A null versionNumber leaves every object unchanged. Otherwise only elements that implement
	 * Version are updated.
	 */
	protected void setVersionNumbers(ImportContext context, String versionNumber) {
		if (versionNumber != null) {
			for (Object element : context.getBusinessobjects()) {
				if (element instanceof Version)
					((Version) element).setNumber(versionNumber);
			}
		}
	}
	
	/**
	 * Stores the path only when the context's factory is an XMLFactory with attributes and the
	 * document declared a DOCTYPE.
	 */
	protected void setDtdFilePath(ImportContext context, String dtd) {
		if (context.getFactory() instanceof XMLFactory) {
			if (dtd != null) { 
				XMLFactory xmlFactory = (XMLFactory) context.getFactory();
				if (xmlFactory.getAttributes() != null)
					xmlFactory.getAttributes().setDtdFilePath(dtd);
			}
		}
	}
	
	private Import convertToFlatHandyNode(Element node) {
		return tagMap.newNode(node);
	}
	
	/**
	 * Builds the node for this element through the TagMap, then appends converted children
	 * depth-first.
	 */
	private Import convertToHandyNode(Element node) {
		Import handyNode = convertToFlatHandyNode(node);
		convertChildNodes(node, handyNode);
		return handyNode;
	}
	
	public SAXBuilderWithPositionedElements getBuilder() {
		return builder;
	}

	private void setDtdName(String newDtdName) {
		dtdName = newDtdName;
	}

	public void setDtdMOST() {
		setDtdName("fcat.dtd");
	}
	
	public void setDtdBAP() {
		setDtdName("fcat_v0.32.dtd");  
	}
	
	/**
	 * Writes a .log file next to the import file, for example import.xml gives import.log. The
	 * file is written only when there are violations, but the File is returned either way, so it
	 * may not exist.
	 */
	public File saveImportExceptions(File importFile, 
			Collection<ModelViolation> xmlImportExceptions, 
			Collection<Object> importedElements, 
			Collection<Object> newElements
			) throws IOException {
		FileWriter errorFileWriter = null;
		PrintWriter errorPrintWriter = null;
		// Absoluter Pfad der Importdatei
		String path = importFile.getAbsolutePath();
		int pointIndex = path.lastIndexOf('.');
		// Log-Datei liegt neben der Importdatei, Endung wird durch .log ersetzt
		String errorFilePath = (pointIndex < 0 ? path : path.substring(0, pointIndex)) + ".log";
		File errorFile = new File(errorFilePath);
		try {
			if (!xmlImportExceptions.isEmpty()) {
				errorFileWriter = new FileWriter(errorFile);
				errorPrintWriter = new PrintWriter(errorFileWriter);
				StringBuffer errorBuffer = new StringBuffer();
				int nErrors = 0;
				int nWarnings = 0;
				// Warnings and errors are counted independently, so a violation flagged as both is
				// listed in both sections.
				for(ModelViolation modelViolation : xmlImportExceptions) {
					if(modelViolation.isWarning()) {
						nWarnings++;	
					}
					if (modelViolation.isError()) {
						nErrors++;
					}
				}
				if (nErrors > 0) {
					errorBuffer.append("Errors" + FileUtils.LINE_SEPARATOR + "======" + FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
					for (ModelViolation exception : xmlImportExceptions) {
						if (exception.isError()) {
							errorBuffer.append(exception.getMessage()).append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
						}
					}
				}
				if (nWarnings > 0) {
					errorBuffer.append(FileUtils.LINE_SEPARATOR + "Warnings" + FileUtils.LINE_SEPARATOR + "========" + FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
					for (ModelViolation exception : xmlImportExceptions) {
						if (exception.isWarning()) {
							errorBuffer.append(exception.getMessage()).append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
						}
					}
				}
				// The Content section lists the counts from logElements for imported elements and
				// then for new elements, marked unique.
				errorBuffer.append(FileUtils.LINE_SEPARATOR + "Content" + FileUtils.LINE_SEPARATOR + "=======" + FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
				logElements(errorBuffer, importedElements, false);
				logElements(errorBuffer, newElements, true);
				// Totals come last, for example "2 Errors" and "0 Warnings".
				errorBuffer.append(""+nErrors+" Errors").append(FileUtils.LINE_SEPARATOR);
				errorBuffer.append(""+nWarnings+" Warnings").append(FileUtils.LINE_SEPARATOR);
				errorPrintWriter.write(errorBuffer.toString());
			}
		} finally {
			if (errorFileWriter != null) errorFileWriter.close();
			if (errorPrintWriter != null) errorPrintWriter.close();
		}
		return errorFile;
	}
	
	public abstract void logElements(StringBuffer errorBuffer, Collection<?> elements, boolean isUnique);
}
