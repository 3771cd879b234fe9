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
	
	private static GUIManager GUIManager;
	
	@SuppressWarnings("unused")
	private static Thread socketManagerThread, GUIManagerThread;
	
	public static boolean running = true;
	
	public static void main(String[] args)
	{
		// Create the client workspace folder, if missing, before the FileManager lists it.
		FileOutput.createFile("Wkspace", false);
		
		// Initialize thread based classes' variables.
		socketManager = new SocketManager();
		GUIManager = new GUIManager();
		
		// Initialize threads.
		socketManagerThread = new Thread(socketManager);
		GUIManagerThread = new Thread(GUIManager);
		
		// Start threads.
		socketManagerThread.start();
		GUIManagerThread.start();
		
		GUIManager.getTerminal().displayMessage("SYSTEM: Team Development Client has been successfully started.");
		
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
		return MAIN.GUIManager;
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
