package com.alrofen.TDS.IO.userIO.gui;

import com.alrofen.TDS.main.MAIN;

import java.io.File;

/**
 * Owns the terminal and file manager windows and parses their commands. As a Runnable, it keeps
 * the visible file manager refreshed.
 */
public class GUIManager implements Runnable {
	
	private Terminal terminal;
	private FileManager fileManager;
	
	public GUIManager() {
		// Terminal shows itself when constructed. FileManager stays hidden until
		// /togglefilemanager.
		terminal = new Terminal(500,250); //Initialize GUI.
		fileManager = new FileManager(700,800);
	}
	
	public void sendCommand(String command) { //Call upon a new command triggered event.
		// Splits on single spaces, so consecutive spaces produce empty arguments.
		String[] args = splitCommand(command, " ");
		
		
		if(args[0].equalsIgnoreCase("/help") || args[0].equalsIgnoreCase("/h")) { //Help command.
			// One extra argument is accepted but ignored. The same command list is always shown.
			if(args.length > 2) { //If there are too many arguments.
				terminal.displayMessage("ERR: Excess arguments; max of two. Usage is: </help> <command>");
				return;
			}
			terminal.displayMessage("SYSTEM: Commands - /help or /h, /connect, /command, /to");
			return;
		}
		else if(args[0].equalsIgnoreCase("/connect")) { //Connect to specified server.
			// Needs exactly two arguments: host and port.
			if(args.length != 3) { //If the IP and port arguments are not both given.
				terminal.displayMessage("ERR: Usage is: </connect> <IP> <port>");
				return;
			}
			
			// This only checks that the port is an integer. Its range is not checked here.
			try { //Check for invalid port number.
				Integer.parseInt(args[2]);
			} catch(Exception e) {
				System.out.println("ERR: Failed to connect - Invalid port."); //Notify system of invalid port.
				MAIN.getGUIManager().getTerminal().displayMessage("ERR: Port must be a number. Port " + args[2] + " is not applicable.");
				return;
			}
			
			MAIN.getSocketManager().connect(args[1], Integer.parseInt(args[2])); //Connect to given IP and port.
		}
		else if(args[0].equalsIgnoreCase("/togglefilemanager")) {
			fileManager.toggleVisible();
			terminal.displayMessage("SYSTEM: FileManager toggled."); //Display local system message.
		}
		else if(args[0].equalsIgnoreCase("/cls")) {
			terminal.clearScreen();
		} else { //If none of the commands have been called, try to send them to the server.
			// Terminal trims input and skips blank lines, so args[0] has at least one character.
			// Plain text is sent as a message with "/M ". Unknown slash commands are sent whole
			// with "/C ".
			if(!args[0].substring(0, 1).equalsIgnoreCase("/")) { //If the first sequence doesn't start with "/", it is meant for broadcast.
				if(MAIN.getSocketManager().isConnected()) MAIN.getSocketManager().sendMsg("/M " + command);
				else terminal.displayMessage("ERR: Not connected to server, must be connected to server to communicate. Use /h or /help for help.");
				return;
			} else if(MAIN.getSocketManager().isConnected()) {
				MAIN.getSocketManager().sendMsg("/C " + command);
				return;
			}
			
			terminal.displayMessage("ERR: Not connected to server, must be connected to server to use server-side commands. Use /h or /help for help.");
		}
	}
	
