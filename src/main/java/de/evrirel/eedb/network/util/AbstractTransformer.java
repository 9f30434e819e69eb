package de.evrirel.eedb.network.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Ermöglicht die Modifikation von Objekten auf Basis prozeduraler Kriterien,
 * d.h. der Transformer kann je nach Zustand der Umgebung und des Objekt selbst z.B. bestimmte
 * Eigenschaften austauschen oder im Extremfall sogar ein neues Objekt generieren.
 * Abhängig von der Übergabe-Situation kann unmittelbar eine entsprechende transformierte Kollektion zurückgegeben werden,
 * oder auch das erste evtl. vollständig transformierte Objekt.
 */


public abstract class AbstractTransformer<S,T> {
	
	/*
	 * Ergebnistyp sei T, auch in Collections! Für den Eingabetyp sei S. Dieser muss nicht
	 * in den Ergebnistyp konvertierbar sein.
	 */
	
	
	/**
	 * Überprüft alle Elemente der Liste col und transformiert sie nach dem Muster von Transformer.
	 * Die Elemente fließen in dieselbe Reihenfolge wie in col in die Ergebnisliste.
	 * null-Ergebnisse werden ausgelassen.
	 * 
	 * @param col Quell-Kollektion auf die wir uns beziehen.
	 */	
	
	public final List<T> transform(List<? extends S> col) {
		// Result order follows the input; a single source element can add zero, one or several
		// results.
		return transformedList(col);
	}
	
	/**
	 * Überprüft alle Elemente der Menge col und transformiert sie nach dem Muster von Transformer.
	 * Die Ergebnisse werden in einem Set gesammelt, null-Ergebnisse werden ausgelassen.
	 * 
	 * @param col Quell-Kollektion auf die wir uns beziehen.
	 */	
	
