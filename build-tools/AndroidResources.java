// Build step run by Maven (java in source-file mode): unpacks the AAR dependencies, puts their classes on the
// class paths, compiles the app's and the libraries' resources with Debian's aapt into R classes and a resource
// package, and writes the test_config.properties that tells Robolectric where the manifest and resources are.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * Passed to aapt with -I, so the app's and libraries' references to android: resources resolve
     * against the installed framework package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches the self-closing <id name=".."/> form, which rewriteValues turns into <item
     * type="id" name=".."/>.
     */
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches only an attr that has a body: the lookbehind (?<!/) rejects a self-closing <attr
     * .../>, the lazy body stops at the first </attr>, and DOTALL lets it span lines; group 1 is
     * the name, group 2 the body.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(?<!/)>(.*?)</attr>", Pattern.DOTALL);
    /**
     * Takes the first package="..." in a library manifest, which is the manifest element's own
     * attribute.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Arguments have the form --key=value, so substring(2) drops the two dashes:
        // "--work=target/res-work" gives key "work" and value "target/res-work"; an argument
        // without '=' makes indexOf return -1 and substring throw.
        for (String a : args) {
            int eq = a.indexOf('=');
            opt.put(a.substring(2, eq), a.substring(eq + 1));
        }
        // Checked before anything is deleted, so a missing framework package fails the build with
        // the install hint and leaves the work directory as it was.
        if (!Files.exists(Paths.get(FRAMEWORK))) {
            throw new IllegalStateException(FRAMEWORK + " is missing: apt-get install aapt android-framework-res");
        }
        Path work = Paths.get(opt.get("work"));
        // The work directory is wiped each run so that AARs from dropped dependencies cannot leave
        // res directories behind for aapt.
        deleteTree(work);
        List<Path> libs = new ArrayList<>();
        // Main and test AARs go to separate subdirectories, and their classes go to the main and
        // test class directories respectively.
        libs.addAll(explode(Paths.get(opt.get("main-aars")), work.resolve("main"), Paths.get(opt.get("classes"))));
        libs.addAll(explode(Paths.get(opt.get("test-aars")), work.resolve("test"), Paths.get(opt.get("test-classes"))));

        // With no option, split yields one empty entry, and rank skips empty entries, so every
        // library then ranks equally.
        List<String> priority = Arrays.asList(opt.getOrDefault("res-priority", "").split(","));
        // The order decides which library first defines an enum or flag attr, because the loop
        // below fills seenAttrs in this order; the file-name tie-break keeps the order the same
        // from run to run.
        libs.sort(Comparator.comparing((Path p) -> rank(p.getFileName().toString(), priority))
                .thenComparing(p -> p.getFileName().toString()));

        // Grows across libraries, so a later library's enum or flag attr is cut down to a bare
        // reference.
        Set<String> seenAttrs = new HashSet<>();
        List<String> packages = new ArrayList<>();
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", opt.get("manifest"), "-I", FRAMEWORK, "-S", opt.get("res")));
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) {
                continue;
            }
            // Collected per library and merged only after all of that library's files are
            // processed, so a library repeating its own attr in several values files keeps every
            // copy.
            Set<String> defined = new HashSet<>();
            try (Stream<Path> files = Files.walk(res)) {
                // Keeps XML files whose directory name starts with "values", so qualified folders
                // such as values-v21 are rewritten as well.
                for (Path xml : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    // Edits the exploded copy in the work directory; the AAR files themselves are
                    // never changed.
                    rewriteValues(xml, seenAttrs, defined);
                }
            }
            seenAttrs.addAll(defined);
            cmd.add("-S");
            cmd.add(res.toString());
            // A library with a res directory must also have AndroidManifest.xml, or readString
            // throws; each package is added once and later passed to --extra-packages so an R
            // class is generated for it too.
            Matcher m = PACKAGE.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            if (m.find() && !packages.contains(m.group(1))) {
                packages.add(m.group(1));
            }
        }
        // A comma-separated list of further packages; empty entries, including the one an absent
        // option gives, are skipped.
        for (String extra : opt.getOrDefault("extra-packages", "").split(",")) {
            if (!extra.isEmpty()) {
                packages.add(extra);
            }
        }
        // Assets are optional; -A is added only when that directory exists.
        if (Files.isDirectory(Paths.get(opt.get("assets")))) {
            cmd.add("-A");
            cmd.add(opt.get("assets"));
        }
        Files.createDirectories(Paths.get(opt.get("gen")));
        Files.createDirectories(Paths.get(opt.get("apk")).getParent());
        cmd.addAll(Arrays.asList("-J", opt.get("gen"), "-F", opt.get("apk")));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // stderr is merged into stdout, and all output is read before waitFor, so the child cannot
        // block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (String line : out.split("\n")) {
            // Drops blank lines and aapt's "nothing matches overlay file" warnings; every other
            // line is echoed with an [aapt] prefix.
            if (!line.isBlank() && !line.contains("nothing matches overlay file")) {
                System.out.println("[aapt] " + line);
            }
        }
        if (p.waitFor() != 0) {
            // The whole command goes into the message so a failed build shows exactly what was
            // run.
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
        Path config = Paths.get(opt.get("test-config"));
        Files.createDirectories(config.getParent());
        // Points Robolectric at the manifest, the resource package aapt just wrote and the app's
        // package name.
        Files.writeString(config, "android_merged_manifest=" + opt.get("manifest") + "\n"
                + "android_resource_apk=" + opt.get("apk") + "\n"
                + "android_custom_package=" + opt.get("package") + "\n");
    }

    /**
     * Returns the index of the first non-empty prefix the file name starts with, or
     * priority.size() when none matches: with "appcompat,material", "material-1.4.0" ranks 1 and
     * "core-1.6.0" ranks 2, after both.
     */
    static int rank(String name, List<String> priority) {
        for (int i = 0; i < priority.size(); i++) {
            if (!priority.get(i).isEmpty() && name.startsWith(priority.get(i))) {
                return i;
            }
        }
        return priority.size();
    }

    // aapt v1 reads no <id name=".."/> and refuses an enum or flag attr that an earlier library already defined.
    static void rewriteValues(Path xml, Set<String> seenAttrs, Set<String> defined) throws IOException {
        String text = Files.readString(xml);
        // Ids are rewritten first, so the attr pass below works on text that already has the item
        // form.
        String out = ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        Matcher m = ATTR.matcher(out);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String body = m.group(2);
            boolean enumOrFlag = body.contains("<enum") || body.contains("<flag");
            // Only enum and flag attrs are checked; an attr whose body has neither is always kept
            // as it is.
            if (enumOrFlag && seenAttrs.contains(m.group(1))) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"" + m.group(1) + "\"/>"));
            } else {
                if (enumOrFlag) {
                    // Records the first definition, which this library keeps; main adds these
                    // names to seenAttrs after the library is done.
                    defined.add(m.group(1));
                }
                // quoteReplacement keeps any $ or \ in the original text from being read as group
                // references.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        // The file is written only when something changed, so untouched files keep their contents
        // and timestamps.
        if (!sb.toString().equals(text)) {
            Files.writeString(xml, sb.toString());
        }
    }

    static List<Path> explode(Path aars, Path into, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aars)) {
            return out;
        }
        Files.createDirectories(classes);
        try (Stream<Path> list = Files.list(aars)) {
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                String name = aar.getFileName().toString();
                Path dir = into.resolve(name.substring(0, name.length() - 4));
                // unzip closes the stream through its try-with-resources on the ZipInputStream.
                unzip(Files.newInputStream(aar), dir, n -> true);
                List<Path> jars = new ArrayList<>();
                jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> l = Files.list(dir.resolve("libs"))) {
                        l.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    if (Files.exists(jar)) {
                        // All jars unpack into one flat class directory, where REPLACE_EXISTING
                        // lets a later jar overwrite an earlier one's file; META-INF entries and
                        // module-info.class are kept out of it.
                        unzip(Files.newInputStream(jar), classes, n -> !n.startsWith("META-INF/")
                                && !n.endsWith("module-info.class"));
                    }
                }
                out.add(dir);
            }
        }
        return out;
    }

    interface Filter {
        boolean accept(String name);
    }

    static void unzip(InputStream in, Path dir, Filter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // normalize resolves ".." segments, so the startsWith check that follows skips any
                // entry that would land outside dir.
                Path target = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because the parent directories of each file are
                // created as they are needed.
                if (e.isDirectory() || !filter.accept(e.getName()) || !target.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order puts every child before its parent, so each directory is already
                // empty when it is deleted.
                for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
