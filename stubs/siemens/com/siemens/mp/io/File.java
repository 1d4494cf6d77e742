/*
 * Stand-in for Siemens' file API (com.siemens.mp.io.File), which no registry serves.
 * It lets tallavex.SiemensFiles compile; it is on no run or test class path, so in the
 * emulator FileFacade.detectFileApi does not find it and picks JSR-75 FileConnection.
 * Only the members the program calls are here, and none of them does anything.
 */
package com.siemens.mp.io;

import java.io.IOException;

/**
 * Every method here throws IOException, even exists and isDirectory; the Siemens class works on
 * the handset's file system.
 */
public class File {

    public int open(String fileName) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public int close(int fileDescriptor) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public int read(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public int write(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public int seek(int fileDescriptor, int seekpos) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public int length(int fileDescriptor) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public static int exists(String fileName) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public static int delete(String fileName) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public static int rename(String source, String dest) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public static boolean isDirectory(String pathName) throws IOException {
        throw new IOException("no Siemens file system");
    }

    public static String[] list(String pathName) throws IOException {
        throw new IOException("no Siemens file system");
    }
}
