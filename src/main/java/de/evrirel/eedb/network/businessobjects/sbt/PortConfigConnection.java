package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.evrirel.eedb.network.businessobjects.ElementDocumentLink;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.ConversionValue;
import org.eclipse.persistence.annotations.ObjectTypeConverter;
import org.eclipse.persistence.annotations.ObjectTypeConverters;

/**
 * Verbindet den SteuergeraeteStatus vom PortRequirement pro Konfiguration.
 */
@Entity
@Table(name = "SBT_PORT_CONFIG")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
@ObjectTypeConverters({
	// The stored strings equal the enum names, so renaming a constant breaks reading existing
	// rows.
	@ObjectTypeConverter(name="DirectionConverter", objectType=PortConfigConnection.Direction.class, dataType=String.class, 
		conversionValues={
		@ConversionValue(objectValue="OUT", dataValue="OUT"), 
		@ConversionValue(objectValue="IN", dataValue="IN"),
		@ConversionValue(objectValue="ROUTING", dataValue="ROUTING") }),
	@ObjectTypeConverter(name="StatusConverter", objectType=PortConfigConnection.SBTStatus.class, dataType=String.class, 
		conversionValues={
		@ConversionValue(objectValue="COMMITED", dataValue="COMMITED"), 
		@ConversionValue(objectValue="REJECTED", dataValue="REJECTED") }) })
public class PortConfigConnection extends DependentElement implements Documented {
	/**
	 * Status des PortConfigConnection Objekt.
	 */
	public static enum SBTStatus
	{
		/**
		 * This spelling is also the stored database value; see StatusConverter.
		 */
		COMMITED, 
		REJECTED
	};
	
	public static enum Direction
	{
		/**
		 * Outbound (Sender)
		 */
		OUT,
		/**
		 * Inbound (Emfaenger)
		 */
		IN,
		/**
		 * Routing (werde nicht beruecksichtigt).
		 */
		ROUTING;
		
		/**
		 * The one-letter code becomes part of getLogFileName.
		 */
		public String getSBTShortcut()
		{
			switch (this) {
			case OUT:
				return ("S");
			case IN:
				return ("E");
			case ROUTING:
				return ("R");
			default:
				return "";
			}
		}
	};

	/**
	 * Attribute nach denen sortiert werden soll.
	 */
	private static final String[] SORT_ATTRIBUTES = { "configNameRef" };


	// This is read-only, because SBT_PORT_ID is written through the portRequirement join column.
	@Column(name = "SBT_PORT_ID", insertable = false, updatable = false)
	private BigInteger portId;
	@Column(name = "CONFIG_NAME_REF")
	private String configNameRef;
	@ManyToOne(targetEntity = AbstractPortRequirement.class)
	@JoinColumn(name = "SBT_PORT_ID")
	private AbstractPortRequirement portRequirement;
	@Column(name = "INCLUDE")
	@org.eclipse.persistence.annotations.Convert("BooleanConverter")
	private Boolean include;
	/**
	 * Flag zum anzeigen on es ein delete request ist.
	 */
	@Column(name = "DELETE_REQUEST")
	@org.eclipse.persistence.annotations.Convert("BooleanConverter")
	private boolean delete;
	@Column(name = "DIRECTION")
	@org.eclipse.persistence.annotations.Convert("DirectionConverter")
	private Direction direction;
	@Column(name = "STATUS")
	@org.eclipse.persistence.annotations.Convert("StatusConverter")
	private SBTStatus status;
	@Column(name="LOG_DATA")
	private String logData;
	
	/**
	 * Nicht validierte Einzelauswahlen fuer SVA Edit Master ToDo Verfahren.
	 */
	@Lob
    @Basic(fetch=FetchType.LAZY)
    @Column(name = "TODO_ENTRY", columnDefinition="BLOB")
	private byte[] todoSelectionsBytes;
	@Transient
	private SVATodoSelections todoSelections;

	@Transient
	/** Buffer der LogDatei (als Document Link). */
	private LogDocumentLink logLink;
	

	/**.
	 * Creates a new instance
	 **/
	public PortConfigConnection() {
	}
	
	
	/**
	 * Konstruktor für die allgemeine Erstellung von PortConfigConnections,
	 * also solche ohne das Setzen von Status-Parametern
	 * @param pConfigNameRef Name der Konfiguration
	 * @param pDirection Richtung
	 * @param pInclude Include-Wert
	 * @param pDelete true bei einem delete request
	 */
	public PortConfigConnection(String pConfigNameRef, Direction pDirection, Boolean pInclude, boolean pDelete) {
		super();
		setConfigNameRef(pConfigNameRef);
		setDirection(pDirection);
		setInclude(pInclude);
		setDelete(pDelete);
	}

	
	/**.
	 * {@inheritDoc}
	 **/
	@Override
	public String getName() {
		return getConfigNameRef();
	}

	/**.
	 * {@inheritDoc}
	 **/
	@Override
	public void release(Factory pFactory) {	}

	/**.
	 * {@inheritDoc}
	 **/
	@Override
	public void setName(String pName) {
		// nur lesend
	}


	@Override
	public Independent getIndependent() {
		return getPortRequirement();
	}

