/*
 * Turns a reference template into a concrete file by streaming it line by line, substituting
 * bracketed placeholders and dropping lines inside disabled IF blocks. readVariablesFromRefFile
 * collects the placeholders with their defaults. Callers fill that table and hand it to
 * createFile, whose FileName entry names the output. IF blocks are marked by XML comments whose
 * parenthesised condition is evaluated as JavaScript after substitution. The instance remembers
 * between lines whether it is inside a suppressed block.
 */
package de.evrirel.eedb.network.ui.developtools;

import de.tellevo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class FileCreator {

    private File refFile;
    private String destinationDir;
    /**
     * Name of the suppressed IF block; empty outside one.
     */
    private String actualIfBlockName = "";
    /**
     * True while lines are suppressed; kept on the instance, so it also carries over between
     * createFile calls.
     */
    private boolean commentLine = false;
    
    private static String startIfBlock = "<!--IF";
    private static String endIfBlock = "<!--ENDIF";

    public FileCreator(File refFile, String destinationDir) {
        this.refFile = refFile;
        this.destinationDir = destinationDir;
    }

    // ---------------------------------------------------------------
    public void createFile(Hashtable<String, String> values) throws IOException {

        // .arxml is appended to FileName; a missing FileName gives the name null.arxml through
        // string concatenation.
        File destinationFile = new File(this.destinationDir, values.get("FileName") + ".arxml");
        PrintWriter writer = null;
        BufferedReader reader = null;
        FileReader fileReader = null;
        
        try {
            writer = new PrintWriter(destinationFile);
            
            fileReader = new FileReader(refFile);
            reader = new BufferedReader(fileReader);

            String line;
            while ((line = reader.readLine()) != null) {
                // Substitution runs before the IF check, so a condition such as <!--IF
                // A([Role(S|E)]=='S')--> is evaluated with the placeholder already replaced.
                line = replaceVariables(line, values);
                if (!isLineComment(line)) {
                    writer.println(line);
                }
            }
            
            reader.close();
            writer.close();            
        }
        catch (Exception e) {
            // errors are passed on to the caller
            throw new IOException(e);
        }
        finally{            
            FileUtils.close(writer, reader, fileReader);
        }
    }

    // ---------------------------------------------------------------
    public Hashtable<String, String> readVariablesFromRefFile() throws IOException {

        BufferedReader reader = new BufferedReader(new FileReader(refFile));
        Hashtable<String, String> variables = new Hashtable<String, String>();
        
        String line;
        while ((line = reader.readLine()) != null) {
            // A placeholder found more than once is stored once, with the same default each time.
            List<String> keys = getVariablesInLine(line);
            for (String key : keys) {
                String defaultValue = getDefaultValue(key);
                variables.put(key, defaultValue);
            }
        }
        
        reader.close();
        return variables;
    }

    //--------------------------------------------------------------
    private boolean isLineComment(String line) {

        // Returns true for the IF line of a false condition and for every line up to and including
        // the ENDIF with the same name. ENDIF lines with other names stay suppressed, so a block
        // ends only at its matching ENDIF. IF lines with true conditions and ENDIF lines outside a
        // block are written out.
        if (commentLine) {
            if (line.contains(endIfBlock)) {
                if (getIFBlockName(line).equals(actualIfBlockName)) {
                    commentLine = false;
                    actualIfBlockName = "";
                    return true;
                }
            }
        }
        else {
            if (line.contains(startIfBlock)) {
                if (!isConditionTrue(line)) {
                    commentLine = true;
                    actualIfBlockName = getIFBlockName(line);
                    return true;
                }
            }
        }

        return commentLine;
    }

    //--------------------------------------------------------------
    private String getIFBlockName(String line) {

        // Example: <!--IF Sender(x)--> yields Sender; the name is the text between the marker and
        // the first parenthesis, up to the first -->.
        String value = "";
        if (line.contains(startIfBlock)) {
            value = line.substring(line.indexOf(startIfBlock) + startIfBlock.length(), line.indexOf("-->"));
        }
        else if (line.contains(endIfBlock)) {
            value = line.substring(line.indexOf(endIfBlock) + endIfBlock.length(), line.indexOf("-->"));
        }

        return value.trim().split("\\(")[0].trim();
    }

    //--------------------------------------------------------------
    private boolean isConditionTrue(String line) {

        // A line without parentheses has no condition and counts as true; otherwise the condition
        // is the text between the first ( and the last ).
        if (line.indexOf("(") == -1 || line.lastIndexOf(")") == -1) {
            return true;
        }

        String condition = line.substring(line.indexOf("(") + 1, line.lastIndexOf(")"));
        condition.replaceAll(";", "");

        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine engine = factory.getEngineByName("JavaScript");

        try {

            // The result is cast to Boolean, so the expression must evaluate to true or false; a
            // script error counts as true and keeps the block.
            return (Boolean) engine.eval(condition);
        }
        catch (ScriptException e) {
            e.printStackTrace();
            return true;
        }
    }

    //--------------------------------------------------------------
    private String replaceVariables(String inputLine, Hashtable<String, String> values) {

        String line = inputLine;
        List<String> keyValues = getVariablesInLine(line);
        if (!keyValues.isEmpty()) {
            for (String keyValue : keyValues) {

                // A key with a value is replaced by it. A key without a value but with options
                // takes its first option, e.g. [Role(S|E)] becomes S. Keys with neither stay in
                // the line unchanged.
                if (values.get(keyValue) != null) {
                    line = line.replace(keyValue, values.get(keyValue));
                }
                else {
                    if (!getDefaultValue(keyValue).equals("")) {

                        String defaultValue = keyValue.substring(keyValue.indexOf("(") + 1, keyValue.lastIndexOf(")"));
                        defaultValue = defaultValue.split("\\|")[0];

                        line = line.replace(keyValue, defaultValue);
                    }
                }
            }
        }

        return line;
    }

    //--------------------------------------------------------------
    private String getDefaultValue(String keyValue) {

        // [Direction(OUT|IN)] gives OUT; a key without parentheses gives the empty string.
        String defaultValue = "";

        if (keyValue.indexOf("(") != -1 && keyValue.lastIndexOf(")") != -1) {

            defaultValue = keyValue.substring(keyValue.indexOf("(") + 1, keyValue.lastIndexOf(")"));
            defaultValue = defaultValue.split("\\|")[0];
        }

        return defaultValue;
    }

    //--------------------------------------------------------------
    private List<String> getVariablesInLine(String line) {

        // Matches [, an optional *, then lazily one or more word characters, parentheses or |,
        // then ]: [SignalName], [Role(S|E)] and [*Id] match, while brackets containing spaces or
        // other characters do not.
        String regex = "(\\[\\x2A?[\\w(|)]+?\\])";
        Pattern p = Pattern.compile(regex); // the pattern to search for
        Matcher m = p.matcher(line);

        // collect every match
        List<String> result = new ArrayList<String>();
        while (m.find()) {
            result.add(m.group());
        }

        return result;
    }
}
