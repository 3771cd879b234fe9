package com.alrofen.TDS.IO.fileIO;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Static helpers that write to disk. Errors are printed to standard output, not thrown.
 */
public class FileOutput {
	
	/**
	 * Keeps the first {off} lines of the file, then writes lines[0..len-1], and drops everything
	 * after. For example, a 5-line file with off=2 and len=1 ends as old line 1, old line 2,
	 * lines[0]. The new lines are taken from the start of {lines}, not from {off}.
	 */
	public static void writeFile(File file, String[] lines, int off, int len) {
		BufferedWriter writer = null;
		
		if(!file.exists()) {
			System.out.println("ERR: File '" + file.getName()  + "' does not exist."); //Not only will this function not write to a non-existant file, it will not create a file first. Use the dedicated file creation method FileOutput.createFile(String, boolean).
			return;
		}
		
		String[] oldFile = FileInput.readFile(file, off); //Store unchanged data in file so that it can be rewritten to the file. Must happen before the writer truncates the file.
		
		//Created writer to given file.
		try {
			writer = new BufferedWriter(new FileWriter(file)); //Try to create writer for given file.
		} catch (Exception e) {
			System.out.println("ERR: Error creating file writer. Terminating writing process."); //Notify system of failed file writer creation.
			return;
		}
		
		//Write unchanged lines from {oldFile} to file.
		for(int i = 0; i < off; i++) {
			try {
				// Kept lines that came back null, because the file was shorter than {off}, become
				// blank lines. This pads the file out to {off} lines.
				if(oldFile[i] == null) writer.write("\n");
				else writer.write(oldFile[i] + "\n");
			} catch(Exception e) {
				System.out.println("ERR: Failed to write to file '" + file.getName() + "'"); //Notify system of failed line write and that file.
			}
		}
		
		//Write new data to file.
		for(int i = 0; i < len; i++) {
			try {
				writer.write(lines[i]); //Write a single line from {lines}.
				
				// The last new line gets no newline after it, so the file ends without one. With
				// len 0, the file ends after the newline of the last kept line.
				if(i == len - 1) break; //Break loop if last line has been reached.
				
				writer.write("\n"); //Add newline character, allowing for next line to be read and differentiated.
			} catch (Exception e) {
				System.out.println("ERR: Failed to write to file '" + file.getName() + "'"); //Notify system of failed line write and that file.
			}
		}
		
		try {
			writer.close(); //Close writing process.
		} catch (IOException e) {
		}
		return;
	}
	
	
	/**
	 * Returns 0 on success, and 1 when the path already exists or creation fails.
	 */
	public static byte createFile(String path, boolean fileOrDir) { //TRUE: FILE | FALSE: DIR
		
		File file = new File(path); //Create identification of file.
		
		if(file.exists()) return 1; //Return code 1: File already exists.
		
		if(fileOrDir) { //If {fileOrDir} is true, a file is to be created. If false, a directory is to be created.
			try {
				// A bare name with no parent directory makes getParentFile() null. The exception
				// that follows is caught and reported as 1.
				file.getParentFile().mkdirs(); //Create parent directory(ies).
				if(!file.createNewFile()) return 1; //Create file.
			} catch(Exception e) {
				return 1;
			}
		}
		else if(!fileOrDir) { //Create directory(ies).
			try {
				if(!file.mkdirs()) return 1;
			} catch(Exception e) {
				return 1;
			}
		}
		
		return 0; //Return exit code 0. Operation success.
	}

	
	
	/**
	 * Writes {buffer} to {path}, replacing any existing contents. A missing file and its parent
	 * directories are created first.
	 */
	public static void bytesToFile(String path, byte[] buffer) {
		
		DataOutputStream output = null;
		
		if(!(new File(path).exists())) { //If file doesn't exist.
			createFile(path,true); //Create file using path, {true} tells it to create a file and not to create a directory.
		}
		
		//Create file writer to given file.
		try {
			 output = new DataOutputStream(new FileOutputStream(path)); //Create output for given file.
		} catch (Exception e) {
			System.out.println("ERR: Failed to create data output stream: file doesn't exist, terminating operation..."); //Notify system of failed file creation process.
			return;
		}
		
		try {
			output.write(buffer); //Write byte array to file.
			output.close(); //Close file writer.
		} catch(Exception e) {
			System.out.println("ERR: Failed to write data to file '" + new File(path).getName() + "'"); //Notify system of failed file write and file name.
			try { output.close(); } catch(Exception e1) {} //Close file writer.
		}
	}
	
}
