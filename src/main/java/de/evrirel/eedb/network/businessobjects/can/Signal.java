/*
 * Persistent JPA/EclipseLink entity for a network signal. It keeps bit length, byte order,
 * signedness, error and init values and a function type. Its encodings come either from the
 * inherited local lists or from one shared SignalEncoding, chosen by globalEncodingDefined.
 * Back-reference sets are created empty by initializeAssociations and changed through the prim add
 * and remove methods; they feed navigation queries for positions, message structures, messages,
 * transfers, processing modules, parameters and services, most of which take a Configuration to
 * keep only active objects. Derived values such as the init value and the Klemme15 state are
 * resolved from signal transfers, SEND before RECV and lowest ID first, and the version methods
 * merge these queries into parent and child sets.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.Equal;
import de.tellevo.util.NumberOps;
import de.tellevo.util.ObjectUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.ConversionValue;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.ObjectTypeConverter;
import org.eclipse.persistence.annotations.ObjectTypeConverters;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Mapped with field access; the discriminator value "Signal" marks this class's rows within its
 * inheritance hierarchy, and the shared DBObject customizer is applied. The converter declared
 * below is referenced by its name string from the dbcGenSigFuncType column mapping, so renaming
 * either side breaks the mapping.
 */
@Entity
@Table(name = "C_SIGNAL")
@DiscriminatorValue("Signal")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
@ObjectTypeConverters
({
	// Each constant is stored as the same text its toString returns, so CRC8 is written to the
	// column as "CRC-8" and SOK as "SOK-Signatur". A new DbcGenSigFuncType constant needs a
	// matching ConversionValue here, or it cannot be written to or read back from the DBC_FUNCTYPE
	// column.
	@ObjectTypeConverter
	(
		name = "DbcGenSigFuncType_Converter"
		,objectType = de.evrirel.eedb.network.businessobjects.can.Signal.DbcGenSigFuncType.class
		,dataType = String.class
		,conversionValues =
		{
			@ConversionValue(objectValue = "NoFunction", dataValue="NoFunction")
			,@ConversionValue(objectValue = "MsgCounter", dataValue="MsgCounter")
			,@ConversionValue(objectValue = "CRC8", dataValue="CRC-8")
			,@ConversionValue(objectValue = "XOR", dataValue="XOR")
			,@ConversionValue(objectValue = "XOR2", dataValue="XOR-2")
			,@ConversionValue(objectValue = "DatedBit", dataValue="DatedBit")
			,@ConversionValue(objectValue = "SWKl15", dataValue="SW-Kl15")
			,@ConversionValue(objectValue = "CHK", dataValue="CHK")
			,@ConversionValue(objectValue = "Constant", dataValue="Constant")
			,@ConversionValue(objectValue = "Protocol", dataValue="Protocol")
			,@ConversionValue(objectValue = "CRC8SAE", dataValue="CRC-8-SAE_J1850")
			,@ConversionValue(objectValue = "CRC32", dataValue="CRC-32")
			,@ConversionValue(objectValue = "DataLength", dataValue="DataLength")
			,@ConversionValue(objectValue = "DataID", dataValue="DataID")
			,@ConversionValue(objectValue = "MsgCounter16", dataValue="MsgCounter16")
			,@ConversionValue(objectValue = "SOK", dataValue="SOK-Signatur")
			,@ConversionValue(objectValue = "Cluster", dataValue="Cluster")
		}
	)
})

public class Signal  extends AbstractSignalEncodingAttributes
{	
	public static final BigInteger BIG_INT_MIN = BigInteger.ZERO;
	// Math.pow(16, 16) is 2^64, which a double holds exactly, so this is 2^64 - 1 =
	// 18446744073709551615, the largest unsigned 64-bit value; BIG_INT_MIN is zero, the other end
	// of that range.
	public static final BigInteger BIG_INT_MAX = new BigDecimal(Math.pow(16, 16)).toBigInteger().subtract(BigInteger.valueOf(1));
	private static final String BZ_COMMENT = "\nBotschaft asynchron geroutet. Zählerwert kann springen.";
  public enum Klemme15Aus
  {
    NICHT_BEREITGESTELLT
    , GUELTIGER_WERT
    , LETZTER_WERT 
    , INIT 
    , FEHLERWERT
  }
  // toString is overridden, so for the six constants given a text argument it differs from name():
  // CRC8.toString() is "CRC-8", while valueOf still expects "CRC8". Code that turns the displayed
  // text back into a constant cannot use valueOf for those six.
  public enum DbcGenSigFuncType
  {
    NoFunction
    ,MsgCounter
    ,CRC8("CRC-8")
    ,XOR
    ,XOR2("XOR-2")
    ,DatedBit
    ,SWKl15("SW-Kl15")
    ,CHK
    ,Constant
    ,Protocol
    ,CRC8SAE("CRC-8-SAE_J1850")
    ,CRC32("CRC-32")
    ,DataLength
    ,DataID
    ,MsgCounter16
    ,SOK("SOK-Signatur")
    ,Cluster
    ;
    
    /**
     * Text returned by toString; set once by whichever constructor the constant uses.
     */
    private String representationString;

    /**
     * Constants declared without an argument use super.toString(), which is Enum.toString and
     * returns the constant's name, so their display text equals name().
     */
    private DbcGenSigFuncType()
    {
      this.representationString =  super.toString();
    }
    private DbcGenSigFuncType(String pRepresentationString)
    {
      this.representationString =  pRepresentationString;
    }
    
    @Override
    public String toString()
    {
      return this.representationString; 
    }
    
  }
	
    public final static String[] DIFF_ATTRIBUTES =
    { "length", "wordTypeIntel", "wordTypeMotorola", "signed", 
      "initValKMatrixExport", "errorValue", 
      "globalEncodingDefined", "DBCNWM_WakeupAllowed", "DBCGenSigFuncType", "Version" };
    public final static String[] DIFF_COMPONENTS =
    { "logicalEncodings", "physicalEncodings", "globalSignalEncoding" };
    // The only accepted values of wordType; setWordType rejects anything else, and isWordTypeIntel
    // and isWordTypeMotorola compare against these two.
    public static final int INTEL = 1;
    public static final int MOTOROLA = 2;

    // Used by isOutOfRange to compute 2^length - 1.
    private final static BigInteger TWO = new BigInteger("2");

    /***
     * the versionizable classes derived classes that are objects of this class are included
     * in the parentVersions of a versionizable object of this class 
     */
    @SuppressWarnings(
        { "unchecked" })    
    private static final Class<?>[] PARENT_VERSION_CLASSES = 
        new Class[]
        {
            LINSlaveParameter.class,
            MessageStructure.class,
            MOSTParameter.class
        };
    /***
     * the versionizable classes derived classes that are objects of this class are included
     * in the childrenVersions of a versionizable object of this class 
     */
    @SuppressWarnings(
        { "unchecked" })    
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = 
        new Class[] 
        {
            SignalEncoding.class,
            MOSTUnit.class,
            Service.class
        };

