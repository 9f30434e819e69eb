package de.evrirel.eedb.network.exchange.kennfolgen.importer;

import com.smartxls.WorkBook;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.Equal;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Der KennfolgenImporter liest Kennungsfolgen aus einer Excel-Datei, prüft sie gegen die in BUSNET
 * vorhandenen Kennungsfolgen und überträgt die nicht erlaubten Längen.
 * 
 *
 */
public final class KennfolgenImporter {

    /** Hier ist es beschrieben, ob das Importieren der Kennungsfolgen erlaubt ist. */
    public static boolean ALLOW_IMPORT = false;
    /** Es enthält alle Kennungsfolgen, die aus der Excel-Datei geparst wurden. */
    public static List<ExcelKennfolge> KENNUNGSFOLGEN = null;

    public static List<KennfolgenException> checkKennfolgen(Factory fct, File file, KennfolgenListener listener) throws Exception {
        List<KennfolgenException> errors = new ArrayList<KennfolgenException>();

        // Schritt 1: Lade Kennfolgen
        listener.notify("Excel-Datei wird eingelesen...");
        // Stored in the static field because the later checks and importKennfolgen read it from
        // there instead of taking it as a parameter.
        KENNUNGSFOLGEN = parseFile(file, errors, listener);

        // Schritt 2: Pruefe auf Fehler bzw. Warnungen
        Collection<PDUConstant> existingKennungsfolgen = fct.readAllObjects(PDUConstant.class);
        errors.addAll(checkMissing(fct, listener, existingKennungsfolgen));
        errors.addAll(checkLength(listener, existingKennungsfolgen));

        // The import is allowed only when every collected entry is a warning; one error blocks it.
        ALLOW_IMPORT = hasNoErrors(errors);

        return errors;
    }

