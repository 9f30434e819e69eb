/*
 * Static checks for importing review attribute values through a mapping table. The string
 * validators return a German error message, or null when the input passes. The lookup helpers scan
 * a collection by name and return the first match, or null if none matches.
 * checkMatchingBottomElements chains these lookups from review subtitle to review item to
 * attribute value and turns each miss into a ParseException, while checkMatchingRequirementPath
 * walks requirement module, requirement and attribute and reports a miss as a message. No state is
 * shared, since every member is static.
 */
package de.evrirel.eedb.network.exchange.review.importing;

import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementAttribute;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.StringUtilities;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

public final  class ReviewMappingChecker {
  

  /**
   * A valid mapping has exactly this many backslashes, so splitting it yields one more section
   * than this.
   */
  public final static int MAPPING_NR_OF_BACKSLASHES = 4;
  public final static String MAPPING_VALUE_STRING = " > Wert";
  public final static String RULE_QUESTION_SEPARATOR = "\\?";
  public final static String RULE_COLUMN_STRING = "D";
  

  /**
   * Returns null when the mapping is valid, otherwise the first error found. The fifth section
   * must hold " > Wert" followed by a position.
   */
  public static String checkMappingString(String mapping){
    if (StringUtilities.isEmpty(mapping))
      return "Mapping fehlt";
    // The regex "\\\\" matches one literal backslash. String.split drops trailing empty strings,
    // so a mapping that ends in backslashes yields fewer sections and fails the count check.
    String mappingSections[] = mapping.split("\\\\");
    if (mappingSections.length != MAPPING_NR_OF_BACKSLASHES + 1){
      return String.format("Mapping ungültig (genau %d Schrägstriche erwartet)", MAPPING_NR_OF_BACKSLASHES);
    }

    int idxValueString = mappingSections[4].indexOf(MAPPING_VALUE_STRING);
    int idxEndStr = mappingSections[4].length();
    //case for attribute value pattern
    if (idxValueString == -1){
      return String.format("Mapping ungültig (Pattern '%s' für Attribut-Position fehlt oder ist ungültig)",MAPPING_VALUE_STRING);
    }else{
      // This moves the index just past the pattern; the substring below then skips one more
      // character, expected to be a space. For "Attr > Wert 3" it parses "3".
      idxValueString+=MAPPING_VALUE_STRING.length();
      if (idxEndStr == idxValueString){
        return "Mapping ungültig (fehlende Attribut-Position)";
      }else{
        try{
          int position = Integer.parseInt(mappingSections[4].substring(idxValueString + 1, idxEndStr).trim());
          // Only zero is rejected here; a negative number such as "-2" still parses and passes.
          if (position == 0)
            return "Mapping ungültig (Attribut-Position 0 ist nicht erlaubt)";
        }catch (NumberFormatException ex){
          return "Mapping ungültig (fehlende oder ungültige Attribut-Position)";
        }
      }
    }
    return null;
  }


  /**
   * Accepts "ID_" followed by one or more digits. "ID_42" passes, "ID_" reports a missing number,
   * and "ID_4a" reports non-digits.
   */
  public static String checkIDString(String tmpStr){
    if (StringUtilities.isEmpty(tmpStr)){
      return "ID fehlt";
    }
    if (!tmpStr.startsWith("ID_")){
      return "ID ungültig (ID muss mit 'ID_' beginnen)";
    }
    tmpStr = tmpStr.substring(3, tmpStr.length());
    if (StringUtilities.isEmpty(tmpStr))
      return "ID ungültig (ID muss eine Zahl enthalten)";
    if (!tmpStr.matches("\\d+"))
      return "ID ungültig (ID darf nur Zahlen enthalten)";
    return null;
  }

  /**
   * An empty rule is allowed and returns null. Otherwise the rule must contain '?', ':' and a
   * case-sensitive "ja", and it must start with the single column reference "D". For example,
   * "D?ja:nein" passes.
   */
  public static String checkRuleString(String rule){
    if (StringUtilities.isEmpty(rule))
      return null;
    //Check for a '?'
    if (rule.indexOf("?") == -1){
      return "Mapping ungültig (Formel für Wert muss ein '?' enthalten)";
    }
    //Check for a ':'
    if (rule.indexOf(":") == -1){
      return "Mapping ungültig (Formel für Wert muss ein ':' enthalten)";
    }
    //Check for the value "ja"
    if (rule.indexOf("ja") == -1){
      return "Mapping ungültig (Formel für Wert muss ein 'ja' enthalten)";
    }
    // Any 'D' in the rule counts as a column reference, so text such as "Daten" also has to
    // satisfy the start and single-occurrence checks.
    if (rule.indexOf(RULE_COLUMN_STRING) != -1){
        if (rule.startsWith(RULE_COLUMN_STRING) == false){
          return "Mapping ungültig (Formel für Wert muss mit einer Spalte '" + RULE_COLUMN_STRING + "' beginnen)";
        }
        if (rule.indexOf(",") != -1 ||
            rule.indexOf("-") != -1 ||
            StringUtilities.countOccurrences(RULE_COLUMN_STRING,  rule) > 1){
          return "Mapping ungültig (Formel für Wert darf keine gruppierten Spalte-Referenzen enthalten)";
        }
    }else{
      // A rule without any 'D' gets the same message as one where 'D' is not at the start.
      return "Mapping ungültig (Formel für Wert muss mit einer Spalte '" + RULE_COLUMN_STRING + "' beginnen)";
    }
    return null;
  }
  



