package fr.prineno.rcr.tallatec.stub;

import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.TransferHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Stand-in for the outside framework that drives the plug-in through ITallaTec: it creates the
 * annotation project (or, when the system property tallatec.project is "plugin", its own plain
 * PluginProject, whose graphs open in EditView views), loads the vocabulary of the file named by
 * the system property tallatec.vocabulary, restores the annotations saved in annotations.cogxml
 * of the storage folder (the working directory), asks for the annotation of the files named by
 * tallatec.resources (separated by the path separator), and saves the annotations there when the
 * workbench closes. It listens to the selection the plug-in publishes and prints it, prints the
 * plug-in's preference defaults, and lists the files in a window from which they can be dragged
 * onto a graph, the dragged data being the resource id given by dragObject.
 */
public class Framework {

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
			showResources(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A window listing the files; dragging one gives the id of its resource as text.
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
		JFrame frame = new JFrame("Framework resources");
		frame.add(list);
		frame.setBounds(1010, 0, 380, 200);
		frame.setVisible(true);
	}

	void stop() {
		if (project != null)
			project.saveAuto();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
