package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

/**
 * Base class for actions that act on a project environment, kept in pm for subclasses.
 */
public abstract class ProjectAction extends TallatecAction
{
    protected ProjectEnvironment pm;

    public ProjectAction(ProjectEnvironment pm)
    {
        this.pm = pm;
    }

    /**
     * Saves the open editions, so that a graph open in an editor is used with its edits; a failed
     * save is only printed.
     */
    protected void saveEditions()
    {
        try
        {
            pm.saveEditions();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
