/*
 * Base for a position inside a parameter that points at a field parameter, stored in M_FIELDPOS.
 * Subclasses define how the field is set and unset, and resetField and exchangeParameter combine
 * those two steps. A shallow copy shares the field, while deepCopy copies it together with any
 * shared reference. The position is the target of a shared reference owned by the field when the
 * field is a MOSTParameter, and it renders itself as plain or HTML text for display.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "M_FIELDPOS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractParameterFieldPosition extends AbstractFieldPosition implements FlexibleUserOfParameter, ISharedReferenceTarget {
	
	public static final String		DIFF_COMPONENTS[]	= { "field" };
	
	@ManyToOne(targetEntity = AbstractParameter.class)
	@JoinColumn(name = "M_PARAM_ID")
	protected AbstractParameter field;
	
	/**
	 * Inverse side of the reference's "target" mapping; orphanRemoval lets the persistence
	 * provider remove a reference dropped from here.
	 */
	@OneToOne(targetEntity = SharedFieldPositionReference.class, mappedBy = "target", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	private SharedFieldPositionReference	backSharedReference;
	
	@Override
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		AbstractParameterFieldPosition copy = (AbstractParameterFieldPosition) super.copy(reg, copyMap);
		if (getField() != null) {
			// The copy shares the same field object rather than copying it.
			copy.setField(getField());
		}
		return copy;
	}
	
	protected AbstractParameterFieldPosition deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		AbstractParameterFieldPosition deepCopy = (AbstractParameterFieldPosition) super.deepCopy(reg, copyMap);
		if (getField() != null) {
			// The field is deep-copied through copyMap; the shared reference is copied only if the
			// new field is a MOSTParameter.
			deepCopy.setField(getField().deepCopy(reg, copyMap));
			if (getSharedReference() != null && deepCopy.getSharedReferenceOwner() != null) {
				deepCopy.getSharedReferenceOwner().addSharedReference(getSharedReference().deepCopy(reg, copyMap, deepCopy));
			}
		}
		return deepCopy;
	}
	
	@Override
	public ISharedReferencesOwner getSharedReferenceOwner() {
		// Fields of any other type, or a null field, have no reference owner.
		return getField() instanceof MOSTParameter ? (MOSTParameter) getField() : null;
	}
	
	public AbstractParameter getField() {
		return field;
	}
	
	public void initializeAssociations() {
		super.initializeAssociations();
		// Clears the field directly without unsetField, so no back link on the field is removed.
		field = null;
	}
	
	/**
	 * Returns whether the receiver has the same field and positions as the argument.
	 * @return boolean
	 */
	private boolean isEqualTo(AbstractParameterFieldPosition position, AbstractComparisonContext pComparisonContext) {
		// After the superclass check, the fields must both be null or be "equal to" under the same
		// context.
		if (!super.isEqualTo(position, pComparisonContext)) {
			return false;
		}
		if (getField() == null) {
			if (position.getField() != null) {
				return false;
			}
		} else if (!getField().isEqualTo(position.getField(), pComparisonContext)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns whether the receiver has the same field and positions as the argument.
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
		if (obj instanceof AbstractParameterFieldPosition) {
			return isEqualTo((AbstractParameterFieldPosition) obj, pComparisonContext);
		}
		return false;
	}
	
	void primSetField(AbstractParameter field) {
		this.field = field;
	}
	
	public void resetField(AbstractParameter field) {
		// Unsetting first removes this position from the old field before the new one is linked.
		unsetField();
		setField(field);
	}
	
	abstract void setField(AbstractParameter field);
	
	public String toString() {
		// For example "(2,<field>)", using the field's own toString, or "null" when there is no
		// field.
		return "(" + getPosition() + "," + getField() + ")";
	}
	
	public abstract void unsetField();
	
	public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
		// Matched by identity; only a position holding exactly oldPar is reset.
		if (getField() == oldPar) {
			resetField(newPar);
		}
	}

	@Override
	public void unsetSharedReference() {
		backSharedReference = null;
	}

	@Override
	public void setSharedReference(SharedReference ref) {
		this.backSharedReference = (SharedFieldPositionReference) ref;
	}
	
	@Override
	public String getTargetName() {
		// Needs a parameter and a field, and joins their names with a dot.
		return getParameter().getName() + "." + getField().getName();
	}
	
	@Override
	public Version getTargetVersion() {
		return getParameter();
	}
	
	@Override
	public SharedReference getSharedReference() {
		return this.backSharedReference;
	}
	
	public String toHTMLRefCountStringWithType() {
		// Example: position 3, reference name "Ref", parameter reference count 2 gives "<html>3
		// <i>Ref</i> (2): " followed by the field's type string and "</html>"; a count of 1 or
		// less omits the bracket.
		if (getSharedReference() != null ) {
			StringBuffer s = new StringBuffer("<html>");
			s.append(getPosition() + " ");
			s.append("<i>").append(getSharedReference().getName()).append("</i>");
			if (getParameter().getReferenceCount() > 1) {
				s.append(" (" + getParameter().getReferenceCount() + ")");
			}
			s.append(": ").append(getField().getPropertyTypeDisplayString());
			s.append("</html>");
			return s.toString();
		}
		// Without a shared reference, the plain text comes from the field's own reference-count
		// string.
		return getPosition() + " " + getField().toRefCountStringWithType();
	}

	
	@Override
	public SharedReference createNewSharedReference() {
		return new SharedFieldPositionReference();
	}
	
}
