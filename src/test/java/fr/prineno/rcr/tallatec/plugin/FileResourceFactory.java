/*
 * Wraps java.io.File objects as resource items for a resource type. newResource takes a File the
 * caller already holds, and loadResource rebuilds one from a saved path. Both produce a
 * FileResource whose id is the path and whose name is the last path element.
 */
package fr.prineno.rcr.tallatec.plugin;

import java.io.File;

/**
 * The factory a contributing bundle names in its resource type: files are resources whose id is
 * their path.
 */
public class FileResourceFactory implements ResourceItemFactory {

	public IResourceItem newResource(ResourceItemType type, Object o) {
		// The cast means anything other than a File makes this throw ClassCastException.
		return new FileResource(type, (File) o);
	}

	public IResourceItem loadResource(ResourceItemType type, String info) {
		// The info string is the text getId returns, so an item that is saved and then loaded
		// keeps the same path.
		return new FileResource(type, new File(info));
	}

	public String[] completePattern(IResourceItem item, String patternName) {
		// For example, pattern "subject" and an item at "/tmp/d.txt" give {"subject", "d.txt"}.
		return new String[] { patternName, item.getName() };
	}

	static class FileResource implements IResourceItem {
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
			// File.equals compares abstract path names, so a new File("/tmp/b") matches an item
			// loaded from "/tmp/b".
			return file.equals(o);
		}
	}
}
