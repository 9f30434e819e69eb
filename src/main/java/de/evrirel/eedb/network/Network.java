package de.evrirel.eedb.network;

import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.Options;
import com.jgoodies.uif_lite.application.ActionManager;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.tool.Actions;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.LOG;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/** Abstrakte Basisklasse für EEDB (main) */
public abstract class Network {
    /**
     * Shared by all subclasses; static, so every instance logs under the Network category.
     */
    protected static final Logger LOGGER = Logger.getLogger(Network.class);

    /**
     * Must be set by the subclass's main before boot or containsArgument runs; both iterate it
     * without a null check.
     */
    protected static String[] arguments;

    private static final String APPLICATION_HOME =
        "de/evrirel/eedb/network/";

    private static final String ACTIONS_PATH = "Action";

    private static final String RESOURCES_PATH = "Resource";

    /**
     * Any failure while loading, including errors, ends the JVM with exit status 0 after logging,
     * so callers never see an exception.
     */
    protected void boot() {
        try {
            load(arguments);
        } catch (Throwable t) {
            LOG.logger().error("Exceptions encountred when starting application: "
                               + t.getMessage(), t);
            System.exit(0);
        }
    }

    /**
     * Starts the application: splash screen, logging, look and feel, model,
     * controller and main frame.
     * 
     * @param arguments
     *            The command line arguments
     * @throws IOException
     */
    protected void load(final String[] arguments) throws IOException {
        // Clears any installed security manager before the rest of startup runs.
        System.setSecurityManager(null);

        // The splash is drawn only for interactive modes; the MOST converter mode also keeps the
        // main frame hidden further below.
        if (!ApplicationContext.isMOSTConverter()) {
            showSplashScreen();
        }

        // Optional argument naming the log file
        for (String argument : arguments) {
            // The prefix "-LogFileName=" is 13 characters, so substring(13) yields the file name,
            // e.g. "-LogFileName=a.log" gives "a.log". Each matching argument reconfigures logging
            // again, so the last one wins.
            if (argument.startsWith("-LogFileName=")) {
                loadMailSettings(argument.substring(13, argument.length()));
                LOG.logger().info("Set LogFile to: "
                                  + argument.substring(13, argument.length()));
            }
        }

        // Log the product name and version information
        LOGGER.info("Booting:\t\t"
                    + ApplicationContext.getGlobals().getProductName()); // $NON-NLS-1$
        LOGGER.info("Version:\t\t"
                    + ApplicationContext.getGlobals().getFullVersion()); // $NON-NLS-1$
        LOGGER.info("JRE Version:\t"
                    + System.getProperty("java.version")); // $NON-NLS-1$

        // Initialize static PlasticLookAndFeel settings. These must be set
        // prior to initialization.
        Options.setSelectOnFocusGainEnabled(true);

        // Bundle paths must be set before configureUI and before Actions and the frame look up
        // resources and actions.
        initBundles();

        // Initialize the look and feel and the model and controller.
        configureUI();

        // Order matters: the controller is built on the model, actions need both, and the frame is
        // built last on the same model.
        MainModel mainModel = new MainModel();
        MainController controller = MainController.initialize(mainModel);

        Actions.initializeFor(mainModel, controller);

        // The DB factory control is only requested in DB editor mode; the call is made for its
        // side effect and the result is discarded.
        if (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.DB_EDITOR) {
            UIController.getDbFactoryControl();
        }

        MainFrame mainFrame = new MainFrame(mainModel);
        mainFrame.build();
        // The controller gets its parent frame only after build, so dialogs opened later have a
        // built frame to attach to.
        controller.setDefaultParentFrame(mainFrame);
        mainFrame.setVisible(!ApplicationContext.isMOSTConverter());

        // Subclass hook runs after the frame exists, whether or not it is visible.
        postLoad(mainFrame, controller, arguments);
    }

    public static void initBundles() {
        // Both paths resolve under the same package root, e.g. "de/evrirel/eedb/network/Resource".
        ResourceUtils.setBundlePath(APPLICATION_HOME + RESOURCES_PATH);
        ActionManager.setBundlePath(APPLICATION_HOME + ACTIONS_PATH);
    }

