package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.collection.OrderedList1;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Inner Structure to describe the properties of a record type Parameter.<br>
 * Holds the field type positions of the record.
 * 
 */
@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("RecordType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterRecordTypeProperty extends AbstractParameterRecordProperty {

    /**
     * Same ownership as the record property, but positions are RecordFieldTypePosition rows.
     */
    @OneToMany(targetEntity = RecordFieldTypePosition.class, mappedBy = "backRecordProperty", cascade = { CascadeType.ALL }, orphanRemoval = true)
    private OrderedList1<AbstractRecordFieldPosition> fieldPositions;

    /**
     * @param pType
     */
    public ParameterRecordTypeProperty(AbstractParameterType pType) {
        super(pType);
    }

    /**
     * Empty instantiation of {@link ParameterRecordTypeProperty}
     */
    public ParameterRecordTypeProperty() {
    }

    @Override
    protected AbstractRecordFieldPosition createField() {
        // Record type properties create type positions instead of plain field positions.
        return new RecordFieldTypePosition(this);
    }

    @Override
    protected void setRecordProperty(AbstractRecordFieldPosition fieldPos) {
        fieldPos.setRecordProperty(this);
    }

    /**
     * Field-position of this {@link ParameterRecordTypeProperty}
     * 
     * @return {@link #fieldPositions}
     */
    @Override
    public OrderedList1<AbstractRecordFieldPosition> getFieldPositions() {
        return fieldPositions;
    }

    /**
     * Detaches all associations and starts with empty field positions
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Starts with an empty list, not null, so callers can add positions right away.
        fieldPositions = new OrderedList1<AbstractRecordFieldPosition>();
    }
}
