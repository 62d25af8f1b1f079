package fr.prineno.rcr.tallatec.stub;

import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.TransferHandler;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the outside framework that drives the plug-in through ITallaTec: it creates the
 * annotation project (or, when the system property tallatec.project is "plugin", its own plain
 * PluginProject, whose graphs open in EditView views), loads the vocabulary of the file named by
 * the system property tallatec.vocabulary, restores the annotations saved in annotations.cogxml
 * of the storage folder (the working directory), asks for the annotation of the files named by
 * tallatec.resources (separated by the path separator), and saves the annotations there when the
 * workbench closes. The annotation project also gets the author graph (author.cogxml of the
 * storage folder, saved there at close, else the file named by tallatec.authorGraph, else an empty
 * graph), then the general graph shared by the authors (the file named by tallatec.generalGraph,
 * else an empty graph), holding the author graph's part as the framework's store of the authors'
 * graphs would, with the file names as the titles of the annotations. It listens to the selection
 * the plug-in publishes and prints it, prints the plug-in's preference defaults, and lists the
 * files in a window from which they can be dragged onto a graph, the dragged data being the
 * resource id given by dragObject; a double-click shows the file's concept in the general graph
 * and its annotation graph.
 */
public class Framework {

	private static final String EMPTY_GRAPH = "<cogxml><graph id=\"graph\" nature=\"fact\" set=\"default_set\"/></cogxml>";

	private TallatecPluginProject project;

	void start() {
		try {
			project = "plugin".equals(System.getProperty("tallatec.project")) ? new PluginProject()
					: new AnnotationProject();
			project.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					System.out.println("Framework: selection "
							+ ((IStructuredSelection) event.getSelection()).toList());
				}
			});
			File vocabulary = new File(System.getProperty("tallatec.vocabulary"));
			project.loadVocabulary(read(vocabulary), vocabulary.getName());
			File saved = new File("annotations.cogxml");
			System.out.println("Framework: restoring " + (saved.exists() ? saved.getAbsolutePath() : "nothing"));
			project.restore(saved.exists() ? read(saved) : null);
			project.display();
			project.updateViews();
			for (String key : new String[] { "tallatecAutomaticSavePreference", "tallatecSynchonizationPreference" })
				System.out.println("Framework: preference " + key + "="
						+ Platform.getPreferencesService().getBoolean("fr.prineno.rcr.tallatec", key, false, null));
			String resources = System.getProperty("tallatec.resources", "");
			File[] files = Arrays.stream(resources.split(File.pathSeparator)).filter(p -> p.length() > 0)
					.map(File::new).toArray(File[]::new);
			for (File file : files)
				project.editAnnotation(file);
			if (project instanceof AnnotationProject)
				loadGraphs(files);
			showResources(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadGraphs(File[] files) throws Exception {
		File saved = new File("author.cogxml");
		String given = System.getProperty("tallatec.authorGraph", "");
		String author = saved.exists() ? read(saved)
				: given.length() > 0 ? read(new File(given)) : EMPTY_GRAPH;
		project.loadAuthorGraph(author);
		String general = System.getProperty("tallatec.generalGraph", "");
		Map<String, String> titles = new HashMap<String, String>();
		for (File file : files)
			titles.put(project.dragObject(file), file.getName());
		project.loadGeneralGraph(withPart(general.length() > 0 ? read(new File(general)) : EMPTY_GRAPH, author),
				titles, new String[0]);
	}

	/**
	 * The general graph with the markers, concepts and relations of the author graph it lacks, and
	 * the edges of the added relations.
	 */
	private static String withPart(String general, String author) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(general.getBytes(StandardCharsets.UTF_8)));
		Element part = factory.newDocumentBuilder().parse(new ByteArrayInputStream(author.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		Element graph = (Element) doc.getElementsByTagName("graph").item(0);
		Set<String> known = new HashSet<String>();
		for (String tag : new String[] { "marker", "concept", "relation" }) {
			NodeList list = doc.getElementsByTagName(tag);
			for (int i = 0; i < list.getLength(); i++)
				known.add(tag + " " + ((Element) list.item(i)).getAttribute("id"));
		}
		Set<String> addedRelations = new HashSet<String>();
		NodeList conformity = doc.getDocumentElement().getElementsByTagName("conformity");
		for (String tag : new String[] { "marker", "concept", "relation", "edge" }) {
			NodeList list = part.getElementsByTagName(tag);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				boolean lacking = tag.equals("edge") ? addedRelations.contains(e.getAttribute("rid"))
						: known.add(tag + " " + e.getAttribute("id"));
				if (!lacking)
					continue;
				if (tag.equals("relation"))
					addedRelations.add(e.getAttribute("id"));
				Node copy = doc.importNode(e, true);
				if (!tag.equals("marker"))
					graph.appendChild(copy);
				else if (conformity.getLength() > 0)
					conformity.item(0).appendChild(copy);
				else
					doc.getDocumentElement().insertBefore(doc.createElement("conformity"), graph).appendChild(copy);
			}
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/**
	 * A window listing the files; dragging one gives the id of its resource as text, and a
	 * double-click shows the concept of its resource in the general graph and its annotation graph.
	 */
	private void showResources(File[] files) {
		final JList<File> list = new JList<File>(files);
		list.setDragEnabled(true);
		list.setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				return new StringSelection(project.dragObject(list.getSelectedValue()));
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2 || list.getSelectedValue() == null
						|| !(project instanceof AnnotationProject))
					return;
				String id = project.dragObject(list.getSelectedValue());
				project.editGeneralGraph(new String[] { id }, true, true);
				project.editGraph(id, new String[] { id }, true, true);
			}
		});
		JFrame frame = new JFrame("Framework resources");
		frame.add(list);
		frame.setBounds(1010, 0, 380, 200);
		frame.setVisible(true);
	}

	void stop() {
		if (project == null)
			return;
		project.saveAuto();
		String author = (project instanceof AnnotationProject) ? project.saveAuthorGraph() : null;
		try {
			if (author != null)
				Files.write(new File("author.cogxml").toPath(), author.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
