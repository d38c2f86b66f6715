// Build step run by pom.xml (exec-maven-plugin) before kotlinc: explodes the AARs' classes onto the
// class paths, rewrites their res folders for Debian's aapt (v1), runs aapt for the app's R and the
// resource apk, writes an R for each library package, BuildConfig and Robolectric's test_config.
// Usage: java tools/AndroidResources.java <target dir> <build type> <version name>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    static final String APP = "com.brimenex.inventorymanagement";
    static final String[] OWN_LIBRARIES = {"com.brimenex.restsync", "com.velsatra.barcodescanlib"};
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path generated = target.resolve("generated-sources/android");
        Path aarRes = target.resolve("aar-res");
        // The two files hold path-separator-joined AAR paths, one list for the main class path and
        // one for the test class path.
        List<String> compile = read(target.resolve("aars-compile.txt"));
        List<String> test = new ArrayList<>(read(target.resolve("aars-test.txt")));
        // An AAR on both lists is taken out of the test list, so its classes are unpacked only
        // into the main classes directory; removeAll drops every copy of it.
        test.removeAll(compile);

        // Seeding the set with the own libraries gives each of them an R class even when no AAR
        // manifest names its package. The TreeSet also removes duplicates and keeps the order
        // sorted.
        Set<String> packages = new TreeSet<>(Arrays.asList(OWN_LIBRARIES));
        List<Path> resDirs = new ArrayList<>();
        // The extracted res tree is rebuilt on every run, so folders from AARs no longer listed
        // never reach aapt. The classes directories are not cleared; their stamps skip the unjar
        // step instead.
        deleteTree(aarRes);
        for (String aar : compile) explode(Paths.get(aar), target.resolve("classes"), aarRes, resDirs, packages);
        for (String aar : test) explode(Paths.get(aar), target.resolve("test-classes"), aarRes, resDirs, packages);
        // Macros are inlined only after every AAR has been exploded, because a macro defined in
        // one library's res may be used in another's.
        inlineMacros(resDirs);
        // The forward-id folder is built last so it can see every @+id, including those inside
        // text that macros inlined.
        resDirs.add(forwardIds(aarRes, resDirs));

        deleteTree(generated);
        Files.createDirectories(generated);
        Path apk = target.resolve("resources.ap_");
        // The -m flag makes aapt write R.java into package folders under the -J directory. The
        // --auto-add-overlay flag lets the later -S folders add resources that src/main/res does
        // not declare.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path dir : resDirs) { aapt.add("-S"); aapt.add(dir.toString()); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { aapt.add("-A"); aapt.add("src/main/assets"); }
        aapt.addAll(List.of("-I", FRAMEWORK, "-J", generated.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // A nonzero aapt exit stops the build before any R, BuildConfig or test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = generated.resolve(APP.replace('.', '/')).resolve("R.java");
        // Nested classes lose final so the library R classes can extend them: "public static final
        // class string" becomes "public static class string".
        String r = Files.readString(appR).replace("public static final class", "public static class");
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        // This runs on the rewritten text, so the pattern matches the new non-final form and
        // collects names such as id, string and layout.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // The app package's R comes from aapt, so writing a subclass R over it is skipped here.
        packages.remove(APP);
        for (String pkg : packages) {
            StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each library R.string extends the app's R.string, so a reference like lib.R.string.x
            // resolves to the same inherited static field as the app's.
            for (String n : nested) out.append("  public static final class ").append(n).append(" extends ")
                    .append(APP).append(".R.").append(n).append(" {}\n");
            write(generated.resolve(pkg.replace('.', '/')).resolve("R.java"), out.append("}\n").toString());
        }
        // DEBUG is true only when the build type is exactly "debug"; both arguments are pasted
        // into the Java source as they are.
        write(generated.resolve(APP.replace('.', '/')).resolve("BuildConfig.java"),
                "package " + APP + ";\n\npublic final class BuildConfig {\n"
                        + "  public static final boolean DEBUG = " + "debug".equals(args[1]) + ";\n"
                        + "  public static final String APPLICATION_ID = \"" + APP + "\";\n"
                        + "  public static final String BUILD_TYPE = \"" + args[1] + "\";\n"
                        + "  public static final String VERSION_NAME = \"" + args[2] + "\";\n}\n");
        // These are the keys Robolectric reads to find the manifest, the resource apk built above
        // and the R package.
        write(target.resolve("generated-test-resources/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=" + APP + "\n");
    }

    static List<String> read(Path file) throws IOException {
        // A missing or blank list file gives an empty, mutable list.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    /** Unzips classes.jar and libs/*.jar into classes, the res folder (rewritten) into aarRes. */
    static void explode(Path aar, Path classes, Path aarRes, List<Path> resDirs, Set<String> packages) throws IOException {
        String name = aar.getFileName().toString().replace(".aar", "");
        // The stamp marks that this AAR's jars were already unpacked into this classes directory,
        // so reruns skip them. Res is still extracted on every run.
        Path stamp = classes.resolve("META-INF/aars/" + name);
        boolean classesDone = Files.exists(stamp);
        Path res = aarRes.resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only classes.jar and jars directly inside libs/ are unpacked; a jar in a deeper
                // folder is not.
                if (!classesDone && !e.isDirectory() && (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    // Only the first package attribute in the manifest is used.
                    if (m.find()) packages.add(m.group(1));
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    // For the entry res/values-v31/values-v31.xml, folder is "values-v31".
                    String folder = n.substring(4, n.lastIndexOf('/'));
                    Matcher v = Pattern.compile("-v(\\d+)$").matcher(folder);
                    // Folders qualified for a version above 29 are dropped: -v31 is skipped while
                    // -v29 and unqualified folders are kept.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) bytes = rewrite(new String(bytes, "UTF-8"), folder).getBytes("UTF-8");
                    write(res.resolve(n.substring(4)), bytes);
                }
            }
        }
        // Only AARs that produced at least one res file add a -S folder.
        if (Files.isDirectory(res)) resDirs.add(res);
        // The stamp is written after every entry is handled, so a run that throws midway unpacks
        // this AAR again next time.
        if (!classesDone) write(stamp, new byte[0]);
    }

    static void unjar(InputStream in, Path into) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests and signature files are left out so the merged directory holds no
            // per-jar signing data.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path out = into.resolve(n).normalize();
            // An entry whose normalized path would land outside the target directory is skipped.
            if (!out.startsWith(into)) continue;
            write(out, jar.readAllBytes());
        }
    }

    /** Each rewrite answers an aapt v1 error on current AARs (see BUILD-NOTES.md). */
    static String rewrite(String xml, String folder) {
        // Only values folders are changed; layouts, drawables and other folders pass through as
        // they are.
        if (!folder.startsWith("values")) return xml;
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        // A bare id becomes an item: <id name="a"/> turns into <item type="id" name="a"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // The format is removed from android: attr declarations, whether format comes before or
        // after name.
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
        // A percentage dimen such as <dimen name="w">50%</dimen> becomes an item of type dimen
        // with the same text.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        return xml;
    }

    /** Inlines each @macro/x (any res file) and drops the macro elements. */
    static void inlineMacros(List<Path> resDirs) throws IOException {
        // Macros come from every xml file. When a name is defined twice, the definition read later
        // wins.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> xmls = xmlFiles(resDirs);
        for (Path f : xmls) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        Pattern use = Pattern.compile("@macro/(\\w+)");
        for (Path f : xmls) {
            String xml = Files.readString(f);
            // Files that never mention macro are not rewritten at all.
            if (!xml.contains("macro")) continue;
            xml = macro.matcher(xml).replaceAll("");
            // quoteReplacement keeps any $ or \ in the macro text literal in the output.
            xml = use.matcher(xml).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            Files.writeString(f, xml);
        }
    }

    static List<Path> xmlFiles(List<Path> dirs) throws IOException {
        List<Path> all = new ArrayList<>();
        for (Path dir : dirs) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(f -> f.toString().endsWith(".xml")).forEach(all::add);
            }
        }
        return all;
    }

    /** Declares every @+id of the libraries' res, so forward @id references resolve. */
    static Path forwardIds(Path aarRes, List<Path> resDirs) throws IOException {
        // Sorting keeps the generated ids.xml the same from run to run for the same inputs.
        Set<String> ids = new TreeSet<>();
        Pattern id = Pattern.compile("@\\+id/(\\w+)");
        for (Path f : xmlFiles(resDirs)) {
            Matcher m = id.matcher(Files.readString(f));
            while (m.find()) ids.add(m.group(1));
        }
        // The folder sits under aar-res, so the next run's deleteTree removes it too.
        Path dir = aarRes.resolve("zz-forward-ids");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String n : ids) out.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
        write(dir.resolve("values/ids.xml"), out.append("</resources>\n").toString());
        return dir;
    }

    static void write(Path file, String text) throws IOException { write(file, text.getBytes("UTF-8")); }

    /**
     * Parent folders are created as needed, and an existing file is overwritten.
     */
    static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse path order deletes children before their parents, so every directory is
            // already empty when Files.delete reaches it.
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
