/*
 * Keeps an audiobook's metadata together with its chapter list and finds chapters in that list by
 * part and chapter number. getChapter and getNextChapter both go through the linear search in
 * indexOf. Moving to the next chapter means taking the next list entry, so crossing into the next
 * part depends only on the order the chapters were stored in.
 */
package com.quanerel.audioengine.model;

import com.quanerel.audioengine.exceptions.ChapterNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An audiobook with its chapters, in part and chapter order. ContentAdapter maps it from and to
 * the service's JSON; size is the total size of the encrypted chapter files.
 */
public class Content {
    public String contentId;
    public String title;
    public String subTitle;
    public List<String> series = new ArrayList<>();
    public String publisher;
    public String description;
    public List<String> author = new ArrayList<>();
    public List<String> narrator = new ArrayList<>();
    public List<Chapter> chapters = new ArrayList<>();
    public boolean chapterized;
    public boolean commonCore;
    public String runtime;
    public String genre;
    public List<String> secondaryGenre = new ArrayList<>();
    public String coverUrl;
    public String sampleUrl;
    public Date streetDate;
    public Date timesBestSellerDate;
    public String language;
    public String gradeLevel;
    public String abridgement;
    public String bisac1;
    public String bisac2;
    public String bisac3;
    public String metadataSignature;
    public String titleAcquisitionStastus;
    /**
     * Starts at 0 rather than null, so a Content whose size was never set still has a number.
     */
    public Long size = 0L;
    public String copyright;
    public List<String> awards = new ArrayList<>();

    public Chapter getChapter(Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException {
        // Never returns null: when no chapter matches, indexOf throws before the list is read.
        return chapters.get(indexOf(partNumber, chapterNumber));
    }

    /**
     * The chapter after the given one in list order, crossing into the next part.
     */
    public Chapter getNextChapter(Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException {
        // With chapters [1-1, 1-2, 2-1], asking after part 1 chapter 2 gives index 1 + 1 = 2,
        // which is part 2 chapter 1. Asking after 2-1 gives 3, which is past the end, so the call
        // throws.
        int next = indexOf(partNumber, chapterNumber) + 1;
        if (next >= chapters.size()) {
            throw new ChapterNotFoundException("No chapter after " + new Chapter(contentId, partNumber, chapterNumber) + ".");
        }
        return chapters.get(next);
    }

    /**
     * Null when the content has no chapters.
     */
    public Chapter getFirstChapter() {
        return chapters.isEmpty() ? null : chapters.get(0);
    }

    /**
     * Returns the first index whose part and chapter numbers both match. It compares the boxed
     * Integers with equals, so values match by number and not by object identity.
     */
    private int indexOf(Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException {
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            if (chapter.partNumber.equals(partNumber) && chapter.chapterNumber.equals(chapterNumber)) {
                return i;
            }
        }
        // The message is built from a temporary Chapter so that it reads the same as Chapter's
        // toString.
        throw new ChapterNotFoundException(new Chapter(contentId, partNumber, chapterNumber) + " not found.");
    }

    @Override
    public String toString() {
        return "Content " + contentId + " (" + title + ")";
    }
}
