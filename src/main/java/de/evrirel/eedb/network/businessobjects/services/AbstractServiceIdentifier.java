package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.services.format.IServiceWarning;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Base class for services and service related objects. Provides the "identifier"
 * property.
 * 
 */
@MappedSuperclass
public abstract class AbstractServiceIdentifier extends StandardElement implements IServiceIdentifier, IServiceWarning
{

	/**
	 * Stored in column PROTOCOL_ID; null means no identifier is set.
	 */
	@Column(name = "PROTOCOL_ID")
	private Integer serviceIdentifier = null;

	public AbstractServiceIdentifier(String name)
	{
		super(name);
	}

	public AbstractServiceIdentifier()
	{
		super();
	}

	/**
	 * Returns the service identifier for this service element. If set, this value must be
	 * unique in the entire service set.
	 * 
	 * @return a unique identifier for this service element or <code>null</code> if
	 *         the value is not set.
	 */
	public Integer getServiceIdentifier()
	{
		return serviceIdentifier;
	}

	/**
	 * @return the numeric value of {@link #getServiceIdentifier()} as hex string
	 */
	public String getServiceIdentifierAsHexString()
	{
		// The hex form comes from the same value as getServiceIdentifier, so it may be null when
		// the identifier is unset.
		return NumberOps.convertToHexString(getServiceIdentifier());
	}

	/**
	 * @return the value of {@link #getServiceIdentifier()} as string or "0" if not set.
	 */
	public String getServiceIdentifierString()
	{
		// An unset identifier reads as "0", so it looks the same as an identifier set to 0.
		return serviceIdentifier != null ? (serviceIdentifier.toString()) : "0"; //$NON-NLS-1$
	}

	public void setServiceIdentifier(final Integer identifier)
	{
		this.serviceIdentifier = identifier;
	}

	/**
	 * Sets a new numeric identifier derived from the given hex string of this service
	 * element. If set, this value must be unique in the entire service set.
	 * 
	 * @param id
	 *            the hex string that is parsed into the new numeric identifier.
	 * @throws NumberFormatException
	 *             if the given string does not encode a valid identifier.
	 */
	public void setServiceIdentifierAsHexString(String id) throws NumberFormatException
	{
		// The field is assigned only after the parse succeeds, so a NumberFormatException leaves
		// the old value in place.
		serviceIdentifier = NumberOps.convertToInteger(id);
	}

	/**
	 * The export ID is the name, so renaming an element changes its export ID.
	 */
	@Override
	public String getExportID()
	{
		return getName();
	}

	/**
	 * Returns a new list on each call; subclasses append their own checks to the list returned
	 * here.
	 */
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct)
	{
		List<ServiceWarning> warnings = new ArrayList<ServiceWarning>();

		ServiceNameCheckRepository.CHECK_COMMON.check(fct, this, warnings);

		return warnings;
	}
}
