package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.SignatureChooseDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Proposes signatures for a relation type and sets the one the user picks in a
 * SignatureChooseDialog. For each argument position the suggestions are the concept types that
 * accept every concept found at that position of a relation of this type in the fact graphs,
 * that are kinds of the position's type in the signatures of the relation's supertypes, and that
 * are above the position's type in the signatures of its subtypes; the most specific come first.
 * The subtypes' types are the restrictions; nothing is obligatory or banned.
 */
public class ProposeSignatureAction extends ProjectAction
{
    /** Where the popup menu was opened, in the editor's coordinates. */
    protected Point pt;

    /** The relation type. */
    protected CGObject rel;

    /** One Vector of concept types per argument position. */
    protected Vector suggestions;
    protected Vector restrictions;
    protected Vector obligations;
    protected Vector banning;

    public ProposeSignatureAction(ProjectEnvironment pEnv, Point pt, CGObject rel)
    {
        super(pEnv);
        this.pt = pt;
        this.rel = rel;
        putValue(Action.NAME, "Propose signatures...");
        putValue(Action.SHORT_DESCRIPTION, "Propose signatures for the relation type");
        putValue(
            Action.LONG_DESCRIPTION,
            "Propose signatures from the use of the relation type in the graphs and from the hierarchies.");
        putValue(Action.ACTION_COMMAND_KEY, "propose-signature-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        propose();
        SignatureChooseDialog dialog = new SignatureChooseDialog(
            pm, this.rel, this.suggestions, this.restrictions, this.obligations, this.banning);
        TallatecEditor editor = pm.getCurrentEditor();
        Point location = new Point(this.pt);
        SwingUtilities.convertPointToScreen(location, editor.getComponent());
        dialog.setLocation(location);
        dialog.setVisible(true);

        if (dialog.isOk())
        {
            // filled in place, as RelationSignatureDialog does, so every holder sees it
            Vector signature = (Vector) this.rel.getPropertyValue("signature");
            signature.clear();
            signature.addAll(dialog.getSelectedSignature());
            editor.refresh(this.rel);
            pm.dirtyGraphSet();
        }
    }

    /** Works out the suggestions, restrictions, obligations and bans of every position. */
    protected void propose()
    {
        HierarchyProperty cth = pm.getConceptTypeHierarchy();
        HierarchyProperty rth = pm.getRelationTypeHierarchy();
        Vector signature = (Vector) this.rel.getPropertyValue("signature");

        this.suggestions = new Vector();
        this.restrictions = new Vector();
        this.obligations = new Vector();
        this.banning = new Vector();
        for (int i = 0; i < signature.size(); i++)
        {
            // types of the same position in the direct supertypes and subtypes
            Vector<String> uppers = new Vector<String>();
            Vector<CGObject> lowers = new Vector<CGObject>();
            for (Iterator it = rth.getEdgeIterator(); it.hasNext();)
            {
                CGObjectConnection kindOf = (CGObjectConnection) it.next();
                // kind-of edges go from the supertype to the subtype
                if (kindOf.getTarget().getId().equals(this.rel.getId()))
                    uppers.add(typeAt(kindOf.getSource(), i).getId());
                else if (kindOf.getSource().getId().equals(this.rel.getId()))
                    lowers.add(typeAt(kindOf.getTarget(), i));
            }

            // concept types found at this position in the fact graphs
            Vector<CGObject> used = new Vector<CGObject>();
            for (Iterator g = pm.getGraphHierarchy().getIterator(); g.hasNext();)
            {
                SGGraphProperty gprop =
                    (SGGraphProperty) ((CGObject) g.next()).getProperty("GRAPH_PROPERTY");
                for (Iterator it = gprop.getEdgeIterator(); it.hasNext();)
                {
                    CGObjectConnection edge = (CGObjectConnection) it.next();
                    CGObject relation = (edge.getSource().getNature() == 3) ? edge.getSource() : edge.getTarget();
                    CGObject concept = (relation == edge.getSource()) ? edge.getTarget() : edge.getSource();
                    if (((String) edge.getPropertyValue("NUMORDER")).equals((i + 1) + "")
                        && relation.getType().getTypes().get(0).getId().equals(this.rel.getId()))
                    {
                        for (Object t : concept.getType().getTypes())
                        {
                            CGObject type = cth.searchById(((CGObject) t).getId());
                            if (type != null && !used.contains(type))
                                used.add(type);
                        }
                    }
                }
            }

            // every concept type between the lower bounds and the upper bounds
            Vector<CGObject> below = new Vector<CGObject>(used);
            below.addAll(lowers);
            Vector<CGObject> candidates = new Vector<CGObject>();
            for (Iterator it = cth.getIterator(); it.hasNext();)
            {
                CGObject type = (CGObject) it.next();
                boolean fits = true;
                for (CGObject b : below)
                    fits = fits && cth.isPrimitiveKindOf(b.getId(), type.getId());
                for (String u : uppers)
                    fits = fits && cth.isPrimitiveKindOf(type.getId(), u);
                if (fits)
                    candidates.add(type);
            }
            // the most specific first: a type comes before the candidates above it
            candidates.sort((a, b) -> depth(cth, candidates, b) - depth(cth, candidates, a));

            this.suggestions.add(candidates);
            this.restrictions.add(lowers);
            this.obligations.add(new Vector());
            this.banning.add(new Vector());
        }
    }

    /** The type at a position of a relation type's signature. */
    private static CGObject typeAt(CGObject relationType, int i)
    {
        return (CGObject) ((Vector) relationType.getPropertyValue("signature")).elementAt(i);
    }

    /** The number of candidates above a type. */
    private static int depth(HierarchyProperty cth, Vector<CGObject> candidates, CGObject type)
    {
        int depth = 0;
        for (CGObject c : candidates)
            if (c != type && cth.isPrimitiveKindOf(type.getId(), c.getId()))
                depth++;
        return depth;
    }
}