  /**
   * The TreeSet is iterated in sorted order, so if names repeat, the first one in that order is
   * returned.
   */
  public static <T extends DependentElement> T checkMatchingDepElement(String elemName, TreeSet<T> brtList){
    for (T reviewSub : brtList){
      if (StringUtilities.equals(elemName, reviewSub.getName())){
        return reviewSub;
      }
    }
    return null;
  }

  public static <T extends IndependentElementUserBased> T checkMatchingIndepElement(String elemName, Collection<T> brtList){
    for (T brt : brtList){
      if (StringUtilities.equals(elemName, brt.getName())){
        return brt;
      }
    }
    return null;
  }



  /**
   * Positions are 1-based, and the entry's current position always decides the index. With
   * position 2 and current position 3, the third value is returned. Returns null when there is no
   * current position.
   */
  public static ReviewItemAttributeValue checkMatchingAttribut(ReviewMappingTableEntry mapping, OrderedList<ReviewItemAttributeValue> brtAttVals){
    int matchAttPos = mapping.getPosition();
    Integer currentTTAtPosnr = mapping.getCurrentPosition();
    if (currentTTAtPosnr == null)
      return null;
    matchAttPos = (matchAttPos == currentTTAtPosnr ? matchAttPos : currentTTAtPosnr);
    return brtAttVals.getAt(matchAttPos-1);
  }
  
  /**
   * Each repeated identifier is listed once, however often it occurs. The order within the message
   * follows HashSet iteration and is unspecified.
   */
  public static String checkDuplicateIDs(Collection<ReviewMappingTableEntry> mappings){
    HashSet<String> tmpColl = new HashSet<>();
    HashSet<String> duplicated = new HashSet<>();
    for (ReviewMappingTableEntry m : mappings){
      if (tmpColl.add(m.getIdentifier()) == false){
        duplicated.add(m.getIdentifier());
      }
    }
    return (duplicated.isEmpty()  ? null : String.format("Folgende IDs kommen mehrfach vor: '%s'", CollectionsOps.commaSeparatedList(duplicated)));
  }
  
  /**
   * Only the state of the review version is checked. The mapping supplies the identifier for the
   * message.
   */
  public static String checkMatchingTopElements(ReviewMappingTableEntry mapping, Interface brt){
    ReviewVersion brv = brt.getReviewVersion();
    if (brv.isClosed())
      return String.format("Die Version des '%s' ist geschlossen (Sie dürfen keine Attributwerte importieren)",mapping.getIdentifier());
    return null;
  }

  /**
   * The checks run in order: module name, matching subtitle, requirement name, matching item
   * within that subtitle, then attribute value. The first miss stops the lookup, and every
   * ParseException uses error offset 0.
   */
  public static ReviewItemAttributeValue checkMatchingBottomElements(ReviewMappingTableEntry mapping, Interface brt, String ttAttValue) throws ParseException{
    if (mapping.getModule() == null){
      throw new ParseException(String.format("Mapping '%s' '%s' (kein passendes Review Kapitel gefunden)",mapping.getIdentifier(),ttAttValue), 0);
    }
    ReviewSubtitle matchReviewSub = checkMatchingDepElement(mapping.getModule(), brt.getReviewSubtitles());
    if (matchReviewSub == null){
      throw new ParseException(String.format("Mapping '%s' '%s' (kein passendes Review Kapitel mit Namen: '%s' gefunden)",mapping.getIdentifier(),ttAttValue, mapping.getModule()), 0);
    }
    if (mapping.getRequirement() == null){
      throw new ParseException(String.format("Mapping '%s' '%s' (kein passender Review Punkt gefunden)",mapping.getIdentifier(),ttAttValue), 0);
    }
    ReviewItem matchReviewIt = checkMatchingDepElement(mapping.getRequirement(), matchReviewSub.getReviewItems());
    if (matchReviewIt == null){
      throw new ParseException(String.format("Mapping '%s' '%s' (kein passender Review Punkt mit Namen: '%s' gefunden)",mapping.getIdentifier(),ttAttValue, mapping.getRequirement()), 0);
    }
    ReviewItemAttributeValue matchAttValue = checkMatchingAttribut(mapping, matchReviewIt.getReviewItemAttributeValues());
    if (matchAttValue == null){
      throw new ParseException(String.format("Mapping '%s' '%s' (kein passendes Attribut '%s' im Review Punkt '%s' gefunden)",mapping.getIdentifier(),ttAttValue, mapping.getPosition(), mapping.getRequirement()), 0);
    }
    return matchAttValue;
  }


