/*
 * Checks an imported architecture-data file and records problems in the caller's error list, so
 * one run can report many issues. validateAutosarSchema must be called first. It reads and
 * validates the AUTOSAR file and, only on success, parses it into ard. validateBasicExistence then
 * checks the ECUs, scopes and functions of that parsed data. Before parsing, ard is the empty
 * instance from the constructor. Scope level checks also look up Configuration objects through the
 * Factory and compare their super-configuration links against the level order.
 */
package de.evrirel.eedb.network.exchange.architecturedata.importing;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.architecturedata.ArClusterType;
import de.evrirel.eedb.network.exchange.architecturedata.ArECU;
import de.evrirel.eedb.network.exchange.architecturedata.ArFBlock;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunction;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunctionAtScope;
import de.evrirel.eedb.network.exchange.architecturedata.ArGenericCluster;
import de.evrirel.eedb.network.exchange.architecturedata.ArScope;
import de.evrirel.eedb.network.exchange.architecturedata.ArScopeLevel;
import de.evrirel.eedb.network.exchange.architecturedata.Architecturedata;
import de.evrirel.eedb.network.exchange.sbt.importing.AbstractSBTImporter;
import de.evrirel.eedb.network.exchange.sbt.importing.SBTImporterMaster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.autosar.schema.r40.AUTOSARDocument;

public class ArchitecturedataValidator {
  /**
   * Prefix every scope level name must carry; the digits after it are the level number, so
   * "Level3" means level 3.
   */
  private static final String SCOPE_DATA_LEVEL = "Level";

  private File file;
  /**
   * Held by reference, not copied, so every error added here is visible to the caller through the
   * list it passed in.
   */
  private List<LocalizedException> errors;
  private Factory fct;
  /**
   * Starts as an empty Architecturedata so the getters and validations have an object before
   * parsing; it is replaced only when the AUTOSAR read returns a document.
   */
  private Architecturedata ard;

  public ArchitecturedataValidator(File _file, List<LocalizedException> _errors, Factory _fct) {
    file   = _file;
    errors = _errors;
    fct    = _fct;
    ard    = new Architecturedata();
  }

  /**
   * Returns null when the file cannot be read or validated, after adding one error; on success it
   * also parses the file into ard for the later checks.
   */
  public AUTOSARDocument validateAutosarSchema() throws Exception {
    AbstractSBTImporter sbtImporter = new SBTImporterMaster(getFactory());
    List<String> asrErrors          = new ArrayList<String>();
    AUTOSARDocument document        = sbtImporter.readFileAndValidateASR4(file, asrErrors);
    if (document == null) {
      // A file whose earlier import had errors gets a single message about that, instead of the
      // current ASR validation messages joined by newlines.
      if (!sbtImporter.isImportFileFreeOfErrors(file)) {
        errors.add(new ArchitecturedataInvalidException("\"" + file.getName() + "\": File was previosly imported with errors."));
      }
      else {
        errors.add(new ArchitecturedataInvalidException(CollectionsOps.insertSeparator(asrErrors, "\n")));
      }
    }
    else {
      ard = ArchitecturedataParser.parseXML(file.getAbsolutePath());
    }
    return document;
  }

  /**
   * The three sections are checked independently: a missing or empty section adds one error and
   * skips only its own detailed checks. A non-numeric FunctionList_ID makes validateFunctions
   * throw, which ends this method early.
   */
  public void validateBasicExistence() throws Exception {
    if (ard.getEcus() == null || ard.getEcus().size() < 1) {
      errors.add(new ArchitecturedataInvalidException("Keine Steuergeräte gefunden."));
    }
    else {
      validateEcus();
    }

    if (ard.getScopes() == null || ard.getScopes().size() < 1) {
      errors.add(new ArchitecturedataInvalidException("Keine Scopes gefunden."));
    }
    else {
      validateScopes();
    }

    if (ard.getFunctions() == null || ard.getFunctions().size() < 1) {
      errors.add(new ArchitecturedataInvalidException("Keine Funktionen gefunden."));
    }
    else {
      validateFunctions();
    }
  }

