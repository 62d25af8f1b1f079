/*
 * Builds and maintains the Swing tree model for a project: a hidden root holding Vocabulary (with
 * concept, relation and nesting type nodes and Modules), Patterns, Prototypics, Rules and Facts
 * branches. populate clears and refills the module, fact, rule, pattern and prototypic branches
 * from a ProjectEnvironment. It sends each graph or rule through insertInModel, which picks the
 * branch from the object's nature and graph_type and the folder from its "set" property, keeping
 * folders and entries in case-insensitive name order. The inner ProjectNode wraps the displayed
 * object and builds each node's popup menu. Its actions update both the environment's hierarchies
 * and the tree, then call graphLabelUpdated and dirtyGraphSet.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.PatternManager;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.Prototypics;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditHierarchyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowTypesInTreeAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeListProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * The project tree model of Tallatec.
 * </p>
 */
public class ProjectModel extends DefaultTreeModel {

	/**
	 * Fixed branch nodes are final because getActions and getNewSetAction recognise them by
	 * reference identity. Every fixed node is created with canRename false and a specific icon.
	 */
	protected final ProjectNode voc_root = new ProjectNode("Vocabulary", true, false,
			IconFactory.getVocabularyIcon());

	/**
	 * The three type nodes do not allow children; their only role is to offer the show and edit
	 * actions for one type hierarchy.
	 */
	protected final ProjectNode ct_node = new ProjectNode("Concept types", false, false,
			IconFactory.getImageIcon("concept_type.png"));
	protected final ProjectNode rt_node = new ProjectNode("Relation types", false, false,
			IconFactory.getImageIcon("relation_type.png"));
	protected final ProjectNode nt_node = new ProjectNode("Nesting types", false, false,
			IconFactory.getImageIcon("nesting_type.png"));

	/**
	 * Facts, Patterns, Prototypics and Rules each hold set folders, which in turn hold the graphs
	 * or rules of that set.
	 */
	protected final ProjectNode fact_root = new ProjectNode("Facts", true, false, IconFactory.getFactIcon(true));

	/**
	 * Modules sits under Vocabulary rather than under the hidden root, and holds module leaves
	 * directly with no set folders.
	 */
	protected final ProjectNode module_root = new ProjectNode("Modules", true, false, IconFactory.getModuleIcon(true));
	protected final ProjectNode pattern_root = new ProjectNode("Patterns", true, false,
			IconFactory.getPatternIcon(true));
	protected final ProjectNode proto_root = new ProjectNode("Prototypics", true, false, IconFactory.getProtoIcon(true));
	protected final ProjectNode rule_root = new ProjectNode("Rules", true, false, IconFactory.getRuleIcon(true));

	/**
	 * The hidden root is a plain DefaultMutableTreeNode, not a ProjectNode. The order of the adds
	 * below fixes the display order of the branches and of Vocabulary's children.
	 */
	public ProjectModel() {
		super(new DefaultMutableTreeNode());
		((DefaultMutableTreeNode) root).add(voc_root);
		((DefaultMutableTreeNode) root).add(pattern_root);
		((DefaultMutableTreeNode) root).add(proto_root);
		((DefaultMutableTreeNode) root).add(rule_root);
		((DefaultMutableTreeNode) root).add(fact_root);
		voc_root.add(ct_node);
		voc_root.add(rt_node);
		voc_root.add(nt_node);
		voc_root.add(module_root);
	}

	public ProjectNode getFactRoot() {
		return fact_root;
	}

	public ProjectNode getPrototypicRoot() {
		return proto_root;
	}

	public ProjectNode getPatternRoot() {
		return pattern_root;
	}

	public ProjectNode getRuleRoot() {
		return rule_root;
	}

	public ProjectNode getModuleRoot() {
		return module_root;
	}

	/**
	 * Inserts the object in the tree model, in the folder named after its set.
	 * 
	 * @param cog
	 */
	public void insertInModel(CGObject cog) {
		// Wraps the object in a leaf node that can be renamed, then places it like any other node.
		insertInModel(new ProjectNode(cog, false, true));
	}