    // The back-reference sets are the inverse (mappedBy) sides of relations declared on the other
    // classes; the prim add and remove methods further down change them, and
    // initializeAssociations creates them empty.
    @OneToMany(targetEntity = LINSlaveParameter.class, mappedBy = "responseError")
    private Set<LINSlaveParameter> backLinSlaveParameters;    
    @OneToMany(targetEntity = SignalPosition.class, mappedBy = "signal")
    private Set<SignalPosition> backSignalPositions;    
    @OneToMany(targetEntity = StreamSignalFieldPosition.class, mappedBy = "signal")
    private Set<StreamSignalFieldPosition> backStreamSignalFieldPositions;    
    // Nullable bit length; null is treated as out of range by isLengthOutOfRange, as incorrect by
    // hasIncorrectDBCAttributes, and makes isOutOfRange return false.
    @Column(name = "LENGTH")
    private Integer length;
    @Column(name = "ERROR_VALUE")
    private BigInteger errorValue;
    // Stored fallback init value, zero by default; getInitValue(cfg) returns it only when no
    // transfer and no sub-transformation supplies a value.
    @Column(name = "INIT_VALUE")
    private BigInteger initValue = BigInteger.ZERO;
    // Lazy EclipseLink value holder for the shared encoding; getGlobalSignalEncoding dereferences
    // it without a null check, so the holder has to exist before any encoding access
    // (initializeAssociations creates one).
    @ManyToOne(targetEntity = SignalEncoding.class)
    @JoinColumn(name = "C_ENC_ID")
    private ValueHolderInterface globalSignalEncoding;
    // When true, logical and physical encodings are served from globalSignalEncoding instead of
    // the local lists inherited from the superclass.
    @Column(name = "C_ENC_GLOBAL")
    @Convert("BooleanConverter")
    private boolean globalEncodingDefined = false;
    @Column(name = "WORDTYPE")
    private int wordType = INTEL;
    @Column(name = "SIGNED")
    @Convert("BooleanConverter")
    private boolean signed = false;
    @Column(name = "INITVAL_KMATRIX_EXPORT")
    @Convert("BooleanConverter")
    private boolean initValKMatrixExport = true; 
    
    @Column(name = "DBC_NWM_WAKEUP")
    @Convert("BooleanConverter")
    private boolean dbcNWM_WakeupAllowed = false;
    @Column(name = "DBC_GENSIGMISSSRCVAL")    
    private Integer dbcGenSigMissingSourceValue;
    
    @OneToMany(targetEntity = InternalSignalInfo.class, mappedBy = "signal")  
    private Set<InternalSignalInfo> backInfos;    
    @OneToMany(targetEntity = InternalSignalSubInfo.class, mappedBy = "signal")  
    private Set<InternalSignalSubInfo> backSubInfos;

    @OneToMany(targetEntity = ConfigurationAssignment4MessageStructure.class, mappedBy = "sokSignal")
    private Set<ConfigurationAssignment4MessageStructure> backSOKStructures;

    // Defaults to NoFunction and is written through the converter named
    // DbcGenSigFuncType_Converter declared on the class.
    @Column(name = "DBC_FUNCTYPE")    
    @Convert("DbcGenSigFuncType_Converter")
    private DbcGenSigFuncType dbcGenSigFuncType = DbcGenSigFuncType.NoFunction;
    
    @OneToMany(targetEntity = Service.class, mappedBy = "signal")
    private Set<Service> backServices;
    
    /***
     * transient marker: the KMatrix export of this signal may be ignored
     */
    @Transient
    private boolean hotfixSBTMaybeIgnoreKMatrixExport = false; 
    
    /**
     * @UsedForObjectCreation
     */
    public Signal()
    {
    }
    
    // The name is handed to the superclass constructor; all other fields keep their declared
    // defaults.
    public Signal(String name)
    {
        super(name);
    }
    
    // Creates the value through the inherited no-argument addLogicalValue and then fills it; an
    // int such as 3 is widened to BigInteger 3.
    public final SignalEncodingLogicalValue addLogicalValue(int pValue, String pDescription)
    {
        SignalEncodingLogicalValue logicalValue = addLogicalValue();
        logicalValue.setValue( BigInteger.valueOf(pValue));
        logicalValue.setDescription(pDescription);
        return logicalValue;
    }

    // Creates the range through the inherited no-argument addPhysicalRange, then sets factor,
    // bounds, offset and unit in turn and returns the filled range.
    public final SignalEncodingPhysicalRange addPhysicalRange(BigDecimal pFactor, BigInteger pMaxValue, BigInteger pMinValue, BigDecimal pOffset, MOSTUnit pUnit)
    {
      SignalEncodingPhysicalRange physicalRange = addPhysicalRange();
      physicalRange.setFactor(pFactor);
      physicalRange.setMaxValue(pMaxValue);
      physicalRange.setMinValue(pMinValue);
      physicalRange.setOffset(pOffset);
      physicalRange.setUnit(pUnit);
      return physicalRange;
    }

    // Widens both int bounds to BigInteger and delegates, so both overloads produce identical
    // ranges for equal numbers.
    public final SignalEncodingPhysicalRange addPhysicalRange(BigDecimal pFactor, int pMaxValue, int pMinValue, BigDecimal pOffset, MOSTUnit pUnit)
    {
      return addPhysicalRange(pFactor, BigInteger.valueOf(pMaxValue), BigInteger.valueOf(pMinValue), pOffset, pUnit);
    }

    // Returns null when no global encoding is assigned, which can be the case even while
    // globalEncodingDefined is true.
    public final SignalEncoding getGlobalSignalEncoding()
    {
        return (SignalEncoding)globalSignalEncoding.getValue();
    }

    /**
     * @clientMethod 
     */
    public final void setGlobalSignalEncoding(SignalEncoding pGlobalSignalEncoding)
    {
      // The old encoding has to drop this signal before the holder is overwritten, because
      // afterwards the old encoding is no longer reachable from here.
      if (getGlobalSignalEncoding() != null) getGlobalSignalEncoding().primRemoveSignal(this);
      this.globalSignalEncoding.setValue(pGlobalSignalEncoding);
      // Passing null only clears the link; for a non-null encoding the encoding registers this
      // signal and addConfigurationHierarchically is called with it.
      if (getGlobalSignalEncoding() != null) 
      {
          getGlobalSignalEncoding().primAddSignal(this);
          addConfigurationHierarchically(pGlobalSignalEncoding);
      }
    }


    public final boolean isGlobalEncodingDefined()
    {
        return globalEncodingDefined;
    }

