package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.evrirel.eedb.network.businessobjects.ElementDocumentLink;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.errorhandling.SBTExportFailedInvalidDocumentException;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;
import de.tellevo.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.autosar.x322.AUTOSARDocument;

/**
 * Abstract base class for a SBT requirement (called 'SBT-Antrag').
 * Encapsulates a SBT export file in XML and the document link for it.
 */
@MappedSuperclass
@AttributeOverride(name = "name", column = @Column(name = "IMPORT_ID"))
@Access(AccessType.FIELD)
public abstract class AbstractRequirement extends IndependentElement implements Documented {

	/**
	 * Status of the request. Mapped via String to database.
	 */
	public enum TaskStatus {
		/** No status. */
		UNDEFINED,

		/**
		 * The transfer is still to be done.
		 */
		TRANSFER_TODO,

		/**
		 * Transfer was done, triggering is todo.
		 */
		TRANSFER_DONE,

		/**
		 * Transfer is to be done and there is more to do afterwards.
		 */
		TRANSFER_AND_MORE_TODO,

		/**
		 * Transfer was done and there is more to do.
		 */
		TRANSFER_DONE_MORE_TODO,

		/**
		 * Triggering was done and there is more to do.
		 */
		TRIGGERING_DONE_MORE_TODO,

		/**
		 * Transfer and triggering are done, but the request has still to be confirmed.
		 */
		CONFIRMED_BUT_MORE_TODO,

		/**
		 * Tasks are done and more todo's should be done.
		 */
		MORE_TODO,

		/**
		 * The function was deleted in SBT.
		 */
		DELETE_TODO,

		/**
		 * All tasks are done.
		 */
		FINISHED;

		/**
		 * Returns true if the status is once set after the transfer was made, i.e. if the
		 * status is one of
		 * {@link #TRANSFER_DONE}, {@link #TRANSFER_DONE_MORE_TODO},
		 * {@link #CONFIRMED_BUT_MORE_TODO}, {@link #MORE_TODO} or {@link #FINISHED}.
		 */
		public boolean isTransferDone() {
			// TRANSFER_TODO, TRANSFER_AND_MORE_TODO, TRIGGERING_DONE_MORE_TODO, DELETE_TODO and
			// UNDEFINED return false.
			return this == TRANSFER_DONE
			|| this == TRANSFER_DONE_MORE_TODO
			|| this == CONFIRMED_BUT_MORE_TODO
			|| this == MORE_TODO
			|| this == FINISHED;
		}

		/**
		 * Returns true if the status is once set after the triggering was made, i.e. if the
		 * status is one of
		 * {@link #TRIGGERING_DONE_MORE_TODO}, {@link #CONFIRMED_BUT_MORE_TODO},
		 * {@link #MORE_TODO} or {@link #FINISHED}.
		 */
		public boolean isTriggeringDone() {
			return this == TRIGGERING_DONE_MORE_TODO
			|| this == CONFIRMED_BUT_MORE_TODO
			|| this == MORE_TODO
			|| this == FINISHED;
		}

		/**
		 * Returns true if the status is one with a todo to be done after the completion
		 * (i.e. finishing the task), which is one of
		 * {@link #TRANSFER_DONE_MORE_TODO} or
		 * {@link #TRANSFER_AND_MORE_TODO}.
		 */
		public boolean needsCompletion() {
			return this == TRANSFER_AND_MORE_TODO
			|| this == TRANSFER_DONE_MORE_TODO;
		}

		/**
		 * Returns true if the status is {@link #UNDEFINED} or {@link #DELETE_TODO}.
		 */
		public boolean needsDeletion() {
			return this == UNDEFINED
			|| this == DELETE_TODO;
		}
	}

