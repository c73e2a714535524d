package ca.renronor.maws.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Lays the container's one child out at the container's width, as tall as the twin text component
 * needs at that width, so wrapped text grows downwards instead of widening the container.
 */
public class MyLayoutmanager implements LayoutManager {

	private final JTextComponent twin;
	/** The width the twin was last measured at. */
	private int measured = -1;

	public MyLayoutmanager(JTextComponent twin) {
		this.twin = twin;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Asks for no width of its own. Before the container has a width, the twin is unsized and
	 * reports its unwrapped height.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(in.left + in.right, heightAt(parent) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		// The preferred height was measured at another width, so it is asked for again once this
		// layout is done.
		if (w != measured)
			SwingUtilities.invokeLater(parent::revalidate);
		if (parent.getComponentCount() > 0)
			parent.getComponent(0).setBounds(in.left, in.top, w, heightAt(parent));
	}

	private int heightAt(Container parent) {
		Insets in = parent.getInsets();
		measured = parent.getWidth() - in.left - in.right;
		if (measured > 0)
			twin.setSize(measured, Short.MAX_VALUE);
		return twin.getPreferredSize().height;
	}
}
