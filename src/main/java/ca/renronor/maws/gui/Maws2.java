/*
 * Builds and drives the main window of a Swing browser for an arcade machine database: a
 * search-criteria panel on the left and either a result table or a single-machine detail screen on
 * the right, with a toolbar and a File menu. Startup loads config, shows a splash screen while
 * data or indices load, and then builds the UI. Every toolbar button routes its action command to
 * one dispatcher. Search views and detail views are pushed onto a back/forward history whose
 * replay bypasses recording. Batch actions (purge, tag add/remove/clear) share one loop over the
 * current result rows or the selected rows. Each batch action then re-runs the current search so
 * the table reflects the change.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.Config;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.Criteria;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.SearchResult;
import ca.renronor.maws.Searchable;
import ca.renronor.maws.ValueSearchable;
import ca.renronor.maws.export.CSVExporter;
import ca.renronor.maws.export.HyperspinExporter;
import ca.renronor.maws.export.IniExporter;
import ca.renronor.maws.gui.config.ConfigDialog;
import ca.renronor.maws.parser.FilterParser;
import ca.renronor.maws.parser.UserTags;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Single application window, reachable through the static frame field. It keeps the current search
 * request, the name list behind prev/next navigation, and the machine the Play button launches.
 * These change together as the right-hand screen is swapped.
 */
@SuppressWarnings({"WeakerAccess"})
public class Maws2 extends JFrame implements ActionListener {
    private static final Logger log = Logger.getLogger(Maws2.class);
    // Fixed product name placed at the start of every window and splash title.
    public static final String AppName = "MAWLER";
    // Optional text appended to each generated title. It only affects titles built after it is
    // set, because getRandomTitle reads it at construction and at each splash redraw.
    public static String titleSuffix;

    // Expansions of the product name. One is picked at random for each title, so the window title
    // and each splash redraw can show a different one.
    public static final String[] acronyms = {
            "Manuscript for Arcade Wide Logistics Entry Research",
            "MAme List WrangLER",
            "MAWs Like Egregious Re-creation",
            "Making Arcades With Less Evident Revulsion",
            "Mawler: an Acronym With a Lack of Evident Rationale",
            "Moderately Adept Way of Listing Every Rom",
            "Morally Ambiguous Whales Leading Every Rebellion",
            "My App Will List Every Rom",
            "Much Ado With 'Lectric Entertainment, Retro",
            "Man Are We Loud Enough Really",
            "Man Are We Listing Enough Roms?",
            "Making Arcade Watch Lists Exceptionally Reasonable",
            "Mame Arcade Wish Lists Excessively Reduced",
            "My Arcade Wants Less Excess Rubbish",
            "Morons And Wankers Listing Every Rom",
            "Morons And Wankers Listing Every Reference",
            "Me Are Well Like Emulation Reference",
            "Mugging Aquatic Wild Life Enrages Rangers",
            "Might A Wookie Love Erotic Rubbing?",
            "Marrying A Whale Lowers Expectations Romantically",
            "Migrant Alien Workers Labor Efficient Repairs",
            "Moldy Aged Waffles Likely Encourage Ralphing",
            "Mediocre Acronym With Little Evaluation Received",
            "Massive Arrests Wont Limit Executable Rectitude",
            "MAme Warrants Listless Evening Recreation",
            "Modern Assistive Wrangler of List Extracting Robots",
            "Military Arms Were Last Enriched Recently",
            "Mother Always Wore Long Evening weaR",
            "My Arms Work Like Excellent Ratchets",
            "Mice Artists Wail Life Enriching Repertoires",
            "Miday Atari Williams Leland Exidy Rare",
            "Massive Autocratic Way to Lessen Evil Robots",
            "Moose Antlers Worth Less Every Round",
            "Measles Antivirus Works Largely Everywhere Right?",
            "Mighty Atomic Weight Lifting Elephant Reserve?",
    };

    // Action-command strings tying toolbar buttons to branches of actionPerformed. Some branches
    // compare against literals with the same text ("export", "random"), so the two must stay in
    // step.
    private static final String SEARCH_ACTION = "search";
    private static final String CUSTOM_SEARCH_ACTION = "custSearch";
    private static final String EXPORT_ACTION = "export";
    private static final String DB_DELETE = "db-delete";
    private static final String DB_SAVE = "db-save";
    private static final String DEL_CACHE_FILES = "del-cache-files";
    private static final String RANDOM_GAME = "random";
    private static final String APP_PREFS = "prefs";
    private static final String ROM_ACTION = "roms";
    private static final String PLAY_MAME = "play";
    private static final String TAG_CLEAR = "tag-clear";
    private static final String TAG_ADD = "tag-add";
    private static final String TAG_REMOVE = "tag-remove";
    // Extra last entry in the search-style combo that opens the settings dialog instead of
    // switching the search panel. updateSearchSet keeps it exactly once, at the end.
    public static final String CUSTOM_SEARCH = "Custom...";

    // Set once in main before launch and used by inner classes and dialogs as the owner frame.
    // init also sizes the window through it, so it must be assigned before init runs.
    public static Maws2 frame;
    // history's last element is always the view on screen, and future is used as a stack of views
    // undone by Back. The initial capacity of 10 is only a sizing hint, since ArrayDeque grows, so
    // neither deque has a limit.
    private ArrayDeque<HistoricalView> history = new ArrayDeque<>(10);
    private ArrayDeque<HistoricalView> future = new ArrayDeque<>(10);

