package de.evrirel.eedb.network.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ermöglicht das Filtern von Objekten auf Basis prozeduraler Kriterien,
 * d.h. der Filter schlägt je nach Zustand der Umgebung und des Objekt selbst z.B. nach bestimmten
 * Schlüsselwörtern "an".
 * Abhängig von der Übergabe-Situation kann unmittelbar eine gefilterte Kollektion zurückgegeben werden,
 * oder ein evtl. Match ausgesondert werden.
 */

public abstract class AbstractFilter<T> {
	/**
	 * Shared stateless instance; all(false) hands it out cast to any element type, which works
	 * because accept ignores the type and returns true for every value, including null.
	 */
	private static final AbstractFilter<? extends Object> ALL = new AbstractFilter<Object>() {
		@Override
		public boolean accept(Object be) {
			return true;
		}
	};
	
	/**
	 * Shared stateless instance behind all(true) and removeNullEntries; rejects only null, so it
	 * can be cast to any element type.
	 */
	private static final AbstractFilter<? extends Object> NOTNULL = new AbstractFilter<Object>() {
		@Override
		public boolean accept(Object be) {
			return be != null;
		}
	};
	
	/**
	 * Überprüft alle Elemente der Kollektion col auf ihre "Eignung" und gibt sie als Liste zurück.
	 * Elemente, für die accept false liefert werden ignoriert, die restlichen Elemente werden zurückgegeben.
	 * 
	 *	Der <i> besondere </i> Genierichs-Parameter &lt;X extends T&gt; erlaugt es 
	 * uns eine Collection vom Typ S wie folgt auszufiltern:           
	 * <code> AbstractFilter&lt; S &gt; <b>FILT</b> </code> <br> 
	 *                                                <code> ...  			</code><br>              
	 *                                               <code>	String &lastname = "m" 	</code><br>
	 *                                               <code>	FILT = AbstractFilter&lt;S&gt;
	 *                                                              				{	    </code><br>
	 *                                               <code> public boolean accept (S s ) {</code><br>
	 * 																				
	 *                                               <code>			return ( s.contains(&lastname)) </code><br>			
	 *                                               <code>  }								</code><br>
     *                                               <code>	};						 		</code><br>	
	 * <code> List&lt; S &gt; RECORDS = DB.findRecords(key);   </code><br>                                            
	 * <code> List&lt; S &gt; filteredList = FILT.filter(RECORDS); </code>
	 * 
	 * 
	 * Wir benutzen hier hinter den Kulissen einen eigenen Shufflecontainer, bei der die int.
	 * Funktion accept aufgerufen wird, um zu entscheiden, ob die Elemente in der internen 
	 * Liste (vom Typ &lt;T&gt;) akzeptiert werden.
	 * Die akzeptierten Elemente (vom Typ &lt;T&gt;) werden in einer schönen Liste gesammelt und als ergebnis dieses
	 * Aufrufes zurückgegeben.
	 * @param col Quell-Kollektiopn auf die wir uns beziehen.
	 */	
	
