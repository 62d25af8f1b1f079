/*
 * Supplies the editor's icons: images loaded from the classpath and small icons painted in code.
 * Each painted-icon getter builds its icon on first call, keeps it in a static field and returns
 * that same instance afterwards. The boolean-taking getters keep one instance for the folder form
 * and one for the plain form. Fact, module, pattern and prototype icons come from createIcon.
 * Every paint routine restores the Graphics colour it found.
 */
package fr.prineno.rcr.tallatec.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Factory for editor's icons.
 * 
 */
public class IconFactory {
	private static final String ICON_LOCATION = "";

	/**
	 * @param key the icon name
	 * @return the icon's image
	 */
	public static ImageIcon getImageIcon(String key) {
		// A missing file makes getResource return null, and the ImageIcon constructor then throws
		// NullPointerException. The catch substitutes error.gif, resolved relative to this class's
		// own package.
		try {
			return new ImageIcon(IconFactory.class.getResource("/fr/prineno/rcr/tallatec/kernel/resources/" + key)); //$NON-NLS-1$
		}
		catch (NullPointerException e) {
			return new ImageIcon(IconFactory.class.getResource("error.gif")); //$NON-NLS-1$
		}
	}

	/**
	 * @param key the icon file name
	 * @return the icon's url
	 */
	public static URL getResource(String key) {
		// Returns the URL of the named file under the kernel resources package, or null when it is
		// absent.
		try {
			return IconFactory.class.getResource("/fr/prineno/rcr/tallatec/kernel/resources/" + key); //$NON-NLS-1$
		}
		catch (NullPointerException e) {
			return IconFactory.class.getResource("error.gif"); //$NON-NLS-1$
		}
	}

	/**
	 * Icon caches, each filled lazily by its getter; null means not built yet.
	 */
	private static Icon VIEW_ICON = null;
	private static Icon FACT_ICON = null;
	private static Icon FACT_DIR_ICON = null;
	private static Icon RULE_ICON = null;
	private static Icon RULE_DIR_ICON = null;
	private static Icon CONSTRAINT_ICON = null;
	private static Icon CONSTRAINT_DIR_ICON = null;
	private static Icon MODULE_ICON = null;
	private static Icon MODULE_DIR_ICON = null;
	private static Icon PATTERN_ICON = null;
	private static Icon PATTERN_DIR_ICON = null;
	private static Icon PROTO_ICON = null;
	private static Icon PROTO_DIR_ICON = null;
	private static Icon VOC_ICON = null;
	private static Icon BUTTON_ICON = null;

	/**
	 * @return a round icon
	 */
	public static Icon getButtonIcon() {
		if (BUTTON_ICON == null) {
			BUTTON_ICON = new Icon() {

				public int getIconHeight() {
					return 8;
				}

				public int getIconWidth() {
					return 8;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					// Restoring the colour keeps later painting with the same Graphics from being
					// left in black.
					Color oldColor = g.getColor();
					g.setColor(Color.BLACK);
					g.fillOval(x, y, getIconWidth(), getIconHeight());
					g.setColor(oldColor);
				}
			};
		}
		return BUTTON_ICON;
	}

	/**
	 * @return a rectangle icon
	 */
	public static Icon getViewIcon() {
		if (VIEW_ICON == null) {
			VIEW_ICON = new Icon() {

				public int getIconHeight() {
					return 8;
				}

				public int getIconWidth() {
					return 8;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					Color oldColor = g.getColor();
					// The 8-pixel fill followed by a 6-pixel fill inset by one leaves a one-pixel
					// frame of the first colour.
					g.setColor(new Color(37, 75, 188));
					g.fillRect(x, y, getIconWidth(), getIconHeight());
					g.setColor(new Color(255, 128, 0));
					g.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
					g.setColor(oldColor);
				}
			};
		}
		return VIEW_ICON;
	}

	/**
	 * @return a square icon
	 */
	public static Icon getVocabularyIcon() {
		if (VOC_ICON == null) {
			VOC_ICON = new Icon() {

				public int getIconHeight() {
					return 16;
				}

				public int getIconWidth() {
					return 16;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					Color oldColor = g.getColor();

					// Draws three nested outlines 15, 9 and 3 pixels wide, starting 1, 4 and 7
					// pixels in, over a light grey fill.
					g.setColor(Color.lightGray);
					g.fillRect(x + 1, y + 1, 15, 15);
					g.setColor(Color.black);
					g.drawRect(x + 1, y + 1, 15, 15);
					g.drawRect(x + 4, y + 4, 9, 9);
					g.drawRect(x + 7, y + 7, 3, 3);
					g.setColor(oldColor);
				}
			};
		}
		return VOC_ICON;
	}

