package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.baseTools.arraytools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A simple approach to create easily accessible archives.
 */
public class IZpackage {
    static final byte[] magicHeader = new byte[]{0,20,25,64,-6,-60,10};
    public static final int CHUNK_SIZE = 4096;
    private String  packageToRead;
    private RandomAccessFile achv = null;

    /* Fast access header */
    private String[] header_fnames = null;
    private long[] header_fsizes = null;
    private long[] header_foffsets = null;

    /**
     * Open an existing archive file, or create a new archive file.
     * The header gets directly read into the internal buffers, if possible.
     * @param path Set the archivepath as a string.
     */
    public IZpackage(String path){
        this.packageToRead = path;
        try {
            this.achv = new RandomAccessFile(this.packageToRead,"rwd");
            if (FileTK.checkDirExist(path)) {
                this.preloadHeader();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    void preloadHeader() {
        try {
            /* Warning: Very ugly load and reading code. */
            this.achv.seek(8);
            byte[] hr = new byte[4];
            this.achv.readFully(hr);
            int hs = ByteBuffer.allocate(4).put(hr).getInt(0);
            this.achv.seek(12);
            byte[] fc = new byte[4];
            this.achv.readFully(fc);
            int elemcount = ByteBuffer.allocate(4).put(fc).getInt(0);
            this.achv.seek(16);
            byte[] hdrr = new byte[hs];
            this.achv.readFully(hdrr);
            ByteBuffer hdr = ByteBuffer.allocate(hs).put(hdrr);
            int pos = 0;
            String[] filenames = new String[elemcount];
            long[] filesizes = new long[elemcount];
            long[] fileoffsets = new long[elemcount];
            for (int i=0;i<elemcount;i++) {
                int flength = (hdr.get(pos))&0xFF;
                pos++;
                byte[] filenameraw = new byte[flength];
                hdr.position(pos);
                hdr.get(filenameraw);
                pos += flength;
                filenames[i] = new String(filenameraw);
                filesizes[i] = hdr.getLong(pos);
                pos += 8;
                fileoffsets[i] = hdr.getLong(pos);
                pos += 8;
            }
            this.header_fnames = filenames;
            this.header_foffsets = fileoffsets;
            this.header_fsizes = filesizes;
        } catch (IOException ignored) {}
    }

    /**
     * Write the given files into the archive opened by the constructor.
     * The files get collected and dumped into the archive, then the header table gets reloaded.
     * @param baseDir The file directory to take the files at.
     * @param files The files to dump in relation to the basedir (normal path for the specific use case).
     */
    public void createArchive(String baseDir, String... files) {
        byte[] filenamelengths = new byte[files.length];
        byte[][] fileBytes = new byte[files.length][];
        byte[][] fileSizes = new byte[files.length][8];
        long[] fileSizesRaw = new long[files.length];
        byte[][] offsets = new byte[files.length][8];
        int headerSize = 0;
        //First Pass: Preprocess variables
        for (int i=0;i<files.length;i++) {
            String fileToGetSize = baseDir + "\\" + files[i];
            long fileSize = new File(fileToGetSize).length();
            fileSizesRaw[i] = fileSize;
            fileSizes[i] = ByteBuffer.allocate(8).putLong(fileSize).array();
            fileBytes[i] = files[i].getBytes();
            filenamelengths[i] = (byte) fileBytes[i].length;
            headerSize += (16 + (filenamelengths[i] & 0xFF) + 1); //two longs (size, offset) + name + name length byte (0-255)
        }
        long baseoffset = headerSize+16;
        for (int i=0;i< fileSizesRaw.length;i++) {
            offsets[i] = ByteBuffer.allocate(8).putLong(baseoffset).array();
            baseoffset += fileSizesRaw[i];
        }
        byte[] headerSizeattrib = ByteBuffer.allocate(4).putInt(headerSize).array();
        ByteBuffer headerAssem = ByteBuffer.allocate(headerSize+8);
        byte[] headerElemCount = ByteBuffer.allocate(4).putInt(files.length).array();
        int bo = 0;
        headerAssem.put(headerSizeattrib);
        bo += 4;
        headerAssem.position(bo);
        headerAssem.put(headerElemCount);
        bo += 4;
        headerAssem.position(bo);
        for (int i=0;i<offsets.length;i++) {
            headerAssem.put(bo,filenamelengths[i]);
            bo++;
            headerAssem.position(bo);
            headerAssem.put(fileBytes[i]);
            bo = bo+(filenamelengths[i]&0xFF);
            headerAssem.position(bo);
            headerAssem.put(fileSizes[i]);
            bo += 8;
            headerAssem.position(bo);
            headerAssem.put(offsets[i]);
            bo += 8;
            headerAssem.position(bo);
        }
        byte[] header = headerAssem.array();
        try {
            this.achv.seek(0);
            this.achv.write(magicHeader);
            this.achv.seek(8);
            this.achv.write(header);
            for (String fn:files) {
                RandomAccessFile readIn = new RandomAccessFile(baseDir + "\\" + fn,"r"); //read only, so read-only files pack too
                byte[] buf;
                long readInVol = readIn.length();
                while (readIn.getFilePointer() < readIn.length()) {
                    if (readInVol > CHUNK_SIZE) {
                        buf = new byte[CHUNK_SIZE];
                        readInVol -= CHUNK_SIZE;
                    } else {
                        buf = new byte[(int) readInVol];
                    }
                    readIn.read(buf,0, buf.length);
                    this.achv.write(buf);
                }
                readIn.close();
            }
        } catch (IOException ex) {ex.printStackTrace();}
        this.preloadHeader(); //Reload the header table.
    }

    /**
     * Dump the entire archive into the specific directory.
     * This method creates the files of the current archive in the provided path using the archive header fileoffsets.
     * Plus, if the filepath already exists, it gets overwritten!.
     * @param path The destination directory.
     */
    public void dumpAllIntoDirectory(String path) {
        try {
            //Local copies of the header table.
            long[] fileoffsets = this.header_foffsets; long[] filesizes = this.header_fsizes; String[] filenames = this.header_fnames;
            //Read in all elements.
            for (int i=0;i<fileoffsets.length;i++) {
                if (!isRelativeEntryName(filenames[i])) {
                    continue;
                }
                long offs = fileoffsets[i];
                String fn = path +"\\"+filenames[i];
                long fs = filesizes[i];
                this.achv.seek(offs);
                FileTK.ensuredirExistence(fn);
                RandomAccessFile dump = new RandomAccessFile(fn, "rwd"); //Caution! Existing content will be overwritten!
                dump.setLength(0);
                byte[] buf;
                long dist = fs;
                while (this.achv.getFilePointer() < fs+offs) {
                    if (dist > CHUNK_SIZE) {
                        buf = new byte[CHUNK_SIZE];
                        dist -= CHUNK_SIZE;
                    } else {
                        buf = new byte[(int) dist];
                    }
                    this.achv.read(buf,0, buf.length);
                    dump.write(buf);
                }
                dump.close();
            }
        } catch (IOException ex) {ex.printStackTrace();}
    }

    /**
     * Extract a specific file to a specific path for later direct use.
     * The file destdir+\\+achvpath gets created.
     * @param achvpath The path of the file inside the archive.
     * @param destdir The destination directory.
     */
    public void extractFileToDisk(String achvpath,String destdir) {
        try {
            int pos = arraytools.getElemPosInArray(this.header_fnames,achvpath);
            if (!isRelativeEntryName(achvpath)) {
                return;
            }
            this.achv.seek(this.header_foffsets[pos]);
            FileTK.ensuredirExistence(destdir+"\\"+achvpath);
            RandomAccessFile dump = new RandomAccessFile(destdir+"\\"+achvpath, "rwd");
            dump.setLength(0);
            long fs = this.header_fsizes[pos]; long readInVol = this.header_fsizes[pos]; long offs = this.header_foffsets[pos];
            byte[] buf;
            while (this.achv.getFilePointer() < fs+offs) {
                if (readInVol > CHUNK_SIZE) {
                    buf = new byte[CHUNK_SIZE];
                    readInVol -= CHUNK_SIZE;
                } else {
                    buf = new byte[(int) readInVol];
                }
                this.achv.read(buf,0, buf.length);
                dump.write(buf);
            }
            dump.close();
        } catch (IOException ex) {ex.printStackTrace();}
    }

    /**
     * Retrieve the file content of the desired archive file.
     * @param archivefile The location in the archive.
     * @return The string variant of the file content.
     */
    public String getFileContent(String archivefile) {
        try {
            int pos = arraytools.getElemPosInArray(this.header_fnames, archivefile);
            byte[] target = new byte[(int) this.header_fsizes[pos]];
            this.achv.seek(this.header_foffsets[pos]);
            this.achv.read(target);
            return new String(target);
        } catch (IOException ex) {ex.printStackTrace(); return "";}
    }

    /**
     * Retrieve the filelist listing, if available.
     * @return An array containing all filenames, which are in the current package.
     */
    public String[] getFileList(){
        return this.header_fnames;
    }

    private static boolean isRelativeEntryName(String entry) {
        if (entry == null || entry.isEmpty() || entry.startsWith("\\") || entry.startsWith("/")
                || new File(entry).isAbsolute() || (entry.length() > 1 && entry.charAt(1) == ':')) {
            return false;
        }
        for (String part : entry.split("[\\\\/]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Close the file access.
     */
    public void unload() {
        try {
            this.achv.close();
        } catch (IOException ex) {ex.printStackTrace();}
    }

    /* Static helpers */

    /**
     * Extract all files of the given archive into a directory.
     * @param archivefile The path of the archive file to open.
     * @param path The destination directory.
     */
    public static void ExtractFilesToPath(String archivefile, String path) {
        IZpackage temp = new IZpackage(archivefile);
        temp.dumpAllIntoDirectory(path);
        temp.unload();
    }

    /**
     * Pack a directory into a new archive file.
     * @param archive The new archive (overwritten)
     * @param packdir The directory to pack.
     */
    public static void wrapArchive(String archive,String packdir) {
        IZpackage temp = new IZpackage(archive);
        String[] filecontent = FileTK.walkDirectoryRecursively(packdir);
        ArrayList<String> fnp = new ArrayList<>();
        for (int i=0;i<filecontent.length;i++) {
            String fn = filecontent[i];
            if (!FileTK.isDir(fn)) {
                fn = FileTK.getRelativePath(fn, packdir).substring(3); //Remove the relative path addon at pos 0!
                fnp.add(fn);
            }
        }
        temp.createArchive(packdir,fnp.toArray(new String[0]));
        temp.unload();
    }

}
