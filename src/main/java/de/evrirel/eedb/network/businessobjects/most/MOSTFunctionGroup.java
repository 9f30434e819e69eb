/*
 * Groups MOST functions under a name and keeps a many-to-many link to them, plus a link to the
 * MOSTFBlock objects that hold this group. Each link is kept on both sides: the public add, remove
 * and exchange methods change this group's set through its prim methods and then call the matching
 * prim method on the function or block. initializeAssociations must run before anything is added,
 * because both sets start out null. For versioning, the functions (sorted by ID) are the children
 * and the FBlocks (sorted) are the parents. Equality compares the inherited state and then each
 * function pair in sorted order.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "M_FUNCTGROUP")
@DiscriminatorValue("MOSTFunctionGroup")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTFunctionGroup 
	extends StandardElement 
	implements FlexibleUserOfFunction {
	
	//Version interface
    public static final String[] DIFF_COMPONENTS = {"functions"};
	/**
	 * The version framework reads these arrays through getParentVersionClasses and
	 * getChildrenVersionClasses; they must match what getParentVersions and getChildrenVersions
	 * return.
	 */
	private static final Class[] PARENT_VERSION_CLASSES = 
		{
            MOSTFBlock.class 
        };
	
	private static final Class[] CHILDREN_VERSION_CLASSES = 
		{
            MOSTFunction.class
        };
		
	/**
	 * This is the owning side of the group-function link and is stored in the join table. The
	 * element type is declared as AbstractFunction, but the add and remove methods work with
	 * MOSTFunction.
	 */
	@ManyToMany (targetEntity=MOSTFunction.class)
	@JoinTable(name="M_FUNCTGROUP_M_FUNCT",
    	joinColumns=@JoinColumn(name="M_FUNCTGROUP_ID"),
        inverseJoinColumns=@JoinColumn(name="M_FUNCT_ID"))
	private Set<AbstractFunction>/*MOSTFunction*/ functions;
	
	/**
	 * This is the inverse side of MOSTFBlock.functionGroups, so changes are written to the
	 * database from the block side. Here it is kept in step through primAddFBlock and
	 * primRemoveFBlock.
	 */
	@ManyToMany (targetEntity=MOSTFBlock.class, mappedBy="functionGroups")
	private Set /** FunctionBlock */  fBlocks;
	
	public MOSTFunctionGroup() 
    {
    }
    
    public MOSTFunctionGroup( String name ) 
    {
        super( name );
    }

    public void addFunction( MOSTFunction function ) 
    {
        addFunctionLocal( function );
    }
    
    /**
     * The contains check stops the function from recording this group a second time. Without it,
     * the two sides of the link could drift apart when a function is added twice.
     */
    protected void addFunctionLocal( MOSTFunction function ) 
    {
        if ( !getFunctions().contains( function ) ) 
        {
            primAddFunction( function );
            function.primAddFunctionGroup( this );
        }
    }

    /**
     * The copy is linked to the same function objects, not to copies of them, and each function
     * also gets the copy added as a group. FBlock links are not carried over.
     */
    @Override
    protected MOSTFunctionGroup copy( ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap ) 
    {
        MOSTFunctionGroup copy = (MOSTFunctionGroup)super.copy( reg, copyMap );
        for ( Object element : getFunctions() ) 
        {
            MOSTFunction function = (MOSTFunction)element;
            copy.addFunctionLocal( function );
        }
        return copy;
    }

    @Override
    protected MOSTFunctionGroup deepCopy( ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap ) 
    {
        return (MOSTFunctionGroup)super.deepCopy( reg, copyMap );
    }

    public static Class[] getChildrenVersionClasses() 
    {
        return CHILDREN_VERSION_CLASSES;
    }

    @Override
    public Collection getChildrenVersions() 
    {
        return getFunctionsOrderByID();
    }

    Collection getFBlocks() 
    {
        return fBlocks;
    }
    
    /**
     * The result is a sorted, read-only snapshot in the blocks' natural order, so callers cannot
     * change fBlocks through it.
     */
    SortedSet getFBlocksOrderByName() 
    {
        return Collections.unmodifiableSortedSet( new TreeSet( fBlocks ) );
    }
    
    public Collection<AbstractFunction>  /** MOSTFunction */ getFunctions() 
    {
        return functions;
    }
    
    /** 
     * get the functions of the function group that are active in the given configuration;
     * all functions if cfg is null or the context configuration
     */
    public Collection<AbstractFunction>  /** MOSTFunction */ getFunctions(Configuration cfg) 
    { 
    	// A new set is returned on every call, so changing it does not touch the group.
    	HashSet<AbstractFunction> res = new HashSet<AbstractFunction>();
    	
        for (AbstractFunction i : this.getFunctions()) 
        { 
        	// A null cfg or the context configuration skips the isActive test, so every function
        	// is kept. Any other configuration keeps only the functions active in it.
        	if (cfg != null && cfg != MemoryFactory.CONTEXT_CONFIG && !i.isActive(cfg))
        		continue;
        	res.add(i);
        }
        return res;
    }
    
    /** 
     * all functions of the function group, ordered by name
     * @param cfg not used
     */
    public SortedSet<AbstractFunction> /** MOSTFunction */ getFunctionsOrderByName (Configuration cfg) 
    {
        return Collections.unmodifiableSortedSet (new TreeSet (functions));
    }
    
    public List<AbstractFunction>/** MOSTFunction */ getFunctionsOrderByID() 
    {
        List<AbstractFunction> funcs = new ArrayList( getFunctions() );
        // The sort works on a copy, so the order of the stored set is never relied on. The result
        // is a list that the caller may change.
        Collections.sort( funcs, AbstractFunction.ID_COMPARATOR );
        return funcs;
    }

    public static Class[] getParentVersionClasses() 
    {
        return PARENT_VERSION_CLASSES;
    }

    @Override
    public Collection getParentVersions() 
    {
        return getFBlocksOrderByName();
    }

    @Override
    public void initializeAssociations() 
    {
        super.initializeAssociations();
        // These are initial capacities only; the sets grow as needed.
        fBlocks = new HashSet( 20 );
        functions = new HashSet( 50 );
    }

    private boolean isDeepEqualTo( MOSTFunctionGroup group, AbstractComparisonContext pComparisonContext) 
    {
      // Comparing sizes first means both sorted iterations below have the same length. Sizes 3 and
      // 4 return false before any function is compared.
      if ( getFunctions().size() != group.getFunctions().size() ) 
      {
         return false;
      }
      Iterator it1 = getFunctionsOrderByName(null).iterator();
      Iterator it2 = group.getFunctionsOrderByName(null).iterator();
      while ( it1.hasNext() ) 
      {
         MOSTFunction func1 = (MOSTFunction)it1.next();
         MOSTFunction func2 = (MOSTFunction)it2.next();

         // Functions are matched by position in the sorted order, so groups with the same
         // functions compare equal whatever order they were inserted in.
         if(!func1.isEqualTo( func2,pComparisonContext))
            return false;
      }
      return true;
    }

    private boolean isEqualTo( MOSTFunctionGroup group, AbstractComparisonContext pComparisonContext ) 
    {
        return super.isEqualTo( group,pComparisonContext ) && isDeepEqualTo(group,pComparisonContext);
    }

    /**
     * Either be semantic equal or instance equal
     */
    @Override
    public boolean isEqualTo( Object obj, AbstractComparisonContext pComparisonContext) 
    {
        if ( this == obj ) return true;
        if ( obj == null ) return false;

        if ( obj instanceof MOSTFunctionGroup ) 
        {
            return isEqualTo( (MOSTFunctionGroup)obj,pComparisonContext);
        } 
        else 
        {
            return false;
        }
    }
    
    void primAddFBlock( AbstractFBlock fBlock ) 
    {
        fBlocks.add( fBlock );
    }
    
    void primAddFunction( AbstractFunction function ) 
    {
        functions.add( function );
    }
    
    void primRemoveFBlock( AbstractFBlock fBlock ) 
    {
        fBlocks.remove( fBlock );
    }
    
    void primRemoveFunction( AbstractFunction function ) 
    {
        functions.remove( function );
    }

    @Override
    public void release( Factory reg ) 
    {
        super.release( reg );
        // Both collections are registered with the factory before the links are cut, so the
        // objects on the other side are tracked while they change.
        reg.registerAllObjects( getFBlocks() );
        reg.registerAllObjects( getFunctions() );
//        release FBlock objects
        Iterator nextFBlocks = new ArrayList( getFBlocks() ).iterator();
        while ( nextFBlocks.hasNext() ) 
        {
            removeFBlock( (MOSTFBlock) nextFBlocks.next() );
        }
//        release Function objects
        Iterator nextFunctions = new ArrayList( getFunctions() ).iterator();
        while ( nextFunctions.hasNext() ) 
        {
            removeFunction( (MOSTFunction) nextFunctions.next() );
        }
    }

    /**
     * This updates both sides of the link. Use it rather than primRemoveFBlock unless the block
     * side is already being handled.
     */
    public void removeFBlock( MOSTFBlock fBlock ) 
    {
        primRemoveFBlock( fBlock );
        fBlock.primRemoveFunctionGroup( this );
    }

    public void removeFunction( MOSTFunction function ) 
    {
        primRemoveFunction( function );
        function.primRemoveFunctionGroup( this );
    }

/** 
	 * Replaces oldFct by newFct if oldFct belongs to this function group.
	 * 
	 * @param oldFct - function to be removed
	 * @param newFct - function to be added instead
	 */
    @Override
	public void exchangeFunction(AbstractFunction oldFct, AbstractFunction newFct) 
	{
		// Nothing happens when oldFct is not in this group. Both arguments are cast to
		// MOSTFunction, so both must be MOSTFunction instances.
		if(getFunctions().contains(oldFct))
		{
			removeFunction((MOSTFunction)oldFct);
			addFunctionLocal((MOSTFunction)newFct);
		}
		
	}

}
