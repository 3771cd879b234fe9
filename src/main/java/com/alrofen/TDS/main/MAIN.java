package com.alrofen.TDS.main;

import com.alrofen.TDS.IO.fileIO.FileOutput;
import com.alrofen.TDS.IO.userIO.gui.GUIManager;
import com.alrofen.TDS.network.socket.SocketManager;

/**
 * The main class is the class containing the main method.
 */

public class MAIN
{
	// Initiate necessary data, containers and classes in memory.
	
	@SuppressWarnings("unused")
	private static SocketManager socketManager;
	
	private static GUIManager guiManager;
	
	@SuppressWarnings("unused")
	private static Thread socketManagerThread, guiManagerThread;
	
	public static boolean running = true;
	
	public static void main(String[] args)
	{
		// Create the client workspace folder, if missing, before the FileManager lists it.
		FileOutput.createFile("Wkspace", false);
		
		// Initialize thread based classes' variables.
		socketManager = new SocketManager();
		guiManager = new GUIManager();
		
		// Initialize threads.
		socketManagerThread = new Thread(socketManager);
		guiManagerThread = new Thread(guiManager);
		
		// Start threads.
		socketManagerThread.start();
		guiManagerThread.start();
		
		guiManager.getTerminal().displayMessage("SYSTEM: Team Development Client has been successfully started.");
		
		while(running)
		{
			try
			{
				Thread.sleep(1000);				
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * A method that returns a reference in the main class to the GUIManager instance currently used by the program.
	 * 
	 * @return 		A GUIManager reference.
	 */
	
	public static GUIManager getGUIManager()
	{
		return MAIN.guiManager;
	}
	
	/**
	 * A method that returns a reference to the socketManager instance currently used by the program.
	 * 
	 * @return 		A socketManager reference.
	 */
	
	public static SocketManager getSocketManager()
	{
		return socketManager;
	}
}