	/**
	 * @param folder 
	 * @return a facts icon
	 */
	public static Icon getFactIcon(boolean folder) {
		// The folder and plain variants are cached separately and differ only in the folder flag
		// passed to createIcon.
		if (!folder) {
			if (FACT_ICON == null) {
				FACT_ICON = createIcon(new Color(230, 110, 188), folder, true);
			}
			return FACT_ICON;
		}
		else {
			if (FACT_DIR_ICON == null) {
				FACT_DIR_ICON = createIcon(new Color(230, 110, 188), folder, true);
			}

			return FACT_DIR_ICON;
		}
	}

	/**
	 * @param folder 
	 * @return a module icon
	 */
	public static Icon getModuleIcon(boolean folder) {
		if (!folder) {
			if (MODULE_ICON == null) {
				MODULE_ICON = createIcon(Color.lightGray, folder, false);
			}
			return MODULE_ICON;
		}
		else {
			if (MODULE_DIR_ICON == null) {
				MODULE_DIR_ICON = createIcon(Color.lightGray, folder, false);
			}

			return MODULE_DIR_ICON;
		}
	}

	/**
	 * @param folder 
	 * @return a pattern icon
	 */
	public static Icon getPatternIcon(boolean folder) {
		if (!folder) {
			if (PATTERN_ICON == null) {
				PATTERN_ICON = createIcon(new Color(110, 155, 230), folder, false);
			}
			return PATTERN_ICON;
		}
		else {
			if (PATTERN_DIR_ICON == null) {
				PATTERN_DIR_ICON = createIcon(new Color(110, 155, 230), folder, false);
			}
			return PATTERN_DIR_ICON;
		}
	}

	/**
	 * @param folder 
	 * @return a prototype icon
	 */
	public static Icon getProtoIcon(boolean folder) {
		if (!folder) {
			if (PROTO_ICON == null) {
				PROTO_ICON = createIcon(new Color(121, 110, 230), false, false);
			}
			return PROTO_ICON;
		}
		else {
			if (PROTO_DIR_ICON == null) {
				PROTO_DIR_ICON = createIcon(new Color(121, 110, 230), true, false);
			}

			return PROTO_DIR_ICON;
		}
	}

	/**
	 * @param folder 
	 * @return a rule icon
	 */
	public static Icon getRuleIcon(boolean folder) {
		// Both variants load task.gif as separate cached instances.
		if (!folder) {
			if (RULE_ICON == null) {
				RULE_ICON = getImageIcon("task.gif");
			}
			return RULE_ICON;
		}
		else {
			if (RULE_DIR_ICON == null) {
				RULE_DIR_ICON = getImageIcon("task.gif");
			}

			return RULE_DIR_ICON;
		}
	}

	/**
	 * @param pcolor
	 * @param folder
	 * @param round 
	 * @return a icon 
	 */
	protected static Icon createIcon(final Color pcolor, final boolean folder, final boolean round) {
		// The icon is 16 pixels square for folders and 8 otherwise, and each square drawn is 8
		// pixels. A folder therefore shows three overlapping squares offset by 0, 2 and 4, the
		// last ending 12 pixels in.
		return new Icon() {
			final Color color = pcolor;

			public int getIconHeight() {
				return folder ? 16 : 8;
			}

			public int getIconWidth() {
				return folder ? 16 : 8;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				Color oldColor = g.getColor();

				// Runs three times for a folder and once otherwise, shifting x and y by 2 after
				// each pass. For example, a folder at origin (10, 10) gets squares at (10, 10),
				// (12, 12) and (14, 14).
				for (int i = 0; ((folder && i < 3) || (!folder && i <= 0)); i++, x = x + 2, y = y + 2) {
					// Each square is a dark 8-pixel fill with a 6-pixel fill of the given colour
					// inset by one, leaving a one-pixel dark border. The round flag switches to
					// rounded corners with arcs of 6.
					g.setColor(new Color(70, 70, 70));
					if (round) {
						g.fillRoundRect(x, y, (8), (8), 6, 6);
					}
					else {
						g.fillRect(x, y, (8), (8));
					}
					g.setColor(color);
					if (round) {
						g.fillRoundRect(x + 1, y + 1, (8 - 2), (8 - 2), 6, 6);
					}
					else {
						g.fillRect(x + 1, y + 1, (8 - 2), (8 - 2));
					}
					g.setColor(oldColor);
				}
			}
		};
	}
}
