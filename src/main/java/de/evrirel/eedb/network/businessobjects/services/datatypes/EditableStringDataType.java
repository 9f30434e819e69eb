/*
 * Models a string data type whose optional min and max sizes use the MIN and MAX columns of the
 * shared table. getLength derives the length from max alone. getCalculatedWarnings adds checks to
 * the inherited warnings for a missing max and for min above max.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;

import java.math.BigInteger;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Model class for string data type.
 *
 * <p>
 * The length of the string is given by its max size; a missing max size
 * produces a warning.
 *
 */
@Entity
@Table(name = "SRV_DATATYPE")
@DiscriminatorValue("EditableStringDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EditableStringDataType extends SimpleDataType {

	private static final Class<?>[] PARENT_VERSION_CLASSES = { Property.class, RemoteProcedureCall.class, Event.class,
			StructureDataType.class, ArrayDataType.class, Service.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	/**
	 * No constructor sets a default, so min and max start as null until set.
	 */
	@Column(name = "MIN")
	private BigInteger min;

	@Column(name = "MAX")
	private BigInteger max;

	public final BigInteger getMin() {
		return min;
	}

	public final void setMin(BigInteger min) {
		this.min = min;
	}

	public final BigInteger getMax() {
		return max;
	}

	public final void setMax(BigInteger max) {
		this.max = max;
	}


	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public long getLength() {
		// A null max gives length 0; otherwise longValue is used, for example max 32 gives 32, and
		// a value beyond the long range keeps only its low 64 bits.
		return (max == null) ? 0 : max.longValue();
	}


	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory factory) {
		List<ServiceWarning> warnings = super.getCalculatedWarnings(factory);

		// The min/max comparison runs only when max is present, so a missing max yields just the
		// missing-size warning.
		if (max == null) {
			warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.STRING_NO_MAX_SIZE, new Object[] {}, this));
		} else
			if (min != null && min.compareTo(max) > 0) {
			// For example min 8 and max 4 give this warning; unlike ArrayDataType, it passes no
			// bound values as arguments.
			warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.ARRAY_MIN_GREATER_THAN_MAX, new Object[] {}, this));
		}

		return warnings;
	}
}
