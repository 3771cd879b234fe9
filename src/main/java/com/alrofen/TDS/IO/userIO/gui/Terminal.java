/*
 * Provides a fixed-size terminal window: a text field on top and a read-only scrolling log below.
 * Entered text is trimmed, echoed to the log with "> " and handed to the GUI manager's
 * sendCommand. displayMessage and clearScreen let other code add to or wipe the log.
 */
package com.alrofen.TDS.IO.userIO.gui;

import com.alrofen.TDS.main.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Terminal extends JFrame {

	private JPanel panel;
	private JButton enterButton;
	private JTextField prompt;
	
	private JTextArea log;
	private JScrollPane textLog;
	
	public Terminal(int width, int height) {
		super("Terminal"); //Creates window and sets title.
		this.setMaximumSize(new Dimension(width,height)); //Set maximum window size.
		this.setMinimumSize(new Dimension(width,height)); //Set minimum window size.
		this.setPreferredSize(new Dimension(width,height)); //Sets preferred window size.
		this.setLocationRelativeTo(null); //Centers the window on screen.
		this.setResizable(false);
		// Closing this window ends the whole program.
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		prompt = new JTextField(10);
		prompt.setText("");
		prompt.setEditable(true);
		prompt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String msg = e.getActionCommand().trim();
				if(!msg.equalsIgnoreCase("")) {
					// The echo is written before dispatch, so the typed command shows above any
					// reply that sendCommand logs.
					displayMessage("> " + msg);
					MAIN.getGUIManager().sendCommand(msg);
				}
				// The field is cleared even when the input was blank.
				prompt.setText("");
			}
		});
		add(prompt, BorderLayout.NORTH);
		
		log = new JTextArea(12,5);
		log.setText("");
		log.setEditable(false);
		textLog = new JScrollPane(log);
		
		add(textLog, BorderLayout.SOUTH);
		
		// Shown as soon as it is built, unlike the file manager, which starts hidden.
		this.setVisible(true);
	}
	
	public void displayMessage(String msg) { //Show message in terminal log.
		log.append(msg + "\n");
	}
	
	public void clearScreen() { //Clear the terminal screen
		log.setText("");
	}
}