	/**
	 * Inserts the node under the root matching its nature, in the folder of
	 * its set; folders and their entries are kept sorted by name.
	 * 
	 * @param node
	 */
	public void insertInModel(ProjectNode node) {
		// Nodes whose user object is not a CGObject are ignored without any message.
		if (node.getUserObject() instanceof CGObject) {
			CGObject g = (CGObject) node.getUserObject();
			// The label is what orders entries inside a folder.
			String g_label = (String) g.getPropertyValue("LABEL");
			ProjectNode parent_node = null;
			// Nature 7 is routed by graph_type, and a missing or unrecognised graph_type falls
			// back to Facts. Nature 8 goes to Rules. Any other nature is printed and dropped.
			// Placement comes from the object itself, not from the hierarchy that supplied it.
			if (g.getNature() == 7) {
				String typeG = (String) g.getPropertyValue("graph_type");
				if ((typeG != null) && typeG.equals("pattern"))
					parent_node = pattern_root;
				else if ((typeG != null) && typeG.equals("prototypic"))
					parent_node = proto_root;
				else if ((typeG != null) && typeG.equals("fact"))
					parent_node = fact_root;
				else
					parent_node = fact_root;
			} else if (g.getNature() == 8) {
				parent_node = rule_root;
			} else {
				System.out.println("unknown object:" + node);
				return;
			}
			// Objects without a set land in the "default_set" folder.
			String setname = (String) g.getPropertyValue("set");
			if (setname == null)
				setname = "default_set";
			ProjectNode folder = null;
			// Children of a branch are treated as folders whose user object is the set name, kept
			// in case-insensitive order. The loop stops at the first exact match, at the first
			// folder that sorts after setname, or at the last folder.
			if (parent_node.getChildCount() != 0) {
				int i;
				for (i = 0; i < parent_node.getChildCount(); i++) {
					ProjectNode child_folder = (ProjectNode) parent_node.getChildAt(i);
					// The match is exact and case-sensitive, while ordering ignores case, so
					// "Alpha" and "alpha" end up as two separate folders. Example: with folders
					// "alpha" and "gamma", setname "beta" passes index 0 and then sorts before
					// "gamma", so a new folder is inserted at index 1.
					if (child_folder.getUserObject().equals(setname)) {
						folder = child_folder;
						boolean added = false;
						for (int j = 0; j < folder.getChildCount(); j++) {
							ProjectNode child2 = (ProjectNode) folder.getChildAt(j);
							String label = (String) ((CGObject) child2.getUserObject()).getPropertyValue("LABEL");
							// Insertion sort: the node goes before the first entry whose label is
							// greater ignoring case. With labels "a" and "c", a new "B" lands at
							// index 1. An equal label goes after the existing ones.
							if (g_label.compareToIgnoreCase(label) < 0) {
								folder.insert(node, j);
								added = true;
								break;
							}
						}
						// No larger label was found, so the node goes to the end of the folder.
						if (!added)
							folder.add(node);
						return;
					} else if (setname.compareToIgnoreCase(child_folder.getUserObject().toString()) < 0) {
						folder = new ProjectNode(setname, true, true);
						parent_node.insert(folder, i);
						folder.add(node);
						return;
					} else if (i == parent_node.getChildCount() - 1) {
						folder = new ProjectNode(setname, true, true);
						parent_node.add(folder);
						folder.add(node);
						return;
					}
				}
			} else {
				// An empty branch simply gets its first folder.
				folder = new ProjectNode(setname, true, true);
				parent_node.add(folder);
				folder.add(node);
			}
		}
	}

