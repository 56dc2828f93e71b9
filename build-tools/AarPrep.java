/*
 * A command-line build step that prepares unpacked Android library archives for aapt1 against an
 * API 29 framework. With "unpack" as the first argument, it copies each .aar's resources, assets,
 * R.txt and manifest into one folder per library, and flattens all class jars into one classes
 * tree. Otherwise resources() asks aapt which android attrs the framework makes public, rewrites
 * every library XML through filter(), merges the manifests, and runs "aapt package" with each
 * library as its own -S dir. PLACEHOLDERS is static state that filter() fills and resources()
 * reads afterwards, so every file must be filtered before the compat values file is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Prepares unpacked AAR resources for aapt1 (Android 10 / API 29 framework) and runs "aapt package".
 * args: aarDir appRes appAssets manifest frameworkApk outDir genDir
 */
public class AarPrep {
    /**
     * Finds a -vNN qualifier in the middle or at the end of a res directory name: values-v31 gives
     * 31 and drawable-v30-night gives 30, while a name such as values-v31x gives no match.
     */
    static final Pattern VQUAL = Pattern.compile("-v(\\d+)(?:-|$)");
    /**
     * Captures a macro's name and body; DOTALL lets the lazy body span lines, and the leading
     * whitespace is part of the match, so removing a definition also removes its indentation.
     */
    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    /**
     * The macro name ends at the first character that is not a letter, digit, underscore or dot.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * A self-closing id element, which filter() rewrites into the item type="id" form.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * A self-closing attr element naming an android attr, as inside a declare-styleable; groups 1
     * and 3 hold its other attributes, such as format, which filter() drops.
     */
    static final Pattern ATTR_DECL = Pattern.compile("<attr ([^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)/>");
    /**
     * An android attribute together with its leading whitespace, so cutting it out leaves no
     * double space behind.
     */
    static final Pattern ATTR_USE = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    /**
     * A style item that sets an android attr to a plain text value with no nested elements,
     * including its leading whitespace.
     */
    static final Pattern ITEM_USE = Pattern.compile("\\s*<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
    /**
     * A dimen whose whole value is a percentage such as 50% or 12.5%p.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([0-9.]+%p?)\\s*</dimen>");
    /**
     * Names of android attrs the framework does not know, gathered by filter() across all files; a
     * TreeSet, so the compat file lists them sorted and each only once.
     */
    static final Set<String> PLACEHOLDERS = new TreeSet<>();
    /**
     * Reads the first package attribute from a manifest's raw text, without parsing the XML.
     */
    static final Pattern PKG = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] a) throws Exception {
        if (a[0].equals("unpack")) {
            // unpack itself clears only unpackDir, so without "wipe" classesDir keeps every file
            // from earlier runs.
            if (a.length > 4 && a[4].equals("wipe")) deleteTree(Path.of(a[3])); // no stale classes from older AAR versions
            unpack(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
            return;
        }
        // Here the first argument is only a step name and is dropped; resources() reads the other
        // seven by position.
        resources(Arrays.copyOfRange(a, 1, a.length));
    }

    /** unpack: every *.aar under aarFiles -> unpackDir/NAME/{res,assets,R.txt,AndroidManifest.xml}; classes.jar and libs/*.jar -> classesDir */
    static void unpack(Path aarFiles, Path unpackDir, Path classesDir) throws IOException {
        List<Path> aars;
        // walk also enters subdirectories, so nested .aar files are found; sorting fixes the order
        // in which same-named files overwrite each other.
        try (Stream<Path> s = Files.walk(aarFiles)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        // The unpack folder is rebuilt each run, so a library taken out of aarFiles leaves no
        // folder behind.
        deleteTree(unpackDir);
        int classes = 0;
        for (Path aar : aars) {
            // Two AARs with the same file name in different subdirectories share one folder, and
            // the later one in sorted order overwrites the files they have in common.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dst = unpackDir.resolve(name);
            try (java.util.zip.ZipInputStream z = new java.util.zip.ZipInputStream(Files.newInputStream(aar))) {
                for (java.util.zip.ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The inner jar is read straight from the current outer entry, with no
                        // temporary file; the wrapper is never closed, because closing it would
                        // also close z.
                        classes += unjar(new java.util.zip.ZipInputStream(z), classesDir);
                    } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path t = dst.resolve(n);
                        Files.createDirectories(t.getParent());
                        // Copying from a ZipInputStream stops at the end of the current entry, so
                        // z is then ready for getNextEntry.
                        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        System.out.println("[AarPrep] unpacked " + aars.size() + " AARs, " + classes + " class-path entries into " + classesDir);
    }

    /**
     * Copies every file entry of one jar into a single flat class tree and returns the count. The
     * jar's MANIFEST.MF is skipped because every jar has one at the same path. A class present in
     * two jars keeps the content of the jar unpacked last.
     */
    static int unjar(java.util.zip.ZipInputStream j, Path to) throws IOException {
        int n = 0;
        for (java.util.zip.ZipEntry e; (e = j.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path t = to.resolve(e.getName());
            Files.createDirectories(t.getParent());
            Files.copy(j, t, StandardCopyOption.REPLACE_EXISTING);
            n++;
        }
        return n;
    }

    /**
     * Order matters: macros are gathered from every library before any file is filtered, and
     * PLACEHOLDERS must be complete before the compat dir is written. Also, aapt's symbols/R.txt
     * must exist before writeLibraryRs reads it.
     */
    static void resources(String[] a) throws Exception {
        Path aarDir = Path.of(a[0]), appRes = Path.of(a[1]), appAssets = Path.of(a[2]), manifest = Path.of(a[3]);
        String fw = a[4];
        Path out = Path.of(a[5]), gen = Path.of(a[6]);
        // The aapt system property can point at a specific executable; otherwise the bare name is
        // looked up on the PATH.
        String aapt = System.getProperty("aapt", "aapt");
        // Everything outside this set is later stripped from the XML or replaced, so aapt1 never
        // meets an attr it cannot resolve.
        Set<String> known = publicAndroidAttrs(aapt, fw);
        Files.createDirectories(out);
        Path mergedManifest = out.resolve("AndroidManifest.xml");

        List<Path> aars;
        // Only direct subfolders of aarDir count as libraries, taken in name order, which is also
        // the order of their -S arguments.
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        // material before appcompat etc.: libraries that depend on others should win overlays; simple order by res size desc
        Map<String, String> macros = new HashMap<>();
        // First pass: every library's macros go into one map, so a reference resolves even when
        // another library defines it; if a name is defined twice, the last definition read wins.
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = MACRO_DEF.matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        // The filtered copies are rebuilt from scratch on every run.
        deleteTree(out.resolve("res"));
        // -M names the copy of the merged manifest that is written to out/aapt further down; the
        // app's res dir is the first -S, and each library dir is appended after it.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--no-crunch", "-M", out.resolve("aapt").resolve("AndroidManifest.xml").toString(), "-I", fw, "-S", appRes.toString()));
        // Library package mapped to its R.txt, sorted by package, so the --extra-packages list and
        // the R output come out in a stable order.
        Map<String, Path> pkgs = new TreeMap<>();
        Path assets = out.resolve("assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        int removed = 0;
        for (Path aar : aars) {
            Path rtxt = aar.resolve("R.txt"), man = aar.resolve("AndroidManifest.xml");
            // Only a library with a non-empty R.txt and a manifest package attribute gets its own
            // R.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(man)) {
                Matcher m = PKG.matcher(Files.readString(man));
                if (m.find()) pkgs.put(m.group(1), rtxt);
            }
            // All assets land in one tree: a path present in two libraries keeps the later
            // library's file, and the app's assets are copied after the loop, so they win over all
            // of them.
            if (Files.isDirectory(aar.resolve("assets"))) copyTree(aar.resolve("assets"), assets);
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res)) continue;
            // Each library gets its own res root, named after its folder, so identical file names
            // from different libraries never collide.
            Path dst = out.resolve("res").resolve(aar.getFileName());
            List<Path> dirs;
            try (Stream<Path> s = Files.list(res)) { dirs = s.sorted().collect(Collectors.toList()); }
            for (Path d : dirs) {
                Matcher v = VQUAL.matcher(d.getFileName().toString());
                // values-v31 gives 31 and the whole directory is skipped, while values-v29 and
                // unversioned dirs are kept.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) { removed++; continue; } // API 30+ qualifiers
                List<Path> files;
                try (Stream<Path> s = Files.list(d)) { files = s.collect(Collectors.toList()); }
                for (Path f : files) {
                    Path t = dst.resolve(d.getFileName().toString()).resolve(f.getFileName().toString());
                    Files.createDirectories(t.getParent());
                    // Non-XML files such as images are copied as they are; a target never already
                    // exists here, because out/res was deleted above.
                    if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
                    String x = filter(Files.readString(f), macros, known);
                    // aapt1 does not accept forward references to ids declared later with @+id
                    if (!d.getFileName().toString().startsWith("values")) x = x.replace("\"@id/", "\"@+id/");
                    Files.writeString(t, x);
                }
            }
            // A library whose res held only API 30+ dirs never creates dst and adds no -S.
            if (Files.isDirectory(dst)) { cmd.add("-S"); cmd.add(dst.toString()); }
        }
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
        mergeManifests(manifest, aars, known, mergedManifest);
        // aapt1 knows no flag values newer than API 29 (specialUse is API 34): Robolectric reads the merged manifest as it is
        Files.createDirectories(out.resolve("aapt"));
        Files.writeString(out.resolve("aapt").resolve("AndroidManifest.xml"), Files.readString(mergedManifest).replaceAll("\\s+android:foregroundServiceType=\"specialUse\"", ""));
        // Declares each replaced attr once, so the styleables that now reference it resolve: a
        // replaced android:xyz becomes aapt1_android_xyz with float format.
        if (!PLACEHOLDERS.isEmpty()) {
            Path compat = out.resolve("res").resolve("zz-aapt1-compat").resolve("values");
            Files.createDirectories(compat);
            StringBuilder sb = new StringBuilder("<resources>\n");
            for (String n : PLACEHOLDERS) sb.append("  <attr name=\"aapt1_android_").append(n).append("\" format=\"float\"/>\n");
            Files.writeString(compat.resolve("values.xml"), sb.append("</resources>\n").toString());
            // -S takes zz-aapt1-compat, the parent of values, because aapt expects a res root
            // rather than a values dir.
            cmd.add("-S"); cmd.add(compat.getParent().toString());
        }
        Files.createDirectories(gen);
        Path symbols = out.resolve("symbols");
        Files.createDirectories(symbols);
        // -J writes the app's R.java into gen, -F the packaged resources, and
        // --output-text-symbols writes the R.txt that writeLibraryRs reads.
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString()));
        // With the extraPackages property set to true, aapt itself writes a full R for every
        // library package, and the trimmed R files at the end are skipped.
        boolean extra = Boolean.getBoolean("extraPackages");
        // packages of this module's own code that read R: the same ids under their own names
        String appPkgs = System.getProperty("appPackages", "");
        // For libraries a.b and c.d plus appPackages x.y, the result is "a.b:c.d:x.y".
        if (extra && !pkgs.isEmpty()) appPkgs = String.join(":", pkgs.keySet()) + (appPkgs.isEmpty() ? "" : ":" + appPkgs);
        if (!appPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(appPkgs); }
        System.out.println("[AarPrep] " + aars.size() + " AARs, " + macros.size() + " macros inlined, " + removed
                + " API>29 res dirs dropped, " + PLACEHOLDERS + " android attrs replaced in styleables, R for " + (pkgs.size() + 1) + " packages");
        // aapt prints to this console; a nonzero exit code prints the full command and ends the
        // JVM with the same code.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(rc); }
        if (!extra) writeLibraryRs(symbols.resolve("R.txt"), pkgs, gen);
    }

    /**
     * Runs one resource XML through a fixed chain of regex rewrites. Macro definitions are removed
     * first and references inlined next, so any android attr that a macro brings in is still
     * checked by the attr filters that follow.
     */
    static String filter(String x, Map<String, String> macros, Set<String> known) {
        x = MACRO_DEF.matcher(x).replaceAll("");
        // Up to five passes resolve macros nested up to five deep; an unknown name is left as its
        // own text, so it keeps the loop running until the limit.
        for (int i = 0; i < 5 && x.contains("@macro/"); i++)
            x = MACRO_REF.matcher(x).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
        // For example, a dimen w with the value 50%p becomes an item named w, of type dimen and
        // format fraction, holding 50%p.
        x = FRACTION_DIMEN.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // an android attr unknown to API 29 inside a declare-styleable becomes a never-set local attr, so the
        // styleable keeps an index for it (written into the library R instead of the android one)
        x = ATTR_DECL.matcher(x).replaceAll(r -> {
            // A known attr becomes a bare reference with format and its other attributes dropped,
            // because the framework already defines it.
            if (known.contains(r.group(2))) return Matcher.quoteReplacement("<attr name=\"android:" + r.group(2) + "\"/>");
            PLACEHOLDERS.add(r.group(2));
            return "<attr name=\"aapt1_android_" + r.group(2) + "\"/>";
        });
        // On any element, known android attributes stay as they are, while unknown ones are cut
        // out together with their leading whitespace.
        x = ATTR_USE.matcher(x).replaceAll(r -> known.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        x = ITEM_USE.matcher(x).replaceAll(r -> known.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        return x;
    }

    static final String ANDROID = "http://schemas.android.com/apk/res/android", TOOLS = "http://schemas.android.com/tools";

    /** Minimal manifest merge: library <application> children, permissions and uses-permissions join the app's. */
    static void mergeManifests(Path appManifest, List<Path> aars, Set<String> known, Path out) throws Exception {
        var dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        org.w3c.dom.Document doc = dbf.newDocumentBuilder().parse(appManifest.toFile());
        // firstChild throws if the app manifest has no application element.
        org.w3c.dom.Element root = doc.getDocumentElement(), app = firstChild(root, "application");
        String pkg = root.getAttribute("package");
        int added = 0;
        for (Path aar : aars) {
            Path m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // ${applicationId} in a library manifest is replaced by the app manifest's package
            // attribute before parsing.
            String text = Files.readString(m).replace("${applicationId}", pkg);
            org.w3c.dom.Document lib = dbf.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(text)));
            for (org.w3c.dom.Node n = lib.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only direct children of the library root are considered; anything other than
                // application, permission and uses-permission is left out.
                if (!(n instanceof org.w3c.dom.Element e)) continue;
                if (e.getLocalName().equals("application")) {
                    for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                        if (c instanceof org.w3c.dom.Element ce) added += mergeInto(app, ce);
                } else if (Set.of("uses-permission", "permission").contains(e.getLocalName())) {
                    added += mergeInto(root, e);
                }
            }
        }
        // cleaning runs over the whole merged tree, so the app's own tools: attributes and unknown
        // android: attributes are removed too.
        clean(root, known);
        // Whitespace-only text nodes are removed first, so that the indenting transformer lays the
        // tree out fresh without the old indentation mixed in.
        var ws = javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space(.)='']", doc, javax.xml.xpath.XPathConstants.NODESET);
        for (int i = 0; i < ((org.w3c.dom.NodeList) ws).getLength(); i++) { var n = ((org.w3c.dom.NodeList) ws).item(i); n.getParentNode().removeChild(n); }
        var t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out.toFile()));
        System.out.println("[AarPrep] merged manifest: " + added + " library elements added -> " + out);
    }

    /**
     * Appends e under parent, unless an element with the same tag and android:name is already
     * there. In that case e's children are merged into the existing element one level at a time,
     * and its intent-filters are not added. Returns the number of elements newly appended; an
     * element marked tools:node="remove" adds nothing.
     */
    static int mergeInto(org.w3c.dom.Element parent, org.w3c.dom.Element e) {
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) return 0;
        String name = e.getAttributeNS(ANDROID, "name");
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element x && x.getLocalName().equals(e.getLocalName()) && x.getAttributeNS(ANDROID, "name").equals(name)) {
                int added = 0;
                for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof org.w3c.dom.Element ce && !ce.getLocalName().equals("intent-filter")) added += mergeInto(x, ce);
                return added;
            }
        }
        // A deep importNode is needed because a node from the library document cannot be appended
        // into the app's document directly.
        parent.appendChild(parent.getOwnerDocument().importNode(e, true));
        return 1;
    }

    /**
     * Recursively removes every tools: attribute and every android: attribute that is not in the
     * framework's public set.
     */
    static void clean(org.w3c.dom.Element e, Set<String> known) {
        var attrs = e.getAttributes();
        // Goes backwards because removing an attribute shifts the indexes of the live attribute
        // map.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            org.w3c.dom.Attr a = (org.w3c.dom.Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || (ANDROID.equals(a.getNamespaceURI()) && !known.contains(a.getLocalName())))
                e.removeAttributeNode(a);
        }
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof org.w3c.dom.Element ce) clean(ce, known);
    }

    static org.w3c.dom.Element firstChild(org.w3c.dom.Element p, String name) {
        for (org.w3c.dom.Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element e && e.getLocalName().equals(name)) return e;
        throw new IllegalStateException("no <" + name + ">");
    }

    /** R.java per library package holding only the symbols of that library's R.txt, with the app's final ids. */
    static void writeLibraryRs(Path appSymbols, Map<String, Path> pkgs, Path gen) throws IOException {
        // An R.txt line has four space-separated fields: type, resource type, name and value; the
        // split limit of 4 keeps an int[] value such as "{ 0x7f010001, 0x7f010002 }" whole. The
        // table is keyed by resource type plus name.
        Map<String, String[]> table = new HashMap<>();
        for (String l : Files.readAllLines(appSymbols)) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) table.put(p[1] + " " + p[2], p);
        }
        int missing = 0;
        for (Map.Entry<String, Path> e : pkgs.entrySet()) {
            // Sorted by resource type, so the nested classes come out in a stable order.
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String l : Files.readAllLines(e.getValue())) {
                String[] p = l.split(" ", 4);
                if (p.length != 4) continue;
                String[] v = table.get(p[1] + " " + p[2]);
                // A styleable entry for an attr that filter() replaced appears in the app table
                // under the new name; for example, a library's Foo_android_xyz is looked up as
                // Foo_aapt1_android_xyz.
                if (v == null && p[1].equals("styleable")) v = table.get("styleable " + p[2].replace("_android_", "_aapt1_android_"));
                // A match found under the replaced name keeps the library's own name, with the
                // app's type and value.
                if (v != null && !v[2].equals(p[2])) v = new String[] {v[0], v[1], p[2], v[3]};
                // A symbol missing from the app table is still written, as 0 or an empty array, so
                // library code that references it still compiles.
                if (v == null) { missing++; v = new String[] {p[0], p[1], p[2], p[0].equals("int[]") ? "{ }" : "0"}; }
                classes.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ").append(v[0])
                        .append(' ').append(v[2]).append(" = ").append(v[3]).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
            classes.forEach((k, b) -> sb.append("  public static final class ").append(k).append(" {\n    private ").append(k)
                    .append("() {}\n").append(b).append("  }\n"));
            // Each library's R.java goes into its package directory under gen, beside the R.java
            // that aapt wrote for the app.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n").toString());
        }
        System.out.println("[AarPrep] wrote trimmed R.java for " + pkgs.size() + " library packages; " + missing
                + " library symbols absent from the app table (set to 0)");
    }

    /**
     * Reads aapt's dump of the framework resources and keeps only the attr names whose spec line
     * has exactly the flags value in the pattern. stderr is merged into the same stream, which is
     * read to the end before waitFor, so the process cannot stall on a full pipe. An empty set
     * aborts the build.
     */
    static Set<String> publicAndroidAttrs(String aapt, String fw) throws Exception {
        Process p = new ProcessBuilder(aapt, "dump", "resources", fw).redirectErrorStream(true).start();
        Set<String> s = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:attr/([A-Za-z0-9_]+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find()) s.add(m.group(1)); }
        }
        p.waitFor();
        if (s.isEmpty()) throw new IllegalStateException("no public attrs read from " + fw);
        return s;
    }

    /**
     * walk lists each directory before its contents, so targets exist before files are copied into
     * them; files already present are overwritten.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t); else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse path order puts every child before its parent, so each directory is empty when it is
     * deleted; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }
}
