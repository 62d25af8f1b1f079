/*
 * A lazily created singleton that holds the open projects and the index of the current one.
 * setCurrentEnvironment adds an unknown project and makes it current. Both getters return null
 * until a project has been set.
 */
package fr.prineno.rcr.tallatec.model;

import java.awt.Frame;
import java.util.ArrayList;

public class ProjectManager
{

    private static ProjectManager _instance = null;

    private ArrayList<ICGProject> projects;
    /**
     * Index into projects, -1 while no project is current.
     */
    private int currentEnv;

    private ProjectManager()
    {
        projects = new ArrayList<ICGProject>();
        currentEnv = -1;
    }

    public static ProjectManager instance()
    {
        if (_instance == null)
            _instance = new ProjectManager();
        return _instance;
    }

    public Frame getFrame() {
        if (currentEnv < 0)
            return null;
        return getCurrentEnvironment().getFrame();
    }

    public ICGProject getCurrentEnvironment()
    {
        if (currentEnv < 0)
            return null;
        return projects.get(currentEnv);
    }

    public void setCurrentEnvironment(ICGProject pEnv)
    {
        // indexOf compares with equals, so an already known project is selected again rather than
        // added twice.
        currentEnv = projects.indexOf(pEnv);
        if (currentEnv < 0)
        {
            projects.add(pEnv);
            currentEnv = projects.size() - 1;
        }
    }

}
