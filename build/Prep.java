// Build step run by Maven (exec-maven-plugin, generate-sources) in place of the Android Gradle plugin:
// unpacks the AARs, maps old android.support references of some libraries to androidx, merges the
// library manifests into the app's, runs aapt for R and the resource APK, and writes Robolectric's
// test_config.properties. Arguments: project dir, build dir, app package.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.w3c.dom.*;

/**
 * The steps in main run in a fixed order: unpack and rewrite classes, copy library resources,
 * merge manifests, run aapt, then write the Robolectric config that points at the merged manifest
 * and the resource APK that aapt produced.
 */
public class Prep {
	/**
	 * Namespace URIs for getAttributeNS and getNamespaceURI checks; they only match because
	 * parse() builds namespace-aware documents.
	 */
	static final String ANDROID = "http://schemas.android.com/apk/res/android";
	static final String TOOLS = "http://schemas.android.com/tools";

	/**
	 * name is the AAR file name without ".aar", dir is where it is unpacked, and pkg is the
	 * manifest's package attribute, or "" when the AAR has no manifest.
	 */
	record Lib(String name, Path dir, String pkg) {}

	public static void main(String[] args) throws Exception {
		Path base = Paths.get(args[0]), out = Paths.get(args[1]);
		String appPkg = args[2];
		List<Lib> libs = new ArrayList<>();
		Path stamp = out.resolve("aar/.unpacked");
		// Unpacking, jetify and class writing run only when the stamp file is absent. The stamp is
		// written last in that block, so a run that fails earlier leaves no stamp and the next run
		// unpacks again. Resource copying, manifest merging and aapt run on every call.
		boolean fresh = !Files.exists(stamp);
		Map<String, byte[]> classes = new LinkedHashMap<>(), testClasses = new LinkedHashMap<>();
		for (String kind : List.of("main", "test")) {
			Path src = out.resolve("aars").resolve(kind);
			if (!Files.isDirectory(src)) continue;
			try (Stream<Path> s = Files.list(src)) {
				// Sorting fixes the library order, which sets the -S order, the manifest merge
				// order and which library wins a duplicate class or manifest entry.
				for (Path aar : s.sorted().collect(Collectors.toList())) {
					String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
					Path dir = out.resolve("aar").resolve(name);
					if (fresh) unzip(Files.readAllBytes(aar), dir, kind.equals("main") ? classes : testClasses);
					Path mf = dir.resolve("AndroidManifest.xml");
					// Read on every run, including runs that skip unpacking, so it relies on the
					// directory left by an earlier unpack.
					String pkg = Files.exists(mf) ? parse(mf).getDocumentElement().getAttribute("package") : "";
					// Test AARs contribute only classes; their resources and manifests are not
					// used.
					if (kind.equals("main")) libs.add(new Lib(name, dir, pkg));
				}
			}
		}
		if (fresh) {
			jetify(classes, testClasses);
			write(classes, out.resolve("classes"));
			write(testClasses, out.resolve("test-classes"));
			Files.createDirectories(stamp.getParent());
			Files.writeString(stamp, "");
		}

		// library resources, rewritten to forms aapt v1 reads
		List<String> resDirs = new ArrayList<>(), pkgs = new ArrayList<>();
		for (Lib lib : libs) {
			Path res = lib.dir().resolve("res");
			if (!Files.isDirectory(res) || isEmpty(res)) continue;
			Path fixed = out.resolve("aar-res").resolve(lib.name());
			if (fresh || !Files.exists(fixed)) copyRes(res, fixed);
			resDirs.add(fixed.toString());
			// Packages are deduplicated and the app's own package is left out; for example the
			// library packages a.b, a.b and the app package give "a.b". They are joined with ':'
			// for --extra-packages so that aapt generates an R class for each library package.
			if (!lib.pkg().isEmpty() && !pkgs.contains(lib.pkg()) && !lib.pkg().equals(appPkg)) pkgs.add(lib.pkg());
		}

		Path merged = out.resolve("AndroidManifest.xml");
		mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libs, appPkg, merged);

		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", merged.toString(), "-S", base.resolve("src/main/res").toString()));
		for (String r : resDirs) { aapt.add("-S"); aapt.add(r); }
		aapt.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "--extra-packages", String.join(":", pkgs)));
		// The saved argument list lacks the -J and -F output options that are added only for the
		// actual run below.
		Files.write(out.resolve("aapt-args.txt"), aapt);
		Files.writeString(out.resolve("classpath.txt"), System.getProperty("java.class.path"));
		Path gen = out.resolve("generated-sources/aapt");
		Files.createDirectories(gen);
		List<String> run = new ArrayList<>(aapt);
		run.addAll(List.of("-J", gen.toString(), "-F", out.resolve("resources.ap_").toString()));
		Process p = new ProcessBuilder(run).inheritIO().start();
		// A non-zero aapt exit code aborts the step with an exception, so neither the config nor
		// the stamp-dependent outputs count as done.
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

		// Written under test-classes at com/android/tools/test_config.properties, the classpath
		// resource Robolectric reads to find the merged manifest, resources, assets, resource APK
		// and package.
		Path cfg = out.resolve("test-classes/com/android/tools/test_config.properties");
		Files.createDirectories(cfg.getParent());
		Files.writeString(cfg, "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
				+ "android_merged_resources=" + base.resolve("src/main/res").toAbsolutePath() + "\n"
				+ "android_merged_assets=" + base.resolve("src/main/assets").toAbsolutePath() + "\n"
				+ "android_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath() + "\n"
				+ "android_custom_package=" + appPkg + "\n");
	}

	static boolean isEmpty(Path dir) throws IOException {
		// True when no regular file exists anywhere below dir, so a res tree that holds only empty
		// folders is skipped.
		try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
	}

	// an AAR's files go to dir; the classes of classes.jar and libs/*.jar go into the map
	static void unzip(byte[] zip, Path dir, Map<String, byte[]> classes) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.isDirectory()) continue;
				byte[] data = in.readAllBytes();
				String n = e.getName();
				if (dir == null) {
					if (n.endsWith(".class") && !n.startsWith("META-INF/") && !n.equals("module-info.class")) classes.put(n, data);
					continue;
				}
				Path f = dir.resolve(n);
				Files.createDirectories(f.getParent());
				Files.write(f, data);
				if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) unzip(data, null, classes);
			}
		}
	}

	static void write(Map<String, byte[]> classes, Path dir) throws IOException {
		for (Map.Entry<String, byte[]> e : classes.entrySet()) {
			// Keys are jar paths such as androidx/foo/Bar.class, so each class lands in its
			// package folder under dir.
			Path f = dir.resolve(e.getKey());
			Files.createDirectories(f.getParent());
			Files.write(f, e.getValue());
		}
	}

	// android/support/** classes that androidx does not ship itself are mapped to the androidx class of the same name
	static void jetify(Map<String, byte[]> main, Map<String, byte[]> test) {
		// "have" holds every known class name without its ".class" suffix (6 characters), taken
		// from both maps.
		Set<String> have = new HashSet<>();
		Map<String, List<String>> bySimple = new HashMap<>();
		for (Map<String, byte[]> m : List.of(main, test))
			for (String n : m.keySet()) {
				String c = n.substring(0, n.length() - 6);
				have.add(c);
				// Only top-level androidx and material classes are indexed by simple name; for
				// example androidx/recyclerview/widget/RecyclerView is listed under
				// "RecyclerView".
				if ((c.startsWith("androidx/") || c.startsWith("com/google/android/material/")) && !c.contains("$"))
					bySimple.computeIfAbsent(c.substring(c.lastIndexOf('/') + 1), k -> new ArrayList<>()).add(c);
			}
		Map<String, String> cache = new HashMap<>();
		Remapper remapper = new Remapper() {
			@Override
			public String map(String name) {
				// Support-library names that exist among the unpacked classes are left alone.
				// Other names are resolved once each and then cached.
				if (!name.startsWith("android/support/") || have.contains(name)) return name;
				return cache.computeIfAbsent(name, n -> target(n, bySimple));
			}
		};
		for (Map<String, byte[]> m : List.of(main, test))
			for (Map.Entry<String, byte[]> e : m.entrySet()) {
				// Classes inside androidx or android/support are skipped. So are classes whose
				// bytes never contain the text android/support/. ISO-8859-1 turns each byte into
				// one char, so this text search over the raw class file works.
				if (e.getKey().startsWith("androidx/") || e.getKey().startsWith("android/support/")
						|| !new String(e.getValue(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
				// Flag 0 means ASM recomputes no stack sizes or frames, so it never has to load
				// the referenced classes.
				ClassWriter w = new ClassWriter(0);
				new ClassReader(e.getValue()).accept(new ClassRemapper(w, remapper), 0);
				e.setValue(w.toByteArray());
			}
	}

	static String target(String name, Map<String, List<String>> bySimple) {
		// Example: android/support/v7/widget/RecyclerView$LayoutParams splits into the outer class
		// ...RecyclerView and the suffix "$LayoutParams". The simple name is RecyclerView and the
		// last package segment is "widget". The shortest candidate ending in /widget/RecyclerView
		// wins; if none matches, the shortest candidate of any package wins; if there are no
		// candidates, the outer name stays. The suffix is then added back.
		int dollar = name.indexOf('$');
		String outer = dollar < 0 ? name : name.substring(0, dollar), inner = dollar < 0 ? "" : name.substring(dollar);
		String simple = outer.substring(outer.lastIndexOf('/') + 1);
		String pkg = outer.substring(0, outer.lastIndexOf('/'));
		String last = pkg.substring(pkg.lastIndexOf('/') + 1);
		List<String> cands = bySimple.getOrDefault(simple, List.of());
		String best = cands.stream().filter(c -> c.endsWith("/" + last + "/" + simple))
				.min(Comparator.comparingInt(String::length))
				.orElse(cands.stream().min(Comparator.comparingInt(String::length)).orElse(outer));
		return best + inner;
	}

	static void copyRes(Path res, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(res)) {
			// Non-XML files are copied unchanged. XML is rewritten as plain text, with no parsing.
			for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
				Path t = to.resolve(res.relativize(f).toString());
				Files.createDirectories(t.getParent());
				// Copies overwrite, because this runs again when the stamp is missing and the
				// target may already exist.
				if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
				String x = Files.readString(f);
				// A prefix test, so qualified folders such as values-v21 are treated as values
				// too. There, <id name="x"/> becomes <item type="id" name="x"/>, and format is
				// dropped from android: attr declarations whichever order the two attributes
				// appear in.
				if (f.getParent().getFileName().toString().startsWith("values")) {
					x = x.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
					x = x.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
							.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
				} else {
					// Outside values folders, every "@id/ reference becomes "@+id/, so the id is
					// declared where it is used.
					x = x.replace("\"@id/", "\"@+id/");
				}
				Files.writeString(t, x);
			}
		}
	}

	static Document parse(Path f) throws Exception {
		DocumentBuilderFactory f0 = DocumentBuilderFactory.newInstance();
		// Needed so that the android: and tools: attributes resolve to their URIs for the
		// namespace checks in this class.
		f0.setNamespaceAware(true);
		return f0.newDocumentBuilder().parse(f.toFile());
	}

	// the libraries' <uses-permission>s and <application> children join the app's manifest
	static void mergeManifests(Path app, List<Lib> libs, String appPkg, Path out) throws Exception {
		Document doc = parse(app);
		Element root = doc.getDocumentElement();
		// Takes the first application element found anywhere in the app manifest.
		Element application = (Element) root.getElementsByTagName("application").item(0);
		Set<String> seen = new HashSet<>();
		// Keys are tag plus android:name, e.g. "activity:com.a.Main". The app's own entries are
		// seeded first, so they win over library entries, and among libraries the first in sorted
		// order wins. Entries with no android:name share the key "tag:", so only one such entry
		// per tag is kept.
		for (Element e : children(root)) seen.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name"));
		for (Element e : children(application)) seen.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name"));
		for (Lib lib : libs) {
			Path mf = lib.dir().resolve("AndroidManifest.xml");
			if (!Files.exists(mf)) continue;
			Element libRoot = parse(mf).getDocumentElement();
			for (Element e : children(libRoot)) {
				// Permissions are inserted before application; application children are appended
				// at its end.
				if (e.getTagName().equals("uses-permission")) add(doc, root, application, e, lib, appPkg, seen);
				if (e.getTagName().equals("application"))
					for (Element c : children(e)) add(doc, application, null, c, lib, appPkg, seen);
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
	}

	static void add(Document doc, Element parent, Element before, Element e, Lib lib, String appPkg, Set<String> seen) {
		// Entries marked tools:node="remove" are not copied at all.
		if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) return;
		Element c = (Element) doc.importNode(e, true);
		// fix runs before the key is built, so a relative name compares in its full form; for
		// example ".Svc" in library com.x becomes "com.x.Svc".
		fix(c, lib.pkg(), appPkg);
		String key = c.getTagName() + ":" + c.getAttributeNS(ANDROID, "name");
		if (!seen.add(key)) return;
		if (before != null) parent.insertBefore(c, before); else parent.appendChild(c);
	}

	static void fix(Element e, String libPkg, String appPkg) {
		NamedNodeMap attrs = e.getAttributes();
		// Goes backwards because removing an attribute shifts the indices of the ones after it.
		// Tools-namespace attributes and the xmlns:tools declaration are removed, and
		// ${applicationId} is replaced in every value.
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			Attr a = (Attr) attrs.item(i);
			if (TOOLS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) { e.removeAttributeNode(a); continue; }
			String v = a.getValue().replace("${applicationId}", appPkg);
			if ("name".equals(a.getLocalName()) && ANDROID.equals(a.getNamespaceURI()) && v.startsWith(".")) v = libPkg + v;
			a.setValue(v);
		}
		for (Element c : children(e)) fix(c, libPkg, appPkg);
	}

	static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		// Only direct element children, in document order; text and comment nodes are skipped.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
		return l;
	}
}
