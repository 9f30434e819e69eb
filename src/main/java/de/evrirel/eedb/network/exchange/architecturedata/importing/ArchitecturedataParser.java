package de.evrirel.eedb.network.exchange.architecturedata.importing;

import de.evrirel.eedb.network.exchange.architecturedata.ArCluster;
import de.evrirel.eedb.network.exchange.architecturedata.ArClusterType;
import de.evrirel.eedb.network.exchange.architecturedata.ArClusterVariant;
import de.evrirel.eedb.network.exchange.architecturedata.ArDescription;
import de.evrirel.eedb.network.exchange.architecturedata.ArECU;
import de.evrirel.eedb.network.exchange.architecturedata.ArFBlock;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunction;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunctionAtScope;
import de.evrirel.eedb.network.exchange.architecturedata.ArGenericCluster;
import de.evrirel.eedb.network.exchange.architecturedata.ArScope;
import de.evrirel.eedb.network.exchange.architecturedata.ArScopeLevel;
import de.evrirel.eedb.network.exchange.architecturedata.Architecturedata;
import de.evrirel.eedb.network.util.XMLHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Einlesen der XML-Datei und Speichern in {@link Architecturedata}-Objekt.
 */
public class ArchitecturedataParser {
	// XML-Pfade für MainShortname, ECU-Instanzen und die 4 möglichen Clustertypen
	private static final String MAIN_SHORT_NAME_PATH = "/AR-PACKAGES/AR-PACKAGE/SHORT-NAME";
	private static final String ECU_INSTANCE_PATH = "/AR-PACKAGES/AR-PACKAGE/ELEMENTS/ECU-INSTANCE";
	private static final String CAN_CLUSTER_PATH = "/AR-PACKAGES/AR-PACKAGE/ELEMENTS/CAN-CLUSTER";
	private static final String LIN_CLUSTER_PATH = "/AR-PACKAGES/AR-PACKAGE/ELEMENTS/LIN-CLUSTER";
	private static final String FLEXRAY_CLUSTER_PATH = "/AR-PACKAGES/AR-PACKAGE/ELEMENTS/FLEXRAY-CLUSTER";
	private static final String ETHERNET_CLUSTER_PATH = "/AR-PACKAGES/AR-PACKAGE/ELEMENTS/ETHERNET-CLUSTER";
	
	// XML-Pfade für Subnames
	private static final String FUNCTIONS_SEP = "Functions";
	private static final String FUNCTION_AT_SCOPES_SEP = "FunctionAtScopes";
	private static final String FUNCTION_BLOCKS_SEP = "FunctionBlocks";
	private static final String SCOPES_SEP = "Scopes";
	public static final String SCOPES_SPLITTER = "/" + SCOPES_SEP + "/";
	public static final String ECUS_SPLITTER = "/Ecus/";
	public static final String FUNCTIONS_SPLITTER = "/" + FUNCTIONS_SEP + "/";
	
	// Konstanten für XML-Schlüsselwörter
	private static final String AR_PACKAGES = "AR-PACKAGES";
	private static final String AR_PACKAGE = "AR-PACKAGE";
	private static final String ADMIN_DATA = "ADMIN-DATA";
	private static final String SDGS = "SDGS";
	private static final String SDG = "SDG";
	private static final String SD = "SD";
	private static final String GID = "GID";
	private static final String SHORT_NAME = "SHORT-NAME";
	private static final String DESCRIPTION = "DESC";
	private static final String VALIDITY = "Validity";
	private static final String GENERAL = "General";
	private static final String ECU_UUID = "ECU_UUID";
	private static final String DIAGNOSTIC_ADDRESS = "DIAGNOSTIC-ADDRESS";
	private static final String NODE_ADDRESS = "NodeAddress";
	private static final String FUNCTION = "Function";
	private static final String FUNCTION_LIST_ID = "FunctionList_ID";
	private static final String GELTUNGSBEREICH = "Geltungsbereich";
	private static final String SDX_REF = "SDX-REF";
	private static final String DESTINATION = "DEST";
	private static final String SCOPE = "Scope";
	private static final String ECU = "ECU";
	private static final String ECU_INSTANCE = "ECU-INSTANCE";
	private static final String FUNCTION_AT_ECU = "FunctionAtEcu";
	private static final String EXCLUSION = "Exclusion";
	private static final String FUNCTIONBLOCK_NAME = "FUNCTIONBLOCK_NAME";
	private static final String LEVEL1 = "Level1";
	private static final String SCOPE_DATA = "ScopeData";
	private static final String GB_UUID = "GB_UUID";
	private static final String BUS_UUID = "BUS_UUID";
	
