/*
 * Stand-in for the database and the method logic behind the app's backend api.php: users,
 * categories, wallpapers, ringtones, videos, ratings, feedback and uploaded files, all kept in
 * memory, started from seed.json. Every answer is computed from this state and the request, in
 * the JSON shape the app's tasks (com.dortalix.task.*) parse: {"FUNDRIVE_APP": [...]}, where an
 * element with "success" and "msg" is a status record and every other element is one item.
 */
package apiserver;

import java.awt.Color;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class Store {

	/** The three kinds of item; key is the word the API uses in post_type and in the JSON keys. */
	enum Kind {
		WALLPAPER("wallpaper"), RINGTONE("ringtone"), VIDEO("video");

		final String key;

		Kind(String key) {
			this.key = key;
		}
	}

	static final class User {
		int id;
		String name, email, password, phone, city = "", address = "";
	}

	static final class Category {
		int cid;
		String name, color;
	}

	/** One item; the seed's keys fill the fields by name through Gson. */
	static final class Item {
		transient Kind kind;
		int id, cid, views, downloads;
		@SerializedName("user_name") String userName;
		@SerializedName("video_id") String videoId = "";
		String title = "", type = "", duration = "", tags = "", color = "#808080", size = "720x1280", uploaded;
		/** Paths relative to the server's /app/ folder, or absolute outside URLs. */
		transient String image, thumb;
		@SerializedName("url") String media = "";
		Map<String, Float> ratings = new LinkedHashMap<>();
	}

	/** A file served as it is: an upload, or media made once by Media. */
	static final class Blob {
		final byte[] data;
		final String type;

		Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private final JsonObject app;
	private final List<User> users = new ArrayList<>();
	private final Map<Kind, List<Category>> categories = new EnumMap<>(Kind.class);
	private final Map<Kind, List<Item>> items = new EnumMap<>(Kind.class);
	private final List<String[]> feedback = new ArrayList<>();
	private final List<String[]> outbox = new ArrayList<>();
	private final Map<String, Blob> files = new HashMap<>();
	private int uploadCount;

	Store(JsonObject seed) {
		Gson gson = new Gson();
		app = seed.getAsJsonObject("app");
		users.addAll(Arrays.asList(gson.fromJson(seed.get("users"), User[].class)));
		for (Kind k : Kind.values()) {
			categories.put(k, new ArrayList<>(Arrays.asList(gson.fromJson(seed.getAsJsonObject("categories").get(k.key), Category[].class))));
			List<Item> list = new ArrayList<>(Arrays.asList(gson.fromJson(seed.get(k.key + "s"), Item[].class)));
			for (Item it : list) {
				it.kind = k;
				it.image = "media/" + k.key + "/" + it.id + "_b.jpg";
				it.thumb = "media/" + k.key + "/" + it.id + "_s.jpg";
				if (it.media.isEmpty() && k == Kind.RINGTONE) it.media = "media/ringtone/" + it.id + ".wav";
				if (it.media.isEmpty() && k == Kind.VIDEO) it.media = "media/video/" + it.id + ".avi";
			}
			items.put(k, list);
		}
	}

	// ---------------------------------------------------------------- API methods

	synchronized void setAppDetail(String key, String value) {
		app.addProperty(key, value);
	}

	/** Answers one API call; base is the server's own "http://host:port/app/". */
	synchronized JsonObject call(String method, JsonObject r, Map<String, ApiServer.Part> parts, String base) {
		switch (method) {
			case "get_app_details":
				return answer(app.deepCopy());
			case "user_register":
				return register(str(r, "name"), str(r, "email"), str(r, "password"), str(r, "phone"));
			case "user_login":
				return login(str(r, "email"), str(r, "password"));
			case "user_forgot_pass": {
				User u = userByEmail(str(r, "email"));
				if (u == null) return status("0", "Email address not found");
				outbox.add(new String[]{u.email, "Your password is " + u.password});
				return status("1", "Password has been sent to your email address");
			}
			case "user_profile":
				return profile(str(r, "id"));
			case "user_profile_update":
				return updateProfile(r);
			case "get_home": {
				JsonObject home = new JsonObject();
				home.add("wallpaper_latest", json(latest(Kind.WALLPAPER).stream().limit(10).collect(Collectors.toList()), base));
				home.add("video_latest", json(latest(Kind.VIDEO).stream().limit(10).collect(Collectors.toList()), base));
				home.add("latest_ringtone", json(latest(Kind.RINGTONE).stream().limit(10).collect(Collectors.toList()), base));
				JsonObject root = new JsonObject();
				root.add("FUNDRIVE_APP", home);
				return root;
			}
			case "wall_cat_list":
				return categoryList(Kind.WALLPAPER, base);
			case "ringtone_cat_list":
				return categoryList(Kind.RINGTONE, base);
			case "video_cat_list":
				return categoryList(Kind.VIDEO, base);
			case "get_wall_latest":
				return list(latest(Kind.WALLPAPER), base);
			case "get_ringtone_latest":
				return list(latest(Kind.RINGTONE), base);
			case "get_video_latest":
				return list(latest(Kind.VIDEO), base);
			case "get_wall_popular":
				return list(popular(Kind.WALLPAPER), base);
			case "get_ringtone_popular":
				return list(popular(Kind.RINGTONE), base);
			case "get_video_popular":
				return list(popular(Kind.VIDEO), base);
			case "get_wall_by_cat_id":
				return list(filter(Kind.WALLPAPER, it -> String.valueOf(it.cid).equals(str(r, "wall_cat_id"))), base);
			case "get_ringtone_cat_id":
				return list(filter(Kind.RINGTONE, it -> String.valueOf(it.cid).equals(str(r, "ringtone_cat_id"))), base);
			case "get_video_cat_id":
				return list(filter(Kind.VIDEO, it -> String.valueOf(it.cid).equals(str(r, "video_cat_id"))), base);
			case "get_Search_wall":
				return list(search(Kind.WALLPAPER, str(r, "wall_search")), base);
			case "get_search_ringtone":
				return list(search(Kind.RINGTONE, str(r, "ringtone_search")), base);
			case "get_search_video":
				return list(search(Kind.VIDEO, str(r, "video_search")), base);
			case "get_single_wall":
				return count(Kind.WALLPAPER, str(r, "wall_id"), false, base);
			case "get_single_ringtone":
				return count(Kind.RINGTONE, str(r, "ringtone_id"), false, base);
			case "get_single_video":
				return count(Kind.VIDEO, str(r, "video_id"), false, base);
			case "get_download_wall":
				return count(Kind.WALLPAPER, str(r, "wall_download_id"), true, base);
			case "get_ringtone_download_id":
				return count(Kind.RINGTONE, str(r, "ringtone_download_id"), true, base);
			case "get_rating":
				return rate(str(r, "device_id"), str(r, "post_id"), str(r, "post_type"), str(r, "rate"));
			case "get_feedback":
				if (str(r, "feed_email").isEmpty() || str(r, "feed_msg").isEmpty()) {
					return status("0", "Please enter your email and message");
				}
				feedback.add(new String[]{str(r, "feed_name"), str(r, "feed_email"), str(r, "feed_msg")});
				return status("1", "Thank you for your feedback");
			case "upload_wallpaper":
				return upload(Kind.WALLPAPER, r, parts.get("wallpaper_image"), null);
			case "upload_ringtone":
				return upload(Kind.RINGTONE, r, parts.get("ringtone_thumbnail"), parts.get("mp3_local"));
			case "upload_video":
				return upload(Kind.VIDEO, r, parts.get("video_thumbnail"), parts.get("video_local"));
			default:
				return status("0", "Unknown method: " + method);
		}
	}

	private JsonObject register(String name, String email, String password, String phone) {
		if (!validEmail(email)) return status("0", "Invalid email format");
		if (userByEmail(email) != null) return status("0", "Email address already used");
		if (name.trim().isEmpty() || password.isEmpty()) return status("0", "Name and password are required");
		User u = new User();
		u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		u.name = name;
		u.email = email;
		u.password = password;
		u.phone = phone;
		u.city = "";
		u.address = "";
		users.add(u);
		return status("1", "Registration successful");
	}

	private JsonObject login(String email, String password) {
		User u = userByEmail(email);
		if (u == null) return status("0", "Email address not registered");
		if (!u.password.equals(password)) return status("0", "Invalid password");
		JsonObject o = statusObject("1", "Login successful");
		o.addProperty("user_id", String.valueOf(u.id));
		o.addProperty("name", u.name);
		return answer(o);
	}

	private JsonObject profile(String id) {
		User u = userById(id);
		if (u == null) return status("0", "User not found");
		JsonObject o = statusObject("1", "");
		o.addProperty("user_id", String.valueOf(u.id));
		o.addProperty("name", u.name);
		o.addProperty("email", u.email);
		o.addProperty("phone", u.phone);
		o.addProperty("city", u.city);
		o.addProperty("address", u.address);
		return answer(o);
	}

	private JsonObject updateProfile(JsonObject r) {
		User u = userById(str(r, "user_id"));
		if (u == null) return status("0", "User not found");
		String email = str(r, "email");
		if (!validEmail(email)) return status("0", "Invalid email format");
		User other = userByEmail(email);
		if (other != null && other != u) return status("0", "Email address already used");
		u.name = str(r, "name");
		u.email = email;
		if (!str(r, "password").isEmpty()) u.password = str(r, "password");
		u.phone = str(r, "phone");
		u.city = str(r, "city");
		u.address = str(r, "address");
		return status("1", "Profile updated successfully");
	}

	private JsonObject count(Kind k, String id, boolean download, String base) {
		Item it = item(k, id);
		List<Item> found = new ArrayList<>();
		if (it != null) {
			if (download) it.downloads++;
			else it.views++;
			found.add(it);
		}
		return list(found, base);
	}

	private JsonObject rate(String device, String postId, String postType, String rate) {
		Kind k = null;
		for (Kind x : Kind.values()) if (x.key.equals(postType)) k = x;
		Item it = k == null ? null : item(k, postId);
		if (it == null) return status("0", "Item not found");
		float value;
		try {
			value = Float.parseFloat(rate);
		} catch (NumberFormatException e) {
			value = 0;
		}
		if (value <= 0 || value > 5) return status("0", "Please choose a rating from 1 to 5");
		if (device.isEmpty()) return status("0", "Device id missing");
		if (it.ratings.containsKey(device)) return status("0", "You have already rated this " + postType);
		it.ratings.put(device, value);
		JsonObject o = statusObject("1", "Thank you for rating");
		o.addProperty("rate_avg", average(it));
		return answer(o);
	}

	private JsonObject upload(Kind k, JsonObject r, ApiServer.Part image, ApiServer.Part file) {
		User u = userById(str(r, "user_id"));
		if (u == null) return status("0", "Please login to upload");
		Category cat = category(k, str(r, "cat_id"));
		if (cat == null) return status("0", "Please select a category");
		if (image == null || image.data.length == 0) return status("0", "Please select an image");
		String type = str(r, k.key + "_type");
		if (k != Kind.WALLPAPER && type.equals("local") && (file == null || file.data.length == 0)) {
			return status("0", "Please select a file to upload");
		}
		Item it = new Item();
		it.kind = k;
		it.id = items.get(k).stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		it.cid = cat.cid;
		it.userName = u.name;
		it.tags = str(r, "tags");
		it.uploaded = Instant.now().toString();
		it.image = it.thumb = store(image);
		if (k != Kind.WALLPAPER) {
			it.type = type;
			it.title = decoded(str(r, k.key + "_title"));
			it.duration = str(r, k.key + "_duration");
			it.media = type.equals("local") ? store(file) : str(r, k.key + "_url");
			if (k == Kind.VIDEO) it.videoId = videoId(type, it.media);
		}
		items.get(k).add(it);
		return status("1", (k == Kind.WALLPAPER ? "Wallpaper" : k == Kind.RINGTONE ? "Ringtone" : "Video") + " uploaded successfully");
	}

	/** The id a YouTube, Vimeo or Dailymotion player needs, taken from the video's page URL. */
	private static String videoId(String type, String url) {
		String regex;
		switch (type) {
			case "youtube":
				regex = "(?:v=|youtu\\.be/|embed/|shorts/)([\\w-]{6,})";
				break;
			case "vimeo":
				regex = "vimeo\\.com/(?:.*/)?(\\d+)";
				break;
			case "dailymotion":
				regex = "(?:video/|dai\\.ly/)([a-zA-Z0-9]+)";
				break;
			default:
				return "";
		}
		Matcher m = Pattern.compile(regex).matcher(url);
		return m.find() ? m.group(1) : url;
	}

	// ---------------------------------------------------------------- media

	/** The file at a path under /app/: an upload, or media made from the item it belongs to. */
	synchronized Blob file(String path) {
		Blob b = files.get(path);
		if (b != null) return b;
		Matcher m = Pattern.compile("media/(wallpaper|ringtone|video)/(\\d+)(_b\\.jpg|_s\\.jpg|\\.wav|\\.avi)").matcher(path);
		Matcher c = Pattern.compile("media/cat/(wallpaper|ringtone|video)_(\\d+)(_thumb)?\\.png").matcher(path);
		if (m.matches()) {
			Kind k = Kind.valueOf(m.group(1).toUpperCase(Locale.ROOT));
			Item it = item(k, m.group(2));
			if (it == null || !path.equals(it.image) && !path.equals(it.thumb) && !path.equals(it.media)) return null;
			boolean big = m.group(3).equals("_b.jpg");
			switch (m.group(3)) {
				case ".wav":
					b = new Blob(Media.wav(Math.min(30, Math.max(1, seconds(it.duration))), 330 + 55 * (it.id % 8)), "audio/wav");
					break;
				case ".avi":
					b = new Blob(Media.avi(320, 180, 10, 10 * Math.min(5, Math.max(1, seconds(it.duration))), Color.decode(it.color).getRGB()), "video/x-msvideo");
					break;
				default:
					String[] size = (k == Kind.WALLPAPER ? it.size : k == Kind.RINGTONE ? "300x300" : "640x360").split("x");
					int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
					b = new Blob(Media.image(big ? w : w / 3, big ? h : h / 3, Color.decode(it.color).getRGB(), "jpg"), "image/jpeg");
			}
		} else if (c.matches()) {
			Kind k = Kind.valueOf(c.group(1).toUpperCase(Locale.ROOT));
			Category cat = category(k, c.group(2));
			if (cat == null) return null;
			boolean thumb = c.group(3) != null;
			b = new Blob(Media.image(thumb ? 200 : 600, thumb ? 100 : 300, Color.decode(cat.color).getRGB(), "png"), "image/png");
		} else if (path.equals("images/" + str(app, "app_logo"))) {
			b = new Blob(Media.image(256, 256, str(app, "app_name").hashCode() | 0x404040, "png"), "image/png");
		} else {
			return null;
		}
		files.put(path, b);
		return b;
	}

	private String store(ApiServer.Part part) {
		String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename;
		String path = "uploads/" + (++uploadCount) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		Map<String, String> types = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
				"gif", "image/gif", "webp", "image/webp", "mp3", "audio/mpeg", "wav", "audio/wav", "m4a", "audio/mp4",
				"ogg", "audio/ogg", "mp4", "video/mp4");
		String type = types.getOrDefault(ext, part.type == null || part.type.contains("*") ? "application/octet-stream" : part.type);
		files.put(path, new Blob(part.data, type));
		return path;
	}

	// ---------------------------------------------------------------- queries and JSON

	private List<Item> latest(Kind k) {
		return sorted(items.get(k), Comparator.comparing((Item it) -> Instant.parse(it.uploaded)).thenComparingInt(it -> it.id).reversed());
	}

	private List<Item> popular(Kind k) {
		return sorted(items.get(k), Comparator.comparingInt((Item it) -> it.views).thenComparing(it -> Instant.parse(it.uploaded)).reversed());
	}

	private List<Item> filter(Kind k, Predicate<Item> p) {
		return latest(k).stream().filter(p).collect(Collectors.toList());
	}

	/** A search term or upload title as the app sends it, its spaces encoded for the request. */
	private static String decoded(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text.replace("%20", " ");
		}
	}

	private List<Item> search(Kind k, String term) {
		String q = decoded(term).trim().toLowerCase(Locale.ROOT);
		if (q.isEmpty()) return new ArrayList<>();
		return filter(k, it -> it.title.toLowerCase(Locale.ROOT).contains(q) || it.tags.toLowerCase(Locale.ROOT).contains(q));
	}

	private static List<Item> sorted(List<Item> list, Comparator<Item> order) {
		return list.stream().sorted(order).collect(Collectors.toList());
	}

	private JsonObject categoryList(Kind k, String base) {
		JsonArray a = new JsonArray();
		for (Category c : categories.get(k)) {
			JsonObject o = new JsonObject();
			o.addProperty("cid", String.valueOf(c.cid));
			o.addProperty("category_name", c.name);
			o.addProperty("category_image", base + "media/cat/" + k.key + "_" + c.cid + ".png");
			o.addProperty("category_image_thumb", base + "media/cat/" + k.key + "_" + c.cid + "_thumb.png");
			a.add(o);
		}
		return root(a);
	}

	private JsonObject list(List<Item> list, String base) {
		return root(json(list, base));
	}

	private JsonArray json(List<Item> list, String base) {
		JsonArray a = new JsonArray();
		for (Item it : list) {
			String p = it.kind.key;
			Category cat = category(it.kind, String.valueOf(it.cid));
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(it.id));
			o.addProperty("cid", String.valueOf(it.cid));
			o.addProperty("user_name", it.userName);
			o.addProperty("category_name", cat == null ? "" : cat.name);
			if (it.kind != Kind.WALLPAPER) {
				o.addProperty(p + "_type", it.type);
				o.addProperty(p + "_title", it.title);
				o.addProperty(p + "_url", url(base, it.media));
				if (it.kind == Kind.VIDEO) o.addProperty("video_id", it.videoId);
				o.addProperty(p + "_duration", it.duration);
			}
			o.addProperty(p + "_thumbnail_b", url(base, it.image));
			o.addProperty(p + "_thumbnail_s", url(base, it.thumb));
			o.addProperty("tags", it.tags);
			o.addProperty("rate_avg", average(it));
			o.addProperty("total_views", String.valueOf(it.views));
			o.addProperty("total_download", String.valueOf(it.downloads));
			a.add(o);
		}
		return a;
	}

	private static String url(String base, String path) {
		return path.isEmpty() || path.matches("^[a-z]+://.*") ? path : base + path;
	}

	private static String average(Item it) {
		double avg = it.ratings.values().stream().mapToDouble(Float::doubleValue).average().orElse(0);
		String s = String.format(Locale.US, "%.1f", avg);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	static JsonObject status(String success, String msg) {
		return answer(statusObject(success, msg));
	}

	private static JsonObject statusObject(String success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject answer(JsonObject element) {
		JsonArray a = new JsonArray();
		a.add(element);
		return root(a);
	}

	private static JsonObject root(JsonElement content) {
		JsonObject root = new JsonObject();
		root.add("FUNDRIVE_APP", content);
		return root;
	}

	// ---------------------------------------------------------------- lookups

	private Item item(Kind k, String id) {
		return items.get(k).stream().filter(it -> String.valueOf(it.id).equals(id.trim())).findFirst().orElse(null);
	}

	private Category category(Kind k, String cid) {
		return categories.get(k).stream().filter(c -> String.valueOf(c.cid).equals(cid.trim())).findFirst().orElse(null);
	}

	private User userById(String id) {
		return users.stream().filter(u -> String.valueOf(u.id).equals(id.trim())).findFirst().orElse(null);
	}

	private User userByEmail(String email) {
		return users.stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** "m:ss" (or "h:mm:ss", or plain seconds) as seconds; 0 when it can't be read. */
	private static int seconds(String duration) {
		int s = 0;
		try {
			for (String part : duration.trim().split(":")) s = s * 60 + Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		return s;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
