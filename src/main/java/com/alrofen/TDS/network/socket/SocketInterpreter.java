package com.alrofen.TDS.network.socket;

import com.alrofen.TDS.IO.fileIO.FileOutput;
import com.alrofen.TDS.main.MAIN;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This class is responsible for interpreting each command received from the server.
 * The SocketManager passes every message it reads to this class.
 */

public class SocketInterpreter
{	
	/**
	 * This method interprets any data given as the first argument to the method.
	 * 
	 * @param	msg		The information in String format that needs to be interpreted.
	 */
	
	public static void interpretData(String msg)
	{
		String args[] = splitCommand(msg, " ");		
		
		// An empty message splits into a single null argument; it is read as an empty command.
		if(args[0] == null)
			args[0] = "";
		
		// Any message other than a length header is followed by a header-sized read.
		if(!args[0].equalsIgnoreCase("/ML"))
		{
			MAIN.getSocketManager().setInputLength(("/ML " + 1099511627776L).getBytes().length);
		}
		
		/**
		 * Server notice command; concatenates all arguments into a server message.
		 */
		
		if(args[0].equalsIgnoreCase("/N"))
		{
			if(args.length < 2)
				return;
			
			String message = "SERVER: ";
	
			for(int i = 1; i < args.length; i++)
			{
				message += args[i] + " ";
			}
			
			MAIN.getGUIManager().getTerminal().displayMessage(message);
		}
		
		else if(args[0].equalsIgnoreCase("/M"))
		{
			if(args.length < 2)
				return;
			
			String message = "";
	
			for(int i = 1; i < args.length; i++)
			{
				message += args[i] + " ";
			}
			
			MAIN.getGUIManager().getTerminal().displayMessage(message);
		}
		
		/**
		 * File configuration command. Used for transfer of files.
		 * 
		 * Subcommands:
		 * "/FP path" sets the file path used for the following data.
		 * "/FD data" writes the data to the current file path.
		 * "/FL path" adds a file from the client directory to the file manager.
		 */
		
		else if(args[0].regionMatches(true, 0, "/F", 0, 2))
		{
			if(args.length < 2)
			{
				System.out.println("ERR: Invalid argument amount. File configuration terminated.");
				return;
			}
			
			// Maps the server path into the client directory, dropping its first component.
			
			if(args[0].substring(2, args[0].length()).equalsIgnoreCase("P"))
			{
				String dirPath = msg.substring(args[0].length()+1, msg.length());
				String directories[] = splitCommand(dirPath.replace('\\', '/'), "/");
				String path = MAIN.getGUIManager().getFileManager().getClientDirPath();
				
				for(int i = 1; i < directories.length; i++)
				{
					path += "/" + directories[i];
				}
				
				if(!isInsideDirectory(MAIN.getGUIManager().getFileManager().getClientDirPath(), path))
				{
					System.out.println("ERR: File path outside of client directory. File configuration terminated.");
					return;
				}
				
				MAIN.getSocketManager().setFilePath(path);
			}
			
			if(args[0].substring(2, args[0].length()).equalsIgnoreCase("D"))
			{
				FileOutput.createFile(MAIN.getSocketManager().getFilePath(), true);
				FileOutput.bytesToFile(MAIN.getSocketManager().getFilePath(), msg.substring(args[0].length()+1, msg.length()).getBytes());
			}
			
			if(args[0].substring(2, args[0].length()).equalsIgnoreCase("L"))
			{
				File file = new File(MAIN.getGUIManager().getFileManager().getClientDirPath() + "/" +  msg.substring(args[0].length()+1, msg.length()));
				
				if(!isInsideDirectory(MAIN.getGUIManager().getFileManager().getClientDirPath(), file.getPath()))
				{
					System.out.println("ERR: File path outside of client directory. File configuration terminated.");
					return;
				}
				
				MAIN.getGUIManager().getFileManager().addFile(file, false);
			}
			
			return;
		}
		
		/**
		 * Input length configuration command. Sets the amount of bytes to read for the next message.
		 */
		
		else if(args[0].equalsIgnoreCase("/ML"))
		{
			if(args.length != 2)
			{
				System.out.println("ERR: Invalid amount of arguments in input length configuration.");
				return;
			}
			
			try
			{
				MAIN.getSocketManager().setInputLength(Integer.parseInt(args[1].trim()));
			}
			catch(Exception e)
			{
				System.out.println(args[1]);
				System.out.println("ERR: Input length configuration value not a numerical number");
			}

			return;
		}
	}
	
	private static boolean isInsideDirectory(String baseDir, String path)
	{
		try
		{
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			return target.startsWith(base);
		}
		catch(InvalidPathException e)
		{
			return false;
		}
	}
	
	/**
	 * A method that splits a command up using a second variable splitVal.
	 * 
	 * @param 		command		A string containing a command that needs to be split into a string array of commands.
	 * @param 		splitVal	A string containing the separator (for example whitespace (" ")) that needs to be a split from.
	 * @return		args		A string array containing all commands that were separated by the splitVal string.
	 */
	
	public static String[] splitCommand(String command, String splitVal)
	{
		// It takes two pointers to split a specific command into multiple arguments.
		
		int spaces = 0;
		int argCounter = 0;
		int lastPos = 0;
		
		// The following code block checks how many separator values exist in the command variable.
		
		for(int i = 0; i < command.length(); i++)
		{
			if(command.substring(i, i+1).equalsIgnoreCase(splitVal))
				spaces++;
		}
		
		String args[] = new String[spaces+1];
		
		// The following code block separates the String values depending on separator value placement.
		
		for(int i = 0; i < command.length(); i++)
		{			
			if(command.substring(i, i+1).equalsIgnoreCase(splitVal))
			{
				args[argCounter] = command.substring(lastPos, i);
				lastPos = i+1;
				argCounter++;
			}
			
			if(i == command.length()-1)
				args[spaces] = command.substring(lastPos, i+1);
		}
		
		// Return the set of commands split by the separator value.
		
		return args;
	}
	
}
