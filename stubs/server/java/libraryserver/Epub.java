// Stands in for the library's ebook files: builds a small plain EPUB of a title from the chapter texts of library-data.json.
package libraryserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an EPUB (no DRM): the stored mimetype first, META-INF/container.xml, the OPF package with
 * its spine, one XHTML file a chapter, and the chapter titles in nav.xhtml.
 */
class Epub {

	static byte[] build(Library.Title t) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles>\n</container>\n");
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 1; i <= t.texts.size(); i++) {
				String[] chapter = t.texts.get(i - 1);
				String name = "chapter" + i + ".xhtml";
				manifest.append("<item id=\"c").append(i).append("\" href=\"").append(name)
						.append("\" media-type=\"application/xhtml+xml\"/>\n");
				spine.append("<itemref idref=\"c").append(i).append("\"/>\n");
				nav.append("<li><a href=\"").append(name).append("\">").append(xml(chapter[0])).append("</a></li>\n");
				StringBuilder body = new StringBuilder("<h1>").append(xml(chapter[0])).append("</h1>\n");
				for (String paragraph : chapter[1].split("\n\\s*\n")) {
					body.append("<p>").append(xml(paragraph.trim())).append("</p>\n");
				}
				put(zip, "OEBPS/" + name, page(chapter[0], body.toString()));
			}
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">\n"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<dc:identifier id=\"id\">urn:isbn:"
					+ t.isbn + "</dc:identifier>\n<dc:title>" + xml(t.title) + "</dc:title>\n<dc:creator>" + xml(t.author)
					+ "</dc:creator>\n<dc:language>en</dc:language>\n<meta property=\"dcterms:modified\">"
					+ t.added + "T00:00:00Z</meta>\n</metadata>\n<manifest>\n"
					+ "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
					+ manifest + "</manifest>\n<spine>\n" + spine + "</spine>\n</package>\n");
			put(zip, "OEBPS/nav.xhtml", page(t.title, "<nav xmlns:epub=\"http://www.idpf.org/2007/ops\" epub:type=\"toc\">"
					+ "<h1>Contents</h1>\n<ol>\n" + nav + "</ol></nav>\n"));
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String page(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + xml(title) + "</title></head>\n<body>\n"
				+ body + "</body></html>\n";
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
