package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;

import org.apache.log4j.Logger;

/**
 * The machine's history and info texts, formatted by TextFormatter. "#name" links open that set,
 * "#search(text)" links search descriptions and other links open in the desktop browser.
 */
public class AdditionalPanel extends JPanel {
	private static final Logger log = Logger.getLogger(AdditionalPanel.class);

	public AdditionalPanel(Machine game) {
		super(new GridBagLayout(), true);

		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(),
				"History / Info", TitledBorder.LEFT, TitledBorder.TOP));

		GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 3, 8), 0, 0);

		if (game.getHistory() == null && game.getInfo() == null) {
			add(new JLabel("There is no history or info loaded for this title."), c);
		} else {
			// Each text that is loaded gets its own row.
			if (game.getHistory() != null) {
				add(createTextComponent("History", game.getHistory()), c);
				c.gridy++;
			}
			if (game.getInfo() != null) {
				add(createTextComponent("Info", game.getInfo()), c);
				c.gridy++;
			}
		}

		// Glue takes all spare height, keeping the rows packed at the top.
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		add(Box.createVerticalGlue(), c);
	}

	/**
	 * As in ControlsPanel, a second pane with the same text measures the height at the panel's
	 * width, so long paragraphs wrap.
	 */
	private static JPanel createTextComponent(String title, String text) {
		String html = new TextFormatter(text).getFormattedText();
		JEditorPane pane = createPane(html);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				openLink(e.getDescription());
			}
		});
		JPanel mp = new JPanel(new MyLayoutmanager(createPane(html)));
		mp.setBorder(BorderFactory.createTitledBorder(title));
		mp.add(pane);
		return mp;
	}

	private static JEditorPane createPane(String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setCaretPosition(0);
		return pane;
	}

	private static void openLink(String href) {
		if (href.startsWith("#search(") && href.endsWith(")")) {
			DeluxeSearchPanel.showSimpleSearch("description", href.substring(8, href.length() - 1));
		} else if (href.startsWith("#")) {
			Maws2.frame.showSet(href.substring(1));
		} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(href));
			} catch (Exception ex) {
				log.error("Could not open " + href, ex);
			}
		}
	}
}
