package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Bit positions in a record field, only ever related to a single parameter
 * field. Thus, an end position is only defined in relation to the next
 * parameter field position.
 * 
 * Each object of RecordFieldPosition must have a back-reference to a 
 * RecordProperty as well as a back-reference to a Parameter. This is to ensure
 * that the bit positions can be checked against the parameter length. However, 
 * the back-reference to a RecordProperty implies that a position value is only 
 * valid for a RecordProperty that uses it. At
 * this point, there is limitation of the meta model: A RecordProperty can
 * have only one PropertyRecordItemSpecification, not one for each MOST
 * bus type (although this would be more logical). Therefore, the parameter
 * formats in several bus types may also only differ in the type of fields,
 * but not in the length of these fields.
 * 
 * @see PropertyRecordItemSpecification
 * @see RecordProperty
 */
@Entity
@Table(name="M_FIELDPOS")
public abstract class AbstractRecordFieldPosition  extends AbstractParameterFieldPosition {
  public abstract AbstractParameterRecordProperty getRecordProperty(); 
  public abstract void setRecordProperty(AbstractParameterRecordProperty property);
  
  private boolean isEqualTo(AbstractRecordFieldPosition obj, AbstractComparisonContext pComparisonContext) {
    return super.isEqualTo(obj, pComparisonContext);
  }
  
  /**
   * A null argument or a non-AbstractRecordFieldPosition argument is unequal. Otherwise the
   * comparison is delegated to the superclass with the context.
   */
  public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
    if (this == obj) { return true; }
    if (obj == null) {return false; }

    if ( !(obj instanceof AbstractRecordFieldPosition)) { return false; }
      
    return isEqualTo((AbstractRecordFieldPosition)obj, pComparisonContext);
  }
  
  /**
   * Only removes the back-reference from the field side. Requires field to be non-null.
   */
  protected void release() {
    field.primRemoveSuperRecordFieldPosition(this);
  }
  
  /**
   * Keeps both directions in step: the position points at the field, and the field lists this
   * position.
   */
  void setField(AbstractParameter pField) { // is in the same package
    primSetField(pField);
    pField.primAddSuperRecordFieldPosition(this);
  }
  
  /**
   * Clears both directions of the link. It does nothing when no field is set.
   */
  public void unsetField() { // is in different package
    if (getField() != null) {
      getField().primRemoveSuperRecordFieldPosition(this);
      primSetField(null);
    }
  }
  
  public final AbstractParameterRecordProperty getOwner() { return getRecordProperty(); }

  /**
   * Null when no record property is attached. Otherwise it is the parameter of the owning record
   * property.
   */
  public AbstractParameter getParameter() { 
    return getOwner() == null ? null : getOwner().getParameter();
  }
  
  public boolean isCyclic() {
    return false;
  }
}