    private static boolean hasNoErrors(List<KennfolgenException> errors) {
        for (KennfolgenException error : errors) {
            if (error.error) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hier werden die ausgelesenen Kennungsfolgen aus der Exceldatei importiert.
     * Für jede Kennungsfolge werden die nicht erlaubten Längen übertragen,
     * damit wird verhindert, dass die fehlerhafte Kennungsfolgen vergeben werden.
     *
     * @param fct Factory
     * @param listener Listener für den Fortschritt des Imports.
     * @return null, wenn es keine Fehler beim Importieren auftreten, sonst eine KennfolgenException
     */
    public static KennfolgenException importKennfolgen(Factory fct, KennfolgenListener listener) {
        try {
            //importiere aber alles vorher !
            fct.commitAndNew();
            // nun sind neue Registrierungen erlaubt
            fct.startRegister();
            Collection<PDUConstant> kennungsfolgen = fct.readAllObjects(PDUConstant.class); 
            HashMap<String,ExcelKennfolge> map = new HashMap<String,ExcelKennfolge>();
            for (ExcelKennfolge excelKennfolge :KENNUNGSFOLGEN) {
                // A later row with the same id replaces an earlier one.
                map.put(excelKennfolge.id, excelKennfolge);
            }
            
            int count = 1;
            for (PDUConstant pduConstant : kennungsfolgen) {
                listener.notify(String.format("Importiere Kennungsfolgen (%d/%d)...", count ++, kennungsfolgen.size()));
                PDUConstant kf = fct.registerObject(pduConstant); // checked out
                ExcelKennfolge excelKF = map.get(pduConstant.getName());
                if (excelKF == null) {
                    // Returns at the first constant that has no Excel row, and the second commit
                    // below is skipped, so registered changes from this run are not committed.
                    return new KennfolgenException(true, "Ungültige Daten - Import wurde abgebrochen");
                }
                kf.setExcludedLengths(excelKF.excludedLengths);
            }
            fct.commitAndNew();
            // nun nicht mehr !
            return null;
        } catch (Exception e) {
            return new KennfolgenException(true, "Fehler beim Import: " + e.getMessage());
        } 
    }

    /*
     * 	Prüft, ob jede vorhandene Kennungsfolge in der Excelliste enthalten ist (mit gleichem Wert)
     *  und ob jede Kennungsfolge der Excelliste in BUSNET existiert.
     */
    private static List<KennfolgenException> checkMissing(Factory fct, KennfolgenListener listener, Collection<PDUConstant> existingKennungsfolgen) {
        List<KennfolgenException> errors = new ArrayList<KennfolgenException>();
        HashMap<String, String> map = new HashMap<String, String>();
        List<ExcelKennfolge> excelKennungsfolgen = new ArrayList<ExcelKennfolge>(KENNUNGSFOLGEN);
        for (ExcelKennfolge excelKennfolge : excelKennungsfolgen) {
            if (StringUtilities.isEmpty(excelKennfolge.id)) {
                errors.add(new KennfolgenException(true, String.format("Ungültige Kennungsfolge: %s", excelKennfolge.toString())));
            } else {
                map.put(excelKennfolge.id, excelKennfolge.kennfolge);
            }
        }
        

        int i = 1;
        // Every id found in BUSNET is removed in the loop below; whatever remains exists only in
        // the Excel file.
        Collection<String> missingInBusnet = new HashSet<String>(map.keySet());
        for (PDUConstant kf : existingKennungsfolgen) {
            listener.notify(String.format("Prüfe Kennungsfolgen für Existenz (%d/%d)...", i++, existingKennungsfolgen.size()));
            missingInBusnet.remove(kf.getName());
            String value = map.get(kf.getName());
            if (value == null) {
                errors.add(new KennfolgenException(true, String.format("Kennungsfolge: %s fehlt in Excel", kf.getName())));
            } else {
                // A different value is reported only as a warning, so it does not block the
                // import.
                if (!StringUtilities.equals(kf.getValue(), value)) {
                    // ein abweichender Wert wird nur als Warnung gemeldet
                    errors.add(new KennfolgenException(false, String.format("Kennungsfolge: %s besitzt im Excel einen unterschiedlichen Wert !", kf.getName())));
                }
            }
            
        }

        // check missing
        for (String missingKF: missingInBusnet) {
            errors.add(new KennfolgenException(true, String.format("Kennungsfolge: %s fehlt in BUSNET", missingKF)));
        }
        

        return errors;
    }

    private static List<KennfolgenException> checkLength(KennfolgenListener listener, Collection<PDUConstant> existingKennungsfolgen) {
        List<KennfolgenException> errors = new ArrayList<KennfolgenException>();
        int i = 1;
        for (PDUConstant pduConstant : existingKennungsfolgen) {
            ExcelKennfolge pduConstantInExcel = null;
            listener.notify(String.format("Prüfe Kennungsfolgen für Struktur-Länge (%d/%d)...", i++, existingKennungsfolgen.size()));
            for (MessageStructure struct : pduConstant.getBackStructures()) {
                PDUConstant dynamicPDUConstantInStruct = struct.getDynamicPDUConstant();
                PDUConstant staticPDUConstantInStruct = struct.getStaticPDUConstant();
                // A missing declared length is treated as 0, and length 0 is skipped below.
                int dbStructLength = struct.getDeclaredLength() == null ? 0 : struct.getDeclaredLength();
                boolean dynamicPDUConstant = false;
                // The constant counts as dynamic only when it is the structure's dynamic constant
                // and not also its static one.
                if (pduConstant.isSame(dynamicPDUConstantInStruct) && !pduConstant.isSame(staticPDUConstantInStruct)) {
                    dynamicPDUConstant = true;
                }

                // The Excel row is looked up once per constant and reused for all of its
                // structures.
                if (pduConstantInExcel == null) {
                    pduConstantInExcel = findPDUConstantInExcel(pduConstant);
                }

                if (pduConstantInExcel != null) {
                	// a dynamic use of a static value in the excel
                	// is not checked
                	if (dynamicPDUConstant && ExcelKennfolge.isStatic(pduConstantInExcel.kennfolge)) {
                		continue;
                	}
                	
                	 // if length is 0, its not clear in which structure it is used
                	// so it is not regarded as an inconsistency 
                	if (dbStructLength != 0) { 
                		if (!pduConstantInExcel.isUsageAllowedForLength(dbStructLength)) {
	                		String structArt = dynamicPDUConstant ? "Dynamische" : "Statische";
	                		errors.add(new KennfolgenException(true, String.format("ID '%s':\t%s Kennungsfolge ist für Länge: %d der Struktur: %s nicht vergeben", pduConstantInExcel.id, structArt, dbStructLength, struct.getName())));
                		}
                	}
                }
            }
        }

        return errors;
    }

    /**
     * Sucht ob die PDUConstant sich in der Excelliste der Kennungsfolgen befindet.
     */
    private static ExcelKennfolge findPDUConstantInExcel(PDUConstant pduConstant) {
        ExcelKennfolge result = null;
        // Linear search with a stop at the first match, so with duplicate ids the earliest row
        // wins here, unlike the map in importKennfolgen.
        for (ExcelKennfolge excelKf : KENNUNGSFOLGEN) {
            if (Equal.areObjectsEqual(pduConstant.getName(), excelKf.id)) {
                result = excelKf;
                break;
            }
        }

        return result;
    }

    /**
     * Liest die Kennungsfolgen (Zeilen mit einer ID, die mit "K_" beginnt) aus der Excel-Datei.
     */
    @SuppressWarnings("null")
    private static List<ExcelKennfolge> parseFile(File kfFile, List<KennfolgenException> errors, KennfolgenListener listener) throws Exception {
        listener.notify("Excel wird eingelesen...");
        WorkBook wb = new WorkBook();
        wb.readXLSX(kfFile.toString());
        // Das Arbeitsblatt muss genau "S-PDU Kennungsfolgen" heißen.
        if (wb.getNumSheets() < 1 || !wb.getSheetName(0).equals("S-PDU Kennungsfolgen")) {
            throw new Exception("Die Excel-Datei ist nicht gültig: Reiter 'S-PDU Kennungsfolgen' wurde nicht gefunden.");
        }

        //stimmt die anzahl der kennfolgenzeilen ?
        wb.setSheet(0);
        // Rows before index 3 are header rows and are never read.
        int startRow = 3;
        int lastRow = wb.getLastRow();

        // check rows
        if (lastRow < startRow) {
            throw new Exception("Die Excel-Datei ist nicht gültig: Die Zeilenanzahl ist zu klein !");
        }

        // check columns
        if (wb.getLastColForRow(startRow) != ExcelKennfolge.NR_COLUMNS) {
        	throw new Exception("Die Excel-Datei ist nicht gültig: Die erwartete Spaltenanzahl stimmt nicht überein !");
        }

        int count = 0;
        // Shown as the total in progress messages; it also counts rows that do not start with
        // "K_".
        int nrKF = lastRow - startRow;
        List<ExcelKennfolge> kennfolgen = new ArrayList<ExcelKennfolge>();
        ExcelKennfolge k = null;
        for (int row = startRow; row <= lastRow; row ++) {
            String id = wb.getText(row, 0);
            // Only rows whose id starts with "K_" are read; all other rows are silently skipped.
            if (id.startsWith("K_")) {
                try {
                    listener.notify(String.format("Lade Kennungsfolgen aus Excel (%d/%d)...", count ++, nrKF));
                    k = new ExcelKennfolge(wb, row);
                    if (StringUtilities.isEmpty(k.id)) {
                        errors.add(new KennfolgenException(true, "Ungültige Kennungsfolgen-ID in Excel"));
                    }
                    else if (StringUtilities.isEmpty(k.kennfolge)) {
                        errors.add(new KennfolgenException(true, String.format("Für ID '%s' fehlt Kennungsfolge", id)));
                    }
                    else {
                        kennfolgen.add(k);
                    }
                } catch (Exception e) {
                    errors.add(new KennfolgenException(true, String.format("Fehler beim Lesen von Kennungsfolge '%s': %s", id, e.getLocalizedMessage())));
                }
            }
        }

        return kennfolgen;
    }
}
