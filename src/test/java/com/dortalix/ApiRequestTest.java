/*
 * Checks the signed multipart body that AppHelper.buildApiRequest builds, by writing it out and
 * splitting it back into parts. parts() maps each field name to its filename, content type and
 * body. data() decodes the Base64 JSON in the data part and checks its package and signature
 * before a test reads its fields.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortalix.utils.AppHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;
import okio.Buffer;

/** AppHelper.buildApiRequest: the signed multipart body every task sends. */
public class ApiRequestTest extends AppTest {
	/** Field name -> {filename, content type, body}, read back from the written multipart bytes. */
	private static Map<String, String[]> parts(RequestBody body) throws Exception {
		Buffer buffer = new Buffer();
		body.writeTo(buffer);
		// ISO-8859-1 maps each byte to one char, so file bytes such as the CR LF inside the song
		// compare unchanged.
		String text = buffer.readString(StandardCharsets.ISO_8859_1);
		// group(1) below needs this find to have matched, so a content type without boundary=
		// makes it throw.
		Matcher b = Pattern.compile("boundary=([^;]+)").matcher(body.contentType().toString());
		b.find();
		Map<String, String[]> parts = new HashMap<>();
		// Matches the name, an optional filename and an optional Content-Type, then any other
		// header lines, taken lazily up to the blank line; m.end() is where the body starts.
		Pattern head = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:Content-Type: ([^\r]*)\r\n)?(?:[^\r]*\r\n)*?\r\n");
		// The empty piece before the first delimiter and the "--" piece after the last have no
		// name= header, so the find skips them.
		for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
			Matcher m = head.matcher(part);
			if (!m.find()) continue;
			// The last two chars are the CR LF before the next delimiter, so a part ending in CR
			// LF CR LF JPEGDATA CR LF gives JPEGDATA.
			parts.put(m.group(1), new String[]{m.group(2), m.group(3), part.substring(m.end(), part.length() - 2)});
		}
		return parts;
	}

	private static JsonObject data(Map<String, String[]> parts) {
		String json = new String(Base64.getMimeDecoder().decode(parts.get("data")[2].trim()), StandardCharsets.UTF_8);
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		assertEquals(PACKAGE, o.get("package_name").getAsString());
		// sign must be the MD5 hex of the sign key followed by the salt in the same JSON.
		assertEquals(md5("YOUR_API_SIGN_KEY" + o.get("salt").getAsString()), o.get("sign").getAsString());
		return o;
	}

	private static String md5(String s) {
		try {
			// Signum 1 keeps the number positive and %032x restores leading zeros, so a digest
			// starting with byte 0x0f still begins "0f".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void plainMethodSendsOnlySignedData() throws Exception {
		AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
		Map<String, String[]> parts = parts(helper.buildApiRequest("user_login", 0, "", "", "", "", "", "",
				"asha@example.com", "asha123", "", "", "", "", "", "", "", "", "", null, null));
		assertEquals(1, parts.size());
		JsonObject o = data(parts);
		assertEquals("user_login", o.get("method_name").getAsString());
		assertEquals("asha@example.com", o.get("email").getAsString());
		assertEquals("asha123", o.get("password").getAsString());
		// No name key is sent, though every argument other than method, email and password is
		// empty, zero or null.
		assertFalse(o.has("name"));
	}

	@Test
	public void uploadsCarryTheirFilesBesideTheData() throws Exception {
		AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File thumb = new File(dir, "t.jpg"), song = new File(dir, "s.mp3");
		Files.write(thumb.toPath(), "JPEGDATA".getBytes(StandardCharsets.ISO_8859_1));
		// The CR LF inside the song checks that parts() cuts only the delimiter's line break.
		Files.write(song.toPath(), "MP3\r\nDATA".getBytes(StandardCharsets.ISO_8859_1));

		Map<String, String[]> local = parts(helper.buildApiRequest("upload_ringtone", 0, "", "", "4", "", "folk", "",
				"", "", "Asha", "", "", "", "1", "", "local", "Garba", "0:30", song, thumb));
		assertEquals(3, local.size());
		String[] t = local.get("ringtone_thumbnail"), s = local.get("mp3_local");
		assertEquals("t.jpg|image/*|JPEGDATA", String.join("|", t));
		assertEquals("s.mp3|audio/*|MP3\r\nDATA", String.join("|", s));
		JsonObject o = data(local);
		assertEquals("upload_ringtone|4|1|Asha|local|Garba|0:30|folk", String.join("|", o.get("method_name").getAsString(),
				o.get("cat_id").getAsString(), o.get("user_id").getAsString(), o.get("user_name").getAsString(),
				o.get("ringtone_type").getAsString(), o.get("ringtone_title").getAsString(),
				o.get("ringtone_duration").getAsString(), o.get("tags").getAsString()));

		// a linked (not local) video sends its thumbnail only, the link in the data
		Map<String, String[]> linked = parts(helper.buildApiRequest("upload_video", 0, "", "", "4", "", "", "",
				"", "", "Asha", "", "", "https://example.com/v", "1", "", "youtube", "Dance", "", song, thumb));
		// TreeSet sorts the HashMap's keys so the string is fixed; the song passed here is not
		// sent.
		assertEquals("[data, video_thumbnail]", new java.util.TreeSet<>(linked.keySet()).toString());
		assertEquals("https://example.com/v", data(linked).get("video_url").getAsString());
	}
}
