/*
 * Loads config.properties from the working directory and, on request, shows a modal SWT dialog
 * with one text field per key in KEYS. The file is written back only when the dialog is confirmed
 * and saving was asked for. showWindow edits the same props field that loadProperty fills and
 * returns. It blocks in its own event loop, so callers must be on the parent display's thread.
 */
package com.pelladex.common.business;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/* Legge e scrive il file delle proprietà e mostra la finestra per modificarle */
public class PropertyManager {
	private static final String FILE = "config.properties";
	private static final String[] KEYS = {"origine", "destinazione", "intervallo"};

	private Shell parent = null;
	private Properties props = null;
	private boolean confirmed = false;

	public PropertyManager(Shell parent) {
		this.parent = parent;
	}

	/* Legge il file, se esiste; show mostra la finestra, save scrive le proprietà confermate */
	public Properties loadProperty(boolean show, boolean readOnly, boolean save) throws IOException {
		// Rebuilt on every call, so each call rereads the file and drops edits that were never
		// saved; a missing file leaves it empty and the dialog shows "" for each key.
		props = new Properties();
		if (new File(FILE).exists()) {
			try (FileInputStream in = new FileInputStream(FILE)) {
				props.load(in);
			}
		}
		// Short-circuit order: the file is written only if the window was shown, OK was pressed
		// and save is true; with save false, OK edits reach the returned object but not the file.
		if (show && showWindow(readOnly) && save) {
			try (FileOutputStream out = new FileOutputStream(FILE)) {
				props.store(out, null);
			}
		}
		return props;
	}

	/* Mostra la finestra finché non viene chiusa; true se confermata */
	private boolean showWindow(boolean readOnly) {
		final Shell dialog = new Shell(parent, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		dialog.setText("Proprietà");
		dialog.setLayout(new GridLayout(2, false));

		final Text[] fields = new Text[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			new Label(dialog, SWT.NONE).setText(KEYS[i]);
			fields[i] = new Text(dialog, SWT.BORDER);
			fields[i].setLayoutData(new GridData(300, SWT.DEFAULT));
			fields[i].setText(props.getProperty(KEYS[i], ""));
			fields[i].setEditable(!readOnly);
		}

		// Reset for each dialog because the field outlives it; closing from the title bar leaves
		// it false.
		confirmed = false;
		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Annulla");
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if (event.widget == ok) {
					// In read-only mode this rewrites the unchanged values.
					for (int i = 0; i < KEYS.length; i++) props.setProperty(KEYS[i], fields[i].getText());
					confirmed = true;
				}
				dialog.close();
			}
		};
		ok.addListener(SWT.Selection, listener);
		cancel.addListener(SWT.Selection, listener);

		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		// close() disposes the dialog, which ends this nested loop and lets confirmed be returned.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return confirmed;
	}
}