    // Redirects the rolling log4j appender to the given file in the user's home
    private void loadMailSettings(String pFileName) {
        // If log4j.properties is not on the classpath, url is null and the resulting exception is
        // caught below, so log4j is configured with an empty property set.
        URL url = getClass().getClassLoader().getResource("log4j.properties");
        Properties lProperties = new Properties();
        try {
            lProperties.load(url.openStream());
            // The file name is resolved relative to the user's home directory, e.g.
            // "${user.home}/a.log".
            lProperties.setProperty("log4j.appender.Roll.File",
                                    "${user.home}/" + pFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PropertyConfigurator.configure(lProperties);
    }

    /**
     * Called after the main frame has been built and shown.
     * 
     * @param frame
     *            the main frame
     * @param controller
     *            the main controller
     * @param args
     *            the command line arguments
     */
    protected abstract void postLoad(MainFrame frame,
                                     MainController controller, String[] args);

    /**
     * Handles the UI Configuration.
     * <ul>
     * <li>Selects the Plastic Looks & Feels by setting its LAF theme and setting
     * it as current L&F theme.</li>
     * <li>Sets up and accesses the system properties <code>busnet.lafname</code>,
     * <code>busnet.systemlafname</code>, and <code>busnet.isTrueColor</code>
     * </li>
     * </ul>
     * @see UIManager#setLookAndFeel(String)
     * @see UIManager#getLookAndFeel()
     */
    private void configureUI() {
        // class loader used by the UIManager to load look-and-feel classes
        UIManager.put("ClassLoader", LookUtils.class.getClassLoader());

        // Selecting look-and-feel
        String lafName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
        // A look-and-feel failure is only logged; startup continues with whatever look and feel is
        // current.
        try {
            UIManager.setLookAndFeel(lafName);
            System.setProperty("busnet.lafname", UIManager
                               .getLookAndFeel().getName());
            System.setProperty("busnet.systemlafname",
                               Options.getSystemLookAndFeelClassName());
            // A throwaway JFrame is created only to query the colour depth.
            System.setProperty("busnet.isTrueColor", Boolean
                               .toString(LookUtils
                               .isTrueColor(new JFrame())));
        } catch (Exception e) {
            LOG.logger().info("Can't set look & feel:" + e);
        }
    }

    /**
     * Zeigt den SplashScreen mit Produktname und Version an.
     */
    public static void showSplashScreen() {
        final SplashScreen splash = SplashScreen.getSplashScreen();

        if (splash == null) {
            LOG.logger().info("No SplashScreen found...");
        } else {
            final Graphics2D g = splash.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON);
            g.setPaintMode();

            Rectangle r = splash.getBounds();

            Color mostColor = new Color(214, 76, 106);

            // Application Name
            String vFontName = "Dialog";
            String appName = ApplicationContext.getGlobals()
                             .getProductName();

            g.setFont(new Font(vFontName, Font.BOLD, 28));
            FontMetrics fm1 = g.getFontMetrics();
            int appNameWidth = fm1.stringWidth(appName);
            // Right-aligns the name with a 5 pixel margin; a name wider than the splash gives a
            // negative x and is clipped on the left.
            int x1 = (int) (r.getWidth() - appNameWidth - 5);
            int y1 = fm1.getAscent();

            g.setPaint(Color.LIGHT_GRAY);
            g.setComposite(AlphaComposite.Src);
            g.drawString(appName, x1, y1);

            // Version-Info
            String appVersion = ApplicationContext.getGlobals()
                                .getVersion();

            g.setFont(new Font(vFontName, Font.BOLD | Font.ITALIC, 28));
            FontMetrics fm2 = g.getFontMetrics();
            int appVersionWidth = fm2.stringWidth(appVersion);
            int x2 = (int) (r.getWidth() - appVersionWidth - 5);
            // The version line sits one full line of the name font below the top, then its own
            // ascent, so the two lines do not overlap.
            int y2 = fm1.getHeight() + fm2.getAscent();

            g.setPaint(mostColor);
            g.setComposite(AlphaComposite.Src);
            g.drawString(appVersion, x2, y2);

            splash.update();
        }
    }

    /**
     * Exact, case-sensitive match against the whole argument, so "-LogFileName=x" is not found by
     * its prefix alone.
     */
    public static boolean containsArgument(String arg) {
        for (String argument : arguments) {
            if (argument.equals(arg)) {
                return true;
            }
        }
        return false;
    }
}
