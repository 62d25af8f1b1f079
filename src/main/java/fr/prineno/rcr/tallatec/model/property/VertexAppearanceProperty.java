package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * How the vertices of one kind are drawn when they are created: the shape ("vertex_shape",
 * rectangle or oval), a gradient fill ("gradient") and the foreground, background and border
 * colours ("foreground_color", "background_color", "border_color", written as "#rrggbb"). These are
 * the properties the graph editors turn into cell attributes. Missing keys take these defaults:
 * rectangle, gradient true, black foreground, magenta background, black border.
 */
public class VertexAppearanceProperty extends CGOptionProperty {
	protected String key;

	protected String shape;
	protected boolean gradient;
	protected Color foregroundColor;
	protected Color backgroundColor;
	protected Color borderColor;

	/**
	 * The editors of createEditorComponent are those of the properties the vertices receive.
	 */
	protected VertexShapeProperty shapeProperty;
	protected BooleanProperty gradientProperty;
	protected ColorProperty foregroundProperty;
	protected ColorProperty backgroundProperty;
	protected ColorProperty borderProperty;
	protected JComponent shapeEditor;
	protected JComponent gradientEditor;

	public VertexAppearanceProperty(String name, Hashtable values, String edit_string) {
		super(name, values, edit_string);
		String sshape = (String) this.values.get("vertex_shape");
		this.shape = (sshape == null) ? "rectangle" : sshape;
		String sgradient = (String) this.values.get("gradient");
		this.gradient = (sgradient == null) || sgradient.equalsIgnoreCase("true");
		this.foregroundColor = readColor("foreground_color", Color.black);
		this.backgroundColor = readColor("background_color", Color.magenta);
		this.borderColor = readColor("border_color", Color.black);
	}

	/**
	 * A value Color.decode cannot read gives the default.
	 */
	private Color readColor(String value_key, Color default_color) {
		String scolor = (String) values.get(value_key);
		if (scolor == null)
			return default_color;
		try {
			return Color.decode(scolor);
		} catch (NumberFormatException e) {
			return default_color;
		}
	}

	private static String toText(Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	/**
	 * Gives the vertex its own copy of each display property, so editing one vertex changes no
	 * other.
	 */
	public void addPropertiesToVertex(CGObject cog) {
		cog.addProperty(new VertexShapeProperty(shape));
		cog.addProperty(new BooleanProperty("gradient", gradient, "gradient color"));
		cog.addProperty(new ColorProperty("foreground_color", foregroundColor, "foreground"));
		cog.addProperty(new ColorProperty("background_color", backgroundColor, "background"));
		cog.addProperty(new ColorProperty("border_color", borderColor, "border color"));
	}

	@Override
	protected boolean verify() {
		shapeProperty.validComponent(shapeEditor);
		gradientProperty.validComponent(gradientEditor);
		this.shape = (String) shapeProperty.getValue();
		this.gradient = ((Boolean) gradientProperty.getValue()).booleanValue();
		this.foregroundColor = (Color) foregroundProperty.getValue();
		this.backgroundColor = (Color) backgroundProperty.getValue();
		this.borderColor = (Color) borderProperty.getValue();
		values.put("vertex_shape", this.shape);
		values.put("gradient", String.valueOf(this.gradient));
		values.put("foreground_color", toText(this.foregroundColor));
		values.put("background_color", toText(this.backgroundColor));
		values.put("border_color", toText(this.borderColor));
		return true;
	}

	@Override
	public boolean validComponent(JComponent c) {
		return true;
	}

	@Override
	public JComponent createEditorComponent() {
		shapeProperty = new VertexShapeProperty(shape);
		gradientProperty = new BooleanProperty("gradient", gradient, "gradient color");
		foregroundProperty = new ColorProperty("foreground_color", foregroundColor, "foreground");
		backgroundProperty = new ColorProperty("background_color", backgroundColor, "background");
		borderProperty = new ColorProperty("border_color", borderColor, "border color");

		JPanel panel = new JPanel(new GridLayout(0, 1));
		shapeEditor = shapeProperty.createEditorComponent();
		gradientEditor = gradientProperty.createEditorComponent();
		panel.add(row("shape", shapeEditor));
		panel.add(gradientEditor);
		panel.add(row("foreground", foregroundProperty.createEditorComponent()));
		panel.add(row("background", backgroundProperty.createEditorComponent()));
		panel.add(row("border", borderProperty.createEditorComponent()));
		return panel;
	}

	private static JPanel row(String label, JComponent editor) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new JLabel(label));
		row.add(editor);
		return row;
	}
}
