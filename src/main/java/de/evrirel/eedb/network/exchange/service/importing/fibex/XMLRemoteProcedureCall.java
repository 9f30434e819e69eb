/*
 * Maps one FIBEX method element onto a RemoteProcedureCall business object in two phases. initXML
 * reads the XML once into plain fields: the identifier, reliability, optional serialization sizes,
 * call semantic, return code reference and one flat list of input and return parameters.
 * calculateElement looks up an existing call with the same short name in the parent service.
 * saveInElement copies the collected fields onto the target and resolves data type references
 * through the import model. Parameter references on the target are rebuilt from scratch on each
 * save, in position order.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.ParameterReference;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.evrirel.eedb.network.exchange.service.importing.identifier.AbstractIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.MethodNoFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.WrongKindOfIdentifierException;
import de.tellevo.util.CompareTo;

import fibex4.net.asam.xml.fbx.SERIALIZATIONATTRIBUTESTYPE;
import fibex4.net.asam.xml.fbx.services.METHODTYPE;
import fibex4.net.asam.xml.fbx.services.PARAMETERTYPE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Extension of an {@link AbstractXMLElement} for {@link METHODTYPE}s.
 */
public class XMLRemoteProcedureCall extends AbstractXMLElement<METHODTYPE, RemoteProcedureCall> {
	
	/**
	 * ID reference of the return code data type; stays null when the method has no RETURN-CODE or
	 * the return code carries no DATA-TYPE-REF.
	 */
	private String returnCodeRef;
	private boolean reliable;
	/**
	 * Parsed from METHOD-IDENTIFIER; null when that text is missing or not a decimal int, and
	 * saveInElement then leaves the call's identifier untouched.
	 */
	private AbstractIdentifier methodIdentifier;
	/**
	 * This and arrayLengthFieldSize are filled only when SERIALIZATION-ATTRIBUTES is present;
	 * without it both sizes stay null.
	 */
	private Integer lengthFieldSize;
	private boolean passOnToSubElements;
	private Integer arrayLengthFieldSize;
	/**
	 * True exactly when the XML carried SERIALIZATION-ATTRIBUTES; copied to the target as its
	 * use-serialization flag.
	 */
	private boolean serializationAttributes;
	private String callSemantic;
	/** List of {@link XMLParameter}s. */
	private List<XMLParameter> parameters;

	/**
	 * Holder for a {@link PARAMETERTYPE} in the input and output parameter
	 * list of a RPC.
	 *
	 */
	private class XMLParameter implements Comparable<XMLParameter> {
		/**
		 * IDREF of the parameter's data type; null if the XML gives none, and such parameters are
		 * skipped when saving.
		 */
		private String dataTypeRef;
		/**
		 * True for entries from INPUT-PARAMETERS and false for RETURN-PARAMETERS, since both kinds
		 * share one list.
		 */
		private boolean input;
		private String name;
		/** if high or low byte will be send first */
		private boolean highLowByteorder;
		/** mandatory */
		private boolean mandatory;
		/** size of length field */
		private Integer lengthFieldSize;
		/** position */
		private BigInteger pos;
		/** data id */
		private Integer dataId;

		
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(XMLParameter o) {
			// A null argument sorts before this parameter.
			if (o == null)
				return 1;
			// Orders by POSITION only, so an input and a return parameter at the same position
			// compare as equal.
			return CompareTo.compareTo(pos, o.pos);
		}

	}

