package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.BadCodeFormatFIBEXMOSTImportException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.util.IntegerRange;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.COMPUMETHODDocument;
import fibex3.net.asam.xml.COMPUMETHODSDocument;
import fibex3.net.asam.xml.COMPUSCALE;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;

import org.apache.xmlbeans.XmlCursor;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SignalTypeImporter specialized for the import from simple FIBEX signal types.
 * 
 */
public class SimpleSignalTypeImporter extends AbstractSignalTypeImporter
{

	// singleton
	private static final SimpleSignalTypeImporter INSTANCE = new SimpleSignalTypeImporter();

	/**
	 * Retrieve the singleton instance. There's no reason to instantiate this class more than once.
	 * 
	 * @return the singleton instance for this <code>SignalTypeImporter</code> object.
	 */
	public static SimpleSignalTypeImporter getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Individual importing of MOST parameter data type attributes.
	 */
	public static abstract class SimpleSignalTypeMDTImporter
	{

		/**
		 * Process MOST data type specific attributes.
		 * 
		 * @param pSignalType
		 *            the actual parsed XML SignalType object
		 * @param pCodingType
		 *            the coding type of the signal
		 * @param pParameter
		 *            the actual parameter; fill in data type specific information
		 * @param pMostUnitIdMap
		 *            generic most unit id map
		 * @param pParameterIdMap
		 *            generic parameter id map
		 * @param pSignalIdMap
		 *            generic signal id map
		 * @param pId2SignalTypeMap
		 *            generic signal type id map
		 * @param pCodingTypeIdMap
		 *            generic coding type id map
		 * @param pImportContext
		 *            the active import context
		 * @throws ParameterTypeException
		 *             if there is a mismatch between the attribute type expected for the parameter type and the actual
		 *             type being checked/set
		 */
		public abstract void importMDT(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
										final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
										final Map<String, MOSTParameter> pParameterIdMap,
										final Map<String, Signal> pSignalIdMap,
										final Map<String, SIGNALTYPE> pId2SignalTypeMap,
										final Map<String, CODINGTYPE> pCodingTypeIdMap,
										final FibexImportContext pImportContext) throws ParameterTypeException;
	}

	/**
	 * Specific importing of MOST parameter data type attributes, for bit field types.
	 */
	public static class SimpleSignalTypeMDTBitFieldImporter extends SimpleSignalTypeMDTImporter
	{

		// singleton
		private static final SimpleSignalTypeMDTBitFieldImporter INSTANCE = new SimpleSignalTypeMDTBitFieldImporter();


		/**
		 * @see de.evrirel.eedb.network.exchange.fibex.importing.most.signal.SimpleSignalTypeImporter.SimpleSignalTypeMDTImporter#importMDT(fibex3.net.asam.xml.fbx.SIGNALTYPE,
		 *      fibex3.net.asam.xml.fbx.CODINGTYPE, de.evrirel.eedb.network.businessobjects.most.MOSTParameter, Map, Map,
		 *      Map, Map, Map, FibexImportContext)
		 */
		@Override
		public void importMDT(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
								final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap, final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap, final FibexImportContext pImportContext)
				throws ParameterTypeException
		{
			// The type is looked up by this exact name, so it has to match the name registered for
			// MOSTParameterType.
			MOSTParameterType mostParameterType = MOSTParameterType.named("BitField");
			ParameterBitFieldProperty parameterBitFieldProperty = new ParameterBitFieldProperty(mostParameterType);
			pParameter.resetProperty(parameterBitFieldProperty);
			CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.getCODEDTYPE();
			// The bit length is converted to whole bytes by integer division, so 12 bits give 1
			// and 7 bits give 0.
			parameterBitFieldProperty.setLength(codedType.getBITLENGTH() / 8);
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();
            // Only the first COMPU-METHOD is used. Without one the property keeps no bit
            // positions. COMPU-INTERNAL-TO-PHYS and its COMPU-SCALES are dereferenced without null
            // checks, so a method that lacks them throws NullPointerException.
            if (compuMethods != null && !compuMethods.getCOMPUMETHODList().isEmpty()) {
                COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.getCOMPUMETHODList().get(0);
				COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.getCOMPUINTERNALTOPHYS();
				COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.getCOMPUSCALES();
				// A ParameterBitFieldProperty is passed where a ParameterBooleanProperty is
				// expected, so bit field and boolean parameters share the same position parsing.
				importBitFieldPositions(parameterBitFieldProperty, compuScales, pImportContext);
			}
		}


