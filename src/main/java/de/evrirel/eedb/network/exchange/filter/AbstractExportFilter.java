/*
 * Base for all export filters: it holds the factory, the configuration and the XML job
 * description, and converts between them. A filter is built either directly from a Factory and a
 * Configuration, or from a JobType; that constructor stores the job, reads its file path and then
 * calls the subclass's initXMLType, which resolves element IDs through resolve and the init
 * helpers. A failed resolution goes through handleMissingData, which either throws at once or
 * collects the error, so that isInvalid and getErrorInfoString can report it later. createXMLJob
 * works in the other direction and writes the filter's values into a new JobType through fillType.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

public abstract class AbstractExportFilter 
implements Comparable<AbstractExportFilter> {

	/**
	 * Zusatz für den Jobnamen
	 */
	private static final String JOB_NAME_DELIMETER = "$";
	
	
	// Attribute
	
	/**
	 * Factory, über welche die Exportdaten gelesen werden
	 */
	private Factory fct;
	
	
    /**
     * Zugehörige XML-Export-Beschreibungsdatei, Zeiger
     */
    public JobType xml;


	/**
	 * Configuration the export refers to. The direct constructor or setCfg from init sets it;
	 * getTargetElementVersion, getTargetConfig, getJobName and isRelevantForSVAPilot read it.
	 */
	private Configuration cfg;
	
	/**
	 * gesetzt, wenn der Export gezippt werden soll
	 */
	public transient boolean zipExport = false;

    // andere Hilfs-Attribute
    
    /**
     * Pfad zur XML-Exportdatei
     */
    public String filePath;
    
    /**
     * importierter Timestamp
     */
    public Timestamp optionalRequiredDate;
    
    // ====================================================================
    // Helper and Utilities
    // ====================================================================
    
    private transient boolean throwMissingDataException = true;
    /**
     * Holds the errors gathered while throwMissingDataException is false; once it is non-empty,
     * isInvalid returns true, and getErrorInfoString lists its entries.
     */
    private transient Collection<MissingDataException> missingDataExceptions = new HashSet<MissingDataException>();

	
	// ====================================================================
    // Konstruktoren
    // ====================================================================

    protected AbstractExportFilter(Factory fct, JobType job, boolean throwMissingDataException) 
    throws MissingDataException {
    	// All three fields are set before initXML, because initXML reads xml and the subclass code
    	// it calls uses resolve, which needs fct and the throw flag.
    	this.fct = fct;
    	this.xml = job;
    	this.throwMissingDataException = throwMissingDataException;
        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet; they run afterwards and overwrite any value initXMLType gave to a field that has an
        // initializer.
        initXML();
    }

	protected AbstractExportFilter(Factory fct, JobType job) 
	throws MissingDataException {
    	// Defaults to throwing, so the first missing element aborts construction with a
    	// MissingDataException.
    	this(fct, job, true);
    }
    
    /**
     * Sehr allgemeiner Standardkonstruktor, um die Datensätze, z.B.
     * die zu exportierenden Gegenstände, zu definieren.
     * 
     * @param f Factory
     * @param c Konfiguration (bzgl. derer exportiert werden soll)
     */
    public AbstractExportFilter(Factory f, Configuration c) {
        // This path skips initXML, so xml and filePath stay null and no missing-data error is
        // raised or collected.
        fct = f;
        cfg = c;
    }

    protected abstract void initXMLType() throws MissingDataException;
    
    protected abstract void fillType(JobType.Type jt);

	/**
	 * @return ein String der den Filtertyp kennzeichnet
	 */
	public abstract String getJobTypeString();
	
	/**
	 * optional
	 * @return den zuständigen Dokumenttyp
	 */
	public String getDocumentType() {
		return null;
	}
	
	/**
	 * optional
	 * @return das exportierte Objekt
	 */
	public INameable getTargetElement() {
		return null;
	}
	
	/**
	 * optional
	 * @return die Version des exportierten Objekts
	 */
	public String getTargetElementVersion() {
		// Only a target that implements IVersion has a version number, and the number is requested
		// for cfg.
		if (getTargetElement() instanceof IVersion) {
			IVersion dbobjVersion = (IVersion) getTargetElement();
			return dbobjVersion.getNumber(cfg);
		}
		return null;
	}
	
	public INameable getTargetConfig() {
		return cfg;
	}
	
	/**
	 * optionale Zusatzinformationen
	 * @return String, welches etwas genauer definiert, was eigentlich
	 * 		exportiert werden soll.
	 */
	public String getExportObjectString() {
		// By default the description is the target's name, and it is null when there is no target.
		return (getTargetElement() != null) ? getTargetElement().getName() : null;
	}
	
	/**
	 * 
	 * @return ExportCategory
	 */
	public abstract ExportCategory getExportCategory();
	
	
	/**
	 * 
	 * @return ExportType
	 */
	public abstract ExportType getExportType();
	
	

    /**
     * @return der Job
     */
    public JobType getJob() {
        return xml;
    }
    
	/**
	 * Erzeugt einen globalen Job-Namen
	 * @return String, der den kompletten Jobnamen repräsentiert
	 */
	public String getJobName() {
		// Example: job type "CAN", configuration "C1" and target "Bus1" give "CAN$C1$Bus1";
		// without a configuration the name is "CAN$Bus1". The last part checks getTargetElement
		// but appends getExportObjectString, which subclasses may override.
		StringBuffer sb = new StringBuffer(getJobTypeString());
		sb.append(getTargetConfig() != null ? JOB_NAME_DELIMETER + getTargetConfig().getName() : "");
		sb.append(getTargetElement() != null ? JOB_NAME_DELIMETER + getExportObjectString() : "");
		return sb.toString();
	}

       
    /**
     * Copies the file path out of the job so that createXMLJob can write it back, then hands the
     * rest of the job to the subclass.
     */
    private void initXML() throws MissingDataException {
        filePath = xml.getFilepath();
        initXMLType();
    }
        
    /**
     * A null element is reported as an invalid filter document; in collecting mode the
     * configuration then stays unset.
     */
    protected void init(ElementType cfgElement) throws MissingDataException {
		if (cfgElement == null)
			handleMissingData("Invalid or inconsistent xml filter document");
		else
			setCfg(resolve(Configuration.class, cfgElement.getElementID()));
	}

    @SuppressWarnings("unchecked")
    protected <T extends IDBObject> T resolve(Class<T> elementClass, BigInteger id) 
    throws MissingDataException {
        // A lookup counts as missing when it returns null or an object that is not an instance of
        // the requested class; the check uses the runtime class, so subclasses of elementClass
        // pass.
        IDBObject element = fct.readObjectWithID(elementClass, id);
        if (element == null || !elementClass.isAssignableFrom(element.getClass()))
        	handleMissingData(createErrorMessage(elementClass, id));
        // The element is returned even after an error was collected, so in collecting mode callers
        // may get null back and must handle it.
        return (T) element;
    }
    

	/**
	 * ModuleInstance gets a fixed text. Any other class is looked up in the resource bundle under
	 * "Diff.Class." plus its simple name, for example "Diff.Class.Bus". If that lookup throws,
	 * Module and Bus subtypes get fixed texts and every other class gets a generic one.
	 */
	private String createErrorMessage(Class<? extends IDBObject> elementClass, BigInteger id) {
		String name = null;
		if (elementClass == ModuleInstance.class) {
			name = "FBlock- oder TModul-Zuordnung";
		}
		
		try {
			if (name == null) name =  ConstraintBundle.getBundle().getString("Diff.Class."+elementClass.getSimpleName());
		} catch (Exception e) {
			if (Module.class.isAssignableFrom(elementClass)) name = "FBlock- oder TModul-Zuordnung";
			else if (Bus.class.isAssignableFrom(elementClass)) name = "Bus, VLAN oder FlexRayChannel";
			else name = "Unbekanntes Element";
		}
		// Example: Bus with ID 42 and a failed bundle lookup give "Bus, VLAN oder FlexRayChannel
		// mit ID: 42 existiert nicht mehr".
		return String.format("%s mit ID: %s existiert nicht mehr", name, id);
	}
	
    /**
     * The exception is created in both modes, so a collected entry carries the same message the
     * thrown one would.
     */
    protected void handleMissingData(String error) throws MissingDataException {
		MissingDataException mde = new MissingDataException(error);
		if (throwMissingDataException) {
			throw mde;
		} else {
			missingDataExceptions.add(mde);
		}
	}
    
	protected void addElements(ElementListType e, Collection<? extends IDBObject> coll) {
		for (IDBObject v : coll)
			addElement(e, v);
	}
	
	protected void addElement(ElementListType e, IDBObject o) {
		// Each object becomes a new list entry that holds only its ID, the form that init and
		// resolve read back.
		ElementType element = e.addNewElement();
		element.setElementID(o.getId());
	}
	
	/**
	 * Unlike addElement, this does not attach the element to any list; the caller has to place it.
	 */
	protected ElementType createElement(IDBObject o) {
		ElementType e = ElementType.Factory.newInstance();
		e.setElementID(o.getId());
		return e;
	}
	
    /**
     * @return liefert ein neues Job-XML Objekt mit den Filterwerten
     */
    public JobType createXMLJob() {
        // The new job gets one Type child and the stored file path before fillType lets the
        // subclass write its filter values.
        JobType job = JobType.Factory.newInstance(ExportFilterHelper.getXMLOptions());
        JobType.Type type = job.addNewType();
        job.setFilepath(filePath);
        fillType(type);
        return job;
    }


	/**
	 * Returns null for null input, so callers can tell "no mapping" apart from an empty one; an
	 * IOException is only printed, and the properties read up to that point are returned.
	 */
	protected static Properties stringToProperties(String mappings) {
		if (mappings == null)
			return null;
		Properties props = new Properties();
		try {
			props.load(new StringReader(mappings));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}

	/**
	 * store is given an empty comment, so the text starts with a comment line and a timestamp line
	 * before the entries.
	 */
	protected static String propertiesToString(Properties mappings) {
		if (mappings == null)
			return null;
		
		StringWriter writer = new StringWriter();
		try {
			mappings.store(writer, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.getBuffer().toString();
	}
	
	
	/**
	 * The stream is closed in finally even when loading fails, and the IOException is passed on to
	 * the caller.
	 */
	public static Properties fileToProperties(File _file) throws IOException {
		Properties props = new Properties();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(_file);
			props.load(fileInputStream);
		} finally {
			if (fileInputStream != null) fileInputStream.close();
		}
		return props;
	}

	// GETTER / SETTER
	
    public Factory getFactory() {
        return this.fct;
    }
    
	public final void setFct(Factory fct) {
		this.fct = fct;
	}	
	
	/**
	 * @return einen Exporter, der diesem Job zugeordnet ist.
	 */
	public abstract IFilterCalledExport<?> createExporter();

	/**
	 * Filters are sorted only by their job type string, so filters of the same type compare as
	 * equal whatever their configuration or target.
	 */
	public int compareTo(AbstractExportFilter o) {
		return getJobTypeString().compareTo(o.getJobTypeString());
	}

	
	/**
	 * ist vom Inhalt her evtl. gleich?
	 */
	public abstract boolean similarTo(AbstractExportFilter filter);
	

	public final Configuration getCfg() {
		return cfg;
	}

	public final void setCfg(Configuration cfg) {
		this.cfg = cfg;
	}

	public ExportDiff getExportDiff() {
		return new ExportDiff(this);
	}
	
	/**
	 * optional: man kann einen Dateinamen individualisieren bzw. Platzhalter
	 * darin ersetzen
	 */
	public String finishFilenamePlaceholders(String filename, ExportJob exportJob) {
		return filename;
	}
	

	/**
	 * All four conditions must hold: the subclass opts in through useForSBTChanges, a
	 * configuration exists, it has the SVA pilot flag set, and the requirement belongs to it. The
	 * null check comes before the two calls on getCfg().
	 */
	public boolean isRelevantForSVAPilot(AbstractPortRequirement req) {
		return (useForSBTChanges() 
				&& getCfg() != null 
				&& getCfg().isUseSVAPilot() 
				&& req.isInConfiguration(getCfg()));
	}
	
	/**
	 * per default soll eine Diff über SBTChanges nicht stattfinden
	 */
	protected boolean useForSBTChanges() {
		return false;
	}

	/**
	 * In throwing mode this stays false, because errors are thrown instead of collected.
	 */
	public boolean isInvalid() {
		return !missingDataExceptions.isEmpty();
	}

	/**
	 * Liefert die beim Initialisieren gesammelten Fehler als HTML
	 */
	public String getErrorInfoString() {
		// The heading is always included, even when there are no collected errors.
		return "<html><b>Der Export enth\u00e4lt folgende Fehler:</b><br><br>"
		 + CollectionsOps.insertSeparator(missingDataExceptions, "<br>")
		 + "<br><br></html>";
	}
	
	public boolean isRenamingFilter() {
		return false;
	}
	
	
}