    public final void setGlobalEncodingDefined(boolean pGlobalEncodingDefined)
    {
        // The flag is stored first because removeLocalEncodingDefinitions returns at once unless
        // it is already true. Switching on discards all local logical values and physical ranges;
        // switching off detaches any global encoding. Neither direction restores what the other
        // removed.
        this.globalEncodingDefined = pGlobalEncodingDefined;
        if (this.globalEncodingDefined)
        {
            this.removeLocalEncodingDefinitions();
        }
        else
        {
            setGlobalSignalEncoding(null);
        }
    }

    public AbstractSignalEncodingAttributes getEncodingAttributes()
    {
        // With the flag set this is the global encoding, which may be null; isRangeOverlapping,
        // isOutOfRange, isUniquePhysicalEncoding and getFirstPhysicalEncoding all check for that
        // null.
        if (isGlobalEncodingDefined()) {
            return getGlobalSignalEncoding();
        }
        else {
            return this;
        }
    }

    private void removeLocalEncodingDefinitions()
    {
        if (! isGlobalEncodingDefined()) return;
        {
            // Both lists are copied before looping because removeLogicalValue and
            // removePhysicalRange change the collections being walked.
            Collection<SignalEncodingLogicalValue> lLogicals = new ArrayList<SignalEncodingLogicalValue>(getLogicalEncodingsWithErrorValue());
            for (SignalEncodingLogicalValue lLogical : lLogicals)
            {
                this.removeLogicalValue(lLogical);
            }
        }
        {
            // The ranges come from the inherited field physicalEncoding rather than
            // getPhysicalEncodings, because with the flag set that override already answers with
            // the global encoding's ranges.
            Collection<SignalEncodingPhysicalRange> lPhysicals = new ArrayList<SignalEncodingPhysicalRange>(physicalEncoding);
            for (SignalEncodingPhysicalRange lPhysical : lPhysicals)
            {
                this.removePhysicalRange(lPhysical);
            }
        }
            
    }

    @Override
    protected Signal copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
    {
        Signal copy = (Signal) super.copy(reg, copyMap);
        // The copy shares the same encoding instance rather than a duplicate;
        // setGlobalSignalEncoding also registers the copy with that encoding.
        copy.setGlobalSignalEncoding(getGlobalSignalEncoding());

        return copy;
    }

