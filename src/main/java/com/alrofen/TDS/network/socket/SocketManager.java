package com.alrofen.TDS.network.socket;

import com.alrofen.TDS.IO.fileIO.FileInput;
import com.alrofen.TDS.main.MAIN;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * A class responsible for I/O to and from a server.
 */

public class SocketManager implements Runnable
{
	// Initialize network related references.
	private Socket connection;
	private boolean connected = false;
	private DataInputStream input;
	private DataOutputStream output;
	
	// Amount of bytes to read next; starts at the size of a length header.
	private int inputLength = "/ML 1099511627776".getBytes().length;
	
	// Target path for file data received from the server.
	private String filePath = "";
		
	/**
	 * A method used to try to connect to a server IP through a port.
	 * 
	 * @param IP	The server address.
	 * @param port	The server port.
	 */
	
	public void connect(String IP, int port)
	{
		try
		{
			connection = new Socket(IP, port);
			input = new DataInputStream(connection.getInputStream());
			output = new DataOutputStream(connection.getOutputStream());
			connected = true;
			MAIN.getGUIManager().getTerminal().displayMessage("SYSTEM: Successfully joined server through port " + port + " over IP " + IP);
		}
		catch(Exception e)
		{
			System.out.println("ERR: Could not connect through port " + port + " over IP " + IP);
			MAIN.getGUIManager().getTerminal().displayMessage("ERR: Could not connect through port " + port + " over IP " + IP);
			connection = null;
			input = null;
			output = null;
			connected = false;
		}
		
	}
	
	/**
	 * A method that sets the amount of bytes to read in the next read.
	 * 
	 *@param length		The length of any forecasted data sent in a specific read.
	 */
	
	// The inputLength variable is used as a statement of amount of bytes to read.
	
	public void setInputLength(int length)
	{
		this.inputLength = length;
	}
	
	/**
	 * A method that gets the FP (file path) reference.
	 * 
	 * @return		The current file path.
	 */
	
	public String getFilePath()
	{
		return this.filePath;
	}
	
	/**
	 * A method that allows changing the FP reference.
	 * 
	 * @param path		An absolute path in String format.
	 */
	
	public void setFilePath(String path)
	{
		this.filePath = path;
	}
	
	/**
	 * A method used to upload a file to a server.
	 * 
	 * @param file		The file to upload; directories are uploaded recursively.
	 */
	
	public void uploadFile(File file)
	{
		// 1. Handle if file is a directory.
		
		if(file.isDirectory())
		{
			File files[] = file.listFiles();

			// A directory that can't be listed is skipped.
			if(files == null)
				return;
			
			for(int i = 0; i < files.length; i++)
			{
				uploadFile(files[i]);
			}
			
			return;
		}
		
		// 2. Handle server file path creation.
		sendMsg("/FP " + file.getPath());
		
		// 3. Handle remote file creation.
		try
		{
			sendMsg("/FU " + (new String(FileInput.fileToBytes(file), "UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			// Discard file.
		}
	}
	
	/**
	 * A method used to download files from a server
	 * 
	 * @param path		The path of the file to request.
	 */
	
	public void downloadFile(String path)
	{
		sendMsg("/FD " + path);
	}
	
	
	
	/**
	 * A method responsible for sending data through the output stream to the server.
	 * A fixed-size length header is written before the message.
	 * 
	 * @param msg		A String containing information that is needed to be sent to the server.
	 */
	
	public void sendMsg(String msg)
	{
		byte buffer[] = msg.getBytes();
		
		try
		{
			byte byteAmount[] = new byte[("/ML " + 1099511627776L).getBytes().length];
			byte temp[] = ("/ML " + buffer.length).getBytes();
			
			for(int i = 0; i < temp.length; i++)
			{
				byteAmount[i] = temp[i];
			}
			
			output.write(byteAmount, 0, byteAmount.length);
			output.write(buffer, 0, buffer.length);			
		}
		catch(Exception e)
		{
			System.out.println("ERR: Could not send data to server.");
		}
	}
	
	/**
	 * A method that returns whether or not a socket is connected.
	 * 
	 * @return		Whether a connection is established. TRUE = CONNECTED
	 */	
	
	public boolean isConnected()
	{
		return this.connected;
	}
	
	/**
	 * Reads messages from the server while connected and passes them to the SocketInterpreter.
	 * The amount of bytes read each time is given by the inputLength variable.
	 */
	
	@Override
	public void run()
	{
		// --- Read from server if connected ---
		
		while(MAIN.running)
		{
			// Do not run readings if isConnected returns false.
			
			if(connected)
			{
				byte buffer[] = new byte[this.inputLength];
				
				try
				{
					input.readFully(buffer, 0, this.inputLength);
					System.out.println("SYSTEM: Received information from server: " + (new String(buffer, "UTF-8")));
					SocketInterpreter.interpretData(new String(buffer, "UTF-8"));
				}
				catch (IOException e)
				{
					System.out.println("ERR: Error receiving information from server.");
					// The stream is closed or broken, so stop reading until the next connect.
					connected = false;
				}
			}			
			
			// Make reading from server cool down a little constantly.
			try
			{
				Thread.sleep(50);			
			}
			catch(Exception e){}
		}
	}
}
