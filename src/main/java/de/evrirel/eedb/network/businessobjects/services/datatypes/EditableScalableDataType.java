/*
 * Models a scalar data type with a bit length (default 1), an error value and an encoding-sign
 * flag. It overrides the base error-value methods, which there return null and ignore the setter,
 * so only this type keeps an error value. getCalculatedWarnings adds the cycle check to the
 * inherited warnings.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Model class for scalar datatype.
 */
@Entity
@Table(name="SRV_DATATYPE")
@DiscriminatorValue("EditableScalableDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EditableScalableDataType extends SimpleDataType {

	/**
	 * Lists the element kinds that can use a scalar type: properties, calls, events, structures,
	 * arrays and the owning service; a scalar has no child versions.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = {Property.class, RemoteProcedureCall.class, Event.class, StructureDataType.class, ArrayDataType.class, Service.class};
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	@Column(name="LENGTH")
	private long length;


	/**
	 * Stored in the MIN column, which ArrayDataType and EditableStringDataType use for their
	 * minimum size; the discriminator tells the readings apart.
	 */
	@Column(name="MIN")
	private BigInteger errorValue;

	@Column(name="BOOL_VALUE")
	@Convert("BooleanConverter")
	private boolean hasEncodingSign;


	public EditableScalableDataType() {
		length = 1L;
	}

	@Override
	public BigInteger getErrorValue() {
		return errorValue;
	}

	@Override
	public Double getErrorValueAsDouble() {
	    // Derives the double from the stored BigInteger through NumberOps, so it follows any
	    // subclass change to getErrorValue.
	    return NumberOps.asDouble(getErrorValue());
	}
	@Override
	public void setErrorValue(BigInteger pErrorValue){
		this.errorValue = pErrorValue;
	}

	public final boolean hasEncodingSign() {
	    return hasEncodingSign;
	}

	public final void setHasEncodingSign(boolean encodingSign) {
	    hasEncodingSign = encodingSign;
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}
	@Override
	public final long getLength() {
		return length;
	}

	public final void setLength(long length) {
		this.length = length;
	}

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory factory) {
		List<ServiceWarning> warnings = super.getCalculatedWarnings(factory);
		// Added to the inherited warnings only when getCyclicWarning finds this type among its own
		// deep sub types.
		CollectionsOps.addIfNotNull(warnings, getCyclicWarning());
		return warnings;
	}
}
