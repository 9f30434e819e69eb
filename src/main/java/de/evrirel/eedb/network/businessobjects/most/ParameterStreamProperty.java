package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 *  <code>ParameterStreamProperty</code> class models
 *  0..N streams (parameter cases) of a Stream or DynamicStream Parameter.
 *
 */
@Entity
@Table( name = "M_PARAM_PROP" )
@DiscriminatorValue( "Stream" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class)
public class ParameterStreamProperty
	extends ParameterCasedProperty
	implements ISharedReferenceTarget
{
	/**
	 * Member names compared when diffing; the discriminator parameter is diffed as a component
	 * rather than an attribute.
	 */
	public static final String [] DIFF_COMPONENTS = new String[] { "discriminatorParameter" };
	/**
	 * Attribute names compared when diffing; bitEncoded is not among them.
	 */
	public static final String [] DIFF_ATTRIBUTES = new String[] { "length", "minLength" };

	/**
	 * Discriminator parameter selecting the stream case; may be null.
	 */
	@ManyToOne( targetEntity = AbstractParameter.class )
	@JoinColumn( name = "M_DISCRIM_ID" )
	private AbstractParameter discriminatorParameter;

	@Column( name = "B_LENGTH" )
	private Long length;

	/** If this is set then the length holds the maximum length for flexible length streams. */
	@Column( name = "MIN_LENGTH" )
	private Long minLength;

	/** Whether the stream contains bit encoded fields.
	 */
	@Column( name = "BITENCODED" )
	@Convert( "BooleanConverter" )
	private boolean bitEncoded;

	/**
	 * Inverse side of the shared reference; cascade and orphan removal delete the reference row
	 * together with this property or when it is unset.
	 */
	@OneToOne(
		targetEntity = SharedParameterDiscriminatorReference.class,
		mappedBy = "target",
		fetch = FetchType.LAZY,
		cascade = CascadeType.ALL,
		orphanRemoval = true
		)
	private SharedParameterDiscriminatorReference backSharedReference;

	/**
	 * Default constructor for JPA
	 */
	public ParameterStreamProperty()
	{
		/* empty */
	}

	/**
	 * @param type parameter type of the parent parameter
	 */
	public ParameterStreamProperty( AbstractParameterType type )
	{
		super( type );
	}

	@Override
	public ParameterPropertyCase addCase()
	{
		return addCase( new ParameterStreamCase() );
	}

	/**
	 * Shallow copy keeps the same discriminator parameter instance; the back association is added
	 * through setDiscriminatorParameter.
	 */
	@Override
	public Object copy( ObjectRegistry prReg, Map<VersionPart, VersionPart> prCopyMap )
	{
		ParameterStreamProperty copy = (ParameterStreamProperty) super.copy( prReg, prCopyMap );

		if( getDiscriminatorParameter() != null )
		{
			copy.setDiscriminatorParameter( getDiscriminatorParameter() );
		}

		return copy;
	}

	/**
	 * Deep copy clones the discriminator and, when a shared reference exists, attaches a copy of
	 * it to the copied discriminator's owner.
	 */
	@Override
	protected ParameterStreamProperty deepCopy( ObjectRegistry prReg, HashMap<DBObject, DBObject> prCopyMap )
	{
		ParameterStreamProperty deepCopy = (ParameterStreamProperty) super.deepCopy( prReg, prCopyMap );

		if( getDiscriminatorParameter() != null )
		{
			deepCopy.setDiscriminatorParameter( getDiscriminatorParameter().deepCopy( prReg, prCopyMap ) );
			// The owner only exists when the copied discriminator is a MOSTParameter, so the
			// shared reference is only copied in that case.
			if( ( getSharedReference() != null ) && ( deepCopy.getSharedReferenceOwner() != null ) )
			{
				deepCopy.getSharedReferenceOwner().addSharedReference(
					getSharedReference().deepCopy( prReg, prCopyMap, deepCopy )
					);
			}
		}

		return deepCopy;
	}

	/**
	 * Only a MOSTParameter discriminator can own shared references; any other discriminator, or
	 * none, yields null.
	 */
	@Override
	public ISharedReferencesOwner getSharedReferenceOwner()
	{
		return getDiscriminatorParameter() instanceof MOSTParameter ? (MOSTParameter) getDiscriminatorParameter() : null;
	}

	/**
	 * Deletion operation of a stream case of the property.
	 * @param prPropertyCase
	 * @throws IllegalOptypeCallTransformation
	 */
	@Override
	public void deleteCase( ParameterPropertyCase prPropertyCase ) throws IllegalOptypeCallTransformation
	{
		// Fails with ClassCastException if a case of another type is passed.
		ParameterStreamCase streamCase = (ParameterStreamCase) prPropertyCase;

        // Throws before any field position is released, so a rejected delete leaves the case
        // untouched.
        getParameter().checkAgainstUsageAsSignalStream();

		for( Object element : streamCase.getFieldPositions() )
		{
			StreamFieldPosition fieldPos = (StreamFieldPosition)element;
			fieldPos.release();
		}
		// Signal field positions declare IllegalAssociationException, which is rethrown unchecked
		// to keep this method's signature.
		for( Object element : streamCase.getStreamSignalFieldPositions() )
		{
			StreamSignalFieldPosition fieldPos = (StreamSignalFieldPosition)element;
			try
			{
				fieldPos.release();
			}
			catch( IllegalAssociationException e )
			{
				throw new IllegalArgumentException( e );
			}
		}

		// Field positions are released first so the superclass removes a case with no remaining
		// associations.
		super.deleteCase( prPropertyCase );
	}

	/**
	 * Returns the fields and signals of all stream cases and the discriminator parameter.
	 */
	@Override
	public Collection getChildrenVersions()
	{
		// A TreeSet sorts the entries and drops duplicates, so fields and signals must be mutually
		// comparable.
		Collection subParams = new TreeSet();
		for( Object element : getStreamCases() )
		{
			ParameterStreamCase streamCase = (ParameterStreamCase) element;
			subParams.addAll( streamCase.getFields() );
			subParams.addAll( streamCase.getSignals() );
		}

		if( getDiscriminatorParameter() != null )
		{
			subParams.add( getDiscriminatorParameter() );
		}
		return subParams;
	}

	/**
	 * @param prCfg A configuration in which the parent versions should be searched.
	 * @return {@link Collection} of {@link Module} this parameter stream is used at via its signal field positions. Only in configuration of specified variant, if configuration is not null. Otherwise version set is taken.
	 */
	public Collection<Module> getModules( Configuration prCfg )
	{
		// A HashSet keeps each module once even when several sub infos lead to it.
		Collection<Module> res = new HashSet<Module>();

		for( Object o : getStreamCases() )
		{
			ParameterStreamCase streamCase = (ParameterStreamCase) o;

			for( StreamSignalFieldPosition fieldPos : streamCase.getStreamSignalFieldPositions() )
			{
				for( AbstractSubInfo subInfo : fieldPos.getSubInfos() )
				{
					// If cfg is defined (no =null) then one only returns those modules whose sub info owner is active within the configuration
					if( ( prCfg == null ) || subInfo.getOwner().isActive( prCfg ) )
					{
						res.add( subInfo.getOwner().getInfoOwner().getOwningModule() );
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the modules in that this stream instance is used.
	 */
	@Override
	public Collection<Module> getParentVersions()
	{
		return getModules( null );
	}

	/**
	 * Returns the modules in that this stream instance is used within prCfg.
	 */
	@Override
	public Collection<Module> getUsingParentVersionsInConfiguration( Configuration prCfg )
	{
		return getModules( prCfg );
	}

	@Override
	public AbstractParameter getDiscriminatorParameter()
	{
		return discriminatorParameter;
	}

	public Collection<? extends ParameterPropertyCase> getStreamCases()
	{
		return getCases();
	}

	/**
	 * Sets the associations of this object (and the superclass) to "null" in preparation of deletion without cascade.
	 */
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		discriminatorParameter = null;
	}

	/**
	 * Discriminators are compared by content; length and minLength only count for FIBEX4MOST or
	 * MOST DTD comparisons and only for streams without discriminator or without cases.
	 */
	private boolean isEqualTo( ParameterStreamProperty property, AbstractComparisonContext pComparisonContext )
	{
		if( !super.isEqualTo( property, pComparisonContext ) )
		{
			return false;
		}

		if( getDiscriminatorParameter() == null )
		{
			if( property.getDiscriminatorParameter() != null )
			{
				return false;
			}
		}
		else if( !getDiscriminatorParameter().isEqualTo( property.getDiscriminatorParameter(), pComparisonContext ) )
		{
			return false;
		}

		// Streams with both a discriminator and cases take their size from the cases, so their
		// length values are ignored.
		if(
			( pComparisonContext.isFIBEX4MOST() ||
			  pComparisonContext.isMOSTDTD() ) &&
		    (
			    ( getDiscriminatorParameter() == null ) ||
			    ( getCases().size() == 0 )
			)
		  )
		{
			// length is used for simple stream only
			if( getLength() == null )
			{
				if( property.getLength() != null )
				{
					return false;
				}
			}
			else if( !getLength().equals( property.getLength() ) )
			{
				return false;
			}
			if( getMinLength() == null )
			{
				if( property.getMinLength() != null )
				{
					return false;
				}
			}
			else if( !getMinLength().equals( property.getMinLength() ) )
			{
				return false;
			}

		}


		return true;
	}

	/**
	 * Only another ParameterStreamProperty can be equal; subclasses pass the instanceof test.
	 */
	@Override
	public boolean isEqualTo( Object pObj, AbstractComparisonContext pComparisonContext )
	{
		if( this == pObj )
		{
			return true;
		}
		if( pObj == null )
		{
			return false;
		}
		if( pObj instanceof ParameterStreamProperty )
		{
			return isEqualTo( (ParameterStreamProperty) pObj, pComparisonContext );
		}
		return false;
	}

	/**
	 * Stores the discriminator parameter without back-association and without testing against usage as signal stream
	 * @param prDiscriminatorParameter discriminator parameter
	 */
	void primSetDiscriminatorParameter( AbstractParameter  prDiscriminatorParameter )
	{
		discriminatorParameter = prDiscriminatorParameter;
	}

	@Override
	public IllegalAssociationException isReleasable()
	{
		return canReleaseCases();
	}


	/**
	 * Returns the first blocking exception found over the cases, or null when all cases, including
	 * none, can be released.
	 */
	public IllegalAssociationException canReleaseCases()
	{
		for( Object o : getStreamCases() )
		{
			ParameterStreamCase streamCase = (ParameterStreamCase) o;
			IllegalAssociationException ex = streamCase.isReleasable();
			if( ex != null )
			{
				return ex;
			}
		}

		return null;
	}

	/**
	 * Cases are released before the discriminator is unset, and a failing case stops the loop with
	 * the discriminator still set.
	 */
	@Override
	protected void release()
		throws IllegalAssociationException
	{
		// Release stream cases
		for( Object element : getStreamCases() )
		{
			ParameterStreamCase streamCase = (ParameterStreamCase) element;
			streamCase.release();
		}
		unsetDiscriminator();
	}

	/**
	 * Wraps the checked exception so callers such as exchangeParameter need no throws clause.
	 */
	public void resetDiscriminatorParameterNoException( AbstractParameter prNewDiscriminatorParameter )
	{
		try
		{
			resetDiscriminatorParameter( prNewDiscriminatorParameter );
		}
		catch( IllegalOptypeCallTransformation e )
		{
			throw new RuntimeException( e );
		}
	}

	/**
	 * The old discriminator is always removed, even when the usage check for the new one then
	 * throws; null only clears it.
	 */
	public void resetDiscriminatorParameter( AbstractParameter prNewDiscriminatorParameter )
		throws IllegalOptypeCallTransformation
	{
		unsetDiscriminator();
		if( prNewDiscriminatorParameter != null )
		{
			getParameter().checkAgainstUsageAsSignalStream();
			setDiscriminatorParameter( prNewDiscriminatorParameter );
		}
	}

	/**
	 * Keeps both directions in step: stores the discriminator and registers this property on it.
	 * Null is not allowed here.
	 */
	void setDiscriminatorParameter( AbstractParameter  prNewDiscriminatorParameter )
	{
		primSetDiscriminatorParameter( prNewDiscriminatorParameter );
		prNewDiscriminatorParameter.primAddSuperStreamProperty( this );
	}

	/**
	 * Removes the back association before clearing the field; does nothing when no discriminator
	 * is set.
	 */
	public void unsetDiscriminator()
	{
		if( getDiscriminatorParameter() != null )
		{
			getDiscriminatorParameter().primRemoveSuperStreamProperty( this );
			primSetDiscriminatorParameter( null );
		}
	}

	@Override
	public Long getLength()
	{
		return length;
	}

	/** Denotes maximum length if getMinLength is not null.
	 */
	public void setLength( Long prLength )
	{
		length = prLength;
	}


	/**
	 * Complex means at least one case, a discriminator and no bit encoding.
	 */
	public boolean isComplexStream()
	{
		return ( getCases().size() > 0 ) && ( getDiscriminatorParameter() != null ) && !isBitEncoded();
	}


	public Long getMinLength()
	{
		return minLength;
	}

	public void setMinLength( Long prMinLength )
	{
		minLength = prMinLength;
	}

	public void setMaxLength( Long prMaxLength )
	{
	}

	/**
	 * Returns true iff this property is a simple stream property.
	 */
	public boolean isSimpleStream()
	{
		// Simple means exactly one case and no discriminator, so an empty stream is neither simple
		// nor complex.
		return ( getCases().size() == 1 ) && ( getDiscriminatorParameter() == null );
	}

	public boolean isEmptyStream()
	{
		return getCases().size() == 0;
	}

	/**
	 * @return true if the discriminator is neither an enumeration, a short stream nor a non floating point number
	 */
	public boolean hasIncompatibleDiscriminator()
	{
		ParameterProperty p = getDiscriminatorProperty();
		if( p == null )
		{
			return false;
		}
		else if(
			( p instanceof ParameterEnumerationProperty ) ||
			( p instanceof ParameterShortStreamProperty )
		)
		{
			return false;
		}
		else if( p instanceof ParameterNumberProperty )
		{
			ParameterNumberProperty.NumberBaseType type = ( (ParameterNumberProperty)discriminatorParameter.getProperty() ).getBaseType();
			return ( type == ParameterNumberProperty.NumberBaseType.Float ) || ( type == ParameterNumberProperty.NumberBaseType.Double );
		}
		return true;
	}

	/**
	 * Returns an empty collection if the discriminator parameter is consumed before this stream parameter in the given function (or, if argument is null, in all the parents of this parameter).
	 * If this precondition is not satisfied, the method returns the names of all offending call details in form "functionname.optypename"
	 */
	public Collection<String> getNonPrecedingDiscriminatorErrors( AbstractFunction prFunctionOrNull )
	{
		Collection<String> errors = new HashSet<String>();

		// A null function means all functions reachable as deep parents of the parameter are
		// checked.
		Collection<AbstractFunction> parentFunctions = ( prFunctionOrNull != null ) ? Collections.singleton( prFunctionOrNull ) : ObjectUtilities.getDeepParents( getParameter(), AbstractFunction.class );
		AbstractParameter discriminator = getDiscriminatorParameter();
		for( AbstractFunction function : parentFunctions )
		{
			for( OptypeCall optypeCall : function.getOptypeCalls() )
			{
				List<AbstractParameter> params = optypeCall.getAllArgumentsOrderByPosition();
				if( params.contains( getParameter() ) && ( discriminator != null ) )
				{
					// An error is reported if the discriminator is missing from the call or comes
					// after this parameter; e.g. stream at position 0 and discriminator at 2 gives
					// "fct.call".
					if( !params.contains( discriminator ) || ( params.indexOf( getParameter() ) < params.indexOf( discriminator ) ) )
					{
						errors.add( function.getName() + "." + optypeCall.getName() );
					}
				}
			}
		}
		return errors;
	}

	public ParameterProperty getDiscriminatorProperty()
	{
		return discriminatorParameter == null ? null : discriminatorParameter.getProperty();
	}

	@Override
	public void exchangeParameter( AbstractParameter prOldPar, AbstractParameter prNewPar )
	{
		super.exchangeParameter( prOldPar, prNewPar );
		if( getDiscriminatorParameter() == prOldPar )
		{
			resetDiscriminatorParameterNoException( prNewPar );
		}
	}

	public boolean isBitEncoded()
	{
		return bitEncoded;
	}

	public void setBitEncoded( boolean bitEncoded )
	{
		this.bitEncoded = bitEncoded;
	}

	public Collection<StreamFieldPosition> getFieldPositions()
	{
		Collection<StreamFieldPosition> coll = new ArrayList<StreamFieldPosition>();

		for( ParameterPropertyCase propCase : this.getCasesOrderByIndicator() )
		{
			ParameterStreamCase c = (ParameterStreamCase) propCase;
			coll.addAll( c.getFieldPositions() );
		}

		return coll;
	}

	public Collection<Signal> getAllSignals()
	{
		Collection<Signal> signals = new ArrayList<Signal>();

		for( ParameterPropertyCase propCase : this.getCasesOrderByIndicator() )
		{
			ParameterStreamCase c = (ParameterStreamCase)propCase;

			for( StreamSignalFieldPosition pos : c.getStreamSignalFieldPositions() )
			{
				// Signals are kept once each, in case indicator order, using a linear contains
				// check.
				if( !signals.contains( pos.getSignal() ) )
				{
					signals.add( pos.getSignal() );
				}
			}
		}

		return signals;
	}

	@Override
	final public Collection<ISharedReferenceTarget> getSharedReferenceTargets()
	{
		// Only the first field position per field parameter becomes a target, in case indicator
		// order.
		HashSet<AbstractParameter> params = new HashSet<AbstractParameter>();
		Collection<ISharedReferenceTarget> targets = new ArrayList<ISharedReferenceTarget>();

		for( ParameterPropertyCase propCase : this.getCasesOrderByIndicator() )
		{
			ParameterStreamCase c = (ParameterStreamCase)propCase;

			for( StreamFieldPosition pos : c.getFieldPositions() )
			{
				if( !params.contains( pos.getField() ) )
				{
					params.add( pos.getField() );
					targets.add( pos );
				}
			}
		}

		return targets;
	}

	@Override
	public void unsetSharedReference()
	{
		backSharedReference = null;
	}

	@Override
	public void setSharedReference( SharedReference prReference )
	{
		backSharedReference = (SharedParameterDiscriminatorReference)prReference;
	}

	/**
	 * Form "parameterName.discriminatorName"; requires a discriminator to be set.
	 */
	@Override
	public String getTargetName()
	{
		return this.getParameter().getName() + "." + this.getDiscriminatorParameter().getName();
	}

	@Override
	public Version getTargetVersion()
	{
		return getOwner();
	}

	@Override
	public SharedReference getSharedReference()
	{
		return backSharedReference;
	}

	@Override
	public SharedReference createNewSharedReference()
	{
		return new SharedParameterDiscriminatorReference();
	}


}
