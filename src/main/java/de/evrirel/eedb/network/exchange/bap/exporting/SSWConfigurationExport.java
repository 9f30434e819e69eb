package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.fcat.error.ExportErrorHandler;
import de.evrirel.eedb.network.factory.Factory;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** Class used for exporting a complete BAP SSW configuration.
 * 
 * 
 */
public class SSWConfigurationExport extends SSWExport {

	/** The relative path to a XML schemas of BAP SSW information. */
	private static final String	BAP_DIR	= "bap/";

	/** The validator. */
	protected SAXBuilder		validator	= new SAXBuilder();

	/** The bap lsg. */
	protected AbstractBAPLsg	bapLsg;

	/** The a l sgs. */
	protected List				aLSGs;

	/** The f l sgs. */
	protected List				fLSGs;

	/** The output file. */
	protected File				outputFile;
	
	/** The generated document. */
	protected Document doc;


	
	/** Instantiates a new sSW configuration export.
	 * 
	 * @param aCBFactory
	 *            the factory
	 * @param apBapLsg
	 *            the bap lsg
	 */
	public SSWConfigurationExport(final Factory aCBFactory, final AbstractBAPLsg apBapLsg) {
		// Each LSG goes into the list that matches its type, so later code can iterate both lists.
		// A null LSG or one of another type leaves both lists null, and the message getters and
		// getChildElements would then fail.
		super();
		setBapLsg(apBapLsg);
		if (apBapLsg != null) {
			if (apBapLsg instanceof BAPALsg) {
				setALSGs(Collections.singletonList(apBapLsg));
				setFLSGs(Collections.emptyList());
			} else if (apBapLsg instanceof BAPFLsg) {
				setALSGs(Collections.emptyList());
				setFLSGs(Collections.singletonList(apBapLsg));
			}
		}
		// Validation runs when writeResult re-reads the written XML. Errors are reported through
		// ExportErrorHandler, and the DTD and schema are looked up under the bap directory by the
		// XSD name.
		validator.setValidation(true);
		validator.setErrorHandler(new ExportErrorHandler());
		validator.setEntityResolver(new DTDFileResolver(BAP_DIR + getXsdName()));
	}

	/**
	 * Creates all exports.
	 * 
	 * @param aCtx
	 *            the export context
	 */
	public void createAllExports(final ExportContext aCtx) {
		createXml(aCtx);
	}

	/**
	 * Gets the f l sgs.
	 * 
	 * @return the f l sgs
	 */
	public List getFLSGs() {
		return fLSGs;
	}

	/**
	 * Sets the f l sgs.
	 * 
	 * @param aLSGs
	 *            the f l sgs to set
	 */
	public void setFLSGs(final List aLSGs) {
		fLSGs = aLSGs;
	}

	/**
	 * Sets the a l sgs.
	 * 
	 * @param aLSGs
	 *            the a l sgs to set
	 */
	public void setALSGs(final List aLSGs) {
		this.aLSGs = aLSGs;
	}

	/**
	 * Gets the bap lsg.
	 * 
	 * @return the bap lsg
	 */
	public AbstractBAPLsg getBapLsg() {
		return bapLsg;
	}

	/**
	 * Sets the bap lsg.
	 * 
	 * @param apBapLsg
	 *            the new bap lsg
	 */
	public void setBapLsg(final AbstractBAPLsg apBapLsg) {
		this.bapLsg = apBapLsg;
	}

	/**
	 * Gets the tx messages.
	 * 
	 * @return the tx messages
	 */
	private Collection getTxMessages() {
		HashSet<CANMessage> msgs = new HashSet<CANMessage>();
		// This is a HashSet, so a message sent by both an A and an F LSG is exported only once.
		// The output order follows hashing, not the order of the LSGs.
		for (Iterator<AbstractBAPLsg> iterator = getALSGs().iterator(); iterator.hasNext();) {
			AbstractBAPLsg lsg = iterator.next();
			msgs.addAll(lsg.getTxMessages());
		}
		for (Iterator<AbstractBAPLsg> iterator = getFLSGs().iterator(); iterator.hasNext();) {
			AbstractBAPLsg lsg = iterator.next();
			msgs.addAll((Collection<CANMessage>) lsg.getTxMessages());
		}
		return msgs;
	}

