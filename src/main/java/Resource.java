/*
 * Describes a file-like node that can be read, written, or turned into a URL or a File. It can
 * list its children with or without a name filter, and reach its parent, a child found by one or
 * two names, or a newly created child; fromFile wraps a plain File.
 */
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Abstraction over a file-like node that can hold children; the layout geometry is in BoardRegions.
 */
public interface Resource {

	public abstract InputStream openInputStream();

	public abstract OutputStream openOutputStream() throws IOException;

	public abstract URL toUrl() throws IOException;

	public abstract Resource[] listChildren() throws IOException;

	public abstract String getName();

	public abstract boolean isDirectory();

	public abstract File toFile();

	public abstract Resource[] listFiltered(FilenameFilter filter) throws IOException;

	public abstract Resource getChild(String first, String second)
			throws IOException;

	public abstract Resource getChildByName(String name) throws IOException;

	public abstract Resource getParent();

	/**
	 * Unlike getChildByName, declares no IOException.
	 */
	public abstract Resource peekChild(String name);

	public abstract Resource createChild(String name) throws IOException;

	public abstract Resource fromFile(File file);

}