	/**
	 * @return Gibt den Konfigurationsnamen zurueck
	 */
	public String getConfigNameRef() {
		return configNameRef;
	}

	/**
	 * @param pConfigNameRef Setzt den Namen der Konfiguration
	 */
	public void setConfigNameRef(String pConfigNameRef) {
		configNameRef = pConfigNameRef;
	}

	/**
	 * @return Gibt den Port zurueck, von dem die CR abhaengt
	 */
	public AbstractPortRequirement getPortRequirement() {
		return portRequirement;
	}

	/**
	 * @param pPortRequirement Setzt den Port zu dem die CR gehoert
	 */
	public void setPortRequirement(AbstractPortRequirement pPortRequirement) {
		portRequirement = pPortRequirement;
	}

	/**
	 * @return the direction
	 */
	public Direction getDirection()
	{
		return direction;
	}

	/**
	 * @param pDirection the direction to set
	 */
	public void setDirection(Direction pDirection)
	{
		direction = pDirection;
	}

	/**
	 * @return Status Objekt.
	 */
	public SBTStatus getStatus() {
		return status;
	}

	// A null or REJECTED status both give false.
	public boolean getStatusAsBool()
	{
		return (status == SBTStatus.COMMITED);
	}

	/**
	 * Speichert den vorhandenen Informationen im Objekt.
	 * @param pStatus
	 *            Status Objekt.
	 */
	public void setStatus(SBTStatus pStatus) {
		this.status = pStatus;
	}
	
	// false clears the status to null rather than setting REJECTED.
	public void setStatus(boolean pStatusSel)
	{
		status = pStatusSel ? SBTStatus.COMMITED : null;
	}

	/**
	 * @return Include-Wert (true, false oder null)
	 */
	public Boolean getInclude()
	{
		return this.include;
	}
	
	public String getIncludeAsString()
	{
		if(include == null)
		{
			return "null";
		}
		else if(include)
		{
			return "true";
		}
		else
		{
			return "false";
		}
	}
	
	/**
	 * @param pIncluded Setzt einen true/false/null Wert, für Include
	 */
	public void setInclude(Boolean pIncluded)
	{
		this.include = pIncluded;
	}

	/**
	 * {@inheritDoc} 
	 * @see java.lang.Object#toString()
	 **/
	@Override
	public String toString() {
		return getConfigNameRef();
	}
	
	
	public final BigInteger getPortId() {
		return this.portId;
	}

	
	/**
	 * Nicht unterstuetzt.
	 * @param pPortId wird ignoriert
	 **/
	public final void setPortId(BigInteger pPortId) {
		// The id is owned by the portRequirement relation, so setting it directly is refused.
		throw new UnsupportedOperationException();
	}
	
	
	public static String[] sortBy()
	{
		return SORT_ATTRIBUTES;
	}
	
	
	public boolean isDeleteRequest() {
		return isDelete();
	}
	

	
	/**
	 * @return <code>true</code>, wenn die Richtung OUT ist.
	 */
	public boolean isSender()
	{
		return (getDirection() == Direction.OUT);
	}
	

	/**
	 * @return <code>true</code>, wenn die Richtung IN ist.
	 */
	public boolean isReceiver()
	{
		return (getDirection() == Direction.IN);
	}
	

	/**
	 * Gibt die Richtung des zugehoerigen Signal zurueck.
	 * @return "RECV" oder "SEND"
	 */
	public String getSignalDirection()
	{
		// Every direction that is not IN, including ROUTING and null, is reported as "SEND".
		return (isReceiver() ? "RECV" : "SEND");
	}
	
	
	/** 
	 * Prueft das Log.
	 * @return true, wenn das Log ToDo Eintraege hat
	 * */
	public boolean hasToDoLog() {
		return getLogData() != null && getLogData().contains("TODO:");
	}
	
	public void removeAllToDoLogEntries() {
		if(StringUtilities.notEmpty(logData)) {
			setLogData(logData.replaceAll("(?m)^TODO:.*", ""));
		}
	}
	
	/**
	 * Liefert den Link auf das Log, bei Bedarf erzeugt.
	 * @return der Link oder null, wenn kein Log vorhanden ist
	 */	
	protected LogDocumentLink getLogLink() {
		// The link is created only once log data exists and is then reused. It is not recreated
		// when the log changes.
		if(getLogData() == null) {
			return null;
		} else if(logLink == null){
			logLink = new LogDocumentLink(this);
		}
		return logLink;
	}

	/**
	 * @return die Logdaten
	 */
	public String getLogData() {
		return logData;
	}
	
	/** 
	 * Setzt die Logdaten und aktualisiert das ToDo-Flag des PortRequirements.
	 * @param pLog die Logdaten
	 */
	public void setLogData(String pLog) {
		this.logData = pLog;
		getPortRequirement().setTodo(hasToDoLog());
	}
	
