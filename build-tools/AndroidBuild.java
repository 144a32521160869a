/*
 * Unpacks every AAR named in the all= list, merges its jars into one class folder and runs aapt
 * once over the app's resources plus those of each library that has some. The helpers are called
 * in a fixed order for each AAR: unzip the AAR, list its jars with jarsOf, unzip each jar, then
 * read the library package with packageOf. The properties file is written only after aapt exits
 * with 0, so a failed aapt run leaves no new config.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step that Maven runs in generate-sources (Maven puts no AAR on a class path): unpacks each
 * AAR, copies its classes into target/classes (the app's) or target/test-classes (the test
 * libraries'), runs aapt over the app's and the libraries' resources to make R and
 * target/resources.ap_, and writes the config Robolectric reads.
 * Arguments: project folder, framework-res.apk, app=AAR paths, all=AAR paths.
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        String frameworkRes = args[1];
        // Each list argument must start with its prefix, which substring strips without checking;
        // "app=" followed by nothing gives an empty set.
        Set<String> appAars = paths(args[2].substring("app=".length()));
        Set<String> allAars = paths(args[3].substring("all=".length()));
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path rFolder = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", manifest.toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : allAars) {
            // The folder name takes the third folder above the file, so
            // .../com/example/widget/1.0/widget-1.0.aar unpacks into
            // target/aars/example-widget-1.0.aar; the path needs at least three parent folders.
            Path aarFile = Paths.get(aar);
            // Two AARs may share a file name, so each folder also takes its group's last part.
            Path folder = target.resolve("aars").resolve(aarFile.getParent().getParent().getParent()
                    .getFileName() + "-" + aarFile.getFileName());
            unzip(aarFile, folder);
            // Membership is by exact string, so an AAR counts as the app's only if both lists
            // spell its path the same way; every other AAR's classes go to test-classes.
            Path out = appAars.contains(aar) ? classes : testClasses;
            for (Path jar : jarsOf(folder)) {
                unzip(jar, out);
            }
            Path res = folder.resolve("res");
            Path rText = folder.resolve("R.txt");
            // A library contributes its res folder and its package only when it has a res folder
            // and a non-empty R.txt.
            if (Files.isDirectory(res) && Files.exists(rText) && Files.size(rText) > 0) {
                command.add("-S");
                command.add(res.toString());
                // The collected packages go to --extra-packages, so aapt also writes R under each
                // library's package name.
                packages.add(packageOf(folder.resolve("AndroidManifest.xml")));
            }
        }
        Files.createDirectories(rFolder);
        command.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "-J", rFolder.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        // inheritIO shows aapt's output in the build's console, and a non-zero exit ends the build
        // with the whole command in the message.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + manifest.toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_custom_package=" + packageOf(manifest)), StandardCharsets.UTF_8);
    }

    /**
     * Splits on the platform path separator, drops empty pieces and keeps first-seen order without
     * duplicates; on Unix "a.aar::b.aar:a.aar" gives [a.aar, b.aar].
     */
    private static Set<String> paths(String list) {
        Set<String> paths = new LinkedHashSet<>();
        for (String path : list.split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * classes.jar comes first, then each .jar directly inside libs in the order Files.list gives;
     * an AAR with neither yields an empty list.
     */
    private static List<Path> jarsOf(Path folder) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(folder.resolve("classes.jar"))) {
            jars.add(folder.resolve("classes.jar"));
        }
        Path libs = folder.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var files = Files.list(libs)) {
                files.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Takes the first package="..." anywhere in the text, so package="com.example.widget" gives
     * com.example.widget; a manifest without one stops the build.
     */
    private static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path out = into.resolve(entry.getName()).normalize();
                // Skips entries whose normalized path leaves the target folder (such as "../x"),
                // folder entries and all of META-INF/; folders are made from each file's parent,
                // and a later jar overwrites a file an earlier one wrote.
                if (!out.startsWith(into) || entry.isDirectory()
                        || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
