package com.alrofen.TDS.IO.userIO.gui;

import com.alrofen.TDS.IO.fileIO.FileInput;
import com.alrofen.TDS.main.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Window with a command field, the client file list on the left and the server list or text viewer
 * on the right. Both sides start in the relative directory "Wkspace".
 */
public class FileManager extends JFrame {

	/**
	 * Visibility is kept in this flag because isVisible() is overridden to return it. Only
	 * toggleVisible keeps the flag and the real window state in step.
	 */
	private boolean isVisible = false;
	
	private JTextField prompt;
	
	private JTextArea clientTextArea;	//Client file list
	private JTextArea serverTextArea;	//Server file list / ASCII file viewer
	
	private JScrollPane clientArea;
	private JScrollPane serverArea;
	
	/**
	 * These start with 10 slots, but refreshDir and addFile replace them with arrays of other
	 * lengths.
	 */
	private File[] clientFiles = new File[10]; //List of files; clientside.
	private File[] serverFiles = new File[10]; //List of files; serverside.
	
	private String currentClientDirPath = "Wkspace"; //Current client directory.
	private File currentClientDirFile = new File(currentClientDirPath); //Current client directory identifier.
	private String currentServerDirPath = "Wkspace"; //Current server directory.
	private File currentServerDirFile = new File(currentServerDirPath); //Current server directory identifier.
	
	private boolean fileOpen = false; //Defines if a file is opened or not.
	/**
	 * Only type 0 is handled by refreshScreen.
	 */
	private byte fileType = 0; //0 if ASCII, 1 if byte array.
	private String filePath = ""; //Path of file.
	
	private boolean dirOpen = false; //Defines if the file viewer has a directory on display or not.
	
	public FileManager(int width, int height) {
		super("File Manager"); //Creates window and sets title.
		setMaximumSize(new Dimension(width,height)); //Set maximum window size.
		setMinimumSize(new Dimension(width,height)); //Set minimum window size.
		setPreferredSize(new Dimension(width,height)); //Sets preferred window size.
		setLocationRelativeTo(null); //Centers the window on screen.
		setResizable(false);
		// Closing this window exits the whole application.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		prompt = new JTextField(10);
		prompt.addActionListener(new ActionListener() { //Adds an action listener to {prompt}.
			
			@Override
			public void actionPerformed(ActionEvent e) { //Listen for when {prompt} is actionned.
					String msg = e.getActionCommand().trim(); //Detect action command.
					
					// Blank input is ignored. The trimmed text goes to GUIManager.fileCommand.
					if(!msg.equalsIgnoreCase("")) MAIN.getGUIManager().fileCommand(msg); //Send command to be executed.
					
					prompt.setText(""); //Reset text field.
				}
			});
		
		clientTextArea = new JTextArea(10,31); //Create client file area.
		clientTextArea.setEditable(false);
		clientArea = new JScrollPane(clientTextArea);
		// The leading spaces roughly centre the heading in the area.
		clientTextArea.setText("                                        Client Files:\nCurrent Directory: " + currentClientDirPath + "\n\n");
		
		serverTextArea = new JTextArea(10,31); //Create server file area.
		serverTextArea.setEditable(false);
		serverArea = new JScrollPane(serverTextArea);
		serverTextArea.setText("                                        Server Files:\nCurrent Directory: " + currentServerDirPath + "\n\n");
		
		add(prompt, BorderLayout.NORTH);
		add(clientArea, BorderLayout.WEST);
		add(serverArea, BorderLayout.EAST);
		
	}
	
	public String getClientDirPath() { //Return identification of current client directory.
		return currentClientDirPath;
	}
	
	public String getServerDirPath() { //Return identification of current server directory.
		return currentServerDirPath;
	}
	
	/**
	 * true selects client, false selects server. The path is stored as given, with no existence
	 * check.
	 */
	public void changeDir(String path, boolean clientorserver) { //Change directory to path [String path], and reset directory identifier to path.
		if(clientorserver) {
			currentClientDirPath = path;
			currentClientDirFile = new File(path);
		} else {
			currentServerDirPath = path;
			currentServerDirFile = new File(path);
		}
	}
	