	/** Filterref element */
	public static final PrimitiveAttributeRef<String> SIGNAL_NAME_REF = PrimitiveAttributeRef.create(AbstractRequirement.class, "sigNameRef",
			String.class);
	/**
	 * The declared type String does not match the Integer class passed in; filters built on this
	 * reference work with an Integer value.
	 */
	public static final PrimitiveAttributeRef<String> EXPORT_ID_REF = PrimitiveAttributeRef.create(AbstractRequirement.class, "exportId",
			Integer.class);

	private static final String[] SORT_ATTRIBUTES = new String[] { "exportId" };

	/**
	 * ExportID of the requirement. Is set on import.
	 */
	@Column(name = "EXPORT_ID")
	private Integer exportId;

	/**
	 * The whole xml of the request. Used to lookup the request's data.
	 */
	@Column(name = "XML_DATA")
	private String xmlData;

	/** Name of the signal the request refers to */
	@Column(name = "SIG_NAME_REF")
	private String sigNameRef;

	/**
	 * Optimistic lock: JPA compares and bumps this timestamp on each update, so concurrent edits
	 * raise a lock exception.
	 */
	@Column(name = "VERSION" )
	@Version
	private Timestamp timeStamp;

	/**
	 * Not persisted as a field; it is stored through the property accessors getTLTaskStatus and
	 * setTLTaskStatus.
	 */
	@Transient
	private TaskStatus taskStatus = TaskStatus.UNDEFINED;

	/**
	 * Not persisted; it is rebuilt lazily from xmlData in getRequest.
	 */
	@Transient
	private SBTRequest request;

	@Transient
	private RequirementDocumentLink documentLink;

	/** No argument constructor is needed by JPA */
	public AbstractRequirement() {
		// Called here because this constructor runs before subclass field initializers, so
		// subclasses create their collections in this hook.
		initializeAssociations();
	}

	/**
	 * Creates a new requirement from the given request.
	 *
	 * @param _request the whole data of the request (xml content)
	 */
	public AbstractRequirement(SBTRequest _request) {
		this();
		this.request = _request;
		// This is a virtual call from the constructor; overrides run before subclass fields are
		// initialized.
		init(_request);
	}

	public static String[] sortBy() {
		return SORT_ATTRIBUTES;
	}

	/** Initializes member variables from a request. Override to add further initializations */
	protected void init(SBTRequest _request) {
		// The entity name, mapped to the IMPORT_ID column, holds the export file name.
		setName(_request.getExportFile());
		setSigNameRef(_request.getSignalName());
		this.exportId = _request.getExportID();
		this.xmlData =  _request.getXMLContent();
	}

	/**
	 * Must be overriden if an association was used. That stunt must be done, because
	 * constructors of superclasses are called before constructors of subclasses are initialized.
	 */
	protected void initializeAssociations(){
	}

	/** @return the import filename of the SBT xml file */
	public final String getImportFile() {
		return super.getName();
	}

	/**
	 * Despite its name, this sets the entity name (the import file), not exportId.
	 */
	public final void setExportId(String _exportStr) {
		setName(_exportStr);
	}

	public String getSigNameRef() {
		return sigNameRef != null ? sigNameRef : "";
	}

	public void setSigNameRef(String _sigNameRef) {
		sigNameRef = _sigNameRef;
	}

	/** @return the persistence time stamp of this entity */
	public final Date getTimeStamp() {
		return timeStamp;
	}

	@Override
	public void release(Factory _fct){
		// nothing to do
	}
	
	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException{
		// Throws unless the user may delete this concrete class.
		if (!pUser.isAllowedToDelete(getClass()))
			throw new UnsufficientRightsToReleaseException(this);
	}

