/*
 * Turns a list of AAR archives plus the project's own res folder and manifest into a packaged
 * resource file, a final R.txt and compiled per-library R classes. It also unpacks every library
 * class file into the classes directory and records each placed path in aar-classes.lst. A later
 * strip run reads that list to delete exactly those files again. Every step reads its settings
 * from the shared static option map that main fills from k=v arguments. A SHA-256 stamp over the
 * options and input trees lets a repeat run stop early when nothing changed and the outputs are
 * still in place.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build helper run by exec-maven-plugin as a JEP 330 single-file program (java AndroidPrep.java k=v ...).
 *
 *  1. unpacks every resolved AAR (list written by dependency:build-classpath -DincludeTypes=aar)
 *  2. makes the AAR res/ dirs digestible for aapt v1 (<id> tags, format= on android: attrs, <overlayable>)
 *  3. builds a tiny "framework extension" apk for android: attrs newer than framework-res.apk (android:lStar...)
 *  4. pins the type id of every resource type the user's public.xml does not pin (aapt v1 aborts with
 *     "First type is not attr!" when an unpinned type lands in slot 0x01)
 *  5. runs `aapt package` -> resources.ap_ + R.txt  (own res first, then AAR res dirs as overlays)
 *  6. generates + compiles one lean R class per AAR package from the AAR's R.txt with the final ids
 *  7. extracts every classes.jar + libs/*.jar + those R classes into target/classes (listed in aar-classes.lst)
 *
 *  8. copies the source roots (src=a,b,...) into srcOut and the test roots (testSrc=...) into testSrcOut, less the
 *     files named in excluded= (paths below a root)
 *
 *  mode=strip (run at prepare-package) deletes exactly the files listed in aar-classes.lst from target/classes,
 *  so the packaged jar only holds the project's own classes.
 */