	private static final String BAUDRATE = "BAUDRATE";
	private static final String PROTOCOL_NAME = "PROTOCOL-NAME";
	private static final String PROTOCOL_VERSION = "PROTOCOL-VERSION";
	private static final String PHYSICAL_CHANNELS = "PHYSICAL-CHANNELS";
	
	// Liste aller Scopes
	private static Collection<ArScope> allArScopes;
	
	/**
	 * Extrahiert alle Architecturedaten aus der übergebenen XML-Datei und speichert diese in {@link Architecturedata}.
	 * 
	 * @param _xmlPath Pfad zur XML-Datei die ausgelesen werden soll
	 * @return {@link Architecturedata}-Objekt.
	 * @throws Exception
	 */
	public static Architecturedata parseXML(String _xmlPath) throws Exception {
		Architecturedata arDaten = new Architecturedata(); 
		
		arDaten.setEcus(getEcusFromXml(_xmlPath));
		// Scopes must be read before functions: the F-block parsing looks up each referenced
		// scope's Level1 value in allArScopes, which only getScopesFromXml fills. Swapping these
		// two calls would make getLevel1Scope see an empty or stale collection.
		arDaten.setScopes(getScopesFromXml(_xmlPath));
		arDaten.setFunctions(getFunctionsFromXml(_xmlPath));
		arDaten.setClusters(getClustersFromXml(_xmlPath));
			
		return arDaten;
	}
	
	/**
	 * Extrahiert alle Steuergeräte.
	 * @param _xmlPath Pfad zur XML-Datei
	 * @return Liste der ausgelesenen Steuergeräte
	 * @throws Exception
	 */
	private static Collection<ArECU> getEcusFromXml(String _xmlPath) throws Exception {
		// The result is a HashSet, so entries that are equal by ArECU's equals/hashCode are stored
		// only once; the same holds for the other result sets in this class.
		Collection<ArECU> arEcus = new HashSet<ArECU>();
		
		// Each extraction step builds its own XMLHelper from the path, so the file is opened once
		// per step (four cluster types included).
		XMLHelper xmlHelper = new XMLHelper(_xmlPath);
		
		List<Node> ecuNames = xmlHelper.getNode(ECU_INSTANCE_PATH);
		
		for (Node node : ecuNames) {
			Element el = (Element) node;
			
			// Kurzname nehmen
			String shortName = XMLHelper.getValueFromTag(el, SHORT_NAME);
			
			String diagAddress = XMLHelper.getValueFromTag(el, DIAGNOSTIC_ADDRESS);
			String description = XMLHelper.getValueFromTag(el, DESCRIPTION);
			
			// Admindata durchsuchen
			List<Element> sdgs = getAdminDataSDGListForElement(el);
			
			// Validity, NodeAddress und UUID in General-Tags aus ADMIN-DATA-Tag finden
			String validity = getValidityFromXml(sdgs, shortName, "beim Steuergerät");
			String nodeAddress = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, NODE_ADDRESS);
			String uuid = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, ECU_UUID);
			
			ArECU ecu = new ArECU();
			ArDescription desc = new ArDescription();
			desc.setValue(description);
			