	public final <X extends T> List<X> filter(List<? extends X> col) {
		// Delegates to filteredList, so the result is a new ArrayList in the input's order; the
		// source list is never modified.
		return filteredList(col);
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion col auf ihre "Eignung" und gibt sie als Set zurück.
	 * Elemente, für die accept false liefert werden ignoriert, die restlichen Elemente werden zurückgegeben.
	 * 
	 *	Der <i> besondere </i> Generics-Parameter &lt;X extends T&gt; erlaugt es 
	 * uns eine Collection vom Typ S wie folgt auszufiltern:           
	 * <code> AbstractFilter&lt; S &gt; <b>FILT</b> </code> <br> 
	 *                                                <code> ...  			</code><br>              
	 *                                               <code>	String &lastname = "m" 	</code><br>
	 *                                               <code>	FILT = AbstractFilter&lt;S&gt;
	 *                                                              				{	    </code><br>
	 *                                               <code> public boolean accept (S s ) {</code><br>
	 * 																				
	 *                                               <code>			return ( s.contains(&lastname)) </code><br>			
	 *                                               <code>  }								</code><br>
     *                                               <code>	};						 		</code><br>	
	 * <code> Set&lt; S &gt; RECORDS = DB.findRecords(key);   </code><br>                                            
	 * <code> Set&lt; S &gt; filteredSet = FILT.filter(RECORDS); </code>
	 * 
	 * 
	 * Wir benutzen hier hinter den Kulissen einen eigenen Shufflecontainer, bei der die int.
	 * Funktion accept aufgerufen wird, um zu entscheiden, ob die Elemente in der internen 
	 * Liste (vom Typ &lt;T&gt;) akzeptiert werden.
	 * Die akzeptierten Elemente (vom Typ &lt;T&gt;) werden in einem Set gesammelt und als ergebnis dieses
	 * Aufrufes zurückgegeben.
	 * @param col Quell-Kollektiopn auf die wir uns beziehen.
	 */
	
	public final <X extends T> Set<X> filter(Set<? extends X> col) {
		// Delegates to filteredSet: the result is a new HashSet, so elements that are equal
		// collapse to one and no order is kept.
		return filteredSet(col);
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion cc auf ihre "Eignung" und gibt sie als Liste zurück.
	 * Elemente, für die accept false liefert werden ignoriert, die restlichen Elemente werden zurückgegeben.
	 * 
	 * @param cc kompatible Quell-Kjollektion auf die wir uns beziehen.
	 */
	
	public final <X extends T> List<X> filteredList(Collection<? extends X> cc) {
		// The list keeps the input's iteration order and any duplicates the filter accepts.
		ArrayList<X> result = new ArrayList <X>();
		shuffle(cc, result);
		return result;
	}
	
	/**
	 * Hilfsfunktion um Elemente von einer Kollektion auszufiltern und in einer anderen
	 * zusammen zu bringen - bzw. die Kollektion (ggf. teilweise) umzukopieren.
	 * 
	 * Achtung: Richtung des Kopierens: 
	 * Wir durchlaufen die input-Kollektion,
	 * fragen das Element auf "Eignung" und schicken das Element "nach vorne in die result-Kollektion"
	 * @param input Quell-Kollektion
	 * @param result Ziel-Kollektion, in die die akzeptierten Elemente eingefügt werden
	 */
	
	protected final <X extends T> void shuffle (Collection<? extends X> input, Collection<? super X> result) {
		// Accepted elements are added in iteration order; a null element is passed to accept like
		// any other value.
		for(X t:input) {
			if(accept(t))
				result.add(t);
		}
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion input auf ihre "Eignung" und gibt den ersten Match zurück.
	 * 
	 * @param input kompatible Quell-Kollektion auf die wir uns beziehen.
	 */
	
	public final <X extends T> X findMatch(Collection<? extends X> input) {
		// Returns the first accepted element in iteration order; for an unordered input such as a
		// HashSet, which one comes first is not fixed.
		for (X t:input)
			if (accept(t))
				return t;
			// Reached for an empty input or when nothing is accepted, but also when the accepted
			// first element is itself null, so callers cannot tell these cases apart.
			return null;
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion input auf ihre "Eignung" und gibt true zurück, falls ein
	 * Element akzeptiert wurde.
	 * 
	 * @param input Quell-Kollektion auf die wir uns beziehen.
	 */	
	public final boolean hasMatch (Collection<? extends T> input) {
		// An accepted null element counts as no match, because findMatch reports it as null.
		return findMatch(input) != null;
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion col auf ihre "Eignung" und gibt sie als Set zurück.
	 * Elemente, für die accept false liefert werden ignoriert, die restlichen Elemente werden zurückgegeben.
	 * 
	 * @param col kompatible Quell-Kollektion auf die wir uns beziehen.
	 */
	
	public final <X extends T> Set<X> filteredSet (Collection<? extends X> col) {
		Set<X> result = new HashSet <X>();
		shuffle(col, result);
		return result;
	}
	
	/**
	 * Unterklassen überschreiben diese Funktion mit ihrem eigenen Kriterium, ob das 
	 * eingegangene Objekt akzeptiert werden soll.
	 */
	
	protected abstract boolean accept(T be);
		
	/**
	 * Each call wraps this filter in a new object; inverting twice gives a filter with the same
	 * result, not the original instance.
	 */
	public AbstractFilter<T> invert() {
		return new AbstractFilter<T>() {
			@Override
			public boolean accept(T be) {
				// Negates every result, so the inverse of NOTNULL accepts only null and the
				// inverse of ALL rejects everything.
				return !AbstractFilter.this.accept(be);
			}
		};
	}
	
	/**
	 * Statische Hilfsfunktion um einen Filter zu bekommen, der beliebige Elemente akzeptiert.
	 * 
	 * @param bSuppressNullElements Falls true, filtert der Filter EXPLIZIT null-Elemente aus, sonst geben wir alle Objekte durch.
	 * @param <TT> Typ der zu akzeptierenden Elemente. Bemerkung: Die Zeiten von raw types nähern sich ihrem ende.
	 */
				
	@SuppressWarnings("unchecked") 
	public static <TT> AbstractFilter<TT> all (boolean bSuppressNullElements) { 
		// The unchecked cast is harmless because neither shared filter touches the element beyond
		// a null check.
		if (bSuppressNullElements)
			return (AbstractFilter<TT>) NOTNULL;
		else
			return (AbstractFilter<TT>) ALL;
	}
	
	/**
	 * Stellt sicher, dass ein gültiges Filterobjekt zurückgegeben wird auch wenn filter null ist (dann wird ein Filter
	 * zurückgegeben, der alles akzeptiert).
	 * 
	 * @param <TT> Typ der zu akzeptierenden Elemente. Bemerkung: Die Zeiten von raw types nähern sich ihrem ende.
	 */
	
	public static <TT> AbstractFilter<TT> unnull (AbstractFilter<TT> filter) {
		// A null filter becomes the filter that accepts everything, null elements included, not
		// the one that drops nulls.
		if (filter == null)
			return all (false);
		else
			return filter;
	}
	
	/**
	 * Statische Hilfsfunktion um einen Filter zu bekommen, der genau die Elemente akzeptiert, die in der übergebenen
	 * Kollektion enthalten sind.
	 * 
	 * @param goodOnes Elemente, die durchgelassen werden sollen.
	 * @param <TT> Typ der zu akzeptierenden Elemente. Bemerkung: Die Zeiten von raw types nähern sich ihrem ende.
	 */
	
	public static <TT> AbstractFilter<TT> allOf(Collection<TT> goodOnes) {
		// The assert only runs with assertions enabled; otherwise a null collection fails on the
		// first accept call.
		assert goodOnes != null;
		return new AbstractFilter<TT>() {
			@Override
			public boolean accept(TT be) {
				// The collection is read live on each call, so later changes to goodOnes change
				// what is accepted; matching uses its contains, which is equals-based for the
				// standard collections.
				return goodOnes.contains(be);
			}
		};
	}

	/**
	 * Statische Hilfsfunktion um einen Filter zu bekommen, der genau die Elemente akzeptiert, die gleich dem
	 * übergebenen Element sind.
	 * 
	 * @param goodOne Element, das durchgelassen werden soll.
	 * @param <TT> Typ der zu akzeptierenden Elemente. Bemerkung: Die Zeiten von raw types nähern sich ihrem ende.
	 */
	
	public static <TT> AbstractFilter<TT> allOf(final TT goodOne) {
		// With assertions off a null goodOne is not caught here but on the first accept call.
		assert goodOne != null;
		return new AbstractFilter<TT>() {
			@Override
			public boolean accept(TT be) {
				// goodOne is the receiver, so a null candidate gives false instead of failing.
				return goodOne.equals(be);
			}
		};
	}

	/**
	 * Erstellt eine Kopie der eingegangenen Liste, die kein null-Elemente enthält.
	 */

	public static <X> List<X> removeNullEntries(Collection<? extends X> col) { 
		// The result is always a new list in the input's order; the input is not changed.
		AbstractFilter<X> notNull = all (true);
		return notNull.filteredList(col);
	}
	
	/**
	 * Filter, der nur Instanzen des übergebenen Typs akzeptiert.
	 */
	
	public static <TT> AbstractFilter<TT> castTo (final Class<? extends TT> type) {
		// With assertions off a null type fails on the first accept call.
		assert type != null;
		return new AbstractFilter<TT> (){
			@Override
			public boolean accept(TT be) {
				// isInstance is false for null, so this filter also drops null elements.
				return type.isInstance(be);
			}
		};
	}
}
