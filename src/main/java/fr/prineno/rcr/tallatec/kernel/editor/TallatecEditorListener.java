/*
 * Receives editor changes; selection is true only for selection changes.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import java.util.EventListener;

public interface TallatecEditorListener extends EventListener {
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move);
}
