/*
 * Imports a FIBEX XML file through XMLBeans. parseFile loads it as a FIBEXDocument, and validate
 * turns schema errors into ServiceImportExceptions. readDocument wraps codings, service interfaces
 * and data types in XML element objects, then places the data types either in the top-level common
 * set or under matching service interfaces by package ref. setElements resolves the common data
 * types first, then the service interfaces. The three fields hold the top-level wrappers.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper;
import de.evrirel.eedb.network.exchange.service.importing.AbstractServiceImporter;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportException;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.evrirel.eedb.network.factory.Factory;

import fibex4.net.asam.xml.fbx.CODINGTYPE;
import fibex4.net.asam.xml.fbx.COMMONDATATYPETYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPECLASSTYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;
import fibex4.net.asam.xml.fbx.DATATYPETYPE;
import fibex4.net.asam.xml.fbx.ENUMDATATYPETYPE;
import fibex4.net.asam.xml.fbx.FIBEXDocument;
import fibex4.net.asam.xml.fbx.SERVICEINTERFACETYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class ServiceImporterFibex extends AbstractServiceImporter<FIBEXDocument> {

	/**
	 * validate skips any error whose message equals this text exactly.
	 */
	public static String CLUSTER_BUG = "Type 'T=CLUSTER-TYPE@http://www.asam.net/xml/fbx' is not derived from 'T=CLUSTER-TYPE@http://www.asam.net/xml/fbx' in element CLUSTERS@http://www.asam.net/xml/fbx";

	private Collection<XMLServiceInterface> serviceInterfaces;

	/**
	 * Holds data types that are marked common or have no package ref; the others are stored under
	 * their service interface instead.
	 */
	private Collection<XMLDataType<?, ?>> commonDataTypes;

	private Collection<XMLCoding> codings;

	public ServiceImporterFibex(Factory fct, File file, String version, Service serviceFilter) {
		super(fct, file, version, serviceFilter);
		serviceInterfaces = new HashSet<XMLServiceInterface>();
		commonDataTypes = new HashSet<XMLDataType<?, ?>>();
		codings = new HashSet<XMLCoding>();
	}

	@Override
	protected void readDocument(FIBEXDocument parsedFile, ServiceImportModel model) {
		if (parsedFile != null && parsedFile.getFIBEX() != null) {
			// read codings
			if (parsedFile.getFIBEX().getPROCESSINGINFORMATION() != null
					&& parsedFile.getFIBEX().getPROCESSINGINFORMATION().getCODINGS() != null) {
				for (CODINGTYPE codingType : parsedFile.getFIBEX().getPROCESSINGINFORMATION().getCODINGS()
						.getCODINGArray()) {
					codings.add(new XMLCoding(model, codingType));
				}
			}

			// read service interfaces
			if (parsedFile.getFIBEX().getELEMENTS() != null
					&& parsedFile.getFIBEX().getELEMENTS().getSERVICEINTERFACES() != null) {
				for (SERVICEINTERFACETYPE serviceinterfacetype : parsedFile.getFIBEX().getELEMENTS()
						.getSERVICEINTERFACES().getSERVICEINTERFACEArray()) {
					// The cast to the services subtype throws ClassCastException if the parsed
					// object has another runtime type.
					serviceInterfaces.add(new XMLServiceInterface(model,
							(fibex4.net.asam.xml.fbx.services.SERVICEINTERFACETYPE) serviceinterfacetype));
				}
			}

			// Local set, passed on through assignDataTypesToService to either commonDataTypes or
			// the matching service interfaces.
			Collection<XMLDataType<?, ?>> dataTypes = new HashSet<XMLDataType<?, ?>>();
			// Data types are read only when at least one service interface was found; otherwise
			// none are wrapped.
			if (parsedFile.getFIBEX().getELEMENTS() != null
					&& parsedFile.getFIBEX().getELEMENTS().getDATATYPES() != null && !serviceInterfaces.isEmpty()) {
				for (DATATYPETYPE dataType : parsedFile.getFIBEX().getELEMENTS().getDATATYPES().getDATATYPEArray()) {
					if (dataType instanceof COMMONDATATYPETYPE) {
						dataTypes.add(new XMLCommonDataType(model, (COMMONDATATYPETYPE) dataType));
					} else if (dataType instanceof COMPLEXDATATYPETYPE) {
						COMPLEXDATATYPETYPE complexDataType = (COMPLEXDATATYPETYPE) dataType;
						// TYPEDEF becomes an array type and STRUCTURE a structure; any other
						// class, including null, becomes a union.
						if (COMPLEXDATATYPECLASSTYPE.TYPEDEF.equals(complexDataType.getCOMPLEXDATATYPECLASS())) {
							dataTypes.add(new XMLArrayDataType(model, (COMPLEXDATATYPETYPE) dataType));
						} else if (COMPLEXDATATYPECLASSTYPE.STRUCTURE.equals(complexDataType
								.getCOMPLEXDATATYPECLASS())) {
							dataTypes.add(new XMLStructureDataType(model, (COMPLEXDATATYPETYPE) dataType));
						} else {
							dataTypes.add(new XMLUnionDataType(model, (COMPLEXDATATYPETYPE) dataType));
						}
					} else if (dataType instanceof ENUMDATATYPETYPE) {
						dataTypes.add(new XMLEnumDataType(model, (ENUMDATATYPETYPE) dataType));
					}
				}
			}

			// bring the dataTypes and services in an hierarchy
			// match dataTypes with service interfaces and save in
			// children list, save all common data types
			assignDataTypesToService(dataTypes, serviceInterfaces);

		}
	}

	private void assignDataTypesToService(Collection<XMLDataType<?, ?>> dataTypes,
			Collection<XMLServiceInterface> serviceInterfaces) {
		for (XMLDataType<?, ?> xmlDataType : dataTypes) {
			// A type with a package ref is added to every service interface with an equal ref.
			// Example: ref P1 and two interfaces with P1 puts it under both, with the last one as
			// parent. With no match it lands in neither collection.
			if (xmlDataType.isCommonDataType() || xmlDataType.getPackageRef() == null) {
				commonDataTypes.add(xmlDataType);
			} else {
				for (XMLServiceInterface service : serviceInterfaces) {
					if (xmlDataType.getPackageRef().equals(service.getPackageRef())) {
						xmlDataType.setParent(service);
						service.addDataType(xmlDataType);
					}
				}
			}
		}

	}

	@Override
	protected void setElements() {
		// Common data types get their elements before any service interface does.
		for (XMLDataType<?, ?> commonDataType : commonDataTypes) {
			commonDataType.setElement();
		}
		for (XMLServiceInterface serviceInterface : serviceInterfaces) {
			serviceInterface.setElement();
		}
	}

	@Override
	public FIBEXDocument parseFile() {
		FIBEXDocument document = null;
		try {
			XmlOptions parseOptions = new XmlOptions();
			parseOptions.setDocumentType(FIBEXDocument.type);
			// On failure both catch branches leave document null, so the null check below adds a
			// PARSE_ERROR entry as well, giving two entries.
			document = FIBEXDocument.Factory.parse(file, parseOptions);
		} catch (XmlException e) {
			parseAndValidationExceptions.add(new LocalizedExceptionWrapper(e, Collections.singleton(e.getErrors())));
		} catch (IOException e) {
			parseAndValidationExceptions.add(new LocalizedExceptionWrapper(e));
		}
		if (document == null) {
			// A null result makes validate skip its check and readDocument read nothing.
			parseAndValidationExceptions.add(new LocalizedExceptionWrapper(PARSE_ERROR));
		}
		return document;
	}

	@Override
	public void validate(FIBEXDocument parsedFile) {
		XmlOptions validateOptions = new XmlOptions();
		ArrayList<XmlError> xmlErrors = new ArrayList<XmlError>();
		// The listener collects the errors that the validate call finds.
		validateOptions.setErrorListener(xmlErrors);
		validateOptions.setDocumentType(FIBEXDocument.type);

		// Errors are collected only when validation fails; a null document is not validated.
		if (parsedFile != null && !parsedFile.validate(validateOptions)) {
			for (XmlError xmlError : xmlErrors) {
				// ignore fibex builtin bug (self relation)
				if (xmlError.getMessage() != null && xmlError.getMessage().equals(CLUSTER_BUG)) {
					continue;
				}

				LocalizedException.TYPE type = null;
				// SEVERITY_ERROR maps to Error; any other severity becomes Warning.
				if (xmlError.getSeverity() == XmlError.SEVERITY_ERROR) {
					type = LocalizedException.TYPE.Error;
				} else {
					type = LocalizedException.TYPE.Warning;
				}
				parseAndValidationExceptions.add(new ServiceImportException(xmlError.getMessage(), xmlError.getLine(),
						type));
			}
		}
	}

	@Override
	protected void filterElementsByService(Service filterService) {
		// Iterates over copies so it can remove from the fields; belongsToService drops every
		// wrapper whose parent has no element named like filterService.
		HashSet<XMLServiceInterface> _serviceInterfaces = new HashSet<XMLServiceInterface>(serviceInterfaces);
		for (XMLServiceInterface serviceInterface : _serviceInterfaces) {
			if (!serviceInterface.belongsToService(filterService)) {
				serviceInterfaces.remove(serviceInterface);
			}
		}

		HashSet<XMLDataType<?, ?>> _commonDataTypes = new HashSet<XMLDataType<?, ?>>(commonDataTypes);
		for (XMLDataType<?, ?> commonDataType : _commonDataTypes) {
			if (!commonDataType.belongsToService(filterService)) {
				commonDataTypes.remove(commonDataType);
			}
		}

		HashSet<XMLCoding> _codings = new HashSet<XMLCoding>(codings);
		for (XMLCoding coding : _codings) {
			if (!coding.belongsToService(filterService)) {
				codings.remove(coding);
			}
		}
	}

}