  /**
   * Unnamed ECUs are counted and reported as one summary error rather than one error per ECU.
   */
  private void validateEcus() {
    int ecusWithoutName = 0;
    for (ArECU ecu : ard.getEcus()) {
      String shortName = ecu.getShortName();
      if (shortName == null || shortName.isEmpty()) {
        ecusWithoutName++;
      }
    }

    if (ecusWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(ecusWithoutName + " Steuergerät(e) ohne Namen."));
    }
  }

  /**
   * Unnamed scopes are only counted. A named scope with an empty Level1 gets its own error.
   * Otherwise its level numbers are collected into a set and checked for duplicates and gaps
   * before the configuration path is checked.
   */
  private void validateScopes() {
    int scopesWithoutName = 0;
    for (ArScope scope : ard.getScopes()) {
      String shortName = scope.getShortName();
      if (shortName == null || shortName.isEmpty()) {
        scopesWithoutName++;
      }
      else if (scope.getLevel1() == null || scope.getLevel1().isEmpty()) {
        errors.add(new ArchitecturedataInvalidException("\"Level1\" im Scope \"" + shortName + "\" leer oder nicht gefunden."));
      }
      else {
        HashSet<Integer> distinctLevels = new HashSet<Integer>();
        validateLevelNumber(scope, shortName, distinctLevels);

        // Example: Level1, Level2, Level2 gives the set {1,2}, size 2 against 3 levels, so a
        // duplicate is reported. A level skipped for bad format also leaves the set smaller than
        // the list, so it triggers this message too.
        if (distinctLevels.size() != scope.getLevels().size()) {
          errors.add(new ArchitecturedataInvalidException("Scope \"" + shortName + "\" hat doppelte Einträge der Levels."));
        }
        else if ((int) Collections.max(distinctLevels) != distinctLevels.size()) {
          errors.add(new ArchitecturedataInvalidException("Scope \"" + shortName + "\" - Die Reihenfolge der Levels ist nicht vollständig."));
        }
        else {
          // At this point the levels are exactly 1..n, which findLevelIndex relies on when it
          // parses each level name.
          validateLevelsPath(scope);
        }
      }
    }

    if (scopesWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(scopesWithoutName + " Scope(s) ohne Namen."));
    }
  }
  
  /**
   * Adds each parsable level number to distinctLevels and reports every level that lacks the
   * prefix or has non-numeric text after it. replaceAll strips every occurrence of the prefix, so
   * "Level12" gives "12" and "LevelX" gives "X", which fails parsing.
   */
  private void validateLevelNumber(ArScope scope, String shortName, HashSet<Integer> distinctLevels) {
    for (ArScopeLevel scopeLevel : scope.getLevels()) {
      if (!scopeLevel.getLevel().startsWith(SCOPE_DATA_LEVEL)) {
        errors.add(new ArchitecturedataInvalidException("Scope \"" + shortName + "\" - " + 
                                                        "\"" + scopeLevel.getLevel() + "\" entspricht nicht dem Format \"" + SCOPE_DATA_LEVEL + "N\"."));
        continue;
      }

      String lvlNr = scopeLevel.getLevel().replaceAll(SCOPE_DATA_LEVEL, "");

      try {
        int lvl = Integer.parseInt(lvlNr);
        distinctLevels.add(lvl);
      }
      catch (NumberFormatException e) {
        errors.add(new ArchitecturedataInvalidException("Scope \"" + shortName + "\" - \"" + scopeLevel.getLevel() + "\"" + " - \"" + lvlNr + "\"" +
                                                        " ist keine Nummer!"));
      }
    }
  }

  /**
   * Walks levels 1..n in number order, not list order. Each level's scope name must name a
   * Configuration. Level 1's configuration must have GLOBAL as its super-configuration, and level
   * k's must have level k-1's configuration. Example: Level1 "A" needs A under GLOBAL, and Level2
   * "B" needs B under A.
   */
  private void validateLevelsPath(ArScope scope) {
    List<ArScopeLevel> levels = scope.getLevels();
    Configuration currCfg;
    
    for (int i = 0; i < levels.size(); i++) {
      int l                  = i + 1;
      ArScopeLevel lvl       = findLevelIndex(levels, l);
      ArScopeLevel parentLvl = null;

      if (lvl != null) {
        String scopeName = lvl.getScopeName();
        Collection<Configuration> cfgs = getFactory().readAllObjectsWithName(Configuration.class, 
                                                                             scopeName == null ? "" : scopeName);

        // The message is built up front but is only added if the parent relation check fails.
        StringBuilder sb = new StringBuilder("Scope \"");
        sb.append(scope.getShortName()).append("\" - ").append("\"").append(SCOPE_DATA_LEVEL).append(l).append("\" - ")
          .append("Der Geltungsbereich ").append(scopeName).append(" wurde nicht gefunden.");

        if (!cfgs.isEmpty()) {
          // When several configurations share the name, only the first one returned is checked.
          currCfg = getRegisteredCfg(cfgs.iterator().next());

          if (l == 1) {
            configHasParentChildRelation(currCfg, "GLOBAL", sb.toString());
          }
          else {
            parentLvl = findLevelIndex(levels, l - 1);
            if (parentLvl != null) {
              String parentScopeName = parentLvl.getScopeName();
              configHasParentChildRelation(currCfg, parentScopeName, sb.toString());
            }
          }
        }
        else {
          errors.add(new ArchitecturedataInvalidException("Scope \"" + scope.getShortName() + "\" - Kein Geltungsbereich mit dem Namen " + scopeName + " gefunden!"));
        }
      }
    }
  }

  /**
   * Both the current and the parent configuration pass through registerObject, so the reference
   * comparison of super-configurations is made between the instances the factory returns.
   */
  private Configuration getRegisteredCfg(Configuration config) {
    return getFactory().registerObject(config);
  }

  /**
   * Parses the number after the prefix of each level and returns the first level with the
   * requested number, or null. Unparsable names throw, which is why it is only used after the
   * numbering checks pass.
   */
  private ArScopeLevel findLevelIndex(List<ArScopeLevel> levels, int levelIndex) {
    for (ArScopeLevel lvl : levels) {
      int lvlIdx = Integer.parseInt(lvl.getLevel().substring(SCOPE_DATA_LEVEL.length()));
      if (levelIndex == lvlIdx) 
        return lvl;
    }
    return null;
  }

  /**
   * Looks up the parent by name, again treating null as empty, and compares the child's
   * super-configuration to it by reference. A parent name with no configuration gets its own error
   * instead of the supplied message.
   */
  private void configHasParentChildRelation(Configuration currCfg, String parentScopeName, String errorMessage) {
    Collection<Configuration> parentConfig = getFactory().readAllObjectsWithName(Configuration.class,
                                                           parentScopeName == null ? "" : parentScopeName);
    Configuration parentCfg;
    if (!parentConfig.isEmpty()) {
      parentCfg = getRegisteredCfg(parentConfig.iterator().next());
      if (currCfg.getSuperConfiguration() != parentCfg) {
        errors.add(new ArchitecturedataInvalidException(errorMessage));
      }
    }
    else {
      errors.add(new ArchitecturedataInvalidException("Kein Geltungsbereich mit dem Namen " + parentScopeName + " gefunden!"));
    }
  }

  //-- Currently not called.
  private void validateClusters() {
    // Runs the unnamed-cluster count for each of the four cluster kinds and adds one summary error
    // per kind that has any.
    int canClustersWithoutName = validateSpecificClusters(ArClusterType.CAN);
    if (canClustersWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(canClustersWithoutName + " CAN-Cluster(s) ohne Namen."));
    }
    int linClustersWithoutName = validateSpecificClusters(ArClusterType.LIN);
    if (linClustersWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(linClustersWithoutName + " LIN-Cluster(s) ohne Namen."));
    }
    int flexrayClustersWithoutName = validateSpecificClusters(ArClusterType.FLEXRAY);
    if (flexrayClustersWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(flexrayClustersWithoutName + " Flexray-Cluster(s) ohne Namen."));
    }
    int ethernetClustersWithoutName = validateSpecificClusters(ArClusterType.ETHERNET);
    if (ethernetClustersWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(ethernetClustersWithoutName + " Ethernet-Cluster(s) ohne Namen."));
    }
  }

  /**
   * Picks the cluster collection matching the type; a type without a case keeps the empty set and
   * so counts 0.
   */
  private int validateSpecificClusters(ArClusterType type) {
    int clustersWithoutName = 0;
    Collection<ArGenericCluster> clusters = new HashSet<ArGenericCluster>();

    switch (type) {
      case CAN:
        clusters = ard.getClusters().getCanClusters();
        break;
      case LIN:
        clusters = ard.getClusters().getLinClusters();
        break;
      case FLEXRAY:
        clusters = ard.getClusters().getFlexrayClusters();
        break;
      case ETHERNET:
        clusters = ard.getClusters().getEthernetClusters();
        break;
      default:
    }

    for (ArGenericCluster cluster : clusters) {
      String shortName = cluster.getShortName();
      if (shortName == null || shortName.isEmpty()) {
        clustersWithoutName++;
      }
    }

    return clustersWithoutName;
  }

  /**
   * For each named function: FunctionList_ID must be present and numeric, and each function
   * block's ECU, scope and function references are resolved to short names and matched against the
   * parsed ECUs, scopes and functions. Unnamed functions are only counted and skip these checks.
   */
  private void validateFunctions() {
    String shortName  = null;
    String ecuName    = null;
    String scopeName  = null;
    String fcnName    = null;
    int fcnsWithoutName = 0;
    boolean ecuReferenceFound;
    boolean scopeReferenceFound;
    boolean fcnReferenceFound;
    
    Collection<ArECU> allEcus         = ard.getEcus();
    Collection<ArScope> allScopes     = ard.getScopes();
    Collection<ArFunction> allFunctions = ard.getFunctions();
    
    for (ArFunction fcn : allFunctions) {
      shortName = fcn.getShortName();
      if (shortName == null || shortName.isEmpty()) {
        fcnsWithoutName++;
      }
      else {
        if (fcn.getFunctionListId() == null || fcn.getFunctionListId().isEmpty() ) {
          errors.add(new ArchitecturedataInvalidException("\"FunctionList_ID\" bei Funktion \"" + shortName + "\" leer oder nicht gefunden."));
        }
        else {
          try {
            // The parsed value is discarded; the call only tests that the text is an integer.
            Integer.parseInt(fcn.getFunctionListId());
          } catch(NumberFormatException e) {
            // Thrown rather than added to errors, so it leaves validateBasicExistence and stops
            // all remaining function checks.
            throw new NumberFormatException("\"FunctionList_ID\" bei Funktion \"" + shortName + "\" enthält einen nicht numerischen Wert.");
          }
        }
  
        if (!fcn.getFunctionAtScopes().isEmpty()) {
          for (ArFunctionAtScope fcnAtScope : fcn.getFunctionAtScopes()) {
            if (!fcnAtScope.getFunctionBlocks().isEmpty()) {
              
              for (ArFBlock fBlock : fcnAtScope.getFunctionBlocks()) {
                // Any exception while checking one block, such as an ECU with a null short name
                // reaching equals, becomes one error, and the loop continues with the next block.
                try {
                  // shortName is reused for the block's name so the messages below name the block;
                  // the next function reassigns it.
                  shortName        = fBlock.getShortName();
                  ecuName          = getReferencedName(fBlock.getEcu(), "/Ecus/");
                  scopeName        = getReferencedName(fBlock.getReferencedScope(), "/Scopes/");
                  fcnName          = getReferencedName(fBlock.getFunctionAtEcu(), "/Functions/");
                  ecuReferenceFound   = false;
                  scopeReferenceFound = false;
                  fcnReferenceFound   = false;
                  
                  for (ArECU ecu : allEcus) {
                    if (ecu.getShortName().equals(ecuName)) {
                      ecuReferenceFound = true;
                      break;
                    }
                  }
                  
                  for (ArScope scope : allScopes) {
                    if (scope.getShortName().equals(scopeName)) {
                      scopeReferenceFound = true;
                      break;
                    }
                  }
                  
                  for (ArFunction fcn2 : allFunctions) {
                    if (fcn2.getShortName().equals(fcnName)) {
                      fcnReferenceFound = true;
                      break;
                    }
                  }
                  
                  if (!ecuReferenceFound) {
                    errors.add(new ArchitecturedataInvalidException("FunktionsBlock \"" + shortName + "\" hat keine Referenz auf eines der angegebenen Steuergeräte."));
                  }
                  if (!scopeReferenceFound) {
                    errors.add(new ArchitecturedataInvalidException("FunktionsBlock \"" + shortName + "\" hat keine Referenz auf einen der angegebenen Geltungsbereiche."));
                  }
                  if (!fcnReferenceFound) {
                    errors.add(new ArchitecturedataInvalidException("FunktionsBlock \"" + shortName + "\" hat keine Referenz auf eine der angegebenen Funktionen."));
                  }
                  else {
                    // Even when the referenced function exists, it must be the function that
                    // actually owns this block. Example: a block under "F1" referencing
                    // "/Functions/F2" is reported as a wrong reference.
                    String fcnNameThroughFblock = getFcnNameThroughFblock(allFunctions, fBlock);
                    if (fcnNameThroughFblock != null && !fcnNameThroughFblock.equals(fcnName)) {
                      errors.add(new ArchitecturedataInvalidException("FunktionsBlock \"" + shortName + "\" hat eine falsche Referenz auf eine der angegebenen Funktionen."));
                    }
                  }
                }
                catch (Exception e) {
                  errors.add(new ArchitecturedataInvalidException("FBlock Reference validation: " + e.toString()));
                }
              }
            }
          }
        }
      }
    }
    if(fcnsWithoutName > 0) {
      errors.add(new ArchitecturedataInvalidException(fcnsWithoutName + " Funktion(en) ohne Namen."));
    }
  }

  /**
   * Finds the owning function by reference identity of the block. If no owner is found it returns
   * the block's own referenced name, which then matches fcnName and raises no error.
   */
  private String getFcnNameThroughFblock(Collection<ArFunction> fcns, ArFBlock fBlock) {
    for(ArFunction f : fcns) {
      for(ArFunctionAtScope fs : f.getFunctionAtScopes()) {
        for (ArFBlock fb : fs.getFunctionBlocks()) {
          if(fb == fBlock) {
            return f.getShortName();
          }
        }
      }
    }
    return getReferencedName(fBlock.getFunctionAtEcu(), "/Functions/");
  }
  
  /**
   * Example: "/Ecus/ECU_A" split on "/Ecus/" gives ["", "ECU_A"], so "ECU_A" is returned. Without
   * the splitter, index 1 is out of bounds, so the whole reference comes back unchanged.
   */
  public static String getReferencedName(String reference, String splitter) {
    if(reference == null) {
      return null;
    }
    try {
      return reference.split(splitter)[1];
    }
    catch(Exception e) {
      return reference;
    }
  }

  /**
   * Returns the same list the constructor received.
   */
  public List<LocalizedException> getErrors() {
    return this.errors;
  }

  /**
   * Still the empty instance unless validateAutosarSchema obtained a document.
   */
  public Architecturedata getArchitectureData() {
    return this.ard;
  }

  private Factory getFactory() {
    return this.fct;
  }
}
