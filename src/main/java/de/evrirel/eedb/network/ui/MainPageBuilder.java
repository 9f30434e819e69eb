/*
 * Builds the main window's content panel, with a toolbar area on top, the main page in the center
 * and its status bar below, sized to a share of the screen. A listener on the model's "factory"
 * property swaps the toolbar whenever the factory changes. A null factory clears the toolbar, the
 * MOST editor gets its own toolbar, and any other case gets a database toolbar built for that
 * factory. Each new toolbar is also handed to UIController. build must run before the model
 * reports a factory change, because setToolBar uses the toolbar panel that build creates.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.common.base.SystemUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

final class MainPageBuilder
{

    private static Dimension PREFERRED_SIZE;
    private final MainModel model;

    private JPanel toolBarPanel;

    private MainPage mainPage;

    /**
     * The window gets 85% of each screen dimension on low-resolution systems and 90% otherwise; a
     * 1920×1080 screen yields 1632×918 or 1728×972.
     */
    static
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (SystemUtils.IS_LOW_RESOLUTION)
        {
            PREFERRED_SIZE = new Dimension((int) Math.round(screenSize.getWidth() * .85), (int) Math.round(screenSize
                .getHeight() * .85));
        }
        else
        {
            PREFERRED_SIZE = new Dimension((int) Math.round(screenSize.getWidth() * .90), (int) Math.round(screenSize
                .getHeight() * .90));
        }
    }

    MainPageBuilder(final MainModel mainModel)
    {
        model = mainModel;
        mainModel.addPropertyChangeListener("factory", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
                {
                    final Factory factory = (Factory) pPropertyChangeEvent.getNewValue();

                    JToolBar toolBar;
                    if (factory == null)
                    {
                        toolBar = null;
                    }
                    else if (ApplicationContext.isMOSTEditor())
                    {
                        toolBar = buildMOSTEditorToolBar();
                    }
                    else
                    {
                        toolBar = buildDatabaseToolBar(factory);
                    }
                    setToolBar(toolBar);
                    UIController.getUIController().setToolBar(toolBar);
                }
            });
    }

    JComponent build()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("panel");
        panel.add(getToolBarPanel(), BorderLayout.NORTH);

        // Starts with an empty toolbar area until a factory is set on the model.
        setToolBar(null);

        panel.add(getMainPage(), BorderLayout.CENTER);
        panel.add(getMainPage().getStatusBar(), BorderLayout.SOUTH);

        panel.setPreferredSize(PREFERRED_SIZE);

        return panel;
    }

    /**
     * Created lazily, once per builder; build calls it twice, so the center and the status bar
     * come from the same page.
     */
    public MainPage getMainPage()
    {
        if (mainPage == null)
        {
            mainPage = new MainPage(model);
            mainPage.setName("mainPage");
        }

        return mainPage;
    }

    private void setToolBar(final JToolBar toolBar)
    {
        // Removes any toolbar already in the panel before the new one goes in the center; with
        // null, nothing replaces it.
        for (int i = 0; i < toolBarPanel.getComponentCount(); i++)
        {
            if (toolBarPanel.getComponent(i) instanceof JToolBar)
            {
                toolBarPanel.remove(i);
            }
        }
        if (toolBar != null)
        {
            toolBarPanel.add(toolBar, BorderLayout.CENTER);
            toolBarPanel.validate();
        }
    }

    private JPanel getToolBarPanel()
    {
        if (toolBarPanel == null)
        {
            toolBarPanel = new JPanel(new BorderLayout());
            toolBarPanel.setName("toolBarPanel");
        }

        return toolBarPanel;
    }

    /**
     * A fresh MainToolBarBuilder is used each time, so every factory change gets a newly built
     * toolbar.
     */
    private JToolBar buildMOSTEditorToolBar()
    {
        return new MainToolBarBuilder().buildMOSTEditor();
    }

    private JToolBar buildDatabaseToolBar(final Factory fct)
    {
        return new MainToolBarBuilder().buildDatabase(fct);
    }
}