	/** Always returns false. */
	@Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return false;
	}

	/** Returns true if the user has SBT access */
	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		return pUser.hasSbtAccess();
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	/**
	 * Returns the export id.
	 *
	 * @return the export id, or null if none is set
	 */
	public Integer getExportId() {
		return exportId;
	}

	/**
	 * Sets the export id.
	 *
	 * @param _exportID the  ID exported by the tool
	 */
	public void setExportId(Integer _exportID) {
		exportId = _exportID;
	}

	/**
	 * Returns a textual form of export ID as String.
	 *
	 * @return string form of export ID
	 */
	public String getExportIdAsString(){
		return getExportId() != null ? String.valueOf(getExportId()) : "";
	}

	/**
	 * Returns a textual form of the task status mainly needed by JPA.
	 * @return a represenation of the task status.
	 */
	@Column(name = "TASK_STATUS")
	@Access(AccessType.PROPERTY)
	public String getTLTaskStatus(){
		// Uses the enum constant name, so renaming a constant breaks rows that are already stored.
		return taskStatus == null ? null : taskStatus.toString();
	}

	/**
	 * Receives a textual form of the task status mainly needed by JPA
	 * @param _status the textual representation of the task status as returned by
	 * {@link #getTLTaskStatus()}
	 */
	public void setTLTaskStatus(String _status) {
		// TaskStatus.valueOf throws IllegalArgumentException for a stored value with no matching
		// constant.
		this.taskStatus = _status == null ? null : TaskStatus.valueOf(_status);
	}

	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(TaskStatus _status) {
		this.taskStatus = _status;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void addDocumentLink(String name, String path) {
	}

	@Override
	public void addDocumentLink(ElementDocumentLink element) {
	}

	@Override
	public Collection<? extends DocumentLink> getDocumentLinks() {
		return Collections.singleton(getSourceLink());
	}

	@Override
	public void removeDocumentLink(DocumentLink link) {
	}

	protected RequirementDocumentLink getSourceLink() {
		// Created lazily and cached; the field is transient, so it is not kept across persistence
		// loads.
		if (documentLink == null)
			documentLink = new RequirementDocumentLink(this);
		return documentLink;
	}

	protected SBTRequest getRequest() {
		if (request == null)
			try {
				// Parses xmlData on first access; invalid stored XML becomes an unchecked
				// exception.
				request = SBTRequest.create(null, parseDocument(this), true);
			} catch (SBTImportFailedInvalidDocumentException e) {
				throw new RuntimeException("Invalid xml clob data", e);
			}
		return request;
	}

	public String getRequester() {
		return getRequest().getRequester();
	}

	public String getXMLDataForAccept() throws SBTExportFailedInvalidDocumentException {
		return getRequest().insertCommitStatusAccept();
	}

	public String getXMLDataForReject(String _reason) throws SBTExportFailedInvalidDocumentException {
		return getRequest().insertCommitStatusReject(_reason);
	}

	private static String replaceVersion(String val) {
		// Rewrites the 3.2.0 namespace and schema location to 3.2.2 so the 3.2.2 XMLBeans parser
		// accepts older exports.
		return val
		.replace("xmlns=\"http://autosar.org/3.2.0\"", "xmlns=\"http://autosar.org/3.2.2\"")
		.replace(
				"schemaLocation=\"http://autosar.org/3.2.0 autosar_3-2-0.xsd\"",
		"schemaLocation=\"http://autosar.org/3.2.2 autosar_3-2-2.xsd\"");
	}

	public static AUTOSARDocument parseDocument(AbstractRequirement req) {
		// Fails on null or empty XML data before parsing is attempted.
		Assert.isTrue(req.getXmlData() != null && !req.getXmlData().isEmpty());
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(replaceVersion(req.getXmlData()).getBytes("UTF-8"));
			return AUTOSARDocument.Factory.parse(is);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public boolean canBeDeletedByUser(Factory fct, HashSet<String> reasons) {
		// All three checks must pass: baseline, editable and delete right. Otherwise a German
		// explanation is added to reasons.
		if(fct.isBaseline() && fct.isEditable() && fct.getUser().isAllowedToDelete(this.getClass())){
			return true;
		} else {
			reasons.add("Sie benötigen die Rolle 'SBT' und müssen sich in einer editierbaren Baseline befinden, um SBT-Anträge löschen zu können");
			return false;
		}
	}

}
