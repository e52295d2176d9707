/*
 * Starts SaveUI on its own thread, as main would, and reads its widgets through syncCall, since
 * SWT widgets may only be touched on their display's thread. Each test first writes or deletes
 * config.properties. It then polls the event log table until an expected message appears. After
 * each test the shell is disposed and the UI thread is joined.
 */
package com.pelladex.save;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveUITest {
	private Thread thread = null;
	private Display display = null;
	private Shell shell = null;

	@Before
	public void noSettings() {
		new File("config.properties").delete();
	}

	/* Avvia il programma come main */
	private void start() throws Exception {
		thread = new Thread(() -> new SaveUI());
		thread.start();
		// The display belongs to the new thread, so it is found by polling findDisplay for up to
		// 200 × 50 ms.
		for (int i = 0; i < 200 && (display = Display.findDisplay(thread)) == null; i++) Thread.sleep(50);
		assertTrue(waitFor(() -> (shell = display.getShells()[0]) != null));
	}

	/* Attende fino a 10 secondi che la condizione sia vera */
	private boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 tries 50 ms apart give the 10-second limit; an exception, such as no shell yet at
		// index 0, counts as not yet true.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			try {
				if (display.syncCall(condition::call)) return true;
			}
			catch(Exception e) {
			}
		}
		return false;
	}

	/* Attende nel log una riga che contenga il testo */
	private boolean logged(String text) throws Exception {
		return waitFor(() -> {
			// Assumes the log table is the shell's second child.
			for (TableItem row : ((Table) shell.getChildren()[1]).getItems()) if (row.getText().contains(text)) return true;
			return false;
		});
	}

	@After
	public void close() throws Exception {
		display.syncExec(() -> shell.dispose());
		// Waits at most 10 seconds for the UI thread to end.
		thread.join(10000);
	}

	@Test
	public void startsHiddenInTrayAndAsksForSettings() throws Exception {
		start();
		assertTrue(logged("Impostare le proprietà"));
		assertTrue(waitFor(() -> !shell.isVisible()));
		assertEquals(1, (int) display.syncCall(() -> display.getSystemTray().getItemCount()));
		assertEquals("Proprietà Evento log", display.syncCall(() -> ((Button) shell.getChildren()[0]).getText() + " " + ((Table) shell.getChildren()[1]).getColumn(0).getText()));
		display.syncExec(() -> {
			shell.setVisible(true);
			// Sends Iconify directly after showing the shell, which must then be hidden again.
			shell.notifyListeners(SWT.Iconify, new Event());
		});
		assertFalse(display.syncCall(shell::isVisible));
	}

	@Test
	public void savesTheWholeTreeIntoADatedFolder() throws Exception {
		File origine = Files.createTempDirectory("origine").toFile();
		File destinazione = Files.createTempDirectory("destinazione").toFile();
		new File(origine, "sub").mkdir();
		Files.writeString(new File(origine, "a.txt").toPath(), "uno");
		Files.writeString(new File(origine, "sub/b.txt").toPath(), "due");
		// With intervallo 60 only the first save falls within the 10-second wait, so the
		// destination holds a single dated folder.
		Files.writeString(new File("config.properties").toPath(), "origine=" + origine + "\ndestinazione=" + destinazione + "\nintervallo=60");
		start();
		assertTrue(logged("Salvataggio completato"));
		File[] saves = destinazione.listFiles();
		assertTrue(saves[0].getName().matches("\\d{8}-\\d{6}"));
		assertEquals("uno", Files.readString(new File(saves[0], "a.txt").toPath()));
		assertEquals("due", Files.readString(new File(saves[0], "sub/b.txt").toPath()));
	}

	@Test
	public void failedSaveIsLogged() throws Exception {
		// origine names a path expected not to exist, so the walk fails and the error is logged.
		Files.writeString(new File("config.properties").toPath(), "origine=/nessuna\ndestinazione=/tmp\nintervallo=60");
		start();
		assertTrue(logged("Errore nel salvataggio"));
	}
}
