/*
 * Background thread that reads origine, destinazione and intervallo without a window. It then
 * repeatedly copies the whole origine tree into a new timestamp-named folder under destinazione,
 * sleeping intervallo minutes between copies. Every outcome goes to SaveUI.showEvent, and an
 * interrupt during the sleep ends the thread.
 */
package com.pelladex.save;

import com.pelladex.common.business.PropertyManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.stream.Stream;

/* Servizio che salva la cartella di origine nella destinazione ogni intervallo di minuti */
public class SaveThread extends Thread {
	private SaveUI ui = null;

	public SaveThread(SaveUI ui) {
		this.ui = ui;
	}

	public void run() {
		String origine = null;
		String destinazione = null;
		long intervallo = 0;
		try {
			Properties props = new PropertyManager(null).loadProperty(false, true, false);
			origine = props.getProperty("origine");
			destinazione = props.getProperty("destinazione");
			// A missing intervallo also throws here, since parseLong gets null, and the catch
			// turns it into the settings message below.
			intervallo = Long.parseLong(props.getProperty("intervallo"));
		}
		catch(Exception e) {
			/* file illeggibile o intervallo non numerico */
			origine = null;
		}
		if (origine == null || destinazione == null) {
			ui.showEvent("Impostare le proprietà in \"Proprietà\" e riavviare il servizio");
			return;
		}

		ui.showEvent("Servizio avviato: salvataggio di " + origine + " ogni " + intervallo + " minuti");
		while (true) {
			// Each run gets a fresh folder named with eight date digits, a dash and six time
			// digits.
			Path target = Paths.get(destinazione, new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
			try {
				copy(Paths.get(origine), target);
				ui.showEvent("Salvataggio completato: " + origine + " copiato in " + target);
			}
			catch(Exception e) {
				// A failed copy is only logged; the loop retries at the next interval.
				ui.showEvent("Errore nel salvataggio: " + e);
			}
			try {
				// Minutes to milliseconds: intervallo 5 sleeps 300000 ms.
				sleep(intervallo * 60000);
			}
			catch(InterruptedException e) {
				return;
			}
		}
	}

	/* Copia l'albero sotto from nella nuova cartella to */
	private void copy(Path from, Path to) throws Exception {
		// Files.walk yields a directory before its contents, so each folder exists before its
		// files are copied; the root relativizes to an empty path and becomes to itself.
		try (Stream<Path> files = Files.walk(from)) {
			Iterator<Path> it = files.iterator();
			while (it.hasNext()) {
				Path file = it.next();
				Path copy = to.resolve(from.relativize(file));
				if (Files.isDirectory(file)) Files.createDirectories(copy);
				else Files.copy(file, copy);
			}
		}
	}
}
