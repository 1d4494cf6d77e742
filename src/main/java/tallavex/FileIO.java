package tallavex;

import javax.microedition.io.Connector;

public class FileIO {
	static javax.microedition.io.file.FileConnection file;
	static javax.microedition.io.file.FileConnection secondaryFile;
	/**
	 * 0 means no stream is open, 1 an output stream and 2 an input stream; the same codes hold for
	 * secondaryMode.
	 */
	static int mode, secondaryMode;
	static java.io.OutputStream writer, secondaryWriter;
	static java.io.InputStream reader, secondaryReader;

	static void openFile(String path)
			throws java.io.IOException {
		if (file != null) {
			// Closing first releases any stream and connection left from the previous path, also
			// one that was opened and never read or written.
			closeFile(); // close previous file if it is still open
		}
		mode = 0; // file still closed

		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path);
	}

	static void closeFile()
			throws java.io.IOException {
		// Output is flushed before it is closed so buffered bytes reach the file.
		if (mode == 1) {
			writer.flush();
			writer.close();
		}
		if (mode == 2) {
			reader.close();
		}

		mode = 0; // file closed

		file.close();
	}

	static int readBytes(byte bytes[], int offset, int length)
			throws java.io.IOException {
		if (mode == 0) {
			mode = 2; // open
			reader = file.openInputStream();
		}

		// Returns the count read, or -1 once the end of the file is reached, as InputStream.read
		// does.
		return reader.read(bytes, offset, length);
	}

	static void writeBytes(byte bytes[], int offset, int length)
			throws java.io.IOException {
		if (mode == 0) {
			// The first write creates the file, or empties one that is there, before opening its
			// output stream.
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			writer = file.openOutputStream();
			mode = 1; // open
		}

		writer.write(bytes, offset, length);
	}

	static int fileSize()
			throws java.io.IOException {
		return (int) file.fileSize();
	}

	static void seekTo(int pos)
			throws java.io.IOException {
		if (mode == 2) {
			// Seeking works only while reading; the stream is reopened at the start and skip then
			// moves forward pos bytes.
			reader.close();
			reader = file.openInputStream();
			reader.skip(pos);
		}
	}

	/**
	 * Works like openFile, but on the secondary slot, so two files can be open at once.
	 */
	static void openSecondaryFile(String path)
			throws java.io.IOException {
		if (secondaryFile != null) {
			closeSecondaryFile(); // close previous file if it is still open
		}
		secondaryMode = 0; // file still closed

		secondaryFile = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path);
	}

	static void closeSecondaryFile()
			throws java.io.IOException {
		if (secondaryMode == 1) {
			secondaryWriter.flush();
			secondaryWriter.close();
		}
		if (secondaryMode == 2) {
			secondaryReader.close();
		}

		secondaryMode = 0; // file closed

		secondaryFile.close();
	}

	static int readSecondary(byte bytes[], int offset, int length)
			throws java.io.IOException {
		if (secondaryMode == 0) {
			secondaryMode = 2; // open
			secondaryReader = secondaryFile.openInputStream();
			if (secondaryReader.markSupported()) {
				secondaryReader.mark(0);
				secondaryReader.reset();
			}
		}

		return secondaryReader.read(bytes, offset, length);
	}

	static void writeSecondary(byte bytes[], int offset, int length)
			throws java.io.IOException {
		if (secondaryMode == 0) {
			if (secondaryFile.exists()) {
				secondaryFile.truncate(0);
			} else {
				secondaryFile.create();
			}
			secondaryWriter = secondaryFile.openOutputStream();
			secondaryMode = 1; // open
		}

		secondaryWriter.write(bytes, offset, length);
	}

	static int secondaryFileSize()
			throws java.io.IOException {
		return (int) secondaryFile.fileSize();
	}

	static void seekSecondary(int pos)
			throws java.io.IOException {
		if (secondaryMode == 2) {
			// As seekTo: the stream is reopened at the start, then skip moves forward pos bytes.
			secondaryReader.close();
			secondaryReader = secondaryFile.openInputStream();
			secondaryReader.skip(pos);
		}
	}

	static String[] listRoots()
			throws java.io.IOException {
		// An Enumeration cannot be rewound, so the roots are counted in one pass and the registry
		// is asked again to fill the sized array; with two roots the result has length 2.
		java.util.Enumeration roots = javax.microedition.io.file.FileSystemRegistry.listRoots();
		String ret[];
		int roots_size = 0;
		while (roots.hasMoreElements()) {
			roots_size++;
			String path = (String) roots.nextElement();
		}
		ret = new String[roots_size];
		roots = javax.microedition.io.file.FileSystemRegistry.listRoots();
		int i = 0;
		while (roots.hasMoreElements()) {
			ret[i] = (String) roots.nextElement();
			i++;
		}
		return ret;
	}

	static String[] listDirectory(String dir_name)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection dir;
		dir = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + dir_name);
		java.util.Enumeration dirContent = dir.list();
		String ret[];
		int content_size = 0;
		while (dirContent.hasMoreElements()) {
			content_size++;
			String path = (String) dirContent.nextElement();
		}
		ret = new String[content_size];
		dirContent = dir.list();
		int i = 0;
		while (dirContent.hasMoreElements()) {
			ret[i] = (String) dirContent.nextElement();
			// Directory entries are listed with a trailing slash, which is cut, so photos/ becomes
			// photos.
			if (ret[i].endsWith("/")) {
				ret[i] = ret[i].substring(0, ret[i].length() - 1);
			}
			i++;
		}
		dir.close();
		return ret;
	}

	static boolean isDirectory(String name_name)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection file;
		String mystr = "";
		// A trailing slash is removed before opening, so dir/ and dir name the same connection.
		if (name_name.endsWith("/")) {
			mystr = name_name.substring(0, name_name.length() - 1);
		} else {
			mystr = name_name;
		}
		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + mystr);
		boolean ret = file.isDirectory();
		file.close();
		return ret;
	}

	static int checkExists(String path)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection file;
		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path);
		// 0 when the path exists, -1 when it does not.
		int ret = file.exists() ? 0 : -1;
		file.close();
		return ret;
	}

	static void deleteFile(String path)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection file;
		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path);
		file.delete();
		file.close();
	}

	static void renameFile(String path1, String path2)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection file;
		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path1);
		String fileName = "";
		// The new name is taken from path2, starting just past the last slash in path1. For
		// a/b.txt and a/c.txt that slash is at index 1, giving c.txt; with no slash in path1,
		// path2 is used whole.
		int pos = path1.lastIndexOf("/".charAt(0));
		if (pos == -1) {
			fileName = path2;
		} else {
			fileName = path2.substring(pos + 1, path2.length());
		}
		file.rename(fileName);
		file.close();
	}

	static void makeDirectory(String path)
			throws java.io.IOException {
		javax.microedition.io.file.FileConnection file;
		file = (javax.microedition.io.file.FileConnection) Connector.open("file:///" + path);
		file.mkdir();
		file.close();
	}
}
