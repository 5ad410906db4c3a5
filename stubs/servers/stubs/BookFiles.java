// Builds the SQLite files of the stand-ins for the maker's book server and search server (the
// catalogue Books.db, Book-<n>.db, Bookmarks.db) and CrossRefs.txt, from SampleData. Used by the
// tests and the start; main/writeBundled writes the app's bundled copies into src/main/assets.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BookFiles
{
	/** Page codec: UTF-8 -> zlib deflate -> AES/CBC/PKCS5Padding, zero key, zero IV. */
	public static byte[] encode(String text)
	{
		try
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(zipped, new Deflater()))
			{
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
			return c.doFinal(zipped.toByteArray());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Connection open(File dbFile) throws SQLException
	{
		dbFile.getAbsoluteFile().getParentFile().mkdirs();
		dbFile.delete();
		return DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
	}

	/** Books.db: v1.0 (bundled) or v1.1 (served: book 106 added, book 101 at Ver 1.1). */
	public static void writeCatalogue(File dbFile, boolean v11) throws SQLException
	{
		try (Connection c = open(dbFile); Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE Books(Id INTEGER PRIMARY KEY, Title TEXT, Aurhor INTEGER, Research INTEGER,"
					+ " Category INTEGER, Language INTEGER, Ver REAL, Volume TEXT, Death TEXT, Print TEXT, DateOfPrint TEXT)");
			s.executeUpdate("CREATE TABLE Dictionary(Id INTEGER PRIMARY KEY, Type INTEGER, Value TEXT)");
			try (PreparedStatement p = c.prepareStatement("INSERT INTO Dictionary VALUES(?,?,?)"))
			{
				for (Object[] d : SampleData.DICTIONARY)
				{
					p.setInt(1, (Integer) d[0]);
					p.setInt(2, (Integer) d[1]);
					p.setString(3, (String) d[2]);
					p.executeUpdate();
				}
			}
			try (PreparedStatement p = c.prepareStatement("INSERT INTO Books VALUES(?,?,?,?,?,?,?,?,?,?,?)"))
			{
				for (SampleData.Book b : SampleData.BOOKS.values())
				{
					double ver = v11 ? b.ver11 : b.ver10;
					if (ver == 0)
						continue;
					p.setInt(1, b.id);
					p.setString(2, b.title);
					p.setInt(3, b.author);
					p.setInt(4, b.research);
					p.setInt(5, b.category);
					p.setInt(6, b.language);
					p.setDouble(7, ver);
					p.setString(8, b.volume);
					p.setString(9, b.death);
					p.setString(10, b.print);
					p.setString(11, b.dateOfPrint);
					p.executeUpdate();
				}
			}
		}
	}

	/** Book-<n>.db with Pages, 'Desc' (Ver = the served catalogue's Ver) and TOC. */
	public static void writeBook(File dbFile, int bookId) throws SQLException
	{
		SampleData.Book b = SampleData.BOOKS.get(bookId);
		if (b == null)
			throw new IllegalArgumentException("no sample book " + bookId);
		try (Connection c = open(dbFile); Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE Pages(Id INTEGER PRIMARY KEY, No TEXT, Text BLOB, FootNote BLOB)");
			s.executeUpdate("CREATE TABLE 'Desc'(Ver REAL, Justified INTEGER)");
			s.executeUpdate("CREATE TABLE TOC(Id INTEGER PRIMARY KEY, PageId INTEGER, Title TEXT)");
			s.executeUpdate("INSERT INTO 'Desc' VALUES(" + b.ver11 + "," + b.justified() + ")");
			try (PreparedStatement p = c.prepareStatement("INSERT INTO Pages VALUES(?,?,?,?)"))
			{
				for (int i = 0; i < b.pages.size(); i++)
				{
					String[] pg = b.pages.get(i);
					p.setInt(1, i);
					p.setString(2, pg[0]);
					p.setBytes(3, encode(pg[1]));
					p.setBytes(4, encode(pg[2]));
					p.executeUpdate();
				}
			}
			try (PreparedStatement p = c.prepareStatement("INSERT INTO TOC VALUES(?,?,?)"))
			{
				for (int i = 0; i < b.toc.size(); i++)
				{
					p.setInt(1, i + 1);
					p.setInt(2, (Integer) b.toc.get(i)[0]);
					p.setString(3, (String) b.toc.get(i)[1]);
					p.executeUpdate();
				}
			}
		}
	}

	/** Bookmarks.db with an empty Bookmarks table. */
	public static void writeBookmarks(File dbFile) throws SQLException
	{
		try (Connection c = open(dbFile); Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE Bookmarks(BookNo INTEGER, PageNo INTEGER, TimeStamp TEXT)");
		}
	}

	/** CrossRefs.txt: UTF-8 lines "<bookNo>\t<name>". */
	public static void writeCrossRefs(File file) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (String[] r : SampleData.CROSS_REFS)
			sb.append(r[0]).append('\t').append(r[1]).append('\n');
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The app's bundled copies: Books.db (catalogue v1.0), Bookmarks.db, CrossRefs.txt. */
	public static void writeBundled(File assetsDir) throws Exception
	{
		writeCatalogue(new File(assetsDir, "Books.db"), false);
		writeBookmarks(new File(assetsDir, "Bookmarks.db"));
		writeCrossRefs(new File(assetsDir, "CrossRefs.txt"));
	}

	/** Usage: BookFiles [assetsDir] (default src/main/assets). */
	public static void main(String[] args) throws Exception
	{
		File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
		writeBundled(dir);
		System.out.println("wrote Books.db, Bookmarks.db, CrossRefs.txt to " + dir.getAbsolutePath());
	}

	private BookFiles()
	{
	}
}
