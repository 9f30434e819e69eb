/*
 * Exports a factory to a plain XML file. It copies the persistent class list, drops the review and
 * requirement classes from the copy, deletes any old file, then passes the list and factory to
 * FactorySerializer.write with the XStream from getMOSTXStream. Errors are printed and not passed
 * on.
 */
package de.evrirel.eedb.network.exchange.serializer;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.tellevo.util.LOG;

import java.io.File;
import java.util.ArrayList;

public class FactoryExport {
	
    public static void export(DBFactoryClient fct, String filename) {

    	// Working on a copy keeps the shared static list unchanged by the removals below; removing
    	// a class that is not in the list does nothing.
    	ArrayList<Class<? extends DBObject>> persClasses = new ArrayList<Class<? extends DBObject>>(DBFactory.PERSISTENT_CLASSES);
    	
    	persClasses.remove(Vehicle.class);
    	persClasses.remove(EcuType.class);
    	persClasses.remove(Review.class);
    	persClasses.remove(Bussystem.class);
    	persClasses.remove(Requirement.class);
    	persClasses.remove(RequirementModule.class);
    	persClasses.remove(RequirementCategory .class);
    	persClasses.remove(SignalDeleteRequirement.class);
    	persClasses.remove(SignalImportRequirement.class);
    	persClasses.remove(CommunicationPortRequirement.class);
    	persClasses.remove(ProtectionPortRequirement.class);
        		
		try {
			File file = new File(filename);
			// A failed delete is only logged, and the write below is still tried on the same path.
			if (file.exists() && !file.delete())
				LOG.logger().info("Could not delete file "+file.getName());
		

			FactorySerializer.write(fct, FactorySerializer.getMOSTXStream(), file, persClasses, fct.getConfiguration());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

    	
    }
}
