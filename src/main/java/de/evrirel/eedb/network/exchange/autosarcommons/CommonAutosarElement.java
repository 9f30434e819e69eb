/*
 * Base of the AUTOSAR export elements, which form a tree under one shared model. The constructor
 * registers each element with its model, links it into its parent's child list and builds a
 * database UUID part from the given objects. Short names come from named source objects, with a
 * generated name when a source name is empty. The path joins the short names of the ancestors with
 * slashes. Validation problems found while an element is filled are collected lazily in a
 * per-element list, and logic errors with the same type, object name and message key are merged.
 * Equality and hashing use the short name and the UUID discriminator, while ordering uses only the
 * short name.
 */
package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.exchange.autosar32.model.AutosarCheckException;
import de.evrirel.eedb.network.exchange.autosar32.model.ElementNameHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlTokenSource;

/**
 * Basis Klasse für Autosar Elemente.
 * 
 * Jedes Element besitzt ein String shortName.
 */
public abstract class CommonAutosarElement<T extends CommonAutosarElement, E extends CommonAutosarModel, F extends CommonAutosarContext> implements Comparable<T> {

  public static final String END = "]";
  public static final String MID = ", ";
  public static final String START = "[";
  public static final String NAME = "Name";
  public static final String COMMON_SHORT_NAME = "common.shortName";
  public static final String PATH_DELIMITER = "/";

  private final E model;
  private final String uuidDBPart;
  private String uuidDiscriminator;
  /**
   * Interned by setShortname when not null, so equal names share one String instance; stays null
   * until a setter runs.
   */
  private String shortName;
  protected String description;
  /**
   * Set only when the constructor receives a non-null parent; root elements keep null here, which
   * ends the recursion in getPath and getUuidsString.
   */
  protected CommonAutosarElement<?, E, F> parent;
  /**
   * Filled by the constructors of child elements; getChildren hands out this list itself when the
   * context is unfiltered.
   */
  protected List<T> children;

  /**
   * Stays null until getExceptions is first called, and isHasExceptions depends on that.
   */
  private List<AutosarValidationException> exceptions;
  /**
   * When this list is empty, getUuidsString reports the parent's UUIDs instead.
   */
  private final List<String> uuids = new ArrayList<String>();

  /**
   * The model receives the element before its short name and its children list are set.
   */
  public CommonAutosarElement(E model, T parent, IDBObject... uuidRelevants) {
    this.model = model;
    getModel().addElement(this);
    if (parent != null) {
      this.parent = parent;
      // The parent's children list must already exist, so a parent must be fully constructed
      // before any child is created with it.
      parent.children.add(this);
    }
    children = new ArrayList<T>();
    // With no vararg arguments the array is empty rather than null, so the generator still runs;
    // only an explicit null array gives an empty DB part.
    if (uuidRelevants != null) {
      uuidDBPart = model.getUuidPartGenerator().generateDBPart(uuidRelevants);
    } else {
      uuidDBPart = "";
    }
  }

  public abstract boolean isExportable(F context);

  /**
   * Unfiltered contexts get the live list, so changes to the result change this element; filtered
   * contexts get a new list holding only children that report themselves exportable.
   */
  public List<T> getChildren(F _context) {
    if (!_context.isFiltered()) {
      return children;
    }
    List<T> list = new ArrayList<T>();
    for (T child : children) {
      if (child.isExportable(_context)) {
        list.add(child);
      }
    }
    return list;
  }

  public static Set<BigInteger> getSetIdFromObjects(Collection<? extends IDBObject> c) {
    Set<BigInteger> result = new HashSet<BigInteger>();
    for (IDBObject o : c) {
      result.add(o.getId());
    }
    return result;
  }

  public List<AutosarValidationException> getExceptions() {
    if (exceptions == null) {
      exceptions = new ArrayList<>();
    }
    return exceptions;
  }

  /**
   * The base acceptException accepts everything, so by default this returns a copy of the full
   * list; subclasses narrow it by overriding that hook.
   */
  public List<AutosarValidationException> getExceptions(CommonAutosarContext context) {
    ArrayList<AutosarValidationException> acceptedErrors = new ArrayList<AutosarValidationException>();
    for (AutosarValidationException ex : getExceptions()) {
      if (acceptException(ex, context)) {
        acceptedErrors.add(ex);
      }
    }
    return acceptedErrors;
  }

  protected boolean acceptException(AutosarValidationException ex, CommonAutosarContext context) {
    return true;
  }