		/**
		 * Retrieve the singleton instance. There's no reason to instantiate this class more than once.
		 * 
		 * @return the singleton instance for this <code>SimpleSignalTypeMDTBitFieldImporter</code> object.
		 */
		public static SimpleSignalTypeMDTBitFieldImporter getInstance()
		{
			return INSTANCE;
		}

	}

	/**
	 * Specific importing of MOST parameter data type attributes, for boolean types.
	 */
	public static class SimpleSignalTypeMDTBoolImporter extends SimpleSignalTypeMDTImporter
	{

		// singleton
		private static final SimpleSignalTypeMDTBoolImporter INSTANCE = new SimpleSignalTypeMDTBoolImporter();


		/**
		 * @see de.evrirel.eedb.network.exchange.fibex.importing.most.signal.SimpleSignalTypeImporter.SimpleSignalTypeMDTImporter#importMDT(fibex3.net.asam.xml.fbx.SIGNALTYPE,
		 *      fibex3.net.asam.xml.fbx.CODINGTYPE, de.evrirel.eedb.network.businessobjects.most.MOSTParameter, Map, Map,
		 *      Map, Map, Map, FibexImportContext)
		 */
		@Override
		public void importMDT(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
								final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap, final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap, final FibexImportContext pImportContext)
				throws ParameterTypeException
		{
			MOSTParameterType mostParameterType = MOSTParameterType.named("Boolean");
			ParameterBooleanProperty parameterBooleanProperty = new ParameterBooleanProperty(mostParameterType);
			// The new property replaces whatever property the parameter held before, including one
			// set by the base class.
			pParameter.resetProperty(parameterBooleanProperty);
			CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.getCODEDTYPE();
			BASEDATATYPEAttribute.BASEDATATYPE.Enum baseDataType = codedType.getBASEDATATYPE();
			// Base data types other than these four leave the base type string unset.
			if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_BITFIELD) {
				parameterBooleanProperty.setBaseTypeString(ParameterBooleanProperty.ParameterBooleanBaseType.Boolean.name());
			} else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_16) {
				parameterBooleanProperty.setBaseTypeString(ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedWord.name());
			} else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8) {
				parameterBooleanProperty.setBaseTypeString(ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedByte.name());
			} else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_32) {
				parameterBooleanProperty.setBaseTypeString(ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedLong.name());
			}
			
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();
            if (compuMethods != null && !compuMethods.getCOMPUMETHODList().isEmpty()) {
                COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.getCOMPUMETHODList().get(0);
                COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.getCOMPUINTERNALTOPHYS();
				COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.getCOMPUSCALES();
				importBitFieldPositions(parameterBooleanProperty, compuScales, pImportContext);
			}
		}


		/**
		 * Retrieve the singleton instance. There's no reason to instantiate this class more than once.
		 * 
		 * @return the singleton instance for this <code>SimpleSignalTypeMDTBoolImporter</code> object.
		 */
		public static SimpleSignalTypeMDTBoolImporter getInstance()
		{
			return INSTANCE;
		}

	}

	/**
	 * Specific importing of MOST parameter data type attributes, for enumeration types.
	 */
	public static class SimpleSignalTypeMDTEnumImporter extends SimpleSignalTypeMDTImporter
	{

		// singleton
		private static final SimpleSignalTypeMDTEnumImporter INSTANCE = new SimpleSignalTypeMDTEnumImporter();


		/**
		 * @see de.evrirel.eedb.network.exchange.fibex.importing.most.signal.SimpleSignalTypeImporter.SimpleSignalTypeMDTImporter#importMDT(fibex3.net.asam.xml.fbx.SIGNALTYPE,
		 *      fibex3.net.asam.xml.fbx.CODINGTYPE, de.evrirel.eedb.network.businessobjects.most.MOSTParameter, Map, Map,
		 *      Map, Map, Map, FibexImportContext)
		 */
		@Override
		public void importMDT(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
								final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap, final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap, final FibexImportContext pImportContext)
				throws ParameterTypeException
		{
			MOSTParameterType mostParameterType = MOSTParameterType.named("Enumeration");
			ParameterEnumerationProperty parameterEnumerationProperty = new ParameterEnumerationProperty(mostParameterType);
			pParameter.resetProperty(parameterEnumerationProperty);
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();
            // As for bit fields, only the first COMPU-METHOD is read, and the nested elements must
            // be present.
            if (compuMethods != null && !compuMethods.getCOMPUMETHODList().isEmpty()) {
                COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.getCOMPUMETHODList().get(0);
                COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.getCOMPUINTERNALTOPHYS();
				COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.getCOMPUSCALES();
				for (COMPUSCALE compuScale : compuScales.getCOMPUSCALEList()) {
					ParameterEnumerationCase parameterEnumerationCase = new ParameterEnumerationCase();
					// The case is added before it is filled, so a scale with no usable limit, DESC
					// or COMPUCONST still produces an empty case.
					parameterEnumerationProperty.addCase(parameterEnumerationCase);
					IntegerRange indicator = parameterEnumerationCase.getIndicator();
					INTERVALTYPE upperLimit = compuScale.getUPPERLIMIT();
					if (upperLimit != null) {
						XmlCursor upperLimitCursor = upperLimit.newCursor();
						String upperValueString = upperLimitCursor.getTextValue();
						if (upperValueString != null && upperValueString.length() != 0) {
							// The limit text is parsed as a double and then truncated to int, so
							// "3.0" and "3.9" both become 3. Text that is not numeric throws
							// NumberFormatException. Lowest and highest value are both set to the
							// upper limit, so each case covers exactly one value. The lower limit
							// is never read.
							int upperValue = (int) Double.parseDouble(upperValueString);
							indicator.setHighestValue(Integer.toString(upperValue));
							indicator.setLowestValue(Integer.toString(upperValue));
						}
					}
					// The description is read only when at least one DESC exists; the symbolic name
					// comes from the COMPUCONST, with or without a DESC.
					List<DESCDocument.DESC> descs = compuScale.getDESCList();
					if (!descs.isEmpty()) {
						DESCDocument.DESC desc = descs.iterator().next();
						if (desc != null) {
							parameterEnumerationCase.setDescription(desc.getStringValue());
						}
					}
					COMPUSCALE.COMPUCONST compuConst = compuScale.getCOMPUCONST();
					if (compuConst != null) {
						parameterEnumerationCase.setSymbolicName(compuConst.getVT());
					}
				}
			}
		}


		/**
		 * Retrieve the singleton instance. There's no reason to instantiate this class more than once.
		 * 
		 * @return the singleton instance for this <code>SimpleSignalTypeMDTEnumImporter</code> object.
		 */
		public static SimpleSignalTypeMDTEnumImporter getInstance()
		{
			return INSTANCE;
		}

	}

	/**
	 * Specific importing of MOST parameter data type attributes, for string types.
	 */
	public static class SimpleSignalTypeMDTStringImporter extends SimpleSignalTypeMDTImporter
	{

		// singleton
		private static final SimpleSignalTypeMDTStringImporter INSTANCE = new SimpleSignalTypeMDTStringImporter();


		/**
		 * @see de.evrirel.eedb.network.exchange.fibex.importing.most.signal.SimpleSignalTypeImporter.SimpleSignalTypeMDTImporter#importMDT(fibex3.net.asam.xml.fbx.SIGNALTYPE,
		 *      fibex3.net.asam.xml.fbx.CODINGTYPE, de.evrirel.eedb.network.businessobjects.most.MOSTParameter, Map, Map,
		 *      Map, Map, Map, FibexImportContext)
		 */
		@Override
		public void importMDT(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
								final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap, final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap, final FibexImportContext pImportContext)
				throws ParameterTypeException
		{
			MOSTParameterType mostParameterType = MOSTParameterType.named("String");
			ParameterStringProperty parameterStringProperty = new ParameterStringProperty(mostParameterType);
			pParameter.resetProperty(parameterStringProperty);
			// The length is copied only when MAX-LENGTH is given. Otherwise the new property keeps
			// its default.
			if (pCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
				// The length goes through its decimal string to become a BigInteger, so every long
				// value is kept exactly.
				BigInteger integerValue = new BigInteger(Long.toString(pCodingType.getCODEDTYPE().getMAXLENGTH()));
				parameterStringProperty.setLength(integerValue);
			}
		}


		/**
		 * Retrieve the singleton instance. There's no reason to instantiate this class more than once.
		 * 
		 * @return the singleton instance for this <code>SimpleSignalTypeMDTStringImporter</code> object.
		 */
		public static SimpleSignalTypeMDTStringImporter getInstance()
		{
			return INSTANCE;
		}

	}

	/**
	 * This maps each MOST data type to its importer. Data types that are not listed get only the
	 * generic import from the base class. The map is filled once in the static block, and
	 * afterwards it is only read.
	 */
	private static Map<SIMPLESIGNALTYPE.MOSTDATATYPE.Enum, SimpleSignalTypeMDTImporter>	simpleSignalTypeMDTImporterMap	= new HashMap<SIMPLESIGNALTYPE.MOSTDATATYPE.Enum, SimpleSignalTypeMDTImporter>();
	static {
		simpleSignalTypeMDTImporterMap.put(SIMPLESIGNALTYPE.MOSTDATATYPE.BIT_FIELD, SimpleSignalTypeMDTBitFieldImporter.getInstance());
		simpleSignalTypeMDTImporterMap.put(SIMPLESIGNALTYPE.MOSTDATATYPE.BOOL, SimpleSignalTypeMDTBoolImporter.getInstance());
		simpleSignalTypeMDTImporterMap.put(SIMPLESIGNALTYPE.MOSTDATATYPE.ENUM, SimpleSignalTypeMDTEnumImporter.getInstance());
		simpleSignalTypeMDTImporterMap.put(SIMPLESIGNALTYPE.MOSTDATATYPE.STRING, SimpleSignalTypeMDTStringImporter.getInstance());
	}


	/**
	 * @see de.evrirel.eedb.network.exchange.fibex.importing.most.signal.AbstractSignalTypeImporter#importParameter(fibex3.net.asam.xml.fbx.SIGNALTYPE,
	 *      fibex3.net.asam.xml.fbx.CODINGTYPE, de.evrirel.eedb.network.businessobjects.most.MOSTParameter, Map, Map, Map,
	 *      Map, Map, FibexImportContext, Set)
	 */
	@Override
	public void importParameter(final SIGNALTYPE pSignalType, final CODINGTYPE pCodingType,
								final MOSTParameter pParameter, final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap, final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap, final FibexImportContext pImportContext,
								final Set<String> paramsReferredFromAStruct) throws ParameterTypeException
	{
		// The base class import runs first. The type-specific importer then resets the parameter's
		// property and fills the parts that depend on the data type.
		super.importParameter(pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap, pSignalIdMap,
				pId2SignalTypeMap, pCodingTypeIdMap, pImportContext, paramsReferredFromAStruct);
		// The cast assumes that this importer is only given SIMPLESIGNALTYPE instances. Any other
		// signal type throws ClassCastException.
		SIMPLESIGNALTYPE simpleSignalType = (SIMPLESIGNALTYPE) pSignalType;
		SimpleSignalTypeMDTImporter simpleSignalTypeMDTImporter = simpleSignalTypeMDTImporterMap.get(simpleSignalType.getMOSTDATATYPE());
		if (simpleSignalTypeMDTImporter != null) {
			simpleSignalTypeMDTImporter.importMDT(pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pCodingTypeIdMap, pImportContext);
		}
	}

	/**
	 * Helper method for interpreting the defined bit field positions, used by both bit field and boolean parameters.
	 * 
	 * @param pParameterBooleanProperty
	 *            the general property for the imported boolean
	 * @param pCompuScales
	 *            represents the bit field positions
	 * @param pImportContext
	 *            the active import context
	 */
	private static void importBitFieldPositions(final ParameterBooleanProperty pParameterBooleanProperty,
												final COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES pCompuScales,
												final FibexImportContext pImportContext)
	{
		// This map lives for one call only, so bit positions are merged within a single
		// COMPUSCALES block and never across parameters.
		Map<Integer, BitFieldPosition> digit2BitFieldPositionMap = new HashMap<Integer, BitFieldPosition>();
		for (COMPUSCALE compuScale : pCompuScales.getCOMPUSCALEList()) {
			// Only the first DESC of each scale is read. It holds the bit pattern. A scale without
			// any DESC makes get(0) throw IndexOutOfBoundsException.
			DESCDocument.DESC desc = compuScale.getDESCList().get(0);
			String code = desc.getStringValue();
			boolean trueChosen = false;
			boolean falseChosen = false;
			int codeLength = code.length();
			int digitPosition = -1;
			// Only the first character that is not '-' is examined, because the loop always breaks
			// after it. A '0' marks the false case and a '1' the true case. Any other character
			// adds a BadCodeFormatFIBEXMOSTImportException to the context and leaves both flags
			// unset, so that scale is skipped. A code made only of '-' also selects nothing, and
			// it reports no error.
			for (int i = 0; i < codeLength; ++i) {
				char c = code.charAt(i);
				// skip '-' characters
				if (c == '-')
					continue;
				if (!trueChosen && !falseChosen && c == '0') {
					falseChosen = true;
					digitPosition = i;
				} else if (!trueChosen && !falseChosen && c == '1') {
					trueChosen = true;
					digitPosition = i;
				} else {
					pImportContext.addImportException(new BadCodeFormatFIBEXMOSTImportException(code));
				}
				break;
			}
			// The one-character codes "1" and "0" already set their flag in the loop above. This
			// block only overrides digitPosition for them. An empty code selects nothing and is
			// skipped.
			if (!code.isEmpty()) {
				if (code.equals("1")) {
					trueChosen = true;
					digitPosition = 2;
				}
				if (code.equals("0")) {
					falseChosen = true;
					digitPosition = 2;
				}
			}
			if (trueChosen || falseChosen) {
				IntegerRange range = new IntegerRange();
				// The bit number counts from the right end of the code. For "--1-" the digit sits
				// at index 2 of four characters, so 4 - 2 - 1 = 1. For a plain "1" or "0" the
				// position is forced to 2, which gives 1 - 2 - 1 = -2, so such a code is stored
				// with the lowest value "#NULL#".
				int lowestValue = codeLength - digitPosition - 1;
				if (lowestValue >= 0) {
					range.setLowestValue(Integer.toString(lowestValue));
				} else {
					range.setLowestValue("#NULL#");
				}
				// The map is keyed by bit number, so the true scale and the false scale for the
				// same bit fill one BitFieldPosition. That position is added to the property only
				// once. All codes yielding "#NULL#" share the key -2.
				BitFieldPosition bitFieldPosition = digit2BitFieldPositionMap.get(lowestValue);
				if (bitFieldPosition == null) {
					bitFieldPosition = new BitFieldPosition();
					pParameterBooleanProperty.addCase(range, bitFieldPosition);
					digit2BitFieldPositionMap.put(lowestValue, bitFieldPosition);
				}
				// The indicator is replaced by the range from the latest scale for that bit, even
				// when the position already existed.
				bitFieldPosition.setIndicator(range);
				COMPUSCALE.COMPUCONST compuConst = compuScale.getCOMPUCONST();
				if (compuConst != null) {
					String description = compuConst.getVT();
					// Only the flag chosen from the code decides which description the COMPUCONST
					// text fills. A later scale for the same bit and flag overwrites an earlier
					// one.
					if (trueChosen) {
						bitFieldPosition.setTrueDescription(description);
					} else {
						bitFieldPosition.setFalseDescription(description);
					}
				}
			}
		}

	}
}
