package fr.prineno.rcr.tallatec.stub;

import fr.prineno.rcr.tallatec.plugin.IResourceItem;
import fr.prineno.rcr.tallatec.plugin.ResourceItemFactory;
import fr.prineno.rcr.tallatec.plugin.ResourceItemType;

import java.io.File;

/**
 * Stand-in for the resource factory an outside bundle contributes: files are resources whose id
 * is their absolute path and whose name is their file name.
 */
public class FileResourceFactory implements ResourceItemFactory {

	public IResourceItem newResource(ResourceItemType type, Object o) {
		return new FileResource(type, ((File) o).getAbsoluteFile());
	}

	public IResourceItem loadResource(ResourceItemType type, String info) {
		return new FileResource(type, new File(info));
	}

	public String[] completePattern(IResourceItem item, String patternName) {
		return new String[0];
	}

	private static class FileResource implements IResourceItem {
		private final ResourceItemType type;
		private final File file;

		FileResource(ResourceItemType type, File file) {
			this.type = type;
			this.file = file;
		}

		public String getId() {
			return file.getPath();
		}

		public String getName() {
			return file.getName();
		}

		public ResourceItemType getType() {
			return type;
		}

		public boolean isResourceFor(Object o) {
			return (o instanceof File) && file.equals(((File) o).getAbsoluteFile());
		}
	}
}
