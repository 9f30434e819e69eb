/*
 * Edits an inheritable mapping-file attribute in a tree-table cell through dialogs rather than by
 * typing in the cell. When editing starts, the cell keeps showing its rendered value and an option
 * dialog is queued on the event thread. That dialog offers choosing a file, resetting an explicit
 * value or inheriting; when there is nothing to reset or inherit, a file chooser opens directly
 * instead. The choice is kept in the inherit flag and the mappingFile field, and
 * getInheritableValue turns them into an InheritableMappingFile, reading the chosen file's content
 * as UTF-8.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog;
import de.evrirel.eedb.network.ui.filesystem.DBCMappingFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableMappingFile;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Dieser Klasse repräsentiert einen Zellen-Editor für Mapping-Datei Objekte in einer
 * {@link ConfigTreeTable} bzw. der {@link ConfigTreeTableModel}.<br>
 */
public class InheritedMappingFileCellEditor
        extends InheritedCellEditor
{
  Collection<DBObject> values;

  /**
   * Option zum Erben des Wertes ausgewählt
   */
  private boolean inherit = false;
  /**
   * Dateiname für das Mapping
   */
  private File mappingFile;

  /**
   * Factory supplying the user and configuration that locate and store the last bus-mapping
   * directory.
   */
  private final Factory fct;

  /**
   * Erzeugt ein neues {@link InheritedMappingFileCellEditor} für den übergebenen
   * {@link ConfigurableAttributeRef} und das zugehörige Objekt
   * 
   * @param pRef
   *          ref
   * @param c
   *          c
   * @param fct
   *          fct
   */
  public InheritedMappingFileCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c, Factory fct)
  {
    super(new JTextField(), pRef, c);
    this.fct = fct;
  }

  @Override
  public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row,
      final int column)
  {
    // Clear the choice left by a previous edit, so an old file or inherit flag never carries over
    // into getInheritableValue.
    inherit = false;
    mappingFile = null;

    // The dialog is deferred until after JTable has installed this editor, so the stopCellEditing
    // or cancelCellEditing calls made from it act on an active edit.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        invokeOptionDialog(table, row, column);
      }
    });

    // The renderer's component is returned as the editor component, so the cell looks unchanged
    // while the dialogs are open.
    return table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, isSelected, true, row,
        column);
  }

  /**
   * Optionen-Dialog anzeigen
   * 
   * @param table
   *          table
   * @param row
   *          row
   * @param column
   *          column
   */
  protected void invokeOptionDialog(JTable table, int row, int column)
  {
    // The cast requires the editing table to be a JXTreeTable.
    InheritedValue<?> selectedValue = getInheritedValue((JXTreeTable) table, row, column);

    // Inheriting is offered only while the current value is set explicitly, and resetting only
    // when an explicit file name exists.
    boolean allowInherit = !selectedValue.isInherited();
    MappingFileObject mappingFileObject = (MappingFileObject) selectedValue.getValue();

    // With an inherited value and no file name there is nothing to reset or inherit, so the else
    // branch opens the file chooser directly.
    if (allowInherit || mappingFileObject != null && mappingFileObject.getFileName() != null)
    {
      boolean allowReset = mappingFileObject != null && mappingFileObject.getFileName() != null;

      // Options are added in a fixed order, so the returned index depends on which ones are
      // present: with both extras the list is [select, reset, inherit]; with only one extra, index
      // 1 is either reset or inherit, and case 1 tells these apart through allowReset.
      List<String> options = new ArrayList<>();
      options.add("Mapping-Datei ausw\u00e4hlen");
      if (allowReset)
      {
        options.add("Wert zur\u00fcck setzen");
      }
      if (allowInherit)
      {
        options.add("Wert erben");
      }

      JPanel panel = new JPanel();
      panel.setName("panel");
      int result = JOptionPane.showOptionDialog(panel,
          "W\u00e4hlen Sie eine der folgenden Optionen:",
          "W\u00e4hlen",
          options.size() == 3 ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
          null, options.toArray(), null);

      // Any other result, such as closing the dialog, cancels the edit.
      switch (result)
      {
      case 0:
        invokeDialog();
        return;
      case 1:
        if (!allowReset)
        {
          inherit = true;
        }
        else
        {
          // Reset leaves inherit false and no file, so getInheritableValue wraps a null
          // MappingFileObject.
          mappingFile = null;
        }
        stopCellEditing();
        return;
      case 2:
        inherit = true;
        stopCellEditing();
        return;
      default:
        cancelCellEditing();
        return;
      }
    }
    else
    {
      invokeDialog();
      return;
    }
  }

  /**
   * MappingFile Auswahl-Dialog anzeigen
   */
  protected void invokeDialog()
  {
    // The chooser starts in the directory remembered for bus-mapping files for this user and
    // configuration, and the chosen path is stored back afterward for the next edit.
    SecureFileChooser fileDialog = new SecureFileChooser();
    fileDialog.setName("fileDialog");
    fileDialog.setFileFilter(new DBCMappingFilter());
    fileDialog.setCurrentDirectory(new File(EEDBProperties
        .getDirectory(ExportRunResult.FILE_TYPE.BUS_MAPPING, fct.getUser(), fct.getConfiguration())));

    int result = fileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
    if (result != JFileChooser.APPROVE_OPTION)
    {
      cancelCellEditing();
    }
    else
    {
      mappingFile = fileDialog.getSelectedFile();
      EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.BUS_MAPPING, mappingFile.getPath(), fct.getConfiguration(),
          fct);
      stopCellEditing();
    }
  }

  /**
   * Erstelle einen Dialog zur Auswahl von Elementen
   * 
   * @param fct
   *          fct
   * @param clazz
   *          clazz
   * @return Auswahl-Dialog
   */
  protected InheritedElementListDialog createDialog(Factory fct, Class<?> clazz)
  {
    return new InheritedElementListDialog(fct, clazz, 0, null);
  }

  /**
   * returns true if {@link ConfigurableAttributeRef#getType()} is an {@link Element} type
   * 
   * @return true if {@link ConfigurableAttributeRef#getType()} is an {@link Element} type
   */
  protected boolean isToOneRelation()
  {
    // True when the attribute type of ref is Element or one of its subtypes.
    return Element.class.isAssignableFrom(ref.getType());
  }

  @Override
  public boolean isCellEditable(EventObject e)
  {
    // Per Maus nur mit Doppelklick editierbar
    if (e instanceof MouseEvent)
    {
      // A single click does not start editing, so a plain selection click never opens the dialogs;
      // all other events follow the base class.
      return ((MouseEvent) e).getClickCount() == 2;
    }
    else
    {
      return super.isCellEditable(e);
    }
  }

  /**
   * Read File
   * 
   * @param path
   *          path
   * @param encoding
   *          encoding
   * @return
   *         return
   * @throws IOException
   *           io
   */
  private String readFile(String path, Charset encoding) throws IOException
  {
    // Reads the whole file into memory at once and decodes it with the given charset.
    byte[] encoded = Files.readAllBytes(Paths.get(path));
    return new String(encoded, encoding);
  }

  @Override
  protected InheritableValue<?> getInheritableValue()
  {
    MappingFileObject mappingFileObject = null;
    // No file means reset or inherit; the file is read only for an explicit file choice.
    if (mappingFile != null)
    {
      String filePath = mappingFile.getAbsolutePath();
      String fileContent = null;
      try
      {
        fileContent = readFile(filePath, Charset.forName("UTF-8"));
      }
      catch (IOException e)
      {
        // A read failure is reported to the user and yields null instead of a value.
        EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE,
            "Die Mapping-Datei konnte nicht gelesen werden");
        return null;
      }
      mappingFileObject = inherit ? null : new MappingFileObject(mappingFile.getName(), fileContent);
    }

    // The no-argument InheritableMappingFile is the inherit case, while the one-argument form
    // holds the explicit value, which is null after a reset.
    return inherit ? new InheritableMappingFile() : new InheritableMappingFile(mappingFileObject);
  }
}
