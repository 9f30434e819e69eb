package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Abstract base class for a SBT port requirement (called 'SBT-Antrag')
 */
@Entity
@Table(name = "SBT_PORT_REQ")
@org.eclipse.persistence.annotations.Customizer(value = DBObject.Customizer.class)
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "REQ_TYPE", discriminatorType = DiscriminatorType.STRING)
@Access(AccessType.FIELD)
public abstract class AbstractPortRequirement extends AbstractRequirement implements IConfigurable {

    public static final String TODO_STRING = "TODO:";

    /** Filterref element */
    public static final PrimitiveAttributeRef<String> ECU_NAME_REF = PrimitiveAttributeRef.create(
            AbstractPortRequirement.class, "ecuNameRef", String.class);

    /** Default value if a requirement is for a whole ECU signal */
    public static final String DEFAULT_FUNKTION_NAME = "Basis_XIX_";

    /** The ECU name, used in the name if no function name is specified */
    @Column(name = "ECU_NAME_REF")
    private String ecuNameRef;

    /**
     * Function block name; when empty, getName falls back to DEFAULT_FUNKTION_NAME followed by the
     * ECU name.
     */
    @Column(name = "FBLOCK_NAME_REF")
    private String fBlockNameRef;

    @Column(name = "IS_TODO")
    @Convert(value = "BooleanConverter")
    private boolean todo = false;

    @Column(name = "USE_SVAPILOT")
    @Convert(value = "BooleanConverter")
    private boolean useSVAPilot = false;

