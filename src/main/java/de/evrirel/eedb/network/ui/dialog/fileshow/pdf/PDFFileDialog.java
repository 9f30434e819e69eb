/*
 * Reads a text file line by line and shows its contents, read as HTML, in a modal dialog owned by
 * the given frame. The constructor runs init once. init fills the editor pane, wraps it in the
 * scroll pane and packs the dialog. Both getters build their component on the first call and reuse
 * it afterwards, so the pane reached through getHtmlPane and the one inside the scroll pane are
 * the same instance.
 */
package de.evrirel.eedb.network.ui.dialog.fileshow.pdf;

import de.tellevo.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class PDFFileDialog extends JDialog {

    /**
     * One editor kit instance is shared by every dialog of this class through getHTMLEditorKit.
     */
    private static final HTMLEditorKit KIT = new HTMLEditorKit();

    private JEditorPane htmlPane;
    private JScrollPane htmlScrollPane;

    public PDFFileDialog(final Frame owner, final String title, final String filename) {
        super(owner, title, true);
        init(filename);
    }

    private void init(final String filename) {
        DataInputStream in = null;
        BufferedReader br = null;
        FileInputStream fstream = null;

        try {
            final File file = new File(filename);
            fstream = new FileInputStream(file);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in));
            final StringBuffer buffy = new StringBuffer();
            String strLine;
            // readLine strips line terminators, so a line break is appended after each line.
            // Text inside pre blocks keeps its line breaks.
            while ((strLine = br.readLine()) != null) {
                buffy.append(strLine).append('\n');
            }
            in.close();

            // HTML Page
            getHtmlPane().setText(buffy.toString());
            // Setting the caret to offset 0 keeps the view at the start of the document after
            // setText.
            getHtmlPane().setCaretPosition(0);
            getHtmlPane().setVisible(true);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new JLabel("hallo"), BorderLayout.NORTH);
            // The pane is added through getHtmlScrollPane, so long content is scrollable here.
            getContentPane().add(getHtmlScrollPane(), BorderLayout.CENTER);
            // pack sizes the dialog from this class's getPreferredSize, which always answers 800
            // by 600, so the scroll pane's own 100 by 100 preferred size does not decide the
            // window size.
            pack();

        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block passes both the reader chain and the raw file stream, and it runs
            // whether or not reading failed.
            FileUtils.closeSilent(br, fstream);
        }
    }

    private static final HTMLEditorKit getHTMLEditorKit() {
        return KIT;
    }

    protected JEditorPane getHtmlPane() {
        if (htmlPane == null) {
            htmlPane = new JEditorPane();
            htmlPane.setName("htmlPane");
            htmlPane.setEditable(false);
            // The content type is set before the shared kit is installed, and the kit set last is
            // the one the pane uses.
            htmlPane.setContentType("text/html");
            htmlPane.setEditorKit(getHTMLEditorKit());
        }
        return htmlPane;
    }

    protected JScrollPane getHtmlScrollPane() {
        if (htmlScrollPane == null) {
            htmlScrollPane = new JScrollPane();
            htmlScrollPane.setPreferredSize(new Dimension(100, 100));
            htmlScrollPane.setViewportView(getHtmlPane());
            htmlScrollPane.setName("htmlScrollPane");
        }
        return htmlScrollPane;
    }

    @Override
    public Dimension getPreferredSize() {
        // The size is fixed whatever the content, so the scroll pane supplies scrolling for longer
        // text.
        return new Dimension(800, 600);
    }
}
