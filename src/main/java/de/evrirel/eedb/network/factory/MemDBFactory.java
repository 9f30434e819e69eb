package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * In-memory factory for the whole database model, used by the test editor; its content is saved
 * to and loaded from a busnet database file.
 */
public class MemDBFactory extends MemoryFactory {

	/**
	 * The classes of the database and the review's export attributes, which the database keeps
	 * beside them.
	 */
	private static final Collection<Class<? extends DBObject>> ALL_CLASSES = new ArrayList<Class<? extends DBObject>>(DBFactory.PERSISTENT_CLASSES);

	static {
		// Added to a copy, so DBFactory.PERSISTENT_CLASSES itself is not changed.
		ALL_CLASSES.add(EcuTypeExportAttribute.class);
		ALL_CLASSES.add(ReviewRequirementExportAttribute.class);
	}

	/** null until the factory is saved to or loaded from a file */
	private File file;

	public MemDBFactory(IFactoryController controller) {
		super(controller);
	}

	/**
	 * The classes of the database; static, because the MemoryFactory constructor asks for them
	 * before this object's fields are set.
	 */
	@Override
	public Collection<Class<? extends DBObject>> getPersistentClasses() {
		return DBFactory.PERSISTENT_CLASSES;
	}

	@Override
	public Collection<Class<? extends DBObject>> getAllPersistentClasses() {
		// Unlike getPersistentClasses, this includes the two export attribute classes.
		return ALL_CLASSES;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File pFile) {
		file = pFile;
	}
}