	/**
	 * 
	 * @param pEnv
	 */
	public void populate(ProjectEnvironment pEnv) {
		// Modules are appended in iterator order as renamable leaves, bypassing insertInModel, so
		// they are not sorted.
		ModuleProperty modules = pEnv.getModules();
		module_root.removeAllChildren();
		Iterator im = modules.getIterator();
		while(im.hasNext()){
			module_root.add(new ProjectNode(im.next(),false,true));
		}
		
		// Each branch is cleared before it is refilled, so populate can be called again on a live
		// model. Only the roots of each hierarchy are inserted. An empty hierarchy still yields
		// one empty "default_set" folder.
		fact_root.removeAllChildren();
		HierarchyProperty gp = pEnv.getGraphHierarchy();
		Vector factgraphs = gp.getRoots();
		if ((factgraphs == null) || (factgraphs.size() == 0))
			fact_root.add(new ProjectNode("default_set", true, true));
		else
			for (int i = 0; i < factgraphs.size(); i++)
				insertInModel(new ProjectNode((CGObject) factgraphs.elementAt(i), false, true));
		// The rule hierarchy may be null, in which case the Rules branch is left with no children
		// at all.
		rule_root.removeAllChildren();
		HierarchyProperty rp = pEnv.getRuleHierarchy();
		if (rp != null) {
			Vector rules = rp.getRoots();
			if ((rules == null) || (rules.size() == 0))
				rule_root.add(new ProjectNode("default_set", true, true));
			else
				for (int i = 0; i < rules.size(); i++)
					insertInModel(new ProjectNode((CGObject) rules.elementAt(i), false, true));
		}
		// Patterns and prototypics follow the same steps as facts, but their hierarchies are used
		// without a null check.
		pattern_root.removeAllChildren();// populate with pattern
		HierarchyProperty patternH = pEnv.getPatternGraphHierarchy();
		Vector patterngraphs = patternH.getRoots();
		if ((patterngraphs == null) || (patterngraphs.size() == 0))
			pattern_root.add(new ProjectNode("default_set", true, true));
		else
			for (int i = 0; i < patterngraphs.size(); i++)
				insertInModel(new ProjectNode((CGObject) patterngraphs.elementAt(i), false, true));
		proto_root.removeAllChildren();// populate with protos
		HierarchyProperty protoH = pEnv.getProtoGraphHierarchy();
		Vector protographs = protoH.getRoots();
		if ((protographs == null) || (protographs.size() == 0))
			proto_root.add(new ProjectNode("default_set", true, true));
		else
			for (int i = 0; i < protographs.size(); i++)
				insertInModel(new ProjectNode((CGObject) protographs.elementAt(i), false, true));
	}

	/**
	 * <p>
	 * Tree node of the project model. The real content is in the user object
	 * slot.
	 * </p>
	 */
	public class ProjectNode extends DefaultMutableTreeNode {
		/** can this node be renamed? */
		boolean canRename;
		/** specific icon */
		Icon icon;

		/**
		 * Creates a node with the given object.
		 * @param s
		 * @param allowsChildren
		 * @param canRename
		 */
		public ProjectNode(Object s, boolean allowsChildren, boolean canRename) {
			// A null icon makes getIcon derive the icon from the user object.
			this(s, allowsChildren, canRename, null);
		}

		/**
		 * Creates a node with the given object.
		 * @param s
		 * @param allowsChildren
		 * @param canRename
		 * @param icon
		 */
		public ProjectNode(Object s, boolean allowsChildren, boolean canRename, Icon icon) {
			// The user object is the shown content: a String set name for folders and fixed nodes,
			// or a CGObject for graphs, rules and modules.
			super(s, allowsChildren);
			this.canRename = canRename;
			this.icon = icon;
		}

		/**
		 * Returns whether this node can be renamed.
		 * @return whether this node can be renamed.
		 */
		public boolean canRename() {
			return canRename;
		}

		/**
		 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
		 * @return
		 */
		@Override
		public String toString() {
			// Used for display and by the actions as the set name of a folder (root.toString()). A
			// CGObject shows its LABEL property.
			if (userObject == null)
				return null;
			if (userObject instanceof CGObject)
				return (String) ((CGObject) userObject).getPropertyValue("LABEL");
			return userObject.toString();
		}

