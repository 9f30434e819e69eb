package de.evrirel.eedb.network.ui.dialog.fileshow.pdf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Dialog that shows a PDF file page by page, with buttons for the previous and the next page. The
 * file stays open until the dialog is disposed.
 */
public class PDFViewer extends JDialog implements PageChangeListener {

    /** Resolution the pages are rendered at. */
    private static final float DPI = 96f;

    private final PDDocument document;
    private final PDFRenderer renderer;

    private final JLabel pageView = new JLabel();
    private final JLabel pageLabel = new JLabel();
    private final JButton previousButton = new JButton("<");
    private final JButton nextButton = new JButton(">");

    /** Index of the shown page, starting at 0. */
    private int page = -1;

    /**
     * @throws IOException if the file cannot be read as PDF
     */
    public PDFViewer(final Frame owner, final String title, final boolean modal, final File file) throws IOException {
        super(owner, title, modal);
        // A file that cannot be loaded throws here, before any component is built. Once loaded,
        // the document stays open until dispose.
        document = PDDocument.load(file);
        renderer = new PDFRenderer(document);
        init(owner);
        // page starts at -1, so this call is not taken for the page already shown and does render
        // page 0.
        gotoPage(0);
    }

    private void init(final Frame owner) {
        pageView.setName("pageView");
        pageView.setHorizontalAlignment(SwingConstants.CENTER);
        pageLabel.setName("pageLabel");
        previousButton.setName("previousButton");
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                gotoPage(page - 1);
            }
        });
        nextButton.setName("nextButton");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                gotoPage(page + 1);
            }
        });
        final JButton closeButton = new JButton("Schließen"); //$NON-NLS-1$
        closeButton.setName("closeButton");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        });

        final JPanel navigation = new JPanel(new FlowLayout(FlowLayout.CENTER));
        navigation.setName("navigation");
        navigation.add(previousButton);
        navigation.add(pageLabel);
        navigation.add(nextButton);

        final JScrollPane scrollPane = new JScrollPane(pageView);
        scrollPane.setName("scrollPane");
        // Moves 16 pixels per wheel notch or arrow click instead of the scroll bar's default of 1.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(navigation, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(closeButton, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Like the image viewer: a little smaller than the owner and centred on it.
        if (owner != null) {
            final Dimension size = owner.getSize();
            // An owner of 1280x1024 gives 1240x1004. Without an owner the size is 800x600.
            setSize(size.width - 40, size.height - 20);
        } else {
            setSize(800, 600);
        }
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the page with the given index, starting at 0; indexes outside the document are
     * ignored.
     */
    public void gotoPage(final int newPage) {
        // With a document of no pages every call returns here, so page stays -1 and the label
        // stays empty.
        if (newPage < 0 || newPage >= document.getNumberOfPages() || newPage == page) {
            return;
        }
        try {
            // Pages are measured in points of 1/72 inch, so 96 DPI scales by 96/72. An A4 page of
            // 595 x 842 points becomes about 793 x 1123 pixels.
            pageView.setIcon(new ImageIcon(renderer.renderImageWithDPI(newPage, DPI)));
            pageView.setText(null);
        } catch (final IOException e) {
            pageView.setIcon(null);
            pageView.setText(e.getLocalizedMessage());
        }
        page = newPage;
        // Shown one-based: index 0 reads "1 / n".
        pageLabel.setText((page + 1) + " / " + document.getNumberOfPages());
        previousButton.setEnabled(page > 0);
        // The buttons are disabled at both ends, and gotoPage also ignores indexes outside the
        // document.
        nextButton.setEnabled(page < document.getNumberOfPages() - 1);
    }

    @Override
    public void dispose() {
        // Runs for the close button and, through DISPOSE_ON_CLOSE, on closing the window, so the
        // document is closed either way.
        super.dispose();
        try {
            document.close();
        } catch (final IOException e) {
            // the file was only read; nothing is lost
        }
    }
}