	public void openASCIIFile(File file) { //Open and display an ASCII file [arg(0)].
		if(!file.exists()) { //If file doesn't exist terminate procedure.
			MAIN.getGUIManager().getTerminal().displayMessage("ERR: [FILEMANAGER]Error reading file '" + file.getName() + "' ... Error: File doesn't exist."); //Display system error message.
			return; //Terminate procedure.
		}
		
		if(file.isDirectory()) { //If {file} is not a file, but a directory, change the current client directory to {file}.
			// Only the name is appended, so the directory is assumed to sit directly inside the
			// current client directory.
			changeDir(currentClientDirPath + "/" + file.getName(), true);
			MAIN.getGUIManager().getTerminal().displayMessage("ERR: [FILEMANAGER]Error reading file '" + file.getName() + "' ... Error: File is directory, changing directory..."); //Notify system.
			return; //Terminate procedure.
		}
		
		String[] lines = FileInput.readFile(file, -1); //Load file, read all lines.
		
		if(lines == null) { //If the file could not be opened or read, terminate procedure.
			MAIN.getGUIManager().getTerminal().displayMessage("ERR: [FILEMANAGER]Error reading file '" + file.getName() + "' ... Error: File could not be read."); //Display system error message.
			return; //Terminate procedure.
		}
		
		filePath = file.getAbsolutePath();	//Relay info to filemanager.
		fileOpen = true;
		fileType = 0;
		
		// The viewer reuses the server area. refreshScreen stops drawing the server list there
		// while a file is open.
		serverTextArea.setText("");
		
		for(int i = 0; i < lines.length; i++) { //Print file to text area.
			serverTextArea.append(lines[i] + "\n");
		}
	}
	
	public void closeFile() {	//Closes an opened a file.
		fileOpen = false;
		filePath = "";
		fileType = 0;
		// Requests the server list again and redraws, which brings back the server list view.
		refreshDir();
	}
	
	public void toggleVisible() { //Toggles the visibility of the file manager.
		if(isVisible) {
			isVisible = false;
			setVisible(false);
		}
		else {
			isVisible = true;
			setVisible(true);
		}
	}
	
	@Override
	public boolean isVisible() { //Returns the visibility of the file manager.
		return isVisible;
	}
	
	/**
	 * The client list has no duplicate check and never grows. When no slot is free, the file is
	 * not stored. The server list skips duplicates by File.equals and grows by one when full.
	 */
	public void addFile(File file, boolean clientorserver) { //Adds file [File file] to list. boolean identifies if file is client or server. True == client, False == server
		
		if(clientorserver) {
			for(int i = 0; i < clientFiles.length; i++) { //Find vacant file slot and append file to it.
				if(clientFiles[i] == null) {
					clientFiles[i] = file;
					return;
				}
			}
			refreshScreen(false);
			
		} else {
			//check for duplicate.
			for(int i = 0; i < serverFiles.length; i++) { //Return if file already exists in array.
				if(file.equals(serverFiles[i])) return;
			}
			
			for(int i = 0; i < serverFiles.length; i++) { //Find vacant file slot and append file to it.
				if(serverFiles[i] == null) {
					serverFiles[i] = file;
					refreshScreen(true);
					return;
				}
			}
			
			File[] temp = serverFiles; //Make copy of {serverFiles}.
			serverFiles = new File[serverFiles.length + 1]; //Increase size of {serverFiles} by one to make room for new file.
			for(int ii = 0; ii < temp.length; ii++) { //Transfer contents of {temp} to {serverFiles}.
				serverFiles[ii] = temp[ii];
			}
			
			// The recursive call now finds the new empty last slot, so it recurses only once.
			addFile(file, false);
		}
	}
	
	public void refreshDir() { //Refreshes the contents of the FileManager's current working directory.
		clientFiles = new File[10]; //Quicker to reset with new array than it is to scavenge through array and replace entries.
		serverFiles = new File[10]; //Quicker to reset with new array than it is to scavenge through array and replace entries.
		
		// Replaces the 10-slot array at once. The server list stays empty until addFile fills it
		// again. A directory that is missing or can't be read lists no files.
		clientFiles = currentClientDirFile.listFiles(); //Dump file names from given directory to {clientFiles}.
		if(clientFiles == null) clientFiles = new File[0];
		
		// Asks the server for the listing of the current server path, with the "/FL " prefix.
		MAIN.getSocketManager().sendMsg("/FL " + currentServerDirPath); //Send file list request to server.
		// Redraws the client side only. The server side is redrawn as addFile receives entries.
		refreshScreen(false);
	}
	
	public void refreshScreen(boolean server) { //Update the screen using the current file contents.
		
		clientTextArea.setText("                                        Client Files:\nCurrent Directory: " + currentClientDirPath + "\n\n");
		for(int i = 0; i < clientFiles.length; i++) {
			if(clientFiles[i] != null) clientTextArea.append(clientFiles[i].getName() + "\n"); //Append file name to area.
		}
		
		// The server list is drawn only when no file is open, so an open file stays in view.
		if(!fileOpen && server) {
			serverTextArea.setText("                                        Server Files:\nCurrent Directory: " + currentServerDirPath + "\n\n");
			for(int i = 0; i < serverFiles.length; i++) {
				if(serverFiles[i] != null) serverTextArea.append(serverFiles[i].getName() + "\n");
			}
		}
		
		// An open text file is re-read from disk on each refresh, so changes on disk appear. A
		// file that has vanished is forgotten.
		if(fileOpen) {
			if(fileType == 0) {
				File file = new File(filePath);
				
				if(file.exists()) openASCIIFile(file);
				else {	//File has been deleted or moved. Forget file.
					filePath = "";
					fileOpen = false;
					fileType = 0;
				}
			}
		}
	}
	
}
