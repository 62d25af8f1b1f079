/*
 * Contract for a view that gathers assistants for the object being edited: wizards are added or
 * cleared, and getStarter supplies a button that launches a given assistant with a result
 * position.
 */
package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.Assistant;
import fr.prineno.rcr.tallatec.kernel.AssistantContainer;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

import javax.swing.JButton;

public interface TaskView extends TallatecView, AssistantContainer {
    public void addWizard(Assistant wizard);

    public void clearWizards();

    public CGObject getEditedObject();

    public TallatecEditor getEditor();

    public JButton getStarter(Assistant wizard, int resultPos);
}
