package de.evrirel.eedb.network.exchange.serializer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.AbstractFactory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MultiMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes the elements of a factory with XStream into a zip archive holding one XML entry, and reads
 * such an archive back into a factory. Subclasses choose the omitted fields, the converters, the
 * objects taken over on import and the exception for an unreadable file.
 */
public class XMLSerializer
{
    protected static final SingleValueConverter MOST_OPTYPE_CONV = FactorySerializer.MOST_OPTYPE_CONV;
    protected static final SingleValueConverter MOST_FUNCT_CLASS_CONV = FactorySerializer.MOST_FUNCT_CLASS_CONV;
    protected static final SingleValueConverter MOST_PARAM_CONV = FactorySerializer.MOST_PARAM_CONV;
    protected static final SingleValueConverter ACCESS_VIS_CONV = FactorySerializer.ACCESS_VIS_CONV;

    /**
     * The same charset is used for writing and reading, so a written file is read back unchanged.
     */
    private static final String ENC = "UTF-8";

    /** Fields left out of the XML, per declaring class */
    @SuppressWarnings("rawtypes")
    protected final MultiMap<Class, String> omitFields = new MultiMap<Class, String>();

    public XMLSerializer()
    {
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and must not rely on them.
        initOmitFields();
    }

    /**
     * The file is the whole model, which reads all of its values and back links (such as the
     * signals' positions and encodings) when opened again. Left out are only the lookup caches
     * that mark a miss with a static object, which a read copy no longer is.
     */
    protected void initOmitFields()
    {
        omitFields.put(BusWithMessageTriggerings.class, "structuregMap");
        omitFields.put(AbstractInfo.class, "triggeringsMap");
    }

    /**
     * Hook for converters of objects that must keep their identity, such as named constants.
     */
    protected void registerConverter(XStream xs)
    {
        // none by default
    }

    /**
     * The exception reported when the file is no readable archive.
     */
    protected LocalizedException createException(File file)
    {
        // Only the file name, not its path, goes into the exception.
        return new InvalidBUSNETDBException(file.getName());
    }

    /**
     * Decides whether a read object is taken over into the factory.
     */
    protected boolean importObject(AbstractFactory fct, Object o)
    {
        // Takes over every object by default.
        return true;
    }

    /**
     * The XStream with the package aliases, the omitted fields and the converters of this
     * serializer. Only the types of this program may be read.
     */
    @SuppressWarnings("rawtypes")
    protected XStream createXStream()
    {
        XStream xs = FactorySerializer.getMOSTXStream();
        // by pattern, as the wildcards leave out the anonymous classes (sorted sets keep their comparators)
        xs.allowTypesByRegExp(new String[] { "de\\.evrirel\\.eedb\\..*", "de\\.tellevo\\..*", "org\\.eclipse\\.persistence\\..*" });
        for (Map.Entry<Class, Set<String>> entry : omitFields.entrySet())
        {
            for (String field : entry.getValue())
            {
                xs.omitField(entry.getKey(), field);
            }
        }
        registerConverter(xs);
        return xs;
    }

