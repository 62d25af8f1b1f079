/*
 * Notified by TallatecEditor.scaleChanged, receiving the editor that fired it.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import java.util.EventListener;

public interface ScaleListener extends EventListener {
	public void scaleChanged(TallatecEditor editor);
}