		/**
		 * @param value
		 * @return
		 */
		public Object rename(Object value) {
			// Non-renamable nodes return the value unchanged. Neither branch below re-sorts
			// siblings, so a renamed node keeps its position until the next populate.
			if (canRename()) {
				// Renaming a folder renames the set, so each direct CGObject child gets a new
				// "set" property. Otherwise a later populate would put the children back under the
				// old name.
				if (userObject instanceof String) {
					userObject = value;
					// now we change the "set" for each children
					Enumeration e = children();
					while (e.hasMoreElements()) {
						ProjectNode node = (ProjectNode) e.nextElement();
						if (node.getUserObject() instanceof CGObject) {
							((CGObject) node.getUserObject()).addProperty(new StringProperty("set", (String) value,
									"name of set"));
						}
					}
					return value;
				} else if (userObject instanceof CGObject) {
					((CGObject) userObject).addProperty(new StringProperty("LABEL", value.toString(), "label"));
					return userObject;
				}
			}
			// Any other user object is left untouched.
			return value;
		}

		/** delete an module action */
		private AbstractAction getDeleteModuleAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath, final ModuleProperty mp) {
			// Deletes the selected module: closes its editor by id, removes it from the module
			// property if found by id, then removes the node and notifies the environment. Nothing
			// happens when no path is selected.
			return new AbstractAction(name) {
				private void delete(CGObject cog, ModuleProperty mp) {
					if (mp.searchById(cog.getId()) != null) {
						mp.removeModule(cog);
					}
				}

				// The tree node is removed even when the user object is not a CGObject.
				public void actionPerformed(ActionEvent evt) {
					if (selPath != null) {
						if (userObject instanceof CGObject) {
							CGObject module = (CGObject) getUserObject();
							pEnv.closeEditor(module.getId());
							delete(module, mp);
						}
						((DefaultTreeModel) tree.getModel()).removeNodeFromParent(ProjectNode.this);
						pEnv.graphLabelUpdated(null);
						pEnv.dirtyGraphSet();
					}
				}
			};
		}

