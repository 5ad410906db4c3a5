/*
 * Unit tests of how server replies are parsed and checked. ResponseManager.interpret turns a JSON
 * string into a ResponsePackage holding a status enum and a data object. The fromJSON methods of
 * SearchBooksItem and SearchResultItem turn that data into items. getStatusEqualEnum maps numeric
 * codes to statuses, and RequestManager.CheckResponseAuthentication compares a reply's code with
 * the one that was sent. The class runs under plain Robolectric without AppTest's servers, because
 * only a Context is needed.
 */
package org.braneTor.braneTorBooks.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchBooksItem;
import org.braneTor.braneTorBooks.Managers.OnlineSearch.SearchResultItem;
import org.braneTor.braneTorBooks.Managers.base.braneTorAuth;
import org.braneTor.braneTorBooks.Managers.base.RequestManager;
import org.braneTor.braneTorBooks.Managers.base.ResponseManager;
import org.braneTor.braneTorBooks.Managers.base.ResponseManager.ResponseStatus;

/** How the servers' answers are read. */
@RunWith(RobolectricTestRunner.class)
public class ResponseManagerTest {

	@Test
	public void interpretReadsStatusAndData() throws Exception {
		// The books array becomes a map from BookNo to ResultCount, while total is read as its own
		// field.
		ResponseManager.ResponsePackage pack = ResponseManager.interpret("{\"status\":1,\"data\":{\"total\":3,\"books\":[{\"BookNo\":100,\"ResultCount\":2},{\"BookNo\":101,\"ResultCount\":1}]}}");
		assertEquals(ResponseStatus.STATUS_SUCCESS, pack.responseStatus);
		SearchBooksItem books = SearchBooksItem.fromJSON(pack.data);
		assertEquals(3, books.getTotalCount());
		assertEquals(2, books.getBooksArray().get(100));
		assertEquals(1, books.getBooksArray().get(101));
		// Input that is not JSON, the empty string included, gives null rather than an exception,
		// so callers must check for null.
		assertNull(ResponseManager.interpret("not json"));
		assertNull(ResponseManager.interpret(""));
	}

	@Test
	public void everyServerStatusHasItsEnum() {
		// 220 maps to STATUS_NEED_LOGIN and codes 15 to 18 map to the service and limit statuses.
		// A code with no mapping, such as 13, falls back to NONE.
		assertEquals(ResponseStatus.STATUS_NEED_LOGIN, ResponseManager.interpret("{\"status\":220}").responseStatus);
		assertEquals(ResponseStatus.ServiceIsOffline, ResponseManager.getStatusEqualEnum(15));
		assertEquals(ResponseStatus.ServiceIsActive, ResponseManager.getStatusEqualEnum(16));
		assertEquals(ResponseStatus.ServiceLimit, ResponseManager.getStatusEqualEnum(17));
		assertEquals(ResponseStatus.UserLimit, ResponseManager.getStatusEqualEnum(18));
		assertEquals(ResponseStatus.NONE, ResponseManager.getStatusEqualEnum(13));
	}

	@Test
	public void searchResultItemMapsEachHitToItsPage() throws Exception {
		// Each result's No becomes the outer key and its PageNo the inner key, so the text is read
		// as get(No).get(PageNo).
		SearchResultItem item = SearchResultItem.fromJSON(new JSONObject("{\"time\":\"0.1\",\"lastId\":7,\"results\":[{\"No\":\"5\",\"Text\":\"نص\",\"PageNo\":\"12\"}]}"));
		assertEquals(7, item.getLastId());
		assertEquals("نص", item.getResultItems().get("5").get("12"));
	}

	@Test
	public void aResponseCodeCountsOnlyWhenItMatchesTheSentOne() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The code that was sent comes from getAuthorizationCode. A valid reply carries the MD5 of
		// characters 5 to 13 of that code, a fixed string, and characters 20 to 29 of the device's
		// UDID.
		String sent = braneTorAuth.getAuthorizationCode(ctx).code;
		String code = braneTorAuth.md5(sent.substring(5, 14) + "SALT_PLACEHOLDER" + braneTorAuth.getUDID(ctx).substring(20, 30));
		assertTrue(RequestManager.CheckResponseAuthentication(ctx, code, sent));
		// A hash of anything else, or a null code, returns false rather than throwing.
		assertFalse(RequestManager.CheckResponseAuthentication(ctx, braneTorAuth.md5("other"), sent));
		assertFalse(RequestManager.CheckResponseAuthentication(ctx, null, sent));
	}
}
