// Stand-in for the PDF viewer widget (com.github.barteksc.pdfviewer.PDFView), which renders
// through native pdfium: this one renders nothing and only remembers the file it shows.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * A blank View. fromFile(file).load() makes {@link #getFile()} return that file; the file is not
 * read, so a missing or broken file is not noticed.
 */
public class PDFView extends View {

	private File file;

	public PDFView(Context context) {
		super(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Stand-in's read-back: the file last loaded, or null before any load(). */
	public File getFile() {
		return file;
	}

	/** What to show, set up by chained calls and applied by {@link #load()}. */
	public class Configurator {
		private final File source;

		private Configurator(File source) {
			this.source = source;
		}

		public void load() {
			file = source;
			invalidate();
		}
	}
}