	/** Gets the rx messages.
	 * 
	 * @return the rx messages */
	private Collection getRxMessages() {
		// This set also removes duplicates. A message received by several LSGs gives a single
		// CanRxMessage element.
		final HashSet<CANMessage> msgs = new HashSet<CANMessage>();
		for (Iterator<AbstractBAPLsg> iterator = getALSGs().iterator(); iterator.hasNext();) {
			AbstractBAPLsg lsg = iterator.next();
			msgs.addAll((Collection<CANMessage>) lsg.getRxMessages());
		}
		for (Iterator<AbstractBAPLsg> iterator = getFLSGs().iterator(); iterator.hasNext();) {
			AbstractBAPLsg lsg = iterator.next();
			msgs.addAll((Collection<CANMessage>) lsg.getRxMessages());
		}
		return msgs;
	}

	/** {@inheritDoc} */
	@Override
	protected Element createLocalXml(final ExportContext aCtx) {
		Element cfg = new Element("Config");
		cfg.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
		cfg.addNamespaceDeclaration(Namespace.getNamespace("noNamespaceSchemaLocation", getXsdName()));
		// The LSG passed to the constructor must not be null here. For example, BAP version 3
		// gives the Version value "BAP3".
		cfg.setAttribute("Version", "BAP" + getBapLsg().getBapVersion());
		cfg.setAttribute("SGType", getBapLsg().getBapSGType());
		// A missing task time is written as "0", and a missing include file as "#NULL#", so both
		// attributes are always there.
		cfg.setAttribute("TaskTimeMs", valueOrZero(getBapLsg().getBapTaskTime()));
		cfg.setAttribute("CANIncludeFile", valueOrNullString(getBapLsg().getBapCANIncludeFile()));
		// RxRingBufferSize is optional and is left out entirely when it is null.
		if (getBapLsg().getBapRxRingBufferSize() != null) {
			cfg.setAttribute("RxRingBufferSize", getBapLsg().getBapRxRingBufferSize().toString());
		}

		// This keeps the root document so writeResult can write it out later. createXml must
		// therefore run before writeResult.
		doc = new Document(cfg);

		return cfg;
	}

	/**
	 * Gets the xsd name.
	 * 
	 * @return the xsd name
	 */
	protected String getXsdName() {
		return "BAPGen_v1.3.xsd";
	}

	

