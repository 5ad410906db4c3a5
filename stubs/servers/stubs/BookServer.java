// Stand-in for the maker's book server (context /services.ashx): update check (ac=1), the
// catalogue v1.1 as a zipped Books.db (ac=2) and each book as a zipped Book-<id>.db (ac=3&id=n),
// built on demand from SampleData. Used by the tests and the start.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class BookServer implements HttpHandler
{
	private static final Map<String, byte[]> ZIPS = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			Map<String, String> q = StubServers.query(ex);
			String ac = q.getOrDefault("ac", "");
			if (ac.equals("1"))
				StubServers.sendJson(ex, "{\"status\":1,\"data\":{\"data_version\":" + SampleData.DATA_VERSION
						+ ",\"app_version\":" + SampleData.APP_VERSION + "}}");
			else if (ac.equals("2"))
				sendZip(ex, "Books.db", 0);
			else if (ac.equals("3"))
			{
				int id;
				try
				{
					id = Integer.parseInt(q.getOrDefault("id", "").trim());
				}
				catch (NumberFormatException e)
				{
					id = -1;
				}
				if (SampleData.BOOKS.containsKey(id))
					sendZip(ex, "Book-" + id + ".db", id);
				else
					StubServers.send(ex, 404, "text/plain", new byte[0]);
			}
			else
				StubServers.sendJson(ex, "{\"status\":2}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StubServers.send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** bookId 0 = the catalogue v1.1. */
	private static void sendZip(HttpExchange ex, String name, int bookId) throws Exception
	{
		byte[] zip = ZIPS.get(name);
		if (zip == null)
		{
			File dir = Files.createTempDirectory("stub-books").toFile();
			File db = new File(dir, name);
			if (bookId == 0)
				BookFiles.writeCatalogue(db, true);
			else
				BookFiles.writeBook(db, bookId);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(bytes))
			{
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(db.toPath()));
				out.closeEntry();
			}
			db.delete();
			dir.delete();
			zip = bytes.toByteArray();
			ZIPS.put(name, zip);
		}
		StubServers.send(ex, 200, "application/zip", zip);
	}
}
