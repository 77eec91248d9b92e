/*
 * Reads the R.java named by the first argument into a map from "type/name" to the hex id text,
 * leaving out the styleable class. It then walks each res folder given after the second argument
 * and collects the resources its files define. A file outside a values folder names one resource
 * of the folder's type, a values file adds its named elements, and every "@+id/" reference in an
 * XML file adds an id. Each collected resource that R.java also holds becomes a public entry with
 * its id. Ids seen in "@+id/" references are also declared as id items.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Build step: writes values/public.xml and values/ids_public.xml into a resource folder, so that
 * aapt gives every resource the res/ folders define the id that the app's own R.java holds.
 * Usage: java build/ResIds.java R.java OUT_VALUES_DIR RES_DIR...
 */
public class ResIds {
    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new HashMap<>();
        // Holds the last inner class header seen, so each field is filed under the class above it;
        // a field before any header would get the key "null/name".
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Matches only a single int field with a hex literal and its semicolon on one line.
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher m = cls.matcher(line);
            if (m.find()) type = m.group(1);
            m = field.matcher(line);
            if (m.find() && !"styleable".equals(type)) ids.put(type + "/" + m.group(1), m.group(2));
        }
        // TreeSets sort and deduplicate, so a resource defined in several folders or qualifiers
        // gives one entry.
        Set<String> defined = new TreeSet<>();
        Set<String> newIds = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        Pattern element = Pattern.compile("<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|plurals|item|drawable)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            // A path that is not a readable folder gives null and is skipped.
            if (dirs == null) continue;
            for (File dir : dirs) {
                // The qualifier is dropped, so "drawable-hdpi" counts as "drawable" and
                // "values-zh" as "values".
                String folderType = dir.getName().split("-")[0];
                File[] files = dir.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    // Skips the files this step writes, and any other file whose name starts with
                    // "public", so earlier output is not read back as resources.
                    if (f.getName().startsWith("public") || f.getName().equals("ids_public.xml")) continue;
                    // Non-XML files such as images get empty text; they add no ids but still count
                    // below as file resources.
                    String text = f.getName().endsWith(".xml") ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
                    Matcher m = plusId.matcher(text);
                    while (m.find()) newIds.add(m.group(1));
                    if (!folderType.equals("values")) {
                        // Both the extension and a ".9" are stripped, so "btn_bg.9.png" in
                        // drawable-hdpi gives "drawable/btn_bg".
                        defined.add(folderType + "/" + f.getName().replaceAll("(\\.9)?\\.\\w+$", ""));
                        continue;
                    }
                    // Comments are removed first so that commented-out elements are not collected.
                    // Only opening tags of the listed names are matched.
                    m = element.matcher(text.replaceAll("(?s)<!--.*?-->", ""));
                    while (m.find()) {
                        Matcher n = nameAttr.matcher(m.group(2));
                        // Tags without a name, such as array entries, are skipped. So are
                        // framework style items named "android:...".
                        if (!n.find() || n.group(1).startsWith("android:")) continue;
                        String t = m.group(1);
                        if (t.equals("item")) {
                            Matcher tt = typeAttr.matcher(m.group(2));
                            // An item counts only when its type attribute gives its resource type;
                            // style items, which have no type, are dropped here.
                            if (!tt.find()) continue;
                            t = tt.group(1);
                        } else if (t.endsWith("array")) {
                            // "string-array" and "integer-array" file under "array", the class
                            // R.java uses for them.
                            t = "array";
                        }
                        defined.add(t + "/" + n.group(1));
                    }
                }
            }
        }
        for (String id : newIds) defined.add("id/" + id);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : defined) {
            String t = key.substring(0, key.indexOf('/'));
            String name = key.substring(key.indexOf('/') + 1);
            // R.java field names carry "_" where the resource name has ".". For example, style
            // "AppTheme.Dark" is looked up as "style/AppTheme_Dark", while the public entry keeps
            // the dotted name.
            String id = ids.get(t + "/" + name.replace('.', '_'));
            // Resources that R.java has no id for are left out of both files.
            if (id == null) continue;
            pub.append("    <public type=\"").append(t).append("\" name=\"").append(name)
               .append("\" id=\"").append(id).append("\"/>\n");
            if (t.equals("id") && newIds.contains(name)) idXml.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
        }
        // The output folder given as the second argument must already exist.
        Files.write(Paths.get(args[1], "public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(Paths.get(args[1], "ids_public.xml"), (idXml + "</resources>\n").getBytes("UTF-8"));
    }
}
