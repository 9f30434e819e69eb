/*
 * Generates .arxml files from a reference template through FileCreator, in one of two Swing-driven
 * ways. In the interactive path, the user picks a template from the class-path folder, chooses a
 * file count and edits every placeholder the template contains. That many copies are then written,
 * with a FileCreationCounter advancing the numbered suffix (and the export id, when the template
 * has one) between copies. The randomized path skips the editing dialog and fills the default
 * template's placeholders from ECUs, processing modules and signals read from the Factory, writing
 * include/exclude pairs. Both paths end with a message dialog that reports success or failure.
 */
package de.evrirel.eedb.network.ui.developtools;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

public class FileCreationHelper {

    /**
     * Upper bound of the file-count spinner; its lower bound is 1.
     */
    private static int maxPossibleFiles = 1000;
    /**
     * Resource folder resolved through the class loader; only the first match on the class path is
     * used as the template directory.
     */
    private static String refFileDir = "ImportReferenceFiles/";
    /**
     * Template used by the randomized path, looked up inside refFileDir.
     */
    private static String defaultRefFile = "SVA_SBT_to_BusNET_with_FBlocks.arxml"; 
    /**
     * Destination folder for both paths and the folder named in the success dialog.
     */
    private static String outputDirection = "C://SbtExamples/Import/";

