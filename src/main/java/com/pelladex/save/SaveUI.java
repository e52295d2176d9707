/*
 * Runs a small SWT desktop app: a window with a properties button and a one-column log table, a
 * system tray icon with show/hide entries, and a background daemon SaveThread that gets a
 * reference to this UI. The constructor builds everything through init, then blocks in the SWT
 * event loop until the shell is disposed. The window is opened and then hidden right away, so the
 * tray menu is how the user brings it up. Other threads add log lines through showEvent, which
 * hands the work to the UI thread.
 */
package com.pelladex.save;

import com.pelladex.common.business.PropertyManager;

import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class SaveUI implements SelectionListener{
	/**
	 * Read only once, in init, to size the shell, so changing these after construction has no
	 * effect on the window.
	 */
	public  static int WIDTH = 700;
	public static  int HEIGHT = 450;
	
	private Shell shell = null;		
	private Display display = null;
	private PropertyManager propMgr = null;
	
	private Table table = null;
	private SaveThread saveThread = null;
	private Button showProp = null;
	
	public static void main(String args[]) {
		new SaveUI();
	}	
	
	/**
	 * Does not return until the shell is disposed, so main stays inside this constructor for the
	 * whole life of the program.
	 */
	public SaveUI() {
		init();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
		display.dispose();
 	}
	
	private void loadUI() {

		shell.setImage(new Image(display,getImageData("images/icon.gif")));
		// Created here, with the shell as parent, so that propertyChanger has a manager to use
		// when the button is pressed.
		propMgr = new PropertyManager(shell);
		
		GridLayout layout = new GridLayout(1,false);
		layout.marginWidth = 4;
		shell.setLayout(layout);

		showProp = new Button(shell,SWT.PUSH);
		showProp.setText("Proprietà");
		showProp.addSelectionListener(this);
		
		createTable();		
		shell.addShellListener(new ShellHandler(this));
	}
	
	/* Carica una immagine dalle risorse da usare sulla barra del programma
		@param filename nome del file da caricare
		@return ImageData del file
	*/
	private ImageData getImageData(String filename) {
		try {
			ClassLoader cl = SaveUI.class.getClassLoader();
			URL url = cl.getResource(filename);
			// Try-with-resources closes the stream once ImageData has read it. A missing resource
			// makes url null, and that exception is caught below like any other, so the method
			// returns null.
			try (java.io.InputStream in = url.openStream()) {
				return new ImageData(in);
			}
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
		return null;
	}	
	
	/*
		Fa apparire la finestra di gestione delle proprietà
	*/
	private void propertyChanger() {

		try {
			propMgr.loadProperty(true,false, true);
			MessageBox mb = new MessageBox(shell,SWT.ICON_WARNING|SWT.OK);
			mb.setMessage("Attenzione! qulora il servizio sia attivo riavviarlo per attivare le nuove proprietà!");
			mb.open();			
		}
		catch(Exception e) {
			MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
			mb.setMessage("Errore in fase di gestione proprietà! Impossibile continuare");
			mb.open();			
			// After the error dialog, any failure while loading or editing properties ends the JVM
			// with exit status 0.
			System.exit(0);
		}
		
	}	
		
	
	public void finalize() throws Throwable {
		if ( (shell != null) && (!shell.isDisposed()) ) shell.dispose();
		super.finalize();
	}
	
	private void init() {
		Display.setAppName("Vela Save Manager 4.0.1");
		display = new Display();
		shell = new Shell(display,SWT.CLOSE|SWT.TITLE|SWT.MIN);
		shell.setText("Vela save Manager 4.0.1");
		shell.setSize(WIDTH,HEIGHT);

		loadUI();
		loadTray();
		// Runs after loadUI, so the table already exists before the thread can call showEvent.
		loadServer();
		
		shell.open();
		// The shell is realized but left hidden; the tray's "Mostra" entry makes it visible again.
		shell.setVisible(false);		
	}
	
	private void loadTray() {	
		Tray tray = shell.getDisplay().getSystemTray();
		if (tray == null) {
			System.out.println("The system tray is not available");
		} 
		else {
			TrayItem item = new TrayItem(tray, SWT.NONE);
			item.setToolTipText("Vela save manager");		
			final Menu menu = new Menu(shell, SWT.POP_UP);
					
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText("Mostra");
			mi.addListener(SWT.Selection,new Listener() {
				public void handleEvent(Event event) {
					shell.setVisible(true);		
					shell.setMinimized(false);
				}
			});

			mi = new MenuItem(menu, SWT.PUSH);
			mi.setText("Nascondi");
			mi.addListener(SWT.Selection,new Listener() {
				public void handleEvent(Event event) {
					shell.setVisible(false);		
				}
			});
					
			// MenuDetect fires when the user asks for the tray icon's context menu, and it pops up
			// the menu built above.
			item.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {					
					menu.setVisible(true);
				}
			});
			item.setImage(new Image(display,getImageData("images/icon.gif")));
		}
	}
	
	
	private void loadServer() {
		saveThread = new SaveThread(this);
		// As a daemon, the thread does not keep the JVM alive once the event loop ends and the
		// display is disposed.
		saveThread.setDaemon(true);
		saveThread.start();
	}
	
	private void createTable() {
		int style = SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION|SWT.HIDE_SELECTION;
		this.table = new Table(shell,style);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);		
		TableColumn column = new TableColumn(table,SWT.NONE);
		// Wider than the 700-pixel window, so the H_SCROLL style lets long log lines be scrolled
		// into view.
		column.setWidth(900);				
		column.setText("Evento log");		
	}
	
	/*
		Mostra un evento nella tabella
	*/
	public void showEvent(String event) {
		// syncExec runs the block on the UI thread and blocks the calling thread until it
		// finishes. This is needed because SWT widgets may only be touched from that thread.
		// setTopIndex(count-1) scrolls to the newest row: after the fifth event, it moves to index
		// 4.
		display.syncExec(new Runnable() {
			public void run() {
				org.eclipse.swt.widgets.TableItem tableItem = new org.eclipse.swt.widgets.TableItem (table, SWT.NONE);
				tableItem.setText(event);
				table.setTopIndex(table.getItemCount()-1);		
			}
		});
	}

	/**
	 * Only showProp registers this listener, so every selection it receives opens the property
	 * dialog.
	 */
	public void widgetSelected(SelectionEvent e) {
		propertyChanger();		
	}

	public void widgetDefaultSelected(SelectionEvent e) {		
	}
	
}
