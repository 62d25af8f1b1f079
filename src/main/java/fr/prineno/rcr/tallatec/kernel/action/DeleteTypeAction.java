package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Removes a concept, relation or nesting type from its hierarchy, after a confirmation asked at
 * the given point of the tree. The mirror of NewTypeAction: if the project has a graphical editor
 * for that hierarchy, the type goes through the editor; otherwise it is removed straight from the
 * hierarchy model and its tree.
 */
public class DeleteTypeAction extends ProjectAction
{
    protected static final ImageIcon deleteIcon =
        IconFactory.getImageIcon("delete.gif");

    /** 2 means concept, 4 relation and 6 nesting. */
    private int type;

    protected HierarchyProperty.HNode node;

    protected HierarchyJTree tree;

    /** Where the confirmation dialog opens, in the tree's coordinates. */
    protected int x;
    protected int y;

    public DeleteTypeAction(
        ProjectEnvironment pEnv,
        HierarchyJTree tree,
        HierarchyProperty.HNode node,
        int x,
        int y)
    {
        super(pEnv);
        this.tree = tree;
        this.node = node;
        this.type = node.cog.getNature();
        this.x = x;
        this.y = y;
        putValue(Action.NAME, "Delete type");
        putValue(Action.SMALL_ICON, DeleteTypeAction.deleteIcon);
        putValue(Action.SHORT_DESCRIPTION, "Delete the type from the hierarchy");
        putValue(Action.LONG_DESCRIPTION, "Delete the selected type from its hierarchy");
        putValue(Action.ACTION_COMMAND_KEY, "delete-type-action");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (!confirm())
            return;
        delete();
    }

    /** Asks the user, at (x, y) of the tree, whether the type is to be deleted. */
    protected boolean confirm()
    {
        JOptionPane pane = new JOptionPane(
            "Delete the type " + this.node.cog.getPropertyValue("LABEL") + " ?",
            JOptionPane.QUESTION_MESSAGE,
            JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(this.tree, "Delete type");
        Point location = new Point(this.x, this.y);
        SwingUtilities.convertPointToScreen(location, this.tree);
        dialog.setLocation(location);
        dialog.setVisible(true);
        dialog.dispose();
        return new Integer(JOptionPane.YES_OPTION).equals(pane.getValue());
    }

    /** Removes the type, through the hierarchy editor when one is open. */
    protected void delete()
    {
        CGObject cog = this.node.cog;
        TallatecEditor ge = pm.getEditionHandler().getEditor(this.type);
        if (ge != null) // graphical editor on hierarchy
        {
            ge.remove(cog);
        }
        else // swing ui on hierarchy
        {
            HierarchyProperty hp = pm.getHierarchy(this.type);
            hp.deleteVertex(cog);
            hp.run();
        }
        this.tree.update();
        // Marks the project as modified.
        pm.dirtyGraphSet();
    }
}