    // ---------------------------------------------------------------
    public static void openFileCreationPanel() {
        
        // Cancelling the template, count or variables dialog ends the method without any result
        // dialog; only failures while reading or writing show the error dialog.
        File refFile = null;
        try {
            refFile = FileCreationHelper.chooseRefFile();            
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        
        if (refFile == null)
            return;
        
        // Null means the count dialog was cancelled.
        Integer numberOfFiles = FileCreationHelper.showFileQuantityInputDialog();
        if (numberOfFiles == null)
            return;
        
        FileCreator fileCreator = new FileCreator(refFile, FileCreationHelper.outputDirection);
    
        try {
            // Keys are the bracketed placeholders found in the template, each mapped to its
            // default: the first option inside its parentheses, or the empty string.
            Hashtable<String, String> variables = fileCreator.readVariablesFromRefFile();
            FileCreationCounter counter = null;
            
            //choose if exports counts
            if (variables.containsKey("[ExportId]")){
                // The starting id is one more than the export id of the last
                // AbstractPortRequirement the factory returns; see getNewExportID.
                Integer exportId = getNewExportID(MainController.getInstance().getFactory(), AbstractPortRequirement.class);
                variables.put("[ExportId]", exportId.toString());
                
                // Example: template Foo.arxml with id 42 gives FileName Foo_42, and the counter
                // below then yields Foo_43, Foo_44 and so on, keeping file name and [ExportId] in
                // step.
                String fileName = refFile.getName().replace(".arxml", "") + "_" + exportId;
                variables.put("FileName", fileName);
                
                // Passed to createFiles in place of its default counter, so the suffix follows the
                // export id instead of its own count.
                counter = new FileCreationCounter(){
                    @Override
                    public void count(Hashtable<String, String>  variables) {
                        // A non-numeric [ExportId] typed by the user throws here after the first
                        // file is written; createFiles passes that on and the catch below shows
                        // the error dialog.
                        Integer exportId = Integer.valueOf(variables.get("[ExportId]"));
                        exportId++;                     
                        variables.put("[ExportId]", exportId.toString());
                        
                        String fileName = variables.get("FileName");
                        // Cuts at the last underscore, so underscores inside the template name
                        // survive; a FileName edited to contain no underscore makes substring
                        // throw, which also ends in the error dialog.
                        String shortFileName = fileName.substring(0, fileName.lastIndexOf("_"));
                        
                        fileName = shortFileName + "_"+ exportId;
                        variables.put("FileName", fileName);
                    }};
            }
            
            // Every variable, including FileName and [ExportId], can be edited here; the edited
            // values are used for the first file and are the counter's starting point.
            boolean runFileCreation = fillVariablesWithUserInputDialog(variables);
            
            if (!runFileCreation)
                return;
            
            // Catches any exception, including runtime ones thrown by a counter, and reports
            // failure.
            try {
                createFiles(fileCreator, variables, numberOfFiles, counter);
            } catch (Exception e) {
                e.printStackTrace();
                FileCreationHelper.showResultDialog(false);
                return;
            }

        } catch (IOException e) {
            e.printStackTrace();
            FileCreationHelper.showResultDialog(false);
            return;
        }
        
        // Reached only when the files were written without an IOException.
        FileCreationHelper.showResultDialog(true);
    }

    // ---------------------------------------------------------------
    private static void createFiles(FileCreator fileCreator, Hashtable<String, String> variables, Integer numberOfFiles, FileCreationCounter counter) throws IOException {
        
        // Writes numberOfFiles files, calling the counter after each write so the next file gets a
        // new FileName; the counter also runs after the last file, leaving the table one step
        // ahead.
        FileCreationCounter fileCounter = counter;
        
        // Templates have no FileName entry of their own, since only bracketed keys are read, so
        // without the export-id branch the base name is FileCreatorFile.
        if (variables.get("FileName") == null)
            variables.put("FileName", "FileCreatorFile");
        
        if (fileCounter == null){
            // Default counter. Example: FileCreatorFile has no underscore, so the whole name is
            // parsed, fails, and becomes FileCreatorFile_1; that then becomes FileCreatorFile_2,
            // and so on.
            fileCounter = new FileCreationCounter(){
                @Override
                public void count(Hashtable<String, String> variables) {                    
                    String fileName = variables.get("FileName");
                    int separator = fileName.lastIndexOf("_");
                    String shortFileName = separator == -1 ? fileName : fileName.substring(0, separator);
                    
                    Integer count;
                    try{
                        // Parses the text after the last underscore; with no underscore (separator
                        // -1) it parses the whole name.
                        count = Integer.valueOf(fileName.substring(separator + 1));
                        
                        if (count != null)
                            count++;
                        
                    }catch(NumberFormatException e){
                        // Non-numeric suffix restarts at 1 and drops that suffix, e.g. my_file
                        // becomes my_1.
                        count = 1;
                    }


                    fileName = shortFileName + "_" + count;
                    variables.put("FileName", fileName);
                }};
        }
        
        for (int i = 0; i < numberOfFiles; i++) {
            fileCreator.createFile(variables);
            fileCounter.count(variables);
        }        
    }
    
    // ---------------------------------------------------------------
    public static void openRandomizedSVAFilePanel() {
        
        // No variables dialog on this path; every value comes from the model.
        Integer numberOfFiles = FileCreationHelper.showFileQuantityInputDialog();
        if (numberOfFiles == null)
            return;
        
        try {
            
            // nextElement throws NoSuchElementException when the folder is not on the class path,
            // and that runtime exception is not handled by the IOException catch.
            Enumeration<URL> u = FileCreationHelper.class.getClassLoader().getResources(FileCreationHelper.refFileDir);
            String refFilePath = u.nextElement().getPath() + FileCreationHelper.defaultRefFile;
            
            FileCreationHelper.createRandomizedActivateDeactivateSVAFiles(MainController.getInstance().getFactory(),
                    FileCreationHelper.outputDirection, new File(refFilePath), numberOfFiles);
            
            // Shown even when fewer files than requested were written because the candidate ECUs
            // ran out.
            FileCreationHelper.showResultDialog(true);
            
        } catch (IOException e) {
            e.printStackTrace();
            FileCreationHelper.showResultDialog(false);
        }        
    }
    
    //----------------------------------------------------------------------
    @SuppressWarnings("rawtypes")
    private static <T> T randomElement(Collection<T> coll){
        // Copies the collection into a list so an element can be taken by random index; nextInt
        // throws on an empty collection, which the caller rules out by checking candidates first.
        List<T> list = new ArrayList(coll);
        return list.get(new Random().nextInt(coll.size()));
    } 
    
    /**
     * Repeatedly picks a random ECU and writes an include/exclude file pair for the first usable
     * signal found. ECUs that yield no file are dropped from the picks; when none remain, the
     * method returns.
     */
    public static void createRandomizedActivateDeactivateSVAFiles(Factory fct, String outputPath, File refFilePath, int numberOfFiles) throws IOException {

        int count = 0;
        // Ids for generated files start above the last existing port-requirement export id and
        // rise by one per file written.
        int exportId = getNewExportID(fct, AbstractPortRequirement.class);

        Collection<ECU> ecus = fct.readAllObjectsFromConfiguration(ECU.class);
        // Mutable pool: each pick is removed, and only an ECU that produced a pair is put back, so
        // an ECU that fails a check is not tried again while a productive one can be picked
        // repeatedly.
        List<ECU> candidates = new ArrayList<>(ecus);
        
        // Label lets the innermost signal loop abandon the bus and message loops after one pair
        // and go straight to the next random pick.
        ecuLoop:
        while (count < numberOfFiles) {
            
            if (candidates.isEmpty())
                return;
            ECU ecu = randomElement(candidates);
            candidates.remove(ecu);
            
            Collection<Configuration> configs = ecu.getConfigurations();
            if (configs.isEmpty())
                continue;

            // ECU, module and signal names must consist of letters, digits and underscores,
            // because they end up in file names and template values.
            if (!isValidName(ecu.getName())) {
                continue;
            }
                        
            // use the first configuration taking part in the SVA pilot
            Configuration cfg = null;
            for (Configuration config : configs) {
                if (config.isUseSVAPilot()) {
                    cfg = config;
                    break;
                }
            }

            if (cfg == null) {
                continue;
            }

            // Only the first processing module returned for cfg is examined.
            ProcessingModule module = ecu.getProcessingModules(cfg).isEmpty() ? null : ecu.getProcessingModules(cfg).iterator().next();
            if (module == null || !isValidName(module.getName())) {
                continue;
            }

            if (module.getConnectedBusses(cfg, ecu).isEmpty()) {
                continue;
            }

            for (Bus bus : module.getConnectedBusses(cfg, ecu)) {
                // Only buses with message triggerings can contribute signals.
                if (!(bus instanceof BusWithMessageTriggerings)) {
                    continue;
                }

                for (MessageTriggering t : ((BusWithMessageTriggerings) bus).getMessageTriggerings(cfg)) {
                    for (CANSignalTriggering st : t.getSignalTriggerings(cfg)) {
                        if (!isValidName(st.getSignal().getName())) {
                            continue;
                        }

                        // Skips a signal when findTransfer returns a transfer for it in this
                        // message with SEND on the module's port.
                        if (module.findTransfer(t.getMessageStructure(), st.getSignal(), "SEND", module.getPort()) != null) {
                            continue;
                        }
                            
                        // First file of the pair: sender role, Include. Example: with exportId 10
                        // the pair gets ids 10 and 11; with numberOfFiles 3 the first pair brings
                        // count to 2, and the next pick writes only its Include file before
                        // returning.
                        createFile(cfg, ecu, module, st.getSignal(), true, true, false, exportId++, outputPath, refFilePath);
                        
                        // The pre-increment counts the file just written, so no more files than
                        // requested are written.
                        if(++count >= numberOfFiles)
                            return;

                        // Second file: same signal and role, Exclude, with the next id.
                        createFile(cfg, ecu, module, st.getSignal(), true, false, false, exportId++, outputPath, refFilePath);
                     
                        if(++count >= numberOfFiles)
                            return;
                        
                        // The ECU goes back into the pool before the next outer iteration, so it
                        // can be picked again.
                        candidates.add(ecu);
                        continue ecuLoop;
                    }
                }
            }            
        }
       
    }
    
  //--------------------------------------------------------------
    private static boolean isValidName(String name) {       
        // Empty names pass because the loop never runs; e.g. Foo_1 passes and Foo-1 fails.
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                if (!(name.charAt(i) == '_'))
                    return false;
            }
        }
        return true;
    }

    // --------------------------------------------------------------
    private static void createFile(Configuration cfg, ECU ecu, ProcessingModule fBlock, Signal signal, boolean sender, boolean activate, boolean isDeleteRequest, int exportId, String outputPath, File refFilePath) throws IOException {
        
                // Example: configuration C, signal S, sender, include, change gives
                // Randomized_SVA__C__S__Change_S_Include_7 for id 7.
                String fileName = "Randomized_SVA__" + cfg.getName() 
                        + "__" + signal.getName()
                        + "__" + ((isDeleteRequest) ? "Delete" : "Change")
                        + "_" + ((sender) ? "S" : "E")
                        + "_" + ((activate) ? "Include" : "Exclude") + "_" + exportId;
                
                // A new FileCreator per file, so each file starts outside any suppressed IF block.
                FileCreator fileCreator = new FileCreator(refFilePath, outputPath);
                // Reading first yields every template placeholder with its default;
                // setValuesInVariables then overwrites the known ones, and other placeholders keep
                // their defaults.
                Hashtable<String, String> variables = fileCreator.readVariablesFromRefFile();
                
                FileCreationHelper.setValuesInVariables(variables, cfg, fBlock, ecu, signal, exportId, sender, activate, isDeleteRequest, fileName);
                
                fileCreator.createFile(variables);

    }

    //--------------------------------------------------------------
    private static void setValuesInVariables(Hashtable<String, String> variables,
            Configuration cfg, ProcessingModule fBlock, ECU ecu, Signal signal, Integer exportId,
            boolean sender, boolean activate, boolean isDeleteRequest, String fileName) {
        
        // Keys the template does not contain are added anyway but have no effect, since
        // substitution only touches placeholders found in a line.
        variables.put("[EcuName]", ecu.getName());
        variables.put("[FBlockName]", fBlock.getName());
        variables.put("[FB_UUID]", "1");
        variables.put("[FunctionName(Test)]", "Test");
        variables.put("[ScopeName]", cfg.getName());
        variables.put("[SignalName]", signal.getName());
        variables.put("[Direction(OUT|IN)]", (sender ? "OUT" : "IN"));
        variables.put("[Role(S|E)]", (sender ? "S" : "E"));
        variables.put("[Override(exclude|include)]", (activate ? "include" : "exclude"));
        variables.put("[Request(Change|Delete)]", (isDeleteRequest ? "Delete" : "Change"));
        variables.put("[ExportId]", exportId.toString());
        variables.put("FileName", fileName);
        // The file name is put in twice: FileName names the output file, [ExportFile] puts it into
        // the content.
        variables.put("[ExportFile]", fileName);
    }

    //--------------------------------------------------------------
    private static void showResultDialog(boolean result) {
        String message;
        int messageType;
        // True gives an information dialog naming outputDirection; false gives an error dialog
        // pointing to the console, where the stack traces were printed.
        if (result) {
            message = "File/s erstellt im Ordner " + FileCreationHelper.outputDirection;
            messageType = JOptionPane.INFORMATION_MESSAGE;
        }
        else {
            message = "Ein unerwarteter Fehler ist aufgetreten. Siehe Konsole.";
            messageType = JOptionPane.ERROR_MESSAGE;
        }
        JOptionPane.showMessageDialog(null, message, "Abgeschlossen", messageType, null);
    }

    //--------------------------------------------------------------
    private static boolean fillVariablesWithUserInputDialog(Hashtable<String, String> variables) {

        // Six-column grid with one label/text-field cell per variable; cells follow Hashtable
        // iteration order, not the order in the template.
        JPanel message = new JPanel();
        message.setName("inputValuePanel");
        int colSize = 6;
        message.setLayout(new GridLayout(0, colSize));

        // Local panel that pairs a key label with its editable value, stacked vertically.
        class JKeyValuePanel extends JPanel {

            private JLabel key;
            private JTextField value;

            public JKeyValuePanel(String key, String value) {
                this.key = new JLabel(key);
                this.key.setName("KeyLabel");
                this.value = new JTextField(value);
                this.value.setName("ValueTextField");

                this.add(this.key);
                this.add(this.value);

                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            }

            public String getValue() {
                return this.value.getText();
            }

            public String getKey() {
                return this.key.getText();
            }

        }

        ArrayList<JKeyValuePanel> panelList = new ArrayList<JKeyValuePanel>();
        for (Iterator<Map.Entry<String, String>> i = variables.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, String> e = i.next();

            JKeyValuePanel p = new JKeyValuePanel(e.getKey(), e.getValue());
            message.add(p);
            panelList.add(p);
        }

        int result = JOptionPane.showConfirmDialog(null, message, "Bitte Variablen f\u00fcllen",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        // Edits are written back only on OK, keyed by the label text, so the key set never
        // changes; any other result leaves the table untouched and returns false.
        if (result == JOptionPane.OK_OPTION) {
            for (JKeyValuePanel p : panelList) {
                variables.put(p.getKey(), p.getValue());
            }
            return true;
        }
        else {
            return false;
        }
    }

    //--------------------------------------------------------------
    private static Integer showFileQuantityInputDialog() {
        
        JSpinner spinner = new JSpinner();
        spinner.setName("fileNumberSpinner");
        // The model keeps the value between 1 and maxPossibleFiles, so the cast below yields a
        // positive Integer.
        SpinnerNumberModel alpha_model = new SpinnerNumberModel(1, 1, FileCreationHelper.maxPossibleFiles, 1);
        spinner.setModel(alpha_model);
        
        JComponent[] inputs = new JComponent[]{new JLabel("Wie viele Dateien sollen erstellt werden?"), spinner};
        int result = JOptionPane.showConfirmDialog(null, inputs, "File Creator", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        
        if (result == JOptionPane.OK_OPTION) {
            return (Integer) spinner.getValue();
        }
        else {
            // Null signals cancel to both callers.
            return null;
        }
    }

    //--------------------------------------------------------------
    private static File chooseRefFile() throws IOException {

        // Lists every entry of the first class-path directory matching refFileDir, subdirectories
        // included.
        Enumeration<URL> u = FileCreationHelper.class.getClassLoader().getResources(FileCreationHelper.refFileDir);
            
        URL url = u.nextElement();
        File direction = new File(url.getPath());
        File[] files = direction.listFiles();

        JList<File> fileList = new JList<>(files);
        fileList.setName("ReferenzeFileList");
        // Shows only the file name instead of the full path; values that are not File fall back to
        // toString.
        class LocalFilenameRenderer extends DefaultListCellRenderer {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                try {
                    File f = (File) value;
                    setText(f.getName());
                }
                catch (ClassCastException cc) {
                    setText(value.toString());
                }

                return this;
            }
        }

        fileList.setCellRenderer(new LocalFilenameRenderer());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane fileListSP = new JScrollPane(fileList);
        fileListSP.setName("ReferenzeFileListScollPane");
        
        int result = JOptionPane.showConfirmDialog(null, fileListSP, "Bitte eine Referenzdatei ausw\u00e4hlen",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // Null when OK is pressed without a selection, which the caller treats like cancel.
            return fileList.getSelectedValue();
        }
        else {
            return null;
        }

    }

    private static Integer getNewExportID(Factory fct, Class<? extends AbstractRequirement> idForType) {
        
        // Collects export ids in the factory's iteration order, reverses the list and returns its
        // first element plus one, i.e. the id of the last requirement returned plus one: ids 3, 9,
        // 5 in that order give 6. With no requirements the result is 1.
        ArrayList<Integer> existingExportIDs = new ArrayList<>();
        for (Iterator<? extends AbstractRequirement> iterator = fct.readAllPartialObjects(idForType).iterator(); iterator.hasNext();) {AbstractRequirement r = (AbstractRequirement) iterator.next();
            existingExportIDs.add(r.getExportId());
        }
        Collections.reverse(existingExportIDs);
               
        if(!existingExportIDs.isEmpty()){
            return existingExportIDs.get(0) + 1;
        }
        return 1;
    }
    
    // ===================================================================================
    public interface FileCreationCounter{
        /**
         * Advances the table in place between two files written by createFiles.
         */
        void count(Hashtable<String, String>  variables);
    }
    
}
