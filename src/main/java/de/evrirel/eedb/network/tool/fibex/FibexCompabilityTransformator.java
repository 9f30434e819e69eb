package de.evrirel.eedb.network.tool.fibex;

import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.util.FileUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class to make the fibex export compatible to fibex tools 
 *
 */
public class FibexCompabilityTransformator {
	
	/** Divisionline for log */
	private static final String DIVISION_LINE = 
		"=====================================================================================";
	
	/**
	 * Method to make the fibex compatibility transformations
	 * @param pParameters The method works on the MOST parameters of the MOST container objects
	 * @param pLogStream The outputstream of the errorlogfile is used to write ones the whole 
	 * 					 transformations into it.
	 * @param pMoveStreamCaseDescriptions Flag to decide if streamcase descriptions should be put into the parameter descriptions
	 * @param pAddArrayNamesAndDescriptions Flag to decide if array definition name and description should be put into the parameter descriptions
	 * @param pAddRecordNamesAndDescriptions Flag to decide if record definition name and description should be put into the parameter descriptions
	 * @return True if changes have been performed
	 *  
	 * @throws IOException In case something went wrong while writing to the log
	 */
	public static boolean fibexCompatibilityTransformations(
			Collection<MOSTParameter> pParameters, OutputStreamWriter pLogStream,
			boolean pMoveStreamCaseDescriptions, boolean pAddArrayNamesAndDescriptions,
			boolean pAddRecordNamesAndDescriptions) throws IOException {
		
		// This is OR-ed over all three passes, so it ends up true if any single parameter changed
		// in any pass.
		boolean changesMade = false;
		
		// Each enabled pass writes its own header and division line before its entries, even if no
		// parameter is changed afterwards.
		if(pMoveStreamCaseDescriptions) {
		
			pLogStream.write(ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.moveStreamCaseDescriptions")+FileUtils.LINE_SEPARATOR);	
			pLogStream.write(DIVISION_LINE + FileUtils.LINE_SEPARATOR);
			
			// The passes run in a fixed order (stream cases, then arrays, then records), and each
			// one appends to the description left by the one before.
			for (MOSTParameter parameter : pParameters) {
				// The |= keeps a true from an earlier parameter; the call still runs for every
				// parameter.
				changesMade |= moveStreamCaseDescriptions(parameter,pLogStream);
			}
		}
		
		if(pAddArrayNamesAndDescriptions) {
			
			pLogStream.write(ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.addArrayNamesAndDescriptions")+FileUtils.LINE_SEPARATOR);	
			pLogStream.write(DIVISION_LINE + FileUtils.LINE_SEPARATOR);
			
			for (MOSTParameter parameter : pParameters) {
				changesMade |= addArrayNamesAndDescriptions(parameter,pLogStream);
			}
		}
		
		if(pAddRecordNamesAndDescriptions) {
			
			pLogStream.write(ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.addRecordNamesAndDescriptions")+FileUtils.LINE_SEPARATOR);	
			pLogStream.write(DIVISION_LINE + FileUtils.LINE_SEPARATOR);
			
			for (MOSTParameter parameter : pParameters) {
				changesMade |= addRecordNamesAndDescriptions(parameter,pLogStream);
			}			
		}
		
		return changesMade;
	}
	
	/** 
	 * Moves the descriptions of the record definitions to the parameter description. Puts stuff into the protocol.
	 * @param pParameter
	 * @param pLogStream
	 * @return True if changes have been performed
	 * @throws IOException
	 */
	private static boolean addRecordNamesAndDescriptions(MOSTParameter pParameter, OutputStreamWriter pLogStream) throws IOException {
		
		boolean changesMade = false;
		// The description is read before the type check; only the record branch below uses it.
		String parameterDescription = pParameter.getDescription();
		
		// Parameters whose property is not a record are left untouched and report no change.
		if(pParameter.getProperty() instanceof ParameterRecordProperty) {
			
			// Get the RecordProperty of the parameter
			ParameterRecordProperty recordProperty = (ParameterRecordProperty)pParameter.getProperty();
			
			// Check the record name and description for length
			if( (recordProperty.getRecordName() != null && recordProperty.getRecordName().length() > 0) || 
			    (recordProperty.getRecordDescription() != null && recordProperty.getRecordDescription().length() > 0) ) {
				
				// Null and the empty string are both treated as absent.
				boolean recordNameNotEmpty = recordProperty.getRecordName() != null && recordProperty.getRecordName().length() > 0;
				boolean recordDescriptionNotEmpty = recordProperty.getRecordDescription() != null && recordProperty.getRecordDescription().length() > 0;
				
				if(recordNameNotEmpty || recordDescriptionNotEmpty) {
							
					String trecordNameTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.trecordName");
					String trecordDescriptionTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.trecordDescription");
					String mostParameterTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.mostParameter");
					
					// Build the string which is written to the log
					String recordNameAndDescription = 
					(recordNameNotEmpty ? "\t"+trecordNameTransl+":"+recordProperty.getRecordName()+"\n" : "")+
					(recordDescriptionNotEmpty ? "\t"+trecordDescriptionTransl+":"+recordProperty.getRecordDescription() : "");
					
					// Set the description
					pParameter.setDescription(parameterDescription +
						(recordNameNotEmpty ? "\n---\n"+recordProperty.getRecordName() : "") + 
						(recordDescriptionNotEmpty ? "\n---\n"+recordProperty.getRecordDescription() : ""));
					
					// Write into the log output stream
					pLogStream.write(mostParameterTransl+" "+pParameter.getNameAndNumber()+":"+FileUtils.LINE_SEPARATOR);
					pLogStream.write(recordNameAndDescription+FileUtils.LINE_SEPARATOR);
					pLogStream.write(FileUtils.LINE_SEPARATOR);
					
					// This is reached only after both the description and the log have been
					// written.
					changesMade = true;
					
				} 
			}
		}
		return changesMade;
	}
	
	/** 
	 * Moves the descriptions of the array definitions to the parameter description. Puts stuff into the protocol.
	 * @param pParameter
	 * @param pLogStream
	 * @return True if changes have been performed
	 * @throws IOException
	 */
	private static boolean addArrayNamesAndDescriptions(MOSTParameter pParameter, OutputStreamWriter pLogStream) throws IOException {
		
		boolean changesMade = false;
		String parameterDescription = pParameter.getDescription();
		
		// Only array properties are handled; any other property type returns false.
		if(pParameter.getProperty() instanceof ParameterArrayProperty) {
			
			// Get the ArrayProperty of the parameter
			ParameterArrayProperty arrayProperty = (ParameterArrayProperty)pParameter.getProperty();
			
			// Check the array name and description for length
			if( (arrayProperty.getName() != null && arrayProperty.getName().length() > 0) || 
			    (arrayProperty.getDescription() != null && arrayProperty.getDescription().length() > 0) ) {
				
				// An array counts as having a name or description only if the value is non-null
				// and non-empty.
				boolean arrayNameNotEmpty = arrayProperty.getName() != null && arrayProperty.getName().length() > 0;
				boolean arrayDescriptionNotEmpty = arrayProperty.getDescription() != null && arrayProperty.getDescription().length() > 0;
				
				if(arrayNameNotEmpty || arrayDescriptionNotEmpty) {
							
					String tarrayNameTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.tarrayName");
					String tarrayDescriptionTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.tarrayDescription");
					String mostParameterTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.mostParameter");
					
					// Build the string which is written to the log
					String arrayNameAndDescription = 
					(arrayNameNotEmpty ? "\t"+tarrayNameTransl+":"+arrayProperty.getName()+"\n" : "")+
					(arrayDescriptionNotEmpty ? "\t"+tarrayDescriptionTransl+":"+arrayProperty.getDescription() : "");
					
					// Set the description
					pParameter.setDescription(parameterDescription +
						(arrayNameNotEmpty ? "\n---\n"+arrayProperty.getName() : "") + 
						(arrayDescriptionNotEmpty ? "\n---\n"+arrayProperty.getDescription() : ""));
					
					// Write into the log output stream
					pLogStream.write(mostParameterTransl+" "+pParameter.getNameAndNumber()+":"+FileUtils.LINE_SEPARATOR);
					pLogStream.write(arrayNameAndDescription+FileUtils.LINE_SEPARATOR);
					pLogStream.write(FileUtils.LINE_SEPARATOR);
					
					changesMade = true;
				} 
			}
		}	
		return changesMade;
	}
	
	/** 
	 * Moves the stream case descriptions to the parameter description. Puts stuff into the protocol.
	 * @param pParameter
	 * @param pLogStream
	 * @return True if changes have been performed
	 * @throws IOException
	 */
	private static boolean moveStreamCaseDescriptions(MOSTParameter pParameter, OutputStreamWriter pLogStream) throws IOException {
		
		boolean changesMade = false;
		String parameterDescription = pParameter.getDescription();
		
		if(pParameter.getProperty() instanceof ParameterStreamProperty) {
			
			// Get the streamproperty of the parameter
			ParameterStreamProperty streamProperty = (ParameterStreamProperty)pParameter.getProperty();
			
			// Get the description of all stream cases
			StringBuffer streamCaseDescriptions = new StringBuffer();
			
			// Sort the collection to get a defined order
			List streamCases = new ArrayList(streamProperty.getStreamCases());
			
			// The stream cases are sorted by indicator so that the merged text and the log come
			// out in the same order on every run.
			Collections.sort(streamCases,new Comparator() {
				@Override
				public int compare(Object streamCaseObj1, Object streamCaseObj2) {
					ParameterStreamCase streamCase1 = (ParameterStreamCase)streamCaseObj1;
					ParameterStreamCase streamCase2 = (ParameterStreamCase)streamCaseObj2;
					int res = IntegerRange.IntegerRangeComparator.getInstance().compare(streamCase1.getIndicator(), streamCase2.getIndicator());
					if(res != 0) { return res; }
					// Equal indicators on distinct objects never compare as 0, so their relative
					// order is not fixed.
					return streamCaseObj1==streamCaseObj2?0:-1;
				}
			});
			
			for(Object streamCaseObj:streamCases) {
				
				ParameterStreamCase streamCase = (ParameterStreamCase)streamCaseObj;
				
				// The indicator is only shown for complex streams
				String indicator = streamCase.getIndicatorAsString();
				// Simple streams show "-" instead of the indicator, e.g. " -:text;" rather than "
				// 3:text;".
				if(!streamProperty.isComplexStream()) {
					indicator = "-";
				}
				String streamCaseDescription = streamCase.getDescription();
				
				// Dont add if description is empty
				if(streamCaseDescription != null && streamCaseDescription.length() != 0) {
				
					// Each entry has the form " <indicator>:<description>;", e.g. " 1:on; 2:off;".
					streamCaseDescriptions.append(" "+indicator+":"+streamCaseDescription+";");
					
					// Clear old description
					streamCase.setDescription("");
				}
			}
			
			// If changes have been made perform changes
			if(streamCaseDescriptions.length() > 0) {
				
				// Set the description
				pParameter.setDescription(parameterDescription + "\n---\n" + streamCaseDescriptions);
				
				// Write into the logstream
				String mostParameterTransl = ExchangeResources.getString("FibexCompabilityTransformator.fibexCompatibility.mostParameter");
				pLogStream.write(mostParameterTransl+" "+pParameter.getNameAndNumber()+":"+FileUtils.LINE_SEPARATOR);
				// The log shows the same joined entries that were written into the description.
				pLogStream.write("\t"+streamCaseDescriptions+FileUtils.LINE_SEPARATOR);
				pLogStream.write(FileUtils.LINE_SEPARATOR);
				
				changesMade = true;
			}
		}
		
		return changesMade;
	}
	
}
