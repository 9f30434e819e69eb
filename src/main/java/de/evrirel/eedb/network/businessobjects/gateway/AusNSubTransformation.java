/*
 * Implements one part of an AusN transformation that, unlike Auf1SubTransformation, carries its
 * own source info, source port, timeout cycle and type. Like Aus1Transformation, it registers
 * itself at its source port and at its source info, here through the sub-transformation variants
 * of those calls. The parent AusNTransformation links itself through primSetTransformation. The
 * type field is transient and is persisted as text through the property accessors getTLType and
 * setTLType.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.InfoOwner;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.indirection.ValueHolder;

/**
 * Ein Teil einer AusN Transformation mit eigener Quellinformation, eigenem Quellport und eigenem TimeOut-Zyklus.
 * 
 */
@Entity
@DiscriminatorValue(value = "AusNSubTransformation")
@Customizer(DBObject.Customizer.class)
@SuppressWarnings("unchecked")
@Access(AccessType.FIELD)
public class AusNSubTransformation extends SubTransformation implements InfoOwner {

    /**
     * @see DBObject#DIFF_COMPONENTS
     */
    public static final String[] DIFF_COMPONENTS = { "sourceInfo", "sourcePort" };

    /**
     * @see DBObject#DIFF_ATTRIBUTES
     */
    public static final String[] DIFF_ATTRIBUTES = { "timeOutCycle", "type" };

    /**
     * A null value means no timeout cycle is set.
     */
    @Column(name = "TOUT_CYCLE")
    private BigDecimal timeOutCycle = null;
    
    /**
     * New instances are KOP until setType or setTLType changes them.
     */
    @Transient
    private Type type = Type.KOP;

    // =============================================== Lifecycle ==============================================

    @Override
    public Set<Element> getChildrenVersions() {
        // The source info's children are added to the set that the super implementation returns.
        Set<Element> res = super.getChildrenVersions();
        if (getSourceInfo() != null) {
            res.addAll(getSourceInfo().getChildrenVersions());
        }
        return res;
    }
    
    @Override
    public boolean isActive(Configuration cfg) {
        // This uses the same rule as Aus1Transformation: the part is active only when the base
        // check passes and any source info is active too.
        return super.isActive(cfg) && (getSourceInfo() == null || getSourceInfo().isActive(cfg));
    }
    
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        backTransformation = new ValueHolder();
        // The source info is a plain field here rather than a holder, so null simply means none.
        sourceInfo = null;
    }

    @Override
    public AusNSubTransformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The source info is deep-copied, while the port must already be present in copyMap or the
        // assertion fails.
        AusNSubTransformation copy = (AusNSubTransformation) super.copy(reg, copyMap);
        if (getSourceInfo() != null) {
            AbstractInfo infoCopy = (AbstractInfo) getSourceInfo().copy(reg, copyMap);
            copy.setSourceInfoLocal(infoCopy);
        }
        if (getSourcePort() != null) {
            Port pCopy = (Port) copyMap.get(getSourcePort());
            Assert.isNotNull(pCopy);
            copy.setSourcePort(pCopy);
        }
        return copy;
    }

    @Override
    public void release() {
        super.release();
        // setSourceInfo(null) deregisters at the info and also clears the source sub-info.
        setSourceInfo(null);
    }

    // =============================================== AndereKlassen ==============================================

    @Override
    public AusNTransformation getTransformation() {
        return (AusNTransformation) backTransformation.getValue();
    }

    /**
     * This is package-private so that the parent AusNTransformation keeps the link.
     */
    void primSetTransformation(final AusNTransformation tp) {
        backTransformation.setValue(tp);
    }

    @Override
    public Port getSourcePort() {
        return super.getSourcePort();
    }

    @Override
    public void setSourcePort(Port p) {
        // The module rule matches Aus1Transformation, but the port records this as a source
        // sub-transformation.
        Assert.isTrue(getTransformationModule() == null || p == null 
                || getTransformationModule() == p.getModule());
        if (getSourcePort() != null) {
            getSourcePort().primRemoveSrcSubTransformation(this);
        }
        super.setSourcePort(p);
        if (getSourcePort() != null) {
            getSourcePort().primAddSrcSubTransformation(this);
        }
    }

    @Override
    public AbstractInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(AbstractInfo i) {
        // The old sub-info belongs to the old info, so it is cleared. setSourceInfoLocal skips
        // that step, which copy relies on.
        setSourceInfoLocal(i);
        setSourceSubInfo(null);
    }

    public void setSourceInfoLocal(AbstractInfo i) {
        // Registration moves from the old info to the new one around the assignment.
        if (sourceInfo != null) {
            sourceInfo.setAusNSubTransformationAndFixRegistrationAtSlaves(null);
        }
        sourceInfo = i;
        if (sourceInfo != null) {
            sourceInfo.setAusNSubTransformationAndFixRegistrationAtSlaves(this);
        }
    }

    // =============================================== Attributes/Associations ==============================================

    @Override
    public BigDecimal getTimeOutCycle() {
        return timeOutCycle;
    }

    public void setTimeOutCycle(BigDecimal timeOutCycle) {
        this.timeOutCycle = timeOutCycle;
    }

    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type pType) {
        this.type = pType;
    }
    
    // der Typ wird als Text in der Spalte TYPE gespeichert
    @Column(name = "TYPE")
    @Access(AccessType.PROPERTY)
    public String getTLType() {
        // The enum constant's name is the stored text; setTLType maps it back with valueOf, which
        // throws IllegalArgumentException for text that names no constant.
        return type.name();
    }

    public void setTLType(String t) {
        type = Type.valueOf(t);
    }
    
    // =============================================== Andere Methoden ==============================================

    @Override
    public TransformationModule getOwningModule() {
        // The owning module is the transformation's module.
        return getTransformationModule();
    }

    @Override
    public Collection<? extends AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo info) {
        // Only the source side is served, and only when active in cfg and info is the same object
        // as the source info. The singleton then holds getSourceSubInfo, which may be null.
        if(isActive(cfg) && info == getSourceInfo())
        {
            return Collections.singleton(getSourceSubInfo());
        }
        else
        {
            return Collections.emptyList();
        }
    }

}
