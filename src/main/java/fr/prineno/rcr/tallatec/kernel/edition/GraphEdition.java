package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

public abstract class GraphEdition extends Edition
implements TallatecEditorListener
{
    protected TallatecEditor editor = null;

    /**
     * Creates a new instance of GraphEdition.
     * @param pEnv The current project environment
     * @param container The container of the edited object
     * @param editedObject The edited object
     */
    public GraphEdition(ProjectEnvironment pEnv,CGObject container, CGObject editedObject)
    {
        super(pEnv,container,editedObject);
    }

    /**
     * Instanciate the editor corresponding to the edited object and returns it
     * This method also insert the object on the graphic editor
     */
    public TallatecEditor createEditor()
    {
        // Dirty is forced true so the first save after opening always writes, even if no change
        // event arrives.
        editor = initEditor();
        if (editor != null)
        {
            editor.addListener(this);
        }
        dirty = true;

        return editor;
    }

    /**
     * Gets the editor to be used for this edition
     * @return Returns the editor.
     */
    public TallatecEditor getEditor()
    {
        return editor;
    }

    /**
     * Sets the editor to use for this edition
     * @param editor The editor to set.
     */
    public void setEditor(TallatecEditor editor)
    {
        // The old editor stops notifying this edition; this method does not register with the new
        // one.
        if (this.editor != null)
        {
            this.editor.removeTallatecEditorListener(this);
        }
        this.editor = editor;
    }

    /**
     * This method initializes the correct editor
     * @return The default editor for the given vocabulary
     */
    protected abstract TallatecEditor initEditor();

    @Override
    public void close()
    {
        // A second call does nothing, since the editor is already null.
        if( editor != null )
        {
            editor.removeTallatecEditorListener(this);
            editor = null;
        }
    }

    /** Method of the TallatecEditorListener interface
     * If a modification is made on the graph, change state to dirty*/
    public void editorChanged(TallatecEditor editor, boolean selection, boolean move)
    {
        // An event from an editor other than the current one detaches this listener from that
        // editor, but the event is still handled below.
        if( this.editor != editor )
            editor.removeTallatecEditorListener(this);

        // Selection-only changes leave the edition clean and only refresh the environment's
        // actions.
        if( !selection )
        {
            dirty = true;
        }
        else
        {
            pEnv.updateActions();
        }
    }

    /**
     * Replaces the edited object and displays it again in a cleared editor
     */
    public void replaceEditedObject(CGObject editedObject)
    {
        this.editedObject = editedObject;
        // The remove history is cleared too, so removals from the previous object's cells do not
        // carry over to the new one.
        this.editor.clear();
        editor.clearRemoveHistory();
        this.display();
    }

    /**
     * Display the edited object in the editor for this class
     */
    protected abstract void display();
}