    /**
     * Connections of the port, provided by the SBT xml
     */
    @OneToMany(targetEntity = PortConfigConnection.class, mappedBy = "portRequirement", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<PortConfigConnection> configConnections;

    /**
     * JPA constructor; configConnections is still set because the superclass constructor calls
     * initializeAssociations.
     */
    public AbstractPortRequirement() {
    }

    /**
     * Creates a new instance from a SBT request for a port, i.e. with information such as
     * quality, direction, etc.
     *
     * @param _request the request to create the instance from
     */
    public AbstractPortRequirement(SBTRequest _request) {
        super(_request);
        // Runs after super(_request), so initializeAssociations has already created
        // configConnections and init has copied the ECU and function block names.
        getRequest().createPortConnections(this);
    }

    /**
     * Returns the name of the ECU this port is based on
     *
     * @return the ECU name as string or an empty string if no ECU name is set
     */
    public String getEcuNameRef() {
        return ecuNameRef != null ? ecuNameRef : "";
    }

    /**
     * Sets the ECU association.
     *
     * @param ecuNameRef the name of the ECU this port is associated with
     */
    public void setEcuNameRef(String ecuNameRef) {
        this.ecuNameRef = ecuNameRef;
    }

    /**
     * Returns the fBlockNameRef.
     *
     * @return Returns the fBlockNameRef.
     */
    public String getFBlockNameRef() {
        return fBlockNameRef != null ? fBlockNameRef : "";
    }

    /**
     * Sets the fBlockNameRef.
     *
     * @param _fBlockNameRef The fBlockNameRef to set.
     */
    public void setFBlockNameRef(String _fBlockNameRef) {
        fBlockNameRef = _fBlockNameRef;
    }

    /**
     * Adds a connection to this port.
     *
     * @param _con the connection to add
     */
    public final void addConfigConnection(PortConfigConnection _con) {
        // Sets both sides of the relation, because the mapping is owned by
        // PortConfigConnection.portRequirement and only that side is persisted.
        configConnections.add(_con);
        _con.setPortRequirement(this);
    }

    /**
     * Removes the given config connection from this port
     * @param _con the connection to remove
     */
    public final void removeConfigConnection(PortConfigConnection _con) {
        // Only the set is changed; orphanRemoval deletes the removed connection from the database
        // when the change is committed.
        configConnections.remove(_con);
    }

    /**
     * Returns the connections of this port
     *
     * @return the port's connections
     */
    public final Set<PortConfigConnection> getConfigConnections() {
        return configConnections;
    }
    
    /**
     * Returns the port's connections whose status is null.
     * @return the pending connections
     */
    public Set<PortConfigConnection> getPendingConfigConnections(){
    	// A new set is returned, so callers can change it without touching the port's connections.
    	Set<PortConfigConnection> pending = new HashSet<PortConfigConnection>();
    	for(PortConfigConnection conn : getConfigConnections()){
    		if(conn.getStatus() == null)
    			pending.add(conn);
    	}
    	return pending;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    protected void initializeAssociations() {
        configConnections = new HashSet<PortConfigConnection>();
    }

    @Override
    public String getName() {
        // Example: export id 12, signal "Sig", no function block, ECU "Ecu1" gives
        // "12_Sig__Basis_XIX_Ecu1". A missing export id leaves the name starting with "_".
        return getExportIdAsString() + "_" + getSigNameRef() + "__"
               + (getFBlockNameRef().equals("") ? AbstractPortRequirement.DEFAULT_FUNKTION_NAME + getEcuNameRef() : getFBlockNameRef());
    }

    /**
     * Returns a prefix which is automatically prepended to the requirement's name,
     * depending on the status of the todo and useSVAPilot attributes.
     */
    public String getPrefix() {
        return useSVAPilot ? " Ameise:" : (isTodo() ? " ToDo:" : "");
    }

    @Override
    protected void init(SBTRequest _request) {
        super.init(_request);
        // Safe only because port requirements are always built from SBTPortRequest; any other
        // request type throws ClassCastException.
        this.ecuNameRef = ((SBTPortRequest) _request).getEcuName();
        this.fBlockNameRef = ((SBTPortRequest) _request).getFBlockName();
    }

    @Override
    public SBTPortRequest getRequest() {
        return (SBTPortRequest) super.getRequest();
    }

    /**
     * Also true when there are no connections at all.
     */
    public boolean isReceiving() {
        for (PortConfigConnection conn : getConfigConnections())
            if (conn.getDirection() != PortConfigConnection.Direction.IN)
                return false;
        return true;
    }

    public PortConfigConnection.Direction getDirection() {
        // Only the first connection is checked, and a HashSet has no fixed order, so mixed
        // directions give an arbitrary result. Returns null when there are no connections.
        return getConfigConnections().isEmpty() ? null : getConfigConnections().iterator().next().getDirection();
    }

    @Override
    public boolean isActive(Configuration r) {
        return isInConfiguration(r);
    }

    @Override
    public Collection<? extends ConfigurationAssignment> getConfigurationAssignments() {
        return Collections.emptyList();
    }

    @Override
    public boolean isInConfiguration(Configuration cfg) {
        // Superconfigurations are included, so a port assigned to a parent configuration also
        // counts as active in its children.
        return isInConfigurations(cfg.getAllSuperConfigurations(true));
    }

    public boolean isInConfigurations(Collection<Configuration> cfgs) {
        for (PortConfigConnection c : getConfigConnections())
            if (c.isInConfigurations(cfgs))
                return true;

        return false;
    }

    @Override
    public Collection<? extends Configuration> getConfigurations() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends DocumentLink> getDocumentLinks() {
        // Starts from the requirement's own source link, then adds each connection's log link that
        // is not null.
        HashSet<DocumentLink> links = new HashSet<DocumentLink>(super.getDocumentLinks());
        for (PortConfigConnection portConfig : configConnections) {
            if (portConfig.getLogLink() != null) {
                links.add(portConfig.getLogLink());
            }
        }
        return links;
    }

	/**
	 * Test if portrequirement can be exported to SBT. Returns false if the status of a
	 * connection is not set, or if the task status is CONFIRMED_BUT_MORE_TODO.
	 * 
	 * @return true if can be exported, false otherwise
	 */
	public boolean canExportReq() {
		for (PortConfigConnection portConfig : getConfigConnections()) {
			// Each connection's status must be true; one false or unset connection blocks the
			// export.
			if (!portConfig.getStatusAsBool()) {
				return false;
			}
		}
		return getTaskStatus() != TaskStatus.CONFIRMED_BUT_MORE_TODO;
	}

    /**
     * @return true if there are todo's or open points in the logs, false otherwise
     */
    public boolean hasToDoLogs() {
        for (PortConfigConnection portConfig : getConfigConnections())
            if (portConfig.hasToDoLog())
                return true;
        return false;
    }

    /**
     * @return Returns the todo.
     */
    public final boolean isTodo() {
        return todo;
    }

    /**
     * @param _todo The todo to set.
     */
    public final void setTodo(boolean _todo) {
        this.todo = _todo;
    }

    /**
     * @return Returns the useSVAPilot.
     */
    public final boolean isUseSVAPilot() {
        return useSVAPilot;
    }

    /**
     * @param _useSVAPilot The useSVAPilot to set.
     */
    public final void setUseSVAPilot(boolean _useSVAPilot) {
        this.useSVAPilot = _useSVAPilot;
    }

    /**
     * @return true if port for internal driver
     */
    public boolean isInternalSignal() {
        return getRequest().isInternalSignal();
    }
    
    /**
     * @return all log data from the port config connections
     */
    public Collection<String> getLogDataForSVA(){
           List<String> result = new ArrayList<String>();
           // The header entry is always first, so the list is never empty even without log data.
           result.add("Eintraege fuer: " + this.getExportIdAsString());
        for(PortConfigConnection pcc : getConfigConnections()){
            if(pcc.getLogData() != null){
                result.add(pcc.getLogData());
            }
        }
        return result;
    }

}
