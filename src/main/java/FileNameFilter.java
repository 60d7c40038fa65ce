/*
 * Filename filter that accepts every name in any directory.
 */
import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter implements FilenameFilter
{
	@Override
	public final boolean accept(File directory, String fileName) 
	{
	    return true;
	}
}
