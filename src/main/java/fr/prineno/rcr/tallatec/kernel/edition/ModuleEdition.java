/*
 * Edition of a module that keeps no editor, so closing does nothing.
 */
package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

public class ModuleEdition extends Edition
{

    /**
     * Creates a new instance of ModuleEdition
     */
    public ModuleEdition(ProjectEnvironment pEnv, CGObject container, CGObject editedObject)
    {
        super(pEnv, container, editedObject);
    }

    public void close()
    {
    }

    /**
     * Saving writes nothing and only clears the dirty flag.
     */
    public void save() throws Exception
    {
        this.dirty = false;
    }

}
