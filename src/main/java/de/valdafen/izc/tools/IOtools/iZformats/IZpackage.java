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

/**
 * An Archive
 * 
 * Creation header
 * 4 Bytes Headersize
 * 4 Bytes Filecount
 * 
 * Header
 * 1 Byte 	Dateinamenlänge
 * $Filename	Dateiname
 * 8 Bytes 	Dateigröße unkomprimiert
 * 8 Bytes	Dateigröße komprimiert
 * 8 Bytes 	Dateioffset
 * 4 Bytes  Flags(Bit 0 = komprimiert; Bit 1 = GZ Stream)
 */
public class IZpackage {

	/**
	 * Datenheader des Archives
	 */
	static final byte[] magicHeader = {0x00,0x14, 0x19, 0x40, -0x06, -0x03C, 0x0A};
	/**Chunksize in der der Archivloader arbeitet 4KB**/
	public static final int CHUNK_SIZE = 4096;

	private String packageToRead;
	/**
	 * A RandomAccess stream to the archive
	 */
	private RandomAccessFile achv=null;
	/**
	 * Preloaded Filenames for the Filelist
	 */
	private String[] header_fnames=null;
	private long[] header_fsizes=null;
	private long[] header_fcompsizes=null;
	private long[] header_foffsets=null;
	/**
	 * Holds the compression bits
	 */
	private int[] header_flags=null;
	/**
	 * Creates an IZpackage Object, based on the file at the given path
	 * @param path Path to read from
	 */
	public IZpackage(String path){
		this.packageToRead=path;
		try{
			//Create RandomAccessStream and preload header
			achv = new RandomAccessFile(packageToRead, "rwd");
			if(FileTK.checkDirExist(path))
				preloadHeader();
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Loads All headerdata and pushes it into local memory
	 */
	void preloadHeader(){
		try {
			//GET HEADERSIZE
			achv.seek(8);
			byte[] hr = new byte[4];
			achv.readFully(hr);
			int hs = ByteBuffer.allocate(4).put(hr).getInt(0);
			
			//GET FILE COUNT
			achv.seek(12);
			hr = new byte[4];
			achv.readFully(hr);
			int elemcount = ByteBuffer.allocate(4).put(hr).getInt(0);
			
			
			//GET NOW THE HEADER!
			achv.seek(16);
			byte[] hdrr = new byte[hs];
			achv.readFully(hdrr);
			ByteBuffer hdr = ByteBuffer.allocate(hs).put(hdrr);
			int pos=0;
			String[] filenames= new String[elemcount];
			int[] flags= new int[elemcount];
			long[] filesizes = new long[elemcount];
			long[] filesizescomp = new long[elemcount];
			long[] fileoffsets = new long[elemcount];
			for(int i = 0;i<elemcount;i++){
				//fname length
				int flength=(hdr.get(pos) & 0xFF);
				pos++;
				//pick filename
				byte[] filenameraw = new byte[flength];
				hdr.position(pos);
				hdr.get(filenameraw);
				pos+=flength;
				filenames[i]=new String(filenameraw);
				//picking filesize
				filesizes[i]=hdr.getLong(pos);
				pos+=8;
				filesizescomp[i]=hdr.getLong(pos);
				pos+=8;
				fileoffsets[i]=hdr.getLong(pos);
				pos+=8;
				flags[i]=hdr.getInt(pos);
				pos+=4;
			}
			header_fnames=filenames;
			header_foffsets=fileoffsets;
			header_fsizes=filesizes;
			header_flags = flags;
			header_fcompsizes = filesizescomp;
		} catch (IOException e) {
		}
	}
	public static int FLAG_COMPRESSED=0,
			FLAG_GZIP=1;
			
			
	String pbasedir;
	String pfn;
	PipedInputStream s;
	/**
	 * Creates an IZC package from files at the given base directory at the given 
	 * relative paths.
	 * @param baseDir base Directory
	 * @param files relative file paths
	 */
	public void createArchive(String baseDir, String... files) {
		byte[] filenamelengths = new byte[files.length];
		byte[][] fileBytes = new byte[files.length][];
		byte[][] fileSizes = new byte[files.length][8];
		byte[][] fileSizesComp = new byte[files.length][8];
		byte[][] flags = new byte[files.length][4];
		long[] fileSizesRaw = new long[files.length];
		long[] fileSizesRawComp = new long[files.length];
		byte[][] offsets = new byte[files.length][8];
		int headerSize = 0;
		// Generate Header information
		for (int i = 0; i < files.length; i++) {
			String fileToGetSize = baseDir + File.separator + files[i];
			long fileSize = (new File(fileToGetSize)).length();
			fileSizesRaw[i] = fileSize;
				int flag = 0;
				fileSizes[i] = ByteBuffer.allocate(8).putLong(fileSize).array();
				fileSizesComp[i] = ByteBuffer.allocate(8).putLong(fileSize).array();
				//Dateiname als Bytes
				fileBytes[i] = files[i].getBytes();
				//Flag sichern
				flags[i] = ByteBuffer.allocate(4).putInt(flag).array();
				filenamelengths[i] = (byte) fileBytes[i].length;
				//Header-Größe anpassen
				headerSize += fileSizes[i].length
						+ fileSizesComp[i].length
						+ offsets[i].length
						+ (filenamelengths[i] & 0xFF)
						+ 1
						+ flags[i].length;
		}
		// Offset daten reinschreiben
		long baseoffset = headerSize + 16;
		for (int i = 0; i < fileSizesRaw.length; i++) {
				// Aktuellen Offset festlegen
				offsets[i] = ByteBuffer.allocate(8).putLong(baseoffset).array();
				// Offset um Kompressionsgröße zum nächsten Offset erweitern
				baseoffset += fileSizesRawComp[i];
		}
		// Creating header
		byte[] headerSizeattrib = ByteBuffer.allocate(4).putInt(headerSize)
				.array();
		ByteBuffer headerAssem = ByteBuffer.allocate(headerSize + 8);
		// Auch die Filecount brauchen wir
		byte[] headerElemCount = ByteBuffer.allocate(4).putInt(files.length)
				.array();
		int bo = 0;
		headerAssem.put(headerSizeattrib);
		bo += 4;
		headerAssem.position(bo);
		headerAssem.put(headerElemCount);
		bo += 4;
		headerAssem.position(bo);
			// Contentdaten hinzufügen
			for (int i = 0; i < offsets.length; i++) {
				//Länge des Dateinamens
				headerAssem.put(bo, filenamelengths[i]);
				bo += 1;
				headerAssem.position(bo);
				//Namen der Datei
				headerAssem.put(fileBytes[i]);
				bo += (filenamelengths[i] & 0xFF);
				headerAssem.position(bo);
				//Dateigröße unkomprimiert
				headerAssem.put(fileSizes[i]);
				bo += 8;
				headerAssem.position(bo);
				//Dateigröße komprimiert
				headerAssem.put(fileSizesComp[i]);
				bo += 8;
				headerAssem.position(bo);
				//Die Startoffset-Position
				headerAssem.put(offsets[i]);
				bo += 8;
				headerAssem.position(bo);
				//Das Flag
				headerAssem.put(flags[i]);
				bo += 4;
				headerAssem.position(bo);
			}
		byte[] header = headerAssem.array();
		// Header in Datei schreiben

		try {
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
			for(int i=0;i<files.length;i++){
				String fn = files[i];
				int flag = ByteBuffer.allocate(4).put(flags[i]).getInt(0);
				System.err.println(flag+"|"+fn);
				if((flag & 1)==0){
					//Datei unkomprimiert ins Archiv kopieren
					RandomAccessFile readIn = new RandomAccessFile(baseDir + File.separator + fn, "r"); 
					long readInVol = readIn.length();
					while(readIn.getFilePointer()<readIn.length()){
						byte[] buf;
						if(readInVol > CHUNK_SIZE){
							buf = new byte[CHUNK_SIZE];
							readInVol -= CHUNK_SIZE;
						}
						else
							buf = new byte[(int) readInVol];
						readIn.read(buf,0,buf.length);
						achv.write(buf);
						fileSizesRawComp[i] = fileSizesRaw[i];
					}
					readIn.close();
				}
				else{
					//Kompressionslogik anwenden:
					System.out.println("compressing "+fn);
					if((flag & 2)==2){
						//GZ:
						
						s = new PipedInputStream(2<<15);
					    this.pbasedir = baseDir;
					    this.pfn = fn;
					    // We need a Piped inputstream
					    Thread worker = new Thread(new Runnable() {
					      public void run() 
					      {
					    	int rw=0;
					        GZIPOutputStream compdata = null;
					        try {
					        	compdata = new GZIPOutputStream(new PipedOutputStream(s),true);
					        	FileInputStream FI = new FileInputStream(pbasedir + "\\" + pfn);
					        	int returned=CHUNK_SIZE;
					        			byte[] bdata = new byte[CHUNK_SIZE];
					        	do{
					        		returned=FI.read(bdata);
					        		compdata.write(bdata, 0, returned);
					        		compdata.flush();
					        		rw+=returned;
					        		System.out.println(rw);
					        		System.out.println("<<"+returned);
					        	}
					        	while(returned == CHUNK_SIZE);
					        	
					        	
					        } catch (IOException ex) {
					        	System.out.println("GAH!");
					            // THIS IS something bad, it must not happen
					            ex.printStackTrace();
					        } finally{
					        	try {
					        		compdata.close();
					        	} catch (IOException ex) {
						        	System.out.println(">>GAH!");
						            // THIS IS something bad, it must not happen
						            ex.printStackTrace();
						        }
					        }
					      }
					    });
					  worker.start();
					  Thread.sleep(10);
					  int returned = CHUNK_SIZE;
					  long filesizecomp=0;
					  int rw = 0;
					  byte[] bdata = new byte[CHUNK_SIZE];
					  do{
		        		returned=s.read(bdata);
		        		achv.write(bdata,0,returned);
		        		filesizecomp+=returned;
		        		rw+=returned;
		        		System.out.println(">>"+rw);
		        	}
					while(returned == CHUNK_SIZE);
					fileSizesRawComp[i]=filesizecomp;
					
					System.out.println("finished COmpressing");
					}
				}
			}
			// Neue Offset Daten generieren:
			for (int i = 0; i < fileSizesRaw.length; i++) {
					// Aktuellen Offset festlegen
					offsets[i] = ByteBuffer.allocate(8).putLong(baseoffset).array();
					// Offset um Kompressionsgröße zum nächsten Offset erweitern
					baseoffset += fileSizesRawComp[i];
			}
			//HERE BE HEADER OPERATIONS @ VOLUME:
			headerAssem = ByteBuffer.allocate(headerSize + 8);
			bo = 0;
			headerAssem.put(headerSizeattrib);
			bo += 4;
			headerAssem.position(bo);
			headerAssem.put(headerElemCount);
			bo += 4;
			headerAssem.position(bo);
			// Contentdaten hinzufügen
			for (int i = 0; i < offsets.length; i++) {
				//Länge des Dateinamens
				headerAssem.put(bo, filenamelengths[i]);
				bo += 1;
				headerAssem.position(bo);
				//Namen der Datei
				headerAssem.put(fileBytes[i]);
				bo += (filenamelengths[i] & 0xFF);
				headerAssem.position(bo);
				//Dateigröße unkomprimiert
				headerAssem.put(fileSizes[i]);
				bo += 8;
				headerAssem.position(bo);
				//Dateigröße komprimiert
				headerAssem.put(fileSizesComp[i]);
				bo += 8;
				headerAssem.position(bo);
				//Die Startoffset-Position
				headerAssem.put(offsets[i]);
				bo += 8;
				headerAssem.position(bo);
				//Das Flag
				headerAssem.put(flags[i]);
				bo += 4;
				headerAssem.position(bo);
			}
		header = headerAssem.array();
		achv.seek(8);
		achv.write(header);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		preloadHeader();
	}

	/**
	 * Dumps all data into Directory (refactor)
	 * @param path Target Directory (directory will be created if not exist)
	 */
	public void dumpAllIntoDirectory(String path){
		try{
			long[] fileoffsets = this.header_foffsets;
			long[] filesizes = this.header_fsizes;
			String[] filenames = this.header_fnames;
			int[] flags = this.header_flags;
			long[] cprsize = this.header_fcompsizes;
			for(int i=0;i<fileoffsets.length;i++){
				long offs = fileoffsets[i];
				String fn = resolveEntryPath(path, filenames[i]);
				long fs = cprsize[i];
				achv.seek(offs);
				//test if dic exists
				FileTK.ensuredirExistence(fn);
				RandomAccessFile dump = new RandomAccessFile(fn, "rwd");
				dump.setLength(0);
				long dist = fs;
				if((flags[i] & 0x3) != 0x3){
					while(achv.getFilePointer()<fs+offs){
						byte[] buf;
						if(dist>CHUNK_SIZE){
							buf = new byte[CHUNK_SIZE];
							dist-=CHUNK_SIZE;
						}
						else
							buf = new byte[(int) dist];
						achv.read(buf,0,buf.length);
						dump.write(buf);
					}
				}
				else{
					//Gztestzone
					final PipedOutputStream s = new PipedOutputStream();
					    // We need a Piped inputstream, connected before anything is written
					    final PipedInputStream pin = new PipedInputStream(s,CHUNK_SIZE*16);
					    Thread worker = new Thread(new Runnable() {
					      public void run() 
					      {
					        try {
					        	GZIPInputStream decomp = new GZIPInputStream(pin);
					        	Thread.sleep(30);
					        	int readamount = CHUNK_SIZE;
					        	byte[] buffer = new byte[CHUNK_SIZE];
					        	// a read may give less than a chunk; only -1 ends the data
					        	while((readamount=decomp.read(buffer)) != -1){
					        		dump.write(buffer, 0, readamount);
					        	}
					        } catch (IOException ex) {
					            // THIS IS something bad, it must not happen
					            ex.printStackTrace();
					        } catch (InterruptedException ex) {
								ex.printStackTrace();
							}
					      }
					    });
					  worker.start();
					  //Gztest Zone end
					while(achv.getFilePointer()<fs+offs){
						byte[] buf;
						if(dist>CHUNK_SIZE){
							buf = new byte[CHUNK_SIZE];
							dist-=CHUNK_SIZE;
						}
						else
							buf = new byte[(int) dist];
						achv.read(buf,0,buf.length);
						s.write(buf);
					}
					// the end of the data ends the worker, and the file is closed once it is done
					s.close();
					try {
						worker.join();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				dump.close();
			}
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}
	public void extractFileToDisk(String achvpath, String destdir){
		try{
			int pos = arraytools.getElemPosInArray(header_fnames, achvpath);
			achv.seek(header_foffsets[pos]);
			//test if directory exists
			String target = resolveEntryPath(destdir, achvpath);
			FileTK.ensuredirExistence(target);
			RandomAccessFile dump = new RandomAccessFile(target, "rwd");
			dump.setLength(0);
			// the bytes stored in the archive: the compressed size, which is the size of an
			// uncompressed entry
			long fs = header_fcompsizes[pos];
			long readInVol = header_fcompsizes[pos];
			long offs = header_foffsets[pos];
			if((header_flags[pos] & 0x3) != 0x3){
			while(achv.getFilePointer()<fs+offs){
				byte[] buf;
				if(readInVol>CHUNK_SIZE){
					buf = new byte[CHUNK_SIZE];
					readInVol-=CHUNK_SIZE;
				}
				else
					buf = new byte[(int) readInVol];
				achv.read(buf,0,buf.length);
				dump.write(buf);
			}
			}
			else{
				//GZIP-Stream zum Entpacken der Datei
				final PipedOutputStream s = new PipedOutputStream();
				    // We need a Piped inputstream, connected before anything is written
				    final PipedInputStream pin = new PipedInputStream(s,CHUNK_SIZE*16);
				    Thread worker = new Thread(new Runnable() {
				      public void run() 
				      {
				        try {
				        	GZIPInputStream decomp = new GZIPInputStream(pin);
				        	Thread.sleep(30);
				        	int readamount = CHUNK_SIZE;
				        	byte[] buffer = new byte[CHUNK_SIZE];
				        	// a read may give less than a chunk; only -1 ends the data
				        	while((readamount=decomp.read(buffer)) != -1){
				        		dump.write(buffer, 0, readamount);
				        	}
				        } catch (IOException ex) {
				            // THIS IS something bad, it must not happen
				            ex.printStackTrace();
				        } catch (InterruptedException ex) {
							ex.printStackTrace();
						}
				      }
				    });
				  worker.start();
				  //Gztest Zone end
				while(achv.getFilePointer()<fs+offs){
				byte[] buf;
				if(readInVol>CHUNK_SIZE){
					buf = new byte[CHUNK_SIZE];
					readInVol-=CHUNK_SIZE;
				}
				else
					buf = new byte[(int) readInVol];
				achv.read(buf,0,buf.length);
				s.write(buf);
			}
				// the end of the data ends the worker, and the file is closed once it is done
				s.close();
				try {
					worker.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
		}
		dump.close();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}
	private static String resolveEntryPath(String baseDir, String entryName) throws IOException {
		String target = baseDir + File.separator + entryName;
		File baseFile = new File(baseDir + File.separator).getCanonicalFile();
		File targetFile = new File(target).getCanonicalFile();
		if (!targetFile.toPath().startsWith(baseFile.toPath())) {
			throw new IOException("Entry outside target directory: " + entryName);
		}
		return target;
	}
	public String getFileContent(String archivefile){
		try{
			extractFileToDisk(archivefile, System.getenv("temp"));
			RandomAccessFile temp = new RandomAccessFile(System.getenv("temp") + File.separator + archivefile, "r");
			byte[] target = new byte[(int) temp.length()];
			temp.read(target);
			return new String(target);
		}
		catch(IOException ex){
			ex.printStackTrace();
			return "";
		}
		
	}
	public String[] getFileList(){
		return this.header_fnames;
	}
	public void unload(){
		try {
			this.achv.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Opens and extracts a file located at 'archivefile' to the folder
	 * located at 'path'.
	 * @param archivefile
	 * @param path
	 */
	public static void ExtractFilesToPath(String archivefile, String path){
		IZpackage temp = new IZpackage(archivefile);
		temp.dumpAllIntoDirectory(path);
		temp.unload();
	}
	public static void wrapArchive(String archive, String packdir){
		String[] filecontent = FileTK.walkDirectoryRecursively(packdir); 
		ArrayList<String> fnp = new ArrayList<String>();
		String sfxmodpath = null;
		IZpackage temp = new IZpackage(archive);
		for(int i=0;i<filecontent.length;i++){
			String fn = filecontent[i];
			if(!FileTK.isDir(fn)){
					System.out.println("adding FN:"+fn);
					fn = FileTK.getRelativePath(fn, packdir);
					//Fix silly slashes, filesystem handles it as well as the archive: no problems.
					if(File.separator.equals("(.)(.)"))
						fn = fn.substring(2);
					else
						fn = fn.substring(3);
					//FIX - SFXMOD MUST BE LAST IN THE LIST:
					if(fn.contains("sfxmod.jar") && !fn.contains(File.separator))
						sfxmodpath=fn;
					else
						fnp.add(fn);
					System.out.println("added FName:"+fn);
			}
		}
		if(sfxmodpath!=null)
			fnp.add(sfxmodpath);
		temp.createArchive(packdir, fnp.toArray(new String[0]));
		temp.unload();
	}
	public String getPath() {
		return this.packageToRead;
	}
}
