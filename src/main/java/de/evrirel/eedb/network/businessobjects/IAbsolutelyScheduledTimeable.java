package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritedValue;

import java.util.Collection;

/**
 * A configurable object with absolutely scheduled timings kept per configuration.
 */
public interface IAbsolutelyScheduledTimeable extends Configurable {
	
	/**
	 * Setzt die Timings fuer die gegebene Konfiguration
	 */
	public void setAbsolutelyScheduledTimingsPrim(Configuration cfg, InheritableCollection<AbsolutelyScheduledTiming> value);

	/**
	 * Liefert die Timingliste vor Anwendung der (DeltaTimings oder Event)Referenzen
	 */
	public InheritedValue<Collection<AbsolutelyScheduledTiming>> getAbsolutelyScheduledTimingsPrim(Configuration cfg);

	/**
	 * Liefert die Timingliste fuer die gegebene Konfiguration
	 */
	public Collection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings(Configuration cfg);
}
