package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * A single networking event.
 * 
 */
@Entity
@Table(name = "SRV_EVENT")
@DiscriminatorValue("Event")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Event extends AbstractServiceIdentifierTyped
{
	
	/**
	 * Empty, so no components are listed for diffing.
	 */
	public static final String [] DIFF_COMPONENTS = new String [] {
	};

	/**
	 * Both services and event groups count as parents, matching the two back reference sets below.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { Service.class, EventGroup.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {
			ArrayDataType.class,
			EditableScalableDataType.class, EditableStringDataType.class,
			EnumDataType.class,
			FixedCommonDataType.class,
			StructureDataType.class,
			UnionDataType.class
	};

	/**
	 * Inverse side of Service.events; change it only through primAddService and primRemoveService.
	 */
	@ManyToMany(targetEntity = Service.class, mappedBy = "events")
	private Set<Service> backServices;

	@ManyToMany(targetEntity = EventGroup.class, mappedBy = "events")
	private Set<EventGroup> backEventGroups;

	@Column(name = "METHOD_IDENTIFIER")
	private String	methodIdentifier;
	
	@Column(name = "RELIABLE")
	@Convert("BooleanConverter")
	private boolean reliable = true;

	@Column(name = "PASS_ON")
	@Convert("BooleanConverter")
	private boolean passOnToSubElements = false;

	@Column(name = "MANDATORY")
	@Convert("BooleanConverter")
	private boolean mandatory = false;

	@Column(name = "INHERIT")
	@Convert("BooleanConverter")
	private boolean inherit = false;
	
	@Column(name = "SERIALIZATION_ATTRIBUTES")
	@Convert("BooleanConverter")
	private boolean useSerializationAttributes = false;

	@Column(name = "HIGH_LOW")
	@Convert("BooleanConverter")
	private boolean highLowByteorder = false;

	@Column(name = "LENGTH_FIELD_SIZE")
	private Integer lengthFieldSize = null;

	@Column(name = "ARRAY_LENGTH_FIELD_SIZE")
	private Integer arrayLengthFieldSize = null;

	@Column(name = "PARAM_NAME")
	private String paramName;

	/**
	 * -1 means unset; see isDebounceTimeRangeSet.
	 */
	@Column(name = "DEBOUNCE_TIME")
	private Integer debounceTimeRange = -1;

	/**
	 * -1 means unset; see isMaxBufferRenditionTimeSet.
	 */
	@Column(name = "MAX_BUFFER")
	private Integer maxBufferRenditionTime = -1;

	@Column(name = "DATA_ID")
	private Integer dataId = null;
	
	public Event(String name)
	{
		super(name);
	}

	public Event()
	{
		super();
	}

	/**
	 * Adds nothing to the superclass copy apart from narrowing the return type.
	 */
	@Override
	protected Event copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		return (Event) super.copy(reg, copyMap);
	}

	/**
	 * Updates only this side of the link; the caller keeps the owning side in step.
	 */
	protected void primAddService(Service service)
	{
		backServices.add(service);
	}

	protected void primRemoveService(Service service)
	{
		backServices.remove(service);
	}

	/**
	 * Updates only this side; EventGroup.addEvent calls this after updating its own set.
	 */
	protected void primAddEventGroup(EventGroup eg)
	{
		backEventGroups.add(eg);
	}

	protected void primRemoveEventGroup(EventGroup eg)
	{
		backEventGroups.remove(eg);
	}

	/**
	 * Read-only view of the back references, which reflects later changes.
	 */
	public Collection<Service> getServices()
	{
		return Collections.unmodifiableSet(backServices);
	}

	public Collection<EventGroup> getEventGroups()
	{
		return Collections.unmodifiableSet(backEventGroups);
	}

	/**
	 * A HashSet, so a parent that shows up in both sets is counted once.
	 */
	@Override
	public Collection<? extends Element> getParentVersions()
	{
		Collection<Element> parents = new HashSet<Element>();
		parents.addAll(getServices());
		parents.addAll(getEventGroups());
		return parents;
	}

	/**
	 * The back reference sets are null until this runs, and the prim methods throw
	 * NullPointerException before then.
	 */
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backServices = new HashSet<Service>();
		backEventGroups = new HashSet<EventGroup>();
	}

	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Returns whether the event is reliable or not.
	 * 
	 * @return <code>true</code> if the event is reliable.
	 */
	public final boolean isReliable()
	{
		return reliable;
	}

	/**
	 * Sets whether the event is reliable or not.
	 * 
	 * @param reliable
	 *            The reliability to set.
	 */
	public final void setReliable(boolean reliable)
	{
		this.reliable = reliable;
	}

	/**
	 * Is pass on to sub elements.
	 * 
	 * @return the passOnToSubElements
	 */
	public final boolean isPassOnToSubElements()
	{
		return this.passOnToSubElements;
	}

	/**
	 * Sets whether to pass on to sub elements.
	 * 
	 * @param passOnToSubElements
	 *            the passOnToSubElements to set
	 */
	public final void setPassOnToSubElements(boolean passOnToSubElements)
	{
		this.passOnToSubElements = passOnToSubElements;
	}

	/**
	 * Returns the value in bytes for the size of the length field for the
	 * serialization of strings.
	 * 
	 * @return the length field size in bytes.
	 */
	public final Integer getLengthFieldSize()
	{
		return lengthFieldSize;
	}

	/**
	 * Sets the size of the length field for serialization of strings which uses the
	 * value in bytes.
	 * 
	 * @param lengthFieldSize
	 *            The lengthFieldSize to set.
	 */
	public final void setLengthFieldSize(Integer lengthFieldSize)
	{
		this.lengthFieldSize = lengthFieldSize;
	}

	/**
	 * Returns the value in bytes of the size of the length field for the
	 * serialization of sized arrays.
	 * 
	 * @return the length field size in bytes.
	 */
	public Integer getArrayLengthFieldSize()
	{
		return arrayLengthFieldSize;
	}

	/**
	 * Sets the size of the length field for serialization of sized arrays which uses the
	 * value in bytes.
	 * 
	 * @param arrayLengthFieldSize
	 *            The arrayLengthFieldSize to set.
	 */
	public void setArrayLengthFieldSize(Integer arrayLengthFieldSize)
	{
		this.arrayLengthFieldSize = arrayLengthFieldSize;
	}

	/**
	 * Returns whether the event is mandatory.
	 * 
	 * @return <code>true</code> if the event is mandatory.
	 */
	public final boolean isMandatory()
	{
		return mandatory;
	}

	/**
	 * Sets the event mandatory.
	 * 
	 * @param read
	 *            the mandatory flag to set.
	 */
	public final void setMandatory(boolean read)
	{
		this.mandatory = read;
	}

	/**
	 * Returns whether the event has the high/low bytes order.
	 * 
	 * @return <code>true</code> if the event has high/low bytes order.
	 */
	public final boolean isHighLowByteorder()
	{
		return highLowByteorder;
	}

	/**
	 * Sets the high/low bytes order flag of the event.
	 * 
	 * @param highLowByteorder
	 *            the high/low bytes order flag to set.
	 */
	public final void setHighLowByteorder(boolean highLowByteorder)
	{
		this.highLowByteorder = highLowByteorder;
	}

	/**
	 * Returns the parameter name of the event.
	 * 
	 * @return the parameter name.
	 */
	public final String getParamName()
	{
		return paramName;
	}

	/**
	 * Sets the parameter name of the event.
	 * 
	 * @param paramName
	 *            the parameter name.
	 */
	public final void setParamName(String paramName)
	{
		this.paramName = paramName;
	}

	/**
	 * Keeps the data type's reverse link to events in step when setDataType changes the type.
	 */
	@Override
	protected void unsetDataType(AbstractDataType type)
	{
		type.primRemoveEvent(this);
	}

	@Override
	protected void resetDataType(AbstractDataType type)
	{
		type.primAddEvent(this);
	}

	/**
	 * Returns the debounce time range of the event.
	 * 
	 * @return the debounce time range.
	 */
	public final Integer getDebounceTimeRange()
	{
		return debounceTimeRange;
	}

	/**
	 * Sets the debounce time range of the event.
	 * 
	 * @param debounceTimeRange
	 *            the debounce time range.
	 */
	public final void setDebounceTimeRange(Integer debounceTimeRange)
	{
		this.debounceTimeRange = debounceTimeRange;
	}

	/**
	 * Unsets the debounce time range. After this operation, {@link #isDebounceTimeRangeSet()}
	 * returns <code>false</code>.
	 */
	public final void unsetDebounceTimeRange()
	{
		debounceTimeRange = -1;
	}

	/**
	 * Returns whether the debounce time range is set for the event.
	 * 
	 * @return <code>true</code>, if the debounce time range is set.
	 */
	public final boolean isDebounceTimeRangeSet()
	{
		// Both null and -1 count as unset.
		return debounceTimeRange != null && debounceTimeRange != -1;
	}

	/**
	 * Returns whether the max buffer rendition time is set for the event.
	 * 
	 * @return <code>true</code>, if the max buffer rendition time is set.
	 */
	public final boolean isMaxBufferRenditionTimeSet()
	{
		return maxBufferRenditionTime != null && maxBufferRenditionTime != -1;
	}

	/**
	 * Returns the max buffer rendition time of the event.
	 * 
	 * @return the max buffer rendition time.
	 */
	public final Integer getMaxBufferRenditionTime()
	{
		return maxBufferRenditionTime;
	}

	/**
	 * Sets the max buffer rendition time of the event.
	 * 
	 * @param maxBufferRenditionTime
	 *            the rendition time.
	 */
	public final void setMaxBufferRenditionTime(Integer maxBufferRenditionTime)
	{
		this.maxBufferRenditionTime = maxBufferRenditionTime;
	}

	/**
	 * Unsets the max buffer rendition time. After this operation, {@link #isMaxBufferRenditionTimeSet()}
	 * returns <code>false</code>.
	 */
	public final void unsetMaxBufferRenditionTime()
	{
		this.maxBufferRenditionTime = -1;
	}

	/**
	 * Returns the method identifier of the event.
	 * 
	 * @return the method identifier.
	 */
	public final String getMethodIdentifier()
	{
		return methodIdentifier;
	}

	/**
	 * Sets the method identifier of the event.
	 * 
	 * @param methodIdentifier
	 *            the method identifier.
	 */
	public final void setMethodIdentifier(String methodIdentifier)
	{
		this.methodIdentifier = methodIdentifier;
	}

	/**
	 * True if either timing value is set.
	 */
	public boolean hasTiming()
	{
		return isMaxBufferRenditionTimeSet() || isDebounceTimeRangeSet();
	}

	/**
	 * Returns whether the data type of this event has to be inherited or not.
	 * 
	 * @return <code>true</code> if the data type of this event has to be inherited.
	 */
	public final boolean isInherit()
	{
		return inherit;
	}

	/**
	 * Sets the inherit flag.
	 * 
	 * @param inherit
	 *            the inherit flag.
	 */
	public final void setInherit(boolean inherit)
	{
		this.inherit = inherit;
	}

	/**
	 * Adds name style checks and a parameter check to the common checks.
	 */
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct)
	{
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);

		ServiceNameCheckRepository.CHECK_LOWERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);

		// A parameter name with no data type is reported as a PARAMETER_REF_NOT_SET warning.
		if (StringUtilities.notEmpty(paramName) && getDataType() == null)
			warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.PARAMETER_REF_NOT_SET, new Object[] {}, this));

		return warnings;
	}

	
	/**
	 * Returns whether serialization attributes are used for this event.
	 */
	public final boolean useSerializationAttributes()
	{
		return useSerializationAttributes;
	}

	/**
	 * Sets whether serialization attributes are used for this event.
	 */
	public final void setUseSerializationAttributes(boolean useSerializationAttributes)
	{
		this.useSerializationAttributes = useSerializationAttributes;
	}

	/**
	 * Gets the data id used for persistence.
	 */
	public final Integer getDataId()
	{
		return dataId;
	}

	/**
	 * Sets the data id used for persistence.
	 */
	public final void setDataId(Integer dataId)
	{
		this.dataId = dataId;
	}
}
