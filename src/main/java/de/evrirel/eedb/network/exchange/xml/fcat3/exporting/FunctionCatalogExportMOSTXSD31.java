package de.evrirel.eedb.network.exchange.xml.fcat3.exporting;

import com.mostcooperation.CatalogVersion;
import com.mostcooperation.FBlock;
import com.mostcooperation.FunctionCatalog;
import com.mostcooperation.FunctionCatalogDocument;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IXMLFactory;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;

/**
 * Builds the MOST function catalog 3.1.0 through xmlBeans and then converts it to a JDOM document.
 */
public class FunctionCatalogExportMOSTXSD31 extends FunctionCatalogExportMOST {

	/**
	 * Schema location: namespace and XSD file name.
	 */
	private static final String SCHEMA_LOCATION_URL = "http://www.mostcooperation.com mostfcat_3_1_0.xsd";

	/**
	 * Create a new instance.
	 * 
	 * @param fct
	 *            The factory to use.
	 */
	public FunctionCatalogExportMOSTXSD31(Factory fct) {
		super(fct);
		// The validator resolves the schema from the "most/" folder, so the name in getDtdName
		// must exist there.
		getValidator().setEntityResolver(new DTDFileResolver("most/" + getDtdName()));
		getValidator().setFeature("http://apache.org/xml/features/validation/schema", true);
		getValidator().setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
				"mostfcat_3_1_0.xsd");
	}

	@Override
	protected String getDtdName() {
		return "mostfcat_3_1_0.xsd";
	}

	@Override
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		// The JDOM child export path of the parent class is not used here, since createXml builds
		// everything through xmlBeans.
		return null;
	}

	@Override
	protected FBlockExport newFBlockExport() {
		return null;
	}

	@Override
	protected void initDocType(Document document, String filePath) {
	}

	@Override
	protected Class<? extends MOSTFBlock> getFBlockClass() {
		return MOSTFBlock.class;
	}

	@Override
	public Element createXml(ExportContext pContext) {
		Element root = createLocalXml(pContext);

		FunctionCatalogDocument mainFunctionCatalogElement = FunctionCatalogDocument.Factory.newInstance();
		// Create an empty FunctionsCatalog element.
		FunctionCatalog functionCatalog = mainFunctionCatalogElement.addNewFunctionCatalog();
		// Add attributes to the FunctionCatalog.
		XmlCursor cursor = functionCatalog.newCursor();
		// The cursor must first step onto the element's start token before an attribute can be
		// inserted there.
		cursor.toNextToken();
		cursor.insertAttributeWithValue(new QName("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation",
				"xsi"), SCHEMA_LOCATION_URL);
		// Cursors hold resources until disposed, so it is released right after the attribute is
		// written.
		cursor.dispose();
		CatalogVersion catalogVersion = functionCatalog.addNewCatalogVersion();
		fillNewCatalogVersion(pContext, catalogVersion);

		// Function blocks are sorted once and reused for shared elements and the block loop,
		// keeping output order stable between exports.
		List<AbstractFBlock> sortedFBlocks = CollectionsOps.asSortedList(getFBlocks());

		// Create the SharedParameter list
		ElementFactoryXSD31.createSharedParameters(fct, functionCatalog, sortedFBlocks);

		// Create the SharedSignal list
		ElementFactoryXSD31.createSharedSignals(fct, functionCatalog, sortedFBlocks);

		// Create the SharedFunctions
		ElementFactoryXSD31.createSharedFunctions(fct, functionCatalog, getAllFunctions(pContext));

		// Loop for every function block.
		for (AbstractFBlock fBlock : sortedFBlocks) {

			// Creates a new fBlock and add it to the template element
			FBlock functionBlock = ElementFactoryXSD31.createFBlock(fct, functionCatalog, fBlock);
			// For the current fBlock create Functions and add them to the
			// fblocks xmlBean element.
			for (AbstractFunction f : getFunctions(pContext, fBlock)) {
				ElementFactoryXSD31.createFunction(fct, functionBlock, f, fBlock);
			}
		}
		// The root from createLocalXml is replaced by the one built from the xmlBean document.
		root = setRootElement(pContext, functionCatalog);
		return root;
	}

	/**
	 * Builds the JDOM document from the filled function catalog and returns its root element.
	 * 
	 * @param pContext
	 *            export context.
	 * @param functionCatalog
	 *            the filled function catalog xmlBean.
	 * @return the root element of the built document.
	 */
	private Element setRootElement(ExportContext pContext, FunctionCatalog functionCatalog) {
		org.w3c.dom.Document dom = functionCatalog.getDomNode().getOwnerDocument();
		DOMBuilder builder = new DOMBuilder();
		// Stores the built document in the inherited doc field, which is then used by initDocType.
		doc = builder.build(dom);
		Element root = doc.getRootElement();

		String releaseComment = ApplicationContext.getGlobals().getGeneratedBy();
		// The generator comment goes only into the first CatalogVersion child.
		for (Iterator<Element> iter2 = root.getContent().iterator(); iter2.hasNext();) {
			Element content = iter2.next();
			if (content.getName().equals("CatalogVersion")) {
				content.addContent(new Comment(releaseComment));
				break;
			}
		}
		String givenDtdFilePath = null;
		if (pContext.getFactory() instanceof IXMLFactory) {
			IXMLFactory xmlFactory = (IXMLFactory) pContext.getFactory();
			FunctionCatalogAttributes functionCatalogAttributes = xmlFactory.getAttributes();
			if (functionCatalogAttributes != null) {
				givenDtdFilePath = functionCatalogAttributes.getDtdFilePath();
			}
		}
		// A schema path from the factory attributes takes priority over the default schema name.
		initDocType(doc, givenDtdFilePath == null ? getDtdName() : givenDtdFilePath);
		return root;
	}

	/**
	 * Fills the new catalog version node.
	 * 
	 * @param pContext
	 *            export context.
	 * @param catalogVersion
	 *            the new catalog version element to fill.
	 */
	protected void fillNewCatalogVersion(ExportContext pContext, CatalogVersion catalogVersion) {
		// Unlike setRootElement, this cast is unchecked, so the factory must be an IXMLFactory
		// with attributes set.
		IXMLFactory xmlFactory = (IXMLFactory) pContext.getFactory();
		FunctionCatalogAttributes fcatAttributes = xmlFactory.getAttributes();

		catalogVersion.setRelease(fcatAttributes.getNumber());

		Calendar cal = Calendar.getInstance();
		// With no catalog date stored, the current date is exported.
		Date date = fcatAttributes.getDate() != null ? fcatAttributes.getDate() : new Date();
		cal.setTime(date);
		catalogVersion.setDate(cal);
		if (ExportHelperXSD31.exportTime(date)) {
			catalogVersion.setTime(cal);
		}
		catalogVersion.setSchemaVersion("3.1.0");

		// Author and company are written only when non-empty, so blank values leave the optional
		// elements out.
		if (fcatAttributes.getAuthor() != null && fcatAttributes.getAuthor().length() > 0) {
			catalogVersion.setAuthor(fcatAttributes.getAuthor());
		}
		if (fcatAttributes.getCompany() != null && fcatAttributes.getCompany().length() > 0) {
			catalogVersion.setCompany(fcatAttributes.getCompany());
		}

		ElementFactoryXSD31.createModifications(catalogVersion, fcatAttributes.getModifications());

	}

	@Override
	protected boolean isMOSTXSD31() {
		return true;
	}

	/**
	 * Returns all functions.
	 * 
	 * @param pContext
	 *            The export context to use.
	 * @return A collection of functions.
	 */
	private Collection<AbstractFunction> getAllFunctions(ExportContext pContext) {
		// Without selected blocks all functions of the factory are read, so shared functions are
		// still found.
		if (getFBlocks().isEmpty()) {
			return fct.readAllObjects(AbstractFunction.class);
		}
		// A set removes functions reached through several blocks, which would otherwise be listed
		// twice as shared.
		Collection<AbstractFunction> allFunctions = new HashSet<AbstractFunction>();
		for (AbstractFBlock fBlock : getFBlocks()) {
			allFunctions.addAll(getFunctions(pContext, fBlock));
		}
		return allFunctions;
	}

	/**
	 * Returns all functions for a given fb, which must be exported.
	 * 
	 * @param context
	 *            The context to use.
	 * @param fBlock
	 *            The function block to use.
	 * @return Returns a list of functions.
	 */
	private Collection<AbstractFunction> getFunctions(ExportContext context, AbstractFBlock fBlock) {
		List<AbstractFunction> allFunctions = new ArrayList<AbstractFunction>();
		// With separate HTML files and exactly one chosen function, only that function is exported
		// instead of the whole block.
		if (context.isExportHTMLIntoSeparateFiles() && context.getFunctions() != null
				&& context.getFunctions().size() == 1) {
			allFunctions.addAll(context.getFunctions());
		} else {
			allFunctions.addAll(fBlock.getFunctions(context.getFactory().getConfiguration()));
		}
		if (includeFunctionGroups(fBlock)) {
			for (MOSTFunctionGroup group : ((MOSTFBlock) fBlock).getFunctionGroups()) {
				allFunctions.addAll(group.getFunctions(context.getFactory().getConfiguration()));
			}
		}
		List<AbstractFunction> functions;
		// When nothing is selected, or the block itself was chosen, every function is kept;
		// otherwise only the chosen functions are.
		if (context.getFBlocks().isEmpty() && (context.getFunctions() == null || context.getFunctions().isEmpty())) {
			functions = allFunctions;
		} else {
			if (context.getFBlocks().contains(fBlock)) {
				functions = allFunctions;
			} else {
				functions = new ArrayList<AbstractFunction>();
				for (AbstractFunction function : allFunctions) {
					if (functionFilter(function, context.getFunctions())) {
						functions.add(function);
					}
				}
			}
		}
		List<AbstractFunction> functionsWithAccessVisibility = new ArrayList<AbstractFunction>();
		for (AbstractFunction function : functions) {
			if (context.hasAccessVisibility(function.getAccessVisibility())) {
				functionsWithAccessVisibility.add(function);
			}
		}
		// Sorting case-sensitively keeps the function order reproducible across exports.
		Collections.sort(functionsWithAccessVisibility, AbstractFunction.COMPARATOR_CASE_SENSITIVE);
		return functionsWithAccessVisibility;
	}

	/**
	 * For the specific type always include the function group in the export.
	 * 
	 * @param fBlock
	 *            The specific type to check.
	 * @return
	 * 			True if it includeFunctionGroups.
	 */
	private boolean includeFunctionGroups(AbstractFBlock fBlock) {
		return fBlock instanceof MOSTFBlock;
	}

	/**
	 * Checks if a function is in the given collection of functions
	 * 
	 * @param f
	 *            The function to check if it is included in functions list.
	 * @param functions
	 *            The collection to use when checking for the functions.
	 * @return True if functions is null or contains the same function instance.
	 */
	private boolean functionFilter(AbstractFunction f, Collection<? extends AbstractFunction> functions) {

		if (functions == null) {
			return true;
		}

		for (AbstractFunction f1 : functions) {
			// Compares by identity, so an equal but different instance does not pass.
			if (f == f1) {
				return true;
			}
		}

		return false;
	}
}
