/*
 * Prepares the Android inputs that the JVM tests run against. It takes every aar in
 * target/aars/test and first rewrites, through Jetifier, each one whose name lacks the listed
 * group prefixes. It then unpacks each aar's jars into target/classes if the same file name is
 * also in target/aars/main, and into test-aar-classes otherwise. It copies each aar's res folder
 * and notes each aar's manifest package. A single aap call then builds R sources and a resources
 * package from the app's res plus every aar res folder. Last, it writes the properties file that
 * points Robolectric at the manifest, assets and that package.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun-plugin: rewrites the support-library aars to androidx with
 * Jetifier, unpacks every aar's classes (test-only ones apart, out of the test scan) and compiles all resources
 * with aapt into R classes and the resources apk that Robolectric reads.
 * Arguments: the project folder and its target folder.
 */
public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path aars = target.resolve("aars");
        // Main membership is decided by file name alone; when aars/main is missing, list returns
        // nothing, so every aar falls into testAars.
        Set<String> mainNames = new TreeSet<>(list(aars.resolve("main")));

        Set<FileMapping> toJetify = new HashSet<>();
        List<Path> mainAars = new ArrayList<>();
        List<Path> testAars = new ArrayList<>();
        for (String name : list(aars.resolve("test"))) {
            Path aar = aars.resolve("test").resolve(name);
            // Any name outside these prefixes is rewritten. For example, foo.aar maps to
            // aars/jetified/foo.aar, and aar then points at that copy, so unpack later reads the
            // rewritten file. The main/test split below still tests the original name.
            if (!name.startsWith("androidx.") && !name.startsWith("com.google.android.material")
                    && !name.startsWith("com.github.bumptech") && !name.startsWith("com.google.android.gms")) {
                Path out = aars.resolve("jetified").resolve(name);
                Files.createDirectories(out.getParent());
                toJetify.add(new FileMapping(aar.toFile(), out.toFile()));
                aar = out;
            }
            (mainNames.contains(name) ? mainAars : testAars).add(aar);
        }
        // Jetifier writes every mapped output here, before any unpack call opens those paths; with
        // nothing to rewrite, the processor is never created.
        if (!toJetify.isEmpty()) {
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null).transform2(toJetify, false, true);
        }

        // The app's own res is the first -S. unpack appends one -S per aar after it, main aars
        // before test aars, so the folder order follows the loops below. -f overwrites earlier
        // output, -m writes R files into package folders under -J, and -0 wav keeps wav files
        // uncompressed.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-0", "wav",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // Filled by unpack with one manifest package per aar that declares one; passed as
        // --extra-packages so that R classes are generated for those packages too.
        List<String> packages = new ArrayList<>();
        // Main and test aars share the aar-res root and the same aapt argument list; only their
        // class output folders differ.
        for (Path aar : mainAars) {
            unpack(aar, target.resolve("classes"), target.resolve("aar-res"), aapt, packages);
        }
        for (Path aar : testAars) {
            unpack(aar, target.resolve("test-aar-classes"), target.resolve("aar-res"), aapt, packages);
        }
        Path apk = target.resolve("resources.ap_");
        // Added after all the -S options. The packages are joined with ':', so with no packages
        // this argument is an empty string.
        aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "--extra-packages", String.join(":", packages),
                "-J", target.resolve("generated-sources/r").toString(), "-F", apk.toString()));
        // aapt writes into -J but is given the folder ready-made here.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's messages to the build log; any nonzero exit aborts the build
        // before the config is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric looks up com/android/tools/test_config.properties on the test classpath;
        // writing it under test-classes puts it there, with keys for the manifest, assets,
        // resource apk and package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_assets=" + base.resolve("src/main/assets")
                + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.jaldarel.thirtydayupperbody\n");
    }

    /**
     * Returns the folder's file names in natural order, or an empty list when the folder is
     * absent. The fixed order makes later aars overwrite earlier ones in the same way on every
     * run.
     */
    private static List<String> list(Path dir) throws IOException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (var files = Files.list(dir)) {
                files.forEach(f -> names.add(f.getFileName().toString()));
            }
        }
        names.sort(null);
        return names;
    }

    /** Unpacks the aar's jars into classes and its res folder for aapt; notes its package. */
    private static void unpack(Path aar, Path classes, Path resRoot, List<String> aapt, List<String> packages)
            throws IOException {
        // Each aar gets its own folder under resRoot, named after the file without ".aar"; replace
        // removes every occurrence of that text, not only the suffix.
        String name = aar.getFileName().toString().replace(".aar", "");
        Path res = resRoot.resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String path = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // classes.jar and every jar under libs/ are expanded into the same classes folder.
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzip(in, classes);
                    }
                } else if (path.startsWith("res/")) {
                    // Entry paths keep their "res/" prefix, so files land in
                    // resRoot/<name>/res/..., which is the folder checked and passed to aapt
                    // below.
                    Path out = res.resolve(path);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (path.equals("AndroidManifest.xml")) {
                    // Only the first package="..." attribute in the manifest text is taken; a
                    // manifest without one adds nothing to packages.
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        // Aars without resources add no -S option.
        if (Files.isDirectory(res.resolve("res"))) {
            aapt.addAll(List.of("-S", res.resolve("res").toString()));
        }
    }

    /**
     * Expands one jar stream into the classes folder, skipping directory entries and META-INF
     * files. Files.copy reads the ZipInputStream only up to the end of the current entry. Because
     * of REPLACE_EXISTING, a class from a later jar replaces one of the same path.
     */
    private static void unzip(InputStream jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
