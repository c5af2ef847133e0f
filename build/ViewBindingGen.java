// Writes a view-binding class (AGP's API: inflate, bind, getRoot, one field a view with an id)
// for each layout, as the Android Gradle plugin would. Usage: java ViewBindingGen.java <layout dir> <package> <out dir>
import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each layout file becomes one binding class, in three steps: parse the XML, collect a field and
 * an initialiser line for every element with an android:id, then write the whole class source as
 * one string.
 */
public class ViewBindingGen {
    static final String NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // The output folder follows the package, so package "com.example" with out dir "gen" gives
        // gen/com/example/databinding.
        File out = new File(args[2], args[1].replace('.', '/') + "/databinding");
        out.mkdirs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getAttributeNS to match android:id by its namespace
        // URI; without it the id lookup finds nothing and no fields are made.
        factory.setNamespaceAware(true);
        // Every entry in the folder is parsed as a layout; the extension is not checked.
        for (File layout : new File(args[0]).listFiles()) {
            // The same name is used for the R.layout reference in inflate: "activity_main.xml"
            // gives "activity_main".
            String name = layout.getName().replace(".xml", "");
            Element root = factory.newDocumentBuilder().parse(layout).getDocumentElement();
            String cls = binding(name), rootType = type(root.getTagName());
            StringBuilder fields = new StringBuilder(), init = new StringBuilder();
            NodeList all = root.getElementsByTagName("*");
            // Starting at -1 checks the root first, because getElementsByTagName("*") leaves it
            // out; after that, descendants at any depth follow in document order.
            for (int i = -1; i < all.getLength(); i++) {
                Element e = i < 0 ? root : (Element) all.item(i);
                // Both "@+id/" and "@id/" are removed, so "@+id/btn_ok" gives "btn_ok"; an element
                // without android:id gives an empty string and is skipped.
                String id = e.getAttributeNS(NS, "id").replaceAll("^@\\+?id/", "");
                if (id.isEmpty()) continue;
                // The field becomes "btnOk", while the R.id reference keeps "btn_ok".
                String field = camel(id, false);
                String find = "root.findViewById(" + args[1] + ".R.id." + id + ")";
                // An include that has an id becomes a field of the included layout's binding
                // class, bound from the view found by that id.
                if (e.getTagName().equals("include")) {
                    // "@layout/item_header" gives "ItemHeaderBinding".
                    String inc = binding(e.getAttribute("layout").replace("@layout/", ""));
                    fields.append("    public final ").append(inc).append(' ').append(field).append(";\n");
                    init.append("        ").append(field).append(" = ").append(inc).append(".bind(").append(find).append(");\n");
                } else {
                    String t = type(e.getTagName());
                    fields.append("    public final ").append(t).append(' ').append(field).append(";\n");
                    init.append("        ").append(field).append(" = (").append(t).append(") ").append(find).append(";\n");
                }
            }
            // The generated inflate always inflates with attachToParent false and adds the view
            // afterwards when asked, so bind always gets the layout's own root.
            String src = "package " + args[1] + ".databinding;\n\n"
                + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n"
                + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\n"
                + "    private final " + rootType + " rootView;\n" + fields
                + "\n    private " + cls + "(View root) {\n        rootView = (" + rootType + ") root;\n" + init + "    }\n"
                + "\n    @Override\n    public " + rootType + " getRoot() {\n        return rootView;\n    }\n"
                + "\n    public static " + cls + " inflate(LayoutInflater inflater) {\n        return inflate(inflater, null, false);\n    }\n"
                + "\n    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
                + "        View root = inflater.inflate(" + args[1] + ".R.layout." + name + ", parent, false);\n"
                + "        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n"
                + "\n    public static " + cls + " bind(View root) {\n        return new " + cls + "(root);\n    }\n}\n";
            // An existing file with the same name is overwritten.
            Files.writeString(new File(out, cls + ".java").toPath(), src);
        }
    }

    static String binding(String layout) {
        // "activity_main" gives "ActivityMainBinding".
        return camel(layout, true) + "Binding";
    }

    static String type(String tag) {
        // A tag that contains a dot is kept as a full class name; "FrameLayout" gives
        // "android.widget.FrameLayout".
        if (tag.contains(".")) return tag;
        return (tag.equals("View") || tag.equals("ViewStub") ? "android.view." : "android.widget.") + tag;
    }

    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            // Empty parts from leading or doubled underscores are dropped, and only the first kept
            // part keeps its case when upper is false: "_my__id" gives "myId", or "MyId" when
            // upper is true.
            b.append(b.length() == 0 && !upper ? part.substring(0, 1) : part.substring(0, 1).toUpperCase()).append(part.substring(1));
        }
        return b.toString();
    }
}
