/*
 * Turns a factory into XStream XML and back, either as a plain file or as a ZIP archive with one
 * entry. Writers serialize the list built by writeAllObjects through an OutputStreamWriter in
 * UTF-8. Readers decode the XML to a list, open a register pass on the XMLFactory, and feed each
 * Element into its configuration and registry and each FunctionCatalogAttributes into its
 * attributes. Both sides build their XStream with getMOSTXStream so that the package aliases and
 * the reference mode match. Streams are closed in finally blocks through close and closeAndThrow.
 */
package de.evrirel.eedb.network.exchange.serializer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.IXMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MultiMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public final class FactorySerializer
{
    /**
     * Maps short package aliases to full package names. getMOSTXStream registers every entry, so
     * changing this table changes the element names in written XML, and files written before the
     * change would have to match the new names to be read.
     */
    public static final HashMap<String, String> aliasPackages = new HashMap<String, String>();
    /**
     * put is called with the same class key several times, for example twelve times for Signal, so
     * one class can hold several field names.
     */
    public static final MultiMap<Class, String> omitFields = new MultiMap<Class, String>();

    /**
     * Charset for every reader and writer here; a file must be read with the same charset it was
     * written with.
     */
    private static final String ENC = "UTF-8";

    /**
     * Writes a MOSTOptype as its name alone and rebuilds it through MOSTOptype.named. canConvert
     * compares the exact class with ==, so subclasses do not match.
     */
    static final SingleValueConverter MOST_OPTYPE_CONV = new SingleValueConverter()
    {
        @Override
        public boolean canConvert(Class cl)
        {
            return MOSTOptype.class == cl;
        }

        @Override
        public String toString(Object arg0)
        {
            return ((MOSTOptype) arg0).getName();
        }

        @Override
        public Object fromString(String arg0)
        {
            try
            {
                return MOSTOptype.named(arg0);
            }
            catch (Exception e)
            {
                // Any lookup failure, checked or not, reaches XStream as a RuntimeException that
                // wraps the cause.
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Same name round trip as MOST_OPTYPE_CONV, for MOSTFunctionClassification.
     */
    static final SingleValueConverter MOST_FUNCT_CLASS_CONV = new SingleValueConverter()
    {
        @Override
        public boolean canConvert(Class cl)
        {
            return MOSTFunctionClassification.class == cl;
        }

        @Override
        public String toString(Object arg0)
        {
            return ((MOSTFunctionClassification) arg0).getName();
        }

        @Override
        public Object fromString(String arg0)
        {
            try
            {
                return MOSTFunctionClassification.named(arg0);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Same pattern for MOSTParameterType: its name on write, named on read.
     */
    static final SingleValueConverter MOST_PARAM_CONV = new SingleValueConverter()
    {
        @Override
        public boolean canConvert(Class cl)
        {
            return MOSTParameterType.class == cl;
        }

        @Override
        public String toString(Object arg0)
        {
            return ((MOSTParameterType) arg0).getName();
        }

        @Override
        public Object fromString(String arg0)
        {
            try
            {
                return MOSTParameterType.named(arg0);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Same pattern for AccessVisibility.
     */
    static final SingleValueConverter ACCESS_VIS_CONV = new SingleValueConverter()
    {
        @Override
        public boolean canConvert(Class cl)
        {
            return AccessVisibility.class == cl;
        }

        @Override
        public String toString(Object arg0)
        {
            return ((AccessVisibility) arg0).getName();
        }

        @Override
        public Object fromString(String arg0)
        {
            try
            {
                return AccessVisibility.named(arg0);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Runs once when the class loads, before any static method can run, so getMOSTXStream always
     * sees the full alias table.
     */
    static
    {
        aliasPackages.put("eedb", "de.evrirel.eedb.network");
        aliasPackages.put("eedb.ac", "de.evrirel.eedb.network.accessmanagement");
        aliasPackages.put("eedb.bl", "de.evrirel.eedb.network.businessobjects");
        aliasPackages.put("eedb.bl.c", "de.evrirel.eedb.network.businessobjects.can");
        aliasPackages.put("eedb.bl.g", "de.evrirel.eedb.network.businessobjects.global");
        aliasPackages.put("eedb.bl.m", "de.evrirel.eedb.network.businessobjects.most");
        aliasPackages.put("tellevo.col", "de.tellevo.collection");
        aliasPackages.put("elpers", "org.eclipse.persistence");

        omitFields.put(DBObject.class, "mId");
        omitFields.put(Version.class, "documentLinks");
        omitFields.put(Version.class, "rights");
        omitFields.put(Version.class, "visibility");
        omitFields.put(StandardElement.class, "configAssignments");
        omitFields.put(Element.class, "backLayoutInfos");
        omitFields.put(MOSTFBlock.class, "backInfos");
        omitFields.put(MOSTFBlock.class, "backFBlockInstances");
        omitFields.put(MOSTFBlock.class, "backTriggerings");
        omitFields.put(MOSTFBlock.class, "functionGroups");
        omitFields.put(MOSTFunction.class, "functionGroups");
        omitFields.put(AbstractSignalEncodingAttributes.class, "errorValue");
        omitFields.put(AbstractSignalEncodingAttributes.class, "logicalEncoding");
        omitFields.put(AbstractSignalEncodingAttributes.class, "physicalEncoding");
        omitFields.put(Signal.class, "backLinSlaveParameters");
        omitFields.put(Signal.class, "backSignalPositions");
        omitFields.put(Signal.class, "initValue");
        omitFields.put(Signal.class, "errorValue");
        omitFields.put(Signal.class, "globalSignalEncoding");
        omitFields.put(Signal.class, "globalEncodingDefined");
        omitFields.put(Signal.class, "wordType");
        omitFields.put(Signal.class, "initValKMatrixExport");
        omitFields.put(Signal.class, "klemme15aus");
        omitFields.put(Signal.class, "dbcNWM_WakeupAllowed");
        omitFields.put(Signal.class, "dbcGenSigMissingSourceValue");
        omitFields.put(Signal.class, "dbcGenSigFuncType");
        omitFields.put(MOSTUnit.class, "backSignalEncodingPhysicalRanges");
        omitFields.put(OptypeCall.class, "backTriggerings");
        omitFields.put(OptypeCall.class, "backInfos");
        omitFields.put(OptypeCallPosition.class, "backSubInfos");
    }

    private FactorySerializer()
    {

    }

    /**
     * Builds a one-element list holding fct.getAttributes() and serializes it. Both readers cast
     * the decoded root to a List, so this wrapping keeps the two sides in step. The writer is
     * neither flushed nor closed here; the caller owns it.
     */
    public static void writeAllObjects(XStream xs, Writer writer, DBFactoryClient fct,
            Collection<Class<? extends DBObject>> classes, Configuration cfg)
    {
        ArrayList<Object> res = new ArrayList<Object>();
        res.add(fct.getAttributes());
        xs.toXML(res, writer);
    }

    /**
     * Serializes into memory first, then writes one ZIP entry named after the target file with its
     * last extension replaced by .xml. For example, net.zip gives net.xml and a.b.zip gives
     * a.b.xml.
     */
    public static void writeZipped(DBFactoryClient fct, XStream xs, File file,
            Collection<Class<? extends DBObject>> classes, Configuration cfg) throws IOException
    {
        ByteArrayOutputStream xmlOut = null;
        Writer writer = null;
        OutputStream os = null;
        ZipOutputStream zos = null;
        try
        {
            xmlOut = new ByteArrayOutputStream();
            writer = new OutputStreamWriter(xmlOut, ENC);

            writeAllObjects(xs, writer, fct, classes, cfg);

            xmlOut.close();

            // A name without a dot makes lastIndexOf return -1, so substring throws and the call
            // ends as a RuntimeException through reThrow.
            String entryName = file.getName().substring(0, file.getName().lastIndexOf("."));
            byte[] out = xmlOut.toByteArray();
            os = new FileOutputStream(file);
            zos = new ZipOutputStream(os);
            ZipEntry entry = new ZipEntry(entryName + ".xml");
            entry.setSize(out.length);
            zos.putNextEntry(entry);
            zos.write(out);
            zos.closeEntry();
            // The streams are closed here and again in the finally block; the second close covers
            // the paths where an exception skipped these lines.
            zos.close();
            os.close();
        }
        catch (Exception e)
        {
            reThrow(e);
        }
        finally
        {
            // Uses close rather than closeAndThrow, so an IOException from closing leaves as the
            // checked exception this method declares.
            close(xmlOut, writer, os, zos);
        }
    }

    /**
     * Writes plain XML to file, replacing its content, with the same list layout as
     * writeAllObjects; FactoryExport uses this variant.
     */
    public static void write(DBFactoryClient fct, XStream xs, File file,
            Collection<Class<? extends DBObject>> classes, Configuration cfg)
    {
        OutputStream os = null;
        Writer writer = null;
        try
        {
            os = new FileOutputStream(file);
            writer = new OutputStreamWriter(os, ENC);

            writeAllObjects(xs, writer, fct, classes, cfg);
        }
        catch (Exception e)
        {
            reThrow(e);
        }
        finally
        {
            // Close failures become a RuntimeException; if the try block already threw, an
            // exception raised here replaces that one.
            closeAndThrow(os, writer);
        }
    }

    /**
     * Reads the first entry of a ZIP archive as XML and registers its content in fct. A file that
     * is not a ZIP, or an archive with no entries, is reported in the returned list as an
     * InvalidBUSNETDBException instead of being thrown. On success the list is empty, and any
     * other failure is thrown as a RuntimeException.
     */
    public static List<LocalizedException> readZipped(XMLFactory fct, File file)
    {
        ZipFile zipfile = null;
        ZipEntry ze;
        BufferedInputStream is = null;
        List<LocalizedException> exceptions = new ArrayList<LocalizedException>();
        try
        {
            try
            {
                zipfile = new ZipFile(file);
                ze = null;
            }
            catch (ZipException zipE)
            {
                exceptions.add(new InvalidBUSNETDBException(file.getName()));
                return exceptions;
            }
            try
            {
                // Only the first entry is read; for an archive with no entries, nextElement throws
                // NoSuchElementException.
                ze = zipfile.entries().nextElement();
            }
            catch (NoSuchElementException e)
            {
                exceptions.add(new InvalidBUSNETDBException(file.getName()));
                return exceptions;
            }
            is = new BufferedInputStream(zipfile.getInputStream(ze));
            XStream xs = getMOSTXStream();

            Reader reader = new InputStreamReader(is, ENC);

            List<Object> objs = (List<Object>) xs.fromXML(reader);
            // The archive is closed once the whole object list is decoded, before registration
            // starts; the finally block calls close again for paths that skip this line.
            zipfile.close();

            // Registration is opened once, before any registerObject call.
            fct.startRegister();

            for (Object o : objs)
            {
                // An Element goes into both the factory's configuration and its registry. The two
                // type checks are independent, and objects of any other type in the list are
                // skipped.
                if (o instanceof Element)
                {
                    Element e = (Element) o;
                    fct.getConfiguration().addElement(e);
                    fct.registerObject(e);
                }
                if (o instanceof FunctionCatalogAttributes)
                {
                    fct.setAttributes((FunctionCatalogAttributes) o);
                }
            }
        }
        catch (Exception e)
        {
            reThrow(e);
        }
        finally
        {
            closeAndThrow(zipfile, is);
        }
        return exceptions;
    }

    /**
     * Same decoding and registration as readZipped, for an uncompressed file, but every failure is
     * thrown, and the factory that was passed in is returned.
     */
    public static IXMLFactory read(XMLFactory fct, File file)
    {
        InputStream is = null;

        try
        {
            XStream xs = getMOSTXStream();

            is = new FileInputStream(file);

            Reader reader = new InputStreamReader(is, ENC);

            // The root must decode to a List; any other root makes the cast fail, and the
            // ClassCastException leaves through reThrow.
            List<Object> objs = (List<Object>) xs.fromXML(reader);

            fct.startRegister();

            for (Object o : objs)
            {
                if (o instanceof Element)
                {
                    Element e = (Element) o;
                    fct.getConfiguration().addElement(e);
                    fct.registerObject(e);
                }
                if (o instanceof FunctionCatalogAttributes)
                {
                    fct.setAttributes((FunctionCatalogAttributes) o);
                }
            }
        }
        catch (Exception e)
        {
            reThrow(e);
        }
        finally
        {
            closeAndThrow(is);
        }
        return fct;
    }

    /**
     * Builds a new XStream on each call, using the plain Java reflection provider. ID_REFERENCES
     * writes an object that is referenced more than once in full only once and points to it by id
     * elsewhere, so shared and cyclic object graphs come back as the same instances.
     */
    public static XStream getMOSTXStream()
    {
        XStream xs = new XStream(new PureJavaReflectionProvider());
        xs.setMode(XStream.ID_REFERENCES);
        // Each alias lets class names from the mapped package appear with the short prefix in the
        // XML, and resolves that prefix back when reading.
        for (Map.Entry<String, String> entry : aliasPackages.entrySet())
            xs.aliasPackage(entry.getKey(), entry.getValue());

        return xs;
    }

    /**
     * Closes the streams in argument order and skips nulls, so callers can pass streams that were
     * never opened. The first IOException propagates at once, and later streams in the list are
     * not reached.
     */
    private static void close(Closeable ... streams) throws IOException
    {
        for (Closeable c : streams)
            if (c != null)
                c.close();
    }

    /**
     * Wraps a close failure in a RuntimeException for callers that declare no checked exceptions.
     */
    private static void closeAndThrow(Closeable ... streams)
    {
        try
        {
            close(streams);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes a RuntimeException on unchanged and wraps anything else, so callers only ever see an
     * unchecked exception; this method never returns normally.
     */
    private static void reThrow(Throwable e)
    {
        if (!(e instanceof RuntimeException))
            throw new RuntimeException(e);
        throw (RuntimeException) e;
    }
}
