package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Represents an import of parameter of CStream parameter type.
 * 
 *
 */
public class ParameterTypeCStreamImport extends ParameterTypeImport {

	/**
	 * Create a {@link ParameterCStreamProperty}.
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 * @return the business object
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		// get the newly created parameter property...
		Object bo = super.createBusinessObject(importContext);
		
		if (bo instanceof ParameterCStreamProperty) {
			ParameterCStreamProperty cStreamProperty = (ParameterCStreamProperty) bo;
			
			// add media type
			String mediaType = getAttributeValue("MediaType");
			cStreamProperty.setMediaType(mediaType);
			
			// add max size
			Integer maxLength = null;
			String maxLengthString = getAttributeValue("MaxLength");
			if (maxLengthString != null) {
				
				try {
					// A non-numeric MaxLength is dropped without a violation, and null is passed
					// on as "no limit set".
					maxLength = Integer.valueOf(maxLengthString);
				} catch (NumberFormatException ex) {
					// invalid value is ignored, max length stays unset
				}
			}
			cStreamProperty.setMaxLength(maxLength);
			return cStreamProperty;
		}
		// Unlike the other type imports, this violation uses no explicit severity.
		addModelViolation(importContext, new XMLModelViolation("Parameter.TypeCStream", (ElementWithPosition) getDocumentNode()));
		return new ParameterCStreamProperty();
	}

	/**
	 * Get the XMLType describing the parameter or a default 
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 * @return the corresponding XMLType or a default
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;
		try {
			// CStream has a MOST lookup only; for BAP the XML type stays null.
			if(isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("CStream", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			// Only the MOST default exists for CStream, so the fallback is always MOST.
			xmlType = getDefaultXmlParameterTypeMOST();
		}
		return xmlType;
	}
	
  @Override
  protected XmlParameterType getDefaultXmlParameterTypeMOST() {
    try {
      return XmlParameterTypeMOST.forName("CStream");
    } catch (ModelViolation e) {
      throw new IllegalStateException(e);
    }
  }

}
