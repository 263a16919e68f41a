/*
 * Reads a UTF-8 text resource into 60 lines at construction, keeping up to 350 characters per
 * line, and serves them by index through getLine. Blank lines and lines past the end of the stream
 * are stored as null. An index outside 0 to 59 returns an error text that contains the index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class TextResource {
    private String[] lines;
    
    {
        this.lines = new String[60];
    }
    
    public TextResource(final String path) {
        // The resource is read once; later getLine calls never touch the stream.
        this.lines = readLines(this.lines, this.getClass().getResourceAsStream(path), 350, this.lines.length);
    }
    
    private static String[] readLines(String[] result, final InputStream inputStream, final int maxLineLength, final int lineCount) {
        // If the stream is null or the reader cannot be created, the exception is swallowed and
        // the initial array of 60 nulls is returned.
        try {
            final Reader reader = new InputStreamReader(inputStream, "UTF-8");
            final char[] buffer = new char[maxLineLength];
            result = new String[lineCount];
            try {
                // After the stream ends, each further readLine returns null, so a short file
                // leaves null entries at the end.
                for (int i = 0; i < lineCount; ++i) {
                    result[i] = readLine(reader, buffer);
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex2) {}
            }
        }
        catch (Exception ex3) {}
        return result;
    }
    
    /**
     * Reads up to a line feed or end of stream and skips carriage returns; a line longer than the
     * buffer is cut at the buffer's length and the rest of it is skipped.
     */
    private static String readLine(final Reader reader, final char[] buffer) throws IOException {
        String string = null;
        try {
            boolean reading = true;
            int length = 0;
            while (reading) {
                final int read;
                switch (read = reader.read()) {
                    case 10:
                    case -1: {
                        reading = false;
                        continue;
                    }
                    case 13: {
                        continue;
                    }
                    default: {
                        if (length < buffer.length) {
                            buffer[length++] = (char)read;
                        }
                        continue;
                    }
                }
            }
            // An empty line and the end of the stream both give null, so callers cannot tell them
            // apart.
            if (length == 0) {
                string = null;
            }
            else {
                string = new String(buffer, 0, length);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    /**
     * Only mode 0 is handled; any other mode, like an out-of-range index, yields the error text.
     */
    private String checkedLine(final int index, final int mode) {
        switch (mode) {
            case 0: {
                if (index > -1 && index < this.lines.length) {
                    return this.lines[index];
                }
                break;
            }
        }
        return "error al leer linea " + index;
    }
    
    public final String getLine(final int index) {
        return this.checkedLine(index, 0);
    }
}
