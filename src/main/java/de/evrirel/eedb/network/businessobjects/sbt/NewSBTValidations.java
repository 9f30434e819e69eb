/*
 * Checks that an imported AUTOSAR document has not been processed yet and has the expected package
 * layout, then lists function blocks whose reference data is missing and rejects the document with
 * a German message. validateFile is the entry point. It first looks for SD elements with GID
 * Commit or Reject. Next it checks for the scopes, functions and common/hwresources/ecus packages
 * under the first top-level package. Then it walks scopes down to the function blocks and inspects
 * each block's admin-data SDG/SDX entries. Missing mandatory tags surface as a
 * NullPointerException from getSecureXMLObject, not as the checked import exception.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.tellevo.util.LOG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.xmlbeans.SchemaTypeLoaderException;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.autosar.x322.ADMINDATA;
import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;
import org.autosar.x322.AUTOSARDocument;
import org.autosar.x322.SDG;
import org.autosar.x322.SDX;

public class NewSBTValidations
{
    /**
     * Set once by the constructor and read by every instance method; the constructor does no null
     * check, so a null document fails only when validateFile runs.
     */
    private AUTOSARDocument _autosarDocument;

    public NewSBTValidations(AUTOSARDocument autosarDocument)
    {
        _autosarDocument = autosarDocument;
    }

    public void validateFile() throws SBTImportFailedInvalidDocumentException {
        // An SD element with GID Commit or Reject anywhere in the document marks it as already
        // handled. Its text may be empty, but the element must be present for the text to be
        // non-null.
        if (getSdGidElementText("Commit") == null && getSdGidElementText("Reject") == null)
            validateNewAutosarDocument();
        else
            throw new SBTImportFailedInvalidDocumentException("Document wurde bereits bearbeitet!");
    }

    /**
     * Walks a fixed path with case-insensitive short names: scopes, then each scope, then
     * functionatscope, then each function, then functionblocks, then the blocks. Every package
     * passed through on that path must have SUBPACKAGES, or getSecureXMLObject throws.
     */
    public static Collection<ARPACKAGE> getFunctionBlocksFromARDocument(ARPACKAGE[] pkgs) {
        Collection<ARPACKAGE> functionBlocks = new HashSet<ARPACKAGE>();
        for (ARPACKAGE arpackage : pkgs) {
            if (arpackage.getSHORTNAME().equalsIgnoreCase("scopes")) {
                ARPACKAGE.SUBPACKAGES subpackages = getSecureXMLObject(arpackage.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                ARPACKAGE[] scopes = subpackages.getARPACKAGEArray();
                for (ARPACKAGE scope : scopes) {
                    ARPACKAGE.SUBPACKAGES scopesubpackages = getSecureXMLObject(scope.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                    ARPACKAGE[] subPkgs = scopesubpackages.getARPACKAGEArray();
                    for (ARPACKAGE subPkg : subPkgs) {
                        if (subPkg.getSHORTNAME().equalsIgnoreCase("functionatscope")) {
                            ARPACKAGE.SUBPACKAGES functionatscopesubpackages = getSecureXMLObject(subPkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                            ARPACKAGE[] functions = functionatscopesubpackages.getARPACKAGEArray();
                            for (ARPACKAGE function : functions) {
                                ARPACKAGE.SUBPACKAGES functionblockparentpackages = getSecureXMLObject(function.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                                ARPACKAGE[] underPkgs = functionblockparentpackages.getARPACKAGEArray();
                                for (ARPACKAGE underPkg : underPkgs) {
                                    if (underPkg.getSHORTNAME().equalsIgnoreCase("functionblocks")) {
                                        ARPACKAGE.SUBPACKAGES functionblockspackages = getSecureXMLObject(underPkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                                        ARPACKAGE[] fBlocks = functionblockspackages.getARPACKAGEArray();
                                        for (ARPACKAGE fBlock : fBlocks) {
                                            functionBlocks.add(fBlock);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return functionBlocks;
    }

    private void validateNewAutosarDocument() throws SBTImportFailedInvalidDocumentException {
        // Checks run in order: package layout, then export-id errors, then block references; the
        // first failure throws and later checks do not run.
        if (isNewAutosarDocumentValid()) {
            String errorMsg = validateFBlocks();
            if (errorMsg.isEmpty()) {
                Collection<String> notReferencedFBlocks = getNotReferencedFBlocks();
                //Fehlermeldung, wenn es nicht referenzierte FBloecke gibt.
                if (!notReferencedFBlocks.isEmpty()) {
                    String msg = "Folgende F-Blöcke haben keine Referenz (Steuergerät, Funktion oder Signal fehlt)!";
                    // Example: for blocks A and B the message becomes the prefix, then "\nA,\nB.".
                    // Order follows the HashSet iteration, so it is not fixed.
                    throw new SBTImportFailedInvalidDocumentException(convertListToStringMessage(notReferencedFBlocks,msg));
                }
            } else {
                throw new SBTImportFailedInvalidDocumentException(errorMsg);
            }
        } else {
            throw new SBTImportFailedInvalidDocumentException("Scopes, Functions oder Ecus nicht definiert.");
        }
    }

    /**
     * Only the subpackages of the first top-level package are searched. ECUs count only when
     * nested as common, then hwresources, then ecus. Scopes and functions only need to appear by
     * name.
     */
    private boolean isNewAutosarDocumentValid() {
        boolean hasEcus = false;
        boolean hasScopes = false;
        boolean hasFunctions = false;
        //AR Objekt holen
        AUTOSAR ar = getSecureXMLObject(_autosarDocument.getAUTOSAR(), AUTOSAR.class);
        //tlp Objekt holen
        AUTOSAR.TOPLEVELPACKAGES tlp = getSecureXMLObject(ar.getTOPLEVELPACKAGES(), AUTOSAR.TOPLEVELPACKAGES.class);
        //Hauptordner
        ARPACKAGE.SUBPACKAGES sub = getSecureXMLObject(tlp.getARPACKAGEArray(0).getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
        ARPACKAGE[] mainPkgs = sub.getARPACKAGEArray();
        //jetzt Ueber den Hauptordner gehen und zwischenordner Pruefen.
        for (ARPACKAGE mainPkg : mainPkgs) {
            String pkgName = mainPkg.getSHORTNAME();
            if (pkgName.equalsIgnoreCase("scopes")) {
                hasScopes = true;
            } else if (pkgName.equalsIgnoreCase("functions")) {
                hasFunctions = true;
            } else if (pkgName.equalsIgnoreCase("common")) {
                ARPACKAGE.SUBPACKAGES subpackages = getSecureXMLObject(mainPkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                ARPACKAGE[] pkgs = subpackages.getARPACKAGEArray();
                for (ARPACKAGE pkg : pkgs) {
                    if (pkg.getSHORTNAME().equalsIgnoreCase("hwresources")) {
                        ARPACKAGE.SUBPACKAGES pkgsubpackages = getSecureXMLObject(pkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
                        ARPACKAGE[] pkgs2 = pkgsubpackages.getARPACKAGEArray();
                        for (ARPACKAGE pkg2 : pkgs2) {
                            if (pkg2.getSHORTNAME().equalsIgnoreCase("ecus")) {
                                hasEcus = true;
                            }
                        }
                    }
                }
            }
        }
        // All three packages must be present; for example, scopes and functions without an ecus
        // package yields false and the caller throws the "not defined" error.
        return hasScopes && hasFunctions && hasEcus;
    }

    private String validateFBlocks() {
        String errorMsg = "";
        Collection<String> exportIds = new ArrayList<String>();
        return validateInvalidAndRepeatedExportIds(exportIds, errorMsg);
    }

    private String validateInvalidAndRepeatedExportIds(Collection<String> exportIds, String errorMsg) {
        return errorMsg;
    }

    //liefert die Funktions Blocks die keine Referenz haben
    private Collection<String> getNotReferencedFBlocks()
    {
        //AR Objekt holen
        AUTOSAR ar = getSecureXMLObject(this._autosarDocument.getAUTOSAR(), AUTOSAR.class);
        //tlp Objekt holen
        AUTOSAR.TOPLEVELPACKAGES tlp = getSecureXMLObject(ar.getTOPLEVELPACKAGES(), AUTOSAR.TOPLEVELPACKAGES.class);
        //Hauptordner
        ARPACKAGE mainpkg = tlp.getARPACKAGEArray(0);
        // Uses the same starting point as isNewAutosarDocumentValid, so function blocks are only
        // found under the first top-level package.
        ARPACKAGE.SUBPACKAGES subPkg = getSecureXMLObject(mainpkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);
        ARPACKAGE[] pkgs = subPkg.getARPACKAGEArray();

        Collection<ARPACKAGE> fBlocks = getFunctionBlocksFromARDocument(pkgs);

        return validateFblockReferences(fBlocks);
    }

    private Collection<String> validateFblockReferences(final Collection<ARPACKAGE> fBlocks) {
        final Collection<String> notReferencedFBlocks = new HashSet<String>();
        //ECU pruefen
        notReferencedFBlocks.addAll(getNotReferencedFBlocks(fBlocks, "ECU", "ECU-REF"));
        //Function pruefen
        notReferencedFBlocks.addAll(getNotReferencedFBlocks(fBlocks, "FunctionAtEcu", "FUNCTION-REF"));
        // A HashSet, so a block failing both checks is reported once.
        return notReferencedFBlocks;
    }

    //Prueft, ob eine Referenz fehlt.
    private Collection<String> getNotReferencedFBlocks(final Collection<ARPACKAGE> fBlocks, final String sdgGid, final String sdxGid)
    {
        final Collection<String> notReferencedFBlocks = new HashSet<String>();
        // Every block must have ADMINDATA with SDGS; otherwise getSecureXMLObject throws a
        // NullPointerException that names the missing tag.
        for (ARPACKAGE fBlock : fBlocks)
        {
            ADMINDATA adminData = getSecureXMLObject(fBlock.getADMINDATA(), ADMINDATA.class);
            //SDGS.SDG
            ADMINDATA.SDGS sdgs = getSecureXMLObject(adminData.getSDGS(), ADMINDATA.SDGS.class);
            SDG[] sdgArray = sdgs.getSDGArray();

            for (SDG sdg : sdgArray)
            {
                // An SDG without a GID attribute throws here, with "String" as the tag name in the
                // message.
                String sdgGIDData = getSecureXMLObject(sdg.getGID(), String.class);
                // Only SDGs whose GID matches exactly (case-sensitive) are inspected. A block with
                // no such SDG adds nothing here.
                if (sdgGIDData.equals(sdgGid))
                {
                    SDX[] sdxBlocks = sdg.getSDXArray();
                    for (SDX sdx : sdxBlocks)
                    {
                        String sdxGIDData = getSecureXMLObject(sdx.getGID(), String.class);
                        // A block is reported as soon as any SDX inside the matching SDG carries a
                        // different GID. Example: SDG ECU holding SDX ECU-REF and SDX OTHER
                        // reports the block once, because the set ignores repeats.
                        if(!sdxGIDData.equals(sdxGid))
                        {
                            notReferencedFBlocks.add(fBlock.getSHORTNAME());
                        }
                    }
                }
            }
        }
        return notReferencedFBlocks;
    }

    /**
     * Joins the entries with a newline before each and a comma after each. The last comma is then
     * replaced by a period. An empty list gives "" instead of the bare prefix.
     */
    private String convertListToStringMessage(Collection<String> list, String prefixMessage)
    {
        if(!list.isEmpty())
        {
            String message = prefixMessage;
            for(String notReferencedFBlock : list) {
                message = message + "\n" + notReferencedFBlock + ",";
            }
            message = message.substring(0,message.length() - 1) + ".";
            return message;
        }
        return "";
    }

    /**
     * Returns obj unchanged when present. When null, it throws a NullPointerException whose
     * message names the simple class name of type. Callers use this in place of null checks.
     */
    public static <T> T getSecureXMLObject(T obj, Class<T> type)
    {
        if (obj == null)
        {
            StringBuilder sb = new StringBuilder("Der Tag ");
            sb.append(type.getSimpleName()).append(" ist nicht definiert.");
            throw new NullPointerException(sb.toString());
        }
        return obj;
    }

    private String getSdGidElementText(String gid)
    {
        return (getTextValue(findSdGidElement(gid)));
    }

    private XmlObject findSdGidElement(String gid)
    {
        try
        {
            // The XPath binds prefix a to the AUTOSAR 3.2.2 namespace and finds SD elements
            // anywhere whose GID attribute equals gid. The gid is pasted inside single quotes.
            XmlObject[] matches = _autosarDocument.selectPath(
                    String.format("declare namespace a='http://autosar.org/3.2.2'; "
                            + "//a:SD[@GID='%s']", gid));
            // Only the first match is used; no match yields null, which getTextValue passes
            // through as null.
            return matches.length > 0 ? matches[0] : null;
        }
        catch (SchemaTypeLoaderException e)
        {
            // A query failure is logged at debug level and treated as no match, so validateFile
            // then proceeds as if the document were unprocessed.
            LOG.logger().debug("Invalid XML data !", e);
            return null;
        }
    }

    private String getTextValue(XmlObject xo) {
        if (xo == null)
        {
            return null;
        }
        // The cursor's text value is the concatenated text content of the element. The cursor is
        // disposed to release it after reading.
        XmlCursor cursor = xo.newCursor();
        String textValue = cursor.getTextValue();
        cursor.dispose();
        return textValue;
    }
}
