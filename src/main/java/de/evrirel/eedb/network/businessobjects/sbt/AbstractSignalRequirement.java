/*
 * Persists the signal-related part of an SBT request: on top of the base fields it stores a coding
 * name and a unit name, and it answers other signal questions by delegating to the request.
 * Building from a request runs the base constructor, which stores the request before calling init,
 * so the overridden init can already use getRequest(). Entities loaded from the database start
 * without a request, and getRequest() then parses it from the stored XML on first use. Both paths
 * therefore reach the same delegating getters.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Abstract base class for a SBT signal requirement (called 'SBT-Antrag')
 */
@Entity
@Table(name = "SBT_SIG_REQ")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "REQ_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(value = DBObject.Customizer.class)
public abstract class AbstractSignalRequirement extends AbstractRequirement {

    /** Filterref element */
    public static final PrimitiveAttributeRef<String> CODING_NAME_REF = PrimitiveAttributeRef.create(AbstractSignalRequirement.class, "codingNameRef",
            String.class);
    public static final PrimitiveAttributeRef<String> UNIT_NAME_REF = PrimitiveAttributeRef.create(AbstractSignalRequirement.class, "unitNameRef",
            String.class);

    @Column(name = "COD_NAME_REF")
    private String codingNameRef;

    @Column(name = "UNIT_NAME_REF")
    private String unitNameRef;

    /** No argument constructor is needed by JPA */
    public AbstractSignalRequirement() {
    }

    /**
     * Creates a new requirement from the given request.
     *
     * @param _request the whole data of the request (xml content)
     */
    public AbstractSignalRequirement(SBTRequest _request) {
        super(_request);
    }

    @Override
    protected void init(SBTRequest _request) {
        super.init(_request);
        // Only a globally defined encoding has a name to store; otherwise codingNameRef stays
        // null.
        if (hasGlobalEncoding())
            setCodingNameRef(getRequest().getSBTSignalEncoding().getName());
        // Stores null when the request carries no unit.
        setUnitNameRef(getSBTUnit() != null ? getSBTUnit().getName() : null);
    }

    public String getCodingNameRef() {
        // This is decided from the request on every call, not from the stored field, so a signal
        // without a global encoding reads "* local *" even if a name was stored.
        return !getRequest().getSBTSignal().isGlobalEncodingDefined() ? "* local *" : codingNameRef;
    }

    public void setCodingNameRef(String codingNameRef) {
        this.codingNameRef = codingNameRef;
    }

    public String getUnitNameRef() {
        return unitNameRef;
    }

    public void setUnitNameRef(String unitNameRef) {
        this.unitNameRef = unitNameRef;
    }

    @Override
    public String getName() {
        // Unlike port requirements, there is no function part: export id 42 and signal "Speed"
        // give "42_Speed".
        return getExportId() + "_" + getSigNameRef();
    }

    public Signal getSBTSignal() {
        return getRequest().getSBTSignal();
    }

    public SignalEncoding getSBTSignalEncoding() {
        return getRequest().getSBTSignalEncoding();
    }

    public AbstractSignalEncodingAttributes getSBTEncodingAttributes() {
        return getRequest().getSBTEncodingAttributes();
    }

    public MOSTUnit getSBTUnit() {
        return getRequest().getSBTUnit();
    }

    @Override
    protected SBTSignalRequest getRequest() {
        // Narrows the base request; the cast throws ClassCastException if the request is not an
        // SBTSignalRequest.
        return (SBTSignalRequest) super.getRequest();
    }

    public boolean hasGlobalEncoding() {
        return getRequest().hasGlobalEncoding();
    }

    public boolean isDeleteRequest() {
        return getRequest().isDeleteRequest();
    }

}
