/*
 * Converts Content objects to and from JSON for Gson. Reading walks the object's keys one at a
 * time: plain strings and booleans go through a default Gson, the street date and size go through
 * Gson instances that carry custom Date and Long deserializers, string arrays go through
 * parseStringArray, and unknown keys are skipped. Writing emits a fixed key order, hands each
 * chapter to the chapter adapter, and writes every list as a JSON array, empty ones as []. The
 * street date pattern is shared, so written dates use the same yyyy-MM-dd layout that the reader
 * parses.
 */
package com.quanerel.audioengine.model;

import com.quanerel.audioengine.model.util.SeriouslyThoughEmptyStringsAreNotDatesDeserializer;
import com.quanerel.audioengine.model.util.SeriouslyThoughEmptyStringsAreNotLongsDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class ContentAdapter extends TypeAdapter<Content> {
    private static final String TAG = "ContentAdapter";

    /**
     * Shared by the reader's Date deserializer and the writer's df, so a date written here reads
     * back with the same pattern.
     */
    public static final String STREET_DATE_FORMAT = "yyyy-MM-dd";
    private final TypeAdapter<Content> delegate;
    /**
     * Used only by write, to serialize each chapter; read parses chapters with mGson instead.
     */
    private final TypeAdapter<Chapter> mChapterDelegate;
    private Gson mGson;
    private DecimalFormat precision;
    /**
     * Formats streetDate and timesBestSellerDate on write; Locale.US keeps the digits and layout
     * independent of the default locale.
     */
    private SimpleDateFormat df = new SimpleDateFormat(STREET_DATE_FORMAT, Locale.US);

    public ContentAdapter(TypeAdapter<Content> delegate, TypeAdapter<Chapter> chapterDelegate) {
        this.delegate = delegate;
        this.mChapterDelegate = chapterDelegate;
        this.mGson = new GsonBuilder().create();
        // Separate Gson instances keep the custom Date and Long deserializers limited to
        // street_date and actual_size, rather than every field read with mGson.
        this.streetDateGson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new SeriouslyThoughEmptyStringsAreNotDatesDeserializer(STREET_DATE_FORMAT))
                .create();
        this.integerGson = new GsonBuilder()
                .registerTypeAdapter(Long.class, new SeriouslyThoughEmptyStringsAreNotLongsDeserializer())
                .create();

        this.precision = new DecimalFormat("0.00");

        nullSafe();
    }

    private Gson streetDateGson;
    private Gson integerGson;

    @Override
    public Content read(JsonReader reader) throws IOException {
        // Keys may arrive in any order; a field whose key is absent keeps whatever value the
        // Content constructor gave it.
        Content content = new Content();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                content.contentId = mGson.fromJson(reader, String.class);

                // Chapters may have been parsed before the id; propagate it to them
                if (content.chapters != null) {
                    for (Chapter chapter : content.chapters) {
                        chapter.contentId = content.contentId;
                    }
                }
            } else if (name.equals("title")) {
                content.title = mGson.fromJson(reader, String.class);
            } else if (name.equals("sub_title")) {
                content.subTitle = mGson.fromJson(reader, String.class);
            } else if (name.equals("series")) {
                content.series = parseStringArray(reader);
            } else if (name.equals("publisher")) {
                content.publisher = mGson.fromJson(reader, String.class);
            } else if (name.equals("description")) {
                content.description = mGson.fromJson(reader, String.class);
            } else if (name.equals("author")) {
                content.author = parseStringArray(reader);
            } else if (name.equals("narrator")) {
                content.narrator = parseStringArray(reader);
            } else if (name.equals("chapters")) {
                // A JSON null here makes Gson return null rather than an array, which the else
                // branch turns into an empty list.
                Chapter[] parsedChapters = mGson.fromJson(reader, Chapter[].class);
                if (parsedChapters != null) {
                    content.chapters = new ArrayList<>(Arrays.asList(parsedChapters));

                    // Covers the opposite order, where id came before chapters; together with the
                    // loop under id, every chapter carries the content id whichever key appears
                    // first.
                    if (content.contentId != null) {
                        for (Chapter chapter : content.chapters) {
                            chapter.contentId = content.contentId;
                        }
                    }
                } else {
                    // A null chapters value becomes an empty list, so write's size check and any
                    // loop over chapters don't need a null test.
                    content.chapters = new ArrayList<>();
                }
            } else if (name.equals("chapterized")) {
                content.chapterized = mGson.fromJson(reader, Boolean.class);
            } else if (name.equals("runtime")) {
                content.runtime = mGson.fromJson(reader, String.class);
            } else if (name.equals("genre")) {
                content.genre = mGson.fromJson(reader, String.class);
            } else if (name.equals("genre_list")) {
                content.secondaryGenre = parseStringArray(reader);
            } else if (name.equals("cover_url")) {
                content.coverUrl = mGson.fromJson(reader, String.class);
            } else if (name.equals("sample_url")) {
                content.sampleUrl = mGson.fromJson(reader, String.class);
            } else if (name.equals("street_date")) {
                content.streetDate = streetDateGson.fromJson(reader, Date.class);
            } else if (name.equals("language")) {
                content.language = mGson.fromJson(reader, String.class);
            } else if (name.equals("grade_level")) {
                content.gradeLevel = mGson.fromJson(reader, String.class);
            } else if (name.equals("abridgement")) {
                content.abridgement = mGson.fromJson(reader, String.class);
            } else if (name.equals("BISAC1")) {
                content.bisac1 = mGson.fromJson(reader, String.class);
            } else if (name.equals("BISAC2")) {
                content.bisac2 = mGson.fromJson(reader, String.class);
            } else if (name.equals("BISAC3")) {
                content.bisac3 = mGson.fromJson(reader, String.class);
            } else if (name.equals("metadata_sig")) {
                content.metadataSignature = mGson.fromJson(reader, String.class);
            } else if (name.equals("title_acquisition_status")) {
                content.titleAcquisitionStastus = mGson.fromJson(reader, String.class);
            } else if (name.equals("actual_size")) {
                // Read through integerGson so its Long deserializer handles this value, unlike the
                // string fields above, which use mGson.
                content.size = integerGson.fromJson(reader, Long.class);
            } else if (name.equals("copyright")) {
                content.copyright = mGson.fromJson(reader, String.class);
            } else if (name.equals("awards")) {
                content.awards = parseStringArray(reader);
            } else {
                // Each unrecognised value must be consumed, or the next nextName call would land
                // on a value instead of a name; this includes common_core and
                // times_bestseller_date, which write emits.
                reader.skipValue();
            }
        }
        reader.endObject();
        return content;
    }

    /**
     * Parses a JSON string array into a mutable ArrayList; a null result becomes an empty list, so
     * "author": null reads back as [] rather than null.
     */
    private List<String> parseStringArray(JsonReader reader) {
        String[] parsedArray = mGson.fromJson(reader, String[].class);

        List<String> array;
        if (parsedArray != null) {
            array = new ArrayList<>(Arrays.asList(parsedArray));
        } else {
            array = new ArrayList<>();
        }
        return array;
    }

    @Override
    public void write(JsonWriter out, Content value) throws IOException {
        out.beginObject();
        out.name("abridgement").value(value.abridgement);
        // An empty chapter list is still written as an explicit "chapters": [] rather than
        // omitted, which is the same pattern the other list fields below follow.
        if (value.chapters.size() > 0) {
            out.name("chapters").beginArray();
            for (Chapter chapter : value.chapters) {
                mChapterDelegate.write(out, chapter);
            }
            out.endArray();
        } else {
            out.name("chapters").beginArray().endArray();
        }
        if (value.author.size() > 0) {
            // Each entry is written as its own string inside the array, so ["A","B"] reads back as
            // two entries.
            out.name("author").beginArray();
            writeStrings(out, value.author);
            out.endArray();
        } else {
            out.name("author").beginArray().endArray();
        }
        // Written as a JSON number; read parses it back through integerGson.
        out.name("actual_size").value(value.size);
        if (value.awards.size() > 0) {
            out.name("awards").beginArray();
            writeStrings(out, value.awards);
            out.endArray();
        } else {
            out.name("awards").beginArray().endArray();
        }
        if (value.narrator.size() > 0) {
            out.name("narrator").beginArray();
            writeStrings(out, value.narrator);
            out.endArray();
        } else {
            out.name("narrator").beginArray().endArray();
        }
        if (value.secondaryGenre.size() > 0) {
            out.name("genre_list").beginArray();
            writeStrings(out, value.secondaryGenre);
            out.endArray();
        } else {
            out.name("genre_list").beginArray().endArray();
        }
        if (value.series.size() > 0) {
            out.name("series").beginArray();
            writeStrings(out, value.series);
            out.endArray();
        } else {
            out.name("series").beginArray().endArray();
        }
        out.name("common_core").value(value.commonCore);
        out.name("BISAC1").value(value.bisac1);
        out.name("BISAC2").value(value.bisac2);
        out.name("BISAC3").value(value.bisac3);
        out.name("chapterized").value(value.chapterized);
        out.name("id").value(value.contentId);
        out.name("copyright").value(value.copyright);
        out.name("cover_url").value(value.coverUrl);
        out.name("description").value(value.description);
        out.name("genre").value(value.genre);
        out.name("grade_level").value(value.gradeLevel);
        out.name("language").value(value.language);
        out.name("metadata_sig").value(value.metadataSignature);
        out.name("publisher").value(value.publisher);
        out.name("runtime").value(value.runtime);
        out.name("sample_url").value(value.sampleUrl);
        // street_date is left out entirely when null rather than written as null; otherwise it
        // becomes a four-digit year, two-digit month and two-digit day joined by hyphens.
        if (value.streetDate != null) {
            out.name("street_date").value(df.format(value.streetDate));
        }
        out.name("sub_title").value(value.subTitle);
        // Formatted with the same pattern, but read does not handle this key, so it is skipped and
        // lost on a round trip.
        if (value.timesBestSellerDate != null) {
            out.name("times_bestseller_date").value(df.format(value.timesBestSellerDate));
        }
        out.name("title").value(value.title);
        out.name("title_acquisition_status").value(value.titleAcquisitionStastus);
        out.endObject();
    }

    /**
     * Writes each entry as a bare string into an array the caller has already opened, so every
     * call must sit between beginArray and endArray.
     */
    private void writeStrings(JsonWriter out, List<String> values) throws IOException {
        for (String entry : values) {
            out.value(entry);
        }
    }

}