		/** delete a fact/pattern/prototypic/rule action */
		private AbstractAction getDeleteAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath, final HierarchyProperty hp) {
			// Builds the delete action for facts, patterns, prototypics and rules. hp is the
			// hierarchy of the branch the menu was built for.
			return new AbstractAction(name) {
				private void delete(CGObject cog, HierarchyProperty hp) {
					// Any open editor is closed first. Pattern and prototypic data are then
					// removed by id before the graph leaves the hierarchy.
					TallatecEditor ed = pEnv.getEditor(cog);
					if (ed != null) {
						pEnv.closeEditor(cog);
					}
					// test if this graph is a pattern or a prototypic, then
					// delete the related graph
					String typeG = (String) cog.getPropertyValue("graph_type");
					if (typeG != null) {
						if (typeG.equalsIgnoreCase("pattern"))
							PatternManager.deletePattern(pEnv, cog.getId());
						else if (typeG.equalsIgnoreCase("prototypic"))
							Prototypics.deleteProto(pEnv, cog.getId());
					}
					// detachBranch runs only if the graph is found by id, while removeVertice is
					// always called.
					if (hp.searchById(cog.getId()) != null) {
						hp.detachBranch(cog, "");
					}
					hp.removeVertice(cog);
				}

				public void actionPerformed(ActionEvent evt) {
					if (selPath != null) {
						// On a folder, each CGObject child is deleted from the hierarchy before
						// the folder node itself is removed. Non-CGObject children are skipped.
						if (!(userObject instanceof CGObject)) {
							for (int i = 0; i < getChildCount(); i++) {
								ProjectNode child = (ProjectNode) getChildAt(i);
								if (child.getUserObject() instanceof CGObject)
									delete((CGObject) child.getUserObject(), hp);
							}
						} else {
							CGObject graph = (CGObject) getUserObject();
							delete(graph, hp);
						}
						((DefaultTreeModel) tree.getModel()).removeNodeFromParent(ProjectNode.this);
						pEnv.graphLabelUpdated(null);
						pEnv.dirtyGraphSet();
					}
				}
			};
		}

		/** new rule action */
		private AbstractAction getNewRuleAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath, final HierarchyProperty hp) {
			// Creates a rule in the selected folder, or in the folder of the selected rule. The
			// rule id is the first free "_ruleN" in hp. For example, if "_rule1" and "_rule2"
			// exist, i ends at 3, giving id "_rule3" and label "new rule (3)".
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					CGObject cur_g = null;
					TreePath path = null;
					DefaultMutableTreeNode root;
					// A selected rule means its parent folder is the target, and the parent path
					// is used to build the new node's path.
					if (userObject instanceof CGObject) {
						cur_g = (CGObject) userObject;
						path = selPath.getParentPath();
						root = (DefaultMutableTreeNode) getParent();
					} else {
						path = selPath;
						root = ProjectNode.this;
					}
					int i = 1;
					String new_rule_id = "_rule1";
					while (hp.searchById(new_rule_id) != null) {
						new_rule_id = "_rule" + (++i);
					}
					String label = "new rule (" + (i++) + ")";
					CGObject new_rule = null;
					new_rule = new CGObject();
					new_rule.addProperty(new StringProperty("ID", new_rule_id, "Identifier"));
					new_rule.addProperty(new NatureProperty(8));
					new_rule.addProperty(new StringProperty("graph_type", "rule", "nature of the graph"));
					// The set is the target folder's name, so insertInModel and populate later put
					// the rule back in the same folder.
					new_rule.addProperty(new StringProperty("set", root.toString(), "graph family"));
					new_rule.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
					new_rule.addProperty(new CorefProperty("COREF"));
					new_rule.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
					new_rule.addProperty(new StringProperty("LABEL", label, "graph label"));
					new_rule.addProperty(new FrontierProperty("FRONTIER"));
					// The rule becomes a root of the hierarchy, which is what populate reads back.
					hp.addRoot(new_rule);
					DefaultMutableTreeNode newChild = new ProjectNode(new_rule, false, true);
					TreePath newPath = path.pathByAddingChild(newChild);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
					tree.setSelectionPath(newPath);
					pEnv.graphLabelUpdated(new_rule);
					pEnv.dirtyGraphSet();
					tree.startEditingAtPath(newPath);
				}

			};
		}

		/** new graph action */
		private AbstractAction getNewGraphAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath) {
			// Creates a fact graph with nature 7 and graph_type "fact". Its id is the first free
			// "_graphN" in the graph hierarchy, and its label carries the same N.
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					CGObject new_graph = null;
					CGObject cur_g = null;
					String new_graph_id = "_graph1";
					int i = 1;
					while (pEnv.getGraphHierarchy().searchById(new_graph_id) != null) {
						new_graph_id = "_graph" + (++i);
					}
					String label = "new graph (" + i + ")";
					TreePath path = null;
					DefaultMutableTreeNode root;
					// As for rules, the target is the selected folder or the folder of the
					// selected graph.
					if (userObject instanceof CGObject) {
						cur_g = (CGObject) userObject;
						path = selPath.getParentPath();
						root = (DefaultMutableTreeNode) getParent();
					} else {
						path = selPath;
						root = ProjectNode.this;
					}
					new_graph = new CGObject();
					new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
					new_graph.addProperty(new NatureProperty(7));
					new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
					new_graph.addProperty(new StringProperty("set", root.toString(), "graph family"));
					new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
					new_graph.addProperty(new CorefProperty("COREF"));
					if ((label == null) || (label.length() < 1))
						label = new_graph.getId();
					new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
					new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));
					// Registered as a root of the graph hierarchy before the node is inserted into
					// the tree.
					pEnv.getGraphHierarchy().addRoot(new_graph);
					DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
					TreePath newPath = path.pathByAddingChild(newChild);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
					tree.setSelectionPath(newPath);
					pEnv.graphLabelUpdated(new_graph);
					pEnv.dirtyGraphSet();
					tree.startEditingAtPath(newPath);
				}

			};
		}

		/** new module action */
		private AbstractAction getNewModuleAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath) {
			// The menu text is always "New module".
			return new AbstractAction("New module", null) {
				public void actionPerformed(ActionEvent evt) {
					ModuleProperty moduleProp = (ModuleProperty) pEnv.getVocabulary().getProperty("MODULES");
					int num = 0;
					// Finds the first label "new_moduleN" not yet used. For example, with
					// new_module1 taken, num ends at 2.
					while (moduleProp.searchByLabel("new_module" + (++num)) != null) {
					}
					CGObject new_module = moduleProp.createModule("new_module" + num);
					// The module starts with empty concept, relation and nesting type lists.
					new_module.addProperty(new TypeListProperty("CONCEPT_TYPE", new Hashtable()));
					new_module.addProperty(new TypeListProperty("RELATION_TYPE", new Hashtable()));
					new_module.addProperty(new TypeListProperty("NESTING_TYPE", new Hashtable()));
					TreePath path = null;
					DefaultMutableTreeNode root;
					// A selected module means the new one is added beside it under its parent,
					// which is Modules. Otherwise it goes under this node.
					if (userObject instanceof CGObject) {
						path = selPath.getParentPath();
						root = (DefaultMutableTreeNode) getParent();
					} else {
						path = selPath;
						root = ProjectNode.this;
					}
					DefaultMutableTreeNode newChild = new ProjectNode(new_module, false, true);
					TreePath newPath = path.pathByAddingChild(newChild);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
					tree.setSelectionPath(newPath);
					pEnv.graphLabelUpdated(new_module);
					pEnv.dirtyGraphSet();
					tree.startEditingAtPath(newPath);
				}			
			};
		}
		
		/** new pattern action */
		private AbstractAction getNewPatternAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath) {
			// Asks for a nesting type in mode 1. A null choice means the dialog was cancelled, and
			// nothing is created.
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					ChooseTypeDialog dialog = new ChooseTypeDialog(pEnv, pEnv.getNestingTypeHierarchy());
					dialog.setCurrentMode(1);
					TallatecUtils.centerDialog(dialog);
					dialog.setVisible(true);
					if (dialog.getType_2() == null)
						return;
					CGObject new_pattern = null;
					CGObject cur_g = null;
					int i = 1;
					String new_pattern_id = "_pattern1";
					while (pEnv.getPatternGraphHierarchy().searchById(new_pattern_id) != null) {
						new_pattern_id = "_pattern" + (++i);
					}
					String label = "new pattern (" + i + ")";
					TreePath path = null;
					DefaultMutableTreeNode root;
					if (userObject instanceof CGObject) {
						cur_g = (CGObject) userObject;
						path = selPath.getParentPath();
						root = (DefaultMutableTreeNode) getParent();
					} else {
						path = selPath;
						root = ProjectNode.this;
					}
					// PatternManager builds the pattern from the chosen type and the target
					// folder's name as its set.
					new_pattern = PatternManager.createPattern(pEnv, dialog.getType_2(), root.toString());
					DefaultMutableTreeNode newChild = new ProjectNode(new_pattern, false, true);
					TreePath newPath = path.pathByAddingChild(newChild);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
					tree.setSelectionPath(newPath);
					// The pattern hierarchy's run is called after the node is inserted and before
					// the environment is notified.
					pEnv.getPatternGraphHierarchy().run();
					pEnv.graphLabelUpdated(new_pattern);
					pEnv.dirtyGraphSet();
					tree.startEditingAtPath(newPath);
				}
			};
		}

		/** new prototypic action */
		private AbstractAction getNewProtoAction(final ProjectEnvironment pEnv, String name, final JTree tree,
				final TreePath selPath, final HierarchyProperty htype) {
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					// The dialog lists types from htype, which is either the concept or the
					// relation type hierarchy depending on the menu entry.
					ChooseTypeDialog dialog = new ChooseTypeDialog(pEnv, htype);
					dialog.setCurrentMode(1);
					TallatecUtils.centerDialog(dialog);
					dialog.setVisible(true);
					if (dialog.getType_2() == null)
						return;
					CGObject new_proto = null;
					CGObject cur_g = null;
					int i = 1;
					String new_proto_id = "_proto1";
					while (pEnv.getProtoGraphHierarchy().searchById(new_proto_id) != null) {
						new_proto_id = "_proto" + (++i);
					}
					String label = "new proto (" + i + ")";
					TreePath path = null;
					DefaultMutableTreeNode root;
					if (userObject instanceof CGObject) {
						cur_g = (CGObject) userObject;
						path = selPath.getParentPath();
						root = (DefaultMutableTreeNode) getParent();
					} else {
						path = selPath;
						root = ProjectNode.this;
					}
					// Prototypics builds the graph from the chosen type, with the target folder's
					// name as its set.
					new_proto = Prototypics.createPrototypeForType(pEnv, dialog.getType_2(), root.toString());
					DefaultMutableTreeNode newChild = new ProjectNode(new_proto, false, true);
					TreePath newPath = path.pathByAddingChild(newChild);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
					tree.setSelectionPath(newPath);
					pEnv.graphLabelUpdated(new_proto);
					pEnv.dirtyGraphSet();
					tree.startEditingAtPath(newPath);
				}

			};
		}

		/** new Set action */
		private AbstractAction getNewSetAction(String name, final JTree tree, final TreePath selPath) {
			// Adds an empty folder named "new set" to the branch that owns the selection, appends
			// it at the end, selects it and starts editing its name.
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					ProjectNode newChild = new ProjectNode("new set", true, true);
					TreePath newPath;
					boolean isCGObject = userObject instanceof CGObject;
					// A branch root is recognised by having the hidden model root as its parent.
					boolean isRoot = !isCGObject && (getParent() == ProjectModel.this.root);
					boolean isFolder = !isRoot && (userObject instanceof String);
					// A selected item lives two levels below its branch, so both the node and the
					// path go up twice. A selected folder goes up once, and a branch root adds
					// directly under itself.
					if (isCGObject) {
						DefaultMutableTreeNode root = (ProjectNode) getParent().getParent();
						((ProjectModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
						newPath = selPath.getParentPath().getParentPath().pathByAddingChild(newChild);
					} else if (isRoot) {
						DefaultMutableTreeNode root = ProjectNode.this;
						((ProjectModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
						newPath = selPath.pathByAddingChild(newChild);
					} else if (isFolder) {
						DefaultMutableTreeNode root = (ProjectNode) getParent();
						((ProjectModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
						newPath = selPath.getParentPath().pathByAddingChild(newChild);
					} else {
						return;
					}
					tree.setSelectionPath(newPath);
					tree.startEditingAtPath(newPath);
				}

			};
		}

		/**
		 * Returns the actions associated to this node.
		 * @param pEnv the ProjectEnvironment so we can have the hierarchies
		 * @param tree the JTree
		 * @param selPath the selected path
		 * @return the actions associated to this node.
		 */
		public JMenuItem[] getActions(final ProjectEnvironment pEnv, final JTree tree, final TreePath selPath) {
			// The menu is chosen by comparing this node with the fixed branch fields. The
			// Vocabulary node offers the show and edit actions for all three type hierarchies, and
			// each type node offers only its own pair.
			Vector<JMenuItem> v = new Vector<JMenuItem>();
			if (this == fact_root) {
				v.add(new JMenuItem(getNewSetAction("New set of facts", tree, selPath)));
			} else if (this == rule_root) {
				v.add(new JMenuItem(getNewSetAction("New set of rules", tree, selPath)));
			} else if (this == pattern_root) {
				v.add(new JMenuItem(getNewSetAction("New set of patterns", tree, selPath)));
			} else if (this == proto_root) {
				v.add(new JMenuItem(getNewSetAction("New set of prototypics", tree, selPath)));
			} else if (this == module_root) {
				v.add(new JMenuItem(getNewModuleAction(pEnv, "New module", tree, selPath)));
			} else if (this == voc_root) {
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 2)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 2)));
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 4)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 4)));
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 6)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 6)));
			} else if (this == ct_node) {
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 2)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 2)));
			} else if (this == rt_node) {
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 4)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 4)));
			} else if (this == nt_node) {
				v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 6)));
				v.add(new JMenuItem(new EditHierarchyAction(pEnv, 6)));
			} else if (getParent() != null) {
				TreeNode parent = getParent();
				if (parent != module_root) {
					if (userObject instanceof CGObject)
						parent = parent.getParent();
				}
				// Rename only starts in-place editing at the selected path, and marks the graph
				// set dirty before any edit is committed.
				AbstractAction renAction = new AbstractAction("Rename", null) {
					public void actionPerformed(ActionEvent evt) {
						tree.startEditingAtPath(selPath);
						pEnv.dirtyGraphSet();
					}
				};
				if (parent == fact_root) {
					v.add(new JMenuItem(getNewGraphAction(pEnv, "New fact", tree, selPath)));
					v.add(new JMenuItem(getNewSetAction("New set of facts", tree, selPath)));
					v.add(new JMenuItem(renAction));
					v.add(new JMenuItem(getDeleteAction(pEnv, "Delete fact", tree, selPath, pEnv.getGraphHierarchy())));
				}
				if (parent == pattern_root) {
					v.add(new JMenuItem(getNewPatternAction(pEnv, "New pattern", tree, selPath)));
					v.add(new JMenuItem(getNewSetAction("New set of patterns", tree, selPath)));
					v.add(new JMenuItem(renAction));
					v.add(new JMenuItem(getDeleteAction(pEnv, "Delete pattern", tree, selPath,
							pEnv.getPatternGraphHierarchy())));
				}
				if (parent == proto_root) {
					v.add(new JMenuItem(getNewProtoAction(pEnv, "New prototypic for concept", tree, selPath, pEnv
							.getConceptTypeHierarchy())));
					v.add(new JMenuItem(getNewProtoAction(pEnv, "New prototypic for relation", tree, selPath, pEnv
							.getRelationTypeHierarchy())));
					v.add(new JMenuItem(getNewSetAction("New set of prototypics", tree, selPath)));
					v.add(new JMenuItem(renAction));
					v.add(new JMenuItem(getDeleteAction(pEnv, "Delete prototypic", tree, selPath, pEnv
							.getProtoGraphHierarchy())));
				}
				if(parent==module_root){
					v.add(new JMenuItem(getNewModuleAction(pEnv, "New module", tree, selPath)));
					v.add(new JMenuItem(renAction));
					v.add(new JMenuItem(getDeleteModuleAction(pEnv, "Delete module", tree, selPath, pEnv.getModules())));
				}
				if (parent == rule_root) {
					v.add(new JMenuItem(getNewRuleAction(pEnv, "New rule", tree, selPath, pEnv.getRuleHierarchy())));
					v.add(new JMenuItem(getNewSetAction("New set of rules", tree, selPath)));
					v.add(new JMenuItem(renAction));
					v.add(new JMenuItem(getDeleteAction(pEnv, "Delete rule", tree, selPath, pEnv.getRuleHierarchy())));
				}
			}
			// Nodes that match no case get an empty array.
			return v.toArray(new JMenuItem[v.size()]);
		}

		/**
		 * Returns the icon of this node: its specific icon if any, otherwise
		 * one chosen from the nature of the user object.
		 */
		public Icon getIcon() {
			// Fixed nodes return their own icon. Items get one from their type or nature, with a
			// missing graph_type shown as a fact. Folders and anything else get null.
			if (icon != null)
				return icon;
			if (userObject instanceof CGObject) {
				if (userObject instanceof Vocabulary)
					return IconFactory.getVocabularyIcon();
				if (((CGObject) userObject).getNature() == 18)
					return IconFactory.getModuleIcon(false);
				if (((CGObject) userObject).getNature() == 7) {
					String graph_type = (String) ((CGObject) userObject).getPropertyValue("graph_type");
					if (graph_type == null)
						graph_type = "fact";
					if (graph_type.equalsIgnoreCase("pattern"))
						return IconFactory.getPatternIcon(false);
					else if (graph_type.equalsIgnoreCase("prototypic"))
						return IconFactory.getProtoIcon(false);
					else
						return IconFactory.getFactIcon(false);
				} else if (((CGObject) userObject).getNature() == 8) {
					return IconFactory.getRuleIcon(false);
				}
			}
			return null;
		}
	}

}
