// Stand-in for the PDF viewer library's 2.x PDFView, a renderer that is not served: load() reads the
// document, reports an error when it is not a PDF, else its page count to onLoad and onRender. It draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes);
    }

    public void fitToWidth() {}

    public class Configurator {
        private final File file;
        private final byte[] bytes;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnRenderListener onRender;

        private Configurator(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }

        /**
         * Ignored options that return the Configurator unchanged; the library applies them to
         * swiping, paging, scrolling and drawing.
         */
        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator enableDoubletap(boolean enable) { return this; }
        public Configurator defaultPage(int page) { return this; }
        public Configurator onDraw(Object listener) { return this; }
        public Configurator onPageChange(Object listener) { return this; }
        public Configurator onPageScroll(Object listener) { return this; }
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        /**
         * The password is ignored; the library needs it to open encrypted documents.
         */
        public Configurator password(String password) { return this; }
        public Configurator scrollHandle(Object scrollHandle) { return this; }
        public Configurator enableAntialiasing(boolean enable) { return this; }
        public Configurator spacing(int spacing) { return this; }

        public Configurator onLoad(OnLoadCompleteListener listener) { onLoad = listener; return this; }
        public Configurator onError(OnErrorListener listener) { onError = listener; return this; }
        public Configurator onRender(OnRenderListener listener) { onRender = listener; return this; }

        public void load() {
            // Reads on the main thread, while the library decodes in a background task.
            new Handler(Looper.getMainLooper()).post(this::read);
        }

        private void read() {
            try {
                String text = new String(bytes != null ? bytes : Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) throw new IOException("File is not a PDF document");
                int pages = 0;
                for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
                if (onLoad != null) onLoad.loadComplete(pages);
                // Passes the view's size where the library gives the page size.
                if (onRender != null) onRender.onInitiallyRendered(pages, getWidth(), getHeight());
            } catch (IOException | RuntimeException e) {
                if (onError != null) onError.onError(e);
                else Log.e("PDFView", "load failed", e);
            }
        }
    }
}
