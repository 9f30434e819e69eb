/*
 * Maps one FIBEX field element onto a Property business object. initXML reads the data type
 * reference, the optional getter, setter and notifier with their identifiers and reliability
 * flags, and the access permission, which it splits into read, write and notify flags.
 * calculateElement finds an existing property with the same short name in the parent service.
 * saveInElement writes the collected values onto the target, resolves the data type through the
 * import model and merges the three reliability flags into one.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.evrirel.eedb.network.exchange.service.importing.identifier.AbstractIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.MethodOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.NotificationOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.WrongKindOfIdentifierException;

import fibex4.net.asam.xml.fbx.services.FIELDTYPE;
import fibex4.net.asam.xml.fbx.services.GETTERSETTERTYPE;
import fibex4.net.asam.xml.fbx.services.NOTIFIERTYPE;

/**
 * Extension of an {@link AbstractXMLElement} for {@link FIELDTYPE}s.
 */
public class XMLResource extends AbstractXMLElement<FIELDTYPE, Property> {

	/**
	 * The getter, setter and notifier identifiers stay null when their element or identifier text
	 * is missing or not a number; saveInElement then leaves the matching property identifier
	 * untouched.
	 */
	private AbstractIdentifier getterIdentifier;

	private AbstractIdentifier setterIdentifier;

	private AbstractIdentifier notifierIdentifier;

	/**
	 * Boxed so that null marks an absent getter, setter or notifier, a distinction setReliable
	 * depends on.
	 */
	private Boolean getterReliable;

	private Boolean setterReliable;

	private Boolean notifierReliable;

	private String dataTypeRef;

	/**
	 * The read, write and notify flags default to false and are raised only by the access
	 * permission switch.
	 */
	private boolean read;

	private boolean write;

	private boolean notificate;

	/**
	 * Text form of the access permission, stored alongside the flags derived from it.
	 */
	private String accessPermission;

