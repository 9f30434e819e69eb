/*
 * Imports a FIBEX enumeration data type. initXML turns each enum element into an XMLSynonym
 * holding its numeric value and synonym name. saveInElement first removes all enum elements from
 * the target and then creates new ones from the synonyms in sorted order, so each save rebuilds
 * the list. Like the other data types, calculateElement reuses a merging candidate only if it has
 * the same kind and exactly the same name.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.tellevo.util.CompareTo;

import fibex4.net.asam.xml.fbx.ENUMDATATYPETYPE;
import fibex4.net.asam.xml.fbx.ENUMELEMENTTYPE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class XMLEnumDataType extends XMLDataType<ENUMDATATYPETYPE, EnumDataType>
{

	private List<XMLSynonym> synonyms;
	
	/**
	 * Sorts by value and then by synonym name, and any instance sorts after null. Example: (1,"B")
	 * sorts before (2,"A"), and (1,"A") sorts before (1,"B").
	 */
	private class XMLSynonym implements Comparable<XMLSynonym>
	{
		private BigInteger value;
		private String synonymName;
		@Override
		public int compareTo(XMLSynonym o)
		{
			if (o == null)
			{
				return 1;
			}
			else
			{
				if (CompareTo.compareTo(value, o.value) == 0)
				{
					return CompareTo.compareTo(synonymName, o.synonymName);
				}
				else
				{
					return CompareTo.compareTo(value, o.value);
				}
			}
		}
	}
	
    public XMLEnumDataType (ServiceImportModel model, ENUMDATATYPETYPE enumedatatypetype)
    {
        super(model, enumedatatypetype);
    }
    
    @Override
    protected void initXML(ENUMDATATYPETYPE xmlElement)
    {
    	super.initXML(xmlElement);
    	this.synonyms = new ArrayList<XMLSynonym>();
    	if (xmlElement.getENUMERATIONELEMENTS() != null)
    	{
    		for (ENUMELEMENTTYPE enumType : xmlElement.getENUMERATIONELEMENTS().getENUMELEMENTArray())
			{
    			XMLSynonym synonym = new XMLSynonym();
    			BigInteger value = null;
    			try
    			{
    				// The value is parsed as a decimal long. Text that is not such a number, or is
    				// out of long range, leaves the value null, and the synonym is still added.
    				value = BigInteger.valueOf(Long.parseLong(enumType.getVALUE()));
    			}
    			catch (NumberFormatException e)
				{
				}
    			
    			synonym.value = value;
    			synonym.synonymName = enumType.getSYNONYM();
    			this.synonyms.add(synonym);
			}
    	}
    }
    
    @Override
    protected EnumDataType calculateElement()
    {
    	for (AbstractDataType abstractDataType : getPossibleMergingSet())
    	{
    		if (abstractDataType instanceof EnumDataType && abstractDataType.getName().equals(getShortName()))
    		{
    			return (EnumDataType) abstractDataType;
    		}
		}
        return null;
    }

    @Override
    protected EnumDataType getNewElement()
    {
        return new EnumDataType();
    }

    @Override
    protected void saveInElement(EnumDataType enumDataType)
    {
    	super.saveInElement(enumDataType);
    	// Removing the old elements first means a reused enum ends up with only the imported
    	// elements, with none duplicated or left over.
    	cleanReleations(enumDataType);
    	// Sorting changes this.synonyms in place, so elements are created in value order rather
    	// than XML order.
    	Collections.sort(this.synonyms);
    	for (XMLSynonym synonym : this.synonyms)
		{
			EnumElement enumElement = enumDataType.createEnumElement();
			enumElement.setValue(synonym.value);
			enumElement.setSynonym(synonym.synonymName);
		}
    }

	private void cleanReleations(EnumDataType enumType)
	{
		// Removal goes through a copy so the collection being iterated is not changed during the
		// loop.
		Collection<EnumElement> enumElements = new ArrayList<EnumElement>(enumType.getEnumElements());
		for (EnumElement enumElement : enumElements)
		{
			enumType.removeEnumElement(enumElement);
		}
	}
}
