package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.ObfuscatedObject;

/**
 * Base model for tables whose rows are the SubTransformations of one Transformation.
 */
public abstract class SubTransformationTableModel<T extends SubTransformation> extends
		TransformationTableModel<T> {

	/**
	 * @param pColumnNames
	 * @param pColumnClasses
	 * @param pPrioritizedColumns
	 */
	protected SubTransformationTableModel(final String[] pColumnNames, final Class<?>[] pColumnClasses,
			final int[][] pPrioritizedColumns) {
		super(pColumnNames, pColumnClasses, pPrioritizedColumns);
	}

	/**
	 * Returns null for a null subInfo without touching info. Otherwise the wrapper is created with
	 * its flag set to true exactly when info.isAllowedToView refuses the current user.
	 */
	@SuppressWarnings("unused")
	protected ObfuscatedObject<AbstractSubInfoWrapper> wrapSubInfo(final AbstractInfo info,
			final AbstractSubInfo subInfo) {
		if ( subInfo != null ) {
			final AbstractSubInfoWrapper wrapper = new SubInfoWrapper(subInfo);
			boolean visible = info.isAllowedToView(getUser(), subInfo);
			return ObfuscatedObject.create(wrapper, !visible);
		}
		return null;
	}

	/**
	 * A null wrapper gives null.
	 */
	protected static AbstractSubInfo getSubInfo(final SubInfoWrapper wrapper) {
		return (wrapper != null) ? wrapper.subInfo : null;
	}

	/**
	 * Aktualisiert die übergebene Transformation im Model.
	 */
	public abstract void setTransformation(Transformation trafo);

	public abstract Transformation getTransformation();

	/**
	 * Fügt eine neue Zeile im Model vornen an, welches für das übergebene
	 * {@link SignalPosition position} zuständig ist. Das übergebene Ziel wird dabei
	 * auch gesetzt.
	 *
	 * @param position
	 *            : Zielposition für die eine neue Transformation angelegt werden
	 *            soll
	 * @return Die neu angelegte Transformation, oder <code>null</code> wenn
	 *         bereits eine vorhanden ist.
	 */
	public SubTransformation addRowForDestination(final SignalPosition position) {
		// If a sub transformation for the position's signal already exists in the registered
		// configuration, this returns null and leaves both the model and the transformation
		// unchanged.
		Transformation trafo = getTransformation();
		Signal signal = position.getSignal();
		if ( trafo.findSubTransformation(signal, UIController.getUIController().getConfigurationRegistered(), false) != null ) {
			// An Transformation with the same Signal as Source is already existing, so we
			// don't create a new one
			return null;
		}
		// source not existing at all
		SubTransformation newSubTrafo = getTransformation().addSubTransformation();
		// The destination is set before the row is inserted, so listeners see the new row already
		// filled in.
		newSubTrafo.setDestinationSubInfo(new MessageSubInfo(position));
		// The cast is unchecked: T must be the type that addSubTransformation creates for this
		// model.
		addRowObjectAtBeginning((T) newSubTrafo);
		return newSubTrafo;
	}
}