	/**
	 * Standard constructor.
	 * 
	 * @param model
	 * @param method
	 * @param parent
	 */
	public XMLRemoteProcedureCall(ServiceImportModel model,
			METHODTYPE method, XMLServiceInterface parent) {
		super(model, method, parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#initXML(org.apache.xmlbeans.XmlObject)
	 */
	@Override
	protected void initXML(METHODTYPE xmlElement) {
		// A fresh list on each call, so reading the element again does not append to earlier
		// parameters.
		parameters = new ArrayList<XMLParameter>();
		setID(xmlElement.getID());
		setShortName(xmlElement.getSHORTNAME());
		setDescription(xmlElement.getDESCArray());
		String methodIdentifierString = xmlElement.getMETHODIDENTIFIER();
		try {
			// Integer.parseInt throws NumberFormatException on null or non-numeric text; it is
			// caught below and recorded as an import error instead of being thrown.
			int id=Integer.parseInt(methodIdentifierString);
			// Set before the kind check, so an id that belongs to another identifier kind is still
			// kept and only reported.
			this.methodIdentifier = new MethodNoFieldIdentifier(id);
			try {
				// The cast tests which identifier kind the id maps to; if it is not a method
				// identifier, the ClassCastException becomes a WrongKindOfIdentifierException
				// naming the actual class.
				MethodNoFieldIdentifier aux = ( MethodNoFieldIdentifier) AbstractIdentifier.instantiateRightIdentifier(id);	
				
			}catch (ClassCastException e) {
				addException(new WrongKindOfIdentifierException(MethodNoFieldIdentifier.class, -1, AbstractIdentifier.instantiateRightIdentifier(id).getClass(), this, id));
			}
		}catch (NumberFormatException e) {
			addException( new LocalizedExceptionWrapper(e));
		}
		this.reliable = xmlElement.getRELIABLE();
		SERIALIZATIONATTRIBUTESTYPE serialization = xmlElement.getSERIALIZATIONATTRIBUTES();
		serializationAttributes = (serialization != null);
		if (serialization != null) {
			this.lengthFieldSize = (int)serialization.getLENGTHFIELDSIZE();
			this.passOnToSubElements = serialization.getPASSONTOSUBELEMENTS();
			this.arrayLengthFieldSize = (int)serialization.getARRAYLENGTHFIELDSIZE();
		}
		// Input parameters are appended first and return parameters after; in both loops dataId
		// stays null when DATA-ID is unset and highLowByteorder stays false without UTILIZATION.
		if (xmlElement.getINPUTPARAMETERS() != null) {
			for (PARAMETERTYPE inputPara: xmlElement.getINPUTPARAMETERS()
					.getINPUTPARAMETERArray()) {
				XMLParameter xmlPara = new XMLParameter();
				xmlPara.input = true;
				xmlPara.name = inputPara.getSHORTNAME();
				xmlPara.pos = BigInteger.valueOf( inputPara.getPOSITION());
				xmlPara.mandatory = inputPara.getMANDATORY();
				if (inputPara.isSetDATAID()) {
					xmlPara.dataId = (int) inputPara.getDATAID();
				}
				if (inputPara.getDATATYPEREF() != null) {
					xmlPara.dataTypeRef = inputPara.getDATATYPEREF().getIDREF();
				}
				if (inputPara.getUTILIZATION() != null){
					xmlPara.highLowByteorder = inputPara.getUTILIZATION().getISHIGHLOWBYTEORDER();
				}
				parameters.add(xmlPara);
			}
		}
		if (xmlElement.getRETURNPARAMETERS() != null) {
			for (PARAMETERTYPE outputPara: xmlElement.getRETURNPARAMETERS()
					.getRETURNPARAMETERArray()) {
				XMLParameter xmlPara = new XMLParameter();
				xmlPara.input = false;
				xmlPara.name = outputPara.getSHORTNAME();
				xmlPara.pos = BigInteger.valueOf( outputPara.getPOSITION());
				xmlPara.mandatory = outputPara.getMANDATORY();
				if (outputPara.isSetDATAID()) {
					xmlPara.dataId = (int) outputPara.getDATAID();
				}
				if (outputPara.getDATATYPEREF() != null) {
					xmlPara.dataTypeRef = outputPara.getDATATYPEREF()
							.getIDREF();
				}
				if (outputPara.getUTILIZATION() != null) {
					xmlPara.highLowByteorder = outputPara.getUTILIZATION()
							.getISHIGHLOWBYTEORDER();
				}
				parameters.add(xmlPara);
			}
		}
		// Both RETURN-CODE and its DATA-TYPE-REF are optional, so returnCodeRef may remain null.
		if (xmlElement.getRETURNCODE() != null) {
			if (xmlElement.getRETURNCODE().getDATATYPEREF() != null) {
			returnCodeRef = xmlElement.getRETURNCODE().getDATATYPEREF()
					.getIDREF();
			}
		}
		if (xmlElement.getCALLSEMANTIC() != null) {
			callSemantic = xmlElement.getCALLSEMANTIC().toString();
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#calculateElement()
	 */
	@Override
	protected RemoteProcedureCall calculateElement() {
		// The cast holds for instances built by the constructor, which takes an
		// XMLServiceInterface parent; the first call whose name equals this short name is
		// returned, or null when the service is null or nothing matches.
		Service service = ((XMLServiceInterface)getParent()).getElement();
		if (service != null){
			for (RemoteProcedureCall rpc: service.getRemoteProcedureCalls()){
				if (rpc.getName().equals(getShortName()))
					return rpc;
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
	protected RemoteProcedureCall getNewElement() {
		return new RemoteProcedureCall();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement#saveInElement(de.tellevo.businessobjects.DefaultObject)
	 */
	@Override
	protected void saveInElement(RemoteProcedureCall rpc) {
		super.saveInElement(rpc);
		XMLDataType<?, ?> returnDataType = getModel().findXMLElementByID(
				XMLDataType.class, returnCodeRef);
		// The return code is set only when the reference resolves; otherwise the target keeps the
		// return code it had.
		if (returnDataType != null) {
			rpc.setReturnCode((AbstractDataType)
					(returnDataType.getElement()));
		}
		rpc.setReliable(reliable);
		if (methodIdentifier != null)
			rpc.setMethodIdentifier(String.valueOf(methodIdentifier.identifierForXml()));
		rpc.setLengthFieldSize(lengthFieldSize);
		rpc.setPassOnToSubElements(passOnToSubElements);
		rpc.setArrayLengthFieldSize(arrayLengthFieldSize);
		rpc.setUseSerializationAttributes(serializationAttributes);
		// Existing parameter references are dropped first, so saving onto an existing call
		// replaces its parameters instead of adding duplicates.
		cleanReleations(rpc);

		// Parameters are saved in position order
		Collections.sort(parameters);
		// Collections.sort is stable, so equal positions keep list order; for example an input and
		// a return parameter both at position 0 are saved input first.
		for (XMLParameter xmlParameter : parameters) {
			XMLDataType<?, ?> dataType = getModel().findXMLElementByID(
					XMLDataType.class, xmlParameter.dataTypeRef);
			// A parameter whose data type reference does not resolve, or whose data type has no
			// element yet, is left out without an error.
			if (dataType != null && dataType.getElement() != null){
				// The reference created by addParameterReference is registered with the model's
				// factory before its attributes are set.
				ParameterReference pr =  getModel().getFactory().registerNewObject(
						rpc.addParameterReference(
								(AbstractDataType) dataType
										.getElement(), xmlParameter.input));
				pr.setHighLowByteorder(xmlParameter.highLowByteorder);
				pr.setLengthFieldSize(xmlParameter.lengthFieldSize);
				pr.setDataId(xmlParameter.dataId);
				pr.setMandatory(xmlParameter.mandatory);
				pr.setName(xmlParameter.name);
			}
		}
		rpc.setCallSemantic(callSemantic);

	}

	/**
	 * Copies the references into a set first, so removing them does not change the collection
	 * being looped over.
	 */
	private void cleanReleations(RemoteProcedureCall rpc) {
		Collection<ParameterReference> parameterReferences = new HashSet<ParameterReference>(
				rpc.getParameterReferences());
		for (ParameterReference parameterReference : parameterReferences) {
			rpc.removeParameterReference(parameterReference);
		}
	}

	/**
	 * set the identifier
	 * @param methodIdentifier
	 */
	public void setMethodIdentifier(AbstractIdentifier methodIdentifier) {
		// saveInElement uses whichever identifier is current when it runs.
		this.methodIdentifier = methodIdentifier;
	}

}
