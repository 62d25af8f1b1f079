package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

/**
 * Base of the TALLATEC vertex views. Subclasses set the renderer; the in-place editor is chosen
 * from the nature of the cell's object: the concept editor for a concept, the relation editor for
 * a relation, the default JGraph text editor otherwise.
 */
public abstract class TallatecVertexView extends VertexView
{
	public TallatecVertexView(TallatecGraphCell cell)
	{
		super(cell);
	}

	@Override
	public GraphCellEditor getEditor()
	{
		CGObject cog = ((TallatecGraphCell) getCell()).getCGObject();
		if (cog.getNature() == 1)
			return new ConceptCellEditor();
		else if (cog.getNature() == 3)
			return new RelationCellEditor();
		return super.getEditor();
	}
}