public class AndroidPrep {
  /**
   * Filled once by main and read later by copySources for "excluded", so main must parse the
   * arguments before anything else runs; a repeated key keeps its last value.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // Every argument must contain '='; the value keeps any later '=' signs, so "a=b=c" maps a to
    // "b=c".
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    Path work = Paths.get(opt.get("work"));
    Path classesDir = Paths.get(opt.get("classes"));
    Path listFile = work.resolve("aar-classes.lst");
    // Strip mode needs only the work and classes options and returns before any resource option is
    // read.
    if ("strip".equals(opt.get("mode"))) { System.out.println("[android-prep] stripped " + strip(listFile, classesDir) + " AAR files from " + classesDir); return; }
    // Source copies are refreshed before the up-to-date check, so they stay current even when
    // every resource step is skipped.
    if (opt.containsKey("srcOut")) copySources(opt.get("src"), opt.get("srcOut"));
    if (opt.containsKey("testSrcOut")) copySources(opt.get("testSrc"), opt.get("testSrcOut"));
    Path res = Paths.get(opt.get("res"));
    Path manifest = Paths.get(opt.get("manifest"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    String frameworkRes = opt.get("frameworkRes");

    // up-to-date check: same AARs, same res/manifest, same options, outputs still in place -> nothing to do
    Path stampFile = work.resolve("prep.stamp");
    // A TreeMap makes the options' toString order-stable. Dropping "excluded" means a change to
    // the exclusion list alone does not rerun the AAR and resource steps, since it only affects
    // the source copies made above.
    Map<String, String> stampOpts = new TreeMap<>(opt);
    stampOpts.remove("excluded");
    // When no assets option is given, a path that does not exist is passed, and fingerprint skips
    // it.
    String stamp = fingerprint(stampOpts, work.resolve("aars.txt"), res, manifest,
        Paths.get(opt.getOrDefault("assets", work.resolve("no-assets").toString())));
    // All four checks must hold. If target/classes was cleaned, the listed files are gone and the
    // whole preparation runs again.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(listFile)
        && Files.exists(work.resolve("resources.ap_")) && Files.readAllLines(listFile).stream().allMatch(f -> Files.exists(classesDir.resolve(f)))) {
      System.out.println("[android-prep] up to date");
      return;
    }
    // The stamp is removed first, so a run that fails partway leaves no stamp and the next run
    // cannot be skipped.
    Files.deleteIfExists(stampFile);
    strip(listFile, classesDir); // files from a previous run (AAR versions may have changed)

    List<Path> aarFiles = new ArrayList<>();
    // aars.txt holds one line of paths joined by the platform path separator; blank pieces are
    // ignored.
    for (String s : Files.readString(work.resolve("aars.txt")).trim().split(File.pathSeparator))
      if (!s.isBlank()) aarFiles.add(Paths.get(s.trim()));

    // ---- 1. unpack
    Path aarRoot = work.resolve("aars");
    deleteTree(aarRoot);
    Path assets = work.resolve("assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) copyTree(Paths.get(opt.get("assets")), assets);
    List<Aar> aars = new ArrayList<>();
    int idx = 0;
    for (Path f : aarFiles) {
      // The index prefix keeps two AARs with the same file name apart and keeps classpath order.
      // For example, the third entry "appcompat.aar" becomes the folder "02-appcompat".
      String n = String.format("%02d-%s", idx++, f.getFileName().toString().replaceAll("\\.aar$", ""));
      Path dir = aarRoot.resolve(n);
      unzip(f, dir, e -> e.equals("classes.jar") || e.startsWith("libs/") || e.equals("R.txt")
          || e.equals("AndroidManifest.xml") || e.startsWith("res/") || e.startsWith("assets/"));
      // The project's assets were copied first and AAR assets overwrite them. A later AAR's file
      // with the same relative path replaces an earlier one.
      if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
      Aar aar = new Aar();
      aar.dir = dir;
      Path mf = dir.resolve("AndroidManifest.xml");
      // The first package= attribute gives the library package. With no manifest, pkg stays null
      // and step 6 skips this AAR.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.exists(mf) ? Files.readString(mf) : "");
      aar.pkg = m.find() ? m.group(1) : null;
      aars.add(aar);
    }

    // ---- 2. fix AAR values for aapt v1, collect types + android: attr references
    Set<String> androidRefs = new TreeSet<>();
    // Sorted by type name, which fixes the order in which step 4 hands out type ids.
    Map<String, String> sampleOfType = new TreeMap<>(); // type -> one resource name of that type (from AARs)
    Pattern androidRef = Pattern.compile("android:([A-Za-z_][A-Za-z0-9_]*)");
    Pattern valueTag = Pattern.compile("<(bool|color|dimen|integer|string|style|plurals|array|string-array|integer-array|fraction|drawable)\\s[^>]*?name=\"([^\"]+)\"");
    // There are two alternatives for the two attribute orders: groups 1 and 2 hold type and name,
    // and groups 3 and 4 hold name and type.
    Pattern itemType = Pattern.compile("<item\\s[^>]*?type=\"([a-z]+)\"[^>]*?name=\"([^\"]+)\"|<item\\s[^>]*?name=\"([^\"]+)\"[^>]*?type=\"([a-z]+)\"");
    // Names containing ':' are excluded, so a styleable's reference to android:x is not counted as
    // an attr definition.
    Pattern attrDef = Pattern.compile("<attr\\s[^>]*?name=\"([^\":]+)\"");
    List<Path> resDirs = new ArrayList<>();
    for (Aar aar : aars) {
      Path r = aar.dir.resolve("res");
      // An AAR res folder that holds no regular file is never passed to aapt.
      if (Files.isDirectory(r) && !isEmptyTree(r)) resDirs.add(r);
    }
    // type-id pins the user's public.xml gives (step 4 pins the rest)
    Map<String, Integer> userTypeIds = new TreeMap<>();
    // Captures the type and the two type-id hex digits. For example, id="0x7f0b0012" gives type id
    // 0x0b, which is 11.
    Pattern pub = Pattern.compile("<public\\s[^>]*?type=\"([a-z]+)\"[^>]*?id=\"0x7f([0-9a-fA-F]{2})[0-9a-fA-F]{4}\"");
    List<Path> scan = new ArrayList<>(resDirs);
    scan.add(res); // the user's own res: scanned for types, never rewritten
    for (Path r : scan) {
      // Identity comparison works because the same res object was appended to scan.
      boolean isAar = r != res;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String folder = p.getParent().getFileName().toString();
          // The folder qualifier is cut off: "values-v21" becomes "values" and "drawable-hdpi"
          // becomes "drawable".
          String type = folder.split("-")[0];
          // A non-XML file such as an image only supplies a sample name. stripExt cuts at the
          // first dot, so "ic.9.png" gives "ic".
          if (!p.toString().endsWith(".xml")) { sampleOfType.putIfAbsent(type, stripExt(p)); continue; }
          String x = Files.readString(p, StandardCharsets.UTF_8);
          if (type.equals("values")) {
            String y = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("(?s)<overlayable\\b.*?</overlayable>", "");
            // aapt v1 treats <attr name="android:x" format=".."/> inside a styleable as a re-definition
            y = Pattern.compile("<attr\\s[^>]*>").matcher(y).replaceAll(t -> Matcher.quoteReplacement(
                t.group().contains("name=\"android:") ? t.group().replaceAll("\\sformat=\"[^\"]*\"", "") : t.group()));
            // Only AAR files are written back. For AARs the rewritten text is scanned afterwards;
            // the user's files are scanned unchanged.
            if (isAar && !y.equals(x)) Files.writeString(p, y, StandardCharsets.UTF_8);
            if (isAar) x = y;
            Matcher m = valueTag.matcher(x);
            while (m.find()) sampleOfType.putIfAbsent(m.group(1).endsWith("array") ? "array" : m.group(1), m.group(2));
            m = itemType.matcher(x);
            while (m.find()) {
              if (m.group(1) != null) sampleOfType.putIfAbsent(m.group(1), m.group(2));
              else sampleOfType.putIfAbsent(m.group(4), m.group(3));
            }
            m = attrDef.matcher(x);
            while (m.find()) sampleOfType.putIfAbsent("attr", m.group(1));
            // Pins come only from the user's res; for AAR files the matcher runs on an empty text
            // and finds nothing.
            for (m = pub.matcher(isAar ? "" : x); m.find(); ) userTypeIds.put(m.group(1), Integer.parseInt(m.group(2), 16));
          } else {
            sampleOfType.putIfAbsent(type, stripExt(p));
          }
          // This collects every "android:name" token, whether it is an attribute name or an attr
          // reference in a value; step 3 filters them later.
          Matcher m = androidRef.matcher(x);
          while (m.find()) androidRefs.add(m.group(1));
        }
      }
    }

    // ---- 3. framework extension for android: attrs unknown to framework-res.apk
    List<String> includes = new ArrayList<>(List.of(frameworkRes));
    Set<String> fwAttrs = new HashSet<>();
    // The check is off, so a failing dump only yields fewer known framework attrs instead of
    // stopping the build.
    Matcher fm = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(run(List.of(aapt, "dump", "resources", frameworkRes), false));
    while (fm.find()) fwAttrs.add(fm.group(1));
    Map<String, Integer> extAttrs = new TreeMap<>();
    if (opt.containsKey("androidAll")) {
      // A null parent class loader keeps this process's own classes out of the lookup.
      // Class.forName with false reads the R$attr constants without initialising the class.
      try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(opt.get("androidAll")).toUri().toURL()}, null)) {
        Class<?> rattr = Class.forName("android.R$attr", false, cl);
        for (String a : androidRefs) {
          if (fwAttrs.contains(a)) continue;
          // A referenced name that is not a field of android.R.attr is skipped silently.
          try { extAttrs.put(a, rattr.getField(a).getInt(null)); } catch (NoSuchFieldException ignored) { }
        }
      }
    }
    // The extension apk is named "android" and republishes each missing attr under its real
    // runtime id, so references resolve to the same values the runtime uses. The broad format lets
    // any value type through.
    if (!extAttrs.isEmpty()) {
      Path ext = work.resolve("framework-ext");
      deleteTree(ext);
      Files.createDirectories(ext.resolve("res/values"));
      Files.writeString(ext.resolve("AndroidManifest.xml"),
          "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
      StringBuilder sb = new StringBuilder("<resources>\n");
      extAttrs.forEach((n, id) -> sb.append(String.format(
          "  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"
              + "  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", n, n, id)));
      Files.writeString(ext.resolve("res/values/attrs.xml"), sb.append("</resources>\n"));
      Path apk = work.resolve("framework-ext.apk");
      run(List.of(aapt, "package", "-f", "-x", "-M", ext.resolve("AndroidManifest.xml").toString(),
          "-S", ext.resolve("res").toString(), "-F", apk.toString()), true);
      includes.add(apk.toString());
      System.out.println("[android-prep] framework-ext attrs (newer than framework-res): " + extAttrs.keySet());
    }

    // ---- 4. type-id pins for every type the user's public.xml does not pin
    Path pinRes = work.resolve("type-pins/res");
    deleteTree(pinRes.getParent());
    // Pins are written only when the user's public.xml pins something and does not already put
    // attr at 1; otherwise aapt assigns every type id itself.
    if (!userTypeIds.isEmpty() && !Objects.equals(userTypeIds.get("attr"), 1)) {
      Set<Integer> used = new HashSet<>(userTypeIds.values());
      used.add(1); // slot 0x01 may only hold attr
      StringBuilder sb = new StringBuilder("<resources>\n");
      // Free ids are handed out from 2 upward in type-name order. For example, if the user pins
      // string at 2, the sampled types anim, attr and color get 3, 4 and 5.
      int next = 2;
      for (Map.Entry<String, String> e : sampleOfType.entrySet()) {
        if (userTypeIds.containsKey(e.getKey())) continue;
        while (used.contains(next)) next++;
        used.add(next);
        // Each pin names one sample resource of the type at entry 0, such as 0x7f030000.
        sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", e.getKey(), e.getValue(), next));
      }
      Files.createDirectories(pinRes.resolve("values"));
      Files.writeString(pinRes.resolve("values/public-type-pins.xml"), sb.append("</resources>\n"));
    }

    // ---- 5. aapt package
    Path gen = work.resolve("aapt-gen");
    deleteTree(gen);
    Files.createDirectories(gen);
    // --auto-add-overlay lets the overlay folders add new resources instead of only overriding
    // them. -m lays R.java out in package folders under gen, and the symbols file R.txt goes into
    // the work folder.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-S", res.toString()));
    // This folder exists only if step 4 wrote pins in this run, because the deleteTree above
    // removed older pins.
    if (Files.isDirectory(pinRes)) { cmd.add("-S"); cmd.add(pinRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    for (String i : includes) { cmd.add("-I"); cmd.add(i); }
    if (!isEmptyTree(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", work.toString(),
        "-F", work.resolve("resources.ap_").toString()));
    System.out.println("[android-prep] " + String.join(" ", cmd));
    run(cmd, true);

    // ---- 6. lean R class per AAR package, values taken from the final R.txt
    Map<String, String[]> finalSyms = new HashMap<>(); // "type name" -> {javaType, value}
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      // A limit of 4 keeps an int[] value such as "{ 0x7f010001, 0x7f010002 }" whole in p[3].
      String[] p = l.split(" ", 4);
      if (p.length == 4) finalSyms.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
    }
    Map<String, Map<String, Map<String, String>>> byPkg = new TreeMap<>(); // pkg -> type -> name -> decl
    int missing = 0;
    for (Aar aar : aars) {
      Path rtxt = aar.dir.resolve("R.txt");
      if (aar.pkg == null || !Files.exists(rtxt)) continue;
      for (String l : Files.readAllLines(rtxt)) {
        String[] p = l.split(" ", 4);
        if (p.length < 4) continue;
        // When a symbol is missing from the final table, the library's own value is kept. Only the
        // first 20 misses are printed.
        String[] fin = finalSyms.get(p[1] + " " + p[2]);
        if (fin == null) { missing++; if (missing <= 20) System.out.println("[android-prep]   not in final R.txt: " + aar.pkg + " " + p[1] + "/" + p[2]); }
        String jt = p[0], v = fin != null ? fin[1] : p[3];
        String decl = "int[]".equals(jt) ? "public static final int[] " + p[2] + " = " + v + ";"
            : "public static final int " + p[2] + " = " + v + ";";
        // Nested TreeMaps make the generated source sorted and stable, and a repeated name within
        // the same package and type keeps its last declaration.
        byPkg.computeIfAbsent(aar.pkg, k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], decl);
      }
    }
    if (missing > 0) System.out.println("[android-prep] WARNING " + missing + " library R.txt symbols not in final R.txt (kept placeholder values)");
    Path rSrc = work.resolve("lib-r-src"), rCls = work.resolve("lib-r-classes");
    deleteTree(rSrc); deleteTree(rCls);
    List<File> srcs = new ArrayList<>();
    for (var e : byPkg.entrySet()) {
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
      for (var t : e.getValue().entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String d : t.getValue().values()) sb.append("    ").append(d).append('\n');
        sb.append("  }\n");
      }
      Path f = rSrc.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n"));
      srcs.add(f.toFile());
    }
    Files.createDirectories(rCls);
    if (!srcs.isEmpty()) {
      JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
      try (StandardJavaFileManager fm2 = jc.getStandardFileManager(null, null, null)) {
        // The R classes are compiled at release 8 straight into lib-r-classes.
        boolean ok = jc.getTask(null, fm2, null, List.of("--release", "8", "-nowarn", "-Xlint:-options", "-d", rCls.toString()),
            null, fm2.getJavaFileObjectsFromFiles(srcs)).call();
        if (!ok) throw new IllegalStateException("javac failed for library R classes");
      }
    }

    // ---- 7. extract every classes.jar + libs/*.jar + library R classes into target/classes
    Set<String> seen = new LinkedHashSet<>();
    for (Aar aar : aars) {
      List<Path> jars = new ArrayList<>();
      if (Files.exists(aar.dir.resolve("classes.jar"))) jars.add(aar.dir.resolve("classes.jar"));
      if (Files.isDirectory(aar.dir.resolve("libs")))
        try (Stream<Path> s = Files.list(aar.dir.resolve("libs"))) { s.filter(q -> q.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path j : jars) extractJar(j, classesDir, seen);
    }
    try (Stream<Path> s = Files.walk(rCls)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String name = rCls.relativize(p).toString().replace(File.separatorChar, '/');
        // R classes come after the jars, so a jar that already ships the same R class path keeps
        // its copy.
        if (seen.add(name)) { Path t = classesDir.resolve(name); Files.createDirectories(t.getParent()); Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING); }
      }
    }
    // The list and the stamp are written only after every step succeeded, with the stamp last.
    Files.write(listFile, seen);
    Files.writeString(stampFile, stamp);
    System.out.printf("[android-prep] %d AARs, %d res dirs, %d library R packages, %d files -> %s (%d ms)%n",
        aars.size(), resDirs.size(), byPkg.size(), seen.size(), classesDir, System.currentTimeMillis() - t0);
  }

  /**
   * Hashes the options text and, for each existing input, every regular file's path, size and
   * modification time in sorted order. File contents are not read, so touching a file changes the
   * stamp.
   */
  static String fingerprint(Map<String, String> options, Path... inputs) throws Exception {
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    md.update(options.toString().getBytes(StandardCharsets.UTF_8));
    for (Path in : inputs) {
      if (!Files.exists(in)) continue;
      try (Stream<Path> s = Files.walk(in)) {
        for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
          md.update((p + "|" + Files.size(p) + "|" + Files.getLastModifiedTime(p).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
      }
    }
    return java.util.HexFormat.of().formatHex(md.digest());
  }

  /**
   * Roots are comma separated, and excluded holds whitespace-separated relative paths using '/'.
   * Files whose bytes match are not rewritten, so their times stay the same. Any file under the
   * output folder not produced by this call is then deleted; empty folders remain.
   */
  static void copySources(String roots, String outDir) throws IOException {
    Path out = Paths.get(outDir);
    Set<String> excluded = new HashSet<>(Arrays.asList(opt.getOrDefault("excluded", "").trim().split("\\s+")));
    Set<Path> wanted = new HashSet<>();
    int skipped = 0;
    for (String root : roots.split(",")) {
      Path r = Paths.get(root.trim());
      if (!Files.isDirectory(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String rel = r.relativize(p).toString().replace(File.separatorChar, '/');
          if (excluded.contains(rel)) { skipped++; continue; }
          Path t = out.resolve(rel);
          wanted.add(t);
          if (Files.exists(t) && Arrays.equals(Files.readAllBytes(t), Files.readAllBytes(p))) continue;
          Files.createDirectories(t.getParent());
          Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    if (Files.isDirectory(out))
      try (Stream<Path> s = Files.walk(out)) {
        for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!wanted.contains(p)) Files.delete(p);
      }
    System.out.println("[android-prep] " + wanted.size() + " source files -> " + out + ", " + skipped + " left out");
  }

  /**
   * Returns how many listed files were deleted, or 0 when there is no list. Reverse order visits a
   * child folder before its parent, so nested empty folders are all removed. Deleting the list
   * makes a second strip return 0.
   */
  static int strip(Path listFile, Path classesDir) throws IOException {
    if (!Files.exists(listFile)) return 0;
    int n = 0;
    for (String name : Files.readAllLines(listFile)) if (Files.deleteIfExists(classesDir.resolve(name))) n++;
    // drop directories left empty
    if (Files.isDirectory(classesDir))
      try (Stream<Path> s = Files.walk(classesDir)) {
        for (Path d : s.filter(Files::isDirectory).sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
          if (!d.equals(classesDir)) try (Stream<Path> c = Files.list(d)) { if (c.findAny().isEmpty()) Files.delete(d); }
      }
    Files.delete(listFile);
    return n;
  }

  /**
   * dir is the unpacked folder; pkg is the manifest package or null.
   */
  static class Aar { Path dir; String pkg; }

  /**
   * The exclusion test runs before seen.add, so skipped manifest, signature and module-info
   * entries are never recorded. Only the first jar supplying a path writes it.
   */
  static void extractJar(Path jar, Path dir, Set<String> seen) throws IOException {
    unzip(jar, dir, name -> !(name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
        || name.endsWith("module-info.class")) && seen.add(name));
  }

  /**
   * Directory entries are skipped and parent folders created as needed. A normalised path that
   * leaves dir, such as "../x", throws IOException. Files.copy reads only the current entry.
   */
  static void unzip(Path zip, Path dir, java.util.function.Predicate<String> want) throws IOException {
    try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
        if (e.isDirectory() || !want.test(e.getName())) continue;
        Path t = dir.resolve(e.getName()).normalize();
        if (!t.startsWith(dir)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(t.getParent());
        Files.copy(zis, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Stderr is merged into stdout, and all output is read before waitFor so the child cannot block
   * on a full pipe. With check, lines containing "ResourceType W" are dropped before printing and
   * a nonzero exit throws; without check, the output is returned whatever the exit code.
   */
  static String run(List<String> cmd, boolean check) throws IOException, InterruptedException {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (check) {
      String noise = out.lines().filter(l -> !l.contains("ResourceType W")).collect(Collectors.joining("\n"));
      if (!noise.isBlank()) System.out.println(noise);
      if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }
    return out;
  }

  static String stripExt(Path p) { String s = p.getFileName().toString(); int i = s.indexOf('.'); return i < 0 ? s : s.substring(0, i); }

  /**
   * Returns true for a missing folder and for one holding only folders.
   */
  static boolean isEmptyTree(Path d) throws IOException {
    if (!Files.exists(d)) return true;
    try (Stream<Path> s = Files.walk(d)) { return s.noneMatch(Files::isRegularFile); }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(p).toString());
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Reverse path order lists children before their parent, so each folder is empty when it is
   * deleted.
   */
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
