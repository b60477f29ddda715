// Stand-in for the PDF viewer library's 2.x error listener (see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
