/*
 * Base for a record-like parameter property holding an ordered list of field positions, each
 * pointing at a field parameter. Subclasses supply the list, the position factory createField and
 * setRecordProperty, which attaches copied positions. Adding a field creates a position, sets its
 * field, inserts it and passes the field's configuration to the owning parameter. Removal and
 * release go through each position's release. Length, child versions and subparameter sets are
 * derived by iterating the positions in list order, and record name and description are transient.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "M_PARAM_PROP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractParameterRecordProperty extends ParameterCollectionProperty implements FlexibleUserOfParameter {
	/**
	 * Names the field-positions collection by its name as a string.
	 */
	public static final String[]	DIFF_COMPONENTS	= { "fieldPositions" };
	
	/**
	 * Transient: record name and description are held in memory only and are not persisted with
	 * the property.
	 */
	@Transient
	private String	recordName;
	
	@Transient
	private String	recordDescription;
	
	public AbstractParameterRecordProperty() {
	}
	
	public AbstractParameterRecordProperty(AbstractParameterType type) {
		super(type);
	}
	
	public void addField(int position, AbstractParameter parameter) throws ModelViolation {
		// The position gets its field before insertion, so the list never holds a fresh position
		// without one.
		AbstractRecordFieldPosition fieldPosition = createField();
		fieldPosition.setField(parameter);
		try {
			getFieldPositions().add(position, fieldPosition);
		} catch (IllegalArgumentException iae) {
			// On IllegalArgumentException the position is still added at the next free slot from
			// getNextFreePosition, then ModelViolation is thrown, so the configuration step below
			// is not reached.
			getFieldPositions().add(getFieldPositions().getNextFreePosition(position), fieldPosition);
			throw new ModelViolation("ParameterRecordProperty.MultipleArgumentPositionUsage", iae);
		}
		if (getParameter() != null) {
			getParameter().addConfigurationHierarchically(parameter);
		}
	}
	
	/**
	 * Add a field at the end of the field positions.
	 * @return The newly created field position.
	 */
	public AbstractRecordFieldPosition addField(AbstractParameter parameter) {
		AbstractRecordFieldPosition fieldPosition = createField();
		fieldPosition.setField(parameter);
		getFieldPositions().add(fieldPosition);
		// Requires an owning parameter; unlike the positional overload there is no null check.
		getParameter().addConfigurationHierarchically(parameter);
		return fieldPosition;
	}
	
	protected abstract AbstractRecordFieldPosition createField();
	
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		AbstractParameterRecordProperty copy = (AbstractParameterRecordProperty) super.copy(reg, copyMap);
		for (AbstractRecordFieldPosition oldFieldPos : getFieldPositions()) {
			// Each position is copied and attached to the new record through setRecordProperty
			// before it is added to the copy's list.
			AbstractRecordFieldPosition newFieldPos = (AbstractRecordFieldPosition) oldFieldPos.copy(reg, copyMap);
			copy.setRecordProperty(newFieldPos);
			copy.getFieldPositions().add(newFieldPos);
		}
		return copy;
	}
	
	protected abstract void setRecordProperty(AbstractRecordFieldPosition newFieldPos);
	
	protected AbstractParameterRecordProperty deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		AbstractParameterRecordProperty deepCopy = (AbstractParameterRecordProperty) super.deepCopy(reg, copyMap);
		for (AbstractRecordFieldPosition oldFieldPos : getFieldPositions()) {
			// Same order as in copy, but each position is deep-copied, so fields are copied
			// through copyMap.
			AbstractRecordFieldPosition newFieldPos = (AbstractRecordFieldPosition) oldFieldPos.deepCopy(reg, copyMap);
			deepCopy.setRecordProperty(newFieldPos);
			deepCopy.getFieldPositions().add(newFieldPos);
		}
		return deepCopy;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.businessobjects.Version#getChildrenVersions()
	 */
	public Collection<AbstractParameter> getChildrenVersions() {
		if (hasFields()) {
			// Children are the fields in list order; an empty record returns an empty set.
			return getFieldsOrderByPosition();
		}
		return Collections.emptySet();
	}
	
	public abstract OrderedList1<AbstractRecordFieldPosition> getFieldPositions();
	
	public Collection<? extends AbstractRecordFieldPosition> getFieldPositionsOrderByPosition() {
		// An unmodifiable view of the same list, so its order is the list's own order.
		return Collections.unmodifiableCollection(getFieldPositions());
	}
	
	@Override
	public final Collection<ISharedReferenceTarget> getSharedReferenceTargets() {
		// A new list each call, so callers can change it without affecting the record.
		return new ArrayList<ISharedReferenceTarget>(getFieldPositions());
	}
	
	public Collection<AbstractParameter> getFields() {
		return getFieldsFrom(getFieldPositions());
	}
	
	private Collection<AbstractParameter> getFieldsFrom(Collection<? extends AbstractRecordFieldPosition> fieldPositions) {
		// Builds an unmodifiable list from the field of each position in getFieldPositions(),
		// including null fields.
		Collection<AbstractParameter> fields = new ArrayList<AbstractParameter>(10);
		AbstractRecordFieldPosition fieldPos;
		Iterator<? extends AbstractRecordFieldPosition> fieldPosIter = getFieldPositions().iterator();
		while (fieldPosIter.hasNext()) {
			fieldPos = fieldPosIter.next();
			fields.add(fieldPos.getField());
		}
		return Collections.unmodifiableCollection(fields);
	}
	
	public Collection<AbstractParameter> getFieldsOrderByPosition() {
		return getFieldsFrom(getFieldPositionsOrderByPosition());
	}
	
	public boolean hasFields() {
		return !getFieldPositions().isEmpty();
	}
	
	/**
	 * Returns whether the receiver is equal to the argument. That is, whether their corresponding fields and field positions are pairwise <quote>equal to</quote> each other.
	 * @return boolean
	 */
	private boolean isEqualTo(AbstractParameterRecordProperty property, AbstractComparisonContext pComparisonContext) {
		if (!super.isEqualTo(property, pComparisonContext)) {
			return false;
		}
		// Comparing sizes first lets the two iterators advance together without it2 running out.
		if (getFieldPositions().size() != property.getFieldPositions().size()) {
			return false;
		}
		Iterator<? extends AbstractRecordFieldPosition> it1 = getFieldPositionsOrderByPosition().iterator();
		Iterator<? extends AbstractRecordFieldPosition> it2 = property.getFieldPositionsOrderByPosition().iterator();
		AbstractRecordFieldPosition pos1;
		AbstractRecordFieldPosition pos2;
		while (it1.hasNext()) {
			pos1 = (AbstractRecordFieldPosition) it1.next();
			pos2 = (AbstractRecordFieldPosition) it2.next();
			// Positions are compared pairwise in list order, so the same fields in a different
			// order are not equal.
			if (!pos1.isEqualTo(pos2, pComparisonContext)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns whether the receiver is equal to the argument. That is, whether their corresponding fields and field positions are pairwise <quote>equal to</quote> each other.
	 * @return boolean
	 */
	@Override
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof AbstractParameterRecordProperty) {
			return isEqualTo((AbstractParameterRecordProperty) obj, pComparisonContext);
		}
		return false;
	}
	
	public void movePositionDown(AbstractRecordFieldPosition fieldPos) {
		// Reordering is done entirely by the ordered list.
		getFieldPositions().movePositionDown(fieldPos);
	}
	
	public void movePositionUp(AbstractRecordFieldPosition fieldPos) {
		getFieldPositions().movePositionUp(fieldPos);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.businessobjects.Version#release()
	 */
	protected void release() {
		// Releasing the record releases every position but keeps them in the list.
		for (AbstractRecordFieldPosition fieldPos : getFieldPositions()) {
			fieldPos.release();
		}
	}
	
	public void removeField(AbstractRecordFieldPosition fieldPos) {
		// Release comes before removal so the position drops its link to the field while still
		// attached.
		fieldPos.release();
		getFieldPositions().remove(fieldPos);
	}
	
	public int size() {
		// Counts positions, including those whose field is null.
		return getFields().size();
	}
	
	public String getRecordDescription() {
		return this.recordDescription;
	}
	
	public void setRecordDescription(String recordDescription) {
		this.recordDescription = recordDescription;
	}
	
	public String getRecordName() {
		return this.recordName;
	}
	
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	/**
	 * Returns all subparameters which are part of the complete subtree beneath this parameter, with recursion check.
	 */
	public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(Collection<AbstractParameter> pVisitedParameters) {
		super.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		for (AbstractRecordFieldPosition fieldPosition : this.getFieldPositions()) {
			AbstractParameter field = fieldPosition.getField();
			// Positions without a field contribute no subparameters.
			if (field != null)
				field.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		}
		return pVisitedParameters;
	}

	public Integer getLength() {
		// Example: fields of length 2 and 4 give 6; a position without a field or a field of
		// unknown length gives null; no positions give 0.
		int res = 0;
		for (AbstractRecordFieldPosition pos : getFieldPositions()) {
			if (pos.getField() == null)
				return null;
			Integer fl = pos.getField().getLength();
			if (fl == null)
				return null;
			res += fl;
		}
		return res;
	}

	public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
		// Each position replaces its field only when it is exactly oldPar.
		for (AbstractRecordFieldPosition pos : getFieldPositions()) {
			pos.exchangeParameter(oldPar, newPar);
		}
	}
}
