package com.pelladex.save;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/* Gestisce gli eventi della finestra principale */
public class ShellHandler extends ShellAdapter {

	public ShellHandler(SaveUI ui) {
	}

	/* Ridotta a icona, la finestra si nasconde e resta raggiungibile dalla barra di sistema */
	public void shellIconified(ShellEvent e) {
		((Shell) e.widget).setVisible(false);
	}
}
