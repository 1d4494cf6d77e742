/*
 * Routes file operations to one of two storage backends, SiemensFiles or FileIO, according to the
 * static fileApi flag. detectFileApi must run first. Until it does, fileApi keeps its default 0,
 * so every operation does nothing and returns 0, null, false or -1. Most methods test fileApi
 * against 1 and then 2 and forward to the matching backend. No backend call receives the
 * connection id argument.
 */
package tallavex;

import java.io.IOException;

public class FileFacade {
static int fileApi;
/**
 * Path prefix for the detected backend. It is null until detectFileApi runs.
 */
static String rootPath;

// fileApi: 0 = none, 1 = Siemens file API, 2 = JSR-75 FileConnection
static void detectFileApi() {
	// The reset lets a repeated call start again from no backend with the "0:" root.
	fileApi = 0;
	rootPath = "0:";
	try {
		Class.forName("javax.microedition.io.file.FileConnection");
		fileApi = 2;
	} catch (ClassNotFoundException ex) {
	}
	// The Siemens probe runs second, so on a device with both classes fileApi ends as 1 and
	// rootPath as "a:".
	try {
		Class.forName("com.siemens.mp.io.File");
		fileApi = 1;
		rootPath = "a:";
	} catch (ClassNotFoundException ex) {
	}
}

static int openFile(String _path) throws IOException {
	if (fileApi == 1) SiemensFiles.openFile(_path);
	if (fileApi == 2) FileIO.openFile(_path);
	// The returned id is the constant 5 for every backend and outcome. Because the backend calls
	// take no handle, the id that callers later pass in is not used.
	return 5;
}

static void closeFile(int _connectionId) throws IOException {
	if (fileApi == 1) SiemensFiles.closeFile();
	if (fileApi == 2) FileIO.closeFile();
}

static int read(int _connectionId, byte[] _buffer, int _offset, int _length) throws IOException {
	if (fileApi == 1) return SiemensFiles.readBytes(_buffer, _offset, _length);
	if (fileApi == 2) return FileIO.readBytes(_buffer, _offset, _length);
	// With no backend this reports 0 bytes read.
	return 0;
}

static void write(int _connectionId, byte[] _buffer, int _offset, int _length) throws IOException {
	if (fileApi == 1) SiemensFiles.writeBytes(_buffer, _offset, _length);
	if (fileApi == 2) FileIO.writeBytes(_buffer, _offset, _length);
}

/**
 * Each method passes straight through to the backend call of the same slot.
 */
static void seekTo(int _connectionId, int _position) throws IOException {
	if (fileApi == 1) SiemensFiles.seekTo(_position);
	if (fileApi == 2) FileIO.seekTo(_position);
}

static int fileSize(int _connectionId) throws IOException {
	if (fileApi == 1) return SiemensFiles.fileSize();
	if (fileApi == 2) return FileIO.fileSize();
	return 0;
}

/**
 * Opens the secondary file, which readSecondary, writeSecondary, seekSecondary and
 * secondaryFileSize use.
 */
static int openSecondaryFile(String _path) throws IOException {
	if (fileApi == 1) SiemensFiles.openSecondaryFile(_path);
	if (fileApi == 2) FileIO.openSecondaryFile(_path);
	// This returns the same constant 5 as openFile, so primary and secondary ids cannot be told
	// apart by value.
	return 5;
}

static void closeSecondaryFile(int _connectionId) throws IOException {
	if (fileApi == 1) SiemensFiles.closeSecondaryFile();
	if (fileApi == 2) FileIO.closeSecondaryFile();
}

static int readSecondary(int _connectionId, byte[] _buffer, int _offset, int _length) throws IOException {
	if (fileApi == 1) return SiemensFiles.readSecondary(_buffer, _offset, _length);
	if (fileApi == 2) return FileIO.readSecondary(_buffer, _offset, _length);
	return 0;
}

static void writeSecondary(int _connectionId, byte[] _buffer, int _offset, int _length) throws IOException {
	if (fileApi == 1) SiemensFiles.writeSecondary(_buffer, _offset, _length);
	if (fileApi == 2) FileIO.writeSecondary(_buffer, _offset, _length);
}

static void seekSecondary(int _connectionId, int _position) throws IOException {
	if (fileApi == 1) SiemensFiles.seekSecondary(_position);
	if (fileApi == 2) FileIO.seekSecondary(_position);
}

static int secondaryFileSize(int _connectionId) throws IOException {
	if (fileApi == 1) return SiemensFiles.secondaryFileSize();
	if (fileApi == 2) return FileIO.secondaryFileSize();
	return 0;
}

static String[] listDir(String _path) throws IOException {
	if (fileApi == 1) return SiemensFiles.listDirectory(_path);
	if (fileApi == 2) return FileIO.listDirectory(_path);
	return null;
}

static String[] listRoots() throws IOException {
	// Only the FileConnection backend lists roots. With the Siemens backend or none, this returns
	// null, so callers must handle null.
	if (fileApi == 2) return FileIO.listRoots();
	return null;
}

static boolean isDirectory(String _path) throws IOException {
	if (fileApi == 1) return SiemensFiles.isDirectory(_path);
	if (fileApi == 2) return FileIO.isDirectory(_path);
	return false;
}

static int checkExists(String _path) throws IOException {
	if (fileApi == 1) return SiemensFiles.checkExists(_path);
	if (fileApi == 2) return FileIO.checkExists(_path);
	// -1 is the result when no backend is present.
	return -1;
}

static void deleteFile(String _path) throws IOException {
	if (fileApi == 1) SiemensFiles.deleteFile(_path);
	if (fileApi == 2) FileIO.deleteFile(_path);
}

static void rename(String _oldPath, String _newPath) throws IOException {
	if (fileApi == 1) SiemensFiles.renameFile(_oldPath, _newPath);
	if (fileApi == 2) FileIO.renameFile(_oldPath, _newPath);
}

static void makeDirectory(String _path) throws IOException {
	if (fileApi == 1) SiemensFiles.makeDirectory(_path);
	if (fileApi == 2) FileIO.makeDirectory(_path);
}
}
