package com.alrofen.TDS.IO.fileIO;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Static helpers that read from disk. Failures are printed to standard output and returned as null
 * rather than thrown.
 */
public class FileInput {
	
	//Get file object from filepath. Filepath is directory + filename, i.e. home/user/server.jar Returns null if file doesn't exist.
	public static File getFile(String path) {
		File tempfile = new File(path);
		
		if(tempfile.exists()) return tempfile;
		return null;
	}
	
	
	//Return file object named {name} by searching directory {path} and its subdirectories. Returns null if the file cannot be found.
	public static File findFile(String path, String name) {
		File directory = new File(path);
		
		// A path that is missing or is a plain file gives null.
		if(!directory.isDirectory()) return null; //Checks if input is a directory.
		if(!directory.exists()) return null; //Checks if given directory exists.
		
		File[] files = directory.listFiles(); //Generates array of files within that directory.
		if(files == null) return null; //A directory that can't be read is skipped.
		
		// The search is depth-first, so a subdirectory listed earlier is searched fully before
		// later entries in this directory. listFiles gives no fixed order, so with duplicate names
		// either match may win.
		for(int i = 0; i < files.length; i++) { //Loops through each file in directory.
			// A directory with a matching name is returned too, not only regular files.
			if(files[i].getName().equals(name)) return files[i]; //Returns that file
			if(files[i].isDirectory()) { //Searches subdirectory.
				File found = findFile(files[i].getAbsolutePath(), name); //Transfers search process to subdirectory.
				if(found != null) return found;
			}
		}
		return null;
	}
	
	
	//Read a text file inputted as a File class object. If {toRead} is negative the whole file is read into an array of unknown size. Returns file data in an array of type String[] split by newline. Returns null if an error occurs.
	public static String[] readFile(File file, int toRead) {
		BufferedReader reader = null;
		
		if(!file.exists()) return null; //Return null if file does not exist.
		
		//Actually read the given file.
		try {
			reader = new BufferedReader(new FileReader(file)); //Open reader on given file.
		} catch (Exception e) {
			System.out.println("ERR: Error setting up file reader, aborting..."); //Notify system on failed file reader location.
			return null; //Return null, operation failed.
		}
		
		if(toRead < 0) { //If {toRead} is negative, the reader will read the entire file.
			// An empty file returns an empty array.
			String[] lines = new String[0]; //No lines yet (empty file).
			int counter = 0;
			
			try {
				while(true) { //Loop until null is reached (end of file).
					String temp = reader.readLine(); //Read line.
					
					if(temp == null) { //End of file reached. Variable {temp} is null.
						reader.close(); //End file reading session.
						return lines; //Return lines.
					}
					
					// The array grows by exactly one per line, so for n lines its length ends at
					// n. For example, 3 lines give length 3.
					if(counter == lines.length) { //If {lines} is full, increase its size by one and transfer data.
						String[] temp1 = lines; //Make copy of {lines}.
						lines = new String[lines.length + 1]; //Increase size of {lines} by one.
						for(int i = 0; i < temp1.length; i++) { //Transfer contents of {temp1} to {lines}.
							lines[i] = temp1[i];
						}
					}
					
					lines[counter] = temp; //Add line to {lines}.
					counter++;
				}
			} catch (Exception e) {
				System.out.println("ERR: Error reading file '" + file.getName() + "'"); //Notify system on failed file reading and file name.
				try { reader.close(); } catch(Exception e1) {} //Close file.
				return null; //Return null. Operation failed.
			}
		}
		
		// If the file has fewer than {toRead} lines, the remaining entries stay null because
		// readLine returns null at end of file. A {toRead} of 0 returns an empty array.
		String[] lines = new String[toRead];
		for(int i = 0; i < toRead; i++) { //Read {toRead} lines into {lines}.
			try {
				lines[i] = reader.readLine(); //Read line.
			} catch(Exception e) {
				// A failed line leaves its slot null and reading carries on with the next line.
				System.out.println("ERR: Error reading line from file."); //Notify system on failed line read.
			}
		}
		
		try {
			reader.close(); //Close file.
		} catch(Exception e) {
		}
		return lines; //Return read lines.
	}
	
	
	/**
	 * Reads the whole file into a byte array sized by its length when called. Returns null if the
	 * file can't be opened or read.
	 */
	public static byte[] fileToBytes(File file) {
		byte[] buffer = new byte[(int)file.length()];
		DataInputStream input = null;
		
		//Open stream to given file.
		try {
			input = new DataInputStream(new FileInputStream(file.getPath())); //Set input data stream to given file.
		} catch(FileNotFoundException e) {
			System.out.println("ERR: Failed to create data input stream: File '" + file.getName() + "' not found. File reading aborted..."); //Notify system and file.
			return null; //End function and return null.
		}
		
		try {
			input.readFully(buffer); //Read from input until {buffer} is full.
			input.close(); //Close data stream.
			return buffer; //Return loaded buffer.
		} catch(Exception e) {
			System.out.println("ERR: Failed to read file '" + file.getName() + "'"); //Notify system and file name of failed read process.
			try { input.close(); } catch(Exception e1) {} //Close data stream.
			return null; //Return null.
		}
	}
}