  /**
   * The method's own T shadows the class parameter T. Null, empty collections, empty strings and
   * empty maps count as empty; any other value, such as 0, never does. For an empty value an
   * empty-field exception is recorded, and the default is returned only if it is non-null. For
   * example, "" with default "x" records the exception and returns "x", while "" with a null
   * default records it and returns "".
   */
  @SuppressWarnings("unchecked")
  public <T> T checkForNullException(AutosarValidationException.TYPE type, INameable srcBusnetObject, String srcFieldMsgKey,
      String fieldName, T checkValue, T defaultValue) {
    boolean empty = false;
    if (checkValue == null) {
      empty = true;
    } else if (checkValue instanceof Collection) {
      empty = ((Collection<?>) checkValue).isEmpty();
    } else if (checkValue instanceof String) {
      empty = ((String) checkValue).isEmpty();
    } else if (checkValue instanceof Map) {
      empty = ((Map<?, ?>) checkValue).isEmpty();
    }
    if (empty) {
      getExceptions().add(
          new AutosarEmptyFieldValidationException(type, this, getBusnetElementName(srcBusnetObject), srcFieldMsgKey, fieldName));
    }
    if (defaultValue != null && empty) {
      return defaultValue;
    } else {
      return checkValue;
    }
  }

  /**
   * With a null default the checked value always comes back unchanged, even when it was empty.
   */
  public <T> T checkForNullException(AutosarValidationException.TYPE type, INameable srcBusnetObject, String srcFieldMsgKey,
      String fieldName, T checkValue) {
    return checkForNullException(type, srcBusnetObject, srcFieldMsgKey, fieldName, checkValue, null);
  }

  /**
   * Records the entry without testing any value.
   */
  public void addException(AutosarValidationException.TYPE type, INameable srcBusnetObject, String srcFieldMsgKey,
      String fieldName) {
    getExceptions().add(new AutosarEmptyFieldValidationException(type, this, getBusnetElementName(srcBusnetObject), srcFieldMsgKey,
        fieldName));
  }

  /**
   * An existing match gets the additional text only if both texts are non-null and the old one
   * does not contain the new one. An existing match with a null additional message stays
   * unchanged, and no duplicate is added.
   */
  public void addLogicException(AutosarValidationException.TYPE type, INameable srcBusnetObject, String message,
      String additionalMessage) {
    AutosarLogicErrorValidationException exception = findLogicException(type, getBusnetElementName(srcBusnetObject), message);
    if (exception != null) {
      if (additionalMessage != null && exception.getAdditionalMessage() != null
          && !exception.getAdditionalMessage().contains(additionalMessage))
        exception.updateAdditionalMessage(additionalMessage);
    } else {
      exception = new AutosarLogicErrorValidationException(type, this, getBusnetElementName(srcBusnetObject), message,
          additionalMessage);
      getExceptions().add(exception);
    }
  }

  /**
   * Matches on type, object name and message key with null-tolerant equality, and returns the
   * first hit of a linear scan.
   */
  private AutosarLogicErrorValidationException findLogicException(AutosarValidationException.TYPE type, String srcBusnetObject,
      String message) {
    for (AutosarValidationException e : getExceptions()) {
      if (e instanceof AutosarLogicErrorValidationException) {
        AutosarLogicErrorValidationException exception = (AutosarLogicErrorValidationException) e;
        if (exception.getType() == type && ObjectUtilities.areObjectsEqual(exception.getBusnetObjectName(), srcBusnetObject)
            && ObjectUtilities.areObjectsEqual(exception.getMessageKey(), message)) {
          return exception;
        }

      }

    }
    return null;
  }

  /**
   * This overload never merges and adds a new entry on every call.
   */
  public void addLogicException(AutosarValidationException.TYPE type, INameable srcBusnetObject,
      Collection<? extends INameable> srcBusnetObjects, String message) {
    getExceptions().add(
        new AutosarLogicErrorValidationException(type, this, getBusnetElementName(srcBusnetObject),
            getBusnetElementNames(srcBusnetObjects), message));
  }

  public void addException(AutosarValidationException ave) {
    getExceptions().add(ave);
  }

  /**
   * The registry builds the check with the model's factory. Each result becomes an
   * AutosarCheckException carrying the result description and the checked object's id, so single
   * and batched results end up in the same list.
   */
  public void performCheck(Class<? extends AbstractCheck> checkClass, final DBObject o) {
    CheckMonitor m = new CheckMonitor() {
      @Override
      public void receiveResult(CheckResult r) {
        CommonAutosarElement.this.getExceptions().add(new AutosarCheckException(r.getDescription(), o.getId()));
      }

      @Override
      public void receiveResults(Collection<CheckResult> rs) {
        for (CheckResult checkResult : rs) {
          receiveResult(checkResult);
        }
      }
    };
    CheckRegistry.getInstance().createCheckInstance(checkClass, getModel().getFct()).check(m, getModel().getFct(), o);
  }

