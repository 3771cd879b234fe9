/*
 * Stand-in for the Team Development Server, which can't be had here: a small working replacement,
 * written from the client's SocketManager and SocketInterpreter, to try the client against. It is
 * not part of the client's build or tests, and has no server-side commands of its own.
 *
 * Run with the JDK alone: java stubs/TeamDevelopmentServer.java PORT FOLDER
 * It listens on 127.0.0.1:PORT and keeps its files under FOLDER; the client's server folder
 * Wkspace is FOLDER/Wkspace.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamDevelopmentServer implements Runnable
{
	// Every message, both ways, follows a header '/ML n' padded with zero bytes to this length.
	private static final int HEADER_LENGTH = "/ML 1099511627776".getBytes().length;
	
	private static final List<TeamDevelopmentServer> clients = new ArrayList<>();
	private static Path folder;
	
	private final Socket socket;
	private final DataInputStream input;
	private final DataOutputStream output;
	
	// Where the next '/FU' data is stored, as set by '/FP'.
	private Path filePath;
	
	public static void main(String[] args) throws IOException
	{
		folder = Paths.get(args[1]).toAbsolutePath().normalize();
		Files.createDirectories(folder.resolve("Wkspace"));
		
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Team Development Server stand-in on 127.0.0.1:" + args[0] + ", files in " + folder);
		
		while(true)
		{
			new Thread(new TeamDevelopmentServer(server.accept())).start();
		}
	}
	
	private TeamDevelopmentServer(Socket socket) throws IOException
	{
		this.socket = socket;
		input = new DataInputStream(socket.getInputStream());
		output = new DataOutputStream(socket.getOutputStream());
	}
	
	@Override
	public void run()
	{
		synchronized(clients)
		{
			clients.add(this);
		}
		System.out.println("Client joined: " + socket.getRemoteSocketAddress());
		
		try
		{
			while(true)
			{
				byte header[] = new byte[HEADER_LENGTH];
				input.readFully(header);
				String length = new String(header, StandardCharsets.UTF_8).trim();
				
				if(!length.startsWith("/ML "))
					throw new IOException("Not a length header: " + length);
				
				byte data[] = new byte[Integer.parseInt(length.substring(4))];
				input.readFully(data);
				interpret(new String(data, StandardCharsets.UTF_8));
			}
		}
		catch(IOException | RuntimeException e)
		{
			System.out.println("Client left: " + socket.getRemoteSocketAddress() + " (" + e + ")");
		}
		
		synchronized(clients)
		{
			clients.remove(this);
		}
		
		try
		{
			socket.close();
		}
		catch(IOException e){}
	}
	
	private void interpret(String msg) throws IOException
	{
		int space = msg.indexOf(' ');
		String command = space < 0 ? msg : msg.substring(0, space);
		String argument = space < 0 ? "" : msg.substring(space + 1);
		
		if(command.equals("/M"))
		{
			synchronized(clients)
			{
				for(TeamDevelopmentServer client : clients)
				{
					try
					{
						client.send(msg);
					}
					catch(IOException e){}
				}
			}
		}
		else if(command.equals("/C"))
		{
			send("/N The command " + argument.split(" ")[0] + " is not available on this server.");
		}
		else if(command.equals("/FL"))
		{
			Path directory = resolve(argument);
			
			if(directory == null || !Files.isDirectory(directory))
				return;
			
			try(DirectoryStream<Path> entries = Files.newDirectoryStream(directory))
			{
				for(Path entry : entries)
				{
					send("/FL " + entry.getFileName());
				}
			}
		}
		else if(command.equals("/FP"))
		{
			filePath = resolve(argument);
		}
		else if(command.equals("/FU"))
		{
			if(filePath == null)
			{
				send("/N No file path was given before the upload; nothing stored.");
				return;
			}
			
			Files.createDirectories(filePath.getParent());
			Files.write(filePath, argument.getBytes(StandardCharsets.UTF_8));
			send("/N Stored " + folder.relativize(filePath));
			filePath = null;
		}
		else if(command.equals("/FD"))
		{
			Path file = resolve(argument);
			
			if(file == null)
				return;
			
			if(!Files.isRegularFile(file))
			{
				send("/N File " + argument + " was not found.");
				return;
			}
			
			send("/FP " + argument);
			send("/FD " + new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		}
		else
		{
			send("/N Unknown message " + command);
		}
	}
	
	// The path inside FOLDER, or null, with a notice to the client, when it leaves FOLDER.
	private Path resolve(String path) throws IOException
	{
		try
		{
			Path resolved = folder.resolve(path.replace('\\', '/')).normalize();
			
			if(resolved.startsWith(folder))
				return resolved;
		}
		catch(InvalidPathException e){}
		
		send("/N Path " + path + " leaves the server folder; refused.");
		return null;
	}
	
	private synchronized void send(String msg) throws IOException
	{
		byte data[] = msg.getBytes(StandardCharsets.UTF_8);
		
		output.write(Arrays.copyOf(("/ML " + data.length).getBytes(), HEADER_LENGTH));
		output.write(data);
		output.flush();
	}
}
