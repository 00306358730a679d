// Stand-in for the backend server (its data): the seed file (experts, species tree, question types,
// weather, release) plus everything the app and the chat side create, kept in memory for the JVM.
// Every access holds the Store.class lock.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Store {

	public static final String BASE = "http://app.grow.example";

	public static class Specie {
		String id, name, groupName;
		int typeId; // 1 plant, 2 animal
	}

	public static class Group {
		String id, name, root; // root: "plants" or "animals"
		List<Specie> species = new ArrayList<Specie>();
	}

	public static class QType {
		String id, name;
		List<String> roots = new ArrayList<String>();
	}

	public static class User {
		String uuid, token, name, location = "", headImg = "", deviceNo = "", phoneNo = "", password = "";
		String grade = "1", imAccount, imPassword, shareCode;
		List<String[]> farm = new ArrayList<String[]>(); // {specieId, quantity}
		List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
		LinkedHashSet<String> collected = new LinkedHashSet<String>();
		LinkedHashSet<String> attention = new LinkedHashSet<String>();
	}

	public static class Expert {
		String uuid, token, name, headImg, professional, company, department, intro, imAccount, imPassword;
		int answered, rated, satisfied;
		List<String> species = new ArrayList<String>(); // specie ids
		List<String> types = new ArrayList<String>(); // question type names
	}

	public static class Talk {
		int id;
		int speakerType; // 1 farmer, 2 expert
		String speakerUUID, content, remark = "";
		int contentType; // 1 text, 2 picture, 3 voice
		long createTime;
	}

	public static class Question {
		String uuid, askerUUID, expertUUID = "", specie, questionType, title, location;
		long createTime;
		int step = 1; // 1 waiting for an expert, 2 answered, 3 closed
		boolean commented;
		String degree = "", comment = "";
		List<Talk> talks = new ArrayList<Talk>();
	}

	public static class StoredFile {
		byte[] bytes;
		String type;
	}

	// seed
	static final List<Group> plants = new ArrayList<Group>();
	static final List<Group> animals = new ArrayList<Group>();
	static final Map<String, Specie> speciesById = new LinkedHashMap<String, Specie>();
	static final Map<String, Specie> speciesByName = new LinkedHashMap<String, Specie>();
	static final List<QType> qtypes = new ArrayList<QType>();
	static final Map<String, Expert> experts = new LinkedHashMap<String, Expert>();
	static final Map<String, Map<String, Object>> weather = new LinkedHashMap<String, Map<String, Object>>();
	static Map<String, Object> release;

	// state
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final Map<String, User> byPhone = new HashMap<String, User>();
	static final Map<String, User> guestByDevice = new HashMap<String, User>();
	static final Map<String, User> byThird = new HashMap<String, User>();
	static final Map<String, User> byShareCode = new HashMap<String, User>();
	static final Map<String, Question> questions = new LinkedHashMap<String, Question>();
	static final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final List<String> sms = new ArrayList<String>();

	// chat service
	static final Map<String, String> imPasswords = new HashMap<String, String>();
	static final Map<String, String> imSession = new HashMap<String, String>(); // account -> live session
	static final Map<String, String> sessions = new HashMap<String, String>(); // session -> account
	static final Map<String, Deque<Map<String, Object>>> imQueues = new HashMap<String, Deque<Map<String, Object>>>();

	static int talkSeq = 1000, fileSeq = 0, msgSeq = 0, guestSeq = 0;
	static long lastTime = 0;
	static final SecureRandom random = new SecureRandom();
	static boolean loaded;

	@SuppressWarnings("unchecked")
	static synchronized void load() {
		if (loaded)
			return;
		String path = System.getProperty("server.seed", "stubs/server/seed.json");
		Map<String, Object> seed;
		try {
			seed = (Map<String, Object>) Json.read(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("server seed file not readable: " + path, e);
		}
		Map<String, Object> tree = (Map<String, Object>) seed.get("species");
		readGroups((List<Object>) tree.get("plants"), "plants", plants);
		readGroups((List<Object>) tree.get("animals"), "animals", animals);
		for (Object o : (List<Object>) seed.get("questionTypes")) {
			Map<String, Object> m = (Map<String, Object>) o;
			QType t = new QType();
			t.id = (String) m.get("id");
			t.name = (String) m.get("name");
			for (Object r : (List<Object>) m.get("roots"))
				t.roots.add((String) r);
			qtypes.add(t);
		}
		for (Object o : (List<Object>) seed.get("experts")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Expert e = new Expert();
			e.uuid = (String) m.get("uuid");
			e.token = (String) m.get("token");
			e.name = (String) m.get("name");
			e.professional = (String) m.get("professional");
			e.company = (String) m.get("company");
			e.department = (String) m.get("department");
			e.intro = (String) m.get("intro");
			e.answered = ((Long) m.get("answered")).intValue();
			e.rated = ((Long) m.get("rated")).intValue();
			e.satisfied = ((Long) m.get("satisfied")).intValue();
			for (Object s : (List<Object>) m.get("species"))
				e.species.add((String) s);
			for (Object s : (List<Object>) m.get("types"))
				e.types.add((String) s);
			e.headImg = putFile("head_" + e.uuid.substring(e.uuid.length() - 4) + ".png", avatar(e.uuid), "image/png");
			e.imAccount = "expert_" + e.uuid.substring(e.uuid.length() - 4);
			e.imPassword = randomHex(8);
			imPasswords.put(e.imAccount, e.imPassword);
			experts.put(e.uuid, e);
		}
		for (Object o : (List<Object>) seed.get("weather")) {
			Map<String, Object> m = (Map<String, Object>) o;
			weather.put((String) m.get("city"), m);
		}
		release = (Map<String, Object>) seed.get("release");
		putRelease();
		loaded = true;
	}

	/** The current release's file, served under its name: a zip holding the release as JSON. */
	static void putRelease() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("release.json"));
			zip.write(Json.write(release).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		StoredFile f = new StoredFile();
		f.bytes = out.toByteArray();
		// The bytes are a plain zip holding one release.json entry, not a built Android package,
		// even though this type names one, so a device cannot install what it downloads here.
		f.type = "application/vnd.android.package-archive";
		files.put("release/" + release.get("file"), f);
	}

	@SuppressWarnings("unchecked")
	private static void readGroups(List<Object> list, String root, List<Group> into) {
		for (Object o : list) {
			Map<String, Object> m = (Map<String, Object>) o;
			Group g = new Group();
			g.id = (String) m.get("id");
			g.name = (String) m.get("name");
			g.root = root;
			for (Object so : (List<Object>) m.get("species")) {
				Map<String, Object> sm = (Map<String, Object>) so;
				Specie s = new Specie();
				s.id = (String) sm.get("id");
				s.name = (String) sm.get("name");
				s.groupName = g.name;
				s.typeId = "plants".equals(root) ? 1 : 2;
				g.species.add(s);
				speciesById.put(s.id, s);
				speciesByName.put(s.name, s);
			}
			into.add(g);
		}
	}

	/** A plain 64x64 head picture in a colour taken from the expert's uuid. */
	private static byte[] avatar(String seed) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(0x40 + (seed.hashCode() & 0x7f), 0x80 + ((seed.hashCode() >> 8) & 0x3f), 0x60);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++) {
				int dx = x - 32, dy = y - 24;
				boolean head = dx * dx + dy * dy < 14 * 14 || (y > 42 && Math.abs(dx) < 26 - (64 - y) / 3);
				img.setRGB(x, y, head ? 0xf5f5f5 : c.getRGB());
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- files

	/** Keeps the bytes and returns the URL the server serves them at. */
	static String putFile(String name, byte[] bytes, String type) {
		String clean = name.replaceAll("[^A-Za-z0-9._-]", "_");
		String key = (++fileSeq) + "_" + clean;
		StoredFile f = new StoredFile();
		f.bytes = bytes;
		f.type = type != null ? type : typeOf(clean);
		files.put(key, f);
		return BASE + "/files/" + key;
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".aac"))
			return "audio/aac";
		if (n.endsWith(".amr"))
			return "audio/amr";
		return "application/octet-stream";
	}

	static boolean isVoice(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".aac") || n.endsWith(".amr") || n.endsWith(".mp3") || n.endsWith(".m4a") || n.endsWith(".3gp");
	}

	// ---- identities

	static User newUser(String deviceNo) {
		User u = new User();
		u.uuid = java.util.UUID.randomUUID().toString();
		u.token = randomHex(16);
		u.deviceNo = deviceNo != null ? deviceNo : "";
		u.name = "游客" + (++guestSeq);
		u.imAccount = "farmer_" + randomHex(5);
		u.imPassword = randomHex(8);
		imPasswords.put(u.imAccount, u.imPassword);
		users.put(u.uuid, u);
		return u;
	}

	/** The farmer or expert whose uuid and token the request carries (userType 2 for an expert), or null. */
	static Object identity(Map<String, String> p) {
		String uuid = p.get("uuid"), token = p.get("token");
		if (uuid == null || token == null || uuid.isEmpty() || token.isEmpty())
			return null;
		if ("2".equals(p.get("userType"))) {
			Expert e = experts.get(uuid);
			return e != null && token.equals(e.token) ? e : null;
		}
		User u = users.get(uuid);
		return u != null && token.equals(u.token) ? u : null;
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Milliseconds, never the same value twice (the app tells messages apart by their time). */
	static long now() {
		long t = System.currentTimeMillis();
		if (t <= lastTime)
			t = lastTime + 1;
		lastTime = t;
		return t;
	}

	static void sendSms(String phone, String text) {
		// No message leaves the JVM: the text is only appended to the sms list and printed to
		// standard output, so a code sent this way can be read back from either place.
		String line = phone + ": " + text;
		sms.add(line);
		System.out.println("[server] SMS to " + line);
	}

	// ---- chat service queue

	static void queue(String account, String from, String body) {
		if (account == null)
			return;
		Deque<Map<String, Object>> q = imQueues.get(account);
		if (q == null) {
			q = new ArrayDeque<Map<String, Object>>();
			imQueues.put(account, q);
		}
		q.add(Json.obj("msgid", "m" + (++msgSeq), "from", from, "body", body));
	}

	// ---- lookups shared by the handlers

	static String speakerName(int type, String uuid) {
		if (type == 2) {
			Expert e = experts.get(uuid);
			return e != null ? e.name : "";
		}
		User u = users.get(uuid);
		return u != null ? u.name : "";
	}

	static String speakerPic(int type, String uuid) {
		if (type == 2) {
			Expert e = experts.get(uuid);
			return e != null ? e.headImg : "";
		}
		User u = users.get(uuid);
		return u != null ? u.headImg : "";
	}

	static Set<String> expertSpecieNames(Expert e) {
		Set<String> names = new LinkedHashSet<String>();
		for (String id : e.species) {
			Specie s = speciesById.get(id);
			if (s != null)
				names.add(s.name);
		}
		return names;
	}
}
