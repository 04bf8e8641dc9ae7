// Stand-in for the MuPDF library's MuPDFCore (com.artifex.mupdf, native, not served): it renders
// nothing; what it reports about a document (whether it needs a password, its page count) is read
// from the file with Apache PDFBox.
package com.artifex.mupdf;

import android.content.Context;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {
    private final File file;
    private boolean needsPassword;
    private int pageCount;

    /**
     * Opens the PDF at filename; throws when it is missing or no PDF.
     */
    public MuPDFCore(Context context, String filename) throws Exception {
        file = new File(filename);
        try {
            read(null);
        } catch (InvalidPasswordException e) {
            needsPassword = true;
        }
    }

    private void read(String password) throws IOException {
        PDDocument document = password == null ? Loader.loadPDF(file) : Loader.loadPDF(file, password);
        try {
            pageCount = document.getNumberOfPages();
        } finally {
            document.close();
        }
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    /**
     * True when the password opens the document; then its pages can be counted.
     */
    public boolean authenticatePassword(String password) {
        try {
            read(password);
            needsPassword = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return pageCount;
    }

    /**
     * Nothing is ever edited here.
     */
    public boolean hasChanges() {
        return false;
    }

    public void stopAlerts() {
    }

    public void save() {
    }

    public void onDestroy() {
    }
}