  protected Collection<String> getBusnetElementNames(Collection<? extends INameable> srcBusnetObjects) {
    Collection<String> list = new ArrayList<String>();
    for (INameable o : srcBusnetObjects) {
      list.add(getBusnetElementName(o));
    }
    return list;
  }

  /**
   * The text is the type prefix, a colon and the short name. Objects that are not DBObject, or
   * whose class gives no prefix, use the fixed type "Busnet-Objekt"; for example, such an object
   * named "X" yields "Busnet-Objekt:X".
   */
  protected String getBusnetElementName(INameable srcBusnetObject) {
    String type = null;
    if (srcBusnetObject instanceof DBObject) {
      type = ElementNameHelper.getStaticElementPrefix((Class) srcBusnetObject.getClass());
    }
    if (type == null) {
      type = "Busnet-Objekt";
    }
    String name = getShortNameFromElement(srcBusnetObject);
    return new StringBuilder(type).append(":").append(name).toString();
  }

  protected void initVersion(Version v) {
    // An empty description is stored as null rather than as an empty string.
    description = StringUtilities.isEmpty(v.getDescription()) ? null : v.getDescription();
    initLongName(v);
  }

  protected abstract void initLongName(Version v);

  protected void setText(XmlTokenSource xmlElement, String text) {
    // The cursor is disposed right after the text is set.
    XmlCursor curr = xmlElement.newCursor();
    curr.setTextValue(text);
    curr.dispose();
  }

  public CommonAutosarElement<?, E, F> getParent() {
    return parent;
  }

  /**
   * Builds the path recursively. For example, root "A" gives "/A", and its child "B" gives "/A" +
   * "/" + "B" = "/A/B". If the parent's short name is null, the path starts over at this element,
   * giving "/B".
   */
  public String getPath() {
    if (getParent() != null && getParent().getShortName() != null) {
      return new StringBuilder(getParent().getPath()).append(PATH_DELIMITER).append(getShortName()).toString();
    }
    return new StringBuilder(PATH_DELIMITER).append(getShortName()).toString();
  }

  public String getShortName() {
    return shortName;
  }

  public String getUUIDDBPart() {
    return uuidDBPart;
  }

  /**
   * Always returns false.
   */
  protected boolean setShortname(String pShortName) {
    this.shortName = pShortName != null ? pShortName.intern() : pShortName;
    return false;
  }

  public void setShortNameFromConstant(String shortName) {
    setShortname(shortName);
  }

  /**
   * Joins the parts with "__", so elements named "Ecu" and "Bus" give "Ecu__Bus"; each part with
   * an empty name also records a warning.
   */
  public void setShortNameFromElement(INameable element1, INameable element2) {
    StringBuilder elementName = new StringBuilder();
    elementName.append(checkShortNameFromElement(element1));
    elementName.append("__");
    elementName.append(checkShortNameFromElement(element2));
    setShortname(elementName.toString());
  }

  public void setShortNameFromElement(INameable element1, INameable element2, INameable element3) {
    StringBuilder elementName = new StringBuilder();
    elementName.append(checkShortNameFromElement(element1));
    elementName.append("__");
    elementName.append(checkShortNameFromElement(element2));
    elementName.append("__");
    elementName.append(checkShortNameFromElement(element3));
    setShortname(elementName.toString());
  }

  public abstract void setShortNameFromElement(INameable element1, String prefix, INameable element2, String suffix, INameable element3);

  public void setShortNameFromElement(INameable element) {
    setShortname(checkShortNameFromElement(element));
  }

  /**
   * A null prefix or suffix is left out, not written as "null".
   */
  public void setShortNameFromElement(String prefix, String suffix, INameable element) {
    StringBuilder elementName = new StringBuilder();
    if (prefix != null) {
      elementName.append(prefix);
    }
    elementName.append(checkShortNameFromElement(element));
    if (suffix != null) {
      elementName.append(suffix);
    }
    setShortname(elementName.toString());
  }

  public void setShortNameFromElement(String prefix, String middle, String suffix, INameable element1, INameable element2) {
    StringBuilder elementName = new StringBuilder();
    if (prefix != null)
      elementName.append(prefix);
    elementName.append(checkShortNameFromElement(element1));
    if (middle != null)
      elementName.append(middle);
    elementName.append(checkShortNameFromElement(element2));
    if (suffix != null)
      elementName.append(suffix);
    setShortname(elementName.toString());
  }

  /**
   * An empty source name is recorded as a WARNING under COMMON_SHORT_NAME, and the generated
   * fallback name is still returned, so the export continues.
   */
  protected String checkShortNameFromElement(INameable element) {
    if (StringUtilities.isEmpty(element.getName())) {
      addException(AutosarValidationException.TYPE.WARNING, element, COMMON_SHORT_NAME, NAME);
    }
    return getShortNameFromElement(element);
  }

  public abstract void setShortNameFromElement(String prefix, String suffix, INameable element1, INameable element2);

