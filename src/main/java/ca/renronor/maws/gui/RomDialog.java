/*
 * Builds a modal dialog that copies, moves or deletes the ROM archives behind a search result, and
 * can also copy or move the matching image files. The constructor lays out radio buttons for the
 * action and scope, a ROM directory, a destination and an image directory, then packs and shows
 * the dialog. Each radio button and the image checkbox lead to actionPerformed, which records the
 * chosen command in selcmd and enables or disables controls to match. OK splits selcmd into action
 * and scope, checks the directories, then calls copy with the chosen names, or delete, and finally
 * copyImages with the name set copy returned. The static helpers share the prefExt/altExt pair
 * that getRomFile reorders as it finds files.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.Config;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchResult;
import ca.renronor.maws.gui.config.FileBtnActionListener;
import ca.renronor.maws.utils.ImageManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RomDialog extends StandardDialog implements ActionListener,ChangeListener {
    /**
     * getRomFile swaps prefExt and altExt whenever a ROM exists only under altExt, so the
     * extension found last is tried first for the next name; the fields are static, so the order
     * carries over to later dialogs.
     */
    private static String prefExt = ".zip"; // this is preferred, and the first one tried to be found
    private static String altExt = ".7z"; // this is the fallback option
    private JLabel dsttxt;
    private JLabel imgdsttxt;
    private JTextField srcdir;
    private JTextField dstdir;
    private JTextField imgdstdir;
    private JButton dstbtn;
    private JButton imgdstbtn;
    private JCheckBox images;
    private JCheckBox overwrite;
	private JCheckBox inclParents;
	/**
	 * Source of the selected rows and their count; its result field is read directly for the all
	 * scopes.
	 */
	SearchResultScreen sr;
    /**
     * Action command of the chosen radio button in the form action-scope, such as copy-sel;
     * addAllOptions adds copy-all as selected, so this is set before OK can be pressed.
     */
    private String selcmd;

    /**
     * Widens the packed size to at least 450 pixels so the path fields get room; pack in the
     * constructor uses this size.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d.width < 450)
            d.width = 450;
        return d;
    }

    /**
     * Walks column 0 of each SearchResult row in row order, the same column delete uses as the ROM
     * name; data refers to the result's own array, and index starts at 0.
     */
    static class SearchResultEnumeration implements Enumeration<String> {
        public Object[][] data;
        int index;

        public SearchResultEnumeration(SearchResult sr) {
            data = sr.data;
        }

        public boolean hasMoreElements() {
            return index < data.length;
        }

        public String nextElement() {
            return data[index++][0].toString();
        }
    }

    /**
     * Texts swapped onto the image checkbox by actionPerformed to match a copy or move action.
     */
    private static String COPY_IMAGES = "Copy images as well as ROMS";
    private static String MOVE_IMAGES = "Move images as well as ROMS";

    public RomDialog(SearchResultScreen sr) {
        super(Maws2.frame, "ROM Options", true);

        this.sr = sr;
        JPanel p = new JPanel();

        p.setLayout(new GridLayout(0, 1));
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        p.add(new JLabel("What would you like to do with your ROM Files?", SwingConstants.LEFT));

        SearchResult searchResult = sr.getSearchResult();

        int selCount = sr.getSelectionCount();
        int totalCount = searchResult.data.length;
        // The difference is the number of games the search left out, e.g. 30000 machines with 1200
        // listed gives 1200 shown and 28800 hidden.
        int totalGames = DataAccess.da.numMachines();
        int hidden = totalGames - totalCount;

        // The radio buttons are added first, and adding the selected copy-all button sets selcmd.
        addAllOptions(p, selCount, totalCount, hidden);
        p.add(Box.createVerticalStrut(10));
        p.add(overwrite = new JCheckBox("Overwrite files in destination"));
        p.add(inclParents = new JCheckBox("Include parents of clones"));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("ROM Dir:"), BorderLayout.WEST);
        // The ROM path read from mame-paths/roms is written back to the same key once OK passes
        // the directory checks.
        String path = Config.getConfig("mame-paths", "roms", "roms");
        panel.add(srcdir = new JTextField(path), BorderLayout.CENTER);
        JButton jb;
        panel.add(jb = new JButton("..."), BorderLayout.EAST);
        jb.addActionListener(new FileBtnActionListener(this, srcdir, true, null, "ROM Directory"));
        p.add(panel);

        panel = new JPanel(new BorderLayout());
        panel.add(dsttxt = new JLabel("Destination:"), BorderLayout.WEST);
        path = Config.getConfig("mame-paths", "rom-dest-dir", new File(".").getAbsolutePath());
        panel.add(dstdir = new JTextField(path), BorderLayout.CENTER);
        panel.add(dstbtn = new JButton("..."), BorderLayout.EAST);
        dstdir.setMinimumSize(new Dimension(250, 12));
        dstbtn.addActionListener(new FileBtnActionListener(this, dstdir, true, null, "Target Directory"));
        p.add(panel);

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(images = new JCheckBox(COPY_IMAGES));
        images.setToolTipText("Performs the selected action on matching imagges of all types (e.g. icons, snaps, marquees, etc)");
        // Re-dispatches the click as command selimg, so actionPerformed refreshes the image
        // directory controls without changing selcmd.
        images.addActionListener(e -> actionPerformed(new ActionEvent(e, e.getID(), "selimg")));
        p.add(panel);

        panel = new JPanel(new BorderLayout());
        panel.setToolTipText("Root directory for imagge copy/move.  Subdirectories will be created as appropriate.");
        panel.add(imgdsttxt = new JLabel("Image Dir:"), BorderLayout.WEST);
        path = Config.getConfig("mame-paths", "image-dest-dir", new File(".").getAbsolutePath());
        panel.add(imgdstdir = new JTextField(path), BorderLayout.CENTER);
        panel.add(imgdstbtn = new JButton("..."), BorderLayout.EAST);
        imgdstbtn.addActionListener(new FileBtnActionListener(this, imgdstdir, true, null, "Target Directory"));
        p.add(panel);

        add(p, BorderLayout.CENTER);

        // The image directory controls start disabled because the image checkbox starts unticked.
        imgdsttxt.setEnabled(false);
        imgdstbtn.setEnabled(false);
        imgdstdir.setEnabled(false);

        JButton ok, cancel;
        JPanel btns = new JPanel();
        btns.add(ok = new JButton("OK"));
        btns.add(cancel = new JButton("Cancel"));

        // OK and Cancel set no action command, so their labels arrive as the commands
        // actionPerformed tests for.
        ok.addActionListener(this);
        cancel.addActionListener(this);
        add(btns, BorderLayout.SOUTH);
        // pack takes the size from getPreferredSize above before the dialog is centred on the main
        // frame and shown.
        pack();
        this.setLocationRelativeTo(Maws2.frame);
        this.setVisible(true);
    }

    /**
     * Adds the all-scope buttons for copy, move and delete, and the sel-scope ones only when some
     * but not all rows are selected; e.g. 5 of 20 selected gives six buttons, while 0 or 20
     * selected gives three.
     */
    private void addAllOptions(JPanel p, int selCount, int totalCount, int hidden) {
        ButtonGroup grp = new ButtonGroup();

        addRadioButton(p, grp, "Copy all " + totalCount + " listed ROMs to a new directory", "copy-all", true);
        if (selCount > 0 && selCount != totalCount)
            addRadioButton(p, grp, "Copy " + selCount + " selected ROMs to a new directory", "copy-sel", false);
        addRadioButton(p, grp, "Move all " + totalCount + " listed ROMs to a new directory", "move-all", false);
        if (selCount > 0 && selCount != totalCount)
            addRadioButton(p, grp, "Move " + selCount + " selected ROMs to a new directory", "move-sel", false);
        addRadioButton(p, grp, "Delete all " + totalCount + " listed ROMS", "del-all", false);
        if (selCount > 0 && selCount != totalCount)
            addRadioButton(p, grp, "Delete " + selCount + " selected ROMS", "del-sel", false);
    }

    /**
     * The button's action command becomes selcmd when chosen; both its action listener and its
     * change listener lead into actionPerformed with that command.
     */
    private void addRadioButton(JPanel p, ButtonGroup grp, String label, String cmd, boolean selected) {
        JRadioButton rb = new JRadioButton(label, selected);
        if (selected)
            selcmd = cmd;
        grp.add(rb);
        rb.setActionCommand(cmd);
        rb.addActionListener(this);
        rb.addChangeListener(this);
        p.add(rb);
    }

    /**
     * Handles Cancel, OK and every other command; any command that is neither Cancel nor OK is a
     * radio command or selimg and only updates selcmd and the controls.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Cancel")) {
            setVisible(false);
            dispose();
        } else if (cmd.equals("OK")) {
            // cmds[0] is copy, move or del and cmds[1] is all or sel, e.g. move-sel gives move and
            // sel.
            String[] cmds = selcmd.split("-");
            String rompath = srcdir.getText();
            File romSourceDir = new File(rompath);

            if (!romSourceDir.exists()) {
                JOptionPane.showMessageDialog(this, "The specified ROM path does not exist",
                        "Directory Not Found", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!romSourceDir.isDirectory()) {
                JOptionPane.showMessageDialog(this, "The specified ROM path refers to a file, not a directory",
                        "Not Directory", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The destination checks apply only to copy and move; deletion works in the ROM
            // directory alone.
            File destDir = new File(dstdir.getText());
            if (!cmds[0].equals("del")) {
                if (!destDir.exists()) {
                    JOptionPane.showMessageDialog(this, "The specified destination path does not exist",
                            "Directory Not Found", JOptionPane.ERROR_MESSAGE);
                    return;
                } else if (!destDir.isDirectory()) {
                    JOptionPane.showMessageDialog(this, "The specified destination path refers to a file, not a directory",
                            "Not Directory", JOptionPane.ERROR_MESSAGE);
                    return;
                } else if (destDir.getAbsolutePath().equals(romSourceDir.getAbsolutePath())) {
                    JOptionPane.showMessageDialog(this, "ROM Source directory is the same as the destination directory",
                            "Change Destination", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // Saved only after every check has passed, so a rejected path does not replace the
            // stored one.
            Config.setConfig("mame-paths", "roms", rompath);

            boolean includeImages = images.isSelected();
            boolean overwriteDest = overwrite.isSelected();
            // imageDir stays null without the image option, which makes copyImages return at once.
            File imageDir = includeImages ? new File(imgdstdir.getText()) : null;

            if (cmds[0].equals("copy")) {
                // Names come from every result row or only from the selected rows, with parents
                // added by withParents when ticked; the count only sizes the returned set.
                HashSet<String> romset = cmds[1].equals("all") ?
                        copy(withParents(new SearchResultEnumeration(sr.result)),
                                sr.result.data.length,
                                romSourceDir, destDir, false, overwriteDest) :
                        copy(withParents(Collections.enumeration(sr.getSelectedGames())), sr.getSelectionCount(),
                                romSourceDir, destDir, false, overwriteDest);
                // copyImages receives every requested name, including names whose ROM file was not
                // found.
                copyImages(romset, imageDir, false, overwriteDest);
            } else if (cmds[0].equals("move")) {
                HashSet<String> romset = cmds[1].equals("all") ?
                        copy(withParents(new SearchResultEnumeration(sr.result)),
                                sr.result.data.length,
                                romSourceDir, destDir, true, overwriteDest) :
                        copy(withParents(Collections.enumeration(sr.getSelectedGames())), sr.getSelectionCount(),
                                romSourceDir, destDir, true, overwriteDest);
                copyImages(romset, imageDir, true, overwriteDest);
            } else if (cmds[0].equals("del") &&
                    JOptionPane.showConfirmDialog(this,
                            "Are you sure you would like to delete?  This cannot be undone.",
                            "Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Reached only after the user answers yes; parents of clones are not added when
                // deleting.
                if (cmds[1].equals("all")) {
                    delete(sr.result, romSourceDir);
                } else if (cmds[1].equals("sel")) {
                    delete(sr.getSelectedGames(), romSourceDir);
                } else /* hidden */ {
                    delete(Maws2.frame.getUnmatched(), romSourceDir);
                }
            }
        } else {
            // remember the chosen option; the image checkbox only refreshes the controls
            if (!cmd.equals("selimg"))
                selcmd = cmd;
            // Any del- command disables the destination, overwrite, parent and image controls; the
            // image directory is enabled only for copy or move with the checkbox ticked.
            boolean enable = !selcmd.contains("del-");
            dsttxt.setEnabled(enable);
            dstdir.setEnabled(enable);
            dstbtn.setEnabled(enable);
            overwrite.setEnabled(enable);
	        inclParents.setEnabled(enable);
            images.setEnabled(enable);
            // The label changes only for copy and move; for delete it keeps its last text while
            // disabled.
            if (selcmd.startsWith("copy"))
                images.setText(COPY_IMAGES);
            else if (selcmd.startsWith("move"))
                images.setText(MOVE_IMAGES);
            enable = enable && images.isSelected();
            imgdsttxt.setEnabled(enable);
            imgdstbtn.setEnabled(enable);
            imgdstdir.setEnabled(enable);
        }
    }

    /**
     * A radio button's ChangeListener also fires on arm, press and rollover, so only a selected
     * button is passed on, as an action carrying its own command.
     */
    public void stateChanged(ChangeEvent e) {
        JRadioButton source = (JRadioButton) e.getSource();
        if (source.isSelected())
            actionPerformed(new ActionEvent(e, 0, source.getActionCommand()));
    }

    /**
     * With "Include parents of clones" ticked, adds each clone's parent after the clone.
     */
    private Enumeration<String> withParents(Enumeration<String> names) {
        if (!inclParents.isSelected())
            return names;
        // LinkedHashSet keeps first-seen order and drops repeats, so a parent shared by clones a
        // and b of parent p gives a, p, b, and a parent also listed itself appears once.
        LinkedHashSet<String> all = new LinkedHashSet<>();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            all.add(name);
            // Names that getMachine does not know are kept, with no parent added.
            Machine machine = DataAccess.da.getMachine(name);
            if (machine != null && machine.getCloneof() != null)
                all.add(machine.getCloneof());
        }
        return Collections.enumeration(all);
    }

    /**
     * Returns every requested name, including those with no ROM file; copyImages uses this set.
     * The capacity count * 1.4 stays above count / 0.75, e.g. 100 names give 140 buckets, more
     * than the 134 needed, so the set does not rehash. A failure on one ROM is printed and the
     * loop continues; the user is told at the end how many failed.
     */
    static HashSet<String> copy(Enumeration<String> enumeration, int count, File srcDir, File destDir, boolean delSrc, boolean overwriteDest) {
        HashSet<String> result = new HashSet<>((int) (count * 1.4));
        int failed = 0;
        while (enumeration.hasMoreElements()) {
            String romName = enumeration.nextElement();
            result.add(romName);
            try {
                // getRomFile gives null when neither extension exists; such names are skipped
                // without counting as failures but stay in the returned set.
                File srcFile = getRomFile(srcDir, romName);
                if (srcFile != null) {
                    _copy(srcFile, srcDir, destDir, delSrc, overwriteDest);
                    if (delSrc)
                        srcFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed++;
            }
        }
        if (failed > 0)
            JOptionPane.showMessageDialog(Maws2.frame, failed + " ROM(s) could not be copied or moved, see the console",
                    "ROM Copy/Move", JOptionPane.ERROR_MESSAGE);
        return result;
    }

    /**
     * Tries prefExt then altExt in srcDir; e.g. with .zip preferred and only game.7z present it
     * returns game.7z and swaps the pair, so the next name is first looked up as .7z. Returns null
     * when neither file exists.
     */
    static File getRomFile(File srcDir, String romname) {
        String filename = romname + prefExt;
        File srcFile = new File(srcDir, filename);
        if (!srcFile.exists()) {
            filename = romname + altExt;
            srcFile = new File(srcDir, filename);
            if (srcFile.exists()) {
                String tmp = prefExt;
                prefExt = altExt;
                altExt = tmp;
            } else
                srcFile = null;
        }
        return srcFile;
    }

    // todo: move images for clones into directories for the parent?
    @SuppressWarnings("unchecked")
    private static void copyImages(HashSet<String> result, File dest, boolean delSrc, boolean overwriteDest) {
        // Each source works on its own copy of result and removes each name it finds, so a game
        // gets at most one image from each source. A move deletes each source image once copied.
        if (dest == null)
            return;
        if (!dest.exists()) {
            // Answering no skips the images; the ROMs were already copied or moved. Closing the
            // prompt returns CLOSED_OPTION, which carries on as if yes.
            int option = JOptionPane.showConfirmDialog(Maws2.frame,
                    "Image target directory does not exist.  Do you wish to create it?",
                    "Image Copy/Move", JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.NO_OPTION)
                return;
            dest.mkdirs();
        }
        // Handles image sources given either as a plain directory, whose files are copied one by
        // one, or as a zip archive, whose matching entries are written to a new archive.
        ImageManager.findImageSources(new ImageManager.ImageAction() {
            @Override
            public void foundDirectory(String type, File directory) {
                // Only png, jpg and ico files are listed, matched case-insensitively.
                File[] files = directory.listFiles((filename, name) -> {
                    name = name.toLowerCase();
                    return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".ico");
                });
                HashSet<String> names = new HashSet<>(result);
                for (File file : files) {
                    try {
                        // Only the last extension is dropped, so pacman.png compares as pacman and
                        // snap.v2.png as snap.v2.
                        String basename = getBasename(file.getName());
                        if (names.contains(basename) && hasSuffix(file.getName().toLowerCase(), ".png", ".jpg", ".ico")) {
                            // Each image keeps its source directory's name as a subdirectory of
                            // dest, e.g. snap/pacman.png goes to dest/snap/pacman.png.
                            File parent = new File(dest, directory.getName());
                            parent.mkdirs();
                            copyFile(file, new File(parent, file.getName()), overwriteDest);
                            if (delSrc)
                                file.delete();
                            names.remove(basename);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void foundZip(String type, File file) {
                HashSet<String> names = new HashSet<>(result);
                ArrayList<String> moved = new ArrayList<>();
                try {
                    ZipEntry entry;
                    // The archive goes directly into dest under the source archive's name. An
                    // existing one is replaced only with overwriteDest, and never when it is the
                    // source archive itself.
                    File target = new File(dest, file.getName());
                    if (target.exists() && !overwriteDest)
                        throw new IOException("Destination for '" + target.getName() + "' exists and 'overwrite' was not specified");
                    if (target.exists() && Files.isSameFile(target.toPath(), file.toPath()))
                        throw new IOException("'" + target.getName() + "' is its own destination");
                    // Both are closed at the end of this try, so the new archive is complete
                    // before the source archive is opened again as a file system.
                    try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(target));
                            ZipFile zipFile = new ZipFile(file)) {
                        for (Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries(); entries.hasMoreElements(); ) {
                            entry = entries.nextElement();
                            // Entry names keep any folder path, so an entry like sub/pacman.png
                            // has basename sub/pacman and matches no plain game name.
                            String name = entry.getName();
                            String basename = getBasename(name);
                            if (names.contains(basename) && hasSuffix(name.toLowerCase(), ".png", ".jpg", ".ico")) {
                                // The source entry is passed on, so the copy keeps its entry name.
                                output.putNextEntry(entry);
                                zipFile.getInputStream(entry).transferTo(output);
                                names.remove(basename);
                                moved.add(name);
                            }
                        }
                    }
                    // A move then takes the copied entries out of the source archive.
                    if (delSrc && !moved.isEmpty())
                        try (FileSystem zipfs = FileSystems.newFileSystem(file.toPath())) {
                            for (String name : moved)
                                Files.delete(zipfs.getPath(name));
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Case-sensitive, so callers lower-case the text first; with no suffixes given it returns
     * false.
     */
    static boolean hasSuffix(String text, String... suffixes) {
        for (String suffix : suffixes)
            if (text.endsWith(suffix))
                return true;
        return false;
    }

    /**
     * Cuts from the last dot onward: pacman.zip gives pacman, README stays README, and .hidden
     * gives an empty string.
     */
    static String getBasename(String filename) {
        int idx = filename.lastIndexOf('.');
        if (idx < 0)
            return filename;
        if (idx == 0)
            return "";
        return filename.substring(0, idx);
    }

    /**
     * A move uses Files.move between srcDir and destDir; with overwrite on, an existing target
     * that is not the source itself is deleted first, because Files.move without options fails
     * when the target exists. Without overwrite that exception reaches copy, which counts it as a
     * failure.
     */
    static void _copy(File srcFile, File srcDir, File destDir, boolean delSrc, boolean overwriteDest) throws IOException {
        if (!srcFile.exists()) {
            System.err.println("Could not find rom during copy operation, game: " + getBasename(srcFile.getName()));
        } else if (delSrc) {
            Path source = Paths.get(srcDir.getAbsolutePath(), srcFile.getName());
            Path target = Paths.get(destDir.getAbsolutePath(), srcFile.getName());
            File targetFile = target.toFile();
            if (overwriteDest && targetFile.exists() && !srcFile.equals(targetFile)) {
                Files.delete(target);
            }
            Files.move(source, target);
        } else {
            copyFile(srcFile, new File(destDir, srcFile.getName()), overwriteDest);
        }
    }

    /**
     * Throws when the destination exists and overwriting is off, or is the source file itself.
     * copy catches this and moves on to the next ROM. The FileOutputStream truncates an existing
     * destination before the transfer.
     */
    public static void copyFile(File sourceFile, File destFile, boolean overwriteDest) throws IOException {
        if (destFile.exists()) {
            if (!overwriteDest)
                throw new IOException("Destination for '" + destFile.getName() + "' exists and 'overwrite' was not specified");
            if (Files.isSameFile(sourceFile.toPath(), destFile.toPath()))
                throw new IOException("'" + destFile.getName() + "' is its own destination");
        } else {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally even when the transfer throws, and closing each
            // channel also closes the stream it came from.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Removes the ROM file getRomFile finds (prefExt or altExt). Names with no such file are
     * skipped silently, and the result of delete is ignored.
     */
    static void delete(SearchResult result, File srcDir) {
        for (Object[] cols : result.data) {
            File srcFile = getRomFile(srcDir, cols[0].toString());
            if (srcFile != null)
                srcFile.delete();
        }
    }

    /**
     * Same as the SearchResult overload, but for the names of the selected rows.
     */
    static void delete(ArrayList<String> result, File srcDir) {
        for (String name : result) {
            File srcFile = getRomFile(srcDir, name);
            if (srcFile != null)
                srcFile.delete();
        }
    }
}
