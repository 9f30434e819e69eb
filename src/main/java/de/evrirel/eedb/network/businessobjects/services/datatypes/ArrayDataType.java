/*
 * Models an array data type: a reference to the member data type plus tag, position, mandatory
 * flag, dimension, minimum and maximum size and length field size, all stored as rows of the
 * shared SRV_DATATYPE table. setMemberDataType keeps the member type's back set of arrays in step
 * with the forward reference, and the base class reads that back set when it collects parent
 * versions. Since isComplexType returns true, the base getExportID yields "ComplexDatatype_" plus
 * the name, and isArrayLengthSizeNec is always true for this type. getCalculatedWarnings runs the
 * base checks first, then naming checks, the size-bound check and the cycle check.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Model class for arrays: a reference on the member datatype together with
 * its dimension and size limits.
 *
 */
@Entity
@Table(name = "SRV_DATATYPE")
@DiscriminatorValue("ArrayDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ArrayDataType extends AbstractDataType {

	/**
	 * Lists the kinds of elements that can hold an array; these match what the base
	 * getParentVersions gathers (calls, properties, events, outer arrays, structures, owning
	 * service). The static getParentVersionClasses here hides the base class's empty array.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { Property.class, RemoteProcedureCall.class, Event.class,
			ArrayDataType.class, StructureDataType.class, Service.class };
	/**
	 * Any data type can be an array member, so the child classes are all data type classes.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = AbstractDataType.ALL_SUBCLASSES;

	/**
	 * Owning side of the base field backArrayDataTypes (mappedBy "memberDataType"); change it only
	 * through setMemberDataType so that both sides stay in step.
	 */
	@ManyToOne(targetEntity = AbstractDataType.class)
	@JoinColumn(name = "DATATYPE_ID")
	private AbstractDataType memberDataType;

	@Column(name = "MEMBER_TAG")
	private long memberTag;

	@Column(name = "MEMBER_POS")
	private long memberPosition;

	/**
	 * BOOL_VALUE is also the column of EditableScalableDataType's encoding-sign flag; in the
	 * single table, each row's discriminator decides how it is read.
	 */
	@Column(name = "BOOL_VALUE")
	@Convert("BooleanConverter")
	private boolean memberMandatory;

	/**
	 * LENGTH, MIN and MAX are also mapped by EditableScalableDataType (length, error value) and
	 * EditableStringDataType (min, max).
	 */
	@Column(name = "LENGTH")
	private long memberDimension;
	@Column(name = "MIN")
	private BigInteger memberMinSize;
	@Column(name = "MAX")
	private BigInteger memberMaxSize;
	@Column(name = "MEMBER_FIELDSIZE")
	private long memberLengthFieldSize;

	public ArrayDataType() {
		// An array starts with dimension 1; the other fields keep their Java defaults (0, false,
		// null).
		memberDimension = 1L;
	}

	/**
	 * Clone annotated data type instance.
	 */
	@Override
	protected ArrayDataType copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap) {
		return (ArrayDataType) super.copy(reg, copyMap);
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		// The base result already holds the deep sub types found through getSubDatatypes; the
		// member type is added here as well, and a missing member is skipped.
		Collection<Element> coll= super.getChildrenVersions();
		if(getMemberDataType()!=null)
			coll.add(getMemberDataType());
		return coll;
	}

	/**
	 * Gets the data type of the array members
	 *
	 * @return type of member
	 */
	public AbstractDataType getMemberDataType() {
		return memberDataType;
	}

	/**
	 * Detaches this array from the old member's back set before reassigning, then registers with
	 * the new one; passing null only detaches, and passing the current type removes and re-adds
	 * it.
	 */
	public void setMemberDataType(AbstractDataType type) {
		if (memberDataType != null)
			memberDataType.primRemoveArrayDataType(this);
		this.memberDataType = type;
		if (memberDataType != null)
			memberDataType.primAddArrayDataType(this);
	}

	/**
	 * The field is a primitive long, so the getter boxes it and the setter unboxes, meaning
	 * setMemberTag(null) throws NullPointerException.
	 */
	public Long getMemberTag() {
		return memberTag;
	}

	public void setMemberTag(Long memberTag) {
		this.memberTag = memberTag;
	}

	public long getMemberPosition() {
		return memberPosition;
	}

	public void setMemberPosition(long memberPosition) {
		this.memberPosition = memberPosition;
	}

	public boolean isMemberMandatory() {
		return memberMandatory;
	}

	public void setMemberMandatory(boolean memberMandatory) {
		this.memberMandatory = memberMandatory;
	}

	public long getMemberDimension() {
		return memberDimension;
	}

	public void setMemberDimension(long memberDimension) {
		this.memberDimension = memberDimension;
	}

	public BigInteger getMemberMinSize() {
		return memberMinSize;
	}

	public void setMemberMinSize(BigInteger memberMinSize) {
		this.memberMinSize = memberMinSize;
	}

	public BigInteger getMemberMaxSize() {
		return memberMaxSize;
	}

	public void setMemberMaxSize(BigInteger memberMaxSize) {
		this.memberMaxSize = memberMaxSize;
	}

	public long getMemberLengthFieldSize() {
		return memberLengthFieldSize;
	}

	public void setMemberLengthFieldSize(long memberLengthFieldSize) {
		this.memberLengthFieldSize = memberLengthFieldSize;
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public boolean isComplexType() {
		return true;
	}

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);

		ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, this, warnings);


		// Checked only when both bounds are set; for example min 10 and max 5 give compareTo 1 and
		// a warning with "10" and "5", while equal bounds give none.
		if (memberMinSize != null && memberMaxSize != null && memberMinSize.compareTo(memberMaxSize) > 0) {
			warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.ARRAY_MIN_GREATER_THAN_MAX,
		new Object[] { "" + memberMinSize, "" + memberMaxSize }, this));
		}

		// Added when the deep sub types lead back to this array, for example an array whose member
		// type is the array itself.
		CollectionsOps.addIfNotNull(warnings, getCyclicWarning());


		return warnings;
	}

}
