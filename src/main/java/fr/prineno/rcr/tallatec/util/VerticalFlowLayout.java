package fr.prineno.rcr.tallatec.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays the visible components out from top to bottom, each as wide as the container and as high
 * as its preferred height. The components added with the constraint "vary" share the height left
 * over; without any, the left-over space stays at the bottom.
 */
public class VerticalFlowLayout implements LayoutManager2 {

	/** The constraint of the components that take the extra height. */
	public static final String VARY = "vary";

	private int hgap = 5;

	private int vgap = 5;

	private final Set<Component> varying = new HashSet<Component>();

	public VerticalFlowLayout() {
	}

	/**
	 * @param vgap the space between two components and above the first one
	 */
	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (VARY.equals(constraints)) {
			varying.add(comp);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		varying.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height + vgap;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top
					+ insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right - 2 * hgap;
			int free = parent.getHeight() - insets.top - insets.bottom - vgap;
			int varyCount = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) {
					continue;
				}
				free -= c.getPreferredSize().height + vgap;
				if (varying.contains(c)) {
					varyCount++;
				}
			}
			// Each "vary" component gets an equal part of the left-over height, never a negative one.
			int extra = (varyCount > 0 && free > 0) ? free / varyCount : 0;
			int y = insets.top + vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) {
					continue;
				}
				int h = c.getPreferredSize().height;
				if (varying.contains(c)) {
					h += extra;
				}
				c.setBounds(insets.left + hgap, y, width, h);
				y += h + vgap;
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0f;
	}

	public void invalidateLayout(Container target) {
	}
}
