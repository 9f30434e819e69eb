/*
 * Links a Port to a configuration and stores, for that pair, an optional switch-port parameter and
 * an optional ECU-port parameter, each with its own inherit flag. The public getters and setters
 * translate between an inherit flag plus a lazily loaded ValueHolder and an
 * InheritableToOneRelation. Inheriting clears the stored parameter, and an explicit value stores
 * it. The private setters keep each parameter's back-reference current by removing this assignment
 * from the old parameter and adding it to the new one, and copy and release both go through them.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Diese Klasse verbindet die Objecte {@link Port} und {@link Configuration} und speichert die
 * Vererbungsinformationen für die hierarchische Zusammenstellung von {@link Port}s über Lokationen.
 * 
 * @see ConfigurationAssignment
 */
@Entity
@Table(name = "PORT_CA")
@DiscriminatorValue(value = "Port")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4Port extends ConfigurationAssignment {

  public static final InheritableAttributeRef<SwitchPortParameter, InheritableToOneRelation<SwitchPortParameter>> SWITCH_PORT_PARAMETER_REF = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4Port.class, "switchPortParameter", InheritableToOneRelation.class);

  public static final InheritableAttributeRef<ECUPortParameter, InheritableToOneRelation<ECUPortParameter>> ECU_PORT_PARAMETER_REF = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4Port.class, "ecuPortParameter", InheritableToOneRelation.class);

  /**
   * Defaults to true, so a new assignment inherits until setSwitchPortParameter receives an
   * explicit value. isRedundant also reads this flag.
   */
  @Column(name = "INHERIT_SWITCH_PORT")
  @Convert("BooleanConverter")
  private boolean inheritSwitchPortParameter = true;

  /**
   * The ValueHolder must be created in initializeAssociations, because primGetSwitchPortParameter
   * calls getValue without a null check.
   */
  @ManyToOne(targetEntity = SwitchPortParameter.class)
  @JoinColumn(name = "SWITCH_PORT_PARAM_ID")
  private ValueHolderInterface switchPortParameter;

  @Column(name = "INHERIT_ECU_PORT_PARAM")
  @Convert("BooleanConverter")
  private boolean inheritECUPortParameter = true;

  @ManyToOne(targetEntity = ECUPortParameter.class)
  @JoinColumn(name = "ECU_PORT_PARAM_ID")
  private ValueHolderInterface ecuPortParameter;

  /**
   * Stored in OWNER_ID of the CONFIGASS table rather than in PORT_CA.
   */
  @ManyToOne
  @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
  private Port owner = null;

  /**
   * Alle Collections initialisieren
   */
  @Override
  public void initializeAssociations() {
    super.initializeAssociations();
    this.switchPortParameter = new ValueHolder();
    this.ecuPortParameter = new ValueHolder();
  }

  @Override
  public ConfigurationAssignment4Port copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
    ConfigurationAssignment4Port copy = (ConfigurationAssignment4Port) super.copy(reg, copyMap);
    // The copy refers to the same parameter objects, not copies of them, and registers itself in
    // their back-references through the private setters.
    if (this.primGetSwitchPortParameter() != null) {
      copy.primSetSwitchPortParameter(primGetSwitchPortParameter());
    }
    if (this.primGetECUPortParameter() != null) {
      copy.primSetECUPortParameter(primGetECUPortParameter());
    }

    return copy;
  }

  /**
   * releases this
   */
  @Override
  public void release() {
    super.release();
    // Setting the parameters to null removes this assignment from the old parameters'
    // back-references.
    primSetSwitchPortParameter(null);
    primSetECUPortParameter(null);
  }

  @Override
  public boolean isRedundant() {
    // The assignment is redundant only if the parent agrees and both parameters inherit.
    return super.isRedundant() && this.inheritSwitchPortParameter && this.inheritECUPortParameter;
  }

  @Override
  public Port getOwner() {
    return this.owner;
  }

  /**
   * Besitzerobject setzen.
   * 
   * @param p
   *          Neuer Besitzer
   */
  public void primSetOwner(final Port p) {
    this.owner = p;
  }

  SwitchPortParameter primGetSwitchPortParameter() {
    return (SwitchPortParameter) this.switchPortParameter.getValue();
  }

  /**
   * Setzt den Switch-Port-Parameter ohne Vererbung und hält die Rückreferenz im Parameter-Objekt aktuell.
   * 
   * @param param
   *          Neuer Switch-Port-Parameter
   */
  private void primSetSwitchPortParameter(SwitchPortParameter param) {
    // The old parameter is detached before the value is replaced; otherwise it would keep pointing
    // at this assignment. Passing the same parameter again removes the reference and then adds it
    // back.
    if (primGetSwitchPortParameter() != null) {
      primGetSwitchPortParameter().primRemovePort(this);
    }
    this.switchPortParameter.setValue(param);
    if (primGetSwitchPortParameter() != null) {
      primGetSwitchPortParameter().primAddPort(this);
    }
  }

  /**
   * Direktzugriff auf das ECU-Port-Parameter des Konfigurationsassignments ohne Vererbung.
   * 
   * @return Das ECU-Port-Parameter
   */
  ECUPortParameter primGetECUPortParameter() {
    return (ECUPortParameter) this.ecuPortParameter.getValue();
  }

  private void primSetECUPortParameter(ECUPortParameter param) {
    if (primGetECUPortParameter() != null) {
      primGetECUPortParameter().primRemovePort(this);
    }
    this.ecuPortParameter.setValue(param);
    if (primGetECUPortParameter() != null) {
      primGetECUPortParameter().primAddPort(this);
    }
  }

  /**
   * Direktzugriff auf den Switch-Port-Parameter des Konfigurationsassignments mit Vererbung.
   * 
   * @return Der Switch-Port-Parameter
   */
  public InheritableToOneRelation<SwitchPortParameter> getSwitchPortParameter() {
    // While inheriting, this returns an empty inheriting relation and ignores any stored value.
    return this.inheritSwitchPortParameter ? new InheritableToOneRelation<SwitchPortParameter>() : new InheritableToOneRelation<SwitchPortParameter>(primGetSwitchPortParameter());
  }

  public void setSwitchPortParameter(InheritableToOneRelation<SwitchPortParameter> value) {
    // An explicit null value sets inherit to false and stores no parameter, which means
    // "explicitly none" rather than inherited.
    if (value.getInherit()) {
      this.inheritSwitchPortParameter = true;
      primSetSwitchPortParameter(null);
    } else {
      this.inheritSwitchPortParameter = false;
      primSetSwitchPortParameter(value.getValue());
    }
  }

  /**
   * Direktzugriff auf das ECU-Port-Parameter des Konfigurationsassignments mit Vererbung.
   * 
   * @return Das ECU-Port-Parameter
   */
  public InheritableToOneRelation<ECUPortParameter> getECUPortParameter() {
    // Follows the same rule as getSwitchPortParameter: the inherit flag wins over any stored
    // value.
    return this.inheritECUPortParameter ? new InheritableToOneRelation<ECUPortParameter>() : new InheritableToOneRelation<ECUPortParameter>(primGetECUPortParameter());
  }

  public void setECUPortParameter(InheritableToOneRelation<ECUPortParameter> value) {
    if (value.getInherit()) {
      this.inheritECUPortParameter = true;
      primSetECUPortParameter(null);
    } else {
      this.inheritECUPortParameter = false;
      primSetECUPortParameter(value.getValue());
    }
  }

}
