/*
 * Opens game resources either from inside an archive file or directly from the classpath. loadPak
 * reads an archive's directory and appends one entry per named file to a static list shared by all
 * callers; open then matches a path's last segment against those entries, opens the archive and
 * skips to the entry's start, falling back to the plain resource when nothing matches or the
 * archive cannot be opened. loadPak must run before open for any archive lookup to succeed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PakInputStream extends DataInputStream
{
	private static Vector entries = new Vector(0, 1);

	public Attribute entry = null;

	private PakInputStream (InputStream inputstream)
	{
		super(inputstream);
	}

	public static PakInputStream open (String path)
	{
		PakInputStream pakinputstream = null;
		InputStream inputstream = null;

		Attribute entry = null;
		Object object = null;
		
		String p = path;

		String s[];
		if ((s = StringUtils.split('/', path)) != null && s.length > 0)
		{
			p = s[s.length - 1];
		}

		for (int i = 0; i < entries.size(); i++)
		{
			Attribute candidate = (Attribute)entries.elementAt(i);
			// The first matching entry wins, so when two archives hold the same name the one
			// loaded first is used.
			if (candidate.value.compareTo(p) == 0)
			{
				entry = candidate;
				break;
			}
		}

		if (entry != null)
		{
			try
			{
				object = new Object();
				inputstream = object.getClass().getResourceAsStream(entry.name);
				inputstream.skip(entry.start);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		if (inputstream == null)
		{
			try
			{
				object = new Object();
				
				// An empty path throws here; the catch leaves the stream null and open returns
				// null.
				if (path.charAt(0) == '/')
				{
					inputstream = object.getClass().getResourceAsStream(path);
				}
				else
				{
					inputstream = object.getClass().getResourceAsStream("/" + path);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		if (inputstream != null)
		{
			pakinputstream = new PakInputStream(inputstream);
			if (entry != null)
			{
				pakinputstream.entry = entry;
			}
		}
		return pakinputstream;
	}

	public final int available () throws IOException
	{
		// For an archive entry this is the length stored in its directory record.
		return entry != null ? entry.end : super.available();
	}

	public static void loadPak (String p)
		throws IOException, NullPointerException
	{
		byte ar[];
		InputStream inputstream = null;
		DataInputStream datainputstream = null;

		try
		{
			Object object = new Object();
			inputstream = object.getClass().getResourceAsStream(p);
			datainputstream = new DataInputStream(inputstream);

			ar = new byte[12];
			datainputstream.readFully(ar);
			datainputstream.close();

			// The 12-byte header holds three little-endian ints: an identifier, the directory's
			// byte offset and the directory's size.
			int ident	= readInt(ar, 0);
			int offset	= readInt(ar, 4);
			int size	= readInt(ar, 8);
			if(ident != 0x53525769 && ident != 0x4B434150)
			{
				throw new NullPointerException("no ident");
			}

			// Directory entries are 64 bytes: a zero-terminated name, then start at 56 and length at 60.
			int count = size / 64;

			ar = new byte[size];

			InputStream inputstream2 = object.getClass().getResourceAsStream(p);
			DataInputStream datainputstream2 = new DataInputStream(inputstream2);

			inputstream2.skip(offset);

			datainputstream2.readFully(ar);
			inputstream2.close();

			// Entry 2, for example, begins at byte 128, with its start at 184 and its length at
			// 188.
			for(int i = 0; i < count; i++)
			{
				int j;
				for(j = 0; ar[i * 64 + j] != 0; j++) {}
				// Records with an empty name are skipped.
				if(j > 0)
				{
					String name = new String(ar, i * 64, j);

					int start = readInt(ar, i * 64 + 56);
					int end   = readInt(ar, i * 64 + 60);

					// A zero start or length throws, and the empty catch below ends loading
					// quietly; entries added before it remain in the list.
					if(end > 0 && start > 0)
					{
						Attribute entry = new Attribute();
						entry.name = p;
						entry.value = name;
						entry.start = start;
						entry.end = end;
						entries.addElement(entry);
					}
					else
					{
						throw new NullPointerException("bad pak info");
					}
				}
			}
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Reads a little-endian 32-bit int.
	 */
	private static int readInt (byte[] b, int offset)
	{
		// Bytes 01 02 00 00 from offset on give 0x0201, that is 513.
		return (b[offset + 3] & 0xFF) << 24 |
				(b[offset + 2] & 0xFF) << 16 |
				(b[offset + 1] & 0xFF) << 8  |
				(b[offset + 0] & 0xFF) << 0;
	}
}
