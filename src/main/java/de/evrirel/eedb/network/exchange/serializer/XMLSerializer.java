package de.evrirel.eedb.network.exchange.serializer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.AbstractFactory;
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
import java.util.zip.ZipException;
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

    private static final String ENC = "UTF-8";

    /** Fields left out of the XML, per declaring class */
    @SuppressWarnings("rawtypes")
    protected final MultiMap<Class, String> omitFields = new MultiMap<Class, String>();

    public XMLSerializer()
    {
        initOmitFields();
    }

    /**
     * Takes over the fields that the factory serializer leaves out.
     */
    @SuppressWarnings("rawtypes")
    protected void initOmitFields()
    {
        for (Map.Entry<Class, Set<String>> entry : FactorySerializer.omitFields.entrySet())
        {
            for (String field : entry.getValue())
            {
                omitFields.put(entry.getKey(), field);
            }
        }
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
        return new InvalidBUSNETDBException(file.getName());
    }

    /**
     * Decides whether a read object is taken over into the factory.
     */
    protected boolean importObject(AbstractFactory fct, Object o)
    {
        return o instanceof Element || o instanceof FunctionCatalogAttributes;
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
     * Writes all elements of the persistent classes of the factory and its catalog attributes.
     * The zip entry is named after the file, e.g. "net.bnetdb" holds "net.xml".
     */
    public void writeZipped(AbstractFactory fct, File file) throws IOException
    {
        // an object of a subclass is read once per persistent superclass, so identity keeps it
        // once
        Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        List<Object> objs = new ArrayList<Object>();
        for (Class<? extends DBObject> clazz : fct.getPersistentClasses())
        {
            if (Element.class.isAssignableFrom(clazz))
            {
                for (Object o : fct.readAllObjects(clazz))
                {
                    if (written.add(o))
                    {
                        objs.add(o);
                    }
                }
            }
        }
        if (fct.getAttributes() != null)
        {
            objs.add(fct.getAttributes());
        }

        ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(xmlOut, ENC);
        try
        {
            createXStream().toXML(objs, writer);
        }
        finally
        {
            writer.close();
        }

        String name = file.getName();
        String entryName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        byte[] out = xmlOut.toByteArray();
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
     * Reads the first entry of the archive and registers the objects that importObject accepts:
     * elements go into the configuration of the factory, catalog attributes replace those of the
     * factory. A file that is no archive, or an empty one, gives the exception of createException.
     */
    @SuppressWarnings("unchecked")
    public List<LocalizedException> readZipped(AbstractFactory fct, File file) throws IOException
    {
        List<LocalizedException> exceptions = new ArrayList<LocalizedException>();
        ZipFile zipfile;
        try
        {
            zipfile = new ZipFile(file);
        }
        catch (ZipException e)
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
            ZipEntry ze = zipfile.entries().nextElement();
            Reader reader = new InputStreamReader(new BufferedInputStream(zipfile.getInputStream(ze)), ENC);
            List<Object> objs;
            try
            {
                objs = (List<Object>) createXStream().fromXML(reader);
            }
            finally
            {
                reader.close();
            }

            fct.startRegister();
            for (Object o : objs)
            {
                if (!importObject(fct, o))
                {
                    continue;
                }
                if (o instanceof Element)
                {
                    Element e = (Element) o;
                    fct.getConfiguration().addElement(e);
                    fct.registerObject(e);
                }
                else if (o instanceof FunctionCatalogAttributes)
                {
                    fct.setAttributes((FunctionCatalogAttributes) o);
                }
            }
        }
        finally
        {
            zipfile.close();
        }
        return exceptions;
    }
}
