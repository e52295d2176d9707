/*
 * Drives PropertyManager's dialog without a user. answer queues a task that runs inside
 * showWindow's event loop, fills the fields and presses a button. The test then checks both the
 * returned and the saved properties.
 */
package com.pelladex.common.business;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.Test;

public class PropertyManagerTest {

	/* Nella finestra aperta scrive i valori nei campi e preme il bottone */
	private void answer(final Display display, final String button, final String... values) {
		display.asyncExec(() -> {
			int i = 0;
			Control press = null;
			// Expects the dialog as the display's second shell; Text children come in KEYS order,
			// so the values map to origine, destinazione and intervallo.
			for (Control c : display.getShells()[1].getChildren()) {
				if (c instanceof Text) ((Text) c).setText(values[i++]);
				if (c instanceof Button && ((Button) c).getText().equals(button)) press = c;
			}
			press.notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void okSavesAndCancelKeeps() throws Exception {
		new File("config.properties").delete();
		Display display = new Display();
		try {
			PropertyManager manager = new PropertyManager(new Shell(display));
			answer(display, "OK", "/origine", "/destinazione", "5");
			manager.loadProperty(true, false, true);
			Properties saved = new PropertyManager(null).loadProperty(false, true, false);
			assertEquals("/origine", saved.getProperty("origine"));
			assertEquals("/destinazione", saved.getProperty("destinazione"));
			assertEquals("5", saved.getProperty("intervallo"));

			answer(display, "Annulla", "a", "b", "c");
			// After Annulla, both the returned object, reread from the file, and the file itself
			// must still equal what OK saved.
			assertEquals(saved, manager.loadProperty(true, false, true));
			assertEquals(saved, new PropertyManager(null).loadProperty(false, true, false));
		}
		finally {
			display.dispose();
		}
	}
}
