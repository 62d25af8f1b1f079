/*
 * Holds one color and shows it as a button whose icon is a framed swatch sized to the button. In
 * the editor, clicking the button opens a modal color chooser whose OK listener changes the value
 * directly, so validComponent has nothing left to copy.
 */
package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.model.ProjectManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;

public class ColorProperty extends CGObjectProperty {
    protected String key;
    protected java.awt.Color value;
    protected String edit_string;


    public ColorProperty(final java.lang.String key, final java.awt.Color value, final java.lang.String edit_string) {
        this.key = key;
        this.value = value;
        this.edit_string = edit_string;

    }

    public ColorProperty(final java.lang.String key, final java.lang.String scolor, final java.lang.String edit_string) {
        this.key = key;
        // Color.decode reads decimal, "0x" or "#" hex text, so "#FF0000" gives red; other text
        // throws NumberFormatException.
        this.value = Color.decode(scolor);
        this.edit_string = edit_string;
    }



    public Object getValue() {
        return value;
    }

    protected boolean verify() {
        return true;
    }

    public String getKey() {
        return key;
    }

    public String getEditString() {
        return "" + edit_string;
    }

    public void setEditString(java.lang.String s) {
        edit_string = s;
    }


    public boolean isEditable() {
        if (edit_string == null || super.isEditable() == false) return false;
        return true;
    }

    public JComponent createRendererComponent() {
        // Overriding setText with a no-op keeps the color text from ever appearing, including the
        // call made by the JButton constructor itself, so only the icon shows.
        JButton button = new JButton(value.toString()) {
            public void setText(String s) {/*Nothing*/}
        };


        button.setIcon(new Icon() {
            // The swatch is recomputed from the button's current size, 5 pixels smaller each way;
            // a 100 by 25 button gives a 95 by 20 swatch, a 1-pixel dark grey frame around a 93 by
            // 18 fill.
            public int getIconHeight() {return button.getHeight() -5;}
            public int getIconWidth()  {return button.getWidth() -5;}
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                g.setColor(new Color(70,70,70));
                g.fillRect(x , y , getIconWidth() , getIconHeight());
                g.setColor(value);
                g.fillRect(x + 1, y + 1, getIconWidth()-2, getIconHeight() - 2);
                g.setColor(oldColor);
            }
        });

        button.setBackground(value);
        return button;
    }


    public JComponent createEditorComponent() {
        final JButton button = new JButton(value.toString());

        button.setIcon(new Icon() {
            public int getIconHeight() {return button.getHeight() -5;}
            public int getIconWidth()  {return button.getWidth() -5;}
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                g.setColor(new Color(70,70,70));
                g.fillRect(x , y , getIconWidth() , getIconHeight());
                g.setColor(value);
                g.fillRect(x + 1, y + 1, getIconWidth()-2, getIconHeight() - 2);
                g.setColor(oldColor);

            }
        });

        final JColorChooser colorChooser = new JColorChooser();
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs only when the user presses OK, so cancelling leaves the value unchanged.
                value = colorChooser.getColor();
            }
        };

        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                button.setBackground(value);
                colorChooser.setColor(value);
                JDialog dialog = JColorChooser.createDialog(ProjectManager.instance().getFrame(), "Update " + edit_string, true,
                        colorChooser, okListener, null);
                dialog.setLocationRelativeTo(button);
                // The dialog is modal, so show blocks until it closes and the next line paints the
                // chosen color.
                dialog.show();
                dialog.dispose();
                button.setBackground(value);

            }
        });

        return button;

    }


    public boolean validComponent(final JComponent c) {
        return true;
    }

    public String toString() {
        // The alpha byte is included, so opaque red gives "ffff0000".
        return Integer.toHexString(value.getRGB());
    }
}
