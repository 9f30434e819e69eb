/*
 * Adds five inheritable transfer settings to a configuration assignment owned by an
 * AbstractTransfer: the booleans fusi, sok and vfb, a kl15Aus value and a positive initial value.
 * The settings live in C_SIGXFER_CA, while the owner reference is stored in CONFIGASS. copy gives
 * the new assignment the copy() result of each setting. isRedundant is true only when the base
 * assignment is redundant and all five settings inherit.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableKlemme15AusType;
import de.tellevo.inheritable.InheritablePositiveBigInteger;

import java.math.BigInteger;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "C_SIGXFER_CA")
@DiscriminatorValue("Transfer")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4Transfer extends ConfigurationAssignment {

    /**
     * Each ref pairs a field name declared below with that field's inheritable type, so the
     * strings and the fields should be renamed together.
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> 
           FUSI_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4Transfer.class, "fusi",  InheritableBoolean.class);
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> 
           SOK_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4Transfer.class, "sok",  InheritableBoolean.class);
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> 
           VFB_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4Transfer.class, "vfb",  InheritableBoolean.class);
    public static final InheritableAttributeRef<AbstractTransfer.KLEMME15AUS, InheritableKlemme15AusType> 
           KL15AUS_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4Transfer.class, "kl15Aus",  InheritableKlemme15AusType.class);
    public static final InheritableAttributeRef<BigInteger, InheritablePositiveBigInteger> 
           INITVALUE_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4Transfer.class, "initValue",  InheritablePositiveBigInteger.class);

    /**
     * The join column is placed in CONFIGASS rather than in this entity's C_SIGXFER_CA table;
     * primSetOwner sets only this reference and updates nothing on the AbstractTransfer side.
     */
    @ManyToOne
    @JoinColumn(name="OWNER_ID", table="CONFIGASS")
    private AbstractTransfer owner = null;

    /**
     * Each setting starts as a fresh inheritable and overrides only its val column here.
     */
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="FUSI"))
    private InheritableBoolean fusi = new InheritableBoolean();

    @Embedded
    @AttributeOverride(name="val" ,column=@Column(name="SOK"))
    private InheritableBoolean sok = new InheritableBoolean();

    @Embedded
    @AttributeOverride(name="val" ,column=@Column(name="VFB"))
    private InheritableBoolean vfb = new InheritableBoolean();

    @Embedded
    @AttributeOverride(name="val" ,column=@Column(name="KLEMME15AUS"))
    private InheritableKlemme15AusType kl15Aus = new InheritableKlemme15AusType();

    @Embedded
    @AttributeOverride(name="val" ,column=@Column(name="INIT_VALUE"))
    private InheritablePositiveBigInteger initValue = new InheritablePositiveBigInteger();


    /**
     * Standard Constructor
     */
    public ConfigurationAssignment4Transfer() {
        super();
    }

    @Override
    public AbstractTransfer getOwner() {
        return owner;
    }

    public void primSetOwner(AbstractTransfer owner) {
        this.owner = owner;
    }
    /**
     * @return the fusi
     */
    public InheritableBoolean getFusi() {
        return fusi;
    }

    /**
     * @param selected the fusi to set
     */
    public void setFusi(InheritableBoolean selected) {
        // Stores the given instance itself, so a caller holding it sees later changes; null must
        // not be passed, since copy and isRedundant call methods on every setting field.
        this.fusi = selected;
    }

    /**
     * @return the sok
     */
    public InheritableBoolean getSok() {
        return sok;
    }

    /**
     * @param selected the sok to set
     */
    public void setSok(InheritableBoolean selected) {
        this.sok = selected;
    }

    /**
     * @return the vfb
     */
    public InheritableBoolean getVfb() {
        return vfb;
    }

    /**
     * @param selected the vfb to set
     */
    public void setVfb(InheritableBoolean selected) {
        this.vfb = selected;
    }

    /**
     * @return the kl15Aus
     */
    public InheritableKlemme15AusType getKl15Aus() {
        return kl15Aus;
    }

    /**
     * @param klemme15Aus the kl15Aus to set
     */
    public void setKl15Aus(InheritableKlemme15AusType klemme15Aus) {
        this.kl15Aus = klemme15Aus;
    }

    /**
     * @return the initValue
     */
    public InheritablePositiveBigInteger getInitValue() {
        return initValue;
    }

    /**
     * @param initValue the initValue to set
     */
    public void setInitValue(InheritablePositiveBigInteger initValue) {
        this.initValue = initValue;
    }

    @Override
    public ConfigurationAssignment4Transfer copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        ConfigurationAssignment4Transfer copy = (ConfigurationAssignment4Transfer)super.copy(reg, copyMap);
        // The cast requires super.copy to return this class; the owner is not assigned in this
        // method, and each of the five settings is replaced by its copy() result.
        copy.fusi = this.fusi.copy();
        copy.sok = this.sok.copy();
        copy.vfb = this.vfb.copy();
        copy.initValue = this.initValue.copy();
        copy.kl15Aus = this.kl15Aus.copy();
        return copy;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.ConfigurationAssignment#isRedundant()
     */
    @Override
    public boolean isRedundant() {
        // Example: with the base redundant and fusi, sok, vfb and initValue inheriting but kl15Aus
        // set locally, the result is false, because all six conditions must be true.
        return super.isRedundant() && 
                this.fusi.getInherit() &&
                this.sok.getInherit() && 
                this.vfb.getInherit() &&
                this.initValue.getInherit() &&
                this.kl15Aus.getInherit(); 
    }


}