  /**
   * For an empty name the result is the class's element prefix, an underscore and the database id.
   * This branch casts to DBObject, so only DBObject sources can have empty names here. Both
   * results are interned.
   */
  public static String getShortNameFromElement(INameable element) {
    if (StringUtilities.isEmpty(element.getName())) {
      assert element instanceof DBObject;
      return new StringBuilder(ElementNameHelper.getStaticElementPrefix((Class) element.getClass()))
          .append("_").append(((DBObject) element).getId()).toString().intern();
    } else {
      return element.getName().intern();
    }
  }

  public String getUuidDiscriminator() {
    return uuidDiscriminator;
  }

  public void setUuidDiscriminator(String uuidDiscriminator) {
    this.uuidDiscriminator = uuidDiscriminator;
  }

  /**
   * Numbers go through longValue, so fractions are dropped; for example, 3.7 becomes 3. Other
   * values are parsed from toString, and text that is not an integer throws NumberFormatException.
   */
  protected BigInteger asBigInteger(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Number) {
      return BigInteger.valueOf(((Number) value).longValue());
    }
    return new BigInteger(value.toString());
  }

  protected double asDoubleValue(BigDecimal value) {
    // Null maps to 0.0.
    return value != null ? value.doubleValue() : 0d;
  }

  public void addUuid(String uuid) {
    uuids.add(uuid);
  }

  /**
   * An element without its own UUIDs reports its nearest ancestor that has some. Output is
   * bracketed and comma-separated, e.g. "[a, b]"; an empty root gives "[]".
   */
  public String getUuidsString() {
    if (uuids.isEmpty() && getParent() != null) {
      return getParent().getUuidsString();
    }
    Iterator<String> iter = uuids.iterator();
    StringBuffer result = new StringBuffer(START);
    while (iter.hasNext()) {
      String uuid = iter.next();
      result.append(uuid);
      if (iter.hasNext()) {
        result.append(MID);
      }
    }
    result.append(END);

    return result.toString();
  }

  public <R extends XmlObject> R registerForUUID(CommonAutosarContext context, R xmlObject) {
    return context.registerForUUID(xmlObject, this);
  }

  public E getModel() {
    return model;
  }

  /**
   * Uses the same two fields as equals, which keeps equal elements in the same hash bucket.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getShortName() == null) ? 0 : getShortName().hashCode());
    result = prime * result + ((uuidDiscriminator == null) ? 0 : uuidDiscriminator.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same runtime class, so instances of different subclasses are never equal
    // even with matching names.
    if (getClass() != obj.getClass())
      return false;
    CommonAutosarElement other = (CommonAutosarElement) obj;
    if (getShortName() == null) {
      if (other.getShortName() != null)
        return false;
    } else if (!getShortName().equals(other.getShortName()))
      return false;
    if (uuidDiscriminator == null) {
      if (other.uuidDiscriminator != null)
        return false;
    } else if (!uuidDiscriminator.equals(other.uuidDiscriminator))
      return false;
    return true;
  }

  /**
   * Only short names are compared, so two elements that differ only by UUID discriminator compare
   * as 0 but are not equal. A null argument sorts after this element.
   */
  @Override
  public int compareTo(CommonAutosarElement o) {
    if (this == o)
      return 0;
    if (o == null)
      return -1;
    return CompareTo.compareTo(getShortName(), o.getShortName());

  }

  /**
   * Becomes true on the first getExceptions call, even if nothing is ever added.
   */
  public boolean isHasExceptions() {

    return exceptions != null;
  }

  /**
   * Wandelt einen beliebigen String in einen für Autosar gültigen long names bzw Bezeichnung um
   */
  public String getValidString(String source, boolean isASR4) {
    // Both lower- and upper-case umlauts map to lower-case pairs. Java's \W without Unicode mode
    // also matches other non-ASCII letters. For example, "Größe Ü-1" becomes "Groesse_ue_1" with
    // isASR4 and "Groesseue1" without it; underscore runs then collapse and edge underscores are
    // trimmed.
    String result = source;
    result = result.replaceAll("ü", "ue");
    result = result.replaceAll("Ü", "ue");
    result = result.replaceAll("ä", "ae");
    result = result.replaceAll("Ä", "ae");
    result = result.replaceAll("ö", "oe");
    result = result.replaceAll("Ö", "oe");
    result = result.replaceAll("ß", "ss");
    result = isASR4 ? result.replaceAll("\\W", "_") : result.replaceAll("\\W", "");
    result = result.replaceAll("[_]+", "_");
    result = result.replaceAll("^_", "");
    result = result.replaceAll("_$", "");
    return result;
  }

  public abstract <S extends StringEnumAbstractBase> String convertDirectionToString(S direction);
}