	/**
	 * Standard constructor.
	 * 
	 * @param model
	 * @param xmlElement
	 * @param parent
	 */
	public XMLResource(ServiceImportModel model, FIELDTYPE xmlElement, XMLServiceInterface parent) {
		super(model, xmlElement, parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#initXML(org.apache.xmlbeans.XmlObject)
	 */
	@Override
	protected void initXML(FIELDTYPE xmlElement) {
		setShortName(xmlElement.getSHORTNAME());
		setID(xmlElement.getID());
		setDescription(xmlElement.getDESCArray());
		if (xmlElement.getDATATYPEREF() !=null){
			this.dataTypeRef =  xmlElement.getDATATYPEREF()
					.getIDREF();
		}
		if (xmlElement.getGETTER() != null) {
			GETTERSETTERTYPE getter = xmlElement.getGETTER();
			String methodIdentifierString = getter.getMETHODIDENTIFIER();
			// Missing identifier text is skipped without an error; only non-numeric text is
			// recorded as one.
			if (methodIdentifierString != null) {
				try {
					int id = Integer.parseInt(methodIdentifierString);
					// Built with 0 as its second argument, and kept even when the kind check below
					// reports a mismatch.
					this.getterIdentifier = new MethodOfFieldIdentifier(id, 0);
					try {
						// The cast tests which kind the id maps to; a ClassCastException is
						// recorded as a WrongKindOfIdentifierException whose second argument,
						// Integer.parseInt("0000", 2), is 0.
						MethodOfFieldIdentifier aux = (MethodOfFieldIdentifier) AbstractIdentifier.instantiateRightIdentifier(id);	
					}catch (ClassCastException e) {
						addException(new WrongKindOfIdentifierException(MethodOfFieldIdentifier.class, 
								Integer.parseInt("0000", 2), AbstractIdentifier.instantiateRightIdentifier(id).getClass(), this, id));
					}
				}catch (NumberFormatException e) {
					addException( new LocalizedExceptionWrapper(e));
				}
			}
			// Reliability is taken from the getter even when its identifier is absent or invalid.
			getterReliable = getter.getRELIABLE();
		}
		// Same steps as for the getter, storing into setterIdentifier and setterReliable.
		if (xmlElement.getSETTER() != null) {
			GETTERSETTERTYPE setter = xmlElement.getSETTER();
			String methodIdentifierString = setter.getMETHODIDENTIFIER();
			if (methodIdentifierString != null) {
				try {
					int id = Integer.parseInt(methodIdentifierString);
					this.setterIdentifier = new MethodOfFieldIdentifier(id, 0);
					try {
						MethodOfFieldIdentifier aux = (MethodOfFieldIdentifier) AbstractIdentifier.instantiateRightIdentifier(id);	
					}catch (ClassCastException e) {
						addException(new WrongKindOfIdentifierException(MethodOfFieldIdentifier.class,
								Integer.parseInt("0000", 2), AbstractIdentifier.instantiateRightIdentifier(id).getClass(), this, id));
					}
				}catch (NumberFormatException e) {
					addException( new LocalizedExceptionWrapper(e));
				}
			}
			setterReliable = setter.getRELIABLE();
		}
		// The notifier reads NOTIFICATION-IDENTIFIER and builds a NotificationOfFieldIdentifier
		// instead of a method identifier.
		if (xmlElement.getNOTIFIER() != null) {
			NOTIFIERTYPE notifier = xmlElement.getNOTIFIER();
			String methodIdentifierString = notifier.getNOTIFICATIONIDENTIFIER();
			if (methodIdentifierString != null) {
				try {
					int id = Integer.parseInt(methodIdentifierString);
					this.notifierIdentifier = new NotificationOfFieldIdentifier(id, 0);
					try {
						NotificationOfFieldIdentifier aux = (NotificationOfFieldIdentifier) AbstractIdentifier.instantiateRightIdentifier(id);	
					}catch (ClassCastException e) {
						addException(new WrongKindOfIdentifierException(NotificationOfFieldIdentifier.class,
								Integer.parseInt("0000", 2), AbstractIdentifier.instantiateRightIdentifier(id).getClass(), this, id));
					}
				}catch (NumberFormatException e) {
					addException( new LocalizedExceptionWrapper(e));
				}
			}
			notifierReliable = notifier.getRELIABLE();
		}
		if (xmlElement.getACCESSPERMISSION() != null) {
			this.accessPermission = xmlElement.getACCESSPERMISSION().toString();
			// The value works as a three-bit mask: 1 read, 2 write, 4 notify; for example 6 is 4 +
			// 2 and sets notify and write, while any value outside 1 to 7 leaves all three flags
			// false.
			switch (xmlElement.getACCESSPERMISSION().intValue()){
			case 1: read = true; break;
			case 2: write = true; break;
			case 3: read = true; write = true; break;
			case 4: notificate = true; break;
			case 5: notificate = true; read = true; break;
			case 6: notificate = true; write = true; break;
			case 7: notificate = true; read = true; write = true; break;
			
			default: break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#calculateElement()
	 */
	@Override
	protected Property calculateElement() {
		// Returns the first property whose name equals this short name, or null when the parent's
		// service is null or nothing matches.
		Service service = ((XMLServiceInterface)getParent()).getElement();
		if (service != null){
			for (Property resource: service.getProperties()){
				if (resource.getName().equals(getShortName()))
					return resource;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#getNewElement()
	 */
	@Override
	protected Property getNewElement() {
		return new Property();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#saveInElement(de.tellevo.businessobjects.DefaultObject)
	 */
	@Override
	protected void saveInElement(Property resource) {
		super.saveInElement(resource);
		XMLDataType<?, ?> dataType = getModel().findXMLElementByID(
				XMLDataType.class, dataTypeRef);
		// The data type is set only when the reference resolves, so an absent or unresolved
		// reference keeps the property's current data type.
		if (dataType != null) {
			resource.setDataType((AbstractDataType) dataType
					.getElement());
		}
		if (getterIdentifier != null)resource.setMethodIdentifierGetter(String.valueOf(this.getterIdentifier.identifierForXml()));
		if (setterIdentifier != null) resource.setMethodIdentifierSetter(String.valueOf(this.setterIdentifier.identifierForXml()));
		if (notifierIdentifier != null) resource.setMethodIdentifierNotifier(String.valueOf(this.notifierIdentifier.identifierForXml()));

		// The flags are written every time, so a field without an access permission clears any
		// earlier read, write or notify setting.
		resource.setRead(read);
		resource.setWrite(write);
		resource.setNotificate(notificate);
		setReliable(resource);
		resource.setAccessPermission(this.accessPermission );
	}

	/**
	 * Sets the reliability only if all given reliability flags agree.
	 */
	private void setReliable(Property resource) {
		// Worked cases: getter true, setter true, notifier false sets nothing; getter absent with
		// setter and notifier true sets true; only setter false sets false; with none present the
		// property is left unchanged.
		if (getterReliable != null && setterReliable != null && notifierReliable != null){
			if(getterReliable == setterReliable && getterReliable == notifierReliable)resource.setReliable(getterReliable);
		}		
		else if(getterReliable != null && setterReliable != null){
			// The pair checks are reached only when the third flag is absent, because the case
			// with all three flags is tested first.
			if(getterReliable == setterReliable)resource.setReliable(getterReliable);
		}
		else if(setterReliable != null && notifierReliable != null){
			if(setterReliable == notifierReliable)resource.setReliable(setterReliable);
		}
		else if(getterReliable != null && notifierReliable != null){
			if(getterReliable == notifierReliable)resource.setReliable(getterReliable);
		}
		else if(getterReliable != null)resource.setReliable(getterReliable);
		else if(setterReliable != null)resource.setReliable(setterReliable);
		else if(notifierReliable != null)resource.setReliable(notifierReliable);
	}

	/**
	 * set the identifier
	 * @param getterIdentifier
	 */
	public void setGetterIdentifier(AbstractIdentifier getterIdentifier) {
		// saveInElement uses whichever getter identifier is current when it runs.
		this.getterIdentifier = getterIdentifier;
	}

	/**
	 * set the identifier
	 * @param setterIdentifier
	 */
	public void setSetterIdentifier(AbstractIdentifier setterIdentifier) {
		// saveInElement uses whichever setter identifier is current when it runs.
		this.setterIdentifier = setterIdentifier;
	}

	/**
	 * set the identifier
	 * @param notifierIdentifier
	 */
	public void setNotifierIdentifier(AbstractIdentifier notifierIdentifier) {
		// saveInElement uses whichever notifier identifier is current when it runs.
		this.notifierIdentifier = notifierIdentifier;
	}

}