    private JMenuItem exportMenu;
    private JComboBox searchSet;
    private JButton backButton, fwdButton, searchButton, customSearchButton, exportButton, resetButton, dbDeleteButton,
            dbSaveButton, delCachesBtn, randomGameButton;
    private JComboBox taglist;
    private JButton tagClearButton, tagAddButton, tagRemoveButton;
    private JButton romsButton, joystickButton;
    private JButton prevButton, nextButton, prefsButton;
    private static final String prevBtnTTT = "Show details for previous item in search list";
    private static final String nextBtnTTT = "Show details for next item in search list";
    private JSplitPane splitter;
    private DeluxeSearchPanel searchPanel;
    private SearchRequest searchRequest;
    // Game names of the search the detail screen was opened from, or null when the detail view did
    // not come from a result list. showSet searches it with Arrays.binarySearch, which only finds
    // names reliably when the array is in ascending order.
    private String[] searchNames;
    private List<? extends RowSorter.SortKey> sortKeys;
    // Position of the displayed machine within searchNames. -1 means no list context, which
    // disables Prev/Next and selects their "not derived from a search" tooltips.
    private int searchResultIndex = -1;
    // Machine that Play launches. It is set by the detail screen or by a table row selection, and
    // cleared when a new search is shown or the row is unselected.
    private Machine curMachine = null;


