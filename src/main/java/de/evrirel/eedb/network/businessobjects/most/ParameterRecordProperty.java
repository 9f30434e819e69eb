package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.collection.OrderedList1;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Inner Structure to describe the properties of a record Parameter.<br>
 * Holds the field positions of the record.
 * 
 */
@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("Record")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterRecordProperty extends AbstractParameterRecordProperty {

    /**
     * Positions are owned by this property: removing one from the list deletes it, and all
     * operations cascade.
     */
    @OneToMany(targetEntity = RecordFieldPosition.class, mappedBy = "backRecordProperty", cascade = { CascadeType.ALL }, orphanRemoval = true)
    private OrderedList1<AbstractRecordFieldPosition> fieldPositions;

    /**
     * @param pType
     */
    public ParameterRecordProperty(AbstractParameterType pType) {
        super(pType);
    }

    /**
     * Empty instantiation of {@link ParameterRecordProperty}
     */
    public ParameterRecordProperty() {
    }

    @Override
    protected RecordFieldPosition createField() {
        // The new field is created already linked back to this property.
        return new RecordFieldPosition(this);
    }
    
    @Override
    protected void setRecordProperty(AbstractRecordFieldPosition fieldPos) {
        fieldPos.setRecordProperty(this);
    }

    /**
     * Field-position of this {@link ParameterRecordProperty}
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
