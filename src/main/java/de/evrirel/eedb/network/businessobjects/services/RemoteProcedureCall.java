package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;

/**
 * The {@link RemoteProcedureCall} is an defined operation of a {@link Service}.
 *
 */
@Entity
@Table(name = "SRV_RPC")
@DiscriminatorValue(value = "RemoteProcedureCall")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class RemoteProcedureCall extends AbstractServiceIdentifierTyped {
	
	/**
	 * Tested through isMethodType against the callSemantic string, not stored itself.
	 */
	public static enum MethodType {REQUEST, FIREANDFORGET};
	
	/**
	 * Components for comparison.
	 */
	public static final String[] DIFF_COMPONENTS = {};
	
	/**
	 * The parent version classes.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = {Service.class};

	/**
	 * The children version classes.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {ArrayDataType.class, EditableScalableDataType.class,
			EditableStringDataType.class, EnumDataType.class, FixedCommonDataType.class, StructureDataType.class,
			UnionDataType.class};
	
	/**
	 * The reliable field.
	 */
	@Column(name = "RELIABLE")
	@Convert("BooleanConverter")
	private boolean reliable = true;

	/**
	 * The passOnToSubElements field.
	 */
	@Column(name = "PASS_ON")
	@Convert("BooleanConverter")
	private boolean passOnToSubElements = false;

	/**
	 * The useSerializationAttributes field.
	 */
	@Column(name = "SERIALIZATION_ATTRIBUTES")
	@Convert("BooleanConverter")
	private boolean useSerializationAttributes = false;

	/**
	 * This field describes how the data of this {@link RemoteProcedureCall} is 
	 * serialized on transport layer. If the field is NULL the lenght field is {@code n}
	 * dynamic. With value {@code 1} until {@code 4} on big endian bus system the field is
	 * interpreted as highest bit. 
	 */
	@Column(name = "LENGTH_FIELD_SIZE")
	private Integer lengthFieldSize = null; 

	/**
	 * This field describes how the array data from the {@link RemoteProcedureCall} is 
	 * serialized on transport layer. If the field is NULL the lenght field is {@code n}
	 * dynamic. With value {@code 1} until {@code 4} on big endian bus system the field is
	 * interpreted as highest bit. 
	 */
	@Column(name = "ARRAY_LENGTH_FIELD_SIZE")
	private Integer arrayLengthFieldSize = null; 

	/**
	 * The method identifier of this operation
	 */
	@Column(name = "METHOD_IDENTIFIER")
	private String methodIdentifier;
	
	/**
	 * The value -1 marks an unset timing, as do null values loaded from the database; see
	 * isTimingSet. The four timing fields that follow use the same rule.
	 */
	@Column(name = "REQUEST_DEBOUNCE")
	private Integer requestDebounceTimeRange = -1;
	
	@Column(name = "RESPONSE_DEBOUNCE")
	private Integer responseDebounceTimeRange = -1;
	
	@Column(name = "MAX_REQUEST_BUFFER")
	private Integer maxRequestBufferRetentionTime = -1;
	
	@Column(name = "MAX_RESPONSE_BUFFER")
	private Integer maxResponseBufferRetentionTime = -1;
	
	@Column(name = "MAX_WAIT_FOR_RESPONSE")
	private Integer maxWaitTimeForResponse = -1;
	
	/**
	 * The call semantic of this {@link RemoteProcedureCall}. 
	 */
	@Column(name = "CALL_SEMANTIC")
	private String callSemantic;
	
	
	/**
	 * The back reference to all services which contain the procedure call.
	 */
	@ManyToMany(targetEntity = Service.class, mappedBy = "remoteProcedureCalls")
	private Set<Service> backServices;

	/**
	 * The input and output parameter references of this remote procedure call.
	 */
	@OneToMany(targetEntity = ParameterReference.class, mappedBy = "remoteProcedureCall", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(value = BatchFetchType.JOIN)
	private OrderedList<ParameterReference> parameterReferences;

    /**
     * Create a call with the given name.
     *
     * @param name  the name of this remote procedure call
     */
    public RemoteProcedureCall(String name) {
    	super(name);
    }

	/**
	 * Create a RemoteProcedureCall.
	 */
	public RemoteProcedureCall() {
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected RemoteProcedureCall copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        return (RemoteProcedureCall) super.copy(reg, copyMap);
    }
    
	/**
	 * Fills only the inverse side; the owning side is Service.remoteProcedureCalls, which must be
	 * updated as well for the link to be saved.
	 */
	public void primAddService(Service service) {
		backServices.add(service);
	}
	
	void primRemoveService(Service service) {
		backServices.remove(service);
	}
	
	public Collection<Service> getServices() {
		return Collections.unmodifiableSet(backServices);
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<Element> getChildrenVersions() {
		// Adds the distinct, non-null data types of the parameter references to the children
		// inherited from the superclass.
		Collection<Element> children = super.getChildrenVersions();
		children.addAll(getDataTypes());
		return children;
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Element> getParentVersions() {
		return getServices();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		backServices = new HashSet<Service>();
		// Both collections stay null until this runs, and adding references or services before
		// then fails.
		parameterReferences = new OrderedList<ParameterReference>();
	}
    
	/**
	 * The children version classes.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	/**
	 * The parent version classes.
	 */
	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}
	
	/**
	 * The return code of this operation call {@link RemoteProcedureCall}.
	 *
	 * @return the returnCode
	 */
	public final AbstractDataType getReturnCode() {
		// The return code is the same data type slot inherited from the superclass, not a separate
		// field.
		return getDataType();
	}

	/**
	 * The return code of this operation.
	 *
	 * @param dataType the returnCode to set
	 */
	public final void setReturnCode(AbstractDataType dataType) {
		setDataType(dataType);
	}
	
	/**
	 * The possible errors of this operation, taken from an UINT8 enum return code.
	 *
	 * @return the enum elements of the return code, empty if it is no UINT8 enum
	 */
	public Collection<EnumElement> getPossibleErrors() {
		Collection<EnumElement> errors = new HashSet<>();
		
		// Only enums with a UINT8 base type produce errors. Other return codes, including null,
		// give an empty set.
		if (getReturnCode() instanceof EnumDataType && getReturnCode().getBaseType() == AbstractDataType.BaseType.UINT8) {
			EnumDataType enumDataType = (EnumDataType)getReturnCode();
			for (EnumElement element : enumDataType.getEnumElements()) {
				errors.add(element);
			}
		}
		
		return errors;
	}
	
	
    
    /**
     * Create a parameter reference with the given data type.
     *
     * @param type
     *            the type of the added parameter reference
     * @param input
     *            whether the parameter is an input
     * @return the created parameter reference
     */
    public ParameterReference addParameterReference(AbstractDataType type, boolean input) {
        ParameterReference newRef = new ParameterReference();
        newRef.setInput(input);
        newRef.setDataType(type);
        primAddParameterReference(newRef);
        return newRef;
    }
    
    /**
     * Add a given parameter reference to this call.
     *
     * @param ref
     *            the new parameter reference
     */
    private void primAddParameterReference(ParameterReference ref) {
        // The owner is set before the reference is added so the reference is not in the list while
        // it still points to no call. Deleting the reference is handled by cascade and
        // orphanRemoval on this list.
        ref.setOwner(this);
        parameterReferences.add(ref);
        markAsDirty();
    }
	
	/**
     * Return all input and output parameter references.
     *
     * @return the children
     */
    public OrderedList<ParameterReference> getParameterReferences() {
        return parameterReferences;
    }
    
    /**
     * Remove the parameter reference from this call.
     *
     * @param ref
     *            the parameter reference to remove
     */
    public void removeParameterReference(ParameterReference ref) {
        if (ref != null) {
            // Clearing the data type first removes the reference from that type's back references
            // before it leaves this list.
            ref.setDataType(null);
            primRemoveParameterReference(ref);
        }
    }
    
    /**
     * Remove a given parameter reference from this call.
     *
     * @param ref
     *            the parameter reference to remove
     */
    protected void primRemoveParameterReference(ParameterReference ref) {
        parameterReferences.remove(ref);
        markAsDirty();
    }
    
    /**
     * Return all input or all output parameter references.
     *
     * @param input
     *            true for the input, false for the output references
     * @return the children
     */
    public List<ParameterReference> getParameterReferences(boolean input) {
        // Keeps the order of the ordered list; the filtered list is a new copy, so changing it
        // does not change this call.
        List<ParameterReference> coll = new ArrayList<>();

        for (ParameterReference ref : getParameterReferences()) {
           if(ref.isInput() == input){
        	   coll.add(ref);
           }
        }
        
        return coll;
    }
    
    /**
     * Return the data types of all parameter references.
     *
     * @return the children
     */
    public Collection<AbstractDataType> getDataTypes() {
        // A set, so a type used by several parameters appears once.
        Collection<AbstractDataType> coll = new HashSet<>();

        for (ParameterReference ref : getParameterReferences()) {
           if(ref.getDataType() !=  null){
        	   coll.add(ref.getDataType());
           }
        }
        
        return coll;
    }
    
	/**
	 * The reliable field.
	 *
	 * @return the reliable
	 */
	public final boolean isReliable() {
		return reliable;
	}

	/**
	 * The reliable field.
	 *
	 * @param reliable the reliable to set
	 */
	public final void setReliable(boolean reliable) {
		this.reliable = reliable;
	}

	/**
	 * The passOnToSubElements field.
	 *
	 * @return the passOnToSubElements
	 */
	public final boolean isPassOnToSubElements() {
		return passOnToSubElements;
	}

	/**
	 * The passOnToSubElements field.
	 *
	 * @param passOnToSubElements the passOnToSubElements to set
	 */
	public final void setPassOnToSubElements(boolean passOnToSubElements) {
		this.passOnToSubElements = passOnToSubElements;
	}

	/**
	 * This field describes how the data from the remote procedure call is 
	 * serialized on transport layer. If the field is NULL the lenght field is {@code n}
	 * dynamic. With 1 until 4 on big endian bus system the field is be interpreted as highest field.
	 *
	 * @return the lengthFieldSize
	 */
	public final Integer getLengthFieldSize() {
		return lengthFieldSize;
	}

	/**
	 * This field describes how the data from the remote procedure call is 
	 * serialized on transport layer. If the field is NULL the lenght field is {@code n}
	 * dynamic. With 1 until 4 on big endian bus system the field is be interpreted as highest field.
	 *
	 * @param lengthFieldSize the lengthFieldSize to set
	 */
	public final void setLengthFieldSize(Integer lengthFieldSize) {
		this.lengthFieldSize = lengthFieldSize;
	}

	/**
	 * This field describes how the data from an array of the remote procedure call is serialized on transport layer. 
	 * If the field is NULL the length field is n dynamic. With value 1 until 4 on big 
	 * endian bus system the field is interpreted as highest bit. 
	 * @return the array lenght field size.
	 */
	public Integer getArrayLengthFieldSize() {
		return arrayLengthFieldSize;
	}

	/**
	 * This field describes how the data from an array of the {@link RemoteProcedureCall} is serialized on transport layer. 
	 * If the field is NULL the length field is n dynamic. With value 1 until 4 on big 
	 * endian bus system the field is interpreted as highest bit. 
	 * @param arrayLengthFieldSize the array length field size to set.
	 */
	public void setArrayLengthFieldSize(Integer arrayLengthFieldSize) {
		this.arrayLengthFieldSize = arrayLengthFieldSize;
	}

	/**
	 * Remove this call from the back references of the given datatype.
	 *
	 * @param type
	 *            the old data type
	 */
	@Override
	protected void unsetDataType(AbstractDataType type) {
		type.primRemoveRemoteProcedureCall(this);
	}

	/**
	 * Add this call to the back references of the given datatype.
	 *
	 * @param type
	 *            the new data type
	 */
	@Override
	protected void resetDataType(AbstractDataType type) {
		type.primAddRemoteProcedureCall(this);
	}

	/**
	 * The method identifier of this operation
	 *
	 * @return the methodIdentifier
	 */
	public final String getMethodIdentifier() {
		return methodIdentifier;
	}

	/**
	 * The method identifier of this operation.
	 *
	 * @param methodIdentifier the methodIdentifier to set
	 */
	public final void setMethodIdentifier(String methodIdentifier) {
		this.methodIdentifier = methodIdentifier;
	}

	public final Integer getRequestDebounceTimeRange() {
		return requestDebounceTimeRange;
	}

	
	public final void setRequestDebounceTimeRange(Integer requestDebounceTimeRange) {
		this.requestDebounceTimeRange = requestDebounceTimeRange;
	}

	
	public final Integer getResponseDebounceTimeRange() {
		return responseDebounceTimeRange;
	}

	
	public final void setResponseDebounceTimeRange(Integer responseDebounceTimeRange) {
		this.responseDebounceTimeRange = responseDebounceTimeRange;
	}

	
	public final Integer getMaxRequestBufferRetentionTime() {
		return maxRequestBufferRetentionTime;
	}

	
	public final void setMaxRequestBufferRetentionTime(Integer maxRequestBufferRetentionTime) {
		this.maxRequestBufferRetentionTime = maxRequestBufferRetentionTime;
	}

	
	public final Integer getMaxResponseBufferRetentionTime() {
		return maxResponseBufferRetentionTime;
	}

	
	public final void setMaxResponseBufferRetentionTime(Integer maxResponseBufferRetentionTime) {
		this.maxResponseBufferRetentionTime = maxResponseBufferRetentionTime;
	}

	
	public final Integer getMaxWaitTimeForResponse() {
		return maxWaitTimeForResponse;
	}

	
	public final void setMaxWaitTimeForResponse(Integer maxWaitTimeForResponse) {
		this.maxWaitTimeForResponse = maxWaitTimeForResponse;
	}
	
	public boolean isTimingSet(Integer v) {
		// Null counts as unset as well as -1. The comparison with -1 unboxes v, which is safe here
		// because null is checked first.
		return v != null && v != -1;
	}
	
	public boolean hasTiming() {
		// True when at least one of the five timing values is set.
		return isTimingSet(maxRequestBufferRetentionTime) ||
				isTimingSet(maxResponseBufferRetentionTime) ||
				isTimingSet(maxWaitTimeForResponse) ||
				isTimingSet(requestDebounceTimeRange) ||
				isTimingSet(responseDebounceTimeRange);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);

		ServiceNameCheckRepository.CHECK_LOWERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);

		return warnings;
	}
	
	/**
     * Release this element and remove all of its parameter references.
     * @param reg The object registry.
     */
	@Override
    public void release(Factory reg) {
        super.release(reg);
        // Iterates over a copy because removeParameterReference changes the live list, which would
        // otherwise break the iteration.
        for(ParameterReference ref : new ArrayList<ParameterReference>(getParameterReferences())){
        	removeParameterReference(ref);
        }
    }

	/**
	 * The semantic of this call, e.g. REQUEST_RESPONSE or FIRE_AND_FORGET.
	 * 
	 * @return the call semantic of this {@link RemoteProcedureCall} as string.
	 */
	public final String getCallSemantic() {
		return callSemantic;
	}

	
	public final void setCallSemantic(String callSemantic) {
		this.callSemantic = callSemantic;
	}
	
	/**
	 * Returns if the {@link RemoteProcedureCall} is Request in sense of "Response is expected".
	 * @return true if is request, false otherwise.
	 */
	public boolean isRequest() {
		// The comparison is exact and case-sensitive, so a null or differently spelled semantic
		// makes both isRequest and isFireAndForget false.
		return StringUtilities.equals("REQUEST_RESPONSE", getCallSemantic());
	}
	
	/**
	 * Returns if the {@link RemoteProcedureCall} is  "Response is never sent".
	 * @return true if is FIRE_AND_FORGET, false otherwise.
	 */
	public boolean isFireAndForget() {
		return StringUtilities.equals("FIRE_AND_FORGET", getCallSemantic());
	}
	
	/**
	 * MethodType values are mapped onto the string checks of callSemantic; the default branch
	 * covers nothing more than unlisted values.
	 */
	public boolean isMethodType(MethodType mType){
		switch (mType) {
		case REQUEST:
			return isRequest();

		case FIREANDFORGET:
			return isFireAndForget();
		
		default: 
			return false;
		}
	}

	
	public final boolean useSerializationAttributes() {
		return useSerializationAttributes;
	}

	
	public final void setUseSerializationAttributes(boolean useSerializationAttributes) {
		this.useSerializationAttributes = useSerializationAttributes;
	}
}