	public final Set<T> transform(Set<? extends S> col){
		// Results from all sources are merged into one HashSet, so equal results from different
		// sources appear once.
		return transformedSet(col);
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion cc und transformiert sie nach dem Muster von Transformer.
	 * Die Elemente fließen in dieselbe Reihenfolge wie in cc in die Ergebnisliste.
	 * null-Ergebnisse werden ausgelassen.
	 * 
	 * @param cc Quell-Kollektion auf die wir uns beziehen.
	 */	
	
	public final List<T> transformedList(Collection<? extends S> cc) {
		ArrayList<T>  result = new ArrayList<T>();
		// Null results are dropped, so the result can be shorter than the input, for example 3
		// sources where one gives null yield 2 entries.
		shuffle(cc, result);
		return result;
	}
	
	/**
	 * Fügt nur wirkliche Elemente ein.
	 * 
	 * (Praktisch, wenn *pro Element nur ein Ergebnis als Collection.singleton(transform(s))*
	 * zurückgegeben wird.)
	 */
	
	protected final void shuffle (Collection<? extends S> input, Collection<? super T> result) {
		// Each source element is expanded through toMany, so overriding either toMany or toOne
		// changes every collection method.
		for (S s:input)
			shuffleNotNull(toMany(s), result);
	}
	
	/**
	 * Only null entries are skipped; toMany must return a non-null Iterable, because a null here
	 * fails in the loop.
	 */
	private static <T> void shuffleNotNull (Iterable<T> transformed, Collection<? super T> result) {
		for (T t:transformed)
			if (t != null)
				result.add(t);		
	}
	
	/**
	 * Nicht die ganze Liste sammeln, sondern unmittelbar den ersten Treffer ermitteln.
	 * Falls keine Elemente im Ergebnis vorhanden sind, wird null zurückgeliefert.
	 */
	
	public final T firstResult(Collection<? extends S> input) {
		// Stops at the first source that yields a result, so later sources are never transformed.
		for (S s:input) {
			T t = firstResult(s);
			
			if(t != null) return t;
		}
		return null;
	}
		
	/**
	 * Das "erste" Element der Kollektion, die toMany für s liefert.
	 * 
	 * Hierbei ist es wichtig, dass die Reihenfolge, in der die 
	 * Collection vorliegt, die meiste Aussagekraft besitzt.
	 * 
	 * Das erste Objekt in dieser Reihenfolge wird zurückgegeben,
	 * oder null, falls kein Ergebnis vorliegt.
	 */
	
	public T firstResult(S s) {
		// Only the first entry is taken; if that entry is null the method returns null even when
		// later entries are non-null.
		Iterable<T> result = toMany(s);
		
		// Guards against an overriding toMany that returns null, which shuffle and
		// asFilter(targetFilter) do not tolerate.
		if(result != null) {
			Iterator<T> iterator = result.iterator(); 
			if(iterator.hasNext()) return iterator.next();			
		}

		return null;
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion input, transformiert sie und liefert einen Boolean zurück,
	 * der zum Ausdruck bringt, ob dabei mindestens ein Objekt herausgekommen ist.
	 * Achtung: Die Elemente selbst werden keineswegs zurückgegeben, sondern verworfen!
	 * 
	 * @param input Die betroffene Kollektion
	 */
    
	public final boolean hasResult(Collection<? extends S> input) {
		for (S s : input) {
			// Stops transforming at the first source that gives a result.
			if(hasResult(s)) return true;
		}
		return false;
	}
	
	/**
	 * Abgeschwächt für genau ein Element.
	 */
	
	public final boolean hasResult(S input) {
		return firstResult(input) != null;
	}
	
	/**
	 * Überprüft alle Elemente der Kollektion col und transformiert sie nach dem Muster von Transformer.
	 * Die Ergebnisse werden in einem Set gesammelt, null-Ergebnisse werden ausgelassen.
	 * 
	 * @param col Quell-Kollektion auf die wir uns beziehen.
	 */	
	
	public final Set<T> transformedSet(Collection<? extends S> col){
		Set<T> result = new HashSet <T>();
		shuffle(col, result);
		return result;
	}

	/**
	 * Die Transformations-Funktion für ein einzelnes Quellobjekt. Standardmäßig wird das Ergebnis von toOne
	 * als einelementige bzw. leere Kollektion geliefert. Unterklassen, die mehrere Ergebnisse pro Quellobjekt
	 * liefern, überschreiben diese Methode.
	 */
	public Iterable<T> toMany (S be) {
		// With the default toOne every result is empty, so a subclass must override toOne or
		// toMany to produce anything.
		return toCollection(toOne(be));
	}

	private static <T> Iterable<T> toCollection (T t) {
		// A null result becomes an empty collection, so a null from toOne never reaches the result
		// collections.
		if(t == null)
			return Collections.emptySet();
		else	
			return Collections.singleton(t);
	}
	
	/**
	 * s ist das Quellobjekt, das auf passende Weise ausgewertet werden soll.
	 * @param be Das Quellobjekt
	 * @return Das Zielobjekt oder null wenn keines generiert wurde.
	 */
	public T toOne (S be) {
		// Default yields no result for any input; subclasses override this for the one-to-one
		// case.
		return null;
	}
	
	/** Einfachster Fall - liefert das Objekt selbst, falls es vom gegebenen Typ ist, sonst null.
	 * 
	 * @param type Zieltyp
	 */
	public static <S, T extends S> AbstractTransformer<S, T> forType (final Class<T> type) {
		return new AbstractTransformer<S, T> () {
			@Override
			public T toOne(S be) {
				// isInstance is false for null, so a null input gives null.
				if(type.isInstance(be))
					return type.cast(be);
				else
					return null;
			}	
		};
	}
	
	/**
	 * Wir können auch als Filter fungieren, der
	 * nur Elemente durchlässt, aus denen wir auch etwas machen können.
	 */
	
	public AbstractFilter<S> asFilter() {
		// Accepts an element whenever firstResult is non-null, so the result is computed and then
		// thrown away.
		return new AbstractFilter<S> () {
			@Override
			public boolean accept(S be) {
				return hasResult(be);
			}
		};
	}
	
	/**
	 * Wir können auch im internen Typ als Filter fungieren: Elemente werden durchgelassen, wenn mindestens
	 * eines ihrer Ergebnisse vom targetFilter akzeptiert wird.
	 */
	
	public AbstractFilter<S> asFilter(final AbstractFilter<T> targetFilter) {
		return new AbstractFilter<S> () {
			@Override
			public boolean accept(S be) {
				
				// Null entries from toMany are passed to targetFilter as they are, unlike in
				// shuffle.
				Iterable<T> many = toMany(be);
				for (T t:many) {
					if(targetFilter.accept(t))
						return true;
				}
				
				return false;
			}
		};
	}
}
