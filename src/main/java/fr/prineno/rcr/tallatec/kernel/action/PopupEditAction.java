/*
 * Builds a resizable, detached popup for editing an object directly, with a type text area that
 * completes from concept type labels and a field for an individual. The constructor builds
 * everything, including the completion list, and actionPerformed only shows the popup at point p
 * relative to component c. The action is enabled only for objects whose nature is 1.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.AutoResizingTextArea;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PopupEditAction extends TallatecAction
{
    protected static final ImageIcon editIcon =
        IconFactory.getImageIcon("edit.gif");

    private static final String nameAction = "Edit";
    private static final String shortDescAction =
        "Edit current object";
    private static final String longDescAction =
        "Direct edition of current object";
    private static final int mnemonicAction = KeyEvent.VK_E;

    private static final int keyAction = KeyEvent.VK_F2;
    private static final int keyModifier = ActionEvent.CTRL_MASK;

    protected ProjectEnvironment pEnv;

    protected CGObject editedObject;
    /**
     * Offset of the popup inside c, not a screen position.
     */
    protected Point p;

    protected JidePopup popup;
    protected Component c;
    
    public PopupEditAction(
        ProjectEnvironment pEnv,
        CGObject editedObject,
        Point p,
        Component c)
    {
        this.pEnv = pEnv;    
        this.editedObject = editedObject;

        this.c = c;
        this.p = p;

        // init des parametres, des raccourcis, et autres features de
        // l'action
        putValue(Action.NAME, PopupEditAction.nameAction);
        putValue(Action.SMALL_ICON, PopupEditAction.editIcon);
        putValue(Action.SHORT_DESCRIPTION, PopupEditAction.shortDescAction);
        putValue(Action.LONG_DESCRIPTION, PopupEditAction.longDescAction);

        KeyStroke keyStroke =
            KeyStroke.getKeyStroke(
                PopupEditAction.keyAction,
                PopupEditAction.keyModifier);
        putValue(Action.ACCELERATOR_KEY, keyStroke);
        putValue(
            Action.MNEMONIC_KEY,
            new Integer(PopupEditAction.mnemonicAction));
        
        // The completion list is built once here, so concept types added later are not offered.
        JTextArea textArea = new AutoResizingTextArea(1, 3);
        textArea.setText("types");
        // Each concept type vertex contributes its LABEL, giving one slot per vertex.
        Map<String, CGObject> ctMap = pEnv.getConceptTypeHierarchy().getVertices();
        String[] completion_list = new String[ctMap.size()];
        int i = 0;
        for (CGObject ct : ctMap.values())
            completion_list[i++] = (String) ct.getPropertyValue("LABEL");
        // Sorted so the hints appear in alphabetical order.
        Arrays.sort(completion_list);
        new ListDataIntelliHints(textArea, completion_list);
        
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalFlowLayout());
        StyledLabel typeLabel = new StyledLabel("Type (press Enter to add a type)");
        typeLabel.addStyleRange(new StyleRange(Font.ITALIC, Color.GRAY));
        panel.add(typeLabel);
        panel.add(new JScrollPane(textArea));
        panel.add(Box.createGlue(), "vary");
        StyledLabel indivLabel = new StyledLabel("Individual (let empty or use '*' for generic concept)");
        indivLabel.addStyleRange(new StyleRange(Font.ITALIC, Color.GRAY));
        panel.add(indivLabel);
        panel.add(new JTextField());
        
        popup = new JidePopup();
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(new JScrollPane(panel));
        // The popup is owned by c, the same component its position is measured against.
        popup.setOwner(c);
        popup.setResizable(true);
        popup.setMovable(false);
        popup.setDetached(true);
        
        // the type field gets the focus when the popup is shown
        popup.setDefaultFocusComponent(textArea);
    }

    @Override
    public void updateState()
    {
        // Only objects of nature 1 can be edited through this popup.
        setEnabled(this.editedObject.getNature() == 1);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Converts p to screen coordinates, e.g. c at (100, 200) and p = (10, 15) give (110, 215);
        // getLocationOnScreen requires c to be showing.
        Point p2 = c.getLocationOnScreen();
        popup.showPopup(this.p.x + p2.x, this.p.y + p2.y);
    }
}