     /** {@inheritDoc} */
    @Override
    public Element createXml(final ExportContext aCtx) {
        // The order matters: Rx messages come first, then Tx messages, then one LSG element per
        // child export, each after a comment.
        Element cfgNode = createLocalXml(aCtx);
        {
            Collection msgs = getRxMessages();
            for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
                CANMessage msg = (CANMessage) iterator.next();
                Element msgNode = addChildNode(cfgNode, "CanRxMessage");
                msgNode.setAttribute("id", msg.getName());
                msgNode.setAttribute("number", valueOrZero(msg.getLength()));
            }
        }
        {
            Collection msgs = getTxMessages();
            for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
                CANMessage msg = (CANMessage) iterator.next();
                Element msgNode = addChildNode(cfgNode, "CanTxMessage");
                msgNode.setAttribute("id", msg.getName());
                // Passing null here always writes inhibitTime as "0".
                msgNode.setAttribute("inhibitTime", valueOrZero(null));
                msgNode.setAttribute("number", valueOrZero(msg.getLength()));
            }
        }
        {
            Collection<AbstractExport> exports = newChildExports(cfgNode, aCtx);
            for (Iterator iterator = exports.iterator(); iterator.hasNext();) {
                SSWExport export = (SSWExport) iterator.next();
                INameable obj = (INameable) export.getElement();
                // Each child element comes after a comment holding its name. When there is no name
                // the comment is empty.
                if (obj.getName() != null) {
                    cfgNode.addContent(new Comment(obj.getName()));
                } else {
                    cfgNode.addContent(new Comment(""));
                }
                // add element itself
                {
                    Element childElementExportNode = export.createXml(aCtx);
                    cfgNode.addContent(childElementExportNode);
                }
                
            }
        } 
        return cfgNode;
    }
    
    /** {@inheritDoc} */
	@Override
	public Collection getChildElements(final ExportContext aCtx) {
    	// Putting the elements in a set drops an LSG that appears in both lists.
    	HashSet<Object> answer = new HashSet<Object>();
    	answer.addAll(getALSGs());
    	answer.addAll(getFLSGs());
    	return answer;
    }
	
	/**
	 * Gets the a l sgs.
	 * 
	 * @return the a l sgs
	 */
	public List getALSGs() {
		return aLSGs;
	}

	/**
	 * Gets the output file.
	 * 
	 * @return the output file
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Gets the validator.
	 * 
	 * @return the validator
	 */
	public SAXBuilder getValidator() {
		return validator;
	}

	/** {@inheritDoc} */
    @Override
    protected AbstractExport newChildExport(final Element aChildElementNode, final Object aChildElement) {
		// Every child of the configuration is exported as an LSG. newLsgExport is the hook for
		// changing the child type.
		SSWExport sswLsgExport = (SSWExport) newLsgExport();
		sswLsgExport.setElement(aChildElement);
		sswLsgExport.setParent(this);
		return sswLsgExport;
	}

	/**
	 * New lsg export.
	 * 
	 * @return the sSW lsg export
	 */
	protected SSWLsgExport newLsgExport() {
		return new SSWLsgExport();
	}
	
	/**
	 * Renames a file and delete the file if necessary. The destination will be deleted if it exists.
	 * 
	 * @param aFile
	 *            the original file.
	 * @param aNewFile
	 *            the new file.
	 * @throws IOException
	 *             if anny problems occurs.
	 */
	public static void renameFile(final File aFile, final File aNewFile) throws IOException {
		// The target file is deleted first because File.renameTo may fail when the target already
		// exists. If renaming fails after that, the old target is already gone.
		if (aNewFile.exists()) {
			// first, delete it
			if (!aNewFile.delete()) {
				throw new IOException("Couldn't delete the file '" + aNewFile + "'.");
			}
		}

		// rename new file to old file
		if (!aFile.renameTo(aNewFile)) {
			throw new IOException("Couldn't rename the file '" + aFile + "' to '" + aNewFile + "'.");
		}
	}

	/** 
     * Sets the output file.
     * 
     * @param newOutputFile
     *            The output file to set.
     */
	public void setOutputFile(final File newOutputFile) {
		this.outputFile = newOutputFile;
	}

	/** Writes the result export to the given file.
     */
	public void writeResult(final ExportRunResult res) throws IOException, JDOMException {
		
        // The document is rendered to memory once. The same characters are then written out and
        // validated, so the file and the validated content are the same.
        XMLOutputter fmt = new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE));
        CharArrayWriter xmlCharArrayWriter= new CharArrayWriter();
        fmt.output(doc, xmlCharArrayWriter);
		// The output stream is closed here in every case, even when writing fails.
		Writer xmlWriter = new OutputStreamWriter(res.exportFile, "UTF8");
		
		char[] xmlArray = xmlCharArrayWriter.toCharArray();
		
		try {
			xmlWriter.write(xmlArray);
		} finally {
			xmlWriter.close();
		}

		// Validate the file
		validate(xmlArray);
	}
	
	
	private void validate(char[] xmlArray) throws IOException, JDOMException {
		try {
			// This turns on schema validation and points the no-namespace schema location at the
			// XSD name.
			getValidator().setFeature("http://apache.org/xml/features/validation/schema", true);
			getValidator().setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", "file:///" + getXsdName());
			getValidator().build(new CharArrayReader(xmlArray));
		} catch (JDOMException aEx) {
			// The message is logged and the exception is thrown again, so the caller still sees
			// the failure.
			logger.warn(aEx.getMessage());
			throw aEx;
		}		
	}
}
