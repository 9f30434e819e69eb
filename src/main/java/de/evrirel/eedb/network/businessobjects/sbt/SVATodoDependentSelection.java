package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.math.BigInteger;
import java.util.Collection;

public class SVATodoDependentSelection extends SVATodoSelection {

	private static final long serialVersionUID = -2845067902524055665L;

	public Class<? extends DBObject> depenentElementClass;
	private BigInteger dependentElementID;

	public SVATodoDependentSelection(Collection<? extends DBObject> elementChoices) {
		super(elementChoices);
	}

	public SVATodoDependentSelection(DBObject dependentElement, Collection<? extends DBObject> elementChoices) {
		super(elementChoices);
		// A null dependent is rejected because the ID is needed for every later comparison.
		if (dependentElement == null) {
			throw new UnsupportedOperationException("You must provide dependentElement for initialization !");
		}
		depenentElementClass = dependentElement.getClass();
		dependentElementID = dependentElement.getId();
	}

	@Override
	protected boolean equals(SVATodoSelection o) {
		return super.equals(o) && o instanceof SVATodoDependentSelection
				&& dependentElementID.equals(((SVATodoDependentSelection) o).dependentElementID);
	}

	@Override
	public boolean matches(Collection<? extends DBObject> elements, DBObject dependent) {
		// A null dependent never matches, and a dependent with another ID fails even when the
		// element class fits.
		return super.matches(elements, dependent) && dependent != null && dependent.getId().equals(dependentElementID);
	}

}
