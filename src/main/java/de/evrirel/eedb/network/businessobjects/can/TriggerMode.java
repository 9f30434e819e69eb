/*
 * Defines four trigger modes whose toString yields hyphenated labels such as
 * "STATIC-PART-TRIGGER"; any other constant falls back to its enum name.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum TriggerMode
{
	TYPE_NONE, TYPE_STATIC_PART, TYPE_DYNAMIC_PART, TYPE_STATIC_OR_DYNAMIC_PART;

	@Override
	public String toString()
	{
		switch (this)
		{
			case TYPE_NONE:
				return "NONE";
			case TYPE_STATIC_PART:
				return "STATIC-PART-TRIGGER";
			case TYPE_DYNAMIC_PART:
				return "DYNAMIC-PART-TRIGGER";
			case TYPE_STATIC_OR_DYNAMIC_PART:
				return "STATIC-OR-DYNAMIC-PART-TRIGGER";
			default:
				return name();
		}
	}
}
