// Stand-in for the reading engine's book and renderer (the engine is not rebuilt): it reads a plain
// EPUB (container.xml, the OPF, the spine's XHTML, the navigation document for chapter titles) or a plain text file, keeps the book's text, pages it by the viewport, margins and font
// size, and draws the current page's text. Locations are character offsets written "loc<offset>".
// PDF pages are not rendered: opening a PDF fails.
package com.peldevo.dlreader.jni;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;

public final class RMBook {
    public enum PageProgressionDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    public enum PagingMode { PAGED }

    public enum MimeType { EPUB, PDF }

    private static final String LOCATION_PREFIX = "loc";
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern BLOCK = Pattern.compile(
            "<(br|/?(p|div|h[1-6]|li|tr|blockquote|section|pre|dt|dd))(\\s[^>]*)?/?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|\\w+);");
    private static final Map<String, String> NAMED = new HashMap<String, String>();

    static {
        NAMED.put("amp", "&");
        NAMED.put("lt", "<");
        NAMED.put("gt", ">");
        NAMED.put("quot", "\"");
        NAMED.put("apos", "'");
        NAMED.put("nbsp", "\u00a0");
    }

    private final MimeType mimeType;
    private PageProgressionDirection direction = PageProgressionDirection.LEFT_TO_RIGHT;
    private String text = "";
    /** Offsets where the chapters start, in reading order. */
    private final List<Integer> chapters = new ArrayList<Integer>();
    private final RMTocItem tocRoot;

    private double width;
    private double height;
    private double marginTop;
    private double marginRight;
    private double marginBottom;
    private double marginLeft;
    private double fontSize = 16;
    private Matrix navigation = new Matrix();
    private PagingMode pageMode = PagingMode.PAGED;
    private boolean renderer;
    private StaticLayout[] layouts = new StaticLayout[0];
    /** Each page: chapter index, first line, line after the last. */
    private final List<int[]> pages = new ArrayList<int[]>();
    private int page;
    /** The place read, kept across layouts: where the book was opened or the current page starts. */
    private int position;

    public RMBook(String path) throws IOException {
        File file = new File(path);
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(file);
        int read = in.read(head);
        in.close();
        // A file counts as PDF by its extension or by its first four bytes, and the constructor
        // then fails, so no PDF book object ever exists in this stub.
        if (path.toLowerCase().endsWith(".pdf") || (read == 4 && new String(head, "ISO-8859-1").equals("%PDF"))) {
            throw new IOException("PDF pages are not rendered: " + path);
        }
        // Any file that is not a PDF is reported as EPUB here, plain text files included, because
        // this stub has only these two types.
        mimeType = MimeType.EPUB;
        String title = file.getName();
        List<RMTocItem> toc = new ArrayList<RMTocItem>();
        // A file is read as an EPUB only when its first two bytes are the zip signature; anything
        // else is decoded whole as UTF-8 text and becomes one chapter.
        if (read == 4 && head[0] == 'P' && head[1] == 'K') {
            title = readEpub(file, toc);
        } else {
            addChapter(new String(readAll(new FileInputStream(file)), "UTF-8").replace("\r", ""));
        }
        if (chapters.isEmpty()) {
            throw new IOException("No text in " + path);
        }
        if (toc.isEmpty()) {
            for (int start : chapters) {
                String line = text.substring(start).trim().split("\n", 2)[0];
                toc.add(new RMTocItem(line.length() > 60 ? line.substring(0, 60) : line, bookmark(start)));
            }
        }
        tocRoot = new RMTocItem(title, bookmark(0));
        tocRoot.children.addAll(toc);
    }