    @Override
    public Signal deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap)
    {
        Signal deepCopy = (Signal) super.deepCopy(reg, copyMap);

        if (getGlobalSignalEncoding() != null)
        {
            // Unlike copy, the global encoding is deep-copied too, with the same registry and
            // copyMap passed along, and the copy is linked to the new encoding.
            deepCopy.setGlobalSignalEncoding(getGlobalSignalEncoding().deepCopy(reg, copyMap));
        }

        return deepCopy;
    }
    /**
     * @clientMethod
     */
    public Collection<Message> getCANMessagesInConfiguration(Configuration cfg)
    {
        // Messages of all structures active in cfg are merged into a HashSet, so a message reached
        // through several structures appears once.
        Collection<Message> messages = new HashSet<Message>();
        Iterator<MessageStructure> itCANMessStruct;

        for (itCANMessStruct = this.getMessageStructures(cfg).iterator(); itCANMessStruct
                .hasNext();)
        {
            messages.addAll(itCANMessStruct.next().getMessagesInConfiguration(cfg));
        }
        
        return messages;
    }

    // Same merge as above but over every message structure, without any configuration filter.
    public Collection<Message> getCANMessages()
    {
        Collection<Message> messages = new HashSet<Message>();
        Iterator<MessageStructure> itCANMessStruct = this.getMessageStructures().iterator();

        while (itCANMessStruct.hasNext())
        {
            messages.addAll(itCANMessStruct.next().getMessages());
        }

        return messages;
    }

    public Collection<MessageStructure> getMessageStructures()
    {
        // A null configuration is the no-filter case of getMessageStructures(cfg).
        return getMessageStructures(null);
    }

    public Collection<MessageStructure> getMessageStructures(Configuration cfg)
    {
        Collection<MessageStructure> messageStructures = new HashSet<MessageStructure>();
        Iterator<SignalPosition> iterator = getSignalPositions(cfg).iterator();

        while (iterator.hasNext())
        {
            // Each position maps to its structure; a structure that holds this signal at two
            // positions is kept once by the set.
            messageStructures.add(iterator.next().getMessageStructure());
        }

        return messageStructures;
    }
    
    /**
     * gibt die Module zurück, die Signal durchschicken
     * wenn cfg mitgegeben wird, werden nur diejeninigen InternalSignalInfos betrachtet, 
     * die in der Konfiguration aktiv sind
     * @return ProcessingModules
     */
    public Collection<ProcessingModule> getProcessingModules()
    {
        return getProcessingModules(null);
    }

    /**
     * gibt die Module zurück, die Signal durchschicken
     * wenn cfg mitgegeben wird, werden nur diejeninigen InternalSignalInfos betrachtet, 
     * die in der Konfiguration aktiv sind
     * @param cfg 
     * @return ProcessingModules
     */
    public Collection<ProcessingModule> getProcessingModules(Configuration cfg)
    {
        // Each InternalSignalInfo leads through its signal transfer to a processing module; with a
        // configuration, only infos whose transfer is active there contribute, and duplicate
        // modules collapse in the set.
        Collection<ProcessingModule> processingModules = new HashSet<ProcessingModule>();
        
        Iterator<InternalSignalInfo> iterator = getInfos().iterator();
        while (iterator.hasNext())
        {
          InternalSignalInfo info = iterator.next();
          if (cfg == null || info.getSignalTransfer().isActive(cfg))
          {
            processingModules.add(info.getSignalTransfer().getProcessingModule());
          }
        }
        
        return processingModules;
    }
    
    public static Class<?>[] getChildrenVersionClasses()
    {
        return CHILDREN_VERSION_CLASSES;
    }
    /**
     * effectively, this is the aggregation of all interesting sub-classes
     * and references
     */
    @Override
    @SuppressWarnings("unchecked")    
    public Collection<Element> getChildrenVersions()
    { 
        // The raw collection type lets the global encoding and the services be added to whatever
        // collection the superclass returns; the encoding is added only when one is assigned.
        Collection res = super.getChildrenVersions();
        
        if(getGlobalSignalEncoding() != null)
        {
            res.add(getGlobalSignalEncoding());
        }
        if(this.getServices() != null)
        {
            res.addAll(this.getServices());
        }
        
        return res;
    }    
    
    @Override
    public BigInteger getErrorValue()
    {
    	// An assigned global encoding's error value wins whether or not globalEncodingDefined is
    	// true, so a value written by setErrorValue is hidden while a global encoding is set.
    	if(getGlobalSignalEncoding() != null) return getGlobalSignalEncoding().getErrorValue();
    	else return this.errorValue;
    }

    @Override
    public Double getErrorValueAsDouble()
    {
        return NumberOps.asDouble(this.getErrorValue());
    }

    // Lookup order: first SEND transfer by ID, else first RECV transfer by ID, else
    // sub-transformations on active signal positions and then on stream field positions, else the
    // stored initValue. Only one transfer per direction is consulted, and its value is returned
    // even when null, without falling through to the later steps.
    public BigInteger getInitValue(Configuration cfg)
    {
    	BigInteger res = null;
    	
    	// Sorting by ID makes the chosen transfer independent of the HashSet's iteration order.
    	Iterator<SignalTransfer> sendIterator = CollectionsOps.asSortedListSortID(this.getSignalTransfers(cfg,"SEND")).iterator();
    	Iterator<SignalTransfer> recvIterator;
    	
    	// Erst über die SEND-Signaltransfers versuchen an einen sinnvollen Wert zu kommen...
    	// geht das?
    	if(sendIterator.hasNext())
    	{
    		SignalTransfer st = sendIterator.next(); 
    		res = st.getInitValue(cfg).getValue();
    	}
    	else
    	{
    		// wenn nicht-über die RECV-Signaltransfers
    		// geht das ???
    		recvIterator = CollectionsOps.asSortedListSortID(this.getSignalTransfers(cfg,"RECV")).iterator();
        	if(recvIterator.hasNext())
        	{
        		SignalTransfer st = recvIterator.next(); 
        		res = st.getInitValue(cfg).getValue();
        	}
        	else
        	{
            	// Positions are walked in ID order and the first one whose sub-infos decide a
            	// value wins; stream field positions below are taken from the back-reference set
            	// whatever cfg is.
            	for (SignalPosition pos : CollectionsOps.asSortedListSortID(this.getSignalPositions(cfg)))
            	{
            	    res = getInitValueFromSubInfos(pos.getSubInfos());
            	    if(res != null)
            	    {
            	        return res;
            	    }
            	}
            	for (StreamSignalFieldPosition streamPos : CollectionsOps.asSortedListSortID(backStreamSignalFieldPositions)) 
            	{
                    res = getInitValueFromSubInfos(streamPos.getSubInfos());
                    if(res != null)
                    {
                        return res;
                    }               	    
            	}
           	
            	// und den Initwert des Signals nehmen, wenn man nicht herumgekommen ist
            	return initValue;
        	}
    	}
    	return res;
    }

    // Walks the sub-infos in ID order and returns at the first one owned by an
    // AusNSubTransformation of type B_ALT (giving 1) or S_EMP (giving 0). Sub-infos with other
    // owners or types are skipped, and null means none decided.
    private BigInteger getInitValueFromSubInfos(Collection<? extends AbstractSubInfo> subInfos)
    {
        for (AbstractSubInfo subinfo : CollectionsOps.asSortedListSortID(subInfos))
        {

            if (subinfo.getOwner() instanceof AusNSubTransformation)
            {
                AusNSubTransformation subTrafo = (AusNSubTransformation) subinfo.getOwner();
                if (subTrafo.getType() == SubTransformation.Type.B_ALT)
                {
                    return BigInteger.valueOf(1);
                }
                else if (subTrafo.getType() == SubTransformation.Type.S_EMP)
                {
                    return BigInteger.ZERO;
                }
            }
        }
        return null;
    }
    
    /**
     * gibt den Initialisierungswert des Signal aus Konfiguration cfg zurück
     * @param cfg
     * @return
     * @clientMethod
     * @UsedFromWebfront
     */
    public BigInteger getInitValueForExcelExports(Configuration cfg)
    {
        return getInitValue(cfg);
    }

    /**
     * gibt den Initialisierungswert des Signal aus Konfiguration cfg zurück
     * @param cfg
     * @return
     * @clientMethod
     */
    public double getInitValueAsDouble(Configuration cfg)
    {
        // A null init value becomes 0.0, so callers cannot tell a missing value from zero.
        Double result = NumberOps.asDouble(this.getInitValue(cfg));
        return (result == null ? 0 : result.doubleValue());
    }

    /**
     * gibt den Initialisierungswert des Signal aus Konfiguration cfg zurück
     * @param cfg
     * @return
     * @clientMethod
     */
    public BigInteger getInitValueAsInteger(Configuration cfg)
    {
        // Same rule for the integer form: a null init value becomes BigInteger.ZERO.
        BigInteger initValue = this.getInitValue(cfg);
        return ((initValue == null) ? BigInteger.ZERO : initValue);
    }

    /**
     * @clientMethod
     */
    public BigInteger getDBCGenSigStartValue(Configuration cfg)
    {
      // The DBC start value is the same resolved value as getInitValue(cfg).
      return getInitValue(cfg);
    }        

    public Integer getLength()
    {
        return length;
    }

    /**
     * @return the cached value of parent classes that are mapped into this object and are versionizable and their objects are included
     * in the parentVersions of a versionizable object of this class 
     */
    public static Class<?>[] getParentVersionClasses()
    {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * @return all references to Parameter based on the StreamSignalFieldPosition relation.
     */
    public Collection<AbstractParameter> getParameters()
    {
        Collection<AbstractParameter> parents = new HashSet<AbstractParameter>();
        // Each stream field position leads through its stream case to a parameter; duplicates
        // collapse in the set.
        for (StreamSignalFieldPosition streamSignalFieldPosition : backStreamSignalFieldPositions) {
            parents.add(streamSignalFieldPosition.getStreamCase().getParameter());
        }
        return parents;
    }

    /**
     * @return diejenigen Parameter, die das Signal in der gegeben Konfiguration
     *         nutzen.
     */
    public Collection<AbstractParameter> getParameters(Configuration cfg)
    {
        // cfg is dereferenced here, so unlike the structure and transfer queries this overload
        // does not accept null.
        return cfg.getIntersectionOfElements(getParameters());
    }
    
    /**
     * @return parentVersions of a versionizable object that is this versionizable object
     * 
     * a signal is contained in the parent versions 
     *  - in MessageStructures (GATEWAY) 
     *  - as MostSignal Parameter (MOST-Input-Data - needed as signal store)
     *  - as LIN Response Error Signal
     *  - is used as processing module
     *  - is used as config assignment for messagestructures
     */
    @Override
    public Collection<Element> getParentVersions()
    {
        // Union of every user regardless of configuration; duplicates across the five sources
        // collapse in the set.
        Collection<Element> parents = new HashSet<Element>();
        parents.addAll(this.getMessageStructures());
        parents.addAll(this.getParameters());
        parents.addAll(this.getLinSlaveParameters());
        parents.addAll(this.getProcessingModules());
        parents.addAll(this.getBackSOKStructures());
        return parents;
    }
    
    @Override
    public Collection<AbstractParameter> getBequeathingParentVersions()
    {
        return this.getParameters();
    }

    /**
     * Die Collection<Classes> ist nicht gleichgeschaltet mit den Klassen 
     * in der Signatur von Signal.getBequeathingParentVersions(),
     * getParentVersions(); muss immer 'Hand in Hand' gepflegt werden!
     */
    @Override
    public Collection<Element> getUsingParentVersionsInConfiguration(Configuration cfg)
    {
        // Configuration-filtered counterpart of getParentVersions; processing modules are not part
        // of this set.
        Collection<Element> parents = new HashSet<Element>();
        parents.addAll(this.getMessageStructures(cfg));
        parents.addAll(this.getParameters(cfg));
        parents.addAll(this.getLinSlaveParameters(cfg));
        parents.addAll(this.getBackSOKStructures(cfg));
        return parents;
    }

    public Collection<SignalPosition> getSignalPositions()
    {
        // Returns the live back-reference set, not a read-only view as getInfos and getSubInfos
        // do.
        return backSignalPositions;
    }

    public Collection<SignalPosition> getSignalPositions(Configuration cfg)
    {
        Collection<SignalPosition> res = new HashSet<SignalPosition>();

        Iterator<SignalPosition> iterator = this.getSignalPositions().iterator();
        while (iterator.hasNext())
        {
            SignalPosition pos = iterator.next();
            // A null configuration keeps every position.
            if (cfg == null || pos.isActive(cfg))
                res.add(pos);
        }
        return res;
    }

    private SignalEncodingPhysicalRange getFirstPhysicalEncoding()
    {
        if (this.getEncodingAttributes() != null)
        {
            // The ranges go into a TreeSet so the smallest by their natural ordering is picked,
            // independent of the source set's order; ranges that compare equal collapse. An empty
            // set or missing encoding yields null.
            Iterator<SignalEncodingPhysicalRange> it = new TreeSet<SignalEncodingPhysicalRange>(
                    this.getEncodingAttributes().getPhysicalEncodings()).iterator();

            if (it.hasNext())
            {
                return it.next();
            }
            else
            { // leere Collection
                return null;
            }
        }
        else
            return null;
    }

    public boolean isUniquePhysicalEncoding()
    {
        // Zero ranges count as unique; missing encoding attributes (flag set with no global
        // encoding) count as not unique, so hasIncorrectDBCAttributes then reports true.
        return ((this.getEncodingAttributes() != null) && (this.getEncodingAttributes()
                .getPhysicalEncodings().size() <= 1));
    }

    public final BigDecimal getDbcRangeMinValue()
    {
        // Each DBC range accessor reads the first physical range in sorted order and returns null
        // when there is none; the range is looked up twice per call, building the TreeSet each
        // time.
        if (this.getFirstPhysicalEncoding() != null)
        {
            return this.getFirstPhysicalEncoding().getRangeMinValue();
        }
        else
            return null;
    }

    public final BigDecimal getDbcRangeMaxValue()
    {
        if (this.getFirstPhysicalEncoding() != null)
        {
            return this.getFirstPhysicalEncoding().getRangeMaxValue();
        }
        else
            return null;
    }

    public final BigDecimal getDbcRangeFactor()
    {
        if (this.getFirstPhysicalEncoding() != null)
        {
            return this.getFirstPhysicalEncoding().getFactor();
        }
        else
            return null;
    }

    public final BigDecimal getDbcRangeOffset()
    {
        if (this.getFirstPhysicalEncoding() != null)
        {
            return this.getFirstPhysicalEncoding().getOffset();
        }
        else
            return null;
    }

    public final MOSTUnit getDbcRangeUnit()
    {
        if (this.getFirstPhysicalEncoding() != null)
        {
            return this.getFirstPhysicalEncoding().getUnit();
        }
        else
            return null;
    }

    private int getWordType()
    {
        return wordType;
    }

    public boolean isWordTypeIntel()
    {
        return getWordType() == Signal.INTEL;
    }

    public boolean isWordTypeMotorola()
    {
        return getWordType() == Signal.MOTOROLA;
    }

    @Override
    public void initializeAssociations()
    {
        // The superclass part runs first; then every back-reference set is replaced by an empty
        // one and a fresh, empty value holder is created.
        super.initializeAssociations();

        backLinSlaveParameters = new HashSet<LINSlaveParameter>();
        backSignalPositions = new HashSet<SignalPosition>();
        backStreamSignalFieldPositions = new HashSet<StreamSignalFieldPosition>();
        backInfos = new HashSet<InternalSignalInfo>();
        backSubInfos = new HashSet<InternalSignalSubInfo>();
        backSOKStructures = new HashSet<ConfigurationAssignment4MessageStructure>();
        backServices = new HashSet<Service>();

        this.globalSignalEncoding = new ValueHolder();
    }
    
    /**
     * @param cfg
     * @return true, wenn das Signal in Configuration cfg von mindestens einem Service 
     * benutzt wird
     * @clientMethod
     */
    public boolean isServiceSignal(Configuration cfg)
    {
    	// True when at least one service using this signal is active in cfg.
    	return !(getServices(cfg).isEmpty());
    }

    public boolean isDBCNWM_WakeupAllowed()
    {
        return dbcNWM_WakeupAllowed;
    }

    public boolean isSigned()
    {
        return signed;
    }

    public boolean isInitValKMatrixExport()
    {
        return initValKMatrixExport;
    }
    
    public boolean isInitValKMatrixExportSensible()
    {
      // Function types for which the KMatrix init value export is treated as not sensible; every
      // other type, NoFunction included, yields true.
      List<DbcGenSigFuncType> funcTypesNoInitVal = Arrays.asList(
        DbcGenSigFuncType.MsgCounter
        ,DbcGenSigFuncType.CRC8
        ,DbcGenSigFuncType.CRC8SAE
        ,DbcGenSigFuncType.XOR
        ,DbcGenSigFuncType.XOR2
        ,DbcGenSigFuncType.CHK
        ,DbcGenSigFuncType.Constant
        ,DbcGenSigFuncType.Protocol
      );
      return !funcTypesNoInitVal.contains(this.getDBCGenSigFuncType());
    }

    protected void primAddSignalPosition(SignalPosition signalPosition)
    {
        // The prim methods only change this signal's own set; the object on the other side of the
        // relation is not touched.
        backSignalPositions.add(signalPosition);
    }

    protected void primRemoveSignalPosition(SignalPosition signalPosition)
    {
        backSignalPositions.remove(signalPosition);
    }
    
    private Collection<LINSlaveParameter> getLinSlaveParameters()
    {
        return backLinSlaveParameters;
    }
    
    private Collection<LINSlaveParameter> getLinSlaveParameters(Configuration cfg)
    {
        // cfg must not be null here, since it is dereferenced directly.
        return cfg.getIntersectionOfElements(getLinSlaveParameters());
    }

    @Override
    public void release(Factory reg)
    {
        super.release(reg);
        // After the superclass release, the global encoding link is cleared so the encoding no
        // longer lists this signal; with the flag false this step is skipped even if the holder
        // still holds an encoding.
        if (this.isGlobalEncodingDefined()) {
            setGlobalSignalEncoding(null);
        }
    }

    

    public void setDBCNWM_WakeupAllowed(boolean newDbcNWM_WakeupAllowed)
    {
        this.dbcNWM_WakeupAllowed = newDbcNWM_WakeupAllowed;
    }

    @Override
    public void setErrorValue(BigInteger pErrorValue)
    {
        this.errorValue = pErrorValue;
    }

    public void setLength(Integer newLength)
    {
        this.length = newLength;
    }
    
    public void setSigned(boolean newSigned)
    {
        this.signed = newSigned;
    }

    /**
     * @deprecated Vorsicht, diese Methode nicht verwenden!!!!
     */
    @Deprecated
    public void setInitValKMatrixExport(boolean newExport)
    {
        this.initValKMatrixExport = newExport;
    }
    
    public void setWordType(int newWordType)
    {
        // Only INTEL (1) or MOTOROLA (2) pass; 3, for example, throws IllegalArgumentException and
        // leaves the old value in place.
        if(newWordType != Signal.INTEL && newWordType != Signal.MOTOROLA)
        {
            throw new IllegalArgumentException();
        }
        this.wordType = newWordType;
    }
    @Override
    public boolean isRangeOverlapping()
    {
        // Missing encoding attributes count as no overlap.
        if (this.getEncodingAttributes() != null)
        {
            return this.isRangeOverlapping(this.getEncodingAttributes());
        }
        else
        {
            return false;
        }
    }
    public boolean isLengthOutOfRange()
    {
		// Valid lengths are 1 to 63; null, zero, negative values and 64 or more all count as out
		// of range.
		return this.getLength() != null ? ((this.getLength().intValue() <= 0) || (this.getLength().intValue() >= 64)) : true;
    }
    public boolean isOutOfRange() 
    {
    	if (this.getLength()!=null && this.getEncodingAttributes()!=null) {
        // Largest unsigned value that fits in length bits: length 8 gives 255, so an encoding
        // maximum of 300 makes this return true. A negative length makes BigInteger.pow throw
        // ArithmeticException.
        BigInteger signalMax = TWO.pow(this.getLength()).subtract(BigInteger.ONE);
        BigInteger encodingMax = SignalEncoding.getMaximumValue(this.getEncodingAttributes());
        return signalMax.compareTo(encodingMax)<0;
        
    	}
    	else return false;
	}

    public void primAddLinSlaveParameter(LINSlaveParameter param)
    {
        backLinSlaveParameters.add(param);
    }

    public void primRemoveLinSlaveParameter(LINSlaveParameter param)
    {
        backLinSlaveParameters.remove(param);
    }
    
    /**
     * Die Klemme15Aus eines Signals wird von der Signalquelle vorgegeben.
     * Hier wird nur die Information am SIGNAL ausgewertet: bevorzugt aus dem ersten
     * SEND-Signaltransfer, sonst aus dem ersten RECV-Signaltransfer.
     * @param cfg
     * @return
     */
    public AbstractTransfer.KLEMME15AUS  getKlemme15aus(Configuration cfg)
    {
        // Same preference as getInitValue: first SEND transfer by ID, else first RECV transfer by
        // ID; null when neither exists or the chosen transfer's value is null.
        AbstractTransfer.KLEMME15AUS kl15Aus = null;
        if (this.getSignalTransfers(cfg, "SEND").isEmpty())
        {
            Iterator<SignalTransfer> iterator = CollectionsOps.asSortedListSortID(
                this.getSignalTransfers(cfg, "RECV")).iterator();
            
            if (iterator.hasNext())
            {
                kl15Aus = iterator.next().getKl15Aus(cfg).getValue();
            }
        }
        else
        {
            Iterator<SignalTransfer> iterator = CollectionsOps.asSortedListSortID(
                this.getSignalTransfers(cfg, "SEND")).iterator();
            
            if (iterator.hasNext())
            {
                kl15Aus = iterator.next().getKl15Aus(cfg).getValue();
            }
        }
        
        return kl15Aus;
    }

    public DbcGenSigFuncType getDBCGenSigFuncType()
    {
      return dbcGenSigFuncType;
    }

    public void setDBCGenSigFuncType(DbcGenSigFuncType pDbcGenSigFuncType)
    {
      this.dbcGenSigFuncType = pDbcGenSigFuncType;
      // Choosing a type for which the export is not sensible clears initValKMatrixExport; choosing
      // another type later does not set it again.
      if (!this.isInitValKMatrixExportSensible())
      {
        this.setInitValKMatrixExport(false);
      }
    }
    

  public void primRemoveSuperStreamSignalFieldPosition(StreamSignalFieldPosition fieldPosition)
  {
    backStreamSignalFieldPositions.remove(fieldPosition);
  }

  public void primAddSuperStreamSignalFieldPosition(StreamSignalFieldPosition fieldPosition)
  {
    backStreamSignalFieldPositions.add(fieldPosition);
  }
  
  public Integer getDbcGenSigMissingSourceValue()
  {
    return dbcGenSigMissingSourceValue;
  }

  public void setDbcGenSigMissingSourceValue(Integer pDbcGenSigMissingSourceValue)
  {
    dbcGenSigMissingSourceValue = pDbcGenSigMissingSourceValue;
  }
  /**
   * @UsedForDefaultFilterExpression
   */
  @Override
  public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext)
  {
      // Identity, null and type checks; a Signal argument goes on to the private overload.
      if (this == obj)
      {
          return true;
      }
      if (obj == null)
      {
          return false;
      }
      if (obj instanceof Signal)
      {
          return isEqualTo((Signal)obj, pComparisonContext);
      }
      return false;
  }
  /**
   * @return  true, if <code>this</code> is equal to <code>signal</code> 
   */
  private boolean isEqualTo(Signal signal, AbstractComparisonContext pComparisonContext)
  {
      // In a MOST DTD comparison only the names count. Otherwise superclass attributes, length
      // (two nulls are equal) and signedness must match; word type, error value and function type
      // are not compared here.
      if (pComparisonContext.isMOSTDTD())
      {
          return Equal.areObjectsEqual(this.getName(), signal.getName()); 
      }
      if (!super.isEqualTo(signal, pComparisonContext))
      {
          return false;
      }
      if (getLength() == null)
      {
          if (signal.getLength() != null)
          {
              return false;
          }
      }
      else if (!getLength().equals(signal.getLength()))
      {
          return false;
      }
      if (isSigned() != signal.isSigned())
      {
          return false;
      }
      return true;
  }
  
  public boolean hasIncorrectDBCAttributes() {
      // True when the length is missing or there is not exactly zero or one physical range.
      return (getLength() == null) || (!isUniquePhysicalEncoding());
  }
  
  /**for CodeBleibt
   * 
   */
  public boolean isCrc8Checksum()
  {
      // Covers both CRC8 variants, unlike isCRC, which takes CHK or plain CRC8 but not CRC8SAE.
      return DbcGenSigFuncType.CRC8.equals(getDBCGenSigFuncType()) 
         ||  DbcGenSigFuncType.CRC8SAE.equals(getDBCGenSigFuncType());
  }
  
  public boolean isSOK()
  {
      return DbcGenSigFuncType.SOK.equals(getDBCGenSigFuncType());
  }
  
  /**for CodeBleibt
   * 
   */  
  public boolean isMessageCounter()
  {
      return DbcGenSigFuncType.MsgCounter.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   */
  public boolean isCRC32()
  {
      return DbcGenSigFuncType.CRC32.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   */
  public boolean isMsgCounter16()
  {
     return DbcGenSigFuncType.MsgCounter16.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   */
  public boolean isDataLength()
  {
      return DbcGenSigFuncType.DataLength.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   */
  public boolean isDataID()
  {
      return DbcGenSigFuncType.DataID.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   * for CodeBleibt
   */
  public boolean isCRC()
  {
      return DbcGenSigFuncType.CHK.equals(getDBCGenSigFuncType()) || DbcGenSigFuncType.CRC8.equals(getDBCGenSigFuncType());
  }
  
  /**
   * @clientMethod
   * for CodeBleibt
   */
  public boolean isCRC8()
  {
      return DbcGenSigFuncType.CRC8.equals(getDBCGenSigFuncType());
  }  

  /**
   * @clientMethod
   * for CodeBleibt
   */
  public boolean isCabSignal()
  {
      return DbcGenSigFuncType.Cluster.equals(getDBCGenSigFuncType());
  }  

  /**
   * @clientMethod
   * for CodeBleibt
   */
  public boolean isXorChecksum()
  {
      return DbcGenSigFuncType.XOR.equals(getDBCGenSigFuncType()) || DbcGenSigFuncType.XOR2.equals(getDBCGenSigFuncType());
  }

  /**
   * for CodeBleibt
   */  
  public String getVersion()
  {
      // The version is the element number inherited from the superclass.
      return getNumber();
  }

  public boolean isHotfixSBTMaybeIgnoreKMatrixExport()
  {
    return hotfixSBTMaybeIgnoreKMatrixExport;
  }

  public void setHotfixSBTMaybeIgnoreKMatrixExport(boolean hotfixSBTIgnoreKMatrixExport)
  {
    this.hotfixSBTMaybeIgnoreKMatrixExport = hotfixSBTIgnoreKMatrixExport;
  }
  
  /**
   * @clientMethod
   * @UsedFromWebfront
   */
  public String getCommentForBZSignal(Configuration cfg, Bus bus, Message msg)
  {
      // Only MsgCounter signals in a TriggeredMessage with a structure are examined; every other
      // case returns the empty string.
      String additionalBzComment = "";
      if (DbcGenSigFuncType.MsgCounter.equals(getDBCGenSigFuncType()))
      {
          if ((msg instanceof TriggeredMessage) 
            && (msg.getMessageStructure() != null) )
          {
              Collection<StructureInfo> infos =  msg.getMessageStructure().getInfos();
              for (StructureInfo structureInfo : infos) 
              {
                  // Every transformation active in cfg is checked in turn, and the first match
                  // returns BZ_COMMENT.
                  for (Transformation transformation : structureInfo.getTransformations(cfg))
                  {
                      if (transformation instanceof Zu1Transformation)
                      {                        
                          Zu1Transformation zu1Trafo = (Zu1Transformation) transformation;
                          if (zu1Trafo.getDestinationBusses(cfg).contains(bus))
                          {
                              // For a Zu1Transformation into this bus, a non-Baf one always gives
                              // the comment; a Baf one gives it only if some source and
                              // destination triggering pair differs in cycle time, for example 100
                              // against 200.
                              if (zu1Trafo.isBaf())
                              {
                                  if( (zu1Trafo.getSourcePort() == null) || (zu1Trafo.getDestinationPorts().isEmpty()) )
                                  {
                                      // A Baf transformation without a source port or without
                                      // destination ports is skipped, moving on to the next
                                      // transformation.
                                      continue;
                                  }
                                  Set<MessageTriggering> srcTriggerings = zu1Trafo.getSourcePort().getTriggerings(cfg, msg);
                                  Set<MessageTriggering> dstTriggerings = new HashSet<MessageTriggering>();
                                  for(Port port : zu1Trafo.getDestinationPorts())
                                  {
                                      dstTriggerings.addAll(port.getTriggerings(cfg, msg));
                                  }
                                  // Every source triggering is compared with every destination
                                  // triggering across all destination ports.
                                  for(MessageTriggering srcTrig: srcTriggerings)
                                  {
                                      for(MessageTriggering destTrig : dstTriggerings)
                                      {
                                          if(!ObjectUtilities.areObjectsEqual(srcTrig.getDBCGenMsgCycleTime(cfg), destTrig.getDBCGenMsgCycleTime(cfg)))
                                          {
                                              return BZ_COMMENT;
                                          }
                                      }
                                  }
                              } 
                              else
                              {
                                  return BZ_COMMENT;
                              }
                          }
                      }
                      else if ( (transformation instanceof Auf1Transformation) )
                      {                        
                          Auf1Transformation auf1Trafo = (Auf1Transformation) transformation;
                          for(SubTransformation subTrafo : auf1Trafo.getSubTransformations(cfg) )
                          {
                              if (subTrafo.getDestinationBusses(cfg).contains(bus))
                              {
                                  // For an Auf1Transformation, the comment is given when a
                                  // sub-transformation into this bus both reads and writes this
                                  // signal.
                                  if( (subTrafo.getSourceSubInfo() != null) && (this.equals(subTrafo.getSourceSubInfo().getSignal()))
                                    && (subTrafo.getDestinationSubInfo() != null) && (this.equals(subTrafo.getDestinationSubInfo().getSignal())) )
                                  {
                                      return BZ_COMMENT;
                                  }
                              }
                          }
                      }
                  }
              }         
          }
      }
      
      return additionalBzComment;
  }

  /**
   * @clientMethod
   */
  public Collection<SignalTransfer> getSignalTransfers(Configuration cfg)
  {
    return this.getSignalTransfers(cfg, null, null, null);
  }

  /**
   * @param direction
   * @clientMethod
   */
  public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String direction)
  {
    return this.getSignalTransfers(cfg, direction, null, null);
  }

  public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String dir, ProcessingModule mod)
  {
    return this.getSignalTransfers(cfg, dir, mod, null);
  }

  public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String dir, ProcessingModule mod, MessageStructure str)
  {
    // The direction must be null, "SEND" or "RECV"; any other text fails the assertion.
    Assert.isTrue(dir == null || dir.equals("SEND") || dir.equals("RECV"));

    Collection<SignalTransfer> transfers = new HashSet<SignalTransfer>();
    Iterator<MessageSubInfo> iterator = (this.getAllSubInfos()).iterator();

    while (iterator.hasNext())
    {
      MessageSubInfo subInfo = iterator.next();
      if (subInfo.getOwningTransfer() instanceof SignalTransfer)
      {
        SignalTransfer st = (SignalTransfer) subInfo.getOwningTransfer();
        // Each null argument acts as a wildcard; sub-infos owned by other transfer kinds are
        // ignored, and the set keeps each transfer once even when several sub-infos share it.
        if ((dir == null || dir.equals(st.getDirection()))
    	    && (mod == null || st.getOwningModule().isSame(mod))
    	    && (str == null || str.isSame(st.getStructure()))
    	    && (cfg == null || st.isActive(cfg)))
        {
            transfers.add(st);
        }
      }
    }

    return transfers;
  }

  @Override
  public Collection<SignalEncodingLogicalValue> getLogicalEncodings()
  {
      // With the flag set but no encoding assigned, an empty immutable set is returned; with the
      // flag off, the local list from the superclass is returned.
      if (this.isGlobalEncodingDefined()) 
      {
          if (this.getGlobalSignalEncoding() != null)
          {
              return this.getGlobalSignalEncoding().getLogicalEncodings();
          }
          else
          {
              return Collections.<SignalEncodingLogicalValue>emptySet();
          }
      }
      else 
      {
          return super.getLogicalEncodings();
      }
  }

  @Override
  public Collection<SignalEncodingPhysicalRange> getPhysicalEncodings()
  {
      // Same selection as getLogicalEncodings, applied to the physical ranges.
      if (this.isGlobalEncodingDefined()) 
      {
          if (this.getGlobalSignalEncoding() != null)
          {
              return this.getGlobalSignalEncoding().getPhysicalEncodings();
          }
          else
          {
              return Collections.<SignalEncodingPhysicalRange>emptySet();
          }
      }
      else 
      {
          return super.getPhysicalEncodings();
      }
  }

  private Collection<MessageSubInfo> getAllSubInfos()
  {
    Collection<MessageSubInfo> allSubInfos = new HashSet<MessageSubInfo>();
    // Sub-infos of every position are collected without a configuration filter, plus this signal's
    // own internal sub-infos; getSignalTransfers applies the configuration afterwards on the
    // transfers.
    Iterator<SignalPosition> iterator = this.getSignalPositions().iterator();

    while (iterator.hasNext())
    {
      SignalPosition pos = iterator.next();
      allSubInfos.addAll(pos.getSubInfos());
    }

    allSubInfos.addAll(this.getSubInfos());

    return allSubInfos;
  }
  
  public Collection<InternalSignalInfo> getInfos()
  {
    // Read-only view; the set changes only through primAddInfo and primRemoveInfo.
    return Collections.unmodifiableCollection(backInfos);
  }

  public void primAddInfo(InternalSignalInfo info)
  {
    backInfos.add(info);
  }
  
  public void primRemoveInfo(InternalSignalInfo info)
  {
    backInfos.remove(info);
  }

  public Collection<InternalSignalSubInfo> getSubInfos()
  {
    return Collections.unmodifiableSet(backSubInfos);
  }

  public void primAddSubInfo(InternalSignalSubInfo subInfo)
  {
    backSubInfos.add(subInfo);
  }
  
  public void primRemoveSubInfo(InternalSignalSubInfo subInfo)
  {
    backSubInfos.remove(subInfo);
  }
  
  public void primAddBackSOKStructure(ConfigurationAssignment4MessageStructure trg)
  {
      backSOKStructures.add(trg);
  }
  
  public void primRemoveBackSOKStructure(ConfigurationAssignment4MessageStructure trg)
  {
      backSOKStructures.remove(trg);
  }
  
  /**
   * @param cfg
   * @return die Strukturen, die das Signal in der Konfiguration cfg
   * als SOK-Signatursignal verwenden.
   */
  public Set<MessageStructure> getBackSOKStructures(Configuration cfg)
  {
      // Delegates to ConfigurationAssignment with the SOK signal reference and this signal as the
      // value to match, for configuration cfg.
      return ConfigurationAssignment.filterToOneSourcesFor(getBackSOKStructures(),
              MessageStructure.SOK_SIGNAL_REF,
              this,
              cfg);
  }
  
  /**
   * @return alle Strukturen, die, abgesehen von dem Konfigurationsradius, 
   * das Signal als SOK-Signatursignal verwenden.
   */
  public Set<MessageStructure> getBackSOKStructures()
  {
    // Collects the MessageStructure owners of the assignments that point to this signal.
    return VersionPart.collectOwners(MessageStructure.class, backSOKStructures);
  }
  
  public void primAddService(Service service)
  {
    backServices.add(service);
  }
  
  public void primRemoveService(Service service)
  {
    backServices.remove(service);
  }
  
  /**
   * @return alle Services, die das Signal verwenden
   * @clientMethod
   */
  public Collection<Service> getServices()
  {
    return Collections.unmodifiableSet(backServices);
  }
  
  /**
   * @param cfg 
   * @return diejenigen Services innerhalb der gewünschten Konfiguration, die das
   * Signal verwenden
   * @UsedForSerialization
   */
  public Collection<Service> getServices(Configuration cfg)
  {
    Collection<Service> services = new ArrayList<Service>();
    for (Service service : getServices())
    {
      // cfg is passed straight to each service's isActive; the result is a new list built from the
      // active services.
      if (service.isActive(cfg)) services.add(service);
    }
    return services;
  }
  
  /** obsolete - das einfache Signal init-Attribut wird obsolet und gegen Nachrichteninstanz- abhängige Werte ersetzt.
   * @deprecated darf nur noch zur Migration verwendet werden.
   */
  @Deprecated
  public BigInteger getInitValue()
  {
    // Returns the stored field without any lookup, unlike getInitValue(cfg).
    return initValue;
  }

  /**
   * Methode zum setzen des Initialisierungswertes
   * das einfache Signal init-Attribut wird obsolet und gegen Nachrichteninstanz- abhängige Werte ersetzt
   */
  @Deprecated
  public void setInitValue(BigInteger newInitValue)
  {
    this.initValue = newInitValue;
  }

  /**
   * In this method all transient fields of this class and of all associated classe have to 
   * be resetted.
   * Overwrite it with transient fields of your Class and call overwritten!!! in this method. 
   */
  @Override
  public void resetTransientData()
  {
    // The superclass part runs first, then each signal position resets its own transient data.
    super.resetTransientData();
    for (SignalPosition pos : getSignalPositions())
    {
      pos.resetTransientData();
    }
  }
}
