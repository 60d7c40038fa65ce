/*
 * Implements the Resource abstraction over one java.io.File, handing out new FileResource objects
 * for children, the parent and the listed entries. Stream, listing and URL methods pass the file
 * to java.io. Failures come back as IOException or, from openInputStream, as an undeclared
 * FileNotFoundException.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileResource implements Resource {

    FileResource(File parent, String name) throws IOException {
        try {
            file = new File(parent, name);
        } catch (NullPointerException npe) {
            // File(File, String) throws NullPointerException for a null child name, and this turns
            // it into a checked IOException.
            throw new IOException("relativePath is null");
        }
    }

    FileResource(File file) {
        this.file = file;
    }

    /**
     * A missing file surfaces as FileNotFoundException, even though the signature declares none.
     */
    @Override
    public final InputStream openInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // rethrows the checked exception without declaring it
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates the file when it is absent, then opens it truncating, not appending.
     */
    @Override
    public final OutputStream openOutputStream() throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }
        return new FileOutputStream(file.getAbsolutePath(), false);
    }

    @Override
    public final URL toUrl() throws IOException {
        try {
            return file.toURL();
        } catch (MalformedURLException e) {
            throw new IOException("Malformed URL from file " + file);
        }
    }

    @Override
    public final Resource[] listChildren() throws IOException {
        return listFiltered(filter);
    }

    @Override
    public final String getName() {
        return file.getName();
    }

    @Override
    public final boolean isDirectory() {
        return file.exists();
    }

    @Override
    public final File toFile() {
        return (file);
    }

    @Override
    public final Resource[] listFiltered(FilenameFilter ff) throws IOException {
        String files[];
        // File.list returns null when the path is not a listable directory or an I/O error occurs.
        if ((files = file.list(ff)) == null) {
            throw new IOException("Can not list children of IResource " +
                                  toUrl().toString());
        }
        final Resource[] result = new Resource[files.length];
        final File dir = new File(file.getPath());
        final int len = files.length;
        for (int i = 0; i < len; i++) {
            result[i] = new FileResource(dir, files[i]);
        }
        return (result);
    }

    /**
     * Resolves two levels down: for example, ("alice", "matches") gives <this>/alice/matches.
     */
    @Override
    public final Resource getChild(String first, String second) throws IOException {
        return new FileResource(new File(file, first), second);
    }

    @Override
    public final Resource getChildByName(String name) throws IOException {
        return new FileResource(file, name);
    }

    @Override
    public final Resource getParent() {
        return new FileResource(file.getParentFile());
    }

    @Override
    public final Resource peekChild(String name) {
        return new FileResource(new File(file, name));
    }

    /**
     * Only the parent directories are made, so the child file itself is not created.
     */
    @Override
    public final Resource createChild(String name) throws IOException {
        final Resource child = getChildByName(name);
        child.toFile().getParentFile().mkdirs();
        return child;
    }

    @Override
    public final Resource fromFile(File file) {
        return new FileResource(file);
    }

    /**
     * T is inferred as RuntimeException at the call site, so the checked exception passes the
     * compiler undeclared. The return type lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private File file;
    /**
     * listChildren passes this shared filter to listFiltered.
     */
    private final static FilenameFilter filter = new FileNameFilter();
}
