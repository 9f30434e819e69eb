/*
 * Picks a Swing file filter for either an export filter or a file path, building it through the
 * public no-argument constructor of a class found in one of two static maps filled at class load.
 * Review exports are handled apart, choosing RTF or XLSX by their flags. A null path yields a
 * directory filter; an unmapped export class or extension raises IllegalArgumentException.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportFilterBAP;
import de.evrirel.eedb.network.exchange.filter.ExportFilterChecks;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKennungsfolgen;
import de.evrirel.eedb.network.exchange.filter.ExportFilterLDF;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOSTDB;
import de.evrirel.eedb.network.exchange.filter.ExportFilterReview;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

public class FileFilterFactory {
    /**
     * Looked up by the exact runtime class of the export filter, so a subclass of a mapped export
     * class finds no entry.
     */
    private static final HashMap<Class<? extends AbstractExportFilter>,Class<? extends FileFilter>> filter2filterClasses;
    /**
     * Keys carry no leading dot; the dot is added when matching.
     */
    private static final HashMap<String, Class<? extends FileFilter>> ext2filterClasses;

    static {
        ext2filterClasses = new HashMap<String, Class<? extends FileFilter>>();
        filter2filterClasses = new HashMap<Class<? extends AbstractExportFilter>, Class<? extends FileFilter>>();

        // Several export types share one filter class; XLSXFilter alone serves five of them.
        filter2filterClasses.put(ExportFilterDBC.class, DBCFilter.class);
        filter2filterClasses.put(ExportFilterKMatrix.class, XLSXFilter.class);
        filter2filterClasses.put(ExportFilterLDF.class, LDFFilter.class);
        filter2filterClasses.put(ExportFilterMOST.class, XMLFilter.class);
        filter2filterClasses.put(ExportFilterVSDE.class, VSDEFilter.class);
        filter2filterClasses.put(ExportFilterGateway.class, XLSXFilter.class);
        filter2filterClasses.put(ExportFilterAUTOSAR32.class, AUTOSARFilter.class);
        filter2filterClasses.put(ExportFilterAUTOSAR41.class, AUTOSARFilter.class);
        filter2filterClasses.put(ExportFilterBAP.class, XMLFilter.BAPFilter.class);
        filter2filterClasses.put(ExportFilterCommunication.class, XLSXFilter.class);
        filter2filterClasses.put(ExportFilterChecks.class, XLSXFilter.class);

        filter2filterClasses.put(ExportFilterFIBEX.class, XMLFilter.FIBEXFilter.class);
        filter2filterClasses.put(ExportFilterKennungsfolgen.class, XLSXFilter.class);
        filter2filterClasses.put(ExportFilterMOSTDB.class, XMLFilter.MOSTDatabaseFilter.class);

        // Only these nine extensions resolve by path, so a .csv or .json path throws although
        // CSVFilter and JSONFilter exist.
        ext2filterClasses.put("dbc", DBCFilter.class);
        ext2filterClasses.put("xlsx", XLSXFilter.class);
        ext2filterClasses.put("rtf", RTFFilter.class);
        ext2filterClasses.put("ldf", LDFFilter.class);
        ext2filterClasses.put("xml", XMLFilter.GenericXMLFilter.class);
        ext2filterClasses.put("vsde", VSDEFilter.class);
        ext2filterClasses.put("arxml", AUTOSARFilter.class);
        ext2filterClasses.put("html", HTMLFilter.class);
        ext2filterClasses.put("medb", XMLFilter.MOSTDatabaseFilter.class);
    }

    /**
     * Review exports come first because their filter depends on flags, not only on the class. A
     * null exportFilter fails with NullPointerException at getClass().
     */
    public static FileFilter getFileFilter(AbstractExportFilter exportFilter) {
        if (exportFilter instanceof ExportFilterReview) {
            return getReviewFilter((ExportFilterReview) exportFilter);
        }
        Class<? extends FileFilter> cls;
        cls = filter2filterClasses.get(exportFilter.getClass());
        if (null == cls) {
            throw new IllegalArgumentException("Filter of type " + exportFilter.getClass() + " not allowed.");
        }
        return construct(cls);
    }

    /**
     * Any reflective failure, including an exception thrown inside the constructor, is printed and
     * rethrown as IllegalArgumentException with the cause kept.
     */
    private static FileFilter construct(Class<? extends FileFilter> cls) {
        Constructor<? extends FileFilter> constr;
        FileFilter filter;
        try {
            constr = cls.getConstructor();
            filter = constr.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Declared FileFilter of type " + cls + " not valid.", e);
        }
        return filter;
    }

    /**
     * Neither network nor vehicle set gives RTF; either flag set gives XLSX.
     */
    private static FileFilter getReviewFilter(ExportFilterReview exportFilter) {
        if (!exportFilter.isNetwork() && !exportFilter.isVehicle()) {
            return new RTFFilter();
        } else {
            return new XLSXFilter();
        }
    }

    /**
     * Entries are scanned in HashMap order and the first suffix match wins. No two keys overlap:
     * "net.arxml" does not end in ".xml", so it finds only AUTOSARFilter. Matching is
     * case-sensitive, so "NET.XML" throws.
     */
    public static FileFilter getFileFilter(String filePath) {
        if (filePath == null) return new DirectoryFileFilter();
        for (Map.Entry<String, Class<? extends FileFilter>> entry : ext2filterClasses.entrySet()) {
            if (filePath.endsWith("." + entry.getKey())) {
                return construct(entry.getValue());
            }
        }
        throw new IllegalArgumentException("No FileFilter for " + filePath + " .");
    }
}