	public void fileCommand(String command) { //Handle a command entered in the FileManager.
		String[] args = splitCommand(command, " ");
		
		if(args[0].equalsIgnoreCase("/open")) {	//Open file or directory from client.
			if(args.length < 2) {	//If meant to open specified file, but no file name is given.
				terminal.displayMessage("ERR: [FILEMANAGER]Invalid use of command. Usage is: /open <FILEPATH>");
				return;
			}
			
			// Everything after the first space is the path, so names with spaces are kept. For
			// example, "/open my notes.txt" gives "<clientDir>/my notes.txt".
			File file = new File(fileManager.getClientDirPath() + "/" + command.substring(args[0].length() + 1, command.length())); //Identify file to be opened. Relative path through command using current directory in FileManager.
			
			if(!file.exists()) {
				terminal.displayMessage("ERR: [FILEMANAGER]File '" + file.getName() + "' does not exist"); //Display non-existant file message.
				return;
			}
			fileManager.openASCIIFile(file); //Attempt to open file.
			return;
		}
		else if(args[0].equalsIgnoreCase("/close")) {	//Close an open file.
			if(args.length != 1) {	//Close command takes no arguments.
				terminal.displayMessage("ERR: [FILEMANAGER]Invalid use of command. Usage is: /close"); //Display contextual error message.
				return;
			}
			
			fileManager.closeFile();	//Send closefile command to FileManager.
			return;
		}
		else if(args[0].equalsIgnoreCase("/upload")) {		//Upload file to server.
			if(args.length < 2) { //If no file name is given.
				terminal.displayMessage("ERR: [FILEMANAGER]Invalid use of command. Usage is: /upload <filepath>"); //Display contextual error message.
				return;
			}
			File toUpload = new File(fileManager.getClientDirPath() + "/" + command.substring(args[0].length() + 1, command.length())); //Identify file.
			
			if(!toUpload.exists()) { //If file doesn't exist, inform user.
				terminal.displayMessage("ERR: [FILEMANAGER]File '" + toUpload.getName() + "' does not exist, terminating upload process...");
				return;
			}
			
			MAIN.getSocketManager().uploadFile(toUpload); //Attempt to upload file to server.
			return;
		}
		else if (args[0].equalsIgnoreCase("/download") ) { //If downloading from server file list.
			if(args.length < 2) {
				terminal.displayMessage("SYSTEM: [FILEMANAGER]Invalid use of command. Usage is: /download < file>");
				return;
			}
			
			// The name is sent as typed. It is not joined with the current server directory.
			String fileName = command.substring(args[0].length() + 1, command.length());
			
			MAIN.getSocketManager().downloadFile(fileName);
			return;
		}
		else if(args[0].equalsIgnoreCase("/cd")) {
			
			if(args.length < 3) {
				terminal.displayMessage("ERR: [FILEMANAGER]Invalid use of command. Usage is: /cd <client/server> <directory>");
				return;
			}
			
			//Get paths of files and directories.
			args[2] = command.substring(args[0].length() + 1 + (args[1].length() + 1), command.length());
			String[] directories = null;
			
			//Replace all backslashes '\' with a forward slash '/'.
			String dirPath = args[2].replace('\\', '/');
			directories = splitCommand(dirPath, "/"); //Split {dirPath} into an array for each directory/file. This is necessary as a string cannot be searched as a file.
			
			if(args[1].equalsIgnoreCase("client") || args[1].equalsIgnoreCase("c")) {
				// A first segment whose second character is ':' counts as a drive path, such as
				// "C:" or "D:", and is used as typed. A path starting with '/' has an empty first
				// segment and is resolved relative to the current directory.
				if(!(directories[0].length() > 1 && directories[0].substring(1,2).equalsIgnoreCase(":"))) {	//If path given does not direct to a separate drive, i.e. not 'C:', then continue using current working directory to build full path.
					File dirFile = new File(fileManager.getClientDirPath());
					for(int i = 0; i < directories.length; i++) {
						// ".." steps up, and stays at a directory that has no parent. Other segments
						// are checked one at a time, so the directory stays unchanged at the first
						// missing or non-directory segment.
						if(directories[i].equalsIgnoreCase("..")) dirFile = dirFile.getParentFile() != null ? dirFile.getParentFile() : dirFile;
						else {
							dirFile = new File(dirFile.getPath() + "/" + directories[i]);
							
							if(!dirFile.exists()) { //If given directory doesn't exist.
								terminal.displayMessage("ERR: [FILEMANAGER]Directory '" + directories[i] + "' does not exist, terminating directory change."); //Display error message when non-existant directory.
								return; //Return to end procedure.
							}
							if(!dirFile.isDirectory()) {
								terminal.displayMessage("ERR: [FILEMANAGER]Directory '" + directories[i] + "' is a file, not a directory, terminating directory change.");
								return;
							}
						}
					}
					
					fileManager.changeDir(dirFile.getPath(), true); //Finally, change to new directory, and tell FM to update {dirFile} to directory specified by user.
				} else fileManager.changeDir(dirPath, true); //If full path to directory is given.
				fileManager.refreshDir(); //Update directory-sensitive screen, such as file manager screen and file browser screen.
			}
			else if(args[1].equalsIgnoreCase("server") || args[1].equalsIgnoreCase("s")) {
				// The server directory is resolved only as text. Its segments are not checked
				// locally, and no refresh is triggered here.
				if(!(directories[0].length() > 1 && directories[0].substring(1,2).equalsIgnoreCase(":"))) {	//If path given does not direct to a separate drive, i.e. not 'C:', then continue using current working directory to build full path.
					File dirFile = new File(fileManager.getServerDirPath());
					for(int i = 0; i < directories.length; i++) {
						if(directories[i].equalsIgnoreCase("..")) dirFile = dirFile.getParentFile() != null ? dirFile.getParentFile() : dirFile; //A directory with no parent stays.
						else dirFile = new File(dirFile.getPath() + "/" + directories[i]);
					}
					fileManager.changeDir(dirFile.getPath(), false);
				} else fileManager.changeDir(dirPath, false); //If full path to directory is given.
			}
			else {
				terminal.displayMessage("ERR: [FILEMANAGER]Invalid argument '" + args[1] + "' ... Valid arguments are: client, server, c, s");
				return;
			}
			return;
		}
		else {	//Unrecognized command.
			terminal.displayMessage("ERR: [FILEMANAGER]Command '" + args[0] + "' not recognized"); //Display error message.
			return; //Return and end procedure.
		}
	}