  /**
   * Checks whether the value fits the type of the attribute.
   *
   * @param mappingId the mapping identifier used in the error message
   * @param attributValue the attribute whose type is checked
   * @param ttAttValue the value to check
   * @return null if ok, else the error as string
   */
  public static String checkMatchingValueType(String mappingId, ReviewItemAttributeValue attributValue, String ttAttValue){

    // If the type is null, the switch throws a NullPointerException, which the catch below turns
    // into the invalid-value message.
    RequirementAttribute.Type attType = attributValue.getType();

    try {
      switch (attType) {
        case Int:
          // Only the parse result matters here. Integer.parseInt(null) throws a
          // NumberFormatException, while Float.parseFloat(null) throws a NullPointerException;
          // both are caught.
          Integer.parseInt(ttAttValue);
          break;
        case Float:
          Float.parseFloat(ttAttValue);
          break;
        case Bool:
					// Bool values accept only "Ja" or "Nein", ignoring case. A null value throws a
					// NullPointerException that is caught below.
					if (!ttAttValue.equalsIgnoreCase("Ja") && !ttAttValue.equalsIgnoreCase("Nein")) {
						return String.format("Mapping '%s' ungültig (der Wert '%s' ist für diesen Typ üngultig)",
								mappingId, ttAttValue);
					}
          break;
      // Types other than Int, Float and Bool accept any value.
      default:
        break;
      }
    } catch (NumberFormatException ex) {
      return String.format("Mapping '%s' ungültig (der Wert '%s' ist für diesen Typ üngultig)", mappingId, ttAttValue);
    }catch(NullPointerException ex){
      return String.format("Mapping '%s' ungültig (der Wert '%s' ist für diesen Typ üngultig)", mappingId, ttAttValue);
    }
    return null;
  }

  /**
   * Mirrors checkMatchingBottomElements but on requirement modules, and it returns a message
   * instead of throwing. The module and requirement are matched by name among independent
   * elements.
   */
  public static String checkMatchingRequirementPath(ReviewMappingTableEntry mapping, Collection<RequirementModule> brm){
    String matchName = mapping.getModule();
    if (matchName == null){
      return String.format("Mapping '%s' ungültig (kein passendes Anforderungsmodul gefunden)",mapping.getIdentifier());
    }
    RequirementModule matchMod = checkMatchingIndepElement(matchName, brm);
    if (matchMod == null){
      return String.format("Mapping '%s' ungültig (kein passendes Anforderungsmodul mit Namen: '%s' gefunden)",mapping.getIdentifier(), matchName);
    }
    matchName = mapping.getRequirement();
    if (matchName == null){
      return String.format("Mapping '%s' ungültig (kein passendes Anforderung gefunden)",mapping.getIdentifier());
    }
    Requirement matchReq = checkMatchingIndepElement(matchName, matchMod.getRequirements());
    if (matchReq == null){
      return String.format("Mapping '%s' ungültig (keine passende Anforderung mit Namen: '%s' gefunden)",mapping.getIdentifier(), matchName);
    }
    int matchAttPos = mapping.getPosition();
    Integer currentReqAtPosnr = mapping.getCurrentPosition();
    if (currentReqAtPosnr == null){
      return String.format("Mapping '%s' ungültig (kein passendes Attribut gefunden)",mapping.getIdentifier());
    }
    // As in checkMatchingAttribut, the current position is always the one used.
    matchAttPos = (matchAttPos == currentReqAtPosnr ? matchAttPos : currentReqAtPosnr);

    // The position is converted to a zero-based index: position 1 reads element 0.
    RequirementAttribute att = matchReq.getRequirementAttributes().getAt(matchAttPos-1);
    if (att == null){
      return String.format("Mapping '%s' ungültig (kein passendes Attribut in dieser Position: '%s' gefunden)",mapping.getIdentifier(), matchAttPos);
    }
    return null;
  }

}