    // Order matters: the look-and-feel and the Mac menu properties are set before any Swing
    // component exists. Config is loaded before the constructor, whose title and later UI read
    // settings. frame is assigned before launch because init uses it.
    public static void main(String[] args) throws IOException {
        log.error("Starting app");
        try {
            // Loads this class by name so its static initialization runs before images are read.
            // If the class is absent, only a stack trace is printed and startup continues.
            Class.forName("nl.ikarus.nxt.priv.imageio.icoreader.lib.ICOReader");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Mac-specific system properties put the menu bar at the top of the screen and set the
        // application menu name. They only take effect when set before the UI is built.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Test");

        try {
            // Uses the platform's native look where available. Each failure is printed and the
            // default look stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        Config.loadConfig();
        Maws2.frame = new Maws2();
        try {
            Maws2.frame.launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after launch returns, so in the branch where launch waits on the splash loop, the
        // close behavior is only applied once loading finishes.
        Maws2.frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    private Maws2() {
        super(getRandomTitle());
    }

    private static String getRandomTitle() {
        // Picks an index in [0, acronyms.length) so every expansion can be chosen. For example,
        // with 35 entries, nextInt returns 0..34.
        String title = AppName + " (" + acronyms[new SecureRandom().nextInt(acronyms.length)] + ") [beta]";
        if (titleSuffix != null)
            title += " " + titleSuffix;
        return title;
    }

    // Written by the background init thread and polled by the splash loop on the launching thread.
    // It is volatile so the loop sees the change and exits.
    volatile boolean done = false;

    // There are two startup paths. If indices already exist, data loads on a background thread
    // while the UI is built immediately. Otherwise the UI build itself runs on a background thread
    // while this thread animates the splash screen until it completes. Without a splash screen or
    // its graphics, init runs directly on the calling thread.
    private void launch() {
        boolean createGUI = DataAccess.da.hasIndices();
        if (createGUI) {
            System.out.println("Loading data in background...");
            // numMachines is called only for its side effect of making the data access layer load,
            // so the window can appear first.
            new Thread(() -> DataAccess.da.numMachines()).start();
        } else
            System.out.println("No indices found, loading data before launching UI");

        boolean needInit = true;
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            if (createGUI) {
                // Shows one of four splash images (0..3) chosen at random, once, since the UI is
                // about to be built on this thread.
                drawSplashScreen(splash, new Random().nextInt(4));
            } else {
                Graphics2D g = splash.createGraphics();
                if (g != null) {
                    Dimension size = splash.getSize();
                    String title = getTitle();
                    Rectangle2D rect = g.getFontMetrics().getStringBounds(title, g);
                    // Right-aligns the title with a 10-pixel margin from the right and bottom
                    // edges. For example, on a 400x300 splash with a title 200 wide and 12 high,
                    // it is drawn at x=190, y=278.
                    g.drawString(title, size.width - (int) rect.getWidth() - 10,
                            size.height - (int) rect.getHeight() - 10);
                    g.dispose();
                    splash.update();

                    // init runs on this worker thread, and done is set only after it returns. If
                    // init throws, done stays false.
                    new Thread(() -> {
                        init();
                        done = true;
                    }).start();
                    // Prevents the fallback init call at the end of launch from building the UI a
                    // second time.
                    needInit = false;

                    long t = System.currentTimeMillis();
                    int count = 0;
                    // Checks every 500 ms. Once 4000 ms have passed since the last redraw, it
                    // shows the next image in the cycle 0,1,2,3,0. For example, the first switch
                    // happens about 4 s after start and shows image 0.
                    while (!done) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // NOP
                        }

                        long l = System.currentTimeMillis();
                        if (l - t >= 4000) {
                            drawSplashScreen(splash, count);
                            count = (count + 1) % 4;
                            t = System.currentTimeMillis();
                        }
                    }
                    // Returns without reaching the fallback init, which has already run or is
                    // running on the worker thread.
                    return;
                }
            }
        }

        // Reached when there is no splash screen, when indices exist, or when the splash graphics
        // were null. In each of these cases init has not been started.
        if (needInit && !done)
            init();
    }

    // Replaces the splash image with /images/mawler{count}.png, clears the overlay to fully
    // transparent, and draws a freshly randomized title in white at the bottom-right. A missing
    // image or a closed splash leaves the screen unchanged.
    private void drawSplashScreen(SplashScreen splash, int count) {
        try {
            URL resource = getClass().getResource("/images/mawler" + count + ".png");
            if (resource != null && splash.isVisible()) {
                splash.setImageURL(resource);
                Dimension size = splash.getSize();
                Graphics2D g = splash.createGraphics();
                // new Color(0, true) is fully transparent black, so clearRect erases the previous
                // overlay text without painting over the new image.
                g.setBackground(new Color(0, true));
                g.clearRect(0, 0, size.width, size.height);
                g.setColor(Color.white);
                String title = getRandomTitle();
                Rectangle2D rect = g.getFontMetrics().getStringBounds(title, g);
                g.drawString(title, size.width - (int) rect.getWidth() - 10,
                        size.height - (int) rect.getHeight() - 10);
                g.dispose();
                splash.update();
            }
        } catch (IOException e) {
            // NOP
        }
    }

    // Builds the split pane, menu bar and toolbar, and restores the saved window size. Regardless
    // of how it ends, the finally block closes the splash screen, so a failure here does not leave
    // the splash open.
    private void init() {
        try {
            // The search panel is kept both in a field and as the split pane's left component.
            // getSearchPanel and addCriteria read it back from the split pane. The right side
            // starts as an empty panel until a search or detail view replaces it.
            splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, searchPanel = new DeluxeSearchPanel(), new JPanel());
            add(splitter);
            splitter.setOneTouchExpandable(true);

            JMenuBar mb = new JMenuBar();
            JMenu fileMenu = new JMenu("File");
            fileMenu.add(exportMenu = new JMenuItem(new AbstractAction("Export...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Maws2.this.exportFile();
                }
            }));
            exportMenu.setMnemonic('x');

            JMenuItem mi;
            fileMenu.add(mi = new JMenuItem(new AbstractAction("Search") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SearchRequest req = Maws2.this.searchPanel.getCriteria();
                    Maws2.this.showSearchResult(req);
                }
            }));
            // Enter with no modifiers triggers the same search as the toolbar's search button.
            mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            mi.setMnemonic('S');

            fileMenu.add(mi = new JMenuItem(new AbstractAction("Settings...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new ConfigDialog();
                }
            }));
            mi.setMnemonic('t');

            mb.add(fileMenu, BorderLayout.CENTER);
            setJMenuBar(mb);

            Dimension d = new Dimension(4, 4);
            JToolBar tb = new JToolBar("MAWLER Toolbar");
            // The combo lists the configured search styles. The width overrides pin it at 120
            // pixels in the toolbar regardless of how long the names are.
            tb.add(searchSet = new JComboBox(SearchCols.getConfiguredSearchNames()) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension ps = super.getPreferredSize();
                    ps.width = 120;
                    return ps;
                }

                @Override
                public Dimension getMaximumSize() {
                    Dimension max = super.getMaximumSize();
                    max.width = 120;
                    return max;
                }
            });
            // The listener is attached only after the items are added, so filling the list does
            // not trigger style switches. The saved style is selected afterwards and does fire the
            // listener, loading that style into the search panel.
            searchSet.addItem(CUSTOM_SEARCH);
            searchSet.addActionListener(new SearchSetListener());
            searchSet.setAlignmentX(0.5f);
            searchSet.setAlignmentY(0.5f);
            String searchStyle = ConfigHelper.getSearchStyle();
            if (StringUtils.isNotBlank(searchStyle))
                searchSet.setSelectedItem(searchStyle.trim());

            tb.addSeparator();
            tb.add(backButton = makeNavigationButton("arrow-left-24", "back",
                    "Go Back", "<<<"));
            tb.addSeparator(d);
            tb.add(fwdButton = makeNavigationButton("arrow-right-24", "fwd",
                    "Go Forward", ">>>"));
            tb.addSeparator();
            tb.add(searchButton = makeNavigationButton("magnifier-zoom-24",
                    SEARCH_ACTION, "Perform Search based on selected filter criteria", "?"));
            tb.addSeparator(d);
            tb.add(resetButton = makeNavigationButton("wand-24",
                    "reset", "Reset Search filter criteria", "[]"));
            tb.addSeparator(d);
            tb.add(customSearchButton = makeNavigationButton("magnifier-zoom-actual-equal",
                    CUSTOM_SEARCH_ACTION, "Create a custom search filter", "Custom"));
            tb.addSeparator(d);
            tb.add(exportButton = makeNavigationButton("blue-document-export",
                    EXPORT_ACTION, "Export search result.", "Export"));
            tb.addSeparator(d);
            tb.add(randomGameButton = makeNavigationButton("arrow-switch", RANDOM_GAME, "Select a game at random.",
                    "Random"));

            tb.addSeparator();
            tb.add(dbDeleteButton = makeNavigationButton("scissors-24",
                    DB_DELETE, "Delete entries from database which match selected filter criteria.", "Del"));
            tb.addSeparator(d);
            tb.add(dbSaveButton = makeNavigationButton("disk-24",
                    DB_SAVE, "Save database.  May improve startup time.", "Save"));
            tb.addSeparator(d);
            tb.add(delCachesBtn = makeNavigationButton("cross", DEL_CACHE_FILES, "Delete application created files: " +
                            "the 'save' database (improve startup time perhaps), and cached values" +
                            "<p/>Does not delete configuration settings", "Clean"));
            // The Clean button is useful only when a saved database file or an index file exists
            // at startup. Its state is not updated afterwards.
            delCachesBtn.setEnabled(DataAccess.hasSerializationFile() || DataAccess.hasIndexFile());

            tb.add(Box.createGlue());
            tb.add(Utils.createImageLabel("mawler_mini_logo_trans"));
            tb.add(Box.createGlue());

            // Editable, so a new tag can be typed. TagResultAction reads the selected or typed
            // text when it is created.
            tb.add(taglist = new JComboBox(ConfigHelper.getTags()) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension ps = super.getPreferredSize();
                    ps.width = 120;
                    return ps;
                }

                @Override
                public Dimension getMaximumSize() {
                    Dimension max = super.getMaximumSize();
                    max.width = 120;
                    return max;
                }
            });
            taglist.setAlignmentX(0.5f);
            taglist.setAlignmentY(0.5f);
            taglist.setEditable(true);
            tb.add(tagAddButton = makeNavigationButton("tag--plus", TAG_ADD, "Add this tag to selected (or " +
                    "all) machines.", "Add"));
            tb.add(tagRemoveButton = makeNavigationButton("tag--minus", TAG_REMOVE, "Remove this tag from " +
                    "selected (or all) machines.", "Rem"));
            tb.add(tagClearButton = makeNavigationButton("tag", TAG_CLEAR, "Clear all tags from selected (or " +
                    "all) machines.", "Clear"));

            tb.addSeparator();
            tb.add(romsButton = makeNavigationButton("chip-24", ROM_ACTION, "Copy/Move/Delete ROMSs", "ROM"));
            tb.add(joystickButton = makeNavigationButton("joystick-24", PLAY_MAME, "Launch MAME " +
                    "with the currently viewed game", "Play"));
            tb.add(prefsButton = makeNavigationButton("gear-settings-24", APP_PREFS, "Show configuration dialog.",
                    "Prefs"));

            tb.addSeparator();
            tb.add(prevButton = makeNavigationButton("arrow-curve-left-26", "prev", prevBtnTTT, "<|"));
            tb.add(nextButton = makeNavigationButton("arrow-curve-right-26", "next", nextBtnTTT, "|>"));
            add(tb, BorderLayout.NORTH);

            // Every resize stores the new frame size in config. The next startup restores it via
            // getWindowSize.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    ConfigHelper.setWindowSize(Maws2.frame.getWidth(), Maws2.frame.getHeight());
                }
            });

            Dimension windowSize = ConfigHelper.getWindowSize();
            // The size is applied before setVisible, so the window first appears at the stored
            // size.
            frame.setSize(windowSize);
            setVisible(true);
        } finally {
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null)
                splash.close();
        }
    }

    // Runs the current search with its negate flag temporarily inverted, returning the machines
    // the current criteria exclude. The finally block restores the flag even if the search throws,
    // so the shared request is never left inverted. It requires a search to be on screen, since
    // searchRequest is null on the detail screen.
    public SearchResult getUnmatched() {
        boolean neg = searchRequest.getCriteria().isNegate();
        try {
            searchRequest.getCriteria().setNegate(!neg);
            return DataAccess.da.search(searchRequest);
        } finally {
            searchRequest.getCriteria().setNegate(neg);
        }
    }

    // Rebuilds the style list from config, drops any configured entry equal to CUSTOM_SEARCH, and
    // appends it once at the end. The previous selection is restored by value. If that style no
    // longer exists, the combo keeps whatever removing and re-adding left selected.
    public void updateSearchSet() {
        Object sel = searchSet.getSelectedItem();
        searchSet.removeAllItems();
        String[] names = SearchCols.getConfiguredSearchNames();
        for (String name : names) {
            if (!name.equals(CUSTOM_SEARCH))
                searchSet.addItem(name);
        }
        searchSet.addItem(CUSTOM_SEARCH);
        searchSet.setSelectedItem(sel);
    }

    // Has effect only while a search result is shown. On the detail screen searchRequest is null
    // and the sort keys are discarded.
    public void setSort(List<? extends RowSorter.SortKey> sortKeys) {
        if (searchRequest != null)
            searchRequest.setSortKeys(sortKeys);
    }

    // Adds a path/value condition to the left search panel. When searchNow is set, it runs the
    // panel's full criteria as a new, history-recorded search.
    public void addCriteria(String path, String value, boolean searchNow) {
        DeluxeSearchPanel sp = (DeluxeSearchPanel) splitter.getLeftComponent();
        sp.addCriteria(path, value);
        if (searchNow) {
            SearchRequest req = sp.getCriteria();
            showSearchResult(req);
        }
    }

    // Replays a stored view through the underscore method. This redraws the screen without pushing
    // a new history entry or clearing future, which keeps Back/Forward stacks intact.
    public void restoreHistoricalView(SearchHistoricalView view) {
        _showSearchResult(view.getRequest());
    }

    public void restoreHistoricalView(GameHistoricalView view) {
        _showDetailScreen(view.getMachine());
    }

    // A new user-driven view: it is recorded as the latest history entry and discards every
    // forward entry, the usual browser behavior.
    public void showSearchResult(SearchRequest request) {
        history.add(new SearchHistoricalView(request));
        future.clear();
        _showSearchResult(request);
    }

    // Shows a result table without touching history. Resetting curMachine, searchNames and
    // searchResultIndex cuts any prev/next context left over from a detail view. Buttons that act
    // on results are enabled, while Play stays disabled until a row is selected.
    private void _showSearchResult(SearchRequest request) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            curMachine = null;
            searchRequest = request;
            searchNames = null;
            searchResultIndex = -1;
            SearchResult searchResult = DataAccess.da.search(request);
            // Export is enabled only when there is at least one row with at least one column. An
            // empty result keeps the menu item disabled, although the toolbar export button below
            // is enabled regardless.
            exportMenu.setEnabled(searchRequest != null && searchResult.data != null && searchResult.data.length > 0
                    && searchResult.data[0].length > 0);
            splitter.setRightComponent(new SearchResultScreen(searchResult, request.getSortKeys()));
            // Back needs at least two history entries, because the last one is the view now on
            // screen.
            backButton.setEnabled(history.size() > 1);
            fwdButton.setEnabled(future.size() > 0);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            exportButton.setEnabled(true);
            dbDeleteButton.setEnabled(true);
            tagAddButton.setEnabled(true);
            tagRemoveButton.setEnabled(true);
            tagClearButton.setEnabled(true);
            romsButton.setEnabled(true);
            joystickButton.setEnabled(false);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    // If the name appears in the list behind the current detail navigation, prev/next context is
    // kept and moved to that position. Any other name opens a detail view with no list context.
    // For example, with searchNames {"a","b","c"}, showSet("b") sets the index to 1 and enables
    // both Prev and Next.
    public void showSet(String setName) {
        if (searchNames != null) {
            int n = Arrays.binarySearch(searchNames, setName);
            if (n >= 0) {
                searchResultIndex = n;
                showDetailScreen(n);
                return;
            }
        }
        searchResultIndex = -1;
        searchNames = null;
        showDetailScreenHelper(setName);
    }

    // Opens the detail view for gameNameList[index] and keeps the list for Prev/Next. index must
    // be within the array.
    public void startDetailScreen(String[] gameNameList, int index) {
        searchNames = gameNameList;
        searchResultIndex = index;
        showDetailScreenHelper(searchNames[index]);
    }

    // Every detail view opened by a name is recorded in history and clears forward history.
    private void showDetailScreenHelper(String name) {
        Machine machine = DataAccess.da.getMachine(name);
        history.add(new GameHistoricalView(machine));
        future.clear();
        _showDetailScreen(machine);
    }

    private void showDetailScreen(int index) {
        String name = searchNames[index];
        showDetailScreenHelper(name);
    }

    // Shows one machine without touching history. Nulling searchRequest marks that no result table
    // is shown. That disables result-only features: getUnmatched, batch actions, ROM actions, and
    // the custom-search prefill.
    private void _showDetailScreen(Machine machine) {
        searchRequest = null;
        exportMenu.setEnabled(false);
        backButton.setEnabled(history.size() > 1);
        fwdButton.setEnabled(future.size() > 0);
        exportButton.setEnabled(false);
        dbDeleteButton.setEnabled(false);
        tagAddButton.setEnabled(false);
        tagRemoveButton.setEnabled(false);
        tagClearButton.setEnabled(false);
        romsButton.setEnabled(false);
        joystickButton.setEnabled(true);
        // Enables Next only when a later name exists. For example, with 5 names, index 3 enables
        // it with the tooltip naming searchNames[4], while index 4 disables it with "at end of
        // list". An index of -1 also means there is no list.
        if (searchResultIndex >= 0 && searchResultIndex + 1 < searchNames.length) {
            nextButton.setEnabled(true);
            nextButton.setToolTipText(nextBtnTTT + ": " + searchNames[searchResultIndex + 1]);
        } else {
            nextButton.setEnabled(false);
            if (searchResultIndex < 0)
                nextButton.setToolTipText("Next game not available.  Current screen not derived from a search.");
            else
                nextButton.setToolTipText("Disabled - at end of list.");
        }
        // Prev needs an index of at least 1. Index 0 gets the "start of list" tooltip and -1 gets
        // the "not derived from a search" tooltip.
        if (searchResultIndex > 0) {
            prevButton.setEnabled(true);
            prevButton.setToolTipText(prevBtnTTT + ": " + searchNames[searchResultIndex - 1]);
        } else {
            prevButton.setEnabled(false);
            if (searchResultIndex < 0)
                prevButton.setToolTipText("Previous game not available.  Current screen not derived from a search.");
            else
                prevButton.setToolTipText("Disabled - at start of list.");
        }
        // curMachine is set here so Play launches the machine now displayed.
        splitter.setRightComponent(new DetailScreen(curMachine = machine));
    }

    // Called when a row in the result table is selected, so Play can launch that row's machine
    // without opening its detail view.
    public void searchResultSelected(Machine machine) {
        curMachine = machine;
        joystickButton.setEnabled(true);
    }

    public void searchResultUnselected() {
        curMachine = null;
        joystickButton.setEnabled(false);
    }

    // Asks whichever left and right screens implement Reloadable to refresh. Other components are
    // left as they are.
    public void refreshScreens() {
        Component left = splitter.getLeftComponent();
        if (left instanceof Reloadable)
            ((Reloadable) left).reload();

        Component right = splitter.getRightComponent();
        if (right instanceof Reloadable)
            ((Reloadable) right).reload();
    }

    private DeluxeSearchPanel getSearchPanel() {
        return (DeluxeSearchPanel) splitter.getLeftComponent();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("back")) {
            // Back moves the current view onto future and replays the new last entry. For example,
            // history [A,B,C] becomes [A,B] with future [C], and B is shown. A second Back gives
            // history [A] and future [C,B].
            if (history.size() > 1) {
                HistoricalView view = history.pollLast();
                future.add(view);
                view = history.peekLast();
                view.applyView();
            }
        } else if (actionCommand.equals("fwd")) {
            // Forward takes the most recently undone view back onto history and replays it.
            // Continuing the example above, it moves B back, giving history [A,B] and future [C].
            if (future.size() > 0) {
                HistoricalView view = future.pollLast();
                history.add(view);
                view.applyView();
            }
        } else if (actionCommand.equals("next")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Next is only valid with a list context and a following name. The index is
                // advanced before the call, so the detail screen and the tooltips use the new
                // position.
                if (searchNames != null && searchResultIndex >= 0 && searchResultIndex + 1 < searchNames.length)
                    showDetailScreen(++searchResultIndex);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (actionCommand.equals("prev")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                if (searchNames != null && searchResultIndex - 1 >= 0)
                    showDetailScreen(--searchResultIndex);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (actionCommand.equals(SEARCH_ACTION)) {
            SearchRequest req = searchPanel.getCriteria();
            Maws2.frame.showSearchResult(req);
        } else if (actionCommand.equals(CUSTOM_SEARCH_ACTION)) {
            // Prefills the dialog with the current search's criteria in the parser's text form. On
            // the detail screen the dialog opens empty.
            String searchText = searchRequest != null ? FilterParser.format(searchRequest.getCriteria()) : "";
            CustomSearchDialog dlg = new CustomSearchDialog(searchText);
            dlg.pack();
            dlg.setVisible(true);
            Object result = dlg.getQuery();
            // A null query means the dialog was cancelled, so nothing is searched and the final
            // button refresh is skipped.
            if (result == null)
                return;
            String s = result.toString();
            System.out.println(s);
            if (s != null) {
                FilterParser fp = new FilterParser(s);
                Searchable searchable = fp.parse();
                if (searchable != null) {
                    Criteria cri;

                    // A single condition parses to a ValueSearchable. It is wrapped in a
                    // one-element OR Criteria because SearchRequest is built from a Criteria. Any
                    // other parse result is used as a Criteria directly.
                    if (searchable instanceof ValueSearchable) {
                        ArrayList<Searchable> list = new ArrayList<>();
                        list.add(searchable);
                        cri = new Criteria(SearchRequest.Combiner.or, list);
                    } else
                        cri = (Criteria) searchable;
                    SearchRequest sr = new SearchRequest(cri);
                    Maws2.frame.showSearchResult(sr);
                }
            }
        } else if (actionCommand.equals("reset")) {
            searchPanel.resetCriteria();
        } else if (actionCommand.equals("export")) {
            exportFile();
        } else if (actionCommand.equals(DB_DELETE)) {
            forEachSearchResult(new PurgeDatabase());
        } else if (actionCommand.equals(DB_SAVE)) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Writes the in-memory database to disk, then reports how many machines it holds.
                DataAccess.serialize();
                JOptionPane.showMessageDialog(Maws2.frame,
                        "Saved database containing " + DataAccess.da.numMachines() + " games.",
                        "Database Saved", JOptionPane.INFORMATION_MESSAGE);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (actionCommand.equals(DEL_CACHE_FILES)) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                DataAccess.deleteSerializationFiles();
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (actionCommand.equals("random")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // Goes through showSet, so if the random machine is in the current navigation
                // list, Prev/Next keep working from its position.
                showSet(DataAccess.da.getRandomMachine().getName());
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (actionCommand.equals(APP_PREFS)) {
            new ConfigDialog();
        } else if (actionCommand.equals(ROM_ACTION)) {
            // ROM actions work on the current result table, so on the detail screen only an
            // information message is shown.
            if (searchRequest != null)
                romList();
            else {
                JOptionPane.showMessageDialog(Maws2.frame,
                        "ROM actions are performed on search results.  Please run a search and try again.",
                        "Search Required...", JOptionPane.INFORMATION_MESSAGE);
            }
        } else if (actionCommand.equals(PLAY_MAME)) {
            String mameExePath = ConfigHelper.getMameExePath();
            // Silently does nothing when no machine is selected or no MAME path is configured,
            // including a path of only spaces.
            if (curMachine != null && mameExePath != null && mameExePath.trim().length() > 0) {
                try {
                    // On a Mac, a path to a .app bundle directory is resolved to the executable
                    // inside it. For example, /Applications/mame.app becomes
                    // /Applications/mame.app/Contents/MacOS/mame.
                    if (mameExePath.toLowerCase().endsWith(".app") && System.getProperty("os.name").contains("Mac")) {
                        File file = new File(mameExePath);
                        if (file.isDirectory()) {
                            mameExePath = new File(mameExePath, "Contents/MacOS/" + file.getName().substring(0, file.getName().length() - 4)).getAbsolutePath();
                        }
                    }
                    // Starts MAME with the machine's short name as its only argument and the
                    // executable's directory as the working directory. exec returns without
                    // waiting for the process to finish.
                    Runtime.getRuntime().exec(new String[]{mameExePath, curMachine.getName()}, null,
                            new File(mameExePath).getParentFile());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(this,
                            "Unable to launch mame.\nInternal error message: '" + ex.getMessage() + "'");
                }
            }
        } else if (actionCommand.equals(TAG_ADD)) {
            forEachSearchResult(new TagResultAction(true));
        } else if (actionCommand.equals(TAG_REMOVE)) {
            forEachSearchResult(new TagRemoveResultAction());
        } else if (actionCommand.equals(TAG_CLEAR)) {
            forEachSearchResult(new TagRemoveAllResultAction());
        }

        backButton.setEnabled(history.size() > 1);
        fwdButton.setEnabled(future.size() > 0);
    }

    // Strategy for forEachSearchResult. actOnSelected returns null to cancel, TRUE to use only the
    // selected rows, and FALSE to use every result row. perform reports whether one game was
    // changed, and postProcess receives the changed and attempted counts.
    interface ResultAction {
        Boolean actOnSelected(int selectedCount);

        boolean perform(String gameName);

        void postProcess(int count, int expectedCount, boolean actOnSelected);
    }

    // Adds the tag chosen in the tag combo. The tag text is captured when the action is created,
    // so later edits to the combo do not affect a running batch.
    class TagResultAction implements ResultAction {
        String selectedTag;
        boolean tagSaved;

        public TagResultAction() {
            this(false);
        }

        /**
         * Only the Add path passes true. That registers the trimmed tag in the configured tag list
         * if it is new. The remove actions leave that list untouched.
         */
        public TagResultAction(boolean saveTag) {
            selectedTag = taglist.getSelectedItem().toString();
            if (saveTag)
                tagSaved = ConfigHelper.addTagIfNotExists(selectedTag.trim());
        }

        @Override
        public Boolean actOnSelected(int selectedCount) {
            // Uses the selected rows when any exist, or otherwise all result rows, without
            // prompting.
            return selectedCount > 0;
        }

        @Override
        public boolean perform(String gameName) {
            Machine machine = DataAccess.da.getMachine(gameName);
            machine.addTag(selectedTag);
            return true;
        }

        @Override
        public void postProcess(int count, int expectedCount, boolean actOnSelected) {
            DataAccess.index("tag");
            DataAccess.serializeIndices();
            UserTags.saveTags();
        }
    }


    // Removes the chosen tag. Only machines whose removeTag returns true are counted as changed.
    class TagRemoveResultAction extends TagResultAction {
        TagRemoveResultAction() {
            super();
        }

        @Override
        public boolean perform(String gameName) {
            Machine machine = DataAccess.da.getMachine(gameName);
            return machine.removeTag(selectedTag);
        }
    }

    // Clears every tag from each machine. Every game counts as changed, whether or not it had
    // tags.
    class TagRemoveAllResultAction extends TagResultAction {
        TagRemoveAllResultAction() {
            super();
        }

        @Override
        public boolean perform(String gameName) {
            Machine machine = DataAccess.da.getMachine(gameName);
            machine.removeAllTags();
            return true;
        }
    }

    /**
     * This class purges records from the internal search database.
     */
    static class PurgeDatabase implements ResultAction {
        @Override
        public Boolean actOnSelected(int selectedCount) {
            if (selectedCount > 0) {
                String[] options = {"Selected Records (" + selectedCount + ") From Table",
                        "All Records In Table"};
                String s = (String) JOptionPane.showInputDialog(Maws2.frame,
                        "Records from the search will be purged from the internal database.\n" +
                                "Your source files (mame.xml, dat's, ini's, etc) will not be altered.\n" +
                                "Please select which records to purge, or hit Cancel to do nothing.",
                        "Database Purge",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        options,
                        options[0]);
                if (s == null)
                    return null;
                return s == options[0];
            }

            int i = JOptionPane.showConfirmDialog(Maws2.frame,
                    "All records from the search will be purged from the internal database.\n" +
                            "Your source files (mame.xml, dat's, ini's, etc) will not be altered.\n" +
                            "Are you sure you'd like to purge?", "Database Purge",
                    JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION)
                return null;
            return false;
        }

        @Override
        public boolean perform(String gameName) {
            // Counts a game as purged only if the database actually held and removed it.
            return DataAccess.da.removeMachine(gameName) != null;
        }

        /**
         * Indexes are rebuilt once after all removals rather than per game. The message adds the
         * attempted total only when some removals failed. For example, count 8 and expected 10
         * over all rows gives "Deleted 8 game entries from 10 search results".
         */
        @Override
        public void postProcess(int count, int expectedCount, boolean actOnSelected) {
            DataAccess.recreateIndexes();
            JOptionPane.showMessageDialog(Maws2.frame,
                    "Deleted " + count + " game entries" +
                            (count != expectedCount ? " from " + expectedCount +
                                    (!actOnSelected ? " search results" : " selected rows") : ""),
                    "Database Pruned",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // Runs an action over either the selected games or every row of the current result, then
    // re-runs the search without a history entry and reloads the search panel. It does nothing on
    // the detail screen. While searchRequest is non-null, the right component is the
    // SearchResultScreen set by _showSearchResult, which makes the cast hold.
    private void forEachSearchResult(ResultAction action) {
        if (searchRequest != null) {
            SearchResultScreen resultScreen = (SearchResultScreen) splitter.getRightComponent();
            SearchResult searchResult = resultScreen.getSearchResult();
            int selCount = resultScreen.getSelectionCount();
            ArrayList<String> toDelete = null;
            Boolean actOnSelected = action.actOnSelected(selCount);
            if (actOnSelected == null) // handles user cancellations
                return;
            if (actOnSelected) {
                // The name toDelete is shared by all actions. It holds the selected game names,
                // whatever the action does to them.
                toDelete = resultScreen.getSelectedGames();
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                int count = 0;
                int expectedCount = 0;
                if (toDelete != null) {
                    expectedCount = toDelete.size();
                    for (String name : toDelete) {
                        if (action.perform(name))
                            count++;
                    }
                } else {
                    expectedCount = searchResult.data.length;
                    for (Object[] row : searchResult.data) {
                        // Column 0 of each result row holds the game name passed to the action.
                        String name = row[0].toString();
                        if (action.perform(name))
                            count++;
                    }
                }
                action.postProcess(count, expectedCount, actOnSelected);

                long t = System.currentTimeMillis();
                // The same request is re-run so purged or retagged machines show their new state.
                // _showSearchResult is used so the refresh is not recorded in history.
                _showSearchResult(searchRequest);
                searchPanel.reload();
                System.out.println("Time to reload UI is " + (System.currentTimeMillis() - t));
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    // Opens the ROM dialog on the result table currently shown. The caller ensures a search is
    // displayed first.
    private void romList() {
        SearchResultScreen sr = (SearchResultScreen) splitter.getRightComponent();
        new RomDialog(sr);
    }

    // The selected filter decides the format. CSV and Hyperspin have their own exporters, and any
    // other filter, including the chooser's all-files filter, exports an ini list. Each target
    // file gets its extension via translateFile. I/O failures are shown in a message dialog.
    private void exportFile() {
        JFileChooser fc = new JFileChooser((File) null);

        FileFilter csvFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().toLowerCase().endsWith(".csv");
            }

            @Override
            public String getDescription() {
                return "CSV File";
            }
        };
        FileFilter hsFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().toLowerCase().endsWith(".xml");
            }

            @Override
            public String getDescription() {
                return "Hypserspin List File";
            }
        };
        FileFilter iniFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().toLowerCase().endsWith(".ini");
            }

            @Override
            public String getDescription() {
                return "ini List File";
            }
        };
        fc.addChoosableFileFilter(csvFilter);
        fc.addChoosableFileFilter(hsFilter);
        fc.addChoosableFileFilter(iniFilter);
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            FileFilter selectedFilter = fc.getFileFilter();
            try {
                if (selectedFilter == hsFilter)
                    new HyperspinExporter(searchRequest, translateFile(fc.getSelectedFile(), ".xml"));
                else if (selectedFilter == csvFilter)
                    new CSVExporter(searchRequest, translateFile(fc.getSelectedFile(), ".csv"));
                else
                    new IniExporter(searchRequest, translateFile(fc.getSelectedFile(), ".ini"));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this,
                        "Unable to export.\nInternal error message: '" + ex.getMessage() + "'");
            }

        }
    }

    // Appends ext unless the file already exists or its name already ends with ext, ignoring case.
    // For example, "games" with ".csv" becomes "games.csv", while "games.CSV" and an existing file
    // named "games" are kept as they are.
    private static File translateFile(File src, String ext) {
        if (src.exists())
            return src;
        String name = src.getName();
        if (!name.toLowerCase().endsWith(ext.toLowerCase()))
            return new File(src.getParent(), src.getName() + ext);
        return src;
    }

    /**
     * Creates a toolbar button that reports its action command to this frame.
     */
    protected JButton makeNavigationButton(String imageName, String actionCommand,
                                           String toolTipText,
                                           String altText) {
        // This frame is passed as the listener, so every toolbar button is handled by
        // actionPerformed through its action command.
        return Utils.createImageButton(imageName, actionCommand, toolTipText, altText, this);
    }

    // Reacts to the search-style combo. Choosing the custom entry opens the settings dialog on a
    // later event-queue turn and puts the combo back to the panel's current style. Any other entry
    // rebuilds the search panel for that style and saves it as the default for the next startup.
    private class SearchSetListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object sel = searchSet.getSelectedItem();
            // A null selection occurs while the combo is emptied in updateSearchSet and is
            // ignored.
            if (sel == null)
                return;
            if (sel.toString().equals(CUSTOM_SEARCH)) {
                SwingUtilities.invokeLater(() -> new ConfigDialog(1));
                searchSet.setSelectedItem(getSearchPanel().getSearchStyle());
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    long startTime = System.currentTimeMillis();
                    // The timing around setSearchStyle measures only the panel rebuild, and the
                    // result is printed to standard output.
                    getSearchPanel().setSearchStyle(sel.toString());
                    long endTime = System.currentTimeMillis();
                    ConfigHelper.setSearchStyle(sel.toString());
                    System.out.println("Time to load search panel: " + (endTime - startTime) + "ms");
                } finally {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }
}
