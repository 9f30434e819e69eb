/*
 * Configures the XStream-based XMLSerializer for MOST DB XML by overriding its hooks: which fields
 * are left out of the output, which exception reports a bad file, which read objects enter a
 * factory, and which converters XStream uses. MOSTDBExport creates one per export run and calls
 * writeZipped with an XMLFactory set to the MOSTDB format. The class keeps no state of its own;
 * its settings go into the inherited omitFields and the XStream instance passed in.
 */
package de.evrirel.eedb.network.exchange.mostdb;

import com.thoughtworks.xstream.XStream;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.serializer.XMLSerializer;
import de.evrirel.eedb.network.exchange.xml.importing.InvalidMOSTDBException;
import de.evrirel.eedb.network.factory.AbstractFactory;

import java.io.File;

public final class MOSTXMLSerializer extends XMLSerializer
{

	@Override
	protected void initOmitFields()
	{
		// data not required
		omitFields.put(DBObject.class, "mId");
		omitFields.put(Version.class, "documentLinks");
		omitFields.put(Version.class, "rights");
		omitFields.put(Version.class, "visibility");
		omitFields.put(StandardElement.class, "configAssignments");
		// do not output back-references
		omitFields.put(Element.class, "backLayoutInfos");
		omitFields.put(MOSTFBlock.class, "backInfos");
		omitFields.put(MOSTFBlock.class, "backFBlockInstances");
		omitFields.put(MOSTFBlock.class, "backTriggerings");
		// functionGroups is left out on both MOSTFBlock and MOSTFunction, so neither side of that
		// link is written.
		omitFields.put(MOSTFBlock.class, "functionGroups");
		omitFields.put(MOSTFunction.class, "functionGroups");
		// do not output CAN signal decoding (back-references)
		omitFields.put(AbstractSignalEncodingAttributes.class, "errorValue");
		omitFields.put(AbstractSignalEncodingAttributes.class, "logicalEncoding");
		omitFields.put(AbstractSignalEncodingAttributes.class, "physicalEncoding");
		omitFields.put(Signal.class, "backLinSlaveParameters");
		omitFields.put(Signal.class, "backSignalPositions");
		omitFields.put(Signal.class, "errorValue");
		omitFields.put(Signal.class, "globalSignalEncoding");
		omitFields.put(Signal.class, "globalEncodingDefined");
		omitFields.put(Signal.class, "wordType");
		omitFields.put(Signal.class, "initValKMatrixExport");
		omitFields.put(Signal.class, "dbcNWM_WakeupAllowed");
		omitFields.put(Signal.class, "dbcGenSigMissingSourceValue");
		omitFields.put(Signal.class, "dbcGenSigFuncType");
		omitFields.put(MOSTUnit.class, "backSignalEncodingPhysicalRanges");
		omitFields.put(OptypeCall.class, "backTriggerings");
		omitFields.put(OptypeCall.class, "backInfos");
		omitFields.put(OptypeCallPosition.class, "backSubInfos");
	}	
	
	@Override
	protected LocalizedException createException(File file)
	{
		// Only the file's name, not its path, goes into the exception.
		return new InvalidMOSTDBException(file.getName());
	}

	/**
	 * Decides for each read object whether it enters fct. A MOSTUnit is taken only when fct holds
	 * no unit of that name yet, so a second unit with an existing name is skipped; as this check
	 * comes first, it applies even if MOSTUnit is also an Element. Otherwise only Element and
	 * FunctionCatalogAttributes instances pass.
	 */
	@Override
	protected boolean importObject(AbstractFactory fct, Object o)
	{
		if(o instanceof MOSTUnit)
			return fct.readAllObjectsWithName(MOSTUnit.class, ((MOSTUnit)o).getName()).isEmpty();
		return o instanceof Element || o instanceof FunctionCatalogAttributes;
	}

	/**
	 * Registers the four inherited converter constants on xs; XStream prefers a later-registered
	 * converter among those of equal priority, so the order counts if two handle the same type.
	 */
	@Override
	protected void registerConverter(XStream xs)
	{
		xs.registerConverter(MOST_FUNCT_CLASS_CONV);
		xs.registerConverter(MOST_OPTYPE_CONV);
		xs.registerConverter(MOST_PARAM_CONV);
		xs.registerConverter(ACCESS_VIS_CONV);
	}	
}
