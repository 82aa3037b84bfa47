/*
 * Extracts every entry of a zip file under a destination folder and creates folders as it goes.
 * After each entry, folders included, it tells the listener the running count of entries finished.
 * SetProgressListener has to be called before unzip, because unzip reports every entry to the
 * listener.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips an archive entry by entry, telling the listener how many entries are done.
 */
public class ZipUtils
{
	public interface ProgressListener
	{
		void transferred(int num);
	}

	private ProgressListener listener;

	public void SetProgressListener(ProgressListener listener)
	{
		this.listener = listener;
	}

	public void unzip(String zipPath, String destDir) throws IOException
	{
		ZipFile zipFile = new ZipFile(zipPath);
		// One 64 KB buffer is reused for every file entry in the archive.
		byte[] buffer = new byte[64 * 1024];
		int entriesDone = 0;
		try
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
				}
				else
				{
					// An archive may hold files without separate folder entries, so each file's
					// parent folder is created before the file is written.
					target.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					try
					{
						int read;
						while ((read = in.read(buffer)) > 0)
						{
							out.write(buffer, 0, read);
						}
					}
					finally
					{
						out.close();
						in.close();
					}
				}
				// Counting starts at 1. An archive with one folder and two files reports 1, 2 and
				// 3.
				listener.transferred(++entriesDone);
			}
		}
		finally
		{
			// Runs even when an entry fails. The IOException still propagates, and files already
			// extracted stay on disk.
			zipFile.close();
		}
	}
}
