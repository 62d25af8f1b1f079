/*
 * Creates a new concept, relation or nesting type in a type hierarchy, either through a graphical
 * hierarchy editor or through the Swing tree. The constructor takes the kind from the parent
 * node's nature or from an explicit code (2 concept, 4 relation, 6 nesting) and sets name, icon,
 * mnemonic and command key to match. actionPerformed asks the edition handler for an editor of
 * that kind. With an editor, the object comes from the editor's matching factory, is linked to the
 * parent and is laid out by a spring layout on a background thread. Without one, the type gets the
 * first free identifier in the HierarchyProperty, is linked to the parent, gets a translation when
 * the vocabulary is multilingual, and is shown in the tree.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.SpringLayout;
import fr.prineno.rcr.tallatec.kernel.editor.SpringLayoutManager;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.CTFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.KindOfConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.NGTFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.RTFactory;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

public class NewTypeAction extends ProjectAction
{
    /**
     * Indexed by kind: 0 for concept (code 2), 1 for relation (code 4), 2 for nesting (code 6),
     * matching the constructor's switch.
     */
    protected static final ImageIcon[] addHIcon =
    {
        IconFactory.getImageIcon("insert_ct.gif"),
        IconFactory.getImageIcon("insert_rt.gif"),
        IconFactory.getImageIcon("insert_nt.gif")
    };

    private static final String LONG_DESCRIPTION_NEW_TYPE =
        "Create a new type in hierarchy";
    /**
     * Kind code 2, 4 or 6; it drives labels, factory choice and identifier prefixes. Any other
     * value leaves the action without name or icon.
     */
    private int type;

    /** If not null, new type is inserted below node. */
    protected HierarchyProperty.HNode node = null;

    /**
     * Refreshed and moved to the new type's node after insertion in both branches of
     * actionPerformed.
     */
    protected HierarchyJTree tree = null;

    public NewTypeAction(ProjectEnvironment pEnv, HierarchyJTree tree, int type)
    {
        // With no parent node, the new type gets no edge and its kind comes only from the given
        // code.
        this(pEnv, tree, null, type);
    }

    public NewTypeAction(
        ProjectEnvironment pEnv,
        HierarchyJTree tree,
        HierarchyProperty.HNode node)
    {
        // Kind comes from the node's object, so -1 is only a placeholder that the next constructor
        // ignores.
        this(pEnv, tree, node, -1);
    }

    public NewTypeAction(
        ProjectEnvironment pEnv,
        HierarchyJTree tree,
        HierarchyProperty.HNode node,
        int atype)
    {
        super(pEnv);
        // A given parent decides the kind, so a child always has the same nature as its parent.
        if (node != null)
            this.type = node.cog.getNature();
        else
            this.type = atype;
        this.node = node;
        this.tree = tree;

        putValue(
            Action.LONG_DESCRIPTION,
            NewTypeAction.LONG_DESCRIPTION_NEW_TYPE);
        switch (this.type)
        {
            case 2 :
                putValue(Action.SMALL_ICON, NewTypeAction.addHIcon[0]);
                putValue(Action.NAME, "New concept type");
                putValue(
                    Action.SHORT_DESCRIPTION,
                    "Create new concept types in hierarchy");
                putValue(
                    Action.MNEMONIC_KEY,
                    new Integer(KeyEvent.VK_C));
                putValue(
                    Action.ACTION_COMMAND_KEY,
                    "new-concept-type-action");
                break;
            case 4 :
                putValue(Action.SMALL_ICON, NewTypeAction.addHIcon[1]);
                putValue(Action.NAME, "New relation type");
                putValue(
                    Action.SHORT_DESCRIPTION,
                    "Create new relation type in hierarchy");
                putValue(
                    Action.MNEMONIC_KEY,
                    new Integer(KeyEvent.VK_R));
                putValue(
                    Action.ACTION_COMMAND_KEY,
                    "new-relation-type-action");
                break;
            case 6 :
                putValue(Action.SMALL_ICON, NewTypeAction.addHIcon[2]);
                putValue(Action.NAME, "New nesting type");
                putValue(
                    Action.SHORT_DESCRIPTION,
                    "Create new nesting type in hierarchy");
                putValue(
                    Action.MNEMONIC_KEY,
                    new Integer(KeyEvent.VK_N));
                putValue(
                    Action.ACTION_COMMAND_KEY,
                    "new-nesting-type-action");
                break;
        }
    }

    @Override
    public void updateState()
    {
        // The Swing branch of actionPerformed reads the vocabulary, so the action is enabled only
        // while one is loaded.
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A null editor for this kind sends control to the Swing tree branch below.
        TallatecEditor ge = pm.getEditionHandler().getEditor(this.type);
        if (ge != null) // graphical editor on hierarchy
        {
            CGObjectFactory factory = null;
            // Builds the edge from the new object to its parent when a parent is given.
            KindOfConnection cnxFactory = new KindOfConnection();

            // find the factory matching the type
            for (int i = 0; i < ge.getFactoryCount(); i++)
            {
                CGObjectFactory f = ge.getFactoryAt(i);
                // The first factory whose class matches the kind wins, and the break below ends
                // the scan; if none matches, factory stays null.
                if (this.type == 2
                    && f instanceof CTFactory)
                    factory = f;
                else if (this.type == 4
                    && f instanceof RTFactory)
                    factory = f;
                else if (this.type == 6
                    && f instanceof NGTFactory)
                    factory = f;
                if (factory != null)
                    break;
            }

            CGObject cgo;
            // A relation type created under a parent starts with the parent's "signature"
            // property, looked up case-insensitively among a clone of the parent's properties;
            // only the first match is copied.
            if (this.type == 4 && this.node != null)
            {
                cgo = ((RTFactory) factory).createCGObject();

                // signature
                for (Object prop : this.node.cog.cloneProperties())
                    if (((CGObjectProperty) prop).getKey().equalsIgnoreCase("signature"))
                    {
                        cgo.addProperty((CGObjectProperty) prop);
                        break;
                    }
            }
            else
                cgo = factory.createCGObject();

            // Position used when there is no parent.
            double x = 20;
            double y = 20;

            // insert cgo
            if (node != null)
            {
                // The new vertex starts on top of its parent, and the spring layout below moves it
                // away.
                Rectangle2D rect =
                    ge.getVertexPosition(this.node.cog);
                x = rect.getX();
                y = rect.getY();
            }
            ge.insertVertex(x, y, cgo);

            // insert connection
            if (node != null)
            {
                Vector edges = new Vector();
                edges.add(cnxFactory.createCGObjectConnection(cgo, this.node.cog));
                ge.insertEdges(edges, null);
            }

            // layout
            Vector added = new Vector();
            // Only the new vertex is in this list, so the layout moves just that one.
            added.add(cgo);
            // The tree is refreshed first so that selectAndShowNode can find the new identifier.
            tree.update();
            tree.selectAndShowNode(cgo.getId());
            SpringLayout sl = new SpringLayout(ge.getComponent(), added);
            // The left limit sits 80 units right of the start position, e.g. a parent at x = 120
            // gives 200.
            sl.setLeftLimit(80 + (int)x);
            final SpringLayoutManager slm = new SpringLayoutManager(sl);
            try {      
                // The layout runs on its own thread so the caller is not blocked: it starts, runs
                // for about two seconds, then stops; any exception is only printed.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            slm.start();
                            Thread.sleep(2000);
                            slm.stop();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        else // swing ui on hierarchy
        {
            HierarchyProperty hp = pm.getHierarchy(type);
            CGObjectFactory factory = null;
            String prefix = null;
            String prefix2 = null;
            // prefix builds the identifier and prefix2 builds the display text and label; relation
            // types get no prefix2 and therefore no label here.
            switch (type)
            {
                case 2 :
                    factory = new CTFactory(this.pm);
                    prefix = "_ct";
                    prefix2 = "conceptType";
                    break;
                case 4 :
                    factory = new RTFactory(this.pm);
                    prefix = "_rt";
                    break;
                case 6 :
                    factory = new NGTFactory(this.pm);
                    prefix = "_nt";
                    prefix2 = "nestingType";
                    break;
            }

            // first free identifier
            int i = 0;
            while (hp.searchById(prefix + i) != null)
            {
                i++;
            }

            CGObject newType = null;
            if (type == 4)
            {
                // Only the relation factory receives the chosen index.
                newType = ((RTFactory) factory).createCGObject(i);
            }
            else
            {
                newType = factory.createCGObject();
            }
            // add id
            newType.addProperty(
                new StringProperty("ID", prefix + i, "identifier"));
            // Concept and nesting types get matching DISPLAY_TEXT and LABEL, e.g. "conceptType2"
            // next to ID "_ct2".
            if (this.type != 4)
            {
                // add display text and label
                newType.addProperty(
                    new StringProperty(
                        "DISPLAY_TEXT",
                        prefix2 + i,
                        null));
                newType.addProperty(
                    new StringProperty("LABEL", prefix2 + i, null));
            }

            hp.addVertex(newType);
            if (this.node != null)
            {
                // The edge is added with the parent first and the new type second.
                hp.addEdge(this.node.cog, newType);
            }
            
            // TRANSLATION
            if (pm.getVocabulary().isMultiLingual())
            {
                TranslationProperty t = new TranslationProperty("TRANSLATION");
                String lang = pm.getLanguage();
                t.addTranslation(
                    lang,
                    (String) newType.getPropertyValue("LABEL"),
                    t.getDescription(lang));
                newType.addProperty(t);
            }

            hp.run();
            tree.update();
            pm.dirtyGraphSet();
            tree.selectAndShowNode(newType.getId());
            // After selectAndShowNode the selection path is the new node; only concept and nesting
            // types open an in-place editor on it.
            TreePath newPath = tree.getSelectionPath();
            if (this.type != 4)
                tree.startEditingAtPath(newPath);
        }
    }
}