			// Werte setzen
			ecu.setShortName(shortName);
			ecu.setDescription(desc);
			ecu.setDiagnosticAddress(diagAddress);
			ecu.setValidity(validity);
			ecu.setNodeAddress(nodeAddress);
			ecu.setUUID(uuid);
			
			arEcus.add(ecu);
		}
		
		return arEcus;
	}

	/**
	 * Ließt alle Functions aus der XML-Datei aus
	 * 
	 * @param _xmlPath Pfad zur XML-Datei
	 * @return Liste der Functions
	 * @throws Exception
	 */
	private static Collection<ArFunction> getFunctionsFromXml(String _xmlPath) throws Exception {
		Collection<ArFunction> arFunctions = new HashSet<ArFunction>();
		
		XMLHelper xmlHelper = new XMLHelper(_xmlPath);
		
		List<Node> nodes = xmlHelper.getNode(MAIN_SHORT_NAME_PATH);
		for (Node node : nodes) {
			// Packages are picked by their SHORT-NAME text, compared without regard to case.
			if (node.getTextContent().equalsIgnoreCase(FUNCTIONS_SEP)) {
				// Findet das parentElement für Functions wo wieder alle Funktionen drinstecken
				Element el = (Element) node.getParentNode();
				
				// Alle Funktionen in Functions durchgehen
				List<Element> packages = getAllPackagesInElement(el);
				for (Element elFunction : packages) {
					String shortName = XMLHelper.getValueFromTag(elFunction, SHORT_NAME);
					String description = XMLHelper.getValueFromTag(elFunction, DESCRIPTION);
					
					// getElementsByTagName searches all descendants, not only direct children, so
					// nested AR-PACKAGEs are returned too. getFunctionAtScopes keeps only those
					// whose SHORT-NAME is FunctionAtScopes.
					NodeList elFcnAtScopes = elFunction.getElementsByTagName(AR_PACKAGE);
					
					// Einlesen der Admindata direkt aus dem Funktionselement
					List<Element> sdgs = getAdminDataSDGListForElement(elFunction);
					String functionListId = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, FUNCTION, SD, GID, FUNCTION_LIST_ID);
					String validity = getValidityFromXml(sdgs, shortName, "bei Funktion");
					
					ArDescription desc = new ArDescription();
					desc.setValue(description);
					
					// Werte in ArFunction speichern
					ArFunction fcn = new ArFunction();
					fcn.setShortName(shortName);
					fcn.setDescription(desc);
					fcn.setFunctionListId(functionListId);
					fcn.setValidity(validity);
					fcn.setFunctionAtScopes(getFunctionAtScopes(elFcnAtScopes));
										
					arFunctions.add(fcn);
				}
			}
		}
		
		return arFunctions;
	}

	/**
	 * Ließt alle FunctionAtScopes innerhalb einer Function ein.
	 * 
	 * @param fcnAtScopes Knoten "AR-PACKAGE" von Function
	 * @return Liste aller FunctionAtScopes 
	 * @throws InvalidFormatException
	 * @throws ArchitecturedataInvalidException 
	 */
	private static Collection<ArFunctionAtScope> getFunctionAtScopes(NodeList fcnAtScopes) throws InvalidFormatException, ArchitecturedataInvalidException {
		Collection<ArFunctionAtScope> functionAtScopes = new HashSet<ArFunctionAtScope>();
		
		for (int i = 0; i < fcnAtScopes.getLength(); i++) {
			Element elFunctions = (Element) fcnAtScopes.item(i);
			
			String shortName = XMLHelper.getValueFromTag(elFunctions, SHORT_NAME);
			// If getValueFromTag returns null here, a package with no SHORT-NAME would stop the
			// parse with a NullPointerException.
			if (shortName.equalsIgnoreCase(FUNCTION_AT_SCOPES_SEP)) {
				List<Element> packages = getAllPackagesInElement(elFunctions);
				for (Element element : packages) {
					
					String fcnShortName = XMLHelper.getValueFromTag(element, SHORT_NAME);
					
					List<Element> arPackages = getAllPackagesInElement(element);
					
					List<Element> sdgs = getAdminDataSDGListForElement(element);
					
					String scope = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GELTUNGSBEREICH, SDX_REF, DESTINATION, AR_PACKAGE);
					
					ArFunctionAtScope fcnSc = new ArFunctionAtScope();
					fcnSc.setShortName(fcnShortName);
					fcnSc.setScope(scope);
					fcnSc.setFunctionBlocks(getFunctionBlocks(arPackages));
										
					functionAtScopes.add(fcnSc);
				}
			}
		}
		
		return functionAtScopes;
	}

	private static Collection<ArFBlock> getFunctionBlocks(List<Element> packages) throws InvalidFormatException, ArchitecturedataInvalidException {
		Collection<ArFBlock> functionBlocks = new HashSet<ArFBlock>();
		
		for (Element element : packages) {
			String shortName = XMLHelper.getValueFromTag(element, SHORT_NAME);
			
			if (shortName.equalsIgnoreCase(FUNCTION_BLOCKS_SEP)) { 
				List<Element> arPackages = getAllPackagesInElement(element);
				
				for (Element fBlock : arPackages) {
					String description = XMLHelper.getValueFromTag(fBlock, DESCRIPTION);
					
					List<Element> sdgs = getAdminDataSDGListForElement(fBlock);
					
					// Prüfen zuerst ob für FUNCTIONBLOCK_NAME ein String drin steht. Falls nicht nehm SHORT-NAME.
					String possibleShortName = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, FUNCTIONBLOCK_NAME);
					// FUNCTIONBLOCK_NAME takes precedence; only a missing value (null) falls back
					// to SHORT-NAME, so an empty FUNCTIONBLOCK_NAME is kept as the empty name.
					String fBlockShortName = (possibleShortName != null) ? possibleShortName : XMLHelper.getValueFromTag(fBlock, SHORT_NAME);
					
					// Suche Validity, Geltungsbereich, ECU, FunctionAtECU und Exclusion - mehr werden vorerst nicht betrachtet
					String refScope = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, SCOPE, SDX_REF, DESTINATION, AR_PACKAGE);
					String validity = getValidityFromXml(sdgs, fBlockShortName, "beim F-Block");
					String ecuInstance = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, ECU, SDX_REF, DESTINATION, ECU_INSTANCE);
					String fcnAtEcu = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, FUNCTION_AT_ECU, SDX_REF, DESTINATION, AR_PACKAGE);
					
					// Prüfen ob beim Level-i > 1 Exclusion auf true, bei Level-1 auf false steht
					int scopeLevel = refScope.split("_XIX_").length;
					boolean excluded = getExclusionFromXml(sdgs, fBlockShortName);
					// Rule checked here: a block on level 1 must not be excluded, and a block on
					// any deeper level must be excluded; otherwise the whole parse aborts.
					checkExclusionForScope(fBlockShortName, scopeLevel, excluded);
					
					ArDescription desc = new ArDescription();
					desc.setValue(description);
					
					// Setze Level1-Scope basierend auf Scopename in referenziertem Scope
					ArFBlock arFBlock = new ArFBlock();
					arFBlock.setShortName(fBlockShortName);
					arFBlock.setValidity(validity);
					arFBlock.setExclusion(excluded);
					arFBlock.setDescription(desc);
					arFBlock.setEcu(ecuInstance);
					arFBlock.setFunctionAtEcu(fcnAtEcu);
					arFBlock.setReferencedScope(refScope);
					// Depends on allArScopes being filled; returns null when no scope with the
					// referenced name exists.
					arFBlock.setLevel1Scope(getLevel1Scope(refScope, fBlockShortName));
					
					functionBlocks.add(arFBlock);
				}
			}
		}
		
		return functionBlocks;
	}

	/**
	 * Überprüfung ob Excluded bei Geltungsbereich Richtig gesetzt ist
	 * @param fBlockName Name des aktuellen Funktionsblocks
	 * @param scopeLevel Ebene des referenzierten Scopes
	 * @param excluded Übergebener Exclusionwert
	 * @throws ArchitecturedataInvalidException
	 */
	private static void checkExclusionForScope(String fBlockName, int scopeLevel, boolean excluded) throws ArchitecturedataInvalidException {
		if (scopeLevel == 1) {
			if (excluded) {
				throw new ArchitecturedataInvalidException("Exclusion beim F-Block " + "\"" + fBlockName + "\"" + " auf Ebene 1 als \"true\" definiert!");
			}
		} else {
			if (scopeLevel > 1) {
				if (!excluded) {
					throw new ArchitecturedataInvalidException("Exclusion beim F-Block " + "\"" + fBlockName + "\"" + " auf Ebene " + scopeLevel + " als \"false\" definiert!");
				}
			}
		}
	}

	/**
	 * Sucht nach dem Validity-Tag in der übergebenen Liste und einliest den Wert.
	 *  
	 * @param sdgs Liste an sdgs innerhalb des ADMIN-DATA-Tags.
	 * @param elementName Name des Elements wo diese SDG enthalten ist.
	 * @param prefix Prefix im String speziell für die Fehlermeldung.
	 * @return Validitywert als String
	 * @throws InvalidFormatException wenn der Wert nicht korrekt ist.
	 */
	private static String getValidityFromXml(List<Element> sdgs, String elementName, String prefix) throws InvalidFormatException {
		String validity = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, VALIDITY);
		
		// Only "active" and "inactive" are accepted, in any letter case; the value is returned
		// exactly as written, without normalising the case.
		if (validity == null || validity.isEmpty()) {
			StringBuilder sb = new StringBuilder("\"Validity\" ");
			sb.append(prefix).append(" ").append("\"").append(elementName).append("\"").append(" leer oder nicht gefunden.");
			throw new InvalidFormatException(sb.toString());
		} else if (!validity.equalsIgnoreCase("active") && !validity.equalsIgnoreCase("inactive")) {
				StringBuilder sb = new StringBuilder("\"Validity\" ");
				sb.append(prefix).append(" ").append("\"").append(elementName).append("\"").append(" außerhalb des Wertebereichs.");
				throw new InvalidFormatException(sb.toString());
		}
				
		return validity;
	}
	
	/**
	 * Sucht nach Exclusion-Tag innerhalb der SDG-Liste.
	 * 
	 * @param sdgs Liste an SDGs
	 * @param fBlockShortName Name des F-Blocks.
	 * @return Value als boolean
	 */
	private static boolean getExclusionFromXml(List<Element> sdgs, String fBlockShortName) {
		String exclusion = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, EXCLUSION);
		
		if (exclusion == null || exclusion.isEmpty() || exclusion.equalsIgnoreCase("false")) {
			return false;
		} else if (exclusion.equalsIgnoreCase("true")){
			return true;
		} else {
			// Any value other than empty, "true" or "false" (case ignored) is rejected; a missing
			// or empty Exclusion counts as false.
			throw new NullPointerException("Exclusion beim F-Block " + "\"" + fBlockShortName + "\"" + " außerhalb des Wertebereichs.");
		}
		
	}

	/**
	 * Sucht nach dem Level1-Tag basierend auf Scopereferenz.
	 * 
	 * @param scopeRef Scopereferenz
	 * @param fBlockShortName Name des F-Blocks zur Fehlermeldung.
	 * @return Scopename als String
	 */
	private static String getLevel1Scope(String scopeRef, String fBlockShortName) {
		try {
			// Geltungsbereichsname ist Name nach "/Scopes/" 
			String scopeName = scopeRef.split(SCOPES_SPLITTER)[1];
			return findLevel1ScopeFromShortName(scopeName);
		} catch (Exception e) {
			throw new NullPointerException("Name des Geltungbereichs in der Referenz vom F-Block " + "\"" + fBlockShortName + "\"" + " nicht angegeben.");
		}
	}

	/**
	 * Erstellt Liste aller Scopes.
	 * 
	 * @param _xmlPath Pfad zu XML-Datei
	 * @return Liste aller Scopes
	 * @throws Exception
	 */
	private static Collection<ArScope> getScopesFromXml(String _xmlPath) throws Exception {
		// This static field is reassigned on every parse and read later by
		// findLevel1ScopeFromShortName, so two parses running at the same time in different
		// threads would share and overwrite one scope list.
		allArScopes = new HashSet<ArScope>();
		
		XMLHelper xmlHelper = new XMLHelper(_xmlPath);
		
		List<Node> nodes = xmlHelper.getNode(MAIN_SHORT_NAME_PATH);
		for (Node node : nodes) {
			if (node.getTextContent().equalsIgnoreCase(SCOPES_SEP)) {
				// Findet das parentElement für Scopes wo wieder alle Scopes drinstecken
				Element el = (Element) node.getParentNode();
				
				// Alle Scopes in Scopes durchgehen
				List<Element> packages = getAllPackagesInElement(el);
				for (Element elScope : packages) {
					String shortName = XMLHelper.getValueFromTag(elScope, SHORT_NAME);
					
					// Einlesen der Admindata direkt aus dem Scopeelement
					List<Element> sdgs = getAdminDataSDGListForElement(elScope);
					String level1 = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, SCOPE_DATA, SD, GID, LEVEL1);
					String validity = getValidityFromXml(sdgs, shortName, "beim Scope");
					String uuid = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, GB_UUID);
					
					// Suche Element "ScopeData" in SDGs um alle Scopelevel zu erhalten
					Element scopeData = XMLHelper.findElementWithAttribute(sdgs, GID, SCOPE_DATA);
					// If no ScopeData SDG is found, this passes on whatever
					// findElementWithAttribute returns for a miss.
					List<Element> allLevels = XMLHelper.getImmediateChildrenOfTag(scopeData, SD);
					List<ArScopeLevel> arScopeLevels = getArScopeLevelsFromElementList(allLevels);
					
					// Speichern des Scopes
					ArScope scope = new ArScope();
					scope.setShortName(shortName);
					scope.setLevels(arScopeLevels);
					scope.setLevel1(level1);
					scope.setValidity(validity);
					scope.setUUID(uuid);
					
					allArScopes.add(scope);
				}
			}
		}
		
		return allArScopes;
	}

	/**
	 * Erstellt Liste an {@link ArScopeLevel} aus den SD-Elementen.
	 * @param allLevels SD-Elemente aus dem "ScopeData"-Tag.
	 * @return Liste alle ArScopeLevels
	 */
	private static List<ArScopeLevel> getArScopeLevelsFromElementList(List<Element> allLevels) {
		List<ArScopeLevel> scopeLevels = new ArrayList<ArScopeLevel>();
		
		for (Element lvl : allLevels) {
			ArScopeLevel scopeLvl = new ArScopeLevel();
			
			String scopeName = XMLHelper.getValueFromTag(lvl, SD);
			// The GID attribute of each SD becomes the level name; a missing attribute gives an
			// empty string, not null.
			String level = lvl.getAttribute(GID);
			
			scopeLvl.setLevel(level);
			scopeLvl.setScopeName(scopeName);
			
			scopeLevels.add(scopeLvl);
		}
		
		return scopeLevels;
	}
	
	/**
	 * Ließt alle Beschreibungen für die Cluster ein.
	 * 
	 * @param _xmlPath Pfad zur XML-Datei
	 * @return Liste der Clusterbeschreibungen
	 * @throws Exception
	 */
	private static ArCluster getClustersFromXml(String _xmlPath) throws Exception {
		ArCluster clusters = new ArCluster();
				
		clusters.setCanClusters(getGenericClustersFromXml(ArClusterType.CAN, _xmlPath));
		clusters.setLinClusters(getGenericClustersFromXml(ArClusterType.LIN, _xmlPath));
		clusters.setFlexrayClusters(getGenericClustersFromXml(ArClusterType.FLEXRAY, _xmlPath));
		clusters.setEthernetClusters(getGenericClustersFromXml(ArClusterType.ETHERNET, _xmlPath));
		
		return clusters;
	}
	
	/**
	 * Übernimmt alle Cluster aus dem XML in generische Beschreibungen.
	 * Spart Codeeditierungen je nach Clusterart
	 * @param clusterType Art des Clusters {@link ArClusterType}
	 * 
	 * @return Beschreibungsliste der jeweiligen Cluster
	 * @throws Exception 
	 */
	private static Collection<ArGenericCluster> getGenericClustersFromXml(ArClusterType clusterType, String _xmlPath) throws Exception {
		Collection<ArGenericCluster> clusters = new HashSet<ArGenericCluster>();
		
		XMLHelper xmlHelper = new XMLHelper(_xmlPath);
		
		String clusterName = getXMLClusterNameFromType(clusterType);
		
		List<Node> nodes = xmlHelper.getNode(clusterName);
		
		for (Node node : nodes) {
			Element el = (Element) node;
		
			String shortName = XMLHelper.getValueFromTag(el, SHORT_NAME);
			
			// Einlesen der Admindata direkt aus dem Clusterelement
			List<Element> sdgs = getAdminDataSDGListForElement(el);
			String validity = getValidityFromXml(sdgs, shortName, "beim Cluster");
			String uuid = XMLHelper.getValueFromTagWithAttributeInsideOfTag(sdgs, GID, GENERAL, SD, GID, BUS_UUID);
			
			ArGenericCluster cluster = new ArGenericCluster();
			cluster.setShortName(shortName);
			cluster.setValidity(validity);
			cluster.setVariants(getVariantsForCluster(el, clusterType));
			cluster.setUUID(uuid);
				
			clusters.add(cluster);
		}
		
		return clusters;
	}
	
	/**
	 * Liest alle Variante zu einem Cluster ein. Basierend auf <type>-Cluster-Varianten.
	 * 
	 * @param element Element wo Variante enthalten ist
	 * @param type Clustertyp
	 * 
	 * @return Liste aller gefundenen Clustervarianten
	 */
	private static Collection<ArClusterVariant> getVariantsForCluster(Element element, ArClusterType type) {
		Collection<ArClusterVariant> variants = new HashSet<ArClusterVariant>();
		
		// Suche <Typ>-Cluster-Variants
		Element clusterVariant = XMLHelper.getImmediateChildrenOfTag(element, (type.name() + "-CLUSTER-VARIANTS")).get(0);
		
		// Liste an allen Elementen vom Typ <Cluster>-Conditional
		List<Element> conditionals = XMLHelper.getImmediateChildrenOfTag(clusterVariant, type.name() + "-CLUSTER-CONDITIONAL");
		
		for (Element el : conditionals) {
			ArClusterVariant acv = new ArClusterVariant();
			
			String baudrate = XMLHelper.getValueFromTag(el, BAUDRATE);
			Collection<String> phyChannels = getPhysicalChannelsForCluster(el, type);
			String protocolName = XMLHelper.getValueFromTag(el, PROTOCOL_NAME);
			String protocolVersion = XMLHelper.getValueFromTag(el, PROTOCOL_VERSION);
			
			acv.setBaudrate(baudrate);
			acv.setPhysicalChannels(phyChannels);
			acv.setProtocolName(protocolName);
			acv.setProtocolVersion(protocolVersion);
			
			variants.add(acv);
		}
		
		return variants;
	}

	/**
	 * Ließt alle Namen der physikalischen Channels ein.
	 * 
	 * @param element Element wo dieser Namen der Variante enthalten ist
	 * @param type Clustertyp
	 * @return Liste aller gefundenen Namen des Channels einer Variante
	 */
	private static Collection<String> getPhysicalChannelsForCluster(Element element, ArClusterType type) {
		Collection<String> phyChannels = new HashSet<String>();
		
		// Suche PHYSICAL-CHANNELS
		Element physicalChannel = XMLHelper.getImmediateChildrenOfTag(element, PHYSICAL_CHANNELS).get(0);
		
		List<Element> channels = XMLHelper.getImmediateChildrenOfTag(physicalChannel,(type.name() + "-PHYSICAL-CHANNEL"));
		
		for (Element el : channels) {
			String shortName = XMLHelper.getValueFromTag(el, SHORT_NAME);
			
			// A HashSet drops duplicate channel names within one variant.
			phyChannels.add(shortName);
		}
		
		return phyChannels;
	}

	/**
	 * Nimmt jedes Elemente der Form <<AR-PACKAGE>> innerhalb des übergebenen Elements.
	 * 
	 * @param element in dem nach AR-Packages gesucht wird.
	 * @return Liste aller gefundenen AR-PACKAGES
	 */
	private static List<Element> getAllPackagesInElement(Element element) {
		// Throws IndexOutOfBounds when the element has no direct AR-PACKAGES child, so every
		// Functions, Scopes, FunctionAtScopes and FunctionBlocks package must contain one, even an
		// empty one.
		Element packagesElement = XMLHelper.getImmediateChildrenOfTag(element, AR_PACKAGES).get(0);
		return XMLHelper.getImmediateChildrenOfTag(packagesElement, AR_PACKAGE);
	}

	/**
	 * Sucht und gibt die Sammlung an SDGs zurück wo Admindaten enthalten sind.
	 * 
	 * @param element in dem die Daten enthalten sein sollten
	 * @return Liste mit den Admin-Daten bzw. mit den Tag "SDG"
	 */
	private static List<Element> getAdminDataSDGListForElement(Element element) {
		List<Element> adminDataList = XMLHelper.getImmediateChildrenOfTag(element, ADMIN_DATA);
		// Uses the first SHORT-NAME anywhere below the element, only for the error messages. If
		// the element has no SHORT-NAME, or it is empty, this line throws before ADMIN-DATA is
		// checked.
		String shortName = element.getElementsByTagName(SHORT_NAME).item(0).getFirstChild().getNodeValue();
		
		// Prüfe ob ADMIN-DATA-Tag im Element gefunden wurde
		if (adminDataList.isEmpty()) {
			throw new IndexOutOfBoundsException("Tag " + ADMIN_DATA + " fehlt" + " im element" + " " + shortName);
		}
		
		// Suche das SDGS-Element innerhalb des ADMIN-DATA-Elements
		List<Element> sdgs = XMLHelper.getImmediateChildrenOfTag(adminDataList.get(0), SDGS);
		if (sdgs.isEmpty()) {
			throw new IndexOutOfBoundsException("Tag " + SDGS + " fehlt" + " in " + ADMIN_DATA + " des elements" + " " + shortName);
		}
				
		// Only the first ADMIN-DATA and its first SDGS are used; any further ones are ignored.
		return XMLHelper.getImmediateChildrenOfTag(sdgs.get(0), SDG);
	}
	
	private static String getXMLClusterNameFromType(ArClusterType clusterType) {
		// An unmapped type leaves the path empty and is passed to getNode unchanged.
		String clusterName = "";
		
		switch(clusterType) {
		case CAN: clusterName = CAN_CLUSTER_PATH;
				  break;
		case LIN: clusterName = LIN_CLUSTER_PATH;
				  break;
		case FLEXRAY: clusterName = FLEXRAY_CLUSTER_PATH;
				  break;
		case ETHERNET: clusterName = ETHERNET_CLUSTER_PATH;
				  break;
		default:
				  break;
		}
		
		return clusterName;
	}
	
	private static String findLevel1ScopeFromShortName(String shortName) {
		for (ArScope scope : allArScopes) {
			if (scope.getShortName().equals(shortName)) {
				return scope.getLevel1();
			}
		}
		return null;
	}
}
