package tallavex;

import com.siemens.mp.io.File;

/**
 * The Siemens file API back end of FileFacade (fileApi 1), slot by slot as FileIO does it on
 * JSR-75: one primary and one secondary file are open at a time. Siemens descriptors read and
 * write, and open creates a missing file without truncating an existing one, so writers delete
 * the old file first.
 */
public class SiemensFiles {
	static File file;
	static int descriptor = -1, secondaryDescriptor = -1;

	/**
	 * One File object is created on first use and shared by the primary and secondary slots.
	 */
	static File api() {
		if (file == null) {
			file = new File();
		}
		return file;
	}

	static void openFile(String path)
			throws java.io.IOException {
		// Reopening closes the old descriptor first, so each slot holds at most one open file. A
		// value of -1 marks an empty slot.
		if (descriptor >= 0) {
			closeFile(); // close previous file if it is still open
		}
		descriptor = api().open(path);
	}

	static void closeFile()
			throws java.io.IOException {
		if (descriptor >= 0) {
			api().close(descriptor);
		}
		descriptor = -1; // file closed
	}

	static int readBytes(byte bytes[], int offset, int length)
			throws java.io.IOException {
		// Returns the count reported by the Siemens API for this read.
		return api().read(descriptor, bytes, offset, length);
	}

	static void writeBytes(byte bytes[], int offset, int length)
			throws java.io.IOException {
		api().write(descriptor, bytes, offset, length);
	}

	// pos is an absolute offset in the primary file.
	static void seekTo(int pos)
			throws java.io.IOException {
		api().seek(descriptor, pos);
	}

	static int fileSize()
			throws java.io.IOException {
		return api().length(descriptor);
	}

	static void openSecondaryFile(String path)
			throws java.io.IOException {
		if (secondaryDescriptor >= 0) {
			closeSecondaryFile(); // close previous file if it is still open
		}
		secondaryDescriptor = api().open(path);
	}

	static void closeSecondaryFile()
			throws java.io.IOException {
		if (secondaryDescriptor >= 0) {
			api().close(secondaryDescriptor);
		}
		secondaryDescriptor = -1; // file closed
	}

	static int readSecondary(byte bytes[], int offset, int length)
			throws java.io.IOException {
		return api().read(secondaryDescriptor, bytes, offset, length);
	}

	static void writeSecondary(byte bytes[], int offset, int length)
			throws java.io.IOException {
		api().write(secondaryDescriptor, bytes, offset, length);
	}

	static void seekSecondary(int pos)
			throws java.io.IOException {
		api().seek(secondaryDescriptor, pos);
	}

	static int secondaryFileSize()
			throws java.io.IOException {
		return api().length(secondaryDescriptor);
	}

	static String[] listDirectory(String dir_name)
			throws java.io.IOException {
		String ret[] = File.list(dir_name);
		// Directory entries may end in a slash; it is stripped as FileIO does.
		for (int i = 0; i < ret.length; i++) {
			if (ret[i].endsWith("/")) {
				ret[i] = ret[i].substring(0, ret[i].length() - 1);
			}
		}
		return ret;
	}

	static boolean isDirectory(String name_name)
			throws java.io.IOException {
		// The slash is stripped first, so "dir/" and "dir" get the same answer.
		if (name_name.endsWith("/")) {
			name_name = name_name.substring(0, name_name.length() - 1);
		}
		return File.isDirectory(name_name);
	}

	static int checkExists(String path)
			throws java.io.IOException {
		// Returns 0 when the path exists and -1 otherwise, as FileIO does.
		return File.exists(path) < 0 ? -1 : 0;
	}

	static void deleteFile(String path)
			throws java.io.IOException {
		File.delete(path);
	}

	static void renameFile(String path1, String path2)
			throws java.io.IOException {
		File.rename(path1, path2);
	}

	// The Siemens file API cannot create a folder; every caller catches the exception.
	static void makeDirectory(String path)
			throws java.io.IOException {
		throw new java.io.IOException("no mkdir in the Siemens file API");
	}
}
