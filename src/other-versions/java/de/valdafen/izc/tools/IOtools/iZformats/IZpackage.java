/*
 * Reads, writes and unpacks a single-file archive through one RandomAccessFile opened in the
 * constructor. The file starts with magicHeader at offset 0, then a big-endian header length at
 * offset 8, an entry count at 12, and the entries from 16; each entry holds a name length byte,
 * the name, then size, stored size and data offset as longs, and flags as an int. The entry data
 * follows the header back to back. preloadHeader parses that layout into the parallel header_
 * arrays, which getFileList, dumpAllIntoDirectory and extractFileToDisk read. createArchive writes
 * the layout and then calls preloadHeader, and unload closes the file, so it must come last.
 */
package de.valdafen.izc.tools.IOtools.iZformats;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.baseTools.arraytools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IZpackage {
    /**
     * Written at offset 0 by createArchive; preloadHeader does not compare it and starts reading
     * at offset 8.
     */
    static final byte[] magicHeader = {0,0x14,0x19,0x40,(byte)0xFA,(byte)0xC4,0x0A}; 
    /**
     * Largest block moved per read and write when copying entry data, and the buffer size for the
     * gzip pipes.
     */
    public static final int CHUNK_SIZE = 4096;

    /**
     * Kept only so getPath can return it.
     */
    private String packageToRead;
    private RandomAccessFile achv = null;
    /**
     * Parallel arrays indexed by entry number, filled by preloadHeader; they stay null until a
     * header has been read, so the readers below throw NullPointerException on an archive without
     * one.
     */
    private String[] header_fnames = null;
    private long[] header_fsizes = null;
    private long[] header_fcompsizes = null;
    private long[] header_foffsets = null;
    private int[] header_flags = null;
    
    public IZpackage(String path){
        packageToRead = path;
        try {
            // Mode "rwd" creates the file when it is missing and writes content straight to the
            // device, so createArchive can use a new path.
            achv = new RandomAccessFile(packageToRead, "rwd");
            // The header is parsed only when FileTK.checkDirExist accepts the path; otherwise the
            // arrays stay null until createArchive fills them.
            if(FileTK.checkDirExist(path)){
                preloadHeader();
            }
        } catch (FileNotFoundException ex) {
            // On failure achv stays null and every later call on this object throws
            // NullPointerException.
            ex.printStackTrace();
        }
    }
    
    /**
     * Parses the whole header into the fields in one pass. Any IOException, for example a file
     * shorter than the header claims, leaves the fields as they were.
     */
    void preloadHeader(){
        try {
            achv.seek(8);
            byte[] hr = new byte[4];
            achv.readFully(hr);
            // ByteBuffer is big-endian by default, matching the ints createArchive writes;
            // getInt(0) is an absolute read, so the position left by put does not matter.
            int hs = ByteBuffer.allocate(4).put(hr).getInt(0);
            
            achv.seek(12);
            byte[] fc = new byte[4];
            achv.readFully(fc);
            int elemcount = ByteBuffer.allocate(4).put(fc).getInt(0);
            
            achv.seek(16);
            // The whole header, hs bytes from offset 16, is read at once and parsed from memory.
            byte[] hdrr = new byte[hs];
            achv.readFully(hdrr);
            ByteBuffer hdr = ByteBuffer.allocate(hs).put(hdrr);
            /* Eintrag: Namenslänge[Byte]|Dateiname[x]|Größe[Long]|komprimierte Größe[Long]|Offset[Long]|Flags[Int]
             */
            int pos = 0;
            String[] filenames = new String[elemcount];
            int[] flags = new int[elemcount];
            long[] filesizes = new long[elemcount];
            long[] filesizescomp = new long[elemcount];
            long[] fileoffsets = new long[elemcount];
            int i = 0;
            while(i<elemcount){
                // The length byte is masked to 0 to 255, the range createArchive stores in one
                // byte.
                int flength = 0xFF & ((int)hdr.get(pos));
                pos++;
                byte[] filenameraw = new byte[flength]; 
                // The relative get below moves the buffer position, but pos is tracked by hand
                // because the later getLong and getInt calls are absolute reads at pos.
                hdr.position(pos);
                hdr.get(filenameraw);
                pos = pos + flength;
                // Decoded with the platform default charset, the same one getBytes uses in
                // createArchive.
                filenames[i] = new String(filenameraw);
                filesizes[i] = hdr.getLong(pos);
                pos = pos + 8;
                filesizescomp[i] = hdr.getLong(pos);
                pos = pos + 8;
                fileoffsets[i] = hdr.getLong(pos);
                pos = pos + 8;
                flags[i] = hdr.getInt(pos);
                pos = pos + 4;
                i++;  
            }
            header_fnames=filenames;
            header_foffsets = fileoffsets;
            header_fsizes = filesizes;
            header_flags=flags;
            header_fcompsizes = filesizescomp;
        } catch (IOException ex) {
            
        }
    }
    
    /**
     * Writes a new archive of the given files, named relative to baseDir. The header is written
     * twice: first with placeholder offsets to reserve its space, then again after the data has
     * been copied and the stored sizes are known.
     */
    public void createArchive(String baseDir,String... files){
        byte[] filenamelengths = new byte[files.length];
        byte[][] fileBytes = new byte[files.length][];
        byte[][] fileSizes = new byte[files.length][8];     
        byte[][] fileSizesComp = new byte[files.length][8];     
        byte[][] flags = new byte[files.length][4];
        long[] fileSizesRaw = new long[files.length];
        long[] fileSizesRawComp = new long[files.length];
            
        byte[][] offsets = new byte[files.length][8];
        int headerSize=0;
        for(int i = 0; i<files.length;i++){
            
            String fileToGetSize = baseDir + File.separator + files[i];
            long fileSize = new File(fileToGetSize).length();
            
            fileSizesRaw[i] = fileSize;
            int flag = 0;
            
            // Size and stored size both start as the file length; an entry copied as is takes up
            // exactly its length.
            fileSizes[i] = ByteBuffer.allocate(8).putLong(fileSize).array(); //Dateigröße
            fileSizesComp[i] = ByteBuffer.allocate(8).putLong(fileSize).array(); //Dateigröße
            fileBytes[i] = files[i].getBytes(); //Dateinamen
            // Flags are 0 for every file here, so bit 1 is clear when read back below.
            flags[i] = ByteBuffer.allocate(4).putInt(flag).array();
            
            filenamelengths[i] = (byte) fileBytes[i].length; //Länge des Dateinamens in Bytes

            
            // Each entry takes 1 length byte, the name, three longs (24) and one int (4). A 5-byte
            // name such as "a.txt" gives 34 bytes.
            headerSize = headerSize + 24 + (filenamelengths[i]&0xFF) + 1+4; //name length 0-255
        }
        // Data begins right after the 16 fixed bytes and the header. With "a.txt" and "b" the
        // header is 34 + 30 = 64 bytes, so the first data byte is at 80.
        long baseoffset = headerSize + 16;//+8 für magicHeader + HeaderLength, + 8 für Items
        // fileSizesRawComp is still all zeros here, so every placeholder offset equals headerSize
        // + 16 and baseoffset does not move; the loop after the copy sets the real offsets.
        for(int i = 0; i<fileSizesRaw.length; i++){
            offsets[i] = ByteBuffer.allocate(8).putLong(baseoffset).array();
            baseoffset=baseoffset+fileSizesRawComp[i];
        }
        byte[] headerSizeattrib = ByteBuffer.allocate(4).putInt(headerSize).array();
        //Puts it all together
        ByteBuffer headerAssem = ByteBuffer.allocate(headerSize+8);
        byte[] headerElemCount = ByteBuffer.allocate(4).putInt(files.length).array();
        int bo = 0;
        headerAssem.put(headerSizeattrib);
        bo+=4;
       
        headerAssem.position(bo);
        headerAssem.put(headerElemCount);
        bo+=4;
        headerAssem.position(bo);
        for(int i = 0; i<offsets.length; i++){
            // Absolute put at bo; position is then set by hand before each relative put, so bo and
            // the buffer position stay in step.
            headerAssem.put(bo, filenamelengths[i]);
            bo++;
            headerAssem.position(bo);
            headerAssem.put(fileBytes[i]);
            bo+=filenamelengths[i]&0xFF;
            headerAssem.position(bo);
            headerAssem.put(fileSizes[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(fileSizesComp[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(offsets[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(flags[i]);
            bo+=4;
            headerAssem.position(bo);
           
        }
        
        byte[] header = headerAssem.array();
      
        try {
            // Magic first, then the header at 8; this fills the area before the data so the entry
            // data lands at the offsets computed above.
            achv.seek(0); 
            achv.write(magicHeader);
            achv.seek(8);
            achv.write(header);
            
            System.err.println(files.length);
            
            try {
                     Thread.sleep(50);
                 } catch (InterruptedException ex) {
                     ex.printStackTrace();
                 }
            for(int i = 0; i<files.length;i++){   
                
                String fn = files[i];
                // The flag is read back from the bytes that went into the header, so the copy
                // follows what readers of the header will see.
                int flag = ByteBuffer.allocate(4).put(flags[i]).getInt(0);

                System.err.println(flag+"|"+fn);
                if((flag&1)==0){
                // Opened read-only, so files without write access can still be packed.
                RandomAccessFile readIn = new RandomAccessFile(baseDir+File.separator + fn, "r"); //read only, so read-only files pack too
                long readInVol =  readIn.length();
                // Copies in CHUNK_SIZE blocks; the last buffer is cut to what remains. A
                // 10000-byte file goes as 4096, 4096 and 1808 bytes.
                while(readIn.getFilePointer()<readIn.length()){
                    byte[] buf;
                    if(readInVol>CHUNK_SIZE){
                        buf = new byte[CHUNK_SIZE];
                        readInVol = readInVol - CHUNK_SIZE;
                    }else{
                        buf= new byte[(int) readInVol];
                    }
                    readIn.read(buf, 0, buf.length);
                    achv.write(buf);
                    // For a plain copy the stored size equals the original size.
                    fileSizesRawComp[i] = fileSizesRaw[i];
                }
                readIn.close();
                }else{
                    System.out.println("compressing "+fn);
                    if((flag&2)==2){
                  s = new PipedInputStream(1024*64);
                  pbasedir = baseDir;
                  pfn = fn;
                  new Thread(new Runnable() {
                      public void run() {
                          int rw = 0;
                          GZIPOutputStream compdata = null;
                          try {
                            compdata = new GZIPOutputStream(new PipedOutputStream(s),true);
                              FileInputStream FI = new FileInputStream(pbasedir+"\\"+pfn);
                              int returned = CHUNK_SIZE;
                              byte[] bdata = new byte[CHUNK_SIZE];
                              do{
                                  returned = FI.read(bdata);
                                  compdata.write(bdata, 0, returned);
                                  compdata.flush();
                                  rw+=returned;
                                  System.out.println(rw);
                                  System.out.println("<<" + returned);
                              }
                              while(returned == CHUNK_SIZE);
                          } catch (IOException ex) {
                              System.out.println("GAH!");
                              ex.printStackTrace();
                          }finally{
                              try {
                                  compdata.close();
                              } catch (IOException ex) {
                              System.out.println(">>GAH!");
                                  ex.printStackTrace();
                              }
                          }
                      }
                  }).start();
                  
                  
                 Thread.sleep(10);
                  int returned = CHUNK_SIZE;
                  long filesizecomp = 0;
                  int rw = 0;
                  byte[] bdata= new byte[CHUNK_SIZE];
                 do{   
                 returned = s.read(bdata);
                 achv.write(bdata, 0, returned);
                 filesizecomp+=returned;
                 rw+=returned;
                 System.out.println(">>" + rw);
                 }
                 while(returned==CHUNK_SIZE);
                fileSizesRawComp[i]=filesizecomp;
                System.out.println("finished COmpressing");
               }
                }
            }
            // baseoffset is still headerSize + 16 from the first pass, so each offset is now the
            // sum of the stored sizes before it. Files of 100 and 50 bytes after a 64-byte header
            // get offsets 80 and 180.
            for(int i = 0; i<fileSizesRaw.length; i++){
                offsets[i] = ByteBuffer.allocate(8).putLong(baseoffset).array();
                baseoffset=baseoffset+fileSizesRawComp[i];
            }
            headerAssem = ByteBuffer.allocate(headerSize+8);
            bo=0;
            headerAssem.put(headerSizeattrib);
            bo+=4;
            headerAssem.position(bo);
            headerAssem.put(headerElemCount);
            bo+=4;
            headerAssem.position(bo);
                for(int i = 0; i<offsets.length; i++){
            headerAssem.put(bo, filenamelengths[i]);
            bo++;
            headerAssem.position(bo);
            headerAssem.put(fileBytes[i]);
            bo+=filenamelengths[i]&0xFF;
            headerAssem.position(bo);
            headerAssem.put(fileSizes[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(fileSizesComp[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(offsets[i]);
            bo+=8;
            headerAssem.position(bo);
            headerAssem.put(flags[i]);
            bo+=4;
            headerAssem.position(bo);
           
        }
            header = headerAssem.array();
            // Same length as the first write, since names and counts are unchanged, so it replaces
            // the placeholder header exactly without touching the data.
            achv.seek(8);
            achv.write(header);
        } catch (IOException ex) {
            ex.printStackTrace();
        }catch (InterruptedException ex) {
                 ex.printStackTrace();
             }
        // Reloads the fields so getFileList and the extract methods see the archive just written.
        preloadHeader();
    }
   public static int  FLAG_COMPRESSED = 0;
   public static int  FLAG_GZIP = 1;
   /**
    * Fields rather than locals because the anonymous Runnable in createArchive reads them from
    * this object.
    */
   String pbasedir;
   String pfn;
   PipedInputStream s;
    /**
     * Writes every entry under path. Entries whose name resolves outside path are skipped, and a
     * file that already exists is overwritten.
     */
    public void dumpAllIntoDirectory(String path){
        try {
            long[] fileoffsets = header_foffsets;
            long[] filesizes = header_fsizes;
            String[] filenames = header_fnames;
            int[] flags = header_flags;
            long[] cprsize = header_fcompsizes;
            
            for(int i = 0; i<fileoffsets.length; i++){
                long offs = fileoffsets[i];
                String fn = path + File.separator + filenames[i];
                // The stored size is the number of bytes to copy from the archive, whether or not
                // the entry is gzip data.
                long fs = cprsize[i];
                // Rejects names such as "../x" that would land outside path after canonical
                // resolution.
                if(!isInsideDir(path, fn)){
                    continue;
                }
            
                achv.seek(offs);
                FileTK.ensuredirExistence(fn);
                RandomAccessFile dump = new RandomAccessFile(fn, "rwd");
                // Without this, a longer older file at the same path would keep its trailing
                // bytes.
                dump.setLength(0); //an older, longer file keeps no bytes behind the new content
                long dist = fs;
                // An entry is gunzipped only when both low flag bits are set; any other value is
                // copied byte for byte.
                if((flags[i]&3)!=3){
                while(achv.getFilePointer()<fs + offs){
                    byte[] buf;
                    if(dist>CHUNK_SIZE){
                        buf = new byte[CHUNK_SIZE];
                        dist = dist - CHUNK_SIZE;
                    }else{
                        buf= new byte[(int) dist];
                    }
                    achv.read(buf, 0, buf.length);
                    dump.write(buf);
                }
                }else{
                  // The raw gzip bytes are pushed into a pipe, and a worker thread decompresses
                  // from the other end into dump. The 64 KiB pipe buffer blocks this thread once
                  // it is full, until the worker reads.
                  PipedOutputStream s = new PipedOutputStream();
                  //connected before anything is written
                  PipedInputStream pin = new PipedInputStream(s,1024*64);
                  Thread worker = new Thread(new Runnable() {
                      public void run() {
                          try {
                              GZIPInputStream decomp = new GZIPInputStream(pin);
                              Thread.sleep(30);
                              int readamount = CHUNK_SIZE;
                              byte[] buffer = new byte[CHUNK_SIZE];
                              //a read may give less than a chunk; only -1 ends the data
                              while((readamount = decomp.read(buffer)) != -1){
                                  dump.write(buffer, 0, readamount);
                              }
                          } catch (IOException ex) {
                              ex.printStackTrace();
                          } catch (InterruptedException ex) {
                              ex.printStackTrace();
                          }
                                
                      }
                  });
                  worker.start();
                         
                  // Same chunking as the plain copy, but the bytes go into the pipe instead of the
                  // file.
                  while(achv.getFilePointer()<fs + offs){
                    byte[] buf;
                    if(dist>CHUNK_SIZE){
                        buf = new byte[CHUNK_SIZE];
                        dist = dist - CHUNK_SIZE;
                    }else{
                        buf= new byte[(int) dist];
                    }
                    achv.read(buf, 0, buf.length);
                    s.write(buf);
                }
                //the end of the data ends the worker, and the file is closed once it is done
                s.close();
                try {
                    // dump must not be closed while the worker may still be writing to it.
                    worker.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                }
                dump.close();
            }
        } catch (IOException ex) {
         ex.printStackTrace();
        }
    }
    
    /**
     * Extracts the single entry named achvpath into destdir, using the same rules as
     * dumpAllIntoDirectory. A name not in the archive gives pos -1, and the array access then
     * throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public void extractFileToDisk(String achvpath, String destdir){
        try {
            int pos = arraytools.getElemPosInArray(header_fnames, achvpath);
            if(!isInsideDir(destdir, destdir + File.separator + achvpath)){
                // Thrown inside the try, so the entry is not written and only a stack trace is
                // printed.
                throw new IOException("Entry outside target directory: " + achvpath);
            }
            achv.seek(header_foffsets[pos]);
            FileTK.ensuredirExistence(destdir+File.separator+achvpath);
            RandomAccessFile dump = new RandomAccessFile(destdir + File.separator + achvpath, "rwd");
            dump.setLength(0); //an older, longer file keeps no bytes behind the new content
            //the bytes stored in the archive: the compressed size, which is the size of an uncompressed entry
            long fs = header_fcompsizes[pos];
            long readInVol = header_fcompsizes[pos];
            long offs = header_foffsets[pos];
            // Both low flag bits set means gzip data, as in dumpAllIntoDirectory.
            if((header_flags[pos]&3)!=3){
                while(achv.getFilePointer()<fs + offs){
                byte[] buf;
                if(readInVol>CHUNK_SIZE){
                    buf = new byte[CHUNK_SIZE];
                    readInVol = readInVol - CHUNK_SIZE;
                }else{
                    buf= new byte[(int) readInVol];
                }
                achv.read(buf, 0, buf.length);
                dump.write(buf);
               }
            }else{
                  PipedOutputStream s = new PipedOutputStream();
                  //connected before anything is written
                  PipedInputStream pin = new PipedInputStream(s,1024*64);
                  Thread worker = new Thread(new Runnable() {
                      public void run() {
                          try {
                              GZIPInputStream decomp = new GZIPInputStream(pin);
                              Thread.sleep(30);
                              int readamount = CHUNK_SIZE;
                              byte[] buffer = new byte[CHUNK_SIZE];
                              //a read may give less than a chunk; only -1 ends the data
                              while((readamount = decomp.read(buffer)) != -1){
                                  dump.write(buffer, 0, readamount);
                              }
                          } catch (IOException ex) {
                              ex.printStackTrace();
                          } catch (InterruptedException ex) {
                              ex.printStackTrace();
                          }
                                
                      }
                  });
                  worker.start();
                  
                     while(achv.getFilePointer()<fs + offs){
                    byte[] buf;
                    if(readInVol>CHUNK_SIZE){
                        buf = new byte[CHUNK_SIZE];
                        readInVol = readInVol - CHUNK_SIZE;
                    }else{
                        buf= new byte[(int) readInVol];
                    }
                    achv.read(buf, 0, buf.length);
                    s.write(buf);
                }
                //the end of the data ends the worker, and the file is closed once it is done
                s.close();
                try {
                    worker.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                }
            dump.close();
        } catch (IOException ex) {
         ex.printStackTrace();
        }
    }
    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first.
     * Path.startsWith compares whole name elements, so "/out2/x" is not inside "/out", and the
     * base itself does not count as inside.
     */
    private static boolean isInsideDir(String baseDir, String target) throws IOException {
        File base = new File(baseDir + File.separator).getCanonicalFile();
        File resolved = new File(target).getCanonicalFile();
        return resolved.toPath().startsWith(base.toPath()) && !resolved.equals(base);
    }

    /**
     * Extracts the entry into the directory named by the "temp" environment variable, then reads
     * it back whole and decodes it with the default charset. Any IOException gives an empty
     * string.
     */
    public String getFileContent(String archivefile){
        try {
            extractFileToDisk(archivefile, System.getenv("temp"));
            RandomAccessFile temp = new RandomAccessFile(System.getenv("temp") + File.separator + archivefile, "r");
            byte[] target = new byte[(int)temp.length()];
            temp.read(target);
            return new String(target);
           
        } catch (IOException ex) {
         ex.printStackTrace();
        }
        return "";
    }
    
    /**
     * Returns the field itself, not a copy, and null before a header is loaded.
     */
    public String[] getFileList(){
        return header_fnames;
    }
    
    /**
     * After this the object cannot read or write, since every method uses achv.
     */
    public void unload(){
        try {
            achv.close();
        } catch (IOException ex) {
         ex.printStackTrace();
        }
    }
    
    /**
     * Opens, unpacks everything into path, then closes; the archive must already have a header.
     */
    public static void ExtractFilesToPath(String archivefile, String path){
        IZpackage temp = new IZpackage(archivefile);
        temp.dumpAllIntoDirectory(path);
        temp.unload();
    }
    
    /**
     * Packs every file below packdir, with names relative to packdir. A top-level sfxmod.jar is
     * moved to the end of the list, so its entry and data come last in the archive.
     */
    public static void wrapArchive(String archive, String packdir){
         IZpackage temp = new IZpackage(archive);
         String[] filecontent = FileTK.walkDirectoryRecursively(packdir);
         ArrayList<String> fnp = new ArrayList<String>();
         String sfxmodpath = null;
         for(int i = 0; i<filecontent.length;i++){
            String fn = filecontent[i];
            // Directories get no entry of their own; their files carry the path in their names.
            if(!FileTK.isDir(fn)){
               System.out.println("adding FN:"+ fn);
               fn = FileTK.getRelativePath(fn, packdir);
               if(File.separator.equals("(.)(.)"))
                   fn = fn.substring(2);
               else fn = fn.substring(3);
               if(fn.contains("sfxmod.jar")&&!fn.contains(File.separator))
                   sfxmodpath = fn;
               else fnp.add(fn);
               System.out.println("added FName:"+ fn);
            }
         }
         // Added after the loop so it follows all other entries.
         if(sfxmodpath!=null)fnp.add(sfxmodpath);
         // packdir is the base the relative names are resolved against when the files are read.
         temp.createArchive(packdir, fnp.toArray(new String[0]));
         temp.unload();
    }
    /**
     * The path given to the constructor, unchanged.
     */
    public String getPath(){
        return packageToRead;
    }
}
