package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * base class for the diff - system. Derived classes only have to implement
 * {@link Differentiable#getDiffAttributes()} and may override {@link #diffSubnodes(Differentiable, ChangeNode)}
 * to handle added/removed elements.
 *
 */
public abstract class DefaultDifferentiable 
extends DBObject
implements IDefaultDifferentiable
{
	/**
     * Basis-Implementierung für Diff-Node-Erzeugung. Sind beide Objekte von derselben Klasse,
     * werden die unterschiedlichen Attribute und die Subnodes eingetragen, sonst wird
     * pDifferentiable als entfernt und dieses Objekt als hinzugefügt eingetragen.
	 * @see Differentiable#getDiff(Differentiable)
	 * @param pDifferentiable
	 * @return the created diff node
	 */
	@Override
	public ChangeNode getDiff( Differentiable pDifferentiable )
	{
		ChangeNode changeNode = new ChangeNode( this, pDifferentiable );
		// Only objects of the exact same class are compared by attribute; otherwise the old one
		// counts as removed and this one as added.
		if ( getClass() == pDifferentiable.getClass() )
		{
			Collection diffAttributes = getDiffAttributes( pDifferentiable );
			changeNode.addDiffAttributes( diffAttributes );
			diffSubnodes(pDifferentiable, changeNode);
		}
		else
		{
			changeNode.addRemoveNode(pDifferentiable);
			changeNode.addAddNode(this);
		}
		return changeNode;
	}

	/**
	 * liefert die Liste der Attribute zurück die gesetzt sein müssen und nicht null / 0 ... sein dürfen
	 *
	 * @return list of attribute names
	 */
	@Override
	public abstract String[] getDiffAttributes();

	/**
	 * "{0}" is a placeholder filled from getAllDiffArguments, by default the simple class name
	 * under "class".
	 */
	@Override
	public String getDiffName()
	{
		return "{0}";
	}

	@Override
	public Map<String, Object> getAllDiffArguments()
	{
		// Subclasses call super and add entries to this mutable map.
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put( "class", getClass().getSimpleName() );
		return arguments;
	}

	@Override
	public List<String> getDiffAttributes( Differentiable pDifferentiable )
	{
		return DiffCalculator.getDiffAttributes( this, pDifferentiable, getAllDiffAttributes() );
	}

	@Override
	public boolean areDiffKeyAttributesEqual( Differentiable pDifferentiable )
	{
		return DiffCalculator.areDiffKeyAttributesEqual( this, pDifferentiable );
	}

	@Override
	public Set<String> getAllDiffAttributes()
	{
		return DiffCalculator.getAllDiffAttributes( this );
	}

	@Override
	public Set getAllDiffComponents()
	{
		return DiffCalculator.getAllDiffComponents( this );
	}

	@Override
	public Set<String> getAllDiffKeyAttributes()
	{
		return DiffCalculator.getAllDiffKeyAttributes( this );
	}

	@Override
	public void diffSubnodes( Differentiable pDifferentiable, ChangeNode pChangeNode )
	{
		DiffCalculator.diffSubnodes( this, pDifferentiable, pChangeNode );
	}

	/**
	 * Shows the diff name template, not the filled-in text.
	 */
	@Override
	public String toString()
	{
		return getDiffName();
	}
}
