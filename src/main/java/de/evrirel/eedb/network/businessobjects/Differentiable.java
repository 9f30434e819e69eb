package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.diff.ChangeNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines objects that are able to provide "diff" between
 * two objects of the same type
 */
public interface Differentiable
{

    /**
     * Diff-Algorithmus für Objekte mit Hierarchiestruktur return the "new" difference nodes.
     *
     * @param pDifferentiable other objects to be diffed against
     * @return the result node
     */
	public ChangeNode getDiff(Differentiable pDifferentiable);

    /**
     * Zu überschreibende Methode in der zu beschreibenden Subklasse wird ein Diff
     * bei gleichem Objekttyp berechnet. Wenn Untereinheiten eingesetzt wurden sind die Berechnungen
     * fuer die untergeordneten Objekte in pChangeNode hinzuzufuegen.
     *
     * @param pDifferentiable ein <code>Differentiable</code> value
     * @param pChangeNode Berechnungsknoten in den die Subnodes eingefuegt werden
     */
	public void diffSubnodes(Differentiable pDifferentiable, ChangeNode pChangeNode);

    /**
     * liefert die Liste der Attribute zurück die gesetzt sein müssen und nicht null / 0 ... sein dürfen
     * die am Anfang des Arrays stehen, werden standardmäßig im Diff Report angezeigt.
     *
     * @return list of attribute names
     */
    public String[] getDiffAttributes();

    public Set<String> getAllDiffAttributes();
    

    /**
     * liefert den Namen, den dieses Objekt im Diff-Bericht haben soll
     *
     * @return diff name
     */
    public String getDiffName();

    /**
     * liefert die Namen der Attribute, welche sich von diesem und pDifferentiable unterscheiden
     *
     * @param pDifferentiable object to compare
     * @return diff-attribute names
     */
    public List<String> getDiffAttributes(Differentiable pDifferentiable);

    /**
     * ist Key-Attribut von diesem und dem uebergebenen Differentiable gleich?
     *
     * @param pDifferentiable das andere Differentiable.
     * @return ist Key-Attribut von diesem und dem uebergebenen Differentiable gleich?
     */
    public boolean areDiffKeyAttributesEqual(Differentiable pDifferentiable);

    public Set<String> getAllDiffKeyAttributes();

    public Map<String, Object> getAllDiffArguments();
}
