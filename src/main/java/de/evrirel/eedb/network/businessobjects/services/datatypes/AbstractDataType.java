package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.IServiceIdentifier;
import de.evrirel.eedb.network.businessobjects.services.ParameterReference;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.IServiceWarning;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Base class for specific data types.
 *
 */
@SuppressWarnings("serial")
@Entity
@Table(name = "SRV_DATATYPE")
@DiscriminatorValue("AbstractDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class AbstractDataType extends AbstractSignalEncodingAttributes
	implements IServiceIdentifier, IServiceWarning {

	/**
	 * The data type determine the length of the field specified by the structure
	 * member
	 *
	 * <ul>
	 * <li><b>BOOL:</b> Boolean(1 Bit)</li>
	 * <li><b>UINT8:</b> Unsigned Integer(8 Bit)</li>
	 * <li><b>UINT16:</b> Unsigned Integer(16 Bit)</li>
	 * <li><b>UINT32:</b> Unsigned Integer(32 Bit)</li>
	 * <li><b>UINT64:</b> Unsigned Integer(64 Bit)</li>
	 * <li><b>INT8:</b> Signed Integer(8 Bit)</li>
	 * <li><b>INT16:</b> Signed Integer(16 Bit)</li>
	 * <li><b>INT32:</b> Signed Integer(32 Bit)</li>
	 * <li><b>INT64:</b> Signed Integer(64 Bit)</li>
	 * <li><b>FLOAT32:</b> Float(32 Bit)</li>
	 * <li><b>FLOAT64:</b> Float(64 Bit)</li>
	 * </ul>
	 *
	 *
	 */
	public static enum BaseType {
		BOOL, UINT8, UINT16, UINT32, UINT64, INT8, INT16, INT32, INT64, FLOAT32, FLOAT64;

		/**
		 * FIBEX names are "A_" plus the constant name, except BOOL, which maps to "A_BITFIELD"
		 * rather than "A_BOOL".
		 */
		public String getFibexEnumString() {
			switch(this) {
			case BOOL:
				return "A_" + "BITFIELD";

			default:
				return "A_" + name();
			}
		}

	}

	/**
	 * Abstract data type is root class of the whole hierarchy
	 */
	public static final Class<?>[] ALL_SUBCLASSES = {
		ArrayDataType.class,
		EditableScalableDataType.class,
		EditableStringDataType.class,
		EnumDataType.class,
		FixedCommonDataType.class,
		StructureDataType.class,
		UnionDataType.class
	};

	/**
	 * Same as ALL_SUBCLASSES minus FixedCommonDataType and UnionDataType, which are listed as
	 * existing types but cannot be created through this list.
	 */
	public static final Class<?>[] CREATABLE_SUBCLASSES = {
		ArrayDataType.class,
		EditableScalableDataType.class,
		EditableStringDataType.class,
		EnumDataType.class,
		StructureDataType.class
	};


	/** List of attributes for toString and diff */
	public static final String[] DIFF_COMPONENTS = {};

	/**
	 * Both arrays are empty here; each concrete subclass declares its own arrays and static
	 * getters, which hide these rather than override them.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = {};
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	@Column(name = "BASE_TYPE")
	@Enumerated(EnumType.STRING)
	private BaseType baseDataType;

	@Column(name = "SHORT_NAME")
	private String shortName;

	@Column(name = "CATEGORY")
	private String category;

	@Column(name = "PACKAGE_REF")
	private String packageRef;

	@Column(name = "CODING_REF")
	private String codingRef;

	@Column(name = "HAS_COMPU_METHODS")
	@Convert("BooleanConverter")
	private boolean hasCompuMethods;

	/**
	 * Back references are filled only through the prim* methods, so they mirror the owning side
	 * and must be kept in step by the owner's setters.
	 */
	@OneToMany(targetEntity = ParameterReference.class, mappedBy = "dataType")
	private Set<ParameterReference> backParameterReferences;

	@OneToMany(targetEntity = Event.class, mappedBy = "dataType")
	private Set<Event> backEvents;

	@OneToMany(targetEntity = Property.class, mappedBy = "dataType")
	private Set<Property> backProperties;

	@OneToMany(targetEntity = RemoteProcedureCall.class, mappedBy = "dataType")
	private Set<RemoteProcedureCall> backRemoteProcedureCalls;

	/** Reference to outer versions, owner is {@link ArrayDataType#getMemberDataType()} */
	@OneToMany(targetEntity = ArrayDataType.class, mappedBy = "memberDataType")
	private Set<ArrayDataType> backArrayDataTypes;

	/** Reference to outer versions, owner is {@link StructureDataTypeMember#dataType} */
	@OneToMany(targetEntity=StructureDataTypeMember.class, mappedBy="dataType")
	private Set<StructureDataTypeMember> backStructureDataTypeMembers;

	/** The service owning this data type */
	@ManyToOne(targetEntity =Service.class)
	@JoinColumn(name = "SERVICE_ID")
	private Service service;

	/**
	 * Kind of constructor for the concrete subclasses
	 */
	public AbstractDataType(String name) {
		super(name);
	}

	public AbstractDataType() {
		super();
	}


	/**
	 * Clone the data type instance.
	 */
	@Override
	protected AbstractDataType copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Adds nothing to the superclass copy; the back-reference sets are left for the superclass
		// copy to handle.
		return (AbstractDataType) super.copy(reg, copyMap);
	}


	@Override
	public Collection<Element> getChildrenVersions() {
		Collection<Element> coll = super.getChildrenVersions();
		// Adds every nested data type at any depth, not just the direct ones, so an array of
		// structs also lists the struct's member types.
		coll.addAll(getAllSubDatatypes(false));
		return coll;
	}

	@Override
	public Collection<? extends Element> getParentVersions() {
		// A HashSet, so an RPC reached both through a parameter reference and directly is counted
		// once.
		Collection<Element> coll = new HashSet<>();
		coll.addAll(getRemoteProcedureCalls());
		coll.addAll(getProperties());
		coll.addAll(getEvents());
		coll.addAll(getBackArrayDataTypes());
		coll.addAll(getBackStructureDataTypes());
		// The owning service is optional; a null service is skipped.
		CollectionsOps.addIfNotNull(coll, getService());
		return coll;
	}

	/**
	 * A struct with several members of this type appears only once, because the members are folded
	 * into their owners in a set.
	 */
	public Collection<StructureDataType> getBackStructureDataTypes() {
		Collection<StructureDataType> backStructureDataTypes = new HashSet<>();
		// Throws NullPointerException if initializeAssociations has not run and the entity was not
		// loaded with its collections.
		for(StructureDataTypeMember member : backStructureDataTypeMembers) {
			backStructureDataTypes.add(member.getOwner());
		}

		return backStructureDataTypes;
		}

	public Collection<ArrayDataType> getBackArrayDataTypes() {
		// Read-only views; changes must go through the prim* methods.
		return Collections.unmodifiableSet(backArrayDataTypes);
	}

	public Collection<ParameterReference> getParameterReferences() {
		return Collections.unmodifiableSet(backParameterReferences);
	}

	public Set<Event> getEvents() {
		return Collections.unmodifiableSet(backEvents);
	}

	public Set<Property> getProperties() {
		return Collections.unmodifiableSet(backProperties);
	}

	public Set<RemoteProcedureCall> getBackRemoteProcedureCalls() {
		return Collections.unmodifiableSet(backRemoteProcedureCalls);
	}

	/**
	 * Joins RPCs that use this type in a parameter with RPCs that reference it directly.
	 */
	public Collection<RemoteProcedureCall> getRemoteProcedureCalls() {
		Collection<RemoteProcedureCall> coll = new HashSet<>();

		for (ParameterReference paramRef : getParameterReferences()) {
			coll.add(paramRef.getOwner());
		}

		coll.addAll(getBackRemoteProcedureCalls());
		return coll;
	}


	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Every back-reference set starts empty here; the getters and prim* methods rely on this
		// having run.
		backParameterReferences= new HashSet<>();
		backEvents= new HashSet<>();
		backRemoteProcedureCalls= new HashSet<>();
		backProperties= new HashSet<>();
		backArrayDataTypes= new HashSet<>();
		backStructureDataTypeMembers= new HashSet<>();
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public BigInteger getErrorValue(){
		// Defaults for types without an error value; EditableScalableDataType overrides these.
		return null;
	}

	@Override
	public Double getErrorValueAsDouble() {
		return null;
	}

	@Override
	public boolean isRangeOverlapping() {
		return false;
			}

	@Override
	public void setErrorValue(BigInteger pErrorValue){
		//this has to be overwritten in some subclasses
	}


	public final boolean hasCompuMethods() {
	    return hasCompuMethods;
	}

	public final void setHasCompuMethods(boolean hasCompuMethods) {
	    this.hasCompuMethods = hasCompuMethods;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getCodingRef() {
		return codingRef;
	}

	public final void setCodingRef(String codingRef) {
		this.codingRef = codingRef;
	}

	public BaseType getBaseType() {
		return baseDataType;
	}

	public final void setBaseDataType(BaseType baseDataType) {
		this.baseDataType = baseDataType;
	}

	public final String getPackageRef() {
		return packageRef;
	}

	public final void setPackageRef(String packageRef) {
		this.packageRef = packageRef;
	}

	public final String getShortName() {
		return shortName;
	}

	public final void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void primAddParameterReference(ParameterReference param) {
			backParameterReferences.add(param);
		}

	public void primRemoveParameterReference(ParameterReference param) {
			backParameterReferences.remove(param);
		}

	public void primAddEvent(Event e) {
		backEvents.add(e);
	}

	public void primRemoveEvent(Event e) {
		backEvents.remove(e);
	}

	public void primAddProperty(Property p) {
		backProperties.add(p);
	}

	public void primRemoveProperty(Property p) {
		backProperties.remove(p);
	}

	public void primAddRemoteProcedureCall(RemoteProcedureCall rpc) {
		backRemoteProcedureCalls.add(rpc);
	}

	public void primRemoveRemoteProcedureCall(RemoteProcedureCall rpc) {
		backRemoteProcedureCalls.remove(rpc);
	}


	/**
	 * Adds all sub data types in deep hierarchy to the worklist, each of them only once.
	 */
	private void getSubDatatypesRecursively(Set<AbstractDataType> worklist) {
		// The worklist check stops endless recursion on cyclic type graphs and keeps each type
		// once. Null members are skipped.
		for (AbstractDataType abstractDataType : getSubDatatypes()) {
			if(abstractDataType != null) {
				if(!worklist.contains(abstractDataType)) {
					worklist.add(abstractDataType);
					abstractDataType.getSubDatatypesRecursively(worklist);
				}
			}
		}
	}

	/**
	 * Checking for cyclic dependencies. Produces a warning if the dataType has
	 * itself as subDatatypes.
	 * @return null if no warning
	 */
	protected ServiceWarning getCyclicWarning() {
		// The start type is not put in the set first, so it turns up only if some nested type
		// leads back to it, which marks a cycle.
		if (getAllSubDatatypes(false).contains(this)) {
			return new ServiceWarning(ServiceWarning.ServiceWarningType.DATATYPE_CYCLIC_REFERENCE, new Object[] { getName() }, this);
		}

		return null;
	}

	/**
	 * Concatenates the datatypes of all subelements (arrays, structs) in deep hierarchy.
	 * @param includingMyself boolean true, if the type itself is supposed to be added
	 * @return Collection<AbstractDataType> all subelements
	 */
	protected Collection<AbstractDataType> getAllSubDatatypes(boolean includingMyself) {
		// For a type that is not in a cycle, the result holds itself only when includingMyself is
		// true.
		HashSet<AbstractDataType> coll = new HashSet<>();

		if (includingMyself) {
			coll.add(this);
		}
		getSubDatatypesRecursively(coll);
		return coll;
	}

	/**
	 * Returns sub AbstractDataTypes
	 * @return List<AbstractDataType> sub elements
	 */
	public List<AbstractDataType> getSubDatatypes() {

		List<AbstractDataType> subs = new ArrayList<>();
		// Only arrays and structs have sub types; every other subclass yields an empty list.
		if (this instanceof ArrayDataType) {
			CollectionsOps.addIfNotNull(subs, ((ArrayDataType) this).getMemberDataType());
		}
		if (this instanceof StructureDataType) {
			for (StructureDataTypeMember member : ((StructureDataType) this).getStructureMembers()) {
				CollectionsOps.addIfNotNull(subs, member.getDataType());
			}
		}
		return subs;
	}


	/**
	 * For ASN1, UPER encoding determines if an ArrayDataType is included (in all
	 * sub-dataTypes).
	 *
	 * @return true if ArrayDataType in AbstractDataType
	 */
	public boolean isArrayLengthSizeNec(boolean inherit) {
		// Without inherit only this type is checked. With inherit all nested sub types are
		// checked, each of them once, so a cyclic type graph also ends.
		if (this instanceof ArrayDataType) {
			return true;
		}
		if (inherit) {
			for (AbstractDataType sub : getAllSubDatatypes(false)) {
				if (sub.isArrayLengthSizeNec(false)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For ASN1, UPER encoding determines if an LengthSize is required
	 * (StructureDataType is the included)
	 *
	 * @return true if StructureDataType in AbstractDataType
	 */
	public boolean isLengthSizeNec(boolean inherit) {

			// Like isArrayLengthSizeNec but true for StructureDataType, and with the same
			// handling of nested sub types when inherit is set.
			if (this instanceof StructureDataType) {
				return true;
			}
			if (inherit) {
				for (AbstractDataType sub : getAllSubDatatypes(false)) {
					if (sub.isLengthSizeNec(false)) {
						return true;
					}
				}
			}
		return false;

	}

	public boolean isCommonType() {
		return false;
	}

	/**
	 * Returns true if ArrayDataType or StructureDataType
	 */
	public boolean isComplexType() {
		return false;
	}

	/**
	 * Returns true if EnumDataType
	 */
	public boolean isEnumType() {
		return false;
	}

	/**
	 * @return the exportID
	 */
	@Override
	public String getExportID() {
		// Complex is checked before enum, so the prefix follows the subclass overrides in that
		// order.
		if (isComplexType()) {
			return "ComplexDatatype_" + getName();
		}
		if (isEnumType()) {
			return "EnumDatatype_" + getName();
		}
		return "CommonDatatype_" + getName();
	}

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory factory) {
		List<ServiceWarning> warnings = new ArrayList<>();

		// Every data type gets the common name check; subclasses add their own checks to this
		// list.
		ServiceNameCheckRepository.CHECK_COMMON.check(factory, this, warnings);
		return warnings;
	}

	protected void primAddArrayDataType(ArrayDataType t) {
		backArrayDataTypes.add(t);
	}

	protected void primRemoveArrayDataType(ArrayDataType t) {
		backArrayDataTypes.remove(t);
	}

	protected void primAddStructureDataTypeMember(StructureDataTypeMember m) {
		backStructureDataTypeMembers.add(m);
	}

	protected void primRemoveStructureDataTypeMember(StructureDataTypeMember m) {
		backStructureDataTypeMembers.remove(m);
	}


	/**
	 * @return the service (owner) of this datatype
	 */
	public final Service getService() {
		return service;
	}

	public final void setService(Service s) {
		// Removes this type from the old service before setting the new one, so both services'
		// lists stay consistent; a null argument just detaches it.
		if (service != null) {
			service.primRemoveDataType(this);
		}
		this.service = s;
		if (service != null) {
			service.primAddDataType(this);
		}
	}

}