    /**
     * Writes all objects of the persistent classes of the factory and its catalog attributes.
     * The zip entry is named after the file, e.g. "net.bnetdb" holds "net.xml".
     */
    public void writeZipped(AbstractFactory fct, File file) throws IOException
    {
        // an object of a subclass is read once per persistent superclass, so identity keeps it
        // once
        Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        List<Object> objs = new ArrayList<Object>();
        // the root of the context first: readZipped takes the first root configuration as the context
        Configuration root = fct.getConfiguration() == null ? null : fct.getConfiguration().getRootConfiguration();
        // CONTEXT_CONFIG is never written; adding the root to written also keeps the loop below
        // from writing it a second time.
        if (root != null && root != MemoryFactory.CONTEXT_CONFIG && written.add(root))
        {
            objs.add(root);
        }
        // With the root first, readZipped meets it before any element, so no element of this file
        // is added to the factory's current configuration.
        for (Class<? extends DBObject> clazz : fct instanceof MemoryFactory ? ((MemoryFactory) fct).getAllPersistentClasses() : fct.getPersistentClasses())
        {
            for (Object o : fct.readAllObjects(clazz))
            {
                if (written.add(o))
                {
                    objs.add(o);
                }
            }
        }
        if (fct.getAttributes() != null)
        {
            // Written after all persistent objects and without the identity check.
            objs.add(fct.getAttributes());
        }

        // The whole XML is built in memory so its size is known for the zip entry.
        ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(xmlOut, ENC);
        try
        {
            createXStream().toXML(objs, writer);
        }
        finally
        {
            // Closing the writer flushes the encoder into xmlOut; taking the bytes earlier could
            // lose the end of the XML.
            writer.close();
        }

        String name = file.getName();
        // Drops only the last extension: "a.b.bnetdb" gives "a.b"; a name whose only dot is the
        // first character, such as ".bnetdb", is kept whole.
        String entryName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        byte[] out = xmlOut.toByteArray();
        // An existing file of that name is replaced.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        try
        {
            ZipEntry entry = new ZipEntry(entryName + ".xml");
            entry.setSize(out.length);
            zos.putNextEntry(entry);
            zos.write(out);
            zos.closeEntry();
        }
        finally
        {
            zos.close();
        }
    }

    /**
     * Reads the first entry of the archive and registers the objects that importObject accepts;
     * catalog attributes replace those of the factory. The first root configuration of the file
     * becomes the configuration of the factory; a file without one puts its elements into the
     * configuration of the factory. A file that is missing, no archive or an empty one gives the
     * exception of createException.
     */
    @SuppressWarnings("unchecked")
    public List<LocalizedException> readZipped(AbstractFactory fct, File file) throws IOException
    {
        List<LocalizedException> exceptions = new ArrayList<LocalizedException>();
        ZipFile zipfile;
        try
        {
            // Every open failure, not only a file that is no archive, is reported as the exception
            // of createException rather than thrown.
            zipfile = new ZipFile(file);
        }
        catch (IOException e)
        {
            exceptions.add(createException(file));
            return exceptions;
        }
        try
        {
            if (!zipfile.entries().hasMoreElements())
            {
                exceptions.add(createException(file));
                return exceptions;
            }
            // Only the first entry is read, whatever its name; any others are ignored.
            ZipEntry ze = zipfile.entries().nextElement();
            Reader reader = new InputStreamReader(new BufferedInputStream(zipfile.getInputStream(ze)), ENC);
            List<Object> objs;
            try
            {
                // A file whose XML root is not a list fails here with a ClassCastException.
                objs = (List<Object>) createXStream().fromXML(reader);
            }
            finally
            {
                reader.close();
            }

            // Registration starts only after the whole XML is read, so a parse error leaves the
            // factory untouched.
            fct.startRegister();
            Configuration root = null;
            for (Object o : objs)
            {
                if (!importObject(fct, o))
                {
                    continue;
                }
                // Attributes are set, not registered; a later one in the list replaces an earlier
                // one.
                if (o instanceof FunctionCatalogAttributes)
                {
                    fct.setAttributes((FunctionCatalogAttributes) o);
                    continue;
                }
                // Only the first root configuration is taken; later roots are registered like
                // other objects. Elements before the root go into the factory's current
                // configuration, elements after it do not.
                if (root == null && o instanceof Configuration && ((Configuration) o).getSuperConfiguration() == null)
                {
                    root = (Configuration) o;
                }
                else if (root == null && o instanceof Element)
                {
                    // Needs the factory to have a configuration when elements come before any
                    // root.
                    fct.getConfiguration().addElement((Element) o);
                }
                fct.registerObject(o);
            }
            if (root != null)
            {
                // Switched only after the loop, so elements added before the root stay in the
                // previous configuration.
                fct.setConfiguration(root);
            }
        }
        finally
        {
            zipfile.close();
        }
        // An empty list on success; read errors inside the entry are thrown, not listed.
        return exceptions;
    }
}
