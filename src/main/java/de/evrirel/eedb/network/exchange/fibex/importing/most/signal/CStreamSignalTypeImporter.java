package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;

import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CSTREAMSIGNALTYPE;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Imports a MOST Signal of type CSTREAM from FIBEX.
 */
public class CStreamSignalTypeImporter extends AbstractSignalTypeImporter
{
	// singleton instance
	private static final CStreamSignalTypeImporter INSTANCE = new CStreamSignalTypeImporter();

	/**
	 * Returns the singleton instance for this importer.
	 * 
	 * @return the one and only instance of this class
	 */
	public static CStreamSignalTypeImporter getInstance()
	{
		// The instance is created eagerly when the class loads, so every caller shares it; it
		// holds no per-import state of its own, as all data comes in through the method
		// parameters.
		return INSTANCE;
	}

	/**
	 * Overridden method that allows to set CSTREAM-specific data into BAP
	 * 
	 * @throws ParameterTypeException
	 */
	@Override
	public void importParameter(final SIGNALTYPE pSignalType,
								final CODINGTYPE pCodingType,
								final MOSTParameter pParameter,
								final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap,
								final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap,
								final FibexImportContext pImportContext,
								final Set<String> paramsReferredFromAStruct) throws ParameterTypeException
	{
		// first call the parent classes implementation
		super.importParameter(	pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap, pSignalIdMap,
			pId2SignalTypeMap, pCodingTypeIdMap, pImportContext, paramsReferredFromAStruct);

		// Stays null unless the signal is a classified stream; it only feeds the new property
		// below.
		MOSTParameterType mostParameterType = null;
		// set the most parameter type
		final CSTREAMSIGNALTYPE cstreamSignalType = (CSTREAMSIGNALTYPE)pSignalType;
		// Only a CLASSIFIED_STREAM data type replaces the property; for any other data type the
		// property the parent import set up is kept.
		if (cstreamSignalType.getMOSTDATATYPE() == CSTREAMSIGNALTYPE.MOSTDATATYPE.CLASSIFIED_STREAM)
		{
			// This must run after the parent import, because resetProperty discards whatever
			// property the parent stored on the parameter.
			mostParameterType = MOSTParameterType.named("CStream");
			final ParameterCStreamProperty parameterCStreamProperty = new ParameterCStreamProperty(mostParameterType);
			// now insert this into parameter
			pParameter.resetProperty(parameterCStreamProperty);
		}
		// if the parameter property is an instance of ParameterCStreamProperty
		// we can import the CStream specific stuff
		if(pParameter.getProperty() instanceof ParameterCStreamProperty)
		{
			// get the current parameter property as cstream parameter property 
			final ParameterCStreamProperty parameterCStreamProperty = (ParameterCStreamProperty)pParameter.getProperty();
			
			// insert the media type
			final CSTREAMSIGNALTYPE.MEDIATYPES mediaTypes = cstreamSignalType.getMEDIATYPES();
			// The media types are optional; without them the property keeps its current media
			// type.
			if(mediaTypes != null)
			{
				final List<XmlObject> mediaTypeList = mediaTypes.getMEDIATYPEList();
				// An empty list is skipped so that get(0) cannot fail; only the first media type
				// is used and any further ones are dropped.
				if(!mediaTypeList.isEmpty())
				{
					final XmlObject xmlObject = mediaTypeList.get(0);
					final XmlCursor xcursor = xmlObject.newCursor();
					// The media type is the text content of the element, so the cursor moves from
					// the start tag to the first content token before reading its characters.
					xcursor.toFirstContentToken();
					final String mediaType = xcursor.getChars();
					parameterCStreamProperty.setMediaType(mediaType);
					// The cursor is disposed once the text has been read.
					xcursor.dispose();
				}
			}
			
			// insert the max length info
			parameterCStreamProperty.setMaxLength((int)pCodingType.getCODEDTYPE().getMAXLENGTH());
		}
	}
}