	/** {@inheritDoc} 
	 * @see de.evrirel.eedb.network.businessobjects.Documented#addDocumentLink(java.lang.String, java.lang.String)
	 */
	@Override
	public void addDocumentLink(String pName, String pPath) {
		// ignore this
	}
	
	
	/** {@inheritDoc} 
	 * @see de.evrirel.eedb.network.businessobjects.Documented#getDocumentLinks()
	 */
	@Override
	public Collection<? extends DocumentLink> getDocumentLinks() {
		return null;
	}
	
	
	/** {@inheritDoc} 
	 * @see de.evrirel.eedb.network.businessobjects.Documented#removeDocumentLink(de.evrirel.eedb.network.businessobjects.DocumentLink)
	 */
	@Override
	public void removeDocumentLink(DocumentLink pLink)
	{
		// ignoriere
	}
	
	
	/** {@inheritDoc} 
	 * @see de.evrirel.eedb.network.businessobjects.Documented#addDocumentLink(de.evrirel.eedb.network.businessobjects.ElementDocumentLink)
	 */
	@Override
	public void addDocumentLink(ElementDocumentLink pDoc) {
		// ignoriere
	}
	
	
	public String getLogFileName(){
		String directionString = getDirection() == null ? "" : getDirection().getSBTShortcut();
		String aktionText;
		
		if (isDeleteRequest()) {
			// For a delete request, include false gives an empty action, and true or null gives
			// "AE". Otherwise false gives "DH", and true or null gives "AH". For example, port P,
			// config C, OUT, insert and include true give "P_C_S_AH.log".
			aktionText = (include != null && include.booleanValue() == false) ? "" : "AE";
		}
		else {
			aktionText = (include != null && include.booleanValue() == false) ? "DH" : "AH"; 
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(getPortRequirement().getName());
		sb.append('_');
		sb.append(getConfigNameRef());
		sb.append('_');
		sb.append(directionString);
		sb.append('_');
		sb.append(aktionText);
		sb.append(".log");
		
		return sb.toString();
	}
	
	public String getLogFilePath(){
		return getLogFileName();
	}
	
	/** 
	 * @return True, wenn die Direction und die Daten gesetzt sind.
	 */
	public boolean canRunSVAPilot() {
		// A committed connection is never run again.
		if(getStatusAsBool()) {
			return false;
		}
		
		if(direction == null || direction == Direction.ROUTING) {
			return false;
		}
		
		// A delete request needs an F-block name on the port requirement.
		if(isDeleteRequest() && StringUtilities.isEmpty(getPortRequirement().getFBlockNameRef())) {
			return false;
		}
		
		return true;
	}
	
	public final boolean isDelete() {
		return delete;
	}

	
	public final void setDelete(boolean pDelete) {
		this.delete = pDelete;
	}
	
	/** 
	 * @param pCfgs Liste von Konfigurationen
	 * @return True, wenn der Name dieser PCC in der uebergebenen Configurations ist
	 */
	public boolean isInConfigurations(Collection<Configuration> pCfgs) { // NOPMD
		for(Configuration c : pCfgs) {
			// Names are compared exactly, and a null configNameRef never matches.
			if(c.getName().equals(getConfigNameRef())) {
				return true;
			}
		}
		return false;
	}
	
	
	/** (siehe usage).
	 * Lazy loading der SVATodoSelections.
	 * @return <b>todoSelections</b> - the TodoSelections
	 **/
	public final SVATodoSelections getTodoSelections()
	{
		if(todoSelections == null) {
			// With no stored blob, an empty selection set is used; it is persisted only after the
			// first change.
			todoSelections = todoSelectionsBytes != null ? SVATodoSelections.deserialize(todoSelectionsBytes) : new SVATodoSelections();
		}
		return todoSelections;
	}

	
	/** (siehe usage).
	 * @return true, wenn Selections vorhanden sind
	 **/
	public final boolean hasToDoSelections() {
		return getTodoSelections().hasSelections();
	}
	
	/** (siehe usage).
	 * @param pElements the Collection of elements to set
	 * @param pDependent DBObject in context
	 * @param <T> the type of the elements
	 * @return <b>todo</b> - alle ToDo Selektionen
	 **/
	public final <T extends DBObject> List<T> getTodoSelections(Collection<T> pElements, DBObject pDependent) { 
		return getTodoSelections().getTodoSelections(pElements, pDependent);
	}

	
	/**
	 * Speichert die uebergebenen SVADocElements als ToDoSelection.
	 * @param pSelections Elemente
	 * @param pDependent DBObject
	 */
	public final void setTodoSelections(Collection<? extends DBObject> pSelections, DBObject pDependent) {
		getTodoSelections().setTodoSelections(pSelections, pDependent);
		// The bytes are written again after each change so that the persisted LOB reflects the
		// cached object.
		todoSelectionsBytes = SVATodoSelections.serialize(getTodoSelections());
	}


	/**
	 * Fuegt eine neue Einzelauswahl der vorhandenen hinzu.
	 * @param pNewSelection Einzelauswahl
	 */
	public final void addTodoSelection(SVATodoSelection pNewSelection) {		
		getTodoSelections().addSelection(pNewSelection);
		todoSelectionsBytes = SVATodoSelections.serialize(getTodoSelections());
	}


	public boolean isInternalSignal() {
		return getPortRequirement().isInternalSignal();
	}
		
	
	
}
