package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

/**
 * This is an abstract class for all edition classes.
 * An instance of such class is dedicated to the edition
 * operations occuring on a CGObject.
 * The abstract functions corresponds to the main
 * operations that can be made when editing a CGObject.
 */
public abstract class Edition
{
    /** The container of the edited object*/
    protected CGObject container;

    /** The object is the dirty state if it has been edited*/
    protected boolean dirty = false;

    /** The object being edited*/
    protected CGObject editedObject;

    /** The environment for which the edition action is performed*/
    protected ProjectEnvironment pEnv;

    /**
     * Creates a new Edition object
     */
    protected Edition(ProjectEnvironment pEnv, CGObject container, CGObject editedObject)
    {
        // References are kept as given, with no copy and no null check.
        this.pEnv = pEnv;
        this.container = container;
        this.editedObject = editedObject;
    }

    /**
     * This function saves the modifications made through this edition
     * into the CGObject being edited.*/
    abstract public void save() throws Exception;

    /**
     * This function closes the edition.
     */
    abstract public void close();

    /**
     * Gets the container of the edited object
     * @return Returns the container.
     */
    public CGObject getContainer()
    {
        return container;
    }

    /**
     * Sets the container of the edited object
     * @param container The container to set.
     */
    public void setContainer(CGObject container)
    {
        // Only the reference changes; the edited object and dirty flag are left as they are.
        this.container = container;
    }

    /**
     * Test if is dirty
     * @return True if is dirty, false otherwise
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Sets the dirty state of the edition to the parameter
     * @param dirty The dirty state of the edition
     */
    public void setDirty(boolean dirty)
    {
        // HEdition.save returns at once while this is false, so setting it false drops pending
        // changes from the next save.
        this.dirty = dirty;
    }

    /**
     * Gets the object that is being edited
     * @return Returns the editedObject.
     */
    public CGObject getEditedObject()
    {
        return editedObject;
    }

    /**
     * Gets the project environment within the edition is made
     */
    public ProjectEnvironment getProjectEnvironment()
    {
        return pEnv;
    }
}
