/*
 * Shows the messages of the current project environment in a MessageTablePanel. updateView stores
 * the environment and rebuilds the shown component, which creates a new table whenever an
 * environment is present. Each addMessage overload, clearMessages and getMessageCount forwards to
 * that table and checks first that it exists.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * Results panel. Every message call is dropped silently while no table exists, that is, before any
 * project has been loaded.
 */
public class StdaResultsView extends View implements ResultsView
{
    /**
     * Environment last passed to updateView, compared by reference to decide whether to rebuild.
     */
    private ProjectEnvironment pEnv = null;

    /**
     * Panel that receives every message call; stays null until createComponent runs with a
     * non-null environment.
     */
    private MessageTablePanel table = null;


    public StdaResultsView()
    {
        super("Results", IconFactory.getViewIcon(), new JLabel("Results"));
    }


    public void updateView(ProjectEnvironment pEnv)
    {
        if (this.pEnv != pEnv)
        {
            // The table is recreated only when the environment reference changes, so messages
            // already shown survive repeated calls with the same environment.
            this.pEnv = pEnv;

            setComponent(createComponent());
        }
    }


    /**
     * Replaces any earlier table with a new one bound to pEnv, so later messages go only to the
     * new panel. With no environment it returns a placeholder label and leaves the table field as
     * it was.
     */
    protected JComponent createComponent()
    {
        if (pEnv == null)
        {
            return new JLabel("No project loaded");
        }

        table = new MessageTablePanel(pEnv, Color.black);
        return table;
    }
    
    
      public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions)
    {
        if (table != null)
        {
            table.addMessage(graph, concerned_objs, property, actions);
        }

    }

    /**
     * Passes a null graphSet to the six-argument overload, so the table check for this form lives
     * there.
     */
    public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions)
    {
        addMessage(graph, concerned_objs, message_type, message, actions, null);
    }


    public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions, CGObject graphSet)
    {
        if (table != null)
        {
            table.addMessage(graph, concerned_objs, message_type, message, actions, graphSet);
        }
    }


    /**
     * Messages of this form name a hierarchy by its number rather than by a graph object.
     */
    public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions)
    {
        if (table != null)
        {
            table.addMessage(num_hierarchy, concerned_objs, property, actions);
        }
    }

    public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions)
    {
        if (table != null)
        {
            table.addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
        }
    }


    public void addMessage(int message_type, String message, Vector actions)
    {
        if (table != null)
        {
            table.addMessage(message_type, message, actions);
        }
    }


    /**
     * Has no effect while no table exists.
     */
    public void clearMessages()
    {
        if (table != null)
        {
            table.clearMessages();
        }
    }


    public int getMessageCount()
    {
        if (table != null)
        {
            return table.getMessageCount();
        } else
        {
            // -1 marks that there is no table, which is different from a table with zero messages.
            return -1;
        }
    }

}
