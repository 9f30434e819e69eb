package de.evrirel.eedb.network.ui.can.panels;

/**
 * Details of a signal as the MOST editor shows them, in place of SignalUIDetails (see
 * ElementDetailsUI and MOSTEditorMergePanel): the same length, sign, byte order, quality and
 * encoding details.
 */
public class SignalForMOSTUIDetails extends SignalUIDetails
{
	public SignalForMOSTUIDetails()
	{
		super();
		// Has its own component name, so it can be told apart from a SignalUIDetails by name.
		setName("SignalForMOSTUIDetails");
	}
}
