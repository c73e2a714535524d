package ca.renronor.maws.gui;

import ca.renronor.maws.SearchCols.FieldInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Builders for the tables, image buttons and labels the screens share. Images are read from the
 * classpath as images/<name>.png; a missing image leaves the alt text (buttons) or nothing (labels).
 */
public class Utils {

    /**
     * Lets a caller set up the table (sorter, listeners) and colour each rendered cell.
     */
    public interface TableDecorator {
        JTable updateTable(JTable table);

        void formatCell(JTable tbl, int row, int col, Component comp);
    }

    /**
     * Child 0 of the returned panel is the scroll pane around the read-only table.
     */
    public static JPanel createTablePanel(List<FieldInfo> fields, Object[][] data, boolean sortable,
            final TableDecorator decorator) {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = fields.get(i).name;
        JTable table = new JTable(new DefaultTableModel(data, names) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        }) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component comp = super.prepareRenderer(renderer, row, column);
                decorator.formatCell(this, row, column, comp);
                return comp;
            }
        };
        table.setAutoCreateRowSorter(sortable);
        FontMetrics fm = table.getFontMetrics(table.getFont());
        for (int i = 0; i < names.length; i++) {
            String widest = fields.get(i).widest;
            table.getColumnModel().getColumn(i).setPreferredWidth(fm.stringWidth(widest == null ? names[i] : widest) + 10);
        }
        // Tables of a detail screen show all their rows; the outer screen scrolls.
        if (!sortable)
            table.setPreferredScrollableViewportSize(table.getPreferredSize());
        table = decorator.updateTable(table);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    private static ImageIcon getIcon(String image) {
        URL url = Utils.class.getResource("/images/" + image + ".png");
        return url == null ? null : new ImageIcon(url);
    }

    private static JButton setUp(JButton button, String command, String toolTip, ActionListener listener) {
        button.setActionCommand(command);
        button.setToolTipText(toolTip);
        if (listener != null)
            button.addActionListener(listener);
        return button;
    }

    /**
     * Shows the image, or altText when the image is missing.
     */
    public static JButton createImageButton(String image, String command, String toolTip, String altText,
            ActionListener listener) {
        ImageIcon icon = getIcon(image);
        JButton button = icon == null ? new JButton(altText) : new JButton(icon);
        return setUp(button, command, toolTip, listener);
    }

    /**
     * Shows the image and altText beside it.
     */
    public static JButton createImageTextButton(String image, String command, String toolTip, String altText,
            ActionListener listener) {
        return setUp(new JButton(altText, getIcon(image)), command, toolTip, listener);
    }

    /**
     * As createImageButton, for an image named by a path such as navigation/Forward24.
     */
    public static JButton createImageResourceButton(String image, String command, String toolTip, String altText,
            ActionListener listener) {
        return createImageButton(image, command, toolTip, altText, listener);
    }

    public static JLabel createImageLabel(String image) {
        JLabel label = new JLabel();
        label.setIcon(getIcon(image));
        return label;
    }

    public static BufferedImage scaleImage(Image img, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return result;
    }
}
