package de.tellevo.util;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;

import java.util.Collection;
import java.util.HashSet;

/**
 * Bei Objekten existieren oft allgemeine Eigenschaften wie auf Gleichheit zu testen, auf NULL zu pruefen. Diese Methoden
 * sollten an einer zentralen Stelle deklariert werden, um redundante Methoden zu vermeiden
 */
public final class ObjectUtilities {

  private ObjectUtilities() {
  }

  /**
   * Testet auf Gleichheit zweier Objekte. Fall beide Objekte nicht gleich null sind werden die Objekte auf equals
   * getestet.<br/>
   * <b>HINWEIS:</b>equals ist nur dann korrekt implementiert, wenn das Objekt equals überschreibt, ansonsten wird ein
   * anderer Vergleich (==) verwendet als vom Programmierer intendiert!
   *
   * @param o1
   *          o1
   * @param o2
   *          o2
   * @return True/False
   */
  public static boolean areObjectsEqual(final Object o1, final Object o2) {
    if ((o1 == null) && (o2 == null)) return true;
    // nur ein Objekt ist gesetzt: nicht gleich
    if ((o1 == null) || (o2 == null)) return false;
    // als letze Fuer beide eine eigene equals Implementierung annehmen
    return o1.equals(o2);
  }

  /**
   * Prüft, ob ein Objekt bereits in einer Collection enthalten ist, unabhängig von der Dataset Id.
   *
   * @param o
   * @param coll
   * @return
   */
  public static boolean containsObject(Object o, Collection<?> coll) {
    // The direct contains check runs first; the loop below only considers pairs where both are
    // DBObject.
    if (coll.contains(o)) return true;
    for (Object o2 : coll) {
      if (o instanceof DBObject && o2 instanceof DBObject) {
        //Prüfe über ID Vergleich
        if (((DBObject) o).isSame((DBObject) o2)) {
          return true;
        }
        if (o.equals(o2)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Prüft, ob die feste ID von beiden Objekten die gleiche ist.
   *
   * @param o1
   * @param o2
   * @return
   */
  public static boolean sameID(DBObject o1, DBObject o2) {
    if ((o1 == null) && (o2 == null)) return true;
    if ((o1 == null) || (o2 == null)) return false;
    return o1.isSame(o2);
  }

  /**
   * Filtert Elemente nach ihrem Namen (ohne Beachtung der Gross-/Kleinschreibung). Ist name null, werden alle Elemente
   * uebernommen.
   *
   * @param inElements
   *          list mit unterschiedlichen TB Entitaeten
   * @param name
   *          Name des Elements
   * @return list mit den gefilterten Entitaeten
   */
  public static <TB extends Element> Collection<TB> filterByName(final Collection<TB> inElements, final String name) {
    final HashSet<TB> outElements = new HashSet<TB>();
    for (final Element element : inElements) {
      // A null name keeps every element; the result is a HashSet, so duplicates by equals collapse
      // and the input order is lost.
      if ((name != null) && !StringUtilities.equalsIgnoreCase(element.getName(), name)) {
        continue;
      }
      outElements.add((TB) element);
    }
    return outElements;
  }

  /**
   * Gibt alle Elemente in der Eltern-Hierarchie eines Objekts zurück, die vom Typ der angegebenen Klasse sind.
   *
   * @param <TB>
   * @param element Element, dessen Eltern gesucht werden
   * @param parentClass Klassetyp.
   * @return Eltern des Elements vom angegebenen Typ
   */
  public static <TB extends Element> Collection<TB> getDeepParents(final Element element, final Class<TB> parentClass) {
    HashSet<Element> deepParents = new HashSet<Element>();
    // The element itself is not added unless it is reached again through its own parents.
    for (Element e : element.getParentVersions()) {
      collectDeepParents(e, deepParents);
    }
    HashSet<TB> filteredParents = new HashSet<TB>();
    for (Element p : deepParents) {
      if (parentClass.isAssignableFrom(p.getClass())) {
        filteredParents.add((TB) p);
      }
    }
    return filteredParents;
  }

  private static void collectDeepParents(final Element parent, final Collection<Element> parents) {
    // Stops at elements seen before, so cycles in the parent versions do not recurse forever.
    if (parents.contains(parent)) {
      return;
    }
    parents.add(parent);
    for (Element e : parent.getParentVersions()) {
      collectDeepParents(e, parents);
    }
  }
}
