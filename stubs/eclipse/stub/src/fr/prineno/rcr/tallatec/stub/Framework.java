package fr.prineno.rcr.tallatec.stub;

import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the outside framework that drives the plug-in through ITallaTec: it creates the
 * annotation project, loads the vocabulary of the file named by the system property
 * tallatec.vocabulary, restores the annotations saved in annotations.cogxml of the working
 * directory, asks for the annotation of the files named by tallatec.resources (separated by the
 * path separator), and saves the annotations there when the workbench closes.
 */
public class Framework {

	private AnnotationProject project;

	void start() {
		try {
			project = new AnnotationProject();
			File vocabulary = new File(System.getProperty("tallatec.vocabulary"));
			project.loadVocabulary(read(vocabulary), vocabulary.getName());
			File saved = new File("annotations.cogxml");
			project.restore(saved.exists() ? read(saved) : null);
			project.display();
			project.updateViews();
			String resources = System.getProperty("tallatec.resources", "");
			for (String path : resources.split(File.pathSeparator)) {
				if (path.length() > 0)
					project.editAnnotation(new File(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void stop() {
		if (project != null)
			project.saveAuto();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
