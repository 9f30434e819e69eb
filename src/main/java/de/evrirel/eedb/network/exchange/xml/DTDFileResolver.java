package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.exchange.xml.importing.Importer;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This entity resolver is used to resolve .dtd-files. The resolver returns the
 * local .dtd-file from the class path. The filename is determined by the
 * systemId-string. Default is the resulting filename is used to access the
 * resource relative to the applications class location. The local filename
 * can be set via setDtdName.
 */
public class DTDFileResolver implements EntityResolver
{
    /**
     * DTD's alternate name.
     */
    private String dtdName;

    /**
     * Default constructor for {@link DTDFileResolver}.
     */
    public DTDFileResolver()
    {
        super();
    }

    /**
     * Constructor of {@link DTDFileResolver}
     * 
     * @param pDtdName
     *            Filename of DTD in the local class path to be used while
     *            loading the object.
     */
    public DTDFileResolver(String pDtdName)
    {
        super();
        this.setDtdName(pDtdName);
    }

    /**
     * Resolves the DTD for the {@link Importer}<br>
     * 
     * @param systemId
     *            The filename of the DTD
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String,
     *      java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
    {
        // The class loader of Importer is used, so the DTD must be on that loader's class path;
        // the resource name is resolved from the root, not relative to this package.
        ClassLoader cl = Importer.class.getClassLoader();

        String dtdFileName = systemId.substring(systemId.lastIndexOf('/') + 1);

        InputStream dtdInputStream = null;

        // A set dtdName overrides the name derived from the systemId for every entity this
        // resolver handles.
        if (getDtdName() != null)
        {
            dtdInputStream = cl.getResourceAsStream(getDtdName());
        }
        else
        {
            dtdInputStream = cl.getResourceAsStream(dtdFileName);
        }

        // Returning null tells the SAX parser to fall back to its default resolution of the
        // systemId.
        return dtdInputStream == null ? null : new InputSource(dtdInputStream);
    }

    /**
     * Gets the DTD's alternate name.
     * 
     * @return DTD's alternate name.
     */
    public String getDtdName()
    {
        return this.dtdName;
    }

    /**
     * Sets the DTD's alternate name.
     * 
     * @param dtdName
     *            DTD's alternate name.
     */
    public void setDtdName(String dtdName)
    {
        this.dtdName = dtdName;
    }
}