    private String readEpub(File file, List<RMTocItem> toc) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            String opfPath = attributes(first(entry(zip, "META-INF/container.xml"), "rootfile")).get("full-path");
            String opf = entry(zip, opfPath);
            Map<String, String> hrefs = new HashMap<String, String>();
            String nav = null;
            Matcher items = tags("item").matcher(opf);
            while (items.find()) {
                Map<String, String> item = attributes(items.group());
                String href = resolve(opfPath, item.get("href"));
                hrefs.put(item.get("id"), href);
                if (item.get("properties") != null && item.get("properties").contains("nav")) {
                    nav = href;
                }
            }
            Map<String, String> spine = attributes(first(opf, "spine"));
            if ("rtl".equals(spine.get("page-progression-direction"))) {
                direction = PageProgressionDirection.RIGHT_TO_LEFT;
            }
            Map<String, Integer> starts = new HashMap<String, Integer>();
            Matcher refs = tags("itemref").matcher(opf);
            while (refs.find()) {
                String href = hrefs.get(attributes(refs.group()).get("idref"));
                if (href != null && zip.getEntry(href) != null) {
                    starts.put(href, text.length());
                    addChapter(htmlToText(entry(zip, href)));
                }
            }
            if (nav != null) {
                readToc(nav, entry(zip, nav), starts, toc);
            }
            Matcher title = Pattern.compile("<dc:title[^>]*>(.*?)</dc:title>", Pattern.DOTALL).matcher(opf);
            return title.find() ? decode(title.group(1).replaceAll("<[^>]*>", "")).trim() : file.getName();
        } finally {
            zip.close();
        }
    }

    /**
     * Walks the navigation document's table of contents: an li starts an entry under the entry
     * open around it, its end closes it, and its link names its title and where it leads.
     */
    private void readToc(String docPath, String doc, Map<String, Integer> starts, List<RMTocItem> toc) {
        Matcher tocNav = Pattern.compile("<nav\\b[^>]*toc[^>]*>(.*?)</nav>", Pattern.DOTALL).matcher(doc);
        if (tocNav.find()) {
            doc = tocNav.group(1);
        }
        Matcher tokens = Pattern.compile("<li\\b[^>]*>|</li>|<a\\b[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(doc);
        List<RMTocItem> stack = new ArrayList<RMTocItem>();
        while (tokens.find()) {
            String token = tokens.group();
            if (token.startsWith("<li")) {
                stack.add(new RMTocItem(null, null));
            } else if (token.equals("</li>")) {
                if (stack.isEmpty()) {
                    continue;
                }
                RMTocItem item = stack.remove(stack.size() - 1);
                if (item.getTitle() != null && item.getLocation() != null) {
                    (stack.isEmpty() ? toc : stack.get(stack.size() - 1).children).add(item);
                }
            } else if (!stack.isEmpty()) {
                RMTocItem item = stack.get(stack.size() - 1);
                String link = attributes(token).get("href");
                if (link != null) {
                    Integer start = starts.get(resolve(docPath, link.split("#")[0]));
                    if (start != null) {
                        item.setLocation(bookmark(start));
                    }
                }
                String title = tokens.group(1);
                if (title != null && item.getTitle() == null) {
                    item.setTitle(decode(title.replaceAll("<[^>]*>", "")).trim());
                }
            }
        }
    }

    private void addChapter(String chapter) {
        if (chapter.trim().length() > 0) {
            chapters.add(text.length());
            text += chapter.trim() + "\n";
        }
    }

    private static String htmlToText(String html) {
        html = html.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>|<!--.*?-->", "");
        html = html.replaceAll("\\s+", " ");
        html = BLOCK.matcher(html).replaceAll("\n").replaceAll("<[^>]*>", "");
        StringBuilder result = new StringBuilder();
        for (String line : decode(html).split("\n")) {
            line = line.replace('\u00a0', ' ').trim();
            if (line.length() > 0) {
                result.append(line).append('\n');
            }
        }
        return result.toString();
    }

    private static String decode(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r = m.group();
            try {
                if (e.startsWith("#x") || e.startsWith("#X")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                } else if (e.startsWith("#")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
                } else if (NAMED.containsKey(e)) {
                    r = NAMED.get(e);
                }
            } catch (IllegalArgumentException invalid) {
                // A number that is no character is left as written.
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static Pattern tags(String name) {
        return Pattern.compile("<(\\w+:)?" + name + "\\b[^>]*>");
    }

    private static String first(String xml, String name) throws IOException {
        Matcher m = tags(name).matcher(xml);
        if (!m.find()) {
            throw new IOException("No " + name + " element");
        }
        return m.group();
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> result = new HashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            result.put(m.group(1), decode(m.group(3) != null ? m.group(3) : m.group(4)));
        }
        return result;
    }

    /** The zip path of href, relative to the folder of the file that names it. */
    private static String resolve(String from, String href) {
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // Left as written.
        }
        List<String> parts = new ArrayList<String>();
        int slash = from.lastIndexOf('/');
        for (String part : ((slash < 0 ? "" : from.substring(0, slash + 1)) + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            result.append(result.length() > 0 ? "/" : "").append(part);
        }
        return result.toString();
    }

    private static String entry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = name == null ? null : zip.getEntry(name);
        if (entry == null) {
            throw new IOException("No " + name + " in the book");
        }
        return new String(readAll(zip.getInputStream(entry)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static String bookmark(int offset) {
        return LOCATION_PREFIX + offset;
    }

    /** The offset a location names, or -1 when it names none. */
    private static int parse(String location) {
        if (location == null || !location.startsWith(LOCATION_PREFIX)) {
            return -1;
        }
        try {
            return Integer.parseInt(location.substring(LOCATION_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String text() {
        return text;
    }

    /**
     * Only the layouts and pages are dropped and nothing native is freed; the text stays, so the
     * location and search methods keep working after release.
     */
    public synchronized void release() {
        layouts = new StaticLayout[0];
        pages.clear();
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public synchronized PageProgressionDirection getPageDirection() {
        return direction;
    }

    // ---- layout ----

    public synchronized boolean createRenderer() {
        // This always succeeds in this stub and only enables pagination: no pages exist until a
        // viewport leaves a positive text area after the margins.
        renderer = true;
        paginate();
        return true;
    }

    public synchronized void setRendererViewport(double width, double height) {
        this.width = width;
        this.height = height;
        paginate();
    }

    public synchronized void setMargins(double top, double right, double bottom, double left) {
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        marginLeft = left;
        paginate();
    }

    public synchronized void setFontSize(double size) {
        fontSize = size;
        paginate();
    }

    public synchronized double getFontSize() {
        return fontSize;
    }

    public synchronized void setPageMode(PagingMode mode) {
        // The mode is stored but paginate never reads it, so paging here is always one screen per
        // page whatever is set.
        pageMode = mode;
    }

    public synchronized PagingMode getPageMode() {
        return pageMode;
    }

    public synchronized RectF getNaturalSize() {
        // The viewport as last set is returned, not a size taken from the book's content.
        return new RectF(0, 0, (float) width, (float) height);
    }

    public synchronized Matrix getNavigationMatrix() {
        return new Matrix(navigation);
    }

    public synchronized void setNavigationMatrix(Matrix matrix) {
        // The matrix is applied only in draw; hitTest and getTextBoxes work in unmoved viewport
        // coordinates, so a scaled or shifted view makes their results disagree with what is
        // drawn.
        navigation = new Matrix(matrix);
    }

    /** Lays the chapters out in columns of the text area and cuts them into pages of its height. */
    private void paginate() {
        pages.clear();
        int w = (int) (width - marginLeft - marginRight);
        int h = (int) (height - marginTop - marginBottom);
        if (!renderer || w <= 0 || h <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((float) fontSize);
        layouts = new StaticLayout[chapters.size()];
        for (int c = 0; c < chapters.size(); c++) {
            StaticLayout layout = new StaticLayout(text.substring(chapters.get(c), chapterEnd(c)), paint, w,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            layouts[c] = layout;
            int line = 0;
            while (line < layout.getLineCount()) {
                int first = line;
                int top = layout.getLineTop(first);
                // A line that is taller than the whole text area would stop this loop at once, so
                // the check below gives that line a page of its own and pagination always moves
                // forward.
                while (line < layout.getLineCount() && layout.getLineBottom(line) - top <= h) {
                    line++;
                }
                if (line == first) {
                    line++;
                }
                pages.add(new int[] {c, first, line});
            }
        }
        page = pageOf(position);
    }

    private int chapterEnd(int c) {
        return c + 1 < chapters.size() ? chapters.get(c + 1) : text.length();
    }

    private int pageStart(int p) {
        int[] pg = pages.get(p);
        return chapters.get(pg[0]) + layouts[pg[0]].getLineStart(pg[1]);
    }

    private int pageEnd(int p) {
        return p + 1 < pages.size() ? pageStart(p + 1) : text.length();
    }

    synchronized int pageOf(int offset) {
        int p = 0;
        while (p + 1 < pages.size() && pageStart(p + 1) <= offset) {
            p++;
        }
        return p;
    }

    /** Draws the text of the current page, in the given colour, in viewport coordinates. */
    public synchronized void draw(Canvas canvas, int textColor) {
        if (pages.isEmpty()) {
            return;
        }
        int[] pg = pages.get(page);
        StaticLayout layout = layouts[pg[0]];
        canvas.save();
        canvas.concat(navigation);
        canvas.translate((float) marginLeft, (float) marginTop - layout.getLineTop(pg[1]));
        canvas.clipRect(0, layout.getLineTop(pg[1]), layout.getWidth(), layout.getLineBottom(pg[2] - 1));
        // The colour is set on the layout's shared paint, so it stays for later draws until
        // another colour is passed.
        layout.getPaint().setColor(textColor);
        layout.draw(canvas);
        canvas.restore();
    }

    /** The boxes, one a line, that the part of a range on the current page takes up. */
    public synchronized ArrayList<RectF> getTextBoxes(String start, String end) {
        ArrayList<RectF> boxes = new ArrayList<RectF>();
        if (pages.isEmpty()) {
            return boxes;
        }
        int[] pg = pages.get(page);
        StaticLayout layout = layouts[pg[0]];
        int base = chapters.get(pg[0]);
        int s = Math.max(parse(start), pageStart(page)) - base;
        int e = Math.min(parse(end), pageEnd(page)) - base;
        float dy = (float) marginTop - layout.getLineTop(pg[1]);
        for (int line = s < e ? layout.getLineForOffset(s) : pg[2]; line < pg[2] && layout.getLineStart(line) < e; line++) {
            float x1 = layout.getPrimaryHorizontal(Math.max(s, layout.getLineStart(line)));
            float x2 = e >= layout.getLineEnd(line) ? layout.getLineRight(line) : layout.getPrimaryHorizontal(e);
            boxes.add(new RectF((float) marginLeft + Math.min(x1, x2), dy + layout.getLineTop(line),
                    (float) marginLeft + Math.max(x1, x2), dy + layout.getLineBottom(line)));
        }
        return boxes;
    }

    /** The location of the character at a point of the current page, or null off the text. */
    public synchronized String hitTest(double x, double y, int flags) {
        if (pages.isEmpty()) {
            return null;
        }
        int[] pg = pages.get(page);
        StaticLayout layout = layouts[pg[0]];
        float px = (float) (x - marginLeft);
        float py = (float) (y - marginTop) + layout.getLineTop(pg[1]);
        if (px < 0 || px > layout.getWidth() || py < layout.getLineTop(pg[1]) || py >= layout.getLineBottom(pg[2] - 1)) {
            return null;
        }
        int line = layout.getLineForVertical((int) py);
        return bookmark(chapters.get(pg[0]) + layout.getOffsetForHorizontal(line, px));
    }

    public boolean getWordBoundary(double x, double y, int flags, long[] locations, double[] wordBoundsDevice,
                                   double[] wordBoundsDocument, int pageNumber, boolean initSelection) {
        // Word boundaries by handle are a PDF page feature.
        return false;
    }

    public RMLinkInfo[] getPageLinks() {
        // Links are not kept from the XHTML.
        return new RMLinkInfo[0];
    }

    // ---- navigation ----

    public synchronized boolean isFirstScreen() {
        return page == 0;
    }

    public synchronized boolean isLastScreen() {
        return page >= pages.size() - 1;
    }

    public synchronized void nextScreen() {
        jumpToPage(page + 1);
    }

    public synchronized void previousScreen() {
        jumpToPage(page - 1);
    }

    public synchronized void jumpToPage(int pageNumber) {
        if (!pages.isEmpty()) {
            page = Math.max(0, Math.min(pageNumber, pages.size() - 1));
            position = pageStart(page);
        }
    }

    public synchronized void jumpToLocation(String location) {
        int offset = parse(location);
        if (offset >= 0) {
            // A location past the end is clamped to the text length, while one that does not parse
            // leaves the page and position unchanged.
            position = Math.min(offset, text.length());
            if (!pages.isEmpty()) {
                page = pageOf(position);
            }
        }
    }

    public synchronized int getCurrentPageNumber() {
        return page;
    }

    public synchronized int getPageCount() {
        return pages.size();
    }

    public synchronized String getCurrentLocation() {
        return getStartOfCurrentScreen();
    }

    public synchronized String getStartOfCurrentScreen() {
        return bookmark(pages.isEmpty() ? position : pageStart(page));
    }

    public synchronized String getEndOfCurrentScreen() {
        return bookmark(pages.isEmpty() ? position : Math.max(pageStart(page), pageEnd(page) - 1));
    }

    public String getBeginningLocation() {
        return bookmark(0);
    }

    public synchronized String getEndLocation() {
        return bookmark(text.length());
    }

    public int compareLocations(String location1, String location2) {
        // Locations compare by their numbers, not as strings: "loc12" against "loc5" gives
        // signum(12 - 5) = 1, and one that does not parse counts as -1 and so comes before every
        // real location.
        return Integer.signum(parse(location1) - parse(location2));
    }

    public synchronized String getTextAtLocation(String start, String end) {
        // A start that does not parse counts as 0, and an end that does not parse or comes before
        // the start gives an empty string.
        int s = Math.max(0, Math.min(parse(start), text.length()));
        int e = Math.max(s, Math.min(parse(end), text.length()));
        return text.substring(s, e);
    }

    public synchronized RMLocation getLocationFromBookmark(String bookmark) {
        int offset = parse(bookmark);
        if (offset < 0) {
            throw new IllegalArgumentException("Not a location: " + bookmark);
        }
        return new RMLocation(this, Math.min(offset, text.length()));
    }

    public RMContentIterator getContentIterator(RMLocation location) {
        return new RMContentIterator(this, location.offset);
    }

    /** The next match of a text, ignoring case, from a location on: {start, end}, or null. */
    public synchronized String[] findText(String query, String from) {
        Matcher m = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        // An empty query finds nothing, and a start that does not parse is clamped to 0, so the
        // search then runs from the beginning of the book.
        if (query.isEmpty() || !m.find(Math.max(0, Math.min(parse(from), text.length())))) {
            return null;
        }
        return new String[] {bookmark(m.start()), bookmark(m.end())};
    }

    // ---- table of contents ----

    public RMTocItem getRootOfToc() {
        return tocRoot;
    }

    public TreeBuilder<RMTocItem> getTableOfContents() {
        // A new tree is built on each call from the children of the root, with the root itself
        // left out, so the book title never appears as a node.
        TreeBuilder<RMTocItem> builder = new TreeBuilder<RMTocItem>(new InMemoryTreeStateManager<RMTocItem>());
        addToc(builder, tocRoot, 0);
        return builder;
    }

    private static void addToc(TreeBuilder<RMTocItem> builder, RMTocItem parent, int level) {
        for (RMTocItem child : parent.children) {
            builder.sequentiallyAddNextNode(child, level);
            addToc(builder, child, level + 1);
        }
    }
}