	/**
	 * Each single character is compared with {splitVal}, so only one-character separators work.
	 * Adjacent, leading or trailing separators give empty strings, for example "a//b" gives
	 * ["a","","b"]. An empty string gives a one-element array holding null.
	 */
	public String[] splitCommand(String command, String splitVal) { //Splits string [String command] by {splitVal}, and returns the parts in an array.
		
		int spaces = 0; //Identify number of separators.
		int argCounter = 0;
		int lastPos = 0;
		
		for(int i = 0; i < command.length(); i++) { //For every character in command.
			if(command.substring(i, i + 1).equalsIgnoreCase(splitVal)) spaces++; //If detected character is a separator.
		}
		String[] args = new String[spaces + 1]; //Number of separators plus one.
		
		for(int i = 0; i < command.length(); i++) { //Loop through command.
			if(command.substring(i, i + 1).equalsIgnoreCase(splitVal)) { //If character is a separator.
				
				args[argCounter] = command.substring(lastPos, i); //Add this command from {command} into index of {args}.
				lastPos = i + 1; //Set last character position of argument to detected separator position plus one in order to skip the separator.
				argCounter++; //Increment to the next {args} index.
			}
			// On the last character, the text after the final separator fills the last slot, index
			// {spaces}.
			if(i == command.length() - 1) { //On last loop, add last command to {args}.
				args[spaces] = command.substring(lastPos, i + 1); //Add last {command} argument.
			}
		}
		return args; //Return constructed array.
	}
	
	public Terminal getTerminal() { //Returns current populated instance of Terminal.
		return terminal;
	}
	
	public FileManager getFileManager() { //Returns current populated instance of FileManager.
		return fileManager;
	}
	
	@Override
	public void run() {
		// Polls every 500 ms while MAIN.running is true, and refreshes only while the file manager
		// is shown. Exceptions are swallowed so the loop keeps going.
		while(MAIN.running) {
			try {
				if(fileManager.isVisible()) {
					fileManager.refreshDir();
				}
				Thread.sleep(500);
			} catch(Exception e) {}
		}
	}

}
